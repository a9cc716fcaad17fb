/*
 * Turns an incremental metadata document into SQL statements. For each namespace and object node
 * it looks up the matching definition in the refreshed full metadata and emits DROP, CREATE or
 * ALTER statements into one list. The constructor does all the parsing, and getIncrementalQueries
 * returns the collected statements in document order. Any JSONException is rethrown as
 * OfflineObjectsException 2339.
 */
package sync.kony.com.syncv2library.Android.Setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Schema changes since the stored metadata, from the incremental metadata document (same shape as the full
 * one, each object and field node with its action): a created object gets its tables, a deleted one loses
 * them, and fields created on an updated object become new columns. Definitions come from the refreshed
 * full metadata.
 */
public class IncrementalRootMetadataObject {

    /**
     * These are the three tables kept per object, and each schema change is applied to all three
     * in this order.
     */
    private static final TableType[] TABLE_TYPES = {TableType.Main, TableType.Original, TableType.History};

    /**
     * Only the constructor fills this list, in the order namespaces, then objects, then fields.
     */
    private final List<String> incrementalQueries = new ArrayList<String>(16);

    public IncrementalRootMetadataObject(RootMetadataObject rootMetadataObject, JSONObject incrementalJSONObject)
            throws OfflineObjectsException {
        try {
            JSONArray namespacesJson = incrementalJSONObject.optJSONArray("namespaces");
            // A missing "namespaces" array yields an empty list, not an error.
            for (int i = 0; namespacesJson != null && i < namespacesJson.length(); i++) {
                JSONObject namespaceJson = namespacesJson.getJSONObject(i);
                String namespaceName = namespaceJson.optString("name");
                // Empty or unnamed namespaces are looked up under the empty key. The lookup gives
                // null for a namespace that the full metadata lacks.
                NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary()
                        .get(CommonUtils.isNullOrEmptyString(namespaceName) || MetadataUtils.isKonyUnnamed(namespaceName) ? "" : namespaceName);
                // Unlike "namespaces", "objects" is required: getJSONArray throws when it is
                // absent, and that ends the whole parse with error 2339.
                JSONArray objectsJson = namespaceJson.getJSONArray("objects");
                for (int j = 0; j < objectsJson.length(); j++) {
                    addQueriesForObject(namespaceMetadata, namespaceName, objectsJson.getJSONObject(j));
                }
            }
        } catch (JSONException e) {
            // The exception escapes the constructor, so statements collected before the failure
            // are never returned.
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e);
        }
    }

    private void addQueriesForObject(NamespaceMetadata namespaceMetadata, String namespaceName, JSONObject objectJson)
            throws JSONException {
        String objectName = objectJson.getString("name");
        Action action = MetadataUtils.getActionFromIncrementalJSONNode(objectJson);
        // This is null when the namespace or object is missing from the refreshed metadata. Only
        // the DELETE branch works without it, so CREATE and update nodes for such objects emit
        // nothing.
        ObjectMetadata objectMetadata = namespaceMetadata == null ? null : namespaceMetadata.getObjectMetadataDictionary().get(objectName);
        if (action == Action.DELETE) {
            // A drop builds table names from the JSON names alone, mapping an unnamed namespace to
            // the empty name. IF EXISTS keeps the statement from failing when a table was never
            // created.
            String fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(
                    MetadataUtils.isKonyUnnamed(namespaceName) ? "" : namespaceName, objectName);
            for (TableType tableType : TABLE_TYPES) {
                incrementalQueries.add("DROP TABLE IF EXISTS " + KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(fullyQualifiedName, tableType)) + ";");
            }
        } else if (objectMetadata != null && action == Action.CREATE) {
            // A created object gets the full DDL for all its tables, taken from its refreshed
            // metadata.
            incrementalQueries.addAll(objectMetadata.getDDLQueries());
        } else if (objectMetadata != null) {
            JSONArray fieldsJson = objectJson.optJSONArray("fields");
            for (int i = 0; fieldsJson != null && i < fieldsJson.length(); i++) {
                JSONObject fieldJson = fieldsJson.getJSONObject(i);
                ObjectAttribute attribute = objectMetadata.getAttributes().get(fieldJson.getString("name"));
                // Only fields marked CREATE that also exist in the refreshed attributes add
                // columns. For example, one new field gives three ALTER TABLE statements, one per
                // table type.
                if (attribute != null && MetadataUtils.getActionFromIncrementalJSONNode(fieldJson) == Action.CREATE) {
                    for (TableType tableType : TABLE_TYPES) {
                        // The column definition comes from the DDL fragment builder, which is
                        // given the object's primary key names.
                        incrementalQueries.add("ALTER TABLE " + KSQueryGenerator.getTableNameforSql(objectMetadata, tableType) + " ADD COLUMN "
                                + SQLQueryCreator.getAttributeFragmentForDDL(attribute, objectMetadata.getPrimaryKey().getPrimaryKeyNamesList()) + ";");
                    }
                }
            }
        }
    }

    public List<String> getIncrementalQueries() {
        return incrementalQueries;
    }
}
