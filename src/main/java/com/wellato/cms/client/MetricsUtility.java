/*
 * Collects the parameters sent with every reporting request and keeps the state those requests
 * share in static fields. getDeviceInfo merges the generic parameters, app and device details and
 * the stored user id. It then adds the session launch history, the pending custom report or a
 * batch of stored events, depending on the request type. Callers set groupId and metrics before a
 * custom report, and temp_batchSize before an events batch, because getDeviceInfo reads them at
 * that point.
 */
package com.wellato.cms.client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.wellato.cms.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the reporting parameters and holds the state the requests share: the session id, the
 * in-memory event buffer, the size of the batch being sent and the pending custom report.
 */
class MetricsUtility {

    static Vector<Hashtable> eventBuffer = new Vector<>();

    /**
     * The number of stored events getDeviceInfo pulls from the database for a TYPE_METRICS
     * request.
     */
    static int temp_batchSize = 0;

    /**
     * Created lazily by getSID and replaced by every session report.
     */
    static String sessionId = null;

    private static String groupId = null;

    private static Object metrics = null;

    /**
     * Grows across calls to addGenericMetricParams; a later value for the same key replaces the
     * earlier one.
     */
    private static JSONObject genericMetricParams = new JSONObject();

    /**
     * UTC time as "yyyy-MM-dd HH:mm:ss".
     */
    static String getCurrentDateTime() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The current session id, created when there is none yet.
     */
    static String getSID() {
        if (sessionId == null) {
            sessionId = generateUUID();
        }
        return sessionId;
    }

    static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    static void clearLastAccess() {
        KonyCMSClient.getStorageManager().removeItem("konyLastAccessTime");
    }

    static void captureBackgroundTime() {
        // Stores milliseconds since the epoch as a Long, so the storage manager keeps the long
        // type.
        KonyCMSClient.getStorageManager().storeItem("konyLastAccessTime", new Date().getTime());
    }

    static void setGroupId(String id) {
        groupId = id;
    }

    static void setMetrics(Object reportData) {
        metrics = reportData;
    }

    /**
     * The given keys are added to every later report.
     */
    static void addGenericMetricParams(JSONObject jsonObj) {
        try {
            // If a JSONException is thrown partway, the keys copied before it stay in place.
            for (Iterator<String> keys = jsonObj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                genericMetricParams.put(key, jsonObj.get(key));
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("addGenericMetricParams failed", e);
        }
    }

    /**
     * The reporting parameters for a request: app and device info, then per type the session's
     * launch dates (a session report starts a new session), the custom report, or the next batch
     * of stored events.
     */
    static JSONObject getDeviceInfo(MetricsRequestType type) {
        JSONObject info = new JSONObject();
        Context context = KonyCMSClient.getContext();
        Map<String, String> appConfig = KonyCMSSettings.appConfiguration;
        try {
            // Generic parameters go in first, so any fixed key written below overwrites a generic
            // one of the same name.
            for (Iterator<String> keys = genericMetricParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, genericMetricParams.get(key));
            }
            info.put(KonyCMSConstants.METRICS_AID, appConfig.containsKey(KonyCMSConstants.APPID)
                    ? appConfig.get(KonyCMSConstants.APPID) : context.getPackageName());
            info.put(KonyCMSConstants.METRICS_ANAME, appConfig.containsKey(KonyCMSConstants.APPNAME)
                    ? appConfig.get(KonyCMSConstants.APPNAME) : context.getString(R.string.app_name));
            // org.json drops a key whose value is null, so an absent configuration entry leaves
            // the key out.
            info.put(KonyCMSConstants.METRICS_MFAPPID, appConfig.get(KonyCMSConstants.MFAID));
            info.put(KonyCMSConstants.METRICS_MFBASEID, appConfig.get(KonyCMSConstants.MFBASEID));
            info.put(KonyCMSConstants.METRICS_MFANAME, appConfig.get(KonyCMSConstants.MFANAME));
            info.put(KonyCMSConstants.METRICS_PLATFORM, KonyCMSVersion.getPlatformType());
            info.put(KonyCMSConstants.METRICS_AVERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            info.put(KonyCMSConstants.METRICS_DEVICEID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put(KonyCMSConstants.METRICS_DEVICEMODEL, Build.MODEL);
            info.put(KonyCMSConstants.METRICS_OS, Build.VERSION.RELEASE);
            info.put(KonyCMSConstants.METRICS_USERAGENT, System.getProperty("http.agent"));
            info.put(KonyCMSConstants.METRICS_CHANNEL, "mobile");
            info.put(KonyCMSConstants.METRICS_SDKVERSION, KonyCMSVersion.getSdkVersion());
            info.put(KonyCMSConstants.METRICS_SDKTYPE, KonyCMSVersion.getSdkType());
            Object userId = KonyCMSClient.getStorageManager().getItem("konyUserID");
            // A missing user id is sent as an empty string rather than left out.
            info.put(KonyCMSConstants.METRICS_KUID, userId == null ? "" : userId);
            if (type == MetricsRequestType.TYPE_SESSION) {
                sessionId = generateUUID();
                Object stored = KonyCMSClient.getStorageManager().getItem("konyOfflineAccessData");
                // The launch history is read back from its stored text, since storeItem saves a
                // JSONArray in its string form. Each session report appends one [sessionId, time]
                // pair, so the list grows across launches.
                JSONArray launchDates = stored == null ? new JSONArray() : new JSONArray(stored.toString());
                launchDates.put(new JSONArray().put(sessionId).put(getCurrentDateTime()));
                KonyCMSClient.getStorageManager().storeItem("konyOfflineAccessData", launchDates);
                info.put(KonyCMSConstants.METRICS_LAUNCHDATES, launchDates);
            }
            // This is read after the session branch, so a session report carries the id it has
            // just created.
            info.put(KonyCMSConstants.METRICS_RSID, getSID());
            if (type == MetricsRequestType.TYPE_CUSTOM_METRICS) {
                // A Vector becomes a JSON array and a Hashtable a JSON object; any other report is
                // put as it is.
                Object report = metrics instanceof Vector ? new JSONArray((Vector) metrics)
                        : metrics instanceof Hashtable ? new JSONObject((Hashtable) metrics) : metrics;
                info.put("groupId", groupId);
                info.put(KonyCMSConstants.METRICS_METRICS, report);
                // The whole parameter object is stored, as text, under konyCustomReportData.
                KonyCMSClient.getStorageManager().storeItem("konyCustomReportData", info);
            }
            if (type == MetricsRequestType.TYPE_METRICS) {
                JSONArray events = new JSONArray();
                for (Hashtable row : BatchEventManager.getBatchEventsFromDB(temp_batchSize)) {
                    events.put(new JSONObject(row));
                }
                info.put(KonyCMSConstants.METRICS_SVCID, KonyCMSConstants.SVCID_SENDEVENTS);
                info.put(KonyCMSConstants.METRICS_EVENTS, events);
            }
        } catch (Exception e) {
            // Any failure is only logged; the partly filled object is still returned, keeping the
            // keys put before the error.
            KonyLogger.getSharedInstance().logException("Error in collecting the reporting params", e);
        }
        return info;
    }
}
