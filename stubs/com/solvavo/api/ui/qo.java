/* Stand-in for the app platform's UI state (runtime type qo): XP counts the refresh indicators shown. */
package com.solvavo.api.ui;

public final class qo {
    private static final qo INSTANCE = new qo();
    public int XP;

    public static qo lN() {
        return INSTANCE;
    }
}
