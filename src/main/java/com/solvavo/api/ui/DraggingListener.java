/*
 * Called by PanelSheetCallback when the bottom sheet enters the dragging state.
 */
package com.solvavo.api.ui;

public interface DraggingListener {
  void onDragging();
}
