/*
 * Runs application setup as a process-wide singleton. setup() creates the meta tables, records the
 * object-service list, builds one ObjectServiceSetupTask per service and starts them all.
 * taskEventReceived records each task's end, storing the parsed RootMetadataObject in setupContext
 * or keeping the first error. When every task has finished, finishSetup notifies the sync engine
 * and calls the completion handler with status 0 or -1. The stored metadata then answers
 * object-metadata lookups by service, namespace and name until reset() clears it.
 */
package sync.kony.com.syncv2library.Android.Setup;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Tasks.ObjectServiceSetupTask;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Sets the application up: creates the meta tables, then runs one ObjectServiceSetupTask per object service
 * (metadata from its metadata_url, or the copy kept in [konysyncMETADATA]; tables created on first setup).
 * Keeps each service's parsed metadata (the setup context) and its url/version/metadata_url entry.
 */
public class SetupManager implements ITaskListener {

    private static final String TAG = SetupManager.class.getName();

    /**
     * Maps a service name to its RootMetadataObject. Entries are added only for services whose
     * setup task ended without error, and the lookup methods read them.
     */
    private final HashMap<String, Object> setupContext = new HashMap<String, Object>(8);

    /**
     * Holds each service's entry as passed to setup. Entries are merged with putAll across setup
     * calls, and only reset() removes them.
     */
    private final HashMap<String, Map<String, String>> objectServicesListContext = new HashMap<String, Map<String, String>>(8);

    /**
     * Maps the tasks of the current setup call to their service name; its size is the number of
     * tasks to wait for.
     */
    private final Map<Task, String> runningSetupTasks = new HashMap<Task, String>(8);

    /**
     * Tasks already counted as finished, so a repeated end or error event from the same task is
     * ignored.
     */
    private final Set<Task> finishedSetupTasks = new HashSet<Task>(8);

    private ICompletionHandler setupCompletionHandler;

    /**
     * Holds the first task error of the current run; later errors are dropped.
     */
    private OfflineObjectsException setupError;

    private SetupManager() {
    }

    public static SetupManager getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Per-run state is cleared before anything can fail, so tasks or an error from an earlier run
     * do not leak into this one.
     */
    public synchronized void setup(HashMap<String, Object> setupOptions, Map<String, Map<String, String>> objectServicesList,
                                   ICompletionHandler completionHandler) {
        setupCompletionHandler = completionHandler;
        setupError = null;
        runningSetupTasks.clear();
        finishedSetupTasks.clear();
        try {
            // A null or empty list fails at once with 2330, and no tables are touched.
            if (objectServicesList == null || objectServicesList.isEmpty()) {
                throw new OfflineObjectsException(2330, "OfflineObjectsError",
                        String.format("%s: %s", "Setup failed with an error", "No object services are given"));
            }
            MetadataUtils.setupMetaTables();
            objectServicesListContext.putAll(objectServicesList);
            boolean incrementalSetup = OptionsHelper.isIncrementalSetupEnabled(setupOptions);
            for (Map.Entry<String, Map<String, String>> objectService : objectServicesList.entrySet()) {
                ObjectServiceSetupTask setupTask = new ObjectServiceSetupTask();
                setupTask.getInputContext().put("objectServiceMetadataContext",
                        new ObjectServiceMetadataContext(objectService.getKey(), objectService.getValue()));
                setupTask.getInputContext().put("incrementalSetup", incrementalSetup);
                setupTask.subscribeForTaskUpdates(this);
                runningSetupTasks.put(setupTask, objectService.getKey());
            }
        } catch (OfflineObjectsException e) {
            finishSetup(e);
            return;
        } catch (RuntimeException e) {
            finishSetup(new OfflineObjectsException(2330, "OfflineObjectsError",
                    String.format("%s: %s", "Setup failed with an error", e.getMessage()), e));
            return;
        }
        // Tasks start only after all are registered. If a task finishes quickly, the finished
        // count is then compared with the full task count rather than a partial one.
        for (Task setupTask : new HashSet<Task>(runningSetupTasks.keySet())) {
            setupTask.start();
        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        Task task = taskEvent.getEventSourceTask();
        TaskState state = taskEvent.getCurrentTaskState();
        // Ignores events from tasks of other runs, events already handled, and any state other
        // than Ended or Errored.
        if (!runningSetupTasks.containsKey(task) || finishedSetupTasks.contains(task)
                || (state != TaskState.Ended && state != TaskState.Errored)) {
            return;
        }
        finishedSetupTasks.add(task);
        // Unsubscribing stops further events from this task.
        task.unsubscribeForTaskUpdates(this);
        String objectServiceName = runningSetupTasks.get(task);
        if (state == TaskState.Ended) {
            // Service details are copied onto each object before the metadata becomes visible in
            // setupContext.
            RootMetadataObject rootMetadataObject = (RootMetadataObject) task.getOutputContext().get("rootMetadataObject");
            setObjectServiceDetails(objectServiceName, rootMetadataObject);
            setupContext.put(objectServiceName, rootMetadataObject);
            SyncLogger.getSharedInstance().logInfo(TAG, "Setup completed for object service " + objectServiceName);
        } else if (setupError == null) {
            setupError = SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
            if (setupError == null) {
                setupError = new OfflineObjectsException(2330, "OfflineObjectsError",
                        String.format("%s: %s", "Setup failed with an error", objectServiceName));
            }
        }
        // Completion waits for every task, errored ones included. For example, with three services
        // and one failure, finishSetup runs on the third event with that error, while the two good
        // services stay in setupContext.
        if (finishedSetupTasks.size() == runningSetupTasks.size()) {
            finishSetup(setupError);
        }
    }

    /**
     * The objects of a service get its name, version, and as endpoint the service url followed by /objectName.
     */
    private void setObjectServiceDetails(String objectServiceName, RootMetadataObject rootMetadataObject) {
        // For example, url "base" and an object named "Order" give the endpoint "base/Order".
        Map<String, String> objectServiceContext = objectServicesListContext.get(objectServiceName);
        for (NamespaceMetadata namespaceMetadata : rootMetadataObject.getNamespaceMetadataDictionary().values()) {
            for (ObjectMetadata objectMetadata : namespaceMetadata.getObjectMetadataDictionary().values()) {
                objectMetadata.setObjectServiceName(objectServiceName);
                objectMetadata.setVersion(objectServiceContext.get("version"));
                objectMetadata.setEndpointURL(objectServiceContext.get("url") + "/" + objectMetadata.getName());
            }
        }
    }

    /**
     * The handler is cleared before it is called, so a second finishSetup in the same run calls
     * nothing. The engine is told that setup completed on both success and failure.
     */
    private void finishSetup(OfflineObjectsException error) {
        ICompletionHandler completionHandler = setupCompletionHandler;
        setupCompletionHandler = null;
        SyncEngine.getSharedInstance().setupTaskCompleted();
        HashMap<String, Object> result = new HashMap<String, Object>(2);
        // Status is 0 on success and -1 on any error; the error itself is passed alongside.
        result.put("status", error == null ? 0 : -1);
        if (error != null) {
            SyncLogger.getSharedInstance().logError(TAG, "Setup failed with error: " + error.getMessage());
        }
        if (completionHandler != null) {
            completionHandler.completion(result, error);
        }
    }

    /**
     * Drops all stored metadata and service entries. The running-task bookkeeping is cleared by
     * the next setup call instead.
     */
    public synchronized void reset() {
        setupContext.clear();
        objectServicesListContext.clear();
    }

    public HashMap<String, Object> getSetupContext() {
        return setupContext;
    }

    /**
     * Raw map: callers read it both as name -> {url, version, metadata_url} and as name -> Map of objects.
     */
    public HashMap getObjectServicesListContext() {
        return objectServicesListContext;
    }

    /**
     * Metadata of the object with the given name and namespace in any object service set up.
     */
    public ObjectMetadata objectMetadataForSDKObjectName(String objectName, String namespace) throws OfflineObjectsException {
        // Returns the first match in HashMap iteration order. That order is unspecified when two
        // services share a namespace and object name.
        for (String objectServiceName : setupContext.keySet()) {
            ObjectMetadata objectMetadata = findObjectMetadata((RootMetadataObject) setupContext.get(objectServiceName), objectName, namespace);
            if (objectMetadata != null) {
                return objectMetadata;
            }
        }
        // No match in any service, including before any setup, throws 2333.
        throw objectMetadataNotFound(objectName);
    }

    public ObjectMetadata objectMetadataForSDKObjectName(String objectServiceName, String objectName, String namespace)
            throws OfflineObjectsException {
        // A service that is unknown or not yet set up throws 2335, which is distinct from 2333 for
        // a missing object.
        RootMetadataObject rootMetadataObject = (RootMetadataObject) setupContext.get(objectServiceName);
        if (rootMetadataObject == null) {
            throw new OfflineObjectsException(2335, "OfflineObjectsError",
                    String.format("%s: %s", "Root metadata not found for the given offline object", objectServiceName));
        }
        ObjectMetadata objectMetadata = findObjectMetadata(rootMetadataObject, objectName, namespace);
        if (objectMetadata == null) {
            throw objectMetadataNotFound(objectName);
        }
        return objectMetadata;
    }

    public boolean isUploadCacheEnabledForSyncObject(ISyncableObject syncObject) {
        RootMetadataObject rootMetadataObject = (RootMetadataObject) setupContext.get(syncObject.getObjectServiceName());
        // Returns false, rather than throwing, when the object's service has not been set up.
        return rootMetadataObject != null && rootMetadataObject.isUploadCacheEnabled();
    }

    private static ObjectMetadata findObjectMetadata(RootMetadataObject rootMetadataObject, String objectName, String namespace) {
        for (NamespaceMetadata namespaceMetadata : rootMetadataObject.getNamespaceMetadataDictionary().values()) {
            // A null namespace is matched as the empty name. Namespace names compare ignoring
            // case, but object names must match exactly.
            String namespaceName = namespace == null ? "" : namespace;
            if (namespaceMetadata.getName().equalsIgnoreCase(namespaceName)
                    && namespaceMetadata.getObjectMetadataDictionary().containsKey(objectName)) {
                return namespaceMetadata.getObjectMetadataDictionary().get(objectName);
            }
        }
        return null;
    }

    private static OfflineObjectsException objectMetadataNotFound(String objectName) {
        return new OfflineObjectsException(2333, "OfflineObjectsError",
                String.format("%s: %s", "Object metadata not found for the given offline object", objectName));
    }

    /**
     * Holder idiom: JVM class initialization creates INSTANCE once, on the first getSharedInstance
     * call.
     */
    private static class LazyLoader {
        private static final SetupManager INSTANCE = new SetupManager();
    }
}
