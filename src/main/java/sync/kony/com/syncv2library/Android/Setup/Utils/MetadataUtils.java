package sync.kony.com.syncv2library.Android.Setup.Utils;

import android.os.Build;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.IncrementalRootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class MetadataUtils {
    private static final String TAG = MetadataUtils.class.getName();

    /**
     * Check if the namespace name is kony_unnamed or not.
     *
     * @param nameSpaceName the name space name
     * @return true, if the namepsace is kony unnamed
     */
    public static boolean isKonyUnnamed(String nameSpaceName) {
        return nameSpaceName.equalsIgnoreCase("kony_unnamed");
    }


    /**
     * Computes the fully qualified name of the object with the given name and the nameSpace.
     * NameSpace and objectName of the fullyQualifiedName should not be null or empty.
     *
     * @param fullyQualifiedName - Fully qualified name of the table.
     * @return The fully qualified name of the object derived from the fully qualified name.
     */
    public static String normalizedFullyQualifiedName(final String fullyQualifiedName) {
        String namespaceName = namespaceNameFromFullyQualifiedName(fullyQualifiedName);
        String objectName = objectNameFromFullyQualifiedName(fullyQualifiedName);
        return normalizedFullyQualifiedName(namespaceName, objectName);
    }

    /**
     * Computes the fully qualified name of the object with the given name and the nameSpace.
     * If the namespace name is null or empty, the object name alone is returned.
     *
     * @param namespaceName - namespace name
     * @param objectName    - object name
     * @return The fully qualified name of the object with given nameSpace and objectName,
     * if object name is empty or NULL it will return empty.
     */
    public static String normalizedFullyQualifiedName(final String namespaceName, final String objectName) {
        String fullyQualifiedName = "";
        if (!CommonUtils.isNullOrEmptyString(objectName)) {
            if (CommonUtils.isNullOrEmptyString(namespaceName)) {
                fullyQualifiedName = objectName;
            } else {
                fullyQualifiedName += namespaceName + "." + objectName;
            }
        }
        return fullyQualifiedName;
    }

    /**
     * Gets the namespace name from fully qualified name.
     *
     * @param fullyQualifiedName Fully qualified name of the table
     * @return The namespace name from fully qualified name
     */
    public static String namespaceNameFromFullyQualifiedName(final String fullyQualifiedName) {
        return componentAtIndex(0, fullyQualifiedName);
    }

    /**
     * Gets the object name from fully qualified name.
     *
     * @param fullyQualifiedName fullyQualifiedName Fully qualified name of the table
     * @return The object name derived from the fullyQualifiedName eg - if fullyQualifiedName = namespace.object it
     * will return the object
     */
    public static String objectNameFromFullyQualifiedName(final String fullyQualifiedName) {
        return componentAtIndex(1, fullyQualifiedName);
    }

    private static String componentAtIndex(int index, final String fullyQualifiedName) {
        String component = "";
        if (index < 2) {
            if (fullyQualifiedName == null || fullyQualifiedName.isEmpty()) {
                throw new ArrayIndexOutOfBoundsException(index);
            }
            String[] components = componentsOfFullyQualifiedName(fullyQualifiedName);
            int componentCount = components.length;
            if (componentCount <= 2) {
                if (componentCount == 2) {
                    component = components[index];
                    if (index > 0) {
                        component = removeTrailingSquareBracket(component);
                    }
                } else if (componentCount == 1 && index == 1) {
                    component = components[0];
                }
            }
        }
        return component;
    }

    private static String[] componentsOfFullyQualifiedName(final String fullyQualifiedName) {
        return fullyQualifiedName.split("\\.");
    }


    public static void checkForErrorsInMetadata(IBaseResponseMetadata responseMetadata)
            throws OfflineObjectsException {
        List<Exception> exceptions = new ArrayList<>(8);

        try {
            SyncNetworkUtils.checkErrorCode(responseMetadata.getErrorCode(), responseMetadata.getErrorMessage());
        } catch (NetworkException | RuntimeException e) {
            exceptions.add(e);
        }
        if (exceptions.size() > 0) {
            OfflineObjectsException setupException = new OfflineObjectsException(2906, "OfflineObjectsError",
                    String.format("%s: %s", "Invalid value for parameters while setting up tasks",
                            "Invalid value of params in error code"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (Throwable throwable : exceptions) {
                    setupException.addSuppressed(throwable);
                }
            } else {
                // throw the last exception as the cause
                setupException.initCause(exceptions.get(exceptions.size() - 1));
            }
            throw setupException;
        }
    }

    public static List<String> getMetaTableQueries() {
        List<String> metaTableQueries = new ArrayList<String>() {{
            add("CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] (objectname TEXT, filter TEXT, deltacontext TEXT, PRIMARY KEY(objectname, filter));");
            add("CREATE TABLE IF NOT EXISTS [konysyncMETAINFO] (id INTEGER PRIMARY KEY, uploadsessionno INTEGER, filtervalue TEXT, replaysequencenumber INTEGER, lastgeneratedid INTEGER, scopename TEXT);");
            add("CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY, metadataJSON TEXT, deltaContext TEXT, version TEXT);");
            add("CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] (object_name TEXT PRIMARY KEY, object_type TEXT, request_body TEXT, request_id TEXT, request_context TEXT, no_of_reattempts INTEGER, last_attempted DATE);");
            add("CREATE TABLE IF NOT EXISTS [konysyncBLOBMANAGER] (id TEXT PRIMARY KEY, filePath TEXT NOT NULL, state INTEGER, markForDeletion INTEGER, lastUpdatedTimeStamp TEXT DEFAULT CURRENT_TIMESTAMP);");
        }};

        return metaTableQueries;
    }


    public static Map<String, Object> getMetaAttributes(TableType tableType) {
        SyncLogger.getSharedInstance()
                .logDebug(TAG, "Constructing meta attributes for table type " + tableType);
        Map<String, Object> metaAttributes = new HashMap<>(32);

        final ObjectAttribute konySyncChangeType = getMetaObjectAttribute("konysyncchangetype",
                ObjectAttributeDataType.INTEGER);


        final ObjectAttribute konySyncVersionNumber = getMetaObjectAttribute("uploadsessionno",
                ObjectAttributeDataType.INTEGER);

        final ObjectAttribute konySyncHashSum = getMetaObjectAttribute("konysynchashsum",
                ObjectAttributeDataType.TEXT);

        switch (tableType) {
            case Original:
            case Main: {
                metaAttributes.put("konysyncchangetype", konySyncChangeType);
                metaAttributes.put("uploadsessionno", konySyncVersionNumber);
                metaAttributes.put("konysynchashsum", konySyncHashSum);
            }
            break;
            case History: {
                final ObjectAttribute replaySequence = getMetaObjectAttribute("replaysequencenumber",
                        ObjectAttributeDataType.INTEGER);

                final ObjectAttribute konySyncChangeTime = getMetaObjectAttribute("konysyncchangetime",
                        ObjectAttributeDataType.NUMERIC);

                metaAttributes.put("konysyncchangetype", konySyncChangeType);
                metaAttributes.put("uploadsessionno", konySyncVersionNumber);
                metaAttributes.put("konysynchashsum", konySyncHashSum);
                metaAttributes.put("replaysequencenumber", replaySequence);
                metaAttributes.put("konysyncchangetime", konySyncChangeTime);
            }
            break;
            default:
                break;
        }
        SyncLogger.getSharedInstance()
                .logDebug(TAG, " meta attributes " + metaAttributes);
        return metaAttributes;
    }

    private static ObjectAttribute getMetaObjectAttribute(String name, ObjectAttributeDataType objectAttributeDataType) {
        SyncLogger.getSharedInstance()
                .logDebug(TAG, "Constructing meta attribute object with name " + name + " attribue data type " + objectAttributeDataType);

        final ObjectAttribute objectAttribute = new ObjectAttribute();
        objectAttribute.setName(name);
        objectAttribute.setIsNullable(true);
        objectAttribute.setDataType(objectAttributeDataType);
        SyncLogger.getSharedInstance()
                .logDebug(TAG, " attribute object " + objectAttribute.getName());
        return objectAttribute;
    }

    /**
     * To get the relationship object between any two objects based on the object name
     *
     * @param allRelationships - all relationships
     * @param parentObjectName - Parent object Name
     * @param childObjectName  - Child Object Name
     * @return the Relationship between the two objects
     */
    public static Relationship getRelationshipObjectBetweenObjectsByName(final List<Relationship> allRelationships, String parentObjectName, String childObjectName) {
        for (Relationship relationship : allRelationships) {
            if (relationship.getSourceObject().getName().equalsIgnoreCase(parentObjectName) && relationship.getTargetObject().getName().equalsIgnoreCase(childObjectName)) {
                return relationship;
            }
        }
        return null;
    }

    /**
     * To get list of String containing name of all related child objects
     *
     * @param parent - parent SDKObject
     * @return the target object names of the parent's child relationships
     * @throws JSONException if a child relationship entry cannot be read
     */
    public static String[] getRelatedObjectNameList(SDKObject parent) throws JSONException {

        JSONArray relatedChildList = parent.getMetadata().getRawChildRelationships();

        String relatedChildObjects[] = new String[relatedChildList.length()];
        for (int i = 0; i < relatedChildList.length(); i++) {
            JSONObject relatedObjectInfo = relatedChildList.getJSONObject(i);
            String relatedObject = relatedObjectInfo.getString("target_object");
            relatedChildObjects[i] = relatedObject;
        }
        return relatedChildObjects;
    }

    public static HashMap<String, Object> getForeignKeyValueMap(Map<String, Object> primaryKeyDataMap, LinkedHashSet<ObjectAttribute> targetAttributes, LinkedHashSet<ObjectAttribute> sourceAttributes) {
        HashMap<String, Object> foreignKeyValueMap = new HashMap<>(32);
        // Source and target attributes are paired by their position in the sets.
        Object[] sourceObjectAttributesArray = sourceAttributes.toArray();
        Object[] targetObjectAttributeArray = targetAttributes.toArray();
        for (int index = 0; index < sourceObjectAttributesArray.length; index++) {
            ObjectAttribute sourceObjectAttribute = (ObjectAttribute) sourceObjectAttributesArray[index];
            Object sourceObjectPrimaryKeyAttributeValue = primaryKeyDataMap.get(sourceObjectAttribute.getName());
            ObjectAttribute targerObjectAttribute = (ObjectAttribute) targetObjectAttributeArray[index];
            if (sourceObjectPrimaryKeyAttributeValue != null)
                foreignKeyValueMap.put(targerObjectAttribute.getName(), sourceObjectPrimaryKeyAttributeValue);
        }
        return foreignKeyValueMap;
    }


    public static boolean doesObjectHaveAutoGeneratedPrimaryKey(SDKObject object) {
        PrimaryKey primaryKey = object.getMetadata().getPrimaryKey();
        Collection<ObjectAttribute> attributeCollection = primaryKey.getPrimaryKeyAttributeSet();
        for (ObjectAttribute objectAttribute : attributeCollection) {
            if (objectAttribute.isAutoGenerated())
                return true;
        }
        return false;
    }

    public static LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataMap(ISyncableObject primaryObject) {
        RootMetadataObject rootMetadataObjectForGiveOS = (RootMetadataObject) SetupManager.getSharedInstance()
                .getSetupContext().get(primaryObject.getFullyQualifiedName());
        return rootMetadataObjectForGiveOS == null ? null : rootMetadataObjectForGiveOS.getNamespaceMetadataDictionary();
    }

    /**
     * Remove trailing square bracket from a string
     *
     * @param fullyInfo The string to remove trailing square bracket from
     * @return The string with trailing square bracket removed
     */
    private static String removeTrailingSquareBracket(
            final String fullyInfo) {
        final int fullyInfoLength = fullyInfo.length();
        final String finalString;
        if (fullyInfoLength > 0
                && fullyInfo.charAt(fullyInfoLength - 1) == ']') {
            finalString = fullyInfo.substring(0, fullyInfoLength - 1);
        } else {
            finalString = fullyInfo;
        }
        return finalString;
    }

    /*
     * Checks whether any namespace of the given object's service has a forward hierarchical dependency,
     * in which case the hierarchical upload strategy is followed.
     */
    public static boolean doesHierarchyExistInSyncableObject(ISyncableObject primaryObject) {
        boolean hasHierarchyMap = false;
        String namespace;

        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary = getNamespaceMetadataMap(primaryObject);
        if (namespaceMetadataDictionary != null) {
            for (Map.Entry<String, NamespaceMetadata> metadataEntry : namespaceMetadataDictionary.entrySet()) {
                namespace = metadataEntry.getKey();
                NamespaceMetadata metadata = metadataEntry.getValue();
                if (metadata.getForwardHierarchicalDependencyMap().size() > 0) {
                    SyncLogger.getSharedInstance().logInfo(TAG, "Hierarchy found in the namespace: " + namespace + ". So following hierarchical upload strategy");
                    hasHierarchyMap = true;
                    break;
                }
            }
        }
        return hasHierarchyMap;
    }

    /**
     * Check if column is Binary column.
     *
     * @param column   the column to be checked FQCN or attribute name
     * @param metadata the metadata for the object to be check
     * @return true, if column is binary otherwise false.
     */
    public static boolean isBinaryColumn(String column, ObjectMetadata metadata) {
        return metadata.getBinaryAttributes().containsKey(column);
    }

    /**
     * Parses the metadata json string into root metadata object
     *
     * @param metadataJSON the metadata json string
     * @return the parsed root metadata object
     * @throws OfflineObjectsException if the metadata json string is null or empty
     */
    public static RootMetadataObject parseSetupMetadataJSONString(String metadataJSON) throws OfflineObjectsException {

        long starttime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(TAG, "Initialized");

        //===== Metadata JSON string validation =====
        validateMetadataJSONString(metadataJSON);
        RootMetadataObject rootMetadataObject = MetadataJSONParser.parse(metadataJSON);
        SyncLogger.getSharedInstance().logPerformance(TAG, PerformanceUtils.getElapsedTimeSince(starttime));

        return rootMetadataObject;
    }

    private static boolean validateMetadataJSONString(String metadataJSONString) throws OfflineObjectsException {
        boolean isValidMetadataJSON = true;
        // check if metadata json is nill or empty string
        if (CommonUtils.isNullOrEmptyString(metadataJSONString)) {
            throw new OfflineObjectsException(2342, "OfflineObjectsError", "Metadata JSON is invalid.");
        }

        return isValidMetadataJSON;
    }


    //======= Persisting schema updates into DB ===============


    /**
     * Creates the tables for the object service in the client db and adds its entries to the
     * 'konysyncMETAINFO' and 'konysyncMETADATA' tables, all in a single transaction.
     **/

    public static void createTablesForObjectService(RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext objectServiceMetadataContext) throws OfflineObjectsException {

        //===== Parse object service schema creation details =====
        List<String> allQueries = rootMetadataObject.generateDDLQueriesForObjects(); // schema creation queries

        // Parse object service insert details
        String objectServiceName = objectServiceMetadataContext.getName();
        String tableForServiceQuery = MetaInfoUtils.getMetaInfoTableInsertQueryForObjectService(objectServiceName);
        if (tableForServiceQuery != null) {
            allQueries.add(tableForServiceQuery);
        }

        allQueries.add(getSQLInsertQueryForMetadataTable(objectServiceMetadataContext.getMetadataJSONString(), rootMetadataObject.getTimestamp(), objectServiceName, objectServiceMetadataContext.getObjectServiceVersion()));
        KSSyncDatabaseHelper.executeQueriesAsTransaction(allQueries);
    }

    /**
     * Persist incremental schema details into db
     *
     * @param incrementalJSONObject       incremental schema details json
     * @param rootMetadataObject          root metadata object that contains parsed information metadata schema
     * @param objectServiceMetadataContext context of the object service being updated
     * @throws OfflineObjectsException if the queries cannot be executed
     */
    public static void persistIncrementalSchemaUpdatesForObjectService(JSONObject incrementalJSONObject, RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext
            objectServiceMetadataContext
    ) throws OfflineObjectsException {

        IncrementalRootMetadataObject incrementalRootMetadataObject = new IncrementalRootMetadataObject(rootMetadataObject, incrementalJSONObject);
        List<String> allIncrementalUpdateQueries = incrementalRootMetadataObject.getIncrementalQueries();

        // Parse object update details
        String objectServiceName = objectServiceMetadataContext.getName();
        allIncrementalUpdateQueries.add(getSQLUpdateQueryForMetadataTable(objectServiceMetadataContext.getMetadataJSONString()
                , rootMetadataObject.getTimestamp()
                , objectServiceName, objectServiceMetadataContext.getObjectServiceVersion()
        ));

        // Execute all queries together in a single transaction
        KSSyncDatabaseHelper.executeQueriesAsTransaction(allIncrementalUpdateQueries);
    }

    private static String getSQLInsertQueryForMetadataTable(final String metadataJSONString,
                                                            final String deltaContext,
                                                            final String objectServiceName, final String offlineObjectServiceVersion) {
        return String.format("INSERT INTO [konysyncMETADATA]( objectServiceName, metadataJSON, deltaContext ,version) values (%s, '%s', %s, %s);",
                escapedValueOrNull(objectServiceName),
                CommonUtils.escapedValueFor(metadataJSONString), escapedValueOrNull(deltaContext), escapedValueOrNull(offlineObjectServiceVersion));

    }

    private static String escapedValueOrNull(final String value) {
        return value == null ? "NULL" : "'" + CommonUtils.escapedValueFor(value) + "'";
    }


    private static String getSQLUpdateQueryForMetadataTable(final String metadataJSONString,
                                                            final String deltaContext,
                                                            final String objectServiceName,
                                                            final String offlineObjectServiceVersion) {
        return String.format("UPDATE [konysyncMETADATA] SET metadataJSON= '%s',deltaContext= %s,version= %s WHERE objectServiceName = %s;",
                CommonUtils.escapedValueFor(metadataJSONString),
                escapedValueOrNull(deltaContext),
                escapedValueOrNull(offlineObjectServiceVersion),
                escapedValueOrNull(objectServiceName)
        );

    }


    /**
     * Method to setup meta tables. These table will be used for syncing data across sdk for all kind of metadata or info we need to persist in db
     *
     * @throws OfflineObjectsException if the queries cannot be executed
     */
    public static void setupMetaTables() throws OfflineObjectsException {

        List<String> queriesToCreateMetaTables = MetadataUtils.getMetaTableQueries();
        KSSyncDatabaseHelper.executeQueriesAsTransaction(queriesToCreateMetaTables);

    }

    public static Action getActionFromIncrementalJSONNode(JSONObject jsonObject) throws JSONException {

        String action = jsonObject.optString("action");
        if (CommonUtils.isNullOrEmptyString(action)) {
            action = "UPDATE";
        }
        return Action.lookup(action);
    }

}
