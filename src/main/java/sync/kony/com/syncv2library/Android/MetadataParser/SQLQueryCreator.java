/*
 * Builds the SQL text that the offline sync layer runs against its local SQLite store. It covers
 * three kinds of statement: table DDL from object metadata, data statements for records grouped by
 * action, and statements for the meta-info, metadata and delta-context bookkeeping tables. Records
 * flow through getSQLDataQueriesForObject into getSQLDataBulkQueriesForRecords. That method splits
 * each action group into chunks of at most 500, and the per-action builders then share helpers for
 * column lists, quoted values and primary-key WHERE conditions. Most values are inlined as
 * single-quoted literals with embedded quotes doubled. Delta-context statements are built instead
 * through prepared statement builders. All members are static, and the only shared field is the
 * log tag.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SQLQueryCreator {
	/**
	 * Prefixed to the method name when prepareWhereClauseForUpdationOfPksForRecord logs a fatal
	 * message.
	 */
	private static final String TAG = SQLQueryCreator.class.getName();
	
    /** create query/Delete query
     *
     * @param metadata meatada for sql query creation
     * @param tableType
     * @return Create/Delete statement
     */
	public static String getSqlQuery(ObjectMetadata metadata, TableType tableType) {
        // Delegates with isTemp false, so the table name never gets the "_temp" suffix.
        return getSqlQuery(metadata, tableType, false);
	}

    /**
     * Builds one DDL or delete statement from the metadata action. For CREATE on an Original table
     * of object "svc.Order", the result is "CREATE TABLE IF NOT EXISTS [svc.Order_ORIGINAL] ("
     * followed by the attribute columns, the sync columns, ", PRIMARY KEY(...)" and ");". For
     * DELETE the result is "DELETE FROM [svc.Order_ORIGINAL];". UPDATE throws
     * UnsupportedOperationException, and getQueryType throws for any other action.
     */
    public static String getSqlQuery(ObjectMetadata metadata, TableType tableType, boolean isTemp) {
        StringBuilder sql =  new StringBuilder("");

        String queryType = getQueryType(metadata.getAction());
        sql.append(queryType);

        sql.append(getTableNameforSql(metadata, tableType, isTemp));
        // The branch is chosen by comparing the prefix string returned by getQueryType, so these
        // literals must stay identical to the ones in that switch.
        if (queryType.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")){ 	// for create table statement adding all attributes with length, datatypes and constraints
            sql.append(" (");
            sql.append(getAllAttributesFragmentForDDL(metadata, tableType));
            sql.append(KSQueryGenerator.generateSyncSpecificAttributesFragment(tableType));
            // Only Main and Original tables get a primary key constraint. Other table types are
            // created without one.
            if(tableType == TableType.Main || tableType == TableType.Original) {
                sql.append(getPrimaryKeyClause(metadata));
            }
            sql.append(");");

        } else if (queryType.equalsIgnoreCase("DELETE FROM ")){ // for delete query, adding ";" at the end
            sql.append(";");
        } else if (queryType.equalsIgnoreCase("UPDATE ")){
            throw new UnsupportedOperationException("UPDATE is unsupported operation in DDL Queries");
        }

        return sql.toString();
    }

    private static String getTableNameforSql(ObjectMetadata metadata, TableType tableType) {
        return getTableNameforSql(metadata, tableType, false);
    }

    /**
     * Assembles "[" + fully qualified name + optional "_temp" + optional "_" + upper-cased enum
     * name + "]". With name "svc.Order", isTemp true and Original, this gives
     * "[svc.Order_temp_ORIGINAL]". With Main and isTemp false it gives "[svc.Order]".
     */
    public static String getTableNameforSql(ObjectMetadata metadata, TableType tableType, boolean isTemp) {
        StringBuilder name = new StringBuilder("[");
        name.append(metadata.getFullyQualifiedName());

        if(isTemp){
            name.append("_temp");
        }

        if (tableType != TableType.Main) {
            name.append("_");
            name.append(tableType.name().toUpperCase());
        }

        name.append("]");
        return name.toString();
    }

    /**
     * Joins the per-attribute column definitions with ", ", using the counter so no separator
     * follows the last one. For Main and Original tables it then appends one blob-reference column
     * per binary attribute, each preceded by ", ".
     */
    private static String getAllAttributesFragmentForDDL(ObjectMetadata metadata, TableType tableType) {
        int countAttributes = 0;
        StringBuilder attributesFragment = new StringBuilder("");
        PrimaryKey primayKeys = metadata.getPrimaryKey();
        List<String> primaryKeyNames = primayKeys.getPrimaryKeyNamesList();
        for (ObjectAttribute attr: metadata.getAttributes().values()) {
            attributesFragment.append(getAttributeFragmentForDDL(attr, primaryKeyNames));
            if (countAttributes < metadata.getAttributes().size() - 1) {
                attributesFragment.append(", ");
            }
            countAttributes++;
        }
        if(tableType == TableType.Main || tableType == TableType.Original) {
            HashMap<String, ObjectAttribute> binaryAttributesMap = metadata.getBinaryAttributes();
            for(ObjectAttribute attribute : binaryAttributesMap.values()){
                attributesFragment.append(", ");
                attributesFragment.append(getKonyBlobRefIdAttributeFragmentForDDL(attribute));
            }
        }
        return attributesFragment.toString();
    }

    /**
     * Produces a column definition such as "id TEXT(50)  NOT NULL DEFAULT 0". The doubled space
     * comes from the ") " after the length followed by " NOT NULL". The name is passed through the
     * SQLite keyword escaping, and the length part appears only when the length is positive.
     */
    public static String getAttributeFragmentForDDL(ObjectAttribute attribute, List<String> primaryKeyNames) {
        StringBuilder fragment = new StringBuilder();
        fragment.append(CommonUtils.escapeSQLiteKeywordsFromString(attribute.getName())).append(" ").append(attribute.getDataType());

        if (attribute.getLength() > 0) {
            fragment.append("(").append(attribute.getLength()).append(") ");
        }
        if (attribute.isAutoIncremented()) {
            fragment.append(" AUTOINCREMENT");
        }
        // NOT NULL is emitted only when the attribute is both non-nullable and one of the primary
        // key names. Non-nullable columns that are not keys get no constraint.
        if (!attribute.isNullable() && primaryKeyNames.contains(attribute.getName())) {
            fragment.append(" NOT NULL");
        }
        // The default value is appended verbatim without quoting or escaping, so the metadata must
        // carry it in SQL literal form.
        if (attribute.getDefaultValue() != null && !attribute.getDefaultValue().isEmpty()) {
            fragment.append(" DEFAULT ").append(attribute.getDefaultValue());
        }

        return fragment.toString();
    }

    /**
     * For binary attribute "photo", this builds "konyBlobId_photo INTEGER REFERENCES
     * [konysyncBLOBMANAGER](id)", with the name passed through keyword escaping. The column links
     * the row to an entry in the blob manager table.
     */
    private static String getKonyBlobRefIdAttributeFragmentForDDL(ObjectAttribute binaryAttribute){
        StringBuilder fragment = new StringBuilder();
        fragment.append(CommonUtils.escapeSQLiteKeywordsFromString(getKonyBlobIdRefAttributeNameForBinaryAttribute(binaryAttribute.getName())))
                .append(" ").append(ObjectAttributeDataType.INTEGER)
                .append(" REFERENCES [konysyncBLOBMANAGER](id)");
        return fragment.toString();
    }

    private static String getKonyBlobIdRefAttributeNameForBinaryAttribute(String attributeName){
        StringBuilder name = new StringBuilder();
        name.append("konyBlobId_").append(attributeName);
        return name.toString();
    }

    /**
     * Returns "" when there is no primary key or its name list is null or empty. Otherwise it
     * returns ", PRIMARY KEY(a, b)". The leading comma relies on column definitions having been
     * written before it.
     */
    private static String getPrimaryKeyClause(ObjectMetadata metadata) {

        StringBuilder primaryKeySubFrag = new StringBuilder();
        PrimaryKey primaryKey = metadata.getPrimaryKey();

        if (primaryKey == null) {
            return "";
        }

        List<String> primaryKeyNamelist = primaryKey.getPrimaryKeyNamesList();
        if (primaryKeyNamelist != null && primaryKeyNamelist.size() != 0) {
            primaryKeySubFrag.append(", PRIMARY KEY(");

            // startPt counts the separators still owed. For keys [a, b] it starts at 1, so "a" is
            // followed by ", ". It then reaches 0, so "b" is followed by the closing parenthesis.
            int N = primaryKeyNamelist.size();
            int startPt = N - 1;

            for (String pk : primaryKeyNamelist) {
                primaryKeySubFrag.append(CommonUtils.escapeSQLiteKeywordsFromString(pk));
                if (startPt > 0) {
                    primaryKeySubFrag.append(", ");
                    startPt--;
                } else {
                    // closing parathesis
                    primaryKeySubFrag.append(')');
                }
            }

            return primaryKeySubFrag.toString();
        }
        else {
            return "";
        }
    }

    /**
     * Maps the metadata action to a statement prefix ending in a space, so the table name can be
     * appended directly.
     */
    private static String getQueryType(Action action) {

        switch (action) {
            case CREATE:
                return "CREATE TABLE IF NOT EXISTS ";
            case DELETE:
                return "DELETE FROM ";
            case UPDATE:
                return "UPDATE ";
            default:
                throw new UnsupportedOperationException("There is no query type for the given action : " + action);
        }
    }

	/**
	 *  Common interface to fetch SQL query/queries for a particular record
	 * 
	 * @param record
	 * @return Data Query
	 */
	public static String getSQLDataQueryForRecord(SDKObjectRecord record) {
		// Stays null for any action not handled below, and callers receive null in that case.
		String query = null;

		switch (record.getAction()) {
		case create:
			query = getCreateQueryForRecord(record);
			break;
		case partialupdate:
			query = getPartialUpdateQueryForRecord(record);
			break;
		case update:
			query = getUpdateQueryForRecord(record);
			break;
		case delete:
			query = getDeleteQueryForRecord(record);
			break;
		default:
			break;
		}

		return query;
	}
	/**
	 * 
	 * Common interface to fetch SQL query/queries for list of records 
	 * 
	 * @param records
	 * @return
	 */
	private static List<String> getSQLDataBulkQueriesForRecords(List<SDKObjectRecord> records,
                                                                boolean forUploadSuccessObjects) {
		
		// The whole list is built with the action of its first record, so the caller must pass
		// records grouped by a single action. Create, update and delete yield one statement per
		// chunk of up to 500 records. Partial update yields one statement per record. An empty
		// list or an unhandled action returns null.
		List<String> queries = null;
		if (records.size() > 0) {
            // Chunks are computed before the switch, but the partialupdate branch ignores them and
            // works on the full list.
            List<List<SDKObjectRecord>> chunks = getChunks(records);

			switch (records.get(0).getAction()) {
			case create:
                queries = new ArrayList<>(32);
                for(List<SDKObjectRecord> chunk: chunks) {
                    queries.add(getBulkCreateQueryForRecords(chunk));
                }
				break;
			case partialupdate:
                queries = getBulkPartialUpdateQueryForRecords(records);
				break;
			case update:
                queries = new ArrayList<>(32);
                for(List<SDKObjectRecord> chunk: chunks) {
                    // forUploadSuccessObjects switches each chunk from one INSERT OR REPLACE to a
                    // string of per-record UPDATE statements.
                    queries.add(getBulkUpdateQueryForRecords(chunk, forUploadSuccessObjects));
                }
				break;
			case delete:
                queries = new ArrayList<>(32);
                for(List<SDKObjectRecord> chunk: chunks) {
                    queries.add(getBulkDeleteQueryForRecords(chunk));
                }
				break;
			default:
				break;
			}
		}

        // The result is null exactly when no branch assigned a list.
        List<String> returnQueries = null;
        if(queries != null){
            returnQueries = queries;
        }
		return returnQueries;
	}

    /**
     * Splits the list into consecutive slices of 500. For 1200 records the loop yields [0,500) and
     * [500,1000), and the tail adds [1000,1200). The slices are subList views of the input, so the
     * input must not be structurally modified while they are in use.
     */
    private static List<List<SDKObjectRecord>> getChunks(List<SDKObjectRecord> records){
        int remainingRecordsCount = records.size();
        int startIndex = 0;

        List<List<SDKObjectRecord>> chunks = new ArrayList<>(32);
        while (remainingRecordsCount >= 500){
            int endIndex = startIndex + 500;
            chunks.add(records.subList(startIndex, endIndex));
            startIndex = endIndex;
            remainingRecordsCount -= 500;
        }

        // The startIndex test is what skips an empty tail. With exactly 1000 records, startIndex
        // equals the size after the loop, so no third chunk is added. An empty input returns an
        // empty list.
        if(remainingRecordsCount >= 0 && startIndex < records.size()){
            int endIndex = startIndex + remainingRecordsCount;
            chunks.add(records.subList(startIndex, endIndex));
        }

        return chunks;
    }

	/**
	 * Common interface to fetch SQL query/queries for a particular object
	 * 
	 * @param object
	 * @return List of queries
	 */
	public static List<String> getSQLDataQueriesForObject(SDKObject object, boolean forUploadSuccessObjects) throws OfflineObjectsException {

        // Collects statements for every action group of the object, in the iteration order of the
        // map returned by getClassifiedRecordsWithAction.
        List<String> statementStrings = new ArrayList<>(32);

		Map<SDKObjectRecordAction, List<SDKObjectRecord>> classifiedRecords = object.getClassifiedRecordsWithAction();
		for (List<SDKObjectRecord> records: classifiedRecords.values()) {
            if (records.size() > 0) {
                // Queries are built from the list this helper returns rather than from the
                // original group.
                records = KSSyncDatabaseHelper.saveRecordsWithPendingEditsFromDownloadResponseIntoOriginalTable(records);
                List<String> queryList = getSQLDataBulkQueriesForRecords(records, forUploadSuccessObjects);
                // Null results, for an unhandled action, are skipped.
                if (queryList != null) {
                    statementStrings.addAll(queryList);
                }
            }
		}
		return statementStrings;
	}
	
	/*
	 * Helper methods
	 * 
	 * 
	 *******************************************************************************
	 *******************************************************************************
	 ******************************************************************************/
	/*
	 * Private methods for Record Related queries
	 * 
	 * 
	 *******************************************************************************
	 ******************************************************************************/
    private static String getCreateQueryForRecord(SDKObjectRecord record){
        // Wraps the record in a one-element list so single and bulk inserts share the Main-table
        // INSERT path.
        return getBulkCreateQueryForRecords(Collections.singletonList(record));
    }
	private static String getPartialUpdateQueryForRecord(SDKObjectRecord record){
        return getPartialUpdateQueryForRecord(record, TableType.Main);
    }
    /**
     * Produces "UPDATE <table>  SET col = 'v',...,konysynchashsum = 'c' WHERE pk = 'k';". Only
     * columns with non-null values are written, so other columns keep their stored contents.
     */
    private static String getPartialUpdateQueryForRecord(SDKObjectRecord record, TableType tableType) {

        StringBuilder query = new StringBuilder("");
        String tableName = record.getParentObject().getTableNameForTableType(tableType);

        query.append("UPDATE ");
        query.append(tableName);
        query.append(' ').append(partialUpdateQuerySubstringForRecord(record));

        query.append(" WHERE ").append(whereConditionForRecord(record));
        query.append(';');
        return query.toString();
    }

	/**
	 * false selects the INSERT OR REPLACE form rather than per-record UPDATE statements.
	 */
	private static String getUpdateQueryForRecord(SDKObjectRecord record){
        return getBulkUpdateQueryForRecords(Collections.singletonList(record), false);
    }

	private static String getDeleteQueryForRecord(SDKObjectRecord record){
        return getBulkDeleteQueryForRecords(Collections.singletonList(record));
    }

	/*
	 * Build SQL query Helper methods
	 * 
	 * 
	 *******************************************************************************
	 *******************************************************************************
	 ******************************************************************************/

    private static String insertQuerySubstringForRecords(List<SDKObjectRecord> records){
        // Uses the Main table's meta columns, whichever table type the caller later inserts into.
        return insertQuerySubstringForRecords(records, TableType.Main);
    }

    /**
     * With withValuesInSingleCots false, each entry is keyword-escaped and left unquoted, e.g.
     * ["a","b"] becomes "(a,b) ". With true, each entry is wrapped in single quotes as given,
     * without escaping, e.g. "('1','2') ".
     */
    private static String insertQueryCommaSeparatedValuesWithBracketsString(List<String> columnNames, boolean withValuesInSingleCots) {
        StringBuilder columnNamesString = new StringBuilder("(");

        int metadataCount = 0;
        for (String columnName: columnNames) {
            if(withValuesInSingleCots) {
                columnNamesString.append('\'');
            }
            columnNamesString.append(withValuesInSingleCots ? columnName : CommonUtils.escapeSQLiteKeywordsFromString(columnName));
            if(withValuesInSingleCots) {
                columnNamesString.append('\'');
            }
            if (metadataCount < columnNames.size() - 1) {
                columnNamesString.append(',');
            }
            metadataCount++;
        }

        columnNamesString.append(") ");
        return columnNamesString.toString();
    }

    /**
     * Same joining as the bracketed variant but without parentheses or trailing space, e.g.
     * ["a","order"] becomes "a," plus the escaped form of "order".
     */
    public static String insertQueryCommaSeparatedValues(List<String> columnNames) {

        StringBuilder columnNamesString = new StringBuilder("");

        int metadataCount = 0;
        for (String columnName : columnNames) {

            columnNamesString.append(CommonUtils.escapeSQLiteKeywordsFromString(columnName));
            if (metadataCount < columnNames.size() - 1) {
                columnNamesString.append(',');
            }
            metadataCount++;
        }

        return columnNamesString.toString();
    }

    /**
     * Joins one value tuple per record with ", ", giving a multi-row VALUES list such as
     * "('1','x'), ('2','y')". Every tuple uses the same column order as the header.
     */
    private static String insertQueryColumnValuesStringForRecords(List<String> columnNames, List<SDKObjectRecord> records) {

        StringBuilder query = new StringBuilder("");
        int recordCount = 0;
        for(SDKObjectRecord record: records) {
            query.append(insertQueryColumnValuesStringForRecord(record, columnNames));
            if(recordCount < records.size() - 1){
                query.append(", ");
            }
            ++recordCount;
        }

        return query.toString();
    }

    /**
     * Emits "(v1,v2,...)" in columnNames order. Boolean columns go through the boolean converter
     * unquoted, and other values are escaped and single-quoted.
     */
    private static String insertQueryColumnValuesStringForRecord(SDKObjectRecord record, List<String> columnNames) {

        StringBuilder columnValuesString = new StringBuilder("(");

        int metadataCount = 0;
        for (String columnName : columnNames) {
            String value = null; // have to do the escape for apostrophe
            try {
                Object valueObject = getValueFromRecordForColumnName(record,columnName);
                if(CommonUtils.isColumnTypeBoolean(record, columnName)){
                    columnValuesString.append(SyncUtils.convertBooleanFieldValueToString(valueObject));
                } else {
                    value = valueObject.toString();
                    value = CommonUtils.escapedValueFor(value);
                    columnValuesString.append('\'').append(value).append('\'');
                }
            } catch (RuntimeException e){
                columnValuesString.append(value);
            }

            if (metadataCount < columnNames.size() - 1) {
                columnValuesString.append(',');

            }
            metadataCount++;
        }
        columnValuesString.append(')');
        return columnValuesString.toString();
    }

    /**
     * The konysynchashsum column, matched case-insensitively, is read from the record metadata
     * checksum rather than the record's own fields.
     */
    private static Object getValueFromRecordForColumnName(SDKObjectRecord record, String columnName) {
        Object value;
        if(columnName.equalsIgnoreCase("konysynchashsum")){
            value = record.getRecordMetadata().getCheckSum();
        } else {
            value = record.objectForKey(columnName);
        }
        return value;
    }

    /**
     * Walks every metadata attribute and writes "name = 'value'," only for non-null values,
     * doubling any single quotes. The checksum assignment is always appended last, which absorbs
     * the trailing comma. For fields {name:"O'Neil", age:null} and checksum "abc", the result is "
     * SET name = 'O''Neil',konysynchashsum = 'abc'".
     */
    private static String partialUpdateQuerySubstringForRecord(SDKObjectRecord record) {
        ObjectMetadata metadata = record.getParentObject().getMetadata();

        // Valid UPDATE syntax : UPDATE Customer SET Column1=value, Column2=value2,...ColumnN=valueN where [condition] 

        StringBuilder columnsValues = new StringBuilder(" SET ");

        int count = 0;
        boolean isQueryFormed = false;
        for (String columnName : metadata.getAttributes().keySet()) {
            String object = null;
            Object valueObject = record.objectForKey(columnName);
            if (valueObject != null) {
            	if(CommonUtils.isColumnTypeBoolean(record, columnName)){
            		object = SyncUtils.convertBooleanFieldValueToString(valueObject);
            	}else{
            		object = valueObject.toString();
            	}
            }

            if (object != null) {
                columnsValues.append(CommonUtils.escapeSQLiteKeywordsFromString(columnName)).append(" = '").append(getEscapedSingleQuotesString(object)).append('\'');
                isQueryFormed = true;
                columnsValues.append(',');
            }

            count++;
        }
        columnsValues.append("konysynchashsum").append(" = '").append(record.getRecordMetadata().getCheckSum()).append('\'');

        return columnsValues.toString();
    }

    /**
     * Joins one equality per primary key with " AND ". For id=7 and region "EU" the result is "id
     * = '7' AND region = 'EU'". A null key value is written as "pk =null". An empty key list
     * yields "".
     */
    private static String whereConditionForRecord(SDKObjectRecord record) {

        StringBuilder whereConditionString = new StringBuilder("");
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        List<String> primaryKeyNames = metadata.getPrimaryKey().getPrimaryKeyNamesList();

        for (String primaryKey : primaryKeyNames) {
            Object value = record.objectForKey(primaryKey);
            if(value != null) {
                whereConditionString.append(CommonUtils.escapeSQLiteKeywordsFromString(primaryKey)).append(" = '").append(getEscapedSingleQuotesString(value.toString())).append("' AND ");
            } else {
                whereConditionString.append(CommonUtils.escapeSQLiteKeywordsFromString(primaryKey)).append(" =null").append(" AND ");
            }
        }

        // drop the trailing " AND "
        return !whereConditionString.toString().isEmpty() ? whereConditionString.delete(whereConditionString.length() - 5, whereConditionString.length()).toString() : whereConditionString.toString();
    }

	private static String getBulkCreateQueryForRecords(List<SDKObjectRecord> records){
        return getBulkCreateQueryForRecords(records, TableType.Main);
    }

    /**
     * Builds "INSERT INTO <table> (cols) VALUES (...), (...);" for all records in one statement,
     * or "" for an empty list. Table name and columns come from the first record's parent object,
     * so all records must belong to that object.
     */
    private static String getBulkCreateQueryForRecords(List<SDKObjectRecord> records, TableType tableType) {
        String query = "";

        if(records.size() > 0) {
            String tableName = records.get(0).getParentObject().getTableNameForTableType(tableType);
            query += "INSERT INTO ";
            query += tableName;
            query += " " + insertQuerySubstringForRecords(records, tableType);
            query += ";";
        }

        return query;
    }

    /**
     * One partial-update statement per record, always against the Main table.
     */
    private static List<String> getBulkPartialUpdateQueryForRecords(List<SDKObjectRecord> records) {

        List<String> queryStrings = new ArrayList<>(32);
        for (SDKObjectRecord record: records) {
            queryStrings.add(getPartialUpdateQueryForRecord(record));
        }

        return queryStrings;
    }

    private static String getBulkUpdateQueryForRecords(List<SDKObjectRecord> records, boolean forUploadSuccessObjects){
        return getBulkUpdateQueryForRecords(records, forUploadSuccessObjects, TableType.Main);
    }

    /**
     * When forUploadSuccessObjects is set, each record contributes its own ';'-terminated UPDATE
     * against the Main table, all concatenated into one string. Otherwise a single INSERT OR
     * REPLACE is built for the given table type, with its column list taken from the Main-table
     * overload. An empty list yields "".
     */
    private static String getBulkUpdateQueryForRecords(List<SDKObjectRecord> records, boolean forUploadSuccessObjects, TableType tableType) {

        StringBuilder queryString = new StringBuilder("");

        if (records.size() > 0) {
            String tableName = records.get(0).getParentObject().getTableNameForTableType(tableType);

            if(forUploadSuccessObjects) {
                for (SDKObjectRecord record : records) {
                    queryString.append(prepareUpdatePrimaryKeyPartOfSqlQuery(record));
                }
            } else {
                queryString.append("INSERT OR REPLACE INTO ");
                queryString.append(tableName);
                queryString.append(' ').append(insertQuerySubstringForRecords(records));
                queryString.append(';');
            }
        }

        return queryString.toString();
    }

    /**
     * Produces "UPDATE <Main table> SET col='v',...,konysynchashsum='c' WHERE id = '5';". The SET
     * part ends with a space, which separates it from the WHERE keyword.
     */
    private static String prepareUpdatePrimaryKeyPartOfSqlQuery(SDKObjectRecord record) {
        String queryString = "";

        String tableName = record.getParentObject().getTableNameForTableType(TableType.Main);
        queryString += "UPDATE ";
        queryString += tableName;
        queryString += " SET ";
        queryString += prepareColumnNameValuePartOfSQLQueryForRecord(record);
        queryString += prepareWhereClauseForUpdationOfPksForRecord(record);
        queryString += ";";
        return queryString;
    }

    /**
     * For each primary key, this first reads a field named with a leading underscore, e.g. "_id"
     * for key "id". If that throws or is null, it falls back to the plain name. For record {_id:5,
     * id:9} the clause is "WHERE id = '5'". Key names are written without keyword escaping, and
     * conditions are joined with " AND".
     */
    private static String prepareWhereClauseForUpdationOfPksForRecord(SDKObjectRecord record) {

        StringBuilder whereClause = new StringBuilder("");
        PrimaryKey pk = record.getParentObject().getMetadata().getPrimaryKey();
        List<String> list = pk.getPrimaryKeyNamesList();

        if (!list.isEmpty()) {
            whereClause.append("WHERE");

            for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {

                String primaryKeyName = iterator.next();
                String _primaryKey = '_' + primaryKeyName;
                String primaryKeyValue = null;
                try {
                    primaryKeyValue = record.objectForKey(_primaryKey).toString();
                } catch (RuntimeException e) {
                    // do nothing
                }

                if (primaryKeyValue == null) {
                    // try primary key attribute name which could be of type camel case
                    primaryKeyValue = String.valueOf(record.objectForKey(primaryKeyName));
                }

                // The fatal message is only logged. The clause is still built with that value.
                if (primaryKeyValue == null || primaryKeyValue.equalsIgnoreCase("null")) {
                    SyncLogger.getSharedInstance().logFatal(TAG + ":" + "prepareWhereClauseForUpdationOfPksForRecord", "Invalid Upload success response with action partialUpdate and with no or NULL primary key");
                }

                whereClause.append(' ').append(primaryKeyName).append(" = '").append(getEscapedSingleQuotesString(primaryKeyValue)).append('\'');
                if (iterator.hasNext()) {
                    whereClause.append(" AND");
                }
            }
        }
        return whereClause.toString();
    }

    /**
     * Uses every attribute name from the object metadata, in the metadata map's key order.
     */
    private static String prepareColumnNameValuePartOfSQLQueryForRecord(SDKObjectRecord record) {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        List<String> columnNames = new ArrayList<>(metadata.getAttributes().keySet());

        return prepareColumnValuePartOfSQLQueryByColumnNames(record, columnNames);
    }

    /**
     * Get partial SQL query in the form "columnName='value',..";
     * @param record
     * @param columnNames
     * @return Partial SQL Query --> "column1='data',column2='data3'" <--
     */
    private static String prepareColumnValuePartOfSQLQueryByColumnNames(SDKObjectRecord record, List<String> columnNames) {
        // Writes "col='value'," for each non-null column, with booleans converted and other values
        // quote-escaped. Column names are not keyword-escaped. A RuntimeException for one column
        // is logged as a warning and only that column is skipped.
        StringBuilder querySubstring = new StringBuilder("");

        for (String columnName: columnNames) {
            try {
                if (record.objectForKey(columnName) != null) {
                    if (CommonUtils.isColumnTypeBoolean(record, columnName)) {
                        querySubstring.append(columnName).append("='")
                                .append(SyncUtils.convertBooleanFieldValueToString(record.objectForKey(columnName)))
                                .append('\'').append(',');
                    } else {
                        querySubstring.append(columnName).append("='").append(getEscapedSingleQuotesString(String.valueOf(record.objectForKey(columnName)))).append('\'').append(',');
                    }
                }
            } catch (RuntimeException e) {
                SyncLogger.getSharedInstance().logWarning(SQLQueryCreator.class.getName(), e.toString());
            }
        }

        // The checksum pair ends in "';". The deletion below then strips that ';', leaving
        // "a='x',konysynchashsum='c' ". Without a checksum, the deletion strips the trailing comma
        // instead.
        if(record.getRecordMetadata().getCheckSum() != null){
            querySubstring.append("konysynchashsum").append("='").append(record.getRecordMetadata().getCheckSum()).append("';");
        }

        querySubstring.delete(querySubstring.length() - 1, querySubstring.length());
        querySubstring.append(' ');
        return querySubstring.toString();
    }


    private static String getBulkDeleteQueryForRecords(List<SDKObjectRecord> records) {
        return getBulkDeleteQueryForRecords(records, TableType.Main);
    }

    /**
     * Builds "DELETE FROM <table> WHERE a = '1' AND b = '2' OR a = '3' AND b = '4';". Because AND
     * binds tighter than OR in SQL, each record's composite-key condition stays grouped without
     * parentheses. An empty list yields "".
     */
    private static String getBulkDeleteQueryForRecords(List<SDKObjectRecord> records, TableType tableType) {

        StringBuilder queryString = new StringBuilder("DELETE FROM ");

        if (records.size() == 0) {
            queryString = new StringBuilder("");
        } else {
            String tableName = records.get(0).getParentObject().getTableNameForTableType(tableType);
            queryString.append(tableName).append(" WHERE ");

            int count = 0;
            for (SDKObjectRecord record: records) {
                queryString.append(whereConditionForRecord(record));
                if (count < records.size() - 1){
                    queryString.append(" OR ");
                }
                count++;
            }
            queryString.append(';');
        }

        return queryString.toString();
    }

	/**
	 * Selects every row and column of the object's Main table.
	 */
	public static String getReadQueryForObject(SDKObject object) {
		return "SELECT * FROM " + object.getTableNameForTableType(TableType.Main);	
	}

    /**
     * Creates one insert-or-replace prepared statement per map for the konysyncOBJECTDELTACONTEXT
     * table, carrying the objectname, filter and deltacontext values, each tagged as TEXT. A null
     * list yields an empty list. A builder OfflineObjectsException is logged and rethrown. Other
     * runtime failures while fetching the builder are wrapped as OfflineObjectsException with code
     * 2460.
     */
    public static ArrayList<KSPreparedStatement> getDeltaContextInsertOrUpdateStatementForObjects(List<Map<String, Object>> objectNameAndDeltaContexts) throws OfflineObjectsException {

        ArrayList<KSPreparedStatement> statements = new ArrayList<>(32);
        if(objectNameAndDeltaContexts != null) {
            for (Map<String, Object> objectNameAndDeltaContext : objectNameAndDeltaContexts) {
                KSBasePreparedStatementBuilder statementBuilder;

                try {
                    statementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                            KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
                } catch (OfflineObjectsException sbe) {
                    SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects","Error in fetching builder for updating delta context.");
                    throw sbe;
                } catch (RuntimeException e ) {
                    String errorMessage = "Error in fetching builder for updating delta context." + e.getMessage();
                    SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects","Error in fetching builder for updating delta context.");
                    throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", errorMessage), e);
                }

                // Each element must be a HashMap instance. Any other Map implementation makes this
                // cast throw ClassCastException, which is outside the try block and so is not
                // wrapped.
                HashMap<String, Object> map = (HashMap<String, Object>) objectNameAndDeltaContext;

                // Each column is passed as its own insertion-ordered map holding the value key and
                // its data type. The three maps are added in the order objectname, filter,
                // deltacontext.
                LinkedHashMap<String, Object> linkedHashMapObjectName = new LinkedHashMap<>(4);
                linkedHashMapObjectName.put("objectname", map.get("objectname"));
                linkedHashMapObjectName.put("dataType", ObjectAttributeDataType.TEXT);

                LinkedHashMap<String, Object> linkedHashMapFilter = new LinkedHashMap<>(4);
                linkedHashMapFilter.put("filter", map.get("filter"));
                linkedHashMapFilter.put("dataType", ObjectAttributeDataType.TEXT);

                LinkedHashMap<String, Object> linkedHashMapDeltaContext = new LinkedHashMap<>(4);
                linkedHashMapDeltaContext.put("deltacontext", map.get("deltacontext"));
                linkedHashMapDeltaContext.put("dataType",ObjectAttributeDataType.TEXT);

                List<LinkedHashMap<String, Object>> mapList = new ArrayList<>(8);
                mapList.add(linkedHashMapObjectName);
                mapList.add(linkedHashMapFilter);
                mapList.add(linkedHashMapDeltaContext);

                KSPreparedStatement statement = statementBuilder.addInsertValuesMap(mapList).build();
                statements.add(statement);
            }
        }
        return statements;
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal, e.g. "O'Neil"
     * becomes "O''Neil". A null argument throws NullPointerException.
     */
    private static String getEscapedSingleQuotesString(String stringToBeEscaped){
        return stringToBeEscaped.replace("'", "''");
    }

    /**
     * Builds a read statement on the delta-context table with the condition "( objectname = 'a'
     * AND filter = 'f' ) OR ( ... )", one group per map. Builder failures are logged, then
     * rethrown or wrapped with code 2460, as in the insert method.
     */
    public static KSPreparedStatement getDeltaContextReadPreparedStatementForObjects(List<HashMap<String, String>> listOfNamesAndFilters) throws OfflineObjectsException{

        KSBasePreparedStatementBuilder statementBuilder;

        try {
            statementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                    KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
            throw sbe;
        } catch (RuntimeException e) {
            String errorMessage = "Error in fetching prepared statement builder." + e.getMessage();
            SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", errorMessage), e);
        }

        StringBuilder whereConditionAsAString = new StringBuilder("");

        Iterator<HashMap<String, String>> iterator = listOfNamesAndFilters.iterator();
        while (iterator.hasNext()) {

            HashMap<String, String> map = iterator.next();
            // A missing "filter" entry makes the escaping throw NullPointerException here, outside
            // either try block.
            String escapedFilterString = getEscapedSingleQuotesString(map.get("filter"));
            String objectName = map.get("objectname");
            // A missing object name is appended as the text null inside the quotes.
            String escapedObjectName = objectName != null ? getEscapedSingleQuotesString(objectName) : null;
            whereConditionAsAString.append("( objectname = '").
                    append(escapedObjectName).append("' AND filter = '").
                    append(escapedFilterString).append("' )");
            if (iterator.hasNext()) {
                whereConditionAsAString.append(" OR ");
            }
        }

        try {
            return statementBuilder.addWhereConditionAsAString(whereConditionAsAString.toString()).build();
        }catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
            throw sbe;
        }catch (RuntimeException e) {
            String errorMessage = "Error in fetching prepared statement for Delta Context." + e.getMessage();
            SyncLogger.getSharedInstance().logError("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", errorMessage), e);
        }
    }

    /**
     * The service name is placed inside single quotes as given, with no quote doubling.
     */
    public static String getSelectQueryForMetaInfoTable(String objectServiceName) {
        return "SELECT * from [konysyncMETAINFO] where scopename='" + objectServiceName + "';" ;
    }

    /**
     * Updates the meta-info row for the service, with SET pairs built from the map in its
     * iteration order.
     */
    public static String getUpdateQueryForMetaInfoTable(String objectServiceName, Map<String, Object> metaInfo) {
        return "UPDATE [konysyncMETAINFO] SET " + getUpdateQueryKeyValueFromFields(metaInfo) + " WHERE scopename='" + objectServiceName + "';" ;
    }

    /**
     * Inserts one meta-info row whose columns and values both come from the map, in matching
     * order.
     */
    public static String getInsertQueryForMetaInfoTable(Map<String, Object> metaInfo) {
        return "INSERT INTO [konysyncMETAINFO] " + insertQueryKeyValueString(metaInfo) + ";" ;
    }

    /**
     * Produces "k1='v1',k2='v2'". Values are appended through their string form without escaping,
     * so a null value becomes 'null'. The final comma is deleted after the loop.
     */
    private static String getUpdateQueryKeyValueFromFields(Map<String,Object> fields){

        StringBuilder subQuery = new StringBuilder("");

        for (Map.Entry<String, Object> stringObjectEntry : fields.entrySet()) {
            subQuery.append(stringObjectEntry.getKey())
                    .append('=')
                    .append('\'')
                    .append(stringObjectEntry.getValue())
                    .append('\'')
                    .append(',');
        }

        // Delete last character - COMMA from the string builder

        subQuery.delete(subQuery.length() - 1, subQuery.length());
        return subQuery.toString();
    }

    /**
     * Collects keys and values in a single pass so their positions match. Null values become empty
     * strings. For {scopename:"s", x:null} the result is "(scopename,x)  VALUES ('s','') ".
     */
    private static String insertQueryKeyValueString(Map<String, Object> fields) {

        ArrayList<String> columnNames = new ArrayList<>(32);
        ArrayList<String> values = new ArrayList<>(32);

        Object value;

        for (Map.Entry<String, Object> stringObjectEntry : fields.entrySet()) {
            columnNames.add(stringObjectEntry.getKey());
            value = stringObjectEntry.getValue();
            if(value == null) {
                value = "";
            }
            values.add(value.toString());
        }
        String columnNameQuerySubString = SQLQueryCreator.insertQueryCommaSeparatedValuesWithBracketsString(columnNames, false);
        String valuesSubString = SQLQueryCreator.insertQueryCommaSeparatedValuesWithBracketsString(values, true);
        String insertQuery = columnNameQuerySubString + " VALUES " + valuesSubString;

        return insertQuery;
    }
    
    /**
     * @return query to clear tableType specified, excluding
     * records specified in recordsToSkip. if recordsToSkip is null, deletes all records of tableType
     */
    public static String getDeleteQueryForTable(SDKObject syncObject, TableType tableType, List<SDKObjectRecord> recordsToSkip) {
    	
    	// Clears one table of the object. With no records to skip, the result is "DELETE FROM
    	// [svc.Order_ORIGINAL];".
    	StringBuilder query = new StringBuilder("");
    	query.append("DELETE FROM ");
    	
    	// The private overload never adds the "_temp" suffix.
    	query.append(SQLQueryCreator.getTableNameforSql(syncObject.getMetadata(), tableType));
    	
    	// Keeps the listed records by excluding their first primary key values. Skipping ids 1 and
    	// 2 gives "WHERE id NOT IN ('1','2')". A null key value is written as 'null'.
    	if(recordsToSkip != null && recordsToSkip.size() > 0) {
    		query.append(" WHERE ");
    		//Assuming there is only one primary key
    		String pkName = syncObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList().get(0);
    		query.append(pkName).append(" NOT IN (");
    		for(SDKObjectRecord record : recordsToSkip) {
    			query.append('\'').append(getEscapedSingleQuotesString(String.valueOf(record.objectForKey(pkName)))).append("',");
    		}
    		// Removes the comma left after the last quoted value before closing the list.
    		query = query.delete(query.length()-1, query.length());
    		query.append(')');
    	}
    	query.append(';');
    	
    	return query.toString();
    }

    /**
     * The column list is the object's attribute names followed by the meta attribute names for the
     * table type. The same list drives both the header and every value tuple, which keeps
     * positions aligned. Metadata is taken from the first record, and an empty list yields "".
     */
    private static String insertQuerySubstringForRecords(List<SDKObjectRecord> records, TableType tableType) {
        StringBuilder querySubstring = new StringBuilder("");

        if(records.size() > 0) {
            ObjectMetadata metadata = records.get(0).getParentObject().getMetadata();
            List<String> columnNames = new ArrayList<>(metadata.getAttributes().keySet());
            List<String> metaColumnNames = new ArrayList<>(MetadataUtils.getMetaAttributes(tableType).keySet());
            columnNames.addAll(metaColumnNames);

            querySubstring.append(insertQueryCommaSeparatedValuesWithBracketsString(columnNames, false));
            querySubstring.append(" VALUES ").append(insertQueryColumnValuesStringForRecords(columnNames, records));
        }

        return querySubstring.toString();
    }

    /**
     * Schema for the per-service metadata cache: one row per objectServiceName, holding the
     * metadata JSON, delta context and version as text.
     */
    public static String getSQLCreateQueryForMetadataTable(){
        return  "CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (" +
                "objectServiceName" + " TEXT PRIMARY KEY, " +
                "metadataJSON" + " TEXT, " +
                "deltaContext" + " TEXT, " +
                "version" + " TEXT" + ");";
    }

    /**
     * Reads the cached JSON, delta context and version for one service. The name is placed inside
     * single quotes as given.
     */
    public static String getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(String objectServiceName){
        StringBuilder query = new StringBuilder("");
        query.append("SELECT metadataJSON, deltaContext, version from [konysyncMETADATA] where objectServiceName = ");
        query.append("'");
        query.append(objectServiceName);
        query.append("'");
        query.append(";");
        return query.toString();
    }

}
