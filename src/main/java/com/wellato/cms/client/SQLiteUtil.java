package com.wellato.cms.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Table helpers for the events database.
 */
class SQLiteUtil {

    /**
     * Number of rows in the table of the named database; 0 when it cannot be read.
     */
    protected static long getRecordInCMSTable(String databaseName, String tableName) {
        DatabaseHandler databaseHandler = null;
        SQLiteDatabase sqlite = null;
        try {
            databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), databaseName);
            sqlite = databaseHandler.getReadableDatabase();
            return DatabaseUtils.queryNumEntries(sqlite, tableName);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Error in counting events in database :", e);
            return 0;
        } finally {
            if (sqlite != null) {
                sqlite.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
    }

    /**
     * Inserts each event as one row holding its JSON, all in one transaction. Returns the number
     * of rows inserted, or -1 when any insert fails (then none is kept).
     */
    protected static long executeInsert(SQLiteDatabase sqlite, String tableName, Vector<Hashtable> rows) {
        sqlite.beginTransaction();
        try {
            for (Hashtable row : rows) {
                ContentValues values = new ContentValues();
                values.put(KonyCMSConstants.EVENT_JSON, new JSONObject(row).toString());
                if (sqlite.insert(tableName, null, values) == -1) {
                    return -1;
                }
            }
            sqlite.setTransactionSuccessful();
            return rows.size();
        } finally {
            sqlite.endTransaction();
        }
    }

    /**
     * A query on one table; a limit of 0 returns all rows.
     */
    protected static Cursor fetchDataQuery(SQLiteDatabase sqlite, String tableName, String[] columns, String selection,
                                           String[] selectionArgs, String groupBy, String having, String orderBy, int limit) {
        return sqlite.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
                limit > 0 ? String.valueOf(limit) : null);
    }
}
