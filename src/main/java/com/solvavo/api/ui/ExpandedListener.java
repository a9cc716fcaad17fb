/*
 * Called by PanelSheetCallback when the bottom sheet enters the expanded state.
 */
package com.solvavo.api.ui;

public interface ExpandedListener {
  void onExpanded();
}
