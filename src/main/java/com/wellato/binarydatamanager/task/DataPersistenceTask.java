/*
 * Receives chunks published by a NetworkTask and either hands each one to the caller's streaming
 * callback or queues it for a background thread that appends it to a file. validateInput checks
 * the BlobID and FilePath inputs, then unpacks them and starts the DataPersisterThread, so execute
 * has nothing left to do. taskEventReceived feeds chunkQueue under this task's lock, and the
 * thread drains it with take(). A chunk with an empty buffer is the end marker: the thread then
 * sets the outputs and final state, and after a cancel deletes the file when not streaming. Each
 * NetworkTask state change to Ended, Paused, Cancelled or Errored enqueues that marker.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.FileHandler;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataPersistenceTask extends Task {

    /**
     * Hand-off between the event side and the persister thread, holding file chunks in arrival
     * order plus end markers.
     */
    private BlockingQueue<Chunk> chunkQueue = new LinkedBlockingQueue<Chunk>();
    private String blobID;
    /**
     * Size reported by the source task as TotalFileSize; it is 0 until the first chunk is handled,
     * and each end marker carries its current value.
     */
    private int fileSize = 0;
    private boolean streaming = false;
    private String filePath;
    private IBinaryDownloadCallbacks binaryDownloadCallbacks = null;
    private FileHandler fileHandler;

    /**
     * A chunk arriving with the same end byte as the last accepted one is dropped as a repeat, so
     * the Ended case cannot handle again a DataChunk already taken by a context-change event.
     */
    private int lastHandledChunkEndByte = -1; // Initialized to a negative value which is invalid for endByte of a
                                              // chunk.
    private int totalBytesWritten = 0;
    /**
     * Sum of buffer lengths of accepted chunks, streamed or queued; endTask treats 0 as an empty
     * response and otherwise reports it as TotalBytesDownloaded.
     */
    private int totalBytesDownloaded;
    private DataPersisterThread dataPersisterThread;

    public DataPersistenceTask(String taskName) {
    	
        super(taskName);
    }


    
    @Override
    public void execute() {
        // The persister thread, started with its fileHandler by validateInput, does the work.
    }

    
    /**
     * Both keys must be present and hold Strings before unpackInputContext runs, so its casts of
     * BlobID and FilePath cannot fail; Streaming and BinaryDownloadCallbacks are optional and are
     * not checked.
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {

        if (inputContext == null || inputContext.size() == 0)
            throw new InvalidTaskInputException(
                    new NullPointerException("Null or empty input context for " + getClass().getName()));
        if (!inputContext.containsKey("BlobID")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
        }
        if(!inputContext.containsKey("FilePath")) {
        	 throw new InvalidTaskInputException(new InvalidParameterException("Could not find FilePath"));
        }
        Object val = inputContext.get("BlobID");
        if (!(val instanceof String)) {
            throw new InvalidTaskInputException(
                    new UnknownFormatConversionException("The value of BlobID is not a String"));
        }
        val = inputContext.get("FilePath");
        if(!(val instanceof String)) {
        	 throw new InvalidTaskInputException(
                     new UnknownFormatConversionException("The value of FilePath is not a String"));
           }

        unpackInputContext();
    }

    private void unpackInputContext() {
        BinaryLogger.logTrace("[DataPersistenceTask - unpackInputContext] Unpacking the input context..");
        Map<String, Object> config = new HashMap<String, Object>(inputContext);
        blobID = (String) config.get("BlobID");
        filePath= (String)config.get("FilePath");
        if (config.containsKey("Streaming")) {
            // Streaming must hold a Boolean when present; when absent the field keeps false and
            // chunks go to the file.
            streaming = (boolean) config.get("Streaming");
        }
        // Use the caller-supplied download callbacks, if any
        if (config.containsKey("BinaryDownloadCallbacks")) {
            binaryDownloadCallbacks = (IBinaryDownloadCallbacks) config
                    .get("BinaryDownloadCallbacks");
        }
        // The thread writes through fileHandler and blocks in take() until the first chunk or end
        // marker arrives, which may come before execute() runs.
        fileHandler = new FileHandler(filePath);
        dataPersisterThread = new DataPersisterThread();
        dataPersisterThread.start();
    }

    /**
     * Builds the chunk the persister thread takes as the end marker.
     */
    private Chunk getEmptyChunk() {
        return new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, fileSize);
    }

    /**
     * Null chunks and repeats are dropped before any counter changes. In streaming mode the chunk
     * goes straight to onStreamDownloadCompleted and nothing is queued, so the thread only ever
     * sees an end marker. A queueing failure raises error 11001 and enqueues an end marker without
     * updating the counters.
     */
    private synchronized void handleChunkData(Chunk chunkData, Task sourceTask) {

        if (chunkData == null) {
            BinaryLogger.logWarning("Received ChunkData null from NetworkTask");
            return;
        }
        if (chunkData.getEndByte() == lastHandledChunkEndByte) {
            BinaryLogger.logDebug("Already processed chunk received");
            return;
        }

        // Stays false in streaming mode, so onChunkDownloadCompleted below fires only for queued
        // chunks.
        boolean chunkSaved = false; // is chunk persisted in memory
        if (streaming) {
            BinaryLogger.logDebug("[Streaming = TRUE] Sending chunk to callback method");
            if (binaryDownloadCallbacks != null)
                binaryDownloadCallbacks.onStreamDownloadCompleted(blobID,
                        chunkData, (HashMap<String, String>) inputContext.get("Context"));
            else {
                BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
            }
        } else {
            Exception exceptionWhileSavingChunk = null;
            BinaryLogger.logDebug("[Streaming = FALSE] Handling chunk in memory");
            try {
                chunkSaved = chunkQueue.offer(chunkData);
            } catch (Exception exp) {
                exceptionWhileSavingChunk = exp;
            }
            if (!chunkSaved) {
                BinaryLogger.logFatal(String.format("Chunk data lost while queueing, queued %s bytes", lastHandledChunkEndByte));
                handleChunkDataLoss(chunkData, exceptionWhileSavingChunk);
                /*
                 * Chunk lost in queueing. Offer an empty chunk so that the persister thread ends.
                 */
                chunkQueue.offer(getEmptyChunk());
                return;
            }

        }

        lastHandledChunkEndByte = chunkData.getEndByte();
        totalBytesDownloaded = totalBytesDownloaded + chunkData.getChunkBuffer().length;
        BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived]" + " Added chunk with offset "
                + chunkData.getOffset() + " to the chunkQueue..");
        // Refreshed on every accepted chunk, after queueing, so the end marker built below carries
        // the current size; the cast needs TotalFileSize to be an Integer.
        fileSize = (int) sourceTask.getOutputContext().get("TotalFileSize");
        if (chunkSaved) {
            if (binaryDownloadCallbacks != null)
                binaryDownloadCallbacks.onChunkDownloadCompleted(blobID, totalBytesDownloaded, fileSize,
                        (HashMap<String, String>) inputContext.get("Context"));
            else {
                BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
            }
        }

        /**
         * The source task may set a downloadComplete flag in its outputContext.
         * End the thread once the whole file is downloaded or the flag is set.
         */
        
        boolean isDownloadComplete = false;
        if (sourceTask.getOutputContext().containsKey("IsDownloadComplete")) {
            isDownloadComplete = (boolean) sourceTask.getOutputContext().get("IsDownloadComplete");
        }
        // Example: with TotalFileSize 1000, a chunk ending at byte 1000 queues the marker; one
        // ending at 600 does not unless IsDownloadComplete is true.
        if (fileSize == chunkData.getEndByte() || isDownloadComplete) {
            BinaryLogger.logDebug(
                    "[DataPersistenceTask - taskEventReceived] Total file size is downloaded or " + "recevied downloadComplete flag.");
            chunkQueue.offer(getEmptyChunk());
        }
    }

    /**
     * An event whose previous and current states match is taken as an output-context change
     * carrying a new DataChunk; any other event is a state change, dispatched on the source task's
     * current state rather than the event's.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {

        if (event != null) {
            Task sourceTask = event.getEventSourceTask();
            if (sourceTask instanceof NetworkTask) {
                if (isContextChangedEvent(event)) {
                    Chunk chunkData = (Chunk) sourceTask.getOutputContext().get("DataChunk");
                    ((NetworkTask) sourceTask).chunkTaken();
                    handleChunkData(chunkData, sourceTask);
                } else {
                    BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] state received from network task " + event.getCurrentTaskState());
                    switch (sourceTask.getState()) {
                        // If the final DataChunk was already taken by a context-change event, its
                        // repeated end byte makes handleChunkData drop it; the marker is queued
                        // here even when handleChunkData queued one too.
                        case Ended:
                            Chunk chunkData = (Chunk) sourceTask.getOutputContext().get("DataChunk");
                            handleChunkData(chunkData,sourceTask);
                            chunkQueue.offer(getEmptyChunk()); // End the DataPersisterThread gracefully with empty chunk
						    break;

                        // The queue is not cleared here, so chunks already queued are still
                        // written before the marker.
                        case Paused:
                            // End the DataPersisterThread with an empty chunk
                            chunkQueue.offer(getEmptyChunk());
                            break;

                        case Cancelled:
                            /*
                             * cancel operation called on network task which is not started yet if we try reading
                             * chunkQueue without ending the thread, SDK will go for unnecessary waiting. So, we end it
                             * gracefully with empty chunk
                             */
                            chunkQueue.clear();// clearing the data in queue before offering empty chunk
                            chunkQueue.offer(getEmptyChunk());
                            // endTask leaves a Cancelled task as it is, and the thread then
                            // deletes the file when not streaming.
                            setState(TaskState.Cancelled);
                            break;
                        case Errored:
                            /*
                             * Network task got errored. Copy the error context of the event
                             * into the error context of DataPersistenceTask
                             */
                            HashMap<String, Object> errorContextFromNetworkTask = new HashMap<String, Object>(event.getErrorContext());
                            // The error context is copied so that DownloadTask, which calls
                            // handleTaskError with this task as the source, sees the network
                            // error. It is copied before the end marker, which the persister
                            // thread may take and report at once.
                            errorContext.putAll(errorContextFromNetworkTask);
                            chunkQueue.offer(getEmptyChunk());
                            break;
                        default:
                            break;
                    }

                }

            }

        }

    }

    /**
     * Keeps the thrown exception as the cause of error 11001 when queueing threw; a plain false
     * result gives no cause.
     */
    private void handleChunkDataLoss(Chunk chunkData, Exception exceptionWhileSavingChunk) {
        BinaryDataException binaryDataException;
        if (exceptionWhileSavingChunk == null)
            binaryDataException = new BinaryDataException(11001,
                    "Chunk could not be saved:" + chunkData.toString(), blobID);
        else
            binaryDataException = new BinaryDataException(11001,
                    "Chunk could not be saved:" + chunkData.toString(), exceptionWhileSavingChunk,
                    blobID);
        raiseError(binaryDataException);
        return;
    }

    /**
     * Example: Started to Started is a new chunk; Started to Paused is a state change.
     */
    private boolean isContextChangedEvent(TaskEvent event) {
        return event.getPreviousTaskState() == event.getCurrentTaskState();
    }

    private TaskState getTaskState() {
        return getState();
    }

    private boolean isInputAvailable(Chunk dataChunk) {
        if (dataChunk.getChunkBuffer().length == 0) {
            return false;
        } else {
            return true;
        }
    }

   
    /**
     * Runs on the persister thread after it takes an end marker. An Errored or Cancelled task is
     * left as it is; a download with no accepted bytes raises 6014; otherwise the outputs are
     * filled and the task set to Ended, which DownloadTask acts on. FilePath is reported only for
     * a file download.
     */
    private void endTask() {
        BinaryLogger.logDebug("[DataPersistenceTask - endTask] "
                + "Input is no longer available.. Ending dataPersistentTask for blobID " + blobID);
        if (getTaskState() == TaskState.Errored || getTaskState() == TaskState.Cancelled) {
            BinaryLogger.logDebug(
                    "[DataPersistenceTask - endTask]" + " received Errored task state. Need not End it again!" +' '+ blobID);
        } else if (totalBytesDownloaded == 0) {
            handleError(new BinaryDataException(6014,
                    "Empty Body Received from Server", blobID));
        } else {
            if (!streaming && filePath != null) {
                outputContext.put("FilePath", filePath);
            }
            outputContext.put("BlobID", blobID);
            outputContext.put("TotalBytesDownloaded", totalBytesDownloaded);
            setState(TaskState.Ended);
        }
    }

    /**
     * Deletes the partial file after a cancel, then sets Ended with BlobID as the only output
     * added here; a delete failure raises 8001 instead.
     */
    private void clearFileContents() {
        try {
            fileHandler.deleteFile();
            outputContext.put("BlobID", blobID);
            setState(TaskState.Ended);
        } catch (IOException e) {
            BinaryDataException bde = new BinaryDataException(8001,
                    String.format("%s due to %s", "Binary operation failed due to IO Operation ", e.getMessage()), e,
                    blobID);
            handleError(bde);
        }
    }

    private void handleError(Exception exp) {
        raiseError(exp);
    }

    /**
     * take() blocks until a chunk arrives, and data chunks are written in queue order when not
     * streaming. The loop stops at the first end marker, on a write failure (error 8001), or on an
     * interrupt while waiting (error 9001).
     */
    private class DataPersisterThread extends Thread {

        public void run() {
            try {
                while (true) {
                    Chunk dataToBeWritten = chunkQueue.take();

                    boolean taskInputAvailable = isInputAvailable(dataToBeWritten);

                    // An empty chunk means no more input is coming from the network task; end the task.
                    if (!taskInputAvailable) {
                        BinaryLogger.logWarning("[DataPersisterThread run]" + " isInputAvailable encountered empty chunk!"
                                + " End the download for " + blobID);
                        endTask();
                        // Checked after endTask, which leaves a Cancelled task untouched, so a
                        // cancelled file download ends with the file deleted.
                        if (getTaskState() == TaskState.Cancelled && !streaming) {
                            clearFileContents();
                        }
                        break;
                    }
                    if (!streaming) {
                        // fileHandler holds the chunk to write as state, so this call must come
                        // before writeToTheFile.
                        fileHandler.setDataToBeWritten(dataToBeWritten);
                        try {
                            BinaryLogger.logDebug(String.format("Written %s bytes into file, writing %s bytes", totalBytesWritten, dataToBeWritten.getChunkBuffer().length));
                            fileHandler.writeToTheFile();
                            // Added only after a successful write, so the failure log shows the
                            // bytes already in the file.
                            totalBytesWritten = totalBytesWritten + dataToBeWritten.getChunkBuffer().length;
                            BinaryLogger.logDebug(String.format("Total bytes written into file: %s", totalBytesWritten));
                        } catch (IOException io) {
                            BinaryLogger.logDebug(String.format("Writing into file failed after writing %s bytes", totalBytesWritten));
                            BinaryDataException bde = new BinaryDataException(8001,
                                    String.format("%s due to %s", "Binary operation failed due to IO Operation ", io.getMessage()), io,
                                    blobID);
                            handleError(bde);
                            break;
                        }
                    }
                }
            } catch (InterruptedException ie) {
                BinaryDataException bde = new BinaryDataException(9001,
                        String.format("%s due to %s", "Binary download operation is interrupted ", ie.getMessage()), ie, blobID);
                handleError(bde);
            }
        }
    }
}
