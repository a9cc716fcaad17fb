/*
 * Holder that groups a text color, a size, an integer style and a typeface so they can be passed
 * around as one value.
 */
package com.solvavo.api.ui;

import android.graphics.Typeface;

public final class TextStyle {
    int color;
    float textSize;
    int style;
    Typeface typeface;

    public TextStyle(int color, float textSize, int style, Typeface typeface) {
        this.color = color;
        this.textSize = textSize;
        this.style = style;
        this.typeface = typeface;
    }
}
