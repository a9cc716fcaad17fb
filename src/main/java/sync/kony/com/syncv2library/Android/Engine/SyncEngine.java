package sync.kony.com.syncv2library.Android.Engine;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Listener.SyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Tasks.SyncingTask;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * A class with responsibility of managing all syncing tasks and setup tasks within SDK
 * This class manages all tasks . Also provides functionality with regard to
 * 1. Performing setup on the SDK
 * 2. Perform sync on specified objects
 * 3. Perform sync on specific sync service
 * 4. Cancellation for running sync tasks
 * 5. Drop all application tables and helping apps reset the sync database
 * 6. Databse upgrade management before application goes live
 */

public class  SyncEngine implements ITaskListener {

    // Lazy Loader
    private static class LazyLoader {
        /**
         * The holder class is initialised by the JVM on the first call to getSharedInstance. This
         * makes creation lazy and thread-safe without explicit locking.
         */
        private static final SyncEngine INSTANCE = new SyncEngine();
    }

    /** Responsible for providing singleton reference to this class */
    public static SyncEngine getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /** Hashmap to purse setup task and syncing tasks */
    private final HashMap<String, Object> runningSyncTasks = new HashMap<String, Object>(8);

    /** Key string for setup Task */
    private final static String runningTaskKeyForSetup     = "setupWithContext";


    /**
     * private constructor to avoid object creation of this class
     */
    private SyncEngine() {}


    /**
     * Method to setup the mAFS application with user metadata
     * @param objectServicesList  List of object service with their schema information
     * @param setupOptions        Custome setupOptions for  engine
     * @param completionBlock     Block to be executed upon setup completion
     */
    public void setup(Map<String, Map<String, String>> objectServicesList, HashMap<String, Object> setupOptions,
                      ICompletionHandler completionBlock) {
        // The trace is written before taking the lock, so it appears even while another thread
        // holds the engine.
        SyncLogger.getSharedInstance().logTrace("SyncEngine", "Setup Called");
        //Mark setup is in progress
        synchronized (this) {
            boolean setupMarkerAdded = false;

            // Catch for any unhandled exceptions thrown while performing setup
            try {
                // Start the setup process
                KSDatabaseAPI.initializeDatabase(setupOptions);
                // The setup marker stays in the map until setupTaskCompleted removes it. Any setup
                // call made before then gets error 2353 instead of a second run.
                if( (runningSyncTasks.get(runningTaskKeyForSetup) == null) )
                {
                    SyncLogger.getSharedInstance().logInfo("SyncEngine", "Setup is started");

                    // Mark setup is in progress
                    runningSyncTasks.put(runningTaskKeyForSetup,"Setup in progress");
                    setupMarkerAdded = true;


                    // Database upgradation before application goes live

                    DatabaseUpgradeManager.performUpgrade();


                    // Perform setup
                    SetupManager.getSharedInstance().setup(setupOptions,objectServicesList,completionBlock);
                }
                else
                {
                    SyncLogger.getSharedInstance().logWarning("SyncEngine", "Setup is invoked while an instance is currently "
                            + "in progress");
                    // completionBlock must be non-null, both here and in the catch block below.
                    completionBlock.completion(null, new OfflineObjectsException
                            (2353, "OfflineObjectsError",
                                    String.format("%s: %s",
                                            "Setup is currently in progress for the application",
                                            "Setup is invoked while an instance is currently in progress")));
                }
            }

            catch (OfflineObjectsException ose)
            {
                SyncLogger.getSharedInstance().logError("SyncEngine", "Setup failed with error: "
                        + ose.getMessage() + " Stack trace: "
                        + android.util.Log.getStackTraceString(ose));
                // The setup marker added by this call is removed on this path.
                if (setupMarkerAdded)
                    runningSyncTasks.remove(runningTaskKeyForSetup);
                completionBlock.completion(null,ose);
            }
        }
    }


    /**
     * This method saves the completion handler with the corresponding sync task/setup objects
     * @param taskObject Task object for which completion handler is given
     * @param completionHandler handler to be saved with the task object
     */
    private static void addCompletionHandlerForTask(Task taskObject, ICompletionHandler completionHandler){
        // A null handler is not stored. The success, error and cancel handlers then skip their
        // callback because the lookup finds nothing.
        if(completionHandler != null)
            taskObject.getInputContext().put("completionHandler", completionHandler);
    }

    /**
     * Method to initiate a sync session for the provided Sync Object
     * @param syncObject         To be sync'd
     * @param completionHandler  To be executed after sync session is completed
     * @param syncProgressCallback Callback for progress update during
     * @param syncOptions          Custom options related with sync object
     * @throws                   OfflineObjectsException
     */
    public void startSyncSessionForObject(Map<String, Object> syncOptions,

                                          ISyncableObject syncObject,
                                          ICompletionHandler completionHandler,
                                          SyncProgressCallback syncProgressCallback) throws OfflineObjectsException {

        // A null object, or one the sync check rejects, returns without calling completionHandler.
        // The caller then gets no callback at all.
        if (syncObject != null && SyncUtils.IS_SYNC_POSSIBLE_NOW_ON_OBJECT(syncObject)) {
            startSyncingTaskForObject(syncOptions,syncObject, completionHandler, syncProgressCallback);
        }
    }


    /**
     * This method cancels the syncing of the provided object
     * @param syncObject object to be canceled
     * @return true if the running sync task was cancelled, false otherwise
     * @throws                   OfflineObjectsException
     */
    public boolean cancelSyncSessionForObject(ISyncableObject syncObject) throws OfflineObjectsException {
        // A null object returns false. An object with no running entry raises error 2900. Any
        // exception from cancel() is wrapped as error 2479.
        boolean retVal;

        // Check if provided object is not null
        if (syncObject == null) {
            retVal = false;
        } else {
            synchronized (this) {
            // Check if sync is running for the provided object
            if (runningSyncTasks.containsKey(syncObject.getFullyQualifiedName())) {
                // Get the task from engine
                Object taskForCancellation = runningSyncTasks.get(syncObject.getFullyQualifiedName());

                // Setup shares this map, with a String marker as its value. Only a SyncingTask
                // value can be cancelled here, and anything else raises error 2355.
                if (!(taskForCancellation instanceof SyncingTask))
                    throw new OfflineObjectsException(2355,
                            "No Syncing Task for cancellation", "Task to be cancelled is not a SyncingTask");

                SyncingTask syncingTask = (SyncingTask) taskForCancellation;
                try {
                    retVal = syncingTask.cancel();
                    // The entry is removed here only when cancel() reports success. Otherwise it
                    // stays until the task's terminal event removes it in handlerForSyncingTask.
                    if (retVal)
                        runningSyncTasks.remove(syncObject.getFullyQualifiedName());
                } catch (Exception exp) {
                    throw new OfflineObjectsException(2479, "OfflineObjectsError",
                            "Sync cancellation failed", exp);
                }
            } else {
                throw new OfflineObjectsException(2900, "OfflineObjectsError",
                        "Sync not running currently !");
            }
            }
        }

        return retVal;
    }

    /**
     * Method to sync the provided object.
     * @param syncObject        Object to be sync'd
     * @param completionHandler To be executed after sync session is completed
     * @param syncProgressCallback Callback for progress update during sync process
     * @param syncOptions          Custom options related with sync operation
     * @throws                   OfflineObjectsException
     */
    private void startSyncingTaskForObject(Map<String, Object> syncOptions, ISyncableObject syncObject, ICompletionHandler completionHandler,
                                           SyncProgressCallback syncProgressCallback) throws OfflineObjectsException {
        synchronized (this) {
            // The check and the registration further down happen under the same monitor that
            // guards removal in handlerForSyncingTask. This keeps two concurrent calls from both
            // starting a session for one object.
            if (isSyncRunningForObject(syncObject)) {
                HashMap<String, Object> result = new HashMap<String, Object>(2);
                // A status of -1 means the sync was rejected. completionHandler must be non-null
                // on this path.
                result.put("status", -1);

                // Log
                SyncLogger.getSharedInstance().logInfo("SyncEngine",
                        "Sync is currently in progress for this object or object service");
                // Fire the completion handler
                completionHandler.completion(result, new OfflineObjectsException(
                        2461, "OfflineObjectsError", String.format("%s: %s",
                        "Sync is currently in progress for this object or object service",syncObject.getFullyQualifiedName())));
            } else {
                // Update the sync object for session
                prepareTheSyncObjectForSyncSession(syncObject);

                // A session reports progress only to its own callback, not to an earlier session's.
                syncObject.unsubscribeForSyncProgressEvents();
                // subscribe for progress if sync progress callback is passed
                if(syncProgressCallback != null){
                    // The progress listener is attached before the task is created and started, so
                    // it is already in place when the task runs.
                    syncObject.subscribeForSyncProgressEvents(new SyncProgressEventListener(syncProgressCallback));
                }

                SyncingTask syncingTask = new SyncingTask(syncObject,syncOptions);
                // syncOptions is passed to the constructor and is also stored under "syncOptions"
                // in the input context.
                syncingTask.getInputContext().put("syncOptions",syncOptions);

                // Add the completion handler to the task
                addCompletionHandlerForTask(syncingTask, completionHandler);

                // Register the task
                runningSyncTasks.put(syncObject.getFullyQualifiedName(), syncingTask);
                // The engine subscribes before start() so that it receives the Ended, Errored or
                // Cancelled event that clears the map entry and fires the callbacks.
                syncingTask.subscribeForTaskUpdates(this);

                // Start the task
                syncingTask.start();
            }
        }
    }


    /**
     * Prepares the sync object for a new sync session
     * @param syncObject Object to be prepared
     */
    private static void prepareTheSyncObjectForSyncSession(ISyncableObject syncObject) {
        syncObject.prepareForSession();
    }


    /**
     * Method to check whether any sync instance running is for passed object or not
     * @param syncObject to obtain information from
     * @return True or False based on whether the sync instance for the passed object or not
     */
    private boolean isSyncRunningForObject(ISyncableObject syncObject)
    {
        // A sync conflicts in three cases. The same name is already running. An object-level sync
        // finds its object service name registered. An object-service-level sync finds any of its
        // object names registered. Any other entry, including the setup marker, does not block.
        boolean result = false;

        String syncObjectName = syncObject.getFullyQualifiedName();

        // Check if sync is running for sync object or its related object service

        if (!runningSyncTasks.isEmpty() )
        {
            // Checks if sync is running for object
            if (runningSyncTasks.get(syncObjectName) != null) {
                result = true;
            }
            else
            {
                if (syncObject.getSyncLevel() == SyncLevel.Object) {
                    if( (runningSyncTasks.get(syncObject.getObjectServiceName()) != null)) {
                        result = true;
                    }
                }

                // Checks if sync is running for any object of the object service
                else if (syncObject.getSyncLevel() == SyncLevel.ObjectService)
                {
                    for(String objectName:syncObject.getObjectNames())
                    {
                        if(runningSyncTasks.get(objectName) != null)
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     *  Event handling for progress received on any filed task within Engine
     * @param taskEvent Event details that were reported for task
     */
    @Override
    public void taskEventReceived(TaskEvent taskEvent) {

        // Only Errored events are logged here. Cancelled and Ended events reach their handlers
        // without logging.
        if(taskEvent.getCurrentTaskState() == TaskState.Errored)
        {
            SyncLogger.getSharedInstance().logError("SyncEngine", "Task Error in " +taskEvent.getEventSourceTask()
                    + ": " + taskEvent.getErrorContext());
        }

        // If task was one which has ended , errored or cancelled --- unsubscribe for progress events
        if(taskEvent.getCurrentTaskState() == TaskState.Ended || taskEvent.getCurrentTaskState() == TaskState.Errored ||
                taskEvent.getCurrentTaskState() == TaskState.Cancelled) {

            // After a terminal state, the engine stops listening to that task so that no further
            // events reach it.
            taskEvent.getEventSourceTask().unsubscribeForTaskUpdates(this);
        }

        // This runs for every event, including non-terminal ones. The handler itself acts only on
        // terminal states of a SyncingTask.
        handlerForSyncingTask(taskEvent);
    }


    /**
     * MODULE: Data Wipe: Method to drop all application tables from Offline Objects database
     * @return Returns a boolean with value as true if database drop is successful. Returns false otherwise.
     * @throws OfflineObjectsException
     */
    public static boolean dropAllApplicationTables(HashMap<String, Object> options) throws OfflineObjectsException {
        Boolean isDropped;
        try {
            isDropped = KSSyncDatabaseHelper.dropAllTables(options);
            // The setup manager and the object service map are reset only after the tables are
            // actually dropped. When the drop returns false, both are left untouched and false is
            // returned.
            if (isDropped) {
                // Reset setup manager
                SetupManager.getSharedInstance().reset();
                // Flush object service data
                KSSDKObjectService.clearObjectServiceMap();
                SyncLogger.getSharedInstance().logInfo("dropAllApplications",
                        "Dropped all tables from database");

                return true;
            }
        } catch (OfflineObjectsException obe) {
            SyncLogger.getSharedInstance().logError("dropAllApplicationTables",
                    "Error while DROPPING Table");
            SyncLogger.getSharedInstance().logError("dropAllApplicationTables",
                    android.util.Log.getStackTraceString(obe));
            // The exception is logged and rethrown without resetting the setup manager or the
            // object service map.
            throw obe;
        }
        return isDropped;
    }


    /**
     *  Method to way listener for task completion and handle events to provide events to
     * provider user callbacks / perform db clean up / or executes error callbacks as
     * necessary.
     * @param taskEvent Event for which handling needs to be done
     */
    private void handlerForSyncingTask(TaskEvent taskEvent)
    {
        // Only syncing tasks are handled here. The setup marker is cleared separately through
        // setupTaskCompleted.
        if (taskEvent.getEventSourceTask() instanceof SyncingTask) {
            // If sync task is either errored, cancelled or ended successfully ---
            // Remove running syncing task from runningTask hashmap entry
            if(taskEvent.getCurrentTaskState() == TaskState.Ended ||
                    taskEvent.getCurrentTaskState() == TaskState.Errored ||
                    taskEvent.getCurrentTaskState() == TaskState.Cancelled ) {
                // Remove task instance from runningSyncTasks hashmap
                ISyncableObject syncObject = (ISyncableObject) taskEvent.getEventSourceTask().getInputContext().get("SyncObject");
                // The same monitor as startSyncingTaskForObject is used, so removal cannot
                // interleave with a start check.
                synchronized (this){
                    if(syncObject.getFullyQualifiedName() != null) {
                        // This removal runs before the completion handler is called below, so a
                        // handler that starts a new sync for the same object is not rejected with
                        // error 2461.
                        runningSyncTasks.remove(syncObject.getFullyQualifiedName());
                    }
                }
            }
            if(taskEvent.getCurrentTaskState() == TaskState.Cancelled)
            {
                handleCancellationForTask(taskEvent.getEventSourceTask());
            }
            else if(taskEvent.getCurrentTaskState() == TaskState.Errored)
            {
                handleErrorForTask(taskEvent.getEventSourceTask());
            }

            if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                handleSuccessForTask(taskEvent.getEventSourceTask());
            }
        }
    }


    /**
     * Setup completed
     */
    public synchronized void setupTaskCompleted()
    {
        // Clearing the marker lets the next setup call proceed. The method is synchronized so it
        // cannot interleave with the check in setup.
        runningSyncTasks.remove(runningTaskKeyForSetup);
    }


    /**
     * Method to handle errors and map them with expected error code to help client app end to identify
     * errors and perform customized actions
     * @param task Task that has errored
     */
    private static void handleErrorForTask(Task task)
    {

        OfflineObjectsException taskErrorException = errorFromErrorContext(task.getErrorContext());
        // Obtain the completion block from the task and execute it if possible
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");

        if(completionHandler != null) {
            // The result carries status -1. Errors of replayed cached uploads come first, then upload
            // and download errors, and "syncErrors" is added only when the list is non-empty.
            HashMap<String, Object> result = new HashMap<String, Object>(4);
            result.put("status", -1);

            // For sync errors additionally send error messages for both download and upload errors
            if (task instanceof SyncingTask) {
                // Each context value is cast to a list of maps without checking its type.
                List<HashMap<String, Object>> syncErrors = new ArrayList<HashMap<String, Object>>(4);
                syncErrors.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "cacheUploadErrors"));
                syncErrors.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "uploadErrors"));
                syncErrors.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "downloadErrors"));

                if (syncErrors.size() > 0) {
                    result.put("syncErrors", syncErrors);
                }
            }
            completionHandler.completion(result,taskErrorException);
        }
    }

    /**
     * Method for processing after sync operation is cancelled
     * @param task Task for cancelled
     */
    private static void handleCancellationForTask(Task task) {
        // Obtain the completion block from the task and execute it if possible
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if(completionHandler != null) {
            HashMap<String, Object> result = new HashMap<String, Object>(4);
            result.put("status", -1);

            // For sync errors additionally send error messages for both download and upload errors
            OfflineObjectsException taskErrors = errorFromErrorContext(task.getErrorContext());

            // For a cancelled task that is not a SyncingTask, the completion handler is never
            // called.
            if(task instanceof SyncingTask) {

                // The original task error is attached as the cause of the cancellation error, code
                // 2478.
                OfflineObjectsException error = new OfflineObjectsException(
                        2478, "OfflineObjectsError",
                        "Syncing operation has been cancelled", taskErrors);

                List<HashMap<String, Object>> syncErrors = new ArrayList<HashMap<String, Object>>(4);
                syncErrors.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "cacheUploadErrors"));
                syncErrors.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "uploadErrors"));
                syncErrors.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "downloadErrors"));
                if (syncErrors.size() > 0) {
                    result.put("syncErrors", syncErrors);
                }
                completionHandler.completion(result,error);

            }
        }
    }


    /**
     * Method to map errors to client defined error codes and classes.
     * @param errorContext Contains the error details from Core task
     * @return OfflineObjectException with exception object containing custom error codes
     */
    private static OfflineObjectsException errorFromErrorContext(Map<String, Object> errorContext) {
        OfflineObjectsException taskErrorException = SyncUtils.getSyncExceptionFromTaskErrorContext(errorContext);
        // When the context cannot be mapped to a specific error, a generic error 2912 is built
        // that carries the raw "ErrorContext" list.
        if(taskErrorException == null)
        {
            taskErrorException =  new OfflineObjectsException(
                    2912, "OfflineObjectsError",
                    "An internal error occurred", (ArrayList)errorContext.get("ErrorContext"));
        }
        return taskErrorException;
    }


    /**
     * Method to trigger completion handler after the sync for object is completed successfully
     * @param task Task for which success handler to be triggered
     */
    private static void handleSuccessForTask(Task task)
    {
        // Obtain the completion block from the task and execute it if possible
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");


        if(completionHandler != null) {

            HashMap<String, Object> result = new HashMap<String, Object>(4);
            if (task instanceof SyncingTask) {
                // A SyncingTask is expected to carry "syncStats" in its input context.
                Stats syncstats = (Stats) task.getInputContext().get("syncStats");

                //compute elapsed time and number of records synced before sending it as a callback
                long startTime =syncstats.getSyncStats().getStartTime();
                // Elapsed time is now minus the start time. For example, a start of 1000 ms and a
                // current time of 3500 ms gives 2500 ms.
                syncstats.getSyncStats().setSyncElapsedTime(  (System.currentTimeMillis() - startTime) );
                syncstats.getSyncStats().setNumberOfRecordsSynced();

                ISyncableObject syncableObject = (ISyncableObject) task.getInputContext().get("SyncObject");
                // The session-end notification is posted before the completion handler runs.
                SyncUtils.postSyncSessionEndEventNotification
                        (syncableObject,SyncSessionPhase.Sync,SyncSessionState.Ended,syncstats);
                result.put("syncStats", syncstats);

                List<HashMap<String, Object>> errorMessages = new ArrayList<HashMap<String, Object>>(4);
                errorMessages.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "cacheUploadErrors"));
                errorMessages.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "uploadErrors"));
                errorMessages.addAll(getSyncErrorsFromGivenContext(task.getOutputContext(), "downloadErrors"));
                if (errorMessages.size() > 0) {
                    result.put("syncErrors", errorMessages);
                }
            }
            // Status 0 is reported even when "syncErrors" is present. Per-record errors alone do
            // not turn success into failure.
            result.put("status", 0);

            completionHandler.completion(result,null);
        }
    }


    /**
     * This method will handle download response metadata received for a sync object
     * @param syncObject ISyncableObject to set downloadresponsemetadata on
     * @param downloadResponseMetadata IDownloadResponseMetadata set onto the offlineobjìect
     * @throws OfflineObjectsException
     */
    public static void  handleDownloadOnSyncObjectWithResponseMetadata(ISyncableObject syncObject,
                                                                                IDownloadResponseMetadata downloadResponseMetadata)throws OfflineObjectsException
    {
        long downloadProcessingStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("DownloadProcessing","Started");

        // Process the download response metdata
        MetadataUtils.checkForErrorsInMetadata(downloadResponseMetadata);

        // Log time
        SyncLogger.getSharedInstance().logPerformance("DownloadProcessingTime",
                PerformanceUtils.getElapsedTimeSince(downloadProcessingStartTime));
    }


    /** This method will handle upload response metadata received for a sync object
     *
     * @param syncObject ISyncableObject for which metadata needs to be set on
     * @param dataObjectsRequestedForUpload List of data objects for which upload request is sent
     * @param responseMetadata UploadResponseMetadata to be assigned for object
     * @throws OfflineObjectsException
     */

    public static void  handleUploadOnSyncObjectWithResponseMetadata(ISyncableObject syncObject, List<SDKObject> dataObjectsRequestedForUpload,
                                                                     UploadResponseMetadata responseMetadata)
            throws OfflineObjectsException
    {

        // With a null syncObject, nothing happens: the metadata is not checked for errors and no
        // upload handling runs.
        if (syncObject != null) {
            // Process the upload response metdata
            MetadataUtils.checkForErrorsInMetadata(responseMetadata);

            // Perform further actions on the object & the metadata
            syncObject.onObjectsUpload(dataObjectsRequestedForUpload, responseMetadata);
        }
    }


    /**
     * Helper method to extract List of SyncError message from upload and download operation Contexts
     * @param responseContext Task result for syncing task
     * @param contextKey Key for which context exists within Task response
     * @return List of Sync Errors as provided in context
     */
    private static List<HashMap<String, Object>> getSyncErrorsFromGivenContext(Map<String, Object> responseContext , String contextKey){
        // A missing key yields an empty list, so callers can call addAll without a null check.
        if(responseContext.containsKey(contextKey))
            return (List<HashMap<String, Object>>)responseContext.get(contextKey);
        else
            return new ArrayList<HashMap<String, Object>>(0);
    }

}
