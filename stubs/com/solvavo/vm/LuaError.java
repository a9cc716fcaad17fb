/* Stand-in for the app platform's script-VM error: a code, an error name and a message. */
package com.solvavo.vm;

public class LuaError extends RuntimeException {
    public final int code;
    public final String name;

    public LuaError(int code, String name, String message) {
        super(message);
        this.code = code;
        this.name = name;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
