package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * Result callback of the public sync calls; the platform binding implements it.
 */
public interface SyncCallback {
    void onSuccess(Object object);

    void onFailure(Object object);
}
