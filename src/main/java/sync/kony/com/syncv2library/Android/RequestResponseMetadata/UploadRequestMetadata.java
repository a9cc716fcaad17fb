package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.UUID;

/**
 * Session-level fields sent at the top of an upload request: each request gets a new session id.
 */
public class UploadRequestMetadata {
    private final String checksum = "";
    private final String sessionID = UUID.randomUUID().toString();
    private boolean hasMoreRecords = false;
    private boolean shouldAbortOnError = false;

    public String getChecksum() {
        return checksum;
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean isHasMoreRecords() {
        return hasMoreRecords;
    }

    public boolean isShouldAbortOnError() {
        return shouldAbortOnError;
    }
}
