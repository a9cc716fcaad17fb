/*
 * Builds one batch of a syncable object's pending client changes, sends it to the server, and
 * passes the parsed response on through outputContext. execute reads the object, the options and
 * the batch cursor from inputContext, then asks the object to create the upload request. It either
 * checks the hierarchical record list or cuts a normal one to the batch size, and records the next
 * cursor and whether more batches remain. When there is something to send, uploadDataForObject may
 * persist the request in the upload cache, POSTs it, and in the callback either fills
 * outputContext and ends the task or raises an error. The per-batch uploadStats is created in
 * execute and shared with the callback and helpers, which add timings to it.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheObject;
import sync.kony.com.syncv2library.Android.Utils.BatchingUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class ClientChangeUploaderTask extends Task {
    /**
     * Set in execute and read again inside the network callback, for response parsing and for
     * removing the object's upload cache entry.
     */
    private ISyncableObject syncObject;
    /**
     * Session-wide statistics from inputContext's "syncStats", read only when a batch is recorded
     * as failed; this batch's stats are appended to it.
     */
    private Stats stats;
    /**
     * Statistics for this batch alone, recreated on every execute call; request creation, network
     * and parsing times, record count and batch number are written into it.
     */
    private SyncBatch uploadStats;

    public ClientChangeUploaderTask() {
        super("ClientChangeUploaderTask");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Only SyncObject is checked here; keys that execute reads by cast, such as syncOptions or
        // lastRSNOfUploadPayload, fail there with a RuntimeException that is reported as error
        // 2473.
        ISyncableObject syncObject = (ISyncableObject)inputContext.get("SyncObject");
        if(syncObject == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        try {
            // Taken before the request is built, so the time logged after the body is finished
            // covers request creation and batching only.
            long uploadRequestCreationStartTime = System.currentTimeMillis();
            SyncLogger.getSharedInstance().logPerformance("CreateUploadRequest", "Started");
            uploadStats = new SyncBatch();
            HashMap<String, Object> requestParams;
            syncObject = (ISyncableObject)inputContext.get("SyncObject");
            // Chooses between two batching paths: hierarchical objects carry a hierarchyContext
            // from batch to batch, while normal objects have their record list chunked here.
            boolean doesHierarchyExistInSyncableObject = MetadataUtils.doesHierarchyExistInSyncableObject(syncObject);
            /* Parameters passed to createUploadRequest */
            HashMap<String, Object> batchParams = new HashMap<>(8);
            HashMap<String, Object> syncOptions = (HashMap<String, Object>)inputContext.get("syncOptions");
            batchParams.put("uploadBatchSize", syncOptions.get("uploadBatchSize"));
            // Highest sequence number in the whole pending payload; on the normal path no further
            // batch is requested once the last chunked record's rowId equals it.
            int lastRsnOfUploadPayload = (Integer)inputContext.get("lastRSNOfUploadPayload");
            HashMap<String, Object> hierarchyContext = new HashMap<>(8);
            /* First and later batches */
            int lastRsnOfPreviousBatch;
            // The first batch starts with empty hierarchy state and the default cursor; later
            // batches resume from the lastRSNOfPreviousBatch and hierarchyContext values in
            // inputContext, the same keys this task writes to outputContext.
            if(inputContext.get("uploadBatchNumber") == Constants.DEFAULT_BATCH_NUMBER) {
                // 1st batch
                lastRsnOfPreviousBatch = Constants.DEFAULT_RSN_OF_PREVIOUS_BATCH;
                // pendingRecords and the lookup map go into batchParams by reference, so changes
                // createUploadRequest makes to them remain in hierarchyContext, which is handed on
                // in outputContext.
                hierarchyContext.put("pendingRecords", new SparseArray<HashMap<String, Object>>());
                hierarchyContext.put("replaySequenceNumberLookUpMap", new SparseBooleanArray());
                hierarchyContext.put("passCount", 0);
            } else {
                // Later batches
                lastRsnOfPreviousBatch = (Integer)inputContext.get("lastRSNOfPreviousBatch");
                // If a later batch has no hierarchyContext, the empty map above is kept and the
                // hierarchy keys in batchParams become null.
                if(inputContext.containsKey("hierarchyContext")) {
                    hierarchyContext = (HashMap<String, Object>)inputContext.get("hierarchyContext");
                }
            }
            batchParams.put("lastRSNOfPreviousBatch", lastRsnOfPreviousBatch);
            batchParams.put("lastRSNOfUploadPayload", lastRsnOfUploadPayload);
            batchParams.put("uploadBatchNumber", inputContext.get("uploadBatchNumber"));
            // Only hierarchical objects get the hierarchy state; the same uploadBatchSize value is
            // passed both as uploadBatchSize and as batchSizeLimit.
            if(doesHierarchyExistInSyncableObject) {
                batchParams.put("pendingRecords", hierarchyContext.get("pendingRecords"));
                batchParams.put("replaySequenceNumberLookUpMap", hierarchyContext.get("replaySequenceNumberLookUpMap"));
                batchParams.put("batchSizeLimit", syncOptions.get("uploadBatchSize"));
                batchParams.put("passCount", hierarchyContext.get("passCount"));
            }
            // The returned map is read below for requestBody (a JSONObject with a records array),
            // areThereChangesToUpload, requestHeader and url.
            requestParams = syncObject.createUploadRequest(syncObject, uploadStats, batchParams);
            // The body is processed unless this is the first batch and the object reports nothing
            // to upload; in that case requestBody stays a JSONObject and control goes straight to
            // the no-upload branch.
            if (!(inputContext.get("uploadBatchNumber") == Constants.DEFAULT_BATCH_NUMBER && requestParams.get("areThereChangesToUpload").equals(false))) {
                JSONObject uploadParams = (JSONObject)requestParams.get("requestBody");
                JSONArray listOfRecords = (JSONArray)uploadParams.get("records");
                if(doesHierarchyExistInSyncableObject) {
                    /* outputContext mapping for n-tier objects */
                    outputContext.put("hierarchyContext", hierarchyContext);
                    // The cursor is read from batchParams after createUploadRequest has returned.
                    outputContext.put("lastRSNOfPreviousBatch", batchParams.get("lastRSNOfPreviousBatch"));
                    // An empty record list with passCount 0 means no hierarchical work remains, so
                    // the flag is cleared and no request is sent.
                    if(listOfRecords.length() == 0 && (Integer)batchParams.get("passCount") == 0) {
                        outputContext.put("hasMoreRecords", false);
                        requestParams.put("areThereChangesToUpload", false);
                    } else {
                        // Example: with uploadBatchSize 50, 30 records and passCount 0 end the
                        // loop; 50 records, or any count with a nonzero passCount, ask for another
                        // batch.
                        StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, listOfRecords.length());
                        // Total records pushed vs batch limit
                        if (listOfRecords.length() < (Integer) (batchParams.get("uploadBatchSize"))
                                && (Integer) (batchParams.get("passCount")) == 0) {
                            outputContext.put("hasMoreRecords", false);
                        } else {
                            outputContext.put("hasMoreRecords", true);
                        }
                    }
                } else {
                    /* outputContext mapping for normal objects */
                    JSONArray chunkedListOfRecords = BatchingUtils.chunkUploadPayloadToBatchSize(listOfRecords, (Integer)syncOptions.get("uploadBatchSize"));
                    // A later batch can find no records (the object service's last sequence
                    // number lies beyond this object's rows): nothing is sent, as on the
                    // hierarchical path.
                    if (chunkedListOfRecords.length() == 0) {
                        outputContext.put("hasMoreRecords", false);
                        requestParams.put("areThereChangesToUpload", false);
                    } else {
                    JSONObject lastRecordInChunkedPayload = (JSONObject)chunkedListOfRecords.get(chunkedListOfRecords.length() - 1);
                    JSONObject metadataForLastRecordInChunkedPayload = (JSONObject)lastRecordInChunkedPayload.get("_metadata");
                    StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, chunkedListOfRecords.length());
                    // Replacing records means the body sent holds only this chunk, not the whole
                    // list returned by createUploadRequest.
                    uploadParams.put("records", chunkedListOfRecords);
                    outputContext.put("lastRSNOfPreviousBatch", metadataForLastRecordInChunkedPayload.get("rowId"));
                    // chunkedListOfRecords.length() never exceeds uploadBatchSize
                    if (chunkedListOfRecords.length() == (Integer) syncOptions.get("uploadBatchSize")
                            && !outputContext.get("lastRSNOfPreviousBatch").equals(lastRsnOfUploadPayload)) {
                        // Example: uploadBatchSize 50 and a chunk of 50 ending at rowId 120, with
                        // lastRsnOfUploadPayload 200, give true; a chunk ending at 200, or one of
                        // 49 records, gives false.
                        outputContext.put("hasMoreRecords", true);
                    } else {
                        outputContext.put("hasMoreRecords", false);
                    }
                    }
                }
                // Serialised here because uploadDataForObject takes the body as a String; on the
                // skipped first-batch path it is never read, since areThereChangesToUpload is
                // false there.
                requestParams.put("requestBody", String.valueOf(uploadParams));
            }
            long uploadRequestCreationElapsedTime = PerformanceUtils.getElapsedTime(uploadRequestCreationStartTime);
            SyncLogger.getSharedInstance().logPerformance("CreateUploadRequest", uploadRequestCreationElapsedTime + " ms");
            /* Setting upload stats */
            StatsUtils.setRequestCreationTime(uploadStats, uploadRequestCreationElapsedTime);
            StatsUtils.setBatchNumberForGivenBatch(uploadStats, (Integer)inputContext.get("uploadBatchNumber"));
            // The start event is posted on both paths, even when nothing will be sent.
            SyncUtils.postUploadStartEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Started, uploadStats);
            // Unboxed directly, so requestParams must contain areThereChangesToUpload.
            if((Boolean)requestParams.get("areThereChangesToUpload")) {
                uploadDataForObject(syncObject, (HashMap<String, String>)requestParams.get("requestHeader"), (String)requestParams.get("requestBody"), (String) requestParams.get("url"));
            } else {
                // Writes the same keys that setOutputContextFromDictionary writes after a real
                // upload, but with empty lists and fresh metadata.
                outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
                outputContext.put("dataObjects", new ArrayList<SDKObject>(0));
                outputContext.put("uploadBatchErrors", new ArrayList<Error>(0));
                outputContext.put("uploadResponseMetadata", new UploadResponseMetadata());
                outputContext.put("uploadFailedObjects", new ArrayList<SDKObject>(0));
                outputContext.put("uploadStats", uploadStats);
                // A first batch with nothing to send ends normally. A later batch found empty has
                // its stats recorded as a failed batch and the state set to Errored without
                // raiseError.
                if(uploadStats.getBatchNumber() == 1) {
                    // First batch with nothing to upload: mark as ended.
                    setState(TaskState.Ended);
                } else {
                    populateOutputContextWithStatsForFailedBatch();
                    setState(TaskState.Errored);
                }
            }
            // Posted on every path that reaches here, the no-upload path included.
            SyncUtils.postUploadProgressEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.InProgress, uploadStats);
        } catch (OfflineObjectsException exp) {
            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:execute]",
                    "Error while uploading object: "+syncObject.getFullyQualifiedName());
            raiseError(exp);
            return;
        } catch(JSONException | RuntimeException e) {
            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:execute]",
                    "Error while modifying requestParams: "+e.getMessage());
            raiseError(new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error", e.getMessage()), e));
            return;
        }
    }

    /**
     * Adds a cache id header to the caller's headers map when caching is on; the task's final
     * state is set only inside the callback below.
     */
    private void uploadDataForObject(ISyncableObject syncObject, HashMap<String, String> headers, String data, String url) throws OfflineObjectsException {
        // Started before the cache persist, so the network time recorded in the callback includes
        // persisting the request.
        long uploadNetworkDurationStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("UploadNetworkTime", "Started");
        Map<String, Object> options = new HashMap<>(2);
        options.put("context",inputContext.get("context"));
        final boolean isUploadCacheEnabled = SetupManager.getSharedInstance().isUploadCacheEnabledForSyncObject(syncObject);
        if(isUploadCacheEnabled) {
            // A fresh id per request is stored with the cached copy and sent in the header, so
            // each attempt gets its own id.
            String requestId = CommonUtils.generateUniqueUUIDString();
            headers.put("X-Kony-RequestCacheId", requestId);
            UploadCacheManager.getSharedInstance().persist(new UploadCacheObject(syncObject, data, requestId));
        }
        SyncNetworkUtils.POST(url, headers, null, data, new INetworkSyncCallback() {
            @Override
            public void onNetworkResponseReceived(String response, OfflineObjectsException networkException) {
                OfflineObjectsException offlineObjectsException = null;
                Map<String, Object> responseDictionary = null;
                try {
                    long uploadNetworkDurationElapsedTime = PerformanceUtils.getElapsedTime(uploadNetworkDurationStartTime);
                    SyncLogger.getSharedInstance().logPerformance("UploadNetworkTime", uploadNetworkDurationElapsedTime + " ms");
                    StatsUtils.setNetworkDurationTime(uploadStats, uploadNetworkDurationElapsedTime);

                    // Error code 2043 is raised at once, skipping the failed-batch stats and cache
                    // removal below.
                    if (networkException != null && networkException.getErrorCode() == 2043) {
                        raiseUploadError(networkException);
                        return;
                    }

                    long uploadRequestParsingStartTime = System.currentTimeMillis();
                    // The response is parsed only when isValidResponseReceived accepts
                    // networkException and the body is non-empty; otherwise no response keys reach
                    // outputContext.
                    if (CommonUtils.isValidResponseReceived(networkException) && !CommonUtils.isNullOrEmptyString(response)) {
                        responseDictionary = RequestResponseUtils.getResponseDictionaryFormResponse(syncObject, response);
                        setOutputContextFromDictionary(responseDictionary, uploadRequestParsingStartTime);
                    }
                } catch (OfflineObjectsException exp) {
                    offlineObjectsException = exp;
                }
                // Success needs no network exception and no parse error; an empty body with no
                // exception still ends the task, with no dataObjects in outputContext.
                if (networkException == null && offlineObjectsException == null) {
                    setState(TaskState.Ended);
                } else {
                    // On failure, this batch's stats go to outputContext and to the session stats
                    // before the error is raised.
                    setOutputContextForUploadStats();
                    populateOutputContextWithStatsForFailedBatch();
                    // Taken when there is a network exception and the response was not parsed, has
                    // no uploadBatchErrors list, or parsed without error. Otherwise
                    // offlineObjectsException is non-null and is raised in the else branch.
                    if ((responseDictionary == null || ((List) responseDictionary.get("uploadBatchErrors")) == null || offlineObjectsException == null) && networkException != null) {
                        /* This is a failure purely on network.
                         * If upload cache enabled and failure was not a retryable one, remove earlier persisted request  */
                        if (isUploadCacheEnabled && networkException.getErrorCode() != 2031 && networkException.getErrorCode() != 2032) {
                            try {
                                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
                            } catch (OfflineObjectsException e) {
                                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]",
                                        "Upload failed as there was an error while clearing upload cache: " + e.toString());
                                // A cache removal failure is raised in place of the network error,
                                // and the return keeps a second error from being raised.
                                raiseUploadError(e);
                                return;
                            }
                        }
                        raiseUploadError(networkException);
                    } else {
                        // Not a pure network failure: clear the persisted upload request
                        try {
                            // Here the cache entry is removed whatever the error code.
                            if (isUploadCacheEnabled)
                                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException ex) {
                            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]",
                                    "Upload failed as there was an error while clearing upload cache: " + ex.toString());
                            raiseUploadError(ex);
                            return;
                        }
                        raiseUploadError(offlineObjectsException);
                    }
                }
            }
        }, options);
    }

    /**
     * Used both for a later batch with nothing to send and for a failed upload; it appends this
     * batch's stats only when syncStats is present.
     */
    private void populateOutputContextWithStatsForFailedBatch() {
        outputContext.put("uploadBatchNumber", inputContext.get("uploadBatchNumber"));
        StatsUtils.setBatchNumberForGivenBatch(uploadStats, (Integer)inputContext.get("uploadBatchNumber"));
        stats = (Stats)inputContext.get("syncStats");
        if(stats != null) {
            stats.getSyncStats().addUploadBatchStats(uploadStats);
        }
    }

    @SuppressWarnings("unchecked")
    private void setOutputContextFromDictionary(Map<String, Object> responseDictionary, long uploadRequestParsingStartTime) throws OfflineObjectsException {
        List<SDKObject> uploadResponseObjects;
        List<HashMap<String, Object>> uploadResponseErrorList;
        UploadResponseMetadata responseMetadata;
        try {
            uploadResponseObjects = ((List<SDKObject>) responseDictionary.get("dataObjects"));
            uploadResponseErrorList = ((List<HashMap<String, Object>>) responseDictionary.get("uploadBatchErrors"));
            responseMetadata = (UploadResponseMetadata) responseDictionary.get("metadataObject");
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(this.getName(), e.toString());
            throw new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error", "Error while retreiving objects from parsed upload response " + e.getMessage()),
                    e);
        } finally {
            long uploadRequestParsingElapsedTime = PerformanceUtils.getElapsedTime(uploadRequestParsingStartTime);
            SyncLogger.getSharedInstance().logPerformance("ParsingUploadResponse", uploadRequestParsingElapsedTime + " ms");
            StatsUtils.setResponseParsingTimeForGivenBatch(uploadStats, uploadRequestParsingElapsedTime);
        }
        outputContext.put("uploadResponseMetadata", responseMetadata);
        outputContext.put("dataObjects", uploadResponseObjects);
        outputContext.put("uploadBatchErrors", uploadResponseErrorList);
        outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
        outputContext.put("areThereChangesToUpload", true);
        outputContext.put("uploadStats", uploadStats);
    }

    /**
     * Single point through which errors from the network callback are raised.
     */
    private void raiseUploadError(Throwable throwable) {
        raiseError(throwable);
    }

    private void setOutputContextForUploadStats() {
        outputContext.put("uploadStats", uploadStats);
    }
}
