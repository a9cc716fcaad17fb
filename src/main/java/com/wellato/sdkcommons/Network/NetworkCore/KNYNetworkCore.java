/*
 * Sends HTTP requests through KNYHttpServiceInvoker and reports each outcome to an
 * INetworkCallback. The query-parameter overload merges global and per-call query parameters into
 * the URL, then hands off to the main getResponse. That method checks connectivity with the
 * Context stored under "context" in options, then sets the body, merged headers and message
 * integrity before invoking. On completion it applies a server-sent log level, may check response
 * integrity, and turns a non-2xx status or a missing response into a NetworkException. The global
 * headers in KNYGlobalNetworkParams are shared state: a response can add or remove the log level
 * header there.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYGlobalNetworkParams;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KNYNetworkCore {

    /**
     * Captured once when the class loads; other lines call getSharedInstance() directly instead.
     */
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    public static void getResponse(String endpoint, KNYHttpMethod httpMethod, HashMap<String, String> headers, HashMap<String, String> queryParams, byte[] body,
                                   INetworkCallback networkCallback, final Map<String, Object> options) throws NetworkException {
        // Per-call query parameters override global ones with the same key, because they are
        // merged second.
        String finalUrl = urlEncodeQueryParamsAndAddToUrl(endpoint, queryParams);
        getResponse(finalUrl, httpMethod, headers, body, networkCallback, options);
    }

    public static void getResponse(String endpoint, KNYHttpMethod httpMethod, HashMap<String, String> headers, byte[] body,
                                   INetworkCallback networkCallback, final Map<String, Object> options) throws NetworkException {

        /* If network is not reachable, pass a NetworkException to the callback */

        if (isNetworkReachable((Context) options.get("context"))) {

            // Start time for the elapsed time logged once the EndRequest phase arrives.
            final long networkCallStartDate = System.currentTimeMillis();

            KNYHttpRequest httpRequest = new KNYHttpRequest(endpoint, httpMethod);

            KNYLoggerUtility.getSharedInstance().logPerformance("Initialize");

            setBodyInRequest(body, httpRequest);

            addHeaders(headers, httpRequest);

            KNYHTTPMessageIntegrityManager.checkAndAddMessageIntegrityToRequest(httpRequest, options);

            // The body is decoded with the platform default charset; a null body logs as "null".
            KNYLoggerUtility.getSharedInstance().logDebug("Request body of network call : " + (body != null ? new String(body) : null));

            KNYHttpServiceInvoker invoker = new KNYHttpServiceInvoker(httpRequest, options);
            invoker.invoke(new KNYHttpServiceInvokerCompletionListener() {
                @Override
                public void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request, KNYHttpServicePhase phase, NetworkException error) {

                    Map<String, List<String>> headers;
                    // Stays notDone unless a response exists and integrity is enabled for this
                    // request.
                    KNYIntegrityCheckStatus integrityCheckStatus = KNYIntegrityCheckStatus.notDone;

                    // Invocations for any other phase are ignored, so the callback fires only at
                    // EndRequest.
                    if (phase == KNYHttpServicePhase.EndRequest) {
                        if (error == null) {

                            if (response != null) {
                                headers = response.getHeaders();

                                //check if the log level can be set to something else.
                                setLogLevelFromResponseHeaders(headers);

                                if (KNYHTTPMessageIntegrityManager.isHTTPMessageIntegrityEnabledForResponseSentForRequest(request, options)) {
                                    integrityCheckStatus = KNYHTTPMessageIntegrityManager.checkHTTPMessageIntegrityForResponse(response, response.getBody(), request);
                                }

                                // A status such as 204 passes, while 304 or 500 becomes error
                                // 2030; the response is still passed to the callback along with
                                // that error.
                                if (response.getStatusCode() < 200 || response.getStatusCode() > 299) {
                                    error = new NetworkException(2030, "SDKCommonsDomain", String.format("%s: %s", "An error occurred in the network layer", "Network call to server failed with Http Status Code : ") + " " + response.getStatusCode(), null);
                                }
                            } else {
                                loggerUtility.logError("Network layer threw neither error or populated response.");
                                error = new NetworkException(2030, "SDKCommonsDomain", "Network layer threw neither error or populated response.", null);
                            }
                        } else {
                            loggerUtility.logError("Error occurred in network call. " + error.toString());
                        }
                        KNYLoggerUtility.getSharedInstance().logPerformance(PerformanceUtils.getElapsedTimeSince(networkCallStartDate));

                        if (networkCallback != null) {
                            // The response in this map is null when the invoker returned no
                            // response.
                            HashMap responseDictionary = new HashMap<>();
                            responseDictionary.put("httpResponse", response);
                            responseDictionary.put("IntegrityStatus", integrityCheckStatus);
                            networkCallback.onNetworkResponseReceived(responseDictionary, error);
                        } else
                            loggerUtility.logWarning("Callback not provided.");
                    }
                }

            });
        } else {
            loggerUtility.logError("Network not reachable.");
            // No request is made; the callback receives a null map and error code 2034.
            NetworkException networkException = new NetworkException(2034, "SDKCommonsDomain", "Unable to connect to host", null);
            if (networkCallback != null)
                networkCallback.onNetworkResponseReceived(null, networkException);
            else
                loggerUtility.logWarning("Callback not provided.");
        }
    }

    private static void addHeaders(HashMap<String, String> headers, KNYHttpRequest httpRequest) {
        // Global headers go in first, so a per-call header with the same key replaces them; for
        // example, global "A"="1" plus call "A"="2" sends "2".
        final HashMap<String, String> finalHeaders = new HashMap<>();
        finalHeaders.putAll(KNYGlobalNetworkParams.getInstance().getHeaders());
        if (headers != null) {
            finalHeaders.putAll(headers);
        }
        for (Map.Entry<String, String> stringEntry : finalHeaders.entrySet()) {
            httpRequest.setHeaders(stringEntry.getKey(), stringEntry.getValue());
        }
    }

    private static void setBodyInRequest(byte[] body, KNYHttpRequest httpRequest) {
        // An empty array counts as no body, so setBody is not called.
        if (body != null && body.length > 0) {
            httpRequest.setBody(body);
        }
    }

    private static String urlEncodeQueryParamsAndAddToUrl(String url, Map<String, String> queryParams) throws NetworkException {

        StringBuilder finalqueryString = new StringBuilder("");
        StringBuilder queryString = new StringBuilder("");
        Map<String, Object> queryParamsToBeSent = new HashMap<>();
        Map<String, String> globalQueryParams = new HashMap<>();

        finalqueryString.append(url);
        globalQueryParams.putAll(KNYGlobalNetworkParams.getInstance().getQueryParams());
        if (globalQueryParams != null && !globalQueryParams.isEmpty()) {
            queryParamsToBeSent.putAll(globalQueryParams);
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            queryParamsToBeSent.putAll(queryParams);
        }
        // With no query parameters from either source, the URL is returned unchanged.
        if (queryParamsToBeSent != null && !queryParamsToBeSent.isEmpty()) {
            queryString.append(KNYNetworkHelper.getEncodedStringFromDictionary(queryParamsToBeSent));

            if (url.contains("?"))
                finalqueryString.append('&').append(queryString);
            else
                finalqueryString.append('?').append(queryString);
        }
        return finalqueryString.toString();
    }

    private static void setLogLevelFromResponseHeaders(Map<String, List<String>> headers) {
        if (headers != null && headers.containsKey("X-KONY-DEVICE-LOG-LEVEL")) {
            if (headers.get("X-KONY-DEVICE-LOG-LEVEL") != null) {
                // Only the first value of the header is used.
                final String logLevelFromServer = headers.get("X-KONY-DEVICE-LOG-LEVEL").get(0);
                KNYLoggerUtility.setLogLevel(logLevelFromServer);

                //the log level header is kept in the global headers only while the log level is not OFF
                if (logLevelFromServer.equalsIgnoreCase("OFF"))
                    KNYGlobalNetworkParams.getInstance().removeHeader("X-KONY-DEVICE-LOG-LEVEL");
                else {
                    // Adds the header to the global set, so requests built later through
                    // addHeaders send the current level back to the server.
                    KNYGlobalNetworkParams.getInstance().addHeaders(new HashMap<String, String>() {
                        {
                            put("X-KONY-DEVICE-LOG-LEVEL", logLevelFromServer);
                        }
                    });
                }
            }
        }
    }

    private static boolean isNetworkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true while a connection is still being set up, not only once it is connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
