/*
 * Wraps one SDKObject and exposes its sync, cancel, local create/update/delete/read, rollback,
 * upload-marking, deferred-key and binary-download operations through caller-supplied callbacks.
 * The constructor builds the wrapped object, and every public method delegates to it, logs the
 * outcome and routes the result to onSuccess or onFailure. When no callback is given, most methods
 * only log. An OfflineObjectsException from the wrapped object reaches the caller unchanged, while
 * a RuntimeException is wrapped in an OfflineObjectsException with code 2300 (2560 for binary
 * download). Sync and binary download report through handlers handed to SDKObject; the other
 * methods call the callback directly within the call.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public class SDKObjectSync {

    /**
     * Log tag equal to the simple class name, "SDKObjectSync". It is also concatenated with a
     * method name (for example "SDKObjectSync:create") to tag per-operation log lines.
     */
    private final String TAG = SDKObjectSync.class.getSimpleName();
    /**
     * Set only in the constructor. If construction throws, no instance exists, so every method
     * below can dereference it without a null check.
     */
    private SDKObject syncObject = null;

    /**
     * Constructor to be called when library user wants to initialize an object.
     *
     * @param name
     * @throws OfflineObjectsException
     */
    public SDKObjectSync(String name) throws OfflineObjectsException {
        // A null or empty name is rejected with code 2400 before any SDKObject is built, so a
        // caller never receives a wrapper around an unnamed object.
        if (CommonUtils.isNullOrEmptyString(name)) {
            SyncLogger.getSharedInstance().logError(TAG, "Cannot create Offline Object with name as null or empty string");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "Cannot create Offline Object with name as null or empty string");
        }

        try {
            // Builds the wrapped object with the flag true. A failure is logged and rethrown as
            // the same exception, so the constructor either yields a usable wrapper or throws.
            syncObject = new SDKObject(name, true);
            SyncLogger.getSharedInstance().logDebug(TAG, "Object Created : " + name);
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG, "SDKObject creation failed - " + error.getMessage());
            throw error;
        }
    }

    /**
     * Start Sync on current Offline Object
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param options     Optional options to be passed
     * @param syncCallback   Callback
     * @param konySyncProgressCallback progress callback
     */
    public void startSync(final Map<String, Object> options, final SyncCallback syncCallback, SyncProgressCallback konySyncProgressCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Object Start Sync Called.");
        // Only the map handed to SDKObject is replaced by an empty one when options is null. The
        // stats decision further down still reads the caller's original options reference.
        Map<String, Object> mutableOptions = options;
        if(mutableOptions == null) {
            mutableOptions = new HashMap<>(8);
        }

        // The completion handler is the only place results are delivered. It receives either a
        // result object with a null error, or an error with optional data carrying per-record sync
        // errors.
        syncObject.startSync(mutableOptions, new ICompletionHandler() {

            @Override
            public void completion(Object data, OfflineObjectsException error) {

                // If error is null, that means sync on this object completed successfully
                if (error == null) {
                    // A success result is accepted only as a HashMap. Any other type is turned
                    // into a failure with code 2460 in the else branch below, so the success
                    // callback always gets a map.
                    if(data instanceof HashMap) {
                        HashMap<String, Object> successResultMap = (HashMap<String, Object>) data;
                        // With no callback, the status value is only logged and the stats entry is
                        // left untouched.
                        if (syncCallback == null) {
                            SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of object sync operation: " +
                                    successResultMap.get("status").toString());
                        } else {

                            // The status entry is read through toString and parsed as an int, so
                            // it may be stored as an Integer or a numeric String. Only status 0
                            // triggers the stats rework below. Any other status is passed to
                            // onSuccess with the map exactly as SDKObject produced it.
                            if(Integer.parseInt(successResultMap.get("status").toString()) == 0 /* Sync Completed */) {
                                SyncLogger.getSharedInstance().logInfo(TAG, "Completed Object Sync Session, invoking success callback");
                                // The full Stats content is logged at debug level before it is
                                // removed from the map. The log therefore keeps the stats even
                                // when the caller does not ask for them.
                                SyncLogger.getSharedInstance().logDebug(TAG, ((Stats)(successResultMap.get("syncStats"))).getSyncStats().toString());

                                // The raw Stats object is taken out of the map, so onSuccess never
                                // receives it for a completed sync. It is put back, converted by
                                // toMap, only when the options request stats.
                                Stats syncStats = (Stats)successResultMap.remove("syncStats");

                                if(OptionsHelper.shouldSendSyncStatsInResponse(options)) {
                                    // The value stored under "getSyncStats" is converted by
                                    // OptionsHelper and compared with StatsOptionsConstants.TRUE.
                                    // Only that outcome makes toMap include record counts; any
                                    // other accepted value yields stats without them.
                                    boolean shouldIncludeRecordCount = OptionsHelper.sendSyncStatsInResponse(options.get("getSyncStats").toString()) == StatsOptionsConstants.TRUE;
                                    Map<String, Object> statsMap = syncStats.toMap(shouldIncludeRecordCount);
                                    successResultMap.put("syncStats", statsMap);
                                }
                            }
                            syncCallback.onSuccess(successResultMap);
                        }
                    } else {
                        String errorMessage = "Resultant object of object sync is not a instance of Map.";
                        SyncLogger.getSharedInstance().logError(TAG + " : startSync", errorMessage);
                        // The failure payload is a map whose "errors" entry holds the 2460
                        // exception, unlike the error branch below, which passes the exception
                        // itself.
                        HashMap<String, Object> errorResult = new HashMap<>(2);
                        errorResult.put("errors", new OfflineObjectsException(2460,
                                "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer",
                                errorMessage)));
                        // The trailing message repeats the "Callbacks are not provided" wording
                        // used by the other branches for the case where syncCallback is null.
                        SyncMFUtils.invokeFailureCallBack(syncCallback, errorResult, TAG, "Callbacks are not provided. Status of object sync operation: " +
                                errorMessage);
                    }
                } else {
                    SyncLogger.getSharedInstance().logError(TAG, "Object Sync Failed with error: " + error.getMessage() + ". Invoking failure callback");
                    String failureMessage = "Callbacks are not provided. Status of object sync operation: " +
                            error.getMessage();
                    // If the failing sync also returned a map with "syncErrors", that list is
                    // attached to the exception, so the failure callback can inspect per-record
                    // errors alongside the top-level message.
                    if(data instanceof HashMap) {
                        HashMap<String, Object> failureResultMap = (HashMap<String, Object>) data;
                        if(failureResultMap.containsKey("syncErrors")) {
                            error.setSyncErrors((List) failureResultMap.get("syncErrors"));
                        }
                    }
                    // The exception itself, enriched with any sync errors, goes to the failure
                    // callback.
                    SyncMFUtils.invokeFailureCallBack(syncCallback, error, TAG, failureMessage);
                }
            }
        },konySyncProgressCallback);
    }



    /**
     * Cancels the current sync operation in progress if any
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param syncCallback
     */
    public void cancelSync(SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Object Cancel Sync Called.");
        try {

            // SDKObject.cancelSync returns a boolean in which true means cancellation succeeded,
            // despite the variable name. The same value is placed in the result map under
            // "status", so both callbacks receive {"status": true} or {"status": false}.
            boolean errorObject = syncObject.cancelSync();
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", errorObject);

            // Cancellation succeeded
            if (errorObject) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Object Cancellation successful");
                SyncMFUtils.invokeSuccessCallBack(syncCallback, resultMap, TAG, "Object Cancellation successful");
            }
            // Cancellation failed, the status map is sent to the failure callback
            else {
                SyncLogger.getSharedInstance().logError(TAG, "Object Cancellation failed");
                // A refused cancellation goes to the failure callback as the status map, not as an
                // exception. Only a thrown OfflineObjectsException reaches the failure callback as
                // an exception object.
                SyncMFUtils.invokeFailureCallBack(syncCallback, resultMap, TAG, "Object Cancellation failed");
            }
        } catch (OfflineObjectsException exp) {
            SyncLogger.getSharedInstance().logError(TAG, "Object Cancellation failed with exception : " + exp);
            SyncMFUtils.invokeFailureCallBack(syncCallback, exp, TAG, "Object Cancellation failed");
        }
    }

    /**
     * creates a record / records in db
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param valueMap
     * @param options
     * @param syncCallback
     */
    public void create(HashMap<String, Object> valueMap, Map<String, Object> options, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Create record operation Called.");
        // The empty map is replaced by the database result on success. It is only what remains if
        // the create fails, and in that case the success flag keeps it from being reported.
        HashMap<String, Object> createRecordResponse = new HashMap<>(4);
        // onSuccess is called after the try block, guarded by this flag, so an exception thrown
        // inside the caller's onSuccess is not caught here and reported a second time as a
        // failure. The same pattern appears in updateByPK, deleteByPK, get, markForUpload and
        // getUploadDeferredRecordKeys.
        boolean success = true;
        try {
            /** Creating SDKObjectRecord object which includes the data and action to be performed on it **/
            SDKObjectRecord objectRecord = new SDKObjectRecord(valueMap, syncObject);
            // The action tells SDKObject how to treat the values carried by the record; here the
            // values describe new rows.
            objectRecord.setAction(SDKObjectRecordAction.create);

            createRecordResponse = syncObject.createRecordsInDatabase(objectRecord, options);
            SyncLogger.getSharedInstance().logDebug(TAG + ":create", "Completed create record operation.");
            if (syncCallback == null) {
                // The no-callback log reports the number of entries in the returned map as the
                // record count.
                SyncLogger.getSharedInstance().logInfo(TAG + ":create", "Callbacks are not provided. " +
                        "Number of records created: " + createRecordResponse.size());
                // Returning inside the try skips the final success block. That block is therefore
                // reached only when a callback exists, so its unguarded syncCallback call cannot
                // see null.
                return;
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + ":create", "Record Creation failed with error " + error.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(error);
            }
        }
        catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + ":create", "Record Creation failed with error " + e.getMessage());
            success = false;
            if (syncCallback != null) {
                // The original RuntimeException is kept as the cause, and its message is prefixed
                // so callers can tell an ORM-layer error from one raised by SDKObject itself.
                syncCallback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (success) {
            syncCallback.onSuccess(createRecordResponse);
        }
    }


    /**
     * updates a record / records in db based on their primary keys
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param valueMap
     *         Data for update on a single or multiple records which could completely or partially specify primary key
     * @param options
     * @param syncCallback
     */
    public void updateByPK(HashMap<String, Object> valueMap, Map<String, Object> options, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG+":updateByPK", "Update record operation Called.");
        int updateRecordResponse = 0;
        boolean success = true;
        try {

            /** Creating SDKObjectRecord object which includes the data and action to be performed on it **/
            SDKObjectRecord objectRecord = new SDKObjectRecord(valueMap, syncObject);
            // Same record wrapping as create, but marked as an update. Per the documentation
            // above, valueMap may name the primary key fully or only partly, and the rows it
            // matches are updated.
            objectRecord.setAction(SDKObjectRecordAction.update);

            // The int returned is the number of records updated. It is boxed and handed to
            // onSuccess as is, so a caller sees 0 when nothing matched rather than a failure.
            updateRecordResponse = syncObject.updateRecordsInDatabase(objectRecord, options);

            SyncLogger.getSharedInstance().logInfo(TAG+":updateByPK", "Completed Update record operation");
            if (syncCallback == null) {
                SyncLogger.getSharedInstance().logInfo(TAG+":updateByPK", "Callbacks are not provided. " +
                        "Number of records updated: " + updateRecordResponse);
                return;
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG+":updateByPK", "Record Updation failed with error " + error.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(error);
            }
        }
        catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG+":updateByPK", "Record Updation failed with error " + e.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (success) {
            syncCallback.onSuccess(updateRecordResponse);
        }
    }

    /**
     * deletes a record / records in db on the basis of primary keys
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param valueMap
     * Primary key values of record to be deleted
     * @param syncCallback
     */
    public void deleteByPK(Map<String, Object> valueMap, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG+":deleteByPK", "delete record operation Called.");
        boolean deleteRecordResponse = false;
        boolean success = true;
        try {
            // Delete takes no options and builds no SDKObjectRecord; the key map goes straight to
            // SDKObject, and its boolean status is what onSuccess receives.
            deleteRecordResponse = syncObject.deleteRecordsInDatabase(valueMap);

            SyncLogger.getSharedInstance().logInfo(TAG+":deleteByPK", "Completed Delete record operation");
            if (syncCallback == null) {
                SyncLogger.getSharedInstance().logInfo(TAG+":deleteByPK", "Callbacks are not provided. " +
                        "Status of Delete operation: " + deleteRecordResponse);
                return;
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG+":deleteByPK", "Record Deletion failed with error " + error.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(error);
            }
        }
        catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG+":deleteByPK", "Record Deletion failed with error " + e.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (success) {
            syncCallback.onSuccess(deleteRecordResponse);
        }
    }

    /**
     * fetches a record / records from db based on the options
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param options
     *         optional filter data as key value pair
     * @param syncCallback
     *         callback function on which the result is returned
     */
    public void get(Map<String, Object> options, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG+":get", "Get records operation Called.");

        List<HashMap<String, Object>> getRecordResponse = null;
        boolean success = true;
        try {

            // Returns one map per matching row, with the filters taken from options. The list, not
            // a wrapper map, is passed to onSuccess.
            getRecordResponse = syncObject.readRecordsFromDatabaseWithOptions(options);

            SyncLogger.getSharedInstance().logInfo(TAG+":get", "Completed Get records operation");
            if (syncCallback == null) {
                SyncLogger.getSharedInstance().logInfo(TAG+":get", "Callbacks are not provided. " +
                            "Number of records read: " + getRecordResponse.size());
                return;
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG+":get", "Records fetch failed with error " + error.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(error);
            }
        }
        catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG+":get", "Records fetch failed with error " + e.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (success) {
            syncCallback.onSuccess(getRecordResponse);
        }
    }


    /**
     * Unlike the methods above, onSuccess is invoked inside the try. A RuntimeException thrown by
     * the callback itself therefore lands in the catch below and reaches onFailure as a 2300
     * error.
     */
    public void rollback(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on Object : " + syncObject.getName() + " Start.");
        try {
            // The rollback returns nothing, so success is defined as completing without an
            // exception, and the callback always receives true.
            syncObject.rollback(options);

            if (callback != null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Rollback on Object : " + syncObject.getName() + " is successful.");
                callback.onSuccess(true);
            } else {
                // With no callback, the outcome is printed through CommonUtils rather than the
                // logger directly, and the message states true or false to match the branch taken.
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. " +
                        "Status of rollback on Object : " + syncObject.getName() + " is: true");
            }

        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG, "Rollback on Object : " + syncObject.getName()+
                    " failed with error: " + error.getMessage());
            if (callback != null) {
                callback.onFailure(error);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. " +
                        "Status of rollback on Object : " + syncObject.getName() + " is: false");
            }
        }
        catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Rollback on Object : " + syncObject.getName()+
                    " failed with error: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. " +
                        "Status of rollback on Object : " + syncObject.getName() + " is: false");
            }
        }
    }


    /**
     * marks a record / records for upload
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param options
     * @param syncCallback
     */
    public void markForUpload(Map<String, Object> options, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":markForUpload", "mark for upload operation Called.");
        boolean markForUploadRecordResponse = false;
        boolean success = true;
        try {

            // Options select which records to mark for upload. The boolean status from SDKObject
            // is passed unchanged to onSuccess.
            markForUploadRecordResponse = syncObject.markForUploadInDatabase(options);

            SyncLogger.getSharedInstance().logInfo(TAG + ":markForUpload", "Completed mark for upload operation");
            if (syncCallback == null) {
                SyncLogger.getSharedInstance().logInfo(TAG + ":markForUpload", "Callbacks are not provided. " +
                        "Status of Delete operation: " + markForUploadRecordResponse);
                return;
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", "Record mark For Upload failed with error " + error.getMessage());
            SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", "Record mark For Upload failed with error " + error.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(error);
            }
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", "Record mark For Upload failed with error " + e.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (success) {
            syncCallback.onSuccess(markForUploadRecordResponse);
        }
    }


    /**
     * fetches the primary keys of records whose upload is deferred
     * response of the operation will be given to user based on the callback passed as argument
     *
     * @param syncCallback
     */
    public void getUploadDeferredRecordKeys(SyncCallback syncCallback) {
        // Takes no options, and the boolean declared on the next line is never assigned by the
        // database call. Callers receive only the list of primary-key maps, or a failure.
        SyncLogger.getSharedInstance().logTrace(TAG + ":markForUpload", "mark for upload operation Called.");
        boolean markForUploadRecordResponse = false;
        boolean success = true;
        List<HashMap<String, Object>> differedRecordsPrimaryKeys = null;
        try {

            // Each list entry is a map of primary-key values for one record whose upload is
            // deferred.
            differedRecordsPrimaryKeys = syncObject.getDifferedRecordsFromDatabase();

            SyncLogger.getSharedInstance().logInfo(TAG + ":getDifferedKeys", "differed primary keys fetched operation");
            if (syncCallback == null) {
                SyncLogger.getSharedInstance().logInfo(TAG + ":getDifferedKeys", "Callbacks are not provided. " +
                        "Status of differed primary keys fetcing operation: " + markForUploadRecordResponse);
                return;
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", "fetching differed primary keys failed with error " + error.getMessage());
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", "fetching differed primary keys  failed with error " + error.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(error);
            }
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", "fetching differed primary keys  failed with error " + e.getMessage());
            success = false;
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (success) {
            // Reached only when a callback exists and the read did not throw, so the list passed
            // here comes straight from the database call.
            syncCallback.onSuccess(differedRecordsPrimaryKeys);
        }
    }

    /**
     * Downloads the binary file of the given column for the record with the given primary keys.
     *
     * @param options
     *         options {"columnName":___, "primaryKeys":___}
     * @param binaryCallback
     * Callbacks returning file id and specific type of error
     */
    public void getBinary(final Map<String, Object> options, final BinaryDownloadCallback binaryCallback) {
        // Built once and declared final so the anonymous callbacks can capture it. A null options
        // map is written as "null" instead of being dereferenced, so logging works even when
        // options are missing.
        final String messagePrefix = "Download Binary on: " + syncObject.getName() + " for columnName: " + (options
                == null ? "null" : options.get("columnName")) + " with primary keys: " + (options == null ? "null" :	options.get("primaryKeys"));
        SyncLogger.getSharedInstance().logTrace(TAG, messagePrefix + ": Start");
        
        try {
            // SDKObject reports download events through IBinaryDownloadCallbacks. This adapter
            // forwards only the start, completion and failure events to the caller's
            // BinaryDownloadCallback and repackages each event's arguments into a result map.
            syncObject.getBinary(options, new IBinaryDownloadCallbacks() {
				
				@Override
				public void onFileDownloadStarted(String fileId, HashMap<String, String> context) {
					
					SyncLogger.getSharedInstance().logInfo(TAG, messagePrefix + " : " + "Started , File Blob id: " + fileId);
					
					if(binaryCallback != null) {
						// The start event carries only the file id and the library's context map.
						// filePath is added only on completion, when the downloaded file exists.
						HashMap<String, Object> downloadFileResult = new HashMap<>();
						downloadFileResult.put("fileId", fileId);
						downloadFileResult.put("context", context);
                        binaryCallback.onFileDownloadStarted(downloadFileResult);
                    } else {
                        CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available. "
                                + messagePrefix + " : " + "Started , File Blob id: " + fileId);
                    }
					
				}


				@Override
				public void onStreamDownloadCompleted(String blobId, Chunk chunkDetails, HashMap<String, String> context) {
					// Stream data is not reported to the caller
				}
				
				@Override
				public void onChunkDownloadCompleted(String fileId, int totalBytesDownloaded, int totalFileSize, HashMap<String, String> context) {
					// Chunk progress is not reported to the caller
				}
				
				@Override
				public void onFileDownloadCompleted(String fileId, String downloadedFilePath, HashMap<String, String> context) {
					SyncLogger.getSharedInstance().logInfo(TAG, messagePrefix + " : " + "Completed. blobId: "
							+ fileId + ", filePath: " + downloadedFilePath);
					
					if(binaryCallback != null) {
						// The completion map repeats fileId and context so a caller can match it
						// to the earlier start event, and adds the local path of the downloaded
						// file.
						HashMap<String, Object> downloadFileResult = new HashMap<>();
						downloadFileResult.put("fileId", fileId);
						downloadFileResult.put("context", context);
						downloadFileResult.put("filePath", downloadedFilePath);
                        binaryCallback.onFileDownloadCompleted(downloadFileResult);
                    } else {
                        CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available."
                                + messagePrefix + " : Completed. blobId: " + fileId + ", filePath: " + downloadedFilePath);
                    }
					
				}
				
				@Override
				public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, String> context) {
					SyncLogger.getSharedInstance().logError(TAG, messagePrefix + " failed with error: " + exception.getMessage());
					
					if(binaryCallback != null) {
                        // The library's BinaryDataException is wrapped in code 2560 with its
                        // message and cause kept. Callers therefore see the same exception type
                        // here as for a failure thrown synchronously below.
                        binaryCallback.onDownloadFailure(new OfflineObjectsException(2560
                                , "OfflineObjectsError",
                                exception.getMessage(), exception));
                    } else {
                        CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available."
                                + messagePrefix + " : Failed");
                    }
				}
			});
        } catch (OfflineObjectsException | RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, messagePrefix + " failed with error: " + e.getMessage());

            if(binaryCallback != null) {
                binaryCallback.onDownloadFailure(new OfflineObjectsException(2560,
                        "OfflineObjectsError", e.getMessage(), e));
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available."
                        + messagePrefix + " : Failed with error: " + e.getMessage());
            }
        }
    }
}
