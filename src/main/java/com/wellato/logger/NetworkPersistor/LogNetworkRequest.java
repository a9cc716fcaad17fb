package com.wellato.logger.NetworkPersistor;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The HTTP request that carries one batch of log lines; NetworkService sets its headers and body.
 */
public class LogNetworkRequest extends StringRequest {
    public LogNetworkRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
