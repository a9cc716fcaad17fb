/*
 * Wraps SQLiteDatabase insert, update, delete and query calls. A map of column names to values
 * becomes ContentValues, and a map of conditions becomes an equality where clause joined by "and",
 * with ? placeholders bound to the map's values. Every public method throws SQLException when the
 * database is null and otherwise returns the platform call's result. The update and delete paths
 * build clause text and arguments in two separate walks over the same map's keySet. These line up
 * because an unmodified HashMap iterates its keys in one fixed order.
 */
package com.wellato.binarydatamanager.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;

public class SQLiteUtil {
	public static long executeInsertStatement(SQLiteDatabase db, String tableName, HashMap<String,String> valuesToBeInserted) throws SQLException{
		long insertID = -1;
		if(db!=null){
			// A null or empty map gives null here rather than an empty ContentValues.
			ContentValues values = getContentValuesFromHashMap(valuesToBeInserted);
			BinaryLogger.logDebug("SQLiteUtil.executeInsertStatement.. inserting into " + tableName + " and values " + values.toString());
			// db.insert returns the new row ID, or -1 when the platform reports an error.
			insertID = db.insert(tableName, null, values);
			BinaryLogger.logDebug("insert id is " + insertID);
		}else{
			throw new SQLException("Null SQLiteDatabase object received.");
		}
		return insertID;
	}
	
	public static int executeUpdateStatement(SQLiteDatabase db, String tableName, HashMap<String, String> valuesToBeUpdated, HashMap<String, String> whereClause) throws SQLException{
		int numberOfRowsUpdated = 0;
		if(db!=null){
			ContentValues values = getContentValuesFromHashMap(valuesToBeUpdated);
			// For {id=5, type=x} this gives a clause like "id=? and type=? " with args ["5","x"],
			// in whatever order the HashMap iterates its keys.
			String whereClauseStatement = createWhereClause(whereClause);
			String[] whereClauseArgs = getWhereClauseArgs(whereClause);
			BinaryLogger.logDebug("SQLiteUtil.executeUpdateStatement.. updating " + tableName + " and values " + values.toString() + " for where " + whereClauseStatement);
			// A null where clause, produced by a null or empty map, makes update apply to every
			// row of the table.
			numberOfRowsUpdated = db.update(tableName, values, whereClauseStatement, whereClauseArgs);
			BinaryLogger.logDebug("Number of rows updated " + numberOfRowsUpdated);
		}else{
			throw new SQLException("Null SQLiteDatabase object received.");
		}
		return numberOfRowsUpdated;
	}
	
	public static int executeDeleteStatement(SQLiteDatabase db, String tableName, HashMap<String, String> whereClause) throws SQLException{
		int numberOfRowsDeleted = 0;
		if(db!=null){
			String whereClauseStatement = createWhereClause(whereClause);
			String[] whereClauseArgs = getWhereClauseArgs(whereClause);
			BinaryLogger.logDebug("SQLiteUtil.executeDeleting.. deleting from " + tableName + " for where " + whereClauseStatement);
			// As with update, a null clause from a null or empty map deletes every row of the
			// table.
			numberOfRowsDeleted = db.delete(tableName, whereClauseStatement, whereClauseArgs);
			BinaryLogger.logDebug("Number of rows deleted "+numberOfRowsDeleted);
		}else{
			throw new SQLException("Null SQLiteDatabase object received.");
		}
		return numberOfRowsDeleted;
	}
	
	public static Cursor queryData(SQLiteDatabase db, String tableName, String[] columns, HashMap<String, String> whereClause) throws SQLException{
		Cursor resultSetCursor = null;
		if(db!=null){
			String whereClauseStatement = null;
			String[] args = null;
			// A null map leaves both clause and args null, so the query returns all rows. This
			// path builds the clause and args in one pass instead of using the two separate
			// helpers.
			if(whereClause!=null){
				StringBuffer whereClauseBuilder= new StringBuffer();
				// args is sized to the map so createWhereClauseAndArgs can fill it index by index
				// as it appends placeholders.
				args = new String[whereClause.size()];
				createWhereClauseAndArgs(whereClause, whereClauseBuilder, args);
				// drop the trailing "and "
				whereClauseStatement = whereClauseBuilder.substring(0, whereClauseBuilder.length()-4);
			}
			BinaryLogger.logDebug("SQLiteUtil.queryData from " + tableName + " where clause " + whereClauseStatement + " where clause args ");
			if(args!=null){
				for(int i=0;i<args.length;i++){
					BinaryLogger.logDebug("arg " + args[i]);
				}
			}
			// Grouping, having, ordering and limit are all passed as null; the returned Cursor is
			// the caller's to close.
			resultSetCursor = db.query(tableName, columns, whereClauseStatement, args, null, null, null, null);
		}else{
			throw new SQLException("Null SQLiteDatabase object received.");
		}
		return resultSetCursor;
	}
	
	/**
	 * Copies every entry as a string column value and returns null, not an empty ContentValues,
	 * for a null or empty map.
	 */
	private static ContentValues getContentValuesFromHashMap(HashMap<String, String> values){
		ContentValues contentValues = null;
		if(values!=null && values.size()!=0){
			contentValues = new ContentValues();
			for(String key:values.keySet()){
				contentValues.put(key, values.get(key));
			}
		}
		return contentValues;
	}
	
	private static String createWhereClause(HashMap<String, String> whereClause){
		String whereClauseString = null;
		if(whereClause!=null && whereClause.size()!=0){
			StringBuffer whereClauseStatement= new StringBuffer();
			for(String whereClausekey:whereClause.keySet()){
				BinaryLogger.logDebug(String.format("%s - %s", whereClausekey, whereClause.get(whereClausekey)));
				whereClauseStatement.append(String.format("%s=? and ", whereClausekey));
			}
			// Cutting the last four characters removes the final "and " and leaves a trailing
			// space, so "a=? and " becomes "a=? ".
			whereClauseString = whereClauseStatement.substring(0, whereClauseStatement.length()-4);
		}
		return whereClauseString;
	}
	
	// Values bound to the placeholders of createWhereClause, in the same key order
	private static String[] getWhereClauseArgs(HashMap<String, String> whereClause){
		String[] whereClauseArgs = null;
		if(whereClause!=null && whereClause.size()!=0){
			whereClauseArgs = new String[whereClause.size()];
			int count = 0;
			for(String whereClausekey:whereClause.keySet()){
				// String.valueOf turns a null map value into the text "null".
				whereClauseArgs[count] = String.valueOf(whereClause.get(whereClausekey));
				count++;
			}
		}
		return whereClauseArgs;
	}
	
	private static void createWhereClauseAndArgs(HashMap<String, String> whereClause, StringBuffer whereClauseStmt, String[] whereArgs){
		if(whereClause!=null && whereClause.size()!=0){
			int count = 0;
			for(String whereClausekey:whereClause.keySet()){
				BinaryLogger.logDebug(String.format("%s - %s", whereClausekey, whereClause.get(whereClausekey)));
				whereClauseStmt.append(String.format("%s=? and ", whereClausekey));
				// Values are stored unconverted, at the same index as the placeholder appended
				// just above, so clause and args stay aligned.
				whereArgs[count] = whereClause.get(whereClausekey);
				count++;
			}
		}
	}
}
