package sync.kony.com.syncv2library.Android.Database;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;

/**
 * This interface is for declaring all the methods used during database operations.
 *
 */

interface ISQLiteDatabaseHelper {

    /**
     * To check whether the table named tableName exists in the database.
     *
     * @param tableName
     * @return true or false
     * @throws SQLiteDatabaseException
     */
    boolean isTableFound(String tableName) throws SQLiteDatabaseException;

    /**
     * to execute the select query and returns the resultset.
     *
     * @param query
     * @return List of rows each row is represented as a map with column name as key and column value as value
     * @throws SQLiteDatabaseException
     */
    List<HashMap<String, Object>> executeSelectQuery(String query) throws SQLiteDatabaseException;

    /**
     * Execute the list of query.
     * @param queries
     * @param isTransactionMode
     * @throws SQLiteDatabaseException
     */
    void executeQueries(List<String> queries, boolean isTransactionMode) throws SQLiteDatabaseException;

    /**
     * Execute the prepared statements using prepared statement API.
     * This can be executed in atomic fashion or in individual mode.
     * @param preparedStatementList
     * @param isTransaction
     * @throws SQLiteDatabaseException
     */
    void executeQueryForPreparedStatements(List<KSPreparedStatement> preparedStatementList, boolean isTransaction) throws SQLiteDatabaseException;


    /**
     * This method executes a given select statement with placeholders supported using pre compiled
     * statement.
     *
     * @param query  The select statement with placeholders.
     * @param preparedStatementValues  The values bound to the placeholders.
     * @return List of rows each row is represented as a map with column name as key and column value as value
     * @throws SQLiteDatabaseException
     */
    List<HashMap<String, Object>> executeSelectQueryForPreparedStatements(String query, String... preparedStatementValues) throws SQLiteDatabaseException;
}
