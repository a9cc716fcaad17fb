package app.segment;

import android.graphics.Bitmap;

/**
 * An image handed over from the script side as a bitmap.
 */
public class ImageHolder {
    private final Bitmap bitmap;

    public ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
