package com.wellato.binary.utility;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Runs on its own looper thread, which the jobs' response handlers need: asks the script side to
 * prepare jobs, takes the prepared ones and hands each to JobManager. A poll that found jobs polls
 * again; one that found none waits until PollingUtility.notifyNoJobsObject wakes it.
 */
public class PollingMaster implements Runnable {
	private Handler handler;

	public void run() {
		BlobStoreUtil.createBlobsDir();
		Looper.prepare();
		synchronized (this) {
			handler = new Handler(Looper.myLooper());
		}
		pollJobs();
		Looper.loop();
	}

	private void pollJobs() {
		Function prepareJobs = RegisteredCallbackUtility.getPrepareJobsCallbackHandler();
		Function getJobs = RegisteredCallbackUtility.getGetJobsCallBackHandler();
		if (prepareJobs == null || getJobs == null) {
			BinaryLogger.logError("[kony.sync.pollingThread.run] job callbacks are not registered");
			return;
		}
		int count = 0;
		try {
			prepareJobs.execute(new Object[0]);
			Object[] result = getJobs.execute(new Object[0]);
			if (result != null && result.length > 0 && result[0] instanceof LuaTable) {
				for (Object job : ((LuaTable) result[0]).list) {
					if (job instanceof LuaTable) {
						JobManager.processJob(new Job((LuaTable) job));
						count++;
					}
				}
			}
		} catch (Exception e) {
			BinaryLogger.logError("[kony.sync.pollingThread.run] Error while fetching jobs " + e.toString());
		}
		if (count > 0) {
			wake();
		}
	}

	synchronized void wake() {
		if (handler != null) {
			handler.post(this::pollJobs);
		}
	}

	public synchronized void resetThreadState() {
		if (handler != null) {
			handler.getLooper().quitSafely();
		}
		handler = null;
	}
}
