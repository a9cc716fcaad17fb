/*
 * Static entry points to the local database: initializeDatabase sets up the SQLCipher-backed
 * helper, and the execute methods then get a helper through getDBConnection and hand it raw SQL or
 * KSPreparedStatement objects. Two static flags carry state between calls: isDatabaseInitialized
 * gates every execute and close call, and isCipherLoaded chooses SQLiteCipherDatabaseHelper over
 * SQLiteAndroidDatabaseHelper. initializeDatabase must therefore run first, or each of those calls
 * fails with error 2000. The list-based execute methods split their input into batches of at most
 * the batch size and send each batch to the helper in its own call.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Offline Object API
 * This is a public class, which provides the static APIs used to interact with the Database layer
 *
 */
public class KSDatabaseAPI {

    /**
     * Batch size used when a caller gives none, or gives a value below 1.
     */
    private final static int DEFAULT_BATCHSIZE = 5000;
    /**
     * Set only after the encrypted database has been set up; it stays false when the connection
     * options fail validation, which sends later calls to the plain Android helper.
     */
    private static boolean isCipherLoaded = false;
    /**
     * Checked by getDBConnection and closeDBConnection; set at the end of initializeDatabase
     * whether or not the options passed validation.
     */
    private static boolean isDatabaseInitialized = false;

    /**
     *
     * @param connectionOptions
     * @throws OfflineObjectsException
     */
    public static void initializeDatabase(HashMap<String, Object> connectionOptions) throws OfflineObjectsException {
        // Uses the application context and the default sync database name, then delegates to the
        // synchronized overload.
        initializeDatabase(KSApplicationObject.getInstance().getApplicationContext(),
                KSSyncDatabaseHelper.getSyncDatabaseName(), connectionOptions);
    }

    /**
     *
     * @param context
     * @param dbPath
     * @param connectionOptions
     * @throws OfflineObjectsException
     */
    public synchronized static void initializeDatabase(Context context, String dbPath, HashMap<String, Object> connectionOptions)
            throws OfflineObjectsException {

        // When the options fail validation, no database is opened here, but the method still falls
        // through and marks the database as initialized, leaving isCipherLoaded unchanged.
        if (OptionsHelper.areConnectionOptionsValid(connectionOptions)) {

            try {
                // Loading the class by name checks that SQLCipher is on the classpath; if it
                // isn't, ClassNotFoundException is thrown and reported below as error 2006.
                Class sqliteCipherClass = Class.forName("net.sqlcipher.database.SQLiteOpenHelper");

                if (sqliteCipherClass != null) {
                    // The encryption key comes from the deviceDbEncryptionKey option, converted to
                    // text with String.valueOf.
                    SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, dbPath, String.valueOf(connectionOptions.get("deviceDbEncryptionKey")));
                    isCipherLoaded = true;
                } else {
                    SyncLogger.getSharedInstance().logError("[KSDatabaseAPI:initializeDatabase]", "Failed to load the SQLCipher library.");
                    throw new OfflineObjectsException(2007,
                            "OfflineObjectsError",
                            "Failed to load the SQLCipher libraries");
                }

            } catch (SQLiteDatabaseException sqLiteDbException) {
                // Closes whatever the cipher helper opened before the failure, then rethrows as
                // error 2006 with the original cause attached.
                SQLiteCipherDatabaseHelper.closeConnection();
                SyncLogger.getSharedInstance().logError("[KSDatabaseAPI:initializeDatabase]", "Failed to initialize database.");
                throw new OfflineObjectsException(2006,
                        "OfflineObjectsError",
                        "Failed to open or create database", sqLiteDbException);
            } catch (ClassNotFoundException | RuntimeException e) {
                // A missing SQLCipher class or any runtime failure during setup becomes the same
                // error 2006, but no connection is closed on this path.
                SyncLogger.getSharedInstance().logError("[KSDatabaseAPI:initializeDatabase]", "Failed to initialize database.");
                throw new OfflineObjectsException(2006,
                        "OfflineObjectsError",
                        "Failed to open or create database", e);
            }
        }

        isDatabaseInitialized = true;
    }

    /**
     * Closes whichever helper getDBConnection would hand out, as chosen by isCipherLoaded; before
     * initialization it fails with error 2000.
     */
    public static void closeDBConnection() throws SQLiteDatabaseException {
        if (!isDatabaseInitialized) {
            SyncLogger.getSharedInstance().logFatal("[KSDatabaseAPI:closeDBConnection]", "Database must be initialized first..");
            throw new SQLiteDatabaseException(2000,
                    "OfflineObjectsError",
                    "An error occurred in the database layer");
        }

        if (isCipherLoaded) {
            SQLiteCipherDatabaseHelper.closeConnection();
        } else {
            SQLiteAndroidDatabaseHelper.closeConnection();
        }
    }

    /**
     * Every execute method goes through here: it refuses with error 2000 until initializeDatabase
     * has run, then returns the helper instance for the given context and path from the cipher or
     * plain helper class.
     */
    private static ISQLiteDatabaseHelper getDBConnection(Context context, String dbPath) throws SQLiteDatabaseException {

        if (!isDatabaseInitialized) {
            SyncLogger.getSharedInstance().logFatal("[KSDatabaseAPI:getDBConnection]", "Database must be initialized first..");
            throw new SQLiteDatabaseException(2000,
                    "OfflineObjectsError",
                    "An error occurred in the database layer");
        }

        return isCipherLoaded ?
                SQLiteCipherDatabaseHelper.getDBInstance(context, dbPath) :
                SQLiteAndroidDatabaseHelper.getDBInstance(context, dbPath);
    }

    /**
     * execute a select statement and return the result set in the form of
     * list of map
     *
     * @param context
     * @param query   SQL Query
     * @return List<HashMap < String, Object>> - list of hash map having
     * every row</String,>
     * @throws SQLiteDatabaseException
     */
    public static List<HashMap<String, Object>> executeSelectQuery(Context context, String dbPath,
                                                                   String query) throws SQLiteDatabaseException {
        ISQLiteDatabaseHelper databaseHelper = getDBConnection(context, dbPath);
        return databaseHelper.executeSelectQuery(query);
    }

    /**
     * execute select query with KSPreparedStatement
     *
     * @param context
     * @param preparedStatement
     * @return List<HashMap < String, Object>> - list of hash map having
     * every row</String,>
     * @throws SQLiteDatabaseException
     */
    public static List<HashMap<String, Object>> executeSelectQueryForPreparedStatement(Context context,
                                                                                       String dbPath, KSPreparedStatement preparedStatement) throws SQLiteDatabaseException {
        // The helper is fetched before the try, so an uninitialized database surfaces as error
        // 2000 rather than being rewrapped as 2001.
        ISQLiteDatabaseHelper iSQLiteDatabaseHelper = getDBConnection(context, dbPath);
        try {
            // Reads the statement's string values, so a KSCUDPreparedStatement fails here with
            // 2902; that failure, any helper failure and any runtime exception are all rethrown as
            // error 2001 with the cause attached.
            return iSQLiteDatabaseHelper.executeSelectQueryForPreparedStatements
                    (preparedStatement.getQuery(), preparedStatement.getStringValuesArray());
        } catch (SQLiteDatabaseException | RuntimeException e) {
            throw new SQLiteDatabaseException(2001,
                    "OfflineObjectsError",
                    "An error occurred while executing select query", e);
        }
    }

    /**
     * execute a single statement as a transaction
     *
     * @param context
     * @param query   SQL Query
     * @throws SQLiteDatabaseException
     */
    public static void executeQuery(Context context, String dbPath, String query) throws SQLiteDatabaseException {
        ISQLiteDatabaseHelper databaseHelper = getDBConnection(context, dbPath);
        // The single query is wrapped in a one-element list and run with the atomic flag set.
        databaseHelper.executeQueries(Collections.singletonList(query), true);
    }

    /**
     * @param context
     * @param preparedStatement
     * @throws SQLiteDatabaseException
     */
    public static void executeQueryForPreparedStatement(Context context, String dbPath, KSPreparedStatement preparedStatement)
            throws SQLiteDatabaseException {
        ISQLiteDatabaseHelper iSQLiteDatabaseHelper = getDBConnection(context, dbPath);
        // Runs the one statement through the list-based helper call with the atomic flag set; no
        // batching applies.
        iSQLiteDatabaseHelper.executeQueryForPreparedStatements(Collections.singletonList(preparedStatement), true);
    }

    /**
     * @param context
     * @param queries list of SQL query
     * @throws SQLiteDatabaseException
     */
    public static void executeQueries(Context context, String dbPath, List<String> queries, boolean isAtomic) throws SQLiteDatabaseException {
        executeQueries(context, dbPath, queries, isAtomic, DEFAULT_BATCHSIZE);
    }

    /**
     * @param context
     * @param queries list of SQL query
     * @param isAtomic Should be atomic operation or not
     * @param batchsize batch size, must be at least 1, else default value will be used
     * @throws SQLiteDatabaseException
     */
    public static void executeQueries(Context context, String dbPath, List<String> queries, boolean isAtomic, int batchsize)
            throws SQLiteDatabaseException {

        // Obtained before the list is looked at, so even an empty list fails with error 2000 when
        // the database isn't initialized; otherwise an empty list runs nothing.
        ISQLiteDatabaseHelper databaseHelper = getDBConnection(context, dbPath);

        int i = 0;
        int querysize = queries.size();

        // A zero or negative batch size would never advance i and the loop would not end, so it is
        // replaced by the default.
        if (batchsize < 1)
            batchsize = DEFAULT_BATCHSIZE;

        while (i < querysize) {

            int batchLength;

            // The last batch takes whatever is left: for 12000 queries and a batch size of 5000,
            // the batches cover indexes 0 to 4999, 5000 to 9999 and 10000 to 11999.
            if (batchsize > (querysize - i))
                batchLength = querysize - i;
            else batchLength = batchsize;

            int endIndex = i + batchLength;
            try {
                // subList returns a view of the caller's list, not a copy.
                List<String> batchedqueries = queries.subList(i, endIndex);
                // Each batch is a separate helper call, so isAtomic applies within a batch; this
                // method does nothing to undo earlier batches when a later one fails.
                databaseHelper.executeQueries(batchedqueries, isAtomic);
                // Advancing by the full batch size also ends the loop after a short final batch,
                // since i then exceeds querysize.
                i = i+batchsize;
            } catch (SQLiteDatabaseException e) {
                // Batch numbers are 1-based: with 12000 queries and size 5000, a failure at i =
                // 10000 logs "3 of 3", since 10000/5000+1 = 3 and 11999/5000+1 = 3; the original
                // exception is then rethrown unchanged.
                String errorMessage = String.format(Locale.getDefault(),
                        "%d of %d batch encountered an error %s",
                        i/batchsize+1,((querysize-1) / batchsize + 1),
                        e.toString());
                SyncLogger.getSharedInstance().logDebug("[KSDatabaseAPI:executeUpdateForQueries]",errorMessage);
                throw e;
            }
        }
    }

    /**
     * @param context
     * @param preparedStatements
     * @param isAtomic Should be atomic operation or not
     * @throws SQLiteDatabaseException
     */
    public static void executeQueryForPreparedStatements(Context context,
                                                         String dbPath,ArrayList<KSPreparedStatement> preparedStatements,
                                                         boolean isAtomic) throws SQLiteDatabaseException {
        // Delegates with DEFAULT_BATCHSIZE of 5000.
        executeQueryForPreparedStatements(context,dbPath,preparedStatements,isAtomic,DEFAULT_BATCHSIZE);
    }

    /**
     * @param context
     * @param preparedStatements
     * @param isAtomic Should be atomic operation or not
     * @param batchsize batch size, must be at least 1, else default value will be used
     * @throws SQLiteDatabaseException
     */
    public static void executeQueryForPreparedStatements(Context context,
                                                         String dbPath,ArrayList<KSPreparedStatement> preparedStatements,
                                                         boolean isAtomic,int batchsize) throws SQLiteDatabaseException {
        // Uses the same batching as the string-list executeQueries: sublists of at most batchsize
        // statements, each sent in its own helper call, with a 1-based batch number logged at
        // debug level before the exception is rethrown.
        ISQLiteDatabaseHelper iSQLiteDatabaseHelper = getDBConnection(context, dbPath);

        int i = 0;
        int querysize = preparedStatements.size();

        // A size below 1 would stop i from advancing, so the default replaces it.
        if (batchsize < 1)
            batchsize = DEFAULT_BATCHSIZE;

        while  (i < querysize) {
            int batchLength;

            if (batchsize > (querysize - i))
                batchLength = querysize - i;
            else batchLength = batchsize;

            int endIndex = i + batchLength;
            try {
                iSQLiteDatabaseHelper.executeQueryForPreparedStatements(preparedStatements.subList(i, endIndex), isAtomic);
                i = i+batchsize;
            } catch (SQLiteDatabaseException e) {
                String errorMessage = String.format(Locale.getDefault(),
                        "%d of %d batch encountered an error %s",
                        i/batchsize + 1,((querysize-1) / batchsize + 1),
                        e.toString());
                SyncLogger.getSharedInstance().logDebug("[KSDatabaseAPI:executeQueryForPreparedStatements]",errorMessage);
                throw e;
            }
        }
    }

    /**
     * execute quries as transaction
     *
     * @param context
     * @param query list of SQL query
     * @throws SQLiteDatabaseException
     */
    public static void executeQueriesAsTransaction(Context context, String dbPath, List<String> query) throws SQLiteDatabaseException {
        // Runs the whole list in one atomic helper call with no batching, so a large list is not
        // split.
        ISQLiteDatabaseHelper iSQLiteDatabaseHelper = getDBConnection(context, dbPath);
        iSQLiteDatabaseHelper.executeQueries(query, true);
    }

    /**
     * @param context
     * @param queryObjects
     * @throws SQLiteDatabaseException
     */
    public static void executeQueryForPreparedStatementsAsTransaction(Context context, String dbPath,
                                                                      ArrayList<KSPreparedStatement> queryObjects) throws SQLiteDatabaseException {
        // Like executeQueriesAsTransaction but for prepared statements: one atomic call over the
        // entire list.
        ISQLiteDatabaseHelper iSQLiteDatabaseHelper = getDBConnection(context, dbPath);
        iSQLiteDatabaseHelper.executeQueryForPreparedStatements(queryObjects, true);
    }
}
