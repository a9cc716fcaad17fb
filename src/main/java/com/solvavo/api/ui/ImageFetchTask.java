/*
 * Loads a widget's image in the background and hands the result back on the main thread.
 * onPreExecute moves load state 2 to 3, and doInBackground fetches by URL and stores either raw
 * bytes or a ready drawable on the widget. onPostExecute then refreshes the widget, and
 * cancellation sets the state to 1. On SDK 3 and below, the static pendingTasks queue and
 * activeTaskCount on ImageWidget pace the fetches.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import com.solvavo.android.KonyMain;

import segment.ImageBitmapDrawable;

final class ImageFetchTask extends AsyncTask
{
  final ImageWidget ownerView;

  ImageFetchTask(ImageWidget widget)
  {
    this.ownerView = widget;
  }

  @Override
  protected final void onCancelled()
  {
    super.onCancelled();
    this.ownerView.setLoadState(1);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Void voidResult = (Void)result;
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
      this.ownerView.refreshImage();
    else {
      KonyMain.postOnMainThread(new ImageRefreshRunnable(this));
    }

    // On old SDK versions queued fetches are started one after another.
    int sdkVersion = KonyMain.mSDKVersion;
    // A finished task hands its slot straight to the next queued task, so activeTaskCount only
    // drops once the queue is empty.
    if (sdkVersion <= 3)
    {
      ImageFetchTask nextTask = (ImageFetchTask)ImageWidget.pendingTasks.poll();
      if (nextTask != null) {
        nextTask.execute(new String[0]);
      }
      else {
        ImageWidget.activeTaskCount--;
      }
    }
    super.onPostExecute(voidResult);
  }

  @Override
  protected final void onPreExecute()
  {
    if (this.ownerView.getLoadState() == 2) {
      this.ownerView.setLoadState(3);
    }
    super.onPreExecute();
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    KonyMain.getActivityContext().onBackgroundTaskStarted();
    Object image = ValueList.fetchImage(this.ownerView.getImageUrl(), this.ownerView.cacheEnabled.booleanValue());

    if (image != null) {
      // Byte results are flagged on the widget through access$3200 before the bytes are stored.
      // Results that are neither bytes nor a BitmapDrawable are dropped.
      if ((image instanceof byte[]))
      {
        ImageWidget.access$3200(this.ownerView, true);

        this.ownerView.imageBytes = ((byte[])image);
      }
      else if ((image instanceof BitmapDrawable)) {
        this.ownerView.bitmapDrawable = ((ImageBitmapDrawable)image);
      }
    }

    KonyMain.getActivityContext().onBackgroundTaskFinished();
    return null;
  }
}
