package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;

/**
 * The callbacks which are to be sent back to the JS layer.
 *
 */
public interface IBinaryDownloadCallbacks {
	
	/**
	 * Callback to notify JS about starting of a file download.
	 * @param fileId
	 * @param options
	 */
	public void onFileDownloadStarted(String fileId, HashMap<String, String> options);
	
	/**
	 * Individual callback to notify JS about completion of each Chunk download.
	 * @param fileId
	 * @param chunkId
	 * @param chunkSize
	 * @param options
	 */
	public void onChunkDownloadCompleted(String fileId, int chunkId, int chunkSize, HashMap<String, String> options);

    /**
	 * Overall callback to notify JS about completion of whole file download.
	 * @param fileId
	 * @param absoluteFilePath
	 * @param options
	 */
	public void onFileDownloadCompleted(String fileId, String absoluteFilePath, HashMap<String, String> options);
	
	/**
	 * Overall callback to notify JS about completion of stream download
	 * @param fileId
	 * @param chunk
	 * @param options
	 */
	public void onStreamDownloadCompleted(
			String fileId, Chunk chunk,
			HashMap<String, String> options);
	
	/**
	 * Callback to notify JS about failure during download
	 * @param fileId
	 * @param e
	 * @param options
	 */
	public void onDownloadFailure(String fileId, BinaryDataException e,	HashMap<String, String> options);
}
