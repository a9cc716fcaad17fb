/* Stand-in for the app platform's activity life-cycle listener: the host activity calls onStart/onStop of each one registered with it. */
package com.solvavo.ffi;

public class KonyActivityLifeCycleListener {
    public void onStart() {
    }

    public void onStop() {
    }
}
