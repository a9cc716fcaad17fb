/*
 * Runs one upload request. unpackInputContext loads the bytes and fills the redirection template.
 * execute builds the URL, the headers and an optional HMAC signature from that template, and the
 * subclass's upload sends the body through send. The reply arrives in handleResponse, which either
 * reports chunk and completion and ends the task, or raises error 6008. Failures before sending
 * are raised with code 6007 for I/O or a bad URL, 6009 for template JSON, or the thrown
 * BinaryDataException's own code.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.TemplateUtil;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second stage of an online upload: sends the file (FilePath) or the rawBytes to the backend that
 * the redirection template names (domain + relativepath, method, Headers, Auth), after filling the
 * template's tags from uploadParams and fileName. Reports started, chunk and completed through the
 * upload callbacks; failures are raised as errors, which the upload manager reports. Subclasses
 * send the content in their upload mode.
 */
public abstract class AbstractBackendUploadHandlerTask extends Task {

	/**
	 * Holds the filled and parsed redirection template; subclasses read their own keys from it,
	 * such as requestBody.
	 */
	protected JSONObject template;
	protected byte[] content;
	protected String fileName;
	private IBinaryUploadCallbacks binaryUploadCallbacks;
	private HashMap<String, Object> context;

	public AbstractBackendUploadHandlerTask(String taskName) {
		super(taskName);
	}

	/**
	 * Sends the content to url with the given method and headers, handing the response to
	 * callback.
	 */
	protected abstract void upload(String url, String method, HashMap<String, String> headers, INetworkCallback callback,
			HashMap<String, Object> options) throws JSONException;

	@Override
	public void execute() {
		try {
			// This must run first, because the started callback, the URL and the headers all read
			// fields it sets.
			unpackInputContext();
			if (binaryUploadCallbacks != null) {
				binaryUploadCallbacks.onBytesUploadStarted(getName(), context);
			}
			HashMap<String, Object> options = (HashMap<String, Object>) inputContext.get("options");
			String url = TemplateUtil.getEndPointURL(template, options);
			HashMap<String, String> headers = new HashMap<String, String>();
			JSONObject templateHeaders = template.optJSONObject("Headers");
			// A template without a Headers object leaves the iterator null, so the loop runs zero
			// times.
			for (Iterator<String> keys = templateHeaders == null ? null : templateHeaders.keys(); keys != null && keys.hasNext();) {
				String key = keys.next();
				headers.put(key, templateHeaders.getString(key));
			}
			// Only a domain equal to #middlewaredomain, in any letter case, gets the authorization
			// header injection.
			if ("#middlewaredomain".equalsIgnoreCase(template.optString("domain"))) {
				headers = TemplateUtil.injectKonyAuthorization(headers, options);
			}
			String method = template.optString("method", "POST");
			if ("HMACDigest".equals(template.optString("Auth"))) {
				HashMap<String, String> requestDetails = new HashMap<String, String>();
				requestDetails.put("method", method);
				// An explicit Host in the template wins; otherwise the authority of url is used. A
				// malformed url throws MalformedURLException, which is an IOException and gives
				// error 6007.
				requestDetails.put("Host", template.optString("Host", new URL(url).getAuthority()));
				// requestDetails.toString() yields text like {method=PUT, Host=h}, which the
				// S3HMACGenerator constructor parses back. The signed headers are added last, so
				// they override template headers of the same name, Content-Type included.
				headers.putAll(new S3HMACGenerator(S3HMACGenerator.getAuthParameters(authConfiguration(template)), requestDetails.toString(),
						content, S3HMACGenerator.OperationType.UPLOAD).getRequestHeaders());
			}
			BinaryLogger.logInfo("Uploading " + content.length + " bytes to " + url);
			upload(url, method, headers, new INetworkCallback() {
				@Override
				public void onNetworkResponseReceived(HashMap networkresponse, NetworkException networkException) {
					handleResponse(networkresponse, networkException);
				}
			}, CommonUtils.getNetworkOptions(inputContext));
		} catch (BinaryDataException e) {
			raiseError(e);
		} catch (IOException e) {
			raiseError(new BinaryDataException(6007, "Unable to upload file - IOException while uploading", e, getName()));
		} catch (JSONException e) {
			raiseError(new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", e, getName()));
		}
	}

	/**
	 * rawBytes takes precedence over FilePath, and a file is read whole into memory. fileName is
	 * put after uploadParams, so it overrides an uploadParams entry of the same name before the
	 * template tags are filled.
	 */
	private void unpackInputContext() throws BinaryDataException, IOException, JSONException {
		if (inputContext.containsKey("rawBytes")) {
			content = (byte[]) inputContext.get("rawBytes");
		} else {
			content = Files.readAllBytes(new File((String) inputContext.get("FilePath")).toPath());
		}
		fileName = (String) inputContext.get("fileName");
		binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
		context = (HashMap<String, Object>) inputContext.get("Context");
		HashMap<String, String> templateParameters = new HashMap<String, String>();
		if (inputContext.containsKey("uploadParams")) {
			templateParameters.putAll((Map<String, String>) inputContext.get("uploadParams"));
		}
		templateParameters.put("fileName", fileName);
		template = new JSONObject(TemplateUtil.populateJSONTemplate((String) inputContext.get("redirectionTemplate"), templateParameters));
	}

	/**
	 * Builds the configuration map handed to getAuthParameters, holding the template's
	 * AuthParameters object, or null when the template has none.
	 */
	private static Map<String, Object> authConfiguration(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("AuthParameters", json.optJSONObject("AuthParameters"));
		return map;
	}

	protected static void send(String url, String method, HashMap<String, String> headers, KNYRequestContentType contentType,
			Object body, INetworkCallback callback, HashMap<String, Object> options) {
		// Only PUT, in any letter case, is sent as PUT; every other method, GET included, goes as
		// POST.
		if ("PUT".equalsIgnoreCase(method)) {
			KNYNetworkUtility.PUT(url, null, headers, contentType, body, callback, options);
		} else {
			KNYNetworkUtility.POST(url, null, headers, contentType, body, callback, options);
		}
	}

	/**
	 * A missing response or a network failure gives status 0, so it counts as an error like any
	 * non-2xx code. For example, a 404 with body x raises 6008 ending in ": 404 and Server
	 * Response : x", while a 204 succeeds with an empty response string.
	 */
	private void handleResponse(HashMap networkresponse, NetworkException networkException) {
		KNYHttpResponse response = networkresponse == null ? null : (KNYHttpResponse) networkresponse.get("httpResponse");
		int statusCode = response == null ? 0 : response.getStatusCode();
		String responseString = response == null || response.getBody() == null ? "" : new String(response.getBody());
		if (statusCode < 200 || statusCode > 299) {
			raiseError(new BinaryDataException(6008, String.format("%s : %d and Server Response : %s",
					"Unable to upload - Unexpected HTTP response code during upload", statusCode, responseString), networkException, getName()));
			return;
		}
		if (binaryUploadCallbacks != null) {
			// The single request counts as chunk "1", and the response body is handed on as the
			// file details.
			binaryUploadCallbacks.onByteChunkUploadCompleted(getName(), "1", context);
			binaryUploadCallbacks.onBytesUploadCompleted(getName(), responseString, context);
		}
		// The Ended state is set only on this success path.
		setState(TaskState.Ended);
	}
}
