package com.wellato.binarydatamanager.manager;

import java.util.HashMap;

/**
 * Receives the results of BinaryDataManager operations. Every callback does nothing by default;
 * each caller overrides the one of its operation.
 */
public abstract class BinaryDataHandler {

    public void onCreateTask(String blobId, boolean success, HashMap<String, Object> error) {
    }

    public void onDownloadComplete(String blobId, boolean success, String filePath, HashMap<String, Object> error) {
    }

    public void onDownloadPaused(String blobId, boolean success, HashMap<String, Object> output, HashMap<String, Object> error) {
    }

    public void onDownloadCancelled(String blobId, boolean success, HashMap<String, Object> error) {
    }

    public void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> error) {
    }

    public void onBinaryDeleteComplete(boolean success, HashMap<String, Object> output, HashMap<String, Object> error) {
    }
}
