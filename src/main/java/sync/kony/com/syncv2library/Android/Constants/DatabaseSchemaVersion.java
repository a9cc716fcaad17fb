package sync.kony.com.syncv2library.Android.Constants;

/**
 * Schema version of the sync database, stored as its value in [konysyncPROPERTIES].
 */
public enum DatabaseSchemaVersion {
    Version_None,
    Version_Default,
    Version_2,
    Version_3;

    public int getValue() {
        return ordinal();
    }

    public static DatabaseSchemaVersion getLatestVersion() {
        return Version_3;
    }
}
