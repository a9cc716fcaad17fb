/* Stand-in for a script-VM function that the platform hands to native code; the host (or a test) subclasses it. */
package com.solvavo.vm;

public class Function {
    public Object[] execute(Object[] args) throws Exception {
        return null;
    }
}
