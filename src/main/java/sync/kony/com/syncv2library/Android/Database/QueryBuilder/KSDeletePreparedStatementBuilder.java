/*
 * Builds a DELETE statement for one table whose rows are chosen by the where or like maps, or by a
 * raw where string. Setters for order, projection, update columns and insert values are overridden
 * to log a warning and ignore their input. build checks the two condition lists, appends the
 * clause from buildWhereCondition to the DELETE head and binds the values from
 * getPreparedStatementValues. Because the insert and update lists stay unset through these
 * setters, only condition values get bound.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Database.KSCUDPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class KSDeletePreparedStatementBuilder extends KSBasePreparedStatementBuilder {

    private static final String TAG = KSUpdatePreparedStatementBuilder.class.getName();

    public KSDeletePreparedStatementBuilder(String tableName) {
        super(tableName);
        _queryPrefix = "DELETE FROM [" + tableName + "] ";
    }

    @Override
    public KSBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addOrderByMap",
                "OrderBy condition can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addProjectionColumns",
                "Projection columns can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addUpdateColumnsMap",
                "Update columns can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addInsertValuesMap",
                "InsertValues map can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KSPreparedStatement build() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : build", "Start.");
        // A null condition list passes validation, so a delete with no conditions is accepted and
        // builds a statement with no WHERE clause.
        try{
            // Validate the list of maps : Ensure to check for all Maps within the list whether they are null or not an instance of map
            // Validate : _whereConditionMap, _likeConditionMap
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);

            // Build Query
            String query = buildQuery();
            _statement = new KSCUDPreparedStatement(query, getPreparedStatementValues());
        }
        catch (OfflineObjectsException sbe){
            // As in the create builder, validation errors keep their original code, while other
            // runtime failures below are wrapped in code 2902.
            String errorMessage = "Building of query failed: Error : Invalid whereCondition or likeCondition, " + sbe.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw sbe;
        }
        catch (RuntimeException e) {
            String errorMessage = "Building of query failed: Error :"  + e.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw new OfflineObjectsException(2902, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }

        return _statement;
    }

    private String buildQuery() {
        // Example: table T with a where map keyed id gives "DELETE FROM [T] WHERE [id] = ? ".
        return _queryPrefix + buildWhereCondition();
    }
}
