/*
 * A plain mutable holder. Each setter stores the value as given, and each getter returns that same
 * reference, so changing a returned header map or body array changes this response.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.util.List;
import java.util.Map;

/**
 * The KNYHttpResponse class holds the status, headers and body of an HTTP response
 */
public class KNYHttpResponse {

    /**
     * 0 until setStatusCode is called.
     */
    private int statusCode;
    private String statusMsg;
    private Map<String, List<String>> headers;
    /**
     * Raw bytes with no decoding; null until set.
     */
    private byte[] body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
