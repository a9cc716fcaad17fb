/*
 * Common type for the prepared statements passed to KSDatabaseAPI: a SQL string plus its bound
 * values, either as plain strings for select statements or as KSSQLType/value pairs for create,
 * update and delete. Each subclass supports one form and throws error 2902 for the other.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.util.Pair;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;

public abstract class KSPreparedStatement {

	public abstract String getQuery();

	public abstract String[] getStringValuesArray() throws SQLiteDatabaseException;

	public abstract ArrayList<Pair<KSSQLType, Object>> getValues() throws SQLiteDatabaseException;

	public abstract void setStringValuesArray(String... valuesArray) throws SQLiteDatabaseException;

	public abstract void setValuesArray(ArrayList<Pair<KSSQLType, Object>> valuesArray)
            throws SQLiteDatabaseException;

    public abstract void setQuery(String query);
}
