/*
 * Holds the shared state and helpers for builders that turn lists of column maps into a
 * parameterised SQL statement. Callers chain the add methods to store insert values, update
 * columns, where or like conditions, order and projection, then call build. Each subclass
 * implements build using buildWhereCondition for the clause text and getPreparedStatementValues
 * for the bound values. Each map in those lists describes one column: its first inserted key is
 * the column name whose value is bound, and its "dataType" entry gives the ObjectAttributeDataType
 * that chooses the SQL binding type. The static validate helpers run inside build before any text
 * is generated and raise error code 2900.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSQLType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public abstract class KSBasePreparedStatementBuilder {
    private static final String TAG = KSBasePreparedStatementBuilder.class.getName();
    /**
     * The statement produced by the latest build call; subclasses assign it and then return it.
     */
    KSPreparedStatement _statement;

    /**
     * SQL head set by each subclass constructor, such as the INSERT or DELETE part, to which build
     * appends the rest of the statement.
     */
    String _queryPrefix;
    final String _tableName;

    /**
     * Elements are LinkedHashMaps so that key order is kept. The column name must be the first key
     * put, because the helpers read it with keySet().iterator().next().
     */
    List<LinkedHashMap<String, Object>> _insertValuesMap;
    List<LinkedHashMap<String, Object>> _whereConditionMap;
    List<HashMap<String, Object>> _orderByMap;
    private String _whereConditionAsAString;
    List<LinkedHashMap<String, Object>> _updateColumnsMap;

    List<LinkedHashMap<String, Object>> _likeConditionMap;
    List<String> _projectionColumns;

    /**
     * Starts false in the constructor and can only be switched on by setSkipValidation; subclasses
     * read it through skipValidation().
     */
    private Boolean _skipValidation;

    KSBasePreparedStatementBuilder(String tableName) {
        super();
        this._tableName = tableName;
        this._skipValidation = false;
    }

    /**
     * Each setter stores the reference it is given, replacing any earlier value, and returns this
     * so calls can be chained; nothing is checked until build.
     */
    public KSBasePreparedStatementBuilder addWhereConditionAsAString(String whereConditionAsAString) {
        this._whereConditionAsAString = whereConditionAsAString;
        return this;
    }

    public KSBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereConditionMap) {
        this._whereConditionMap = whereConditionMap;
        return this;
    }

    public KSBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        this._orderByMap = orderByMap;
        return this;
    }

    public KSBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        this._projectionColumns = projectionColumns;
        return this;
    }

    public KSBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
        this._likeConditionMap = likeConditionMap;
        return this;
    }

    public KSBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        this._updateColumnsMap = updateColumnsMap;
        return this;
    }

    public KSBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        this._insertValuesMap = insertValuesMap;
        return this;
    }

    public abstract KSPreparedStatement build() throws OfflineObjectsException;

    /**
     * Only one source of conditions is used, in this order of precedence: the equality map, then
     * the like map, then the raw string; the rest are ignored. With nothing set the result is an
     * empty string, so the prefix stands alone with no WHERE clause.
     */
    String buildWhereCondition() {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildWhereCondition", "Start.");

        String whereCondition = "";

        if(null != _whereConditionMap && !_whereConditionMap.isEmpty()) {
            String tempWhereClause = getColumnAndPlaceholderSubstring(_whereConditionMap, "=", "AND");
            if(tempWhereClause.length() > 0)
                whereCondition = "WHERE " + tempWhereClause;
        }
        else if(null != _likeConditionMap && !_likeConditionMap.isEmpty()) {
            String tempLikeClause = getColumnAndPlaceholderSubstring(_likeConditionMap, "LIKE", "AND");
            if(tempLikeClause.length() > 0)
                whereCondition = "WHERE " + tempLikeClause;
        }
        else if (null != _whereConditionAsAString && _whereConditionAsAString.length() != 0) {
            // The raw string is inserted as given with no placeholders, so it adds no values in
            // getPreparedStatementValues.
            whereCondition = "WHERE " + _whereConditionAsAString + " ";
        }
        return whereCondition;
    }

    /**
     * Collects bound values in the order the placeholders appear: insert values, then update
     * columns, then whichever of the where or like maps buildWhereCondition chose, using the same
     * precedence, so each ? lines up with its value.
     */
    ArrayList<Pair<KSSQLType, Object>> getPreparedStatementValues() {
        ArrayList<Pair<KSSQLType, Object>> values = new ArrayList<>(32);
        values.addAll(getValuesListForPreparedStatements(_insertValuesMap));
        values.addAll(getValuesListForPreparedStatements(_updateColumnsMap));
        if(null != _whereConditionMap && !_whereConditionMap.isEmpty())
            values.addAll(getValuesListForPreparedStatements(_whereConditionMap));
        else if(null != _likeConditionMap && !_likeConditionMap.isEmpty())
            values.addAll(getValuesListForPreparedStatements(_likeConditionMap));
        return values;
    }

    /**
     * Joins one "[column] operator ?" term per map, with the concatenator between terms and a
     * trailing space after the last. For example, two maps keyed id and name with "=" and "AND"
     * give "[id] = ? AND [name] = ? ". A null or empty list gives an empty string.
     */
    static String getColumnAndPlaceholderSubstring(List<LinkedHashMap<String, Object>> keyValues, String operatorString, String concatenatorString)
    {
        StringBuilder columnAndPlaceholderSubstring = new StringBuilder("");

        if(null != keyValues && !keyValues.isEmpty()) {
            int i;
            // The loop stops one short so that the last term is written without the concatenator
            // after it.
            for(i = 0; i < keyValues.size() - 1; i++) {
                Set<String> columnKeys = keyValues.get(i).keySet();
                columnAndPlaceholderSubstring.append('[').append(columnKeys.iterator().next()).append("] ")
                        .append(operatorString).append(" ? ").append(concatenatorString).append(' ');
            }

            Set<String> columnKeys = keyValues.get(i).keySet();
            columnAndPlaceholderSubstring.append('[').append(columnKeys.iterator().next()).append("] ")
                    .append(operatorString).append(" ? ");
        }
        return columnAndPlaceholderSubstring.toString();
    }

    /**
     * Pairs each map's first value with the SQL type derived from its "dataType" entry, keeping
     * list order; a null or empty list gives an empty list.
     */
    private static ArrayList<Pair<KSSQLType, Object>> getValuesListForPreparedStatements(List<LinkedHashMap<String, Object>> keyValues)
    {
        ArrayList<Pair<KSSQLType, Object>> valuesWithType = new ArrayList<>(32);

        if(null != keyValues && !keyValues.isEmpty()) {
            for(LinkedHashMap<String, Object> keyValue : keyValues) {
                Set<String> columnKeys = keyValue.keySet();
                Object value = keyValue.get(columnKeys.iterator().next());
                ObjectAttributeDataType dataType = (ObjectAttributeDataType) keyValue.get("dataType");
                KSSQLType sqlType = convertObjectAttributeDataTypeToSQLType(dataType);
                Pair<KSSQLType, Object> valueWithType = new Pair<>(sqlType, value);
                valuesWithType.add(valueWithType);
            }
        }
        return valuesWithType;
    }

    /**
     * Returns a new list holding the non-empty maps in their original order and leaves the input
     * list untouched; it expects a non-null list because size() is called on it.
     */
    static List<LinkedHashMap<String, Object>> withoutEmptyMaps(List<LinkedHashMap<String, Object>> mapList) {
        List<LinkedHashMap<String, Object>> nonEmptyMaps = new ArrayList<>(mapList.size());
        for (LinkedHashMap<String, Object> map : mapList) {
            if (!map.isEmpty())
                nonEmptyMaps.add(map);
        }
        return nonEmptyMaps;
    }

    /**
     * A null list passes, since conditions are optional; any null or non-map element fails with
     * code 2900.
     */
    static void validateListOfMaps(List<LinkedHashMap<String, Object>> mapList) throws OfflineObjectsException {

        if (null != mapList) {
            for (Object map : mapList) {
                if (!(map instanceof LinkedHashMap)) {
                    String errorMessage = "An element in the list is null or not an instance of map";
                    SyncLogger.getSharedInstance().logError(TAG + ":" + "validateListOfMaps", errorMessage);
                    throw new OfflineObjectsException(2900, "OfflineObjectsError", String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
                }
            }
        }
    }

    /**
     * Stricter than validateListOfMaps: the list must be non-null and non-empty, every element
     * must be a map, and at least one map must have entries, so a list made only of empty maps
     * also fails.
     */
    static void validateInsertOrUpdateColumnsMap(List<LinkedHashMap<String, Object>> mapList) throws OfflineObjectsException {

        if (null == mapList || mapList.isEmpty()) {
            String errorMessage = "List is null or empty or not an instance of list";
            SyncLogger.getSharedInstance().logError(TAG + ":" + "validateInsertOrUpdateColumnsMap", errorMessage);
            throw new OfflineObjectsException(2900, "OfflineObjectsError", String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
        }

        // All Maps in the list are empty. Hence not provided any columns to be updated or inserted
        int count = 0;
        for (Object map : mapList) {
            if (!(map instanceof LinkedHashMap)) {
                String errorMessage = "An element in the list is null or not an instance of map";
                SyncLogger.getSharedInstance().logError(TAG + ":" + "validateInsertOrUpdateColumnsMap", errorMessage);
                throw new OfflineObjectsException(2900, "OfflineObjectsError", String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
            } else if (!((LinkedHashMap) map).isEmpty()) {
                count++;
            }
        }

        if (count == 0) {
            String errorMessage = "All Maps in the list are empty";
            SyncLogger.getSharedInstance().logError(TAG + ":" + "validateInsertOrUpdateColumnsMap", errorMessage);
            throw new OfflineObjectsException(2900, "OfflineObjectsError", String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
        }
    }

    static void validateProjectionColumns(List<String> projectionColums) throws OfflineObjectsException {

        if (null != projectionColums) {
            for (Object projectionColumn : projectionColums) {
                if (!(projectionColumn instanceof String)) {
                    String errorMessage = "An element in ProjectionColumns is null or not an instance of String";
                    SyncLogger.getSharedInstance().logError(TAG + ":" + "validateProjectionColumns", errorMessage);
                    throw new OfflineObjectsException(2900, "OfflineObjectsError", String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
                }
            }
        }
    }

    /**
     * NUMERIC maps to real, BOOLEAN and INTEGER to integer, TEXT and DATE to text, BLOB to blob,
     * and any other value to the default type.
     */
    private static KSSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType objectAttributeDataType) {
        KSSQLType type;
        switch (objectAttributeDataType) {
            case NUMERIC:
                type = KSSQLType.SQLREAL;
                break;
            case BOOLEAN:
            case INTEGER:
                type = KSSQLType.SQLINT;
                break;
            case TEXT:
            case DATE:
                type = KSSQLType.SQLTEXT;
                break;
            case BLOB:
                type = KSSQLType.SQLBLOB;
                break;
            default:
                type = KSSQLType.SQLDEFAULT;
                break;
        }
        return type;
    }

    /**
     * The flag can only be turned on; no method here turns it back off.
     */
    public void setSkipValidation() {
        this._skipValidation = true;
    }

    boolean skipValidation() {
        return this._skipValidation;
    }
}
