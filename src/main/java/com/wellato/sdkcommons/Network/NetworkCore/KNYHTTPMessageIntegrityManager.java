package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KNYHTTPMessageIntegrityManager {

    private static Boolean isHTTPMessageIntegrityEnabled = false;
    private static HashMap propertiesForIntegrityCheck;
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    private KNYHTTPMessageIntegrityManager() {

        //restricting to create only single instance of KNYHTTPMessageIntegrityManager
    }

    public static KNYHTTPMessageIntegrityManager getInstance() {
        return KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    private static class KNYGlobalNetworkParamsSingleton {
        private static final KNYHTTPMessageIntegrityManager INSTANCE = new KNYHTTPMessageIntegrityManager();
    }

    //Enable HTTP message integrity for every request
    public static void setIntegrityCheck(HashMap properties) throws Exception {
        //locking the manager class so the flag and the properties for HTTP message Integrity change together
        synchronized (KNYHTTPMessageIntegrityManager.class) {
            if (KNYHTTPMessageIntegrityHelper.validateHTTPMessageIntegrityProperties(properties)) {
                isHTTPMessageIntegrityEnabled = true;
                propertiesForIntegrityCheck = properties;
                loggerUtility.logDebug("Message integrity enabled.");
            }
        }
    }

    //Disable HTTP message integrity for every request
    public static void removeIntegrityCheck() {
        //locking the manager class so the flag and the properties for HTTP message Integrity change together
        synchronized (KNYHTTPMessageIntegrityManager.class) {
            isHTTPMessageIntegrityEnabled = false;
            propertiesForIntegrityCheck = null;
            loggerUtility.logDebug("Message integrity disabled.");
        }
    }

    //Return if HTTP message integrity is enabled for the request based on URL and option skipMessageIntegrityProperty
    static synchronized boolean isHTTPMessageIntegrityEnabledForRequest(KNYHttpRequest request, Map<String, Object> options) {

        if (options != null)
            if (options.containsKey("skipMessageIntegrity") && (options.get("skipMessageIntegrity") != null))
                if (((Boolean) options.get("skipMessageIntegrity")).booleanValue() == true)
                    return false;

        return (isHTTPMessageIntegrityEnabled && KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(request.getUrl().getHost(), propertiesForIntegrityCheck));
    }

    //Return if HTTP message integrity check is enabled for the response based on URL and option skipMessageIntegrityProperty
    //the response is checked only if the property validateResp is set to true
    //integrity needs to be checked on response only if integrity is enabled to request
    static synchronized boolean isHTTPMessageIntegrityEnabledForResponseSentForRequest(KNYHttpRequest request, Map<String, Object> options) {

        if (options != null)
            if (options.containsKey("skipMessageIntegrity") && (options.get("skipMessageIntegrity") != null))
                if (((Boolean) options.get("skipMessageIntegrity")).booleanValue() == true)
                    return false;

        return (isHTTPMessageIntegrityEnabled && KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(request.getUrl().getHost(), propertiesForIntegrityCheck) &&
                (propertiesForIntegrityCheck.containsKey("validateResp") ?
                        ((Boolean) propertiesForIntegrityCheck.get("validateResp")).booleanValue() : false));
    }

    //function to add the integrity header to request
    static synchronized void addMessageIntegrityToRequest(KNYHttpRequest request) {

        String headerForIntegrity = KNYHTTPMessageIntegrityHelper.generateRequestHeaderForIntegrity(request.getBody(), propertiesForIntegrityCheck);
        request.setHeaders(propertiesForIntegrityCheck.get("headerName").toString(), headerForIntegrity);
    }

    //function to check if integrity header needs to be added to request,and if any add to request
    static synchronized void checkAndAddMessageIntegrityToRequest(KNYHttpRequest request, Map<String, Object> options) {

        if (KNYHTTPMessageIntegrityManager.isHTTPMessageIntegrityEnabledForRequest(request, options))
            addMessageIntegrityToRequest(request);
    }

    //function to check if integrity header is present in response,its value and if need to validate the response body and returns success/failure
    static synchronized KNYIntegrityCheckStatus checkHTTPMessageIntegrityForResponse(KNYHttpResponse response, byte[] responseData, KNYHttpRequest request) {

        KNYIntegrityCheckStatus result;

        //the check may have been removed after the caller saw it enabled for the response
        if (!isHTTPMessageIntegrityEnabled)
            return KNYIntegrityCheckStatus.notDone;

        String headerNameForIntegrity = propertiesForIntegrityCheck.get("headerName").toString();

        if (response.getHeaders().containsKey(headerNameForIntegrity)) {

            String uniqueRandomString = request.getHeaders().get(headerNameForIntegrity).split(";")[0];
            String checkSumForIntegrity = KNYHTTPMessageIntegrityHelper.generateCheckSumForData(responseData, uniqueRandomString, KNYNetworkExchangeType.Response, propertiesForIntegrityCheck);

            String responseHeaderForIntegrity = response.getHeaders().get(headerNameForIntegrity).get(0).toString();

            if (checkSumForIntegrity != null
                    && MessageDigest.isEqual(responseHeaderForIntegrity.getBytes(), checkSumForIntegrity.getBytes())) {
                loggerUtility.logDebug("Integrity check successful.");
                result = KNYIntegrityCheckStatus.successful;
            } else {
                loggerUtility.logError("Integrity check failed.");
                result = KNYIntegrityCheckStatus.failed;
            }

        } else {
            loggerUtility.logError("Response headers doesn't contain integrity header.");
            result = KNYIntegrityCheckStatus.failed;
        }

        return result;
    }
}
