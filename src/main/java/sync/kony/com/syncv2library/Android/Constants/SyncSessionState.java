package sync.kony.com.syncv2library.Android.Constants;

/**
 * State of a sync session phase, in progress events.
 */
public enum SyncSessionState {
    Started, InProgress, Ended
}
