/*
 * Updates one existing offline record. perform either skips validation or validates the options,
 * the primary keys, the record's data, the stored row and its relationships, then calls
 * performDBOperation. performDBOperation reads the current row using the "primaryKeys" map from
 * options and builds an ordered list of prepared statements: an optional original-table statement,
 * the main-table update, and an optional history row. It then runs the list through KSDatabaseAPI.
 * The options' "primaryKeys" map is the lookup key throughout, and update data may not change it.
 * One shared instance is obtained through getInstance.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import java.util.ArrayList;
import java.util.HashMap;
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
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

public class KSUpdateORMManager extends KSBaseORMManager {

	private final String TAG = KSUpdateORMManager.class.getName();

	/**
	 * Private so that only SingletonHelper can create the single instance.
	 */
	private KSUpdateORMManager(){

	}

	/**
	 * The nested holder class is initialised by the JVM on first access, so the instance is
	 * created lazily on the first call, and class initialisation makes that creation thread-safe.
	 */
	public static KSUpdateORMManager getInstance() {
		return KSUpdateORMManager.SingletonHelper.INSTANCE;
	}


	/**
	 * 1.Options validation
	 * 2.Check update does not refer to update to Primary keys
	 * 3.Record validation
	 * 4.Perform DB operation
	 */
	@Override
	public Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");

		// The deferral flag is read once here and used on both branches; on the validation branch
		// it also decides whether the earlier-deferral check runs.
		boolean isRecordToBeDeferredFromUpload = isSDKRecordToBeDeferredFromUpload(options);

		// The result only decides whether the success line is logged; nothing later depends on it.
		if(areChangeTrackingOptionsValid(options))
			SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "Change Tracking options validation is successful");

		// This branch writes directly and skips the key, data, existence and relationship checks.
		// performDBOperation still throws 2301 if no row matches the primary keys.
		if(OptionsHelper.skipValidation(options))
		{
			if(isRecordToBeDeferredFromUpload)
				markSDKRecordAsDeferredFromUpload(sdkRecord);
			return performDBOperation(sdkRecord, options);
		}

		else
		{
			if(OptionsHelper.areOptionsValid(options)){
				SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation is successful");
			}


			// Options must carry a "primaryKeys" map here, because the check iterates it without a
			// null test.
			checkAndRejectUpdateToPrimaryKeys(sdkRecord, (Map<String, Object>) options.get("primaryKeys"));

			//Validation is done against the update action
			SDKObjectRecord sdkRecordForValidation = addPrimaryKeysToSDKRecord(sdkRecord, options);
			// The record used for validation carries the primary keys from options so the
			// existence lookup can find the row. Its action is forced to update before validation
			// runs.
			sdkRecordForValidation.setAction(SDKObjectRecordAction.update);

			if(isSDKRecordValid(sdkRecordForValidation, isRecordToBeDeferredFromUpload)) {
				SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
			}

			// Marking happens only after validation has passed, so a rejected record is never
			// marked as deferred.
			if(isRecordToBeDeferredFromUpload)
				markSDKRecordAsDeferredFromUpload(sdkRecord);

			return performDBOperation(sdkRecord, options);
		}

	}

	/**
	 * Returns true or throws. The checks run in this order: non-empty data (2307), data
	 * validation, the row exists (2301), parent foreign keys when parent relationships exist,
	 * child links when child relationships exist, and the earlier-deferral check.
	 */
	private boolean isSDKRecordValid(SDKObjectRecord sdkRecord, boolean isRecordToBeDeferredFromUpload) throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordValid", "Start.");

		HashMap<String, Object> data = sdkRecord.getData();
		ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

		// record shall not be null or empty
		if(data == null || data.size() <= 0)
		{
			String errorMessage = "SDK object record is null or empty";
			SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", errorMessage);
			throw new OfflineObjectsException(2307, "OfflineObjectsError", "Cannot perform ORM operations on null or empty record");
		}

		if(isRecordDataValid(sdkRecord))
		{
			SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record's Data validation is successful");
		}

		HashMap<String, Object> recordFromMainTable = null;
		// Key values are read from the record's own data by the metadata key names, which is why
		// perform adds the option keys to the record first.
		HashMap<String, Object> primaryKeyValueMap = sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
		recordFromMainTable = getRecordByPK(primaryKeyValueMap, metadata, metadata.getFullyQualifiedName());

		// record has to be in local cache
		if(recordFromMainTable == null || recordFromMainTable.isEmpty()) {
			String errorMessage = "There is no record in the database with the given values for primaryKey.So the record cannot be updated";
			SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", errorMessage);
			throw new OfflineObjectsException(2301,
						"OfflineObjectsError", String.format("%s: %s", "No record found in the database for given columns values or where condition", "So the record cannot be updated"));
		}

		// convert the fetched record to SDKobjectRecord
		SDKObjectRecord existingRecord = new SDKObjectRecord(recordFromMainTable, sdkRecord.getParentObject());

		// The stored row is wrapped as existingRecord so the relationship checks can compare the
		// new values against the current ones.
		if(metadata.getParentRelationships() != null && metadata.getParentRelationships().size() > 0)
		{
			if(isReferentialIntegrityValid(sdkRecord, existingRecord)) {
				SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "ForeignKey Constraints are satisfied");
			}
		}

		if(metadata.getChildRelationships() != null && metadata.getChildRelationships().size() > 0)
		{
			// That method either throws 2302 or returns false, so this line is logged whenever the
			// child check passes.
			if(!doExistingParentRecordHaveAssociatedChildRecords(sdkRecord, existingRecord)) {
				SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "The given record don't have associated Child records.");
			}
		}

		// Short-circuit evaluation means the earlier-deferral lookup is only made when this update
		// is not itself being deferred.
		if(!isRecordToBeDeferredFromUpload && !checkIfRecordIsAlreadyDeferredFromUpload(sdkRecord)) {
			SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
		}

		return true;
	}

	/* if the record to be updated is a parent, it has one or more children, and the foreign key is updated, throw an error */
	private boolean doExistingParentRecordHaveAssociatedChildRecords(SDKObjectRecord newRecord, SDKObjectRecord existingRecord) throws OfflineObjectsException {

		// Throws 2302 when the update changes a column that child rows still reference; otherwise
		// returns false.
		SyncLogger.getSharedInstance().logTrace(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "Start.");

		ObjectMetadata metadata = newRecord.getParentObject().getMetadata();

		SyncLogger. getSharedInstance().logDebug(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + newRecord.getData());

		List<Relationship> relationships = metadata.getChildRelationships();

		SyncLogger.getSharedInstance().logInfo(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "child relationships count "
				+ relationships.size());

		// These three variables are reused across iterations. For a relationship type other than
		// the two handled below, they keep the previous iteration's values, or stay null on the
		// first iteration.
		LinkedHashSet<ObjectAttribute> targetObjectAttributes = null;
		LinkedHashSet<ObjectAttribute> sourceObjectAttributes = null;
		ObjectMetadata targetObjectMetaData = null;

		// retrieve all records for a relationship
		for(int i = 0; i< relationships.size(); i++)
		{
			Relationship relationship = relationships.get(i);

			// For OneToMany the child is the target, and for ManyToOne the roles are swapped. In
			// both cases targetObjectAttributes are the child-side columns and
			// sourceObjectAttributes are this record's columns.
			if(relationship.getType() == RelationshipType.OneToMany) {
				targetObjectMetaData = relationship.getTargetObject();
				targetObjectAttributes = relationship.getTargetAttributes();
				sourceObjectAttributes = relationship.getSourceAttributes();
			}
			else if(relationship.getType() == RelationshipType.ManyToOne) {
				targetObjectMetaData = relationship.getSourceObject();
				targetObjectAttributes = relationship.getSourceAttributes();
				sourceObjectAttributes = relationship.getTargetAttributes();
			}

			// Child rows are only queried when the update changes one of this record's referenced
			// columns. The lookup uses existingRecord, so it finds children that point at the old
			// values.
			if(areForeignKeyValuesUpdated(newRecord, sourceObjectAttributes) == true)
			{
				ArrayList<HashMap<String, Object>> results = getRelatedRecordsForGivenRecord(existingRecord, targetObjectMetaData, targetObjectAttributes,
						sourceObjectAttributes);

				// associated records are present, updating foreign key column is not allowed
				if( results.size() != 0)
				{
					String errorMessage = "This record has associated child records, updating foreign key column is not allowed. Related child object:"
							+ ((targetObjectMetaData != null)? targetObjectMetaData.getFullyQualifiedName(): "");
					SyncLogger.getSharedInstance().logError(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", errorMessage);
					throw new OfflineObjectsException(2302,
							"OfflineObjectsError", String.format("%s: %s", "Foreign key constraint violation error", errorMessage));
				}
				else{
					SyncLogger.getSharedInstance().logDebug(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "The given record have no associated "
							+ "child records for child : " + ((targetObjectMetaData != null)? targetObjectMetaData.getFullyQualifiedName(): ""));
				}
			}
		}

		// The method never returns true; a violation is reported only through the exception.
		return false;
	}

	//reject the update if it changes any primary key value
	private void checkAndRejectUpdateToPrimaryKeys(SDKObjectRecord sdkRecord, Map<String, Object> primaryKeyValueMap) throws OfflineObjectsException {

		HashMap<String, Object> data = sdkRecord.getData();

		// A key that is absent from data is allowed. A key that is present passes only if its
		// value is equal, with null matching only null. With primaryKeys {id: 7}, data {id: 7,
		// name: x} passes, while data {id: 8} or {id: null} throws 2303.
		for(Map.Entry<String, Object> stringObjectEntry : primaryKeyValueMap.entrySet())
		{
			if(data.containsKey(stringObjectEntry.getKey()) && (data.get(stringObjectEntry.getKey()) == null ? stringObjectEntry.getValue() != null : !data.get(stringObjectEntry.getKey()).equals(stringObjectEntry.getValue())) )
			{
				String errorMessage = "Primary Key " + stringObjectEntry.getKey() + " is sent for update. Updating primary keys is not allowed";
				SyncLogger.getSharedInstance().logError(TAG + " : ArePrimaryKeysUpdated", errorMessage);
				throw new OfflineObjectsException(2303, "OfflineObjectsError",
						String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", errorMessage));
			}
		}
	}



	@Override
	protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");

		ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
		String fullyQualifiedName = metadata.getFullyQualifiedName();

		try {
			// The row is re-read here because the skipValidation path never fetched it. Its
			// pre-update values feed the original-table and history statements.
			HashMap<String, Object> recordInMainTable = getRecordByPK((Map<String, Object>) options.get("primaryKeys"), metadata, fullyQualifiedName);
			if(recordInMainTable == null || recordInMainTable.size() <= 0)
			{
				SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Error in fetching record from main table!");
				throw new OfflineObjectsException(2301, "OfflineObjectsError",
						"No record found in the database for given columns values or where condition");
			}

			// The statements are passed together in list order: the original-table statement, then
			// the main update, then the history row.
			ArrayList<KSPreparedStatement> statements = buildPreparedStatements(sdkRecord, options, recordInMainTable);
			KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), statements);

			// Success always returns the Integer 1.
			return 1;
		}
		catch(SQLiteDatabaseException sqldbe)
		{
			SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Updation in DB unsuccesful! Error : " + sqldbe.getMessage());
			// Database errors are rethrown with their code, domain and message, and the original
			// exception is kept as the cause.
			throw new OfflineObjectsException(sqldbe.getErrorCode(), sqldbe.getDomain(), sqldbe.getMessage(), sqldbe);
		}
	}

	private ArrayList<KSPreparedStatement> buildPreparedStatements(SDKObjectRecord sdkrecord, Map<String,Object> options, Map<String,Object> recordInMainTable) throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatements", "Start.");

		// The original-table record is built from the stored pre-update row plus a change-type
		// entry converted from the record's action code.
		Map<String, Object> changeTypeMap = new HashMap<>(32);
		changeTypeMap.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(sdkrecord.getAction().getActionCode()));

		List<Map<String, Object>> listOfDataMaps = new ArrayList<>(8);
		listOfDataMaps.add(recordInMainTable);
		listOfDataMaps.add(changeTypeMap);

		SDKObjectRecord sdkRecordForBuilder = createSDKRecordFromDataMaps(listOfDataMaps, sdkrecord.getParentObject());

		KSPreparedStatement statement = buildPreparedStatementForOriginalTable(sdkRecordForBuilder, options);

		ArrayList<KSPreparedStatement> statements = new ArrayList<>(32);
		//Original table statement, if any, runs before the main table update
		if(statement != null)
			statements.add(statement);
		// The main-table update uses the caller's record, not the merged one, so only the columns
		// the caller supplied are set.
		statements.add(buildPreparedStatementForMainTable(sdkrecord, options));

		// trackChanges defaults to true, so history is written unless the option is explicitly
		// false.
		if(OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true)) {

			HashMap<String, Object> metaInfo = getCommonMetaInfo(sdkrecord);
			// The list is cleared so the change-type map from the original-table step is not
			// merged in. The history record combines the stored row, the new data and the meta
			// info, in that order.
			listOfDataMaps.clear();
			listOfDataMaps.add(recordInMainTable);
			listOfDataMaps.add(sdkrecord.getData());
			listOfDataMaps.add(metaInfo);

			SDKObjectRecord sdkRecordForBuilderForHistory = createSDKRecordFromDataMaps(listOfDataMaps, sdkrecord.getParentObject());
			// The merged record is built fresh, so the caller's action is copied onto it for the
			// history table logic.
			sdkRecordForBuilderForHistory.setAction(sdkrecord.getAction());

			statements.add(buildPreparedStatementForHistoryTable(sdkRecordForBuilderForHistory, options));
		}

		return statements;
	}

	private KSPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkRecord, Map<String,Object> options) throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForMainTable", "Start.");
		// With both where arguments null, the update is matched on the "primaryKeys" map from
		// options.
		return getUpdatePreparedStatement(sdkRecord, options, sdkRecord.getParentObject().getMetadata().getFullyQualifiedName(), null, null);
	}


	private KSPreparedStatement getUpdatePreparedStatement(SDKObjectRecord sdkRecord, Map<String,Object> options, String tableName, List<LinkedHashMap<String, Object>> whereClause, String whereConditionAsAString) throws OfflineObjectsException {

		ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

		KSBasePreparedStatementBuilder statementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

		// The SET columns come from the record's data, ordered according to the object metadata.
		List<LinkedHashMap<String, Object>> updateColumnMap = CommonUtils.convertToOrderedKeyValuePairs(sdkRecord.getData(), metadata);

		KSPreparedStatement statement;
		// A string condition takes precedence, and the primary keys are then not used. Otherwise
		// the criteria are the primary keys plus any extra whereClause entries.
		if(whereConditionAsAString != null){
			statement = statementBuilder.addUpdateColumnsMap(updateColumnMap).addWhereConditionAsAString(whereConditionAsAString).build();
		}
		else{

			List<LinkedHashMap<String, Object>> criteria = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"), metadata);
			if(whereClause!=null && whereClause.size()>0){
				criteria.addAll(whereClause);
			}

			statement = statementBuilder.addUpdateColumnsMap(updateColumnMap).addWhereConditionMap(criteria).build();
		}
		return statement;
	}

	@Override
	KSPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord sdkRecord, Map<String,Object> options) throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Start.");

		SDKObjectRecord sdkRecordForBuilder = sdkRecord;

		String tableName = CommonUtils.getSQLTableName(sdkRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.History);

		HashMap<String, ObjectAttribute> binaryColumnsMap = sdkRecord.getParentObject().getMetadata().getBinaryAttributes();

		// Blob-id keys are removed from the map returned by getData before the history statement
		// is built.
		for(String binaryColumn : binaryColumnsMap.keySet()) {
			sdkRecord.getData().remove("konyBlobId_" + binaryColumn);
		}

		// trackIntermediateUpdates option!!
		if(!OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackIntermediateUpdates", true)) {

			// A deferred update maps to deferedAndDontTrackIntermediateUpdates, and any other
			// action maps to dontTrackIntermediateUpdates. The record is rebuilt so its change
			// type matches the new action.
			if(sdkRecord.getAction().getActionCode() == SDKObjectRecordAction.deferredupdate.getActionCode()) {
				sdkRecord.setAction(SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates);
			} else {
				sdkRecord.setAction(SDKObjectRecordAction.dontTrackIntermediateUpdates);
			}

			Map<String, Object> changeTypeMap = new HashMap<>(32);
			changeTypeMap.put("konysyncchangetype", sdkRecord.getAction().getActionCode());

			List<Map<String,Object>> listOfDataMaps = new ArrayList<>(8);
			listOfDataMaps.add(sdkRecord.getData());
			listOfDataMaps.add(changeTypeMap);

			sdkRecordForBuilder =  createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
		}

		//change intermediate update from active update to this update
		String whereCondition = KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options);
		// The count query runs whatever the trackIntermediateUpdates setting is. Its where
		// condition is derived only from options.
		int count = KSSyncDatabaseHelper.getNumberOfRecordsInTableByWhereClause(tableName, whereCondition);

		KSPreparedStatement statement;
		// A count of 0 inserts a new history row, and a count of 1 overwrites that row in place,
		// so repeated updates collapse into a single entry. For example, a first update finds 0
		// rows and inserts; a second finds 1 and updates it. More than one match throws 2300.
		if(count == 0) {
			//If there are NO record with action type = 80
			statement = getInsertPreparedStatement(sdkRecordForBuilder, tableName);
		} else if(count == 1) {
			//It is expected to be only one record with action type = 80
			//If there is a record with action type = 80
			statement = getUpdatePreparedStatement(sdkRecordForBuilder, options, tableName, null, KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options));
		} else {

			String errMsg = "Expected to have only one record with action type = 80 in history table.";
			SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", errMsg);
			throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", errMsg));
		}

		return statement;
	}

	private static class SingletonHelper
	{
		/**
		 * The holder's static field is initialised only when getInstance first touches
		 * SingletonHelper.
		 */
		private static final KSUpdateORMManager INSTANCE = new KSUpdateORMManager();

		private SingletonHelper() {
		}
	}
}
