/*
 * Builds SQLite statement text and prepared statements for an offline object store that keeps
 * three tables per object: Main, Original and History. There are three groups of builders. DDL and
 * table-name helpers build those tables. Incremental and initial download helpers insert, replace
 * or delete rows only when History holds no pending change for the same key. Upload helpers read
 * History rows in replaysequencenumber order, limited by the batch bounds held in a batchParams
 * map. Most builders take table names from getTableNameforSql so they match the DDL, and bound
 * values follow one column order: object attributes in the attribute map's order, then the sync
 * columns in the order generateSyncSpecificAttributesFragment declares them. The class keeps no
 * state besides a log tag, and every method is static.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import android.util.Pair;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSCUDPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSQueryBuilder;
import sync.kony.com.syncv2library.Android.Database.KSSQLQueryType;
import sync.kony.com.syncv2library.Android.Database.KSSQLType;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecordMetadata;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;

public class KSQueryGenerator {

    private static final String TAG = KSQueryGenerator.class.getName();

    /**
     * Assembles DDL from the metadata's action. CREATE yields the attribute columns, then the sync
     * columns, then a PRIMARY KEY clause for Main and Original. DELETE yields a bare statement,
     * and UPDATE throws. For example, CREATE on History for an object with attributes id and name
     * gives "CREATE TABLE IF NOT EXISTS [N_HISTORY] (id ..., name ..., uploadsessionno INTEGER,
     * ...);", where N is the fully qualified name.
     */
    public static String getSqlQuery(ObjectMetadata objectMetadata, TableType tableType) {

        String sqlStatement = "";

        String queryType = getQueryType(objectMetadata.getAction());

        sqlStatement = sqlStatement + queryType;

        sqlStatement = sqlStatement + getTableNameforSql(objectMetadata, tableType);

        // The comparison matches the exact literal returned by getQueryType, so changing the text
        // in either place makes this branch stop matching.
        if (queryType.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")) {

            sqlStatement = sqlStatement + " (";

            sqlStatement = sqlStatement + getAllAttributesFragmentForDDL(
                    objectMetadata, tableType);

            // The sync fragment starts with ", " and assumes attribute columns come before it. It
            // throws for any table type other than Main, Original or History.
            sqlStatement = sqlStatement + generateSyncSpecificAttributesFragment(tableType);

            // History gets no primary key, so it can hold several rows for the same record key.
            if (tableType == TableType.Main || tableType == TableType.Original) {
                sqlStatement = sqlStatement + getPrimaryKeyClause(objectMetadata);
            }
            sqlStatement = sqlStatement + ");";

        } else if (queryType.equalsIgnoreCase("DELETE FROM ")) {

            // No WHERE clause is added, so the statement empties the whole table.
            sqlStatement = sqlStatement + ";";

        } else if (queryType.equalsIgnoreCase("UPDATE ")) {

            // UPDATE is not supported for DDL queries

            throw new UnsupportedOperationException("UPDATE is unsupported operation in DDL Queries");
        }

        return sqlStatement;
    }

    /**
     * Brackets the fully qualified name as a SQLite identifier and adds the upper-cased enum name
     * for any table type other than Main. For example, name N gives "[N]" for Main, "[N_ORIGINAL]"
     * for Original and "[N_HISTORY]" for History.
     */
    public static String getTableNameforSql(ObjectMetadata objectMetadata, TableType tableType) {

        String formattedTableName;

        formattedTableName = "[" + objectMetadata.getFullyQualifiedName();

        if (tableType != TableType.Main) {
            formattedTableName = formattedTableName + "_" + tableType.name().toUpperCase();
        }
        return formattedTableName + "]";
    }

    /**
     * Only the size of columnNames is used: one "?" per column, then one per sync column of the
     * table type. With three columns, Main gives six placeholders and History gives eight. Any
     * other type gives "?,?,?", because the trailing comma is cut.
     */
    public static String getPlaceholdersForInsert(final List<String> columnNames,
                                                  final TableType tableType) {

        StringBuilder placeHolderString = new StringBuilder("");

        for (int i = 0; i < columnNames.size(); i++) {

            placeHolderString.append("?,");
        }

        if (tableType == TableType.Main || tableType == TableType.Original) {

            // Three placeholders for konysyncchangetype, uploadsessionno and konysynchashsum, so
            // the comma left by the column loop is needed here.
            placeHolderString.append("?,?,?"); // sync
            // specific
            // columns
        } else if (tableType == TableType.History) {
            // Five placeholders to match the five history sync columns.
            placeHolderString.append("?,?,?,?,?"); // sync
            // specific
            // columns
        } else {
            // Without this guard, an empty column list would try to delete from an empty builder.
            if (placeHolderString.length() > 0)
                placeHolderString = placeHolderString.delete(
                        placeHolderString.length() - 1,
                        placeHolderString.length());
        }

        return placeHolderString.toString();
    }

    /**
     * Pairs each column's value with a bind type derived from its attribute data type, keeping the
     * order of columnNames so the values line up with the placeholders. Every name must be a key
     * of the parent object's attributes, because its data type is looked up there. A null value is
     * passed through as the bound object.
     */
    public static ArrayList<Pair<KSSQLType, Object>> getArrayOfValues(
            SDKObjectRecord objectRecord, final List<String> columnNames) {

        ArrayList<Pair<KSSQLType, Object>> valuesArray = new ArrayList<>(32);
        ObjectMetadata objMetadata = objectRecord.getParentObject().getMetadata();
        for (String fieldName : columnNames) {

            Object value = objectRecord.objectForKey(fieldName);

            ObjectAttributeDataType objectAttributeDataType = objMetadata.getAttributes().get(fieldName).getDataType();

            KSSQLType sqlType = convertObjectAttributeDataTypeToSQLType(objectAttributeDataType);

            Pair<KSSQLType, Object> val = Pair.create(sqlType, value);

            valuesArray.add(val);
        }

        return valuesArray;
    }

    /**
     * For Main and Original, returns the three sync values in column order: the record action
     * upper-cased as text, an upload session number of 0, and the checksum. Any other table type
     * gets an empty list.
     */
    public static ArrayList<Pair<KSSQLType, Object>> getMetaInfoValues(SDKObjectRecord objectRecord, TableType tableType) {

        ArrayList<Pair<KSSQLType, Object>> metaInfoValues = new ArrayList<>(32);
        SDKObjectRecordMetadata recordMetaData = objectRecord.getRecordMetadata();

        Pair<KSSQLType, Object> pair;
        switch (tableType) {

            case Main:
            case Original:
                String syncActionType = objectRecord.getAction().toString().toUpperCase();
                pair = Pair.create(KSSQLType.SQLTEXT, syncActionType);
                metaInfoValues.add(pair);
                pair = Pair.create(KSSQLType.SQLINT, 0);
                metaInfoValues.add(pair);
                pair = Pair.create(KSSQLType.SQLTEXT,
                        recordMetaData.getCheckSum());
                metaInfoValues.add(pair);

                break;

        }

        return metaInfoValues;
    }

    /**
     * Makes one positional INSERT OR REPLACE per record into Main, with no column list. The
     * table's physical column order must therefore be the attributes followed by the three sync
     * columns. Metadata comes from the first record, so every record in the list must belong to
     * the same object. A null or empty list returns an empty list.
     */
    public static ArrayList<KSPreparedStatement> createPreparedStatementsForInitialGetUpdateAction(
            List<SDKObjectRecord> objRecordList) {
        ArrayList<KSPreparedStatement> preparedStatementList = new ArrayList<>(32);

        if (objRecordList != null && objRecordList.size() > 0) {
            ObjectMetadata objMetadata = objRecordList.get(0).getParentObject().getMetadata();
            // The key order here must match the order in which the DDL walked
            // getAttributes().values(), because values are bound by position.
            List<String> columnNames = new ArrayList<String>(objMetadata.getAttributes().keySet());
            String tableName = KSQueryGenerator.getTableNameforSql(objMetadata, TableType.Main);
            String sql = "INSERT OR REPLACE INTO ";
            sql += tableName;
            sql += " VALUES (";
            sql += KSQueryGenerator.getPlaceholdersForInsert(columnNames, TableType.Main);
            sql += ");";

            for (SDKObjectRecord objectRecord : objRecordList) {
                ArrayList<Pair<KSSQLType, Object>> statementArgumentValues = KSQueryGenerator.getArrayOfValues(objectRecord, columnNames);
                statementArgumentValues.addAll(KSQueryGenerator
                        .getMetaInfoValues(objectRecord, TableType.Main));
                KSPreparedStatement preparedStatement = new KSCUDPreparedStatement(sql, statementArgumentValues);
                preparedStatementList.add(preparedStatement);
            }
        }
        return preparedStatementList;
    }

    /**
     * Makes two deletes per record, one for Main and one for Original. Each removes the row only
     * when History has no row with the same primary key. Metadata comes from the first record, and
     * unlike the initial-get variant, a null list is not checked.
     */
    public static ArrayList<KSPreparedStatement> createPreparedStatementsForIncrementalGetDeleteAction(
            List<SDKObjectRecord> objRecordList) {
        ArrayList<KSPreparedStatement> preparedStatementList = new ArrayList<>(32);

        if (objRecordList.size() > 0) {
            ObjectMetadata objectMetadata = objRecordList.get(0).getParentObject().getMetadata();
            String sqlQuery = KSQueryGenerator.getMainTableDeleteSQLQueryForIncrementalGet(objectMetadata);
            String originalTableSqlQuery = KSQueryGenerator.getOriginalTableDeleteSQLQueryForIncrementalGet(objectMetadata);

            for (SDKObjectRecord objectRecord : objRecordList) {

                List<String> primarykeys = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();

                List<String> primaryKeyColumnNames = covertPrimaryKeysToString(primarykeys);

                // The primary key values are needed twice, once for the outer WHERE and once for
                // the History count subquery, so the list is doubled. For example, key id=7 binds
                // [7, 7].
                ArrayList<Pair<KSSQLType, Object>> statementArgumentValues =
                        KSQueryGenerator.getArrayOfValues(objectRecord, primaryKeyColumnNames);
                ArrayList<Pair<KSSQLType, Object>> statementArgumentValues1 =
                        new ArrayList<Pair<KSSQLType, Object>>(statementArgumentValues);

                // addAll copies the element references before the clear, so clearing the temporary
                // list leaves the doubled arguments intact. Both statements share the same
                // argument list.
                statementArgumentValues.addAll(statementArgumentValues1);
                statementArgumentValues1.clear();
                KSPreparedStatement preparedStatementForMainTable = new KSCUDPreparedStatement(sqlQuery, statementArgumentValues);
                KSPreparedStatement preparedStatementForOriginalTable = new KSCUDPreparedStatement(originalTableSqlQuery, statementArgumentValues);
                preparedStatementList.add(preparedStatementForMainTable);
                preparedStatementList.add(preparedStatementForOriginalTable);
            }
        }
        return preparedStatementList;
    }

    /**
     * Binds, in order, every attribute value, the three Main sync values, and then the primary key
     * values for the History count subquery. This matches the placeholders produced by
     * getUpdateSQLQueryForIncrementalGet.
     */
    public static ArrayList<KSPreparedStatement> createPreparedStatementsForIncrementalGetUpdateAction(
            List<SDKObjectRecord> objRecordList) {
        ArrayList<KSPreparedStatement> preparedStatementList = new ArrayList<>(32);

        if (objRecordList.size() > 0) {
            ObjectMetadata objMetadata = objRecordList.get(0).getParentObject().getMetadata();
            List<String> columnNames = new ArrayList<String>(objMetadata.getAttributes().keySet());
            String sqlQuery = KSQueryGenerator.getUpdateSQLQueryForIncrementalGet(objMetadata);
            for (SDKObjectRecord objectRecord : objRecordList) {

                List<String> primarykeys = objMetadata.getPrimaryKey().getPrimaryKeyNamesList();

                List<String> primaryKeyColumnNames = covertPrimaryKeysToString(primarykeys);

                ArrayList<Pair<KSSQLType, Object>> statementArgumentValues = KSQueryGenerator
                        .getArrayOfValues(objectRecord, columnNames);
                statementArgumentValues.addAll(KSQueryGenerator.getMetaInfoValues(objectRecord, TableType.Main));
                statementArgumentValues.addAll(KSQueryGenerator.getArrayOfValues(objectRecord, primaryKeyColumnNames));

                KSPreparedStatement preparedStatement = new KSCUDPreparedStatement(sqlQuery, statementArgumentValues);
                preparedStatementList.add(preparedStatement);
            }
        }
        return preparedStatementList;
    }

    /**
     * Only copies the names into a new list; no conversion takes place.
     */
    private static List<String> covertPrimaryKeysToString(List<String> primaryKeys) {
        List<String> primaryKeyColumnNames = new ArrayList<String>(32);
        primaryKeyColumnNames.addAll(primaryKeys);
        return primaryKeyColumnNames;
    }

    /**
     * Produces "DELETE FROM [N_ORIGINAL] WHERE k = ? AND 0 = (SELECT COUNT (*) FROM [N_HISTORY]
     * WHERE k = ? );". The row goes only if History has no entry for that key. The where fragment
     * ends in a space, and the appended "AND" depends on it.
     */
    public static String getOriginalTableDeleteSQLQueryForIncrementalGet(ObjectMetadata objectMetadata) {

        List<String> primaryKeys = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        String sqlQuery = KSQueryGenerator.getWhereClauseForPreparedStatement(primaryKeys);
        String mainTableName = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.Original);
        String historyTable = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.History);
        String sql = "DELETE FROM ";
        sql += mainTableName;
        sql += sqlQuery;
        sql += "AND 0 = (SELECT COUNT (*) FROM ";
        sql += historyTable;
        sql += sqlQuery;
        sql += ");";
        return sql;
    }

    /**
     * Same shape as the Original variant, aimed at the Main table, and it needs the same doubled
     * key arguments.
     */
    public static String getMainTableDeleteSQLQueryForIncrementalGet(ObjectMetadata objectMetadata) {

        List<String> primaryKeys = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        String sqlQuery = KSQueryGenerator.getWhereClauseForPreparedStatement(primaryKeys);
        String mainTableName = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.Main);
        String historyTable = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.History);
        String sql = "DELETE FROM ";
        sql += mainTableName;
        sql += sqlQuery;
        sql += "AND 0 = (SELECT COUNT (*) FROM ";
        sql += historyTable;
        sql += sqlQuery;
        sql += ");";
        return sql;
    }

    /**
     * Uses INSERT ... SELECT with a WHERE so the write happens only when History holds no row for
     * the key. For attributes a, b and key id, it gives "INSERT OR REPLACE INTO [N] (a, b,
     * konysyncchangetype, uploadsessionno, konysynchashsum ) SELECT ?,?,?,?,? WHERE 0 = (SELECT
     * COUNT (*) FROM [N_HISTORY] WHERE id = ? );".
     */
    public static String getUpdateSQLQueryForIncrementalGet(ObjectMetadata objectMetadata) {

        List<String> columnNames = new ArrayList<String>(objectMetadata.getAttributes().keySet());
        String mainTableName = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.Main);
        String historyTable = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.History);
        List<String> primaryKeyAttributes = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        String sql = "INSERT OR REPLACE INTO ";
        sql += mainTableName + " ";
        sql += KSQueryGenerator.getColumnNamesSubstring(columnNames, TableType.Main);
        sql += "SELECT ";
        sql += KSQueryGenerator.getPlaceholdersForInsert(columnNames, TableType.Main);
        sql += " WHERE 0 = (SELECT COUNT (*) FROM ";
        sql += historyTable;
        sql += KSQueryGenerator.getWhereClauseForPreparedStatement(primaryKeyAttributes);
        sql += ");";
        return sql;
    }

    /**
     * For ["a","b"], the loop gives " WHERE a = ? AND b = ? AND ". Cutting the last four
     * characters removes "AND " and leaves a trailing space. A null or empty list returns "".
     */
    public static String getWhereClauseForPreparedStatement(List<String> columnNames) {

        StringBuilder whereClause = new StringBuilder("");
        if (columnNames != null && columnNames.size() > 0) {
            whereClause.append(" WHERE ");
            for (String columnName : columnNames) {
                whereClause.append(columnName).append(" = ? AND ");
            }
            whereClause.delete(whereClause.length() - 4, whereClause.length()); // remove the trailing "AND "
        }

        return whereClause.toString();
    }

    /**
     * Lists the columns and then the sync columns of the table type. The sync order must match the
     * DDL and the placeholder count. For example, ["a","b"] with Main gives "(a, b,
     * konysyncchangetype, uploadsessionno, konysynchashsum ) ", and with any other type gives "(a,
     * b) ". A null or empty list returns "".
     */
    public static String getColumnNamesSubstring(List<String> columnNames, TableType tableType) {

        StringBuilder columnNameSubstring = new StringBuilder("");
        if (columnNames != null && columnNames.size() > 0) {
            columnNameSubstring.append('(');
            for (String columnName : columnNames) {
                columnNameSubstring.append(columnName);
                columnNameSubstring.append(", ");
            }
            switch (tableType) {
                case Original:
                    columnNameSubstring
                            .append("konysyncchangetype, uploadsessionno, konysynchashsum ");
                    break;

                case Main:
                    columnNameSubstring
                            .append("konysyncchangetype, uploadsessionno, konysynchashsum ");
                    break;

                // History puts uploadsessionno before konysyncchangetype, which is the reverse of
                // Main and Original, matching its DDL.
                case History:
                    columnNameSubstring
                            .append("uploadsessionno, konysyncchangetype, replaysequencenumber, konysyncchangetime, konysynchashsum ");
                    break;
                default:
                    // delete the last two characters i.e., ", " from the
                    // columnNameSubstring string buffer
                    columnNameSubstring.delete(columnNameSubstring.length() - 2, columnNameSubstring.length());
                    break;
            }

            columnNameSubstring.append(") ");
        }

        return columnNameSubstring.toString();
    }

    /**
     * Binds the object name and the delta context string, both as text, in the order objectname,
     * deltacontext. INSERT OR REPLACE replaces an existing row only when one of the table's
     * uniqueness constraints conflicts.
     */
    public static KSPreparedStatement getDeltaContextUpdateQueryForObject(String objectName, String deltaContextString) {
        ArrayList<Pair<KSSQLType, Object>> sqlArgumentArrayList = new ArrayList<Pair<KSSQLType, Object>>(4);
        Pair<KSSQLType, Object> objNameArg = new Pair<KSSQLType, Object>(KSSQLType.SQLTEXT, objectName);
        sqlArgumentArrayList.add(objNameArg);
        Pair<KSSQLType, Object> deltaContextArg = new Pair<KSSQLType, Object>(KSSQLType.SQLTEXT, deltaContextString);
        sqlArgumentArrayList.add(deltaContextArg);
        String sqlQuery = String.format("INSERT OR REPLACE INTO %s ('objectname', 'deltacontext') VALUES (?,?);", "[konysyncOBJECTDELTACONTEXT]");
        return new KSCUDPreparedStatement(sqlQuery, sqlArgumentArrayList);
    }

    /**
     * Maps an attribute data type to the bind type used when binding. Booleans and all number
     * kinds except REAL bind as integers, and dates bind as text.
     */
    private static KSSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType objectAttributeDataType) {
        KSSQLType returnType;

        switch (objectAttributeDataType) {

            case INTEGER:
            case NUMBER:
            case BOOLEAN:
            case NUMERIC: {
                returnType = KSSQLType.SQLINT;
                break;
            }
            case REAL: {
                returnType = KSSQLType.SQLREAL;
                break;
            }
            case TEXT:
            case STRING:
            case DATE: {
                returnType = KSSQLType.SQLTEXT;
                break;
            }
            case BLOB:
            case BINARY: {
                returnType = KSSQLType.SQLBLOB;
                break;
            }
            default: {
                // any other data type is stored as text
                returnType = KSSQLType.SQLTEXT;
            }
        }
        return returnType;
    }

    /**
     * Column definitions appended after the attribute columns in CREATE TABLE. The leading comma
     * assumes at least one attribute column comes first. Main and Original share one layout,
     * History has five columns in a different order, and any other type throws.
     */
    static String generateSyncSpecificAttributesFragment(TableType tableType) {

        String sqlFragment = "";

        switch (tableType) {

            case Original: {

                sqlFragment += ", konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT";
                break;
            }

            case Main: {

                sqlFragment += ", konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT";
                break;
            }

            case History: {

                sqlFragment += ", uploadsessionno INTEGER, konysyncchangetype INTEGER, replaysequencenumber INTEGER, konysyncchangetime NUMERIC, konysynchashsum TEXT";
                break;
            }

            default: {

                throw new UnsupportedOperationException("Invalid table type : " + tableType);
            }
        }

        return sqlFragment;
    }

    /**
     * Joins the column definitions with ", ". The counter skips the separator after the last
     * attribute. The primary key names are passed down so each column can decide whether it gets
     * NOT NULL.
     */
    private static String getAllAttributesFragmentForDDL(final ObjectMetadata objectMetadata,
                                                         TableType tableType) {

        StringBuilder sqlFragment = new StringBuilder("");
        PrimaryKey primayKeys = objectMetadata.getPrimaryKey();
        List<String> primaryKeyNames = primayKeys.getPrimaryKeyNamesList();
        int i = 0;
        for (ObjectAttribute attr : objectMetadata.getAttributes().values()) {

            sqlFragment.append(getAttributeFragmentForDDL(attr, primaryKeyNames));

            if (i < objectMetadata.getAttributes().size() - 1) {

                sqlFragment.append(", ");
            }
            i++;
        }

        return sqlFragment.toString();
    }

    /**
     * Builds one column definition from the attribute's name, the string form of its data type, an
     * optional length, AUTOINCREMENT, NOT NULL and DEFAULT. For example, a non-nullable key column
     * title of type TEXT with length 50 gives "title TEXT(50)  NOT NULL".
     */
    private static String getAttributeFragmentForDDL(
            ObjectAttribute objectAttribute,
            List<String> primaryKeyNames) {

        String sqlFragment = "";

        sqlFragment += objectAttribute.getName() + " "
                + objectAttribute.getDataType();

        if (objectAttribute.getLength() > 0) {

            sqlFragment = sqlFragment + "(" + objectAttribute.getLength() + ") ";
        }

        if (objectAttribute.isAutoIncremented()) {
            sqlFragment += " AUTOINCREMENT";
        }

        // NOT NULL is emitted only for non-nullable attributes that are also primary key columns;
        // other non-nullable attributes get no constraint.
        if ((!objectAttribute.isNullable())
                && primaryKeyNames.contains(objectAttribute.getName())) {

            sqlFragment += " NOT NULL";
        }

        // The default value is appended as-is, without quoting, so it must already be a valid SQL
        // literal or expression.
        if ((objectAttribute.getDefaultValue() != null)
                && (!objectAttribute.getDefaultValue().isEmpty())) {

            sqlFragment += " DEFAULT " + objectAttribute.getDefaultValue();
        }

        return sqlFragment;
    }

    /**
     * A null key or an empty key list yields "", so no constraint is added. For keys ["a","b"],
     * the loop gives ", PRIMARY KEY(a, b)"; the closing parenthesis is written after the last name
     * instead of a separator.
     */
    private static String getPrimaryKeyClause(ObjectMetadata objectMetadata) {

        String sqlFragment = "";

        PrimaryKey primaryKey = objectMetadata.getPrimaryKey();

        if (primaryKey == null) {

            return sqlFragment;
        }

        int pkCount = primaryKey.getPrimaryKeyNamesList().size();

        if (pkCount == 0) {

            return sqlFragment;
        }

        sqlFragment = sqlFragment + ", PRIMARY KEY(";
        int i = 0;
        for (String primaryKeyName : primaryKey.getPrimaryKeyNamesList()) {

            sqlFragment = sqlFragment + primaryKeyName;

            if (i < pkCount - 1) {

                sqlFragment = sqlFragment + ", ";
            } else {

                sqlFragment = sqlFragment + ')';
            }
            i++;
        }

        return sqlFragment;

    }

    /**
     * Brackets each name as given, adding no table-type suffix. An empty list returns no
     * statements. Without IF EXISTS, SQLite reports an error when a table is missing.
     */
    public static List<String> getDropQueryForTables(List<String> tables) {
        List<String> dropQueries = new ArrayList<String>(32);
        if (tables.size() > 0) {
            for (String tablename :
                    tables) {
                dropQueries.add("DROP TABLE " + formattedTableName(tablename));
            }
        }
        return dropQueries;
    }

    public static String formattedTableName(String tablename) {
        return "[" + tablename + "]";
    }

    /**
     * Reads table names from SQLite's schema catalogue.
     */
    public static String getSQLQueryForListingAllTables() {
        return "SELECT name FROM sqlite_master WHERE type='table'";
    }

    /**
     * Each returned prefix ends with a space so the bracketed table name can follow it directly.
     * getSqlQuery compares against these exact strings.
     */
    private static String getQueryType(Action action) {

        String queryType = "";

        switch (action) {

            case CREATE: {

                queryType = "CREATE TABLE IF NOT EXISTS ";
                break;
            }

            case DELETE: {

                queryType = "DELETE FROM ";
                break;
            }

            case UPDATE: {

                queryType = "UPDATE ";
                break;
            }

            default: {

                throw new UnsupportedOperationException(
                        "There is no query type for the given action : " + action);
            }
        }

        return queryType;
    }

    /**
     * Doubles single quotes so a value can sit inside a single-quoted SQL literal; for example
     * O'Neil becomes O''Neil. A null value stays null.
     */
    private static String escapedValueFor(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * Builds "col='value'," for each non-null column value, then adds "konysynchashsum='sum';"
     * when a checksum exists. The final delete removes whichever of ',' or ';' came last. For
     * example, a=1, b=null and checksum h give "a='1',konysynchashsum='h' ". Some value or a
     * checksum must be present, because deleting from an empty builder throws.
     */
    public static String prepareColumnValuePartOfSQLQueryByColumnNames(
            SDKObjectRecord objectRecord, List<String> columnNames) {

        StringBuilder querySubstring = new StringBuilder("");
        for (String columnName : columnNames) {
            try {
                if (objectRecord.objectForKey(columnName) != null)
                    querySubstring.append(columnName).append("='").append(escapedValueFor(String.valueOf(objectRecord.objectForKey(columnName)))).append("',");
            } catch (RuntimeException e) {
                // A runtime failure while reading one column is logged, and that column is left
                // out instead of aborting the whole fragment.
                SyncLogger.getSharedInstance().logWarning(KSQueryGenerator.class.getName(), e.toString());
            }
        }

        // The checksum is not passed through escapedValueFor, unlike the column values.
        if (objectRecord.getRecordMetadata().getCheckSum() != null)
            querySubstring.append("konysynchashsum").append("='").append(objectRecord.getRecordMetadata().getCheckSum()).append("';");

        querySubstring.delete(querySubstring.length() - 1,
                querySubstring.length());
        querySubstring.append(' ');

        return querySubstring.toString();
    }

    /**
     * The table name is placed inside a quoted literal without escaping.
     */
    public static String getQueryForCheckingIfTableExists(String tableName) {
        return String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s';", tableName);
    }

    /**
     * Reads History rows whose change type is in the given action list and whose
     * replaysequencenumber is in (lastRSNOfPreviousBatch, lastRSNOfUploadPayload], oldest first,
     * up to batchSizeLimit. For example, bounds 10 and 50 with limit 20 give "...
     * replaysequencenumber > 10 and replaysequencenumber <= 50 ORDER BY replaysequencenumber ASC
     * LIMIT 20;".
     */
    public static String getQueryForReadingRecordsFromHistoryTableForFlatObject(
            SDKObject object, List<SDKObjectRecordAction> listOfActions, HashMap<String, Object> batchParams) {

        // The casts unbox Integer values; a missing key or a value of another type fails here.
        int lastRSNOfUploadPayload = (int) batchParams.get("lastRSNOfUploadPayload");
        int batchLimit = (int) batchParams.get("batchSizeLimit");
        int lastRSNOfPreviousBatch = (int) batchParams.get("lastRSNOfPreviousBatch");
        String historyTableName = getTableNameforSql(object.getMetadata(), TableType.History);
        StringBuilder whereCondition = new StringBuilder("konysyncchangetype IN (");
        // Action codes are joined with commas and without quotes. An empty action list gives "IN
        // ()".
        for (int i = 0; i < listOfActions.size(); i++) {
            whereCondition.append(listOfActions.get(i).getActionCode());
            if (i + 1 < listOfActions.size())
                whereCondition.append(',');
        }
        whereCondition.append(')');
        whereCondition.append(" and ");
        whereCondition.append("replaysequencenumber").append(" > ").append(lastRSNOfPreviousBatch)
                .append(" and ").append("replaysequencenumber").append(" <= ").append(lastRSNOfUploadPayload);

        String query =
                "SELECT * from " + historyTableName
                        + " where " + whereCondition + " ORDER BY " + "replaysequencenumber" + " ASC LIMIT "
                        + batchLimit + ";";
        return query;
    }

    /**
     * Selects History rows of the action's change type that are within the payload bound and not
     * yet taken. Each row's replaysequencenumber is compared with the earliest History row for the
     * same primary key that has a different change type. In normal mode the row must be earlier
     * (<). In pending mode it must be at or after it (>=). Each parent relationship adds a similar
     * comparison against the parent's earliest History row.
     */
    public static String getQueryForReadingRecordsFromHistoryTableOfRootParentObject(
            SDKObject object, SDKObjectRecordAction action, HashMap<String, Object> batchParams,
            boolean isGettingPendingRecords) {

        // The lookup holds replay sequence numbers already placed in a batch. Only keys flagged
        // true are excluded through NOT IN.
        SparseBooleanArray replaySequenceNumberLoopUp = (SparseBooleanArray) batchParams.get("replaySequenceNumberLookUpMap");
        int batchLimit = (int) batchParams.get("batchSizeLimit");
        int lastRSNOfUploadPayload = (int) batchParams.get("lastRSNOfUploadPayload");
        // The b alias is correlated with the outer alias a on every primary key column, so the
        // subquery's MIN covers only the current row's record.
        String[] joinAndGroupByCondition = getJoinConditionAndGroupByCondition(
                object.getMetadata().getPrimaryKey().getPrimaryKeyNamesList(), "b");
        String joiningCondition = joinAndGroupByCondition[0];
        String groupByCondition = joinAndGroupByCondition[1];

        String comparator = "<";
        String orAndJoiningCondition = "and";
        // In pending mode, each parent comparison is appended with "or" instead of "and", and the
        // comparator flips to ">=".
        if (isGettingPendingRecords) {
            comparator = ">=";
            orAndJoiningCondition = "or";
        }

        // The subquery negates the action codes joined by AND, while the outer query matches them
        // joined by OR. For update, the outer query therefore takes update and
        // dontTrackIntermediateUpdates rows, and the subquery looks only at other change types.
        String subQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " AND ", "!=", "b");
        String finalQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " OR ", "=", "a");

        String historyTableName = getTableNameforSql(object.getMetadata(), TableType.History);
        String subQuery = "SELECT MIN(" + "b" + '.' + "replaysequencenumber" + ") from " + historyTableName
                + " b" + " WHERE "
                + joiningCondition + " and " + subQueryChangeTypeCondition
                + " and " + "b" + '.' + "replaysequencenumber" + " <= " + lastRSNOfUploadPayload +
                " and " + "b" + '.' + "replaysequencenumber" + " NOT IN (" + commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp) + ')'
                + " GROUP BY " + groupByCondition;

        String queries[] = getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(object, batchParams);
        StringBuilder subQueryToCheckParentHistoryTables = new StringBuilder("");
        // An empty array, meaning no parent relationships, appends nothing.
        for (String query : queries) {
            subQueryToCheckParentHistoryTables.append(' ').append(orAndJoiningCondition).append(" a.")
                    .append("replaysequencenumber").append(comparator).append(" ifnull((").append(query)
                    .append("), ").append("9223372036854775807").append(')');
        }

        // 9223372036854775807 is the largest signed 64-bit integer. When the subquery finds no
        // row, ifnull makes "<" always true and ">=" always false. In normal mode that means rows
        // with no conflicting change are always taken.
        String finalQuery = "SELECT * from " + historyTableName + " a"
                + " where " + finalQueryChangeTypeCondition + " and " + "a" + '.' + "replaysequencenumber"
                + " <= " + lastRSNOfUploadPayload + " and " + "a" + '.' + "replaysequencenumber" + " NOT IN (" +
                commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp) + ')' + " and " + "a" + '.' + "replaysequencenumber"
                + ' ' + comparator + " ifnull((" + subQuery + "), " + "9223372036854775807" + ')' +
                subQueryToCheckParentHistoryTables + " ORDER BY " + "a" + '.' + "replaysequencenumber" + " ASC LIMIT " + batchLimit + ';';
        return finalQuery;
    }

    /**
     * Builds a bracketed condition on the given alias's change type. For example, action update
     * with " AND ", "!=" and "b" gives "(b.konysyncchangetype!=U AND b.konysyncchangetype!=D)",
     * where U and D are the action codes of update and dontTrackIntermediateUpdates. Any other
     * action gives a single term, and codes are written without quotes.
     */
    private static String buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(SDKObjectRecordAction action,
                                                                                      String stringToJoinConditionForUpdateOperation, String futureOperator, String tableName) {

        StringBuilder recordActionWhereCondition = new StringBuilder("");
        recordActionWhereCondition.append("(");

        recordActionWhereCondition = recordActionWhereCondition.append(tableName + ".konysyncchangetype");
        recordActionWhereCondition.append(futureOperator);
        recordActionWhereCondition.append(String.valueOf((action.getActionCode())));

        if (action == SDKObjectRecordAction.update) {
            recordActionWhereCondition = recordActionWhereCondition.append(stringToJoinConditionForUpdateOperation);
            recordActionWhereCondition = recordActionWhereCondition.append(tableName + ".konysyncchangetype");
            recordActionWhereCondition.append(futureOperator);
            recordActionWhereCondition.append(String.valueOf((SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode())));
        }
        recordActionWhereCondition.append(")");

        return recordActionWhereCondition.toString();
    }

    /**
     * Same selection as the root-parent query, but limited to child History rows whose
     * relationship target columns equal the parent record's source values, and with no LIMIT. It
     * throws code 2466 when the objects have no relationship and 2467 when the source and target
     * attribute counts differ.
     */
    public static String getQueryForReadingRelatedChildRecordsFromHistoryTable(
            SDKObject childObject, SDKObjectRecordAction action, SDKObjectRecord parentObjectRecord,
            HashMap<String, Object> batchParams, boolean isGettingPendingRecords) throws OfflineObjectsException {

        SparseBooleanArray replaySequenceNumberLoopUp = (SparseBooleanArray) batchParams.get("replaySequenceNumberLookUpMap");
        int lastRSNOfUploadPayload = (int) batchParams.get("lastRSNOfUploadPayload");
        List<Relationship> relationships = childObject.getMetadata().getParentRelationships();
        final Relationship parentChildRelationShip = MetadataUtils.getRelationshipObjectBetweenObjectsByName(
                relationships, parentObjectRecord.getParentObject().getName(), childObject.getName());
        if (parentChildRelationShip == null)
            throw new OfflineObjectsException(
                    2466, "OfflineObjectsError",
                    String.format("%s: %s", "No relationship between the given Offline Objects",
                            parentObjectRecord.getParentObject().getName() + "' and '" + childObject.getName()));

        // Number of source attributes and target attributes should match
        if (parentChildRelationShip.getSourceAttributes().size() != parentChildRelationShip
                .getTargetAttributes().size()) {
            throw new OfflineObjectsException(
                    2467,
                    "OfflineObjectsError",
                    "The number of source attributes and target attributes are not same in the given relationship");
        }

        String[] joinAndGroupByCondition = getJoinConditionAndGroupByCondition(
                childObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList(), "b");
        String joiningCondition = joinAndGroupByCondition[0];
        String groupByCondition = joinAndGroupByCondition[1];

        String comparator = "<";
        String orAndJoiningCondition = "and";
        if (isGettingPendingRecords) {
            comparator = ">=";
            orAndJoiningCondition = "or";
        }

        // The anonymous subclasses copy the relationship lists into local lists.
        List<ObjectAttribute> sourceAttributes = new ArrayList<ObjectAttribute>() {{
            addAll(parentChildRelationShip.getSourceAttributes());
        }};
        List<ObjectAttribute> targetAttributes = new ArrayList<ObjectAttribute>() {{
            addAll(parentChildRelationShip.getTargetAttributes());
        }};
        StringBuilder sourceTargetCondition = new StringBuilder("");
        for (int i = 0; i < sourceAttributes.size(); i++) {
            // Each parent source value must be non-null, because toString is called on it. For
            // example, a parent id=5 with child target parentId gives "a.[parentId]='5'".
            Object parentAttributeValue = parentObjectRecord.objectForKey(sourceAttributes.get(i).getName());
            sourceTargetCondition.append("a.[").append(targetAttributes.get(i).getName()).append("]=")
                    .append('\'').append(KSQueryGenerator.escapedValueFor(parentAttributeValue.toString())).append('\'');
            if (i + 1 < sourceAttributes.size()) {
                sourceTargetCondition.append(" and ");
            }
        }

        String childHistoryTableName = getTableNameforSql(childObject.getMetadata(), TableType.History);
        String subQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " AND ", "!=", "b");
        String finalQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " OR ", "=", "a");
        String subQuery = "SELECT MIN(" + "b" + '.' + "replaysequencenumber" + ") from " + childHistoryTableName
                + " b" + " WHERE "
                + joiningCondition + " and " + subQueryChangeTypeCondition
                + " and " + "b" + '.' + "replaysequencenumber" + " <= " + lastRSNOfUploadPayload +
                " and " + "b" + '.' + "replaysequencenumber" + " NOT IN (" + commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp) + ')'
                + " GROUP BY " + groupByCondition;

        String queries[] = getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(childObject, batchParams);
        StringBuilder subQueryToCheckParentHistoryTables = new StringBuilder("");
        for (String query : queries) {
            subQueryToCheckParentHistoryTables.append(' ').append(orAndJoiningCondition).append(" a.")
                    .append("replaysequencenumber").append(comparator).append(" ifnull((").append(query)
                    .append("), ").append("9223372036854775807").append(')');
        }

        // The comparator is written without a leading space, unlike the root query, which still
        // yields valid SQL such as "replaysequencenumber< ifnull(".
        String finalQuery = "SELECT * from " + childHistoryTableName + " a"
                + " where " + finalQueryChangeTypeCondition + " and " + sourceTargetCondition + " and " + "a" + '.' + "replaysequencenumber"
                + " <= " + lastRSNOfUploadPayload + " and " + "a" + '.' + "replaysequencenumber" + " NOT IN (" +
                commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp) + ')' + " and " + "a" + '.' + "replaysequencenumber"
                + comparator + " ifnull((" + subQuery + "), " + "9223372036854775807" + ')' +
                subQueryToCheckParentHistoryTables + " ORDER BY " + "a" + '.' + "replaysequencenumber" + " ASC;";
        return finalQuery;
    }

    /**
     * For keys [k1,k2] and alias b, it returns the join "b.[k1]=a.[k1] and b.[k2]=a.[k2]" and the
     * grouping "b.[k1],b.[k2]". The outer alias a is fixed, so callers must alias the outer table
     * as a.
     */
    private static String[] getJoinConditionAndGroupByCondition(List<String> primaryKeys, String subQueryTableName) {

        StringBuilder joiningCondition = new StringBuilder("");
        StringBuilder groupByCondition = new StringBuilder("");
        for (int i = 0; i < primaryKeys.size(); i++) {

            groupByCondition.append(subQueryTableName).append(".[").append(primaryKeys.get(i)).append(']');
            joiningCondition.append(subQueryTableName).append(".[").append(primaryKeys.get(i)).append("]=").append("a.[").append(primaryKeys.get(i)).append(']');
            if (i + 1 < primaryKeys.size()) {
                joiningCondition.append(" and ");
                groupByCondition.append(',');
            }
        }
        return new String[]{joiningCondition.toString(), groupByCondition.toString()};
    }

    /**
     * Only keys flagged true are kept, each single-quoted. For example, 3→true, 5→false and 8→true
     * give "'3','8'". No flagged keys gives "".
     */
    private static String commaSeparatedReplaySequenceNumber(SparseBooleanArray replaySequenceNumberLoopUp) {

        StringBuilder query = new StringBuilder("");
        for (int i = 0; i < replaySequenceNumberLoopUp.size(); i++) {
            int key = replaySequenceNumberLoopUp.keyAt(i);
            // get the flag stored under the key.
            boolean isSet = replaySequenceNumberLoopUp.get(key);
            if (isSet) {
                if (query.length() > 0) {
                    query.append(',');
                }
                query.append('\'').append(key).append('\'');
            }
        }
        return query.toString();
    }

    /**
     * Builds a SELECT on the parent table of the chosen type, matching the parent's source columns
     * to the child record's target values. Database exceptions from the builder are rethrown as
     * OfflineObjectsException with the same code, domain and message.
     */
    public static String getQueryForReadingRelatedParentRecordsFromMainTable(SDKObjectRecord objectRecord,
                                                                             SDKObject childObject, SDKObject parentObject, TableType tableTypeOfParentObject) throws OfflineObjectsException {

        List<Relationship> relationships = childObject.getMetadata().getParentRelationships();
        final Relationship parentChildRelationShip = MetadataUtils.getRelationshipObjectBetweenObjectsByName(
                relationships, parentObject.getName(), childObject.getName());
        if (parentChildRelationShip == null) {


            throw new OfflineObjectsException(2466,
                    "OfflineObjectsError",
                    String.format("%s: %s", "No relationship between the given Offline Objects",
                            parentObject.getName() + "' and '" + childObject.getName()));
        }

        // Number of source attributes and target attributes should match
        if (parentChildRelationShip.getSourceAttributes().size() != parentChildRelationShip
                .getTargetAttributes().size()) {
            throw new OfflineObjectsException(
                    2467,
                    "OfflineObjectsError", "The number of source attributes and target attributes are not same in the given relationship");
        }

        String whereCondition = "";
		final Relationship key1 = parentChildRelationShip;
		// The lists are passed in swapped order: values are read from the child record by target
		// attribute names, and column names come from the parent's source attributes. For example,
		// source id and target parentId=5 give "id='5'".
		whereCondition += KSQueryGenerator
				.sourceAttributeEqualsTargetAttributeCondition(
						new ArrayList<ObjectAttribute>() {
							{
								addAll(key1.getTargetAttributes());
							}
						},
						new ArrayList<ObjectAttribute>() {
							{
								addAll(key1.getSourceAttributes());
							}
						}, objectRecord);

		try {
			return new KSQueryBuilder(
					KSSQLQueryType.Select,
					getTableNameforSql(parentObject.getMetadata(),
							tableTypeOfParentObject)).addWhereCondition(
					whereCondition).build();
		} catch (SQLiteDatabaseException e) {
			// Keeps the original exception as the cause, so callers can inspect the underlying
			// database failure.
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(),
					e.getMessage(), e);
		}
    }

    /**
     * Returns one correlated subquery per parent relationship, in the order of
     * getParentRelationships. Each gives the smallest replay number in that parent's History table
     * among rows joined to the outer row a through the relationship, within the payload bound and
     * not yet taken. An object with no parents gets an empty array.
     */
    private static String[] getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(SDKObject childObject, HashMap<String, Object> batchParams) {

        SparseBooleanArray replaySequenceNumberLoopUp = (SparseBooleanArray) batchParams.get("replaySequenceNumberLookUpMap");
        int lastRSNOfUploadPayload = (int) batchParams.get("lastRSNOfUploadPayload");
        List<Relationship> parentRelations = childObject.getMetadata().getParentRelationships();
        String[] queries = new String[parentRelations.size()];
        int index = 0;
        for (Relationship parentRelation : parentRelations) {

            // The parent History table is aliased with its own bracketed name, giving "FROM
            // [P_HISTORY] [P_HISTORY]", so column references reuse that name.
            String parentTableName = KSQueryGenerator.getTableNameforSql(parentRelation.getSourceObject(), TableType.History);
            ArrayList<ObjectAttribute> sourceAttributes = new ArrayList<>(parentRelation.getSourceAttributes());
            ArrayList<ObjectAttribute> targetAttributes = new ArrayList<>(parentRelation.getTargetAttributes());
            StringBuilder joiningCondition = new StringBuilder("");
            // Source and target lists are paired by index, so the target list must be at least as
            // long as the source list.
            for (int i = 0; i < sourceAttributes.size(); i++) {

                ObjectAttribute sourceAttribute = sourceAttributes.get(i);
                ObjectAttribute targetAttribute = targetAttributes.get(i);
                joiningCondition.append("a.[").append(targetAttribute.getName()).append("]=").append(parentTableName).append(".[").append(sourceAttribute.getName()).append(']');
                if (i + 1 < sourceAttributes.size()) {
                    joiningCondition.append(" and ");
                }
            }

            StringBuilder groupByCondition = new StringBuilder("");
            List<String> parentPrimaryKeys = parentRelation.getSourceObject().getPrimaryKey().getPrimaryKeyNamesList();
            for (int j = 0; j < parentPrimaryKeys.size(); j++) {
                groupByCondition.append(parentTableName).append(".[").append(parentPrimaryKeys.get(j)).append(']');
                if (j + 1 < parentPrimaryKeys.size()) {
                    groupByCondition.append(',');
                }
            }
            String selfReferencingPkCondition = "";
            // When the object relates to itself, the outer row's own History entry would otherwise
            // be counted as its parent's change, so that row is excluded by replay number.
            if (childObject.getName().equalsIgnoreCase(parentRelation.getSourceObject().getName())) {
                selfReferencingPkCondition = new StringBuilder()
                        .append(" and a.").append("replaysequencenumber")
                        .append(" != ").append(parentTableName).append('.').append("replaysequencenumber").append(" and ")
                        .append(parentTableName).append('.').append("replaysequencenumber").append(" <= ").append(lastRSNOfUploadPayload).toString();
            }
            String query = new StringBuilder("SELECT MIN(")
                    .append(parentTableName).append('.').append("replaysequencenumber").append(") from ")
                    .append(parentTableName).append(' ').append(parentTableName).append(" WHERE ").append(joiningCondition)
                    .append(" and ").append(parentTableName).append('.').append("replaysequencenumber").append(" <= ").append(lastRSNOfUploadPayload)
                    .append(" and ").append(parentTableName).append('.').append("replaysequencenumber").append(" NOT IN (").append(commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp)).append(')')
                    .append(selfReferencingPkCondition)
                    .append(" GROUP BY ")
                    .append(groupByCondition).toString();

            queries[index++] = query;
        }
        return queries;
    }

    /**
     * Reads values from the record using names from the first list and writes column names from
     * the second list, pairing by index. Values are quoted and escaped. A null value becomes the
     * text 'null' through String.valueOf, and names are not bracketed.
     */
    private static String
    sourceAttributeEqualsTargetAttributeCondition(
            List<ObjectAttribute> sourceAttributes,
            List<ObjectAttribute> targetAttributes, SDKObjectRecord objectRecord) {
        StringBuilder query = new StringBuilder("");
        for (int i = 0; i < sourceAttributes.size(); i++) {
            Object parentAttributeValue = objectRecord.objectForKey(sourceAttributes.get(i).getName());
            query.append(targetAttributes.get(i).getName()).append('=').append('\'')
                    .append(escapedValueFor(String.valueOf(parentAttributeValue))).append('\'');
            if (i + 1 < sourceAttributes.size())
                query.append(" and ");
        }
        return query.toString();
    }

    /**
     * Builds "k='v' AND konysyncchangetype NOT IN ('...') AND replaysequencenumber<op><rowId>".
     * For example, {id:7}, rowId 12 and ">" end with "replaysequencenumber>12". A null or empty
     * key map returns "".
     */
    public static String buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(
            Map<String, Object> primaryKeyValuePair, int rowId, String operator) {
        String query = "";
        if (primaryKeyValuePair != null && primaryKeyValuePair.size() > 0) {
            String joinType = "AND";
            query = buildWhereConditionForColumnsWithDataAndJoinType(primaryKeyValuePair, joinType);

            // Building the sql query to get record for the given primary keys
            query += joinType;
            query += String.format(" %s %s (%s) %s ", "konysyncchangetype", "NOT IN",
                    "'" + MarkForUploadUtils.getDefferedActionCodesAsString() + "'", joinType);
            query += "replaysequencenumber" + operator + rowId;
        }
        return query;
    }

    /**
     * Each entry adds "col='value' AND ". The final "' AND "-style separator, the join word's
     * length plus two characters, is then cut. For example, {a:1,b:x} with "AND" gives "a='1' AND
     * b='x'". Term order follows the map's iteration order. An empty map returns "".
     */
    public static String buildWhereConditionForColumnsWithDataAndJoinType(
            Map<String, Object> columNameAndValuesMap, String joinType) {
        StringBuilder queryWithAppendingGivenOperation = new StringBuilder("");
        for (Map.Entry<String, Object> stringObjectEntry : columNameAndValuesMap.entrySet()) {
            queryWithAppendingGivenOperation.append(stringObjectEntry.getKey()).append('=').append('\'')
                    .append(escapedValueFor(String.valueOf(stringObjectEntry.getValue()))).append('\'').append(' ').append(joinType).append(' ');
        }
        int operatorLength = joinType.length() + 2;
        int queryLength = queryWithAppendingGivenOperation.length();
        if (queryLength > operatorLength) {
            queryWithAppendingGivenOperation.delete(queryLength - operatorLength, queryLength);
        }
        return queryWithAppendingGivenOperation.toString();
    }

    /**
     * A null condition leaves the WHERE out and counts every row.
     */
    public static String getQueryForGettingTheNumberOfRowsInATable(String tableName, String whereCondition) {
        String finalQuery = "select count(*) as recordCount from " + tableName;
        if (whereCondition != null) {
            finalQuery += (" where " + whereCondition);
        }
        return finalQuery + ";";
    }

    /**
     * Chooses the builder by record action. partialupdate and update share the update path, and
     * any other action throws code 2460.
     */
    public static KSPreparedStatement getPreparedStatementToPerformActionOnMainTable(
            SDKObjectRecord objectRecord, Map<String, Object> primaryKeyValuePair) throws OfflineObjectsException {

        KSPreparedStatement sqLitePreparedStatement;

        switch (objectRecord.getAction()) {
            case create:
                sqLitePreparedStatement = getPreparedStatementForCreate(objectRecord);
                break;
            case delete:
                sqLitePreparedStatement = getPreparedStatementForDelete(objectRecord);
                break;
            case partialupdate:
            case update:
                sqLitePreparedStatement = getPreparedStatementForUpdate(objectRecord, primaryKeyValuePair);
                break;
            default:
                // any other record action cannot be handled here
                throw new OfflineObjectsException(2460,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error has occurred in the sync layer",
                                "Invalid action type for a record, cannot be handled"));
        }
        return sqLitePreparedStatement;
    }

    /**
     * Puts the record checksum under konysynchashsum into the map returned by getData, so the
     * insert or update also writes that column.
     */
    private static HashMap<String, Object> addCheckSumForRecordData(SDKObjectRecord objectRecord) {
        HashMap<String, Object> recordValues = objectRecord.getData();
        recordValues.put("konysynchashsum", objectRecord.getRecordMetadata().getCheckSum());
        return recordValues;
    }

    /**
     * The factory builder is keyed by the unbracketed fully qualified name. CommonUtils orders the
     * record data, including the checksum, using the object's metadata.
     */
    private static KSPreparedStatement getPreparedStatementForCreate(SDKObjectRecord objectRecord)
            throws OfflineObjectsException {
        KSBasePreparedStatementBuilder KSBasePreparedStatementBuilder = KSPreparedStatementBuilderFactory.
                getPreparedStatementForTableName(objectRecord.getParentObject().getMetadata().getFullyQualifiedName(),
                        KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);

        ArrayList<LinkedHashMap<String, Object>> columnValuePairs = CommonUtils.convertToOrderedKeyValuePairs(addCheckSumForRecordData(objectRecord),
                objectRecord.getParentObject().getMetadata());

        return KSBasePreparedStatementBuilder.
                addInsertValuesMap(columnValuePairs).build();
    }

    /**
     * The WHERE map holds only the record's own primary key values, taken from its current data.
     */
    private static KSPreparedStatement getPreparedStatementForDelete(SDKObjectRecord objectRecord)
            throws OfflineObjectsException {
        KSBasePreparedStatementBuilder KSBasePreparedStatementBuilder = KSPreparedStatementBuilderFactory.
                getPreparedStatementForTableName(objectRecord.getParentObject().getMetadata().getFullyQualifiedName(),
                        KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);

        ArrayList<LinkedHashMap<String, Object>> WhereConditionMap = CommonUtils.convertToOrderedKeyValuePairs(
                objectRecord.getPrimaryKeyValueMapOfRecord(objectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList()),
                objectRecord.getParentObject().getMetadata());

        return KSBasePreparedStatementBuilder.
                addWhereConditionMap(WhereConditionMap).build();
    }

    /**
     * The SET columns come from the record data plus the checksum. The WHERE columns come from the
     * caller's primaryKeyValuePair rather than from the record, so the caller decides which row is
     * matched.
     */
    private static KSPreparedStatement getPreparedStatementForUpdate(SDKObjectRecord objectRecord, Map<String, Object> primaryKeyValuePair)
            throws OfflineObjectsException {
        KSBasePreparedStatementBuilder KSBasePreparedStatementBuilder = KSPreparedStatementBuilderFactory.
                getPreparedStatementForTableName(objectRecord.getParentObject().getMetadata().getFullyQualifiedName(),
                        KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

        ArrayList<LinkedHashMap<String, Object>> updateColumnsMap = CommonUtils.convertToOrderedKeyValuePairs(addCheckSumForRecordData(objectRecord),
                objectRecord.getParentObject().getMetadata());
        ArrayList<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs(
                primaryKeyValuePair, objectRecord.getParentObject().getMetadata());

        return KSBasePreparedStatementBuilder.
                addUpdateColumnsMap(updateColumnsMap).addWhereConditionMap(whereConditionMap).build();
    }

    /**
     * Pairs the lists by index and renames each source table to its target, bracketing both names.
     * Pairs with a null or empty name on either side are skipped. targetTables must be at least as
     * long as sourceTables. For example, (A, B) gives "ALTER TABLE [A] RENAME TO [B]".
     */
    public static List<String> getAlterQueries(List<String> sourceTables, List<String> targetTables) {

        SyncLogger.getSharedInstance().logInfo(TAG, "preparing alter queries with source tables " + sourceTables
                + " and target tables " + targetTables);
        List<String> alterQueries = new ArrayList<>(32);
        for (int i = 0; i < sourceTables.size(); i++) {

            String sourceTable = sourceTables.get(i);
            String targetTable = targetTables.get(i);

            if (CommonUtils.isNullOrEmptyString(sourceTable) ||
                    CommonUtils.isNullOrEmptyString(targetTable)) {
                continue;
            }

            String alterQuery = "ALTER TABLE ";
            alterQuery += "[" + sourceTable + "]";
            alterQuery += " RENAME TO ";
            alterQuery += "[" + targetTable + "]";

            alterQueries.add(alterQuery);
        }

        SyncLogger.getSharedInstance().logDebug(TAG, "returning alter queries " + alterQueries);
        return alterQueries;
    }

    /**
     * Builds one UPDATE that maps each old value of a column to a new value with a CASE
     * expression. For example, table T, column c, old [a,b] and new [x,y] give "UPDATE T SET c =
     * CASE c WHEN 'a' THEN 'x' WHEN 'b' THEN 'y' END WHERE c IN('a', 'b');". Invalid input returns
     * "".
     */
    public static String getUpdateQueryOnMultipleRows(String tableName, String columnName,
                                                      List<String> whereConditionColumnValues, List<String> updatedColumnValues) {

        SyncLogger.getSharedInstance().logDebug(TAG, "preparing update query on multiple rows with tablename " + tableName
                + " column name " + columnName + " column values " + whereConditionColumnValues
                + " update values " + updatedColumnValues);

        StringBuilder updateQuery = new StringBuilder("");

        if (CommonUtils.isNullOrEmptyString(tableName)) {
            SyncLogger.getSharedInstance().logInfo(TAG, "table name " + tableName + " is empty");
            return updateQuery.toString();
        }

        if (CommonUtils.isNullOrEmptyString(columnName)) {
            SyncLogger.getSharedInstance().logInfo(TAG, "column name " + columnName + " is empty");
            return updateQuery.toString();
        }

        // Empty lists are logged and rejected here, but null lists reach the silent check below,
        // so each case still returns "".
        if (whereConditionColumnValues != null && whereConditionColumnValues.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "column values " + whereConditionColumnValues
                    + " are empty");
            return updateQuery.toString();
        }

        if (updatedColumnValues != null && updatedColumnValues.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "update values " + updatedColumnValues
                    + " are empty");
            return updateQuery.toString();
        }

        if (whereConditionColumnValues == null || updatedColumnValues == null) {
            return updateQuery.toString();
        }

        if (whereConditionColumnValues.size() != updatedColumnValues.size()) {
            SyncLogger.getSharedInstance().logInfo(TAG, "size mismatch in column values and update values" +
                    " : column values size " + whereConditionColumnValues.size() + " update values size " + updatedColumnValues.size());
            return updateQuery.toString();
        }

        StringBuilder setClause = new StringBuilder("");
        StringBuilder columnValuesAsString = new StringBuilder("");


        for (int i = 0; i < whereConditionColumnValues.size(); i++) {

            String columnValue = whereConditionColumnValues.get(i);
            String updateValue = updatedColumnValues.get(i);

            // A pair with an empty old or new value is skipped entirely, so it appears in neither
            // the CASE nor the IN list. The values are inserted unescaped.
            if (CommonUtils.isNullOrEmptyString(columnValue) || CommonUtils.isNullOrEmptyString(updateValue)) {
                continue;
            }

            setClause.append("WHEN").append(" '").append(columnValue).append("' ").append("THEN").append(" '").append(updateValue).append("' ");
            if (columnValuesAsString.length() > 0) {
                columnValuesAsString.append(", ");
            }
            columnValuesAsString.append('\'');
            columnValuesAsString.append(columnValue);
            columnValuesAsString.append('\'');

        }

        // If every pair was skipped, no statement is built and "" is returned.
        if (!CommonUtils.isNullOrEmptyString(setClause.toString())) {
            String whereClause = "WHERE " + columnName + " IN";
            whereClause += "(" + columnValuesAsString + ");";
            String setClauseStart = " SET " + columnName + " = CASE " + columnName + " ";
            String setClauseEnd = "END ";
            updateQuery.append("UPDATE ").append(tableName).
                    append(setClauseStart).append(setClause).append(setClauseEnd).append(whereClause);

        }

        return updateQuery.toString();
    }

    /**
     * Writes the schema version as text under the key dbschemaversion. For example, version 3
     * gives "... VALUES  ('dbschemaversion', '3' );".
     */
    public static String getDatabaseSchemaVersionUpdateQuery(int updatedVersion) {

        return "INSERT OR REPLACE INTO [konysyncPROPERTIES] ('key', 'value') "
                + " VALUES "
                + " ('dbschemaversion', '"
                + updatedVersion
                + "' );";
    }

    /**
     * Expects a map stored under "primaryKeys" and ANDs its equality terms with a change type of
     * either deferedAndDontTrackIntermediateUpdates or dontTrackIntermediateUpdates. For example,
     * {id:7} gives "id='7' AND (konysyncchangetype = '...' OR ...)". A missing "primaryKeys" entry
     * makes putAll throw.
     */
    public static String whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(
            Map<String, Object> whereClauseInfo) {

        Map<String, Object> columnNameValueMap = new HashMap<String, Object>();
        columnNameValueMap.putAll((Map<String, ?>) whereClauseInfo.get("primaryKeys"));

        String whereCondition = KSQueryGenerator.buildWhereConditionForColumnsWithDataAndJoinType(
                columnNameValueMap, "AND");
        whereCondition += " AND (" + "konysyncchangetype" + " = '" + SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates.getActionCode() + "'"
                + " OR " + "konysyncchangetype" + " = '" + SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode() + "')";
        return whereCondition;
    }
}
