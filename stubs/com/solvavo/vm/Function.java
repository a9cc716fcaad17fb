/* Stand-in for a script-VM function that the platform hands to native code; the host (or a test) subclasses it. */
package com.solvavo.vm;

import android.os.Handler;
import android.os.Looper;

public class Function {
    public Object[] execute(Object[] args) throws Exception {
        return null;
    }

    /** Runs the function later on the main thread, where the script VM runs. */
    public void executeAsync(Object[] args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                execute(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
