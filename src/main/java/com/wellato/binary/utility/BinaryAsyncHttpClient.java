/*
 * Posts job requests through one shared AsyncHttpClient and turns the job's payload into form
 * parameters. A LuaTable value is first rendered as JSON text. For jobs that are not downloads,
 * the first sync object inside that JSON is rewritten before sending. An upload (request state
 * "74.0") has its file path replaced by the file's base64 content. Any other non-download job has
 * its image column blanked. If the upload file is missing or empty, the universal error callback
 * gets the result and nothing is posted. Otherwise an earlier request with the same blob id tag is
 * cancelled, and the response goes to a BinaryAsyncHttpResponseHandler built for the job.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinaryAsyncHttpClient {
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static BinaryAsyncHttpClient	binaryAsyncHttpClient	= null;
	private static int						WORKER_THREAD_SIZE		= 10;
	private static int						RETRY_ATTEMPTS			= 3;
	
	AsyncHttpClient							client					= null;
	
	private BinaryAsyncHttpClient() {
		client = new AsyncHttpClient();
		// Requests run on a fixed pool of WORKER_THREAD_SIZE (10) threads.
		client.setThreadPool(Executors.newFixedThreadPool(WORKER_THREAD_SIZE));
		// Per the async HTTP library, this allows 3 retries with 1500 ms between them.
		client.setMaxRetriesAndTimeout(RETRY_ATTEMPTS, 1500);
	}
	
	public static BinaryAsyncHttpClient getInstance() {
		if (binaryAsyncHttpClient == null) {
			binaryAsyncHttpClient = new BinaryAsyncHttpClient();
		}
		return binaryAsyncHttpClient;
	}
	
	public void setNetworkTimeout(int networkTimeoutValue) {
		BinaryLogger.logDebug(
				"Setting a network timeout of " + networkTimeoutValue + " to the async client");
		// Changes the response timeout on the shared client, so it applies to every later request,
		// not just the next one.
		client.setResponseTimeout(networkTimeoutValue);
	}
	
	public void post(Job job) {
		// Headers are added to the shared client rather than to this one request, so they stay in
		// place for later posts.
		if (job.getHeaders() != null && !job.getHeaders().isEmpty()) {
			for (Map.Entry<String, String> entry : job.getHeaders().entrySet()) {
				client.addHeader(entry.getKey(), entry.getValue());
			}
		}
		RequestParams params = new RequestParams();
		Iterator iterator = null;
		if (job.getPayload() != null && !job.getPayload().isEmpty()) {
			iterator = job.getPayload().entrySet().iterator();
		}
		// if there is nothing to pass in the payload, proceed to send the
		// request.
		while (iterator != null && iterator.hasNext()) {
			// Each payload entry is handled inside its own try block. An entry that throws is
			// logged and left out of the parameters, and the loop moves on to the next entry and
			// still posts.
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
			try {
				if (entry.getValue() instanceof LuaTable) {
					BinaryLogger.logInfo("it is luatable");
					LuaTable lt = (LuaTable) entry.getValue();
					// The table is rendered to text by convertLuaTableToJSON and parsed back, so
					// that it can be edited as a JSONObject.
					String jsonString = convertLuaTableToJSON(lt);
					JSONObject js = new JSONObject(jsonString);
					Object[] resultObject = new Object[1];
					// This result carries the blob id, the request state and status "0". It is
					// used only when an upload has to be rejected before posting.
					Hashtable<String, String> result = new Hashtable<String, String>();
					result.put(OnDemandUtilityConstants.JOB_BLOBID,
							job.getBlobid());
					result.put(OnDemandUtilityConstants.REQUEST_STATE,
							job.getReqState());
					result.put(OnDemandUtilityConstants.STATUS_CODE, "0");
					// Download jobs skip the rewrite and send the table's JSON unchanged. For
					// other jobs, a missing request or sync-objects key throws a JSONException;
					// the catch below logs it and drops this entry.
					if (!job.getIsDownload()) {
						JSONObject d = js
								.getJSONObject(OnDemandUtilityConstants.CLIENT_REQUEST_D);
						JSONArray syncobjects = d
								.getJSONArray(OnDemandUtilityConstants.SYNC_OBJECTS);
						JSONObject syncobject = syncobjects.getJSONObject(0);
						// "74.0" is the request state of an upload
						if (job.getReqState().equals("74.0")) {
							BinaryLogger
									.logInfo("##### inside upload flow ########################### ");
							String filePath = syncobject
									.optString(OnDemandUtilityConstants.FILE_PATH, null);
							// Without a file path nothing can be uploaded, so the error callback
							// gets the result and the method returns before any request is sent.
							if (filePath == null) {
								JSONObject errorResponse = new JSONObject();
								errorResponse.put("errorMessage", "filePath param Not send in the upload request");
								result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
										errorResponse.toString());
								resultObject[0] = result;
								Function uploadErrorCallback = RegisteredCallbackUtility
										.getUniversalErrorCallbackHandler();
								if (uploadErrorCallback == null) {
									BinaryLogger.logError(
											"[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
									return;
								}
								BinaryLogger
										.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
												+ result.toString());
								uploadErrorCallback.execute(resultObject);
								return;
							}
							BinaryLogger.logDebug(
									"Filepath received is " + filePath);
							String base64 = BlobStoreUtil
									.getBase64FromFile(filePath);
							// An empty result from getBase64FromFile is treated as a missing or
							// empty file. The same error callback runs, and again nothing is
							// posted.
							if (base64.length() == 0) {
								JSONObject errorJson = new JSONObject();
								errorJson.put("errorMessage",
										"No content found in the file / file doesnot exists..");
								result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
										errorJson.toString());
								resultObject[0] = result;
								Function downloadErrorCallback = RegisteredCallbackUtility
										.getUniversalErrorCallbackHandler();
								if (downloadErrorCallback == null) {
									BinaryLogger.logError(
											"[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
									return;
								}
								BinaryLogger
										.logError("[kony.sync.pollingThread.post] Universal error callback is invoking with results:"
												+ result.toString());
								downloadErrorCallback
										.execute(resultObject);
								return;
							}
							// Puts the encoded content under the job's image column and drops the
							// file path key, so the server receives the data rather than a local
							// path.
							syncobject.put(job.getImageColumnName(), base64);
							syncobject.remove(
									OnDemandUtilityConstants.FILE_PATH);
							syncobjects.put(0, syncobject);
							d.put(OnDemandUtilityConstants.SYNC_OBJECTS, syncobjects);
							js.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, d);
						}
						else {
							BinaryLogger
									.logInfo("##### inside delete flow ########################### ");
							// The blank string is sent under the image column for jobs that are
							// neither downloads nor uploads.
							syncobject.put(job.getImageColumnName(), "");
							syncobjects.put(0, syncobject);
							d.put(OnDemandUtilityConstants.SYNC_OBJECTS, syncobjects);
							js.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, d);
							
						}
					}
					BinaryLogger.logDebug(
							"json after converting from hashmap" + js.toString());
					// The parameter value is the edited JSON text, not the original table.
					params.add(entry.getKey(), js.toString());
				}
				else {
					// Any other value goes through toString(). A null value throws here, and that
					// entry is skipped by the catch.
					params.add(entry.getKey(), entry.getValue().toString());
				}
			}
			catch (Exception ex) {
				BinaryLogger.logDebug(
						"[kony.sync.pollingThread.post] Exception occured while preparing params for blob id:"
								+ job.getBlobid() + " with exception :" + ex.toString());
			}
		}
		// request has been formed, post it
		client.cancelRequestsByTAG(job.getBlobid(), false);
		
		// The handler is tagged with the blob id. A later post for the same blob id then cancels
		// this request through cancelRequestsByTAG.
		BinaryAsyncHttpResponseHandler _handler = new BinaryAsyncHttpResponseHandler(
				job);
		String tag = job.getBlobid();
		_handler.setTag(tag);
		client.post(job.getUrl(), params, _handler);
	}
	
	/**
	 * When the table's list part is non-empty, only the list is written, as a JSON array, and map
	 * entries are ignored. Otherwise the map is written as an object whose keys are quoted as-is.
	 * For example, a list of 1.0 and true becomes [1.0,true].
	 */
	private String convertLuaTableToJSON(LuaTable table) {
		StringBuffer json = new StringBuffer();
		if (table.list != null && table.list.size() > 0) {
			// JSONArray
			json.append("[");
			int count = table.list.size();
			for (int i = 0; i < count; i++) {
				Object element = table.list.elementAt(i);
				String jsType = getJSType(element);
				json.append(jsType);
				// A comma goes after every element except the last.
				if (i != (count - 1)) {
					json.append(",");
				}
			}
			json.append("]");
		}
		else {
			// JSONObject
			json.append("{");
			Enumeration enumeration = table.map.keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Object element = table.map.get(key);
				String jsType = getJSType(element);
				json.append("\"").append(key).append("\"").append(":")
						.append(jsType);
				if (enumeration.hasMoreElements()) {
					json.append(",");
				}
			}
			json.append("}");
		}
		return json.toString();
	}
	
	private String getJSType(Object element) {
		String temp;
		// Nested tables are rendered recursively, Booleans and Doubles are written bare, and all
		// other values are quoted after passing through encodeJSON.
		if (element instanceof LuaTable) {
			temp = convertLuaTableToJSON((LuaTable) element);
		}
		else if ((element instanceof Boolean) || ((element instanceof Double))) {
			temp = element.toString();
		}
		else {
			temp = "\"" + encodeJSON(element.toString()) + "\"";
		}
		return temp;
	}
	
	/**
	 * Puts a backslash before \ [ ] { } : and "; e.g. {"x"} becomes \{\"x\"\}.
	 */
	public static String encodeJSON(String input) {
		// Backslashes are doubled first; if this came later, it would double the backslashes the
		// other replacements add.
		return input.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]").replace("{", "\\{")
				.replace("}", "\\}").replace(":", "\\:").replace("\"", "\\\"");
	}
	
}
