package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Download response of an object service (Gson model): the batch of changed records of all its
 * objects, each with "_metadata" {object, action}, the delta context of each object after this
 * batch, and the batch state.
 */
public class ObjectServiceDownloadResponse {
    public int opstatus;
    public String errmsg;
    public boolean hasMoreRecords;
    public String batch_context;
    public Map<String, String> deltaContext;
    public List<JsonObject> records;
}
