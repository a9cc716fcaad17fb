/*
 * Runs the upload or download handling for one sync object as a framework task, chosen by a
 * DelegateTaskCommand from inputContext. validateInput first unpacks every expected input into
 * fields, then runs four null checks and throws one InvalidTaskInputException that carries every
 * failure found. execute hands the chosen direction to SyncEngine and copies batch state, such as
 * stats, batch numbers and response metadata, into outputContext for the next task. An
 * OfflineObjectsException from the engine is raised as a task error instead.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.os.Build;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Delegate invoker task invokes the delegate operations on a sync engine level.
 * It handles the upload/download operations on the sync object
 */

public class SyncDelegateInvokerTask extends Task{
	
	private List<SDKObject> dataObjects;
		
	private DownloadResponseMetadata downloadMetadata;
	
	private UploadResponseMetadata uploadMetadata;
	
	private ISyncableObject syncObject;
	
	private DelegateTaskCommand command;
	
	/**
	 * Stays false when inputContext has no Boolean under areThereChangesToUpload, because the
	 * failed unboxing is caught and only logged.
	 */
	private boolean areThereChangesToUpload = false;

	private SyncBatch uploadStats;
	private SyncBatch downloadStats;

	/**
	 * Both stay 0 when their keys are absent from inputContext.
	 */
	private int uploadBatchNumber;
	private int downloadBatchNumber;
	private String batchContext;
	
	public SyncDelegateInvokerTask(){
		super("DelegateInvokerTask");
	}
	
	@Override
	public void validateInput() throws InvalidTaskInputException {
		
		// Fields have to be filled before the checks below, since each validator reads only the
		// fields.
		unpackInputContext();

		Exception commandException = validateCommand();
		
		Exception dataObjException = validateDataObjects();
		
		Exception syncObjException = validateSyncObject();

		Exception metadataException = validateMetadata();

		// Each check runs on its own, so all problems are collected instead of only the first.
		List<Exception> exceptions = new ArrayList<Exception>(32);

		if(commandException != null)
			exceptions.add(commandException);

		if(dataObjException != null)
			exceptions.add(dataObjException);

		if(syncObjException != null)
			exceptions.add(syncObjException);

		if(metadataException != null)
			exceptions.add(metadataException);

		if(exceptions.size() > 0){

			final Exception finalException = new Exception();
			// addSuppressed exists from API 19, so newer devices attach every collected exception
			// while older ones keep only the last as the cause. Example: a missing command and a
			// missing sync object give two suppressed entries, or just the sync object error as
			// the cause.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				for(Throwable throwable : exceptions){
					finalException.addSuppressed(throwable);
				}
			}
			else {
				finalException.initCause(exceptions.get(exceptions.size() - 1));
			}
			throw new InvalidTaskInputException(finalException);


		}
	}
	
	@Override
	public void execute() {
		try{
			// A command value that matches neither case writes nothing to outputContext, yet the
			// task is still set to Ended.
			switch(command){
			
			case DataUpload:
				// With no changes the engine is not called, and the RSN, batch number and
				// hasMoreRecords entries are not forwarded; the flag, the metadata and the stats
				// are passed on either way.
				if(areThereChangesToUpload){
					SyncEngine.handleUploadOnSyncObjectWithResponseMetadata(syncObject, dataObjects,
							uploadMetadata);
					outputContext.put("lastRSNOfPreviousBatch", inputContext.get("lastRSNOfPreviousBatch"));
					outputContext.put("uploadBatchNumber", inputContext.get("uploadBatchNumber"));
					outputContext.put("hasMoreRecords", inputContext.get("hasMoreRecords"));
				}
				outputContext.put("areThereChangesToUpload", areThereChangesToUpload);
				outputContext.put("uploadResponseMetadata", uploadMetadata);
				outputContext.put("uploadStats", uploadStats);
			break;
			
			case DataDownload:
				// Forwards downloadBatchNumber from the field, so a missing input becomes 0 rather
				// than null, unlike the upload branch, which copies inputContext entries directly.
				SyncEngine.handleDownloadOnSyncObjectWithResponseMetadata(syncObject, downloadMetadata);
				outputContext.put("downloadResponseMetadata",downloadMetadata);
				outputContext.put("downloadStats", downloadStats);
				outputContext.put("batch_context",batchContext);
				outputContext.put("downloadBatchNumber",downloadBatchNumber);
				break;
			
			}
			
			this.setState(TaskState.Ended);

			
		}catch(OfflineObjectsException exp){

			// Every branch calls the engine before any output is written, so a failure leaves
			// outputContext without this task's entries and the task is not set to Ended.
			this.raiseError(exp);
		}
	}
	
	private void unpackInputContext(){
		command = (DelegateTaskCommand) inputContext.get("DelegateTaskCommand");
		
		// Check for upload/download metadata in input context

		try {
			// A wrong type under any key throws ClassCastException and stops this block at that
			// point; later fields stay null or 0, the warning is only logged, and the null checks
			// then report what is missing.
			dataObjects = (List<SDKObject>) inputContext.get("dataObjects");

			syncObject = (ISyncableObject) inputContext.get("SyncObject");

			downloadMetadata = (DownloadResponseMetadata) inputContext
					.get("downloadResponseMetadata");

			uploadMetadata = (UploadResponseMetadata) inputContext
					.get("uploadResponseMetadata");

			uploadStats = (SyncBatch)inputContext.get("uploadStats");
			downloadStats = (SyncBatch)inputContext.get("downloadStats");

			batchContext = (String)inputContext.get("batch_context");

			// The null test is needed because unboxing a null Integer into the int field would
			// throw.
			if (inputContext.get("downloadBatchNumber") != null) {
				downloadBatchNumber =(Integer)inputContext.get("downloadBatchNumber");
			}
			if (inputContext.get("uploadBatchNumber") != null) {
				uploadBatchNumber = (Integer)inputContext.get("uploadBatchNumber");
			}
		}
		catch (RuntimeException excp){
			SyncLogger.getSharedInstance().logWarning(this.getName(), excp.toString());
		}

		// A separate try lets the flag be read even when the block above stopped early.
		try {
			areThereChangesToUpload = (Boolean) inputContext.get("areThereChangesToUpload");
		}
		catch (RuntimeException excp){
			SyncLogger.getSharedInstance().logWarning(this.getName(), excp.toString());
		}
	}
	
	
	private Exception validateCommand(){
		Exception exp = null;
		
		if(command == null){
			// All four validators use the same code 2906 and the same text, so only the validator
			// that produced an error tells the failing checks apart.
			exp = new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError");
			
		}
		
		return exp;
	}
	
	private Exception validateDataObjects(){
		Exception exp = null;
		
		// dataObjects is required for downloads too, even though only the upload branch passes it
		// to the engine.
		if(dataObjects == null){
			exp = new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError");
			
		}
		
		return exp;
	}
	
	private Exception validateSyncObject(){
		Exception exp = null;
		
		if(syncObject == null){
			exp = new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError");			
		}
		
		return exp;
	}
	
	private Exception validateMetadata(){
		Exception exp = null;
		
		// Either kind of metadata is enough, so a download task with only downloadMetadata passes
		// this check.
		if(downloadMetadata == null && uploadMetadata == null){
			exp = new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError");
			
		}
		return exp;
	}
}
