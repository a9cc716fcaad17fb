/*
 * Builds a hierarchical upload request for a syncable object, walking every namespace in its
 * metadata. In each namespace the ordered hierarchical objects are filled first through
 * HierarchicalUploadPayloadBuilder, then every object not yet handled is read as flat records,
 * sorted by replay sequence number and cut to the remaining batch size. Progress is carried in the
 * shared batchParams map: batchSizeLimit, uploadBatchSize, lastRSNOfPreviousBatch, passCount, the
 * pending records and the replay sequence lookup map. areThereRecordsToUpload only checks whether
 * any object's history table has rows.
 */
package sync.kony.com.syncv2library.Android.RequestBuilders;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;

public class HierarchicalRequestBuilder implements IUploadRequestBuilder {
    private final String TAG = getClass().getName();
    private final ISyncableObject syncableObject;
    private final SyncBatch uploadStats;

    private final SparseArray<SDKObjectRecord> pendingRecords;
    private final SparseBooleanArray replaySequenceNumberLookUpMap;
    private final HashMap<String, Object> batchParams;

    public HierarchicalRequestBuilder(ISyncableObject syncableObject, SyncBatch uploadStats, HashMap<String, Object> batchParams) {
        this.syncableObject = syncableObject;
        this.uploadStats = uploadStats;
        // Both values are the instances stored in batchParams, so the removals and marks made
        // below are seen by the payload builders and by later batches.
        this.pendingRecords = (SparseArray<SDKObjectRecord>) batchParams.get("pendingRecords");
        this.replaySequenceNumberLookUpMap = (SparseBooleanArray) batchParams.get("replaySequenceNumberLookUpMap");
        this.batchParams = batchParams;
    }

    @Override
    public JSONObject getUploadRequestJson() throws OfflineObjectsException {
        JSONObject payloadJson = new JSONObject();
        UploadRequestMetadata uploadRequestMetadata = new UploadRequestMetadata();
        try {
            payloadJson.put("checksum", uploadRequestMetadata.getChecksum());
            payloadJson.put("sessionID", uploadRequestMetadata.getSessionID());
            // Both flags are written as the strings "true" or "false", not as JSON booleans.
            payloadJson.put("hasMoreRecords", uploadRequestMetadata.isHasMoreRecords() ? "true" : "false");
            payloadJson.put("abortonError", uploadRequestMetadata.isShouldAbortOnError() ? "true" : "false");
            payloadJson.put("_metadata", RequestResponseUtils.convertUploadRequestMetadataToJson(uploadRequestMetadata));
            // Records are built last; this step also updates batchParams, so each call of this
            // method consumes part of the batch.
            payloadJson.put("records", getRecordsToUploadAsJsonArray());

        } catch (JSONException exception) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Exception in while trying to retrive attributes from uploadRequestMetadata: " + Arrays.toString(exception.getStackTrace()));
            // JSON failures are wrapped into an OfflineObjectsException with code 2470, the same
            // code used for JSON errors throughout this class.
            throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", exception.getMessage()), exception);
        }

        return payloadJson;
    }

    @Override
    public boolean areThereRecordsToUpload() throws OfflineObjectsException {
        // Returns true at the first object, in namespace order, whose history table has any row,
        // without reading the remaining tables.
        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = MetadataUtils.getNamespaceMetadataMap(syncableObject);
        if (namespaceMetadataMap == null) {
            throw new OfflineObjectsException(2334, "OfflineObjectsError", "Namespace metadata not found for the given offline object");
        }

        for (Map.Entry<String, NamespaceMetadata> namespaceMetadataEntry : namespaceMetadataMap.entrySet()) {
            String namespace = namespaceMetadataEntry.getKey();
            NamespaceMetadata namespaceMetadata = namespaceMetadataEntry.getValue();
            SyncLogger.getSharedInstance().logInfo(TAG, "Started building the upload payload for the namespace: " + namespace);

            LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = namespaceMetadata.getObjectMetadataDictionary();
            for (Map.Entry<String, ObjectMetadata> entry : objectMetadataDictionary.entrySet()) {
                ObjectMetadata objectMetadata = entry.getValue();
                String queryToFetchNumberOfAddedModifiedDeletedRecords = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.History);
                // The history table name is passed with a null where clause, so every row in that
                // table is counted.
                int numberofRecords = KSSyncDatabaseHelper.getNumberOfRecordsInTableByWhereClause(queryToFetchNumberOfAddedModifiedDeletedRecords, null);
                if (numberofRecords > 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * One pair of payload builders serves all namespaces, so their record counts, summed below,
     * cover the whole request.
     */
    private JSONArray getRecordsToUploadAsJsonArray() throws OfflineObjectsException {
        JSONArray payloadRecordsJson = new JSONArray();

        // Building records payload
        SyncLogger.getSharedInstance().logInfo("[HierarchicalUploadPerformance]", "Started building the records json to upload for the object service: " + syncableObject.getFullyQualifiedName());
        long start = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(TAG, "Starting to build hierarchical upload. Start time: " + start);
        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = MetadataUtils.getNamespaceMetadataMap(syncableObject);
        HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder = new HierarchicalUploadPayloadBuilder(batchParams);
        FlatUploadPayloadBuilder flatUploadPayloadBuilder = new FlatUploadPayloadBuilder(batchParams);

        if (namespaceMetadataMap == null) {
            throw new OfflineObjectsException(2334, "OfflineObjectsError", "Namespace metadata not found for the given offline object");
        }

        for (Map.Entry<String, NamespaceMetadata> namespaceMetadataEntry : namespaceMetadataMap.entrySet()) {

            String namespace;
            // The unnamed namespace is written as an empty string into the SDK objects built for
            // it.
            if (MetadataUtils.isKonyUnnamed(namespaceMetadataEntry.getKey())) {
                namespace = "";
            } else {
                namespace = namespaceMetadataEntry.getKey();
            }

            NamespaceMetadata namespaceMetadata = namespaceMetadataEntry.getValue();
            SyncLogger.getSharedInstance().logInfo(TAG, "Started building the upload payload for the namespace: " + namespace);

            buildRecordsPayload(namespaceMetadata, namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, payloadRecordsJson);
        }

        // The batch's record count is the sum of records produced by both builders over all
        // namespaces.
        StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, hierarchicalUploadPayloadBuilder.getNumberOfRecordsToUpload() + flatUploadPayloadBuilder.getNumberOfRecordsToUpload());
        long end = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("[HierarchicalUploadPerformance]", "Finished building hierarchical upload. End time: " + end + " ms");
        SyncLogger.getSharedInstance().logPerformance("[HierarchicalUploadPerformance]", "Total time to build hierarchical upload : " + (end - start) + " ms");

        return payloadRecordsJson;
    }

    private void buildRecordsPayload(NamespaceMetadata namespaceMetadata, String namespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder, FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray payloadRecordsJson) throws OfflineObjectsException {

        // Making sure each object is processed ONLY ONCE by keeping track of the ones already processed in this map
        Map<String, Boolean> isObjectHierarchyUsed = new HashMap<>(32);

        // This is done to process all the hierarchical objects
        List<String> hierarchicalObjectList = namespaceMetadata.getOrderedHierarchicalObjectNameList();
        for (String hierarchicalObjectName : hierarchicalObjectList) {
            // The name is marked before building, so the flat pass below skips this object even
            // when its hierarchy yields no records.
            isObjectHierarchyUsed.put(hierarchicalObjectName, true);
            ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(hierarchicalObjectName);

            JSONArray hierarchicalPayload = buildJsonRecordsToUploadForAnObject(objectMetadata.getName(), namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, true);

            try {
                payloadRecordsJson = CommonUtils.mergeArrayTwoIntoArrayOne(payloadRecordsJson, hierarchicalPayload);
            } catch (JSONException exception) {
                throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", exception.getMessage()), exception);
            }

            // Return immediately once the batch has no space left, so no flat records are fetched
            if ((Integer) batchParams.get("batchSizeLimit") == 0) {
                return;
            }
        }

        // Processing the rest of the flat objects here. Only the objects which havent been processed above
        LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = namespaceMetadata.getObjectMetadataDictionary();
        JSONArray flatJsonRecords = new JSONArray();
        for (Map.Entry<String, ObjectMetadata> objectMetadataEntry : objectMetadataDictionary.entrySet()) {
            ObjectMetadata objectMetadata = objectMetadataEntry.getValue();

            // The null check comes first because unboxing an absent entry would throw.
            if (isObjectHierarchyUsed.get(objectMetadata.getName()) != null
                    && isObjectHierarchyUsed.get(objectMetadata.getName())) {
                // this means that this hierarchy is already processed. So skipping this
                continue;
            }

            JSONArray hierarchicalPayload = buildJsonRecordsToUploadForAnObject(objectMetadata.getName(), namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, false);
            try {
                flatJsonRecords = CommonUtils.mergeArrayTwoIntoArrayOne(flatJsonRecords, hierarchicalPayload);
            } catch (JSONException exception) {
                throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", exception.getMessage()), exception);
            }
            isObjectHierarchyUsed.put(objectMetadata.getName(), true);
        }

        try {
            // Sort the flat records by replay sequence number before chunking them into the batch
            flatJsonRecords = RequestResponseUtils.mergeArraysAndSortRecordsByReplaySequenceNumber(flatJsonRecords, new JSONArray());

            // Whatever space the hierarchical records left in the batch caps the number of flat
            // records taken.
            int numberOfFlatRecordsToUpload = (Integer) batchParams.get("batchSizeLimit");

            JSONArray chunkedPayload = new JSONArray();
            int rowId = -1;
            // For example, with a limit of 3 and 5 sorted flat records, indices 0 to 2 are taken
            // and rowId ends as the third record's rowId; with no records or a limit of 0 the loop
            // never runs and rowId stays -1.
            for (int i = 0; i < flatJsonRecords.length() && i < numberOfFlatRecordsToUpload; i++) {
                JSONObject record = flatJsonRecords.getJSONObject(i);
                rowId = record.getJSONObject("_metadata").getInt("rowId");
                // Marking the rowId in the shared map makes FlatUploadPayloadBuilder skip this
                // record in later calls that use the same map.
                replaySequenceNumberLookUpMap.put(rowId, true);
                pendingRecords.remove(rowId);
                // Indices start at 0 and are contiguous, so put(i, ...) appends in order.
                chunkedPayload.put(i, flatJsonRecords.get(i));
            }

            payloadRecordsJson = CommonUtils.mergeArrayTwoIntoArrayOne(payloadRecordsJson, chunkedPayload);
            // Holds the rowId of the last flat record placed in this batch, or -1 when none was.
            batchParams.put("lastRSNOfPreviousBatch", rowId);
            // Remaining space is the configured batch size minus everything in the payload so far;
            // for example, 50 with 20 records merged leaves 30.
            batchParams.put("batchSizeLimit", ((Integer) batchParams.get("uploadBatchSize")) - payloadRecordsJson.length());
        } catch (JSONException exception) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", exception.getMessage()), exception);
        }

        // Passes are counted only while the batch still has room and the hierarchical builder
        // reports records it could not place.
        if ((Integer) batchParams.get("batchSizeLimit") != 0) {
            int passCount = (int) batchParams.get("passCount");
            SyncLogger.getSharedInstance().logDebug(TAG, "Records skipped in run " + passCount + ": " + pendingRecords.size());
            SparseArray<SDKObjectRecord> skippedRecords = hierarchicalUploadPayloadBuilder.getPendingRecords();
            if (skippedRecords.size() > 0) {
                // The check runs before the increment, so the exception with code 2469 is thrown
                // once passCount has reached 11 or more.
                if (passCount > 10) {
                    throw new OfflineObjectsException(2469, "OfflineObjectsError",
                            String.format("%s: %s", "Unable to build hierarchical upload payload for the given set of records even after maximum iterations", "10 passes"));
                }
                SyncLogger.getSharedInstance().logDebug(TAG, "Starting pass : " + passCount);
                batchParams.put("passCount", passCount + 1);
            }
        }
    }

    private JSONArray buildJsonRecordsToUploadForAnObject(String objectName, String namespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder, FlatUploadPayloadBuilder flatUploadPayloadBuilder, boolean byHierarchy) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "Started building the upload payload for the object: " + objectName);
        SDKObject sdkObject = new SDKObject(objectName, namespace, true);
        // byHierarchy picks the builder: the hierarchical one fills the object's whole hierarchy,
        // and the flat one reads only this object's own changes.
        return byHierarchy ?
                hierarchicalUploadPayloadBuilder.populateGivenHierarchyWithRecords(sdkObject) :
                flatUploadPayloadBuilder.getFlatPayloadToUploadForObject(sdkObject);
    }
}
