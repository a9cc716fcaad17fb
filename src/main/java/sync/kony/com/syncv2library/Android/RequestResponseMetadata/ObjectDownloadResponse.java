package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Download response of one object (Gson model): the batch of changed records, each with
 * "_metadata" {object, action}, the object's delta context after this batch, and the batch state.
 */
public class ObjectDownloadResponse {
    public int opstatus;
    public String errmsg;
    public boolean hasMoreRecords;
    public String batch_context;
    public String deltaContext;
    public List<JsonObject> records;
}
