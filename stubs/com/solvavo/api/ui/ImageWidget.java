/*
 * Stand-in for the app platform's image widget view (runtime type ImageWidget): it shows a placeholder until its
 * source loads. A file path or resource name loads through ImageSource; an http(s) URL is fetched by an
 * ImageFetchTask and decoded by a BitmapLoadTask (so is a GIF's first frame); nothing found leaves the placeholder.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

import segment.ImageBitmapDrawable;

public class ImageWidget extends ImageView {
    public static Queue pendingTasks = new LinkedList();
    public static int activeTaskCount;
    public final Drawable placeholder = new ColorDrawable(Color.LTGRAY);
    String imagePath;
    int targetWidth;
    int targetHeight;
    Boolean cacheEnabled = Boolean.TRUE;
    byte[] imageBytes;
    ImageBitmapDrawable bitmapDrawable;
    Bitmap bitmap;
    private int loadState = 1;
    private String imageUrl;
    private boolean bytesFetched;
    private Object animatedImage;
    private ImageSource source;

    public ImageWidget(Context context) {
        super(context);
        setImageDrawable(placeholder);
    }

    /** The widget's src: an http(s) URL, a file path or resource name, a Drawable or an ImageHolder. */
    public void setImage(Object src) {
        if (source != null) {
            source.releaseDrawable();
            source = null;
        }
        if (src instanceof String && ((String) src).matches("(?i)https?://.*")) {
            imageUrl = (String) src;
            imageBytes = null;
            bytesFetched = false;
            setLoadState(2);
            new ImageFetchTask(this).execute(new String[0]);
            return;
        }
        if (src instanceof String) {
            imagePath = (String) src;
        }
        source = new ImageSource(this, src);
        if (source.getImageType() == 2) {
            new BitmapLoadTask(this).execute(new InputStream[] {source.openStream()});
        } else if (source.getImageDrawable() != null) {
            setImageDrawable(source.getImageDrawable());
        }
    }

    public int getLoadState() {
        return loadState;
    }

    /** 1 idle, 2 queued, 3 loading. */
    public void setLoadState(int state) {
        loadState = state;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** After a fetch: fetched bytes are decoded in the background; a fetched drawable shows at once. */
    public void refreshImage() {
        if (bytesFetched && imageBytes != null) {
            new BitmapLoadTask(this).execute(new InputStream[] {new ByteArrayInputStream(imageBytes)});
        } else {
            onBitmapDecoded();
        }
    }

    public void onBitmapDecoded() {
        setLoadState(1);
        if (bitmapDrawable != null) {
            setImageDrawable(bitmapDrawable);
        }
    }

    /** The runtime's accessor for its private write of the shown GIF's decoder. */
    public static void access$3500(ImageWidget widget, Object decoder) {
        widget.animatedImage = decoder;
    }

    /** The runtime's accessor for its private write of the "bytes fetched" flag. */
    public static void access$3200(ImageWidget widget, boolean fetched) {
        widget.bytesFetched = fetched;
    }
}
