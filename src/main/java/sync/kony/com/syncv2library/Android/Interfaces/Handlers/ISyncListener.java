package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

/**
 * Marker of a listener of sync session updates.
 */
public interface ISyncListener {
}
