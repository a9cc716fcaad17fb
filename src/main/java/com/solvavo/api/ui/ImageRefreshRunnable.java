/*
 * Calls refreshImage on the fetch task's widget; ImageFetchTask posts it to the main thread.
 */
package com.solvavo.api.ui;

final class ImageRefreshRunnable
  implements Runnable
{
  private ImageFetchTask task;

  ImageRefreshRunnable(ImageFetchTask task)
  {
    this.task = task;
  }

  @Override
  public final void run() {
    this.task.ownerView.refreshImage();
  }
}
