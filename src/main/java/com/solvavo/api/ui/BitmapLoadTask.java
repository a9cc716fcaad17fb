package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import segment.BitmapScaler;
import segment.ImageBitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class BitmapLoadTask extends AsyncTask
{
  private ImageWidget ownerView;

  BitmapLoadTask(ImageWidget paramImageWidget)
  {
    this.ownerView = paramImageWidget;
  }

  private static Bitmap decodeBitmap(InputStream... paramVarArgs)
  {
    InputStream localInputStream = paramVarArgs[0];
    Bitmap localBitmap = null;
    if (localInputStream != null) {
      localBitmap = BitmapFactory.decodeStream(localInputStream);
      try {
        localInputStream.close();
      }
      catch (IOException localIOException) {
      }
    }
    return localBitmap;
  }

  @Override
  protected final void onPostExecute(Object paramObject) {
    Bitmap localBitmap = (Bitmap)paramObject;
    if (localBitmap == null)
      return;
    this.ownerView.bitmap = BitmapScaler.scale(localBitmap, this.ownerView.targetWidth, this.ownerView.targetHeight);

    if (this.ownerView.bitmap != null)
      this.ownerView.bitmapDrawable = new ImageBitmapDrawable(this.ownerView.bitmap);
    else {
      this.ownerView.bitmapDrawable = null;
    }

    this.ownerView.onBitmapDecoded();
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return decodeBitmap((InputStream[])paramArrayOfObject);
  }
}
