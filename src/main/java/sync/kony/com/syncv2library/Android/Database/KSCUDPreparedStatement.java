/*
 * Holds an insert, update or delete SQL string together with its bound values, each paired with a
 * KSSQLType, for KSDatabaseAPI to pass to the database helper. Typed values are read through
 * getValues or getValuesWithType, which return the same list. The string-array accessors of the
 * base class always log and throw error 2902, so this statement can't be run through the select
 * path that reads string values.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.util.Pair;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/**
 * Offline Object API
 * This class is child class of KSPreparedStatement and holds create, update and delete queries with typed values
 */
public class KSCUDPreparedStatement extends KSPreparedStatement {

    private final static String TAG = KSCUDPreparedStatement.class.getName();
    private String query = null;
    /**
     * Stored by reference and not copied, so later changes the caller makes to this list show up
     * in the statement.
     */
    private ArrayList<Pair<KSSQLType, Object>> valuesWithType = null;

    public KSCUDPreparedStatement(String query, ArrayList<Pair<KSSQLType, Object>> valuesWithType) {
        this.query = query;
        this.valuesWithType = valuesWithType;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public ArrayList<Pair<KSSQLType, Object>> getValues() {
        return valuesWithType;
    }

    public ArrayList<Pair<KSSQLType, Object>> getValuesWithType() {
        return valuesWithType;
    }

    /**
     * Always fails with code 2902; KSDatabaseAPI.executeSelectQueryForPreparedStatement calls this
     * and rewraps the failure as error 2001.
     */
    public String[] getStringValuesArray() throws SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logError(TAG + ": getStringValuesArray",
                "getStringValuesArray shouldn't be called on KSCUDPreparedStatement instance.");
        throw new SQLiteDatabaseException(2902,
                "OfflineObjectsError",
                String.format("%s: %s", "An error occurred while building queries",
                        "getStringValuesArray shouldn't be called on KSCUDPreparedStatement instance."));
    }

    public void setStringValuesArray(String... valuesArray) throws SQLiteDatabaseException {
        SyncLogger.getSharedInstance().logError(TAG + ": setStringValuesArray",
                "setStringValuesArray shouldn't be called on KSCUDPreparedStatement instance.");
        throw new SQLiteDatabaseException(2902,
                "OfflineObjectsError",
                String.format("%s: %s", "An error occurred while building queries",
                        "setStringValuesArray shouldn't be called on KSCUDPreparedStatement instance."));
    }

    /**
     * Replaces the whole list reference; despite the throws clause, nothing here throws.
     */
    public void setValuesArray(ArrayList<Pair<KSSQLType, Object>> valuesArray) throws SQLiteDatabaseException {
        valuesWithType = valuesArray;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
