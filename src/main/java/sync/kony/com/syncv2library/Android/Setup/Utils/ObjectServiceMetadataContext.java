package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * ObjectServiceMetadataContext holds the context of an object service for the parser: its name, version,
 * metadata url and, if present in the client DB, the stored metadata json, delta context and version.
 */
public class ObjectServiceMetadataContext {

    private static final String TAG = ObjectServiceMetadataContext.class.getName();

    /**
     * name of object service.
     */
    private String name;


    /**
     * metadata url of the object service.
     */
    private String metadataURL;


    /**
     * deltacontext in client DB for object service as name. if name is passed.
     */
    private String deltaContext;

    /**
     * metadata json to be persisted in client DB as json string.
     */
    private String metadataJSONString;

    /**
     * metadata json version of OS in client DB. if exits for passed name.
     */
    private String offlineObjectServiceVersion;

    /**
     * OS version from the object service context
     */
    private String objectServiceVersion;


    /**
     * url from the object service context.
     */
    private String url;


    public ObjectServiceMetadataContext(String objectServiceName, Map<String, String> objectServiceContext) throws OfflineObjectsException {
        this.name = objectServiceName;
        this.objectServiceVersion = objectServiceContext.get("version");
        this.metadataURL = objectServiceContext.get("metadata_url");
        this.url = objectServiceContext.get("url");
        //==== Lookup the metadata for this OS name in Client DB ====
        setMetadataJSONAndDeltaContextIfMetadataTableExists();
    }

    // for internal consumption, expose metadatajson string
    public String getMetadataJSONString() {
        return metadataJSONString;
    }

    // for internal consumption for parser, to expose name
    public String getName() {
        return name;
    }

    // for internal consumption for parser, to expose version
    public String getObjectServiceVersion() {
        return objectServiceVersion;
    }

    // for internal consumption for parser, to expose metadataURL
    public String getMetadataURLString() {
        return metadataURL;
    }

    // whether the client DB holds a delta context for this object service
    public Boolean doesMetadataTableContainObjectService() {
        return !CommonUtils.isNullOrEmptyString(deltaContext);
    }

    public String getDelatContext() {
        return deltaContext;
    }

    public String getOfflineObjectServiceVersion() {
        return offlineObjectServiceVersion;
    }

    public void setMetadataJSONString(String metadataJSONString) {
        this.metadataJSONString = metadataJSONString;
    }

    // to compare deltacontext with incoming delta context from metadata json
    public Boolean isDeltaContextChanged(final String deltaContextFromMetadataJSON) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(deltaContextFromMetadataJSON)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError", String.format("%s: %s", "Metadata JSON from server does not contain TIMESTAMP key", "Given DELTA CONTEXT IS EMPTY"));
        }
        return ! deltaContextFromMetadataJSON.equals(this.deltaContext);
    }


    // Helper methods
    private void setMetadataJSONAndDeltaContextIfMetadataTableExists() throws OfflineObjectsException {

        List<HashMap<String, Object>> metadataJSONAndDeltaContext = getMetadataJSONAndDeltaContextFromMetadataTable();
        if (metadataJSONAndDeltaContext != null && metadataJSONAndDeltaContext.size() > 0) {
            HashMap<String, Object> metadataJSONAndDeltacontextRow = metadataJSONAndDeltaContext.get(0);

            if (metadataJSONAndDeltacontextRow.get("metadataJSON") != null) {
                this.metadataJSONString = String.valueOf(metadataJSONAndDeltacontextRow.get("metadataJSON"));
                SyncLogger.getSharedInstance().logDebug(TAG, "Retrieved metadataJSON:" + metadataJSONString + " from client DB.");
            }

            if (metadataJSONAndDeltacontextRow.get("deltaContext") != null) {
                this.deltaContext = String.valueOf(metadataJSONAndDeltacontextRow.get("deltaContext"));
                SyncLogger.getSharedInstance().logDebug(TAG, "Retrieved deltaContext: " + deltaContext + " from client DB.");
            }

            if (metadataJSONAndDeltacontextRow.get("version") != null) {
                this.offlineObjectServiceVersion = String.valueOf(metadataJSONAndDeltacontextRow.get("version"));
                SyncLogger.getSharedInstance().logDebug(TAG, "Retrieved version: " + offlineObjectServiceVersion + " from client DB.");
            }
        }
    }

    //Private methods
    private List<HashMap<String, Object>> getMetadataJSONAndDeltaContextFromMetadataTable()
            throws OfflineObjectsException {
        String selectSQLQuery = SQLQueryCreator.getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(name);

        // Execute the SQL select query
        return KSSyncDatabaseHelper.executeSelectQuery(selectSQLQuery);
    }

    public void setObjectServiceVersion(String objectServiceVersion) {
        this.objectServiceVersion = objectServiceVersion;
    }

}
