/*
 * Offers static GET, POST, PUT and DELETE entry points that hand a request to
 * KNYNetworkCore.getResponse together with the caller's callback. POST and PUT first validate the
 * options, stamp a fresh boundary onto multipart bodies and turn the body into bytes through the
 * formatter chosen for its content type. None of the four methods throws: any exception raised
 * while preparing or starting the request is logged and passed to the callback as a
 * NetworkException with a null response. Non-network exceptions are wrapped by KNYNetworkHelper.
 * GET and DELETE send no body and skip option validation.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYBaseContentFormatter;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYContentFormatterFactory;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.util.HashMap;
import java.util.Map;

public final class KNYNetworkUtility {

    /**
     * Fetched once when the class initialises and reused for every log call.
     */
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    public static void GET(String url,
                           HashMap<String, String> queryParameters,
                           HashMap<String, String> headers,
                           INetworkCallback networkCallback,
                           Map<String, Object> options) {

        try {
            KNYNetworkCore.getResponse(url, KNYHttpMethod.GET, headers, queryParameters, null, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception exception) {
            loggerUtility.logError(exception.getMessage());
            NetworkException networkException = KNYNetworkHelper.convertToNetworkException(exception);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        }
    }

    public static void POST(String url,
                            HashMap<String, String> queryParameters,
                            HashMap<String, String> headers,
                            KNYRequestContentType requestContentType,
                            Object body,
                            INetworkCallback networkCallback,
                            Map<String, Object> options) {

        try {
            KNYNetworkHelper.validateOptions(options);
            byte[] formattedBody = null;
            // Must run before formatting, so that the formatter sees the boundary key in the body
            // map and the Content-Type header carries the same string.
            body = addBoundaryConditionForMultiPartRequest(headers, requestContentType, body);
            // A null non-multipart body leaves formattedBody null, and the core receives no body
            // bytes.
            if (body != null) {
                formattedBody = getFormattedBody(body, requestContentType);
            }
            KNYNetworkCore.getResponse(url, KNYHttpMethod.POST, headers, queryParameters, formattedBody, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception exception) {
            loggerUtility.logError(exception.getMessage());
            NetworkException networkException = KNYNetworkHelper.convertToNetworkException(exception);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        }

    }

    public static void PUT(String url,
                           HashMap<String, String> queryParameters,
                           HashMap<String, String> headers,
                           KNYRequestContentType requestContentType,
                           Object body,
                           INetworkCallback networkCallback,
                           Map<String, Object> options) {

        try {
            KNYNetworkHelper.validateOptions(options);
            byte[] formattedBody = null;
            body = addBoundaryConditionForMultiPartRequest(headers, requestContentType, body);
            if (body != null) {
                formattedBody = getFormattedBody(body, requestContentType);
            }
            KNYNetworkCore.getResponse(url, KNYHttpMethod.PUT, headers, queryParameters, formattedBody, networkCallback, options);
        }catch(NetworkException ne){
            loggerUtility.logError(ne.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, ne);
        }catch(Exception e){
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, KNYNetworkHelper.convertToNetworkException(e));
        }

    }

    public static void DELETE(String url,
                              HashMap<String, String> queryParameters,
                              HashMap<String, String> headers,
                              INetworkCallback networkCallback,
                              Map<String, Object> options) {

        try {
            KNYNetworkCore.getResponse(url, KNYHttpMethod.DELETE, headers, queryParameters, null, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception exception) {
            loggerUtility.logError(exception.getMessage());
            NetworkException networkException = KNYNetworkHelper.convertToNetworkException(exception);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        }
    }

    /**
     * The factory picks a formatter from the request content type; how the body object becomes
     * bytes depends on that formatter.
     */
    private static byte[] getFormattedBody(Object body, KNYRequestContentType requestContentType) throws NetworkException {
        KNYBaseContentFormatter contentFormatter = KNYContentFormatterFactory.getContentFormatter(requestContentType);
        return contentFormatter.formatContent(body);
    }

    /**
     * Changes the caller's maps in place. For a multipart request it casts the body to a Map, adds
     * a random 30 to 40 character boundary under the boundary key, and sets Content-Type to
     * multipart/form-data; boundary= followed by that same string. A body that is not a Map, or a
     * null body or headers map, throws here and ends up in the callback. Other content types
     * return the body untouched.
     */
    private static Object addBoundaryConditionForMultiPartRequest(HashMap<String, String> headers, KNYRequestContentType requestContentType, Object body) {
        if (requestContentType == KNYRequestContentType.KNYRequestContentTypeMultipart) {
            Map o = (Map) body;
            String boundaryCondition = KNYNetworkHelper.generateBoundary();
            o.put(KNYNetworkConstants.BOUNDARY, boundaryCondition);
            headers.put(KNYNetworkConstants.CONTENTTYPE, "multipart/form-data; boundary=" + boundaryCondition);
            body = o;
        }
        return body;
    }
}
