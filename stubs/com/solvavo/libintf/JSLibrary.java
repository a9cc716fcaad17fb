/* Stand-in for the app platform's native-library base: the script VM calls execute(methodId, args) by method index. */
package com.solvavo.libintf;

public abstract class JSLibrary {
    public abstract Object[] execute(int methodId, Object[] arguments);

    public abstract String[] getMethods();

    public abstract String getNameSpace();
}
