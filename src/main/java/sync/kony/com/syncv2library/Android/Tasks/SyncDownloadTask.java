/*
 * Runs one download pass for a syncable object as a parent task that owns three subtasks. The
 * constructor puts the object and the starting batch number into the parent's input context. It
 * then registers the subtasks and links them so they run as download, then delegate invocation,
 * then commit. Any framework error raised while wiring them surfaces as one
 * OfflineObjectsException with code 2906.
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
import sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks.DownloadChangesCommitterTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks.ServerChangeDownloaderTask;

/**
 * Description: Composite task to pull one batch of server changes and persist them
 */
public class SyncDownloadTask extends Task {

    /**
     * The constructor fills the input context before calling setupSubTasks, so both keys are in
     * place by the time any subtask is attached.
     */
    public SyncDownloadTask(ISyncableObject syncObject) throws OfflineObjectsException {
        super("SyncDownloadTask");
        try {
            getInputContext().put("SyncObject", syncObject);
            // Every new task starts at Constants.DEFAULT_BATCH_NUMBER; no later batch number is
            // set in this class.
            getInputContext().put("downloadBatchNumber", Constants.DEFAULT_BATCH_NUMBER);
            this.setupSubTasks();
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException | InvalidSubtaskException | CyclicDependencyException exception) {
            // All five wiring exceptions collapse into one code, 2906, and the original exception
            // is kept as the cause.
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Invalid value for parameters while setting up tasks", exception);
        }
    }

    /**
     * Download, then delegate invocation, then commit. The committer also depends on the
     * downloader, whose output (parsed objects and delta context) it persists.
     */
    private void setupSubTasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException, CyclicDependencyException {
        ServerChangeDownloaderTask serverChangeDownloaderTask = new ServerChangeDownloaderTask();
        SyncDelegateInvokerTask syncDelegateInvokerTask = new SyncDelegateInvokerTask();
        DownloadChangesCommitterTask downloadChangesCommitterTask = new DownloadChangesCommitterTask();
        // All three subtasks must be registered with the parent before addDependencyBetween can
        // link any two of them.
        this.addSubTasks(Arrays.asList(new Task[]{serverChangeDownloaderTask, syncDelegateInvokerTask, downloadChangesCommitterTask}));
        this.addDependencyBetween(serverChangeDownloaderTask, syncDelegateInvokerTask);
        this.addDependencyBetween(syncDelegateInvokerTask, downloadChangesCommitterTask);
        // The two edges above already order the committer after the downloader; this edge also
        // records the committer's direct reliance on the downloader.
        this.addDependencyBetween(serverChangeDownloaderTask, downloadChangesCommitterTask);
    }
}
