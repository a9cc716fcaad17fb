/*
 * Parses a service document JSON into two shared static maps: appConfiguration, which holds the
 * app name, base id and app id, and reportConfiguration, which holds the custom and session
 * reporting URLs. setAppConfig runs the two steps in order and records the most recent error
 * message in currentException. Both maps are replaced rather than merged on each call, so entries
 * that callers add to appConfiguration must be added after setAppConfig.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing the Report Configuration
 */

class KonyCMSSettings {

    //App Configuration Map
    public static Map<String,String> appConfiguration = null;
    /**
     * Holds CUSTOM_URL and SESSION_URL once extraction succeeds; it is null before that and after
     * cleanExistingConfiguration.
     */
    public static Map<String,String> reportConfiguration = null;

    /**
     * Last error text recorded by setException; setAppConfig sets it back to null when both steps
     * return without throwing.
     */
    public static String currentException;

    private static String TAG = "KonyCMSSettings";

    /**
     * Setting up the reporting Configuration.
     * @param appConfig
     */
    protected static boolean setAppConfig(JSONObject appConfig) {
        // Stays false on the exception path, so callers get false whenever setAppConfig catches an
        // exception.
        boolean isReportingConfigExtracted = false;
        try {

            /**
            Step1: Getting the Extra information for the AppConfiguration from the CMS Configuration
             */

            addExtraInfotoAppConfiguration(appConfig);

            /**
            Step2: Getting the Reporting Configuration from the CMS Configuration.
             */
            isReportingConfigExtracted = extractReportConfiguration(appConfig);
            currentException = null;
        }catch (Exception e){
            KonyLogger.getSharedInstance().logException("setAppConfig :",e);
            setException(e.getMessage());
            // Only the report configuration is dropped here; the appConfiguration map rebuilt in
            // step 1 is kept.
            cleanExistingConfiguration();
        }

        return isReportingConfigExtracted;
    }

    /**
     * (Private) API to extract the App Id, App Name and BaseId.
     */
    private static void addExtraInfotoAppConfiguration(JSONObject appConfig){
        try {
            // A fresh map on every call, so app key and secret stored earlier are lost;
            // initWithServiceDoc puts them back after calling setAppConfig for this reason.
            appConfiguration = new HashMap<String,String>();
            // Renames the keys, for example {"name":"Shop","appId":"a1"} becomes {mfaname=Shop,
            // mfaid=a1}; a key that is absent is simply left out.
            if (appConfig.has(KonyCMSConstants.APP_NAME)) {
                appConfiguration.put(KonyCMSConstants.MFANAME,appConfig.getString(KonyCMSConstants.APP_NAME));
            }
            if (appConfig.has(KonyCMSConstants.APP_BASEID)){
                appConfiguration.put(KonyCMSConstants.MFBASEID,appConfig.getString(KonyCMSConstants.APP_BASEID));
            }
            if (appConfig.has(KonyCMSConstants.APP_APPID)) {
                appConfiguration.put(KonyCMSConstants.MFAID,appConfig.getString(KonyCMSConstants.APP_APPID));
            }
        }catch (JSONException e){
            // The exception is logged and not rethrown, so entries already put stay in place and
            // step 2 still runs.
            KonyLogger.getSharedInstance().logException("JSONException",e);
        }
    }

    /**
     * Extracting the Report Configuration
     * @param appConfig
     *
     */
    private static boolean extractReportConfiguration(JSONObject appConfig) throws KonyCMSException {
        try {
            // Without a "reportingsvc" object this returns false and records no error.
            if (appConfig.has(KonyCMSConstants.APP_REPORT)) {
                boolean isReportingConfig = false;
                JSONObject reprtingServiceObject = appConfig.getJSONObject(KonyCMSConstants.APP_REPORT);
                // getString throws JSONException when "custom" or "session" is absent, so both
                // URLs must be present for the extraction to succeed.
                String customURL = reprtingServiceObject.getString(KonyCMSConstants.APP_CUSTOM);
                String sessionURL = reprtingServiceObject.getString(KonyCMSConstants.APP_SESSION);
                if(customURL != null && sessionURL != null) {
                    // Example: {"reportingsvc":{"custom":"u1","session":"u2"}} gives
                    // {customurl=u1, sessionurl=u2} and a return value of true.
                    reportConfiguration = new HashMap<String, String>();
                    reportConfiguration.put(KonyCMSConstants.CUSTOM_URL,customURL);
                    reportConfiguration.put(KonyCMSConstants.SESSION_URL,sessionURL);
                    isReportingConfig = true;
                }
                return isReportingConfig;
            } else {
                return false;
            }
        }catch (JSONException e){
            // When the error occurs before the new map is built, the previous reportConfiguration
            // is left as it was.
            KonyLogger.getSharedInstance().logException("While Extracting the Report Configuration Value :",e);
            setException("Report Configuration error :" + e.getMessage());
            return false;
        }
    }

    /**
     * Clears only the reporting URLs; appConfiguration and currentException are not touched.
     */
    private static void cleanExistingConfiguration(){
        reportConfiguration = null;
    }


    protected static void setException(String error){
        currentException = error;
    }

    protected static String getException(){
        return currentException;
    }

}
