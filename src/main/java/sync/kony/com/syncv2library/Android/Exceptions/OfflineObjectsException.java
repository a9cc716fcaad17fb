/*
 * Carries an error of the offline objects layer with its numeric code and domain, and, when a sync
 * fails, the list of sync errors gathered during it.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

import java.util.List;

/**
 * Error of the offline objects layer (domain "OfflineObjectsError"); a failed sync also carries its sync errors.
 */
public class OfflineObjectsException extends BaseException {

    /**
     * Raw, untyped list that stays null unless the list constructor or setSyncErrors supplies it.
     */
    private List syncErrors;

    public OfflineObjectsException(int errorCode, String domain, String detailMessage) {
        super(errorCode, domain, detailMessage);
    }

    public OfflineObjectsException(int errorCode, String domain, String detailMessage, Throwable cause) {
        super(errorCode, domain, detailMessage, cause);
    }

    public OfflineObjectsException(int errorCode, String domain, String detailMessage, List errors) {
        super(errorCode, domain, detailMessage);
        this.syncErrors = errors;
    }

    /**
     * Returns null for exceptions built with any constructor other than the list one, so callers
     * must check before iterating.
     */
    public List getSyncErrors() {
        return syncErrors;
    }

    public void setSyncErrors(List syncErrors) {
        this.syncErrors = syncErrors;
    }
}
