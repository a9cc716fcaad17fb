/*
 * Runs the lifecycle phases of one HTTP request on the looper of its own background thread. Each
 * message's what holds a KNYHttpServicePhase ordinal, which is mapped back to the phase. The
 * prepare and begin phases only notify the completion listener. The process phase performs the
 * blocking call through KNYHttpConnectionUtil and reports the result. The context comes either
 * from the caller or from the service's application context, and it must be set before
 * ProcessRequest runs.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

class KNYHttpServiceHandler extends Handler {

    private Context context;
    private KNYHttpService service;
    /**
     * startClientId and token are set only in background mode; otherwise they stay 0 and service
     * stays null.
     */
    private int startClientId;
    private final KNYHttpServiceParameters serviceParameters;
    private long token;

    public KNYHttpServiceHandler(Looper looper, KNYHttpServiceParameters serviceParams) {
        super(looper);
        serviceParameters = serviceParams;
    }

    public void setService(KNYHttpService service, int startClientId, long token) {

        this.service = service;
        this.startClientId = startClientId;
        // The application context is kept instead of the service instance itself.
        this.context = service.getApplicationContext();

        this.token = token;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {

        // msg.what must be a valid ordinal of KNYHttpServicePhase; any other value throws
        // ArrayIndexOutOfBoundsException.
        KNYHttpServicePhase phase = KNYHttpServicePhase.values()[msg.what];
        switch (phase) {

            case BeginPrepare:
                beginPrepare();
                break;

            case EndPrepare:
                endPrepare();
                break;

            case BeginRequest:
                beginRequest();
                break;

            case ProcessRequest:
                processRequest();
                break;

            // EndRequest is delivered to the listener from processRequest, so a message for it
            // does nothing here.
            case EndRequest:
                break;
        }
    }

    private void beginPrepare() {

        // The log shows a fixed mask in place of the token, next to the start id and URL.
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Prepare with token ****** and startClientId: " + startClientId +  " for " + serviceParameters.getRequest().getUrl());

        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

        if (completionListener != null) {
            // Early phases pass null for response, request and exception, so only the phase
            // argument carries information.
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginPrepare, null);
        }
    }

    private void endPrepare() {

        KNYLoggerUtility.getSharedInstance().logDebug("End Prepare with token ******* and startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());

        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.EndPrepare, null);
        }
    }

    private void beginRequest() {

        KNYLoggerUtility.getSharedInstance().logDebug("Begin Request with token ****** and startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());

        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginRequest, null);
        }
    }

    private void processRequest() {

        KNYLoggerUtility.getSharedInstance().logDebug("Process Request with token ****** and startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());

        // Blocks this handler thread until the call ends; the outcome is read back from
        // serviceParameters afterwards.
        KNYHttpConnectionUtil.invokeHttpConnection(context, serviceParameters);

        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

        if (completionListener != null) {

            KNYHttpRequest request = serviceParameters.getRequest();
            KNYHttpResponse response = serviceParameters.getResponse();
            NetworkException exception = serviceParameters.getException();

            // The listener receives a new NetworkException carrying the stored error code, with
            // the stored exception as its cause, or null on success.
            completionListener.knyHTTPServiceCompletionHandler(response, request, KNYHttpServicePhase.EndRequest,
                    (exception == null) ? null : new NetworkException(exception.getErrorCode(), "An error occurred in the network layer", exception.getMessage(), exception));
        }

        // Only background requests have a service. Calling it after the listener returns lets the
        // service count this request as completed.
        if (service != null) {
            service.stopService(startClientId, token);
        }
    }
}
