/*
 * Called by PanelShowListener each time the BottomSheetPanel dialog is shown.
 */
package com.solvavo.api.ui;

public interface ShownListener {
  void onShown();
}
