package com.solvavo.api.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import com.solvavo.android.KonyMain;

import segment.ImageBitmapDrawable;

final class ImageFetchTask extends AsyncTask
{
  final ImageWidget ownerView;

  ImageFetchTask(ImageWidget paramImageWidget)
  {
    this.ownerView = paramImageWidget;
  }

  @Override
  protected final void onCancelled()
  {
    super.onCancelled();
    this.ownerView.setLoadState(1);
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Void localVoid = (Void)paramObject;
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
      this.ownerView.refreshImage();
    else {
      KonyMain.postOnMainThread(new ImageRefreshRunnable(this));
    }

    // On old SDK versions queued fetches are started one after another.
    int i = KonyMain.mSDKVersion;
    if (i <= 3)
    {
      ImageFetchTask localImageFetchTask = (ImageFetchTask)ImageWidget.pendingTasks.poll();
      if (localImageFetchTask != null) {
        localImageFetchTask.execute(new String[0]);
      }
      else {
        ImageWidget.activeTaskCount--;
      }
    }
    super.onPostExecute(localVoid);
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
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    KonyMain.getActivityContext().onBackgroundTaskStarted();
    Object localObject = ValueList.fetchImage(this.ownerView.getImageUrl(), this.ownerView.cacheEnabled.booleanValue());

    if (localObject != null) {
      if ((localObject instanceof byte[]))
      {
        ImageWidget.access$3200(this.ownerView, true);

        this.ownerView.imageBytes = ((byte[])localObject);
      }
      else if ((localObject instanceof BitmapDrawable)) {
        this.ownerView.bitmapDrawable = ((ImageBitmapDrawable)localObject);
      }
    }

    KonyMain.getActivityContext().onBackgroundTaskFinished();
    return null;
  }
}
