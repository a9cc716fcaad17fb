/* Stand-in for the app platform's script-VM nil value. */
package com.solvavo.vm;

import java.io.Serializable;

public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    @Override
    public String toString() {
        return "nil";
    }
}
