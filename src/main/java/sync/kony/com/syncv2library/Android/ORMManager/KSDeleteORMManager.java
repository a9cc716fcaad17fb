/*
 * Deletes one offline-object record from the local sync database, optionally cascading to child
 * records along relationships whose cascade flag is set. perform validates the options and the
 * stored row unless skipValidation is set, optionally marks the record as deferred from upload,
 * and then calls performDBOperation. performDBOperation collects prepared statements in order:
 * cascaded child statements first, then for the record itself an insert into the original table,
 * the main-table delete and, when trackChanges is on, a history-table insert. The whole list then
 * runs through a single transactional database call. Cascading recurses depth-first through
 * buildStatementsForChildEntity and buildStatementsForCascadeDeleteOfChildRecords, which throw
 * error 2302 when a non-cascading relationship still has related rows.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Holds no fields of its own beyond the log tag, so the one shared instance can serve every delete
 * call.
 */
public class KSDeleteORMManager extends KSBaseORMManager {

    private final String TAG = KSDeleteORMManager.class.getName();

    /**
     * Private so that only the holder class below creates an instance.
     */
    private KSDeleteORMManager() {

    }

    public static KSDeleteORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, only on the first getInstance call.
     * Class initialization runs once even under concurrent calls, so no locking is needed.
     */
    private static class SingletonHelper {

        private static final KSDeleteORMManager INSTANCE = new KSDeleteORMManager();
    }

    @Override
    public Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");

        // Read before any validation because isSDKRecordValid needs the flag. The marking itself
        // is applied only once the checks below have not thrown.
        boolean isRecordToBeDeferred = isSDKRecordToBeDeferredFromUpload(options);

        // The returned flag only drives the log line; nothing else here branches on it.
        boolean validChangeTrakingOptionsFlag = areChangeTrackingOptionsValid(options);
        if (validChangeTrakingOptionsFlag) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "Change Tracking option validation is successful");
        }

        // With skipValidation set, the primary key checks, the existence check and the child-record
        // check are all bypassed. Only the database lookup in
        // performDBOperation still rejects a missing row.
        if (OptionsHelper.skipValidation(options)) {
            if (isRecordToBeDeferred) {
                this.markSDKRecordAsDeferredFromUpload(sdkRecord);
            }
            return this.performDBOperation(sdkRecord, options);
        }

        // Throws 2304 or 2305 for a missing, non-map or empty primaryKeys option before any
        // database access.
        boolean validPrimaryKeys = areOptionsValid(options);
        if (validPrimaryKeys) {
            SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation is successful");
        }

        // The returned record is used only for validation, with the primary keys from options
        // added so the lookup in isSDKRecordValid can build its key map. performDBOperation later
        // receives sdkRecord itself.
        SDKObjectRecord recordForValidation = this.addPrimaryKeysToSDKRecord(sdkRecord, options);
        boolean validSDKRecord = isSDKRecordValid(recordForValidation, isRecordToBeDeferred);
        if (validSDKRecord) {
            SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
        }

        // Marking happens after validation, so a record that fails any check above leaves no
        // deferred mark.
        if (isRecordToBeDeferred) {
            this.markSDKRecordAsDeferredFromUpload(sdkRecord);
        }

        return this.performDBOperation(sdkRecord, options);
    }

    private boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : areOptionsValid", "Start.");

        // Checks run in a fixed order, each throwing: a missing key gives 2305, a non-Map value
        // gives 2304, an empty map gives 2305, and only then does OptionsHelper check the
        // individual keys. For example, {primaryKeys: {}} passes the first two checks and fails on
        // size with 2305.
        Object primaryKeys = options.get("primaryKeys");
        if (primaryKeys == null) {
            SyncLogger.getSharedInstance().logError(TAG + " : areOptionsValid", "Primary keys supplied through options are null.");
            throw new OfflineObjectsException(2305, "OfflineObjectsError",
                    "Primary key values cannot be null or empty");
        }

        if (!(primaryKeys instanceof Map)) {
            SyncLogger.getSharedInstance().logError(TAG + " : areOptionsValid", "primaryKeys should be of type map");
            throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                    "Supplied options are invalid, common causes are incorrect property name or value or data types", "primaryKeys should be of type map"));
        }
        Map<String, Object> primaryKeysMap = (Map<String, Object>) primaryKeys;
        if (primaryKeysMap.size() < 1) {
            SyncLogger.getSharedInstance().logError(TAG + " : areOptionsValid", "Primary keys supplied through options are empty.");
            throw new OfflineObjectsException(2305, "OfflineObjectsError",
                    "Primary key values cannot be null or empty");
        }

        boolean validPrimaryKeys = OptionsHelper.arePrimaryKeysValid(options);
        if (validPrimaryKeys) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "PrimaryKeys validation is successful");
        }

        // Reaching here means every check passed; failures leave through exceptions, never through
        // a false return.
        return true;
    }

    private boolean isSDKRecordValid(SDKObjectRecord sdkRecord, boolean isRecordToBeDeferred) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordValid", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // The key map is built from the metadata's primary key names, so only those fields of the
        // record take part in the lookup.
        HashMap<String, Object> primaryKeyValueMap = sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
        HashMap<String, Object> recordFromMainTable = getRecordByPK(primaryKeyValueMap, metadata, metadata.getFullyQualifiedName());
        // A null or empty row means no stored record has these keys, which ends the delete with
        // 2301 before any statement is built.
        if (recordFromMainTable == null || recordFromMainTable.isEmpty()) {
            String errorMessage = "There is no record in the database with the given values for primaryKey.So the record cannot be updated";
            SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", errorMessage);
            throw new OfflineObjectsException(2301, "OfflineObjectsError",
                    String.format("%s: %s", "No record found in the database for given columns values or where condition", "So the record cannot be updated"));
        }

        // The stored row, not the caller's record, is wrapped here so the child lookup sees every
        // column, including foreign-key source columns the caller may not have supplied.
        SDKObjectRecord existingRecord = new SDKObjectRecord(recordFromMainTable, sdkRecord.getParentObject());

        //check for associated child records
        if (metadata.getChildRelationships() != null && metadata.getChildRelationships().size() > 0
                && !isCascadeDeleteEnabled(metadata) && !doParentRecordHaveAssociatedChildRecords(existingRecord)) {
            // The child check runs only when the object has child relationships and none of them
            // cascades. With any cascading relationship the check moves into performDBOperation,
            // where buildStatementsForChildEntity rejects related rows of each non-cascading
            // relationship. doParentRecordHaveAssociatedChildRecords either throws 2302 or returns
            // false, so this line runs whenever the check ran.
            SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "The given record don't have associated Child records.");
        }

        // The result only feeds this log line; the method returns true whenever the lookups above
        // have not thrown.
        if (!isRecordToBeDeferred && !this.checkIfRecordIsAlreadyDeferredFromUpload(sdkRecord)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
        }

        return true;
    }

    /**
     * Returns true as soon as any one child relationship has its cascade flag set; with none set,
     * or an empty list, it returns false. This single flag decides whether performDBOperation
     * walks the relationships at all.
     */
    private static boolean isCascadeDeleteEnabled(ObjectMetadata metadata) {
        boolean blnCascadeDeleteFlag = false;
        List<Relationship> childRelationshipsList = metadata.getChildRelationships();
        if (childRelationshipsList.size() > 0) {
            for (Relationship childRelation : childRelationshipsList) {
                if(childRelation.shouldCascade())
                {
                    blnCascadeDeleteFlag = true;
                    break;
                }
            }
        }
        return blnCascadeDeleteFlag;
    }

    /**
     * Checks to see if the record being deleted have associated child records in db.
     * @param sdkRecord
     * @return false if there are no associated child records.
     * @throws OfflineObjectsException if associated child records exist
     */
    private boolean doParentRecordHaveAssociatedChildRecords(SDKObjectRecord sdkRecord) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : doParentRecordHaveAssociatedChildRecords", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        SyncLogger.getSharedInstance().logDebug(TAG + " : doParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + sdkRecord.getData());

        List<Relationship> relationships = metadata.getChildRelationships();
        SyncLogger.getSharedInstance().logInfo(TAG + " : doParentRecordHaveAssociatedChildRecords", "child relationships count " + relationships.size());


        // Relationships are checked in list order, and the first one with related rows aborts with
        // 2302, so later relationships are not queried.
        for (int i=0;i<relationships.size();i++) {
            //fetch the related records for this SDKRecord w.r.t each relationships
            ArrayList<HashMap<String, Object>> relatedRecords = fetchChildRecordsForRelationship(relationships.get(i), sdkRecord);
            if (relatedRecords.size() != 0) {
                String errorMessage = "The given record have associated child records. So the given record cannot be deleted";
                SyncLogger.getSharedInstance().logError(TAG + " : doParentRecordHaveAssociatedChildRecords", errorMessage);
                throw new OfflineObjectsException(2302, "OfflineObjectsError"
                        , String.format("%s: %s", "Foreign key constraint violation error", errorMessage));
            }else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : doParentRecordHaveAssociatedChildRecords", "The given record have no associated child records.");
            }
        }

        // Only reached when every relationship had zero related rows.
        return false;
    }

    private ArrayList<HashMap<String, Object>> fetchChildRecordsForRelationship(Relationship relationship, SDKObjectRecord sdkRecord) throws OfflineObjectsException {

        LinkedHashSet<ObjectAttribute> targetObjectAttributes = null;
        LinkedHashSet<ObjectAttribute> sourceObjectAttributes = null;

        ObjectMetadata targetObjectMetaData = null;

        // For OneToMany the child side is the target. For ManyToOne the roles swap: the source
        // object and its attributes are treated as the child, and the target attributes as the
        // parent's matching columns.
        if(relationship.getType() == RelationshipType.OneToMany ) {
            targetObjectMetaData = relationship.getTargetObject();
            targetObjectAttributes = relationship.getTargetAttributes();
            sourceObjectAttributes = relationship.getSourceAttributes();
        }
        else if(relationship.getType() == RelationshipType.ManyToOne ) {
            targetObjectMetaData = relationship.getSourceObject();
            targetObjectAttributes = relationship.getSourceAttributes();
            sourceObjectAttributes = relationship.getTargetAttributes();
        }

        // The child-side object and attributes go in as the query target, and the parent-side
        // attributes supply the values taken from sdkRecord.
        return getRelatedRecordsForGivenRecord(sdkRecord,targetObjectMetaData,targetObjectAttributes,sourceObjectAttributes);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        String fullyQualifiedName = metadata.getFullyQualifiedName();

        try {
            // The row is read again from the main table using the primaryKeys option. Its full
            // column set is what gets copied into the original and history tables below.
            HashMap<String, Object> recordInMainTable = getRecordByPK((Map<String, Object>) options.get("primaryKeys"), metadata, fullyQualifiedName);

            if (recordInMainTable == null || recordInMainTable.size() <= 0) {
                SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Error in fetching record from main table!");
                throw new OfflineObjectsException(2301, "OfflineObjectsError"
                        , String.format("%s: %s", "No record found in the database for given columns values or where condition", "Error in fetching record from main table!"));
            }

            // Statements for the transaction collect here in execution order. Child statements are
            // added first so they run before the parent's own delete.
            ArrayList<KSPreparedStatement> statements = new ArrayList<>(32);

            //adding child relationship checks for delete
             if( isCascadeDeleteEnabled(metadata))
             {
                 //Build delete statements for child records and add them to the statements list

                 SDKObjectRecord recordToBeSent = new SDKObjectRecord(recordInMainTable, sdkRecord.getParentObject());
                 // Wrapping the stored row gives the foreign-key lookups every parent column, not
                 // just the ones in the caller's record.
                 recordToBeSent.setAction(SDKObjectRecordAction.delete);

                 List<Relationship> relationships = recordToBeSent.getParentObject().getMetadata().getChildRelationships();
                 // May throw 2302 for a non-cascading relationship with related rows. Because
                 // nothing has been executed yet, the database is left unchanged.
                 this.buildStatementsForChildEntity(recordToBeSent, relationships, statements, options);
             }

            // The parent's own statements are appended after all child statements.
            ArrayList<KSPreparedStatement> preparedStatements = this.buildPreparedStatementsForSDKObjectRecord(sdkRecord, options, recordInMainTable);
            statements.addAll(preparedStatements);
            // One call runs the whole list as a transaction against the sync database, in list
            // order.
            KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(),
                    KSSyncDatabaseHelper.getSyncDatabaseName(), statements);

        } catch (SQLiteDatabaseException sqldbe) {
            // Database errors are rethrown as OfflineObjectsException, keeping the original code,
            // domain, message and cause.
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Deletion in DB unsuccesful! Error : " + sqldbe.getMessage());
            throw new OfflineObjectsException(sqldbe.getErrorCode(), sqldbe.getDomain(), sqldbe.getMessage(), sqldbe);
        }

        // Success is reported as Boolean true; failures leave only through exceptions.
        return true;
    }

    private ArrayList<KSPreparedStatement> buildPreparedStatementsForSDKObjectRecord(SDKObjectRecord sdkRecord, Map<String, Object> options, Map<String, Object> recordInMainTable) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForSDKObjectRecord", "Start.");

        //Insert the deleted record in "original" table.

        //recordInMainTable is a map of all the column-value pairs of the main record from main table fetched
        //using primary keys/where condition in the options. In order to insert the same record in original table,
        //we have to add "konysyncchangetype" column to the map with value(as per the recorded action).
        //After adding the same we are creating SDKObjectRecord by sending this transformed data map to the
        //KSBasePreparedStatementBuilder. This will result in a statement builder which can be used to create preparedstatement for "original" table.

        Map<String, Object> changeTypeMap = new HashMap<String, Object>(32);
        // The action code is mapped through CommonUtils before storing, so the original-table row
        // carries the ORM-level change type of the delete.
        changeTypeMap.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(sdkRecord.getAction().getActionCode()));

        List<Map<String, Object>> listOfDataMaps = new ArrayList<>(32);
        listOfDataMaps.add(recordInMainTable);
        listOfDataMaps.add(changeTypeMap);

        // The stored row and the change type are combined into one record for the statement
        // builder.
        SDKObjectRecord sdkRecordForBuilder = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
        KSPreparedStatement statement = this.buildPreparedStatementForOriginalTable(sdkRecordForBuilder, options);

        //Build the "delete from table" statement for main table.
        ArrayList<KSPreparedStatement> statements = new ArrayList<>(32);
        // The builder may return null, in which case no original-table row is written and only the
        // delete and the optional history insert remain.
        if (statement != null) {
            statements.add(statement);
        }
        // The main-table delete sits between the original-table insert and the history insert. Its
        // where clause comes from options, not from the record data.
        KSPreparedStatement statementForMainTable = buildPreparedStatementForMainTable(sdkRecord, options);
        statements.add(statementForMainTable);

        //Insert the deleted record in history table with sync metadata if change tracking is turned on.
        boolean changeTrackingIsOn = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);
        if (changeTrackingIsOn) {
            HashMap<String, Object> metaInfo = this.getCommonMetaInfo(sdkRecord);
            // The same list is reused: it is cleared and refilled with the stored row plus the
            // sync metadata from getCommonMetaInfo.
            listOfDataMaps.clear();
            listOfDataMaps.add(recordInMainTable);
            listOfDataMaps.add(metaInfo);
            SDKObjectRecord sdkRecordForBuilderForHistory = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
            KSPreparedStatement statementFromOnlineTable = this.buildPreparedStatementForHistoryTable(sdkRecordForBuilderForHistory, options);
            statements.add(statementFromOnlineTable);
        }

        return statements;
    }

    private KSPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForMainTable", "Start.");

        ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
        // Only the object's fully qualified table name and the delete builder type are needed; the
        // record's data is not read.
        KSBasePreparedStatementBuilder statementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(objectMetadata.getFullyQualifiedName(), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);

        // primaryKeys wins when both options are present, and whereCondition is used only when
        // primaryKeys is absent. Either map is turned into key-value pairs ordered by the object's
        // metadata before it goes into the where clause.
        List<LinkedHashMap<String, Object>> whereConditionMap = null;
        if (options.get("primaryKeys") != null) {
            //create the where condition
            whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"), objectMetadata);
        } else if (options.get("whereCondition") != null) {
            whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("whereCondition"), objectMetadata);
        }

        KSPreparedStatement statement = statementBuilder.addWhereConditionMap(whereConditionMap)
                .build();
        return statement;
    }


    /**
     * Deletes every main-table row of sdkObject matching fkMap, depth-first: first the
     * grandchildren statements, then per row an original-table insert and an optional history
     * insert, then one delete for all matched rows. Example: fkMap {orderId: 7} matching three
     * rows adds each row's descendants and one or two statements per row, then a single delete
     * where orderId is 7.
     */
    private void buildStatementsForCascadeDeleteOfChildRecords(SDKObject sdkObject, HashMap<String, Object> fkMap, ArrayList<KSPreparedStatement> statements, Map<String, Object> crudOptions) throws OfflineObjectsException {
        List<Relationship> childRelations = sdkObject.getMetadata().getChildRelationships();
        // Rows are read from the main table by fkMap. A null or empty result adds no statements at
        // all, which ends the recursion along this branch.
        List<HashMap<String, Object>> childRecords = KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, fkMap, sdkObject.getMetadata());

        if (childRecords != null && childRecords.size() > 0) {
            for (HashMap<String, Object> childRecord : childRecords) {
                SDKObjectRecord sdkRecord = new SDKObjectRecord(childRecord, sdkObject);
                sdkRecord.setAction(SDKObjectRecordAction.delete);

                //Build delete statement for child-child records and add to statements list
                if (childRelations != null && childRelations.size() > 0) {
                    // Recursing before this row's own statements puts every descendant's
                    // statements ahead of it in the list.
                    this.buildStatementsForChildEntity(sdkRecord, childRelations, statements, crudOptions);
                }

                Map<String, Object> changeTypeMap = new HashMap<String, Object>(32);
                changeTypeMap.put("konysyncchangetype", sdkRecord.getAction().getActionCode());

                List<Map<String, Object>> listOfDataMaps = new ArrayList<>(4);
                listOfDataMaps.add(childRecord);
                listOfDataMaps.add(changeTypeMap);

                // Each child gets its own options map holding only its primary keys from the
                // stored row, for the original and history builders. The caller's options are
                // still passed on for recursion and the trackChanges check.
                HashMap<String, Object> primaryKeysMap = sdkRecord.getPrimaryKeyValueMapOfRecord(sdkRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
                HashMap<String, Object> options = new HashMap<String, Object>(4);
                options.put("primaryKeys", primaryKeysMap);

                SDKObjectRecord sdkRecordForBuilder = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
                KSPreparedStatement statement = this.buildPreparedStatementForOriginalTable(sdkRecordForBuilder, options);
                if (statement != null) {
                    statements.add(statement);
                }

                // Change tracking for cascaded children follows the caller's trackChanges option,
                // defaulting to true.
                boolean changeTrackingIsOn = OptionsHelper.getOptionValueOrDefaultForGivenKey(crudOptions, "trackChanges", true);
                if (changeTrackingIsOn) {
                    HashMap<String, Object> metaInfo = getCommonMetaInfo(sdkRecord);
                    listOfDataMaps.clear();
                    listOfDataMaps.add(childRecord);
                    listOfDataMaps.add(metaInfo);
                    SDKObjectRecord sdkRecordForBuilderForHistory = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
                    KSPreparedStatement statementFromOnlineTable = this.buildPreparedStatementForHistoryTable(sdkRecordForBuilderForHistory, options);
                    statements.add(statementFromOnlineTable);
                }
            }

            // The empty record only supplies the object metadata.
            // buildPreparedStatementForMainTable takes its where clause from options, and with no
            // primaryKeys key it falls back to whereCondition, here fkMap.
            SDKObjectRecord recordForDeletion = new SDKObjectRecord(new HashMap<String, Object>(32), sdkObject);
            HashMap<String, Object> options = new HashMap<String, Object>(4);
            options.put("whereCondition", fkMap);

            KSPreparedStatement statementForMainTable = buildPreparedStatementForMainTable(recordForDeletion, options);
            // Added after all per-row statements, so every descendant and every per-row copy comes
            // before the bulk delete of this level.
            statements.add(statementForMainTable);
        }
    }

    /**
     * Handles each child relationship of sdkRecord: cascading ones recurse into
     * buildStatementsForCascadeDeleteOfChildRecords. The two methods call each other until a level
     * has no matching rows or no child relationships.
     */
    private void buildStatementsForChildEntity(SDKObjectRecord sdkRecord, List<Relationship> childRelations, ArrayList<KSPreparedStatement> statements, Map<String, Object> options) throws OfflineObjectsException {
        for (Relationship childRelation : childRelations) {

            if(childRelation.shouldCascade())
            {
                String childObjectName = null;
                // The child object is the target for OneToMany and the source for ManyToOne,
                // matching fetchChildRecordsForRelationship.
                if (childRelation.getType() == RelationshipType.OneToMany) {
                    childObjectName = childRelation.getTargetObject().getName();
                } else if (childRelation.getType() == RelationshipType.ManyToOne) {
                    childObjectName = childRelation.getSourceObject().getName();
                }
                // The child SDKObject is built from the name alone; the cascade method reads its
                // metadata for the table, relationships and primary key names.
                SDKObject childObject = new SDKObject(childObjectName);

                //Build the foreign key map used as the where condition
                HashMap<String, Object> foreignKeyMap = this.getForeignKeyValueMapFromRelation(childRelation, sdkRecord);

                // The foreign key map holds the parent's values for the relation's columns. It
                // becomes the where condition for both the child lookup and the bulk delete.
                this.buildStatementsForCascadeDeleteOfChildRecords(childObject, foreignKeyMap, statements, options);
            }
            else
            {
                //fetch the related records for this SDKRecord w.r.t each relationships
                ArrayList<HashMap<String, Object>> relatedRecords = fetchChildRecordsForRelationship(childRelation, sdkRecord);
                // Any related row under a non-cascading relationship aborts the whole build with
                // 2302, even when other relationships cascade. Since the statements have not yet
                // run, nothing is deleted.
                if (relatedRecords.size() > 0) {
                    throw new OfflineObjectsException(2302, "OfflineObjectsError"
                            , String.format("%s: %s", "Foreign key constraint violation error", "Cascade delete is false in the relation hierarchy. Delete operation can't be performed on the object: " + childRelation.getTargetObject().getName()));
                }
            }


        }

    }
}
