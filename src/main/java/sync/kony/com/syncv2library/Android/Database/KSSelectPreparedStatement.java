/*
 * Holds a select SQL string with its positional values as plain strings, which
 * KSDatabaseAPI.executeSelectQueryForPreparedStatement reads through getStringValuesArray. The
 * typed-value accessors always log an error and throw 2902, since this statement carries no
 * KSSQLType pairs.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.util.Pair;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/**
 * Offline Object API
 * This class is child class of KSPreparedStatement and used only for select query
 */

public class KSSelectPreparedStatement extends KSPreparedStatement {

    private static final String TAG = KSSelectPreparedStatement.class.getName();
    private String query = null;
    /**
     * The varargs array is stored as passed and not copied; when the constructor gets no values,
     * it is an empty array.
     */
    private String[] values = null;

    public KSSelectPreparedStatement(String query, String... values) {
        this.query = query;
        this.values = values;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes the
     * statement's bound values.
     */
    public String[] getStringValuesArray() throws SQLiteDatabaseException {
        return values;
    }

    public void setStringValuesArray(String... valuesArray) throws SQLiteDatabaseException {
        values = valuesArray;
    }

    /**
     * Always fails with code 2902 after logging, as there is no typed list to return.
     */
    public ArrayList<Pair<KSSQLType, Object>> getValues() throws SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logError(TAG + ": getValues",
                "getValues shouldn't be called on KSSelectPreparedStatement instance.");
        throw new SQLiteDatabaseException(2902,
                "OfflineObjectsError",
                String.format("%s: %s", "An error occurred while building queries",
                        "getValues shouldn't be called on KSSelectPreparedStatement instance."));
    }

    /**
     * Also always fails with 2902; setStringValuesArray is the way to change this statement's
     * values.
     */
    public void setValuesArray(ArrayList<Pair<KSSQLType, Object>> valuesArray)
            throws SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logError(TAG + ": setValuesArray",
                "setValuesArray shouldn't be called on KSSelectPreparedStatement instance.");
        throw new SQLiteDatabaseException(2902,
                "OfflineObjectsError",
                String.format("%s: %s", "An error occurred while building queries",
                        "setValuesArray shouldn't be called on KSSelectPreparedStatement instance."));
    }
}
