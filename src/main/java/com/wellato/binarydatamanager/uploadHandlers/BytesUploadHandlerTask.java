package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.util.HashMap;

/**
 * Upload mode "binary": the content is the whole request body, sent as binary/octet-stream unless
 * the template's Headers name another Content-Type.
 */
public class BytesUploadHandlerTask extends AbstractBackendUploadHandlerTask {

	public BytesUploadHandlerTask(String taskName) {
		super(taskName);
	}

	@Override
	protected void upload(String url, String method, HashMap<String, String> headers, INetworkCallback callback,
			HashMap<String, Object> options) {
		if (!headers.containsKey("Content-Type")) {
			headers.put("Content-Type", "binary/octet-stream");
		}
		send(url, method, headers, KNYRequestContentType.KNYRequestContentTypeJSON, content, callback, options);
	}
}
