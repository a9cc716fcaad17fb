/*
 * Performs the schema upgrade that moves tables out of the default schema prefix. It finds each
 * table whose name starts with that prefix and pairs it with the same name minus the prefix and
 * its dot. It then runs the generated rename queries, plus one update of the object names in the
 * delta-context meta table, through a single transactional call. It returns early, doing nothing,
 * when no table carries the prefix.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

class DatabaseSchema801 {

    private static final String TAG = DatabaseSchema801.class.getName();

    /**
     * Database and runtime errors are reported with code 2009. An OfflineObjectsException is
     * logged and rethrown unchanged.
     */
    static void performUpgrade() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "perform 801 database related version changes");

        try {
            List<String> tables = KSSyncDatabaseHelper.getAllTables();

            // The two lists are parallel: entry i of preUpgradeTables is renamed to entry i of
            // postUpgradeTables. For example, a table named with the prefix, a dot and Orders
            // becomes Orders. The capacity of 32 is only a starting size.
            List<String> preUpgradeTables = new ArrayList<String>(32);
            List<String> postUpgradeTables = new ArrayList<String>(32);

            for (String table : tables) {
                if (table.startsWith("kony_unnamed")) { // tables still carrying the default schema name
                    preUpgradeTables.add(table);
                    String tableNameWithoutDefaultSchemaName = table.replace("kony_unnamed.", "");
                    postUpgradeTables.add(tableNameWithoutDefaultSchemaName);
                }
            }

            if (postUpgradeTables.size() == 0) {
                SyncLogger.getSharedInstance().logDebug(TAG, "No tables found pending schema update");
                return;
            }

            List<String> queries = KSQueryGenerator.getAlterQueries(preUpgradeTables, postUpgradeTables); // queries to alter the table names

            String updateQuery = KSQueryGenerator.getUpdateQueryOnMultipleRows("[konysyncOBJECTDELTACONTEXT]",
                    "objectname",
                    preUpgradeTables, postUpgradeTables); // query to update object names in konysyncOBJECTDELTACONTEXT

            SyncLogger.getSharedInstance().logDebug(TAG,
                    "update query on metatable [konysyncOBJECTDELTACONTEXT] is " + updateQuery);

            // Proceeds when there is at least one rename query or a non-empty update query. The
            // update is appended last, so it runs after the renames within the same transactional
            // call.
            if (queries.size() != 0 || !CommonUtils.isNullOrEmptyString(updateQuery)) {
                if (!CommonUtils.isNullOrEmptyString(updateQuery)) {
                    queries.add(updateQuery); // Add the queries to update the metatable's entry
                }
            } else {
                SyncLogger.getSharedInstance().logTrace(TAG,
                        "alterTableQueries " + queries + " and updateQuery " + updateQuery + " are empty");
                return;
            }
            KSDatabaseAPI.executeQueriesAsTransaction(KSApplicationObject.getInstance().getApplicationContext(),
                    KSSyncDatabaseHelper.getSyncDatabaseName(), queries); // Execute all the queries as Transaction

        } catch (SQLiteDatabaseException e) {
            SyncLogger.getSharedInstance().logError(TAG, "altering tables failed with database exception " + e);
            throw new OfflineObjectsException(2009,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 801 upgrade version changes " + e);
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 801 upgrade version changes " + e);
            throw new OfflineObjectsException(2009,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
    }
}
