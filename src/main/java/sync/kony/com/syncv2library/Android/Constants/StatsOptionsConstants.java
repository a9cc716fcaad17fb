package sync.kony.com.syncv2library.Android.Constants;

/**
 * Values of the getSyncStats option.
 */
public enum StatsOptionsConstants {
    TRUE, FALSE, DETAILS
}
