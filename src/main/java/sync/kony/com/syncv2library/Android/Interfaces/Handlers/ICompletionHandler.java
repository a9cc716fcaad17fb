package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Receives the result of an asynchronous operation, or its error.
 */
public interface ICompletionHandler {
    void completion(Object object, OfflineObjectsException exception);
}
