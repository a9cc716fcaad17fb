/*
 * Carries one request's inputs and outputs between the invoker, the service handler and
 * KNYHttpConnectionUtil. The request, listener and option map go in, and the response and
 * exception are written back after the call. Options are looked up in the stored map on every call
 * rather than cached, so changes made to that map after setOptions are seen later.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

class KNYHttpServiceParameters {

    private KNYHttpRequest request;
    private KNYHttpResponse response;
    private KNYHttpServiceInvokerCompletionListener completionListener;
    private NetworkException exception;
    private Map<String, Object> options;

    public KNYHttpRequest getRequest() {
        return request;
    }

    public void setRequest(KNYHttpRequest request) {
        this.request = request;
    }

    public KNYHttpServiceInvokerCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(KNYHttpServiceInvokerCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public boolean isRunInBackground() {

        // A missing key counts as background mode; only an explicit Boolean.FALSE turns it off.
        Boolean isBackgroundSyncEnabled = (Boolean) options.get("backgroundSyncEnabled");
        return isBackgroundSyncEnabled == null || isBackgroundSyncEnabled;
    }

    public boolean canTrustAllCertificates() {

        // Only the exact String "all" enables it; null, other strings and other types return
        // false.
        Object allowableCertificates = options.get("allowableCertificates");
        return "all".equals(allowableCertificates);
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    public void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }

    /**
     * Called twice per request, once for the connect timeout and once for the read timeout, so the
     * lookup and its log lines happen twice.
     */
    public int getConnectionTimeout() {

        int connectionTimeOut;
        try {
            // A missing key unboxes null and throws NullPointerException, and a non-Integer such
            // as the String "30000" throws ClassCastException. Both cases fall back to 180000 ms,
            // while an Integer 30000 is returned as it is.
            connectionTimeOut = (Integer) options.get("networkConnectionTimeout");
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option = " + connectionTimeOut);
        } catch (NullPointerException nullPointerException) {
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option is not provided " + nullPointerException.toString());
            connectionTimeOut = 180000;
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + connectionTimeOut);
        } catch (ClassCastException classCastException) {
            KNYLoggerUtility.getSharedInstance().logWarning("Error in Casting the Network Connection Timeout Option " + classCastException.toString());
            connectionTimeOut = 180000;
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + connectionTimeOut);
        } catch (Exception exception) {
            KNYLoggerUtility.getSharedInstance().logWarning("Exception occurred while retrieving Network Connection Timeout from Options " +
                    exception.toString());
            connectionTimeOut = 180000;
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + connectionTimeOut);
        }

        return connectionTimeOut;
    }
}
