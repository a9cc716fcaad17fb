package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Called by KNYHttpServiceHandler at each phase of a request; response, request and error are set at EndRequest.
 */
public interface KNYHttpServiceInvokerCompletionListener {
    void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request, KNYHttpServicePhase phase, NetworkException error);
}
