package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.DownloadTask;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.TemplateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton manager that creates, starts and cancels online binary download tasks
 * and reports their results through the download callbacks.
 */

public class OnlineBinaryDownloadManager implements ITaskListener{

    /**
     * setContext must be called before the first download is created. getFilePath reads the
     * package name from this context, and every task receives it as "applicationContext".
     */
    private Context context;
    //HashMap to store the download tasks
    private HashMap<String, DownloadTask> downloadTasksMap;

    //singleton instance of the class
    private static class SingletonHelper {
        /**
         * The JVM creates INSTANCE on first access to SingletonHelper, and class initialization
         * makes that thread-safe without locking.
         */
        private static final OnlineBinaryDownloadManager INSTANCE = new OnlineBinaryDownloadManager();
    }

    /**
     * Gets the instance of this manager.
     * @return Returns the instance.
     */
    public static OnlineBinaryDownloadManager getInstance(){

        return SingletonHelper.INSTANCE;
    }

    private OnlineBinaryDownloadManager(){
        // The map is keyed by blob ID. An entry lives from task creation until postProcess handles
        // the task's end or error.
        downloadTasksMap = new HashMap<>();
    }

    /**
     * Method to set context to reference for the application context
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Creates and schedules the download task
     * @param blobParams - Input params like any other paramters required to identify the blob
     * @param streaming - a boolean that specifies whether the file should be streamed
     * @param blobConfig - Config parameters like Service name, Objet name, filepath to be stored etc.,
     * @param downLdIListener - onFileDownloadStarted will be invoked before the download task starts, while
     *                        onFileDownloadCompleted or onDownloadFailure will be invoked when the task ends or errors
     * @param options - Map containing options parameters like endPointName, Auth etc.,
     */
    public void createAndStartOnlineDownloadTask(HashMap<String,String> blobParams,
                                                 boolean streaming,
                                                 HashMap<String,Object> blobConfig,
                                                 IBinaryDownloadCallbacks downLdIListener,
                                                 HashMap<String,Object> options) {
        // Any BinaryDataException from creation or start is reported through onDownloadFailure
        // instead of reaching the caller. With no listener, it is only logged.
        try {

            //create a DownloadTask and start it
            String blobId = checkAndCreateDownloadTask(blobParams,
                    streaming,
                    blobConfig,
                    options);
            startDownloadTask(blobId, downLdIListener);
        } catch (BinaryDataException exp) {
            if (downLdIListener != null) {
                downLdIListener.onDownloadFailure(exp.getBlobId(), exp, blobParams);
            } else {
                BinaryLogger.logWarning("No binaryDownloadCallback found " + exp.toString());
            }
        }
    }

    /**
     * Cancels the download registered under blobID and returns what Task.cancel reports. Throws
     * 5011 both when no task is registered and when the framework refuses or is already
     * cancelling. The map entry is removed only in postProcess.
     */
    public boolean cancelDownloadTask(String blobID) throws BinaryDataException {

        Task downloadTask = getRegisteredTask(blobID);
        if(downloadTask == null){

            throw new BinaryDataException(5011, "Task cannot be cancelled",
                    new NullPointerException("No such running download task found"),blobID);
        }

        try {

            return downloadTask.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException e) {

            throw new BinaryDataException(5011, "Task cannot be cancelled", e,blobID);
        }
    }


    /**
     * This method creates a new download task for the requested binary and registers it,
     * unless a download for the same blob ID is already in progress
     * @param blobParams - blob parameters to identify the file.
     * @param streaming - specifies whether file should be streamed or not
     * @param blobConfig - parameters of the file at backend like objectname,servicename,filepath, etc.,
     * @param options - map for providing options like endpoint name, Auth etc,.
     * @return Returns the blob ID which is unique identifier allocated to the download task
     * @throws BinaryDataException if a download of the same blob is already in progress
     * or no server url could be determined
     */
    private synchronized String checkAndCreateDownloadTask(HashMap<String,String> blobParams,
                                              boolean streaming,
                                              HashMap<String,Object> blobConfig,
                                              HashMap<String,Object> options)
            throws BinaryDataException {
        //get BLOB ID from the download params provided
        String blobID;
        // A caller-supplied fileId becomes the blob ID, so two requests with the same fileId
        // collide at the duplicate check below. Without fileId, the ID is "_" followed by the
        // current epoch milliseconds.
        if (blobParams.containsKey("fileId")) {
            blobID = blobParams.get("fileId");
        } else {
            blobID = "_" + System.currentTimeMillis();
        }
        // This runs before the duplicate check, so the downloads directory is created even when
        // the request is then rejected.
        String filePathToBeStoredOnAndroid = getFilePath(blobID);

        // A blob ID stays in the map until its task ends or errors, so a second request for it is
        // rejected with 10002.
        if (downloadTasksMap.containsKey(blobID)) {

        /*
            Either the task might have finished but callback might not have received or
            more than one attempt to download the same file without closing on previous attempt.
        */

            throw new BinaryDataException(10002, "File download already in progress", blobID);

        } else {
            //create new download task instance
            DownloadTask downloadTask = new DownloadTask(blobID);

            //copy the inputs to the inputcontext
            downloadTask.getInputContext().putAll(blobConfig);


            /*
            * To generate headers HMAC at runtime
            * The digest algorithm is a core part of Amazon S3 authentication. By including an Authorization header
            * in your request, you can authenticate requests to Amazon S3.
            * */

            if(blobConfig.containsKey("Auth") &&
                    "HMACDigest".equals(blobConfig.get("Auth"))) {

                // The auth parameter map is turned into JSON text so that its template tags can be
                // filled from blobParams, then parsed back into the populated parameters used for
                // signing.
                HashMap<String, String> authParameters = S3HMACGenerator.getAuthParameters(blobConfig);
                String authParamsString = String.valueOf(new JSONObject(authParameters));
                String populatedTemplateString = TemplateUtil.populateJSONTemplate(authParamsString, blobParams);

                String httpMethod = String.valueOf(blobConfig.get("method"));
                String host = TemplateUtil.populateJSONTemplate(String.valueOf(blobConfig.get("Host")), blobParams);
                HashMap<String,String> httpRequestDetails = new HashMap<>();
                httpRequestDetails.put("method",httpMethod);
                httpRequestDetails.put("Host",host);
                httpRequestDetails.put("serviceName", authParameters.get("serviceName"));

                // The signature is computed over an empty body, because a download sends no
                // payload.
                S3HMACGenerator s3HMACGenerator = new S3HMACGenerator(S3HMACGenerator.getPopulatedAuthParametersForDownload(populatedTemplateString),
                        httpRequestDetails.toString(),
                        "".getBytes(),
                        S3HMACGenerator.OperationType.DOWNLOAD);

                HashMap<String,String> generatedHeaders = s3HMACGenerator.getRequestHeaders();
                // This is stored under the lowercase key "headers", the same key the endpoint
                // branch below reads and extends.
                downloadTask.getInputContext().put("Headers".toLowerCase(), generatedHeaders);

            }

            downloadTask.getInputContext().put("Context", blobParams); //download params as 'Context' so as to send it back to the client
            downloadTask.getInputContext().put("BlobID", blobID); //BLOB ID
            downloadTask.getInputContext().put("FilePath", filePathToBeStoredOnAndroid);
            downloadTask.getInputContext().put("Streaming", streaming);
            downloadTask.getInputContext().put("OnlineDownloadTask", true); //To make the online flow define this flag and set it to true
            downloadTask.getInputContext().put("applicationContext",context);
            downloadTask.getInputContext().put("disableIntegrityCheck", true); //disable the any Integrity check for online flows




            // An explicit URL in blobConfig wins. Otherwise the endpoint is derived from
            // blobConfig and options, and only in that case is the authorization header injected.
            String url;
            if(blobConfig.containsKey("URL")) {
                url = blobConfig.get("URL").toString();
            } else {
                url = TemplateUtil.getEndPointURL(blobConfig, options);
                //add header for Kony-Authorization
                HashMap<String, String> headers = new HashMap<>((Map) downloadTask.getInputContext().getOrDefault("Headers".toLowerCase(), new HashMap<>()));
                headers = TemplateUtil.injectKonyAuthorization(headers, options);
                downloadTask.getInputContext().put("Headers".toLowerCase(), headers);
            }

            // This is checked before the task is registered in downloadTasksMap. A missing URL
            // therefore leaves no entry, and the same blob ID can be requested again.
            if(url == null) { //no url could be determined
                throw new BinaryDataException(6005, "Missing server url", blobID);
            }
            //parse the elements using the template tag
            url = TemplateUtil.populateJSONTemplate(url, blobParams);
            downloadTask.getInputContext().put("URL", url);

            //Add to the downloadtask hashmap
            downloadTasksMap.put(blobID, downloadTask);

            //return ID
            return blobID;
        }
    }

    /**
     * get the filePath using the current time in milliseconds followed by blobID.
     * file will get stored in the app's downloads directory
     * @param blobID
     * @return the filePath
     */
    private String getFilePath(String blobID){
        String filePath;
        String packageName = context.getPackageName();
        String directoryPath=String.format("/data/data/%s/downloads/",packageName);
        File f = new File(directoryPath);
        if(!f.exists()){
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            f.mkdirs();
        }
        // For example, package com.example, blob ID "abc" and epoch millis t give
        // /data/data/com.example/downloads/t_abc. The millisecond prefix gives repeated downloads
        // of the same blob distinct files.
        filePath= String.format("%s%s_%s", directoryPath, System.currentTimeMillis(), blobID);

        return filePath;
    }

    /**
     * add the listener to the download task and start it
     * @param downLdIListener
     * @throws BinaryDataException
     */
    private void startDownloadTask(String blobID,
                                    IBinaryDownloadCallbacks downLdIListener)
            throws BinaryDataException{
        //Verify that downloadTask is not null
        if (getRegisteredTask(blobID) == null) {
            // This is reached only if blobID was never registered.
            // createAndStartOnlineDownloadTask always registers before calling here.
            throw new BinaryDataException(5005,
                    "Null value received for the binary operation ", blobID);
        } else {
            DownloadTask downloadTask = getRegisteredTask(blobID);

            //Initialize callback
            downloadTask.getInputContext().put("BinaryDownloadCallbacks", downLdIListener);

            //Register listener
            downloadTask.subscribeForTaskUpdates(this);

            //invoke onFileDownloadStarted method before the task is started
            if(downLdIListener!=null) {
                // This is called synchronously within this call, before the task is started.
                downLdIListener.onFileDownloadStarted(blobID,
                        (HashMap<String, String>) downloadTask.getInputContext().get("Context"));
            }
            //Start the task
            downloadTask.start();
        }
    }


    /**
     * This method listens for state changes in the task. It processes the "Ended" and "Errored" task states.
     * @param taskEvent - Represents an task event that is generated when a task state changes
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        // Events from other task types, and all non-terminal states, are ignored.
        if (taskEvent.getEventSourceTask() instanceof DownloadTask) {


            //get the task reference
            DownloadTask downloadTask = (DownloadTask) taskEvent.getEventSourceTask();

            // Ended and Errored are both terminal. postProcess runs with success true only for
            // Ended, and only then is the listener removed.
            if (isTaskCompleted(taskEvent)) {
                BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.." + downloadTask +
                " state "+taskEvent.getCurrentTaskState());

                //do the post-processing of download and invoke callbacks with success/failure
                postProcess(taskEvent, taskEvent.getCurrentTaskState() == TaskState.Ended);

                //remove the listener
                downloadTask.unsubscribeForTaskUpdates(this);

            }
        }
    }

    private synchronized DownloadTask getRegisteredTask(String blobID) {
        return downloadTasksMap.get(blobID);
    }

    private boolean isTaskCompleted(TaskEvent event){

        return  (event.getCurrentTaskState() == TaskState.Ended) ||
                (event.getCurrentTaskState() == TaskState.Errored) ;

    }


    /**
     * Method that handles the download finished cases - both success as well as error
     * and invokes appropriate callback
     * @param taskEvent - TaskEvent received from the task is provided here for context
     * @param isTaskSuccessful - whether the task successfully in Ended state
     */
    private void postProcess(TaskEvent taskEvent,
                             boolean isTaskSuccessful){
        if (taskEvent.getEventSourceTask() instanceof DownloadTask) {

            DownloadTask task = (DownloadTask) taskEvent.getEventSourceTask();


            // The blob ID and callback come from the task's own input context, where
            // checkAndCreateDownloadTask and startDownloadTask put them.
            String blobID = (String) task.getInputContext().get("BlobID");
            IBinaryDownloadCallbacks downloadCallback = (IBinaryDownloadCallbacks) task.getInputContext().get("BinaryDownloadCallbacks");

            //remove the task from the hashmap for cleanup
            downloadTasksMap.remove(blobID);

            //If there is no callback to
            // be invoked, don't do any further processing of the inner exceptions
            if (downloadCallback != null) {
                if (isTaskSuccessful) {
                    String filePath = null;
                    // If the task did not set FilePath in its output context, the callback
                    // receives null as the path.
                    if (task.getOutputContext().containsKey("FilePath")) {
                        filePath = (String) task.getOutputContext().get("FilePath");
                    }
                    downloadCallback.onFileDownloadCompleted(blobID,
                            filePath,
                            (HashMap<String, String>) taskEvent.getInputContext().get("Context"));
                } else {
                    //error case. get the exception stack and send it
                    //send it to the callback
                    BinaryDataException binaryDataException =
                            new BinaryDataException(6002,
                                    "Download operation of binary failed ", blobID);

                    // The error context carries a list of Throwables under "ErrorContext". Each
                    // one becomes an inner exception of the 6002 error, in list order.
                    List<Throwable> throwableList = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
                    //wrap all the errors into the exception and flow that in the callback
                    for (Throwable throwable : throwableList) {
                        binaryDataException.addInnerException(throwable);
                    }

                    downloadCallback.onDownloadFailure(blobID,
                            binaryDataException,
                            (HashMap<String, String>) taskEvent.getInputContext().get("Context"));
                }
            }
        }
    }



}
