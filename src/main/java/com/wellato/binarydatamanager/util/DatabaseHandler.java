package com.wellato.binarydatamanager.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens an existing database by name (the sync database that holds the binary records and
 * konysyncBLOBSTOREMANAGER); it creates and upgrades nothing.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context, String databaseName, int version) {
		super(context, databaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
