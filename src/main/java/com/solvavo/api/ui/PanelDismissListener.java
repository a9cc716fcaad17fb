/*
 * Forwards a BottomSheetPanel's dismissal to its DismissedListener, if one is set at that moment.
 * When the stored SDK version is below 16, it first clears focus in the dialog window.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class PanelDismissListener implements DialogInterface.OnDismissListener {
  private BottomSheetPanel host;
  PanelDismissListener(BottomSheetPanel panelHost){
    this.host=panelHost;
  }

  public final void onDismiss(DialogInterface dialog) {
    if (KonyMain.mSDKVersion < 16) {
      if (host.getWindow() != null) {
        host.getWindow().getDecorView().clearFocus();
      }
    }

    if (host.dismissListener != null) {
      host.dismissListener.onDismiss();
    }
  }
}
