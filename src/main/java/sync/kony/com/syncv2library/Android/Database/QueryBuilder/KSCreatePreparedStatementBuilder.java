/*
 * Builds an INSERT, or INSERT OR REPLACE, statement from the insert values list alone. The
 * constructor fixes the statement head, and each other condition or column setter is overridden to
 * log a warning and drop its input. build validates the insert maps, strips empty ones, then
 * writes the column list and a matching count of placeholders. The bound values come from the base
 * class in the same list order, so they line up with the columns.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Database.KSCUDPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class KSCreatePreparedStatementBuilder extends KSBasePreparedStatementBuilder {

    private static final String TAG = KSCreatePreparedStatementBuilder.class.getName();

    /**
     * insertOrReplace picks between the two heads; the table name is wrapped in square brackets,
     * as the base class does for column names.
     */
    public KSCreatePreparedStatementBuilder(String tableName, boolean insertOrReplace) {
        super(tableName);

        if(insertOrReplace)
            _queryPrefix = "INSERT OR REPLACE INTO [" + tableName + "] ";
        else
            _queryPrefix = "INSERT INTO [" + tableName + "] ";
    }

    /**
     * Each of these overrides ignores its argument and returns this, so a chained call on a create
     * builder still runs but adds nothing to the statement.
     */
    @Override
    public KSBasePreparedStatementBuilder addWhereConditionAsAString(String whereConditionAsAString) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addWhereConditionAsAString",
                "Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereConditionMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addWhereConditionMap",
                "Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addOrderByMap",
                "OrderBy condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addProjectionColumns",
                "Projection columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addLikeConditionMap",
                "Like condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addUpdateColumnsMap",
                "Update columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KSPreparedStatement build() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : build", "Start.");
        // Validation has to come before the query is built, because the column and placeholder
        // helpers below assume at least one non-empty map.
        try{
            // Validate the list of maps : Ensure to check for all Maps within the list whether they are empty or null or not an instance of map
            // Validate : _insertValuesMap
            validateInsertOrUpdateColumnsMap(_insertValuesMap);
            // Empty maps are dropped so that columns, placeholders and values all come from the
            // same list; an empty map has no first key to read as a column.
            _insertValuesMap = withoutEmptyMaps(_insertValuesMap);

            // Build Query
            String query = buildQuery();
            _statement = new KSCUDPreparedStatement(query, getPreparedStatementValues());

        }
        catch (OfflineObjectsException sbe){
            // Validation failures are logged and rethrown unchanged, so they keep code 2900.
            String errorMessage = "Building of query failed: Error : Invalid insertValueMap, " + sbe.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw sbe;
        }
        catch (RuntimeException e) {
            // Any runtime failure, such as a dataType entry of the wrong type failing its cast, is
            // wrapped in code 2902 with the original exception as its cause.
            String errorMessage = "Building of query failed: Error :"  + e.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw new OfflineObjectsException(2902, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }

        return _statement;
    }

    private String buildQuery() {
        // Example: table T with maps keyed id then name yields "INSERT INTO [T] ([id], [name])
        // VALUES (?, ?) ".
        return _queryPrefix + buildColumnNamesSubstring() + buildValuesSubstring();
    }

    private String buildColumnNamesSubstring() {
        StringBuilder subString = new StringBuilder("(");
        for(LinkedHashMap<String, Object> map : _insertValuesMap) {
            Set<String> columnKeys = map.keySet();
            subString.append('[').append(columnKeys.iterator().next()).append("], ");
        }
        // Removes the trailing ", " left after the last column; this relies on build having
        // ensured the list is not empty.
        subString.delete(subString.length() - 2, subString.length());
        subString.append(") ");
        return subString.toString();
    }

    private String buildValuesSubstring() {
        return "VALUES (" + getPlaceholderStringForCount(_insertValuesMap.size()) +  ") ";
    }

    /**
     * Writes n comma-separated question marks, so 3 gives "?, ?, ?"; zero or fewer gives an empty
     * string.
     */
    private static String getPlaceholderStringForCount(long numberOfPlaceholders) {
        StringBuilder placeholderString = new StringBuilder("");
        if(numberOfPlaceholders > 0) {
            for(int i = 0; i < numberOfPlaceholders; i++)
                placeholderString.append("?, ");
            placeholderString.delete(placeholderString.length() - 2, placeholderString.length());
        }
        return placeholderString.toString();
    }
}
