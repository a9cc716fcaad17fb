/*
 * Builds a flat upload request for a syncable object: the constructor asks the object which SDK
 * objects have changes, pools all their records into one list and sorts it by replay sequence
 * number. getUploadRequestJson then hands that sorted list, with fresh upload metadata, to the
 * shared payload utility. Construction must come first, since both public methods read only the
 * list it fills.
 */
package sync.kony.com.syncv2library.Android.RequestBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SortingUtils;

public class FlatUploadRequestBuilder implements IUploadRequestBuilder {
    private final String TAG = FlatUploadRequestBuilder.class.getName();
    private final SyncBatch uploadStats;
    private List<SDKObject> objectsToUpload;
    /**
     * Stays null when the builder is made with a null syncable object, and the public methods read
     * it as having no records.
     */
    private List<SDKObjectRecord> recordsToUpload;

    public FlatUploadRequestBuilder(ISyncableObject syncableObject, SyncBatch uploadStats, HashMap<String, Object> batchParams) throws OfflineObjectsException {
        this.uploadStats = uploadStats;
        if (syncableObject != null) {
            populateObjectsAndRecordsToUploadFromSyncableObject(syncableObject, batchParams);
        }
    }

    @Override
    public JSONObject getUploadRequestJson() throws OfflineObjectsException {
        return RequestResponseUtils.buildUploadPayloadFromObjects(recordsToUpload, new UploadRequestMetadata());
    }

    @Override
    public boolean areThereRecordsToUpload() {
        // The null check covers the case where the constructor skipped population for a null
        // syncable object.
        return recordsToUpload != null && recordsToUpload.size() > 0;
    }

    /**
     * This method is used to collect the objects and the records to be uploaded,
     * sorted by replay sequence number.
     *
     * @param syncableObject Any object which implements {@link ISyncableObject} interface.
     * @param batchParams    parameters of the current upload batch.
     */
    private void populateObjectsAndRecordsToUploadFromSyncableObject(ISyncableObject syncableObject, HashMap<String, Object> batchParams) throws OfflineObjectsException {
        recordsToUpload = new ArrayList<>(32);
        // The upload stats and batch parameters are handed to the object, which decides which of
        // its SDK objects take part in this batch.
        objectsToUpload = syncableObject.objectsToUpload(uploadStats, batchParams);
        SyncLogger.getSharedInstance().logInfo(TAG, "Creating payload to upload OBJECT " + syncableObject.getFullyQualifiedName() + " with RECORDS " + recordsToUpload.size());

        for (SDKObject object : objectsToUpload) {
            // Records from every object are pooled into one list, so ordering across objects is
            // set only by the sort below.
            recordsToUpload.addAll(object.getRecords());
        }

        // An empty list returns early, leaving the empty, unsorted list in place, which
        // areThereRecordsToUpload then reports as false.
        if (recordsToUpload.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "No pending changes found to upload in object: " + syncableObject.getFullyQualifiedName());
            return;
        }

        // The sort result is assigned back, so later reads see the list in replay sequence order.
        recordsToUpload = SortingUtils.sortKSSDKRecordsByReplaySequenceNumber(recordsToUpload);
    }
}
