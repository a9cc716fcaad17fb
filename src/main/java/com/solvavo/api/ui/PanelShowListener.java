/*
 * Forwards the dialog's show event to the panel's ShownListener, if one is set when the dialog
 * appears.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class PanelShowListener implements DialogInterface.OnShowListener {
  private BottomSheetPanel host;
  PanelShowListener(BottomSheetPanel panelHost){
    this.host=panelHost;
  }

  public final void onShow(DialogInterface dialog) {
    if (host.shownListener != null) {
      host.shownListener.onShown();
    }
  }
}
