/*
 * Wraps one named object service for the interface layer. The constructor resolves the service by
 * name, and startSync, cancelSync and rollback delegate to it and turn each outcome into
 * SyncCallback calls. startSync reads the completion handler's result map: for status 0 it swaps
 * the Stats object for a filtered map when the options request stats, and on failure it copies any
 * syncErrors onto the exception. The constructor throws rather than finishing on an empty name or
 * a failed lookup.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public class SDKObjectServiceSync {

	/**
	 * Instance field rather than static, unlike in ApplicationSync; it holds only the simple class
	 * name.
	 */
	private final String TAG = SDKObjectServiceSync.class.getSimpleName();
	private KSSDKObjectService syncObjectService = null;

	/**
	 * A null or empty name raises code 2401 before any lookup. Lookup failures are logged and
	 * rethrown unchanged, so no instance exists without a resolved service.
	 */
	public SDKObjectServiceSync(String name) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG, "SDKObjectService constructor called");

		if (CommonUtils.isNullOrEmptyString(name)) {
			SyncLogger.getSharedInstance().logError(TAG, "Cannot create Offline Object Service with name as null or empty string");
			throw new OfflineObjectsException(2401, "OfflineObjectsError", "Cannot create Offline Object Service with name as null or empty string");
		}

		try {
			syncObjectService = KSSDKObjectService.getInstanceByName(name);
			SyncLogger.getSharedInstance().logDebug(TAG, "Object Service Created : " + name);
		} catch (OfflineObjectsException sbe) {
			SyncLogger.getSharedInstance().logError(TAG, "SDKObjectService creation failed " + sbe.getMessage());
			throw sbe;
		}

		SyncLogger.getSharedInstance().logDebug(TAG, "SDKObjectService constructor exit");
	}

	public void startSync(final Map<String, Object> options, final SyncCallback syncCallback, final SyncProgressCallback konySyncProgressCallback) {
		SyncLogger.getSharedInstance().logTrace(TAG, "ObjectService Start Sync Called.");

		// Only the delegated call receives the replacement empty map. The stats checks inside the
		// completion handler still read the caller's original options.
		Map<String, Object> mutableOptions = options;
		if(mutableOptions == null) {
			mutableOptions = new HashMap<>(8);
		}

		syncObjectService.startSync(mutableOptions, new ICompletionHandler() {
			@Override
			public void completion(Object object, OfflineObjectsException sbe) {

				if(sbe == null) {
					if(object instanceof HashMap) {

						HashMap<String, Object> response = (HashMap<String, Object>) object;

						// Only a status of 0 reaches this branch. There the Stats object is
						// removed and put back as a map only when the options ask for it, so
						// otherwise the response carries no syncStats. For a non-zero status the
						// map keeps its Stats object and still goes to the success callback below.
						if(Integer.parseInt(response.get("status").toString()) == 0) {
							SyncLogger.getSharedInstance().logInfo(TAG, "Completed ObjectService Sync Session, invoking success callback");
							SyncLogger.getSharedInstance().logDebug(TAG, ((Stats)response.get("syncStats")).getSyncStats().toString());
							Stats stats = (Stats) response.remove("syncStats");

							if(OptionsHelper.shouldSendSyncStatsInResponse(options)) {
								// toMap receives true only when the getSyncStats option, passed
								// through sendSyncStatsInResponse, equals
								// StatsOptionsConstants.TRUE; any other value yields false.
								Map<String, Object> statsFilter = stats.toMap(OptionsHelper.sendSyncStatsInResponse(options.get("getSyncStats").toString()) == StatsOptionsConstants.TRUE ? true : false);
								response.put("syncStats",statsFilter);
							}
						}
						SyncMFUtils.invokeSuccessCallBack(syncCallback, response, TAG, "Callbacks are not provided. Status of object service sync operation: " + response.get("status").toString());

					} else {
						// If the handler gives back something other than a HashMap, the failure
						// callback receives a new map that holds a code 2460 exception under
						// "errors".
						String error = "Resultant object of objectService sync is not a instance of Map.";
						SyncLogger.getSharedInstance().logError(TAG + " : startSync", error);
						HashMap<String, Object> response = new HashMap<>(2);
						response.put("errors", new OfflineObjectsException(
								2460, "OfflineObjectsError",
								String.format("%s: %s", "An error has occurred in the sync layer", error)));
						SyncMFUtils.invokeFailureCallBack(syncCallback, response, TAG, "Callbacks are not provided. Status of object service sync operation: " + error);
					}
				} else {
					SyncLogger.getSharedInstance().logError(TAG, "ObjectService Sync Failed with error: " + sbe.getMessage() + ". Invoking failure callback");

					String message = "Callbacks are not provided. Status of object service sync operation: " + sbe.getMessage();
					// When the failed result is still a map, its syncErrors list is attached to
					// the exception so the callback receives those errors along with the message.
					if(object instanceof HashMap) {
						HashMap<String, Object> response = (HashMap<String, Object>) object;
						if(response.containsKey("syncErrors")) {
							sbe.setSyncErrors((List) response.get("syncErrors"));
						}
					}
					SyncMFUtils.invokeFailureCallBack(syncCallback, sbe, TAG, message);
				}
			}
		}, konySyncProgressCallback);
	}

	/**
	 * The boolean from the service is stored under "status". Both branches pass this same map, so
	 * a failed cancel delivers {status=false} to onFailure, while a thrown exception is delivered
	 * as the exception itself.
	 */
	public void cancelSync(final SyncCallback syncCallback) {
		SyncLogger.getSharedInstance().logTrace(TAG, "ObjectService Cancel Sync Called.");

		try {
			boolean result = syncObjectService.cancelSync();
			HashMap<String, Object> resultMap = new HashMap<>();
			resultMap.put("status", result);

			if( result) {
				SyncLogger.getSharedInstance().logInfo(TAG, "ObjectService Cancellation successful");
				SyncMFUtils.invokeSuccessCallBack(syncCallback, resultMap, TAG, "ObjectService Cancellation successful");
			} else {
				SyncLogger.getSharedInstance().logError(TAG, "ObjectService Cancellation failed");
				SyncMFUtils.invokeFailureCallBack(syncCallback, resultMap, TAG, "ObjectService Cancellation failed");
			}
		} catch (OfflineObjectsException exp) {
			SyncLogger.getSharedInstance().logError(TAG, "ObjectService Cancellation failed with exception : " + exp);
			SyncMFUtils.invokeFailureCallBack(syncCallback, exp, TAG, "ObjectService Cancellation failed");
		}
	}

	/**
	 * Rolls back only this object service, synchronously. Success passes true. An
	 * OfflineObjectsException is passed on unchanged, and runtime errors are wrapped as code 2471
	 * with the original exception as the cause.
	 */
	public void rollback(final SyncCallback callback) {
		SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " Start.");

		try {

			syncObjectService.rollback();

			if(callback != null) {
				SyncLogger.getSharedInstance().logInfo(TAG, "Rollback of Object Service : " + syncObjectService.getObjectServiceName() +  " is successful.");
				callback.onSuccess(true);
			} else {
				CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " is: " + true);
			}

		} catch (OfflineObjectsException sbe) {
			SyncLogger.getSharedInstance().logError(TAG, "Rollback of Object Service : " + syncObjectService.getObjectServiceName() + " failed with error: " + sbe.getMessage());
			if(callback != null) {
				callback.onFailure(sbe);
			} else {
				CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " is: " + false);
			}
		} catch (RuntimeException e) {
			SyncLogger.getSharedInstance().logError(TAG, "Rollback of Object Service : " + syncObjectService.getObjectServiceName() + " failed with error: " + e.getMessage());
			if(callback != null) {
				callback.onFailure(new OfflineObjectsException(
						2471,
						"OfflineObjectsError",
						String.format("%s: %s", "An error occurred while trying to perform rollback", e.getMessage()), e));
			} else {
				CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " is: " + false);
			}
		}
	}
}
