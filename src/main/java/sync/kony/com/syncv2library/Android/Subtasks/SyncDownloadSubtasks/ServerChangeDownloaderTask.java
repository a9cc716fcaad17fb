/*
 * Task step for one download batch. execute builds the request through the sync object and posts
 * it asynchronously, recording timings in a fresh SyncBatch. The network callback hands the body
 * to parseResponse. A parsed batch goes into the output context with the DataDownload command,
 * batch number and stats, and then the task ends. A failure at any point raises an error instead.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Requests one download batch from the server and parses it. Any error, including an error
 * opstatus, ends the batch with that error.
 */
public class ServerChangeDownloaderTask extends Task {
    private ISyncableObject syncObject;
    /**
     * A new SyncBatch is created on every execute and shared with the callback, which writes the
     * network and parsing times.
     */
    private SyncBatch downloadStats;

    public ServerChangeDownloaderTask() {
        super("ServerChangeDownloaderTask");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Only presence is checked here; execute reads the object again itself.
        if (inputContext.get("SyncObject") == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        try {
            // Request creation time covers reading the inputs, the start notification and building
            // the request.
            long requestCreationStartTime = System.currentTimeMillis();
            syncObject = (ISyncableObject) inputContext.get("SyncObject");
            downloadStats = new SyncBatch();
            // Without downloadBatchNumber in the input, Constants.DEFAULT_BATCH_NUMBER is used.
            // The chosen number is echoed in the output context.
            Integer batchNumber = inputContext.containsKey("downloadBatchNumber") ? (Integer) inputContext.get("downloadBatchNumber") : Constants.DEFAULT_BATCH_NUMBER;
            StatsUtils.setBatchNumberForGivenBatch(downloadStats, batchNumber);
            SyncUtils.postDownloadStartEventNotification(syncObject, SyncSessionPhase.Download, SyncSessionState.Started, downloadStats);
            HashMap<String, Object> requestParams = syncObject.createDownloadRequest(inputContext);
            StatsUtils.setRequestCreationTime(downloadStats, PerformanceUtils.getElapsedTime(requestCreationStartTime));
            // Headers are optional in the request map, and an empty map is sent when they are
            // absent. The url, queryParams and requestBody entries are cast as they are, so a
            // missing entry passes null on.
            HashMap<String, String> headers = requestParams.containsKey("requestHeader") ? (HashMap<String, String>) requestParams.get("requestHeader") : new HashMap<String, String>(2);
            Map<String, Object> options = new HashMap<>(2);
            // The input's "context" entry, possibly null, goes to the network layer as the context
            // option.
            options.put("context", inputContext.get("context"));
            final long networkStartTime = System.currentTimeMillis();
            // The task's state changes only inside this callback, so on success execute returns
            // without ending the task.
            SyncNetworkUtils.POST((String) requestParams.get("url"), headers, (HashMap<String, String>) requestParams.get("queryParams"),
                    (String) requestParams.get("requestBody"), new INetworkSyncCallback() {
                        @Override
                        public void onNetworkResponseReceived(String response, OfflineObjectsException networkException) {
                            // Network time runs from just before POST to the callback and is
                            // recorded for failed requests as well.
                            StatsUtils.setNetworkDurationTime(downloadStats, PerformanceUtils.getElapsedTime(networkStartTime));
                            if (networkException != null) {
                                SyncLogger.getSharedInstance().logError("[ServerChangeDownloaderTask]", "Download failed for " + syncObject.getFullyQualifiedName() + ": " + networkException.getMessage());
                                raiseError(networkException);
                            } else {
                                parseResponse(response, batchNumber);
                            }
                        }
                    }, options);
        } catch (OfflineObjectsException exp) {
            // Failures while building or sending the request raise the error at once.
            SyncLogger.getSharedInstance().logError("[ServerChangeDownloaderTask]", "Error while creating download request: " + exp.getMessage());
            raiseError(exp);
        } catch (RuntimeException e) {
            // Any other runtime failure is wrapped as error 2460, keeping its message.
            raiseError(new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", e.getMessage()), e));
        }
    }

    private void parseResponse(String response, Integer batchNumber) {
        long parsingStartTime = System.currentTimeMillis();
        try {
            HashMap<String, Object> responseDictionary = syncObject.parseDownloadResponse(response, downloadStats);
            // A null parse result is treated as an unusable response and reported as error 2037.
            if (responseDictionary == null) {
                throw new OfflineObjectsException(2037, "OfflineObjectsError", "Network response is either null or invalid JSON");
            }
            StatsUtils.setResponseParsingTimeForGivenBatch(downloadStats, PerformanceUtils.getElapsedTime(parsingStartTime));
            // The parser's entries are copied first, so the command, batch number and stats keys
            // written after them win on a clash.
            outputContext.putAll(responseDictionary);
            outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataDownload);
            outputContext.put("downloadBatchNumber", batchNumber);
            outputContext.put("downloadStats", downloadStats);
        } catch (OfflineObjectsException exp) {
            raiseError(exp);
            return;
        } catch (RuntimeException e) {
            raiseError(new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in parsing download response: " + e.getMessage()), e));
            return;
        }
        // Progress is posted only for a parsed batch, just before the task ends.
        SyncUtils.postDownloadProgressEventNotification(syncObject, SyncSessionPhase.Download, SyncSessionState.InProgress, downloadStats);
        setState(TaskState.Ended);
    }
}
