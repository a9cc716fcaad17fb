/* Stand-in for the app platform's app-folder holder (short runtime name): a.a().j() is the app's folder. */
package com.solvavo.android;

public class a {
    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    public String j() {
        return KonyMain.getAppContext().getFilesDir().getAbsolutePath();
    }
}
