/*
 * Turns a widget's image source into a drawable and a type, 2 for GIF and 1 otherwise. The source
 * can be a resource name, a Drawable or an ImageHolder bitmap. GIF names get no drawable, but
 * every name is kept for openStream. That stream comes from ResourceLoader when the app type is 3
 * and from raw resources otherwise.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.android.ResourceLoader;

import app.segment.ArgUtils;
import segment.BitmapScaler;
import segment.ImageBitmapDrawable;
import app.segment.ImageHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

final class ImageSource
{
  private ImageWidget ownerView;
  private Drawable drawable;
  private String resourceName;
  int imageType;

  ImageSource(ImageWidget widget, Object source)
  {
    this.ownerView = widget;
    this.drawable = null;
    this.resourceName = null;
    this.imageType = 1;
    if ((source instanceof String))
    {
      this.resourceName = ((String)source);

      if (2 == detectImageType(source))
      {
        this.drawable = null;
        this.imageType = 2;
      }
      else {
        // Non-GIF names load from the widget's imagePath, not from the source string.
        this.drawable = ValueList.loadDrawable(widget.imagePath);
        if ((this.drawable instanceof BitmapDrawable))
        {
          ((BitmapDrawable)this.drawable).setAntiAlias(true);
        }
      }
    }
    else if ((source instanceof Drawable)) {
      this.drawable = ((Drawable)source);
    }
    else if ((source instanceof ImageHolder))
    {
      // The bitmap is scaled to the widget's target size; a null result leaves no drawable.
      Bitmap bitmap = BitmapScaler.scale(((ImageHolder)source).getBitmap(), widget.targetWidth, widget.targetHeight);

      if (bitmap != null)
      {
        this.drawable = new ImageBitmapDrawable(bitmap);
      }
    }
  }

  /**
   * Checks the extension after the last dot, ignoring case. "photo.GIF" gives ".gif" and type 2,
   * while "a.gif.png" gives type 1. A name with no dot, or whose only dot is first, is sniffed
   * from its resource stream instead, except for app type 3, where it stays 1.
   */
  private int detectImageType(Object source)
  {
    int type = 1;
    ImageWidget.access$3500(this.ownerView, null);
    if ((source instanceof String)) {
      String extension = "";
      String name = (String)source;
      int dotIndex = name.lastIndexOf(".");
      if (dotIndex > 0) {
        extension = name.substring(dotIndex);
      }
      if (!TextUtils.isEmpty(extension)) {
        if (extension.toLowerCase().contains("gif")) {
          type = 2;
        }
      }
      else {
        // No file extension: sniff the content type from the stream instead.
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
          if (KonyMain.getAppType() != 3)
          {
            InputStream stream = activity.openResourceStream(name);
            try {
              if (stream != null) {
                // A null or non-GIF content type leaves type 1; the finally block closes the
                // stream on every path.
                String contentType = URLConnection.guessContentTypeFromStream(stream);
                if ((contentType != null) && (contentType.contains("gif"))) {
                  type = 2;
                }
                else
                {
                  type = 1;
                  ArgUtils.closeQuietly(stream);
                }
              }
            }
            catch (IOException e) {
              type = 1;
              ArgUtils.closeQuietly(stream);
            }
            finally
            {
              ArgUtils.closeQuietly(stream);
            }
          }
        }
      }
    }
    return type;
  }

  public final Drawable getImageDrawable()
  {
    return this.drawable;
  }

  public final int getImageType() {
    return this.imageType;
  }

  /**
   * Returns null when there is no resource name or no raw resource id above 0. The caller must
   * close any stream returned.
   */
  public final InputStream openStream()
  {
    InputStream stream = null;
    if (this.resourceName != null)
    {
      if (KonyMain.getAppType() == 3) {
        stream = ResourceLoader.openStream(this.resourceName);
      }
      else {
        int resId = KonyMain.getActivityContext().getRawResourceId(this.resourceName);
        if (resId > 0) {
          stream = this.ownerView.getResources().openRawResource(resId);
        }
      }
    }
    return stream;
  }

  /**
   * Detaches the drawable's callback so it stops invalidating the widget.
   */
  public final void releaseDrawable()
  {
    if (this.drawable != null)
      this.drawable.setCallback(null);
  }
}
