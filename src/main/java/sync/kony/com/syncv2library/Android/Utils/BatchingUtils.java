package sync.kony.com.syncv2library.Android.Utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cuts upload payloads to the batch size.
 */
public class BatchingUtils {

    /**
     * Returns a new array with the first batchSize records (all of them when there are fewer).
     */
    public static JSONArray chunkUploadPayloadToBatchSize(JSONArray records, int batchSize) throws JSONException {
        JSONArray chunk = new JSONArray();
        for (int i = 0; i < records.length() && i < batchSize; i++) {
            chunk.put(records.get(i));
        }
        return chunk;
    }
}
