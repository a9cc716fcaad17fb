/*
 * Static helper for the SQLite database "sync.db", in four parts. It persists download responses
 * by turning each object's classified records into prepared statements, running one transaction
 * per object together with its delta-context update. It applies upload responses across the main,
 * original and history tables, moving client-side primary keys to server-returned keys and
 * carrying those keys into child tables. It reads pending history rows to build upload deltas, and
 * it builds rollback statements that restore the main table from the original table. Every
 * database call resolves the application context through the KSApplicationObject singleton and
 * targets the one database name, and most paths rewrap SQLiteDatabaseException as
 * OfflineObjectsException while keeping its error code and domain.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.UploadResponseRecordsFilter;

/**
 * Has only static members and no fields besides constants, so calls share no in-memory state. Each
 * method reaches the database through KSDatabaseAPI, and ordering between methods comes only from
 * the rows they read and write.
 */
public class KSSyncDatabaseHelper {


    /**
     * Log tag taken from the class name, used by the upload-response and fetch paths.
     */
    private static final String TAG = KSSyncDatabaseHelper.class.getName();
    /**
     * Comparison operator passed with a row id into
     * KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria; used to
     * delete history rows up to and including the latest successful row id.
     */
    private static final String LESS_THAN_OR_EQUAL_TO = "<=";
    /**
     * Comparison operator used to select or update history rows after the latest successful row
     * id, that is, edits still pending upload.
     */
    private static final String GREATER_THAN = ">";

    /**
     * Square brackets are stripped before the existence query is generated. Any
     * SQLiteDatabaseException is logged at info level and reported as "does not exist" rather than
     * thrown. Otherwise the result is true only when the query returns a non-null, non-empty row
     * list.
     */
    public static boolean checkIfTableExists(String mTableName) {
        String trimmedTableName = CommonUtils.trimSquareBracketsFromTablename(mTableName);
        String query = KSQueryGenerator.getQueryForCheckingIfTableExists(trimmedTableName);

        List<HashMap<String, Object>> recordsInSqlite = null;
        try {
            recordsInSqlite = KSDatabaseAPI.executeSelectQuery(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), query);
        } catch (SQLiteDatabaseException e) {
            SyncLogger.getSharedInstance().logInfo("[KSSyncDatabaseHelper:checkIfTableExists]", mTableName + " table does not exist " + e.getMessage());
            return false;
        }

        return recordsInSqlite != null && recordsInSqlite.size() != 0;
    }

    /**
     * Fixed database file name; every query in this class targets this one database.
     */
    public static String getSyncDatabaseName() {
        return "sync.db";
    }

    /**
     * Does nothing unless the object is non-null and its operation type is InitialGet or
     * IncrementalGet, so other operation types return silently. The delta context, when present,
     * is parsed into a map keyed by object metadata name, and each object's entry is written in
     * the same transaction as that object's data.
     */
    public static void persistDownloadResponseForSyncableObject(ISyncableObject object, SyncContext deltaContext) throws OfflineObjectsException {
        if (isDownloadOperation(object)) {
            List<SDKObject> objects = object.getObjectsToPersist();
            HashMap<String, String> deltaStoreMap = null;
            if (deltaContext != null) {
                // Stays null when no delta context is supplied; the per-object persist methods
                // then append no delta-context update.
                deltaStoreMap = DeltaContextUtils.parseDeltaContextIntoMap(deltaContext);
            }
            if (object.getOperationType() == KSOperationType.InitialGet) {
                persistObjectsForInitialGet(objects, deltaStoreMap);
            } else if (object.getOperationType() == KSOperationType.IncrementalGet) {
                persistObjectsForIncrementalGet(objects, deltaStoreMap);
            }
        }
    }

    /**
     * Each object gets its own transaction holding its data statements followed by its
     * delta-context update, so an object's delta value commits only together with its records. The
     * first failing object throws and stops the loop, while objects already processed stay
     * committed.
     */
    private static void persistObjectsForInitialGet(List<SDKObject> objects, HashMap<String, String> deltaStoreMap) throws OfflineObjectsException {
        for (SDKObject object : objects) {
            String tableName = "";
            // Initial GET statements come only from update-classified records; see
            // getSQLDataQueriesForInitialGet.
            ArrayList<KSPreparedStatement> preparedStatements = getSQLDataQueriesForInitialGet(object);
            // Table name is kept only to enrich the error message if the transaction fails.
            tableName = object.getTableNameForTableType(TableType.Main);
            // Appended after the data statements so the stored delta context moves forward only if
            // the data for this object also commits; for initial GET it is keyed by the object's
            // fully qualified name.
            if (deltaStoreMap != null && deltaStoreMap.get(object.getMetadata().getName()) != null) {
                preparedStatements.add(KSQueryGenerator.getDeltaContextUpdateQueryForObject(object.getFullyQualifiedName(), deltaStoreMap.get(object.getMetadata().getName())));
            }
            try {
                KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(),
                        getSyncDatabaseName(),
                        preparedStatements);
            } catch (SQLiteDatabaseException e) {
                String exceptionMessage = e.getMessage() + " Error in persisting object : " + tableName;
                SyncLogger.getSharedInstance().logDebug("[KSSyncDatabaseHelper : persistObjectsForIncrementalGet]", "Error in persisting object : " + tableName);
                // Rethrown with the database error code and domain, and with the table name
                // appended to the message so the failing object can be identified.
                throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), exceptionMessage, e);
            }
        }
    }

    /**
     * Same flow as the initial GET path: data statements, then the delta-context update, then one
     * transaction per object. The statements come from the incremental builder, which also handles
     * delete groups.
     */
    private static void persistObjectsForIncrementalGet(List<SDKObject> objects, HashMap<String, String> deltaStoreMap) throws OfflineObjectsException {
        for (SDKObject object : objects) {
            String tableName = "";
            ArrayList<KSPreparedStatement> preparedStatements = getSQLDataQueriesForIncrementalGet(object);
            tableName = object.getTableNameForTableType(TableType.Main);
            if (deltaStoreMap != null && deltaStoreMap.get(object.getMetadata().getName()) != null) {
                // For incremental GET, the delta-context update is keyed by the object's
                // main-table name.
                preparedStatements.add(KSQueryGenerator.getDeltaContextUpdateQueryForObject(tableName, deltaStoreMap.get(object.getMetadata().getName())));
            }
            try {
                KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), preparedStatements);
            } catch (SQLiteDatabaseException e) {
                String exceptionMessage = e.getMessage() + " Error in persisting object : " + tableName;
                SyncLogger.getSharedInstance().logDebug("[KSSyncDatabaseHelper : persistObjectsForIncrementalGet]", "Error in persisting object : " + tableName);
                // Stops at the first failing object; objects persisted earlier in the loop remain
                // committed.
                throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), exceptionMessage, e);
            }
        }
    }

    /**
     * Walks the record groups from getClassifiedRecordsWithAction. Only update and delete groups
     * produce statements, via KSQueryGenerator; create, partialupdate and any other action are
     * logged as unsupported and skipped. Statement order follows the map's entry iteration order,
     * and 32 is only the list's starting capacity.
     */
    public static ArrayList<KSPreparedStatement> getSQLDataQueriesForIncrementalGet(SDKObject object) {
        ArrayList<KSPreparedStatement> statements = new ArrayList<KSPreparedStatement>(32);
        Map<SDKObjectRecordAction, List<SDKObjectRecord>> classifiedRecords = object.getClassifiedRecordsWithAction();
        for (Map.Entry<SDKObjectRecordAction, List<SDKObjectRecord>> entry : classifiedRecords.entrySet()) {
            List<SDKObjectRecord> records = entry.getValue();
            // Empty groups are skipped so that reading the first record below cannot fail.
            if (records.size() != 0) {
                // The action is read from the group's first record rather than the map key, so the
                // group is treated as if every record shares that action.
                SDKObjectRecordAction action = records.get(0).getAction();
                switch (action) {
                    case create:
                        SyncLogger.getSharedInstance().logWarning("[KSSyncDatabaseHelper:getSQLDataQueriesForIncrementalGetAsPreparedStatements]", action.name() + " action in the record is not supported for Incremental GET.");
                        break;
                    case update:
                        statements.addAll(KSQueryGenerator.createPreparedStatementsForIncrementalGetUpdateAction(records));
                        break;
                    case delete:
                        statements.addAll(KSQueryGenerator.createPreparedStatementsForIncrementalGetDeleteAction(records));
                        break;
                    case partialupdate:
                        SyncLogger.getSharedInstance().logWarning("[KSSyncDatabaseHelper:getSQLDataQueriesForIncrementalGetAsPreparedStatements]", action.name() + " action in the record is not supported for Incremental GET.");
                        break;
                    default:
                        SyncLogger.getSharedInstance().logWarning("[KSSyncDatabaseHelper:getSQLDataQueriesForIncrementalGetAsPreparedStatements]", action.name() + " action in the record is not supported for Incremental GET.");
                        break;
                }
            }
        }

        return statements;
    }

    /**
     * For initial GET, only update groups produce statements, through
     * KSQueryGenerator.createPreparedStatementsForInitialGetUpdateAction. Delete groups are
     * dropped without any log, and every other action is logged as unsupported. Returns an empty
     * list when there are no records.
     */
    public static ArrayList<KSPreparedStatement> getSQLDataQueriesForInitialGet(SDKObject object) {
        ArrayList<KSPreparedStatement> statements = new ArrayList<KSPreparedStatement>(32);
        Map<SDKObjectRecordAction, List<SDKObjectRecord>> classifiedRecords = object.getClassifiedRecordsWithAction();
        for (Map.Entry<SDKObjectRecordAction, List<SDKObjectRecord>> entry : classifiedRecords.entrySet()) {
            List<SDKObjectRecord> records = entry.getValue();
            if (records.size() != 0) {
                SDKObjectRecordAction action = records.get(0).getAction();
                switch (action) {
                    case update:
                        statements.addAll(KSQueryGenerator.createPreparedStatementsForInitialGetUpdateAction(records));

                        break;
                    // Delete records yield no statement and no warning on the initial GET path.
                    case delete:

                        break;
                    default:
                        SyncLogger.getSharedInstance().logWarning("[KSSyncDatabaseHelper:getSQLDataQueriesForIncrementalGetAsPreparedStatements]", action.name() + " action in the record is not supported for Initial GET.");

                        break;
                }
            }
        }
        return statements;
    }

    /**
     * Null-tolerant check: a null object counts as not a download, so
     * persistDownloadResponseForSyncableObject then does nothing.
     */
    private static boolean isDownloadOperation(ISyncableObject object) {
        boolean isDownloadOperation = false;
        if (object != null) {
            if (object.getOperationType() == KSOperationType.InitialGet ||
                    object.getOperationType() == KSOperationType.IncrementalGet) {
                isDownloadOperation = true;
            }
        }
        return isDownloadOperation;
    }

    /**
     * Raw SELECT against the sync database, returning one map per row. Only a null query is
     * rejected, with error code 2000 and domain OfflineObjectsError, before the database is
     * touched; any other string is passed to KSDatabaseAPI unchanged. Database errors are
     * rewrapped with their original code, domain and message.
     */
    public static List<HashMap<String, Object>> executeSelectQuery(String query) throws OfflineObjectsException {
        List<HashMap<String, Object>> records = null;


        String errorMessage;
        if (query == null) {
            errorMessage = "Raw query sent is either null or empty.";
            SyncLogger.getSharedInstance().logError("[KSSyncDatabaseHelper : executeSelectQuery]", errorMessage);
            throw new OfflineObjectsException(2000, "OfflineObjectsError", errorMessage);
        }
        try {
            records = KSDatabaseAPI.executeSelectQuery(KSApplicationObject.getInstance()
                    .getApplicationContext(), getSyncDatabaseName(), query);
        } catch (SQLiteDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }

        return records;
    }

    /**
     * Runs one non-SELECT statement. A null query fails with error code 2000 and a message
     * prefixed by the database-layer text; database errors keep their code, domain and message.
     * The executeSQLStatements loop calls this once per statement.
     */
    public static void executeQuery(String query) throws OfflineObjectsException {
        String errorMessage;
        if (query == null) {
            errorMessage = "Raw query sent is either null or empty.";
            SyncLogger.getSharedInstance().logError("[KSSyncDatabaseHelper : executeQuery]", errorMessage);
            throw new OfflineObjectsException(2000, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the database layer", errorMessage));
        }
        try {
            KSDatabaseAPI.executeQuery(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), query);
        } catch (SQLiteDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }

    }

    /**
     * Passes the whole list to KSDatabaseAPI to run as one transaction; the list is not checked
     * here, and failures are rewrapped with the database error's code and domain.
     */
    public static void executeQueriesAsTransaction(List<String> queries) throws OfflineObjectsException {
        try {
            KSDatabaseAPI.executeQueriesAsTransaction(KSApplicationObject.getInstance().getApplicationContext(),
                    getSyncDatabaseName(),
                    queries);
        } catch (SQLiteDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * The database is first initialized with the caller's options, then every table name is listed
     * and dropped. With no tables it only logs. Returns true whenever no exception is thrown.
     * SQLite errors become error code 2430, while an OfflineObjectsException from getAllTables
     * propagates with its own code.
     */
    public static boolean dropAllTables(HashMap<String, Object> options) throws OfflineObjectsException {
        boolean result = true;
        try {
            KSDatabaseAPI.initializeDatabase(options);

            // Listing happens after initialization so the table list reflects the database opened
            // with these options.
            List<String> tables = getAllTables();

            if (tables.size() < 1) {
                SyncLogger.getSharedInstance().logInfo("dropAllApplications", "Zero tables to drop");
            } else {
                SyncLogger.getSharedInstance().logInfo("dropAllApplications", "Proceeding to DROP all table for given Application with " + tables.size() + " tables");
                List<String> listOfQueries = KSQueryGenerator.getDropQueryForTables(tables);
                KSDatabaseAPI.executeQueries(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), listOfQueries, true);
            }
        } catch (SQLiteDatabaseException e) {
            SyncLogger.getSharedInstance().logError("dropAllApplications", "Error while DROPPING Table: " + e.getMessage());
            throw new OfflineObjectsException(2430, e.getDomain(), e.getMessage(), e);
        }
        return result;
    }

    /**
     * Runs the generated table-listing query and collects the "name" column of each row, in result
     * order. Returns an empty list when the database has no tables; a database failure is logged
     * and rethrown with its original code and domain.
     */
    public static List<String> getAllTables() throws OfflineObjectsException {
        // Read from the database
        List<String> listOfTables;

        try {
            SyncLogger.getSharedInstance().logInfo("getAllTables", "Fetching all tables from the database for application with the given app context");

            String query = KSQueryGenerator.getSQLQueryForListingAllTables();
            List<HashMap<String, Object>> tempListOfTables = KSDatabaseAPI.executeSelectQuery(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), query);

            listOfTables = new ArrayList<String>(32);

            for (HashMap<String, Object> map : tempListOfTables) {
                listOfTables.add(map.get("name").toString());
            }
        } catch (SQLiteDatabaseException e) {
            SyncLogger.getSharedInstance().logError("getAllTables", "Not able to get all table names from the database for application with the given app context. Error: " + e.getMessage());
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }


        return listOfTables;
    }

    /**
     * Objects are handled in list order, and each object's SQL strings run one at a time through
     * executeQuery rather than as one transaction, so a failure part-way leaves earlier statements
     * applied. Runtime exceptions are wrapped as error code 2460 in the sync-layer domain, and
     * OfflineObjectsException passes through unchanged. The elapsed-time log is written only on
     * success.
     */
    public static void persistChangesOfObjectsAndDeltaContext(List<SDKObject> objects) throws OfflineObjectsException {
        long persistStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("Persist Changes", "Started");
        try {
            for (SDKObject object : objects) {
                //Execution of data statements
                executeDataSQLStatementsForObjectAndDeltaContext(object);
            }
        } catch (RuntimeException e) {
            String message = "persistChangesOfObjectsAndDeltaContext has failed with message " + e.getMessage() ;
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", message ), e);
        }

        SyncLogger.getSharedInstance().logPerformance("Persist Changes Done", PerformanceUtils.getElapsedTimeSince(persistStartTime));
    }

    private static void executeDataSQLStatementsForObjectAndDeltaContext(SDKObject object) throws OfflineObjectsException {
        // SQLQueryCreator produces plain SQL strings for the object's data; they are run in the
        // order returned.
        List<String> dataSQLStatements = SQLQueryCreator.getSQLDataQueriesForObject(object, false);
        executeSQLStatements(dataSQLStatements);
    }

    /**
     * Executes the statements one by one through executeQuery and stops at the first failure. The
     * caught exception is rethrown as a new OfflineObjectsException with the same code, domain and
     * message and the original as its cause. An empty list does nothing.
     */
    private static void executeSQLStatements(List<String> dataSQLStatements)
            throws OfflineObjectsException {
        if (dataSQLStatements.size() > 0) {

            for (String dataSQLStatement : dataSQLStatements) {
                try {
                    executeQuery(dataSQLStatement);
                } catch (OfflineObjectsException oEx) {
                    throw new OfflineObjectsException(oEx.getErrorCode(), oEx.getDomain(), oEx.getMessage(), oEx);
                }
            }
        }
    }

    /**
     * Applies upload results, one server primary-key map at a time. Each key map first selects,
     * through UploadResponseRecordsFilter, the latest successful record and its row id among the
     * object's records. From those it queues the key rewrite, the history cleanup, and the
     * original-table and main-table updates, then the child foreign-key updates, and runs the
     * batch before moving to the next key. A failing batch aborts the method, while batches
     * already executed for earlier keys stay applied.
     */
    public static void persistUploadResponseForObjects(List<SDKObject> objects) throws OfflineObjectsException {

        try {
            SyncLogger.getSharedInstance().logDebug(TAG, "persistUploadResponseForObjects has been started with list of objects " + Arrays.toString(objects.toArray()));
            ArrayList<KSPreparedStatement> ksPreparedStatements;
            ksPreparedStatements = new ArrayList<KSPreparedStatement>(32);
            for (SDKObject sdkObject : objects) {

                // One map per distinct key returned by the server; the set collapses duplicate key
                // maps, so each key is handled once.
                Set<Map<String, Object>> primaryKeyValuePairList = sdkObject.getSetOfPrimaryKeyValuePairs();
                for (Map<String, Object> updatedPrimaryKeyValueFromServer : primaryKeyValuePairList) {                  //gives the key-values for a given set of primary key



                    UploadResponseRecordsFilter uploadResponseRecordsFilter = new UploadResponseRecordsFilter(sdkObject.getRecords(), updatedPrimaryKeyValueFromServer);
                    SDKObjectRecord latestSuccessRecord = uploadResponseRecordsFilter.getLatestSuccessRecord();
                    int latestSuccessRecordRowId = uploadResponseRecordsFilter.getLatestSuccessRecordRowId();

                    SyncLogger.getSharedInstance().logDebug(TAG, "Filtered the records with given primary-key value " + Collections
                            .singletonList(updatedPrimaryKeyValueFromServer) + " has latestSuccessRecord  with rowId is " + latestSuccessRecordRowId);

                    if (latestSuccessRecordRowId != (-1) && latestSuccessRecord != null) { // if latest success Record is available

                        // The where map holds the local key pair from the filter and the update
                        // map holds the server's key values, both ordered by the parent object's
                        // metadata. For a locally generated key rewritten by the server, rows with
                        // the local value are moved to the server value.
                        ArrayList<LinkedHashMap<String, Object>> whereMapForAutoGen = CommonUtils.convertToOrderedKeyValuePairs(uploadResponseRecordsFilter.getPrimaryKeyValuePair(), latestSuccessRecord.getParentObject().getMetadata());

                        ArrayList<LinkedHashMap<String, Object>> updateMapForAutoGen = CommonUtils.convertToOrderedKeyValuePairs(updatedPrimaryKeyValueFromServer, latestSuccessRecord.getParentObject().getMetadata());

                        // The key rewrite for main, history and original is only queued here and
                        // runs with the rest of the batch, so any statement queued after it must
                        // address rows by the server key.
                        if (uploadResponseRecordsFilter.isAutoGeneratedPKValueAvailable()) {             //if pk has auto-gen then update those pairs with returned auto-gen value

                            ksPreparedStatements.addAll(updateTheAutoGenPkInGivenObject(sdkObject, whereMapForAutoGen, updateMapForAutoGen));
                        }

                        List<HashMap<String, Object>> recordsFromHistory;

                        // The history read below executes immediately, before the queued key
                        // rewrite has run, so it first looks for rows still carrying the local
                        // key.
                        if (uploadResponseRecordsFilter.isAutoGeneratedPKValueAvailable()) {

                            recordsFromHistory = getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(uploadResponseRecordsFilter.getPrimaryKeyValuePair(), uploadResponseRecordsFilter.getLatestSuccessRecordRowId(), sdkObject);

                            if (recordsFromHistory.size() == 0) {

                                // Falls back to the server key when no history rows match the
                                // local key.
                                recordsFromHistory = getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(updatedPrimaryKeyValueFromServer, uploadResponseRecordsFilter.getLatestSuccessRecordRowId(), sdkObject);
                            }
                        } else {

                            recordsFromHistory = getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(updatedPrimaryKeyValueFromServer, uploadResponseRecordsFilter.getLatestSuccessRecordRowId(), sdkObject);
                        }

                        // Queued after the key rewrite, so when it runs the history rows already
                        // carry the server key. It removes every history row for this key up to
                        // and including the latest successful row id; for example, with a success
                        // row id of 7, rows 1 to 7 go and row 8 stays.
                        ksPreparedStatements.add(getDeletePreparedStatementForHistory(updatedPrimaryKeyValueFromServer, uploadResponseRecordsFilter.getLatestSuccessRecordRowId(), sdkObject)); // delete all records from history with matching pk and rowid less than or equal to given rowid of latest success record

                        // An empty result means nothing is pending after the successful upload, so
                        // the original snapshot is dropped and the main row is brought in line
                        // with the success record.
                        if (recordsFromHistory.size() == 0)    //there are no pending edits in history for the record with given pk and rowid
                        {

                            SyncLogger.getSharedInstance().logDebug(TAG, "no pending edits in history table for the given record with primary-key value pair " + String.valueOf(Collections
                                    .singletonList(uploadResponseRecordsFilter.getPrimaryKeyValuePair())));

                            // The update map holds the server key values, which the original row
                            // carries once the queued rewrite has run.
                            ksPreparedStatements.add(getDeletePreparedStatementForOriginal(sdkObject, updateMapForAutoGen));   //delete record with given pk from original

                            //main table updates - checkif there are any params to change or not

                            KSPreparedStatement preparedStatementForMain = KSQueryGenerator.getPreparedStatementToPerformActionOnMainTable(latestSuccessRecord, updatedPrimaryKeyValueFromServer);
                            // A null statement means KSQueryGenerator found nothing to change in
                            // the main table for this record.
                            if (preparedStatementForMain != null) {

                                ksPreparedStatements.add(preparedStatementForMain);
                            }


                        } else  //there are pending edits in history for the record with pk and rowid
                        {
                            // Pending edits exist after the successful row. The success record is
                            // written to original with the change type of the earliest pending
                            // history row, which is the first row because the history select
                            // orders by replaysequencenumber ascending. The later history rows and
                            // the main row then receive the server key and the success record's
                            // checksum.
                            SyncLogger.getSharedInstance().logDebug(TAG, "there are pending edits or failed records in history table for the record with primary-key value pair " + String.valueOf(Collections
                                    .singletonList(uploadResponseRecordsFilter.getPrimaryKeyValuePair())));

                            //original table updations

                            ksPreparedStatements.add(getInsertPreparedStatementForOriginal(uploadResponseRecordsFilter.getLatestSuccessRecord(), recordsFromHistory.get(0).get("konysyncchangetype")));     //update record in original having pk as the value returned by server for updated record with rowid..

                            //Updation in History and Main

                            ArrayList<LinkedHashMap<String, Object>> updateMapForHistoryAndMain = CommonUtils.convertToOrderedKeyValuePairs(getListOfPKValuePairAndChecksumToUpdateInMainAndHistory(updatedPrimaryKeyValueFromServer, uploadResponseRecordsFilter.getLatestSuccessRecord().getChecksum()), sdkObject.getMetadata());

                            // Targets history rows with a row id greater than the success row id,
                            // the edits still pending, and sets the server key and checksum on
                            // them.
                            ksPreparedStatements.add(getUpdatePreparedStatementForHistory(sdkObject, updatedPrimaryKeyValueFromServer, uploadResponseRecordsFilter.getLatestSuccessRecordRowId(), updateMapForHistoryAndMain));                                       //update all records in history with params given and pk same as the updated pk with rowid > given rowid


                            // Locates the main row by the server key values and writes the server
                            // key plus the success record's checksum.
                            ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(sdkObject.getMetadata(), TableType.Main, updateMapForHistoryAndMain, updateMapForAutoGen));                     //update the record in main with pk same as the value returned by server for updated record with rowid and update the main with the params in the latest successful record
                        }

                    }

                    // Runs whether or not a successful record was found. Child rows that reference
                    // the old local key through a foreign key are moved to the server key,
                    // recursively down the child relationships.
                    if (uploadResponseRecordsFilter.isAutoGeneratedPKValueAvailable()) {
                        SyncLogger.getSharedInstance().logDebug(TAG, "there is an auto-generated pk value pair, so child tables needs to be updated with auto-gen key value from server");
                        ksPreparedStatements.addAll(getPreparedStatementsForUpdatingFKsInChildTablesForAutoGeneratedPKsInParent(sdkObject.getMetadata(), uploadResponseRecordsFilter.getPrimaryKeyValuePair(), updatedPrimaryKeyValueFromServer));
                    }

                    //Execute prepared statements
                    KSDatabaseAPI.executeQueryForPreparedStatements(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), ksPreparedStatements, true);

                    // Logged only after this key's batch has run; a database failure in that batch
                    // skips the clear below and leaves the method through the
                    // SQLiteDatabaseException handler.
                    SyncLogger.getSharedInstance().logDebug(TAG, "PreparedStatements are executed successfully for the record with pk " + String.valueOf(Collections.singletonList(uploadResponseRecordsFilter.getPrimaryKeyValuePair())));

                    // The list is reused across keys, so it is emptied to keep the next key's
                    // batch from re-running these statements.
                    ksPreparedStatements.clear();
                }

            }

            SyncLogger.getSharedInstance().logDebug(TAG, "persistUploadResponseForObjects has been ended with given list of objects ");


        } catch (SQLiteDatabaseException e) {

            // Rewrapped with the database error code and domain; only SQLiteDatabaseException is
            // converted here, and OfflineObjectsException from the statement builders propagates
            // as is.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }


    }

    /**
     * Three updates that replace the local key values with the server's in the main, history and
     * original tables, in that order, each matching rows by the local key.
     */
    private static List<KSPreparedStatement> updateTheAutoGenPkInGivenObject(SDKObject sdkObject, ArrayList<LinkedHashMap<String, Object>> whereMapForAutoGen, ArrayList<LinkedHashMap<String, Object>> updateMapForAutoGen) throws OfflineObjectsException {

        List<KSPreparedStatement> ksPreparedStatements = new ArrayList<KSPreparedStatement>(32);

        ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(sdkObject.getMetadata(), TableType.Main, updateMapForAutoGen, whereMapForAutoGen));      //update main

        ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(sdkObject.getMetadata(), TableType.History, updateMapForAutoGen, whereMapForAutoGen)); //update history

        ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(sdkObject.getMetadata(), TableType.Original, updateMapForAutoGen, whereMapForAutoGen)); //update original

        return ksPreparedStatements;

    }

    /**
     * Walks the object's child relationships. For OneToMany the child is the relationship target;
     * for ManyToOne the roles are swapped, so the child is the source and the attribute sets flip.
     * Foreign-key maps for the old and new values come from MetadataUtils.getForeignKeyValueMap
     * applied to both key pairs. When both maps are non-empty, the child's main, original and
     * history tables are updated, and the method recurses into the child with those foreign-key
     * maps as its new key pairs.
     */
    private static List<KSPreparedStatement> getPreparedStatementsForUpdatingFKsInChildTablesForAutoGeneratedPKsInParent(ObjectMetadata objectMetding, Map<String, Object> autoGenPrimaryKeyValuePair, Map<String, Object> updatedPrimaryKeyValueFromServer) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG, "updating the child tables with AutoGenerated value ");
        List<KSPreparedStatement> ksPreparedStatements = new ArrayList<KSPreparedStatement>(32);

        List<Relationship> relationships = objectMetding.getChildRelationships();
        // Declared outside the loop and reassigned only for OneToMany and ManyToOne relationships.
        LinkedHashSet<ObjectAttribute> targetRelationshipAttributeNames = null; //target means child , source means parent
        LinkedHashSet<ObjectAttribute> sourceRelationshipAttributeNames = null;
        ObjectMetadata targetObjectMetaData = null;
        for (int i = 0; i < relationships.size(); i++) {
            Relationship relationship = relationships.get(i);
            if (relationship.getType() == RelationshipType.OneToMany) {
                targetObjectMetaData = relationship.getTargetObject();
                targetRelationshipAttributeNames = relationship.getTargetAttributes();
                sourceRelationshipAttributeNames = relationship.getSourceAttributes();
            } else if (relationship.getType() == RelationshipType.ManyToOne) {
                targetObjectMetaData = relationship.getSourceObject();
                targetRelationshipAttributeNames = relationship.getSourceAttributes();
                sourceRelationshipAttributeNames = relationship.getTargetAttributes();
            }

            if (targetObjectMetaData != null) {
                HashMap<String, Object> autoGenForeignKeyValueMap = MetadataUtils.getForeignKeyValueMap(autoGenPrimaryKeyValuePair, targetRelationshipAttributeNames, sourceRelationshipAttributeNames);
                HashMap<String, Object> updatedAutoGenForeignKeyValueMapFromServer = MetadataUtils.getForeignKeyValueMap(updatedPrimaryKeyValueFromServer, targetRelationshipAttributeNames, sourceRelationshipAttributeNames);

                String childObjectName = targetObjectMetaData.getFullyQualifiedName();

                // Updates are queued only when both the old and the new foreign-key maps have
                // entries, so a relationship whose attributes do not involve the parent key adds
                // nothing.
                if (autoGenForeignKeyValueMap.size() > 0 && updatedAutoGenForeignKeyValueMapFromServer.size() > 0) {

                    SyncLogger.getSharedInstance().logDebug(TAG, childObjectName + " record with auto-gen value " + String.valueOf(Collections
                            .singletonList(autoGenForeignKeyValueMap)) + " needs to be updated with " + String.valueOf(Collections
                            .singletonList(updatedAutoGenForeignKeyValueMapFromServer)));

                    ArrayList<LinkedHashMap<String, Object>> whereMapForAutoGen = CommonUtils.convertToOrderedKeyValuePairs(autoGenForeignKeyValueMap, targetObjectMetaData);

                    ArrayList<LinkedHashMap<String, Object>> updateMapForAutoGen = CommonUtils.convertToOrderedKeyValuePairs(updatedAutoGenForeignKeyValueMapFromServer, targetObjectMetaData);


                    ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(targetObjectMetaData, TableType.Main, updateMapForAutoGen, whereMapForAutoGen));    //update main

                    ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(targetObjectMetaData, TableType.Original, updateMapForAutoGen, whereMapForAutoGen));    //update original

                    ksPreparedStatements.add(getUpdatePreparedStatementWithWhereCondition(targetObjectMetaData, TableType.History, updateMapForAutoGen, whereMapForAutoGen));     //update history


                    // A relationship from an object to itself does not recurse, which stops
                    // infinite recursion on self-referencing metadata.
                    if (!targetObjectMetaData.equals(objectMetding)) {
                        SyncLogger.getSharedInstance().logDebug(TAG, "recursive call to update the auto-gen keys for a given child " + childObjectName);
                        ksPreparedStatements.addAll(getPreparedStatementsForUpdatingFKsInChildTablesForAutoGeneratedPKsInParent(targetObjectMetaData, autoGenForeignKeyValueMap, updatedAutoGenForeignKeyValueMapFromServer));
                    }

                }
            }
        }

        return ksPreparedStatements;
    }

    /**
     * Builds a read on one table whose where clause combines the key columns with a comparison of
     * the row id against syncRowId, ordered by replaysequencenumber ascending so the oldest edit
     * comes first. Validation is skipped on the builder before it is built.
     */
    private static KSSelectPreparedStatement getSelectPreparedStatementForATableGivenPKsRowIDAndOperation(Map<String, Object> primaryKeyValuePair, String tableName, int syncRowId, String operation) throws OfflineObjectsException {

        KSBasePreparedStatementBuilder selectBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        HashMap<String, Object> orderByMap = new HashMap<String, Object>(32);
        orderByMap.put("replaysequencenumber", "ASC");
        selectBuilder.setSkipValidation();
        return (KSSelectPreparedStatement) selectBuilder
                .addWhereConditionAsAString(KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(primaryKeyValuePair, syncRowId, operation))
                .addOrderByMap(Collections.singletonList(orderByMap))
                .build();
    }

    /**
     * Returns a new map that copies the server key pair and adds the checksum under the hash-sum
     * column, leaving the caller's map unchanged. For example, a key map with id 42 and checksum
     * "abc" yields a map holding both id 42 and the checksum.
     */
    private static Map<String, Object> getListOfPKValuePairAndChecksumToUpdateInMainAndHistory(Map<String, Object> fromServerPrimaryKeyValuePair, String checkSum) {
        Map<String, Object> UpdateDataInHistoryAndMain = new HashMap<String, Object>(fromServerPrimaryKeyValuePair);
        UpdateDataInHistoryAndMain.put("konysynchashsum", checkSum);
        return UpdateDataInHistoryAndMain;
    }

    /**
     * Updates history rows that match the given key and have a row id strictly greater than rowId,
     * which are the edits made after the successful upload.
     */
    private static KSPreparedStatement getUpdatePreparedStatementForHistory(SDKObject sdkObject, Map<String, Object> autoGenPrimaryKeyValuePair, int rowId, ArrayList<LinkedHashMap<String, Object>> updateMap) throws OfflineObjectsException {
        return getUpdateBuilderForGivenTableName(CommonUtils.getSQLTableName(sdkObject.getMetadata().getFullyQualifiedName(), TableType.History))
                .addUpdateColumnsMap(updateMap)
                .addWhereConditionAsAString(KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(autoGenPrimaryKeyValuePair, rowId, GREATER_THAN))
                .build();
    }

    /**
     * General update on the table of the given type for the object, with the set columns and the
     * where columns both given as metadata-ordered key/value lists. Public, so it is also used
     * outside this class.
     */
    public static KSPreparedStatement getUpdatePreparedStatementWithWhereCondition(ObjectMetadata objectMetadata, TableType tableType, ArrayList<LinkedHashMap<String, Object>> updateMap, ArrayList<LinkedHashMap<String, Object>> whereConditionMap) throws OfflineObjectsException {
        return getUpdateBuilderForGivenTableName(CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType))
                .addUpdateColumnsMap(updateMap)
                .addWhereConditionMap(whereConditionMap)
                .build();
    }

    /**
     * Deletes history rows that match the key and have a row id less than or equal to rowId, which
     * are the edits covered by the successful upload.
     */
    private static KSPreparedStatement getDeletePreparedStatementForHistory(Map<String, Object> autoGenPrimaryKeyValuePair, int rowId, SDKObject sdkObject) throws OfflineObjectsException {
        return getDeletePreparedStatementForATableGivenPKsRowIDAndOperation(autoGenPrimaryKeyValuePair, CommonUtils.getSQLTableName(sdkObject.getMetadata().getFullyQualifiedName(), TableType.History), rowId, LESS_THAN_OR_EQUAL_TO);
    }

    /**
     * Deletes the original-table row or rows that match the given ordered where map.
     */
    private static KSPreparedStatement getDeletePreparedStatementForOriginal(SDKObject sdkObject, ArrayList<LinkedHashMap<String, Object>> whereConditionMap) throws OfflineObjectsException {
        return getDeleteBuilderForGivenTableName(CommonUtils.getSQLTableName(sdkObject.getMetadata().getFullyQualifiedName(), TableType.Original))
                .addWhereConditionMap(whereConditionMap)
                .build();
    }


    /**
     * Writes the record into the original table through the insert-or-replace builder type. The
     * change-type and hash-sum columns are put into the map returned by the record's getData
     * before it is ordered by the parent object's metadata.
     */
    private static KSPreparedStatement getInsertPreparedStatementForOriginal(SDKObjectRecord sdkObjectRecord, Object actionOfHistory) throws OfflineObjectsException {
        HashMap<String, Object> dataToUpdateInOriginalTable = sdkObjectRecord.getData();
        dataToUpdateInOriginalTable.put("konysyncchangetype", actionOfHistory);
        dataToUpdateInOriginalTable.put("konysynchashsum", sdkObjectRecord.getRecordMetadata().getCheckSum());
        ArrayList<LinkedHashMap<String, Object>> insertMap = CommonUtils.convertToOrderedKeyValuePairs(dataToUpdateInOriginalTable, sdkObjectRecord.getParentObject().getMetadata());

        KSBasePreparedStatementBuilder insertPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.Original), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
        return insertPreparedStatementBuilder.addInsertValuesMap(insertMap).build();
    }

    /**
     * Returns history rows for the key with a row id greater than rowId, oldest replay sequence
     * first; an empty list means nothing is pending after that row.
     */
    private static List<HashMap<String, Object>> getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(Map<String, Object> autoGenPrimaryKeyValuePair, int rowId, SDKObject sdkObject) throws OfflineObjectsException {
        try {

            return KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), getSelectPreparedStatementForATableGivenPKsRowIDAndOperation(autoGenPrimaryKeyValuePair, CommonUtils.getSQLTableName(sdkObject.getMetadata().getFullyQualifiedName(), TableType.History), rowId, GREATER_THAN));
        } catch (SQLiteDatabaseException sbe) {
            throw new OfflineObjectsException(sbe.getErrorCode(), sbe.getDomain(), sbe.getMessage(), sbe);
        }
    }

    /**
     * Shared by the history delete: key columns plus a row-id comparison using the given operator.
     */
    private static KSPreparedStatement getDeletePreparedStatementForATableGivenPKsRowIDAndOperation(Map<String, Object> primaryKeyValuePair, String tableName, int rowId, String operation) throws OfflineObjectsException {
        KSBasePreparedStatementBuilder deleteBuilder = getDeleteBuilderForGivenTableName(tableName);
        return deleteBuilder
                .addWhereConditionAsAString(KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(primaryKeyValuePair, rowId, operation))
                .build();
    }

    private static KSBasePreparedStatementBuilder getDeleteBuilderForGivenTableName(String tableName) throws OfflineObjectsException {
        return KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
    }

    private static KSBasePreparedStatementBuilder getUpdateBuilderForGivenTableName(String tableName) throws OfflineObjectsException {
        return KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
    }

    /**
     * Filters download records against local pending state. For each record, history is checked by
     * primary key and, if empty, the original table. When either holds a row, the server record is
     * written to original right away and left out of the returned list, so the caller does not
     * apply it over local edits. Returns a copy of the input list; the input itself is not
     * modified.
     */
    public static List<SDKObjectRecord> saveRecordsWithPendingEditsFromDownloadResponseIntoOriginalTable(List<SDKObjectRecord> sdkObjectRecords) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logDebug(TAG, "remove the records to persist in download response if there is any edit in history table for that edit");

        HashMap<String, Object> orderByMap = new HashMap<String, Object>(32);
        orderByMap.put("replaysequencenumber", "ASC");

        // The copy lets records be removed while the loop iterates over the untouched input list.
        List<SDKObjectRecord> listOfRecordsToParse = new ArrayList<SDKObjectRecord>(sdkObjectRecords);
        for (SDKObjectRecord sdkObjectRecord : sdkObjectRecords) {
            HashMap<String, Object> primaryKeyValueMap = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(sdkObjectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
            KSBasePreparedStatementBuilder selectPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.History), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            ArrayList<LinkedHashMap<String, Object>> whereMap = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValueMap, sdkObjectRecord.getParentObject().getMetadata());
            selectPreparedStatementBuilder.setSkipValidation();
            try {
                List<HashMap<String, Object>> recordsFromHistory = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), selectPreparedStatementBuilder.addWhereConditionMap(whereMap).addOrderByMap(Collections.singletonList(orderByMap)).build());
                // No pending history edits for this key, so a row in original is checked next;
                // such a row still marks local state that must not be overwritten.
                if (recordsFromHistory.size() == 0) {
                    // no pending edits in history, check the original table instead
                    selectPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.Original), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
                    recordsFromHistory = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), selectPreparedStatementBuilder.addWhereConditionMap(whereMap).build());
                }
                if (recordsFromHistory.size() > 0) {
                    KSPreparedStatement preparedStatementForOriginal;
                    // A server delete is recorded in original with the create action's ordinal;
                    // any other server action is recorded with the update action's ordinal.
                    if (sdkObjectRecord.getAction() == SDKObjectRecordAction.delete) {
                        preparedStatementForOriginal = getInsertPreparedStatementForOriginal(sdkObjectRecord, SDKObjectRecordAction.create.ordinal());
                    } else {
                        preparedStatementForOriginal = getInsertPreparedStatementForOriginal(sdkObjectRecord, SDKObjectRecordAction.update.ordinal());
                    }
                    // Executed immediately, one statement per record, outside any shared
                    // transaction.
                    KSDatabaseAPI.executeQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), preparedStatementForOriginal);
                    // The record is removed from the returned copy so the download path will not
                    // persist it into the main table.
                    listOfRecordsToParse.remove(sdkObjectRecord);
                }

            } catch (SQLiteDatabaseException sbe) {
                throw new OfflineObjectsException(sbe.getErrorCode(), sbe.getDomain(), sbe.getMessage(), sbe);
            }
        }

        return listOfRecordsToParse;

    }

    /**
     * Thin timed wrapper over executeSelectQuery, so a null query fails with code 2000 and the
     * query text is logged at debug level.
     */
    public static List<HashMap<String, Object>> getRecordsFromDBForQuery(String query) throws OfflineObjectsException {
        SyncLogger.getSharedInstance()
                .logDebug(TAG, "get entity records from database for the query: " + query);
        long methodStartTime = System.currentTimeMillis();
        List<HashMap<String, Object>> recordsFromDB = executeSelectQuery(query);
        SyncLogger.getSharedInstance()
                .logPerformance("getRecordsFromDBForQuery Completed",
                        PerformanceUtils.getElapsedTimeSince(methodStartTime));
        return recordsFromDB;
    }

    /**
     * Runs the query and converts each result row into an SDKObjectRecord with its action,
     * checksum and row id set.
     */
    public static List<SDKObjectRecord> getRecordsForQueryToUpload(String query) throws OfflineObjectsException {
        List<HashMap<String, Object>> recordsFromDB = getRecordsFromDBForQuery(query);
        return recordsFromRecordsDictToUpload(recordsFromDB);
    }

    /**
     * Converts raw rows into records. Columns with null values are skipped, and a record is
     * created only when the first non-null column is seen. Each record's change-type, hash-sum and
     * replaysequencenumber columns then set its action, checksum and row id.
     */
    private static List<SDKObjectRecord> recordsFromRecordsDictToUpload(List<HashMap<String, Object>> recordsFromDB) throws OfflineObjectsException {
        List<SDKObjectRecord> entityRecords = new ArrayList<SDKObjectRecord>(32);

        SDKObjectRecord record;

        for (HashMap<String, Object> recordDictionary : recordsFromDB) {
            record = null;

            for (Map.Entry<String, Object> entry : recordDictionary.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                } else if (record == null) {
                    record = new SDKObjectRecord();
                }
                record.setObjectForKey(entry.getKey(), entry.getValue());
            }

            //Check if the record is marked for dontTrackIntermediateUpdates, if it is then mark the action as Update while uploading.

            if (record.objectForKey("konysyncchangetype") != null && record.objectForKey("konysyncchangetype").equals(SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode())) {
                // This rewrite must happen before configureActionAndCheckSumForDatabaseRecord, so
                // the record's action resolves to update instead of the don't-track code.
                record.setObjectForKey("konysyncchangetype", SDKObjectRecordAction.update.getActionCode());
            }

            //Prepare Action and CheckSum for the record
            configureActionAndCheckSumForDatabaseRecord(record);
            if (record != null) {
                entityRecords.add(record);
            }
        }
        return entityRecords;
    }

    /**
     * Rebuilds each object's records from its history table, clearing any records it held first.
     * With the default batch number, every history row whose change type is not a deferred code is
     * taken. Otherwise the window is replaysequencenumber > lastRSNOfPreviousBatch and <=
     * lastRSNOfUploadPayload, limited to uploadBatchSize rows; for example, 100, 150 and 20 select
     * at most 20 rows numbered 101 to 150. Every object is added to the result, even with no
     * records, and sessionData must hold uploadBatchNumber.
     */
    public static ArrayList<SDKObject> getDeltaChangesToUpload(List<SDKObject> objects, HashMap<String, Object> sessionData) throws OfflineObjectsException {
        ArrayList<SDKObject> delta = new ArrayList<SDKObject>(32);

        for (SDKObject object : objects) {
            object.removeAllRecords();
            String tableName = KSQueryGenerator.getTableNameforSql(object.getMetadata(), TableType.History);
            try {

                KSQueryBuilder ksQueryBuilder = new KSQueryBuilder(KSSQLQueryType.Select, tableName);
                String query;
                if (sessionData.get("uploadBatchNumber").equals(Constants.DEFAULT_BATCH_NUMBER)) {
                    // The deferred action codes come from MarkForUploadUtils as one string placed
                    // inside NOT IN ('...'), so rows marked for deferred upload stay in history.
                    String whereCondition = "konysyncchangetype NOT IN ('" + MarkForUploadUtils.getDefferedActionCodesAsString() + "')";
                    query = ksQueryBuilder.addWhereCondition(whereCondition).build();
                } else {
                    String replaySequenceNumberIdForSelectingRecordsInPayload = String.valueOf(sessionData.get("lastRSNOfPreviousBatch"));
                    String replaySequenceNumberIdForSettingAckFlag = String.valueOf(sessionData.get("lastRSNOfUploadPayload"));
                    String uploadBatchSize = String.valueOf(sessionData.get("uploadBatchSize"));

                    // The session values are concatenated into the SQL text as strings, and the
                    // limit clause is appended after the where condition.
                    String whereCondition = "replaysequencenumber > " + replaySequenceNumberIdForSelectingRecordsInPayload + " and replaysequencenumber <= " + replaySequenceNumberIdForSettingAckFlag + " and "
                            + "konysyncchangetype NOT IN ('" + MarkForUploadUtils.getDefferedActionCodesAsString() + "') "

                            + " limit " + uploadBatchSize;

                    query = ksQueryBuilder.addWhereCondition(whereCondition).build();
                }
                List<SDKObjectRecord> records = getRecordsForQueryToUpload(query);
                // The cast holds because recordsFromRecordsDictToUpload always builds an
                // ArrayList.
                object.addRecords((ArrayList<SDKObjectRecord>) records);
                delta.add(object);
            } catch (SQLiteDatabaseException sbe) {
                throw new OfflineObjectsException(sbe.getErrorCode(), sbe.getDomain(), sbe.getMessage(), sbe);
            }
        }
        return delta;
    }

    /**
     * The change-type value is cast to int and mapped to an SDKObjectRecordAction, and left unset
     * when absent. A missing checksum becomes an empty string, and a missing replaysequencenumber
     * becomes Integer.MAX_VALUE. The casts assume the row stores these columns as Integer and
     * String values.
     */
    private static SDKObjectRecord configureActionAndCheckSumForDatabaseRecord(SDKObjectRecord record) throws OfflineObjectsException {

        Object actionValue = record.objectForKey("konysyncchangetype");
        if (actionValue != null) {
            SDKObjectRecordAction actionCode = SDKObjectRecordAction.getActionType((int) actionValue);
            record.setAction(actionCode);
        }

        String checksum = record.objectForKey("konysynchashsum") != null ? (String) record.objectForKey("konysynchashsum") : "";
        record.getRecordMetadata().setCheckSum(checksum);

        // Integer.MAX_VALUE gives a row without a replay sequence number a row id above any real
        // one.
        int rowid = record.objectForKey("replaysequencenumber") != null ? (int) record.objectForKey("replaysequencenumber") : Integer.MAX_VALUE;
        record.getRecordMetadata().setRowId(rowid);

        return record;
    }

    /**
     * Read with no where clause, returning every row of the table; used when rollback covers all
     * records.
     */
    private static KSSelectPreparedStatement buildPreparedStatementForFetchingAllRecordsInTable(String tableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementForFetchingAllRecordsInTable", "Building Prepared Statement for reading all records in table : " + tableName);
        KSBasePreparedStatementBuilder readPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        return (KSSelectPreparedStatement) readPreparedStatementBuilder.build();
    }

    /**
     * The where clause uses only the metadata's primary-key columns, with values read from the
     * given row; a key column missing from the row is put in with a null value.
     */
    private static KSPreparedStatement buildPreparedStatementForDeletingGivenRecordInTable(String tableName, Map<String, Object> recordToDelete, ObjectMetadata metadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementForDeletingGivenRecordInTable", "Building Prepared Statement for deleting given record in table : " + tableName);
        List<String> primaryKeyAttributes = metadata.getPrimaryKey().getPrimaryKeyNamesList();
        HashMap<String, Object> primaryKeyValueMap = new HashMap<String, Object>(32);
        for (String primaryKeyName : primaryKeyAttributes) {
            primaryKeyValueMap.put(primaryKeyName, recordToDelete.get(primaryKeyName));
        }
        List<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValueMap, metadata);
        KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
        return preparedStatementBuilder.addWhereConditionMap(whereConditionMap).build();
    }

    /**
     * Rolls back one original-table row. The matching rows are deleted from original and history
     * by primary key, and then the main table is restored according to the row's recorded change
     * type. The change type is read before the session-number and change-type columns are removed,
     * and the removal leaves only data columns for the restore statement. The passed map is
     * modified in place.
     */
    private static ArrayList<KSPreparedStatement> buildPreparedStatementsToRollbackAllTables(Map<String, Object> recordToRollbackInOriginalTable, SDKObject object) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementsToRollbackAllTables", "Building Prepared Statements to rollback all tables on object : " + object.getName());
        ArrayList<KSPreparedStatement> statements = new ArrayList<KSPreparedStatement>(32);
        ObjectMetadata metadata = object.getMetadata();
        String objectName = metadata.getFullyQualifiedName();
        String originalTableName = CommonUtils.getSQLTableName(objectName, TableType.Original);
        String historyTableName = CommonUtils.getSQLTableName(objectName, TableType.History);
        statements.add(buildPreparedStatementForDeletingGivenRecordInTable(originalTableName, recordToRollbackInOriginalTable, metadata));
        statements.add(buildPreparedStatementForDeletingGivenRecordInTable(historyTableName, recordToRollbackInOriginalTable, metadata));
        SDKObjectRecordAction recordAction = SDKObjectRecordAction.getActionType((int) recordToRollbackInOriginalTable.get("konysyncchangetype"));
        recordToRollbackInOriginalTable.remove("uploadsessionno");
        recordToRollbackInOriginalTable.remove("konysyncchangetype");
        // The fully qualified object name is passed as the target table for the restore statement.
        statements.add(buildPreparedStatementFromActionTypeForRollback(recordToRollbackInOriginalTable, metadata, recordAction, objectName));
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementsToRollbackAllTables", "Building Prepared Statement to rollback all tables on object : " + object.getName() + " is successful.");
        return statements;
    }

    /**
     * Create and deferredcreate mean the row did not exist before the local change, so rollback
     * deletes it. The update, delete, partialupdate and deferred variants write the saved values
     * back with insert-or-replace. Any other action fails with error code 2471.
     */
    private static KSPreparedStatement buildPreparedStatementFromActionTypeForRollback(Map<String, Object> record, ObjectMetadata metadata, SDKObjectRecordAction recordAction, String tableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementFromActionTypeForRollback", "Building Prepared Statement for ActionType : " + recordAction + " for table : " + tableName);
        KSPreparedStatement insertPreparedStatement;
        switch (recordAction) {
            case create:
            case deferredcreate:
                insertPreparedStatement = buildPreparedStatementForDeletingGivenRecordInTable(tableName, record, metadata);
                break;
            case update:
            case delete:
            case partialupdate:
            case deferredupdate:
            case deferreddelete:
            case deferedAndDontTrackIntermediateUpdates:
                List<LinkedHashMap<String, Object>> insertValuesMap = CommonUtils.convertToOrderedKeyValuePairs(record, metadata);
                KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
                insertPreparedStatement = preparedStatementBuilder.addInsertValuesMap(insertValuesMap).build();
                break;
            default:
                throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", "Invalid ActionType Recieved"));
        }

        return insertPreparedStatement;
    }

    /*
     * Builds the prepared statements that roll back the records of the given object,
     * either all records or only the one matching the given primary key.
     */
    public static ArrayList<KSPreparedStatement> buildPreparedStatementsForRollbackForObject(SDKObject object, Map<String, Object> primaryKey) throws OfflineObjectsException {
        // Only builds the statements; the caller executes them. A null or empty primary-key map
        // selects every row in original, otherwise only rows matching keys that pass
        // CommonUtils.validatePrimaryKeys. Each original row found yields a delete from original,
        // a delete from history and a restore on the main table, in that order, and rows with no
        // original entry produce nothing.
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : " + object.getName());

        ArrayList<KSPreparedStatement> statementsList = new ArrayList<KSPreparedStatement>(32);
        try {

            ObjectMetadata metadata = object.getMetadata();
            String objectName = metadata.getFullyQualifiedName();
            String originalTableName = CommonUtils.getSQLTableName(objectName, TableType.Original);


            KSSelectPreparedStatement readOriginalTablePreparedStatement = null;
            if (primaryKey == null || primaryKey.size() == 0) {
                readOriginalTablePreparedStatement = buildPreparedStatementForFetchingAllRecordsInTable(originalTableName);
            } else {
                // When validation succeeds, the read is limited to rows matching the given keys,
                // ordered by the object's metadata.
                if (CommonUtils.validatePrimaryKeys(primaryKey, metadata)) {
                    SyncLogger.getSharedInstance().logInfo(TAG + " : buildPreparedStatementsForRollbackForObject", "PrimaryKeys Validation is successful");

                    List<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs(primaryKey, metadata);

                    KSBasePreparedStatementBuilder readPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(originalTableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
                    readOriginalTablePreparedStatement = (KSSelectPreparedStatement) readPreparedStatementBuilder.addWhereConditionMap(whereConditionMap).build();
                }
            }
            // Original rows hold the pre-change snapshot, so every row found here drives one
            // rollback group.
            List<HashMap<String, Object>> originalRecords = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), readOriginalTablePreparedStatement);
            for (Map<String, Object> originalRecord : originalRecords) {
                statementsList.addAll(buildPreparedStatementsToRollbackAllTables(originalRecord, object));
            }
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : " + object.getName() + " failed with error: " + sbe.getMessage());
            throw sbe;
        } catch (SQLiteDatabaseException dbe) {
            throw new OfflineObjectsException(dbe.getErrorCode(), dbe.getDomain(), dbe.getMessage(), dbe);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : " + object.getName() + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", "Error while buildPreparedStatementsForRollbackForObject"), e);
        }
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : " + object.getName() + " is successful.");
        return statementsList;


    }

    /**
     * Runs the generated count query and returns the recordCount column of the first row as an
     * int; the query must return at least one row, and the value must be stored as an Integer.
     */
    public static int getNumberOfRecordsInTableByWhereClause(String fullyQualifiedTableName, String whereClause) throws OfflineObjectsException {

        String query = KSQueryGenerator.getQueryForGettingTheNumberOfRowsInATable(fullyQualifiedTableName, whereClause);

        List<HashMap<String, Object>> result = executeSelectQuery(query);

        HashMap<String, Object> row = result.get(0);
        return (int) row.get("recordCount");
    }

    /*
    ********************** Fetch Queries **********************
  */
    public static List<HashMap<String, Object>> getRecordsInTableByWhereCondition(TableType tableType, Map<String, Object> primaryKey, ObjectMetadata metadata) throws OfflineObjectsException {
        // The key map is used as a general equality where clause, ordered by the object's
        // metadata, on the table of the requested type.
        KSBasePreparedStatementBuilder readPSBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        KSSelectPreparedStatement readSelectPreparedStatement = (KSSelectPreparedStatement) readPSBuilder.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(primaryKey, metadata)).build();
        try {
            return KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), readSelectPreparedStatement);
        } catch (SQLiteDatabaseException dbe) {
            throw new OfflineObjectsException(dbe.getErrorCode(), dbe.getDomain(), dbe.getMessage(), dbe);
        }
    }

    /**
     * Returns null when no row matches, the single row when one does, and throws error code 2000
     * when more than one row shares the given keys.
     */
    public static HashMap<String, Object> getRecordByPK(Map<String, Object> primaryKeys, ObjectMetadata metadata, TableType tableType) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getRecordByPK", "Start");
        List<HashMap<String, Object>> data = getRecordsInTableByWhereCondition(tableType, primaryKeys, metadata);
        if (data.size() > 1) {
            SyncLogger.getSharedInstance().logWarning(TAG + " : buildPreparedStatementForOriginalTable", "Multiple records found with the provided primary keys: " + primaryKeys);
            throw new OfflineObjectsException(2000, "OfflineObjectsError", "An error occurred in the database layer: Multiple records found with the provided primary keys: " + primaryKeys);
        }
        return data.size() == 0 ? null : data.get(0);
    }

    //Single Record CRUD

    public static KSPreparedStatement buildCreatePreparedStatement(HashMap<String, Object> data, ObjectMetadata metadata, TableType tableType) throws OfflineObjectsException {
        // Insert statement for the object's table of the given type, with the data columns ordered
        // by the object's metadata.
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildCreatePreparedStatement", "Start");
        KSBasePreparedStatementBuilder createPSBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName
                (CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
        return createPSBuilder.addInsertValuesMap(CommonUtils.convertToOrderedKeyValuePairs(data, metadata)).build();
    }

    public static KSPreparedStatement buildCreatePreparedStatementOnMetaTable(String tableName, List<LinkedHashMap<String, Object>> insertValuesMap) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildCreatePreparedStatementOnMetaTable", "End");
        // Metadata tables are addressed by name with square brackets stripped, and the insert
        // values come pre-ordered from the caller.
        KSBasePreparedStatementBuilder createPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.trimSquareBracketsFromTablename(tableName), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
        createPreparedStatementBuilder.addInsertValuesMap(insertValuesMap);
        return createPreparedStatementBuilder.build();
    }

    public static KSPreparedStatement buildUpdatePreparedStatementOnMetaTable(String tableName, List<LinkedHashMap<String, Object>> updateValuesMap, String whereCondition) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdatePreparedStatementOnMetaTable", "Start");
        // The where condition is passed as raw SQL text, unlike the map-based where clauses used
        // for object tables.
        KSBasePreparedStatementBuilder updatePreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.trimSquareBracketsFromTablename(tableName), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
        updatePreparedStatementBuilder.addUpdateColumnsMap(updateValuesMap);
        return updatePreparedStatementBuilder.addWhereConditionAsAString(whereCondition).build();
    }

    public static KSPreparedStatement buildReadPreparedStatementOnMetaTable(String tableName, String whereCondition, String... projectedColumns) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildReadPreparedStatementOnMetaTable", "Start");
        KSBasePreparedStatementBuilder readPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.trimSquareBracketsFromTablename(tableName), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        // Varargs columns become the projection list, and the where condition is passed as raw
        // text.
        readPreparedStatementBuilder.addProjectionColumns(Arrays.asList(projectedColumns));
        readPreparedStatementBuilder.addWhereConditionAsAString(whereCondition);
        return readPreparedStatementBuilder.build();
    }

    /*****************************************************Common Methods****************************************************************/

    public static void executePreparedStatementsAsTransaction(ArrayList<KSPreparedStatement> statements) throws OfflineObjectsException {
        try {
            // Runs all statements in one transaction, so either all of them apply or, on a
            // database failure, the error is rewrapped with its code and domain.
            KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), statements);
        } catch (SQLiteDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }


    public static List<HashMap<String, Object>> executeSelectPreparedStatement(KSPreparedStatement statement) throws OfflineObjectsException {
        try {
            // Runs a prepared SELECT and returns one map per row; database errors are rewrapped
            // with their original code, domain and message.
            return KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), getSyncDatabaseName(), statement);
        } catch (SQLiteDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
}
