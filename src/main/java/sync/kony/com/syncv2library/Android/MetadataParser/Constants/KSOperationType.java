package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * Kind of download a syncable object is persisting.
 */
public enum KSOperationType {
    InitialGet,
    IncrementalGet
}
