/*
 * Builds the composite task that pushes one syncable object's client changes to the server. The
 * constructor seeds the input context with the object, a default batch number and a default last
 * RSN, then adds three subtasks. It chains them so the change uploader runs before the delegate
 * invoker, which runs before the change committer. Any task-framework exception raised while
 * wiring the subtasks is rethrown as OfflineObjectsException code 2906, with the original
 * exception as its cause.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.Arrays;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDelegateInvokerTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.ClientChangeUploaderTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.UploadChangesCommitterTask;

/**
 * Description: Composite task to push the client changes to the server
 */

public class SyncUploadTask extends Task {
    public SyncUploadTask(ISyncableObject syncObject) throws OfflineObjectsException {
        super("SyncUploadTask");
        try {
            getInputContext().put("SyncObject", syncObject);
            getInputContext().put("uploadBatchNumber", Constants.DEFAULT_BATCH_NUMBER);
            // Only a default: SyncingTask puts the object service's recorded last RSN under the
            // same key on the wrapping BatchUploaderTask.
            getInputContext().put("lastRSNOfUploadPayload", Constants.DEFAULT_RSN_OF_PREVIOUS_BATCH);
            this.setupSubTasks();
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException | InvalidSubtaskException | CyclicDependencyException exception) {
            // Five different framework failures all collapse into the single error code 2906, so
            // callers cannot tell them apart by code.
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Invalid value for parameters while setting up tasks", exception);
        }
    }

    private void setupSubTasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException, CyclicDependencyException {
        ClientChangeUploaderTask clientChangeUploaderTask = new ClientChangeUploaderTask();
        SyncDelegateInvokerTask syncDelegateInvokerTask = new SyncDelegateInvokerTask();
        UploadChangesCommitterTask uploadChangesCommitterTask = new UploadChangesCommitterTask();
        this.addSubTasks(Arrays.asList(new Task[]{clientChangeUploaderTask, syncDelegateInvokerTask, uploadChangesCommitterTask}));
        // Two dependencies make a strict chain; adding a subtask without a dependency would leave
        // its order relative to the others unset.
        this.addDependencyBetween(clientChangeUploaderTask, syncDelegateInvokerTask);
        this.addDependencyBetween(syncDelegateInvokerTask, uploadChangesCommitterTask);
    }
}
