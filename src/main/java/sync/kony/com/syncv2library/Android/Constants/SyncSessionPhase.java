package sync.kony.com.syncv2library.Android.Constants;

/**
 * Phase of a sync session, in progress events.
 */
public enum SyncSessionPhase {
    Sync, Upload, Download
}
