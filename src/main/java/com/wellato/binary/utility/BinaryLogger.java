/*
 * Static wrappers over Android's Log, one per level, each writing under the shared tag from
 * OnDemandUtilityConstants, so all blob-sync output can be filtered by that one tag.
 */
package com.wellato.binary.utility;

import android.util.Log;

/**
 * Logs the blob-sync messages under the BINARY tag.
 */
public class BinaryLogger {

	public static void logDebug(String message) {
		Log.d(OnDemandUtilityConstants.TAG, message);
	}

	public static void logInfo(String message) {
		Log.i(OnDemandUtilityConstants.TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(OnDemandUtilityConstants.TAG, message);
	}

	public static void logError(String message) {
		Log.e(OnDemandUtilityConstants.TAG, message);
	}
}
