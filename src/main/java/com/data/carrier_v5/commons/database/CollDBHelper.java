/*
 * Wraps an SQLiteOpenHelper so every database call either succeeds or returns a failure value
 * instead of throwing: -1 for counts and row ids, null for cursors, and nothing for execSQL. Each
 * operation first calls isDbOpen, which gets the writable database from the helper again if it was
 * never obtained, is closed, or was dropped by close(). That makes the wrapper usable again after
 * close. Only bulkInsert and update are synchronized.
 */
package com.data.carrier_v5.commons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class CollDBHelper {

	private SQLiteOpenHelper mOpenHelper;
	private SQLiteDatabase mDatabase;


	public CollDBHelper(SQLiteOpenHelper helper) {
		mOpenHelper = helper;
		try {
			// A failure here is ignored, and isDbOpen retries on the first operation.
			mDatabase = mOpenHelper.getWritableDatabase();
		} catch (Exception e) {
		}
	}


	public long insert(String table, ContentValues values) {
		if (!isDbOpen()) {
			return -1;
		}
		try {
			return mDatabase.insert(table, null, values);
		} catch (Exception e) {
			return -1;
		}
	}


	public synchronized long bulkInsert(String table, List<ContentValues> values) {
		// A null or empty list returns -1, the same as a closed database, not 0.
		if (!isDbOpen() || values == null || values.size() == 0) {
			return -1;
		}

		// ret counts rows whose insert gave a non-negative row id. A row for which insert returns
		// -1 is skipped, and the transaction still commits; for example, 5 values with one
		// rejected row return 4.
		long ret = 0;
		try {
			mDatabase.beginTransaction();
			for (int i = 0; i < values.size(); i++) {
				if (mDatabase.insert(table, null, values.get(i)) >= 0) {
					ret++;
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Throwable e) {
			// A throw skips setTransactionSuccessful, so endTransaction rolls back the whole batch
			// and -1 is returned.
			ret = -1;
		} finally {
			mDatabase.endTransaction();
		}

		return ret;
	}


	public int delete(String table, String whereClause, String[] whereArgs) {
		if (!isDbOpen()) {
			return -1;
		}
		try {
			return mDatabase.delete(table, whereClause, whereArgs);
		} catch (Throwable e) {
			return -1;
		}
	}


	/**
	 * The caller owns the returned cursor and must close it. Null means the database could not be
	 * opened or the query threw.
	 */
	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs) {
		if (!isDbOpen()) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = mDatabase.query(table, projection, selection, selectionArgs, null, null, null);
		} catch (Throwable e) {
		}
		return cursor;
	}


	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (!isDbOpen()) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, selectionArgs);
		} catch (Throwable e) {
		}
		return cursor;
	}

	public synchronized int update(String table, ContentValues values, String selection, String[] selectionArgs) {
		if (!isDbOpen()) {
			return -1;
		}

		int i = -1;
		try {
			i = mDatabase.update(table, values, selection, selectionArgs);
		} catch (Throwable e) {
		}

		return i;
	}


	public void execSQL(String sql) {
		if (!isDbOpen()) {
			return;
		}

		try {
			mDatabase.execSQL(sql);
		} catch (Throwable e) {
		}
	}


	public void execSQL(String sql, Object[] bindArgs) {
		if (!isDbOpen()) {
			return;
		}

		try {
			mDatabase.execSQL(sql, bindArgs);
		} catch (Throwable e) {
		}
	}


	public long getTableLineNums(String table) {
		if (!isDbOpen()) {
			return -1;
		}
		SQLiteStatement statement = null;
		long count = 0;
		try {
			// The table name is concatenated rather than bound, because SQLite cannot bind
			// identifiers.
			String sql = "SELECT COUNT(*) FROM " + table;
			statement = mDatabase.compileStatement(sql);
			count = statement.simpleQueryForLong();
		} catch (Exception e) {
			count = -1;
		} finally {
			if (statement != null) {
				statement.close();
				statement = null;
			}
		}

		return count;
	}


	public void close() {
		if (mOpenHelper != null) {
			try {
				mOpenHelper.close();
				// Clearing the field makes the next isDbOpen call obtain a fresh database from the
				// helper.
				mDatabase = null;
			} catch (Throwable e) {
			}
		}
	}


	private boolean isDbOpen() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return true;
		}

		if (mOpenHelper != null) {
			try {
				mDatabase = mOpenHelper.getWritableDatabase();
				if (mDatabase != null && mDatabase.isOpen()) {
					return true;
				}
			} catch (Throwable e) {
				return false;
			}
		}
		return false;
	}
}
