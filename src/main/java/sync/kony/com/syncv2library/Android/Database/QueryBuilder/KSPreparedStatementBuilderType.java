/*
 * Enumerates the kinds of prepared statement a builder can be asked for: create, read, update,
 * partial update, delete and insert-or-replace.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

/**
 * Kind of prepared statement that KSPreparedStatementBuilderFactory builds.
 */
public enum KSPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeCreate,
    KSPreparedStatementBuilderTypeRead,
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypePartialUpdate,
    KSPreparedStatementBuilderTypeDelete,
    KSPreparedStatementBuilderTypeInsertOrReplace
}
