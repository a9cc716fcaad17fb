/*
 * Records where a downloaded binary file lives and reads that location back. After a download, the
 * record's blob id is looked up in the main table. If there is none, a new blob-manager row with a
 * random UUID is inserted; otherwise the existing row's file path is rewritten. The same path and
 * blob id are then written into the record's binary and blob-id columns in the main table, and
 * into the original table only when the record exists there. All of these statements run through
 * one transactional call. Reads follow the chain from primary keys to blob id to the blob-manager
 * row's file path.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class BinaryDownloadDatabaseHelper {

    private static final String TAG = BinaryDownloadDatabaseHelper.class.getName();

    /**
     * Column data types of the blob-manager meta table, looked up when building its statements.
     * Only the id and filePath entries are read in this class, so the state and markForDeletion
     * columns are never given values here.
     */
    private HashMap<String, Object> konySyncBlobManagerAttributeDataTypeMap = new HashMap<String, Object>() {{
        put("id", ObjectAttributeDataType.TEXT);
        put("filePath", ObjectAttributeDataType.TEXT);
        put("state", ObjectAttributeDataType.INTEGER);
        put("markForDeletion", ObjectAttributeDataType.INTEGER);
    }};

    /**
     * Expects metadata to describe the table that holds the record and primaryKeys to identify one
     * record in it. The file at filePath is not touched; only its path is stored. Errors while
     * building statements propagate as thrown, while database errors during execution are wrapped
     * with code 2000.
     */
    public void performDatabaseUpdatesAfterDownloadOperation(String filePath, String binaryColumnName, ObjectMetadata metadata, Map<String, Object> primaryKeys) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "performDatabaseUpdatesAfterDownloadOperation: start");
        SyncLogger.getSharedInstance().logDebug(TAG, "performDatabaseUpdatesAfterDownloadOperation:  For table: " + metadata.getFullyQualifiedName() + ", binary column name: " + binaryColumnName + ", on primaryKeys: " + primaryKeys);
        KSPreparedStatement insertOrUpdateStatementOnBlobManagerTable, updateStatementOnMainTable, insertOrUpdateStatementOnOriginalTable;
        // A null or empty id means the record has no blob-manager row yet for this column. This
        // also happens when the record itself is missing from the main table.
        String existingBlobManagerId = getKonyBlobIdForPk(binaryColumnName, primaryKeys, metadata);
        ArrayList<KSPreparedStatement> statementsList = new ArrayList<>();
        if (CommonUtils.isNullOrEmptyString(existingBlobManagerId)) {
            // The random UUID becomes the blob-manager row id and is also written into the main
            // and original tables, which is how the record points at its file path.
            String newBlobManagerId = UUID.randomUUID().toString();
            Map<String, Object> valuesToInsertInBlobManager = new HashMap<>();
            valuesToInsertInBlobManager.put("id", newBlobManagerId);
            valuesToInsertInBlobManager.put("filePath", filePath);
            insertOrUpdateStatementOnBlobManagerTable = buildInsertStatementForBinaryManager(valuesToInsertInBlobManager);
            updateStatementOnMainTable = buildUpdatePreparedStatementForMain(binaryColumnName, filePath, newBlobManagerId, primaryKeys, metadata);
            insertOrUpdateStatementOnOriginalTable = buildPreparedStatementForOriginalTable(binaryColumnName, filePath, newBlobManagerId, metadata, primaryKeys);
        } else {
            // Only filePath is rewritten and the existing id stays, so the main and original
            // tables receive the same id they already carry.
            Map<String, Object> valuesToUpdateInBlobManager = new HashMap<>();
            valuesToUpdateInBlobManager.put("filePath", filePath);
            insertOrUpdateStatementOnBlobManagerTable = buildUpdateStatementForBinaryManager(existingBlobManagerId, valuesToUpdateInBlobManager);
            updateStatementOnMainTable = buildUpdatePreparedStatementForMain(binaryColumnName, filePath, existingBlobManagerId, primaryKeys, metadata);
            insertOrUpdateStatementOnOriginalTable = buildPreparedStatementForOriginalTable(binaryColumnName, filePath, existingBlobManagerId, metadata, primaryKeys);
        }
        // Statements are queued in a fixed order: the blob-manager row first, then the main
        // record, then the original record if there is one.
        statementsList.add(insertOrUpdateStatementOnBlobManagerTable);
        statementsList.add(updateStatementOnMainTable);
        // Null means the record has no row in the original table, so only two statements are
        // executed.
        if (insertOrUpdateStatementOnOriginalTable != null) {
            statementsList.add(insertOrUpdateStatementOnOriginalTable);
        }
        try {
            SyncLogger.getSharedInstance().logDebug(TAG, "performDatabaseUpdatesAfterDownloadOperation: executing statements: " + statementsList);
            // The statements are passed as one list to the transactional execution call, in the
            // order built above.
            KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), statementsList);
        } catch (SQLiteDatabaseException e) {
            SyncLogger.getSharedInstance().logError(TAG + "Error in updating database tables after binary download", e.getMessage());
            // Wraps the database error with code 2000, keeping its domain and message and
            // attaching it as the cause.
            throw new OfflineObjectsException(2000, e.getDomain(), String.format("%s: %s", "An error occurred in the database layer", e.getMessage()), e);
        }
    }

    /**
     * Builds an update on the main table that sets two columns, matching the row by its primary
     * keys. The binary column gets the file path, typed as BLOB. The blob-id column, named by the
     * fixed prefix plus the binary column name (for a column photo, the prefix followed by photo),
     * gets blobId, typed as TEXT.
     */
    private KSPreparedStatement buildUpdatePreparedStatementForMain(String binaryColumnName, String filePath, String blobId, Map<String, Object> primaryKeys, ObjectMetadata metadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdatePreparedStatementForMain", "Start");
        SyncLogger.getSharedInstance().logDebug(TAG + " buildUpdatePreparedStatementForMain: ", "Updating table: " + metadata.getFullyQualifiedName() + "with binary filePath =  " + filePath + "and konyBlobid = " + blobId + "for primary keys: " + primaryKeys);
        ArrayList<LinkedHashMap<String, Object>> updateValuesList = new ArrayList<>();
        // Each value entry is a LinkedHashMap, so the column-to-value pair stays ahead of its
        // dataType pair in iteration order.
        LinkedHashMap<String, Object> blobColumnAttributeData = new LinkedHashMap<>();
        blobColumnAttributeData.put(binaryColumnName, filePath);
        blobColumnAttributeData.put("dataType", ObjectAttributeDataType.BLOB);
        LinkedHashMap<String, Object> konySyncBlobIdAttributeData = new LinkedHashMap<>();
        konySyncBlobIdAttributeData.put("konyBlobId_" + binaryColumnName, blobId);
        konySyncBlobIdAttributeData.put("dataType", ObjectAttributeDataType.TEXT);
        updateValuesList.add(blobColumnAttributeData);
        updateValuesList.add(konySyncBlobIdAttributeData);
        // Turns primaryKeys into column/value pairs ordered by the object's metadata to form the
        // where condition.
        ArrayList<LinkedHashMap<String, Object>> valuesForWhereCondition = CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata);
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdatePreparedStatementForMain", "End");
        return KSSyncDatabaseHelper.getUpdatePreparedStatementWithWhereCondition(metadata, TableType.Main, updateValuesList, valuesForWhereCondition);
    }

    /**
     * Returns an update for the original table that sets the same two columns as the main-table
     * update. It returns null when getRecordByPK finds no row there, so the caller must check for
     * null before queuing it.
     */
    private KSPreparedStatement buildPreparedStatementForOriginalTable(String binaryColumnName, String filePath, String blobId, ObjectMetadata metadata, Map<String, Object> primaryKeys) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForOriginalTable", "Start");
        KSPreparedStatement updatePreparedStatementWithWhereCondition;
        HashMap<String, Object> recordInOriginalTable = KSSyncDatabaseHelper.getRecordByPK(primaryKeys, metadata, TableType.Original);
        if (recordInOriginalTable != null) {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record is already present in original table. Updating binary information in the entry");
            ArrayList<LinkedHashMap<String, Object>> updateValuesList = new ArrayList<>();
            LinkedHashMap<String, Object> blobColumnAttributeData = new LinkedHashMap<>();
            blobColumnAttributeData.put(binaryColumnName, filePath);
            blobColumnAttributeData.put("dataType", ObjectAttributeDataType.BLOB);
            LinkedHashMap<String, Object> konySyncBlobIdAttributeData = new LinkedHashMap<>();
            konySyncBlobIdAttributeData.put("konyBlobId_" + binaryColumnName, blobId);
            konySyncBlobIdAttributeData.put("dataType", ObjectAttributeDataType.TEXT);
            updateValuesList.add(blobColumnAttributeData);
            updateValuesList.add(konySyncBlobIdAttributeData);
            ArrayList<LinkedHashMap<String, Object>> valuesForWhereCondition = CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata);
            updatePreparedStatementWithWhereCondition = KSSyncDatabaseHelper.getUpdatePreparedStatementWithWhereCondition(metadata, TableType.Original, updateValuesList, valuesForWhereCondition);
        } else {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record is not present in original table.");
            updatePreparedStatementWithWhereCondition = null;
        }
        return updatePreparedStatementWithWhereCondition;
    }

    /**
     * Reads the record from the main table by primary key and returns its blob-id column for
     * columnName. Returns null when the record is missing or that column is null. The value is
     * cast to String, so a non-string value throws ClassCastException.
     */
    private String getKonyBlobIdForPk(String columnName, Map<String, Object> primaryKeys, ObjectMetadata metadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getKonyBlobIdForPk", "Start");
        String blobId = null;
        HashMap<String, Object> recordData = KSSyncDatabaseHelper.getRecordByPK(primaryKeys, metadata, TableType.Main);
        if (recordData != null && (recordData.get("konyBlobId_" + columnName) != null)) {
            blobId = (String) recordData.get("konyBlobId_" + columnName);
        }
        return blobId;
    }

    /**
     * Resolves a binary column's file path in two steps: first the blob id from the main-table
     * record, then the filePath column of the blob-manager row with that id. Returns null when no
     * blob id is set or no blob-manager row matches. tableName is used only in the log message.
     * Database errors from the select propagate as SQLiteDatabaseException.
     */
    public String getFilePathForBinaryColumnWithPk(String tableName, String columnName, Map<String, Object> primaryKeys, ObjectMetadata metadata) throws OfflineObjectsException, SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getFilePathForBinaryColumnWithPk", "Start");
        String filePath = null;
        String blobId = getKonyBlobIdForPk(columnName, primaryKeys, metadata);
        if (!CommonUtils.isNullOrEmptyString(blobId)) {
            // Selects only the filePath column from the blob-manager table for the row whose id
            // equals blobId.
            KSPreparedStatement readPreparedStatement = KSSyncDatabaseHelper.buildReadPreparedStatementOnMetaTable("[konysyncBLOBMANAGER]", "id = \'" + blobId + "\'", "filePath");
            List<HashMap<String, Object>> records = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), readPreparedStatement);
            if (records != null && !records.isEmpty()) {
                // Only the first returned row is read; any further rows are ignored.
                HashMap<String, Object> record = records.iterator().next();
                filePath = (String) record.get("filePath");
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getFilePathForBinaryColumnWithPk", "No records present for the primaryKeys: id = " + blobId + ", in [konysyncBLOBMANAGER]");
            }
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG + " : getFilePathForBinaryColumnWithPk", "Blob id is not available for record present in " + tableName + " for the primaryKeys:  = " + primaryKeys.toString());
        }
        return filePath;
    }


    /**
     * Builds an update that rewrites only filePath on the blob-manager row with this id. Any other
     * key in valuesToUpdate is ignored.
     */
    private KSPreparedStatement buildUpdateStatementForBinaryManager(String id, Map<String, Object> valuesToUpdate) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdateStatementForBinaryManager", "Start");
        List<LinkedHashMap<String, Object>> updateColumnList = new ArrayList<>();
        LinkedHashMap<String, Object> filePathData = new LinkedHashMap<>();
        filePathData.put("filePath", valuesToUpdate.get("filePath"));
        filePathData.put("dataType", konySyncBlobManagerAttributeDataTypeMap.get("filePath"));
        updateColumnList.add(filePathData);
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdateStatementForBinaryManager", "End");
        return KSSyncDatabaseHelper.buildUpdatePreparedStatementOnMetaTable("[konysyncBLOBMANAGER]", updateColumnList, "id = \'" + id + "\'");
    }

    /**
     * Builds an insert for a new blob-manager row from the id and filePath entries of
     * valuesToInsert, each typed from the data-type map. Other keys are ignored, and the filePath
     * pair is added to the list before the id pair.
     */
    private KSPreparedStatement buildInsertStatementForBinaryManager(Map<String, Object> valuesToInsert) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildInsertStatementForBinaryManager", "Start");
        List<LinkedHashMap<String, Object>> recordData = new ArrayList<>();
        LinkedHashMap<String, Object> pkColumnData = new LinkedHashMap<>();
        pkColumnData.put("id", valuesToInsert.get("id"));
        pkColumnData.put("dataType", konySyncBlobManagerAttributeDataTypeMap.get("id"));
        LinkedHashMap<String, Object> filePathColumnData = new LinkedHashMap<>();
        filePathColumnData.put("filePath", valuesToInsert.get("filePath"));
        filePathColumnData.put("dataType", konySyncBlobManagerAttributeDataTypeMap.get("filePath"));
        recordData.add(filePathColumnData);
        recordData.add(pkColumnData);
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildInsertStatementForBinaryManager", "End");
        return KSSyncDatabaseHelper.buildCreatePreparedStatementOnMetaTable("[konysyncBLOBMANAGER]", recordData);
    }
}
