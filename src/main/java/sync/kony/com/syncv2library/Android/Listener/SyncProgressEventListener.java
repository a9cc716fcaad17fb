/*
 * Adapts the progress listener interface to the host's SyncProgressCallback, forwarding only the
 * context map of each event.
 */
package sync.kony.com.syncv2library.Android.Listener;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

/**
 * Forwards the progress events of a sync session to the host's progress callback.
 */
public class SyncProgressEventListener implements ISyncProgressEventListener {

    /**
     * May be null, in which case every event is dropped without error.
     */
    private final SyncProgressCallback syncProgressCallback;

    public SyncProgressEventListener(SyncProgressCallback syncProgressCallback) {
        this.syncProgressCallback = syncProgressCallback;
    }

    @Override
    public void syncProgressEventNotification(SyncSessionPhase phase, SyncSessionState state, HashMap<String, Object> context) {
        if (syncProgressCallback != null) {
            // Phase and state are not passed on; the callback sees only the context map, which may
            // itself be null.
            syncProgressCallback.onProgress(context);
        }
    }
}
