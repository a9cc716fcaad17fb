package com.wellato.cms.client;

/**
 * Result of one reporting POST: the response body on success, the error text otherwise.
 */
interface INetworkMetricsCallback {
    void onSuccess(String response);

    void onError(String error);
}
