/*
 * Stores the pending upload request for a sync object in the sync database and replays it later.
 * persist writes the request as a row with an attempt count of 0. retryCachedRequests reads that
 * object's row, bumps its attempt details, POSTs the stored body again, applies the response to
 * the object, and then deletes the row unless the failure is one of three error codes or HTTP 429;
 * in those cases the row is kept for a later retry. Database failures are logged and rethrown as
 * OfflineObjectsException, while retry results reach the caller only through a completion handler.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class UploadCacheManager {

    private String TAG = getClass().getName();

    /**
     * Holder class: the JVM initializes it on the first call to getSharedInstance and runs that
     * initialization once, so the instance is created lazily and every caller gets the same
     * object.
     */
    private static class LazyLoader {
        private static final UploadCacheManager INSTANCE = new UploadCacheManager();
    }

    public static UploadCacheManager getSharedInstance() {
        return UploadCacheManager.LazyLoader.INSTANCE;
    }

    /**
     * Builds an insert-or-replace statement from the object's column map and runs it as a
     * one-statement batch; the trailing flag is passed to the database API as is. A SQLite error
     * is logged and rethrown as OfflineObjectsException, keeping its code, domain, message and
     * cause.
     */
    public void persist(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {

        ArrayList<KSPreparedStatement> preparedStatementsToPersistUploadCache = new ArrayList<KSPreparedStatement>();
        preparedStatementsToPersistUploadCache.add(UploadCacheSqlQueryGenerator.getPreparedStatementForCreate(uploadCacheObject.getUploadCacheObjectAsKeyValuePairs()));

        try {
            KSDatabaseAPI.executeQueryForPreparedStatements(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), preparedStatementsToPersistUploadCache, true);
        } catch (SQLiteDatabaseException sqlException) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while persisting data to cache: " + sqlException.getMessage());
            throw new OfflineObjectsException(sqlException.getErrorCode(), sqlException.getDomain(), sqlException.getMessage(), sqlException);
        }
    }

    /**
     * Results and errors go to completionHandler rather than being thrown. A failure to read or
     * update the row ends the call before any network request is sent.
     */
    public void retryCachedRequests(final ISyncableObject syncableObject, final ICompletionHandler completionHandler) {

        // Get entry from Upload cache, if any for the object
        UploadCacheObject cachedRequest = null;
        try {
            cachedRequest = get(syncableObject.getFullyQualifiedName());
        } catch (OfflineObjectsException uploadCacheFetchException) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while getting cache entry for: " + syncableObject.getFullyQualifiedName() + " with error : " + uploadCacheFetchException.getMessage());
            completionHandler.completion(null, uploadCacheFetchException);
            return;
        }

        // Having nothing to retry counts as success: the caller gets an empty map and a null
        // error.
        if (cachedRequest == null) {
            SyncLogger.getSharedInstance().logInfo(TAG, "No cached requests found for object: " + syncableObject.getFullyQualifiedName());
            completionHandler.completion(new HashMap<String, Object>(), null);
        } else {
            try {
                // The attempt count and timestamp are updated before the request goes out, so a
                // retry that later fails or never answers is still counted; if this update fails,
                // nothing is sent.
                updateDateAndReAttemptCountForCacheObject(cachedRequest);
            } catch (OfflineObjectsException uploadCacheFetchException) {
                SyncLogger.getSharedInstance().logError(TAG, "Error while updating cache entry for: " + syncableObject.getFullyQualifiedName() + " with error : " + uploadCacheFetchException.getMessage());
                completionHandler.completion(null, uploadCacheFetchException);
                return;
            }
            retryUploadWithUploadCacheObject(syncableObject, cachedRequest, new ICacheProcessingCompletionHandler() {
                @Override
                public void completion(Object result, OfflineObjectsException error) {
                    // On success the row is removed so the request is not replayed again.
                    if(error == null) {

                        SyncLogger.getSharedInstance().logError(TAG , "Cache processing successful for object: " +syncableObject.getFullyQualifiedName());
                        // errorToPass starts as null here; a failed delete replaces it, so the
                        // caller gets the upload result together with the delete error.
                        OfflineObjectsException errorToPass = error;
                        try {
                            remove(syncableObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException uploadCacheDeleteException) {
                            SyncLogger.getSharedInstance().logError(TAG , "Cache processing failed as unable to clear cache for object: " +syncableObject.getFullyQualifiedName() + " with error : " + uploadCacheDeleteException.getMessage());
                            errorToPass = uploadCacheDeleteException;
                        }
                        completionHandler.completion(result, errorToPass);
                    } else {
                        // userInfo holds the httpStatus only for HTTP errors; other errors carry none.
                        Object httpStatus = error.getUserInfo() instanceof Map ? ((Map<String, Object>) error.getUserInfo()).get("httpStatus") : null;
                        // A missing or non-Integer status becomes 0, which can never equal 429;
                        // for example, a String "429" gives 0.
                        int httpResponseCode = httpStatus instanceof Integer ? (Integer) httpStatus : 0;
                        // For these codes, or for HTTP 429, the row is left in place, so a later
                        // call sends the same body with the same request id. For example, error
                        // code 2031 returns here with the row intact, while any other code falls
                        // through and the row is deleted.
                        if((error.getErrorCode() ==  2031 || error.getErrorCode() ==  2032 || error.getErrorCode() ==  2044) || httpResponseCode == 429) {
                            completionHandler.completion(result, error);
                            return;
                        }
                        // For any other error the row is dropped so it will not be replayed. The
                        // original error is still reported, unless the delete itself fails; in
                        // that case the delete error is reported instead.
                        try {
                            remove(syncableObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException clearCacheException) {
                            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + error.toString());
                            completionHandler.completion(result, clearCacheException);
                            return;
                        }
                        completionHandler.completion(result, error);
                    }
                }
            });
        }
    }

    /**
     * Looks up rows by object_name and returns null when none are found. More than one row is
     * treated as an error (2913). With exactly one row, the four string fields are read through
     * String.valueOf, so a NULL column becomes the text "null". The context, attempt count and
     * timestamp columns are not read back.
     */
    private UploadCacheObject get(String objectName) throws OfflineObjectsException {

        try {
            List<HashMap<String, Object>> fetchResultSet = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), UploadCacheSqlQueryGenerator.getPreparedStatementForSelect(objectName));
            UploadCacheObject cachedObject = null;
            if(fetchResultSet.size() == 0) {
                SyncLogger.getSharedInstance().logDebug(TAG, "No cache entry for given object");
            } else if (fetchResultSet.size() > 1) {
                SyncLogger.getSharedInstance().logError(TAG, "Duplicate entry for objectName: " +objectName + " in upload cache");
                throw new OfflineObjectsException(2913, "OfflineObjectsError", "Upload cache has duplicate cache entry for same sync object");
            } else {
                cachedObject = new UploadCacheObject(String.valueOf(fetchResultSet.get(0).get("object_name")), String.valueOf(fetchResultSet.get(0).get("object_type")), String.valueOf(fetchResultSet.get(0).get("request_body")), String.valueOf(fetchResultSet.get(0).get("request_id")));
            }
            return cachedObject;
        } catch (SQLiteDatabaseException sqlException) {
            SyncLogger.getSharedInstance().logError(TAG, "Error getting data from cache with error : " + sqlException.getMessage());
            throw new OfflineObjectsException(sqlException.getErrorCode(), sqlException.getDomain(), sqlException.getMessage(), sqlException);
        }
    }

    /**
     * Deletes every row whose object_name equals objectName, then logs success.
     */
    public void remove(String objectName) throws OfflineObjectsException {
        KSPreparedStatement preparedStatementsToPersistUploadCache = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(objectName);
        try {
            KSDatabaseAPI.executeQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), preparedStatementsToPersistUploadCache);
            SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache entry for the sync object: " + objectName);
        } catch (SQLiteDatabaseException sqlException) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while deleting data from cache with error : " + sqlException.getMessage());
            throw new OfflineObjectsException(sqlException.getErrorCode(), sqlException.getDomain(), sqlException.getMessage(), sqlException);
        }
    }

    /**
     * Passing null to the delete builder adds no WHERE condition, so every row in the upload cache
     * table is removed.
     */
    public void clearAll() throws OfflineObjectsException {
        KSPreparedStatement preparedStatementsToPersistUploadCache = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(null);
        try {
            KSDatabaseAPI.executeQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), preparedStatementsToPersistUploadCache);
        } catch (SQLiteDatabaseException sqlException) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while clearing all data from cache with error : " + sqlException.getMessage());
            throw new OfflineObjectsException(sqlException.getErrorCode(), sqlException.getDomain(), sqlException.getMessage(), sqlException);
        }
    }

    /**
     * Matches the row by request id rather than object name. It raises the attempt count by one in
     * SQL and stamps the current time, using raw SQL text run through executeQuery.
     */
    public void updateDateAndReAttemptCountForCacheObject(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {

        String query = UploadCacheSqlQueryGenerator.getQueryForUpdatingLastAttemptDetails(uploadCacheObject.getRequestCacheId());
        try {
            KSDatabaseAPI.executeQuery(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), query);
            SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache");
        } catch (SQLiteDatabaseException sqlException) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while updating data in cache : " + sqlException.getMessage());
            throw new OfflineObjectsException(sqlException.getErrorCode(),sqlException.getDomain(), sqlException.getMessage(), sqlException);
        }
    }


    /**
     * The override header marks the POST as an upload. The cache id header sends the stored
     * request id, so the server receives the same id as in the original request. The API version
     * header is added only when the object reports one.
     */
    private void retryUploadWithUploadCacheObject(final ISyncableObject syncableObject, UploadCacheObject uploadCacheObject, final ICacheProcessingCompletionHandler completionHandler) {

        try {
            String fullyQualifiedEndPointUrl = syncableObject.getEndPointURLString();

            HashMap<String, String> headersMap = new HashMap<>(4);
            headersMap.put("X-Http-Method-Override", "UPLOAD");
            headersMap.put("X-Kony-RequestCacheId", uploadCacheObject.getRequestCacheId());
            String apiVersion = syncableObject.version();
            if (apiVersion != null) {
                headersMap.put("X-Kony-API-Version", apiVersion);
            }

            String requestBody = uploadCacheObject.getRequestBody();
            Map<String, Object> additionalParams = new HashMap<>(2);
            // The application context goes to the network layer in additionalParams, not in the
            // headers.
            additionalParams.put("context", KSApplicationObject.getInstance().getApplicationContext());

            SyncNetworkUtils.POST(fullyQualifiedEndPointUrl, headersMap, null, requestBody, new INetworkSyncCallback() {
                @Override
                public void onNetworkResponseReceived(String response, final OfflineObjectsException networkException) {
                    try {
                        if (networkException == null) {
                            // A null or empty body with no network error still counts as a failure
                            // (2476), and the raw response is passed along.
                            if (CommonUtils.isNullOrEmptyString(response)) {
                                SyncLogger.getSharedInstance().logError(TAG, "Upload cache response validation failed ");
                                OfflineObjectsException newException = new OfflineObjectsException(2476, "OfflineObjectsError", "Pending sync requests failed with an error");
                                completionHandler.completion(response, newException);
                            } else {
                                // The response is parsed and applied to the object before the
                                // handler runs. Errors for individual records in the batch are
                                // returned under cacheUploadErrors with a null error, so
                                // retryCachedRequests treats the call as a success and deletes the
                                // row. If parsing or applying throws OfflineObjectsException, the
                                // catch below reports the raw response with that exception.
                                Map<String, Object> parsedUploadResponse = RequestResponseUtils.getResponseDictionaryFormResponse(syncableObject, response);
                                processParsedUploadResponse(syncableObject, parsedUploadResponse);
                                final List<HashMap<String, Object>> uploadResponseErrorList = (List<HashMap<String, Object>>) parsedUploadResponse.get("uploadBatchErrors");

                                completionHandler.completion(new HashMap<String, Object>() {{
                                    put("cacheUploadErrors", uploadResponseErrorList);
                                }}, null);
                            }
                        } else {
                            // The network error is rewrapped, and its userInfo is copied across so
                            // retryCachedRequests can still read httpStatus to test for 429.
                            OfflineObjectsException offlineObjectEx = new OfflineObjectsException(networkException.getErrorCode(), networkException.getDomain(), networkException.getMessage(), networkException);
                            offlineObjectEx.setUserInfo(networkException.getUserInfo());
                            completionHandler.completion(response, offlineObjectEx);
                        }
                    } catch (OfflineObjectsException validationException) {
                        completionHandler.completion(response, validationException);
                    }
                }
            }, additionalParams);

        } catch(OfflineObjectsException offlineException) {
            completionHandler.completion(null, offlineException);
        }
    }

    /**
     * The List cast is unchecked, so only the UploadResponseMetadata cast can fail here; that
     * ClassCastException becomes error 2473. The metadata is checked first, so if that check
     * throws, onObjectsUpload and persistUpdatesFromUploadResponse are never called. Updates are
     * applied to the object before they are persisted.
     */
    private void processParsedUploadResponse(ISyncableObject syncableObject , Map<String, Object> parsedResponse) throws OfflineObjectsException{
        List<SDKObject> uploadResponseObjects;
        UploadResponseMetadata responseMetadata;
        try {
            uploadResponseObjects = (List<SDKObject>) parsedResponse.get("dataObjects");
            responseMetadata = (UploadResponseMetadata) parsedResponse.get("metadataObject");
        } catch (RuntimeException invalidTypeException)  {
            SyncLogger.getSharedInstance().logError(TAG, invalidTypeException.toString());
            throw new OfflineObjectsException(2473, "OfflineObjectsError", (String.format("%s: %s", "Sync upload failed with an error", "Error while retrieving objects from parsed upload response " + invalidTypeException.getMessage())), invalidTypeException);
        }

        MetadataUtils.checkForErrorsInMetadata(responseMetadata);
        syncableObject.onObjectsUpload(uploadResponseObjects, responseMetadata);
        syncableObject.persistUpdatesFromUploadResponse();
    }

    /**
     * Internal callback between retryUploadWithUploadCacheObject and retryCachedRequests. Its
     * result is a map on success and the raw response string, or null, on failure.
     */
    private interface ICacheProcessingCompletionHandler {
        void completion(Object result, OfflineObjectsException error);
    }
}
