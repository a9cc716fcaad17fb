/*
 * Keeps event records in the CMSEvents SQLite table and hands them out oldest first, in batches.
 * Reads turn each stored EventJSON into a Hashtable of string keys and values. Updates stamp a
 * batch with a request ID and deletes remove it, and both pick the same rows through one subquery
 * on the lowest EventIDs. The static requestID ties a batch to its request: a batch read takes the
 * ID already stored on its first row, and getRequestID creates one if none is held. Each database
 * method opens its own DatabaseHandler and closes the database and helper in its finally block.
 */
package com.wellato.cms.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.cms.common.KonyCMSException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class BatchEventManager {

	private static String TAG = BatchEventManager.class.getSimpleName();
	/**
	 * Default batch size, returned by getBatchSize; the batch methods take their size as a
	 * parameter instead of reading this field.
	 */
	static int batchSize = 50;
	/**
	 * Request ID shared by the batch methods: set from the database by a batch read, or created
	 * lazily by getRequestID. Once set, it stays until setRequestID replaces it.
	 */
	static String requestID = null;

	protected static int getBatchSize() {
		return batchSize;
	}

	/**
	 * Retrives Metrics/Event Data Records as Batch From DataBase
	 */
	protected static Vector<Hashtable> getBatchEventsFromDB(int batchsize) {
		Cursor cursor = null;
		Hashtable<String, String> EVENT_ROW = null;
		Vector<Hashtable> Vector_EVENTS_ROWS = new Vector<Hashtable>();
		String requestIDOfBatch = null;
		DatabaseHandler mDb = null;
		SQLiteDatabase db = null;

		try {

			EVENT_ROW = new Hashtable<String, String>();
			mDb = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = mDb.getReadableDatabase();

			String[] sqlSelectColumnNames =
					new String[]{"EventJSON", "EventRequestID"};

			cursor =
					SQLiteUtil.fetchDataQuery(db, "CMSEvents", sqlSelectColumnNames,
									null, null, null, null, "EventID", batchsize);

			// With no rows, moveToFirst fails and an empty Vector is returned, not null.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {

		        // Only the first (lowest EventID) row's request ID is read. A batch stamped
		        // earlier by updateBatchWithRequestID therefore reuses its old ID rather than
		        // getting a new one.
		        requestIDOfBatch = cursor.getString(cursor.getColumnIndex("EventRequestID"));
				if (requestIDOfBatch != null) {
					setRequestID(requestIDOfBatch);
				}

				do {

					String eventJSONString = cursor.getString(cursor.getColumnIndex("EventJSON"));
					// A row whose JSON can't be parsed still adds an entry, as an empty Hashtable.
					EVENT_ROW = getHashTableFromString(eventJSONString);
					Vector_EVENTS_ROWS.addElement(EVENT_ROW);

				} while (cursor.moveToNext());
				
			}
			cursor.close();
			return Vector_EVENTS_ROWS;

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException(
					"Error in getting batched events from database :", e);
		} catch (Exception e1) {
			KonyLogger.getSharedInstance().logException(
					"Error in getting batched events from database :", e1);

		} finally {

			if (db != null) {
				db.close();
			}
			if (mDb != null) {
				mDb.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}
		// Reached only after an exception, so callers can tell a failure (null) from an empty
		// table (empty Vector).
		return null;
	}

	/**
	 * Deletes the oldest batch of events from DB
	 * 
	 * @param batchsize number of events to delete
	 * @return true if any events were deleted
	 */
	protected static boolean deleteBatchEventsFromDB(int batchsize) {

		DatabaseHandler databaseHandler = null;
		SQLiteDatabase sqliteDatabase = null;
		int count = 0;

		try {

			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			sqliteDatabase = databaseHandler.getWritableDatabase();

			String sqlStatement = fetchEventsOfBatchSizeQuery(batchsize);

			// The WHERE clause picks the lowest batchsize EventIDs, the same rows that
			// updateBatchWithRequestID stamps and that a batch read returns first.
			count = sqliteDatabase.delete("CMSEvents", sqlStatement, null);
			// delete returns the number of removed rows, so true means at least one event was
			// removed.
			if (count != 0) {
				
				KonyLogger.getSharedInstance().logInfo("Events Batch deleted");
				return true;

			} else {

				KonyLogger.getSharedInstance().logError("Events Batch not deleted");
				return false;
			}

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException(
					"Error in deleting batched events from database :", e);
		} catch (Exception e1) {
			KonyLogger.getSharedInstance().logException(
					"Error in deleting batched events from database :", e1);
		} finally {

			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
		}
		return false;
	}

	/**
	 * Updates db with requestID for batch
	 * 
	 * @param batchsize number of events to update
	 * @return true if the update ran without error
	 */
	protected static boolean updateBatchWithRequestID(int batchsize) {

		DatabaseHandler databaseHandler = null;
		SQLiteDatabase sqliteDatabase = null;

		int count = 0;
		try {

			databaseHandler = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			sqliteDatabase = databaseHandler.getWritableDatabase();

			String sqlStatement = fetchEventsOfBatchSizeQuery(batchsize);

			ContentValues values = new ContentValues();
			// getRequestID creates a UUID here if no ID has been read or set yet, so rows are
			// never stamped with null.
			values.put("EventRequestID", getRequestID());
			// update data
			count = sqliteDatabase.update("CMSEvents", values, sqlStatement, null);

			// update returns a row count that is zero or more, so this branch returns true even
			// when no rows matched. Only an exception yields false.
			if (count >= 0) {
				KonyLogger.getSharedInstance().logInfo("Records Updated in DB: " + count);
				return true;
			} else {
				KonyLogger.getSharedInstance().logError("Records Not Updated in DB");
				return false;
			}

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException(
					"Exception Occured while updating batch: ", e);
		} catch (Exception e1) {
			KonyLogger.getSharedInstance().logException(
					"Exception Occured while updating batch: ", e1);
		} finally {

			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
		}
		return false;
	}

	/**
	 * Retrives All Value Records From DataBase
	 */
	protected static Vector<Hashtable> getAllEventsFromDB() {
		Cursor cursor = null;
		Hashtable<String, String> EVENT_ROW;
		Vector<Hashtable> Vector_EVENTS_ROWS = new Vector<Hashtable>();
		DatabaseHandler mDb = null;
		SQLiteDatabase db = null;

		try {

			EVENT_ROW = new Hashtable<String, String>();
			mDb = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = mDb.getReadableDatabase();

			String[] sqlSelectColumnNames =
					new String[]{"EventJSON"};
			// The same query as the batch read, but fetching only EventJSON and passing 0 where
			// the batch read passes batchsize. The shared requestID is left untouched.
			cursor =
					SQLiteUtil.fetchDataQuery(db, "CMSEvents", sqlSelectColumnNames,
									null, null, null, null, "EventID", 0);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {

				do {

					String eventJSONString = cursor.getString(cursor.getColumnIndex("EventJSON"));
					EVENT_ROW = getHashTableFromString(eventJSONString);
					
					Vector_EVENTS_ROWS.addElement(EVENT_ROW);

				} while (cursor.moveToNext());
				

			}
			cursor.close();
			return Vector_EVENTS_ROWS;

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException(
					"Error in getting events from database :", e);
		} catch (Exception e1) {
			KonyLogger.getSharedInstance().logException(
					"Error in getting events from database :", e1);

		} finally {

			if (db != null) {
				db.close();
			}
			if (mDb != null) {
				mDb.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}
		return null;
	}

	/**
	 * Retrives Count Of Event Data Records From DataBase which has requestID
	 * 
	 * @throws KonyCMSException
	 * 
	 */
	protected static int getCountOfEventsWithRequestID() throws KonyCMSException {

		Cursor cursor = null;
		DatabaseHandler mDb = null;
		SQLiteDatabase db = null;
		try {

			mDb = new DatabaseHandler(KonyCMSClient.getContext(), "CMS_DB");
			db = mDb.getReadableDatabase();

			// The argument is the text "NULL", not SQL NULL. Rows whose EventRequestID is SQL NULL
			// make the comparison NULL and are left out, so the count covers rows holding a
			// non-null ID other than the literal string "NULL".
			cursor =
					db.rawQuery("SELECT * FROM CMSEvents WHERE EventRequestID != ? ",
									new String[]{"NULL"});

			// An empty result skips this branch and the method ends with 0.
			if (cursor != null && cursor.moveToFirst()) {

				return cursor.getCount();
			}
			cursor.close();

		} catch (SQLException e) {
			KonyLogger.getSharedInstance().logException(
					"Error in getting records from database :", e);
			throw new KonyCMSException("Cannot fetch events with requestID from DB");
		} catch (Exception e1) {
			KonyLogger.getSharedInstance().logException(
					"Error in getting records from database :", e1);
			throw new KonyCMSException("Cannot fetch events with requestID from DB");
		} finally {

			if (db != null) {
				db.close();
			}
			if (mDb != null) {
				mDb.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the query has no rows. Errors are rethrown as KonyCMSException instead of
		// returning 0.
		return 0;
	}

	/**
	 * Converts one stored event JSON object into a Hashtable of its top-level keys. Each value is
	 * cast to String, so a number, boolean or nested object throws ClassCastException. The generic
	 * catch then keeps only the keys copied before that point. A parse failure returns an empty
	 * table.
	 */
	private static Hashtable<String, String> getHashTableFromString(String eventJSONString) {

		Hashtable<String, String> eventRowHashTable = new Hashtable<String, String>();
		JSONObject jsonObjectEvents = null;
		Iterator iterator = null;
        try {
            jsonObjectEvents = new JSONObject(eventJSONString);
            iterator = jsonObjectEvents.keys();
            
            while( iterator.hasNext() ) {
                String key = (String)iterator.next();
                eventRowHashTable.put(key, (String) jsonObjectEvents.get(key));
            }
            
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException(
                    "Exception Occurred while converting to JSON: ", e);
                
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException(
                    "Exception Occurred: ", e);
            
        }
       
        return eventRowHashTable;
    }
	
	/**
	 * Sets the value of RequestID
	 * @param requestid
	 */
	private static void setRequestID(String requestid) {
		requestID = requestid;
	}
	
	/**
	 * Returns the current RequestID, generating a new one if none is set
	 * @return the request ID
	 */
	protected static String getRequestID() {

		// Lazy creation: the first caller with no stored ID fixes the value that later updates and
		// reads share.
		if (requestID == null) {
			requestID = MetricsUtility.generateUUID();
		}
		return requestID;
	}

	private static String fetchEventsOfBatchSizeQuery(int batchsize) {

		// For batchsize 50 this builds "EventID IN ( SELECT EventID FROM CMSEvents ORDER BY
		// EventID ASC LIMIT 50)". The value is concatenated into SQL, not bound. Because the table
		// uses AUTOINCREMENT, new events get larger IDs and never enter an existing oldest batch.
		String fetchBatchQuery = "EventID" + " IN " + "("
								+ " SELECT " + "EventID" + " FROM "
								+ "CMSEvents" + " ORDER BY " + "EventID"
								+ " ASC LIMIT " +batchsize + ")";
		
		return fetchBatchQuery;
	}

}
