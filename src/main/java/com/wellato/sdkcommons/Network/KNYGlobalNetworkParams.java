/*
 * Keeps process-wide headers and query parameters that callers register once and read back as
 * copies. The maps are static, so every reference from getInstance sees and changes the same
 * entries. Both maps are concurrent, so adds, removes and reads may come from different threads.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KNYGlobalNetworkParams {

    private static ConcurrentHashMap<String, String> globalHeaders;
    private static ConcurrentHashMap<String, String> globalQueryParams;

    static {
        globalHeaders = new ConcurrentHashMap<>();
        globalQueryParams = new ConcurrentHashMap<>();
    }

    private KNYGlobalNetworkParams() {
    }

    public static KNYGlobalNetworkParams getInstance() {
        return KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    public void addHeaders(HashMap<String, String> headers) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding header " + headers);
        // putAll overwrites an existing key, so adding {"A":"2"} after {"A":"1"} leaves A=2.
        // ConcurrentHashMap rejects null keys and values, so an argument map holding one throws
        // NullPointerException.
        globalHeaders.putAll(headers);
    }

    public void removeHeader(String headerKey) {
        KNYLoggerUtility.getSharedInstance().logDebug("removing header for header key " + headerKey);
        globalHeaders.remove(headerKey);
    }

    public void addQueryParams(HashMap<String, String> queryParameter) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding query param " + queryParameter);
        globalQueryParams.putAll(queryParameter);
    }

    public void removeQueryParam(String paramKey) {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing query param for key " + paramKey);
        globalQueryParams.remove(paramKey);
    }

    public Map<String, String> getHeaders() {
        // Returns a fresh HashMap snapshot, so changes the caller makes to it never reach the
        // shared map.
        return new HashMap<>(globalHeaders);
    }

    public Map<String, String> getQueryParams() {
        return new HashMap<>(globalQueryParams);
    }

    private static class KNYGlobalNetworkParamsSingleton {

        private final static KNYGlobalNetworkParams INSTANCE = new KNYGlobalNetworkParams();
    }
}
