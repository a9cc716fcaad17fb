/* Stand-in for the platform runtime's type of a script source that native code hands to its script VM. */
package com.solvavo.js.appsrc;

public abstract class KonyJavaScriptSource {
    public abstract String getSourceName();

    public abstract String[] getSource();
}
