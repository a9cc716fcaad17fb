/*
 * Opens one process-wide SQLCipher-encrypted SQLite database and runs SQL against it through
 * static shared state. Setup first copies a native crypto library out of the app assets for the
 * device CPU and loads it, then loads the SQLCipher libraries, then opens a writable database with
 * the given key. The helper instance, its context, its path and the open database handle are all
 * static, so every caller shares one connection until it is closed or reset. Writes run in a
 * transaction that either aborts on the first failure or logs failures and commits the rest. Reads
 * copy each cursor row into a map keyed by column name.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;

/**
 * <h1>SQLiteCipherDatabaseHelper</h1>
 * Implements the handling of  KS SQLite database with SQLCipher encryption key.
 * <p>
 * Manages a singleton instance of the SQLiteCipherDatabaseHelper
 * Loads the sqlcipher library and its dependencies.
 * Manages the open connection to the database.
 * Executes the SELECT query and returns the result set.
 * Provides methods for executing UPDATE queries on the database.
 *
 */

public class SQLiteCipherDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    /**
     * The single helper instance; a non-null value makes createDBConnection return it unchanged,
     * whatever path or key a later caller passes.
     */
    private static SQLiteCipherDatabaseHelper dbInstance = null;
    /**
     * Set by the constructor and reused by resetDatabaseConnection, so a reset reopens the same
     * path as the last instance that was built.
     */
    private static String databasePath;
    /**
     * Set by the constructor; loadSQLCipherLibs reads it rather than a parameter, so it must run
     * after an instance has been constructed.
     */
    private static Context context;

    /**
     * Writable handle opened with the encryption key; every query method in this class runs
     * through it.
     */
    private static SQLiteDatabase sqliteDatabase;
    /**
     * Fixed at 1 and the upgrade hook is empty, so a schema version change has no effect here.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Private, so instances come only from createDBConnection; it records path and context in the
     * static fields before any library is loaded.
     */
    private SQLiteCipherDatabaseHelper(Context androidContext, String dbPath) {
        super(androidContext, dbPath, null, DATABASE_VERSION);
        databasePath = dbPath;
        context = androidContext;
    }

    /**
     * Empty, so creating a new database file creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty; since the version never changes, this is not expected to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * <h1>setupDBWithEncryption</h1>
     * <p>Creates database connection using database with encryption key and SQLCipher libs</p>
     *
     * @param androidContext,   {@link Context} reference
     * @param dbPath,           Path of the database
     * @param encryptionKey     Key used to encrypt the database
     * @return SQLiteCipherDatabaseHelper
     * @throws SQLiteDatabaseException
     */
    public synchronized static SQLiteCipherDatabaseHelper setupDBWithEncryption(final Context androidContext,
                                                                                final String dbPath,
                                                                                final String encryptionKey) throws SQLiteDatabaseException {
        // Synchronized on the class, so concurrent setup calls cannot build two instances; the
        // private overload it calls has no lock of its own.
        return getDBInstance(androidContext, dbPath, encryptionKey);
    }

    /**
     * Only forwards to createDBConnection; public entry points reach it while holding the class
     * lock.
     */
    private static SQLiteCipherDatabaseHelper getDBInstance(final Context androidContext,
                                                            final String dbPath,
                                                            final String encryptionKey) throws SQLiteDatabaseException {
        return createDBConnection(androidContext, dbPath, encryptionKey);
    }

    /**
     * <h1>getDBInstance</h1>
     * <p>Creates the database connection using SQLiteCipherDatabase helper</p>
     *
     * @param androidContext, {@link Context} reference
     * @param dbPath,         Path of the database
     * @return SQLiteCipherDatabaseHelper
     * @throws SQLiteDatabaseException
     */
    public static synchronized SQLiteCipherDatabaseHelper getDBInstance(final Context androidContext,
                                                                        final String dbPath) throws SQLiteDatabaseException {
        // Passes a null key; when dbPath is null or empty, createDBConnection replaces the key
        // with an empty string before opening.
        return getDBInstance(androidContext, dbPath, null);
    }

    /**
     * <h1>closeConnection</h1>
     * <p>Closes the connection to the database</p>
     */
    public static synchronized void closeConnection() {
        // Closing the helper and clearing the reference makes the next getDBInstance or
        // setupDBWithEncryption build and open a fresh connection.
        if (dbInstance != null) {
            dbInstance.close();
            dbInstance = null;
        }
    }

    /**
     * Lazy singleton construction: constructor, then key handling, then library loading and
     * opening; on any failure the singleton is cleared so a later call retries from the start.
     */
    private static SQLiteCipherDatabaseHelper createDBConnection(final Context androidContext,
                                                                 final String dbPath,
                                                                 String encryptionKey) throws SQLiteDatabaseException {
        if (dbInstance == null) {
            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Instantiating SQLiteCipherDatabaseHelper...");
            try {
                dbInstance = new SQLiteCipherDatabaseHelper(androidContext, dbPath);
            } catch (RuntimeException exp) {
                dbInstance = null;
                throw new SQLiteDatabaseException(2000,
                        "OfflineObjectsError",
                        "Error in initializing SQLiteCipherDatabaseHelper..", exp);
            }
            // A null or empty path is treated as an in-memory database, and the key is forced to
            // an empty string whatever the caller supplied.
            if (CommonUtils.isNullOrEmptyString(dbPath)) {
                SyncLogger.getSharedInstance().logWarning("SQLiteCipherDatabaseHelper", "DB is created in memory.Resetting the connection options to null.");
                encryptionKey = "";
            } else {
                SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "DBPath: " + androidContext.getDatabasePath(dbPath).getAbsolutePath());
            }
            try {
                setDatabaseWithDBEncryption(encryptionKey);
            } catch (SQLiteDatabaseException exp) {
                dbInstance.close();
                dbInstance = null;
                throw exp;
            }
        }
        return dbInstance;
    }

    /**
     * The libraries must be loaded before getWritableDatabase; an open failure, such as a wrong
     * key on an existing file, becomes error 2006.
     */
    private static void setDatabaseWithDBEncryption(final String encryptionKey) throws SQLiteDatabaseException {
        loadSQLCipherLibs();
        try {
            sqliteDatabase = dbInstance.getWritableDatabase(encryptionKey);
        } catch (RuntimeException exp) {
            SyncLogger.getSharedInstance().logFatal("SQLiteCipherDatabaseHelper", "Failed to open or create database. Please provide a valid encryption key");
            throw new SQLiteDatabaseException(2006,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Failed to open or create database",
                            exp.getMessage()), exp);
        }
    }

    /**
     * The copied crypto library is loaded into the process first, so it is already present when
     * SQLCipher's own native libraries load; load failures become error 2007.
     */
    private static void loadSQLCipherLibs() throws SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Loading the SQL Cipher libraries..");
        copySQLCipherFIPSSharedFiles(context);
        try {
            SQLiteDatabase.loadLibs(context);
        } catch (RuntimeException exp) {
            throw new SQLiteDatabaseException(2007,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Failed to load the SQLCipher libraries",
                            exp.getMessage()), exp);
        }
    }

    /**
     * Chooses which asset to copy from the primary CPU ABI. If no ABI is reported, nothing is
     * copied and no error is raised; an ABI that is neither ARM nor x86 raises error 2005.
     */
    private static void copySQLCipherFIPSSharedFiles(Context androidContext) throws SQLiteDatabaseException {
        final String cpuConfiguration;
        // From Lollipop on, SUPPORTED_ABIS[0] is the preferred ABI; older releases expose only
        // CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuConfiguration = Build.SUPPORTED_ABIS[0];
        } else {
            cpuConfiguration = Build.CPU_ABI;
        }
        if (null != cpuConfiguration) {
            if (cpuConfiguration.equals("armeabi") || cpuConfiguration.equals("armeabi-v7a") || cpuConfiguration.equals("arm64-v8a")) {
                SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "The CPU config of the device is ARM.");
                copyData(androidContext, "libcrypto.mp3", androidContext.getFilesDir().getAbsolutePath() + "/" + "libcrypto.so.1.0.0");
            } else if (cpuConfiguration.contains("x86")) {
                SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "The CPU config of the device is x86/x86_64.");
                copyData(androidContext, "libxcrypto.mp3", androidContext.getFilesDir().getAbsolutePath() + "/" + "libcrypto.so.1.0.0");
            } else {
                throw new SQLiteDatabaseException(2005,
                        "OfflineObjectsError",
                        "Failed to find and load the supported assets for SQLite database encryption");
            }
        }
    }

    /**
     * Copies an asset to an absolute path once, then loads that file as a native library on every
     * call. IO and runtime failures become error 2008.
     */
    private static void copyData(final Context androidContext, final String inputAssetFileName,
                                 final String outputDataFolderFilePath) throws SQLiteDatabaseException {
        InputStream inputFile = null;
        OutputStream outputFile = null;

        try {
            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "The input asset file name - " + inputAssetFileName);
            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "The output data folder file path - " + outputDataFolderFilePath);

            final File f = new File(outputDataFolderFilePath);
            // An existing file is reused without being checked, which is why the copy is written
            // under a temporary name first.
            if (!f.exists()) {
                final AssetManager assetManager = androidContext.getAssets();
                inputFile = assetManager.open(inputAssetFileName);
                // Writing to ".tmp" and renaming only after a full copy keeps a partly written
                // file off the final path, where the exists check would otherwise skip it for
                // good.
                final File tmpFile = new File(outputDataFolderFilePath + ".tmp");
                outputFile = new FileOutputStream(tmpFile);

                final byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; a 2500-byte asset is
                // written as chunks of 1024, 1024 and 452.
                while ((length = inputFile.read(buffer)) > 0) {
                    outputFile.write(buffer, 0, length);
                }

                outputFile.flush();
                outputFile.close();
                // Clearing the reference after an explicit close stops the finally block from
                // closing the stream a second time.
                outputFile = null;
                if (!tmpFile.renameTo(f)) {
                    throw new IOException("Could not move the copied asset into place");
                }
            }

            // Runs even when the file already existed, so every setup loads the library into the
            // process.
            System.load(outputDataFolderFilePath);
        } catch (final IOException | RuntimeException exp) {
            throw new SQLiteDatabaseException(2008,
                    "OfflineObjectsError",
                    "Error copying SQLCipher asset files to device", exp);
        } finally {
            // A failure while closing a stream is itself raised as error 2008, and it replaces any
            // exception already propagating from the try block.
            try {
                if (null != outputFile) {
                    outputFile.close();
                }
                if (null != inputFile) {
                    inputFile.close();
                }
            } catch (final IOException exp) {
                SyncLogger.getSharedInstance().logError("SQLiteCipherDatabaseHelper", "Failed to the close the input/output files.");
                throw new SQLiteDatabaseException(2008,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Error copying SQLCipher asset files to device", exp.getMessage()), exp);
            }
        }
    }

    /**
     * Closes the current helper and reopens with the stored context and path and a new key; it
     * needs a prior construction to have set those static fields.
     */
    public static synchronized void resetDatabaseConnection(final String encryptionKey) throws SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logWarning("SQLiteCipherDatabaseHelper", "Resetting database connection...");
        if (null != dbInstance) {
            dbInstance.close();
            dbInstance = null;
        }
        createDBConnection(context, databasePath, encryptionKey);
    }

    @Override
    public void executeQueries(final List<String> bulkQuery, boolean needRolledBackOnDBError) throws SQLiteDatabaseException {
        try {
            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Executing queries:" + bulkQuery);
            long executeUpdateStartTime = System.currentTimeMillis();
            // A SQLiteException is caught per statement, so in the no-rollback mode one bad
            // statement is logged and the rest still run and are committed.
            sqliteDatabase.beginTransaction();
            for (final String query : bulkQuery) {
                try {
                    sqliteDatabase.execSQL(query);
                } catch (final SQLiteException exp) {
                    if (needRolledBackOnDBError) {
                        SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Failed to executeQuery in executeQueries "+exp.getMessage());
                        // Throwing before setTransactionSuccessful means endTransaction in the
                        // finally block rolls back every statement already run in this batch.
                        throw new SQLiteDatabaseException(2003,
                                "OfflineObjectsError",
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", exp.getMessage()), exp);
                    } else {
                        // Code 2002 only appears in this log text; no exception is raised, and the
                        // transaction is still marked successful below.
                        SyncLogger.getSharedInstance().logWarning("SQLiteCipherDatabaseHelper", "An error occurred while executing a SQL " +
                                "transaction with no rollback on error enabled " + 2002 + " " + exp.toString());
                    }
                }
            }
            // Only reached if no statement threw, so the commit covers every statement that
            // succeeded.
            sqliteDatabase.setTransactionSuccessful();
            long executeUpdateTimeTaken = PerformanceUtils.getElapsedTime(executeUpdateStartTime);
            SyncLogger.getSharedInstance().logPerformance("SQLiteCipherDatabaseHelper", "KSDbPerf executeQueries " + executeUpdateTimeTaken);
        } finally {
            // endTransaction commits if the transaction was marked successful and rolls back
            // otherwise.
            if (null != sqliteDatabase)
                sqliteDatabase.endTransaction();
        }
    }

    @Override
    public void executeQueryForPreparedStatements(List<KSPreparedStatement> preparedQueries, boolean needRolledBackOnDBError) throws SQLiteDatabaseException {
        long executeUpdateStartTime = System.currentTimeMillis();

        sqliteDatabase.beginTransaction();
        try {
            // For a null list the transaction is never marked successful, so endTransaction rolls
            // back an empty transaction and the performance line is not logged.
            if (null != preparedQueries) {
                for (KSPreparedStatement ksPreparedStatement : preparedQueries) {
                    if (null != ksPreparedStatement) {
                        SQLiteStatement sqlLiteStatement = null;
                        try {
                            KSCUDPreparedStatement ksCUDPreparedStatement = (KSCUDPreparedStatement) ksPreparedStatement;
                            String query = ksCUDPreparedStatement.getQuery();
                            ArrayList<Pair<KSSQLType, Object>> typeWithValues = ksCUDPreparedStatement.getValuesWithType();

                            // A fresh statement is compiled per entry and closed in the finally
                            // block, whether or not it ran.
                            sqlLiteStatement = sqliteDatabase.compileStatement(query);
                            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Executing prepared statement: " + query);

                            // Execution happens only inside this branch, so an entry whose value
                            // list is null is compiled but never run.
                            if (null != typeWithValues) {
                                // SQLite bind positions start at 1 while the list starts at 0, so
                                // the value at list index 0 goes to the first placeholder.
                                for (int index = 1; index <= typeWithValues.size(); index++) {
                                    Pair<KSSQLType, Object> typeWithValue = typeWithValues.get(index - 1);
                                    if (null != typeWithValue) {
                                        KSSQLType dataType = typeWithValue.first;

                                        switch (dataType) {
                                            case SQLTEXT:
                                                sqlLiteStatement.bindString(index, String.valueOf(typeWithValue.second));
                                                break;
                                            case SQLREAL:
                                                Object second = typeWithValue.second;
                                                // Values pass through String.valueOf before parsing,
                                                // so an Integer 5 binds as 5.0; a null value becomes
                                                // "null", which fails to parse and goes to the
                                                // catch.
                                                Double doubleValue = Double.valueOf(String.valueOf(second));
                                                sqlLiteStatement.bindDouble(index, doubleValue);
                                                break;
                                            case SQLINT:
                                                second = typeWithValue.second;
                                                // Parsing goes through Long, so 64-bit values such
                                                // as "3000000000" are accepted.
                                                Long longValue = Long.valueOf(String.valueOf(second));
                                                sqlLiteStatement.bindLong(index, longValue);
                                                break;
                                            case SQLBLOB:
                                                // Blobs bind the bytes of the value's string form in
                                                // the platform default charset, not raw bytes held
                                                // in the object.
                                                sqlLiteStatement.bindBlob(index, String.valueOf(typeWithValue.second).getBytes());
                                                break;
                                            default:
                                                // Any other type binds SQL NULL at that position.
                                                sqlLiteStatement.bindNull(index);
                                                SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "KSSQLType: " + dataType.toString());
                                                break;
                                        }
                                    } else {
                                        // Its null, so executing the query
                                        break;
                                    }
                                }
                                sqlLiteStatement.execute();
                            }
                        } catch (final Exception exp) {
                            // Catches Exception, not only SQLiteException, so cast and
                            // number-format failures also count as statement errors here.
                            if (needRolledBackOnDBError) {
                                SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "Failed to execute prepared statement. Error: " + exp.getMessage());
                                throw new SQLiteDatabaseException(2003,
                                        "OfflineObjectsError",
                                        String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", exp.getMessage()), exp);
                            } else {
                                SyncLogger.getSharedInstance().logWarning("SQLiteDatabaseHelper", String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled",
                                        2002) + " " + exp.toString());
                            }
                        } finally {
                            if (null != sqlLiteStatement) {
                                sqlLiteStatement.close();
                            }
                        }
                    }
                }
                // Reached only when no entry threw, so in rollback mode a single failure leaves
                // the whole list uncommitted.
                sqliteDatabase.setTransactionSuccessful();
                long executeUpdateTimeTaken = PerformanceUtils.getElapsedTime(executeUpdateStartTime);
                SyncLogger.getSharedInstance().logPerformance("SQLiteCipherDatabaseHelper", "KSDbPerf executeQueryForPreparedStatements " + executeUpdateTimeTaken);
            }
        } finally {
            if (null != sqliteDatabase)
                sqliteDatabase.endTransaction();
        }
    }

    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String query) throws SQLiteDatabaseException {
        // No arguments are passed, so selectionArgs reaches rawQuery as an empty array.
        return executeRawQuery(query);
    }

    @Override
    public List<HashMap<String, Object>> executeSelectQueryForPreparedStatements(String query, String... selectionArgs) throws SQLiteDatabaseException {
        return executeRawQuery(query, selectionArgs);
    }

    /**
     * Returns one map per row; a query that returns no rows gives an empty list, not null.
     */
    private static List<HashMap<String, Object>> executeRawQuery(final String query, final String... selectionArgs) throws SQLiteDatabaseException {

        final List<HashMap<String, Object>> records = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Executing raw select query: " + query + ", with arguments: " + ((selectionArgs != null) ? Arrays.toString(selectionArgs) : ""));
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final HashMap<String, Object> recordMap = new HashMap<>(32);
                final String[] columns = cursor.getColumnNames();
                for (final String columnName : columns) {
                    // Looking up the index by name means that if two result columns share a name,
                    // both keys collide in the map and the last one written wins.
                    final int columnIndex = cursor.getColumnIndex(columnName);
                    switch (cursor.getType(columnIndex)) {
                        case Cursor.FIELD_TYPE_BLOB:
                            // Blob bytes are decoded to a String with the platform default
                            // charset.
                            recordMap.put(columnName, new String(cursor.getBlob(columnIndex)));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            // INTEGER columns are returned as Integer when they fit, otherwise as Long.
                            final long value = cursor.getLong(columnIndex);
                            // The narrowing check keeps 42 as Integer 42, while 3000000000 cast to
                            // int gives a different value and so is stored as a Long.
                            if (value == (int) value) {
                                recordMap.put(columnName, (int) value);
                            } else {
                                recordMap.put(columnName, value);
                            }
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            recordMap.put(columnName, cursor.getDouble(columnIndex));
                            break;
                        default:
                            // Covers text and NULL columns; a NULL column is read through
                            // getString and stored under its name.
                            recordMap.put(columnName, cursor.getString(columnIndex));
                    }
                }
                records.add(recordMap);
                cursor.moveToNext();
            }
            // Closing here and again in finally is intended; closing an already closed cursor is
            // harmless.
            cursor.close();
        } catch (final SQLiteException exp) {
            SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "Failed to executeRawQuery. Error: " + exp.getMessage());
            throw new SQLiteDatabaseException(2001,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while executing select query", exp.getMessage()), exp);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * <h1>isTableFound</h1>
     * <p>Checks whether table exists in database</p>
     *
     * @param tableName the name of the table to look for
     * @return True if table exists and false otherwise.
     * @throws SQLiteDatabaseException
     */
    public boolean isTableFound(final String tableName) throws SQLiteDatabaseException {
        boolean isFound = false;
        Cursor cursorToGetTable = null;
        try {
            // sqlite_master also has a row for each index, carrying the name of its table in
            // tbl_name; DISTINCT folds these into one row per table.
            String sqlQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            cursorToGetTable = sqliteDatabase.rawQuery(sqlQuery, new String[]{String.valueOf(tableName)});
            if (null != cursorToGetTable && cursorToGetTable.getCount() > 0)
                isFound = true;
        } catch (final SQLiteException exp) {
            String error = "Cannot find ";
            error += tableName;
            error += " table::";
            SyncLogger.getSharedInstance().logError("SQLiteCipherDatabaseHelper",error + exp.getMessage());
            // A query failure is raised as error 2000 with the table name in the message, not
            // reported as the table missing.
            throw new SQLiteDatabaseException(2000,
                    "OfflineObjectsError", error, exp);
        } finally {
            if (null != cursorToGetTable) {
                cursorToGetTable.close();
            }
        }
        return isFound;
    }

}
