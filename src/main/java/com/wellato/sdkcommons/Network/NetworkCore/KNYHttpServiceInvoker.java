package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

/**
 * The KNYHttpServiceInvoker class provides an interface for invoking a KNYHttpRequest
 * KNYHttpServiceInvoker uses the KNYHttpService for all Network calls to unblock the UI Thread
 * KNYHttpServiceInvoker is used to initiate the Network call based on the options provided
 */
public class KNYHttpServiceInvoker {

    private final KNYHttpRequest request;
    private final Context context;
    private final Map<String, Object> options;

    /**
     * Initializes the KNYHttpServiceInvoker with the supplied network options
     * @param url - URL String which implements "scheme://host:port/path?queryString"
     * @param options - options for a Network call in a Map<String, Object> implementation
     * The following are the keys used in options Map to read the paramters,
     * "context" - an instance of android.content.Context
     * "allowableCertificates" - "all" (Always trust the certificates), any other value validates the certificate
     * "backgroundSyncEnabled" - Boolean.TRUE (or absent) for a network call through the background service, Boolean.FALSE to run it without the service
     * "networkConnectionTimeout" - expects a int value in milliseconds, used as connect and read timeout
     *
     * @throws NetworkException - throws an NetworkException if the URL is not in valid format
     */
    public KNYHttpServiceInvoker(String url, Map<String, Object> options) throws NetworkException {
        this(new KNYHttpRequest(url), options);
    }

    /**
     * Initializes the KNYHttpServiceInvoker with the supplied network options
     * @param request must have a valid url in it
     * @param options - options for a Network call
     */
    public KNYHttpServiceInvoker(KNYHttpRequest request, Map<String, Object> options) {
        this.request = request;
        this.context = (Context) options.get("context");
        this.options = options;
    }

    /**
     * Triggers the actual HTTP call request with the options supplied at the initialisation of KNYHttpServiceInvoker instance
     * @param completionListener - will be executed for each phase of the request (BeginPrepare, EndPrepare, BeginRequest and EndRequest)
     */
    public void invoke(KNYHttpServiceInvokerCompletionListener completionListener) {
        KNYHttpServiceParameters serviceParameters = new KNYHttpServiceParameters();
        serviceParameters.setRequest(request);
        serviceParameters.setCompletionListener(completionListener);
        serviceParameters.setOptions(options);
        KNYHttpService.startHttpConnection(context, serviceParameters);
    }
}
