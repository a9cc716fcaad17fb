/*
 * Sends sync HTTP requests through KNYNetworkUtility and turns each response into a body string
 * plus an OfflineObjectsException, or null, for an INetworkSyncCallback. POST and GET both build
 * headers with getConsolidatedHeaders, which reads the token and reporting params from
 * SyncMFUtils, and wrap the caller's callback with getNetworkCallbackHandler. That handler checks,
 * in order, the transport exception, the response dictionary, the httpResponse entry, the
 * integrity status and finally the opstatus in the JSON body, mapping each failure to its own
 * error code. setToken and setReportingParams in SyncMFUtils must run before a request for those
 * headers to carry values.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/**
 * This class handles network calls for sync. It adds the sync request headers and wraps the network response.
 */

public final class SyncNetworkUtils {

	/**
	 * Caller headers are merged last, so a caller key with the same name replaces any default set
	 * here, including the authorization token.
	 */
	private static HashMap<String, String> getConsolidatedHeaders(HashMap<String, String> headers) {
		// Set header parameters.
		HashMap<String, String> consolidatedHeaders = new HashMap<String, String>();
		// Both POST and GET send this override header with the value GET.
		consolidatedHeaders.put("X-Http-Method-Override", "GET");
		consolidatedHeaders.put("Content-Type", "application/json");
		// Setting reportingParams
		String reportingParams = SyncMFUtils.getReportingParams();
		// Missing reporting params only log a warning; the request still goes out, just without
		// that header.
		if (CommonUtils.isNullOrEmptyString(reportingParams)) {
			SyncLogger.getSharedInstance().logWarning(SyncNetworkUtils.class.getName(), "ReportingParams are either null or empty");
		} else {
			consolidatedHeaders.put("X-Kony-ReportingParams", reportingParams);
		}
		// Setting token
		String token = SyncMFUtils.getToken();
		// The token is taken from the static state in SyncMFUtils, so every request carries
		// whatever setToken last stored.
		SyncLogger.getSharedInstance().logDebug("SyncNetworkUtils", "Setting token for RequestHeader");
		consolidatedHeaders.put("X-Kony-Authorization", token);
		// Merge with input headers.
		consolidatedHeaders.putAll(headers);
		return consolidatedHeaders;
	}

	/**
	 * The body is sent with JSON content type; query params, options and the wrapped callback go
	 * straight to KNYNetworkUtility.
	 */
	public static void POST(String endpoint, HashMap<String, String> headers, HashMap<String, String> queryParams,
			String bodyString, final INetworkSyncCallback networkCallback, Map<String, Object> options) {
		HashMap<String, String> consolidateHeaders = getConsolidatedHeaders(headers);;
		KNYNetworkUtility.POST(endpoint, queryParams, consolidateHeaders,
				KNYRequestContentType.KNYRequestContentTypeJSON, bodyString, getNetworkCallbackHandler(networkCallback),
				options);
	}

	/**
	 * Same header building and response handling as POST, without a body.
	 */
	public static void GET(String endpoint, HashMap<String, String> headers, HashMap<String, String> queryParams,
			final INetworkSyncCallback networkCallback, Map<String, Object> options) throws OfflineObjectsException {
		HashMap<String, String> consolidateHeaders = getConsolidatedHeaders(headers);
		KNYNetworkUtility.GET(endpoint, queryParams, consolidateHeaders, getNetworkCallbackHandler(networkCallback), options);
	}

	private static INetworkCallback getNetworkCallbackHandler(final INetworkSyncCallback networkCallback) {
		return new INetworkCallback() {

			@Override
			public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
				OfflineObjectsException offlineObjectsException = null;
				// With no transport exception, the response is read from responseDictionary under
				// the keys httpResponse and IntegrityStatus.
				if (networkException == null) {
					
					if (responseDictionary != null) {
						KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
						if (response != null) {
							String responseString = null;
							byte[] body = response.getBody();
							// A null body leaves responseString null and is still handed to
							// validateOpStatus, whose catch covers NullPointerException as well as
							// JSONException and reports 2037.
							if (body != null) {
								responseString = new String(body);
								SyncLogger.getSharedInstance().logDebug("SyncNetworkUtils", "Response body of network call : " + responseString);
							}
							int status = ((KNYIntegrityCheckStatus)responseDictionary.get("IntegrityStatus")).getKNYIntegrityCheckStatusValue();
							KNYIntegrityCheckStatus integrityCheckStatus = KNYIntegrityCheckStatus.valueOf(status);
							// Opstatus is checked only when integrity did not fail, so an
							// integrity failure reports 2043 even if the body would also fail the
							// opstatus check.
							if(SyncNetworkUtils.isMessageIntegrityPreserved(integrityCheckStatus)){
								try {
									// A false result gives 2038; validateOpStatus may instead
									// throw 2037 or 2044 itself, and that exception is passed on
									// unchanged.
									if(!SyncNetworkUtils.validateOpStatus(responseString)) {
										offlineObjectsException = new OfflineObjectsException(2038, "OfflineObjectsError", "Server responded with error opstatus");
									}
								} catch (OfflineObjectsException e) {
									offlineObjectsException = e;
								}
							} else {
								SyncLogger.getSharedInstance().logError("SyncNetworkUtils", "HTTP message integrity check failed.");
								offlineObjectsException = new OfflineObjectsException(2043, "OfflineObjectsError", "HTTP message integrity check failed.");
							}
 							// The body text is passed even when an error is set, so the receiver
 							// sees what the server sent alongside the exception.
 							networkCallback.onNetworkResponseReceived(responseString, offlineObjectsException);
							
						} else {
							SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "No response object sent from server.");
							networkCallback.onNetworkResponseReceived(null,
								new OfflineObjectsException(2037,
										"OfflineObjectsError", "Network response is either null or invalid JSON"));
						}
						
					} else {
						SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "No response dictionary sent from server.");
						networkCallback.onNetworkResponseReceived(null,
							new OfflineObjectsException(2037,
									"OfflineObjectsError", "Network response is either null or invalid JSON"));
					}
				} else {
					// Transport errors are converted; if the dictionary still holds an
					// httpResponse, its status code is attached as httpStatus in the exception's
					// user info, and the body is not passed on.
					OfflineObjectsException exception = CommonUtils.convertToOfflineObjectException(networkException);
					final KNYHttpResponse response = responseDictionary != null
							? (KNYHttpResponse) responseDictionary.get("httpResponse") : null;
					if (response != null) {
						exception.setUserInfo(new HashMap<String, Object>() { 
							{
									put("httpStatus", response.getStatusCode());
							}
						});
					}
					networkCallback.onNetworkResponseReceived(null, exception);
				}
			}
		};
	}

	/**
	 * Accepted opstatus values are 0 and 500100 through 500200 inclusive. For example 500150
	 * returns true, 1 or 500201 return false, and a missing opstatus key or unparseable JSON
	 * throws 2037.
	 */
	private static boolean validateOpStatus(String response) throws OfflineObjectsException {
		int optStatus;
		try {
			final JSONObject jsonBody = new JSONObject(response);
			if (!jsonBody.has("opstatus")) {
				SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "Server response doesn't contain the key opstatus.");
				throw new OfflineObjectsException(2037, "OfflineObjectsError", String.format("%s: %s", "Network response is either null or invalid JSON", "opstatus key missing in response" ));
			}
			optStatus = jsonBody.getInt("opstatus");
			SyncLogger.getSharedInstance().logInfo(SyncNetworkUtils.class.getName(), "Server responded with opstatus:  " + optStatus);
		} catch (NullPointerException | JSONException e) {
			SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "Error in converting response to JSON object.");
			throw new OfflineObjectsException(2037, "OfflineObjectsError", String.format("%s: %s", "Network response is either null or invalid JSON", "Error occurred while retrieving opstatus: "+e.toString()), e);
		}

		// final result
		boolean isValid = false;
		// check range validity
		if (optStatus == 0 || (optStatus >= 500100 && optStatus <=500200)) {
			isValid = true;
		}
		
		// 500210 lies outside the accepted range, so it is the one rejected value that throws 2044
		// instead of returning false.
		if (!isValid && optStatus == 500210) {
			throw new OfflineObjectsException(2044, "OfflineObjectsError", "The upload request is already in progress");
		}
		return isValid;
	}

	/**
	 * if status is failed, then just return false.
	 * @param integrityCheckStatus integrity check status of the response
	 * @return false if the integrity check failed, true otherwise
	 */
	private static Boolean isMessageIntegrityPreserved( KNYIntegrityCheckStatus integrityCheckStatus) {
		return (integrityCheckStatus == KNYIntegrityCheckStatus.failed) ? false : true;
	}

	/**
	 * Throws when either a nonzero code or a non-empty message is present; for example code 0 with
	 * message "x" still throws with code 0, and only code 0 with a null or empty message returns
	 * normally.
	 */
	public static void checkErrorCode(int errorCode, String errorMessage) throws NetworkException {
		if (errorCode != 0 || (errorMessage != null && errorMessage.length() > 0)) {
			throw new NetworkException(errorCode, "OfflineObjectsError", errorMessage, null);
		}
	}


}
