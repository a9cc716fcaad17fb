/*
 * Keeps one background thread running the PollingMaster obtained from the PollingUtility
 * singleton. binaryThreadInit registers four callbacks with RegisteredCallbackUtility, then does
 * the same start-or-notify step as init. restartThread reuses the static pMaster, which starts
 * null, so init or binaryThreadInit must have run before it.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

public class DownloadUtil {
	private static Thread currentThread;
	static PollingMaster pMaster = null;

	
	public static void binaryThreadInit(Function prepareJobs,Function getPreparedJobs,Function succCallback,Function errCallback ){
		
		RegisteredCallbackUtility.setPrepareJobsCallbackHandler(prepareJobs);
		RegisteredCallbackUtility.setGetJobsCallBackHandler(getPreparedJobs);
		RegisteredCallbackUtility.setUniversalSucessCallbackHandler(succCallback);
		RegisteredCallbackUtility.setUniversalErrorCallbackHandler(errCallback);
		pMaster = PollingUtility.getInstance().getPollingMaster();
		if (currentThread == null) {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread = new Thread(pMaster);
			currentThread.start();
			
		} else if (currentThread.getState() == Thread.State.TERMINATED) {
			// A Thread object cannot be started a second time, so a terminated one is replaced by
			// a new Thread wrapping the same pMaster.
			BinaryLogger.logDebug("");
			currentThread = null;
			currentThread = new Thread(pMaster);
			currentThread.start();
		} else {
			// The thread has been started and has not terminated, so no second thread is made;
			// PollingUtility's notifyNoJobsObject is called instead.
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();
		}
	}

	public static void init() {
		pMaster = PollingUtility.getInstance().getPollingMaster();
		if (currentThread == null) {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread = new Thread(pMaster);
			currentThread.start();
		} else if (currentThread.getState() == Thread.State.TERMINATED) {
			currentThread = null;
			currentThread = new Thread(pMaster);
			currentThread.start();
		} else {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();
		}
	}

	public static void restartThread() {
		BinaryLogger.logInfo(" thread got terminated and starting the thread again");
		// resetThreadState runs before the new thread starts, and the old thread's state is not
		// checked before its reference is replaced.
		pMaster.resetThreadState();
		currentThread = null;
		currentThread = new Thread(pMaster);
		currentThread.start();
	}

}
