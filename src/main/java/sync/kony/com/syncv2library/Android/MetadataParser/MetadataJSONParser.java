/*
 * Turns metadata JSON text into a RootMetadataObject in two passes. The first pass builds every
 * namespace, and the namespace constructor builds its objects. The second pass resolves each
 * object's raw relationships against objects in the same namespace or any other, and attaches each
 * relationship to both ends. After a namespace's objects are linked, its hierarchy maps are sorted
 * parents first. Failures detected in this class surface as OfflineObjectsException, whose code
 * tells which stage failed.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Parses the metadata document of an object service:
 * {"timestamp":"..","upload_cache":false,"namespaces":[{"name":"ns","objects":[{"name":"Customer",
 * "fields":[..],"key":["id"],"operations":{..},"relationships":[{"target_object":"Order","type":"OneToMany",
 * "cascade":true,"relationship_fields":[{"source_field":"id","target_field":"customer_id"}]}]}]}]}.
 * Each relationship is declared on its source object and linked to both objects: the parent gets it as a
 * child relationship, the child as a parent relationship (OneToMany and OneToOne: the source is the parent;
 * ManyToOne: the target is).
 */
public final class MetadataJSONParser {

    private static final String TAG = MetadataJSONParser.class.getName();

    private MetadataJSONParser() {
    }

    public static RootMetadataObject parse(String metadataJSONString) throws OfflineObjectsException {
        JSONObject rootJson;
        try {
            // RuntimeException is caught as well, so unchecked failures of the JSON constructor
            // also become error 2339.
            rootJson = new JSONObject(metadataJSONString);
        } catch (JSONException | RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Metadata is not a JSON object: " + e.getMessage());
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e);
        }
        // optString gives an empty string for a missing key, so a missing timestamp and an empty
        // one both raise 2341.
        String timestamp = rootJson.optString("timestamp");
        if (CommonUtils.isNullOrEmptyString(timestamp)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError", "Metadata JSON from server does not contain TIMESTAMP key");
        }
        JSONArray namespacesJson = rootJson.optJSONArray("namespaces");
        // A missing namespaces key, a value that is not an array, and an empty array all raise
        // 2344.
        if (namespacesJson == null || namespacesJson.length() == 0) {
            throw new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata");
        }
        // upload_cache defaults to false when the key is absent.
        RootMetadataObject rootMetadataObject = new RootMetadataObject(timestamp, rootJson.optBoolean("upload_cache", false));
        for (int i = 0; i < namespacesJson.length(); i++) {
            JSONObject namespaceJson = namespacesJson.optJSONObject(i);
            // A single element that is not a JSON object aborts the whole parse.
            if (namespaceJson == null) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key");
            }
            NamespaceMetadata namespaceMetadata = new NamespaceMetadata(namespaceJson, rootMetadataObject);
            // Namespaces are keyed by name, so a later namespace with the same name replaces the
            // earlier entry.
            rootMetadataObject.getNamespaceMetadataDictionary().put(namespaceMetadata.getName(), namespaceMetadata);
        }
        // Linking starts only after every namespace exists, so a relationship may target an object
        // in a namespace that appears later in the array.
        for (NamespaceMetadata namespaceMetadata : rootMetadataObject.getNamespaceMetadataDictionary().values()) {
            for (ObjectMetadata objectMetadata : namespaceMetadata.getObjectMetadataDictionary().values()) {
                linkRelationships(rootMetadataObject, namespaceMetadata, objectMetadata);
            }
            namespaceMetadata.sortHierarchicalDependencyMapsByParentHierarchyFirst();
        }
        return rootMetadataObject;
    }

    private static void linkRelationships(RootMetadataObject root, NamespaceMetadata namespace, ObjectMetadata sourceObject)
            throws OfflineObjectsException {
        JSONArray relationshipsJson = sourceObject.getRawChildRelationships();
        try {
            for (int i = 0; i < relationshipsJson.length(); i++) {
                JSONObject relationshipJson = relationshipsJson.getJSONObject(i);
                // getString throws JSONException for a missing target_object, which the catch
                // below turns into 2338.
                String targetName = relationshipJson.getString("target_object");
                // The target is looked up first in the source's namespace, then across all
                // namespaces.
                ObjectMetadata targetObject = findObject(root, namespace, targetName);
                if (targetObject == null) {
                    throw new OfflineObjectsException(2340, "OfflineObjectsError",
                            String.format("%s: %s", "Invalid root metadata found for the given object service",
                                    "Relationship target " + targetName + " of " + sourceObject.getName() + " is not in the metadata"));
                }
                // A missing type gives an empty string, which lookup rejects with 2346.
                RelationshipType type = RelationshipType.lookup(relationshipJson.optString("type"));
                // Linked sets keep the field pairs in declaration order but store a repeated
                // attribute only once. For example, two pairs sharing a source_field with
                // different target_fields give one source attribute and two target attributes.
                LinkedHashSet<ObjectAttribute> sourceAttributes = new LinkedHashSet<ObjectAttribute>(4);
                LinkedHashSet<ObjectAttribute> targetAttributes = new LinkedHashSet<ObjectAttribute>(4);
                // A relationship without relationship_fields fails with 2338, while an empty array
                // gives empty attribute sets.
                JSONArray fieldsJson = relationshipJson.getJSONArray("relationship_fields");
                for (int j = 0; j < fieldsJson.length(); j++) {
                    JSONObject fieldJson = fieldsJson.getJSONObject(j);
                    sourceAttributes.add(attributeNamed(sourceObject, fieldJson.getString("source_field")));
                    targetAttributes.add(attributeNamed(targetObject, fieldJson.getString("target_field")));
                }
                Relationship relationship = new Relationship(type, sourceObject, targetObject, sourceAttributes,
                        targetAttributes, relationshipJson.optBoolean("cascade", false));
                // Example: Customer declaring OneToMany to Order makes Customer the parent and
                // Order the child. Order declaring ManyToOne to Customer links the two objects the
                // same way round.
                if (type == RelationshipType.ManyToOne) {
                    sourceObject.addParentRelationship(relationship);
                    targetObject.addChildRelationship(relationship);
                } else {
                    sourceObject.addChildRelationship(relationship);
                    targetObject.addParentRelationship(relationship);
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are wrapped here; OfflineObjectsExceptions thrown inside the loop
            // propagate with their own codes (2340, 2346, 2338).
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships", e);
        }
    }

    /**
     * Field names must match keys of the object's attribute map exactly; a miss raises 2338 naming
     * both the field and the object.
     */
    private static ObjectAttribute attributeNamed(ObjectMetadata objectMetadata, String name) throws OfflineObjectsException {
        ObjectAttribute attribute = objectMetadata.getAttributes().get(name);
        if (attribute == null) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError",
                    String.format("%s: %s", "Error parsing relationships", "No field " + name + " in " + objectMetadata.getName()));
        }
        return attribute;
    }

    /**
     * Returns null when no namespace holds the name. When several other namespaces hold it, the
     * first one in the dictionary's iteration order wins.
     */
    private static ObjectMetadata findObject(RootMetadataObject root, NamespaceMetadata namespace, String name) {
        ObjectMetadata objectMetadata = namespace.getObjectMetadataDictionary().get(name);
        if (objectMetadata == null) {
            for (NamespaceMetadata otherNamespace : root.getNamespaceMetadataDictionary().values()) {
                objectMetadata = otherNamespace.getObjectMetadataDictionary().get(name);
                if (objectMetadata != null) {
                    break;
                }
            }
        }
        return objectMetadata;
    }
}
