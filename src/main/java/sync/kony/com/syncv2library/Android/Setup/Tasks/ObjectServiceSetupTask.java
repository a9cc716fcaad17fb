/*
 * Refreshes the metadata of one object service and builds its tables. execute reads the metadata
 * context and the incremental flag from the input context. If the service already has metadata and
 * incremental setup is off, the stored JSON is parsed and the task ends at once. Otherwise a
 * GenericDataFetcherTask downloads the full metadata and reports back through taskEventReceived:
 * the JSON is parsed, then either stored with tables created, or, when the delta context changed,
 * followed by a second filtered download whose schema changes are persisted. A failed full
 * download falls back to the stored JSON when there is one.
 */
package sync.kony.com.syncv2library.Android.Setup.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Subtasks.GenericDataFetcherTask;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class ObjectServiceSetupTask extends Task implements ITaskListener {

    private final String TAG = ObjectServiceSetupTask.class.getName();
    private ObjectServiceMetadataContext objectServiceMetadataContext;
    private boolean isIncrementalSetupEnabled;
    /**
     * True when the metadata table has no entry for this service; tables are then created and
     * incremental setup is ruled out.
     */
    private boolean shouldCreateObjectTables;
    /**
     * Decided only after the full download is parsed; taskEventReceived reads it to tell the
     * second, filtered download apart from the first.
     */
    private boolean shouldDoIncrementalSetup;
    private String metadataURLString;
    private GenericDataFetcherTask metadataDownloader;
    private String objectServiceName;
    private String version;
    private RootMetadataObject rootMetadataObject;
    /**
     * Holds the downloaded full JSON while the incremental call runs, so it is stored only once
     * the changes have been fetched.
     */
    private String fullMetadataJSON;
    /**
     * Set before each call to processJSONAndRootMetadataObject, which unboxes it; true means
     * stored JSON is in use after a failed download.
     */
    private Boolean isOffline;

    public ObjectServiceSetupTask() throws OfflineObjectsException {
        super("ObjectServiceSetupTask");
    }

    @Override
    public void execute() {
        SyncLogger.getSharedInstance().logTrace(TAG, "Started refreshing metadata.");
        try {
            objectServiceMetadataContext = (ObjectServiceMetadataContext) inputContext.get("objectServiceMetadataContext");
            // Both keys must be present: a missing incrementalSetup unboxes null and throws
            // NullPointerException, which the catch below does not handle.
            isIncrementalSetupEnabled = (Boolean) inputContext.get("incrementalSetup");
            shouldCreateObjectTables = !objectServiceMetadataContext.doesMetadataTableContainObjectService();
            // A download is needed to create tables or to look for schema changes; otherwise the
            // stored JSON is enough.
            if (shouldCreateObjectTables || isIncrementalSetupEnabled) {
                initializeLocalVariables();
                setupMetadatDownloaderTask();
                // The result arrives later through taskEventReceived, so this branch returns
                // without ending the task.
                metadataDownloader.start();
            } else {
                // No tables are created on this path; the stored JSON only rebuilds the root
                // metadata object.
                rootMetadataObject = MetadataJSONParser.parse(objectServiceMetadataContext.getMetadataJSONString());
                populateOutputContextAndSetStateToEnded();
            }
        } catch (OfflineObjectsException exp) {
            raiseError(exp);
        }
    }

    private void initializeLocalVariables() throws OfflineObjectsException {
        objectServiceName = objectServiceMetadataContext.getName();
        version = objectServiceMetadataContext.getObjectServiceVersion();
    }

    private void setupMetadatDownloaderTask() {
        // A fresh fetcher is built per download, and startIncrementalCall calls this again, so
        // later events from the first fetcher no longer match in taskEventReceived.
        metadataDownloader = new GenericDataFetcherTask();
        metadataDownloader.subscribeForTaskUpdates(this);
        prepareInputsForMetadataDownloader();
    }

    private void prepareInputsForMetadataDownloader() {
        // A missing metadata_url is left out, so the downloader's input check reports it.
        if (objectServiceMetadataContext.getMetadataURLString() != null) {
            metadataDownloader.getInputContext().put("metadata_url", objectServiceMetadataContext.getMetadataURLString());
        }
        metadataDownloader.getInputContext().put("version", version);
        metadataDownloader.getInputContext().put("objectServiceName", objectServiceName);
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        // Events from any other task are ignored. shouldDoIncrementalSetup is still false during
        // the first download and becomes true only when that download showed a changed delta
        // context.
        if (event.getEventSourceTask().equals(metadataDownloader)) {
            if (shouldDoIncrementalSetup) {
                handleIncrementalDownloaderTask(metadataDownloader);
            } else {
                handleDownloaderTask(metadataDownloader);
            }
        }
    }

    private void handleIncrementalDownloaderTask(Task metadataDownloader) {
        // States other than Ended and Errored are ignored.
        if (metadataDownloader.getState().equals(TaskState.Ended)) {
            // String.valueOf turns a missing entry into the text "null" rather than a null
            // reference.
            String incrementalJSON = String.valueOf(metadataDownloader.getOutputContext().get("metadataJSONString"));
            if (processIncrementalJSONAndUpdateTables(incrementalJSON)) {
                populateOutputContextAndSetStateToEnded();
            }
        } else if (metadataDownloader.getState().equals(TaskState.Errored)) {
            String errorDescription = "Failed to retrieve network response for Object Service:  " + objectServiceName;
            SyncLogger.getSharedInstance().logError(TAG, errorDescription);
            // The fetcher's own exception is preferred; code 2332 is used only when none can be
            // recovered.
            OfflineObjectsException offlineObjectsException = SyncUtils.getSyncExceptionFromTaskErrorContext(metadataDownloader.getErrorContext());
            if (offlineObjectsException != null) {
                raiseError(offlineObjectsException);
            } else {
                raiseError(new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
            }
        }
    }

    private void handleDownloaderTask(Task metadataDownloader) {
        if (metadataDownloader.getState().equals(TaskState.Ended)) {
            String metadataJSON = String.valueOf(metadataDownloader.getOutputContext().get("metadataJSONString"));
            // Marks the JSON as freshly downloaded, so the offline version check is skipped and
            // incremental setup stays possible.
            isOffline = false;
            if (!processJSONAndRootMetadataObject(metadataJSON)) {
                return;
            }
            if (shouldDoIncrementalSetup) {
                // The full JSON is not stored yet; processIncrementalJSONAndUpdateTables stores it
                // after the filtered download succeeds.
                fullMetadataJSON = metadataJSON;
                startIncrementalCall();
            } else {
                try {
                    // The JSON is stored before table creation; createTables does nothing unless
                    // the service had no metadata entry.
                    objectServiceMetadataContext.setMetadataJSONString(metadataJSON);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                }
            }
        } else if (metadataDownloader.getState().equals(TaskState.Errored)) {
            // When the download fails, the previously stored JSON is used so setup can still
            // finish offline.
            String metadataJSON = objectServiceMetadataContext.getMetadataJSONString();
            if (metadataJSON != null) {
                // Offline mode turns on the version check and keeps incremental setup off.
                isOffline = true;
                if (!processJSONAndRootMetadataObject(metadataJSON)) {
                    return;
                }
                try {
                    objectServiceMetadataContext.setMetadataJSONString(metadataJSON);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                }
            } else {
                // Reached only when there is neither a network response nor stored JSON.
                String errorDescription = "Could not refresh metadata due to network error, object service metadata is not available offline for app version: " + objectServiceName + " " + version;
                SyncLogger.getSharedInstance().logError(TAG, errorDescription);
                OfflineObjectsException offlineObjectsException = SyncUtils.getSyncExceptionFromTaskErrorContext(metadataDownloader.getErrorContext());
                if (offlineObjectsException != null) {
                    raiseError(offlineObjectsException);
                } else {
                    raiseError(new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
                }
            }
        }
    }

    private void startIncrementalCall() {
        setupMetadatDownloaderTask();
        // The filter asks for changes since the stored delta context; for a delta context of 42 it
        // reads "timestamp eq 42".
        Map<String, String> queryParams = new HashMap<String, String>() {
            {
                put("$filter", "timestamp eq " + objectServiceMetadataContext.getDelatContext());
            }
        };
        metadataDownloader.getInputContext().put("queryParams", queryParams);
        metadataDownloader.start();
    }

    /** Returns false when it raised an error; the task then stays Errored. */
    private boolean processIncrementalJSONAndUpdateTables(String incrementalJSON) {
        try {
            // The full JSON is stored first, then the changes are applied against
            // rootMetadataObject parsed from that same full download.
            objectServiceMetadataContext.setMetadataJSONString(fullMetadataJSON);
            MetadataUtils.persistIncrementalSchemaUpdatesForObjectService(CommonUtils.getJSONObjectFromJSONString(incrementalJSON), rootMetadataObject, objectServiceMetadataContext);
            return true;
        } catch (JSONException e) {
            // A malformed incremental response is reported with code 2339.
            raiseError(new OfflineObjectsException(2339, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", e)));
        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
        return false;
    }

    /** Returns false when it raised an error; nothing more is then done for this service. */
    private boolean processJSONAndRootMetadataObject(String metadataJSON) {
        try {
            if (isOffline) {
                String offlineObjectServiceVersion = objectServiceMetadataContext.getOfflineObjectServiceVersion();
                String currentObjectServiceVersion = objectServiceMetadataContext.getObjectServiceVersion();
                // Only a non-empty stored version that differs, ignoring case, blocks offline
                // setup: "1.0" against "1.1" fails, "V1" against "v1" passes, and an empty or null
                // stored version always passes.
                if (!CommonUtils.isNullOrEmptyString(offlineObjectServiceVersion) && !offlineObjectServiceVersion.equalsIgnoreCase(currentObjectServiceVersion)) {
                    String errorMessage = "offline setup failed due to version mismatch. existing version =" + offlineObjectServiceVersion + " and new version =" + version;
                    SyncLogger.getSharedInstance().logError(TAG, errorMessage);
                    raiseError(new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", errorMessage)));
                    return false;
                }
            }
            rootMetadataObject = MetadataUtils.parseSetupMetadataJSONString(metadataJSON);
            // Runs after parsing because the incremental decision needs the root object's
            // timestamp.
            populateConditionalProperties();
            return true;
        } catch (OfflineObjectsException e) {
            raiseError(e);
            return false;
        }
    }


    private void createTables() throws OfflineObjectsException {
        if (shouldCreateObjectTables) {
            MetadataUtils.createTablesForObjectService(rootMetadataObject, objectServiceMetadataContext);
        }
    }

    /**
     * Incremental setup is chosen only when online, the tables already exist, the flag is on, and
     * the delta context differs from the downloaded timestamp.
     */
    private void populateConditionalProperties() throws OfflineObjectsException {
        if (isOffline) {
            shouldDoIncrementalSetup = false;
        } else if (shouldCreateObjectTables) {
            shouldDoIncrementalSetup = false;
        } else if (isIncrementalSetupEnabled) {
            shouldDoIncrementalSetup = objectServiceMetadataContext.isDeltaContextChanged(rootMetadataObject.getTimestamp());
        } else {
            shouldDoIncrementalSetup = false;
        }
    }

    private void populateOutputContextAndSetStateToEnded() {
        // Callers read the parsed metadata under the key rootMetadataObject.
        outputContext.put("rootMetadataObject", rootMetadataObject);
        this.setState(TaskState.Ended);
    }
}
