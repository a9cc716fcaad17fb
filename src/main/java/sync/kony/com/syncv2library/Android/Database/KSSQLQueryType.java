package sync.kony.com.syncv2library.Android.Database;

/**
 * Kind of query that KSQueryBuilder builds.
 */
public enum KSSQLQueryType {
    Select
}
