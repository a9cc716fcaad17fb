package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Receives the body of a sync network call, or its error.
 */
public interface INetworkSyncCallback {
    void onNetworkResponseReceived(String response, OfflineObjectsException exception);
}
