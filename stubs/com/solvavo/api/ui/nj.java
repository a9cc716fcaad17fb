/* Stand-in for the app platform's layout arithmetic (runtime type nj). */
package com.solvavo.api.ui;

public final class nj {
    private nj() {
    }

    /** A height plus the top and bottom margins of {left, top, right, bottom}. */
    public static int a(int height, int[] margins) {
        return height + margins[1] + margins[3];
    }
}
