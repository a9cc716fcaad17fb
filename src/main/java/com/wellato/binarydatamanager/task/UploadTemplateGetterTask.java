/*
 * Asks a server for an upload template by sending the upload parameters as a form-encoded POST.
 * execute loads the input context into fields, then getUploadTemplate sends the request. Its
 * callback either raises a BinaryDataException or, for a status from 200 to 300, publishes the
 * result and ends the task. The published values are the file source, file name, parameters,
 * callbacks and the server's response text. An exception thrown while preparing or sending is
 * reported as error 6007.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadTemplateGetterTask extends Task {

	private byte[] fileContent; // null when FilePath is given
	private String localFilePath; // null when rawBytes are given
	/**
	 * Defaults to the task name and is replaced by the fileName entry of uploadParams when that
	 * entry is present.
	 */
	private String uploadFileName;
	private HashMap<String, String> headers;

	public UploadTemplateGetterTask(String taskName) {
		super(taskName);
		this.uploadFileName = taskName;
	}

	/**
	 * Any exception from unpacking or sending, including a ClassCastException from a wrongly typed
	 * input value, becomes error 6007.
	 */
	@Override
	public void execute() {
		try {
			unpackInputContext();
			getUploadTemplate();
		} catch (Exception exp) {

			BinaryDataException binaryDataException = new BinaryDataException(6007,
					"Unable to upload file - IOException while uploading", exp, this.getName());
			raiseError(binaryDataException);
		}
	}

	private String url;
	private HashMap<String, String> uploadParams;

	/**
	 * URL must be present, or toString throws and execute reports error 6007. FilePath takes
	 * precedence over rawBytes, and with neither both stay null. The header and parameter maps are
	 * copied rather than used directly.
	 */
	private void unpackInputContext() throws IOException {
		BinaryLogger.logInfo("Extracting parameters from input context");

		this.url = inputContext.get("URL").toString();
		if (inputContext.containsKey("FilePath")) {
			this.localFilePath = (String) inputContext.get("FilePath");
			fileContent = null;
		} else if (inputContext.containsKey("rawBytes")) {
			this.localFilePath = null;
			fileContent = (byte[]) inputContext.get("rawBytes");
		}

		if (inputContext.containsKey("headers")) {
			this.headers = new HashMap<>((Map<String, String>) inputContext.get("headers"));
		} else {
			this.headers = new HashMap<>();
		}

		if (inputContext.containsKey("uploadParams")) {
			this.uploadParams = new HashMap<String, String>((Map<String, String>) inputContext.get("uploadParams"));
			if (uploadParams.containsKey("fileName")) {
				uploadFileName = uploadParams.get("fileName");
			}
		} else
			this.uploadParams = new HashMap<String, String>();

		if (inputContext.containsKey("BinaryUploadCallbacks")) {
			this.binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
		}

		BinaryLogger.logInfo("Extracted all input parameters");
	}

	/**
	 * Wraps ex as the cause only when one is given.
	 */
	private void triggerError(int errorCode, String errorMessage, Exception ex, String id) {
		if (ex == null)
			raiseError(new BinaryDataException(errorCode, errorMessage, id));
		else
			raiseError(new BinaryDataException(errorCode, errorMessage, ex, id));
	}

	private IBinaryUploadCallbacks binaryUploadCallbacks;

	/**
	 * The only option passed is the application context, under the key 'context'. The outcome of
	 * the callback, not this method's return, decides how the task ends.
	 */
	private void getUploadTemplate() throws NetworkException {
		BinaryLogger.logInfo("Contacting the server for performing upload");
		HashMap<String, Object> options = new HashMap<String, Object>(1);
		options.put("context", inputContext.get("applicationContext"));
		KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded,
				uploadParams, new INetworkCallback() {
			@Override
			public void onNetworkResponseReceived(HashMap networkresponse, NetworkException networkException) {

				if (networkresponse == null) {
					triggerError(6003,
							String.format("%s with status code %d", "Network operation failed ", 0),
							networkException, getName());
				} else if (networkresponse.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
					triggerError(1019,
							"Integrity check failed", null, getName());
				}else {

					KNYHttpResponse response = (KNYHttpResponse)networkresponse.get("httpResponse");

					// A missing HTTP part is treated as status 0, which falls into the error
					// branch.
					int statusCode = response != null ? response.getStatusCode() : 0;
					String responseString = "";

					if (response != null && response.getBody() != null && response.getBody().length > 0)
						responseString = new String(response.getBody());

					// Accepts 200 to 300 inclusive. Every other code, including 0, raises error
					// 6008 with the server's body in the message.
					if (statusCode >= 200 && statusCode <= 300) {
						BinaryLogger.logInfo("End of " + this.getClass().getName() + " : " + getName());
						markTaskAsEnded(responseString);
					} else {
						BinaryLogger.logError("Unexpected HTTP response code : " + statusCode);
						triggerError(6008,
								String.format("%s : %d and Server Response : %s",
										"Unable to upload - Unexpected HTTP response code during upload", statusCode,
										responseString),
								networkException, getName());
					}
				}
			}
		},options);
	}

	/**
	 * Publishes rawBytes when bytes were given and FilePath otherwise, so exactly one source key
	 * is set. The server's response text goes in as redirectionTemplate, and then the task is
	 * marked Ended.
	 */
	private void markTaskAsEnded(String response) {
		outputContext.put("uploadParams", uploadParams);
		if (fileContent != null) {
			outputContext.put("rawBytes", fileContent);
		} else
			outputContext.put("FilePath", localFilePath);
		outputContext.put("fileName", uploadFileName);
		outputContext.put("redirectionTemplate", response);
		outputContext.put("BinaryUploadCallbacks", binaryUploadCallbacks);
		setState(TaskState.Ended);
	}
}
