/*
 * Maps a builder type to a new builder for the given table, so callers get the right subclass
 * without naming it. Each call returns a fresh instance, and a type with no matching case is
 * logged and raises error code 2901.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ORMManager.KSORMManagerFactory;

public class KSPreparedStatementBuilderFactory {

    private static final String TAG = KSORMManagerFactory.class.getName();

    public static KSBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName, KSPreparedStatementBuilderType builderType) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : getPreparedStatementForTableName", "Start.");

        KSBasePreparedStatementBuilder preparedStatementBuilder;
        // Update and PartialUpdate share one builder class. Create and InsertOrReplace share the
        // create builder and differ only in the flag that selects the INSERT OR REPLACE head.
        switch (builderType) {

            case KSPreparedStatementBuilderTypeCreate:
                preparedStatementBuilder = new KSCreatePreparedStatementBuilder(tableName, false);
                break;
            case KSPreparedStatementBuilderTypeUpdate:
            case KSPreparedStatementBuilderTypePartialUpdate:
                preparedStatementBuilder = new KSUpdatePreparedStatementBuilder(tableName);
                break;
            case KSPreparedStatementBuilderTypeDelete:
                preparedStatementBuilder = new KSDeletePreparedStatementBuilder(tableName);
                break;
            case KSPreparedStatementBuilderTypeRead:
                preparedStatementBuilder = new KSReadPreparedStatementBuilder(tableName);
                break;
            case KSPreparedStatementBuilderTypeInsertOrReplace:
                preparedStatementBuilder = new KSCreatePreparedStatementBuilder(tableName, true);
                break;
            default: {
                String errorMessage = "Wrong Action Type is sent to PreparedStatementBuilderFactory";
                SyncLogger.getSharedInstance().logError(TAG + " : getPreparedStatementForTableName", errorMessage);
                throw new OfflineObjectsException(2901, "OfflineObjectsError", "Wrong Action Type is sent to PreparedStatementBuilderFactory");
            }

        }

        return preparedStatementBuilder;
    }
}
