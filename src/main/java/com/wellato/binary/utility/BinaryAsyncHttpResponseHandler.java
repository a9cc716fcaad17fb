/*
 * Handles the asynchronous response to one posted job. Each outcome is reported as a Hashtable
 * holding the job's blob id, the HTTP status code and the request state. A success response counts
 * as an error when its body fails to parse or sets the server error flag. For download jobs,
 * base64 content is taken from the image column of the first result and saved to a file, and that
 * path is added to the result. Results go to the universal success or error callback from
 * RegisteredCallbackUtility; if that callback is not registered, the result is only logged.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * Never null after construction, because a null job is replaced by an empty Job.
	 */
	Job	_job;
	
	public BinaryAsyncHttpResponseHandler(Job job) {
		super();
		if (job == null) {
			BinaryLogger.logInfo("Recovering from null jobs");
			_job = new Job();
		}
		else {
			_job = job;
		}
	}
	
	@Override
	public boolean getUseSynchronousMode() {
		// Always reports asynchronous mode to the library, whatever mode was set on it.
		return false;
	}
	
	@Override
	public void onStart() {
		BinaryLogger.logDebug(
				"[kony.sync.pollingThread.post] Got the post request in Onstart for job id :"
						+ _job.getBlobid());
		
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		Function callback = null;

		result.put(OnDemandUtilityConstants.JOB_BLOBID, _job.getBlobid());
		result.put(OnDemandUtilityConstants.STATUS_CODE,
				String.valueOf(statusCode));
		result.put(OnDemandUtilityConstants.REQUEST_STATE, _job.getReqState());
		Object[] resultObject = new Object[1];
		// A null body becomes "", which fails JSON parsing, and isErrorResponse then treats it as
		// an error.
		String response = responseBody == null ? "" : new String(responseBody);
		try {
			// Any parse failure also lands in this branch, because isErrorResponse starts from
			// true.
			if (isErrorResponse(response)) {
				result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
						response);
				resultObject[0] = result;
				callback = RegisteredCallbackUtility
						.getUniversalErrorCallbackHandler();
				if (callback == null) {
					BinaryLogger.logError(
							"[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
					return;
				}
				BinaryLogger.logError(
						"[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
								+ result.toString());
				callback.execute(resultObject);
			}
			else {
				// Only download jobs need content pulled out of the body; for other jobs the
				// callback just gets the status fields.
				if (_job.getIsDownload()) {
					String base64 = parseResponse(new String(responseBody));
					// save the content to a file named after the blob id
					String filePath = base64 == null ? null : BlobStoreUtil.saveBase64File(
							_job.getBlobid() + "_temp", base64);
					// Null covers a missing d or results entry, a missing image column, any
					// parse failure, and a file that could not be written.
					if (filePath == null) {
						// Base64 parsing exception was encountered, call error
						// callback
						BinaryLogger.logDebug(
								"[kony.sync.pollingThread.post] Base64 parsing exception for jobid:"
										+ _job.getBlobid());
						// The raw body is passed as the error response, so the callback can
						// inspect what the server sent.
						result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
								new String(responseBody));
						resultObject[0] = result;
						Function errorCallback = RegisteredCallbackUtility
								.getUniversalErrorCallbackHandler();
						if (errorCallback == null) {
							BinaryLogger.logError(
									"[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
							return;
						}
						BinaryLogger.logError(
								"[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
										+ result.toString());
						errorCallback.execute(resultObject);
						return;
						
					}
					else {
						// The success callback receives the saved file's path instead of the
						// base64 text.
						result.put(OnDemandUtilityConstants.FILE_PATH,
								filePath);
						BinaryLogger.logDebug(
								"[kony.sync.pollingThread.post] File path returned is for blob id:"
										+ _job.getBlobid() + " is:" + filePath);
					}
				}
				// This same result object serves both download and non-download successes.
				resultObject[0] = result;
				callback = RegisteredCallbackUtility
						.getUniversalSucessCallbackHandler();
				// With no success callback registered, the result is dropped after a debug log.
				if (callback == null) {
					BinaryLogger.logDebug(
							"[kony.sync.pollingThread.post] Universal success callback is not registered for getNextjob handler");
					return;
				}
				BinaryLogger.logDebug(
						"[kony.sync.pollingThread.post] Universal success callback is invoking with results:"
								+ result.toString());
				callback.execute(resultObject);
			}
			
		}
		catch (JSONException jsonException) {
			// A JSONException raised while building or dispatching the result is only logged; no
			// callback runs for this job.
			BinaryLogger.logDebug(
					"[kony.sync.pollingThread.post] Jsonparser exception for job id :"
							+ _job.getBlobid() + " is "
							+ jsonException.toString());
		}
		catch (Exception e) {
			BinaryLogger.logError(
					"[kony.sync.pollingThread.post] Error while calling universal callback handler for job id :"
							+ _job.getBlobid() + " is " + e.toString());
		}
		
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// Every failure is reported to the error callback, with the raw body as the error
		// response.
		BinaryLogger.logDebug(
				"[kony.sync.pollingThread.post] Failure response recieved for blob id:"
						+ _job.getBlobid() + " for url:" + _job.getUrl()
						+ " with status code :" + statusCode);
		Function callback;
		Hashtable<String, String> result = new Hashtable<String, String>();
		try {
			result.put(OnDemandUtilityConstants.JOB_BLOBID, _job.getBlobid());
			result.put(OnDemandUtilityConstants.STATUS_CODE,
					String.valueOf(statusCode));
			result.put(OnDemandUtilityConstants.REQUEST_STATE,
					_job.getReqState());
			// A null body becomes an empty error response, so the result always holds the key.
			if (responseBody == null) {
				BinaryLogger.logInfo(
						"[kony.sync.pollingThread.post] Response received as null");
				result.put(OnDemandUtilityConstants.ERROR_RESPONSE, "");
			}
			else {
				result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
						new String(responseBody));
			}
			Object[] resultObject = { result };
			callback = RegisteredCallbackUtility
					.getUniversalErrorCallbackHandler();
			if (callback == null) {
				BinaryLogger.logError(
						"[kony.sync.pollingThread.post] Universal Error callback is not defined for getNextjob handler");
				return;
			}
			callback.execute(resultObject);
		}
		catch (JSONException jsonException) {
			BinaryLogger.logError(
					"[kony.sync.pollingThread.post]  Jsonparser exception "
							+ jsonException.toString());
		}
		catch (Exception e) {
			BinaryLogger.logError(
					"[kony.sync.pollingThread.post] Error while calling nextjob callback handler"
							+ e.toString());
		}
		
	}
	
	@Override
	public void onRetry(int retryNo) {
		BinaryLogger.logInfo(
				"[kony.sync.pollingThread.post] Got the post request in OnRetry");
	}
	
	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		
	}
	
	@Override
	public void onFinish() {
		BinaryLogger.logInfo(
				"[kony.sync.pollingThread.post] Got the post request in OnFinish");
		
	}
	
	/**
	 * Starts from true so that invalid JSON, a missing response object or a missing error flag all
	 * count as an error. The flag's value decides only when every lookup succeeds.
	 */
	private boolean isErrorResponse(String json) {
		boolean isError = true;
		try {
			JSONObject response = new JSONObject(json);
			JSONObject d = response
					.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);
			if (d == null) {
				BinaryLogger.logWarning(
						"[kony.sync.pollingThread.post] d param is not present in response, so returning null"
								+ response.toString());
				isError = false;
			}
			else {
				isError = d.getBoolean(
						OnDemandUtilityConstants.SERVER_ERROR);
			}
		}
		catch (JSONException e) {
			BinaryLogger.logError(
					"[kony.sync.pollingThread.post] Error while parsing to fetch the error tag"
							+ e.toString());
			e.printStackTrace();
		}
		return isError;
		
	}
	
	/**
	 * Returns the base64 text, or null when parsing fails at any level. The caller treats null as
	 * an error.
	 */
	private String parseResponse(String json) {
		String base64 = null;
		try {
			JSONObject response = new JSONObject(json);
			JSONObject d = response
					.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);
			if (d == null) {
				BinaryLogger.logWarning(
						"[kony.sync.pollingThread.post] d param is not present in response, so returning null"
								+ response.toString());
			}
			else {
				base64 = parseBase64(d);
			}
			
		}
		catch (JSONException e) {
			BinaryLogger.logError(
					"[kony.sync.pollingThread.post] Exception while parsing success response for job id :"
							+ _job.getBlobid() + " with exception as"
							+ e.toString());
			e.printStackTrace();
			
		}
		catch (Exception e) {
			BinaryLogger.logError(
					"[kony.sync.pollingThread.post] Exception while parsing success response for job id :"
							+ _job.getBlobid() + " with exception as"
							+ e.toString());
			e.printStackTrace();
		}
		return base64;
		
	}
	
	/**
	 * Reads the image column of the first results entry only. Any JSONException, such as a missing
	 * column, leaves the value null.
	 */
	private String parseBase64(JSONObject d) {
		String value = null;
		try {
			JSONArray results = d.getJSONArray(
					OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS);
			if (results == null || results.length() == 0) {
				BinaryLogger.logWarning(
						"[kony.sync.pollingThread.post] results attrribute is not present or resulsts size is zero in d response, so returning null"
								+ d.toString());
				return value;
			}
			JSONObject firstResults = results.getJSONObject(0);
			String base64 = firstResults.getString(_job.getImageColumnName());
			if (base64 == null) {
				BinaryLogger.logDebug(
						"[kony.sync.pollingThread.post] Column id :"
								+ _job.getImageColumnName()
								+ " attribute is not present is response"
								+ firstResults.toString());
				return value;
			}
			else {
				value = base64;
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
}
