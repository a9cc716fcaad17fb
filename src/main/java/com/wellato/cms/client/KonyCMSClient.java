package com.wellato.cms.client;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * The main client class that acts as a landing class for client developers into using the CMS sdk.
 * This is the class for in-process interaction with a backend.
 * The standard deployment scenario is typically as follows (in the order of usage):
 *
 * Create an instance of the class.
 * Initialize it with an initWithServiceDoc: method.
 */
public class KonyCMSClient {

	private static final String TAG = "KonyCMSClient";
	private static String mAppKey = null;

	private static String mAppSecret = null;
	private static String mServiceUrl = null;


	/**
	 * The static  property value configuration
	 */
	public static StorageCMSManager defaultStorageCMSManager = null;

	private static DatabaseHandler databaseHandler = null;

	private static SQLiteDatabase sqliteDatabase = null;

	private static boolean _isSelfSignedCertsAccepted = false;

	private static MetricsService mMetricsService = null;

	private static KonyCMSClient mKonyCMSClient = null;

	/**
	 * Returns application status.
	 */
	protected static ApplicationStatus applicationStatus = null;

	/**
	 * Shared by every client instance. The last constructor, initWithServiceDoc or setContext call
	 * wins, and KonyLogger and the network options read it through getContext().
	 */
	public static Context mContext = null;

	/**
	 * Initializes the current mContext instance
	 *
	 * @param _context - An instance of the application context
	 **/
	public KonyCMSClient(Context _context) {
		// Sets only static state, so creating a second client replaces the context and storage
		// manager for all callers.
		KonyCMSClient.mContext = _context;
		defaultStorageCMSManager = new KonyCMSStorageManager();
		setApplicationStatus();
	}

	/**
	 * Creates a client without a context.
	 */
	public KonyCMSClient() {
	}

	/**
	 * Initializes the current mContext instance
	 *
	 * @param _context - An instance of the application context
	 * @param appKey - Application key, sent as X-Kony-App-Key
	 * @param appSecret - Application secret, sent as X-Kony-App-Secret
	 * @param _serviceDoc - An instance of the application configuration
	 **/
	public void initWithServiceDoc(Context _context,String appKey,String appSecret,
								   JSONObject _serviceDoc) throws KonyCMSException {
		// All checks run before any static state changes, so a rejected doc leaves the earlier
		// context and storage manager in place.
		if (_serviceDoc == null) {
			throw new KonyCMSException("Service Doc missing");
		}
		// isNull is true both for an absent key and for an explicit JSON null, so either one is
		// rejected.
		if(_serviceDoc.isNull(KonyCMSConstants.APP_APPID)) {
			throw new KonyCMSException("Invalid App Config. " + KonyCMSConstants.APP_APPID + " is missing");
		}

		if(_serviceDoc.isNull(KonyCMSConstants.APP_BASEID)) {
			throw new KonyCMSException("Invalid App Config. " + KonyCMSConstants.APP_BASEID + " is missing");
		}

		if(_serviceDoc.isNull(KonyCMSConstants.APP_NAME)) {
			throw new KonyCMSException("Invalid App Config. " + KonyCMSConstants.APP_NAME + " is missing");
		}

		// The context must be stored before setApplicationStatus, which reads mContext.
		mContext = _context;
		defaultStorageCMSManager = new KonyCMSStorageManager();
		setApplicationStatus();

		// A false result, for example when there is no reportingsvc entry, is not raised. Only
		// success is logged.
		boolean isValidServiceDoc = KonyCMSSettings.setAppConfig(_serviceDoc);
		KonyCMSSettings.appConfiguration.put(KonyCMSConstants.APP_KEY, appKey);
		KonyCMSSettings.appConfiguration.put(KonyCMSConstants.APP_SECRET, appSecret);
		if(isValidServiceDoc) KonyLogger.getSharedInstance().logDebug("Config File SuccessFully Initialized"+_serviceDoc);
	}


	protected static StorageCMSManager getStorageManager() {
		return defaultStorageCMSManager;
	}

	/**
	 * @return Returns the mContext.
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * Sets the application context.
	 *
	 * @param mContext
	 */
	public static void setContext(Context mContext) {
		KonyCMSClient.mContext = mContext;
	}

	static boolean isSelfSignedCertsAccepted() {
		return _isSelfSignedCertsAccepted;
	}

	public MetricsService getMetricsService() throws KonyCMSException {
		// The service is created at most once while this lock is held. It is then shared through
		// the static field.
		synchronized (KonyCMSClient.class) {

			if (mMetricsService == null) {

				KonyLogger.getSharedInstance().logDebug("creating a new Reporting service Instance ");
				mMetricsService = new MetricsServiceImpl();
				try {
					initializeCMSDB();
					KonyLogger.getSharedInstance().logInfo("Metrics CMS_DB initialized successfully");
				} catch (KonyCMSException e) {
					mMetricsService = null;
					throw new KonyCMSException("Metrics Database setup failed", e);
				}
			}

			return mMetricsService;
		}
	}

	/**
	 * Opens the writable CMS_DB through DatabaseHandler, then closes both handles in finally, even
	 * on success. No connection stays open after this returns.
	 */
	private void initializeCMSDB() throws KonyCMSException {
		try {
			databaseHandler = new DatabaseHandler(getContext(), KonyCMSConstants.DATABASE_NAME);
			sqliteDatabase = databaseHandler.getWritableDatabase();
		} catch (SQLException sqlex) {
			throw new KonyCMSException("Error in getting SQLiteDatabase instance", sqlex);

		} catch (Exception ex) {
			throw new KonyCMSException("Error in getting SQLiteDatabase instance",ex);

		} finally {
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
		}
	}

	/**
	 * This method will enable the SDK to continue processing the requests without throwing an exception saying "certificate_verify_failed" in case
	 * of self signed certificates - which is used in case of development and testing. <b>Note:</b>
	 * <blockquote> Setting this property is absolutely wrong for a production server! It defeats the purpose of a secure SSL communication by telling the
	 * KonyMarketingCloudSDK that it is safe to trust any certificate at the server side, and for that reason, this property should be used only in development
	 * and testing, or in extremely rare cases in production where the deploying organization is willing to take responsibility for this kind default
	 * behavior. </blockquote>
	 *
	 * @throws KonyCMSException
	 */
	public void ignoreSSLCertErrors() throws KonyCMSException {

		try {
			// Passing false only checks that the class is on the classpath and does not run its
			// static initializers. The flag is set only when the class is found.
			Class.forName("com.solvavo.api.net.KonyAllowAllTrustManager", false, this.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new KonyCMSException("Please add KonyAllowAllTrustManager inorder to use ignore SSL cert errors");
		}
		_isSelfSignedCertsAccepted = true;
	}

	/**
	 * Method for setting the client app params
	 *
	 * @param clientParams
	 */
	public void setClientParams(Hashtable<String, Object> clientParams) {

		// A null map is ignored. Hashtable cannot hold null values, so toString() always has an
		// object. appConfiguration must already exist, so setAppConfig has to have run.
		if (clientParams != null) {
			if (clientParams.containsKey(KonyCMSConstants.APPID)) {
				String appId = clientParams.get(KonyCMSConstants.APPID).toString();
				KonyCMSSettings.appConfiguration.put(KonyCMSConstants.APPID, appId);
			}

			if (clientParams.containsKey(KonyCMSConstants.APPNAME)) {
				String appName = clientParams.get(KonyCMSConstants.APPNAME).toString();
				KonyCMSSettings.appConfiguration.put(KonyCMSConstants.APPNAME, appName);
			}
		}
	}


	/**
	 * Returns the SDK version.
	 *
	 * @return SDK Version.
	 */
	public static String getSdkVersion() {
		return KonyCMSVersion.getSdkVersion();
	}

	/**
	 * Returns the SDK Type.
	 *
	 * @return SDK Type.
	 */
	public static String getSdkType() {
		return KonyCMSVersion.getSdkType();
	}

	/**
	 * Performs actions On success.
	 *
	 * @throws KonyCMSException
	 */
	public void performOnSuccessForInitFromSDK() throws KonyCMSException {
		// Uses a new MetricsServiceImpl, not the cached mMetricsService. The user id is cleared
		// before session info is captured.
		MetricsServiceImpl mServiceImpl = new MetricsServiceImpl();
		mServiceImpl.removeUserId();
		mServiceImpl.captureSessionInfo(true);
	}

	/**
	 * Adds generic metric params.
	 *
	 * @param jsonObj
	 */
	public void addGenericMetricParams(JSONObject jsonObj) {
		MetricsUtility.addGenericMetricParams(jsonObj);
	}

	/**
	 * Extracts report configuration.
	 *
	 * @param _reportservice
	 * @return metrics configuration.
	 */
	public Map extractReportConfiguration(JSONObject _reportservice) {
		// Also rebuilds the shared app configuration. On success it returns the app map, not the
		// report map. It returns null when no report URLs were extracted.
		boolean isSuccess = KonyCMSSettings.setAppConfig(_reportservice);

		if (isSuccess == true) {
			return KonyCMSSettings.appConfiguration;
		} else {
			return null;
		}
	}

	/**
	 * Sets application status
	 */
	protected static void setApplicationStatus(){
		// ApplicationStatus is obtained only on API 14 and above. Below that, applicationStatus
		// stays null.
		if (Build.VERSION.SDK_INT >= 14) {
			applicationStatus = ApplicationStatus.get(mContext);
		} else {
			KonyLogger.getSharedInstance().logInfo("unable to set the application status for api level 14 or less");
		}
	}

	/**
	 * The types that are possible to be configured for reporting service.
	 */
	public enum KonyReportingType {
		/**
		 * These strings match APP_SESSION and APP_CUSTOM in KonyCMSConstants.
		 */
		REPORT_TYPE_SESSION("session"),
		REPORT_TYPE_CUSTOM("custom");
		private String stringVal;

		KonyReportingType(String s) {
			stringVal = s;
		}

		public String toString() {
			return stringVal;
		}
	}
}
