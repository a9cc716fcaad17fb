package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

/**
 * One record of an object: its column values, the object it belongs to and its sync metadata.
 */
public class SDKObjectRecord {

    private final HashMap<String, Object> data;

    private SDKObject parentObject;

    private final SDKObjectRecordMetadata recordMetadata = new SDKObjectRecordMetadata();

    public SDKObjectRecord() {
        this(new HashMap<String, Object>(16), null);
    }

    /**
     * The given map is kept, not copied: getData() returns it.
     */
    public SDKObjectRecord(HashMap<String, Object> data, SDKObject parentObject) {
        this.data = data == null ? new HashMap<String, Object>(16) : data;
        this.parentObject = parentObject;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public Object objectForKey(String key) {
        return data.get(key);
    }

    public void setObjectForKey(String key, Object value) {
        data.put(key, value);
    }

    public SDKObjectRecordAction getAction() {
        return recordMetadata.getAction();
    }

    public void setAction(SDKObjectRecordAction action) {
        recordMetadata.setAction(action);
    }

    public SDKObject getParentObject() {
        return parentObject;
    }

    public void setParentObject(SDKObject parentObject) {
        this.parentObject = parentObject;
    }

    public String getChecksum() {
        return recordMetadata.getCheckSum();
    }

    public SDKObjectRecordMetadata getRecordMetadata() {
        return recordMetadata;
    }

    /**
     * The values of the given primary key columns that the record holds.
     */
    public HashMap<String, Object> getPrimaryKeyValueMapOfRecord(List<String> primaryKeyNames) {
        HashMap<String, Object> primaryKeyValueMap = new HashMap<String, Object>(8);
        if (primaryKeyNames != null) {
            for (String primaryKeyName : primaryKeyNames) {
                if (data.containsKey(primaryKeyName)) {
                    primaryKeyValueMap.put(primaryKeyName, data.get(primaryKeyName));
                }
            }
        }
        return primaryKeyValueMap;
    }

    /**
     * True when the record holds every given column with the same value (compared as text, so 7 and 7L match).
     */
    public boolean isGivenPKValuePairPresentInRecord(Map<String, Object> primaryKeyValuePair) {
        if (primaryKeyValuePair == null || primaryKeyValuePair.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, Object> entry : primaryKeyValuePair.entrySet()) {
            if (!data.containsKey(entry.getKey())
                    || !String.valueOf(data.get(entry.getKey())).equals(String.valueOf(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }
}
