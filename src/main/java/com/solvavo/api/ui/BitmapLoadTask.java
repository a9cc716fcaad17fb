/*
 * Decodes an image stream into a bitmap off the main thread. Back on the main thread it scales the
 * bitmap to the owning ImageWidget's target size, stores the bitmap and a drawable wrapping it on
 * the widget, and calls onBitmapDecoded.
 */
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

  BitmapLoadTask(ImageWidget widget)
  {
    this.ownerView = widget;
  }

  /**
   * Only the first stream is read, and it is closed after decoding; a close failure is ignored
   * because the bitmap already exists. A null stream yields null.
   */
  private static Bitmap decodeBitmap(InputStream... streams)
  {
    InputStream stream = streams[0];
    Bitmap bitmap = null;
    if (stream != null) {
      bitmap = BitmapFactory.decodeStream(stream);
      try {
        stream.close();
      }
      catch (IOException e) {
      }
    }
    return bitmap;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Bitmap bitmap = (Bitmap)result;
    // A null result, from no stream or undecodable data, leaves the widget untouched and skips
    // onBitmapDecoded.
    if (bitmap == null)
      return;
    this.ownerView.bitmap = BitmapScaler.scale(bitmap, this.ownerView.targetWidth, this.ownerView.targetHeight);

    if (this.ownerView.bitmap != null)
      this.ownerView.bitmapDrawable = new ImageBitmapDrawable(this.ownerView.bitmap);
    else {
      this.ownerView.bitmapDrawable = null;
    }

    this.ownerView.onBitmapDecoded();
  }

  @Override
  protected final Object doInBackground(Object[] streams)
  {
    // The cast applies to the whole array, so execute must be given an InputStream[] with at least
    // one element, not loose Object arguments.
    return decodeBitmap((InputStream[])streams);
  }
}
