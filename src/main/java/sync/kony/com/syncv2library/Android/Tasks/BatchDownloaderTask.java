package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/**
 * Description: Composite task to plan the download batches and start the pull of individual batch
 */

public class BatchDownloaderTask extends AbstractLoopingTask {
    /**
     * Logging tag for debug output in transformInputContextForNextIteration.
     */
    private final String TAG = BatchDownloaderTask.class.getName();
    /**
     * Errors from every batch accumulate in this one list for the life of the task. It is
     * published as "downloadErrors" once the loop stops.
     */
    private final List<HashMap<String, Object>> downloadSyncErrors = new ArrayList<>(32);

    public BatchDownloaderTask(Task syncDownloadTask) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(syncDownloadTask);
    }

    /**
     * Description: Override of Superclass method to decide whether the subtask should be iterated again
     * <p>
     * Parameters: {@link TaskState}: TaskState of the Subtask
     *
     * @return boolean shouldIterate
     */
    @Override
    protected boolean shouldIterate(TaskState taskState) {
        boolean shouldIterate = false;
        if (super.shouldIterate(taskState)) {
            // Errors are gathered before deciding, so the batch that errored also contributes its
            // errors.
            accumulateDownloadBatchSyncErrors();
            // An errored batch ends the loop even when the server reported more records.
            if (taskState == TaskState.Errored) {
                SyncLogger.getSharedInstance().logDebug("BatchDownloaderTask::shouldIterate", "Previous batch errored, terminating the current download batch");
            } else if (outputContext.containsKey("hasMoreRecords")) {
                shouldIterate = (boolean) outputContext.get("hasMoreRecords");
            }
            // The accumulated list is published only on the final pass, when no further batch
            // follows.
            if (!shouldIterate) {
                outputContext.put("downloadErrors", downloadSyncErrors);
            }
        }
        return shouldIterate;
    }

    /**
     * Description: Transforms the input context for next download batch
     */
    @Override
    protected void transformInputContextForNextIteration() {
        if (outputContext.containsKey("downloadBatchNumber")) {
            // The next batch number is one past the finished batch, e.g. 3 becomes 4. If the key
            // is missing, the input keeps its previous value.
            inputContext.put("downloadBatchNumber", (Integer) outputContext.get("downloadBatchNumber") + 1);
        }

        if (outputContext.containsKey("batch_context")) {
            inputContext.put("batch_context", outputContext.get("batch_context"));
            SyncLogger.getSharedInstance().logDebug(TAG + " BATCH_CONTEXT: ", (String) inputContext.get("batch_context"));
        } else {
            // Without a batch context the next request has no delta context, so the loop stops
            // with error 2404: the caller of this method turns what it throws into this task's
            // error and starts no further batch.
            throwUnchecked(new OfflineObjectsException(2404, "OfflineObjectsError", "No delta context found while creating download request for the given object service"));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Description: Override of the Superclass method; errors in the subtasks are not treated as success
     *
     * @return boolean
     */
    @Override
    protected boolean treatErrorAsSuccess() {
        return false;
    }

    /**
     * Reads only the first SyncDownloadTask among the subtasks; the break skips any later ones.
     */
    private void accumulateDownloadBatchSyncErrors() {
        List<Task> subTask = this.getSubTasks();
        for (int i = 0; i < subTask.size(); i++) {
            Task taskEvent = subTask.get(i);
            if (!(taskEvent instanceof SyncDownloadTask)) {
                continue;
            }
            if (taskEvent.getOutputContext().containsKey("downloadBatchErrors")) {
                downloadSyncErrors.addAll((List<HashMap<String, Object>>) taskEvent.getOutputContext().get("downloadBatchErrors"));
            }
            break;
        }
    }
}
