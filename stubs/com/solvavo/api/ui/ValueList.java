/*
 * Stand-in for the app platform's skin (the runtime names it ValueList, kv, Skin and KonySkin; one class here):
 * a background colour that gives the skin's drawables; font, border, padding and background image of a skin;
 * dp conversion, drawables by name or path, and images fetched by URL.
 */
package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;
import com.solvavo.android.a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.segment.PathDrawable;

public class ValueList {
    public final int backgroundColor;
    private Drawable background;
    public int borderWidth;
    public int borderColor;
    public int padding;
    public String backgroundImage;
    public int fontSize = 12;
    public int fontColor;
    private static final HashMap<String, byte[]> imageCache = new HashMap<>();
    public int cornerRadius;
    public int[] gradientColors;
    public float[] gradientColorStops;
    public int gradientAngle = -1;
    public Integer tintColor;

    public ValueList(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** dp to pixels. */
    public static int toPixels(int dp) {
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
        return cornerRadius > 0 ? new PathDrawable(backgroundColor, toPixels(cornerRadius)) : new ColorDrawable(backgroundColor);
    }

    public int getPadding() {
        return padding;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /** Font size in dp. */
    public int getFontSize() {
        return fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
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

    /** An image by file path (relative paths in the app folder), else a drawable resource by name; null if none. */
    public static Drawable loadDrawable(String name) {
        if (name == null) {
            return null;
        }
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(a.a().j(), name);
        }
        Resources res = KonyMain.getAppContext().getResources();
        if (file.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return bitmap != null ? new BitmapDrawable(res, bitmap) : null;
        }
        int id = KonyMain.j(name);
        return id != 0 ? res.getDrawable(id, null) : null;
    }

    /** The bytes at an http(s) URL (kept for the next call when cache is set), or null when it fails. */
    public static Object fetchImage(String url, boolean cache) {
        synchronized (imageCache) {
            if (cache && imageCache.containsKey(url)) {
                return imageCache.get(url);
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                byte[] bytes = out.toByteArray();
                if (cache) {
                    synchronized (imageCache) {
                        imageCache.put(url, bytes);
                    }
                }
                return bytes;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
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
