/*
 * Sends metric payloads as form-URL-encoded POSTs through KNYNetworkUtility and turns each reply
 * into exactly one onSuccess or onError call on the caller's INetworkMetricsCallback. Headers come
 * from the static appConfiguration and the version constants, plus a request id chosen by the
 * request type. Options are the caller's map with the client context added. A reply counts as a
 * success only when the HTTP status is 200 or 504 and any opstatus field in the body equals 0.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MetricsNetworkUtility {
    /**
     * The body is passed on unchanged; the request type decides only which request-id header is
     * set.
     */
    public static void POST(String url, HashMap<String, String> queryParameters , MetricsRequestType requestType, Object body, final INetworkMetricsCallback networkCallback, Map<String, Object> options){
        HashMap<String, String> headers = getHeaders(requestType);
        HashMap<String, String> httpHeaders = headers;
        KNYNetworkUtility.POST(url, queryParameters, httpHeaders, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, body , getNetworkCallbackHandler(networkCallback), getConsolidatedOptions(options));
    }

    /**
     * The caller's entries are copied first, so "context" and "skipMessageIntegrity" always
     * overwrite any values the caller gave under those keys; a null map yields just those two
     * entries.
     */
    private static Map<String, Object> getConsolidatedOptions(Map<String, Object> map){
        Map<String, Object> options = new HashMap<>(8);
        if(map != null) {
            options.putAll(map);
        }
        options.put("context",KonyCMSClient.getContext());
        options.put("skipMessageIntegrity", true);
        return options;
    }

    /**
     * Reads KonyCMSSettings.appConfiguration without a null check, so initWithServiceDoc or
     * setAppConfig must have run before any request is sent.
     */
    public static HashMap<String, String> getHeaders(MetricsRequestType requestType) {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put(KonyCMSConstants.Kony_APP_KEY, KonyCMSSettings.appConfiguration.get(KonyCMSConstants.APP_KEY));
        headers.put(KonyCMSConstants.Kony_APP_SECRET, KonyCMSSettings.appConfiguration.get(KonyCMSConstants.APP_SECRET));
        headers.put(KonyCMSConstants.Kony_SDK_Type, KonyCMSVersion.getSdkType());
        headers.put(KonyCMSConstants.Kony_SDK_Version, KonyCMSVersion.getSdkVersion());
        headers.put(KonyCMSConstants.Kony_PLATFORM_Type, KonyCMSVersion.getPlatformType());

        String metricsRequestID = null  ;
        // Batched metrics reuse the id held by BatchEventManager, while custom and session
        // requests get a new UUID on every call; any other type is sent without an
        // X-Kony-RequestId header.
        switch (requestType) {
            case TYPE_METRICS          : metricsRequestID = BatchEventManager.getRequestID() ;
                headers.put(KonyCMSConstants.X_KONY_REQUESTID, metricsRequestID);
                break;
            case TYPE_CUSTOM_METRICS   : metricsRequestID = MetricsUtility.generateUUID();
                headers.put(KonyCMSConstants.X_KONY_REQUESTID, metricsRequestID);
                break;
            case TYPE_SESSION          : metricsRequestID = MetricsUtility.generateUUID();
                headers.put(KonyCMSConstants.X_KONY_REQUESTID, metricsRequestID);
                break;
            default: break;
        }
        return headers;
    }

    private static INetworkCallback getNetworkCallbackHandler(final INetworkMetricsCallback networkCallback) {
        return new INetworkCallback() {
            @Override
            public void onNetworkResponseReceived(HashMap responseMap, NetworkException e) {
                String res = null;
                boolean isError = false;
                // A null responseMap falls to the else branch, which reads e.toString(), so the
                // network layer must supply an exception in that case.
                if (responseMap != null) {
                    KNYHttpResponse response = (KNYHttpResponse) responseMap.get("httpResponse");

                    // 504 is treated as success as well
                    if(response == null || !(response.getStatusCode() ==  KonyCMSConstants.STATUS_SUCCESS  || response.getStatusCode() ==  KonyCMSConstants.STATUS_TIMEOUT)){
                        isError = true;
                        if(e != null) {
                            res = e.toString();
                        }else{
                            res = response == null ? "No HTTP response received" : "Invalid StatusCode " + response.getStatusCode();
                        }
                    }
                    else {

                        byte[] body = response.getBody();
                        if (body != null) {
                            // Decoded with the platform's default charset; a null body leaves res
                            // null, and onSuccess then receives null without any opstatus check.
                            res = new String(body);
                        }
                        if (res != null) {
                            try {
                                validateOpStatus(res);
                            } catch (KonyCMSException e1) {
                                res = e1.toString();
                                KonyLogger.getSharedInstance().logError(res);
                                isError = true;
                            }
                        }
                    }
                } else {
                    res = e.toString();
                    isError = true;
                }

                if (isError) {
                    networkCallback.onError(res);
                } else {
                    networkCallback.onSuccess(res);
                }
            }

        };
    }

    /**
     * A body without an opstatus field passes. Example: {"opstatus":0} passes, while
     * {"opstatus":8009} throws with code "-1", and that exception is not caught by the catch
     * below. A body that is not JSON, such as "OK", or an opstatus that cannot be read as an int
     * raises JSONException, which is wrapped into a KonyCMSException.
     */
    private static void validateOpStatus(String result) throws KonyCMSException {
        try {

            JSONObject jsonBody = new JSONObject(result);
            if (jsonBody.has(KonyCMSConstants.OP_STATUS)) {

                int optStatus = jsonBody.getInt(KonyCMSConstants.OP_STATUS);
                KonyLogger.getSharedInstance().logInfo("Server responded with opstatus:  " + optStatus);

                if (optStatus != KonyCMSConstants.OPSTATUS_SUCCESS) {
                    throw new KonyCMSException("Server responded with invalid opstatus", KonyCMSConstants.NETWORK_ERROR);
                }
            }

        } catch (NullPointerException | JSONException e) {
            KonyLogger.getSharedInstance().logError("Error in converting response to JSON object.");
            throw new KonyCMSException("Error in converting response to JSON object." + e.toString(), e);
        }
    }
}
