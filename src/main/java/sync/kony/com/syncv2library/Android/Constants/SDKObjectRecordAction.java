/*
 * Maps each record action to its integer code and back. getActionType scans the values in order
 * and returns the first action whose code matches.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * Action of a record: its code is stored in the konysyncchangetype column of the sync tables.
 */
public enum SDKObjectRecordAction {
    create(0),
    update(1),
    partialupdate(2),
    delete(3),
    read(4),
    deferredcreate(20),
    deferredupdate(21),
    deferreddelete(23),
    dontTrackIntermediateUpdates(80),
    deferedAndDontTrackIntermediateUpdates(100);

    private final int actionCode;

    SDKObjectRecordAction(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public static SDKObjectRecordAction getActionType(int actionCode) {
        for (SDKObjectRecordAction action : values()) {
            if (action.actionCode == actionCode) {
                return action;
            }
        }
        // No action has this code, e.g. 5, so callers must handle a null result.
        return null;
    }
}
