package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

public class CRUDConstants {

    public static final String CRUD_OPTION_PROJECTION_COLUMNS = "projectionColumns";

    /**
     * This option is used to set boolean to DB option skipValidation
     */
    public static final String CRUD_OPTION_SKIP_VALIDATION = "skipValidation";

    /**
     * Default Value used for Is Track Changes Flag
     */
    public static final boolean DEFAULT_VALUE_FOR_TRACK_CHANGES = true;

    /**
     * Default Value used for TrackIntermediateUpdates Flag
     */
    public static final boolean DEFAULT_VALUE_FOR_TRACK_INTERMEDIATE_UPDATES = true;

    public static final String COLLATE_NOCASE = "COLLATE NOCASE";

}
