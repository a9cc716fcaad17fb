/*
 * Handles the user cancelling the Play services resolution dialog shown by WearableClient. It
 * unregisters the client as a result handler, reports the error code mapped at failure time and
 * disconnects the client.
 */
package com.solvavo.api.wearable;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private WearableClient client;
    private KonyMain activity;
    private int errorCode;

    DialogCancelListener(WearableClient client, KonyMain activity, int errorCode) {
        this.client = client;
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.removeResultHandler(this.client);
        this.client.reportResult(this.errorCode);
        this.client.disconnect();
    }
}
