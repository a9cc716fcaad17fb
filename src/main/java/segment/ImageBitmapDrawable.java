package segment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solvavo.android.KonyMain;

/**
 * A loaded image shown by an image view, at the display's density.
 */
public class ImageBitmapDrawable extends BitmapDrawable {
    public ImageBitmapDrawable(Bitmap bitmap) {
        super(KonyMain.getAppContext().getResources(), bitmap);
    }
}
