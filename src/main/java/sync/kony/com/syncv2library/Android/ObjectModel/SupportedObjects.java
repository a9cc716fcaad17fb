/*
 * Parses a supported_objects JSON node into lists of OperationObject keyed by operation type, then
 * serves them back by type or as the whole map. The constructor fills the map once; the getters
 * only hand it out.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;

/**
 * Related objects that an operation carries along, by operation type
 * ({"create":[{"name":"Order","supported_objects":{...}}],...}).
 */
public class SupportedObjects {

    private final Map<KSObjectOperationType, List<OperationObject>> supportedObjectsByType =
            new EnumMap<KSObjectOperationType, List<OperationObject>>(KSObjectOperationType.class);

    SupportedObjects(JSONObject supportedObjectsJson) throws JSONException {
        // A null node leaves the map empty, so every type lookup then returns null.
        if (supportedObjectsJson == null) {
            return;
        }
        Iterator<String> keys = supportedObjectsJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The key is lowercased and must then match an enum constant name exactly, for example
            // "Create" becomes "create"; otherwise Enum.valueOf throws IllegalArgumentException,
            // which propagates out of the constructor.
            KSObjectOperationType type = KSObjectOperationType.valueOf(key.toLowerCase());
            JSONArray objectsJson = supportedObjectsJson.getJSONArray(key);
            List<OperationObject> operationObjects = new ArrayList<OperationObject>(objectsJson.length());
            for (int i = 0; i < objectsJson.length(); i++) {
                JSONObject objectJson = objectsJson.getJSONObject(i);
                // Each OperationObject keeps the whole element JSON beside its name; an element
                // without "name" throws JSONException.
                operationObjects.add(new OperationObject(objectJson.getString("name"), objectJson));
            }
            // Two keys that differ only in case map to the same type, and the one iterated later
            // replaces the earlier list.
            supportedObjectsByType.put(type, operationObjects);
        }
    }

    /**
     * Null when no object is supported for the type.
     */
    public List<OperationObject> getSupportedObjectsByType(KSObjectOperationType type) {
        return supportedObjectsByType.get(type);
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes show up in later lookups by type.
     */
    Map<KSObjectOperationType, List<OperationObject>> getSupportedObjectsMap() {
        return supportedObjectsByType;
    }
}
