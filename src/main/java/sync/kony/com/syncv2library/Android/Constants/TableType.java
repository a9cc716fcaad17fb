package sync.kony.com.syncv2library.Android.Constants;

/**
 * Tables of an object: the main table, the _ORIGINAL snapshot table and the _HISTORY change log.
 */
public enum TableType {
    Main,
    Original,
    History
}
