package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delta contexts returned by the server in a download batch, by fully qualified object name.
 */
public class SyncContext {
    private final Map<String, String> deltaContexts = new LinkedHashMap<>(8);

    public Map<String, String> getDeltaContexts() {
        return deltaContexts;
    }

    public void putDeltaContext(String fullyQualifiedObjectName, String deltaContext) {
        deltaContexts.put(fullyQualifiedObjectName, deltaContext);
    }
}
