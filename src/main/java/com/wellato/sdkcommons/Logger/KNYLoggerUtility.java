/*
 * Logging front end shared across the process: one lazily built instance wraps a KonyNativeFacade,
 * and each level method forwards to it. When a facade call throws, the message goes to
 * android.util.Log instead. This includes the NullPointerException raised when the facade failed
 * to build and the field stayed null. The static setLogLevel passes a level string to the facade
 * and only writes to Logcat if that throws.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

public class KNYLoggerUtility {
    private final static String LOG_NAME = "KNYClientCommons";
    private final static String PERF_LOG_NAME = "KNYNetworkCommonsPerf";
    private final static int LOGGING_INDIRECTION_LEVEL = 1;
    private KonyNativeFacade konyNativeFacadeLogger = null;

    /**
     * Catching Throwable keeps a facade failure from breaking instance creation; the field is then
     * left null and every log call takes its fallback.
     */
    private KNYLoggerUtility() {
        try {
            konyNativeFacadeLogger = new KonyNativeFacade(LOG_NAME, null);
            konyNativeFacadeLogger.setIndirectionLevel(LOGGING_INDIRECTION_LEVEL);
        } catch (Throwable t) {
            Log.wtf("KNYLoggerUtility : ", "Error instantiating logger - " + t.getMessage());
        }
    }

    public static KNYLoggerUtility getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    public void logTrace(String message) {
        try {
            // The other level methods follow this pattern: any Throwable from the facade,
            // including a null facade, is swallowed and the message is written to Logcat.
            konyNativeFacadeLogger.logTrace(message);
        } catch (Throwable t) {
            Log.d("KNYLoggerUtility", message);
        }
    }

    public void logDebug(String message) {
        try {
            konyNativeFacadeLogger.logDebug(message);
        } catch (Throwable t) {
            Log.d("KNYLoggerUtility", message);
        }
    }

    public void logWarning(String message) {
        try {
            konyNativeFacadeLogger.logWarning(message);
        } catch (Throwable t) {
            Log.w("KNYLoggerUtility", message);
        }
    }

    public void logInfo(String message) {
        try {
            konyNativeFacadeLogger.logInfo(message);
        } catch (Throwable t) {
            Log.d("KNYLoggerUtility", message);
        }
    }

    public void logError(String message) {
        try {
            konyNativeFacadeLogger.logError(message);
        } catch (Throwable t) {
            Log.e("KNYLoggerUtility", message);
        }
    }

    public void logFatal(String message) {
        try {
            konyNativeFacadeLogger.logFatal(message);
        } catch (Throwable t) {
            // Fatal messages fall back to warning priority in Logcat.
            Log.w("KNYLoggerUtility", message);
        }
    }

    /**
     * Performance messages use the info level rather than a separate channel.
     */
    public void logPerformance(String message) {
        logInfo(message);
    }

    /**
     * The nested holder class is initialized on the first getSharedInstance call, so the
     * constructor runs once, lazily, even under concurrent first calls.
     */
    private static class LazyLoader {
        private static final KNYLoggerUtility INSTANCE = new KNYLoggerUtility();
    }

    /**
     * Static, so it works without the shared instance; failures are only reported to Logcat and
     * never reach the caller.
     */
    public static void setLogLevel(String loglevel) {
        try {
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(loglevel);
        } catch (Throwable t){
            Log.e("Log Level Setting", "error in setting log level from server response headers");
        }
    }
}
