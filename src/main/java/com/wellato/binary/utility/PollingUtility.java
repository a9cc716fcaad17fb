package com.wellato.binary.utility;

/**
 * Owns the one PollingMaster and wakes it when new jobs may be there.
 */
public class PollingUtility {
	private static final PollingUtility instance = new PollingUtility();
	private final PollingMaster pollingMaster = new PollingMaster();

	public static PollingUtility getInstance() {
		return instance;
	}

	public PollingMaster getPollingMaster() {
		return pollingMaster;
	}

	public void notifyNoJobsObject() {
		pollingMaster.wake();
	}
}
