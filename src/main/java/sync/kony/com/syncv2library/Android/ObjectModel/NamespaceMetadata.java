/*
 * Parses one namespace entry of offline-objects metadata JSON into per-object metadata kept in
 * JSON order and keyed by object name. Each ObjectMetadata is built with this instance as its
 * parent and hands the forward and reverse hierarchical dependency maps held here to its
 * Operations. Once all objects are parsed, sortHierarchicalDependencyMapsByParentHierarchyFirst
 * rebuilds the ordered list from the forward map's keys. A missing or empty namespace name is
 * stored as a placeholder and read back as an empty string.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class NamespaceMetadata {

    /**
     * Insertion order matches the JSON array, which objectAtIndex relies on; a repeated object
     * name replaces the earlier value but keeps its first position.
     */
    private final LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = new LinkedHashMap<String, ObjectMetadata>(32);

    private final Map<String, List<String>> forwardHierarchicalDependencyMap = new HashMap<String, List<String>>(32);
    private final Map<String, List<String>> reverseHierarchicalDependencyMap = new HashMap<String, List<String>>(32);

    /**
     * The sort method replaces this list with a new one, so a reference fetched earlier goes
     * stale.
     */
    private List<String> orderedHierarchicalObjectNameList = new ArrayList<String>(32);

    private final String name;

    private RootMetadataObject parentRootMetadata;

    public Map<String, List<String>> getForwardHierarchicalDependencyMap() {
        return forwardHierarchicalDependencyMap;
    }

    public Map<String, List<String>> getReverseHierarchicalDependencyMap() {
        return reverseHierarchicalDependencyMap;
    }

    public List<String> getOrderedHierarchicalObjectNameList() {
        return orderedHierarchicalObjectNameList;
    }

    /**
     * Builds a namespace with no objects; parentRootMetadata stays null.
     */
    public NamespaceMetadata(String name) {
        this.name = normalizeNamespaceName(name);
    }


    public NamespaceMetadata(JSONObject JSONDictionary, RootMetadataObject parentRootMetadata) throws OfflineObjectsException {
        super();

        this.parentRootMetadata = parentRootMetadata;

        this.name = normalizeNamespaceName(JSONDictionary.optString("name"));

        final JSONArray objectDictionaries = JSONDictionary.optJSONArray("objects");

        // An absent or empty objects array fails with error 2403 before any object is parsed.
        if (objectDictionaries == null || objectDictionaries.length() <= 0) {
            throw new OfflineObjectsException(2403,
                    "OfflineObjectsError", "Unable to parse namespace metadata");
        }

        populateGenericObjectMetadataListFromMetadataJson(objectDictionaries);
    }

    /**
     * The keySet of a HashMap has no fixed order, so the start order is arbitrary; unrelated pairs
     * compare as 0, and the stable sort leaves them in that start order.
     */
    public void sortHierarchicalDependencyMapsByParentHierarchyFirst() {
        orderedHierarchicalObjectNameList = new ArrayList<String>(forwardHierarchicalDependencyMap.keySet());

        Collections.sort(orderedHierarchicalObjectNameList, new Comparator<String>() {
            public int compare(String hierarchyOne,
                               String hierarchyTwo) {
                // 1 means hierarchyTwo lists hierarchyOne, or one of hierarchyOne's children,
                // among its own children, so the parent hierarchyTwo comes first.
                if (isHierarchyTwoParent(hierarchyOne, hierarchyTwo)) {
                    return 1;
                } else if (isHierarchyTwoParent(hierarchyTwo, hierarchyOne)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Example: with forward map A to [B] and B to [C], isHierarchyTwoParent(B, A) is true because
     * A's child B matches B itself, so compare(B, A) returns 1 and A sorts first. Both names must
     * be keys of the forward map, or get returns null and the loops fail.
     */
    private boolean isHierarchyTwoParent(String hierarchyOne, String hierarchyTwo) {
        final List<String> childObjectsInHierarchyTwo = forwardHierarchicalDependencyMap.get(hierarchyTwo);
        final List<String> objectsInHierarchyOne = new ArrayList<String>(32);

        objectsInHierarchyOne.add(hierarchyOne);
        objectsInHierarchyOne.addAll(forwardHierarchicalDependencyMap.get(hierarchyOne));

        for (String childObjectInHierarchyTwo : childObjectsInHierarchyTwo) {
            for (String objectInHierarchyOne : objectsInHierarchyOne) {
                if (childObjectInHierarchyTwo.equalsIgnoreCase(objectInHierarchyOne)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void populateGenericObjectMetadataListFromMetadataJson(JSONArray objectDictionaries)
            throws OfflineObjectsException {
        ObjectMetadata metadataObject;
        for (int i = 0; i < objectDictionaries.length(); i++) {
            try {
                final JSONObject objectMetadataJsonDictionary = objectDictionaries.getJSONObject(i);
                metadataObject = objectMetadataFromJSONDictionary(objectMetadataJsonDictionary);
                // An entry with an empty name is parsed but not stored.
                if (!CommonUtils.isNullOrEmptyString(metadataObject.getName())) {
                    objectMetadataDictionary.put(metadataObject.getName(), metadataObject);
                }

            } catch (JSONException e) {
                // Any JSONException while reading an entry, such as an element that is not an
                // object, becomes error 2345.
                throw new OfflineObjectsException(2345,
                        "OfflineObjectsError",
                        "Metadata JSON from server does not contain OBJECTS key", e);
            }
        }
    }

    private ObjectMetadata objectMetadataFromJSONDictionary(JSONObject jsonDictionary) throws OfflineObjectsException {
        return new ObjectMetadata(jsonDictionary, this);
    }

    // MARK: - Getting name
    public String getName() {
        // A name that equals the placeholder in any letter case also reads back as empty.
        return name.equalsIgnoreCase("kony_unnamed") ? "" : name;
    }

    // MARK: - Getting/Setting the parent.
    public RootMetadataObject getParentRootMetadata() {
        return parentRootMetadata;
    }

    private void setParentRootMetadata(RootMetadataObject parentMetadata) {
        parentRootMetadata = parentMetadata;
    }

    public LinkedHashMap<String, ObjectMetadata> getObjectMetadataDictionary() {
        return objectMetadataDictionary;
    }

    public ObjectMetadata objectAtIndex(int index) {
        ObjectMetadata objectFound = null;
        if (index >= 0 && index < objectMetadataDictionary.size()) {
            // Copies every value into a new array on each call, so a lookup costs time in
            // proportion to the object count.
            objectFound = (ObjectMetadata) objectMetadataDictionary.values().toArray()[index];
        }
        return objectFound;
    }

    private static String normalizeNamespaceName(final String namespaceName) {
        return CommonUtils.isNullOrEmptyString(namespaceName) ? "kony_unnamed"
                : namespaceName;
    }
}
