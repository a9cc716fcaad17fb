package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.BaseException;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * This class provides utility/static methods for Sync evaluation and Sync Notifications
 * 
 *
 */
public class SyncUtils {
    
    /**
     * Method to determine whether sync is possible(TRUE) OR NOT (FALSE)  with the object
     * 
     * @param object			ISyncableObject 	Object on which sync has to be performed
     * 
     * @return boolean
     */
    public static boolean IS_SYNC_POSSIBLE_NOW_ON_OBJECT(ISyncableObject object)
    {
        // The decision is left entirely to the object.
        return object.isSyncPermittedNow();
    }
    
    /**
     * Internal method to send sync notification
     */
    private static void POST_PROGRESS_NOTIFICATION(ISyncableObject object, SyncSessionPhase syncPhase,
                                           SyncSessionState syncState, HashMap<String, Object> context){
        // The object is both the receiver and the source passed to the notification.
        object.syncProgressEventNotification(object, syncPhase, syncState, context);
    }
    
    /**
     * Method to Send Sync Notification to Callbacks
     * 
     * @param object					ISyncableObject 	Object on which sync has to be performed
     * @param syncProgressEventListener ISyncProgressEventListener syncProgressEventListener object
     * @param syncPhase					SyncSessionPhase	Sync Phase value
     * @param syncState					SyncSessionState	Sync State value
     * @param context					HashMap<String, Object> context containing notification data
     * @param syncProgressEventNotifier ExecutorService as a thread management tool
     */
    public static void sendSyncProgressEventNotification(final ISyncableObject object, final ISyncProgressEventListener syncProgressEventListener,
                                                  final SyncSessionPhase syncPhase, final SyncSessionState syncState, final HashMap<String, Object> context,
                                                  ExecutorService syncProgressEventNotifier)
    {
        
        // With no listener, nothing is written into context and nothing is scheduled.
        if (syncProgressEventListener != null) {
            try {
                // Writes into the caller's map, which is the same instance the listener later
                // receives, so existing phase, state or name keys are replaced. context must be
                // non-null.
                context.put("phase", syncPhase.name());
                context.put("state", syncState.name());
                
                // The fully qualified name is shortened by MetadataUtils; a null name is stored as
                // null.
                String name = object.getFullyQualifiedName();
                if (name != null) {
                    name = MetadataUtils.objectNameFromFullyQualifiedName(name);
                }
                
                context.put("name", name);
                
                // This is submitted as a task to the executor, so the listener runs on an executor
                // thread rather than the caller's.
                Thread thread = new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        syncProgressEventListener.syncProgressEventNotification(syncPhase, syncState, context);
                    }
                });
                
                syncProgressEventNotifier.submit(thread);
                
            } catch (RuntimeException e) {
                
                // Failures such as a rejected submission on a shut-down executor are logged and
                // swallowed, so they do not propagate into the sync flow.
                SyncLogger.getSharedInstance().logInfo("Attempt to send a notification failed with error :", e.getMessage());
            }
        }
    }
    

    /** 
     * This method is called in the very beginning of sync session and posts a initial progress notification with the param.
     * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
      */
    public static void postSyncSessionStartEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, Stats stats){
        
        // The payload is built only when someone is listening.
        if(object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> progressObject = new HashMap<String, Object>(4);
            // Without stats the notification still goes out, but with an empty payload.
            if (stats != null) {
                progressObject.put("startTime", stats.getSyncStats().getStartTime());
                // This counts object names, not records.
                progressObject.put("totalObjectsToSync", object.getObjectNames().size());
            }
            
            POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);
        }
    }   
    
    /**
     * This method is called at the end of sync session and posts a notification with the param.
     * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
     */
    public static void postSyncSessionEndEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, Stats stats){
        
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            
            HashMap<String, Object> progressObject = new HashMap<String, Object>(8);
            
            if (stats != null) {
                progressObject.put("syncElapsedTime", stats.getSyncStats().getSyncElapsedTime());
                progressObject.put("totalUploadedRecords", stats.getSyncStats().getTotalRecordUploaded());
                progressObject.put("totalDownloadedRecords", stats.getSyncStats().getTotalRecordDownloaded());
            }
            
            POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);
        }
    }
    
	/**
	 * This method is called in the beginning of upload and posts a notification
	 * with the param.
	 * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
	 */
    public static void postUploadStartEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, SyncBatch uploadStats){
		
		if(object.areThereAnyListenersForSyncProgressEvents()){
		    HashMap<String, Object> progressObject = new HashMap<String, Object>(8);
			if (uploadStats != null) {
				progressObject.put("batchNumber", uploadStats.getBatchNumber());
            }
			
			POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);

		}
	}	
	
	/**
	 * This method is called while/to post notification of total records to upload in current batch.
	 * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
	 */
	public static void postUploadProgressEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, SyncBatch uploadStats){
        
		if(object.areThereAnyListenersForSyncProgressEvents()){
		    HashMap<String, Object> progressObject = new HashMap<String, Object>(8);
			if (uploadStats != null) {
				progressObject.put("totalRecordsToUpload", uploadStats.getNumberOfRecords());
				progressObject.put("batchNumber", uploadStats.getBatchNumber());
            }
			
			POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);

		}
	}

	/**
	 * This method is called at the end of upload and posts a notification to listeners
	 * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
	 */
    public static void postUploadEndEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, Stats stats){
		
		if(object.areThereAnyListenersForSyncProgressEvents()){
		    HashMap<String, Object> progressObject = new HashMap<String, Object>(8);
			if (stats != null) {
				// Requires at least one recorded upload batch. batchNumber is the count of
				// batches, and the record count comes from the last one: e.g. three batches give
				// batchNumber 3 and the third batch's record count.
				ArrayList<SyncBatch> uploadStats = stats.getSyncStats().getUploadStats();
				int batchNumber = uploadStats.size();
				progressObject.put("batchNumber", batchNumber);
				progressObject.put("totalUploadedRecords", uploadStats.get(batchNumber - 1).getNumberOfRecords());
			}
			
			POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);			
		}
	}
		
	/**
	 * This method is called in the beginning of the download and posts a notification to listeners
	 * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
	 */
    public static void postDownloadStartEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, SyncBatch downloadStats){
		
		if(object.areThereAnyListenersForSyncProgressEvents()){
		    HashMap<String, Object> progressObject = new HashMap<String, Object>(4);
			if (downloadStats != null) {
				progressObject.put("batchNumber", downloadStats.getBatchNumber());
            }
			
			POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);
		
		}
	}	
	
	/**
	 * This method is called while/to post the batch number of the current download batch.
	 * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
	 */
	public static void postDownloadProgressEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, SyncBatch downloadStats){
		
		if(object.areThereAnyListenersForSyncProgressEvents()){
		    HashMap<String, Object> progressObject = new HashMap<String, Object>(4);
			if (downloadStats != null) {
				progressObject.put("batchNumber", downloadStats.getBatchNumber());
            }
			
			POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);
		
		}
	}

	/**
	 * This method is called at the end of download and posts a notification to listeners
	 * @param object			ISyncableObject 	Object on which sync has to be performed
     * @param syncState			SyncSessionState	Sync State value
	 */
    public static void postDownloadEndEventNotification(ISyncableObject object, SyncSessionPhase syncPhase, SyncSessionState syncState, Stats stats){
		
		if(object.areThereAnyListenersForSyncProgressEvents()){
		    HashMap<String, Object> progressObject = new HashMap<String, Object>(8);
			if (stats != null) {
				// The same rule applies as at upload end: the download stats list must hold at
				// least one batch, and its size is reported as the batch number.
				ArrayList<SyncBatch> downloadStats = stats.getSyncStats().getDownloadStats();
				int batchNumber = downloadStats.size();
				progressObject.put("totalDownloadedRecords", downloadStats.get(batchNumber - 1).getNumberOfRecords());
				progressObject.put("batchNumber", batchNumber);
            }
			
			POST_PROGRESS_NOTIFICATION(object, syncPhase, syncState, progressObject);
		
		}
	}
	
    /**
     * Converts a boolean-like value ("1" or "true") to "1", anything else to "0".
     */
    public static String convertBooleanFieldValueToString(Object valueObject)
    {
        // A case-insensitive "true" or the exact string "1" gives "1". Everything else gives "0",
        // e.g. "TRUE " with a trailing space, "yes", "0" or "2". valueObject must be non-null.
        Integer boolValue = (valueObject.toString().equals("1") == true || Boolean.parseBoolean(valueObject.toString()) == true) ? 1 : 0;
        return String.valueOf(boolValue);
    }  
    
    public static OfflineObjectsException getSyncExceptionFromTaskErrorContext(Map<String, Object> taskErrorContext)
    {
    	// Expects an "ErrorContext" list. Only its first error is converted and the rest are
    	// ignored; an empty list returns null.
    	List<Object> errors = (List<Object>) taskErrorContext.get("ErrorContext");
        OfflineObjectsException e = null;
        if(errors.size() > 0){
            if (errors.get(0) instanceof BaseException) {
                BaseException error = (BaseException) errors.get(0);
                e = new OfflineObjectsException(error.getErrorCode(), error.getDomain(), error.getMessage(), error);
                // User info is copied only for BaseException; a TaskException contributes only
                // code, domain and message.
                e.setUserInfo(error.getUserInfo());
            }else if (errors.get(0) instanceof TaskException) {
                TaskException error = (TaskException) errors.get(0);
                e = new OfflineObjectsException(error.getErrorCode(), error.getErrorDomain(), error.getMessage(), error);
            }
            else{
                Exception error = (Exception) errors.get(0);
                // Any other error type gets the generic code 2912 and keeps the original as the
                // cause.
                e = new OfflineObjectsException(2912, "OfflineObjectsError", error.getMessage(), error);
            }
        }
        return e;
    }
}
