/*
 * Stand-in for the app platform's segment view contract (runtime type af): a view that is told the width
 * it gets before it is measured.
 */
package com.solvavo.api.ui;

public interface af {
    /** Whether the width is already known. */
    boolean eZ();

    /** Gives the width. */
    void ae(int width);
}
