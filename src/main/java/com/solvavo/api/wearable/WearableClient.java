/*
 * Base for the wearable tasks and listeners. It owns a Google API client for the Wearable API,
 * wired so that this object receives its connection callbacks, and turns outcomes into script
 * callbacks. Subclasses do their work in onConnected after connect() is called. A connection
 * failure either shows the Play services resolution dialog and waits for onErrorResolution, or
 * reports a mapped error code and disconnects. reportResult posts the code to the main handler, so
 * the script callback runs there rather than on the caller's thread.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class WearableClient extends KonyActivityLifeCycleListener implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultHandler{
    protected GoogleApiClient apiClient;
    private Function callback;
    /**
     * Set once the resolution dialog has been shown, so a later failure on this client is reported
     * instead of showing the dialog again.
     */
    private boolean dialogShown = false;

    public WearableClient(Function callback) {
        this.callback = callback;
        this.apiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    // Maps Google Play services status codes to the API's own error codes.
    public static int toErrorCode(int statusCode) {
        // For example, status 7 becomes 8 and 4003 becomes 11; any status not listed returns -1.
        byte code = -1;
        switch(statusCode) {
            case 1:
                code = 4;
                break;
            case 2:
                code = 6;
                break;
            case 3:
                code = 2;
                break;
            case 7:
                code = 8;
                break;
            case 8:
                code = 7;
                break;
            case 9:
                code = 3;
                break;
            case 16:
                code = 1;
                break;
            case 18:
                code = 5;
                break;
            case 4000:
                code = 9;
                break;
            case 4003:
                code = 11;
                break;
            case 4004:
                code = 10;
        }

        return code;
    }

    @Override
    public final void onErrorResolution(int resultCode) {
        // The client is unregistered first. A result of -1 or 0 retries the connection, and any
        // other value leaves the client unconnected with no result reported.
        KonyMain.getActivityContext().removeResultHandler(this);
        if(resultCode == -1) {
            if(this.apiClient != null) {
                this.apiClient.connect();
            }
        } else {
            if(resultCode == 0 && this.apiClient != null) {
                this.apiClient.connect();
            }

        }
    }

    public void reportResult(int result) {
        if(this.callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this.callback;
            // The posted message carries the callback as obj and the code under key0, with
            // hideProgress and keepVKBOpen set.
            Bundle data = new Bundle(3);
            data.putSerializable("key0", Integer.valueOf(result));
            data.putSerializable("hideProgress",true);
            data.putSerializable("keepVKBOpen",true);
            message.setData(data);
            KonyMain.getMainHandler().sendMessage(message);
        }

    }

    public void onConnected(@Nullable Bundle bundle) {}

    public void onConnectionFailed(ConnectionResult con) {
        int code = con.getErrorCode();
        int errorCode = toErrorCode(code);
        KonyMain currActivity = KonyMain.getActivityContext();
        // Offer the resolution dialog once; otherwise report the failure.
        if(currActivity != null && KonyMain.appState == 1 && GoogleApiAvailability.getInstance().isUserResolvableError(code) && !this.dialogShown) {
            currActivity.addResultHandler(this);
            // The client is registered as a result handler before the dialog opens. Cancelling the
            // dialog is handled by DialogCancelListener, which reports errorCode and disconnects.
            GoogleApiAvailability.getInstance().getErrorDialog(currActivity, code, 999, new DialogCancelListener(this, currActivity, errorCode)).show();
            this.dialogShown = true;
        } else {
            this.reportResult(errorCode);
            this.disconnect();
        }

    }

    public void onConnectionSuspended(int cause) {
        byte errorCode = -1;
        // Cause 2 maps to 12 and cause 1 maps to 13; any other cause reports -1. The client is
        // disconnected in every case.
        if(cause == 2) {
            errorCode = 12;
        } else if(cause == 1) {
            errorCode = 13;
        }

        this.reportResult(errorCode);
        this.disconnect();
    }

    /**
     * Overridable so that subclasses can also drop themselves from their owner's task lists;
     * connect() is final.
     */
    public void disconnect() {
        if(this.apiClient != null) {
            this.apiClient.disconnect();
        }

    }

    public final void connect() {
        if(this.apiClient != null) {
            this.apiClient.connect();
        }

    }
}
