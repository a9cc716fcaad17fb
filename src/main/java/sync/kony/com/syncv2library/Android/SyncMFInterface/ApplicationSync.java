/*
 * Static entry points for application-wide offline sync: they set the token, the reporting
 * parameters and the Android context, drop every application table, set up object services, reset
 * (drop then set up) and roll back. Results go to a SyncCallback instead of being returned, and a
 * null callback means the outcome is only logged. reset starts syncSetup only from drop's success
 * callback, so setup never runs after a failed drop. rollback gathers prepared statements from
 * every object service recorded by the setup manager, runs them as one transaction on the sync
 * database, then clears the upload cache.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public final class ApplicationSync {

	private static final String TAG = ApplicationSync.class.getSimpleName();
	/**
	 * The shared engine is captured once when the class loads. syncSetup goes through this
	 * instance, while drop calls a static method on SyncEngine.
	 */
	private static final SyncEngine syncEngineInstance = SyncEngine.getSharedInstance();
	/**
	 * Private, so the class is used only through its static methods. Creating an instance would do
	 * nothing beyond setting the context.
	 */
	private ApplicationSync(Context context) {
		setApplicationContext(context);
	}

	public static void setToken(String token) {
		SyncLogger.getSharedInstance().logTrace(TAG, "Begin set Token");

		SyncMFUtils.setToken(token);

		SyncLogger.getSharedInstance().logDebug(TAG, "Token Set for Utils");
	}

	public static void setReportingParams(String reportingParams) {
		SyncLogger.getSharedInstance().logTrace(TAG, "Begin set reportingParams");

		SyncMFUtils.setReportingParams(reportingParams);

		SyncLogger.getSharedInstance().logDebug(TAG, "reportingParams Set for Utils");
	}

	public static void setApplicationContext(Context applicationContext) {
		SyncLogger.getSharedInstance().logTrace(TAG, "Begin SetApplicationContext");

		KSApplicationObject.getInstance().setApplicationContext(applicationContext);

		SyncLogger.getSharedInstance().logDebug(TAG, "Application Context set as:" + applicationContext);
	}

	/**
	 * A true result from the engine calls onSuccess(true). A false result builds a code 2430
	 * failure. An OfflineObjectsException thrown by the engine is passed to onFailure unchanged.
	 * Other exception types are not caught here and reach the caller.
	 */
	public static void drop( final HashMap<String, Object> options,
						  final SyncCallback callback) {
		SyncLogger.getSharedInstance().logInfo(TAG, "Dropping all Application level Tables");

		try {
			Boolean isSuccess = SyncEngine.dropAllApplicationTables(options);

			if (callback == null) {
				SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of drop all tables: " + isSuccess);
			} else if (isSuccess) {
					SyncLogger.getSharedInstance().logInfo(TAG, "Drop all tables is successful, invoking success callback");
					callback.onSuccess(true);
			} else {
				SyncLogger.getSharedInstance().logError(TAG, "Drop all tables failed, invoking failure callback");
				callback.onFailure(new OfflineObjectsException(2430, "OfflineObjectsError", "An error occurred while dropping the database"));
			}
		} catch (OfflineObjectsException sbe) {
			SyncLogger.getSharedInstance().logError(TAG, "Drop all tables failed with error: " + sbe.getMessage());
			if (callback != null) {
				callback.onFailure(sbe);
			}
		}
	}

	/**
	 * drop completes synchronously and calls back into this anonymous callback, so setup starts
	 * only after the tables are gone. The same options map is passed to both steps. The caller's
	 * callback fires exactly once, with setup's response map on success or with the first failure
	 * from either step.
	 */
	public static void reset(final Map<String, Map<String, String>> objectServicesList,
						  final HashMap<String, Object> options,
						  final SyncCallback callback) {
		SyncLogger.getSharedInstance().logInfo(TAG, "Application reset is called, proceeding with application drop");
		drop(options, new SyncCallback() {
			@Override
			public void onSuccess(Object object) {
				SyncLogger.getSharedInstance().logInfo(TAG, "Application drop is successful, proceeding with application setup");
				syncSetup(objectServicesList, options, new SyncCallback() {
					@Override
					public void onSuccess(Object object) {
						if (callback != null) {
							SyncLogger.getSharedInstance().logInfo(TAG, "Application setup is successful, invoking application reset success callback");
							callback.onSuccess(object);
						} else {
							CommonUtils.printMissingCallbackMsg(TAG, "Application setup is successful. Not invoking callback as they are not provided.");
						}
					}

					@Override
					public void onFailure(Object e) {
						if (callback != null) {
							SyncLogger.getSharedInstance().logError(TAG, "Application setup failed, invoking application reset failure callback");
							callback.onFailure(e);
						} else {
							CommonUtils.printMissingCallbackMsg(TAG, "Application setup has Failed. Not invoking callback as they are not provided.");
						}
					}
				});
			}

			@Override
			public void onFailure(Object e) {
				SyncLogger.getSharedInstance().logError(TAG, "Application drop failed, invoking application reset failure callback " + e.toString());
				if (callback != null) {
					callback.onFailure(e);
				} else {
					CommonUtils.printMissingCallbackMsg(TAG, "Application drop has Failed. Not invoking callback as they are not provided.");
				}
			}
		});
	}


	/**
	 * The outcome is decided inside the engine's completion handler, not when setup returns. For
	 * example, a response with status 0 or "0" calls onSuccess with the whole map. Status 1, or a
	 * null response, calls onFailure with the handler's exception.
	 */
	public static void syncSetup(final Map<String, Map<String, String>> objectServicesList,
							 final HashMap<String, Object> options,
							 final SyncCallback callback) {

		SyncLogger.getSharedInstance().logInfo(TAG, "Application Setup Begin");
		syncEngineInstance.setup(objectServicesList, options, new ICompletionHandler() {
			@Override
			public void completion(Object object, OfflineObjectsException sbe) {
				HashMap<String,Object> response = (HashMap<String, Object>) object;
				if (callback == null) {
					SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of setup operation: " + (response == null ? null : response.get("status")));
				} else if (response == null || !(Integer.parseInt(response.get("status").toString()) == 0)) {
					SyncLogger.getSharedInstance().logError(TAG, "Application setup failed with error: " + sbe.getMessage() + ". Invoking failure callback");
					callback.onFailure(sbe);
				} else {
					SyncLogger.getSharedInstance().logInfo(TAG, "Application setup completed, invoking success callback");
					callback.onSuccess(response);
				}
			}
		});
	}

	/**
	 * isSuccess is cleared in every catch branch. As a result the success callback fires only when
	 * neither building the statements nor the transaction threw, and each path reports to the
	 * callback at most once.
	 */
	public static void rollback(final SyncCallback callback) {
		SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on Application Start.");
		boolean isSuccess = true;
		try {

			ArrayList<KSPreparedStatement> preparedStatementsList = buildPreparedStatementsForRollbackForApplication();
			// All rollback statements for all object services run in a single transaction, so the
			// services are rolled back together rather than one by one.
			KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(
					KSApplicationObject.getInstance().getApplicationContext(),
					KSSyncDatabaseHelper.getSyncDatabaseName(),
					preparedStatementsList
			);
			// The upload cache is cleared only after the transaction returns without throwing, so
			// a failed rollback leaves cached uploads in place.
			UploadCacheManager.getSharedInstance().clearAll();

		} catch (OfflineObjectsException sbe) {
			SyncLogger.getSharedInstance().logError(TAG, "Application rollback failed with error: " + sbe.getMessage());
			isSuccess = false;
			if(callback != null) {
				callback.onFailure(sbe);
			} else {
				CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + isSuccess);
			}
		} catch (SQLiteDatabaseException | RuntimeException e) {
			SyncLogger.getSharedInstance().logError(TAG, "Application rollback failed with error: " + e.getMessage());
			isSuccess = false;
			if(callback != null) {
				callback.onFailure(new OfflineObjectsException(
						2471,
						"OfflineObjectsError",
						String.format("%s: %s", "An error occurred while trying to perform rollback", e.getMessage()), e));
			} else {
				CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + isSuccess);
			}
		}

		if(isSuccess){
			if(callback != null) {
				SyncLogger.getSharedInstance().logInfo(TAG, "Application rollback is successful");
				callback.onSuccess(true);
			} else {
				CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + isSuccess);
			}
		}
	}

	/**
	 * Reads the object-service context that setup stored, and concatenates each service's rollback
	 * statements. A null or empty context means setup never ran or a drop cleared it, and this
	 * raises code 2471. The capacity of 32 is only an initial size; the list grows as needed.
	 */
	private static ArrayList<KSPreparedStatement> buildPreparedStatementsForRollbackForApplication() throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application Start.");
		ArrayList<KSPreparedStatement> statements = new ArrayList<>(32);

		try {

			SetupManager setupManagerInstance = SetupManager.getSharedInstance();
			HashMap<String, Map<String, String>> objectServiceListContext = setupManagerInstance.getObjectServicesListContext();

			if(objectServiceListContext == null || objectServiceListContext.size() == 0) {
				String error = "Rollback should not be called without setup or after drop";
				SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + error);
				// This exception is thrown inside the try block but is not a RuntimeException, so
				// it skips the catch below and reaches rollback unwrapped.
				throw new OfflineObjectsException(
						2471,
						"OfflineObjectsError",
						String.format("%s: %s", "An error occurred while trying to perform rollback", error));
			}

			// Keys come from a HashMap, so the order in which the services' statements are
			// appended is not fixed.
			for (String objectServiceName : objectServiceListContext.keySet()) {

				KSSDKObjectService sdkObjectService = KSSDKObjectService.getInstanceByName(objectServiceName);
				statements.addAll(sdkObjectService.buildPreparedStatementsForRollbackForObjectService());
			}

		} catch (RuntimeException e) {

			// Runtime failures while looking up a service or building its statements are turned
			// into the checked 2471 error. This lets rollback report them through its first catch
			// branch.
			SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + e.getMessage());
			throw new OfflineObjectsException(
					2471,
					"OfflineObjectsError",
					String.format("%s: %s", "An error occurred while trying to perform rollback", "Building PreparedStatements For Rollback on Application failed with error " + e.getMessage()),
					e);
		}

		SyncLogger.getSharedInstance().logInfo(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application is successful.");
		return statements;
	}

}
