package sync.kony.com.syncv2library.Android.Constants;

/**
 * Level at which a sync runs.
 */
public enum SyncLevel {
    Object, ObjectService
}
