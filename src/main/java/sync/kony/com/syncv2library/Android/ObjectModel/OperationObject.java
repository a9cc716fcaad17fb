package sync.kony.com.syncv2library.Android.ObjectModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One object within an operation, with the objects the operation carries along with it.
 */
public class OperationObject {

    private final String name;

    private final SupportedObjects supportedObjects;

    OperationObject(String name, JSONObject operationJson) throws JSONException {
        this.name = name;
        this.supportedObjects = new SupportedObjects(operationJson.optJSONObject("supported_objects"));
    }

    public String getName() {
        return name;
    }

    public SupportedObjects getSupportedObjects() {
        return supportedObjects;
    }

    /**
     * Adds the names of the objects directly below this one to the list; their own children are
     * listed under their own names.
     */
    void collectSupportedObjectNames(List<String> names) {
        for (List<OperationObject> operationObjects : supportedObjects.getSupportedObjectsMap().values()) {
            for (OperationObject operationObject : operationObjects) {
                if (!names.contains(operationObject.getName())) {
                    names.add(operationObject.getName());
                }
            }
        }
    }
}
