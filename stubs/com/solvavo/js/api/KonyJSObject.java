/* Stand-in for the app platform's script object made on the Java side: the script type it is created as and the constructor arguments. */
package com.solvavo.js.api;

import java.io.Serializable;

public class KonyJSObject implements Serializable {
    public final String type;
    public final Object[] arguments;

    public KonyJSObject(String type, Object[] arguments) {
        this.type = type;
        this.arguments = arguments;
    }
}
