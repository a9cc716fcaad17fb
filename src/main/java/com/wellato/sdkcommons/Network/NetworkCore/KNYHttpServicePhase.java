package com.wellato.sdkcommons.Network.NetworkCore;

import android.os.Handler;

/**
 * Phases of a request, sent to KNYHttpServiceHandler as message codes; the handler reads a phase back
 * through values()[msg.what], so the order is fixed.
 */
public enum KNYHttpServicePhase {
    BeginPrepare, EndPrepare, BeginRequest, ProcessRequest, EndRequest;

    void sendMessageTo(Handler handler) {
        handler.sendEmptyMessage(ordinal());
    }
}
