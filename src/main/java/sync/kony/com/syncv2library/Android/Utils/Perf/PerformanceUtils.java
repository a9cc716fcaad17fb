package sync.kony.com.syncv2library.Android.Utils.Perf;

public class PerformanceUtils {

    /**
     * Returns the elapsed time since given time stamp as String.
     */
    public static String getElapsedTimeSince(long time) {

        return getElapsedTime(time) + " ms";
    }

    /**
     * Returns the elapsed time difference between given time stamp and current timestamp.
     */
    public static long getElapsedTime(long time) {

        long endTime = System.currentTimeMillis();
        // The argument must be a System.currentTimeMillis value, since the result is that clock's
        // milliseconds.
        return endTime - time;
    }
}
