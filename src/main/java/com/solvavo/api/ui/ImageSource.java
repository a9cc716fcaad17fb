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

  ImageSource(ImageWidget paramImageWidget, Object paramObject)
  {
    this.ownerView = paramImageWidget;
    this.drawable = null;
    this.resourceName = null;
    this.imageType = 1;
    if ((paramObject instanceof String))
    {
      this.resourceName = ((String)paramObject);

      if (2 == detectImageType(paramObject))
      {
        this.drawable = null;
        this.imageType = 2;
      }
      else {
        this.drawable = ValueList.loadDrawable(paramImageWidget.imagePath);
        if ((this.drawable instanceof BitmapDrawable))
        {
          ((BitmapDrawable)this.drawable).setAntiAlias(true);
        }
      }
    }
    else if ((paramObject instanceof Drawable)) {
      this.drawable = ((Drawable)paramObject);
    }
    else if ((paramObject instanceof ImageHolder))
    {
      Bitmap localBitmap = BitmapScaler.scale(((ImageHolder)paramObject).getBitmap(), paramImageWidget.targetWidth, paramImageWidget.targetHeight);

      if (localBitmap != null)
      {
        this.drawable = new ImageBitmapDrawable(localBitmap);
      }
    }
  }

  private int detectImageType(Object paramObject)
  {
    int i = 1;
    ImageWidget.access$3500(this.ownerView, null);
    if ((paramObject instanceof String)) {
      String str = "";
      String localString = (String)paramObject;
      int j = localString.lastIndexOf(".");
      if (j > 0) {
        str = localString.substring(j);
      }
      if (!TextUtils.isEmpty(str)) {
        if (str.toLowerCase().contains("gif")) {
          i = 2;
        }
      }
      else {
        // No file extension: sniff the content type from the stream instead.
        KonyMain localKonyMain = KonyMain.getActivityContext();
        if (localKonyMain != null) {
          if (KonyMain.getAppType() != 3)
          {
            InputStream localInputStream = localKonyMain.openResourceStream(localString);
            try {
              if (localInputStream != null) {
                String str1 = URLConnection.guessContentTypeFromStream(localInputStream);
                if ((str1 != null) && (str1.contains("gif"))) {
                  i = 2;
                }
                else
                {
                  i = 1;
                  ArgUtils.closeQuietly(localInputStream);
                }
              }
            }
            catch (IOException localIOException) {
              i = 1;
              ArgUtils.closeQuietly(localInputStream);
            }
            finally
            {
              ArgUtils.closeQuietly(localInputStream);
            }
          }
        }
      }
    }
    return i;
  }

  public final Drawable getImageDrawable()
  {
    return this.drawable;
  }

  public final int getImageType() {
    return this.imageType;
  }

  public final InputStream openStream()
  {
    InputStream localInputStream = null;
    if (this.resourceName != null)
    {
      if (KonyMain.getAppType() == 3) {
        localInputStream = ResourceLoader.openStream(this.resourceName);
      }
      else {
        int i = KonyMain.getActivityContext().getRawResourceId(this.resourceName);
        if (i > 0) {
          localInputStream = this.ownerView.getResources().openRawResource(i);
        }
      }
    }
    return localInputStream;
  }

  public final void releaseDrawable()
  {
    if (this.drawable != null)
      this.drawable.setCallback(null);
  }
}
