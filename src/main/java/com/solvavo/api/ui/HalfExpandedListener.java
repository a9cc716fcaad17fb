/*
 * Called by PanelSheetCallback when the bottom sheet enters the collapsed state.
 */
package com.solvavo.api.ui;

public interface HalfExpandedListener {
  void onHalfExpanded();
}
