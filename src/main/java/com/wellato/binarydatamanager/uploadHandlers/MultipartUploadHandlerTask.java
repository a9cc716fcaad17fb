/*
 * Builds the multipart body as a list of part maps, each with name, Content-Type and partContent,
 * and hands it to send under the key parts.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Pair;

import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload mode "multipart": a multipart/form-data body with one text part per entry of the
 * template's requestBody, then the content as the part "file" under fileName.
 */
public class MultipartUploadHandlerTask extends AbstractBackendUploadHandlerTask {

	public MultipartUploadHandlerTask(String taskName) {
		super(taskName);
	}

	@Override
	protected void upload(String url, String method, HashMap<String, String> headers, INetworkCallback callback,
			HashMap<String, Object> options) throws JSONException {
		ArrayList<LinkedHashMap<String, Object>> parts = new ArrayList<LinkedHashMap<String, Object>>();
		JSONObject requestBody = template.optJSONObject("requestBody");
		// Text parts keep a null Content-Type; a template without requestBody adds none, which
		// leaves only the file part.
		for (Iterator<String> keys = requestBody == null ? null : requestBody.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			parts.add(part(key, null, requestBody.getString(key)));
		}
		// The file part always comes last and carries the file name and the bytes together as a
		// Pair.
		parts.add(part("file", "application/octet-stream", new Pair<String, byte[]>(fileName, content)));
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("parts", parts);
		send(url, method, headers, KNYRequestContentType.KNYRequestContentTypeMultipart, body, callback, options);
	}

	private static LinkedHashMap<String, Object> part(String name, String contentType, Object partContent) {
		// The LinkedHashMap keeps name, Content-Type and partContent in insertion order.
		LinkedHashMap<String, Object> part = new LinkedHashMap<String, Object>();
		part.put("name", name);
		part.put("Content-Type", contentType);
		part.put("partContent", partContent);
		return part;
	}
}
