package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * Action of a metadata node (object or field) in the metadata JSON.
 */
public enum Action {
    CREATE,
    UPDATE,
    DELETE;

    /**
     * Never null: an empty or unknown name gives CREATE. Case-insensitive.
     */
    public static Action lookup(String actionName) {
        if (actionName != null) {
            for (Action action : values()) {
                if (action.name().equalsIgnoreCase(actionName.trim())) {
                    return action;
                }
            }
        }
        return CREATE;
    }
}
