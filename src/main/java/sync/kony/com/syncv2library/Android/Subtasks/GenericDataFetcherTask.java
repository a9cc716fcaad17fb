/*
 * Fetches a metadata JSON string over the network as one step of the task framework. validateInput
 * requires a non-empty String metadata_url and a non-null version in inputContext and stores both
 * in fields. execute sends a GET with service and API version headers plus any queryParams, naming
 * this object as the callback. onNetworkResponseReceived either raises an error that wraps the
 * network failure, or stores the response under metadataJSONString and marks the task Ended. The
 * version header comes from the field set by validateInput, so that method has to run before
 * execute.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public final class GenericDataFetcherTask extends  Task implements INetworkSyncCallback{

    /**
     * Used as the logging tag and holds the fully qualified class name.
     */
    private final String TAG = GenericDataFetcherTask.class.getName();

    private String version;
    private String requestUrl;
    private Context context;

    /**
     * Set at the start of execute and read in the callback to log how long the fetch took.
     */
    private long genericDataFetchStartTime;

    public GenericDataFetcherTask(){
        super("GenericDataFetcherTask");
    }
    @Override
    public void validateInput() throws InvalidTaskInputException {
        // An empty map is rejected the same way as null, before any key lookup.
        if(inputContext == null || inputContext.size() == 0) {
            // inputContext is NULL i.e. input params not given
            throw new InvalidTaskInputException(new NullPointerException("Null/empty inputContext"));
        }

        // The cast requires inputContext to be an AbstractMap subclass such as HashMap, otherwise
        // it throws ClassCastException.
        if(!((AbstractMap) inputContext).keySet().contains("metadata_url")) {
            // key not available
            throw new InvalidTaskInputException(new UnsupportedOperationException("Could not find input parameter metadata_url"));
        }

        Object requestUrlObject = inputContext.get("metadata_url");

        // type check
        if(!(requestUrlObject instanceof String)) {
            // A null stored under the key also ends here, because instanceof is false for null.
            throw new InvalidTaskInputException(new UnknownFormatConversionException("metadata_url is NOT a String"));
        }

        // The value is already known to be a String, so String.valueOf returns it as is, and only
        // the emptiness test below can fail.
        requestUrl = String.valueOf(requestUrlObject);

        // emptiness check
        if(requestUrl == null || requestUrl.isEmpty()) {
            throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for metadata_url"));
        }
        // Version may be any non-null object; String.valueOf turns, for example, an Integer 2 into
        // "2".
        if(inputContext.get("version") == null) {
            throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for version"));
        }
        version = String.valueOf(inputContext.get("version"));

    }

    @Override
    public void execute() {

        genericDataFetchStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(TAG,"Initialized");

        try {

            // Reads metadata_url again, which yields the same String that validateInput checked.
            requestUrl =  String.valueOf(inputContext.get("metadata_url"));
            final Map<String, Object> options = new HashMap<>(2);
            // The application context from the shared application object reaches the network call
            // through the options map under the key context.
            options.put("context", KSApplicationObject.getInstance().getApplicationContext());

            // Double-brace initialization creates an anonymous HashMap subclass; the API version
            // header is null if validateInput did not run first.
            HashMap<String,String> headers = new HashMap<String, String>() {{
                put("X-Kony-Service-Version", "2.0");
                put("X-Kony-API-Version", version);
            }};

            // queryParams is optional, and a missing key passes null to the request.
            SyncNetworkUtils.GET(requestUrl, headers,
                    (HashMap<String,String>)inputContext.get("queryParams"), this, options);
        }
        catch (OfflineObjectsException exp) {
            // Failures thrown by the GET call itself are logged with the object service name and
            // raised unchanged, so the task does not reach Ended.
            String errorMessage = "Failed to retrieve network response for Object Service:  "+ inputContext.get("objectServiceName");
            SyncLogger.getSharedInstance().logError(TAG, errorMessage);
            raiseError(exp);
        }
    }

    @Override
    public void onNetworkResponseReceived(String response, OfflineObjectsException networkException) {

        // Elapsed time is logged for both success and failure, measured from the start recorded in
        // execute.
        SyncLogger.getSharedInstance().logPerformance(TAG,PerformanceUtils.getElapsedTimeSince(genericDataFetchStartTime));

        if(networkException != null) {
            // Encountered an error while downloading the JSON
            String errorMessage = "Failed to retrieve network response for Object Service:  "+ inputContext.get("objectServiceName");
            SyncLogger.getSharedInstance().logError(TAG,errorMessage);
            // The new exception keeps the original error code and domain but puts the service name
            // in front of the message, so the raised error shows which object service failed.
            raiseError(new OfflineObjectsException(networkException.getErrorCode(),networkException.getDomain(),errorMessage+" "+networkException.getMessage()));
        }
        else {
            // encountered a valid response
            SyncLogger.getSharedInstance().logInfo(TAG, "Retrieved metadata JSON response for Object service, "
                    + inputContext.get("objectServiceName"));

            // set fetched JSON in output context
            outputContext.put("metadataJSONString", response);
            // The JSON is stored before the state changes to Ended, so the output is already in
            // place when the task finishes.
            setState(TaskState.Ended);
        }

    }
}
