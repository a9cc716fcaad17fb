/*
 * Declares how a sync is started, cancelled and observed. startSync reports its outcome through
 * the completion handler and its progress through the callback. Listeners of session updates can
 * be added, removed one at a time, or removed all at once.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Capabilities;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

/**
 * Sync capabilities of an offline object or object service.
 */
public interface IOfflineCapabilities {
    void startSync(Map<String, Object> options, ICompletionHandler completion, SyncProgressCallback syncProgressCallback);

    /**
     * Only cancelSync here declares OfflineObjectsException; the other methods report through a
     * return value or the handlers.
     */
    boolean cancelSync() throws OfflineObjectsException;

    boolean subscribeForSyncSessionUpdates(ISyncListener listener);

    boolean unsubscribeForSyncSessionUpdates(ISyncListener listener);

    boolean unsubscribeAllSyncSessionUpdates();
}
