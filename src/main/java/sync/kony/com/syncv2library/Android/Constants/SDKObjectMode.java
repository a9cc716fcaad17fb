package sync.kony.com.syncv2library.Android.Constants;

/**
 * Mode of an object; sync runs only offline.
 */
public enum SDKObjectMode {
    Offline
}
