/*
 * Callback through which a sync session reports each progress event as a phase, a state and a
 * context map.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;

/**
 * Receives the progress events of a sync session.
 */
public interface ISyncProgressEventListener {
    void syncProgressEventNotification(SyncSessionPhase phase, SyncSessionState state, HashMap<String, Object> context);
}
