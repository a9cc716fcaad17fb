/*
 * Holds one cached upload request (object name, sync level stored as the type, request body and
 * request id) and converts it into the column map that persist writes. One constructor takes the
 * name and sync level from a syncable object; the other takes the stored strings that get reads
 * back.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class UploadCacheObject {

    private String objectName;
    private String objectType;
    private String requestBody;
    private String requestCacheId;
    private String requestContext;

    public UploadCacheObject(ISyncableObject syncableObject, String requestBody, String requestId) {
        this.objectName = syncableObject.getFullyQualifiedName();
        // The sync level is stored as its toString text, the same value that the object_type
        // column holds.
        this.objectType = syncableObject.getSyncLevel().toString();
        this.requestBody = requestBody;
        this.requestCacheId = requestId;
    }

    public UploadCacheObject(String newObjectName, String newObjectType, String newRequestBody, String requestId) {
        this.objectName = newObjectName;
        this.objectType = newObjectType;
        this.requestBody = newRequestBody;
        this.requestCacheId = requestId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getRequestCacheId() { return requestCacheId; }

    public String getRequestContext() { return requestContext; }

    /**
     * The keys match the upload cache columns. Each map sets no_of_reattempts to 0 and
     * last_attempted to the current time, so every write built from it starts a fresh attempt
     * record.
     */
    public Map<String, Object> getUploadCacheObjectAsKeyValuePairs() {

        Map<String, Object> keyValuePairs = new HashMap<String, Object>() {{
            put("object_name", getObjectName());
            put("object_type", getObjectType());
            put("request_body", getRequestBody());
            put("request_id", getRequestCacheId());
            put("request_context", getRequestContext());
            put("no_of_reattempts", 0);
            put("last_attempted", CommonUtils.getCurrentTimeStampAsString());
        }};
        return keyValuePairs;
    }
}
