/*
 * Stand-in for the app platform's application object (named in the manifest): it hands the application context
 * to the host at process start, before any activity; and the device flags.
 */
package com.solvavo.android;

import android.app.Application;
import android.content.Context;

public class KonyApplication extends Application {
    public static boolean isUniversalApp;
    public static boolean isTabletDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        KonyMain.appContext = this;
    }

    public static Context getAppContext() {
        return KonyMain.getAppContext();
    }
}
