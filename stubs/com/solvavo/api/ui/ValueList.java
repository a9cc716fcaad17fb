/*
 * Stand-in for the app platform's skin (the runtime names it ValueList, kv, Skin and KonySkin; one class here):
 * a background colour that gives the skin's drawables.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ValueList {
    public final int backgroundColor;
    private Drawable background;

    public ValueList(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** The skin's shared background drawable. */
    public Drawable getBackgroundDrawable() {
        if (background == null) {
            background = createBackgroundDrawable();
        }
        return background;
    }

    /** A new background drawable of this skin. */
    public Drawable createBackgroundDrawable() {
        return new ColorDrawable(backgroundColor);
    }

    public Drawable getDrawable(boolean shared) {
        return shared ? getBackgroundDrawable() : createBackgroundDrawable();
    }
}
