/*
 * Keeps one process-wide Android SQLiteOpenHelper and runs the sync layer's SQL through it. It can
 * run batches of raw statements or typed prepared statements inside a single transaction, run
 * select queries that return each row as a map from column name to value, and check whether a
 * table exists. getDBInstance must run first, because every instance method reads the static
 * dbInstance rather than this. The static context and dbName keep the arguments of the last
 * construction so that resetDatabaseConnection can close and rebuild the connection. Errors are
 * thrown as SQLiteDatabaseException with code 2000, 2001 or 2003, or are logged and skipped when
 * rollback is off.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;

public class SQLiteAndroidDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    private static final int DATABASE_VERSION = 1;
    /**
     * The shared singleton. It stays null until createDBConnection runs and is set back to null by
     * resetDatabaseConnection and closeConnection.
     */
    private static SQLiteAndroidDatabaseHelper dbInstance = null;
    private static final int MAX_SQL_CACHE_SIZE = 100;
    /**
     * Written by the constructor through this, so these statics hold the arguments of the most
     * recent construction. resetDatabaseConnection reads them to reopen the same database.
     */
    private static Context context;
    private static String dbName;

    private SQLiteAndroidDatabaseHelper(Context context, String dbName) {
        // Version 1 together with the empty onCreate and onUpgrade means this helper creates and
        // migrates no schema; tables exist only through the queries run here.
        super(context, dbName, null, DATABASE_VERSION);
        this.dbName = dbName;
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the shared helper instance, creating it for the given database name if needed.
     */
    public static SQLiteAndroidDatabaseHelper getDBInstance(Context context, String dbPath) {
        // Locks the class monitor, which is the same lock taken by resetDatabaseConnection and
        // closeConnection, so creating, resetting and closing the connection never overlap.
        synchronized (SQLiteAndroidDatabaseHelper.class) {
            return createDBConnection(context, dbPath);
        }
    }

    private static SQLiteAndroidDatabaseHelper createDBConnection(Context context, String dbPath) {

        // Once an instance exists, the arguments are ignored: a later call with a different dbPath
        // still returns the database opened first.
        if (dbInstance == null) {

            SyncLogger.getSharedInstance().logDebug("SQLiteAndroidDatabaseHelper", "Instantiating SQLiteAndroidDatabaseHelper...");
            // A null or empty path is passed to SQLiteOpenHelper as the name, which makes it an
            // in-memory database that is lost when the connection closes.
            if (CommonUtils.isNullOrEmptyString(dbPath)) {
                SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "DB is created in memory.");
            } else {
                SyncLogger.getSharedInstance().logDebug("SQLiteCipherDatabaseHelper", "DBPath: " + context.getDatabasePath(dbPath).getAbsolutePath());
            }

            //db object creation
            dbInstance = new SQLiteAndroidDatabaseHelper(context, dbPath);

            //Added to include SQLite Cached Statements Caching functionality to improve performance while
            //executing same query multiple times.
            dbInstance.getWritableDatabase().setMaxSqlCacheSize(MAX_SQL_CACHE_SIZE);
            SyncLogger.getSharedInstance().logDebug("SQLiteAndroidDatabaseHelper", "Enabling cached statements with size: " + MAX_SQL_CACHE_SIZE);
        }
        return dbInstance;
    }

    /**
     * Reuses the context and dbName stored by the constructor, so it relies on getDBInstance
     * having run at least once before.
     */
    public static synchronized void resetDatabaseConnection() {
        SyncLogger.getSharedInstance().logWarning("SQLiteAndroidDatabaseHelper", "Resetting database connection...");

        if (dbInstance != null) {
            //release old objects
            dbInstance.close();
            dbInstance = null;
        }

        //create db connection
        createDBConnection(context, dbName);
    }

    /**
     * After this call, getDBInstance must run again before any query method, because those methods
     * dereference dbInstance directly.
     */
    public static void closeConnection() {
        synchronized (SQLiteAndroidDatabaseHelper.class) {
            if (dbInstance != null) {
                //release old objects
                dbInstance.close();
                dbInstance = null;
            }
        }
    }

    @Override
    public void executeQueries(List<String> queries, boolean rollback) throws SQLiteDatabaseException {
        SQLiteDatabase db = dbInstance.getWritableDatabase();

        try {
            SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "Executing queries:" + queries);

            long executeUpdateStartTime = System.currentTimeMillis();
            // All queries share one transaction, so they commit together or not at all.
            db.beginTransaction();
            for (String query : queries) {
                try {
                    db.execSQL(query);
                } catch (SQLiteException ex) {
                    // With rollback on, the throw skips setTransactionSuccessful, so
                    // endTransaction in the finally block rolls back every earlier statement. With
                    // rollback off, the failing statement is logged and the loop continues, so the
                    // remaining statements still commit.
                    if (rollback) {
                        SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper",
                                "Failed to executeQuery in executeQueries " + ex.getMessage());
                        throw new SQLiteDatabaseException(2003, "OfflineObjectsError",
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", ex.getMessage()), ex);
                    } else {
                        SyncLogger.getSharedInstance().logWarning("SQLiteDatabaseHelper", String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002) + " " + ex.toString());
                    }
                }
            }
            db.setTransactionSuccessful();

            SyncLogger.getSharedInstance().logPerformance("SQLiteDatabaseHelper", "KSDbPerf executeQueries " + PerformanceUtils.getElapsedTimeSince(executeUpdateStartTime));

        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void executeQueryForPreparedStatements(List<KSPreparedStatement> preparedStatements, boolean rollback) throws SQLiteDatabaseException {
        SQLiteDatabase db = dbInstance.getWritableDatabase();

        long executeUpdateStartTime = System.currentTimeMillis();
        // beginTransaction
        db.beginTransaction();

        try {
            // A null list never marks the transaction successful, so the empty transaction simply
            // ends.
            if (preparedStatements != null) {
                for (KSPreparedStatement preparedStmt : preparedStatements) {
                    SQLiteStatement compiledStatement = null;
                    try {
                        if (preparedStmt != null) {
                            String queryString = preparedStmt.getQuery();
                            // The cast accepts only KSCUDPreparedStatement. Any other subtype
                            // throws ClassCastException, which the catch below handles like any
                            // other failure according to rollback.
                            ArrayList<Pair<KSSQLType, Object>> valuesWithTypes = ((KSCUDPreparedStatement) preparedStmt).getValuesWithType();

                            compiledStatement = db.compileStatement(queryString);
                            SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "Executing prepared statement: " + compiledStatement.toString());

                            if (valuesWithTypes != null) {
                                // SQLite bind indexes start at 1, so i runs from 1 to size and
                                // reads element i-1. For example, [(SQLTEXT,"a"),(SQLINT,5)] binds
                                // "a" to ?1 and 5 to ?2.
                                for (int i = 1; i <= valuesWithTypes.size(); i++) {
                                    Pair<KSSQLType, Object> pair = valuesWithTypes.get(i - 1);
                                    if (pair != null) {
                                        KSSQLType dataType = pair.first;
                                        switch (dataType) {
                                            case SQLTEXT:
                                                // bind strings
                                                compiledStatement.bindString(i, String.valueOf(pair.second));
                                                break;
                                            case SQLINT:
                                                // bind ints
                                                compiledStatement.bindLong(i, Long.valueOf(String.valueOf(pair.second)));
                                                break;
                                            case SQLREAL:
                                                // bind real
                                                compiledStatement.bindDouble(i, Double.valueOf(String.valueOf(pair.second)));
                                                break;
                                            case SQLBLOB:
                                                // bind blob values
                                                compiledStatement.bindBlob(i, String.valueOf(pair.second).getBytes());
                                                break;
                                            default:
                                                // bind null
                                                compiledStatement.bindNull(i);
                                                SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "KSSQLType: " + dataType.toString());
                                        }
                                    } else {
                                        // binding stops at the first missing value
                                        break;
                                    }
                                }
                                // execute
                                compiledStatement.execute();
                            }
                        }
                    } catch (Exception ex) {
                        // Same rules as executeQueries: rethrowing leaves the whole transaction
                        // uncommitted, while logging keeps the statements that succeeded.
                        if (rollback) {
                            SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "Failed to execute prepared statement. Error: " + ex.getMessage());
                            throw new SQLiteDatabaseException(2003, "OfflineObjectsError", String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", ex.getMessage()), ex);
                        } else {
                            SyncLogger.getSharedInstance().logWarning("SQLiteDatabaseHelper", String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002) + " " + ex.toString());
                        }
                    } finally {
                        // Runs even when the catch rethrows, so each compiled statement is
                        // released per iteration.
                        if (compiledStatement != null) {
                            compiledStatement.close();
                        }
                    }
                }
                db.setTransactionSuccessful();
                SyncLogger.getSharedInstance().logPerformance("SQLiteDatabaseHelper", "KSDbPerf executeQueryForPreparedStatements " + PerformanceUtils.getElapsedTimeSince(executeUpdateStartTime));
            }

        } finally {
            // End Transaction
            db.endTransaction();
        }
    }

    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String query) throws SQLiteDatabaseException {
        return executeRawQuery(query);
    }

    @Override
    public List<HashMap<String, Object>> executeSelectQueryForPreparedStatements(String query, String... selectionArgs) throws SQLiteDatabaseException {
        return executeRawQuery(query, selectionArgs);
    }

    private static List<HashMap<String, Object>> executeRawQuery(String query, String... selectionArgs) throws SQLiteDatabaseException {

        Cursor cursor = null;
        List<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>(32);

        try {
            SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "Executing raw select query: " + query + ", with arguments: " + (selectionArgs != null ? Arrays.toString(selectionArgs) : ""));
            cursor = dbInstance.getReadableDatabase().rawQuery(query, selectionArgs);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                HashMap<String, Object> record = new HashMap<String, Object>(32);
                for (String column : cursor.getColumnNames()) {
                    int index = cursor.getColumnIndex(column);
                    // The type is read per cell rather than per column, so under SQLite's dynamic
                    // typing the same column can yield different Java types in different rows.
                    switch (cursor.getType(index)) {

                        case Cursor.FIELD_TYPE_INTEGER:
                            // INTEGER columns are returned as Integer when they fit, otherwise as Long.
                            long value = cursor.getLong(index);
                            // Values that survive a round trip through int become Integer. For
                            // example, 42 becomes Integer 42, while 3000000000 casts to
                            // -1294967296, fails the check and stays Long.
                            if (value == (int) value) {
                                record.put(column, (int) value);
                            } else {
                                record.put(column, value);
                            }
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            record.put(column, cursor.getDouble(index));
                            break;

                        case Cursor.FIELD_TYPE_BLOB:
                            // Blobs are decoded with the platform default charset, so binary data
                            // that is not valid text will not be preserved exactly.
                            record.put(column, new String(cursor.getBlob(index)));
                            break;

                        // Covers TEXT and NULL cells; getString returns null for a NULL cell, so
                        // the map holds null for that column.
                        default:
                            record.put(column, cursor.getString(index));
                            break;
                    }
                }
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (SQLiteException e) {
            SyncLogger.getSharedInstance().logDebug("SQLiteDatabaseHelper", "Failed to executeRawQuery. Error: " + e.getMessage());
            // Code 2001 marks select failures, while 2003 marks failures in write transactions and
            // 2000 marks failures in the table check.
            throw new SQLiteDatabaseException(2001, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while executing select query", e.getMessage()), e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    @Override
    public boolean isTableFound(String tableName) throws SQLiteDatabaseException {
        Cursor cursor = null;
        try {
            // sqlite_master also lists indexes, views and triggers, whose tbl_name is the table
            // they belong to, so any such entry counts as a match. A null tableName becomes the
            // string "null".
            cursor = dbInstance.getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
            if (cursor == null) {
                return false;
            } else if (cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        } catch (SQLiteException ex) {
            SyncLogger.getSharedInstance().logError("SQLiteDatabaseHelper", "Cannot find " + tableName + " table::" + ex.getMessage());
            // Code 2000 is thrown only when the lookup query itself fails; a missing table returns
            // false instead.
            throw new SQLiteDatabaseException(2000, "OfflineObjectsError",
                    "Cannot find " + tableName + " table::", ex);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
