/*
 * Parses an object's operations node into one OperationObject per operation type. While doing so,
 * it records the object's place in the hierarchy in two maps owned by the caller. The constructor
 * writes this object's forward entry and adds the object to the reverse entry of each object named
 * in its supported_objects. Because those maps are shared, building Operations for several objects
 * against the same maps accumulates all their links.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;

/**
 * Operations an object allows ({"get":{},"create":{"supported_objects":{...}},...}). An object whose
 * operations carry other objects heads a hierarchy: the forward map gets objectName -> all objects below it,
 * the reverse map each of those -> the objects above it.
 */
public class Operations {

    /**
     * An EnumMap iterates in enum order (get, create, update, delete), not in JSON key order.
     */
    private final Map<KSObjectOperationType, OperationObject> operationObjects =
            new EnumMap<KSObjectOperationType, OperationObject>(KSObjectOperationType.class);

    public Operations(JSONObject operationsJson, Map<String, List<String>> forwardHierarchicalDependencyMap,
                      Map<String, List<String>> reverseHierarchicalDependencyMap, String objectName) throws JSONException {
        List<String> childObjectNames = new ArrayList<String>(8);
        Iterator<String> keys = operationsJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            KSObjectOperationType type;
            try {
                // Keys are lowercased before matching, so "GET" and "Get" both give get; any other
                // key fails the whole parse with JSONException.
                type = KSObjectOperationType.valueOf(key.toLowerCase());
            } catch (IllegalArgumentException e) {
                throw new JSONException("Unknown operation " + key);
            }
            JSONObject operationJson = operationsJson.optJSONObject(key);
            // A value that is not an object, such as null or a string, is treated as an operation
            // with no supported objects.
            OperationObject operationObject = new OperationObject(objectName, operationJson == null ? new JSONObject() : operationJson);
            operationObjects.put(type, operationObject);
            // Names gather across all operations without duplicates. For example, create listing
            // Order and update listing Order and Item gives [Order, Item].
            operationObject.collectSupportedObjectNames(childObjectNames);
        }
        // Drops the object's own name so that listing itself never makes it its own child; the
        // list has no duplicates, so a single remove is enough.
        childObjectNames.remove(objectName);
        // An object with no other objects below it gets no forward entry and leaves every reverse
        // entry untouched.
        if (!childObjectNames.isEmpty()) {
            forwardHierarchicalDependencyMap.put(objectName, childObjectNames);
            for (String childObjectName : childObjectNames) {
                List<String> parentObjectNames = reverseHierarchicalDependencyMap.get(childObjectName);
                if (parentObjectNames == null) {
                    parentObjectNames = new ArrayList<String>(4);
                    reverseHierarchicalDependencyMap.put(childObjectName, parentObjectNames);
                }
                // A child carried by several parents collects all of them, in the order their
                // Operations were built.
                parentObjectNames.add(objectName);
            }
        }
    }

    public Set<KSObjectOperationType> getAllowedOperations() {
        // Returns the map's live key set, not a copy.
        return operationObjects.keySet();
    }

    /**
     * Null when the object does not allow the operation.
     */
    public OperationObject getOperationObjectByType(KSObjectOperationType type) {
        return operationObjects.get(type);
    }
}
