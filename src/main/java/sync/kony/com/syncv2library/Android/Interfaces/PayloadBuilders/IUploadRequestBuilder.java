/*
 * Builds an upload request body as JSON and reports whether any records are pending; either step
 * may fail with OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Builds the body of an upload request.
 */
public interface IUploadRequestBuilder {
    JSONObject getUploadRequestJson() throws OfflineObjectsException;

    boolean areThereRecordsToUpload() throws OfflineObjectsException;
}
