/*
 * Implements the metrics client, which reports sessions, custom reports, user events, errors and
 * handled exceptions to URLs taken from KonyCMSSettings.reportConfiguration. Events collect in the
 * shared MetricsUtility.eventBuffer. Each time the buffer size reaches a multiple of the
 * auto-flush count, the events are written to the CMSEvents table of CMS_DB and then sent in
 * batches sized by BatchEventManager. Two static flags coordinate flushing across calls:
 * flusheventsFlag allows one outstanding batch request, and forceFlushFlag lets a flush ignore the
 * batch threshold. Network results arrive through INetworkMetricsCallback, where a successful
 * batch is deleted and a failed one is tagged for resend.
 */
package com.wellato.cms.client;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold the event limits and the default flow tag, while flush state lives in static
 * fields and is shared by all instances.
 */
class MetricsServiceImpl implements MetricsService {

    private static String TAG = "MetricsServiceImpl";

    /**
     * Cleared just before a batch POST and set again in both callbacks, so a flush started while a
     * request is outstanding returns without doing anything.
     */
    private static boolean flusheventsFlag = true;

    /**
     * Set by flushEvents so batches are sent even below the batch size. It is reset when the table
     * is empty, when the request-ID lookup fails or when a batch POST fails. It is kept across
     * successful batches, so a forced flush keeps sending until the table is empty.
     */
    private static boolean forceFlushFlag = false;

    /**
     * When the buffer size is a multiple of this value, sendEvent persists and clears the buffer;
     * it must stay between 1 and eventBufferMaxCount.
     */
    private int eventBufferAutoFlushCount = 15;

    /**
     * Upper bound on buffered plus stored events; sendEvent drops new events once that sum reaches
     * it.
     */
    private int eventBufferMaxCount = 1000;

    private String confType = "BUFFER";

    /**
     * Default flow tag used by sendEvent when a call passes none; after setFlowTag(null) it is
     * null and events carry no flow tag.
     */
    private String flowTag = "";

    /**
     * These keys name the entries of the per-event Hashtable that sendEvent builds and
     * storeEventsInDB persists.
     */
    private final String KEY_EVENT_TYPE = "evttype";

    private final String KEY_EVENT_SUB_TYPE = "evtSubType";

    private final String KEY_FORM_ID = "formID";

    private final String KEY_WIDGET_ID = "widgetID";

    private final String KEY_FLOW_TAG = "flowTag";

    private final String KEY_SESSION_TAG = "SID";

    private final String KEY_TIMESTAMP_TAG = "ts";

    private final String KEY_METADATA = "metaData";

    /**
     * Fails unless the report configuration has been loaded, and rethrows the recorded failure
     * when one exists so the caller sees why it is missing.
     */
    public MetricsServiceImpl() throws KonyCMSException {
        if (KonyCMSSettings.reportConfiguration == null) {
            if (KonyCMSSettings.currentException == null) {
                throw new KonyCMSException("Call Init First");
            } else {
                throw new KonyCMSException(KonyCMSSettings.currentException);
            }
        }
    }

    /**
     * Decides whether a new session starts and, if so, posts session info. A new launch registers
     * the foreground/background listener and clears the last access record. A stored last-access
     * time under 30 minutes old keeps the current session only when newLaunch is false.
     */
    public void captureSessionInfo(boolean newLaunch) {
        boolean isNewSession = true;
        if (newLaunch) {
            if (KonyCMSClient.applicationStatus != null) {
                if (KonyCMSClient.applicationStatus.listeners.size() == 0) {
                    // Added only when no listener is registered, so repeated launches do not
                    // register it a second time.
                    KonyCMSClient.applicationStatus.addListener(myListener);
                }
            }
            MetricsUtility.clearLastAccess();
        }
        if (KonyCMSClient.getStorageManager().getItem("konyLastAccessTime") != null) {
            Date nowDate = new Date();
            Long lastAccessTime = (Long) KonyCMSClient.getStorageManager().getItem("konyLastAccessTime");
            // Returning within 30 minutes continues the current session unless this is a fresh launch
            if (((nowDate.getTime() - lastAccessTime) < 1800000L) && (!newLaunch)) {
                isNewSession = false;
            } else {
                // The expired or launch-time entry is dropped before the new session is posted.
                // Example: on a foreground return, a last access 20 minutes ago keeps the session,
                // while 40 minutes ago removes the entry and posts a new session.
                KonyCMSClient.getStorageManager().removeItem(("konyLastAccessTime"));
            }
        }
        if (isNewSession) {
            try {
                postSessionInfoInBackground();
                return;
            } catch (KonyCMSException e) {
                KonyLogger.getSharedInstance().logException("failed to post session info", e);
                return;
            }
        }
    }

    /**
     * Posts the device info for a session. Success clears the offline session bookkeeping and
     * starts a flush if events are stored, while failure increments the stored offline session
     * count.
     */
    private void postSessionInfoInBackground() throws KonyCMSException {
        String sessionURL = KonyCMSSettings.reportConfiguration.get("sessionurl");
        Hashtable body = addSessionParams(MetricsRequestType.TYPE_SESSION);
        MetricsNetworkUtility.POST(sessionURL, null, MetricsRequestType.TYPE_SESSION, body, new INetworkMetricsCallback() {
            public void onSuccess(String response) {
                KonyLogger.getSharedInstance().logDebug("Response body of network call : " + response);
                KonyCMSClient.getStorageManager().removeItem("konyOfflineAccessData");
                KonyCMSClient.getStorageManager().removeItem("konyOfflineSessionsCount");
                // Events left in CMSEvents start flushing once a session post succeeds.
                if (SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents") > 0) {
                    try {
                        flushEventsInBackground();
                    } catch (KonyCMSException e) {
                        KonyLogger.getSharedInstance().logException("flushEbventsInBackgroun failed", e);
                    }
                }
            }

            public void onError(String error) {
                KonyLogger.getSharedInstance().logError("failed to post customreport" + error);
                // The first failure stores 1, and each later failure stores the previous stored
                // value plus one. count stays 0 on the first failure, so the limit message needs
                // an existing count. Example: a stored 499 becomes 500 and logs that the maximum
                // is exceeded.
                int count = 0;
                int offlineCount = 1;
                if (KonyCMSClient.getStorageManager().getItem("konyOfflineSessionsCount") != null) {
                    offlineCount = incrementOfflineSessionCount(offlineCount);
                    count = offlineCount;
                }
                KonyCMSClient.getStorageManager().storeItem("konyOfflineSessionsCount", offlineCount);
                if (count >= 500) {
                    KonyLogger.getSharedInstance().logDebug("Maximum Offline Sessions Exceeded " + count);
                }
            }
        }, null);
    }

    /**
     * Returns the stored count plus one. It is called only after the caller has checked that the
     * item exists, because unboxing a missing value would throw.
     */
    private int incrementOfflineSessionCount(int offlineCount) {
        Integer offlineCountObject = (Integer) KonyCMSClient.getStorageManager().getItem("konyOfflineSessionsCount");
        int storedCount = offlineCountObject.intValue();
        storedCount++;
        return storedCount;
    }

    /**
     * Accepts a groupId of at most 250 characters and report data that is a JSONArray, JSONObject,
     * Vector or Hashtable. Anything else is only logged and never thrown. Valid input is stored in
     * MetricsUtility and then posted.
     */
    public void sendCustomMetrics(String groupId, Object reportData) {
        if (groupId == null || reportData == null || !((reportData instanceof JSONArray) || (reportData instanceof JSONObject) || (reportData instanceof Vector) || (reportData instanceof Hashtable))) {
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to Kony.metric.sendCustomMetrics");
        } else if (groupId.length() > 250) {
            KonyLogger.getSharedInstance().logDebug("groupId exceed the limit of 250 chars");
        } else {
            MetricsUtility.setGroupId(groupId);
            MetricsUtility.setMetrics(reportData);
            try {
                postCustomReportInBackground();
            } catch (KonyCMSException e) {
                KonyLogger.getSharedInstance().logException("postCustomReportInBackground failed", e);
            }
        }
    }

    /**
     * Posts to the customurl endpoint. On success the stored konyCustomReportData item is removed;
     * on failure it is left in place and only an error is logged.
     */
    private void postCustomReportInBackground() throws KonyCMSException {
        String reportingURL = KonyCMSSettings.reportConfiguration.get("customurl");
        Hashtable body = addSessionParams(MetricsRequestType.TYPE_CUSTOM_METRICS);
        MetricsNetworkUtility.POST(reportingURL, null, MetricsRequestType.TYPE_CUSTOM_METRICS, body, new INetworkMetricsCallback() {
            public void onSuccess(String response) {
                KonyLogger.getSharedInstance().logDebug("Response body of network call : " + response);
                KonyCMSClient.getStorageManager().removeItem("konyCustomReportData");
            }

            public void onError(String error) {
                KonyLogger.getSharedInstance().logError("failed to post customreport" + error);
            }
        }, null);
    }

    protected void removeUserId() {
        if (KonyCMSClient.getStorageManager().getItem("konyUserID") != null) {
            KonyCMSClient.getStorageManager().removeItem("konyUserID");
        }
    }

    /**
     * Stores userId only when it is non-null and at most 100 characters; otherwise it logs and
     * leaves any stored ID unchanged.
     */
    public void setUserId(String userId) {
        if (userId == null) {
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to setUserId()");
        } else if (userId.length() > 100) {
            KonyLogger.getSharedInstance().logDebug("userId exceed the limit of 100 chars");
        } else {
            KonyCMSClient.getStorageManager().storeItem("konyUserID", userId);
        }
    }

    /**
     * Builds the request body: a single konyreportingparams entry holding the string form of
     * MetricsUtility's device info for the given request type.
     */
    private Hashtable addSessionParams(MetricsRequestType metricsType) {
        Hashtable nameValuePairList = new Hashtable();
        nameValuePairList.put("konyreportingparams", MetricsUtility.getDeviceInfo(metricsType).toString());
        return nameValuePairList;
    }

    /**
     * confType is only checked for null and logged, and the confType field is not changed. The
     * limits are validated and applied by the two-int overload.
     */
    public void setEventConfig(EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyCMSException {
        if (confType == null) {
            throw new KonyCMSException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }
        KonyLogger.getSharedInstance().logDebug("setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);
    }

    /**
     * Validates both limits before assigning either, so a rejected call leaves the previous pair
     * intact. Example: (20, 10) throws because the auto-flush count exceeds the maximum, while
     * (10, 10) is accepted.
     */
    public void setEventConfig(int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyCMSException {
        KonyLogger.getSharedInstance().logDebug("setEventConfig(eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        if (eventBufferAutoFlushCount <= 0) {
            throw new KonyCMSException("Value of eventBufferAutoFlushCount can not be less than  or equals to zero", "KNY2005E");
        } else if (eventBufferMaxCount <= 0) {
            throw new KonyCMSException("Value of eventBufferMaxCount value can not be less than or equals to zero", "KNY2005E");
        } else if (eventBufferAutoFlushCount > eventBufferMaxCount) {
            throw new KonyCMSException("Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value", "KNY2005E");
        } else {
            this.eventBufferAutoFlushCount = eventBufferAutoFlushCount;
            this.eventBufferMaxCount = eventBufferMaxCount;
        }
    }

    /**
     * Batch size must be from 1 to the current eventBufferMaxCount. It is stored statically in
     * BatchEventManager, so it applies to all instances and is not rechecked if the maximum
     * changes later.
     */
    public void setBatchSize(int batchSize) throws KonyCMSException {
        if (batchSize <= 0 || batchSize > this.eventBufferMaxCount) {
            throw new KonyCMSException("Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount", "KNY2005E");
        }
        BatchEventManager.batchSize = batchSize;
        KonyLogger.getSharedInstance().logDebug("Batch size set to: " + BatchEventManager.batchSize);
    }

    /**
     * Null and tags of up to 256 characters are accepted; 257 or more throws and keeps the
     * previous tag.
     */
    public void setFlowTag(String flowTag) throws KonyCMSException {
        KonyLogger.getSharedInstance().logDebug("setEventFlowTag(flowTag: " + flowTag + ") called");
        if (flowTag == null || flowTag.length() <= 256) {
            this.flowTag = flowTag;
            return;
        }
        throw new KonyCMSException("flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars", "KNY2005E");
    }

    public String getFlowTag() {
        return this.flowTag;
    }

    /**
     * Resets to the empty string, so later events still carry an empty flowTag entry, unlike after
     * setFlowTag(null).
     */
    public void clearFlowTag() {
        this.flowTag = "";
    }

    /**
     * Builds a metadata JSON from the error code, the message and the optional errorDetails JSON
     * string, and pulls flowTag, formID and widgetID out as event fields. A parse failure is
     * logged and the event is still sent with whatever was collected, with errorType as the
     * subtype. Validation errors from sendEvent propagate to the caller.
     */
    public void reportError(String errorcode, String errorType, String errorMessage, String errorDetails) throws KonyCMSException {
        JSONObject metaDataJSON = new JSONObject();
        String currFlowTag = null;
        String currWidgetId = null;
        String currFormId = null;
        try {
            if (errorcode != null) {
                metaDataJSON.put("errcode", errorcode);
            }
            if (errorMessage != null) {
                metaDataJSON.put("errmsg", errorMessage);
            }
            if (errorDetails != null) {
                // errorDetails must be a JSON object string; keys that are missing or JSON null
                // are skipped.
                JSONObject errorDetailsJSON = new JSONObject(errorDetails);
                if (!errorDetailsJSON.isNull("errfile")) {
                    metaDataJSON.put("errfile", errorDetailsJSON.getString("errfile"));
                }
                if (!errorDetailsJSON.isNull("errmethod")) {
                    metaDataJSON.put("errmethod", errorDetailsJSON.getString("errmethod"));
                }
                if (!errorDetailsJSON.isNull("errline")) {
                    metaDataJSON.put("errline", errorDetailsJSON.getString("errline"));
                }
                if (!errorDetailsJSON.isNull("errstacktrace")) {
                    metaDataJSON.put("errstacktrace", errorDetailsJSON.getString("errstacktrace"));
                }
                // These three become event fields rather than metadata, so the 256-character
                // checks in sendEvent apply to them.
                if (!errorDetailsJSON.isNull("flowTag")) {
                    currFlowTag = errorDetailsJSON.getString("flowTag");
                }
                if (!errorDetailsJSON.isNull("formID")) {
                    currFormId = errorDetailsJSON.getString("formID");
                }
                if (!errorDetailsJSON.isNull("widgetID")) {
                    currWidgetId = errorDetailsJSON.getString("widgetID");
                }
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("Exception occured while converting ErrorDetails to a JSON", e);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Exception occured while reporting error", e);
        }
        sendEvent(EventType.EVENT_TYPE_ERROR, errorType, currFormId, currWidgetId, currFlowTag, metaDataJSON.toString());
    }

    /**
     * Follows the same steps as reportError with exception-prefixed keys, and sends an exception
     * event with exceptionType as the subtype.
     */
    public void reportHandledException(String exceptionCode, String exceptionType, String exceptionMessage, String exceptionDetails) throws KonyCMSException {
        JSONObject metaDataJSON = new JSONObject();
        String currFlowTag = null;
        String currWidgetId = null;
        String currFormId = null;
        try {
            if (exceptionCode != null) {
                metaDataJSON.put("exceptioncode", exceptionCode);
            }
            if (exceptionMessage != null) {
                metaDataJSON.put("exceptionmsg", exceptionMessage);
            }
            if (exceptionDetails != null) {
                JSONObject exceptionDetailsJSON = new JSONObject(exceptionDetails);
                if (!exceptionDetailsJSON.isNull("exceptionfile")) {
                    metaDataJSON.put("exceptionfile", exceptionDetailsJSON.getString("exceptionfile"));
                }
                if (!exceptionDetailsJSON.isNull("exceptionmethod")) {
                    metaDataJSON.put("exceptionmethod", exceptionDetailsJSON.getString("exceptionmethod"));
                }
                if (!exceptionDetailsJSON.isNull("exceptionline")) {
                    metaDataJSON.put("exceptionline", exceptionDetailsJSON.getString("exceptionline"));
                }
                if (!exceptionDetailsJSON.isNull("exceptionstacktrace")) {
                    metaDataJSON.put("exceptionstacktrace", exceptionDetailsJSON.getString("exceptionstacktrace"));
                }
                if (!exceptionDetailsJSON.isNull("flowTag")) {
                    currFlowTag = exceptionDetailsJSON.getString("flowTag");
                }
                if (!exceptionDetailsJSON.isNull("formID")) {
                    currFormId = exceptionDetailsJSON.getString("formID");
                }
                if (!exceptionDetailsJSON.isNull("widgetID")) {
                    currWidgetId = exceptionDetailsJSON.getString("widgetID");
                }
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("Exception Occured while converting Exception Details to a JSON", e);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Exception occured while reporting exception", e);
        }
        sendEvent(EventType.EVENT_TYPE_EXCEPTION, exceptionType, currFormId, currWidgetId, currFlowTag, metaDataJSON.toString());
    }

    /**
     * Converts the enum to its string form and delegates to the private overload.
     */
    public void sendEvent(EventType eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyCMSException {
        sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, metaData);
    }

    /**
     * Validates the fields, then appends the event to the in-memory buffer if buffered plus stored
     * events stay below eventBufferMaxCount. Otherwise it logs, drops the event without throwing
     * and only attempts a flush.
     */
    private void sendEvent(String eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyCMSException {
        if (eventType == null) {
            throw new KonyCMSException("eventType can not be null. Provide a proper eventType", "KNY2005E");
        }
        isArgumentValid(eventSubType, "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars");
        isArgumentValid(formID, "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars");
        isArgumentValid(widgetID, "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars");
        isArgumentValid(flowTag, "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars");
        // Example with the default maximum of 1000: 990 stored and 9 buffered gives 999, so the
        // event is taken; with 10 buffered the sum is 1000 and the event is dropped.
        long noOfEventsInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
        KonyLogger.getSharedInstance().logInfo("Events in Storage: " + noOfEventsInDB);
        if (MetricsUtility.eventBuffer.size() + noOfEventsInDB < this.eventBufferMaxCount) {
            Hashtable<String, String> eventData = new Hashtable<>();
            boolean invalidJson = false;
            try {
                // Hashtable rejects null values, hence the checks below. A null timestamp or SID
                // would throw here and be caught by the outer handler, leaving the event
                // unbuffered without setting invalidJson.
                eventData.put(KEY_TIMESTAMP_TAG, MetricsUtility.getCurrentDateTime());
                eventData.put(KEY_SESSION_TAG, MetricsUtility.getSID());
                eventData.put(KEY_EVENT_TYPE, eventType);
                if (eventSubType != null) {
                    eventData.put(KEY_EVENT_SUB_TYPE, eventSubType);
                }
                if (formID != null) {
                    eventData.put(KEY_FORM_ID, formID);
                }
                if (widgetID != null) {
                    eventData.put(KEY_WIDGET_ID, widgetID);
                }
                // A tag passed to this call takes precedence over the instance flow tag.
                if (flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, flowTag);
                } else if (this.flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, this.flowTag);
                }
                if (metaData != null) {
                    eventData.put(KEY_METADATA, metaData);
                }
                JSONObject eventJSON = null;
                try {
                    // eventJSON stays null only when this constructor throws. The JSON object is
                    // used only as a validity check; the Hashtable itself is what gets buffered.
                    eventJSON = new JSONObject(eventData);
                } catch (NullPointerException nex) {
                    invalidJson = true;
                    KonyLogger.getSharedInstance().logException("JSONException", nex);
                }
                if (eventJSON == null) {
                    KonyLogger.getSharedInstance().logWarning(" sendEvent Invalid eventJSON.");
                    invalidJson = true;
                } else {
                    MetricsUtility.eventBuffer.addElement(eventData);
                }
            } catch (Exception e) {
                KonyLogger.getSharedInstance().logException("Exception", e);
            }
            // Thrown after the try block so it reaches the caller instead of being swallowed by
            // the generic handler.
            if (invalidJson) {
                throw new KonyCMSException("Invalid json string for events data");
            }
            KonyLogger.getSharedInstance().logInfo("EventData posted by user: " + eventData.toString());
            KonyLogger.getSharedInstance().logInfo("Events in Buffer After call: " + MetricsUtility.eventBuffer.size());
            // Every eventBufferAutoFlushCount events the buffer is persisted and a flush is attempted
            if (MetricsUtility.eventBuffer.size() % this.eventBufferAutoFlushCount == 0) {
                // Example with the default count of 15: the 15th buffered event writes all 15
                // rows, empties the buffer and attempts a flush, which sends only if stored rows
                // reach the batch size. The buffer is cleared whatever the insert returns.
                long insertedRows = storeEventsInDB(MetricsUtility.eventBuffer);
                KonyLogger.getSharedInstance().logDebug("Events inserted in DB" + insertedRows);
                MetricsUtility.eventBuffer.clear();
                flushEventsInBackground();
                return;
            }
            return;
        }
        KonyLogger.getSharedInstance().logError("Event buffer size has exceeded the provided maxBufferSize limit");
        // A flush is still attempted, and room in the table is freed once a batch is accepted and
        // deleted.
        flushEventsInBackground();
    }

    /**
     * Opens CMS_DB, inserts the given events into CMSEvents and returns SQLiteUtil's count, or -1
     * when the insert reports failure or any exception is caught. The database and its helper are
     * closed in every case.
     */
    protected static long storeEventsInDB(Vector<Hashtable> eventData) {
        long noOfRecordsInserted = -1;
        DatabaseHandler dataBaseHandler = null;
        SQLiteDatabase sqlite = null;
        try {
            dataBaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
            sqlite = dataBaseHandler.getWritableDatabase();
            noOfRecordsInserted = SQLiteUtil.executeInsert(sqlite, "CMSEvents", eventData);
            if (noOfRecordsInserted != -1) {
                KonyLogger.getSharedInstance().logInfo("Buffered events inserted in database");
            } else {
                KonyLogger.getSharedInstance().logError("Buffered events not inserted in database");
            }
        } catch (SQLException e) {
            KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", e);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", e);
        } finally {
            if (sqlite != null) {
                sqlite.close();
            }
            if (dataBaseHandler != null) {
                dataBaseHandler.close();
            }
        }
        return noOfRecordsInserted;
    }

    /**
     * Forces a flush that ignores the batch threshold. The flag survives successful batches, so
     * batches keep going out, one request at a time, until the table is empty.
     */
    public void flushEvents() {
        try {
            forceFlushFlag = true;
            flushEventsInBackground();
        } catch (KonyCMSException e) {
            KonyLogger.getSharedInstance().logException("Exception", e);
        }
    }

    /**
     * Sends at most one batch at a time. It returns early when a request is already in flight,
     * when the table is empty, when the request-ID lookup fails, or when fewer rows than the batch
     * size are stored and no force is set. On success the batch is deleted and the method calls
     * itself for the next batch. Example: with batch size 50 and 30 stored rows, an unforced call
     * sends nothing, while flushEvents sends a request.
     */
    private void flushEventsInBackground() throws KonyCMSException {
        int batchSize;
        if (flusheventsFlag) {
            long noOfRows = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
            if (noOfRows == 0) {
                forceFlushFlag = false;
                KonyLogger.getSharedInstance().logInfo("There are no events to flush");
                return;
            }
            try {
                batchSize = BatchEventManager.getCountOfEventsWithRequestID();
            } catch (KonyCMSException ex) {
                KonyLogger.getSharedInstance().logException(ex.getMessage(), ex);
                forceFlushFlag = false;
                return;
            }
            // A previously failed batch is resent with its original size
            if (batchSize == 0) {
                batchSize = BatchEventManager.getBatchSize();
            }
            // Published for the callbacks, which delete or tag this many rows. It is set before
            // the threshold check, so it is updated even when the method returns early.
            MetricsUtility.temp_batchSize = batchSize;
            if (noOfRows < BatchEventManager.getBatchSize() && !forceFlushFlag) {
                KonyLogger.getSharedInstance().logInfo("Events cannot be flushed as no. of events in storage are not greater than or equal to the batch Size");
                return;
            }
            // Cleared before posting so calls arriving while the request runs stop at the guard
            // above.
            flusheventsFlag = false;
            String reportingURL = KonyCMSSettings.reportConfiguration.get("customurl");
            Hashtable body = addSessionParams(MetricsRequestType.TYPE_METRICS);
            MetricsNetworkUtility.POST(reportingURL, null, MetricsRequestType.TYPE_METRICS, body, new INetworkMetricsCallback() {
                public void onSuccess(String response) {
                    KonyLogger.getSharedInstance().logDebug("Inside Success Response" + response);
                    if (BatchEventManager.deleteBatchEventsFromDB(MetricsUtility.temp_batchSize)) {
                        KonyLogger.getSharedInstance().logInfo("Batch deleted from DB");
                        MetricsServiceImpl.flusheventsFlag = true;
                        // Reset together with the guard before the next batch is attempted.
                        BatchEventManager.requestID = null;
                        try {
                            KonyLogger.getSharedInstance().logInfo("Flushing next batch with forceFlushFlag as :" + MetricsServiceImpl.forceFlushFlag);
                            MetricsServiceImpl.this.flushEventsInBackground();
                            return;
                        } catch (KonyCMSException e) {
                            KonyLogger.getSharedInstance().logException("Exception Occurred In flushing events: ", e);
                            return;
                        }
                    } else {
                        KonyLogger.getSharedInstance().logError("Batch not deleted from DB");
                        // The guard is reopened, but this callback sends no further batch.
                        MetricsServiceImpl.flusheventsFlag = true;
                    }
                }

                public void onError(String error) {
                    KonyLogger.getSharedInstance().logDebug("CMS call failed " + error);
                    // Failed rows are tagged with a request ID so the next flush resends a batch
                    // of the same size. Force is dropped, so the next flush again waits for a full
                    // batch unless flushEvents is called.
                    if (BatchEventManager.updateBatchWithRequestID(MetricsUtility.temp_batchSize)) {
                        KonyLogger.getSharedInstance().logInfo("Events batch updated with requestID");
                    } else {
                        KonyLogger.getSharedInstance().logError("Update with requestID failed");
                    }
                    MetricsServiceImpl.flusheventsFlag = true;
                    MetricsServiceImpl.forceFlushFlag = false;
                }
            }, null);
        }
    }

    /**
     * Null passes. The method never returns false; it only throws, for strings longer than 256
     * characters.
     */
    private boolean isArgumentValid(String argument, String errorMessage) throws KonyCMSException {
        if (argument != null && argument.length() > 256) {
            throw new KonyCMSException(errorMessage, "KNY2005E");
        }
        return true;
    }

    /**
     * Returns stored events followed by the in-memory ones, which are appended to the list read
     * from the database.
     */
    public Vector<Hashtable> getEventsInBuffer() {
        Vector<Hashtable> allEvents = new Vector<>();
        if (SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents") > 0) {
            allEvents = BatchEventManager.getAllEventsFromDB();
        }
        for (int i = 0; i < MetricsUtility.eventBuffer.size(); i++) {
            allEvents.add(MetricsUtility.eventBuffer.elementAt(i));
        }
        return allEvents;
    }

    /**
     * Stores the ID in the static MetricsUtility.sessionId, which every instance shares.
     */
    public void setSessionId(String sessionID) {
        MetricsUtility.sessionId = sessionID;
    }

    /**
     * Created with each instance but registered only by captureSessionInfo(true) when no listener
     * exists. Coming to the foreground reruns the session check as a non-launch, so a return
     * within 30 minutes keeps the session. Going to the background records the time through
     * MetricsUtility.
     */
    ApplicationStatus.Listener myListener = new ApplicationStatus.Listener() {
        public void onBecameForeground() {
            KonyLogger.getSharedInstance().logDebug("inForeground");
            MetricsServiceImpl.this.captureSessionInfo(false);
        }

        public void onBecameBackground() {
            KonyLogger.getSharedInstance().logDebug("inbackground");
            MetricsUtility.captureBackgroundTime();
        }
    };
}
