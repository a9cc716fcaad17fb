/*
 * Collects the pending flat-record changes of one object from its history table and turns them
 * into a JSON array for an upload payload. The object's allowed operations, minus get, are mapped
 * to record actions and passed with the batch parameters to the query generator. Records whose
 * replay sequence number is already flagged in the shared lookup map from the batch parameters are
 * skipped. The running count of records added across all calls on one instance is read through
 * getNumberOfRecordsToUpload.
 */
package sync.kony.com.syncv2library.Android.RequestBuilders;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;

class FlatUploadPayloadBuilder {

    private final String TAG = getClass().getName();
    private final SparseArray<SDKObjectRecord> pendingRecords;
    /**
     * Same SparseBooleanArray instance held in batchParams, keyed by replay sequence number, so
     * rows marked elsewhere while the batch is built are skipped here; absent keys read as false.
     */
    private final SparseBooleanArray replaySequenceNumberLookUpMap;
    private final HashMap<String, Object> batchParams;
    /**
     * Grows by the size of each returned array, so it totals every call made on this instance
     * rather than the last one only.
     */
    private int numberOfRecordsToUpload = 0;

    FlatUploadPayloadBuilder(HashMap<String, Object> batchParams) {
        this.pendingRecords = (SparseArray<SDKObjectRecord>) batchParams.get("pendingRecords");
        this.replaySequenceNumberLookUpMap = (SparseBooleanArray) batchParams.get("replaySequenceNumberLookUpMap");
        this.batchParams = batchParams;
    }

    public int getNumberOfRecordsToUpload() {
        return numberOfRecordsToUpload;
    }

    /**
     * This method is used to get the payload for the object which is flat.
     *
     * @param object {@link SDKObject} object for which the flat payload is needed.
     * @return {@link JSONArray} that contains the record JsonArray for the given object.
     * @throws OfflineObjectsException
     */
    JSONArray getFlatPayloadToUploadForObject(SDKObject object) throws OfflineObjectsException {
        JSONArray recordsArray = new JSONArray();

        Operations operations = object.getMetadata().getOperations();
        if (operations != null) {
            Set<KSObjectOperationType> operationsSet = operations.getAllowedOperations();
            // Only non-get operations are collected, so the query asks the history table just for
            // change actions such as create, update or delete.
            List<SDKObjectRecordAction> operationsList = new ArrayList<>(32);
            for (KSObjectOperationType operationType : operationsSet) {
                if (operationType != KSObjectOperationType.get) {
                    SDKObjectRecordAction sdkObjectRecordAction = CommonUtils.getSDKObjectRecordActionFromKSOperationType(operationType);
                    operationsList.add(sdkObjectRecordAction);
                }
            }

            // The batch parameters go into the query as well, so what is read depends on the state
            // of the current batch.
            String query = KSQueryGenerator.getQueryForReadingRecordsFromHistoryTableForFlatObject(object, operationsList, batchParams);
            List<SDKObjectRecord> records = KSSyncDatabaseHelper.getRecordsForQueryToUpload(query);
            for (SDKObjectRecord record : records) {
                // Unboxing cast: each fetched record must carry an Integer under this key.
                int replaySequenceNumber = (Integer) record.objectForKey("replaysequencenumber");
                // A record whose sequence number is already in the shared map is left out, so the
                // same change never appears twice in one batch payload.
                if (replaySequenceNumberLookUpMap.get(replaySequenceNumber)) {
                    SyncLogger.getSharedInstance().logDebug(TAG, "This record was already added in the payload so skipping the processing of such records");
                    continue;
                }
                // The owning object is attached before conversion, so the JSON is built from a
                // record that knows its object.
                record.setParentObject(object);
                JSONObject supportedRecordJson = RequestResponseUtils.convertSDKObjectRecordToJson(record);
                recordsArray.put(supportedRecordJson);
            }
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "No operations are defined for this object : " + object.getName());
        }
        // Adds only what was actually put in the array: skipped records are not counted, and an
        // object with no operations adds 0.
        numberOfRecordsToUpload = numberOfRecordsToUpload + recordsArray.length();
        return recordsArray;
    }
}
