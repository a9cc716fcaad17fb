package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

/**
 * Progress callback of a sync session; the platform binding implements it. The map holds phase, state, name
 * and the figures of the event.
 */
public interface SyncProgressCallback {
    void onProgress(HashMap<String, Object> progressContext);
}
