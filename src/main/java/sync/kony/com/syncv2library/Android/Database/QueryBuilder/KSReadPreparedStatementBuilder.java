/*
 * Assembles a SQL SELECT string and its bound argument values from the condition, projection and
 * ordering lists held by the base builder, and wraps them in a KSSelectPreparedStatement. build()
 * is the entry point: it optionally validates the lists, then buildQuery() joins the projection,
 * the bracketed table name, the where clause and the order-by clause, while
 * getPreparedStatementValuesForRead() collects the arguments. The setters for insert or update
 * data are overridden to ignore their input. Validation errors are rethrown as they are, and other
 * runtime errors are wrapped in an OfflineObjectsException with code 2902.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSelectPreparedStatement;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/* Builder for SELECT prepared statements.
 */
public class KSReadPreparedStatementBuilder extends KSBasePreparedStatementBuilder {

    private final String TAG = KSReadPreparedStatementBuilder.class.getName();

    public KSReadPreparedStatementBuilder(String tableName) {
        //Syntax
        //SELECT <projection or *> FROM [table] [WHERE etc..] [ORDER BY etc..]
        super(tableName);
        // Set after super() so it replaces any prefix the base constructor may set; buildQuery()
        // starts from it.
        _queryPrefix = "SELECT ";
    }

    @Override
    public KSBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        // The input is dropped with only a warning, and returning this keeps chained builder calls
        // working.
        SyncLogger.getSharedInstance().logWarning(TAG + " : addUpdateColumnsMap", "Update columns can't be added for Read Builder.");
        return this;
    }

    @Override
    public KSBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        SyncLogger.getSharedInstance().logWarning(TAG + " : addInsertValuesMap", "InsertValues map can't be added for Read Builder.");
        return this;
    }

    /*
        Validates the inputs unless validation is skipped and builds the select prepared statement.
     */
    @Override
    public KSPreparedStatement build() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : build", "Start.");
        try {
            // When skipValidation() is true, a malformed element is not caught here and instead
            // surfaces as a RuntimeException during building, which is then reported as code 2902.
            if (skipValidation() == false) {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
                validateListOrderByMap(_orderByMap);
                validateProjectionColumns(_projectionColumns);
            }
            String query = buildQuery();
            // The statement is kept in _statement as well as returned.
            _statement = new KSSelectPreparedStatement(query, getPreparedStatementValuesForRead());
        } catch (OfflineObjectsException sbe) {
            String errorMessage = "Building of query failed: Error : Invalid WhereCondition or LikeCondition or projectionColumns or OrderByMap, " + sbe.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw sbe;
        } catch (RuntimeException e) {
            String errorMessage = "Building of query failed: Error :" + e.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : build", errorMessage);
            throw new OfflineObjectsException(2902,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while building queries",
                            e.getMessage()), e);
        }
        return _statement;
    }


    /**
     * A null list passes; a null element fails because null instanceof Map is false, and any
     * failing element throws code 2900.
     */
    private void validateListOrderByMap(List<HashMap<String, Object>> mapList) throws OfflineObjectsException {
        if (mapList != null) {
            for (Object map : mapList) {
                if (map instanceof Map) {
                    continue;
                } else {
                    String errorMessage = "An element in the list is null or not an instance of map";
                    SyncLogger.getSharedInstance().logError(TAG + " : validateListOfMaps", errorMessage);
                    throw new OfflineObjectsException(2900,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Validation failed in prepared statement builder",
                                    errorMessage));
                }
            }
        }
    }

    /*
        Prepared statement values are taken from whereConditionMap if present,
        otherwise from likeConditionMap.
     */
    private String[] getPreparedStatementValuesForRead() {
        // Starts empty, so a query with neither condition list binds no arguments. The where list
        // takes priority: if both lists are non-empty, the like values are never bound.
        String[] values = new String[]{};

        if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            values = getStringifiedValuesArrayForPreparedStatements(_whereConditionMap);
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            values = getStringifiedValuesArrayForPreparedStatements(_likeConditionMap);
        }

        return values;
    }

    /**
     * Produces one string per map, taken from the first key in that map's insertion order, so
     * further entries in the same map add no value. String.valueOf turns a null value into the
     * text "null". An empty map makes next() throw NoSuchElementException, which build() reports
     * as 2902. Example: [{id: 7}, {name: "a"}] yields ["7", "a"].
     */
    private static String[] getStringifiedValuesArrayForPreparedStatements(List<LinkedHashMap<String, Object>> mapToBeConverted) {
        String[] valuesArray = new String[mapToBeConverted.size()];

        int index = 0;
        for (LinkedHashMap<String, Object> map : mapToBeConverted) {
            Set<String> columns = map.keySet();
            Object value = map.get(columns.iterator().next());
            valuesArray[index++] = String.valueOf(value);
        }

        return valuesArray;
    }

    /*
    SELECT projection FROM [tableName] whereCondition orderByClause
     */
    private String buildQuery() {
        // Example with projection [id, name] and table Customer: "SELECT [id], [name] FROM
        // [Customer] ", followed by the where text and then the order-by text.
        return _queryPrefix +
                buildProjectionColumnSubstring() +
                " FROM " +
                '[' +
                _tableName +
                "] " +
                buildWhereCondition() +
                buildOrderByClause();
    }

    private String buildProjectionColumnSubstring() {
        StringBuilder subString = new StringBuilder("");

        if (_projectionColumns != null && !_projectionColumns.isEmpty()) {
            for (String projectionColumn : _projectionColumns) {
                subString.append('[').append(projectionColumn).append("], ");
            }
            // Removes the ", " after the last column, so "[id], [name], " becomes "[id], [name]".
            subString.delete(subString.length() - 2, subString.length());
        } else {
            // A null or empty projection list selects every column.
            subString.append('*');
        }

        return subString.toString();
    }

    /* Sample input(orderByMap):
            [{carName DESC}, {carDoor, ASC}]
       Ex: ORDER BY [cust_email] ASC, [cust_name] DESC
     */
    private String buildOrderByClause() {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildOrderByClause", "Start.");
        StringBuilder subString = new StringBuilder("");

        if (_orderByMap != null && !_orderByMap.isEmpty()) {

            subString.append("ORDER BY ");

            for (Map<String, Object> orderByMap : _orderByMap) {
                Set<String> keys = orderByMap.keySet();
                // Maps with no key are skipped, and only the first key of each map is used.
                if (keys.iterator().hasNext()) {
                    String columnName = keys.iterator().next();
                    subString.append('[')
                            .append(columnName)
                            .append("] ")
                            .append(getSortOrder(orderByMap))
                            .append(", ");
                }
            }

            // Drops the trailing ", " left by the loop, or the whole clause if no map had a key.
            if (subString.length() > "ORDER BY ".length()) {
                subString.delete(subString.length() - 2, subString.length());
            } else {
                subString.setLength(0);
            }
        }

        return subString.toString();
    }

    /**
     * Only called from buildOrderByClause for maps with at least one key. Matching is
     * case-insensitive, and a null, empty or unrecognised value falls back to ASC. The ignore-case
     * variants put COLLATE NOCASE before the direction. Example: {name: "desc_ignorecase"} gives
     * "COLLATE NOCASE DESC".
     */
    private static String getSortOrder(Map<String, Object> map) {
        Set<String> keys = map.keySet();
        String columnName = keys.iterator().next();
        // The cast throws ClassCastException for a non-String value.
        String sortOrder = (String) map.get(columnName);
        String result = "ASC";
        if (sortOrder != null && !sortOrder.isEmpty()) {
            if (sortOrder.equalsIgnoreCase("DESC")) {
                result = "DESC";
            } else if (sortOrder.equalsIgnoreCase("ASC_IGNORECASE")) {
                result = "COLLATE NOCASE ASC";
            } else if (sortOrder.equalsIgnoreCase("DESC_IGNORECASE")) {
                result = "COLLATE NOCASE DESC";
            }
        }
        return result;
    }
}
