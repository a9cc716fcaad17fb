/*
 * Converts between the library's records and the JSON exchanged with the sync server. Uploads go
 * out through buildUploadPayloadFromObjects, which wraps each record with
 * convertSDKObjectRecordToJson. Upload answers are flattened so nested child records sit beside
 * their parents; accepted records are grouped into SDKObject instances by object name, and
 * rejected ones become error maps. Both download entry points feed one shared builder that groups
 * records the same way, counts them into the batch stats and returns the delta contexts with the
 * paging flags. JSON failures in every path surface as OfflineObjectsException with code 2470.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Builds upload payloads and parses upload and download responses of the sync server.
 * A record travels as its fields plus "_metadata": {object, rowId, action, checksum}; the server
 * answers each uploaded record with its stored fields and "_metadata" {object, rowId, action,
 * opstatus[, errmsg]}, and a key it made itself with the client's value under "_" + key name.
 * Child records of a hierarchical payload are nested under their object's name.
 */
public class RequestResponseUtils {

    /** Sync columns of the local tables that are not sent to the server. */
    private static boolean isSyncColumn(String columnName) {
        // The match is case-sensitive and by prefix, so konysyncchangetype and konyBlobId_photo
        // are both left out while a column named KonysyncX is sent.
        return columnName.startsWith("konysync") || columnName.equals("uploadsessionno")
                || columnName.equals("replaysequencenumber") || columnName.startsWith("konyBlobId_");
    }

    public static JSONObject buildUploadPayloadFromObjects(List<SDKObjectRecord> records, UploadRequestMetadata uploadRequestMetadata) throws OfflineObjectsException {
        JSONObject payload = new JSONObject();
        try {
            payload.put("checksum", uploadRequestMetadata.getChecksum());
            payload.put("sessionID", uploadRequestMetadata.getSessionID());
            // Both flags are sent as the strings "true" and "false", not as JSON booleans.
            payload.put("hasMoreRecords", uploadRequestMetadata.isHasMoreRecords() ? "true" : "false");
            payload.put("abortonError", uploadRequestMetadata.isShouldAbortOnError() ? "true" : "false");
            // The checksum and sessionID appear twice: at the top level and again inside
            // _metadata.
            payload.put("_metadata", convertUploadRequestMetadataToJson(uploadRequestMetadata));
            JSONArray recordsJson = new JSONArray();
            // A null list still produces an empty records array.
            if (records != null) {
                for (SDKObjectRecord record : records) {
                    recordsJson.put(convertSDKObjectRecordToJson(record));
                }
            }
            payload.put("records", recordsJson);
        } catch (JSONException e) {
            throw jsonError(e);
        }
        return payload;
    }

    public static JSONObject convertUploadRequestMetadataToJson(UploadRequestMetadata uploadRequestMetadata) throws JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("checksum", uploadRequestMetadata.getChecksum());
        metadata.put("sessionID", uploadRequestMetadata.getSessionID());
        return metadata;
    }

    public static JSONObject convertSDKObjectRecordToJson(SDKObjectRecord record) throws OfflineObjectsException {
        JSONObject recordJson = new JSONObject();
        try {
            for (Map.Entry<String, Object> field : record.getData().entrySet()) {
                // Null fields are left out entirely rather than sent as JSON null.
                if (field.getValue() != null && !isSyncColumn(field.getKey())) {
                    recordJson.put(field.getKey(), field.getValue());
                }
            }
            JSONObject metadata = new JSONObject();
            metadata.put("rowId", record.getRecordMetadata().getRowId());
            SDKObjectRecordAction action = record.getAction();
            // action.name() sends the enum constant's name, for example "create". With org.json,
            // putting null removes the key, so a record without an action has no action entry in
            // _metadata.
            metadata.put("action", action == null ? null : action.name());
            metadata.put("checksum", record.getRecordMetadata().getCheckSum());
            // A record without a parent object is sent with no object name in its _metadata.
            if (record.getParentObject() != null) {
                metadata.put("object", record.getParentObject().getFullyQualifiedName());
            }
            recordJson.put("_metadata", metadata);
        } catch (JSONException e) {
            throw jsonError(e);
        }
        return recordJson;
    }

    public static SDKObjectRecord getSDKObjectRecordFromJSONObject(JSONObject recordJson) throws JSONException {
        SDKObjectRecord record = new SDKObjectRecord();
        Iterator<String> keys = recordJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = recordJson.get(key);
            // Nested arrays hold child records and JSON nulls carry no value, so neither becomes a
            // field. A nested JSONObject is kept as a field value.
            if (!key.equals("_metadata") && !(value instanceof JSONArray) && value != JSONObject.NULL) {
                record.setObjectForKey(key, value);
            }
        }
        JSONObject metadata = recordJson.optJSONObject("_metadata");
        // Without _metadata, the record keeps the SDKObjectRecord defaults for row id, checksum
        // and action.
        if (metadata != null) {
            // A missing rowId becomes Integer.MAX_VALUE, the same default rowIdOf uses, so such
            // records sort last.
            record.getRecordMetadata().setRowId(metadata.optInt("rowId", Integer.MAX_VALUE));
            record.getRecordMetadata().setCheckSum(metadata.optString("checksum", ""));
            // Deletes stay deletes; any other change the server confirms or sends is written as
            // an upsert of the row it holds.
            record.setAction("delete".equals(metadata.optString("action")) ? SDKObjectRecordAction.delete : SDKObjectRecordAction.update);
        }
        return record;
    }

    /**
     * A new array with the records of both, ordered by "_metadata.rowId".
     */
    public static JSONArray mergeArraysAndSortRecordsByReplaySequenceNumber(JSONArray arrayOne, JSONArray arrayTwo) throws JSONException {
        // Neither input array is changed; the result holds the same JSONObject instances, not
        // copies. Any element that is not an object throws JSONException.
        List<JSONObject> records = new ArrayList<>(arrayOne.length() + arrayTwo.length());
        for (int i = 0; i < arrayOne.length(); i++) {
            records.add(arrayOne.getJSONObject(i));
        }
        for (int i = 0; i < arrayTwo.length(); i++) {
            records.add(arrayTwo.getJSONObject(i));
        }
        // Collections.sort is stable, so records with equal or missing rowIds keep their order,
        // arrayOne's first. For example, rowIds [3, 1] and [2] give [1, 2, 3].
        Collections.sort(records, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject one, JSONObject two) {
                return Integer.compare(rowIdOf(one), rowIdOf(two));
            }
        });
        return new JSONArray(records);
    }

    private static int rowIdOf(JSONObject record) {
        JSONObject metadata = record.optJSONObject("_metadata");
        return metadata == null ? Integer.MAX_VALUE : metadata.optInt("rowId", Integer.MAX_VALUE);
    }

    public static HashMap<String, Object> getResponseDictionaryFormResponse(ISyncableObject syncObject, String response) throws OfflineObjectsException {
        // The syncable object parses its own upload response; this method only forwards the text.
        return syncObject.parseUploadResponse(response);
    }

    /**
     * Parses an upload response into {dataObjects: the accepted records by object,
     * uploadBatchErrors: one error per rejected record, metadataObject: the answer's opstatus and errmsg}.
     */
    public static HashMap<String, Object> uploadResponseObjectsDictionaryFromJSONString(String response) throws OfflineObjectsException {
        HashMap<String, Object> result = new HashMap<>(4);
        List<HashMap<String, Object>> errors = new ArrayList<>(8);
        Map<String, SDKObject> objects = new LinkedHashMap<>(8);
        try {
            List<JSONObject> records = new ArrayList<>(32);
            JSONObject answer = new JSONObject(response);
            // A missing opstatus reads as 0 and a missing errmsg as null.
            result.put("metadataObject", new UploadResponseMetadata(answer.optInt("opstatus"), answer.optString("errmsg", null)));
            // Child records are flattened into the same list as their parents, so each one is
            // judged on its own opstatus.
            flattenRecords(answer.optJSONArray("records"), records);
            for (JSONObject recordJson : records) {
                // A record without _metadata or without an object name throws here, and the whole
                // response then fails with 2470.
                JSONObject metadata = recordJson.getJSONObject("_metadata");
                // Upload-side objects are created with an empty service name, unlike the download
                // path, which passes the service name.
                SDKObject object = objectForName(objects, metadata.getString("object"), "");
                SDKObjectRecord record = getSDKObjectRecordFromJSONObject(recordJson);
                // Primary keys are read before the record is routed, so both the accepted key set
                // and the error entries can identify it.
                HashMap<String, Object> primaryKeys = record.getPrimaryKeyValueMapOfRecord(object.getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
                int opstatus = metadata.optInt("opstatus", 0);
                // An opstatus of 0, or none at all, accepts the record. Any other value turns it
                // into errors carrying its errmsg, or "" when there is none.
                if (opstatus == 0) {
                    object.addRecord(record);
                    object.addPrimaryKeyValuePairToSet(primaryKeys);
                } else {
                    errors.addAll(SyncErrorsUtils.formatSyncErrors(object.getObjectServiceName(), Collections.singletonList(metadata.optString("errmsg")),
                            primaryKeys, opstatus, object.getName()));
                }
            }
        } catch (JSONException e) {
            throw jsonError(e);
        }
        // Objects come out in the order their first record appeared, because the grouping map is a
        // LinkedHashMap.
        result.put("dataObjects", new ArrayList<>(objects.values()));
        result.put("uploadBatchErrors", errors);
        return result;
    }

    /**
     * Parses an object's download batch; the delta context is kept under the object's name.
     */
    public static HashMap<String, Object> responseObjectsDictionaryFromDownloadResponseObj(ObjectDownloadResponse response, String objectName,
                                                                                            String objectServiceName, SyncBatch downloadStats) throws OfflineObjectsException {
        // A null delta context leaves the SyncContext empty rather than storing a null entry.
        SyncContext syncContext = new SyncContext();
        if (response.deltaContext != null) {
            syncContext.putDeltaContext(objectName, response.deltaContext);
        }
        return downloadResponseDictionary(response.opstatus, response.errmsg, response.records, objectName, objectServiceName,
                response.hasMoreRecords, response.batch_context, syncContext, downloadStats);
    }

    /**
     * Parses an object service's download batch; records name their object in "_metadata".
     */
    public static HashMap<String, Object> getDownloadResponseDictionaryFromOSDownloadResponse(ObjectServiceDownloadResponse response, String objectServiceName,
                                                                                              SyncBatch downloadStats) throws OfflineObjectsException {
        SyncContext syncContext = new SyncContext();
        if (response.deltaContext != null) {
            for (Map.Entry<String, String> entry : response.deltaContext.entrySet()) {
                syncContext.putDeltaContext(entry.getKey(), entry.getValue());
            }
        }
        // No fallback object name is given here, so each record is expected to name its object in
        // _metadata.
        return downloadResponseDictionary(response.opstatus, response.errmsg, response.records, null, objectServiceName,
                response.hasMoreRecords, response.batch_context, syncContext, downloadStats);
    }

    private static HashMap<String, Object> downloadResponseDictionary(int opstatus, String errmsg, List<JsonObject> records, String defaultObjectName,
                                                                      String objectServiceName, boolean hasMoreRecords, String batchContext,
                                                                      SyncContext syncContext, SyncBatch downloadStats) throws OfflineObjectsException {
        Map<String, SDKObject> objects = new LinkedHashMap<>(8);
        int numberOfRecords = 0;
        try {
            if (records != null) {
                for (JsonObject recordElement : records) {
                    // Each Gson JsonObject is serialised and parsed again with org.json, so the
                    // shared record parser can read it.
                    JSONObject recordJson = new JSONObject(recordElement.toString());
                    JSONObject metadata = recordJson.optJSONObject("_metadata");
                    // The name in _metadata.object takes precedence over the default name, so an
                    // object's batch can still place records under other objects.
                    String objectName = metadata != null && metadata.has("object") ? metadata.getString("object") : defaultObjectName;
                    objectForName(objects, objectName, objectServiceName).addRecord(getSDKObjectRecordFromJSONObject(recordJson));
                    numberOfRecords++;
                }
            }
        } catch (JSONException e) {
            throw jsonError(e);
        }
        // The count covers only the top-level records of the batch and is zero when the list is
        // null; nested children are not flattened here.
        StatsUtils.setNumberOfRecordsForGivenStats(downloadStats, numberOfRecords);
        HashMap<String, Object> result = new HashMap<>(8);
        result.put("dataObjects", new ArrayList<>(objects.values()));
        result.put("syncContext", syncContext);
        result.put("hasMoreRecords", hasMoreRecords);
        // batch_context is only in the result when the server sent one, so callers must test for
        // the key.
        if (batchContext != null) {
            result.put("batch_context", batchContext);
        }
        result.put("downloadResponseMetadata", new DownloadResponseMetadata(opstatus, errmsg));
        return result;
    }

    /**
     * One SDKObject is created per fully qualified name on first use, with that name split into
     * object name and namespace; later records with the same name join it.
     */
    private static SDKObject objectForName(Map<String, SDKObject> objects, String fullyQualifiedName, String objectServiceName) throws OfflineObjectsException {
        SDKObject object = objects.get(fullyQualifiedName);
        if (object == null) {
            object = new SDKObject(objectServiceName, MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedName),
                    MetadataUtils.namespaceNameFromFullyQualifiedName(fullyQualifiedName), true);
            objects.put(fullyQualifiedName, object);
        }
        return object;
    }

    /** Collects records and, depth first, the child records nested under object names. */
    private static void flattenRecords(JSONArray records, List<JSONObject> into) throws JSONException {
        // Traversal is depth first: a parent is added before its children, and its children before
        // the next sibling. For example, [A{Child:[B]}, C] gives A, B, C.
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            into.add(record);
            Iterator<String> keys = record.keys();
            while (keys.hasNext()) {
                Object value = record.get(keys.next());
                if (value instanceof JSONArray) {
                    flattenRecords((JSONArray) value, into);
                }
            }
        }
    }

    private static OfflineObjectsException jsonError(JSONException e) {
        // Every JSON build or parse failure maps to code 2470, keeping the parser's message and
        // the original exception as the cause.
        return new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
    }
}
