/* Stand-in for the app platform's application object: the application context and the device flags. */
package com.solvavo.android;

import android.content.Context;

public class KonyApplication {
    public static boolean isUniversalApp;
    public static boolean isTabletDevice;

    public static Context getAppContext() {
        return KonyMain.getAppContext();
    }
}
