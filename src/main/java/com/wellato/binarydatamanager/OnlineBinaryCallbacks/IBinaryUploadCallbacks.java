/*
 * Reports the stages of one online upload; each call carries the upload session id and the
 * caller's context map.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
 * The callbacks of an online upload, which are sent back to the JS layer.
 */
public interface IBinaryUploadCallbacks {

	public void onBytesUploadStarted(String uploadSessionId, HashMap<String, Object> context);

	/**
	 * AbstractBackendUploadHandlerTask sends the whole upload as one request, so it reports a
	 * single chunk with id "1" just before the completed call.
	 */
	public void onByteChunkUploadCompleted(String uploadSessionId, String uploadedChunkId, HashMap<String, Object> context);

	public void onBytesUploadCompleted(String uploadSessionId, String fileDetails, HashMap<String, Object> context);

	public void onUploadFailure(String uploadSessionId, BinaryDataException exception, KNYHttpResponse httpResponse,
			HashMap<String, Object> context);
}
