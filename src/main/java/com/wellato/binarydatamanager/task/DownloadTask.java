/*
 * Runs one download as a parent over two subtasks: a NetworkTask that fetches chunks and a
 * DataPersistenceTask (dpTask) that consumes them. execute subscribes dpTask to the NetworkTask's
 * updates before the framework's execute runs. This task reacts only to dpTask events: an error is
 * handled with dpTask as source, and an end copies dpTask's outputs and picks the final state from
 * the NetworkTask's state. stop and pauseDownload act on the NetworkTask, and their effect reaches
 * this task through dpTask.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.BaseException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.security.InvalidParameterException;
import java.util.UnknownFormatConversionException;

public class DownloadTask extends Task {

    private NetworkTask networkTask;
    private DataPersistenceTask dpTask;

    private String blobId = null;

    /**
     * Subtask names derive from the given name, e.g. "dl1" gives "dl1_networkTask" and
     * "dl1_dataPersistenceTask"; a failure to add either subtask raises error 5006.
     */
    public DownloadTask(String taskName) {
        super(taskName);
        String networkTaskName = String.format("%s_%s", taskName, "networkTask");
        String dataPersistenceTaskName = String.format("%s_%s", taskName, "dataPersistenceTask");
        networkTask = new NetworkTask(networkTaskName);
        dpTask = new DataPersistenceTask(dataPersistenceTaskName);

        try {
            addSubTask(dpTask);
            addSubTask(networkTask);
            BinaryLogger.logInfo("[DownloadTask] ->" + " Added networkTask and dataPersistenceTasks to the DownloadTask");
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException
                | InvalidSubtaskException e) {
            e.printStackTrace();
            BinaryDataException bde = new BinaryDataException(5006,
                    "Download Task is already started! ", e, null);
            raiseError(bde);
        }
    }

    /**
     * Subscribing first means dpTask is already listening when super.execute() runs.
     */
    @Override
    public void execute() {
        setUpListeners();
        BinaryLogger.logInfo("[DownloadTask execute]" + " - Firing off the Download task.. ");
        super.execute();// Last
    }
     
    /**
     * Only BlobID is checked here, and a non-String value is rejected before it is cast.
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {
        if (inputContext == null || inputContext.size() == 0)
            throw new InvalidTaskInputException(
                    new NullPointerException("Null or empty inputContext for " + getClass().getName()));
        if (!inputContext.containsKey("BlobID")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
        }

        Object val = inputContext.get("BlobID");
        if (!(val instanceof String)) {
            throw new InvalidTaskInputException(
                    new UnknownFormatConversionException("The value of BlobID is not a String"));
        }
        unpackInputContext();
    }

    private void unpackInputContext() {
        blobId = (String) inputContext.get("BlobID");
    }

    /**
     * Cancels only the NetworkTask; dpTask reacts by clearing its queue, and if dpTask then ends,
     * handleDownloadTaskEndedEvent maps the Cancelled network state onto this task.
     */
    public void stop() {
        BinaryLogger.logInfo("[DownloadTask stop]" + " - Stopping the Download task.. ");
        networkTask.cancel();
    }
    
    /**
     * Pauses only a running network task, which then requests no further chunk. dpTask reacts to
     * the Paused event, and this task then follows from dpTask ending.
     */
    public void pauseDownload() {
        if (networkTask.getState() == TaskState.Started) {
            networkTask.pause();
        }
    }

    private void setUpListeners() {
        BinaryLogger.logInfo("[DownloadTask setUpListeners]" + " -> " + "Registering DataPersistenceTask as listener to NetworkTask..");
        networkTask.subscribeForTaskUpdates(dpTask);
    }

    /**
     * Errored goes to handleTaskError, which sees the network error dpTask copied into its own
     * error context; Ended copies dpTask's outputs before the final state is set. Other states are
     * ignored.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        if (event != null) {
            Task sourceTask = event.getEventSourceTask();
            if (sourceTask instanceof DataPersistenceTask) {
                if(event.getCurrentTaskState() == TaskState.Errored) {
                    BinaryLogger.logDebug( "[DownloadTask taskEventReceived] DataPersistenceTask got errored " + sourceTask);
                    BinaryLogger.logDebug( "[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());
                    handleTaskError(sourceTask);
                }else if (event.getCurrentTaskState() == TaskState.Ended) {
                    outputContext.putAll(event.getOutputContext());
                    BinaryLogger.logDebug( "[DownloadTask taskEventReceived] DataPersistenceTask got ended " + sourceTask);
                    BinaryLogger.logDebug( "[DownloadTask taskEventReceived] Received " + networkTask.getState() + " state for networktask !!");
                    handleDownloadTaskEndedEvent(event);
                }

            }
        }
    }

    /**
     * Maps the NetworkTask's state at the time dpTask ended: Paused and Cancelled pass through,
     * Errored becomes an error with dpTask as source, and any state not listed leaves this task
     * unchanged.
     */
    private void handleDownloadTaskEndedEvent(TaskEvent event) {
        Task sourceTask = event.getEventSourceTask();
        switch (networkTask.getState()) {
            case Paused:
                setState(TaskState.Paused);
                break;
            case Cancelled:
                setState(TaskState.Cancelled);
                break;
            case Errored:
                BinaryLogger.logDebug( "[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());
                handleTaskError(sourceTask);
                break;
            // dpTask ends by itself once it has the last chunk, which the NetworkTask publishes
            // just before it sets Ended: a NetworkTask still Started here has finished the file.
            case Started:
            case Ended:
                BinaryLogger.logDebug( "[DownloadTask taskEventRecevied]" + " Download Task completed.." + event.getOutputContext());
                setState(TaskState.Ended);
                break;
            default:
                break;
        }
    }

    /**
     * Only the state is reset; subtasks, listeners and blobId are kept.
     */
    public void scheduleTaskToStart(){
        setState(TaskState.NotStarted);
    }
}
