/*
 * Downloads one binary over HTTP as a framework task, in byte ranges when a chunk size is set.
 * execute loads the input context into fields and, for stored rows, extends the URL. downloadChunk
 * then sends a GET with a Range header, and its callback passes the result to handleResponse.
 * handleResponse publishes each chunk in the output context and advances totalBytesDownloaded.
 * While bytes remain, it waits until the chunk is taken and requests the next range. A 200 reply
 * ends the task with the whole body as one chunk, and failures go through raiseError.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTask extends com.wellato.TaskFramework.Core.Task {

	private String blobId;
	private String url;
	private String scopeName;
	private String tableName;
	/**
	 * Primary-key column names to values; each entry becomes a query parameter in buildURL, in the
	 * map's iteration order.
	 */
	private HashMap<String, String> pkTable;
	/**
	 * Request headers reused for every chunk request; the Range and authorization entries are
	 * overwritten in place before each GET.
	 */
	private HashMap<String, String> headers;
	private String authKey;
	private String clientID;
	private String sessionID;
	/**
	 * Bytes asked for per range request; a value of 0 or less means setRangeRequestHeader adds no
	 * Range header, so the server chooses how much to send.
	 */
	private int chunkSize = 1024 * 1024;
	/**
	 * Offset of the next byte to request. It starts from the input context, so a resumed run
	 * continues where the last one stopped. Callbacks compare against it to drop replies to ranges
	 * that are no longer next.
	 */
	private int totalBytesDownloaded = 0;
	/**
	 * Total size, from the input context or the first 206 Content-Range; 0 means not yet known and
	 * makes the 206 branch parse the header.
	 */
	private int totalFileSize = 0;

	/**
	 * Set when Content-Range reports the total as '*'; the download then runs until a chunk comes
	 * back empty instead of stopping at totalFileSize.
	 */
	private boolean isAsteriskReceived = false;
	private boolean isOnlineTask = false;

	/**
	 * Listeners read the published "DataChunk" on their own threads, so the next range is
	 * requested only once the listener took the last chunk (or after 10 s), and no chunk is
	 * replaced unread.
	 */
	private final Semaphore chunkTaken = new Semaphore(0);

	/**
	 * Called by the chunk consumer once it has read the current DataChunk; releases the permit
	 * that awaitChunkTaken waits for.
	 */
	public void chunkTaken() {
		chunkTaken.release();
	}

	/**
	 * Waits at most 10 seconds for a permit, and on a timeout the next range is requested anyway.
	 * On interruption the thread's interrupt flag is restored.
	 */
	private void awaitChunkTaken() {
		try {
			chunkTaken.tryAcquire(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public NetworkTask(String name) {
		super(name);
	}

	/**
	 * Checks the keys that execute reads: BlobID must be a String, and URL must be a non-empty
	 * String. Unless OnlineDownloadTask is true, ScopeName and TableName must be non-empty Strings
	 * and PrimaryKeyTable must be a HashMap. Optional keys such as ChunkSize are not checked here.
	 */
	@Override
	public void validateInput() throws InvalidTaskInputException {
		if (inputContext == null || inputContext.size() == 0) {
			throw new InvalidTaskInputException(
					new NullPointerException("Null or empty inputContext for " + getClass().getName()));
		}

		if (!inputContext.containsKey("BlobID")) {
			throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
		}

		if (!inputContext.containsKey("URL")) {
			throw new InvalidTaskInputException(new InvalidParameterException("Could not find URL"));
		}

		Object val = inputContext.get("BlobID");
		if (val instanceof String == false) {
			throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of BlobID is not a String"));
		}

		val = inputContext.get("URL");
		if (val instanceof String == false) {
			throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of URL is not a String"));
		}
		// URL
		if (val.toString().length() == 0) {
			throw new InvalidTaskInputException(new NullPointerException("Empty value for URL"));
		}

		// An absent OnlineDownloadTask means a stored-row download, which needs the table keys
		// checked below.
		boolean isOnline = false;
		if (inputContext.containsKey("OnlineDownloadTask")) {
			isOnline = (boolean) inputContext.get("OnlineDownloadTask");
		}
		if (!isOnline) {
			// StoredBinaryData
			if (!inputContext.containsKey("ScopeName")) {
				throw new InvalidTaskInputException(new InvalidParameterException("Could not find ScopeName"));
			}

			if (!inputContext.containsKey("TableName")) {
				throw new InvalidTaskInputException(new InvalidParameterException("Could not find TableName"));
			}

			if (!inputContext.containsKey("PrimaryKeyTable")) {
				throw new InvalidTaskInputException(new InvalidParameterException("Could not find PrimaryKeyTable"));
			}
			// ScopeName
			val = inputContext.get("ScopeName");
			if (val instanceof String == false) {
				throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of ScopeName is not a String"));
			}
			// ScopeName
			if (val.toString().length() == 0) {
				throw new InvalidTaskInputException(new NullPointerException("Empty value for ScopeName"));
			}

			// TableName
			val = inputContext.get("TableName");
			if (val instanceof String == false) {
				throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of TableName is not a String"));
			}
			// TableName
			if (val.toString().length() == 0) {
				throw new InvalidTaskInputException(new NullPointerException("Empty value for TableName"));
			}
			// PrimaryKeyTable
			if (inputContext.get("PrimaryKeyTable") instanceof HashMap == false) {
				throw new InvalidTaskInputException(
						new UnknownFormatConversionException("The value of PrimaryKeyTable is not a HashMap"));
			}
		}
	}

	/**
	 * Copies the input context into fields, reading from a copy of the map. ChunkSize may be any
	 * Number and is truncated by intValue; for example, 524288.0 becomes 524288. Any other type
	 * falls back to 1048576. TotalBytesDownloaded and TotalFileSize must be Integers when present.
	 */
	@SuppressWarnings("unchecked")
	private void unpackInputContext() {
		Map<String, Object> config = new HashMap<String, Object>(inputContext);

		blobId = (String) config.get("BlobID");
		url = (String) config.get("URL");

		if (config.containsKey("ChunkSize")) {
			try {
				Object val = config.get("ChunkSize");
				if (val instanceof Number) {
					chunkSize = ((Number) val).intValue();
				} else {
					BinaryLogger
							.logWarning("Could not parse non-numeric value of ChunkSize : using default = 1048576");
					chunkSize = 1048576;
				}
			} catch (Exception e) {
				BinaryLogger.logWarning("Could not parse ChunkSize : using default = 1048576");
				chunkSize = 1048576;
			}
		}

		if (config.containsKey("TotalBytesDownloaded")) {
			totalBytesDownloaded = (Integer) config.get("TotalBytesDownloaded");
		}
		BinaryLogger.logDebug("Starting download for " + totalBytesDownloaded);
		if (config.containsKey("TotalFileSize")) {
			totalFileSize = (Integer) config.get("TotalFileSize");
		}

		if (config.containsKey("X-Kony-Authorization")) {
			authKey = (String) config.get("X-Kony-Authorization");
		}

		// The key is lowercase 'headers'. The map is copied, so the Range and authorization
		// entries added per request never change the caller's map.
		if (config.containsKey("Headers".toLowerCase())) {
			headers = new HashMap<String, String>((Map<String, String>) config.get("Headers".toLowerCase()));
		}

		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		if (config.containsKey("SessionID")) {
			sessionID = (String) config.get("SessionID");
		}

		// ClientID
		if (config.containsKey("ClientID")) {
			clientID = (String) config.get("ClientID");
		}

		if (config.containsKey("OnlineDownloadTask")) {
			isOnlineTask = (boolean) config.get("OnlineDownloadTask");
		}

		// The URL is extended only for stored-row downloads; an online task uses URL as given.
		if (!isOnlineTask) {
			// ScopeName
			scopeName = (String) config.get("ScopeName");

			// TableName
			tableName = (String) config.get("TableName");

			// PrimaryKeyTable
			pkTable = (HashMap<String, String>) config.get("PrimaryKeyTable");

			buildURL();
		}

	}

	private void buildURL() {

		if (scopeName != null && scopeName.length() > 0) {
			url = String.format("%s%s", url, scopeName);
		}

		if (tableName != null && tableName.length() > 0) {
			url = String.format("%s/%s/binary?type=bytes", url, tableName);
		}

		if (pkTable != null && pkTable.size() > 0) {
			Set<String> it = pkTable.keySet();
			for (String key : it) {
				BinaryLogger.logDebug("[NetworkTask buildURL] adding primaryKey " + key + " with value " + pkTable.get(key));
				url = String.format("%s&%s=%s", url, key, pkTable.get(key));
			}
		}

		if (clientID != null) {
			BinaryLogger.logDebug("[NetworkTask buildURL] adding client id " + clientID);
			url = String.format("%s&%s=%s", url, "clientid", clientID);
		}

		if (sessionID != null) {
			BinaryLogger.logDebug("[NetworkTask buildURL] adding konysyncsessionid " + sessionID);
			url = String.format("%s&%s=%s", url, "konysyncsessionid", sessionID);
		}

		BinaryLogger.logDebug("[NetworkTask buildURL] URL formed for binary download " + url);
	}

	private void setAuthKeyRequestHeader() {
		if (authKey != null && authKey.length() > 0) {
			headers.put("X-Kony-Authorization", authKey);
		}
	}

	/**
	 * Asks for chunkSize bytes from totalBytesDownloaded, clamped to the last byte when the size
	 * is known. For example, chunkSize 1048576 with 2097152 bytes done and total 2500000 gives
	 * 'bytes=2097152-2499999' instead of ending at 3145727. With an unknown size (0) the end is
	 * not clamped.
	 */
	private void setRangeRequestHeader() {
		if (chunkSize > 0) {
			int startByte = totalBytesDownloaded;
			int endByte = totalBytesDownloaded + chunkSize - 1;

			if (totalFileSize > 0 && endByte >= totalFileSize) {
				endByte = totalFileSize - 1;
			}

			BinaryLogger.logDebug("Setting range request header to startByte " + startByte + " - " + endByte);
			headers.put("Range", String.format("bytes=%d-%d", startByte, endByte));
		}
	}

	/**
	 * Reloads the fields from the input context, then sends the first range request. Permits left
	 * over from an earlier run are discarded first, so the first wait blocks until this run's
	 * chunk is taken. Later requests are chained from the response handling, not from here.
	 */
	@Override
	public void execute() {
		// Unpack values
		BinaryLogger.logInfo("unpack Input Context..");
		unpackInputContext();
		chunkTaken.drainPermits();
		downloadChunk();
	}

	/**
	 * Sends one GET for the range starting at totalBytesDownloaded, unless the task is paused,
	 * cancelled or errored. requestedOffset lets the callback tell whether its range is still the
	 * next one wanted.
	 */
	private void downloadChunk() {
		if (isTaskInterrupted()) {
			BinaryLogger.logDebug("[NetworkTask downloadChunk] State is " + getState() + ". Next request will not be processed for blobId "
					+ blobId);
			return;
		}

		BinaryLogger.logDebug("[NetworkTask downloadChunk] Starting download for the chunk..");

		// Add the headers from the previous networktask iteration if any to the
		// current task
		setRangeRequestHeader();
		setAuthKeyRequestHeader();
		final int requestedOffset = totalBytesDownloaded;
		KNYNetworkUtility.GET(url, null, headers, new INetworkCallback() {

			@Override
			public void onNetworkResponseReceived(HashMap networkresponse, NetworkException networkException) {
				synchronized (NetworkTask.this) {
					// Responses are handled one at a time, and one to a range that is no longer the
					// next one (a request of a paused run that resumed since) is dropped.
					if (requestedOffset != totalBytesDownloaded) {
						return;
					}
					// A missing response map is reported as a failed network operation with status
					// 0, with the network exception as its cause.
					if (networkresponse == null) {
						BinaryDataException binaryException = new BinaryDataException(
								6003,
								String.format("%s with status code %d", "Network operation failed ", 0), networkException, blobId);
						handleError(binaryException);
					}else if (networkresponse.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
						handleError(new BinaryDataException(
								1019,
								"Integrity check failed", blobId));
					}else if (networkresponse.get("httpResponse") == null) {
						handleResponse(0, null, null, networkException);
					}else {
						KNYHttpResponse response = (KNYHttpResponse)networkresponse.get("httpResponse");
						handleResponse(response.getStatusCode(), response.getHeaders(), response.getBody(), networkException);
					}
				}
				
			}
		},CommonUtils.getNetworkOptions(inputContext));
	}

	/**
	 * Paused, Cancelled and Errored all stop further requests and make handleResponse return
	 * early; Ended and other states do not.
	 */
	private boolean isTaskInterrupted() {
		return getState() == TaskState.Paused || getState() == TaskState.Cancelled || getState() == TaskState.Errored;
	}

	/**
	 * Only changes the state; a request already sent is not aborted, and handleResponse returns
	 * early when its reply arrives.
	 */
	@Override
	public boolean cancel() {
		setState(TaskState.Cancelled);
		return true;
	}

	/**
	 * Reads an error envelope of the form {"d":{"error":true,"mfcode":...,"msg":...}} and turns it
	 * into error 6002. It returns null when error is false. It also returns null when the text is
	 * not JSON or lacks d or error, because JSONException is caught.
	 */
	private BinaryDataException parseErrorResponse(String responseString) {
		BinaryDataException result = null;
		try {
			JSONObject d = new JSONObject(responseString).getJSONObject("d");
			if (d == null) {
				result = null;
			} else if (d.getBoolean("error")) {
				result = new BinaryDataException(6002, 
				String.format("%s due to mfcode - %s - %s", "Download operation of binary failed ", d.optString("mfcode"),
						d.optString("msg")), blobId);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Case-insensitive lookup that returns the first value of the first matching header, or null
	 * when headers is null or nothing matches.
	 */
	private String getResponseHeader(Map<String, List<String>> headers, String requiredHeader) {
		String result = null;
		if (headers != null) {
			for (String key : headers.keySet()) {
				String value = headers.get(key).get(0);
				if (key != null && key.equalsIgnoreCase(requiredHeader)) {
					result = value;
					break;
				}
			}
		}
		return result;
	}

	private void updateDownloadedBytes(int downloadedBytes) {
		totalBytesDownloaded += downloadedBytes;
		BinaryLogger.logDebug("[NetworkTask] totalBytesDownloaded updated to " + totalBytesDownloaded);
	}

	/**
	 * Reads the total from a Content-Range value such as 'bytes 0-1048575/5000000', taking the
	 * text after the '/', here 5000000. A '*' total sets isAsteriskReceived instead. A missing
	 * header raises error 6004, and the caller checks isTaskInterrupted right after.
	 */
	private void populateFileSizeFromHttpResponse(Map<String, List<String>> headers) {

		BinaryLogger.logDebug("[NetworkTask] Populate file size from Http Response..");
		String contentRange = getResponseHeader(headers, "content-range");
		if (contentRange == null) {
			BinaryDataException bde = new BinaryDataException(6004, "Content-Range response header not received from the server.",
					blobId);
			handleError(bde);
		} else {
			String totalFileSizeStr = contentRange.substring(contentRange.indexOf('/') + 1);
			if (totalFileSizeStr.equals("*")) {
				isAsteriskReceived = true;
				BinaryLogger.logInfo("[NetworkTask] -> Asterisk Received in Content-Range");
			} else {
				// Calculate the total File size
				this.totalFileSize = Integer.parseInt(totalFileSizeStr);
				BinaryLogger.logDebug("[NetworkTask] Total File Size calculated is " + this.totalFileSize);
			}
		}

	}

	private void handleError(Exception exp) {
		raiseError(exp);
	}

	/**
	 * Returns Integer.MIN_VALUE when the body is not a JSON object or has no integer opstatus. The
	 * 200 branch therefore treats a non-JSON body as success.
	 */
	private int getOpstatusFromResponseBody(String responseBody) {
		try {
			JSONObject data = new JSONObject(responseBody);
			return data.getInt("opstatus");
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	
	/**
	 * Handles one HTTP result for the current range. Status 0 reports a connection failure (6001),
	 * 200 treats the body as the whole file, and 206 treats it as the next range. Every other code
	 * becomes error 6003. It runs inside the callback's synchronized block, so one response at a
	 * time updates the fields.
	 */
	public void handleResponse(int statusCode, Map<String, List<String>> headers, byte[] responseBody, NetworkException error) {
		
		if (isTaskInterrupted()) {
			BinaryLogger.logDebug("[NetworkTask - onHttpResponse] NetworkTask in " + getState() + " return!");
			return;
		}

		BinaryLogger.logDebug("[NetworkTask onHttpResponse] handling status code " + statusCode);
		// Handle the Response from HTTP
		String responseString = getResponseString(responseBody);
		switch (statusCode) {
		case 0: {
			BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code 0 -> Throwable error " + error);
			BinaryDataException bde = new BinaryDataException(6001,
					String.format("%s %s", "Cannot connect to the server ", error.getMessage()), error, blobId);
			handleError(bde);
			break;
		}
		case 200: {
			String contentType = getResponseHeader(headers, "Content-Type");
			int opstatus = getOpstatusFromResponseBody(responseString);

			// A nonzero opstatus becomes the exception's code; 0 means success, and MIN_VALUE
			// means the body had none.
			if (opstatus != 0 && opstatus != Integer.MIN_VALUE) {
				BinaryDataException binaryDataException = new BinaryDataException(opstatus, "Download operation of binary failed ",
						blobId);
				raiseError(binaryDataException);
				break;
			} else {

				// Check for the error in response body even if the HTTP Code is
				// OK
				if (contentType != null && contentType.toLowerCase().contains("application/json")) {
					BinaryDataException bde = parseErrorResponse(responseString);
					if (bde != null) {
						BinaryLogger.logDebug("[NetworkTask - onHttpResponse] -> Exception raised" + bde);
						handleError(bde);
						break;
					}
				}
			}

			// The whole file was returned in a single response
			Chunk downloadChunk = null;
			// A 200 reply with no body yields an empty chunk and a size of 0 rather than an error.
			if (responseBody == null) {
				downloadChunk = new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, 0);
				BinaryLogger.logWarning("Empty Response received from server");
				outputContext.put("TotalFileSize", 0);
			} else {
				// Create Chunk using the received information
				downloadChunk = new Chunk(responseBody, 0, responseBody.length, responseBody.length);
				BinaryLogger.logDebug("Size of total file downloaded.. " + responseBody.length);

				// Update outputContext with the file size.
				outputContext.put("TotalFileSize", responseBody.length);
			}
			// The chunk and the completion flag go into the output context before the state
			// changes to Ended, so listeners see both in one update.
			outputContext.put("DataChunk", downloadChunk);
			outputContext.put("IsDownloadComplete", true);

			// Update outputContext
			taskContextUpdated();

			// Setting the state of current networktask to Ended.
			BinaryLogger.logInfo("[NetworkTask - onHttpResponse] - File Download Complete with status code 200!!");
			setState(TaskState.Ended);

			break;
		}
		// Partial Content being returned
		case 206: {
			// The size is parsed only from the first 206 reply; later replies reuse totalFileSize
			// or stay in unknown-length mode.
			if (totalFileSize == 0 && isAsteriskReceived == false) {
				populateFileSizeFromHttpResponse(headers);
				if (isTaskInterrupted()) {
					break;
				}
			}

			if (responseBody == null) {
				responseBody = BinaryDataManagerConstants.EMPTY_BUFFER;
			}

			// The chunk below covers file offsets from totalBytesDownloaded up to that plus its
			// length. For example, 1048576 bytes at offset 2097152 span 2097152 to 3145728. The
			// offsets are taken before updateDownloadedBytes advances the counter.
			BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Size of the chunk data downloaded... " + responseBody.length);

			// Create Chunk using the received information
			Chunk downloadChunk = new Chunk(responseBody, totalBytesDownloaded, totalBytesDownloaded + responseBody.length,
					totalFileSize);

			outputContext.put("DataChunk", downloadChunk);
			outputContext.put("TotalFileSize", totalFileSize);

			// FILE DOWNLOAD COMPLETE if no data was received in this chunk, or the known size is reached.
			if(responseBody.length == 0 || (!isAsteriskReceived && totalBytesDownloaded + responseBody.length >= totalFileSize)) {
				outputContext.put("IsDownloadComplete", true);
			}
			
			// Update totalBytesDownloaded received in the current request
			updateDownloadedBytes(responseBody.length);

			// Update Output context and return.
			taskContextUpdated();
			// With an unknown total the loop continues after every non-empty chunk; with a known
			// total it continues until the counter reaches the total. Before each further request
			// it waits until the listener has taken this chunk.
			if (isAsteriskReceived && responseBody.length > 0) {
				BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
				awaitChunkTaken();
				downloadChunk();
			} else if (!isAsteriskReceived && totalBytesDownloaded < totalFileSize) {
				BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
				awaitChunkTaken();
				downloadChunk();
			} else {
				// Reached when the known size has been reached or, with an unknown size, when a
				// chunk came back empty.
				BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File Download Complete..");
				setState(TaskState.Ended);
			}
			break;
		}
		// Any other status, such as 404 or 416, is reported as 6003 with the code in its message.
		default: {
			
			BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code -> " + statusCode + " Throwable error " + error);
			BinaryDataException binaryException = new BinaryDataException(
					6003, String.format("%s with status code %d", "Network operation failed ", statusCode),
					error, blobId);

			handleError(binaryException);

			break;
		}
		}
	}

	/**
	 * Decodes with the platform default charset; a null or empty body gives an empty string.
	 */
	private String getResponseString(byte[] data) {
		return (data == null || data.length == 0) ? "" : new String(data);
	}
}
