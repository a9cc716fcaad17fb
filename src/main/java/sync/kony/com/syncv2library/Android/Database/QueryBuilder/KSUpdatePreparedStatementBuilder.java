/*
 * Assembles a SQL UPDATE string, with the bracketed table name fixed in its prefix, and wraps it
 * with its argument values in a KSCUDPreparedStatement. build() validates the update-column, where
 * and like lists and filters the update list through withoutEmptyMaps. buildQuery() then appends
 * the SET assignments and the where clause to the prefix. The order-by, projection and
 * insert-value setters are overridden to log a warning and ignore their input, returning this so
 * chains continue.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Database.KSCUDPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/* Builder for UPDATE prepared statements.
 */
public class KSUpdatePreparedStatementBuilder extends KSBasePreparedStatementBuilder {

    private final String TAG = KSUpdatePreparedStatementBuilder.class.getName();

    public KSUpdatePreparedStatementBuilder(String tableName) {
        super(tableName);
        // Reads _tableName, so it must run after super(tableName). The table name is fixed into
        // the prefix here and is not read again at build time.
        _queryPrefix = "UPDATE " + '[' + _tableName + "] SET ";
    }

    @Override
    public KSBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addOrderByMap", "OrderBy condition can't be added for Update Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addProjectionColumns", "Projection columns can't be added for Update Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addInsertValuesMap", "InsertValues map can't be added for Update Builder.");
        return this;
    }

    /*
       Validates the inputs and builds the update prepared statement.
    */
    @Override
    public KSPreparedStatement build() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : build", "Start.");
        try {
            // Unlike the read builder, this validation does not depend on skipValidation().
            validateInsertOrUpdateColumnsMap(_updateColumnsMap);
            // The filtered list replaces the field, so buildQuery() and
            // getPreparedStatementValues() below both work from the same list. The validation
            // above checks the unfiltered input.
            _updateColumnsMap = withoutEmptyMaps(_updateColumnsMap);
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            String query = buildQuery();
            _statement = new KSCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (OfflineObjectsException sbe) {
            String errorMessage = "Building of query failed: Error : Invalid UpdateColumnsMap or whereCondition or likeCondition, " + sbe.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw sbe;
        } catch (RuntimeException e) {
            String errorMessage = "Building of query failed: Error :" + e.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            // Unchecked errors are wrapped with code 2902, with the original kept as the cause.
            throw new OfflineObjectsException(2902,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while building queries",
                            e.getMessage()), e);
        }
        return _statement;
    }

    //UPDATE [Customer] SET cust_name = ?, cust_email = ? WHERE cust_id = ?
    private String buildQuery() {
        return _queryPrefix + buildUpdateColumnsClause() + buildWhereCondition();
    }

    private String buildUpdateColumnsClause() {
        // Passes "=" as the operator between each column and its placeholder, and "," as the
        // separator between assignments.
        return getColumnAndPlaceholderSubstring(_updateColumnsMap, "=", ",");
    }
}
