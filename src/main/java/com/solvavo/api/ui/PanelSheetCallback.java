/*
 * Forwards BottomSheetBehavior events to the host panel's listeners, reading them when each event
 * happens. Slide offsets pass through unchanged, each listed state calls its one listener if set,
 * and states not listed are ignored.
 */
package com.solvavo.api.ui;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class PanelSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
  private BottomSheetPanel host;
  PanelSheetCallback(BottomSheetPanel panelHost){
    this.host=panelHost;
  }

  public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
    if (this.host.slideListener != null) {
      this.host.slideListener.onSlide(slideOffset);
    }
  }

  public final void onStateChanged(@NonNull View bottomSheet, int newState) {
    switch (newState) {
      // The collapsed state is reported through the half-expanded listener.
      case BottomSheetBehavior.STATE_COLLAPSED:
        if (this.host.halfExpandedListener != null) {
          this.host.halfExpandedListener.onHalfExpanded();
        }
        break;
      case BottomSheetBehavior.STATE_DRAGGING:
        if (this.host.draggingListener != null) {
          this.host.draggingListener.onDragging();
        }
        break;
      case BottomSheetBehavior.STATE_EXPANDED:
        if (this.host.expandedListener != null) {
          this.host.expandedListener.onExpanded();
        }
        break;
      // A swipe that hides the sheet dismisses the dialog, which then fires the panel's dismiss
      // listener.
      case BottomSheetBehavior.STATE_HIDDEN:
        this.host.dismiss();
        break;
      case BottomSheetBehavior.STATE_SETTLING:
        if (this.host.settlingListener != null) {
          this.host.settlingListener.onSettling();
        }
        break;
    }
  }
}
