/*
 * Reports the stages of a binary download to the caller: a start notice and a completion notice,
 * each as a map, or the exception that ended a failed download.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Callback of SDKObjectSync.getBinary; the platform binding implements it.
 */
public interface BinaryDownloadCallback {
    void onFileDownloadStarted(HashMap<String, Object> result);

    void onFileDownloadCompleted(HashMap<String, Object> result);

    void onDownloadFailure(OfflineObjectsException exception);
}
