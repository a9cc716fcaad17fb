/*
 * Retries cached upload requests for a sync object and its related objects one at a time through
 * UploadCacheManager. execute first builds an ordered retry list. For object-service-level sync it
 * holds an SDKObject for each object-type cache entry, in query order, and for object-level sync
 * it holds the owning object service. The object itself always comes last. retryCacheInOrder
 * starts each retry only from the previous retry's completion callback and merges each result's
 * "cacheUploadErrors" into the output. The first failure raises an error and stops the chain,
 * while success on the last entry copies the input into the output and ends the task.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheSqlQueryGenerator;

/**
 * Description: Task to process upload cache entries
 */

public class UploadCacheProcessingTask extends Task {

    private ISyncableObject syncObject;
    /**
     * Its order is the retry order; execute fills it and the callbacks walk it by index.
     */
    private List<ISyncableObject> syncableObjectsToRetry = new ArrayList<>();

    public UploadCacheProcessingTask(ISyncableObject syncableObject) {
        inputContext.put("SyncObject", syncableObject);
    }

    private void unpackInputs() {
        syncObject = (ISyncableObject) inputContext.get("SyncObject");
    }

    /**
     * Description: Method Executes the upload cache processing task.
     */
    @Override
    public void execute() {
        unpackInputs();

        try {
            // Any other sync level adds nothing here, so only the object itself is retried.
            if (syncObject.getSyncLevel() == SyncLevel.ObjectService) {
                syncableObjectsToRetry.addAll(getSyncObjectForRelatedCacheEntries(syncObject));
            } else if (syncObject.getSyncLevel() == SyncLevel.Object) {
                syncableObjectsToRetry.add(KSSDKObjectService.getInstanceByName(syncObject.getObjectServiceName()));
            }
            syncableObjectsToRetry.add(syncObject);
        } catch(OfflineObjectsException exception) {
            SyncLogger.getSharedInstance().logError(UploadCacheProcessingTask.class.getSimpleName(), "Error in upload cache processing task: " + exception.toString());
            // The return keeps the retry chain from starting after the error has been raised.
            raiseError(exception);
            return;
        }

        retryCacheInOrder(0);
    }

    /**
     * A null list is ignored. The first non-null list is stored as is, and later lists are
     * appended into that same list object.
     */
    private void populateOutputContext(List<HashMap<String, Object>> syncErrors) {
        if(syncErrors != null) {
            List<HashMap<String, Object>> syncErrorsInOutputContext = (List<HashMap<String, Object>>) outputContext.get("cacheUploadErrors");
            if(syncErrorsInOutputContext != null) {
                syncErrorsInOutputContext.addAll(syncErrors);
            } else {
                outputContext.put("cacheUploadErrors", syncErrors);
            }
        }
    }

    private List<ISyncableObject> getSyncObjectForRelatedCacheEntries(ISyncableObject syncObject) throws OfflineObjectsException {
        List<ISyncableObject> syncableObjects = new ArrayList<>();
        List<String> objectNames = syncObject.getObjectNames();
        KSPreparedStatement preparedStatementToGetRelatedCacheEntries = UploadCacheSqlQueryGenerator.getQueryForGettingUploadCacheEntriesInOrder(objectNames);
        List<HashMap<String, Object>> objectNameInCache = KSSyncDatabaseHelper.executeSelectPreparedStatement(preparedStatementToGetRelatedCacheEntries);
        for (Map<String, Object> record : objectNameInCache) {
            String objectName = (String) record.get("object_name");
            String objectType = (String) record.get("object_type");
            // Only rows whose object_type matches SyncLevel.Object become retry entries; other
            // rows are skipped.
            if (objectType.equals(SyncLevel.Object.toString())) {
                syncableObjects.add(new SDKObject(objectName));
            }
        }
        return syncableObjects;
    }

    /**
     * Advances by recursion through callbacks: for a list of three, index 0 completes and starts
     * 1, then 2, and index 3 falls through to the end branch.
     */
    private void retryCacheInOrder(final int indexToBeProcessed) {
        if(indexToBeProcessed < syncableObjectsToRetry.size()) {
            ISyncableObject syncableObject = syncableObjectsToRetry.get(indexToBeProcessed);
            UploadCacheManager.getSharedInstance().retryCachedRequests(syncableObject, new ICompletionHandler() {
                @Override
                public void completion(Object object, OfflineObjectsException exception) {
                    if (exception == null) {
                        // A result with no "cacheUploadErrors" yields null, which
                        // populateOutputContext ignores.
                        List<HashMap<String, Object>> syncErrors = (List<HashMap<String, Object>>) ((Map) object).get("cacheUploadErrors");
                        populateOutputContext(syncErrors);
                        retryCacheInOrder(indexToBeProcessed + 1);
                    } else {
                        SyncLogger.getSharedInstance().logError(UploadCacheProcessingTask.class.getSimpleName(), "Error in upload cache processing task: " + exception.toString());
                        // The chain stops here: later indices are never retried, and the Ended
                        // state is not set.
                        raiseError(exception);
                    }
                }
            });
        } else {
            SyncLogger.getSharedInstance().logInfo(UploadCacheProcessingTask.class.getSimpleName(), "Successfully completed the upload cache processing task");
            // Input entries such as "SyncObject" are copied into the output and overwrite output
            // keys of the same name; "cacheUploadErrors" is kept unless the input has that key.
            outputContext.putAll(getInputContext());
            setState(TaskState.Ended);
        }
    }
}
