package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Reads and writes the delta contexts kept in [konysyncOBJECTDELTACONTEXT] (objectname, filter,
 * deltacontext), one per object and filter.
 */
public class DeltaContextUtils {

    /**
     * Returns the stored rows {objectname, filter, deltacontext} for the given {objectname, filter}
     * pairs; pairs never synced have no row. An empty list of pairs reads nothing.
     */
    public static List<HashMap<String, Object>> getDeltaContextForGivenObjectNamesAndFilters(List<HashMap<String, String>> objectNamesAndFilters) throws OfflineObjectsException {
        if (objectNamesAndFilters == null || objectNamesAndFilters.isEmpty()) {
            return new ArrayList<>(0);
        }
        return KSSyncDatabaseHelper.executeSelectPreparedStatement(SQLQueryCreator.getDeltaContextReadPreparedStatementForObjects(objectNamesAndFilters));
    }

    /**
     * Inserts or replaces the given {objectname, filter, deltacontext} rows in one transaction.
     */
    public static void setDeltaContextsForObjectNames(List<Map<String, Object>> objectNameAndDeltaContexts) throws OfflineObjectsException {
        if (objectNameAndDeltaContexts != null && !objectNameAndDeltaContexts.isEmpty()) {
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(SQLQueryCreator.getDeltaContextInsertOrUpdateStatementForObjects(objectNameAndDeltaContexts));
        }
    }

    /**
     * One {objectname, deltacontext} entry per object the server sent a delta context for; empty
     * for a null context.
     */
    public static List<Map<String, Object>> parseResponseContextIntoListForObjects(SyncContext syncContext) {
        List<Map<String, Object>> deltaContexts = new ArrayList<>(8);
        if (syncContext != null) {
            for (Map.Entry<String, String> entry : syncContext.getDeltaContexts().entrySet()) {
                HashMap<String, Object> deltaContext = new HashMap<>(4);
                deltaContext.put("objectname", entry.getKey());
                deltaContext.put("deltacontext", entry.getValue());
                deltaContexts.add(deltaContext);
            }
        }
        return deltaContexts;
    }

    /**
     * The delta contexts by object name without namespace.
     */
    public static HashMap<String, String> parseDeltaContextIntoMap(SyncContext syncContext) {
        HashMap<String, String> deltaContexts = new HashMap<>(8);
        for (Map.Entry<String, String> entry : syncContext.getDeltaContexts().entrySet()) {
            deltaContexts.put(MetadataUtils.objectNameFromFullyQualifiedName(entry.getKey()), entry.getValue());
        }
        return deltaContexts;
    }
}
