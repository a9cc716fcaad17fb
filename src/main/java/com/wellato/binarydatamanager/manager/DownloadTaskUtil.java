/*
 * Links binary files to columns of ordinary tables and tracks them through a separate blob-store
 * metadata table. An owning row holds a blobref_<column> value pointing at a metadata row by its
 * id. That metadata row keeps the local path, size, state and owner table and column. getBlobRef
 * reads this reference and returns -1 when the owning row is missing, 0 when it has no reference
 * yet, and otherwise the metadata id. The public methods branch on that result to create, find,
 * mark for delete or clear a binary. Each public call opens its own DatabaseHandler, closes the
 * database and handler in finally, and wraps SQLException as BinaryDataException code 7001.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.DatabaseHandler;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.binarydatamanager.util.SQLiteUtil;

import java.io.IOException;
import java.util.HashMap;

public class DownloadTaskUtil {

    /**
     * Looks up the metadata row whose id equals blobId and returns the map built by
     * getBinaryMetadata. The map is empty when no such row exists, so callers test for keys rather
     * than for null.
     */
    public static HashMap<String,String> getMetadataForBinaryDownload(Context context, String databaseName, String blobId)
            throws BinaryDataException{
        HashMap<String, String> response;
        DatabaseHandler db = null;
        SQLiteDatabase sqllite = null;
        try {
            db = new DatabaseHandler(context, databaseName, 1);
            sqllite = db.getWritableDatabase();
            HashMap<String, String> queryCriteria = new HashMap<String, String>();
            queryCriteria.put("id", blobId);
            response = getBinaryMetadata(sqllite, queryCriteria);
        }catch(SQLException e)
        {
            // The blob id is passed along so the failure can be tied to the binary that was being
            // read.
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, blobId);
        } finally {
            // The database is closed before its handler; when an exception was thrown, the throw
            // leaves the method, so the unassigned response is never returned.
            if (sqllite != null) {
                sqllite.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return response;
    }

    /**
     * Fills FilePath, FileSize and state from the first matching row, then adds
     * TotalBytesDownloaded from the file's size on disk rather than from the size column. For
     * example, a size of "1000" with 400 bytes written gives FileSize "1000" and
     * TotalBytesDownloaded "400".
     */
    private static HashMap<String, String> getBinaryMetadata(SQLiteDatabase sqllite, HashMap<String, String> queryCriteria)
    {
        HashMap<String, String> response = new HashMap<String, String>();
        // A null projection selects every column, so localPath, size and state are all present on
        // the cursor.
        Cursor c = SQLiteUtil.queryData(sqllite, "konysyncBLOBSTOREMANAGER", null, queryCriteria);
        try {
            if(c.moveToFirst()) {
                response.put("FilePath", c.getString(c.getColumnIndex("localPath")));
                response.put("FileSize", c.getString(c.getColumnIndex("size")));
                response.put("state", c.getString(c.getColumnIndex("state")));

                String filePath = response.get("FilePath");
                FileHandler fh = new FileHandler(filePath);
                long totalBytesDownloaded = fh.getFileSize();
                response.put("TotalBytesDownloaded", String.valueOf(totalBytesDownloaded));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the file size
            // throws.
            c.close();
        }
        return response;
    }

    /**
     * Clears a binary in two steps. It first sets blobref_<column> to "NULL" on rows whose
     * reference equals blobId, then deletes the metadata row. The where clause matches on the
     * reference value, not on a primary key. For example, column "photo" and blobId "12" update
     * rows where blobref_photo is 12. The method returns the number of metadata rows deleted, or 0
     * when the delete step is skipped.
     */
    public static int clearBinaryMetadata(Context context, String databaseName, String tableName, String columnName, String blobId) throws BinaryDataException {
        int response = 0;
        DatabaseHandler db = null;
        SQLiteDatabase sqllite = null;
        try {
            db = new DatabaseHandler(context, databaseName, 1);
            sqllite = db.getWritableDatabase();
            HashMap<String, String> primaryKeyTable = new HashMap<String, String>();
            primaryKeyTable.put(String.format("blobref_%s", columnName),
                    blobId);
            HashMap<String, String> values = new HashMap<String, String>();
            values.put(String.format("blobref_%s", columnName),
                    "NULL");
            int numberOfRowsUpdated = SQLiteUtil.executeUpdateStatement(sqllite, tableName, values, primaryKeyTable);

            // The metadata row is deleted only when exactly one owning row released the reference.
            // When zero or several rows match, the metadata is kept and 0 is returned.
            if(numberOfRowsUpdated == 1)
            {
                HashMap<String, String> whereClause = new HashMap<String, String>();
                whereClause.put("id",blobId);
                int rowsDeleted = SQLiteUtil.executeDeleteStatement(sqllite, "konysyncBLOBSTOREMANAGER", whereClause);
                response = rowsDeleted;
            } 

        }catch(SQLException e){
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, blobId);
        }finally {
            if (sqllite != null) {
                sqllite.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return response;
    }

    /**
     * Returns the local path only for a binary whose metadata state is FILE_AVAILABLE. It throws
     * 5004 when the owning row is missing and 5001 when there is no reference. It also throws 5001
     * when the metadata row is missing or in any other state.
     */
    public static String getFilePathForBinary(Context context, String databaseName, String tableName, String columnName, HashMap<String,String> primaryKeyTable) throws BinaryDataException {
        String response;
        long blobRef;
        DatabaseHandler dbHandler = null;
        SQLiteDatabase sqllite = null;
        try {
            dbHandler = new DatabaseHandler(context, databaseName, 1);
            sqllite = dbHandler.getReadableDatabase();
            // The reference is read on this connection, and the finally block closes that
            // connection before the branches below run.
            blobRef = getBlobRef(sqllite, tableName, columnName, primaryKeyTable);
        }catch(SQLException e)
        {
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] SQLiteException thrown " + e);
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, null);
        }finally {
            if (sqllite != null) {
                sqllite.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }

        BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobRef received " + blobRef);
        // -1 from getBlobRef means no row in tableName matched primaryKeyTable.
        if (blobRef == -1) {
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobref = -1 throwing exception record doesn't exist");
            throw new BinaryDataException(5004,
                    String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", primaryKeyTable), null);

        } else if (blobRef == 0) {
            // No binary download initiated
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobref = 0 throwing exception binary not downloaded");
            throw new BinaryDataException(5001,
                    String.format("%s %s", "Binary record is in invalid state to perform the operation ", "Binary File Not Downloaded."), String.valueOf(blobRef));
        } else {
            // Look up the binary metadata
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobref = " + blobRef + " Checking konysyncBLOBSTOREMANAGER");
            // Opens a second, separate connection through getMetadataForBinaryDownload, because
            // the first one is already closed.
            HashMap<String, String> binaryMeta = getMetadataForBinaryDownload(context, databaseName, String.valueOf(blobRef));
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] binaryMeta received for blobref " + blobRef + " is " + binaryMeta);
            // check if download is completed
            if (binaryMeta.containsKey("FilePath")) {
                // The state is stored as text and parsed to an int to compare it with
                // FILE_AVAILABLE.
                if (binaryMeta.containsKey("state") && Integer.parseInt(binaryMeta.get("state")) == BinaryDataManagerConstants.FILE_AVAILABLE) {
                    response = binaryMeta.get("FilePath");
                } else {
                    throw new BinaryDataException(5001,
                            String.format("%s %s", "Binary record is in invalid state to perform the operation ", binaryMeta.get("state")), String.valueOf(blobRef));
                }
            } else {
                throw new BinaryDataException(5001,
                        String.format("%s %s", "Binary record is in invalid state to perform the operation ", binaryMeta.get("state")), String.valueOf(blobRef));
            }
        }
        return response;
    }


    /**
     * Returns the blob id to download, as a string. It returns null when the owning row is missing
     * or the metadata insert fails. It throws 5002 when the existing binary is already available
     * or downloading.
     */
    public static String checkAndCreateDownloadTask(Context context, String databaseName, String tableName, String columnName, HashMap<String,String> primaryKeyTable) throws BinaryDataException {
        String response = null;
        DatabaseHandler dbHandler = null;
        SQLiteDatabase sqllite = null;
        try {
            dbHandler = new DatabaseHandler(context, databaseName, 1);
            sqllite = dbHandler.getReadableDatabase();
            long blobId = getBlobRef(sqllite, tableName, columnName, primaryKeyTable);
            if (blobId == -1) {
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] Record doesn't exist in " + tableName + " with pkTable " + primaryKeyTable);
                response = null;// return null. Binary download is not applicable for non existing record

            } else if (blobId == 0) {
                // Create entry in konysyncBLOBSTOREMANAGER
                blobId = createBinaryRecord(sqllite, tableName, columnName, BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED);
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] blobId generated " + blobId);
                // The code treats -1 as a failed insert; the owning row is then left unchanged and
                // response stays null.
                if (blobId != -1) {
                    blobId = (int) blobId;
                    // The updated-row count is only logged. For example, a new id 7 is written as
                    // blobref_<column> = "7" and "7" is returned either way.
                    int numberOfRowsUpdated = updateTableWithBlobRef(sqllite, tableName, columnName, blobId, primaryKeyTable);
                    BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] update table " + tableName +
                            " with blobReference result " + numberOfRowsUpdated);
                    response = String.valueOf(blobId);
                }
            } else {
                response = String.valueOf(blobId);
                // Reject if the binary is already available or being downloaded
                HashMap<String, String> queryCriteria = new HashMap<String, String>();
                queryCriteria.put("id", response);
                int state = getBinaryState(sqllite, queryCriteria);
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] state for binary record is " + BinaryDataManagerConstants.states.get(state));

                // A state of -1 means no metadata row exists for the reference. That case, and any
                // state other than the two below, returns the existing id as downloadable.
                if (state != -1 && (state == BinaryDataManagerConstants.FILE_AVAILABLE ||
                        state == BinaryDataManagerConstants.DOWNLOAD_STARTED)) {
                    throw new BinaryDataException(5002,
                            String.format("%s %s for id %s", "Binary record can't be downloaded in the state ", BinaryDataManagerConstants.states.get(state), response)
                            , response);
                }

            }
        }catch(SQLException e)
        {
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] SQLiteException thrown " + e);
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, null);
        }finally {
            if (sqllite != null) {
                sqllite.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return response;
    }

    /**
     * Runs a single update on its own connection, with the first map as the SET values and the
     * second as the where values. It returns the row count from SQLiteUtil.
     */
    private static int updateRecordInTable(Context context, String databaseName, String tableName, HashMap<String, String> columnNameValues, HashMap<String,String> primaryKeyTable) throws BinaryDataException {
        int res;
        DatabaseHandler dbHandler = null;
        SQLiteDatabase sqllite = null;
        try {
            dbHandler = new DatabaseHandler(context, databaseName, 1);
            sqllite = dbHandler.getReadableDatabase();
            res = SQLiteUtil.executeUpdateStatement(sqllite,tableName,columnNameValues,primaryKeyTable);
        }catch(SQLException e)
        {
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] SQLiteException thrown " + e);
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, null);
        }finally {
            if (sqllite != null) {
                sqllite.close();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return res;
    }

    /**
     * Updates the metadata row with id = blobId. The keys in columnNameValues must be metadata
     * columns such as state, localPath or size.
     */
    public static int updateBinaryMetadata(Context context, String databaseName,String blobId,HashMap<String, String> columnNameValues) throws BinaryDataException {
        HashMap<String, String> primaryKeyTable = new HashMap<String,String>();
        primaryKeyTable.put("id",blobId);
        return updateRecordInTable(context,databaseName,"konysyncBLOBSTOREMANAGER",columnNameValues,primaryKeyTable);
    }

    /**
     * Reads only the state column of the first matching metadata row and parses it as an int. It
     * returns -1 when no row matches.
     */
    private static int getBinaryState(SQLiteDatabase sqllite, HashMap<String, String> searchCriteria) throws SQLException {
        int state = -1;
        Cursor c = SQLiteUtil.queryData(sqllite, "konysyncBLOBSTOREMANAGER", new String[] { "state" }, searchCriteria);
        try {
            if (c.moveToFirst()) {
                String s = c.getString(c.getColumnIndex("state"));
                state = Integer.parseInt(s);
            }
        } finally {
            c.close();
        }
        return state;
    }

    /**
     * Seeds a metadata row with size "0", an empty localPath and the owner's table and column
     * names. It returns the insert result, and callers treat -1 as failure.
     */
    private static long createBinaryRecord(SQLiteDatabase sqllite, String tableName, String columnName, int state) throws SQLException {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("tableName", tableName);
        values.put("columnName", columnName);
        values.put("state", String.valueOf(state));
        values.put("size", "0");
        values.put("localPath", "");
        return SQLiteUtil.executeInsertStatement(sqllite, "konysyncBLOBSTOREMANAGER", values);
    }

    /**
     * Writes the id as a decimal string into blobref_<column> on rows matching primaryKeyTable;
     * for example, id 7 and column "photo" set blobref_photo to "7". It returns the number of rows
     * updated.
     */
    private static int updateTableWithBlobRef(SQLiteDatabase sqllite, String tableName, String columnName, long blobId, HashMap<String, String> primaryKeyTable) throws SQLException {
        String blobRefColumn = String.format("blobref_%s",columnName);
        HashMap<String, String> columnNamesAndValues = new HashMap<String, String>();
        columnNamesAndValues.put(blobRefColumn,String.format("%d",blobId));
        return SQLiteUtil.executeUpdateStatement(sqllite,tableName,columnNamesAndValues,primaryKeyTable);
    }

    /**
     * Produces the three-way result the public methods branch on. It gives -1 for no matching row,
     * 0 for a null or "NULL" reference, and otherwise the parsed long, so "15" gives 15.
     */
    private static long getBlobRef(SQLiteDatabase sqllite, String tableName, String columnName, HashMap<String,String> primaryKeyTable) throws SQLException {
        long blobRef;
        String columnWithPrefix = String.format("blobref_%s", columnName);
        String[] projections = new String[] {columnWithPrefix};

        Cursor cursor = SQLiteUtil.queryData(sqllite, tableName,projections,primaryKeyTable);
        String blobRefString;
        try {
            // Only the first row is read if primaryKeyTable matches several rows.
            if (cursor.moveToFirst())
            {
                blobRefString = cursor.getString(cursor.getColumnIndex(columnWithPrefix));
                // equalsIgnoreCase also accepts "null" or "Null" as no reference. Long.parseLong
                // throws on any other non-numeric text.
                if(blobRefString != null && !blobRefString.equalsIgnoreCase("NULL")) {
                    blobRef = Long.parseLong(blobRefString);
                }else{
                    blobRef = 0L;
                }
            }
            else
            {
                blobRef = -1L;
            }
        } finally {
            cursor.close();
        }
        return blobRef;
    }

    /**
     * Marks a binary for deletion and optionally removes its local file. With no reference yet, it
     * creates a metadata row already in DELETE_ACCEPTED and links it to the owning row. With an
     * existing reference, it sets that row's state to DELETE_ACCEPTED. A missing owning row throws
     * 5004.
     */
    public static HashMap<String, Object> checkAndDeleteBinaryObject(
            Context context,
            String databaseName,
            String tableName,
            String columnName,
            HashMap<String,String> primaryKeyTable,
            HashMap<String, Object> options)
            throws BinaryDataException {

        HashMap<String, Object> binaryDeleteResult = new HashMap<String, Object>();

        DatabaseHandler db = null;
        SQLiteDatabase sqllite = null;
        // Starts at -1 so that an SQLException raised before the lookup finishes reports -1 as the
        // blob id.
        long blobRef = -1;
        boolean shouldDeleteBeforeSyncSession = false;
        if (options.containsKey("shouldDeleteBeforeSyncSession")) {
            // The option value must be a Boolean, because the cast and unboxing fail on any other
            // type or on null.
            shouldDeleteBeforeSyncSession = (Boolean) options.get("shouldDeleteBeforeSyncSession");
        }
        try {
            db = new DatabaseHandler(context, databaseName, 1);
            sqllite = db.getWritableDatabase();
            blobRef = getBlobRef(sqllite, tableName, columnName, primaryKeyTable);
           if (blobRef == -1) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] Record doesn't exist in " + tableName + " with pkTable " + primaryKeyTable);
                throw new BinaryDataException(5004,
                        "Binary record doesn't exist for the given primary keys ", String.valueOf(blobRef));
            }else if (blobRef == 0) {
                // Create record in delete-accepted state and continue
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] Binary Object doesn't exist. Creating new record ");
                // The narrowing cast keeps only the int range of the generated id before it is
                // checked against -1.
                blobRef = (int) createBinaryRecord(sqllite, tableName, columnName, BinaryDataManagerConstants.DELETE_ACCEPTED);
                if(blobRef == -1){
                    throw new BinaryDataException(7001, "Binary operation failed due to SQL query "
                            , String.valueOf(blobRef));
                }else{
                    updateTableWithBlobRef(sqllite, tableName, columnName, blobRef, primaryKeyTable);
                    BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] update table " + tableName 
                            + " with blobID " + blobRef);
                }
            } else {
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] binary object exists with blod id " + blobRef);
                HashMap<String, String> queryCriteria = new HashMap<String, String>();
                queryCriteria.put("id", String.valueOf(blobRef));

                HashMap<String, String> valuesToUpdate = new HashMap<String, String>();
                HashMap<String, String> binaryMetadata = getBinaryMetadata(sqllite, queryCriteria);
                // filePath is null when the reference points at an id with no metadata row,
                // because getBinaryMetadata then returns an empty map.
                String filePath = binaryMetadata.get("FilePath");

                if (shouldDeleteBeforeSyncSession) {
                    BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] deleting the file before sync session at " + filePath);
                    try {
                        FileHandler fileHandler = new FileHandler(filePath);
                        fileHandler.deleteFile();
                    } catch (IOException ioException) {
                        // An IO failure is reported as 8001 with the blob id, and the state update
                        // below is then skipped.
                        throw new BinaryDataException(8001, "Binary operation failed due to IO Operation ", ioException
                                , String.valueOf(blobRef));
                    }
                }
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath " + filePath);
                valuesToUpdate.put("state", String.valueOf(BinaryDataManagerConstants.DELETE_ACCEPTED));
                // The path read above is written back, so the row still records where the file was
                // even after deleteFile ran.
                valuesToUpdate.put("localPath", filePath);

                // The updated-row count is ignored; if no metadata row has this id, nothing
                // changes, but the result still reports the record as marked.
                SQLiteUtil.executeUpdateStatement(sqllite, "konysyncBLOBSTOREMANAGER", valuesToUpdate, queryCriteria);

            }

        }catch(SQLException e)
        {
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, String.valueOf(blobRef));
        }finally {
            if (sqllite != null) {
                sqllite.close();
            }
            if (db != null) {
                db.close();
            }
        }

        String blobIDString = String.valueOf(blobRef);
        binaryDeleteResult.put("BlobID", blobIDString);
        // IsFileDeleted echoes the option rather than the outcome of deleteFile. It is also true
        // in the new-record branch, where no file was touched.
        binaryDeleteResult.put("IsFileDeleted", shouldDeleteBeforeSyncSession);
        binaryDeleteResult.put("IsBinaryRecordMarkedForDelete", true);
        return binaryDeleteResult;

    }

}
