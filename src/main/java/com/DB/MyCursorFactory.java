/*
 * Pairs an open database handle with a cursor read from it, so one close() call releases both once
 * the caller is done.
 */
package com.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyCursorFactory {

	private SQLiteDatabase _sqdb;
	private Cursor _c;

	public MyCursorFactory(SQLiteDatabase sqdb, Cursor c) {
		_sqdb = sqdb;
		_c = c;
	}

	public void close() {
		if (_c != null) {
			_c.close();
			_sqdb.close();
		}
	}

	public Cursor getCursor() {
		return _c;
	}

}
