/*
 * Stand-in for the wearable support library's RemoteIntent (not served by Maven Central): the intent is
 * opened on the paired node held by the WearNetwork stand-in if that node is connected (RESULT_OK), else
 * RESULT_FAILED; the result goes to the receiver.
 */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.wellato.stubs.wear.WearNetwork;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver receiver, String nodeId) {
        WearNetwork.PairedNode node = WearNetwork.node(nodeId);
        boolean opened = node != null && node.connected;
        if (opened) {
            node.opened.add(intent);
        }
        if (receiver != null) {
            receiver.send(opened ? RESULT_OK : RESULT_FAILED, null);
        }
    }
}
