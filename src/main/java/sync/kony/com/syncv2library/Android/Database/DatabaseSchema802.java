package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/**
 * Upgrade step that brings the meta tables of an older database to the current layout: delta contexts are
 * kept per object and filter (filter column, primary key (objectname, filter)), and the stored metadata
 * records its object service version. Tables already in that layout, or not yet created, are left alone.
 */
class DatabaseSchema802 {

    private static final String TAG = DatabaseSchema802.class.getName();

    static void performUpgrade(DatabaseSchemaVersion startVersion) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "perform 802 database related version changes from " + startVersion);
        List<String> queries = new ArrayList<String>(8);
        if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncOBJECTDELTACONTEXT]")
                && !hasColumn("konysyncOBJECTDELTACONTEXT", "filter")) {
            queries.add("ALTER TABLE [konysyncOBJECTDELTACONTEXT] RENAME TO [konysyncOBJECTDELTACONTEXT_801];");
            queries.add("CREATE TABLE [konysyncOBJECTDELTACONTEXT] (objectname TEXT, filter TEXT, deltacontext TEXT, PRIMARY KEY(objectname, filter));");
            queries.add("INSERT INTO [konysyncOBJECTDELTACONTEXT] (objectname, filter, deltacontext) SELECT objectname, '', deltacontext FROM [konysyncOBJECTDELTACONTEXT_801];");
            queries.add("DROP TABLE [konysyncOBJECTDELTACONTEXT_801];");
        }
        if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncMETADATA]") && !hasColumn("konysyncMETADATA", "version")) {
            queries.add("ALTER TABLE [konysyncMETADATA] ADD COLUMN version TEXT;");
        }
        if (!queries.isEmpty()) {
            KSSyncDatabaseHelper.executeQueriesAsTransaction(queries);
        }
    }

    private static boolean hasColumn(String tableName, String columnName) throws OfflineObjectsException {
        for (HashMap<String, Object> column : KSSyncDatabaseHelper.executeSelectQuery("PRAGMA table_info([" + tableName + "]);")) {
            if (columnName.equalsIgnoreCase(String.valueOf(column.get("name")))) {
                return true;
            }
        }
        return false;
    }
}
