/* Stand-in for the app platform's native-library interface: the script VM calls execute(methodId, args) by method index. */
package com.solvavo.libintf;

public interface Library {
    Object[] execute(int methodId, Object[] arguments);

    String[] getMethods();

    String getNameSpace();
}
