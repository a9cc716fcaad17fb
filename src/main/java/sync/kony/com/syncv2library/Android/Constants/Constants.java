package sync.kony.com.syncv2library.Android.Constants;

/**
 * Default values of a sync session.
 */
public final class Constants {

    public static final Integer DEFAULT_BATCH_NUMBER = 1;

    /** Below the first replay sequence number (1), so the first batch starts with the first history row. */
    public static final int DEFAULT_RSN_OF_PREVIOUS_BATCH = 0;

    private Constants() {
    }
}
