package sync.kony.com.syncv2library.Android.Logger;

import com.wellato.logger.Core.KonyNativeFacade;

/**
 * Process-wide logger of the sync library: each call goes, prefixed with its tag, to the platform
 * logger (com.wellato.logger), which applies the app's log level and persistors.
 */
public class SyncLogger {

    private static final String LOG_NAME = "KonySync";

    private static final String PERF_TAG = "KonySyncPerf";

    private final KonyNativeFacade logger = new KonyNativeFacade(LOG_NAME, null);

    private SyncLogger() {
        // One frame of this class lies between the caller and the facade.
        logger.setIndirectionLevel(1);
    }

    public static SyncLogger getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    public void logTrace(String tag, String message) {
        logger.logTrace(tag + " : " + message);
    }

    public void logDebug(String tag, String message) {
        logger.logDebug(tag + " : " + message);
    }

    public void logInfo(String tag, String message) {
        logger.logInfo(tag + " : " + message);
    }

    public void logWarning(String tag, String message) {
        logger.logWarning(tag + " : " + message);
    }

    public void logError(String tag, String message) {
        logger.logError(tag + " : " + message);
    }

    public void logFatal(String tag, String message) {
        logger.logFatal(tag + " : " + message);
    }

    public void logPerformance(String tag, String message) {
        logger.logInfo(PERF_TAG + " " + tag + " : " + message);
    }

    private static class LazyLoader {
        private static final SyncLogger INSTANCE = new SyncLogger();
    }
}
