/*
 * Task step that persists one downloaded batch through the sync object together with the delta
 * contexts. It times that write into the batch stats, adds the batch to the session stats, posts
 * the download-end notification and ends. validateInput must run before execute, because it is
 * what sets syncObject.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Persists a downloaded batch with the delta contexts it brought, and adds its stats to the
 * session.
 */
public class DownloadChangesCommitterTask extends Task {
    private ISyncableObject syncObject;

    public DownloadChangesCommitterTask() {
        super("DownloadChangesCommitterTask");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // validateInput caches the sync object for execute; a missing one fails with 2906.
        syncObject = (ISyncableObject) inputContext.get("SyncObject");
        if (syncObject == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        long persistStartTime = System.currentTimeMillis();
        try {
            // When the input has no "syncContext", null is passed on.
            syncObject.persistDownloadChangesWithDeltaContext((SyncContext) inputContext.get("syncContext"));
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError("[DownloadChangesCommitterTask:execute]", "Error while persisting downloaded records for object: " + syncObject.getFullyQualifiedName() + " with error: " + e.getMessage());
            // On failure, no stats are recorded and no end notification is posted; the task ends
            // in error instead.
            raiseError(e);
            return;
        }
        SyncBatch downloadStats = (SyncBatch) inputContext.get("downloadStats");
        Stats stats = (Stats) inputContext.get("syncStats");
        // The measured time covers only the persistence call, from just before it to this line.
        StatsUtils.setDataPersistenceTimeForGivenBatch(downloadStats, PerformanceUtils.getElapsedTime(persistStartTime));
        // The batch is added to the session only when both stats objects were supplied in the
        // input.
        if (downloadStats != null && stats != null) {
            stats.getSyncStats().addDownloadBatchStats(downloadStats);
        }
        // Posted before the task ends, so it precedes the notifications of the next batch.
        SyncUtils.postDownloadEndEventNotification(syncObject, SyncSessionPhase.Download, SyncSessionState.Ended, stats);
        setState(TaskState.Ended);
    }
}
