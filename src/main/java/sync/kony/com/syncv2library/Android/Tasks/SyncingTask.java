/*
 * Builds the top-level sync task for one object. The constructor records the start time in a Stats
 * object, posts a sync-session-started notification and reads the "syncType" option to pick the
 * phases. It then adds the phases as subtasks: upload-cache processing, a batch uploader around
 * SyncUploadTask and a batch downloader around SyncDownloadTask. The enabled phases are chained in
 * that fixed order, so each one waits for the previous enabled one. A RuntimeException thrown
 * during construction becomes OfflineObjectsException code 2906, and the completion handler is
 * read from the input context only at validation.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import android.content.Context;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncStats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Description: Composite task to start the uploading client changes and downloading latest server changes
 */
public class SyncingTask extends Task {
    /**
     * These three flags are set by populateTaskStructureFlags and must be set before setupSubTasks
     * and setUpTaskDependencies read them.
     */
    private boolean isUploadEnabled = false;
    private boolean isDownloadEnabled = false;
    private boolean isUploadCacheEnabled = false;
    /**
     * Each subtask field stays null when its flag is false; every later use is guarded by the same
     * flag.
     */
    private BatchUploaderTask uploadTask;
    private BatchDownloaderTask downloadTask;
    private UploadCacheProcessingTask cacheProcessingTask;
    private ISyncableObject syncObject;
    private ICompletionHandler completionHandler;

    public SyncingTask(ISyncableObject syncObject, Map<String, Object> options) throws OfflineObjectsException {
        super("SyncTask");
        try {
            this.syncObject = syncObject;
            final Stats stats = new Stats();
            stats.setSyncStats(new SyncStats());
            // Start time is wall-clock milliseconds since the epoch.
            stats.getSyncStats().setStartTime(System.currentTimeMillis());
            Context androidContext = KSApplicationObject.getInstance().getApplicationContext();
            // Replaces the whole input context, so the "context" entry has to be added after this
            // call, not before it.
            this.setInputContext(new HashMap<String, Object>() {
                {
                    put("SyncObject", syncObject);
                    put("syncStats", stats);
                }
            });
            ((Stats) this.getInputContext().get("syncStats")).getSyncStats().setName(syncObject.getFullyQualifiedName());
            // Posted before the subtasks are built, so a later setup failure follows an already
            // announced session start.
            SyncUtils.postSyncSessionStartEventNotification(syncObject, SyncSessionPhase.Sync, SyncSessionState.Started, stats);
            // The "context" key is present only when the application context is non-null.
            if (androidContext != null) {
                this.inputContext.put("context", androidContext);
            }
            this.populateTaskStructureFlags(options);
            this.setupSubTasks();
        } catch (RuntimeException exp) {
            exp.printStackTrace();
            // bubble up the exceptions related with task structure creation
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Error setting up syncing task", exp);
        }
    }

    private void populateTaskStructureFlags(Map<String, Object> options) throws OfflineObjectsException {
        // A missing "syncType" means a full sync. The value is matched ignoring case, as
        // OptionsHelper accepts it; an unrecognised value leaves both flags false.
        if (options.containsKey("syncType")) {
            if ("uploadOnly".equalsIgnoreCase(String.valueOf(options.get("syncType")))) {
                isUploadEnabled = true;
            } else if ("downloadOnly".equalsIgnoreCase(String.valueOf(options.get("syncType")))) {
                isDownloadEnabled = true;
            } else if ("fullSync".equalsIgnoreCase(String.valueOf(options.get("syncType")))) {
                isDownloadEnabled = true;
                isUploadEnabled = true;
            }
        } else {
            isDownloadEnabled = true;
            isUploadEnabled = true;
        }
        // Cache processing ignores syncType: e.g. downloadOnly with the cache enabled runs cache
        // processing and then the download.
        isUploadCacheEnabled = SetupManager.getSharedInstance().isUploadCacheEnabledForSyncObject(syncObject);
    }

    private void setupSubTasks() throws OfflineObjectsException {
        try {
            if(this.isUploadCacheEnabled) {
                cacheProcessingTask = new UploadCacheProcessingTask(syncObject);
                this.addSubTask(cacheProcessingTask);
            }
            if (this.isUploadEnabled) {
                uploadTask = new BatchUploaderTask(new SyncUploadTask(syncObject));
                // Replaces the default RSN seeded by SyncUploadTask with the value recorded for
                // this object service.
                uploadTask.getInputContext().put("lastRSNOfUploadPayload", CommonUtils.getLastReplaySequenceNumberOfObjectService(syncObject.getObjectServiceName()));
                this.addSubTask(uploadTask);
            }
            if (this.isDownloadEnabled) {
                downloadTask = new BatchDownloaderTask(new SyncDownloadTask(syncObject));
                this.addSubTask(downloadTask);
            }
            setUpTaskDependencies();
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException | InvalidSubtaskException | CyclicDependencyException | RuntimeException exception) {
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Invalid value for parameters while setting up tasks", exception);
        }
    }

    /**
     * Example: cache and download enabled, upload off gives the list [cache, download] and one
     * dependency, cache before download; a single enabled task gets no dependency.
     */
    private void setUpTaskDependencies() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        List<Task> dependenciesList = new ArrayList<>();
        if(isUploadCacheEnabled) {
            dependenciesList.add(cacheProcessingTask);
        }
        if (isUploadEnabled) {
            dependenciesList.add(uploadTask);
        }
        if (isDownloadEnabled) {
            dependenciesList.add(downloadTask);
        }
        // Starting at 1 links each task to the one before it, forming a chain rather than a fan.
        for(int i = 1; i < dependenciesList.size();i++) {
            addDependencyBetween(dependenciesList.get(i-1), dependenciesList.get(i));
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        unpackInputContext();
    }

    private void unpackInputContext() {
        // Read during validation rather than in the constructor, so a handler put into the input
        // context after construction is still picked up; it is null if none was supplied.
        completionHandler = (ICompletionHandler) this.getInputContext().get("completionHandler");
    }
}
