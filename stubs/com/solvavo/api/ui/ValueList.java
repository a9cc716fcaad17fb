/*
 * Stand-in for the app platform's skin (the runtime names it ValueList, kv, Skin and KonySkin; one class here):
 * a background colour that gives the skin's drawables.
 */
package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.segment.PathDrawable;

public class ValueList {
    public final int backgroundColor;
    private Drawable background;
    public int borderWidth;
    public int borderColor;
    public int cornerRadius;
    public int[] gradientColors;
    public float[] gradientColorStops;
    public int gradientAngle = -1;
    public Integer tintColor;

    public ValueList(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** dp to pixels. */
    public static int ca(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Lets a skin drawable go. */
    public static void f(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    /** The skin's shared background drawable. */
    public Drawable getBackgroundDrawable() {
        if (background == null) {
            background = createBackgroundDrawable();
        }
        return background;
    }

    /** A new background drawable of this skin: rounded (a PathDrawable) when it has a corner radius. */
    public Drawable createBackgroundDrawable() {
        return cornerRadius > 0 ? new PathDrawable(backgroundColor, ca(cornerRadius)) : new ColorDrawable(backgroundColor);
    }

    public Drawable getDrawable(boolean shared) {
        return shared ? getBackgroundDrawable() : createBackgroundDrawable();
    }

    /** A new background drawable for a container. */
    public Drawable jK() {
        return createBackgroundDrawable();
    }

    /** Whether the skin tints its background. */
    public boolean jG() {
        return tintColor != null;
    }

    /** The tint colour. */
    public int jH() {
        return tintColor != null ? tintColor : 0;
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return PorterDuff.Mode.SRC_IN;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientColorStops() {
        return gradientColorStops;
    }

    public int getGradientAngle() {
        return gradientAngle;
    }
}
