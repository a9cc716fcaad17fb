package app.segment;

import android.graphics.drawable.Drawable;

/** Supplies a FlexLayout's background in place of its skins; null keeps the skins. */
public interface BackgroundProvider {
    Drawable createBackground();
}
