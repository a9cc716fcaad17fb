/*
 * Called by PanelSheetCallback when the bottom sheet enters the settling state.
 */
package com.solvavo.api.ui;

public interface SettlingListener {
  void onSettling();
}
