/*
 * Brings the sync database schema up to the latest version. The stored version is read from the
 * properties table, which is created when missing. A missing table or a missing version row counts
 * as the default version. From that version the switch runs each later upgrade step, then writes
 * the latest version number back. The version is written only after every step returns without an
 * exception, so a failed upgrade leaves the old version stored.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;

public class DatabaseUpgradeManager {

    private static final String TAG = DatabaseUpgradeManager.class.getName();

    public DatabaseUpgradeManager() {
    }

    /**
     * Exceptions from reading the version happen before the try block, so they reach the caller
     * unwrapped, including code 2010. Exceptions from the upgrade steps are rewrapped with code
     * 2009.
     */
    public static void performUpgrade() throws OfflineObjectsException {
        DatabaseSchemaVersion dbSchemaVersion = getDBSchemaVersion();
        // Version_None and the latest version both skip all work, including the version write.
        if (dbSchemaVersion == DatabaseSchemaVersion.Version_None
                || dbSchemaVersion == DatabaseSchemaVersion.getLatestVersion()) {
            SyncLogger.getSharedInstance().logInfo(TAG, "database schema upgrade is not required");
            return;
        }

        SyncLogger.getSharedInstance().logInfo(TAG, "database schema upgrade is required");

        try {
            // each case falls through so that all later upgrades are applied as well
            switch (dbSchemaVersion) {
                // From the default version both steps run: the 801 rename, then the 802 step. The
                // 802 step receives the version read at the start, not an intermediate one.
                case Version_Default:
                    DatabaseSchema801.performUpgrade();
                case Version_2:
                    DatabaseSchema802.performUpgrade(dbSchemaVersion);
                    SyncLogger.getSharedInstance().logInfo("DatabaseUpgradeManager", "Upgrade Successful");
                    break;
                // Any other version runs no upgrade step, yet the latest version is still written
                // below.
                default:
                    break;
            }

            updateDatabaseSchemaVersion(DatabaseSchemaVersion.getLatestVersion().getValue());
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "exception occured while upgarding the db " + e);
            throw new OfflineObjectsException(2009,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
    }

    // fetches the database schema version from the konysyncPROPERTIES table, creating the table if it doesn't exist
    // if any exception while parsing the db version, raises OfflineObjectsException
    private static DatabaseSchemaVersion getDBSchemaVersion() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG, "getting database schema version");
        String query;
        List<HashMap<String, Object>> list;

        DatabaseSchemaVersion dbSchemaVersion;

        SyncLogger.getSharedInstance().logDebug(TAG, "checking for existence of [konysyncPROPERTIES] table");
        boolean alreadyExists = KSSyncDatabaseHelper.checkIfTableExists("[konysyncPROPERTIES]");
        if (alreadyExists) {
            SyncLogger.getSharedInstance().logDebug(TAG, "[konysyncPROPERTIES] table already exists");

            // The version is the value column of the row keyed dbschemaversion, which is bound as
            // a parameter.
            query = "SELECT * FROM [konysyncPROPERTIES] where key = ? ;";

            String[] values = new String[1];
            values[0] = "dbschemaversion";
            KSPreparedStatement selectPreparedStatement = new KSSelectPreparedStatement(query, values);

            try {
                list = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().getApplicationContext(),
                        KSSyncDatabaseHelper.getSyncDatabaseName(), selectPreparedStatement);
            } catch (SQLiteDatabaseException e) {
                SyncLogger.getSharedInstance().logError(TAG, "exception occured while executing select statement " + e);
                throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
            }

            List<HashMap<String, Object>> records = list;

            // A table with no version row is treated as the default version, so the full upgrade
            // chain runs.
            if (records.size() == 0) {
                SyncLogger.getSharedInstance().logInfo(TAG, "no records to fetch from [konysyncPROPERTIES]");
                dbSchemaVersion = DatabaseSchemaVersion.Version_Default;
                return dbSchemaVersion;
            } else {
                try {
                    // The stored text is parsed as an int and used as an index into the enum's
                    // declaration order. A non-numeric value, a null value, or an index outside
                    // the constants throws a RuntimeException, which is reported as code 2010.
                    dbSchemaVersion = DatabaseSchemaVersion.values()[Integer.parseInt(records.get(0).get("value").toString())];
                } catch (RuntimeException e) {
                    SyncLogger.getSharedInstance().logError("DatabaseUpgradeManager", "database schema upgrade failed");
                    throw new OfflineObjectsException(2010,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Invalid database schema version found, cannot upgrade the database schema", e.getMessage()), e);
                }
            }
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG, "[konysyncPROPERTIES] table doesn't exist, so creating");
            // A newly created properties table has no version row yet, so the default version is
            // returned and the upgrade chain runs. The row is written later by
            // updateDatabaseSchemaVersion.
            dbSchemaVersion = DatabaseSchemaVersion.Version_Default;
            query = "CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ";
            KSSyncDatabaseHelper.executeQuery(query);
        }

        SyncLogger.getSharedInstance().logInfo(TAG, "returning dbschemaversion value as " + dbSchemaVersion);
        return dbSchemaVersion;
    }

    // updates the database schema version to latest available version
    // this method is called after performing database changes for all the version upgrades from current to latest
    private static void updateDatabaseSchemaVersion(int version) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "updating database schema upgrade version into [konysyncPROPERTIES] table");
        // The number written is the enum's getValue(), as passed by performUpgrade, and the query
        // text comes from the query generator.
        String query = KSQueryGenerator.getDatabaseSchemaVersionUpdateQuery(version);
        SyncLogger.getSharedInstance().logDebug(TAG, "dataabse schema version update query is " + query);
        KSSyncDatabaseHelper.executeQuery(query);
    }

}
