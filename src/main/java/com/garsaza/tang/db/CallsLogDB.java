/*
 * Stores call records in a single SQLite table, opened and closed around each call. insert2 writes
 * a row from parallel name and value arrays, and getAllCallsLog reads every row back as string
 * maps. Both methods are synchronized, so one open and close finishes before the next begins.
 */
package com.garsaza.tang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallsLogDB extends SQLiteOpenHelper {
	private static final String TABLE = "callslog";
	private static final String[] COLUMNS = { "number", "date", "duration", "type", "name",
			"numbertype" };

	public CallsLogDB(Context context) {
		super(context, "callslog.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " date INTEGER, duration INTEGER, type TEXT, name TEXT, numbertype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Returns the new row's id, -1 on failure. */
	public synchronized long insert2(String[] columns, String[] values) {
		ContentValues cv = new ContentValues();
		// columns[i] pairs with values[i]. values must be at least as long as columns, and every
		// value is stored as text.
		for (int i = 0; i < columns.length; i++)
			cv.put(columns[i], values[i]);
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.insert(TABLE, null, cv);
		} finally {
			// The database is closed after each insert, even when the insert fails.
			db.close();
		}
	}

	/** Every call, newest first. */
	public synchronized List<Map<String, String>> getAllCallsLog() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = getReadableDatabase();
		// Rows with the same date come out with the last inserted first; an empty table gives an
		// empty list.
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "date DESC, _id DESC");
		while (c.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < COLUMNS.length; i++)
				row.put(COLUMNS[i], c.getString(i));
			list.add(row);
		}
		c.close();
		db.close();
		return list;
	}
}
