package com.solvavo.api.ui;

final class ImageRefreshRunnable
  implements Runnable
{
  private ImageFetchTask task;

  ImageRefreshRunnable(ImageFetchTask paramImageFetchTask)
  {
    this.task = paramImageFetchTask;
  }

  @Override
  public final void run() {
    this.task.ownerView.refreshImage();
  }
}
