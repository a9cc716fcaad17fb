/*
 * Shared groundwork for ORM operations on offline object records. Abstract subclasses supply
 * perform and performDBOperation. The helpers they can call validate a record's data, its
 * where-condition and change-tracking options, and its foreign keys against ObjectMetadata; read a
 * stored row by primary key; and build insert statements for the main, _ORIGINAL and _HISTORY
 * tables. Every validator returns true or throws OfflineObjectsException with a numeric code, and
 * never returns false. The only instance state is the logging tag; database, object-service and
 * logger access all go through static or singleton calls.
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
import sync.kony.com.syncv2library.Android.Database.KSSelectPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.KSSyncMetaInfo;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.ValidationUtils;

/**
 * Base for concrete ORM managers. It holds no per-record state, so one instance can serve
 * successive records, and subclasses decide how the validation and statement helpers below are
 * combined inside perform.
 */
public abstract class KSBaseORMManager {

    /**
     * This method does the actual database operation on the SDKObjectRecord
     *
     * @param options
     * @param sdkRecord
     * @return result of the operation
     * @throws OfflineObjectsException
     */
    protected abstract Object performDBOperation(final SDKObjectRecord sdkRecord, final Map<String, Object> options) throws OfflineObjectsException;

    /**
     * Performs the ORM operation on the record
     *
     * @param options
     * @param sdkRecord
     * @return result of the operation
     * @throws OfflineObjectsException
     */
    public abstract Object perform(final SDKObjectRecord sdkRecord, final Map<String, Object> options) throws OfflineObjectsException;

    /**
     * Prefix for every log entry written here, built from this base class's fully qualified name
     * even when a subclass is running.
     */
    private final String TAG = KSBaseORMManager.class.getName();

    /**
     * This method returns the record for the primaryKeys specified from the table
     *
     * @param primaryKeysMap     : the primary keys and their respective values
     * @param metadata
     * @param fullyQualifiedName
     * @return HashMap
     * @throws OfflineObjectsException
     */
    HashMap<String, Object> getRecordByPK(final Map<String, Object> primaryKeysMap, final ObjectMetadata metadata, final String fullyQualifiedName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getRecordByPK", "Start");

        // The primary-key map is turned into ordered name/value pairs using the metadata before
        // the query is built. The same list also goes into the error log in the catch block below.
        final List<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs(primaryKeysMap, metadata);

        try {
            final KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(fullyQualifiedName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            // The cast holds because the builder was requested with the Read type, which builds a
            // select statement.
            final KSSelectPreparedStatement selectPreparedStatement =
                    (KSSelectPreparedStatement) preparedStatementBuilder
                            .addWhereConditionMap(whereConditionMap).build();
            List<HashMap<String, Object>> resultList = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(),
                    KSSyncDatabaseHelper.getSyncDatabaseName(), selectPreparedStatement);

            HashMap<String, Object> record;
            // A null or empty result is not an error. The caller gets an empty map, so it should
            // test size() rather than null to detect a missing row.
            if (resultList == null || resultList.isEmpty()) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getRecordByPK", "No records present for the primaryKeys: " + CommonUtils.getKeyNamesFromKeyValueMap(primaryKeysMap));
                SyncLogger.getSharedInstance().logDebug(TAG + " : getRecordByPK", " with values: " + primaryKeysMap);
                record = new HashMap<String, Object>(0);
            } else {
                // If several rows match the key, only the first one the iterator returns is used.
                record = resultList.iterator().next();
            }
            return record;
        } catch (SQLiteDatabaseException sqle) {
            SyncLogger.getSharedInstance().logError(TAG + " : getRecordByPK", "Error in reading record in table " + fullyQualifiedName + " for primaryKeys : " + whereConditionMap);
            SyncLogger.getSharedInstance().logDebug(TAG + ": getRecordByPK", " with values: " + primaryKeysMap);
            // Database failures are rewrapped with code 2000, keeping the original domain and
            // message and chaining the cause.
            throw new OfflineObjectsException(2000, sqle.getDomain(), String.format("%s: %s", "An error occurred in the database layer", sqle.getMessage()), sqle);
        }
    }

    /**
     * This method checks if the records data is valid or not
     *
     * @param sdkRecord
     * @return boolean
     * @throws OfflineObjectsException
     */
    boolean isRecordDataValid(final SDKObjectRecord sdkRecord) throws OfflineObjectsException {
        // Checks only the keys present in the record's data. Attributes missing from the map are
        // not checked for mandatoriness, and an empty data map passes with true.
        SyncLogger.getSharedInstance().logTrace(TAG + " : isRecordDataValid", "Start");

        HashMap<String, Object> dataMap = sdkRecord.getData();
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        for (Map.Entry<String, Object> stringObjectEntry : dataMap.entrySet()) {
            String key = stringObjectEntry.getKey();

            // A key with no matching metadata attribute ends the whole check with code 2310, even
            // if the other keys are valid.
            ObjectAttribute objAttribute = metadata.getAttributes().get(key);
            if (objAttribute == null) {
                String errorString = "There is no attribute with " + key;
                SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", errorString);
                throw new OfflineObjectsException(2310, "OfflineObjectsError", String.format("%s: %s", "Invalid field or property found in the ORM input", key));
            } else {
                Object value = sdkRecord.objectForKey(key);
                // A null value is accepted only for a nullable attribute; otherwise code 2308 is
                // raised with the attribute's name.
                if (value == null) {
                    if (!objAttribute.isNullable()) {
                        String errorString = "mandatory field Value cannot be null for field " + objAttribute.getName();
                        SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", errorString);
                        throw new OfflineObjectsException(2308, "OfflineObjectsError", String.format("%s: %s", "Mandatory field or property missing in the ORM input", objAttribute.getName()));
                    }
                } else {
                    // The result of this call is not used, so it can reject a non-null value only
                    // by throwing.
                    OptionsHelper.isValidAttribute(objAttribute, value);
                }
            }
        }

        return true;
    }

    /**
     * This method checks if the referential integirity is valid or not for the record
     *
     * @param sdkObjectRecord
     * @param sdkDBRecord
     * @return boolean
     * @throws OfflineObjectsException
     */
    boolean isReferentialIntegrityValid(final SDKObjectRecord sdkObjectRecord, final SDKObjectRecord sdkDBRecord) throws OfflineObjectsException {
        // Checks that every parent the record points to through a foreign key exists in the
        // parent's main table. For updates it needs sdkDBRecord, the stored version of the row, to
        // fill in foreign-key parts the caller did not send.
        SyncLogger.getSharedInstance().logTrace(TAG + " : isReferentialIntegrityValid", "Start");

        final ObjectMetadata objectMetadata = sdkObjectRecord.getParentObject().getMetadata();
        SyncLogger.getSharedInstance().logDebug(TAG + " : isReferentialIntegrityValid", "Validating SDK object record " + sdkObjectRecord.getData());
        // Each relationship here describes a link toward a parent. Which side holds the parent
        // depends on the relationship type, so the two branches below swap source and target.
        final List<Relationship> parentToChildRelationships = objectMetadata.getParentRelationships();
        LinkedHashSet<ObjectAttribute> targetObjectAttributes = null, sourceObjectAttributes = null;
        SyncLogger.getSharedInstance().logDebug(TAG + " : isReferentialIntegrityValid", "parent relationships count " + parentToChildRelationships.size());

        for (int iCtr = 0; iCtr < parentToChildRelationships.size(); iCtr++) {
            final Relationship relationship = parentToChildRelationships.get(iCtr);
            ObjectMetadata targetObjectMetaData = null;

            // For OneToMany the source object is the parent, so its attributes are the ones to
            // match in the parent table, and the record's own foreign-key columns are the target
            // attributes.
            if (relationship.getType() == RelationshipType.OneToMany) {
                targetObjectMetaData = relationship.getSourceObject();
                targetObjectAttributes = relationship.getSourceAttributes();
                sourceObjectAttributes = relationship.getTargetAttributes();
            } else if (relationship.getType() == RelationshipType.ManyToOne) {
                targetObjectMetaData = relationship.getTargetObject();
                targetObjectAttributes = relationship.getTargetAttributes();
                sourceObjectAttributes = relationship.getSourceAttributes();
            }

            // When every foreign-key column is nullable and null in this record, there is no
            // parent to look up, so the relationship is skipped.
            if (ValidationUtils.areAllForeignKeySourceObjectAttributeTypesNullableAndValuesNull(sourceObjectAttributes,
                    sdkObjectRecord)) {
                SyncLogger.getSharedInstance().logWarning(TAG + " : isReferentialIntegrityValid", "all sourceObjectAttributes " + sourceObjectAttributes + " are nullable and their respective attribute values are null in the record " + sdkObjectRecord.getData());
                continue;
            }

            SDKObjectRecord sdkRecordToValidate = sdkObjectRecord;
            // Updates and partial updates are checked only when the foreign-key values actually
            // differ from the stored row. Other actions always go on to the parent lookup.
            if (sdkObjectRecord.getAction() == SDKObjectRecordAction.update
                    || sdkObjectRecord.getAction() == SDKObjectRecordAction.partialupdate) {
                final boolean areForeignKeyValuesUpdated = areForeignKeyValuesUpdated(sdkObjectRecord, sourceObjectAttributes);
                if (areForeignKeyValuesUpdated) {
                    final boolean areAllForeignKeyValuesSentForUpdate = areAllForeignKeyValuesSentForUpdate(sdkObjectRecord,
                            sourceObjectAttributes);
                    // If only part of a composite foreign key was sent, the stored row supplies
                    // the missing parts. For example, stored {deptId:2, locId:7} with update
                    // {deptId:3} is checked as deptId 3 with locId 7.
                    if (!areAllForeignKeyValuesSentForUpdate) {
                        sdkRecordToValidate = addForeignKeysToSDKRecord(sdkObjectRecord, sdkDBRecord);
                    }
                } else {
                    // Unchanged or unsent foreign keys on an update need no recheck, since the
                    // stored row already satisfied them.
                    continue;
                }
            }

            ArrayList<HashMap<String, Object>> records = getRelatedRecordsForGivenRecord(sdkRecordToValidate,
                    targetObjectMetaData, targetObjectAttributes, sourceObjectAttributes);

            // No matching parent row means a foreign-key violation, raised as code 2302.
            if (records.size() == 0) {
                String errorString = "There are no records in parent table " + targetObjectMetaData.getFullyQualifiedName() + " with key(s) ";
                SyncLogger.getSharedInstance().logError(TAG + " : isReferentialIntegrityValid", errorString);
                throw new OfflineObjectsException(2302, "OfflineObjectsError", String.format("%s: %s", "Foreign key constraint violation error", errorString));
            }
        }

        SyncLogger.getSharedInstance().logDebug(TAG + ": isReferentialIntegrityValid", "Is referential intigrity valid for object record " + sdkObjectRecord.getData() + " is true");

        return true;
    }


    /**
     * This method is to validate the whereCondition map
     *
     * @param options
     * @return
     * @throws OfflineObjectsException
     */
    boolean isWhereConditionValid(final Map<String, Object> options) throws OfflineObjectsException {
        // Validates the optional whereCondition and whereConditionAsAString entries of options.
        // Both keys may be present, and each is checked independently.
        SyncLogger.getSharedInstance().logTrace(TAG + " : isWhereConditionValid", "Start");

        if (options.containsKey("whereCondition")) {
            Object value = options.get("whereCondition");
            String errorMsg = "";
            // A key that is present with a null value is rejected with code 2304. An absent key
            // skips this block entirely.
            if (value == null) {
                errorMsg = "whereCondition is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + ": isValidWhereCondition", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }
            // Only a Map is accepted as the structured condition; any other type fails with 2304.
            if (!(value instanceof Map)) {
                errorMsg = "whereCondition should be of type map";
                SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }

            SyncLogger.getSharedInstance().logDebug(TAG + ": isWhereConditionValid", "Validating Where Condition " + value);
            Map<String, Object> whereCondition = (Map) value;
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
            // An empty condition map passes without needing metadata. A non-empty one needs the
            // options entry "metadata" to look up each column.
            if (whereCondition.size() > 0) {
                if (metadata == null) {
                    SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", "metadata is null");
                    errorMsg = "metadata is null";
                    throw new OfflineObjectsException(2304, "OfflineObjectsError",
                            String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
                }
                // Each condition key must name an attribute of the object (otherwise 2310), and
                // each value is passed to OptionsHelper for checking against that attribute.
                for (Map.Entry<String, Object> stringObjectEntry : whereCondition.entrySet()) {
                    ObjectAttribute objectAttribute = metadata.getAttributes().get(stringObjectEntry.getKey());
                    if (objectAttribute == null) {
                        errorMsg = stringObjectEntry.getKey() + " is invalid field";
                        SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errorMsg);
                        throw new OfflineObjectsException(2310, "OfflineObjectsError",
                                String.format("%s: %s", "Invalid field or property found in the ORM input", stringObjectEntry.getKey()));
                    }
                    OptionsHelper.isValidAttribute(objectAttribute, stringObjectEntry.getValue());
                }
            }
        }
        if (options.containsKey("whereConditionAsAString")) {
            Object value = options.get("whereConditionAsAString");
            // instanceof is false for null, so a present but null whereConditionAsAString is
            // rejected the same way as a wrong type.
            if (!(value instanceof String)) {
                String errorMsg = "Value sent for WhereConditionAsAString is not an instance of String.";
                SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }
        }
        return true;
    }

    /**
     * A null options map is accepted as having no tracking options. Otherwise the exclusivity
     * check runs first, so conflicting flags raise 2313 before the individual flags are examined.
     * The per-flag calls only trigger an info log when they return true, and this method itself
     * always returns true when it does not throw.
     */
    boolean areChangeTrackingOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        if (options != null) {
            areMutuallyExclusive(options);
            if (OptionsHelper.isValidBoolTypeOption(options, "trackChanges")) {
                SyncLogger
                        .getSharedInstance()
                        .logInfo(
                                TAG + "areChangeTrackingOptionsValid",
                                "The flag trackChanges is set for the record.");
            }
            if (OptionsHelper.isValidBoolTypeOption(options, "trackIntermediateUpdates")) {
                SyncLogger
                        .getSharedInstance()
                        .logInfo(
                                TAG + "areChangeTrackingOptionsValid",
                                "The flag trackIntermediateUpdates is set for the record.");
            }
            if (OptionsHelper.isValidBoolTypeOption(options, "markForUpload")) {
                SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid",
                        "The flag markForUpload is set for the record.");
            }
        }

        return true;
    }

    /**
     * Tests key presence only, so a flag passed as false or null still counts. The check runs only
     * when trackChanges is present, which means trackIntermediateUpdates together with
     * markForUpload passes.
     */
    private void areMutuallyExclusive(final Map<String, Object> options) throws OfflineObjectsException {
        String errorMsg = "";
        boolean areMutuallyExclusive = true;

        if (options.containsKey("trackChanges")) {
            if (options.containsKey("trackIntermediateUpdates")) {
                areMutuallyExclusive = false;
                errorMsg = "Provide either \"trackChanges\" or \"trackIntermediateChanges\" in options. ";
                SyncLogger.getSharedInstance().logError(TAG + ": areMutuallyExclusive", errorMsg);
            }
            if (options.containsKey("markForUpload")) {
                areMutuallyExclusive = false;
                // Both conflicts are appended into one message, so a single 2313 exception can
                // report both pairs at once.
                errorMsg = errorMsg.concat("Provide either \"trackChanges\" or \"markForUpload\" in options.");
                SyncLogger.getSharedInstance().logError(TAG + ": areMutuallyExclusive", errorMsg);
            }

            if (!areMutuallyExclusive) {
                throw new OfflineObjectsException(2313, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options cannot be used together, they are mutually exclusive", errorMsg));
            }
        }
    }

    /* populates the KSSDKObjectRecord for the list of DataMap passed*/
    SDKObjectRecord createSDKRecordFromDataMaps(final List<Map<String, Object>> listOfDataMaps, final SDKObject SDKObject) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : createSDKRecordFromDataMaps", "Start");

        // A null or empty list cannot yield a record and is rejected with code 2300.
        if (listOfDataMaps == null || listOfDataMaps.size() <= 0) {
            SyncLogger.getSharedInstance().logError(TAG + " : createRecordFromDataMaps", "List sent for building SDKRecord invalid!");
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", "List sent for building SDKRecord invalid!"));
        }

        // Maps are merged in list order, so a later map overrides earlier values for the same key.
        // For example, [{a:1}, {a:2, b:3}] gives {a:2, b:3}.
        final HashMap<String, Object> mapOfKeyValues = new HashMap<String, Object>(32);
        for (Object map : listOfDataMaps) {
            // Each element must be a HashMap or a subclass of it. A null element or any other Map
            // type fails with 2300.
            if (!(map instanceof HashMap)) {
                SyncLogger.getSharedInstance().logError(TAG + " : createRecordFromDataMaps", "List contains null or datatype other than Hashmap");
                throw new OfflineObjectsException(2300, "OfflineObjectsError"
                        , String.format("%s: %s", "An error occurred in the ORM operation", "List contains datatype null or other than Hashmap"));
            }
            mapOfKeyValues.putAll((HashMap<String, Object>) map);
        }
        return new SDKObjectRecord(mapOfKeyValues, SDKObject);
    }

    /* This method is responsible for building the prepared statement for the record present in Original*/
    KSPreparedStatement buildPreparedStatementForOriginalTable(final SDKObjectRecord sdkRecord, final Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForOriginalTable", "Start");

        KSPreparedStatement insertStatement = null;
        final ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
        // The _ORIGINAL table for an object is named by appending that suffix to the object's
        // fully qualified table name. The lookup uses the "primaryKeys" map from options rather
        // than the record's own data.
        final String originalTableFullyQualifiedName = objectMetadata.getFullyQualifiedName()
                + "_ORIGINAL";

        HashMap<String, Object> originalTableRecord = getRecordByPK(
                (Map) options.get("primaryKeys"), objectMetadata, originalTableFullyQualifiedName);

        // An existing _ORIGINAL row is left untouched, and the method then returns null. Callers
        // must treat null as "nothing to insert".
        if ((originalTableRecord != null) && (originalTableRecord.size() > 0)) {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record already present in original table.");
        } else {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record not present in original table, creating insert prepared statement.");
            insertStatement = getInsertPreparedStatement(sdkRecord, originalTableFullyQualifiedName);
        }
        return insertStatement;
    }

    /*Returns the KSPreparedStatement for History Table*/
    KSPreparedStatement buildPreparedStatementForHistoryTable(final SDKObjectRecord sdkRecord, final Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Start");

        // Every call builds an insert into the _HISTORY table; unlike the _ORIGINAL case, there is
        // no existence check.
        final String historyTableFullyQualifiedName = sdkRecord.getParentObject().getMetadata().getFullyQualifiedName()
                + "_HISTORY";

        // For each binary attribute, the matching konyBlobId_ entry is removed from the map
        // returned by getData() before the insert is built. Any later use of that same map will no
        // longer see those entries.
        HashMap<String, ObjectAttribute> binaryAttributeMap = sdkRecord.getParentObject().getMetadata().getBinaryAttributes();
        Iterator it = binaryAttributeMap.keySet().iterator();

        while (it.hasNext()) {
            String key = it.next().toString();
            sdkRecord.getData().remove("konyBlobId_" + key);
        }

        KSPreparedStatement insertStatement = getInsertPreparedStatement(sdkRecord, historyTableFullyQualifiedName);

        return insertStatement;
    }


    /*Returns the Prepared Statement for the InsertOperation*/
    KSPreparedStatement getInsertPreparedStatement(final SDKObjectRecord sdkRecord, final String fullyQualifiedTableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getInsertPreparedStatement", "Start");
        final ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
        // The Create builder type yields an insert statement for the table name given by the
        // caller. This is how the same helper serves the main, _ORIGINAL and _HISTORY tables.
        final KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(fullyQualifiedTableName,
                KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
        // Every entry in the record's data becomes an insert column, ordered by the object's
        // metadata.
        final List<LinkedHashMap<String, Object>> insertValueMap = CommonUtils.convertToOrderedKeyValuePairs(sdkRecord.getData(), objectMetadata);
        return preparedStatementBuilder.addInsertValuesMap(insertValueMap).build();
    }

    /**
     * This method returns the map of konysyncchangetype, replaysequencenumber and uploadsessionno
     *
     * @return
     * @throws OfflineObjectsException
     */
    HashMap<String, Object> getCommonMetaInfo(final SDKObjectRecord sdkObjectRecord) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getCommonMetaInfo", "Start");
        // Builds the three sync bookkeeping columns: the change type comes from the record's
        // action code, and the replay sequence and upload session numbers come from the owning
        // object service's meta info.
        HashMap<String, Object> commonMap = new HashMap<String, Object>(8);
        commonMap.put("konysyncchangetype", sdkObjectRecord.getAction().getActionCode());
        // The object service is looked up by the name stored on the record's parent SDKObject.
        final KSSDKObjectService SDKObjectService = KSSDKObjectService.getInstanceByName(sdkObjectRecord.getParentObject().getObjectServiceName());
        final KSSyncMetaInfo syncMetaInfo = SDKObjectService.getMetaInfo();
        commonMap.put("replaysequencenumber", syncMetaInfo.getReplaySequenceNumber());
        commonMap.put("uploadsessionno", syncMetaInfo.getUploadSyncVersionNumber());
        return commonMap;
    }

    /* get the last generated id for server identifier attribute of ObjectService*/
    Integer getLastGeneratedIDForObjectService(String objectServiceName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getLastGeneratedIDForObjectService", "Start");
        try {
            // Reads the last generated id from the named object service's sync meta info.
            final KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(objectServiceName);
            final KSSyncMetaInfo syncMetaInfo = objectService.getMetaInfo();
            return syncMetaInfo.getLastGeneratedId();
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : getLastGeneratedIDForObjectService", "Error in fetching lastGeneratedID. Error : " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getLastGeneratedIDForObjectService", "Error in fetching lastGeneratedID. Error : " + e.getMessage());
            throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
        }
    }


    /**
     * This method returns the foreign key value map for the given relationship
     *
     * @param relationship
     * @param sdkObjectRecord
     * @return
     */
    static HashMap<String, Object> getForeignKeyValueMapFromRelation(final Relationship relationship,
                                                                     final SDKObjectRecord sdkObjectRecord) {

        // Parent and child attributes are paired by position in their LinkedHashSets. The value of
        // the i-th parent attribute in the record is stored under the i-th child attribute's name.
        LinkedHashSet<ObjectAttribute> childObjectAttributes = null;
        LinkedHashSet<ObjectAttribute> parentObjectAttributes = null;

        // For OneToMany the source side is the parent, so the record supplies parent values;
        // ManyToOne swaps the sides.
        if (relationship.getType() == RelationshipType.OneToMany) {
            // this means current object has child records ie the target object has
            // foreign keys
            childObjectAttributes = relationship.getTargetAttributes();
            parentObjectAttributes = relationship.getSourceAttributes();

        } else if (relationship.getType() == RelationshipType.ManyToOne) {
            // the target object is parent ie the source has foreign keys
            childObjectAttributes = relationship.getSourceAttributes();
            parentObjectAttributes = relationship.getTargetAttributes();

        }

        final HashMap<String, Object> foreignKeyValueMap = new HashMap<String, Object>(32);
        // Any other relationship type leaves both sets null and yields an empty map.
        if (parentObjectAttributes != null && childObjectAttributes != null) {
            Object[] parentObjectAttributesArray = parentObjectAttributes.toArray();
            Object[] childObjectAttributesArray = childObjectAttributes.toArray();

            for (int iCtr = 0; iCtr < parentObjectAttributesArray.length; iCtr++) {
                ObjectAttribute localsourceObjectAttribute = (ObjectAttribute) parentObjectAttributesArray[iCtr];
                // Only parent attributes present as keys in the record's data are copied. A key
                // present with a null value is still copied as null.
                if (sdkObjectRecord.getData().containsKey(localsourceObjectAttribute.getName())) {
                    final Object attributeValue = sdkObjectRecord.objectForKey(localsourceObjectAttribute.getName());
                    ObjectAttribute localtargetObjectAttribute = (ObjectAttribute) childObjectAttributesArray[iCtr];
                    foreignKeyValueMap.put(localtargetObjectAttribute.getName(), attributeValue);
                }
            }
        }
        return foreignKeyValueMap;
    }

    /**
     * Builds a new record whose data is the original data overlaid with options "primaryKeys". Key
     * values from options win on a clash, and the input record's map is only read.
     */
    static SDKObjectRecord addPrimaryKeysToSDKRecord(final SDKObjectRecord sdkObjectRecord, final Map<String, Object> options) {
        final HashMap<String, Object> recordToDelete = new HashMap<String, Object>(32);
        recordToDelete.putAll(sdkObjectRecord.getData());
        recordToDelete.putAll((Map) options.get("primaryKeys"));
        return new SDKObjectRecord(recordToDelete, sdkObjectRecord.getParentObject());
    }

    /**
     * Looks up rows in the target object's main table whose target attributes equal the record's
     * source attribute values. Attributes are paired by position, and the parent-integrity check
     * uses this lookup.
     */
    ArrayList<HashMap<String, Object>> getRelatedRecordsForGivenRecord(final SDKObjectRecord sdkObjectRecord,
                                                                       final ObjectMetadata targetObjectMetadata, final LinkedHashSet<ObjectAttribute> targetObjectAttributes,
                                                                       final LinkedHashSet<ObjectAttribute> sourceObjectAttributes) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getRelatedRecordsForGivenRecord", "Start");

        String tableName = targetObjectMetadata.getFullyQualifiedName();

        try {
            final HashMap<String, Object> foreignKeySourceObjectAttributeValueMap = new HashMap<String, Object>(32);

            Object[] sourceObjectAttributesArray = sourceObjectAttributes.toArray();
            Object[] targetObjectAttributesArray = targetObjectAttributes.toArray();

            // Only source attributes present in the record's data go into the where map, under the
            // name of the target attribute at the same position.
            for (int iCtr = 0; iCtr < sourceObjectAttributesArray.length; iCtr++) {
                ObjectAttribute sourceObjectAttribute = (ObjectAttribute) sourceObjectAttributesArray[iCtr];
                if (sdkObjectRecord.getData().containsKey(sourceObjectAttribute.getName())) {
                    final Object attributeValue = sdkObjectRecord.objectForKey(sourceObjectAttribute.getName());
                    ObjectAttribute targetObjectAttribute = (ObjectAttribute) targetObjectAttributesArray[iCtr];
                    foreignKeySourceObjectAttributeValueMap.put(targetObjectAttribute.getName(), attributeValue);
                }
            }

            // The query runs against the Main table type of the target object.
            List<HashMap<String, Object>> records = KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(
                    TableType.Main, foreignKeySourceObjectAttributeValueMap,
                    targetObjectMetadata);

            return (ArrayList<HashMap<String, Object>>) records;
        } catch (OfflineObjectsException se) {
            SyncLogger.getSharedInstance().logError(TAG + " : getRelatedRecordsForGivenRecord", se.getMessage());
            throw se;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getRelatedRecordsForGivenRecord", e.getMessage());
            throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
        }
    }

    /**
     * Tells whether the record's sent foreign-key values differ from the stored row. It does this
     * by searching the main table for a row with this record's primary key and the new foreign-key
     * values.
     */
    static boolean areForeignKeyValuesUpdated(final SDKObjectRecord sdkObjectRecord,
                                              final LinkedHashSet<ObjectAttribute> sourceObjectAttributes) throws OfflineObjectsException {

        boolean areForeignKeyValuesUpdated = false;
        ObjectMetadata sourceObjectMetaData = sdkObjectRecord.getParentObject().getMetadata();

        HashMap<String, Object> attalsoNvPairs = new HashMap<String,Object>(32);
        // Only foreign-key attributes actually present in the record's data are compared. If none
        // are present, the result is false and no query runs.
        for (ObjectAttribute localsourceObjectAttribute : sourceObjectAttributes) {
            if (sdkObjectRecord.getData().containsKey(localsourceObjectAttribute.getName())) {
                Object newValue = sdkObjectRecord.objectForKey(localsourceObjectAttribute.getName());
                attalsoNvPairs.put(localsourceObjectAttribute.getName(), newValue);
            }
        }
        if (!attalsoNvPairs.isEmpty()) {
            // The record's primary-key values are added so that the match concerns this one row.
            // For example, id=5 with deptId=3 finds a row if the stored row already has deptId 3,
            // which gives false; if it has deptId 2, nothing matches and the result is true.
            final HashMap<String, Object> pkcnVpairs = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(sourceObjectMetaData.getPrimaryKey().getPrimaryKeyNamesList());
            attalsoNvPairs.putAll(pkcnVpairs);
            ArrayList<HashMap<String, Object>> records = (ArrayList<HashMap<String, Object>>) KSSyncDatabaseHelper
                    .getRecordsInTableByWhereCondition(TableType.Main, attalsoNvPairs, sourceObjectMetaData);
            if (records != null && records.size() > 0) {
                areForeignKeyValuesUpdated = false;
            } else {
                areForeignKeyValuesUpdated = true;
            }
        }

        return areForeignKeyValuesUpdated;
    }

    /**
     * Returns true when every foreign-key attribute name is a key in the record's data, even with
     * a null value. An empty attribute set also gives true.
     */
    private static boolean areAllForeignKeyValuesSentForUpdate(final SDKObjectRecord sdkObjectRecord,
                                                               final LinkedHashSet<ObjectAttribute> sourceObjectAttributes) {

        boolean areAllForeignKeyValuesSentForUpdate = true;

        for (ObjectAttribute localsourceObjectAttribute : sourceObjectAttributes) {
            if (!sdkObjectRecord.getData().containsKey(localsourceObjectAttribute.getName())) {
                areAllForeignKeyValuesSentForUpdate = false;
                break;
            }
        }
        return areAllForeignKeyValuesSentForUpdate;
    }


    /**
     * Merges the stored row with the incoming data into a new record. Stored values are copied
     * first, so incoming values override them; for example, stored {id:5, deptId:2} and incoming
     * {deptId:3} give {id:5, deptId:3}.
     */
    private static SDKObjectRecord addForeignKeysToSDKRecord(SDKObjectRecord sdkObjectRecord, SDKObjectRecord sdkDBRecord) {
        HashMap<String, Object> attrNvPairs = new HashMap<String,Object>(32);
        attrNvPairs.putAll(sdkDBRecord.getData());
        attrNvPairs.putAll(sdkObjectRecord.getData());
        return new SDKObjectRecord(attrNvPairs, sdkObjectRecord.getParentObject());
    }

    /**
     * Returns true only when options holds markForUpload as a Boolean false. An absent key, null
     * options, true, or a non-Boolean value such as the string "false" all give false.
     */
    public boolean isSDKRecordToBeDeferredFromUpload(final Map<String, Object> options) {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordToBeDeferredForUpload ", "with options " + options);
        boolean isSDKRecordToBeDeferredForUpload = false;
        Object markForUploadValue;

        if (options != null) {
            markForUploadValue = options.get("markForUpload");

            // The instanceof test already excludes null, and parsing toString() of a Boolean
            // simply recovers its value.
            if (markForUploadValue != null && markForUploadValue instanceof Boolean) {
                if (!Boolean.parseBoolean(markForUploadValue.toString())) {
                    isSDKRecordToBeDeferredForUpload = true;
                } else {
                    isSDKRecordToBeDeferredForUpload = false;
                }
            }
        }

        SyncLogger.getSharedInstance().logTrace(TAG +
                " : isSDKRecordToBeDeferredForUpload ", String.valueOf(isSDKRecordToBeDeferredForUpload));

        return isSDKRecordToBeDeferredForUpload;
    }


    /**
     * Blocks a non-deferred change on a row whose pending history still has a deferred action. It
     * looks for _HISTORY rows with this record's primary key whose konysyncchangetype is one of
     * the deferred action codes, and throws 2314 if any are found. It returns false on every path
     * that does not throw.
     */
    public boolean checkIfRecordIsAlreadyDeferredFromUpload(final SDKObjectRecord sdkObjectRecord) throws OfflineObjectsException {
        ObjectMetadata tableMetaData = sdkObjectRecord.getParentObject().getMetadata();
        final HashMap<String, Object> primaryKeyValueMap = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(tableMetaData.getPrimaryKey().getPrimaryKeyNamesList());
        // A record without primary-key values cannot be matched to history rows, so no query runs.
        if (primaryKeyValueMap != null && !primaryKeyValueMap.isEmpty()) {
            final String historyTableFullyQualifiedName = tableMetaData.getFullyQualifiedName() + "_HISTORY";
            final List<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValueMap, tableMetaData);
            List<HashMap<String, Object>> resultList;
            try {
                final KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName(historyTableFullyQualifiedName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
                final KSSelectPreparedStatement selectPreparedStatement =
                        (KSSelectPreparedStatement) preparedStatementBuilder
                                .addWhereConditionMap(whereConditionMap).build();
                resultList = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(),
                        KSSyncDatabaseHelper.getSyncDatabaseName(), selectPreparedStatement);
            } catch (SQLiteDatabaseException sqle) {
                SyncLogger.getSharedInstance().logError(TAG + " : checkIfRecordIsAlreadyDeferredFromUpload", "Error in reading record in table " + historyTableFullyQualifiedName);
                throw new OfflineObjectsException(2000, sqle.getDomain(), String.format("%s: %s", "An error occurred in the database layer", sqle.getMessage()), sqle);
            }
            if (resultList != null && !resultList.isEmpty()) {
                // Change types are compared as strings, since the deferred codes come from a
                // parsed comma-separated string.
                final List<String> deferredActionCodes = getDeferredActionCodes();
                for (HashMap<String, Object> row : resultList) {
                    final Object changeType = row.get("konysyncchangetype");
                    if (changeType != null && deferredActionCodes.contains(String.valueOf(changeType))) {
                        throw new OfflineObjectsException(2314, "OfflineObjectsError",
                                "Non deferred operation is not allowed on this record as previous changes are in deferred and sync pending state");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Splits the comma-separated code string from MarkForUploadUtils, strips single quotes and
     * surrounding spaces, and drops empty pieces. For example, "'x', 'y'," yields ["x", "y"].
     */
    private static List<String> getDeferredActionCodes() {
        final List<String> codes = new ArrayList<String>();
        for (String code : MarkForUploadUtils.getDefferedActionCodesAsString().split(",")) {
            final String value = code.replace("'", "").trim();
            if (!value.isEmpty()) {
                codes.add(value);
            }
        }
        return codes;
    }

    /**
     * Converts create, update and delete actions on the record in place to their deferred
     * counterparts. Any other action, such as partialupdate, is left unchanged and only logged.
     */
    public void markSDKRecordAsDeferredFromUpload(SDKObjectRecord sdkRecord) {
        SyncLogger.getSharedInstance().logTrace(TAG, "markSDKRecordAsDeferredForUpload for sdk record " + sdkRecord);

        switch (sdkRecord.getAction()) {
            case create:
                SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record create action to deferred action");
                sdkRecord.setAction(SDKObjectRecordAction.deferredcreate);
                break;
            case update:
                SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record update action to deferred update");
                sdkRecord.setAction(SDKObjectRecordAction.deferredupdate);
                break;
            case delete:
                SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record delete action to deferred delete");
                sdkRecord.setAction(SDKObjectRecordAction.deferreddelete);
                break;
            default:
                SyncLogger.getSharedInstance().logDebug(TAG, "sdk record action not supported for deffering");
                break;
        }
    }
    /**
     * Returns a new list of every attribute name from the metadata, in the iteration order of the
     * attribute map's key set. Changing the list does not affect the metadata.
     */
    protected List<String> getColumnNamesFromMetadata(final ObjectMetadata objectMetaData) {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getProjectionColumnsFromMetadata", "Start.");
        final List<String> columns = new ArrayList<String>(32);
        columns.addAll(objectMetaData.getAttributes().keySet());
        return columns;
    }

}
