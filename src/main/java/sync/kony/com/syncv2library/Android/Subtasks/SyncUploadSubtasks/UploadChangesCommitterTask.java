/*
 * Finishes an upload batch. When the batch carried changes, it has the object persist updates from
 * the upload response, clears the object's upload cache entry, and passes the batch cursor and
 * hasMoreRecords on. Inputs are unpacked into fields by validateInput, so execute depends on
 * validateInput having run first. Unless persisting fails, it adds persistence time to the batch
 * stats when both stats objects are present, ends the task and posts the upload-end event.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class UploadChangesCommitterTask extends Task {
    private ISyncableObject syncObject;
    /**
     * Stays false when the input is missing, which makes execute skip persistence.
     */
    private boolean areThereChangesToUpload = false;
    private Stats stats;
    private SyncBatch uploadStats;

    /**
     * Keys are read in order, so a failing cast or an unboxing NullPointerException on a missing
     * areThereChangesToUpload is logged as a warning. It also leaves the later fields, uploadStats
     * and stats, unset.
     */
    private void unpackInputs() {
        try {
            syncObject = (ISyncableObject) inputContext.get("SyncObject");
            areThereChangesToUpload = (Boolean) inputContext.get("areThereChangesToUpload");
            uploadStats = (SyncBatch)inputContext.get("uploadStats");
            stats = (Stats)inputContext.get("syncStats");
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logWarning(this.getName(), e.toString());
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        unpackInputs();
        if (syncObject == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        long uploadResponsePersistStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("UploadPersistTime", "Started");
        // Without changes, nothing is persisted and none of the cursor keys are put in
        // outputContext.
        if (areThereChangesToUpload) {
            try {
                syncObject.persistUpdatesFromUploadResponse();
                // The cache entry is removed only after persisting succeeds; a persist failure
                // leaves it in place and raises the error.
                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logError("[UploadChangesCommitterTask:execute]",
                        "Error while trying to persists records for object: " + syncObject.getFullyQualifiedName() + " with error: " + e.getMessage());
                raiseError(e);
                return;
            }
            outputContext.put("areThereChangesToUpload", areThereChangesToUpload);
            /* Propagating needed values to outputContext */
            outputContext.put("uploadBatchNumber", inputContext.get("uploadBatchNumber"));
            outputContext.put("lastRSNOfPreviousBatch", inputContext.get("lastRSNOfPreviousBatch"));
            outputContext.put("hasMoreRecords", inputContext.get("hasMoreRecords"));
        }
        long uploadResponsePersistElapsedTime = PerformanceUtils.getElapsedTime(uploadResponsePersistStartTime);
        SyncLogger.getSharedInstance().logPerformance("UploadPersistTime", uploadResponsePersistElapsedTime + " ms");
        // Successful batches have their stats appended to the session stats here, and only when
        // both objects are present.
        if(!(uploadStats == null || stats == null)){
            StatsUtils.setDataPersistenceTimeForGivenBatch(uploadStats, uploadResponsePersistElapsedTime);
            stats.getSyncStats().addUploadBatchStats(uploadStats);
        }
        setState(TaskState.Ended);
        // The end event carries the session stats, which may be null if syncStats was absent.
        SyncUtils.postUploadEndEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Ended, stats);
    }
}
