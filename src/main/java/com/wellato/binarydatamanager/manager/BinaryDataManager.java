/*
 * Keeps one shared registry of download tasks, keyed by blob id, and sends each task's lifecycle
 * back to whoever asked for it. getBinary and createTask resolve a database record to a blob id
 * through DownloadTaskUtil. They build or reuse a DownloadTask and fill its input context with the
 * source fields, a file path under the app's blobs directory and any stored resume offsets.
 * getBinary starts the task at once; a task from createTask waits for startDownload or
 * resumeDownload. Each started task reports to taskEventReceived, which hands end, pause and
 * cancel events to handlers held in three per-blob maps and updates or clears the stored metadata.
 * setContext must be called first, because path building and every DownloadTaskUtil call use the
 * context.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.BaseException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ITaskListener so that each task started through executeDownloadTask reports its state
 * changes back to taskEventReceived.
 */
public class BinaryDataManager implements ITaskListener {

    /**
     * Maps a blob id to its task. An entry lives from creation until the task ends, errors or is
     * cancelled, so a second request for the same blob reuses the task instead of making another.
     */
    private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    /**
     * Handlers stored by startDownload and resumeDownload. postProcess takes each one out and
     * calls it once when the task ends or errors.
     */
    private HashMap<String, BinaryDataHandler> downloadCompleteHandlers = new HashMap<String, BinaryDataHandler>();
    /**
     * Handlers stored by pauseDownload. handlePauseEvent takes each one out and calls it when the
     * task reports Paused.
     */
    private HashMap<String, BinaryDataHandler> downloadPauseHandlers = new HashMap<String, BinaryDataHandler>();
    /**
     * Handlers stored by stopDownload. handleStopEvent takes each one out and calls it, either on
     * the Cancelled event or straight away for a task that is not running.
     */
    private HashMap<String, BinaryDataHandler> downloadCancelHandlers = new HashMap<String, BinaryDataHandler>();

    /**
     * Application context used for the package name in file paths and for every DownloadTaskUtil
     * call. It stays null until setContext runs.
     */
    private Context context;

    /**
     * Holder idiom: the JVM creates INSTANCE when the holder class is first initialised, which
     * happens on the first getInstance call, and class initialisation makes that creation
     * thread-safe.
     */
    private static class SingletonHelper {
        private static final BinaryDataManager INSTANCE = new BinaryDataManager();
    }

    public static BinaryDataManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to reach the manager.
     */
    private BinaryDataManager() {
    };

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Empties only the task registry. Handlers already stored in the three handler maps are left
     * in place.
     */
    public void clearBinaryDataManagerState() {
        BinaryLogger.logTrace("[BinaryDataManager clearBinaryDataManagerState] clearing tasks map ");
        clearTasksMap();
    }

    private void clearTasksMap() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * Creates or reuses a download task for the binary described by the options and starts it.
     *
     * @param downloadURL             service url to download the file
     * @param streaming               boolean to indicate for streaming task
     * @param options                 source database, table, binary column and primary keys of the binary
     * @param binaryDownloadCallbacks Callback to retrieve failures of the operation.
     */
    public void getBinary(final String downloadURL, final boolean streaming, final Map<String, Object> options,
            final IBinaryDownloadCallbacks binaryDownloadCallbacks) {
        // Each call does its work on a new thread, so the method returns at once and failures
        // arrive only through onDownloadFailure, with a null first and third argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads these option keys with plain casts. A value of another type throws
                // ClassCastException, which the BinaryDataException handler below does not catch.
                String dbName = (String) options.get("SourceDB");
                String tableName = (String) options.get("TableName");
                String binaryColumnName = (String) options.get("BinaryColumn");
                HashMap<String, String> pkTable = (HashMap<String, String>) options.get("PrimaryKeyTable");
                try {
                    // Resolves the record to its blob id. A null result means no row matched the
                    // primary keys, which is reported as error 5004.
                    String blobId = DownloadTaskUtil.checkAndCreateDownloadTask(context, dbName, tableName, binaryColumnName, pkTable);
                    if(blobId == null) {
                        BinaryDataException exception = new BinaryDataException(5004,
                            String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", pkTable), null);
                        throw exception;
                    }
                    // The URL is checked only after the lookup, so this error can carry the blob
                    // id.
                    if (downloadURL == null || downloadURL.length() == 0) {
                        throw new BinaryDataException(6005, "Missing server url", blobId);
                    }
                    // Locks the same monitor as the synchronized methods. The lookup in tasks, the
                    // insert and the start therefore happen as one step against other requests and
                    // against incoming task events.
                    synchronized (BinaryDataManager.this) {
                        DownloadTask downloadTask = null;
                        if(tasks.containsKey(blobId)) {
                            BinaryLogger.logDebug("Task for blobId " + blobId + " already exists..");
                            downloadTask = tasks.get(blobId);
                            // A task that is already running is rejected with 5006. A reused task
                            // in any other state gets its context refreshed below and goes to
                            // executeDownloadTask, which decides whether it may start.
                            if(downloadTask.getState() == TaskState.Started) {
                                BinaryLogger.logDebug("[BinaryDataManager createTask] Task State is " + downloadTask.getState() + " Returning!! for blobId " + blobId);
                                throw new BinaryDataException(5006,
                                    "Download Task is already started! ", blobId);
                            }
                        } else {
                            BinaryLogger.logDebug("creating download task for blobid " + blobId);
                            downloadTask = new DownloadTask(blobId);
                        }
                        // Writes BlobID, the non-null source fields and FilePath into the caller's
                        // own options map. The map must be mutable, and the putAll on the next
                        // line copies these entries into the task as well.
                        setDownloadConfig(options, dbName, tableName, binaryColumnName, pkTable, blobId);
                        downloadTask.getInputContext().putAll(options);
                        // These entries are written after the putAll, so they override any keys of
                        // the same name that came in with options.
                        downloadTask.getInputContext().put("Streaming", streaming);
                        downloadTask.getInputContext().put("applicationContext", context);
                        downloadTask.getInputContext().put("URL", downloadURL);
                        // Adds the stored byte offset and file size, so a blob that was partly
                        // downloaded can carry on from where it stopped.
                        setMetadataForDownload(dbName, blobId, downloadTask.getInputContext());
                        downloadTask.getInputContext().put("BinaryDownloadCallbacks", binaryDownloadCallbacks);
                        // The task is registered before it starts. Its end or cancel handling
                        // removes the entry, and that handling cannot run until this lock is
                        // released.
                        tasks.put(blobId, downloadTask);
                        executeDownloadTask(blobId, downloadTask);
                    }
                } catch(BinaryDataException bde) {
                    // The callback may be null. In that case a failure is only dropped.
                    if(null != binaryDownloadCallbacks)
                        binaryDownloadCallbacks.onDownloadFailure(null, bde, null);
                }
            }

        }).start();
    }

    /**
     * Creates or reuses a download task for the given binary record without starting it.
     *
     * @param dbname           source database of the binary
     * @param tableName        table holding the binary
     * @param binaryColumnName binary column of the table
     * @param pkTable          primary keys of the record
     * @param downloadConfig   configuration for the download
     * @param handler          Callback to retrieve result of the operation.
     */
    public void createTask(final String dbname, final String tableName, final String binaryColumnName, final HashMap<String, String> pkTable, final HashMap<String, Object> downloadConfig,
            final BinaryDataHandler handler) {
        // Same lookup and reuse as getBinary, but the task is only registered, not started. The
        // result goes to onCreateTask, with the blob id as the task name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String blobId = DownloadTaskUtil.checkAndCreateDownloadTask(context, dbname, tableName, binaryColumnName, pkTable);
                    if(blobId == null) {
                        BinaryDataException exception = new BinaryDataException(5004,
                            String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", pkTable), null);
                        throw exception;
                    }
                    synchronized (BinaryDataManager.this) {
                        DownloadTask task = null;
                        if (tasks.containsKey(blobId)) {
                            BinaryLogger.logDebug("Task for blobId " + blobId + " already exists..");
                            task = tasks.get(blobId);
                            // A running task cannot be set up again. Any other state is
                            // reconfigured and kept for a later startDownload.
                            if(task.getState() == TaskState.Started) {
                                BinaryLogger.logDebug("[BinaryDataManager createTask] Task State is " + task.getState() + " Returning!! for blobId " + blobId);
                                throw new BinaryDataException(5006,
                                    "Download Task is already started! ", blobId);
                            }
                        } else {
                            BinaryLogger.logDebug("creating download task for blobid " + blobId);
                            task = new DownloadTask(blobId);
                        }
                        // Changes the caller's downloadConfig in place (BlobID, source fields,
                        // FilePath), so it must be non-null and mutable before the putAll copies
                        // it.
                        setDownloadConfig(downloadConfig, dbname, tableName, binaryColumnName, pkTable, blobId);
                        Map<String, Object> inputContext = task.getInputContext();
                        inputContext.putAll(downloadConfig);
                        inputContext.put("applicationContext", context);
                        // Tasks set up here always have the integrity check turned off. getBinary
                        // sets this key only if its options carry it.
                        inputContext.put("disableIntegrityCheck", true);
                        tasks.put(blobId, task);
                    }
                    // The handler is called outside the lock, so its callback cannot block other
                    // manager calls that wait on this monitor.
                    invokeCreateTaskHandler(handler, blobId, true, null);
                } catch(BinaryDataException bde) {
                    HashMap<String, Object> error = getErrorContextFromException(bde);
                    // A failure passes a null task name and an error map holding errorCode and
                    // errorMessage.
                    invokeCreateTaskHandler(handler, null, false, error);
                }
            }
        }).start();
    }

    /**
     * Leaves null source fields unset, so values already in the map stay. FilePath is the blobs
     * directory plus the blob id: for package p.q and blob b7 it is /data/data/p.q/blobs/b7.
     */
    private void setDownloadConfig(Map<String, Object> downloadConfig, String dbname, String tableName, String binaryColumnName, HashMap<String, String> pkTable, String blobId)
            throws BinaryDataException {
        downloadConfig.put("BlobID", blobId);
        if(dbname != null)
            downloadConfig.put("SourceDB", dbname);
        if(tableName != null)
            downloadConfig.put("TableName", tableName);
        if(binaryColumnName != null)
            downloadConfig.put("BinaryColumn", binaryColumnName);
        if(pkTable != null)
            downloadConfig.put("PrimaryKeyTable", pkTable);
        String filePath = getFilePath(blobId);
        downloadConfig.put("FilePath", filePath);
    }

    /**
     * Looks up the local file path of a record on a background thread. binaryDataHandler is called
     * without a null check, so it must be non-null.
     */
    public void getBinaryDataFilePath(final String databaseName, final String tableName, final String binaryColumnName, final HashMap<String, String> primaryKeyTable,
            final BinaryDataHandler binaryDataHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BinaryLogger.logDebug(String.format(
                            "[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s", databaseName, tableName,
                            binaryColumnName, primaryKeyTable));
                    // Any failure from this lookup that comes as a BinaryDataException reaches the
                    // handler as success=false with an error map.
                    String filePath = DownloadTaskUtil.getFilePathForBinary(context, databaseName, tableName, binaryColumnName, primaryKeyTable);
                    BinaryLogger.logDebug("[BinaryDataManager getBinaryDataFilePath] filePath from DownloadTaskUtil is " + filePath);
                    binaryDataHandler.onFilePathReceived(true, filePath, null);
                } catch(BinaryDataException bde) {
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] caught exception  " + bde);
                    HashMap<String, Object> errorContext = getErrorContextFromException(bde);
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] errorContext received " + errorContext);
                    binaryDataHandler.onFilePathReceived(false, null, errorContext);
                }
            }
        }).start();
    }

    /**
     * Deletes a record's binary through DownloadTaskUtil on a background thread, passing options
     * through unchanged. binaryDataHandler must be non-null.
     */
    public void deleteBinaryObject(final String databaseName, final String tableName, final String binaryColumnName, final HashMap<String, String> primaryKeyTable,
            final HashMap<String, Object> options, final BinaryDataHandler binaryDataHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BinaryLogger.logDebug(String.format(
                            "[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s", databaseName, tableName,
                            binaryColumnName, primaryKeyTable));
                    HashMap<String, Object> deleteOperationResult = DownloadTaskUtil.checkAndDeleteBinaryObject(context, databaseName, tableName, binaryColumnName, primaryKeyTable, options);
                    // A success callback goes out only when the result map has entries. An empty
                    // result produces no callback at all.
                    if(deleteOperationResult.size() > 0) {
                        binaryDataHandler.onBinaryDeleteComplete(true, deleteOperationResult, null);
                    }
                } catch(BinaryDataException bde) {
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] caught exception  " + bde);
                    HashMap<String, Object> errorContext = getErrorContextFromException(bde);
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] errorContext received " + errorContext);
                    binaryDataHandler.onBinaryDeleteComplete(false, null, errorContext);
                }
            }
        }).start();
    }

    /**
     * The path ends with a slash so that a blob id can be appended directly. The directory is
     * created on first use.
     */
    private String getDirectoryPath() {
        String packageName = context.getPackageName();
        String directoryPath = String.format("/data/data/%s/blobs/", packageName);
        BinaryLogger.logDebug("[BinaryDataManager] Directory path for storing binaries " + directoryPath);
        File directory = new File(directoryPath);
        if(!directory.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            directory.mkdirs();
        }
        return directoryPath;
    }

    /**
     * Null blob ids are refused with 5005 before any path is built.
     */
    private String getFilePath(String blobId) throws BinaryDataException {
        if(blobId == null) {
            throw new BinaryDataException(5005, String.format("%s for startDownload", "Null value received for the binary operation "), null);
        }
        String filePath = String.format("%s%s", getDirectoryPath(), blobId);
        BinaryLogger.logDebug("[BinaryDataManager - getFilePath] File Path for the data persistent task " + filePath);
        return filePath;
    }

    /**
     * Copies resume information from the stored metadata into the task context. Both values are
     * read with Integer.parseInt, so they must be decimal int strings.
     */
    private void setMetadataForDownload(String dbname, String blobId, Map<String, Object> inputContext) throws BinaryDataException {
        HashMap<String, String> metadataForDownload = DownloadTaskUtil.getMetadataForBinaryDownload(context, dbname, blobId);
        // When the key is absent, any TotalBytesDownloaded already in the context is left as it
        // was.
        if(metadataForDownload.containsKey("TotalBytesDownloaded")) {
            int totalBytesDownloaded = Integer.parseInt(metadataForDownload.get("TotalBytesDownloaded"));
            inputContext.put("TotalBytesDownloaded", totalBytesDownloaded);
            BinaryLogger.logDebug("[BinaryDataManager setMetadataForDownload] totalBytesDownloaded so far " + totalBytesDownloaded);
        }
        if(metadataForDownload.containsKey("FileSize")) {
            int totalFileSize = Integer.parseInt(metadataForDownload.get("FileSize"));
            // Only a positive size is stored. A stored "0" leaves TotalFileSize unset or
            // unchanged.
            if(totalFileSize > 0) {
                inputContext.put("TotalFileSize", totalFileSize);
                BinaryLogger.logDebug("[BinaryDataManager setMetadataForDownload] totalFileSize is " + totalFileSize);
            }
        }
    }

    /**
     * Null-safe wrapper, so createTask can be called without a handler.
     */
    private void invokeCreateTaskHandler(BinaryDataHandler handler, String taskName, boolean isSuccessful, HashMap<String, Object> errorContext) {
        if(handler != null) {
            handler.onCreateTask(taskName, isSuccessful, errorContext);
        }
    }

    /**
     * Starts a task that createTask registered earlier. An unknown blob id gives 5003. Every
     * rejection reaches the handler as onDownloadComplete with success=false and an empty path.
     */
    public synchronized void startDownload(String blobId, BinaryDataHandler handler) {
        try {
            BinaryLogger.logDebug("[BinaryDataManager startDownload] starting download for blobId " + blobId);
            if(blobId == null) {
                throw new BinaryDataException(5005, String.format("%s for startDownload", "Null value received for the binary operation "), null);
            }
            DownloadTask task = tasks.get(blobId);
            if(task == null) {
                throw new BinaryDataException(5003,
                    String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }
            Map<String, Object> inputContext = task.getInputContext();
            String dbname = (String) inputContext.get("SourceDB");
            // Refreshes the offsets before each start, so progress saved since the task was
            // created is picked up.
            setMetadataForDownload(dbname, blobId, inputContext);
            // The handler is stored before the task starts, so postProcess can find it when the
            // end or error event arrives.
            downloadCompleteHandlers.put(blobId, handler);
            executeDownloadTask(blobId, task);
        } catch(BinaryDataException bde) {
            BinaryLogger.logError("[BinaryDataManager startDownload] Caught BinaryDataException " + bde);
            HashMap<String, Object> error = getErrorContextFromException(bde);
            if(handler != null) {
                handler.onDownloadComplete(blobId, false, "", error);
            }
        }
    }

    /**
     * Behaves like startDownload. canTaskBeStarted accepts Paused and Errored tasks, so a paused
     * or failed task can be run again here.
     */
    public synchronized void resumeDownload(String blobId, BinaryDataHandler handler) {
        try {
            if(blobId == null) {
                throw new BinaryDataException(5005, String.format("%s for resumeDownload", "Null value received for the binary operation "), null);
            }
            DownloadTask task = tasks.get(blobId);
            if(task == null) {
                throw new BinaryDataException(5003,
                    String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }
            Map<String, Object> inputContext = task.getInputContext();
            String dbname = (String) inputContext.get("SourceDB");
            setMetadataForDownload(dbname, blobId, inputContext);
            downloadCompleteHandlers.put(blobId, handler);
            executeDownloadTask(blobId, task);
        } catch(BinaryDataException bde) {
            HashMap<String, Object> error = getErrorContextFromException(bde);
            if(handler != null) {
                handler.onDownloadComplete(blobId, false, "", error);
            }
        }
    }

    /**
     * The state is checked before anything changes. The task is then scheduled, the manager
     * subscribes and only then does the task start, so no state event can fire before the listener
     * is attached.
     */
    private void executeDownloadTask(String blobId, DownloadTask task) throws BinaryDataException {
        if(!canTaskBeStarted(task)) {
            BinaryLogger.logDebug("[BinaryDataManager executeDownloadTask]Task State is " + task.getState() + " Returning!! for blobId " + blobId);
            throw new BinaryDataException(5006,
                "Download Task is already started! ", blobId);
        }
        task.scheduleTaskToStart();
        //Good to start the task
        BinaryLogger.logDebug("[BinaryDataManager executeDownloadTask] good state to start task " + task.getState() + " for blobId " + blobId);
        task.subscribeForTaskUpdates(this);
        task.start();
    }

    /**
     * NotStarted, Paused and Errored are the only states that may start. Started, Ended and
     * Cancelled all get 5006, even though its message speaks only of a started task.
     */
    private boolean canTaskBeStarted(DownloadTask task) {
        return ((task.getState() == TaskState.NotStarted || task.getState() == TaskState.Paused || task.getState() == TaskState.Errored));
    }

    /**
     * Pause is asked for here and confirmed later, through the Paused event that reaches
     * handlePauseEvent. The catch takes any BaseException, so errors thrown by task.pauseDownload
     * also reach the handler.
     */
    public void pauseDownload(String blobId, BinaryDataHandler handler) {
        try {
            if(blobId == null) {
                throw new BinaryDataException(5005, String.format("%s for pauseDownload", "Null value received for the binary operation "),
                    null);
            }
            DownloadTask task = tasks.get(blobId);
            if(task == null) {
                throw new BinaryDataException(5003,
                    String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }
            BinaryLogger.logDebug("[BinaryDataManager pauseDownload] taskState is " + task.getState() + " blobId " + blobId);
            // Only a running task can be paused. Every other state gives 5001, with the current
            // state in the message.
            if(task.getState() != TaskState.Started) {
                throw new BinaryDataException(5001, String
                    .format("%s for pauseDownload %s ", "Binary record is in invalid state to perform the operation ", task.getState()), blobId);
            }
            // Stored before pausing, so the Paused event finds the handler.
            downloadPauseHandlers.put(blobId, handler);
            task.pauseDownload();
        } catch(BaseException exp) {
            BinaryLogger.logError("[BinaryDataManager pauseDownload] - caught exception " + exp);
            HashMap<String, Object> error = getErrorContextFromException(exp);
            if(handler != null) {
                handler.onDownloadPaused(blobId, false, null, error);
            }
        }
    }

    public synchronized void stopDownload(String blobId, BinaryDataHandler handler) {
        // A null blobId finds no task in the HashMap, so it comes out as 5003 rather than 5005.
        DownloadTask task = tasks.get(blobId);
        try {
            if(task == null) {
                throw new BinaryDataException(5003,
                    String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }
            downloadCancelHandlers.put(blobId, handler);
            // A running task is cancelled and handled at its Cancelled event. A task that is not
            // running sends no such event, so it is detached and handled here at once.
            if(task.getState() == TaskState.Started) {
                task.stop();
            } else {
                task.unsubscribeForTaskUpdates(this);
                handleStopEvent(task);
            }
        } catch(BinaryDataException bde) {
            // On failure the handler is told once, and any cancel handler or task entry for this
            // blob id is dropped.
            HashMap<String, Object> error = getErrorContextFromException(bde);
            if(handler != null) {
                handler.onDownloadCancelled(blobId, false, error);
            }
            downloadCancelHandlers.remove(blobId);
            tasks.remove(blobId);
        }
    }

    /**
     * The errorMessage entry holds the exception's error domain, not its message text.
     */
    private HashMap<String, Object> getErrorContextFromException(BaseException bde) {
        HashMap<String, Object> error = new HashMap<String, Object>();
        error.put("errorCode", bde.getErrorCode());
        error.put("errorMessage", bde.getErrorDomain());
        return error;
    }

    /**
     * Synchronized on the same monitor as the entry points, so the handler maps and the task
     * registry change in a fixed order. Ended counts as success and Errored as failure. Every
     * other state is ignored.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        DownloadTask task = (DownloadTask) event.getEventSourceTask();
        if(isTaskCompleted(event)) {
            BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.." + task + " state " + event.getCurrentTaskState());
            postProcess(task, (event.getCurrentTaskState() == TaskState.Ended ? true : false));
        } else if(event.getCurrentTaskState() == TaskState.Paused) {
            handlePauseEvent(task);
        } else if(event.getCurrentTaskState() == TaskState.Cancelled) {
            handleStopEvent(task);
        }
    }

    private boolean isTaskCompleted(TaskEvent event) {
        return (event.getCurrentTaskState() == TaskState.Ended || event.getCurrentTaskState() == TaskState.Errored);
    }

    /**
     * Reads the source fields from the task's context, which setDownloadConfig filled when the
     * task was set up.
     */
    private void handleStopEvent(DownloadTask task) {
        String dbname = (String) task.getInputContext().get("SourceDB");
        String tablename = (String) task.getInputContext().get("TableName");
        String binaryColumnName = (String) task.getInputContext().get("BinaryColumn");
        String blobId = (String) task.getInputContext().get("BlobID");
        BinaryDataHandler handler = downloadCancelHandlers.get(blobId);
        // Handler and task are removed before the metadata is cleared. Even if clearing fails, the
        // blob is free for a fresh getBinary or createTask.
        downloadCancelHandlers.remove(blobId);
        tasks.remove(blobId);
        try {
            DownloadTaskUtil.clearBinaryMetadata(context, dbname, tablename, binaryColumnName, blobId);
            if(handler != null) {
                // Success is reported only after the stored metadata for the blob has been
                // cleared.
                handler.onDownloadCancelled(blobId, true, null);
            }
        } catch(BinaryDataException bde) {
            HashMap<String, Object> error = getErrorContextFromException(bde);
            if(handler != null) {
                handler.onDownloadCancelled(blobId, false, error);
            }
        }
    }

    /**
     * The task stays in tasks after a pause, so resumeDownload can find it and start it again.
     */
    private void handlePauseEvent(DownloadTask task) {
        String blobId = (String) task.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager handlePauseEvent] received pause event from task " + task + " for blobId " + blobId);
        BinaryDataHandler handler = downloadPauseHandlers.get(blobId);
        downloadPauseHandlers.remove(blobId);
        try {
            // Records the paused state and the local path before telling the handler. A failure
            // here goes to the handler as an error instead.
            updateBinaryMetadata(task, BinaryDataManagerConstants.DOWNLOAD_PAUSED);
            if(handler != null) {
                // The task's error context must hold an ArrayList under ErrorContext. An empty
                // list means the pause went through cleanly.
                if(((ArrayList) task.getErrorContext().get("ErrorContext")).size() == 0) {
                    // Copies the output context, so the handler gets its own map rather than the
                    // task's.
                    HashMap<String, Object> output = new HashMap<String, Object>(task.getOutputContext());
                    BinaryLogger.logDebug("[BinaryDataManager handlePauseEvent] Output Context for blobId " + blobId + " is " + output);
                    handler.onDownloadPaused(blobId, true, output, null);
                } else {
                    HashMap<String, Object> errorContext = new HashMap<String, Object>(task.getErrorContext());
                    BinaryLogger.logError("[BinaryDataManager handlePauseEvent] Error Context for blobId " + blobId + " is " + errorContext);
                    handler.onDownloadPaused(blobId, false, null, errorContext);
                }
            }
        } catch(BinaryDataException bde) {
            HashMap<String, Object> error = getErrorContextFromException(bde);
            if(handler != null) {
                handler.onDownloadPaused(blobId, false, null, error);
            }
        }
    }

    /**
     * Writes the state code and local path for the blob. localPath is an empty string when the
     * task output has no FilePath. The number of updated records is returned, and only a count of
     * 1 is logged.
     */
    private int updateBinaryMetadata(DownloadTask task, int state) throws BinaryDataException {
        String blobId = (String) task.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager updateBinaryMetadata] update for task " + task + " with state " + state);
        String filePath = "";
        if(task.getOutputContext().containsKey("FilePath")) {
            filePath = (String) task.getOutputContext().get("FilePath");
        }
        String dbname = (String) task.getInputContext().get("SourceDB");
        HashMap<String, String> valuesToBeUpdated = new HashMap<String, String>();
        valuesToBeUpdated.put("state", String.valueOf(state));
        valuesToBeUpdated.put("localPath", filePath);
        int recordsUpdated = DownloadTaskUtil.updateBinaryMetadata(context, dbname, blobId, valuesToBeUpdated);
        if(recordsUpdated == 1) {
            BinaryLogger.logDebug("State of the task with blob id " + blobId + "updated to state " + BinaryDataManagerConstants.states.get(state));
        }
        return recordsUpdated;
    }

    /**
     * Called for Ended (success) and Errored (failure). Both the stored state and the handler
     * result follow that flag.
     */
    private void postProcess(DownloadTask task, boolean isTaskSuccessful) {
        String blobId = (String) task.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager postProcess] task.. " + task + " with blobId " + blobId);
        int state;
        if(isTaskSuccessful) {
            state = BinaryDataManagerConstants.FILE_AVAILABLE;
        } else {
            state = BinaryDataManagerConstants.DOWNLOAD_ERRORED;
        }
        BinaryDataHandler handler = downloadCompleteHandlers.get(blobId);
        downloadCompleteHandlers.remove(blobId);
        // Removing the task here means a later startDownload for this blob gets 5003, while
        // getBinary or createTask builds a new task.
        tasks.remove(blobId);
        try {
            // The metadata is updated before the handler runs, so the handler already sees
            // FILE_AVAILABLE or DOWNLOAD_ERRORED stored.
            updateBinaryMetadata(task, state);
            if(handler != null) {
                // An empty ErrorContext list counts as success even on the success path. A
                // non-empty list reports failure with a copy of the task's error context.
                if(((ArrayList) task.getErrorContext().get("ErrorContext")).size() == 0) {
                //Successfully downloaded
                    if(task.getOutputContext() != null) {
                        BinaryLogger.logDebug("[BinaryDataManager postProcess] outputContext for download " + task.getOutputContext());
                        String filePath = (String) task.getOutputContext().get("FilePath");
                        handler.onDownloadComplete(blobId, true, filePath, null);
                    } else {
                        // With a null output context no callback is made, and the handler has
                        // already been removed.
                        BinaryLogger.logWarning("[BinaryDataManager postProcess] outputContext for download " + task.getName() + " is null");
                    }
                } else {
                //Error Context present
                    HashMap<String, Object> errorContext = new HashMap<String, Object>(task.getErrorContext());
                    handler.onDownloadComplete(blobId, false, null, errorContext);
                }
            }
        } catch(BinaryDataException bde) {
            // If the metadata update fails, the handler gets a failure with an empty path,
            // whatever the task's own result was.
            HashMap<String, Object> error = getErrorContextFromException(bde);
            if(handler != null) {
                handler.onDownloadComplete(blobId, false, "", error);
            }
        }
    }
}
