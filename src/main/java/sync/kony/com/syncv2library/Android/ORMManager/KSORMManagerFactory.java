/*
 * Maps a record action to the ORM manager that handles it, with update and partial update both
 * served by the update manager.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Hands out the ORM manager of a record action.
 */
public final class KSORMManagerFactory {

    private KSORMManagerFactory() {
    }

    public static KSBaseORMManager getORMManager(SDKObjectRecordAction action) throws OfflineObjectsException {
        // The null guard matters: switching on a null enum would throw NullPointerException
        // instead of giving the 2903 error.
        if (action != null) {
            switch (action) {
                case create:
                    return KSCreateORMManager.getInstance();
                case read:
                    return KSReadORMManager.getInstance();
                case update:
                case partialupdate:
                    return KSUpdateORMManager.getInstance();
                case delete:
                    return KSDeleteORMManager.getInstance();
                // Any action without a case above, such as one added to the enum later, also ends
                // in 2903.
                default:
                    break;
            }
        }
        throw new OfflineObjectsException(2903, "OfflineObjectsError", "Invalid action type is sent to ORMManagerFactory");
    }
}
