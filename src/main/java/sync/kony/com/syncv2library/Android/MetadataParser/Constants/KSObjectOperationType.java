package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * Operations an object allows, as keyed in the "operations" node of its metadata.
 */
public enum KSObjectOperationType {
    get,
    create,
    update,
    delete
}
