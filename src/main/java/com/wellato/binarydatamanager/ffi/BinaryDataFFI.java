/*
 * Bridges script-side calls into the binary data managers for uploads, online downloads,
 * database-backed download tasks, file path lookup and deletion. Each public static method copies
 * the caller's Hashtable arguments into HashMaps and hands them to a singleton manager along with
 * an anonymous handler. That handler repacks the manager's result into a one-element Object array
 * holding a Hashtable, then invokes the matching script Function. The static context is the one
 * piece of shared state: it is set at class load, can be replaced through setContext, and is
 * pushed into the upload and online download managers on every call. Exceptions thrown by a script
 * callback are caught and logged, so they do not travel back into the manager that raised the
 * event.
 */
package com.wellato.binarydatamanager.ffi;

import android.content.Context;
import android.util.Base64;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.BinaryDataHandler;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

public class BinaryDataFFI {
	
	/**
	 * Shared by every call. Uploads and online downloads copy it into their managers each time
	 * they start, so a later setContext affects the next call rather than only BinaryDataManager.
	 */
	private static Context context = null;
	
	static {
		// Runs once when the class is loaded, before any static method, so BinaryDataManager has a
		// context even if setContext is never called.
		context = KonyMain.getAppContext();
		BinaryDataManager bdm = BinaryDataManager.getInstance();
		bdm.setContext(context);
	}
	
	
	/**
	 * Replaces the shared context and pushes it into BinaryDataManager right away; the upload and
	 * download managers only pick it up on their next call.
	 */
	public static void setContext(Context newContext){
		context = newContext;
		BinaryDataManager bdm = BinaryDataManager.getInstance();
		bdm.setContext(context);
	}
	
	
	/**
	 * This is an uploadBinaryData implementation API
	 * 
	 * @param uploadParameters, upload parameters containing all required information
	 * @param onFileUploadStartedCallback, callback handler for onFileUploadStarted
	 * @param onFileChunkUploadCompletedCallback, callback handler for onFileUploadChunkCompleted
	 * @param onFileUploadCompletedCallback, callback handler for onFileUploadCompleted
	 * @param onFileUploadFailureCallback, callback handler for onUploadFailure
	 * @param options, upload options
	 * @return, sessionId
	 */
    public static String uploadBinaryData(Hashtable<String, Object> uploadParameters, 
    				final Function onFileUploadStartedCallback, final Function onFileChunkUploadCompletedCallback,
    				final Function onFileUploadCompletedCallback, final Function onFileUploadFailureCallback,
    				Hashtable<String, Object> options){
    	// Copy the parameters into a HashMap; an absent table gives an empty map.
    	HashMap<String, Object> uploadConfig;
    	if (uploadParameters != null){
    		uploadConfig = new HashMap<String, Object>(uploadParameters);
    	} else {
    		uploadConfig = new HashMap<String, Object>();
    	}
    	// Options are passed to the upload manager unchanged, apart from being copied out of the
    	// Hashtable.
    	HashMap<String, Object> uploadOptions;
    	if (options != null){
    	    uploadOptions = new HashMap<String, Object>(options);
    	} else {
    	    uploadOptions = new HashMap<String, Object>();
    	}

    	// Get the rawBytes param and before we pass it along, decode it back to bytes.
    	if (uploadConfig.containsKey("rawBytes")){
    		Object val = uploadConfig.get("rawBytes");
    		// Only a String value is decoded; a byte array or any other object already stored
    		// under rawBytes passes through untouched.
    		if (val instanceof String){
	    		String base64Data = (String) val;
	    		// Base64.DEFAULT accepts embedded line breaks; for example, a four-character
	    		// string ending in one '=' pad decodes to two bytes. Malformed input makes decode
	    		// throw IllegalArgumentException, which is not caught here and so reaches the
	    		// caller before any upload task exists.
	    		byte[] actualBytes = Base64.decode(base64Data, Base64.DEFAULT);
	    		// Overwrites the entry in the copy only, so the caller's Hashtable still holds the
	    		// Base64 string.
	    		uploadConfig.put("rawBytes", actualBytes);
    		}
    	}
    	
    	// Returns the session ID that identifies the upload; the same ID is passed to the callbacks.
    	OnlineBinaryUploadManager.getInstance().setContext(context);
		// Each of the four handler methods forwards the manager-supplied session ID and context,
		// together with the matching script Function, to BinaryDataFFIHelper, which builds the
		// payload and invokes the callback.
		return OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(uploadConfig, new IBinaryUploadCallbacks(){
			@Override
			public void onBytesUploadStarted(String uploadSessionId, HashMap<String, Object> context) {
                BinaryDataFFIHelper.executeFileUploadStartedCallback(onFileUploadStartedCallback, uploadSessionId, context);
			}
			
			@Override
			public void onByteChunkUploadCompleted(String uploadSessionId, String uploadedChunkId,
			        HashMap<String, Object> context) {
                BinaryDataFFIHelper.executeFileUploadChunkCompletedCallback(onFileChunkUploadCompletedCallback, uploadSessionId, uploadedChunkId, context);
			}
			
			@Override
			public void onBytesUploadCompleted(String uploadSessionId,
					String fileDetails, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadCompletedCallback(onFileUploadCompletedCallback, uploadSessionId, fileDetails, context);
				
			}

			@Override
			public void onUploadFailure(String uploadSessionId, BinaryDataException exception,
					KNYHttpResponse httpResponse, HashMap<String, Object> context) {
				// The failure path also forwards the HTTP response, so the helper can report
				// transport details along with the exception.
				BinaryDataFFIHelper.executeFileUploadErrorCallback(onFileUploadFailureCallback, uploadSessionId, 
						exception, httpResponse, context);				
				
			}
		}, uploadOptions);
    	
    }

    /**
     * This is the getBinaryData external API
     * Triggers the binary data download
     * @param fileParams, contains fileId/fileName details
     * @param streaming, boolean variable for to identify the flow
     * @param downloadParams, contains the URL/Parameters for the persistent download
     * @param onFileDownloadStartedCallback, callback handler for onFileDownloadStarted
     * @param onFileDownloadCompletedCallback, callback handler for onFileDownloadCompleted
     * @param options, download options
     */
    public static void getBinaryData(Hashtable<String, String> fileParams, boolean streaming, Hashtable<String, Object> downloadParams, 
    		final Function onFileDownloadStartedCallback, final Function onChunkDownloadCompletedCallback,
    		final Function onFileDownloadCompletedCallback, final Function onFileDownloadFailureCallback, 
    		Hashtable<String, Object> options){
    	// All setup runs inside this try: a validation failure, a bad cast or an exception from
    	// the manager is turned into a failure-callback payload instead of being thrown to the
    	// script.
    	try{
    		// Validation mechanism for the inputs
    		// validate downloadParams - if streaming - chunk and complete callbacks are mandatory
    		// else return error
    		BinaryDataFFIHelper.validateInputsForFileDownload(downloadParams, streaming, onChunkDownloadCompletedCallback, onFileDownloadCompletedCallback);

        	// Copy the parameters into a HashMap; an absent table gives an empty map.
    		HashMap<String, String> fileParameters;
        	if (fileParams != null){
        		fileParameters = new HashMap<String, String>(fileParams);
        	} else {
        		fileParameters = new HashMap<String, String>();
        	}

    		HashMap<String, Object> downloadParameters;
        	if (downloadParams != null){
        		downloadParameters = new HashMap<String, Object>(downloadParams);
        	} else {
        		downloadParameters = new HashMap<String, Object>();
        	}

    		HashMap<String, Object> downloadOptions;
        	if (options != null){
        		// Same copy-or-empty rule as the two tables above, so the manager never receives a
        		// null options map.
        		downloadOptions = new HashMap<>(options);
        	} else {
        		downloadOptions = new HashMap<String, Object>();
        	}

        	
            // Pass the endpoint URL on as the download URL
            String downloadURL = (String) downloadParameters.get("endpointUrl");
            // The original endpointUrl key is kept, so the manager sees both it and URL. A
            // non-String endpointUrl throws ClassCastException on the cast above, and the catch
            // block below reports it.
            if (downloadURL != null){
                downloadParameters.put("URL", downloadURL);
            }
        	
        	// The context must be set on the singleton before the task starts, just as in the
        	// upload path.
        	OnlineBinaryDownloadManager.getInstance().setContext(context);
        	OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(fileParameters, streaming, downloadParameters, new IBinaryDownloadCallbacks(){
    			@Override
    			public void onFileDownloadStarted(String blobID,
    					HashMap<String, String> context) {
    				// A missing callback is logged as a warning and the event is dropped. The
    				// download continues either way.
    				if (onFileDownloadStartedCallback != null){
    					Hashtable<String, Object> result = new Hashtable<>();
    					BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadStartedCallback] Started download for blobID " + blobID);
    					result.put("BlobID", blobID);
    					result.put("Context", context);
    					Object[] resultObject = new Object[1];
    					resultObject[0] = result;
    					
    					try {
							onFileDownloadStartedCallback.execute(resultObject);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onFileDownloadStartedCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
    				} else {
    					BinaryLogger.logWarning("[BinaryFFI - onFileDownloadStartedCallback] Callback not defined !");
    				}
    			}

                @Override
                public void onStreamDownloadCompleted(String blobID, Chunk chunkData, HashMap<String, String> context) {
                    if (onChunkDownloadCompletedCallback != null){
                        Hashtable<String, Object> result = new Hashtable<>();
                        BinaryLogger.logDebug("[BinaryDataFFI - onStreamDownloadCompleted] Got a chunk for download with blobID " + blobID);
                        result.put("BlobID", blobID);
                        // The chunk bytes are sent as a Base64 string, for example 3 bytes become
                        // 4 characters. Base64.DEFAULT wraps output every 76 characters and ends
                        // it with a newline, so the script-side decoder must tolerate line breaks.
                        result.put("ChunkData", Base64.encodeToString(chunkData.getChunkBuffer(), Base64.DEFAULT));
                        result.put("Context", context);
                        Object[] resultObject = new Object[1];
                        resultObject[0] = result;

                        try {
                            onChunkDownloadCompletedCallback.execute(resultObject);
                        } catch (Exception e) {
                            BinaryLogger.logError("[BinaryFFI - onStreamDownloadCompleted] Error in invoking callback " + e);
                            e.printStackTrace();
                        }
                    } else {
                        BinaryLogger.logWarning("[BinaryFFI - onStreamDownloadCompleted] Callback not defined !");
                    }
                }

    			@Override
    			public void onChunkDownloadCompleted(String blobID,  int totalBytesDownloaded, int totalFileSize, HashMap<String, String> context) {
    				if (onChunkDownloadCompletedCallback != null){
    					Hashtable<String, Object> result = new Hashtable<>();
    					BinaryLogger.logDebug("[BinaryDataFFI - onChunkDownloadCompletedCallback] Got a chunk for download with blobID " + blobID);
    					result.put("BlobID", blobID);
    					// Both counts are boxed to Integer; they are running totals for the whole
    					// file, not the size of the last chunk.
    					result.put("TotalBytesDownloaded", totalBytesDownloaded);
    					result.put("TotalFileSize", totalFileSize);
    					result.put("Context", context);
    					Object[] resultObject = new Object[1];
    					resultObject[0] = result;
    					
    					try {
							onChunkDownloadCompletedCallback.execute(resultObject);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onChunkDownloadCompletedCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
    				} else {
    					BinaryLogger.logWarning("[BinaryFFI - onChunkDownloadCompletedCallback] Callback not defined !");
    				}
    			}

    			@Override
    			public void onFileDownloadCompleted(String blobID,
    					String filePath, HashMap<String, String> context) {
    				if (onFileDownloadCompletedCallback != null){
    					Hashtable<String, Object> result = new Hashtable<>();
    					BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadCompletedCallback] Completed file download with blobID " + blobID);
    					result.put("BlobID", blobID);
    					// Hashtable throws NullPointerException on a null value, so FilePath is
    					// added only when the manager supplies one.
    					if (filePath != null)
    					    result.put("FilePath", filePath);
    					result.put("Context", context);
    					Object[] resultObject = new Object[1];
    					resultObject[0] = result;
    					
    					try {
							onFileDownloadCompletedCallback.execute(resultObject);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onFileDownloadCompletedCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
    				} else {
    					BinaryLogger.logWarning("[BinaryFFI - onFileDownloadCompletedCallback] Callback not defined !");
    				}
    			}

				@Override
				public void onDownloadFailure(String blobID, BinaryDataException exception, HashMap<String, String> context) {
    				if (onFileDownloadFailureCallback != null){
    					Hashtable<String, Object> result = new Hashtable<>();
    					BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobID);
    					result.put("BlobID", blobID);
    					// The helper turns the exception into the error structure that scripts
    					// receive under the Error key.
    					result.put("Error", BinaryDataFFIHelper.getErrorContextFromException(exception));
    					result.put("Context", context);
    					Object[] resultObject = new Object[1];
    					resultObject[0] = result;
    					
    					try {
							onFileDownloadFailureCallback.execute(resultObject);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
    				} else {
    					BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
    				}
    			}
    		}, downloadOptions);
    	} catch (Exception exception){
			// Setup failures go to the same failure callback and use the same payload keys as
			// failures the manager reports, so the script needs only one handler.
			if (onFileDownloadFailureCallback != null){
				Hashtable<String, Object> result = new Hashtable<>();
				String fileId = null;
				// Reads the caller's original fileParams rather than the copy, because the failure
				// may have occurred before the copy was made.
				if (fileParams != null && fileParams.containsKey("fileId")){
					fileId = fileParams.get("fileId");
				}
				
				BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + fileId);
				// The guard is needed because a null fileId cannot be stored in a Hashtable.
				if (fileId != null){
					result.put("BlobID", fileId);
				}
				// Every setup exception is wrapped with code 6002, its message and the original
				// cause, so the helper can build the error structure from it like any
				// manager-reported exception.
				result.put("Error", BinaryDataFFIHelper.getErrorContextFromException(new BinaryDataException(
						6002, exception.getMessage(), exception, fileId)));
				if (fileParams != null){
					// Here Context is the caller's file parameter table, whereas failures during
					// the download carry the manager's own context map.
					result.put("Context", fileParams);
				}
				Object[] resultObject = new Object[1];
				resultObject[0] = result;
				
				try {
					onFileDownloadFailureCallback.execute(resultObject);
				} catch (Exception e) {
					BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback " + e);
					e.printStackTrace();
				}
			} else {
				BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
			}
    	}
    }
    
    /**
     * API
     * 
     * @param databaseName
     * @param tableName
     * @param binaryColumnName
     * @param pkTableObject
     * @param successCallback
     * @param errorCallback
     */
    public static void createTask(String databaseName, String tableName, String binaryColumnName, Hashtable<String, String> pkTableObject, Hashtable<String, Object> downloadConfigObject,
    		final Function successCallback, final Function errorCallback){
    	// Both tables must be non-null, because the HashMap copy constructor throws
    	// NullPointerException; unlike the upload and download paths there is no empty-map
    	// fallback.
    	HashMap<String, String> pkMap = new HashMap<>(pkTableObject);
    	HashMap<String, Object> dcMap = new HashMap<>(downloadConfigObject);
    	
    	BinaryLogger.logDebug(String.format("[BinaryDataFFI - createTask] Creating downloadTask for %s tablename %s with binaryColName %s with primary keys %s ", 
    			databaseName, tableName, binaryColumnName, pkMap));
    	
    	BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
    	// On success the script receives only BlobID; on failure it receives only Error. A null
    	// callback is skipped silently here, whereas the online download path logs a warning.
    	binaryDataManager.createTask(databaseName, tableName, binaryColumnName, pkMap, dcMap, new BinaryDataHandler(){
            @Override
            public void onCreateTask(String blobID, boolean success, HashMap<String, Object> error){
            	Hashtable<String, Object> result = new Hashtable<>();

            	if (success){
            		BinaryLogger.logDebug("[BinaryDataFFI - createTask] Created task with blobID " + blobID);
                	result.put("BlobID", blobID);
                	Object[] resultObject = new Object[1];
                	resultObject[0] = result;
                	
                	try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking successCallback " + e);
						e.printStackTrace();
					}                	
                } else {
                	result.put("Error", error);
                	BinaryLogger.logError("[BinaryDataFFI - createTask] error in creating task " + error);
                	Object[] resultObject = new Object[1];
                	resultObject[0] = result;
                	
                	try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
                }
            }
    	});
    }

    /**
     * API
     * 
     * @param blobId
     * @param successCallback
     * @param errorCallback
     */
    public static void startDownload(String blobId, final Function successCallback, final Function errorCallback){
        BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
        // The payload always carries BlobID. Success adds FilePath and failure adds Error, the
        // same shape resumeDownload produces, so a script can reuse one handler for both.
        binaryDataManager.startDownload(blobId, new BinaryDataHandler(){
            @Override
            public void onDownloadComplete(String blobID, boolean success, String filePath, HashMap<String, Object> error){
            	BinaryLogger.logDebug("[BinaryDataFFI - startDownload] onDownloadComplete invoked for " + blobID);
            	
            	Object[] resultObject = new Object[1];
            	Hashtable<String, Object> result = new Hashtable<>();
    			result.put("BlobID", blobID);
            	
            	if (success){
            		BinaryLogger.logInfo("[BinaryDataFFI - startDownload] filePath saved is " + filePath);
            		result.put("FilePath", filePath);
            		resultObject[0] = result;
            		
            		try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
            	} else {
            		// The manager's error map is nested under the Error key rather than merged
            		// into the result.
            		result.put("Error", error);
            		resultObject[0] = result;
            		
            		try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}            		
            	}
            }
        });
    }

    /**
     * API
     * 
     * @param blobId
     * @param successCallback
     * @param errorCallback
     */
    public static void pauseDownload(String blobId, final Function successCallback, final Function errorCallback){
    	BinaryLogger.logTrace("[BinaryDataFFI - pauseDownload] Entered pauseDownload for blobId " + blobId);
    	
        BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
        // The pause result reaches the script through onDownloadPaused, which, unlike start and
        // resume, also carries an output map.
        binaryDataManager.pauseDownload(blobId, new BinaryDataHandler(){
        	@Override
        	public void onDownloadPaused(String blobID, boolean success, HashMap<String, Object> output, HashMap<String, Object> error){
        		BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] onDownloadPaused invoked for " + blobID);
        		BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] outputContext " + output + " errorContext " + error);
            	
            	Object[] resultObject = new Object[1];
            	Hashtable<String, Object> result = new Hashtable<>();
            	result.put("BlobID", blobID);
            	
            	if (success){
            		// Output entries are merged flat next to BlobID: output {offset=10} gives
            		// {BlobID=..., offset=10}. An output key named BlobID would overwrite the one
            		// set above.
            		result.putAll(output);
            		resultObject[0] = result;
            		
            		try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
            	} else {
            		result.put("Error", error);
            		resultObject[0] = result;
            		
            		try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
            	}
        	}
        });
    }

    /**
     * API
     * 
     * @param blobId
     * @param successCallback
     * @param errorCallback
     */
    public static void resumeDownload(String blobId, final Function successCallback, final Function errorCallback){
        BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
        // Completion of the resumed download is reported through onDownloadComplete, so success is
        // signalled when the file is done rather than when the resume request is accepted.
        binaryDataManager.resumeDownload(blobId, new BinaryDataHandler(){
            @Override
            public void onDownloadComplete(String blobID, boolean success, String filePath, HashMap<String, Object> error){
            	BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] onDownloadComplete invoked for " + blobID);
            	
            	Object[] resultObject = new Object[1];
            	Hashtable<String, Object> result = new Hashtable<>();
            	result.put("BlobID", blobID);
            	
            	BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] filePath saved is " + filePath);
            	
            	if (success){
            		result.put("FilePath", filePath);
            		resultObject[0] = result;
            		
            		try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
            	} else {
            		result.put("Error", error);
            		resultObject[0] = result;
            		
            		try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
            	}
            }
        });
    }

    /**
     * API
     * 
     * @param blobId
     * @param successCallback
     * @param errorCallback
     */
    public static void cancelDownload(String blobId, final Function successCallback, final Function errorCallback){
        BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
        // Cancelling maps to the manager's stopDownload; the success payload carries nothing but
        // BlobID.
        binaryDataManager.stopDownload(blobId, new BinaryDataHandler(){
        	@Override
        	public void onDownloadCancelled(String blobId, boolean success, HashMap<String, Object> error){
        		BinaryLogger.logDebug("[BinaryDataFFI - cancelDownload] onDownloadComplete invoked for " + blobId);
            	
            	Object[] resultObject = new Object[1];
            	Hashtable<String, Object> result = new Hashtable<>();
            	result.put("BlobID", blobId);
            	
            	if (success){
            		resultObject[0] = result;
            		
            		try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
            	} else {
            		result.put("Error", error);
            		resultObject[0] = result;
            		
            		try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
            	}
        	}
        });
    }
    
    /**
     * API
     * 
     * @param databaseName
     * @param tableName
     * @param binaryColumnName
     * @param pkTableObject
     * @param successCallback
     * @param errorCallback
     */
    public static void getBinaryDataFilePath(String databaseName, String tableName, String binaryColumnName, Hashtable<String, String> pkTableObject, 
    		final Function successCallback, final Function errorCallback){
        // As in createTask, the primary key table must be non-null for this copy.
        HashMap<String, String> pkMap = new HashMap<>(pkTableObject);
        
    	BinaryLogger.logInfo(String.format("[BinaryDataFFI - getBinaryDataFilePath] getBinaryDataFilePath for %s tablename %s with binaryColName %s with primary keys %s ", 
    			databaseName, tableName, binaryColumnName, pkMap));
    	
        BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
        
        binaryDataManager.getBinaryDataFilePath(databaseName, tableName, binaryColumnName, pkMap, new BinaryDataHandler(){
            @Override
            public void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> errorContext){
            	Object[] resultObject = new Object[1];
            	Hashtable<String, Object> result = new Hashtable<>();
            	// This payload carries no BlobID because the lookup is keyed by database, table,
            	// column and primary keys rather than by a task.
            	if (success){
            		result.put("FilePath", filePath);
            		resultObject[0] = result;
            		
            		try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
            	} else {
                	// The failure payload is a flat copy of errorContext, not nested under Error
                	// and without BlobID, unlike the other failure payloads in this class.
                	Hashtable<String, Object> result1 = new Hashtable<>(errorContext);
                	resultObject[0] = result1;
                	
                	try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
            		
            	}
            }
        });
    }

    // UTILITY METHODS
    
    public static void clearBinaryDataManagerState(){
    	BinaryLogger.logInfo("[BinaryDataFFI - clearBinaryDataManagerState] Clearning BinaryDataManager state. ");
    	// All clearing is delegated to the singleton manager; no callback is involved, so the call
    	// returns as soon as the manager does.
    	BinaryDataManager bdm = BinaryDataManager.getInstance();
    	bdm.clearBinaryDataManagerState();
    }
    
    public static void deleteBinaryObject(String databaseName, String tableName, String binaryColumnName, Hashtable<String, String> primaryKeyTable,
    		Hashtable<String, Object> options, final Function successCallback, final Function errorCallback){
    	
    	// Both the key table and the options must be non-null, since both are copied with the
    	// HashMap constructor without a fallback.
    	HashMap<String, String> pkMap = new HashMap<>(primaryKeyTable);
    	HashMap<String, Object> opts = new HashMap<String, Object>(options);
    	BinaryLogger.logDebug(String.format("[BinaryDataFFI - deleteBinaryObject] delete binary for %s tablename %s with binaryColName %s with primary keys %s ", 
    			databaseName, tableName, binaryColumnName, pkMap));

    	BinaryDataManager binaryDataManager = BinaryDataManager.getInstance();
    	binaryDataManager.deleteBinaryObject(databaseName, tableName, binaryColumnName, pkMap, opts, new BinaryDataHandler(){
            @Override
            public void onBinaryDeleteComplete(boolean success, HashMap<String, Object> outputContext, HashMap<String, Object> errorContext){
            	Hashtable<String, Object> result = new Hashtable<>();
            	Object[] resultObject = new Object[1];
            	
            	BinaryLogger.logInfo("[BinaryDataFFI deleteBinaryObject] onBinaryDeleteComplete with output " + outputContext + " and error " + errorContext);
            	
                if (success){
                	// Success and failure payloads are both merged flat from the manager's maps,
                	// so scripts read the keys directly rather than under an Error entry.
                	result.putAll(outputContext);
                	resultObject[0] = result;
                	try {
                		if (successCallback != null){
                			successCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking successCallback " + e);
						e.printStackTrace();
					}                	
                } else {
                	result.putAll(errorContext);
                	resultObject[0] = result;
                	try {
                		if (errorCallback != null){
                			errorCallback.execute(resultObject);
                		}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}                	
                }
            } 
        });
    }


}
