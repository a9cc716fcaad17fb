/*
 * Provides stateless static helpers for the request path: URL-encoding a parameter map into a
 * query string, generating a random multipart boundary, checking the options map, delivering a
 * result to an optional callback and wrapping arbitrary exceptions. Each error raised here is a
 * NetworkException with code 2030 in the SDKCommonsDomain domain.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class KNYNetworkHelper {

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order. Only String values are
     * URL-encoded as UTF-8; keys and other values are appended as their String.valueOf text, so
     * {a:"x y", n:5} may give a=x+y&n=5.
     */
    public static String getEncodedStringFromDictionary(Map<String, Object> paramaters) throws NetworkException {
        StringBuilder queryString = new StringBuilder("");
        for (Map.Entry<String, Object> mapEntry : paramaters.entrySet()) {
            try {
                String mapKey = mapEntry.getKey();
                Object mapValue = mapEntry.getValue();
                if (!(mapValue instanceof String)) {
                    queryString.append(mapKey).append('=').append(String.valueOf(mapValue));
                } else {
                    queryString.append(mapKey).append('=').append(URLEncoder.encode(mapValue.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                //Log as warning
                KNYLoggerUtility.getSharedInstance().logWarning("Error while encoding params. So we are ignoring the  params with name: " + mapEntry.getKey());
                KNYLoggerUtility.getSharedInstance().logDebug("value: " + mapEntry.getValue());
                throw new NetworkException(2030, "SDKCommonsDomain", "Error while encoding string from dictionary.", null);
            }
            queryString.append('&');
        }
        // delete the last '&'
        int length = queryString.length();
        // The guard leaves an empty map as an empty string; otherwise it strips the '&' appended
        // after the final pair.
        if (length > 0)
            queryString.delete(length - 1, length);

        return queryString.toString();
    }


    public static String generateBoundary() {
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        // nextInt(11) yields 0 to 10, so the boundary is 30 to 40 characters long.
        int count = 30 + rand.nextInt(11);
        for (int i = 0; i < count; i++) {
            buffer.append(KNYInternalNetworkConstants.MULTIPART_CHARS[rand.nextInt(KNYInternalNetworkConstants.MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }

    /**
     * An absent key passes; a present value such as the String "true" fails.
     */
    public static void validateOptions(Map options) throws NetworkException {
        //validate for skipMessageIntegrity
        if (options.containsKey(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY) && !(options.get(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY) instanceof Boolean)) {
            String errorMessage = "Integrity flag 'enableIntegrity' should be a valid Boolean data type.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2030, "SDKCommonsDomain", errorMessage, null);
        }
    }

    /**
     * With no callback, the response or error is only logged as a warning and otherwise dropped.
     */
    public static void checkAndInvokeNetworkCallback(INetworkCallback networkCallback, HashMap responseDictionary, NetworkException networkException) {
        if (networkCallback != null) {
            networkCallback.onNetworkResponseReceived(responseDictionary, networkException);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
        }
    }

    public static NetworkException convertToNetworkException(Exception exception) {
        return new NetworkException(2030, "SDKCommonsDomain", exception.getMessage(), exception);
    }
}
