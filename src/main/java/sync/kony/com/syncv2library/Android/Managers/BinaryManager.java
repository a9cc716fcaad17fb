package sync.kony.com.syncv2library.Android.Managers;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.FileHandler;

import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.BinaryDownloadDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

/**
 * APIs of the SDK for downloading files associated with the Kony Objects. {@link BinaryManager#getBinary} to download files to the device. {@link BinaryManager#getFilePathOnDeviceIfBinaryAvailable} to get filePath
 */
public class BinaryManager {

    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = BinaryManager.class.getName();

    /**
     * Downloads the file to the device and provides the delegate method
     * @param options dictionary object which contains necessary information to download the file
     * @param binaryDownloadCallback delegate method to provide the status of the file download operation
     * @param metadata object metadata which contains information of object on which file is to be downloaded
     */
    public void getBinary(final Map<String, Object> options, final IBinaryDownloadCallbacks binaryDownloadCallback,
                          final ObjectMetadata metadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "getBinary: start");
        // Built before validation runs, so options may still be null here and is checked inline.
        // The message is captured by the callbacks below, so every download event is logged with
        // the same object, column and keys.
        final String logMessage = "Download Binary on: " + metadata.getFullyQualifiedName() + " for columnName: " + (options ==
                null ? "null" : options.get("columnName")) + " with primary keys: " + (options == null ? "null" : String.valueOf(options.get(
                "primaryKeys")));

        // Everything below reads options without null checks and casts "primaryKeys" to a map, so
        // this validation has to run first.
        OptionsHelper.validateBinaryDownloadOptions(options, metadata);

        final HashMap<String, String> fileParams = getFileParamsFromBinaryDownloadOptions(options);
        final HashMap<String, Object> downloadConfig = getDownloadConfigFromBinaryDownloadOptions(options, metadata);
        final Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");
        final String columnName = String.valueOf(options.get("columnName"));
        // Looked up before the download starts so the completion callback knows which old file to
        // delete. Null means no path is recorded, or the lookup failed.
        final String existingFilePath = getFilePathOnDeviceIfBinaryAvailable(primaryKeys, columnName, metadata);

        final IBinaryDownloadCallbacks onlineBinaryDownloadCallback = new IBinaryDownloadCallbacks() {
            @Override
            public void onFileDownloadStarted(String blobID, HashMap<String, String> context) {
                // The caller's start callback receives the library's blob id and context
                // unchanged.
                SyncLogger.getSharedInstance().logDebug(TAG, "onlineBinaryDownloadCallback: " + logMessage + " : Started , File Blob id: " + blobID);
                binaryDownloadCallback.onFileDownloadStarted(blobID, context);
            }

            // Stream and chunk progress events are not forwarded. The caller only sees start,
            // completion and failure.
            @Override
            public void onStreamDownloadCompleted(String blobID, Chunk chunkData, HashMap<String, String> context) {

            }

            @Override
            public void onChunkDownloadCompleted(String blobID, int totalBytesDownloaded, int totalFileSize, HashMap<String, String> context) {

            }

            /**
             * Called when ever a single file is successfully downloaded.
             */
            @Override
            public void onFileDownloadCompleted(String blobID, String filePath, HashMap<String, String> context) {
                SyncLogger.getSharedInstance().logDebug(TAG, "onlineBinaryDownloadCallback: " + logMessage + " : Completed. blobId: " + blobID + ", " +
                        "filePath: " + filePath);
                try {
                    // The new path is persisted before the old file is deleted. If persisting
                    // throws, the old file and its recorded path are left as they were and the
                    // caller gets a failure.
                    persistBinaryFilePathAfterDownload(blobID, filePath, options.get("columnName").toString(), options, metadata);
                    if (existingFilePath != null) {
                        final FileHandler fileHandler = new FileHandler(existingFilePath);
                        // A failed delete is only logged. The caller is still told the download
                        // completed, and the old file stays on disk.
                        try {
                            fileHandler.deleteFile();
                        } catch (IOException e) {
                            SyncLogger.getSharedInstance().logWarning(TAG, "Trying to delete old file associated with the record. Could not delete file in :" + existingFilePath + " with exception: " + e.getMessage());
                        }
                    }
                    binaryDownloadCallback.onFileDownloadCompleted(blobID, filePath, context);
                } catch (OfflineObjectsException e) {
                    SyncLogger.getSharedInstance().logError(TAG, "onlineBinaryDownloadCallback: " + logMessage + " : Failed. blobId: " + blobID + ", filePath: " + filePath + " Failed to persist blob reference in corresponding tables with " + e.toString());
                    // 2563 marks a failure to record the path after a successful download. 2564
                    // below marks a failed download.
                    binaryDownloadCallback.onDownloadFailure(blobID, new BinaryDataException(2563, "OfflineObjectsError", e, blobID), context);
                }
            }

            /**
             * Delegate method to provide reason for failure if fails to download the file.
             */
            @Override
            public void onDownloadFailure(String blobID, BinaryDataException exception, HashMap<String, String> context) {
                SyncLogger.getSharedInstance().logError(TAG, "onlineBinaryDownloadCallback: " + logMessage + " failed with error: " + exception.getMessage());
                // The library's exception is wrapped as the cause, so the caller always receives
                // code 2564 here.
                binaryDownloadCallback.onDownloadFailure(blobID, new BinaryDataException(2564, "OfflineObjectsError", exception, blobID), context);
            }
        };

        final OnlineBinaryDownloadManager onlineBinaryDownloadManager = OnlineBinaryDownloadManager.getInstance();
        onlineBinaryDownloadManager.setContext(KSApplicationObject.getInstance().getApplicationContext());
        // Always false here, so the library writes the download to a file path rather than
        // streaming chunks.
        boolean streaming = false;
        // With forceDownload the file is fetched even when a path is already recorded. The old
        // file is removed only after the new path is stored.
        if (isForceDownloadEnabled(options)) {
            onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(fileParams, streaming, downloadConfig, onlineBinaryDownloadCallback, null);
        } else {
            if (existingFilePath == null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "getBinary: file is not available on device. Downloading it");
                onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(fileParams, streaming, downloadConfig, onlineBinaryDownloadCallback, null);
            } else {
                // If options had no "fileId", String.valueOf turns the null into the text "null",
                // and that is what the callbacks receive.
                final String blobId = String.valueOf(fileParams.get("fileId"));
                SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : File is available on the device. Did not downloaded from server blobId: " + blobId + ", filePath: " + existingFilePath);
                // Served from the device with no server call. Both callbacks run synchronously on
                // the caller's thread, with fileParams passed as the context.
                binaryDownloadCallback.onFileDownloadStarted(blobId, fileParams);
                binaryDownloadCallback.onFileDownloadCompleted(blobId, existingFilePath, fileParams);
            }
        }
    }

    /**
     * Checks whether the specific binary related to the record in a object's specific column is available on the device or not
     * @param primaryKeys dictionary object holding information about the primarykeys of the specific record
     * @param columnName binary column name
     * @param metadata object metadata information
     * @return If available, returns the file path on device
     */

    private String getFilePathOnDeviceIfBinaryAvailable(Map<String, Object> primaryKeys, String columnName, ObjectMetadata metadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "getFilePathOnDeviceIfBinaryAvailable: start");
        BinaryDownloadDatabaseHelper binaryUtils = new BinaryDownloadDatabaseHelper();
        String filePathForBinaryColumnWithPk;
        try {
            filePathForBinaryColumnWithPk = binaryUtils.
                    getFilePathForBinaryColumnWithPk(
                            metadata.getFullyQualifiedName(), columnName,
                            primaryKeys, metadata);

        } catch (SQLiteDatabaseException e) {
            SyncLogger.getSharedInstance().logError(TAG, "getFilePathOnDeviceIfBinaryAvailable: " +
                    " failed to get binary file path from the device for primary keys : " + primaryKeys +
                    "on column : " + columnName + e.getMessage());
            // A database error is treated as "not on device", so getBinary falls back to
            // downloading.
            filePathForBinaryColumnWithPk = null;
        }
        return filePathForBinaryColumnWithPk;
    }

    /**
     * used to extract fileParams from binaryDownloadOptions dictionary
     *
     * @return fileParams
     */
    private HashMap<String, String> getFileParamsFromBinaryDownloadOptions(Map<String, Object> binaryDownloadOptions) {

        HashMap<String, String> fileParams = new HashMap<String, String>();

        // Only "fileId" is copied, converted to a string. Without it the map is empty.
        if (binaryDownloadOptions.get("fileId") != null)
            fileParams.put("fileId", binaryDownloadOptions.get("fileId").toString());

        return fileParams;
    }

    /**
     * Used to get a dictionary object to configure and initiate the binary download
     */
    private HashMap<String, Object> getDownloadConfigFromBinaryDownloadOptions(Map<String, Object> binaryDownloadOptions,
                                                                               ObjectMetadata metadata) {
        SyncLogger.getSharedInstance().logTrace(TAG, "getDownloadConfigFromBinaryDownloadOptions: start");

        HashMap<String, Object> downloadConfig = new HashMap<String, Object>();

        // The auth token is read when getBinary is called, not when the download task runs.
        downloadConfig.put("X-Kony-Authorization", SyncMFUtils.getToken());
        // ChunkSize is passed on only when the caller set it.
        if (binaryDownloadOptions.containsKey("ChunkSize")) {
            downloadConfig.put("ChunkSize", binaryDownloadOptions.get("ChunkSize"));
        }

        downloadConfig.put("URL", buildDownloadURL(metadata, binaryDownloadOptions.get("columnName").toString(),
                (Map<String, Object>) binaryDownloadOptions.get("primaryKeys")));
        return downloadConfig;
    }

    /**
     * Persist the downloaded binary (files ) absolute path against the record in the object to allow user to get relation with the filepath.
     *
     * @throws OfflineObjectsException
     */
    public void persistBinaryFilePathAfterDownload(String fileId, String filePath,
                                                   String binaryColumnName,
                                                   Map<String, Object> binaryDownloadOptions,
                                                   ObjectMetadata metadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "persistBinaryFilePathAfterDownload: start");

        BinaryDownloadDatabaseHelper utilityClass = new BinaryDownloadDatabaseHelper();
        utilityClass.performDatabaseUpdatesAfterDownloadOperation(filePath, binaryColumnName, metadata, (Map<String, Object>) binaryDownloadOptions.get("primaryKeys"));
        SyncLogger.getSharedInstance().logTrace(TAG, "persistBinaryFilePathAfterDownload: end");
    }

    private boolean isForceDownloadEnabled(Map<String, Object> binaryDownloadOptions) {
        return CommonUtils.convertObjectToBoolean(binaryDownloadOptions.get("forceDownload"));
    }

    /**
     * Builds a String that can be used as a download URL. The download URL is returned
     * irrespective of whether it was successfully used for downloading a file.
     */
    private String buildDownloadURL(ObjectMetadata objectMetadata, String binaryColumnName, Map<String, Object> primaryKeys) {

        SyncLogger.getSharedInstance().logTrace(TAG, "buildDownloadURL: start");

        // The object's service must already be in the setup context. Otherwise the map lookup
        // yields null and this line throws.
        String objectServiceEndPointUrl = (String) ((Map<String, Object>) SetupManager.getSharedInstance().getObjectServicesListContext()
                .get(objectMetadata.getObjectServiceName())).get("url");

        StringBuilder urlBuilder = new StringBuilder(objectServiceEndPointUrl);
        // The path uses the object's short name, not its fully qualified name.
        urlBuilder.append("/binary/");
        urlBuilder.append(objectMetadata.getName());
        urlBuilder.append("?");

        // Keys and values are appended in the map's iteration order and are URL-encoded. Each
        // pair ends with "&" so "fieldname" can follow directly. For example, keys {id=7} on
        // object Contacts and column photo give
        // "<url>/binary/Contacts?id=7&fieldname=photo&type=bytes".
        Iterator primaryKeysMap = primaryKeys.entrySet().iterator();
        while (primaryKeysMap.hasNext()) {
            Map.Entry keyValuePair = (Map.Entry) primaryKeysMap.next();
            urlBuilder.append(Uri.encode(String.valueOf(keyValuePair.getKey())));
            urlBuilder.append("=");
            urlBuilder.append(Uri.encode(String.valueOf(keyValuePair.getValue())));
            urlBuilder.append("&");
        }

        urlBuilder.append("fieldname=" + binaryColumnName);
        urlBuilder.append("&");
        urlBuilder.append("type=bytes");

        SyncLogger.getSharedInstance().logTrace(TAG, "buildDownloadURL: end");

        return urlBuilder.toString();
    }
}
