/*
 * Runs one upload subtask batch by batch, deciding after each batch whether another should run and
 * copying the batch number, last RSN and hierarchy context from this task's output into the next
 * batch's input. After each valid batch it adds the upload subtask's per-record sync errors to a
 * list that grows across batches, and it publishes that list as "uploadErrors" whenever it decides
 * to stop. shouldIterate sets isCompleteFailure and doSyncErrorsExist, and treatErrorAsSuccess and
 * isBatchFailedWithFatalError read them, so their answers depend on the batches already judged.
 */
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
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Description: Composite task to plan the upload batches and start the push of individual batch
 */
public class BatchUploaderTask extends AbstractLoopingTask {
    /**
     * Holds the errors of all batches so far; the same list object is put under "uploadErrors"
     * each time looping stops.
     */
    private final List<HashMap<String, Object>> uploadSyncErrors = new ArrayList<>(32);
    /**
     * Starts true, so if no batch has ended normally, errors are not treated as success; an Ended
     * batch clears it and a fatal error sets it again.
     */
    private boolean isCompleteFailure = true;
    /**
     * Reset at the start of each accumulation, so it describes only the batch just finished.
     */
    private boolean doSyncErrorsExist = false;

    public BatchUploaderTask(Task syncUploadTask) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(syncUploadTask);
    }

    /**
     * Description: Override of the Superclass method to consider the errors in the subtasks
     *
     * @return boolean
     */
    @Override
    protected boolean treatErrorAsSuccess() {
        // Example: batch 1 Ended, then batch 2 Errored only with code 2038 while sync errors
        // exist, so the flag stays false and the error counts as success.
        return !isCompleteFailure;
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
            // A batch with no "uploadStats", or an empty batch after the first, skips all
            // bookkeeping and stops the loop.
            if (this.isValidBatch()) {
                accumulateUploadBatchSyncErrors();

                if(doSyncErrorsExist) {
                    SyncLogger.getSharedInstance().logDebug("KSBatchUploadertask::shouldIterate", "Ignoring SyncErrors in current batch");
                }

                // A missing "hasMoreRecords" leaves shouldIterate false, so the loop stops.
                if (outputContext.containsKey("hasMoreRecords")) {
                    shouldIterate = (boolean) outputContext.get("hasMoreRecords");
                }
                if (taskState == TaskState.Ended) {
                    isCompleteFailure = false;
                } else if (taskState == TaskState.Errored && this.isBatchFailedWithFatalError()) {
                    shouldIterate = false;
                    isCompleteFailure = true;
                    SyncLogger.getSharedInstance().logDebug("KSBatchUploadertask::shouldIterate", "Error in the current batch, aborting the sync");
                }
            }
        }
        // Runs on every stop path, including when the base class or isValidBatch refused another
        // iteration.
        if(!shouldIterate) {
            outputContext.put("uploadErrors", uploadSyncErrors);
        }
        return shouldIterate;
    }

    /**
     * Description: Transforms the input context for next upload batch
     */
    @Override
    protected void transformInputContextForNextIteration() {
        if (outputContext.containsKey("uploadBatchNumber")) {
            // The next batch number is the finished one plus one, e.g. 3 becomes 4.
            inputContext.put("uploadBatchNumber", (Integer) outputContext.get("uploadBatchNumber") + 1);
        } else {
            SyncLogger.getSharedInstance().logWarning("KSBatchUploadertask", "The key UploadBatchNumber not found in the output context for KSBatchUploadertask");
        }

        // These two keys are copied only when present; otherwise the input keeps its earlier
        // value.
        if (outputContext.containsKey("lastRSNOfPreviousBatch")) {
            inputContext.put("lastRSNOfPreviousBatch", outputContext.get("lastRSNOfPreviousBatch"));
        }

        if (outputContext.containsKey("hierarchyContext")) {
            inputContext.put("hierarchyContext", outputContext.get("hierarchyContext"));
        }
    }

    private void accumulateUploadBatchSyncErrors() {
        List<Task> subTask = this.getSubTasks();
        doSyncErrorsExist = false;
        // Only the first SyncUploadTask among the subtasks is read; the break ends the loop after
        // it.
        for (int i = 0; i < subTask.size(); i++) {
            Task taskEvent = subTask.get(i);
            if (!(taskEvent instanceof SyncUploadTask)) {
                continue;
            }
            if (taskEvent.getOutputContext().containsKey("uploadBatchErrors")) {
                List<HashMap<String, Object>> syncErrors = (List<HashMap<String, Object>>) taskEvent.getOutputContext().get("uploadBatchErrors");
                // An empty error list is still appended but does not mark the batch as having sync
                // errors.
                if(syncErrors.size() > 0) {
                    doSyncErrorsExist = true;
                }
                uploadSyncErrors.addAll(syncErrors);
            }
            break;
        }
    }

    private boolean isValidBatch() {
        boolean isValid = true;
        if (outputContext.containsKey("uploadStats")) {
            SyncBatch syncBatch = (SyncBatch) outputContext.get("uploadStats");
            // Batch 1 with zero records is valid, so a first upload with nothing to send still
            // counts; batch 2 with zero records is not.
            if (syncBatch.getBatchNumber() != 1 && syncBatch.getNumberOfRecords() == 0) {
                isValid = false;
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Reads only the first error in "ErrorContext" of the first SyncUploadTask. It is fatal unless
     * this batch has sync errors and the code is 2038, e.g. code 2038 with no sync errors is still
     * fatal.
     */
    private boolean isBatchFailedWithFatalError() {
        boolean hasFatalError = false;
        List<Task> subTask = this.getSubTasks();
        for (int i = 0; i < subTask.size(); i++) {
            Task taskEvent = subTask.get(i);
            if (!(taskEvent instanceof SyncUploadTask)) {
                continue;
            }
            List<Throwable> errors = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
            if (errors.size() != 0) {
                OfflineObjectsException error = (OfflineObjectsException) errors.get(0);
                if(!doSyncErrorsExist || error.getErrorCode() != 2038) {
                    hasFatalError = true;
                }
            }
            break;
        }
        return hasFatalError;
    }
}
