/*
 * Validates an online upload request, starts a template getter task for it and, when that task
 * ends, reads the upload mode from its output to build and start a multipart or bytes backend
 * upload task. The manager subscribes to every task it creates, and taskEventReceived drives the
 * chain: it reports errors through onUploadFailure, starts the backend task, then unsubscribes
 * from the finished task and drops it from the shared map. The map is touched only under the
 * instance lock, so cancelUploadTask sees a consistent set of tasks. Set the context with
 * setContext before starting uploads, since each task copies it when created.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryErrorConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.UploadTemplateGetterTask;
import com.wellato.binarydatamanager.uploadHandlers.AbstractBackendUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.BytesUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.MultipartUploadHandlerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton manager that validates online upload requests, creates and starts
 * the upload tasks and reports failures through the upload callbacks.
 */

public class OnlineBinaryUploadManager implements ITaskListener{

    /**
     * Copied into each task's input context as "applicationContext" when that task is created, so
     * replacing it later does not change tasks already built; if it was never set, null is stored.
     */
    private Context context;
    //HashMap to store the upload tasks
    private HashMap<String, Task> uploadTemplateGetterTaskMap;

    //singleton instance of the class
    private static class SingletonHelper{
        /**
         * Holder class idiom: the JVM initializes SingletonHelper on the first getInstance call,
         * and class initialization is thread-safe, so exactly one manager is built without
         * explicit locking.
         */
        private static final OnlineBinaryUploadManager INSTANCE = new OnlineBinaryUploadManager();
    }

    /**
     * Gets the instance of this class.
     *
     * @return Returns the instance.
     */
    public static OnlineBinaryUploadManager getInstance(){
        return SingletonHelper.INSTANCE;
    }

    /**
     * The map holds both template getter tasks and the backend upload tasks that follow them, each
     * keyed by its getID() and named by the session ID, which cancelUploadTask looks up.
     */
    private OnlineBinaryUploadManager(){ uploadTemplateGetterTaskMap = new HashMap<>(); }

    /**
     * Method to set context to reference for the application context
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the session ID even when validation fails, because the ID is generated first; in
     * that case onUploadFailure has already run on the caller's thread with the same ID before
     * this method returns. Only BinaryDataException is caught, so any other runtime exception
     * reaches the caller.
     */
    public String createAndStartOnlineUploadTask(HashMap<String, Object> _uploadParams,
                                                 IBinaryUploadCallbacks binaryUploadCallbacks,
                                                 HashMap<String, Object> options) {
        // Declared outside the try so the catch block can pass it to onUploadFailure.
        String sessionID = null;
        try {

            // Generated before validation so that every validation error carries the ID the caller
            // gets back.
            sessionID = generateSessionId();
            validateInputs(sessionID, _uploadParams);

            UploadTemplateGetterTask uploadTask = new UploadTemplateGetterTask(sessionID);

            // The request map is stored whole under "Context", which is later handed back to the
            // callbacks, and also flattened, so keys such as URL, FilePath or rawBytes sit at the
            // top level of the task's input context.
            uploadTask.getInputContext().put("Context", _uploadParams);
            uploadTask.getInputContext().putAll(_uploadParams);
            // Put after putAll, so the callback argument replaces any "BinaryUploadCallbacks"
            // entry from the request map, even when the argument is null.
            uploadTask.getInputContext().put("BinaryUploadCallbacks", binaryUploadCallbacks);
            uploadTask.getInputContext().put("applicationContext", context);

            // Left out when null; taskEventReceived later checks get("options") against null, so
            // an absent key and a null value are treated alike.
            if (options != null) {
                uploadTask.getInputContext().put("options", options);
            }
            // Subscribing, then adding to the map, all before start means the end event finds the
            // entry that handleTaskCompletion removes; if start came first, a quickly finishing
            // task could be removed before it was added and stay in the map.
            uploadTask.subscribeForTaskUpdates(this);
            // The map is a plain HashMap shared with the synchronized methods, so the put must
            // lock on the same instance.
            synchronized (this) {
                uploadTemplateGetterTaskMap.put(uploadTask.getID(), uploadTask);
            }
            uploadTask.start();


        } catch (BinaryDataException exp) {
            if (binaryUploadCallbacks != null) {
                BinaryLogger.logInfo("Invoking onUploadFailure");
                // No upload response exists yet, so the third argument is null, and the raw
                // request map is passed back as context.
                binaryUploadCallbacks.onUploadFailure(sessionID, exp, null, _uploadParams);
            } else {
                BinaryLogger.logError("No binaryUploadCallback found " + Log.getStackTraceString(exp));
            }
        }

        return sessionID;
    }

    /**
     * The map is keyed by task ID, not by session ID, so the method scans the values for a task
     * whose name equals the session ID. Because taskEventReceived adds the backend task and
     * removes the getter within one synchronized call, this scan finds whichever stage is current.
     */
    public synchronized void cancelUploadTask(String sessionID) throws BinaryDataException {

        Task uploadTask = null;
        for (Task task : uploadTemplateGetterTaskMap.values()) {
            if (task.getName().equals(sessionID)) uploadTask = task;
        }
        // Reached for an unknown ID or once the session's last task has finished and been removed;
        // it is reported with code 5011 wrapping a NullPointerException.
        if(uploadTask == null){

            throw new BinaryDataException(5011, "Task cannot be cancelled",
                    new NullPointerException("No such running upload task found"),sessionID);
        }

        try {

            // The boolean from cancel is not used, and the map entry is not removed here; removal
            // happens only when an Errored or Ended event arrives.
            uploadTask.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException e) {

            throw new BinaryDataException(5011, "Task cannot be cancelled", e,sessionID);
        }
    }



    /**
     * This method checks for the basic validations of the params.
     * @param uploadSessionID - the unique ID for the upload session generated
     * @param _uploadParams - the upload params which were sent during the upload
     * @throws BinaryDataException If the input params were invalid
     */
    private void validateInputs(String uploadSessionID, HashMap<String, Object> _uploadParams)
            throws BinaryDataException {

        // Error codes used below: 6010 for a missing parameter, 6011 for a wrong type and 6012 for
        // a bad value. Checks run in order and the first failure is thrown.
        BinaryLogger.logInfo("Validating inputs for upload");

        if (_uploadParams == null || _uploadParams.size() == 0) {
            throw new BinaryDataException(6010,
                    "Unable to upload file - Missing parameter",
                    new NullPointerException("Null or empty uploadConfig"),
                    uploadSessionID);
        }

        BinaryLogger.logInfo("Validating URL");

        // Presence is checked by key, so a URL key mapped to null passes here and then fails the
        // instanceof check below with 6011.
        if (!_uploadParams.containsKey("URL")) {
            throw new BinaryDataException(6010,
                    "Unable to upload file - Missing parameter",
                    new InvalidParameterException("Could not find URL"),
                    uploadSessionID);
        }

        Object val = _uploadParams.get("URL");
        if (!(val instanceof String)) {
            throw new BinaryDataException(6011,
                    "Unable to upload file - Invalid data type of parameter",
                    new UnknownFormatConversionException("Invalid data type found for URL"),
                    uploadSessionID);
        }

        // For example, a URL of "" passes the type check but has length 0 and is rejected with
        // 6012.
        if (val.toString().length() == 0) {
            throw new BinaryDataException(6012,
                    "Unable to upload file - Invalid parameter value",
                    new NullPointerException("Empty string value found for URL"),
                    uploadSessionID);
        }

        BinaryLogger.logInfo("Completed validation of URL");

        // Presence is tested with containsKey, so a key mapped to null still counts; with FilePath
        // present but null, the instanceof check reports 6011.
        boolean isFilePathParameterPresent = _uploadParams.containsKey("FilePath");
        boolean isRawBytesParameterPresent = _uploadParams.containsKey("rawBytes");

        //Exactly one of FilePath or rawBytes must be given
        if (!(isFilePathParameterPresent || isRawBytesParameterPresent)) {
            throw new BinaryDataException(6010,
                    "Unable to upload file - Missing parameter",
                    new InvalidParameterException("Either FilePath or " +
                            "rawBytes needs to be specified"),
                    uploadSessionID);
        } else if (isFilePathParameterPresent && isRawBytesParameterPresent) {
            throw new BinaryDataException(6012,
                    "Unable to upload file - Invalid parameter value",
                    new InvalidParameterException("FilePath and rawBytes " +
                            "- both CANNOT be specified"), uploadSessionID);
        }

        if (isFilePathParameterPresent) {
            BinaryLogger.logInfo("Validating FilePath");
            val = _uploadParams.get("FilePath");
            if (!(val instanceof String)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of FilePath is" +
                                " not a String"), uploadSessionID);
            }
            String filePath = val.toString();
            File file = new File(filePath);

            // Checked on the calling thread when the request is made; the file may still change
            // before the backend task reads it.
            if (!file.exists()) {
                throw new BinaryDataException(6012,
                        "Unable to upload file - Invalid parameter value",
                        new FileNotFoundException("Could not find " + filePath), uploadSessionID);
            }

            // An existing but empty file is rejected, so an upload from a path always has at least
            // one byte at validation time.
            if (file.length() == 0) {
                throw new BinaryDataException(6012,
                        "Unable to upload file - Invalid parameter value",
                        new IOException("No data in " + filePath), uploadSessionID);
            }
            BinaryLogger.logInfo("Completed validation of FilePath");
        } else if (isRawBytesParameterPresent) {
            BinaryLogger.logInfo("Validating rawBytes");
            val = _uploadParams.get("rawBytes");

            // Only the type is checked; an empty byte array passes this branch.
            if (!(val instanceof byte[])) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of FilePath" +
                                " is not a byte[] array"),
                        uploadSessionID);
            }

            if(val == null) {
                throw new BinaryDataException(6012,
                        "Unable to upload file - Invalid parameter value",
                        new IllegalArgumentException("Null value found for rawBytes"), uploadSessionID);
            }
            BinaryLogger.logInfo("Completed validation of rawBytes");
        }

        BinaryLogger.logInfo("Validating headers");
        // Optional; when present it must be some Map implementation, and its entries are not
        // inspected.
        if (_uploadParams.containsKey("headers")) {
            if (!(_uploadParams.get("headers") instanceof Map)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of headers " +
                                "is not a Map"), uploadSessionID);
            }
            BinaryLogger.logInfo("Completed validation of headers");
        } else {
            BinaryLogger.logInfo("Did not find headers");
        }

        BinaryLogger.logInfo("Validating uploadParams");
        if (_uploadParams.containsKey("uploadParams")) {
            if (!(_uploadParams.get("uploadParams") instanceof Map)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of uploadParams " +
                                "is not a Map"), uploadSessionID);
            }
            BinaryLogger.logInfo("Completed validation of uploadParams");
        } else {
            BinaryLogger.logInfo("Did not find uploadParams");
        }

        BinaryLogger.logInfo("Validating BinaryUploadCallbacks");
        // Validates a callback entry inside the request map; the callback argument of
        // createAndStartOnlineUploadTask is stored separately and overwrites this key in the
        // task's input.
        if (_uploadParams.containsKey("BinaryUploadCallbacks")) {
            if (!(_uploadParams.get("BinaryUploadCallbacks") instanceof IBinaryUploadCallbacks)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of BinaryUploadCallbacks " +
                                "is not IBinaryUploadCallback"), uploadSessionID);
            }
            BinaryLogger.logInfo("Completed validation of BinaryUploadCallbacks");
        } else {
            BinaryLogger.logInfo("Did not find BinaryUploadCallbacks");
        }
        BinaryLogger.logInfo("Completed validation of inputs for upload");
    }

    /**
     * Method that generates and return session id by joining random number and time
     *
     * @return sessionID for the task
     */
    private String generateSessionId() {

        // Generate the unique guid using random UUID
        String guid = UUID.randomUUID().toString();

        // Generate the current time and formatted in YMD_HMS.SSS
        String time = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss.SSS").format(new Date());

        // Return the merged id generated by using time and random guid
        return time + "_" + guid;
    }


    /**
     * This method listens for state changes in the task. It processes the "Errored" and "Ended" task states.
     * When the template getter task ends, the backend upload handler task is created and started.
     *
     * @param _taskEvent - Represents an task event that is generated when a task state changes
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent _taskEvent) {
        // Read from the input context of whichever task raised the event. For a backend task it is
        // present only if the getter's output context carried it, because
        // generateBackendUploaderTask copies that output into the new task. Events with states
        // other than Errored or Ended are ignored, and the task stays subscribed.
        IBinaryUploadCallbacks _binaryUploadCallbacks =
                (IBinaryUploadCallbacks) _taskEvent.getInputContext().get("BinaryUploadCallbacks");

        if (_taskEvent.getCurrentTaskState() == TaskState.Errored) {
            if (_taskEvent.getInputContext().containsKey("BinaryUploadCallbacks") &&
                    _binaryUploadCallbacks != null) {

                // The task name is the session ID, so the failure reaches the caller under the ID
                // returned by createAndStartOnlineUploadTask.
                BinaryDataException binaryDataException =
                        new BinaryDataException(6006, "Upload error",
                                _taskEvent.getEventSourceTask().getName());

                // Each Throwable in the task's error list is attached as an inner exception of a
                // single 6006 error.
                List<Throwable> _throwableList = (List<Throwable>) _taskEvent.getErrorContext().get("ErrorContext");

                // Wrap all the errors into a binary data exception
                for (Throwable throwable : _throwableList) {
                    binaryDataException.addInnerException(throwable);
                }

                // Catching anything the callback throws ensures handleTaskCompletion still runs,
                // so the task is unsubscribed and removed from the map.
                try {
                    _binaryUploadCallbacks.onUploadFailure(_taskEvent.getEventSourceTask().getName(), binaryDataException, null,
                            (HashMap<String, Object>) _taskEvent.getInputContext().get("Context"));
                } catch (Throwable error) {
                    BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(error));
                }
            }
            // Runs whether or not a callback exists, so an errored task never stays in the map.
            handleTaskCompletion(_taskEvent);

        } else if (_taskEvent.getCurrentTaskState() == TaskState.Ended) {

            // Only the getter's end starts another task; when a backend task ends it falls through
            // to cleanup, and no success callback is invoked here.
            if(_taskEvent.getEventSourceTask() instanceof  UploadTemplateGetterTask) {

                // Generate the appropriate type of Task (such as BytesUploadHandlerTask/MultipartUploadHandlerTask)
                // depending on the uploadMode of the redirection template
                AbstractBackendUploadHandlerTask uploadBackendTask = null;
                try {
                    uploadBackendTask = generateBackendUploaderTask(_taskEvent.getEventSourceTask().getName(),
                            _taskEvent.getOutputContext());
                } catch (BinaryDataException bde) {

                    BinaryLogger.logError("[OnlineBinaryUploadManager taskEventReceived] caught exception  " + bde);

                    // A template that cannot be used is reported as a failure, and no backend task
                    // is started.
                    if (_binaryUploadCallbacks != null) {
                        _binaryUploadCallbacks.onUploadFailure(_taskEvent.getEventSourceTask().getName(),
                                bde, null,
                                (HashMap<String, Object>) _taskEvent.getInputContext().get("Context"));
                    }
                }

                // Null when generateBackendUploaderTask threw, in which case nothing is started
                // but the getter is still cleaned up below.
                if (uploadBackendTask != null) {
                    uploadBackendTask.getInputContext().put("applicationContext", context);
                    // Passes the original request map forward so the backend task carries the same
                    // "Context" the getter had.
                    uploadBackendTask.getInputContext().put("Context", _taskEvent.getInputContext().get("Context"));

                    if (_taskEvent.getInputContext().get("options") != null) {
                        uploadBackendTask.getInputContext().put("options", _taskEvent.getInputContext().get("options"));
                    }

                    // Subscribe and register before start, for the same reason as in
                    // createAndStartOnlineUploadTask.
                    uploadBackendTask.subscribeForTaskUpdates(this);

                    // Add the task to task map
                    uploadTemplateGetterTaskMap.put(uploadBackendTask.getID(), uploadBackendTask);

                    // Start the upload task
                    uploadBackendTask.start();
                }
            }

            // Removes the getter only after the backend task was added, so the session always has
            // a task in the map until its last stage finishes.
            handleTaskCompletion(_taskEvent);
        }
    }

    /**
     * Not synchronized itself; it is called only from taskEventReceived, which holds the instance
     * lock while touching the map.
     */
    private void handleTaskCompletion(TaskEvent taskEvent) {
        Task task = taskEvent.getEventSourceTask();
        String taskId = task.getID();
        // Unsubscribe for updates to the task
        task.unsubscribeForTaskUpdates(this);
        // Remove the task from the appropriate task map
        uploadTemplateGetterTaskMap.remove(taskId);
    }

    /**
     * Picks the handler class from the "uploadMode" field of the getter's "redirectionTemplate"
     * output. For example, a template of {"uploadMode":"binary"} yields a BytesUploadHandlerTask
     * named with the session ID.
     */
    private AbstractBackendUploadHandlerTask generateBackendUploaderTask(String taskName,
                                                                         Map<String, Object> taskParameters) throws BinaryDataException {
        AbstractBackendUploadHandlerTask uploadBackendTask = null;
        // read the uploadMode from the redirection template
        String uploadMode;
        try {
            // A missing template becomes the string "null", and a missing uploadMode key makes get
            // throw; both raise JSONException and are reported as 5009. A non-string mode is
            // turned into text, so a numeric 1 becomes "1".
            uploadMode = String.valueOf(new JSONObject(String.valueOf(taskParameters.get("redirectionTemplate"))).get("uploadMode"));
        } catch (JSONException e) {
            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask] caught exception while parsing the template to JSONObject"+e.getMessage());
            throw new BinaryDataException(5009, "Unable to covert to JSON Object", e, taskName);
        }

        // "multipart" and "binary" are the modes mapped to handler tasks; any other is a template error.
        if (uploadMode.equals("multipart")) {
            uploadBackendTask = new MultipartUploadHandlerTask(taskName);
        } else if (uploadMode.equals("binary")) {
            uploadBackendTask = new BytesUploadHandlerTask(taskName);
        } else {
            // The comparison is case-sensitive, so "Binary" or "MULTIPART" also ends up here.
            throw new BinaryDataException(BinaryErrorConstants.CODE_TEMPLATE_PARSING, BinaryErrorConstants.MSG_TEMPLATE_PARSING, taskName);
        }

        // Copies the getter's whole output context, including the template, into the new task's
        // input.
        uploadBackendTask.getInputContext().putAll(taskParameters);
        // Put after putAll, so it overrides any "disableIntegrityCheck" value that came from the
        // getter's output.
        uploadBackendTask.getInputContext().put("disableIntegrityCheck", true); //disable the any Integrity check for online flows

        return uploadBackendTask;
    }
}
