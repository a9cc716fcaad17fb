/*
 * Key names and status strings for this package. The fields without modifiers are package-private
 * and non-final, so they are read at runtime; SERVER_RESPONSE_D and CLIENT_REQUEST_D hold the same
 * text.
 */
package com.wellato.binary.utility;

public class OnDemandUtilityConstants {

	static String TAG = "BINARY";
	static String JOB_URL = "url";
	static String JOB_BLOBID = "blobid";
	static String JOB_BLOBNAME = "blobname";
	static String JOB_HTTP_HEADERS = "httpheaders";
	static String JOB_HTTP_PARAMS = "params";
	static String REQUEST_STATE = "requestState";
	static String SERVER_RESPONSE_D = "d";
	static String CLIENT_REQUEST_D = "d";
	static String SERVER_ERROR = "error";
	static String STATUS_CODE = "statusCode";
	static String FILE_PATH = "filePath";
	static String SERVER_RESPONSE_RESULTS = "results";
	static String ERROR_RESPONSE = "errorResponse";
	static String REQUEST_TYPE = "requestType";
	static String UPLOAD_REQUEST = "uploadrequest";
	static String SYNC_OBJECTS = "syncobjects";
	static String NETWORK_TIMEOUT = "networktimeout";

	/*
	 * constants for upload and download
	 */
	public static final String DOWNLOAD_IN_PROGRESS = "64";
	/**
	 * Status values are Strings and match by exact text, so "74" does not equal
	 * UPLOAD_IN_PROGRESS.
	 */
	public static final String UPLOAD_IN_PROGRESS = "74.0";
	public static final String DELETE_IN_PROGRESS = "202";

}
