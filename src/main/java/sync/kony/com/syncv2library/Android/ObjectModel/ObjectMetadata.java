package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Metadata for one object: its attributes, primary key, soft delete field, operations, raw
 * relationships and cache settings.
 */
public class ObjectMetadata {
    private final String TAG = ObjectMetadata.class.getName();

    private String name;
    private String objectServiceName;

    private String endpointURL;

    private Operations operations;

    private LinkedHashMap<String, ObjectAttribute> attributes;

    private LinkedHashMap<String, ObjectAttribute> nonNullableAttributes;
    private HashMap<String, ObjectAttribute> binaryAttributes;
    private ObjectAttribute softDeleteField;
    private PrimaryKey primaryKey;
    private JSONArray rawChildRelationships;

    // Fully qualified name for the object, computed lazily from the namespace and object names
    private String fullyQualifiedName = null;

    // Namespace back-pointer
    private NamespaceMetadata parentNamespaceMetadata;

    private List<Relationship> childRelationships;
    private List<Relationship> parentRelationships;

    private String version;

    private boolean offline;
    private int cacheTimeout;
    private Action action;

    /**
     * The order of the populate calls matters. Attributes must exist before the primary key and
     * soft delete field, which look them up by name. The parent namespace must be set and non-null
     * before populateOperations, which writes into its dependency maps.
     */
    public ObjectMetadata(JSONObject JSONDictionary, NamespaceMetadata parentNamespaceMetadata)
            throws OfflineObjectsException {
        super();

        // Set the parent namespace's metadata.
        this.parentNamespaceMetadata = parentNamespaceMetadata;
        childRelationships = new ArrayList<Relationship>(8);
        parentRelationships = new ArrayList<Relationship>(8);
        attributes = new LinkedHashMap<String, ObjectAttribute>(32);
        nonNullableAttributes = new LinkedHashMap<String, ObjectAttribute>(32);
        binaryAttributes = new HashMap<String, ObjectAttribute>();

        // The null fallback makes a missing name fail the check below instead of becoming an empty
        // string.
        String metadataName = JSONDictionary.optString("name", null);
        if (CommonUtils.isNullOrEmptyString(metadataName)) {
            throw new OfflineObjectsException(2400,
                    "OfflineObjectsError",
                    "SDK Object name cannot be nil/empty.");
        }
        setName(metadataName);

        // With no "offline" key the object counts as offline. A missing "cache_timeout" gives 0.
        offline = JSONDictionary.optBoolean("offline", true);
        cacheTimeout = JSONDictionary.optInt("cache_timeout", 0);

        populateAttributes(JSONDictionary);
        populatePrimaryKey(JSONDictionary);
        populateRawRelationshipsFromJSONDictionary(JSONDictionary);
        populateOperations(JSONDictionary);
        // A missing "action" passes "" to the lookup. Unlike the attribute action, this value is
        // not upper-cased.
        action = Action.lookup(JSONDictionary.optString("action"));
        populateSoftDeleteField(JSONDictionary);
        SyncLogger.getSharedInstance().logDebug(TAG, "Parse completed for object metadata " + fullyQualifiedName);
    }

    /**
     * Returns the unique name of the SDK Object
     *
     * @return : The name of the SDK Object
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name for the object metadata.
     *
     * @param name: Name for the object metadata.
     */
    private void setName(String name) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(name)) {
            SyncLogger.getSharedInstance().logError(TAG, "Object name is null or empty");
            throw new OfflineObjectsException(2400,
                    "OfflineObjectsError",
                    "SDK Object name cannot be nil/empty.");
        }
        this.name = name;
    }


    /**
     * Returns the Object Service URL for an online call.
     *
     * @return Object service URL
     */
    public String getEndpointURL() {
        return endpointURL;
    }


    /**
     * Sets the Endpoint URL for the Object Service.
     *
     * @param serviceURL: Endpoint URL for the Object Service
     */
    public void setEndpointURL(String serviceURL) {
        endpointURL = serviceURL;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }


    /**
     * Returns whether or not this object has attached offline policies.
     *
     * @return : True if offline object. False, otherwise.
     */
    public boolean isOffline() {
        return offline;
    }

    private void setOffline(boolean offline) {
        this.offline = offline;
    }


    /**
     * Returns the cache timeout set for the Object
     *
     * @return int: The cache timeout value from the metadata
     */
    public int getCacheTimeout() {
        return cacheTimeout;
    }

    private void setCacheTimeout(int cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }


    /**
     * Sets the object service name for the object
     *
     * @param objectServiceName: The object service name
     */
    public void setObjectServiceName(String objectServiceName) {
        this.objectServiceName = objectServiceName;
    }


    /**
     * Returns all object metadata attributes.
     *
     * @return : All object metadata attributes.
     */
    public LinkedHashMap<String, ObjectAttribute> getAttributes() {
        return attributes;
    }


    /**
     * Returns all non-nullable object metadata attributes.
     *
     * @return : All non-nullable object metadata attributes.
     */
    public LinkedHashMap<String, ObjectAttribute> getNonNullableAttributes() {
        return nonNullableAttributes;
    }


    /**
     * Returns the namespace metadata containing this object metadata.
     *
     * @return : Namespace metadata containing this object
     */
    public NamespaceMetadata getParentNamespaceMetadata() {
        return parentNamespaceMetadata;
    }

    private void setParentNamespaceMetadata(NamespaceMetadata parentNamespaceMetadata) {
        this.parentNamespaceMetadata = parentNamespaceMetadata;
    }

    /**
     * Primary key of the object metadata
     *
     * @return Object metadata primary key
     */
    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }


    /**
     * Getter method for soft delete field
     *
     * @return : Returns the soft delete field. If not set, returns NULL.
     */
    public ObjectAttribute getSoftDeleteField() {
        return softDeleteField;
    }

    /**
     * Object metadata operations
     *
     * @return Object Operations
     */
    public Operations getOperations() {
        return operations;
    }

    /**
     * Getter for binary attributes in the Object Metadata.
     *
     * @return A dictionary of the binary attributes, in the format {<attribute_name> : <ObjectAttribute Object>}
     */
    public HashMap<String, ObjectAttribute> getBinaryAttributes() {
        return binaryAttributes;
    }

    /**
     * @return Returns the Action value for the Object from the metadata.
     */
    public Action getAction() {
        return action;
    }

    //
    // Fully qualified name.
    //


    /**
     * Returns a fully qualified name for the object, built from the
     * parent namespace name and the object name.
     *
     * @return : Fully qualified name for the object
     */
    public String getFullyQualifiedName() {
        // Computed on first use and cached afterwards. It never reflects a later namespace rename.
        // fullyQualifiedName is only set here, so log lines written during construction print null
        // for it.
        if (CommonUtils.isNullOrEmptyString(fullyQualifiedName)) {
            fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(parentNamespaceMetadata.getName(), name);
        }
        return fullyQualifiedName;
    }


    //
    // Relationships and lookup methods
    //

    /**
     * Returns the parent relationships of this object.
     *
     * @return : List of parent relationships.
     */
    public List<Relationship> getParentRelationships() {
        return parentRelationships;
    }


    /**
     * Returns the child relationships of this object.
     *
     * @return : List of child relationships.
     */
    public List<Relationship> getChildRelationships() {
        return childRelationships;
    }

    public JSONArray getRawChildRelationships() {
        return rawChildRelationships;
    }

    private void populateRawRelationshipsFromJSONDictionary(JSONObject JSONDictionary)
            throws OfflineObjectsException {
        try {
            // "relationships" is required, and a missing key fails with 2338. It is kept as raw
            // JSON. The parent and child relationship lists are filled only through the add
            // methods below.
            rawChildRelationships = JSONDictionary.getJSONArray("relationships");
            SyncLogger.getSharedInstance().logTrace(TAG, "Saved raw child relationships for object metadata " + fullyQualifiedName);
        } catch (JSONException exp) {
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse relationships due to " + exp.getLocalizedMessage());
            throw new OfflineObjectsException(2338,
                    "OfflineObjectsError", "Error parsing relationships", exp);
        }
    }

    private void populateAttributes(JSONObject JSONDictionary) throws OfflineObjectsException {
        try {
            // "fields" is required, and a missing key fails with 2336. An empty array leaves the
            // object with no attributes. A bad field throws ObjectAttribute's own 2470, which is
            // not wrapped here.
            JSONArray fieldsArray = JSONDictionary.getJSONArray("fields");
            if (fieldsArray != null && fieldsArray.length() > 0) {
                attributes.clear();
                for (int index = 0; index < fieldsArray.length(); index++) {
                    JSONObject fieldDictionary = fieldsArray.getJSONObject(index);
                    ObjectAttribute attribute = new ObjectAttribute(fieldDictionary);

                    // Attributes with an empty name are left out of all three maps. A repeated
                    // name replaces the earlier attribute but keeps its position.
                    if (!attribute.getName().isEmpty()) {
                        attributes.put(attribute.getName(), attribute);
                    } else {
                        continue;
                    }

                    // The non-nullable and binary maps share the same ObjectAttribute instances as
                    // attributes, so later changes to an attribute show in all of them.
                    if (!attribute.isNullable()) {
                        nonNullableAttributes.put(attribute.getName(), attribute);
                    }
                    if (attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                        binaryAttributes.put(attribute.getName(), attribute);
                    }
                }
            }

            SyncLogger.getSharedInstance().logTrace(TAG, "Parse completed for attributes in object metadata " + fullyQualifiedName);
        } catch (JSONException exp) {
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse object attributes in object metadata " + fullyQualifiedName + ". Due to " + exp.getLocalizedMessage());
            throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", exp);
        }
    }

    private void populatePrimaryKey(JSONObject JSONDictionary) {
        // "key" is optional, and without it primaryKey stays null. optString turns a missing or
        // null entry into "".
        JSONArray primaryKeyNamesArray = JSONDictionary.optJSONArray("key");
        if (primaryKeyNamesArray != null) {
            int keyCount = primaryKeyNamesArray.length();
            List<String> keyNames = new ArrayList<String>(32);
            for (int i = 0; i < keyCount; i++) {
                keyNames.add(primaryKeyNamesArray.optString(i));
            }

            primaryKey = new PrimaryKey(keyNames, attributes);
        }
    }

    private void populateSoftDeleteField(JSONObject JSONDictionary) throws OfflineObjectsException {
        // Populate softdeleteField
        String softDeleteFieldName = JSONDictionary.optString("softdelete_field");
        // The named field must be one of the parsed attributes, otherwise parsing fails with 2339.
        // Marking it soft deletable changes the same instance that attributes holds.
        if (!CommonUtils.isNullOrEmptyString(softDeleteFieldName)) {
            ObjectAttribute softDeleteFieldAttribute = attributes.get(softDeleteFieldName);
            if (softDeleteFieldAttribute == null) {
                SyncLogger.getSharedInstance().logError(TAG, "Soft delete field with name " + softDeleteFieldName + " does not exist.");
                throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata");
            }
            softDeleteField = softDeleteFieldAttribute;
            softDeleteField.setSoftDeletable(true);
        }
    }

    private void populateOperations(JSONObject JSONDictionary) throws OfflineObjectsException {
        JSONObject operationsJson = null;
        try {
            // A missing "operations" key only logs a warning. operations then stays null, so
            // getOperations can return null.
            operationsJson = JSONDictionary.getJSONObject("operations");
        } catch (JSONException exp) {
            SyncLogger.getSharedInstance().logWarning(TAG, "Operations Key is missing in the metadata. This will disable hierarchical sync for the object: " + this.name + " Exception: " + exp.getMessage());
        }
        if (operationsJson != null && operationsJson.length() > 0) {
            try {
                // Operations gets the namespace's shared dependency maps and this object's name,
                // so it can record this object's hierarchy there.
                operations = new Operations(operationsJson, parentNamespaceMetadata.getForwardHierarchicalDependencyMap(), parentNamespaceMetadata.getReverseHierarchicalDependencyMap(), name);
            } catch (JSONException exp) {
                SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse object attributes operations in object metadata " + fullyQualifiedName + ". Due to " + exp.getLocalizedMessage());
                throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", exp);
            }
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "No operations are defined for the object with name: " + name);
        }
    }

    public void addParentRelationship(Relationship relationship) {
        // Null relationships are ignored, so the lists never hold null.
        if (relationship != null) {
            parentRelationships.add(relationship);
        }
    }

    public void addChildRelationship(Relationship relationship) {
        if (relationship != null) {
            childRelationships.add(relationship);
        }
    }

    /**
     * Always returns three statements, in Main, Original, History order.
     */
    public List<String> getDDLQueries() {
        List<String> sqlQueries = new ArrayList<String>(8);
        sqlQueries.add(SQLQueryCreator.getSqlQuery(this, TableType.Main));
        sqlQueries.add(SQLQueryCreator.getSqlQuery(this, TableType.Original));
        sqlQueries.add(SQLQueryCreator.getSqlQuery(this, TableType.History));
        return sqlQueries;
    }

}
