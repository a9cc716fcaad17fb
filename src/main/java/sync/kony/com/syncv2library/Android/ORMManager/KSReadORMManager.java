/*
 * Reads records of one offline object from the sync SQLite database, driven by an options map.
 * `perform` runs the option checks unless the options ask to skip them, then always calls
 * `performDBOperation`. The checks run in a fixed order and stop at the first failure with an
 * `OfflineObjectsException`: code 2304 for malformed options, 2310 for a field the object's
 * metadata does not define. `performDBOperation` turns the option maps into ordered lists using
 * the metadata. It feeds them, with projection and ordering, through a chained read statement
 * builder and returns whatever the select query yields. The single instance is shared through a
 * lazily initialised holder class.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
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
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Stateless apart from `TAG`, so the one shared instance can serve every caller.
 */
public class KSReadORMManager extends KSBaseORMManager {

    /**
     * Prefix for every log line written by this class, so messages name the method they came from.
     */
    private final String TAG = KSReadORMManager.class.getName();

    /**
     * Private so the only instance is the one held by `SingletonHelper`.
     */
    private KSReadORMManager() {

    }

    public static KSReadORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The JVM initialises this holder class only on the first call to `getInstance`, and class
     * initialisation is thread-safe, so `INSTANCE` is created once without explicit locking.
     */
    private static class SingletonHelper {
        private static final KSReadORMManager INSTANCE = new KSReadORMManager();
    }

    @Override
    public Object perform(final SDKObjectRecord sdkRecord, final Map<String, Object> options) throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        Object resultObject = null;
        // With validation skipped, no option is checked here, so malformed or missing options
        // surface only inside the database step.
        if (OptionsHelper.skipValidation(options)) {
            resultObject = performDBOperation(sdkRecord, options);
        } else {
            // `areOptionsValid` either returns true or throws, so the info log means every check
            // passed; a failed check throws before the database is touched.
            if (areOptionsValid(options)) {
                SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
            }

            resultObject = performDBOperation(sdkRecord, options);
        }
        return resultObject;
    }

    /**
     * Runs the checks in the order primary keys, where condition, order-by, like condition,
     * projection columns. The first failing check throws and the later ones never run, so a caller
     * sees only one error at a time.
     */
    private boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : areOptionsValid", "Start.");
        if(OptionsHelper.arePrimaryKeysValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "PrimaryKeys validation is successful");
        }
        if(isWhereConditionValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "WhereCondition validation is successful");

        }
        if(isOrderByMapValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "orderByMap validation is successful");
        }
        if(isLikeConditionValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "likeConditionMap validation is successful");
        }
        if(areProjectionColumnsValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "projectionColumns validation is successful");
        }

        return true;
    }

    private boolean isLikeConditionValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isLikeConditionValid", "Start.");
        //Like Condition
        if (options.containsKey("likeCondition")) {
            Object likeCondition = options.get("likeCondition");
            if (likeCondition == null) {
                String errorMessage = "likeCondition is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));

            }
            if (!(likeCondition instanceof Map)) {
                String errorMessage = "likeCondition should be of type map";
                SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
            }
            SyncLogger.getSharedInstance().logInfo(TAG + " : isLikeConditionValid", "Validating Like Condition " + likeCondition);
            // Values are not inspected here; only the keys are matched against the metadata.
            Map<String, Object> likeConditionMap = (Map<String, Object>) likeCondition;

            // Metadata is needed only when the map has entries, so an empty like-condition map
            // passes even without metadata.
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
            if (likeConditionMap.size() > 0) {
                if (metadata == null) {
                    SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", "metadata is null");
                    String errorMessage = "metadata is null";
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
                } else {
                    Set<String> keysInLikeCondition = likeConditionMap.keySet();
                    for (String key: keysInLikeCondition) {
                        // The attribute lookup uses the key exactly as given. For example,
                        // `{"nmae": "%a%"}` against metadata defining only `name` finds no
                        // attribute and throws.
                        ObjectAttribute attribute = metadata.getAttributes().get(key);
                        if (attribute == null) {
                            String errorMessage = key+" is invalid field";
                            SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", errorMessage);
                            // Code 2310 marks an unknown field, as opposed to 2304 for a malformed
                            // option, and the message carries the offending key.
                            throw new OfflineObjectsException(2310, "OfflineObjectsError", String.format("%s: %s", "Invalid field or property found in the ORM input", key));
                        }
                    }
                }
            }
        }

            return true;
    }

    private boolean areProjectionColumnsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : areProjectionColumnsValid", "Start.");
        //Projection Columns
        if (options.containsKey("projectionColumns")) {
            Object projectionColumns = options.get("projectionColumns");
            if (projectionColumns == null) {
                String errorMessage = "projectionColumns is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));

            }
            if (!(projectionColumns instanceof List)) {
                String errorMessage = "projectionColumns should be of type List";
                SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
            }
            SyncLogger.getSharedInstance().logInfo(TAG + " : areProjectionColumnsValid", "Validating Projection Columns " + projectionColumns);
            // The cast does not check element types. A non-String element fails only when the loop
            // assigns it to its String variable.
            List<String> projectionColumnsList = (List<String>) projectionColumns;
            // Unlike the like condition, metadata is required here even for an empty list.
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
            if (metadata == null) {
                SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", "metadata is null");
                String errorMessage = "metadata is null";
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
            } else {
                // Every listed column must be a metadata attribute; an empty list passes the loop
                // and is accepted.
                for (String projectionColumn : projectionColumnsList) {
                    ObjectAttribute attribute = metadata.getAttributes().get(projectionColumn);
                    if (attribute == null) {
                        String errorMessage = projectionColumn+" is invalid field";
                        SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", errorMessage);
                        throw new OfflineObjectsException(2310, "OfflineObjectsError", String.format("%s: %s", "Invalid field or property found in the ORM input", projectionColumn));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only the shape is checked, not the field names. `[{"name": "ASC"}]` passes, `[{"name": 1}]`
     * throws 2304, and a null value also fails the `instanceof` test. The list order is kept when
     * it is later handed to the builder.
     */
    private boolean isOrderByMapValid(Map<String, Object> options) throws OfflineObjectsException {
        //OrderByMap should be a List, and each value of that list should be a map whose values are strings
        SyncLogger.getSharedInstance().logTrace(TAG + " : isOrderByMapValid", "Start.");
        if (options.containsKey("orderByMap")) {
            Object orderByMap = options.get("orderByMap");
            if (orderByMap == null) {
                String errorMessage = "orderByMap is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));

            }
            if (!(orderByMap instanceof List)) {
                String errorMessage = "orderByMap should be of type List";
                SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
            }
            List<Object> orderByMapKeys = (List<Object>) orderByMap;
            for (int i = 0; i < orderByMapKeys.size(); i++) {
                Object orderByCondition = orderByMapKeys.get(i);
                if (!(orderByCondition instanceof Map)) {
                    String errorMessage = "orderByMap should be of type Map";
                    SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
                }
                Map<String, Object> orderByConditionKeys = (Map<String, Object>) orderByCondition;
                for (Map.Entry<String, Object> stringObjectEntry : orderByConditionKeys.entrySet()) {
                    Object value = stringObjectEntry.getValue();
                    if (!(value instanceof String)) {
                        String errorMessage = "The values passed to orderByMap keys should be of type String";
                        SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                        throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
                    }
                }


            }
        }

            return true;
    }

    @Override
    protected Object performDBOperation(final SDKObjectRecord sdkRecord, final Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");
        // Requires metadata in the options; this method does not check for it, and the table name
        // and all conversions depend on it.
        ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
        String tableName = metadata.getFullyQualifiedName();
        // Each option map is reordered against the metadata before it reaches the builder, so the
        // column order no longer depends on the caller's map.
        ArrayList<LinkedHashMap<String, Object>> primaryKeysList = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>)options.get("primaryKeys"),metadata);
        ArrayList<LinkedHashMap<String, Object>> whereConditionList=  CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>)options.get("whereCondition"),metadata);
        ArrayList<LinkedHashMap<String, Object>> likeConditionList=  CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>)options.get("likeCondition"),metadata);
        // A caller-supplied list is used as given; when it is missing, every column named in the
        // metadata is selected instead.
        List<String> projectionColumns = (List<String>)options.get("projectionColumns");
        if(projectionColumns == null){
            projectionColumns = getColumnNamesFromMetadata(metadata);

        }
        try {


            // The factory is asked for a read builder bound to the object's fully qualified table
            // name; the later calls add clauses to it.
            KSBasePreparedStatementBuilder statementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName,  KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            KSBasePreparedStatementBuilder builder = statementBuilder.addProjectionColumns(projectionColumns);
            // Primary keys take precedence: the converted where condition is used only when the
            // primary-key conversion gave null. When both options are supplied, the where
            // condition is not applied.
            if(primaryKeysList == null) {
                primaryKeysList = whereConditionList;
            }
            // Each builder call returns a builder, so the clauses chain in this order before
            // `build`. `whereConditionAsAString` and `orderByMap` are passed as raw option values
            // and may be null when absent.
            KSPreparedStatement statement = builder.addWhereConditionMap(primaryKeysList)
                    .addLikeConditionMap(likeConditionList)
                    .addWhereConditionAsAString((String)options.get("whereConditionAsAString"))
                    .addOrderByMap((List)options.get("orderByMap"))
                    .build();
            // Runs the statement on the sync database under the application context and returns
            // the query result unchanged to the caller of `perform`.
            return KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(),statement);
        } catch (SQLiteDatabaseException sqle) {
            String errorMessage = "Failed read records in DB. Error : "+sqle.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation",errorMessage);
            // The wrapped exception keeps the original error code, domain, message and cause, so
            // callers see the database failure details.
            throw new OfflineObjectsException(sqle.getErrorCode(), sqle.getDomain(), sqle.getMessage(), sqle);
        }
    }




}
