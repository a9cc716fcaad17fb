/* Stand-in for the app platform's widget event callback (runtime type Callback): runs a script Function with its target. */
package com.solvavo.api.ui;

import com.solvavo.vm.Function;

public class Callback {
    public Function function;
    public Object dragTarget;

    public Callback(Function function) {
        this.function = function;
    }

    public void execute() {
        invoke(dragTarget);
    }

    /** The runtime's accessor for its private call of the function with a target. */
    public static void access$3100(Callback callback, Object target) {
        callback.invoke(target);
    }

    private void invoke(Object target) {
        if (function != null) {
            try {
                function.execute(new Object[] {target});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
