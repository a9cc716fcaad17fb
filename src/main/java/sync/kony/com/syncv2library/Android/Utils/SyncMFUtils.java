/*
 * Keeps one process-wide authorization token and one reporting-params string in static fields,
 * which SyncNetworkUtils reads when it builds request headers. It also routes a success or failure
 * result to a SyncCallback, or logs through CommonUtils when no callback was given.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

public class SyncMFUtils
{
	
	private static final String className = SyncMFUtils.class.getSimpleName();
	
	private SyncMFUtils()
	{
	}
	
	/**
	 * Shared by every caller in the process; null until setToken runs, and reads return whatever
	 * was last set.
	 */
	private static String claims_Token = null;
	private static String reporting_Params = null;
	
	public static String getToken() 
	{
		SyncLogger.getSharedInstance().logDebug(className, "Returning Token");
		return claims_Token;
	}
	
	public static void setReportingParams(String reportingParams)
	{
		SyncMFUtils.reporting_Params = reportingParams;
	}
	
	public static String getReportingParams()
	{
		return SyncMFUtils.reporting_Params;
	}
	
	public static void setToken(String token) 
	{
		SyncMFUtils.claims_Token = token;
		SyncLogger.getSharedInstance().logDebug(className, "Token received");
	}
	
	public static void invokeSuccessCallBack(SyncCallback syncCallback, Object result, String TAG, String errorMessage)
	{
		// A null callback is not treated as an error: the result is dropped and only TAG and
		// errorMessage are logged.
		if(syncCallback != null){
			syncCallback.onSuccess(result);
		}else{
			CommonUtils.printMissingCallbackMsg(TAG, errorMessage);
		}
	}
	
	public static void invokeFailureCallBack(SyncCallback syncCallback, Object error, String TAG, String errorMessage){
		if(syncCallback != null){
			syncCallback.onFailure(error);
		}else{
			CommonUtils.printMissingCallbackMsg(TAG, errorMessage);
		}
	}
	
	
}
