/* Stand-in for the platform's JavaScript VM: here only the creation of a script object from native code. */
package com.solvavo.vmintf;

import com.solvavo.js.api.KonyJSObject;

public class KonyJSVM {
    /** A script object of the given type (e.g. "kony.types.RawBytes"), made with the given constructor arguments. */
    public static KonyJSObject createJSObject(String type, Object[] arguments) {
        return new KonyJSObject(type, arguments);
    }
}
