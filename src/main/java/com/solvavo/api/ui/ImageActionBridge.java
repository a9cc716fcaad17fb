package com.solvavo.api.ui;

final class ImageActionBridge
  implements DraggingListener
{
  private Callback host;

  ImageActionBridge(Callback paramCallback)
  {
    this.host = paramCallback;
  }

  @Override
  public final void onDragging()
  {
    Callback.access$3100(this.host, this.host.dragTarget);
  }
}
