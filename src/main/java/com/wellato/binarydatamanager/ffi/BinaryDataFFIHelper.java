/*
 * Bridges binary upload and download events to script-side callbacks, with no shared state and
 * only static methods. Each upload helper checks that its callback exists and builds a Hashtable
 * holding "SessionID", "Context" and event-specific fields. It passes that map as the only element
 * of an argument array to execute, and logs any exception the callback throws instead of
 * rethrowing it. A missing callback is only logged as a warning. The failure helper flattens a
 * BinaryDataException into a string map and adds the HTTP body as text, while download validation
 * rejects a request before it starts when the callback for the chosen mode is absent.
 */
package com.wellato.binarydatamanager.ffi;

import android.util.Log;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

class BinaryDataFFIHelper {

    /**
     * Builds a map whose values are all strings, so the callback side gets plain text rather than
     * Java objects. Optional entries are skipped when null because Hashtable refuses null values.
     */
    public static Hashtable<String, Object> getErrorContextFromException(BinaryDataException bde) {
        Hashtable<String, Object> error = new Hashtable<>();
        // The numeric code is stored as text, so code 9501 becomes "9501".
        error.put("errorCode", String.valueOf(bde.getErrorCode()));
        if (bde.getErrorDomain() != null) {
            error.put("errorMessage", bde.getErrorDomain());
        }
        if (bde.getCause() != null) {
            error.put("cause", bde.getCause().toString());
        }
        if (bde.getInnerExceptions().size() > 0) {
            int count = bde.getInnerExceptions().size();
            for (int i = 0; i < count; i++) {
                // Inner errors get zero-based keys, so two inner exceptions produce "innerError0"
                // and "innerError1", each holding that exception's toString.
                error.put("innerError" + String.valueOf(i), bde.getInnerExceptions().get(i).toString());
            }
        }
        return error;
    }

    /**
     * Hashtable rejects nulls, so a null session ID or context makes put throw
     * NullPointerException here, outside the try block, before the callback runs.
     */
    public static void executeFileUploadStartedCallback(Function onFileUploadStartedCallback, String uploadSessionId, HashMap<String, Object> context) {
        if (onFileUploadStartedCallback != null) {
            Hashtable<String, Object> result = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadStartedCallback] Started upload for session ID :  " + uploadSessionId);
            result.put("SessionID", uploadSessionId);
            result.put("Context", context);
            // The callback takes its arguments as an array, and the result map becomes its first
            // and only argument.
            Object[] resultObject = new Object[1];
            resultObject[0] = result;
            try {
                onFileUploadStartedCallback.execute(resultObject);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadStartedCallback] Error in invoking callback " + Log.getStackTraceString(e));  //We do nothing else if the callback itself is failing
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadStartedCallback] Callback not defined !");
        }
    }

    /**
     * Same flow as the upload-started helper, with the chunk identifier added under "ChunkID" so
     * the callback can tell which piece finished.
     */
    public static void executeFileUploadChunkCompletedCallback(Function onFileChunkUploadCompletedCallback, String uploadSessionId, String uploadedChunkId, HashMap<String, Object> context) {
        if (onFileChunkUploadCompletedCallback != null) {
            Hashtable<String, Object> result = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileChunkUploadCompletedCallback] Completed chunk upload for session ID :  " + uploadSessionId);
            result.put("SessionID", uploadSessionId);
            result.put("ChunkID", uploadedChunkId);
            result.put("Context", context);
            Object[] resultObject = new Object[1];
            resultObject[0] = result;
            try {
                onFileChunkUploadCompletedCallback.execute(resultObject);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileChunkUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(e));   //We do nothing else if the callback itself is failing
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileChunkUploadCompletedCallback] Callback not defined !");
        }
    }

    /**
     * Same flow again, adding the fileDetails string under "FileDetails". A null fileDetails also
     * throws from Hashtable.put before the callback runs.
     */
    public static void executeFileUploadCompletedCallback(Function onFileUploadCompletedCallback, String uploadSessionId, String fileDetails, HashMap<String, Object> context) {
        if (onFileUploadCompletedCallback != null) {
            Hashtable<String, Object> result = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadCompletedCallback] Completed file upload for session ID :  " + uploadSessionId);
            result.put("SessionID", uploadSessionId);
            result.put("FileDetails", fileDetails);
            result.put("Context", context);
            Object[] resultObject = new Object[1];
            resultObject[0] = result;
            try {
                onFileUploadCompletedCallback.execute(resultObject);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(e));     //We do nothing else if the callback itself is failing
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadCompletedCallback] Callback not defined !");
        }
    }

    /**
     * Unlike the other upload helpers, the exception and HTTP response are optional, and each adds
     * its own entries only when present.
     */
    public static void executeFileUploadErrorCallback(Function onFileUploadFailureCallback, String uploadSessionId, BinaryDataException exception, KNYHttpResponse httpResponse, HashMap<String, Object> context) {
        if (onFileUploadFailureCallback != null) {
            Hashtable<String, Object> result = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadFailureCallback] ERROR in upload for session ID :  " + uploadSessionId);
            result.put("SessionID", uploadSessionId);
            result.put("Context", context);

            // The "Error" key is absent when no exception is given, so the callback must not
            // assume it exists.
            if (exception != null) {
                result.put("Error", getErrorContextFromException(exception));
            }

            // The body bytes are decoded with the platform default charset. A missing or
            // zero-length body leaves the empty string.
            String responseString = "";
            if (httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length > 0) {
                responseString = new String(httpResponse.getBody());
            }
            
            // "details" is present whenever a response exists, even if its body was empty. It is
            // omitted only when httpResponse is null.
            if (httpResponse != null) {
                result.put("details", responseString);
            }

            Object[] resultObject = new Object[1];
            resultObject[0] = result;
            try {
                onFileUploadFailureCallback.execute(resultObject);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadFailureCallback] Error in invoking callback " + Log.getStackTraceString(e));     //We do nothing else if error callback itself is failing
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadFailureCallback] Callback not defined !");
        }
    }


    /**
     * Checks only the callback that the chosen mode needs, and downloadParams is not examined. In
     * streaming mode a null chunk callback throws code 9501, otherwise a null completion callback
     * throws 9502. The NullPointerException passed as the cause surfaces under "cause" if the
     * exception is later mapped by getErrorContextFromException.
     */
    public static void validateInputsForFileDownload(
            Hashtable<String, Object> downloadParams,
            boolean streaming,
            Function onChunkDownloadCompletedCallback,
            Function onFileDownloadCompletedCallback
    ) throws BinaryDataException {
        if (streaming) {
            if (onChunkDownloadCompletedCallback == null) {
                throw new BinaryDataException(9501, "onChunkDownloadCompletedCallback is null or undefined", new NullPointerException("onChunkDownloadCompletedCallback"), null);
            }
        } else {
            if (onFileDownloadCompletedCallback == null) {
                throw new BinaryDataException(9502, "onFileDownloadCompletedCallback is null or undefined", new NullPointerException("onFileDownloadCompletedCallback"), null);

            }
        }
    }
}
