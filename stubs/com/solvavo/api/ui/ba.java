/*
 * Stand-in for the app platform's box layout (runtime type ba): a LinearLayout that may share its width
 * out by weight.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class ba extends LinearLayout {
    public boolean weighted;

    public ba(Context context) {
        super(context);
    }

    /** Whether the children share the width by weight. */
    public boolean fm() {
        return weighted;
    }
}
