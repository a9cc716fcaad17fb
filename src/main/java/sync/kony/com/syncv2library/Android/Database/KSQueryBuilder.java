/*
 * Builds a SELECT statement as a single SQL string. The constructor checks the query type and
 * table, the add methods record optional parts by chaining, and build assembles them in the order
 * columns, FROM, WHERE, ORDER BY, ending in a semicolon. Only KSSQLQueryType.Select is accepted;
 * any other type makes the constructor throw UnsupportedOperationException. Primary-key values are
 * quoted with single quotes doubled, while column names, the where condition and order-by names
 * are appended as given.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Offline Object API
 * Builds SQL query strings from columns, primary keys, a where condition and an order by list
 */
public class KSQueryBuilder {
    private final static String TAG = KSQueryBuilder.class.getName();

    /**
     * Holds the SQL keyword for the query type, which starts the built string.
     */
    private String sqlQueryType;
    private String tableName;
    private String whereCondition;
    private List<String> columnNames;
    /**
     * When non-empty, these equality conditions replace whereCondition entirely.
     */
    private Map<String, Object> primaryKeys;
    /**
     * Each map in the list adds one ORDER BY term, taken from its first key and that key's value.
     */
    private List<Map<String, String>> orderByMap;

    /**
     * A null type, or a null or empty table name, fails with error 2300 before the type is
     * converted.
     */
    public KSQueryBuilder(KSSQLQueryType sqlQueryType, String tableName) throws SQLiteDatabaseException {
        if (sqlQueryType == null || CommonUtils.isNullOrEmptyString(tableName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Error: QueryType or Object name cannot be null or empty");
            throw new SQLiteDatabaseException(2300,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "QueryType or Object name cannot be null or empty"));
        }

        this.sqlQueryType = getSQLQueryTypeString(sqlQueryType);
        this.tableName = tableName;
    }

    /**
     * The add methods store references and overwrite any earlier call, so only the last value
     * given for each part is used.
     */
    public KSQueryBuilder addColumns(List<String> columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    public KSQueryBuilder addPrimaryKeys(Map<String, Object> primaryKey) {
        primaryKeys = primaryKey;
        return this;
    }

    public KSQueryBuilder addWhereCondition(String whereCondition) {
        this.whereCondition = whereCondition;
        return this;
    }

    public KSQueryBuilder addOrderByCondition(List<Map<String, String>> orderByMap) {
        this.orderByMap = orderByMap;
        return this;
    }

    public String build() throws SQLiteDatabaseException {
        StringBuilder sqlQuery = new StringBuilder(sqlQueryType);

        // With no column list, or an empty one, every column is selected with *.
        if (columnNames == null || columnNames.isEmpty()) {
            sqlQuery.append(" *");
        } else {
            // Becomes true once a column has been written, so a comma goes before every later
            // column and null or empty names are skipped; for ["a", "", "b"] the result starts
            // "SELECT a, b".
            boolean isFirstElement = false;

            for (final String columnName : columnNames) {
                if (columnName != null && !columnName.isEmpty()) {
                    if (isFirstElement) {
                        sqlQuery.append(',');
                    }
                    sqlQuery.append(' ').append(columnName);
                    isFirstElement = true;
                }
            }
        }

        sqlQuery.append(" FROM ").append(tableName);

        // Primary keys take precedence: when present, whereCondition is ignored and each key
        // becomes an equality joined with AND.
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            boolean isElement = true;

            for (final Map.Entry<String, Object> entry : primaryKeys.entrySet()) {

                // Any null or empty key, or any value whose text is empty, fails the whole build
                // with error 2305.
                if (entry.getKey() == null || CommonUtils.isNullOrEmptyString(entry.getKey())) {
                    SyncLogger.getSharedInstance().logError(TAG, "Primary key can not be null");
                    throw new SQLiteDatabaseException(2305,
                            "OfflineObjectsError",
                            "Primary key values cannot be null or empty");
                }

                if (entry.getValue() == null || CommonUtils.isNullOrEmptyString(entry.getValue().toString())) {
                    SyncLogger.getSharedInstance().logError(TAG, "value of Primary key " + entry.getKey() + " cannot be null or empty");
                    throw new SQLiteDatabaseException(2305,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Primary key values cannot be null or empty", entry));
                }

                // For {id: "a'b", rev: 2} this yields " WHERE id= 'a''b' AND rev= '2'", with
                // numbers quoted like text; term order follows the map's iteration order.
                if (isElement) {
                    sqlQuery.append(" WHERE ");
                } else {
                    sqlQuery.append(" AND ");
                }

                // Single quotes in the value are doubled to keep the literal intact
                sqlQuery.append(entry.getKey()).append('=')
                        .append(" '").append(entry.getValue().toString().replace("'", "''")).append('\'');
                isElement = false;
            }
        } else if (!CommonUtils.isNullOrEmptyString(whereCondition)) {
            // The condition text is appended as given, without quoting or checks.
            sqlQuery.append(" WHERE ").append(whereCondition);
        }

        if (orderByMap != null && !orderByMap.isEmpty()) {
            boolean isElement = true;

            for (Map<String, String> orderByKeyValue : orderByMap) {
                if (!orderByKeyValue.isEmpty()) {
                    // Only the first key of each map is read; extra keys are ignored and empty
                    // maps are skipped.
                    String colName = orderByKeyValue.keySet().iterator().next();
                    String sortOrder = orderByKeyValue.get(colName);

                    if (CommonUtils.isNullOrEmptyString(colName)) {
                        SyncLogger.getSharedInstance().logError(TAG, "Column names can not be null or empty in orderByMap");
                        throw new SQLiteDatabaseException(2306,
                                "OfflineObjectsError",
                                "Property or column names cannot be null or empty in orderByMap option");
                    }

                    // Anything other than ASC or DESC, in any case, falls back to ASC, while a
                    // valid value keeps its original case: [{name: "desc"}, {age: "up"}] gives "
                    // ORDER BY name desc, age ASC".
                    if (CommonUtils.isNullOrEmptyString(sortOrder) || !sortOrder.matches("(?i)ASC|DESC")) {
                        sortOrder = "ASC";
                    }

                    if (isElement) {//First time entry
                        sqlQuery.append(" ORDER BY ");
                    } else {
                        sqlQuery.append(", ");
                    }

                    sqlQuery.append(colName).append(' ').append(sortOrder);
                    isElement = false;
                }
            }
        }

        sqlQuery.append(';');
        return sqlQuery.toString();
    }

    /**
     * Maps the enum to its SQL keyword; any value other than Select logs at info level and throws
     * UnsupportedOperationException, which the constructor lets through.
     */
    private static String getSQLQueryTypeString(KSSQLQueryType queryType) {
        switch (queryType) {
            case Select:
                return "SELECT";
            default:
                SyncLogger.getSharedInstance().logInfo(TAG, "queryType doesn't match with support SQL query type");
                throw new UnsupportedOperationException("Trying to build a query type that is not supported by Query Builder");
        }
    }
}
