package sync.kony.com.syncv2library.Android.Logger;

import android.util.Log;

/**
 * Process-wide logger of the sync library: each call names its tag and goes to the Android log.
 */
public class SyncLogger {

    private static final String PERF_TAG = "KonySyncPerf";

    private SyncLogger() {
    }

    public static SyncLogger getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    public void logTrace(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void logFatal(String tag, String message) {
        Log.wtf(tag, String.valueOf(message));
    }

    public void logPerformance(String tag, String message) {
        Log.i(PERF_TAG, tag + " : " + message);
    }

    private static class LazyLoader {
        private static final SyncLogger INSTANCE = new SyncLogger();
    }
}
