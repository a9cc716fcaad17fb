/*
 * Stateless static helpers shared across the sync library. They cover building SQL table and
 * column names and escaping quoted values, and turning a field map into typed, ordered pairs for
 * prepared statements. They also map deferred action codes and operation types onto record
 * actions, and check primary key maps against object metadata. The only shared state is a fixed,
 * read-only set of SQLite keywords used when escaping column names. Failed key checks and meta
 * info lookups are reported as OfflineObjectsException with a numeric code rather than a false
 * result.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.OperationObject;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetaInfoUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Helpers shared by the sync library: strings and SQL names, record key/value lists for prepared statements,
 * record actions, primary key checks and JSON.
 */
public final class CommonUtils {


    /**
     * The keywords are stored in upper case and built once from a space-separated list. Lookups
     * uppercase with Locale.US, so a name such as "index" matches INDEX whatever the device's
     * default locale is.
     */
    private static final Set<String> SQLITE_KEYWORDS = new HashSet<String>(Arrays.asList((
            "ABORT ACTION ADD AFTER ALL ALTER ANALYZE AND AS ASC ATTACH AUTOINCREMENT BEFORE BEGIN BETWEEN BY CASCADE CASE "
            + "CAST CHECK COLLATE COLUMN COMMIT CONFLICT CONSTRAINT CREATE CROSS CURRENT_DATE CURRENT_TIME CURRENT_TIMESTAMP "
            + "DATABASE DEFAULT DEFERRABLE DEFERRED DELETE DESC DETACH DISTINCT DROP EACH ELSE END ESCAPE EXCEPT EXCLUSIVE "
            + "EXISTS EXPLAIN FAIL FOR FOREIGN FROM FULL GLOB GROUP HAVING IF IGNORE IMMEDIATE IN INDEX INDEXED INITIALLY "
            + "INNER INSERT INSTEAD INTERSECT INTO IS ISNULL JOIN KEY LEFT LIKE LIMIT MATCH NATURAL NO NOT NOTNULL NULL OF "
            + "OFFSET ON OR ORDER OUTER PLAN PRAGMA PRIMARY QUERY RAISE RECURSIVE REFERENCES REGEXP REINDEX RELEASE RENAME "
            + "REPLACE RESTRICT RIGHT ROLLBACK ROW SAVEPOINT SELECT SET TABLE TEMP TEMPORARY THEN TO TRANSACTION TRIGGER "
            + "UNION UNIQUE UPDATE USING VACUUM VALUES VIEW VIRTUAL WHEN WHERE WITH WITHOUT").split(" ")));

    /**
     * The private constructor keeps the class from being instantiated from outside; it only
     * carries static helpers.
     */
    private CommonUtils() {
    }

    /**
     * Only null and "" count as empty; a string of spaces returns false.
     */
    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static void printMissingCallbackMsg(String tag, String message) {
        SyncLogger.getSharedInstance().logWarning(tag, message);
    }

    /**
     * Table name of the given table type, without brackets: "ns.Obj", "ns.Obj_ORIGINAL", "ns.Obj_HISTORY".
     */
    public static String getSQLTableName(String fullyQualifiedName, TableType tableType) {
        // No brackets are added here. The suffix comes from the enum constant's name, so renaming
        // a TableType constant changes the table name it maps to.
        return tableType == TableType.Main ? fullyQualifiedName : fullyQualifiedName + "_" + tableType.name().toUpperCase();
    }

    public static String trimSquareBracketsFromTablename(String tableName) {
        // Every bracket anywhere in the name is removed, not just an outer pair; null passes
        // through as null.
        return tableName == null ? null : tableName.replace("[", "").replace("]", "");
    }

    /**
     * A column name that is an SQLite keyword (e.g. order) is put in brackets.
     */
    public static String escapeSQLiteKeywordsFromString(String name) {
        // The original case is kept inside the brackets, so "Group" becomes "[Group]" and "amount"
        // stays "amount"; null stays null.
        return name != null && SQLITE_KEYWORDS.contains(name.toUpperCase(Locale.US)) ? "[" + name + "]" : name;
    }

    /**
     * Doubles single quotes, for a value inside '...' in SQL text.
     */
    public static String escapedValueFor(String value) {
        // For example, O'Brien becomes O''Brien. Null passes through, so callers still have to
        // handle a null value themselves.
        return value == null ? null : value.replace("'", "''");
    }

    public static String getCurrentTimeStampAsString() {
        // A new SimpleDateFormat is built per call because that class is not thread-safe. The time
        // is in the device's default time zone, and the text carries no zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String generateUniqueUUIDString() {
        // Returns a random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static JSONObject getJSONObjectFromJSONString(String jsonString) throws JSONException {
        // Throws JSONException when the text does not parse as a JSON object.
        return new JSONObject(jsonString);
    }

    /**
     * Appends the elements of the second array to the first one and returns the first one.
     */
    public static JSONArray mergeArrayTwoIntoArrayOne(JSONArray arrayOne, JSONArray arrayTwo) throws JSONException {
        // arrayOne is changed in place, and that same instance is returned. A null arrayTwo leaves
        // arrayOne as it is.
        if (arrayTwo != null) {
            for (int i = 0; i < arrayTwo.length(); i++) {
                arrayOne.put(arrayTwo.get(i));
            }
        }
        return arrayOne;
    }

    /**
     * Key/value pairs of the values given for the object's columns, in the order of its metadata (attributes,
     * then the sync columns), each as {column: value, "dataType": type}. Null values are left out, boolean
     * columns get 1 or 0, and names the metadata does not know come last as text. A null map gives null.
     */
    public static ArrayList<LinkedHashMap<String, Object>> convertToOrderedKeyValuePairs(Map<String, Object> keyValues,
                                                                                          ObjectMetadata metadata) {
        if (keyValues == null) {
            return null;
        }
        // The attributes are copied so that adding the sync columns below does not change the
        // metadata's own map; LinkedHashMap keeps the attribute order.
        LinkedHashMap<String, ObjectAttribute> columns = new LinkedHashMap<String, ObjectAttribute>(metadata.getAttributes());
        // The History table's meta columns follow the object's attributes. A meta column named
        // like an attribute replaces that entry's definition but keeps its earlier position. Every
        // value in this map must be an ObjectAttribute, or the cast fails.
        for (Map.Entry<String, Object> metaAttribute : MetadataUtils.getMetaAttributes(TableType.History).entrySet()) {
            columns.put(metaAttribute.getKey(), (ObjectAttribute) metaAttribute.getValue());
        }
        // The capacity is only a hint; the list ends up shorter when some values are null.
        ArrayList<LinkedHashMap<String, Object>> orderedPairs = new ArrayList<LinkedHashMap<String, Object>>(keyValues.size());
        for (Map.Entry<String, ObjectAttribute> column : columns.entrySet()) {
            Object value = keyValues.get(column.getKey());
            if (value != null) {
                ObjectAttributeDataType dataType = column.getValue().getDataType();
                // The converted text is parsed back with Integer.valueOf, so any non-numeric
                // result throws NumberFormatException.
                if (dataType == ObjectAttributeDataType.BOOLEAN) {
                    value = Integer.valueOf(SyncUtils.convertBooleanFieldValueToString(value));
                }
                orderedPairs.add(keyValuePair(column.getKey(), value, dataType));
            }
        }
        // In the second pass, keys unknown to the metadata keep the map's own iteration order and
        // are typed TEXT whatever their Java type. For example, {amount: 5, extra: "x", note:
        // null} with attribute amount gives [{amount: 5, dataType: ...}, {extra: "x", dataType:
        // TEXT}].
        for (Map.Entry<String, Object> keyValue : keyValues.entrySet()) {
            if (!columns.containsKey(keyValue.getKey()) && keyValue.getValue() != null) {
                orderedPairs.add(keyValuePair(keyValue.getKey(), keyValue.getValue(), ObjectAttributeDataType.TEXT));
            }
        }
        return orderedPairs;
    }

    private static LinkedHashMap<String, Object> keyValuePair(String column, Object value, ObjectAttributeDataType dataType) {
        // Insertion order puts the column first and "dataType" second, so a reader can take the
        // first key as the column name.
        LinkedHashMap<String, Object> pair = new LinkedHashMap<String, Object>(4);
        pair.put(column, value);
        pair.put("dataType", dataType);
        return pair;
    }

    public static boolean isColumnTypeBoolean(SDKObjectRecord record, String columnName) {
        // Only the parent object's own attributes are consulted, so sync columns never count as
        // boolean. The record must have a parent object with metadata.
        ObjectAttribute attribute = record.getParentObject().getMetadata().getAttributes().get(columnName);
        return attribute != null && attribute.getDataType() == ObjectAttributeDataType.BOOLEAN;
    }

    /**
     * Code stored for a change once it is no longer deferred: deferredcreate gives create, deferredupdate
     * update, deferreddelete delete, and the deferred untracked update the untracked update (80). Other codes
     * stay as they are.
     */
    public static int getBaseORMActionFromRecordActionCode(int actionCode) {
        // getActionType can return null for a code it does not know; that code is then returned
        // exactly as given.
        SDKObjectRecordAction action = SDKObjectRecordAction.getActionType(actionCode);
        if (action == null) {
            return actionCode;
        }
        switch (action) {
            case deferredcreate:
                return SDKObjectRecordAction.create.getActionCode();
            case deferredupdate:
                return SDKObjectRecordAction.update.getActionCode();
            case deferreddelete:
                return SDKObjectRecordAction.delete.getActionCode();
            case deferedAndDontTrackIntermediateUpdates:
                return SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode();
            default:
                // Non-deferred actions such as create, update or delete are already base codes and
                // come back unchanged.
                return actionCode;
        }
    }

    public static SDKObjectRecordAction getSDKObjectRecordActionFromKSOperationType(KSObjectOperationType operationType) {
        // Every type other than create, update and delete, get included, maps to read. A null
        // operationType throws NullPointerException at the switch.
        switch (operationType) {
            case create:
                return SDKObjectRecordAction.create;
            case update:
                return SDKObjectRecordAction.update;
            case delete:
                return SDKObjectRecordAction.delete;
            default:
                return SDKObjectRecordAction.read;
        }
    }

    /**
     * Names of the objects the get operation carries along, comma separated (the $expand of a download);
     * empty when there are none.
     */
    public static String getDollarExpandValueFromObjectOperations(Operations operations) {
        StringBuilder expandValue = new StringBuilder();
        // Names are grouped by operation type, in the declaration order of KSObjectOperationType,
        // then in list order within each type. For example, supported objects Child and Note give
        // "Child,Note". The get operation's getSupportedObjects() must not be null.
        OperationObject getOperation = operations == null ? null : operations.getOperationObjectByType(KSObjectOperationType.get);
        if (getOperation != null) {
            for (KSObjectOperationType type : KSObjectOperationType.values()) {
                List<OperationObject> supportedObjects = getOperation.getSupportedObjects().getSupportedObjectsByType(type);
                for (int i = 0; supportedObjects != null && i < supportedObjects.size(); i++) {
                    if (expandValue.length() > 0) {
                        expandValue.append(',');
                    }
                    expandValue.append(supportedObjects.get(i).getName());
                }
            }
        }
        return expandValue.toString();
    }

    /**
     * Values follow the order of getPrimaryKeyNamesList. StringBuilder writes a missing value as
     * the text null, so keys id=7 and code=null give "7,null".
     */
    public static String getPrimaryKeyConcatenatedWithCommas(SDKObjectRecord record) {
        StringBuilder concatenated = new StringBuilder();
        for (String primaryKeyName : record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList()) {
            if (concatenated.length() > 0) {
                concatenated.append(',');
            }
            concatenated.append(record.objectForKey(primaryKeyName));
        }
        return concatenated.toString();
    }

    public static List<String> getKeyNamesFromKeyValueMap(Map<String, Object> keyValueMap) {
        // A new list is returned on each call, so the caller may change it. A null map gives an
        // empty list rather than null.
        return keyValueMap == null ? new ArrayList<String>(0) : new ArrayList<String>(keyValueMap.keySet());
    }

    /**
     * Every primary key of the object must have a non-empty value (2305).
     */
    public static boolean arePrimaryKeyAttributeValuesPresent(Map<String, Object> primaryKeyValues, ObjectMetadata metadata)
            throws OfflineObjectsException {
        // With null metadata nothing is checked and true is returned. Otherwise keys are checked
        // in list order, and the first one without a value throws.
        if (metadata != null) {
            for (String primaryKeyName : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
                Object value = primaryKeyValues.get(primaryKeyName);
                // Empty text also fails, so id="" throws while 0 or " " pass.
                if (value == null || isNullOrEmptyString(value.toString())) {
                    throw new OfflineObjectsException(2305, "OfflineObjectsError", String.format("%s: %s",
                            "Primary key values cannot be null or empty", "No value for primary key " + primaryKeyName));
                }
            }
        }
        // The result is always true; a failure is reported only through the exception.
        return true;
    }

    /**
     * The map must name only primary keys of the object (2304), each with a value (2305).
     */
    public static boolean validatePrimaryKeys(Map<String, Object> primaryKeyValues, ObjectMetadata metadata)
            throws OfflineObjectsException {
        // The presence check runs first, so a key without a value reports 2305 before an unknown
        // key name can report 2304. Metadata is dereferenced on the next line, so it must not be
        // null here.
        arePrimaryKeyAttributeValuesPresent(primaryKeyValues, metadata);
        List<String> primaryKeyNames = metadata.getPrimaryKey().getPrimaryKeyNamesList();
        // For example, primary keys [id] and the map {id: 1, name: "a"} pass the presence check,
        // then fail here on name with 2304.
        for (String keyName : primaryKeyValues.keySet()) {
            if (!primaryKeyNames.contains(keyName)) {
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types",
                        "primary key with name " + keyName + " is not a valid primary key"));
            }
        }
        return true;
    }

    public static boolean convertObjectToBoolean(Object value) {
        // A Boolean is returned as is; anything else is parsed from its text. Only "true", in any
        // case, gives true, so 1, "yes" and null all give false.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Numbers are truncated; anything that is not a positive integer raises NumberFormatException.
     */
    public static int convertObjectToPositiveInteger(Object value) {
        // Examples: 3.9 gives 3 and " 12 " gives 12. 0.5 truncates to 0 and throws, as does -4. A
        // null value becomes the text "null" and fails to parse.
        int intValue = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        if (intValue <= 0) {
            throw new NumberFormatException("Not a positive integer: " + value);
        }
        return intValue;
    }

    /**
     * A network error keeps its code, domain, message and user info.
     */
    public static OfflineObjectsException convertToOfflineObjectException(NetworkException networkException) {
        // The network error is passed as the cause, so its stack trace stays attached to the new
        // exception.
        OfflineObjectsException exception = new OfflineObjectsException(networkException.getErrorCode(),
                networkException.getDomain(), networkException.getMessage(), networkException);
        exception.setUserInfo(networkException.getUserInfo());
        return exception;
    }

    /**
     * No error, or an upload answered with per-record errors (2038), leaves a response worth parsing.
     */
    public static boolean isValidResponseReceived(OfflineObjectsException exception) {
        // Any other error code, network failures included, means the caller should not parse the
        // response.
        return exception == null || exception.getErrorCode() == 2038;
    }

    /**
     * Replay sequence number last handed out by the object service ([konysyncMETAINFO]).
     */
    public static Integer getLastReplaySequenceNumberOfObjectService(String objectServiceName) throws OfflineObjectsException {
        // Reads the stored meta info of the service. A missing entry, or one without
        // replaysequencenumber, throws 2412 instead of returning null.
        Map<String, Object> metaInfo = MetaInfoUtils.getMetaInfoForObjectServiceName(objectServiceName);
        if (metaInfo == null || metaInfo.get("replaysequencenumber") == null) {
            throw new OfflineObjectsException(2412, "OfflineObjectsError",
                    String.format("%s: %s", "Metadata is null/empty for object service", objectServiceName));
        }
        // The stored value may be of any Number type; intValue truncates a long or floating value.
        return ((Number) metaInfo.get("replaysequencenumber")).intValue();
    }
}
