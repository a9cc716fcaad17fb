package sync.kony.com.syncv2library.Android.Database;

/**
 * SQL type used to bind a prepared statement argument.
 */
public enum KSSQLType {
    SQLTEXT,
    SQLINT,
    SQLREAL,
    SQLBLOB,
    SQLDEFAULT
}
