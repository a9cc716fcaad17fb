package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Parsed metadata of one object service: its namespaces by name, the metadata timestamp (the delta context
 * of the metadata) and whether uploads are cached.
 */
public class RootMetadataObject {

    private final LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary =
            new LinkedHashMap<String, NamespaceMetadata>(8);

    private final String timestamp;

    private final boolean uploadCacheEnabled;

    public RootMetadataObject(String timestamp, boolean uploadCacheEnabled) {
        this.timestamp = timestamp;
        this.uploadCacheEnabled = uploadCacheEnabled;
    }

    public LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataDictionary() {
        return namespaceMetadataDictionary;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isUploadCacheEnabled() {
        return uploadCacheEnabled;
    }

    /**
     * CREATE statements of the main, _ORIGINAL and _HISTORY tables of every object; the list can be added to.
     */
    public List<String> generateDDLQueriesForObjects() {
        List<String> queries = new ArrayList<String>(32);
        for (NamespaceMetadata namespaceMetadata : namespaceMetadataDictionary.values()) {
            for (ObjectMetadata objectMetadata : namespaceMetadata.getObjectMetadataDictionary().values()) {
                queries.addAll(objectMetadata.getDDLQueries());
            }
        }
        return queries;
    }
}
