/*
 * Relays each drag notification to the host Callback by passing the host and its current
 * dragTarget to access$3100.
 */
package com.solvavo.api.ui;

final class ImageActionBridge
  implements DraggingListener
{
  private Callback host;

  ImageActionBridge(Callback callback)
  {
    this.host = callback;
  }

  @Override
  public final void onDragging()
  {
    Callback.access$3100(this.host, this.host.dragTarget);
  }
}
