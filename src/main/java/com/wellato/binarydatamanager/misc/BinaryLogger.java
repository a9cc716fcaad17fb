/*
 * Sends messages at six levels to the facade logger named BinaryDataManager, and uses the matching
 * android.util.Log level whenever the facade call throws.
 */
package com.wellato.binarydatamanager.misc;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

/**
 * Static logger of the binary data manager; each call falls back to android.util.Log when the
 * facade logger is not available.
 */
public class BinaryLogger {
    private static final String LOG_NAME = "BinaryDataManager";
    private static KonyNativeFacade logger;

    static {
        // If construction fails, logger stays null; every later call then throws
        // NullPointerException inside its try and takes the Log fallback.
        try {
            logger = new KonyNativeFacade(LOG_NAME, null);
            logger.setIndirectionLevel(1);
        } catch (Throwable t) {
            Log.w(LOG_NAME, "Error instantiating logger - " + t.getMessage());
        }
    }

    public static void logTrace(String message) {
        // The catch takes Throwable rather than Exception, so Errors raised by the facade also
        // fall back to Log.
        try { logger.logTrace(message); } catch (Throwable t) { Log.v(LOG_NAME, message); }
    }

    public static void logDebug(String message) {
        try { logger.logDebug(message); } catch (Throwable t) { Log.d(LOG_NAME, message); }
    }

    public static void logInfo(String message) {
        try { logger.logInfo(message); } catch (Throwable t) { Log.i(LOG_NAME, message); }
    }

    public static void logWarning(String message) {
        try { logger.logWarning(message); } catch (Throwable t) { Log.w(LOG_NAME, message); }
    }

    public static void logError(String message) {
        try { logger.logError(message); } catch (Throwable t) { Log.e(LOG_NAME, message); }
    }

    public static void logFatal(String message) {
        try { logger.logFatal(message); } catch (Throwable t) { Log.e(LOG_NAME, message); }
    }
}
