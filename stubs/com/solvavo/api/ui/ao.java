/*
 * Stand-in for the app platform's pull-to-refresh indicator (runtime type ao): a view drawn over a flex
 * container, shown once the pull passes its threshold.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

public class ao extends View {
    public boolean sG;
    public float threshold;
    public View container;

    public ao(Context context) {
        super(context);
    }

    /** Sets the pull threshold in pixels. */
    public void d(float threshold) {
        this.threshold = threshold;
    }

    /** Sets the container it refreshes. */
    public void j(View container) {
        this.container = container;
    }
}
