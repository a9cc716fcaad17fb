/*
 * Opens the named SQLite database through SQLiteOpenHelper at version 1. On first creation it
 * builds the CMSEvents table: an autoincrement EventID, the event's JSON in EventJSON, and an
 * optional EventRequestID.
 */
package com.wellato.cms.client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	/**
	 * @param context
	 * @param databasename
	 */
	public DatabaseHandler(Context context, String databasename) {

		super(context, databasename, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created. AUTOINCREMENT keeps deleted IDs from
	 * being reused, which the oldest-first batch queries rely on.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Event Data Table - create query
		String CREATE_TABLE =
						" CREATE TABLE IF NOT EXISTS " + "CMSEvents" + "("
												+ "EventID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
												+ "EventJSON" + " BLOB,"
												+ "EventRequestID" + " TEXT" + ")";
		db.execSQL(CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
