/*
 * Stores, deletes and reads error log records in the error table of the shared DBHelper database.
 * Each method opens its own database handle, runs one statement and closes the handle in finally,
 * so no connection is held between calls. Exceptions are caught without rethrowing, so callers get
 * no failure signal: writes simply have no effect and reads return whatever rows were collected
 * before the error.
 */
package com.sh.collectiondata.db.busline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sh.collection.busline.bean.ErrorLog;

import java.util.ArrayList;
import java.util.List;

public class ErrorLogDB {

	public ErrorLogDB(Context context) {
		dataBaseHelper = DBHelper.getInstance();
	}

	private DBHelper dataBaseHelper;

	public void saveError(ErrorLog errorLog) {
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = dataBaseHelper.getWritableDatabase();
			if (writableDatabase != null && writableDatabase.isOpen()) {
				// Values are bound in the order of the twelve listed columns, so a new field needs
				// a matching column name and array position; the id comes from the ErrorLog, not
				// from the database.
				writableDatabase
						.execSQL(
								"insert into  error(id,type,version,userName,appVersion,phoneVersion,phoneBrand,phoneModel,phoneIMEI,eventTime,message,exception) values(?,?,?,?,?,?,?,?,?,?,?,?)",
								new String[] { errorLog.getId(), errorLog.getType(), errorLog.getVersion(),
										errorLog.getUserName(), errorLog.getAppVersion(), errorLog.getPhoneVersion(),
										errorLog.getPhoneBrand(), errorLog.getPhoneModel(), errorLog.getPhoneIMEI(),
										errorLog.getEventTime(), errorLog.getMessage(), errorLog.getException() });
			}

		} catch (Exception e) {
		} finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}

	}

	public void delete(ErrorLog errorLog) {
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = dataBaseHelper.getWritableDatabase();
			if (writableDatabase != null && writableDatabase.isOpen()) {
				// Rows are matched by id only, so every row with that id is removed.
				writableDatabase.execSQL("delete from error where id=?", new String[] { errorLog.getId() });
			}

		} catch (Exception e) {
		} finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}

	}
	
	public void deleteAll() {
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = dataBaseHelper.getWritableDatabase();
			if (writableDatabase != null && writableDatabase.isOpen()) {
				// Clears the table for all users, not only one.
				writableDatabase.execSQL("delete from error");
			}

		} catch (Exception e) {
		} finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}

	}

	// 只查询最新20条数据
	public List<ErrorLog> getErrorLogList(String userName) {
		List<ErrorLog> errorLogList = new ArrayList<ErrorLog>();
		SQLiteDatabase readableDatabase = null;
		Cursor cursor = null;
		try {
			readableDatabase = dataBaseHelper.getReadableDatabase();
			if (readableDatabase != null && readableDatabase.isOpen()) {
				// Rows come back in descending eventTime order; the limit clause skips none and
				// caps the result at 20.
				cursor = readableDatabase.rawQuery("select * from error where username=?"
						+ " order by eventTime desc limit 0,20", new String[] { userName });
			}
			// The null check covers a database that was not open, in which case the empty list is
			// returned.
			while (cursor != null && cursor.moveToNext()) {
				ErrorLog errorLog = new ErrorLog();
				errorLog.setId(cursor.getString(cursor.getColumnIndex("id")));
				errorLog.setType(cursor.getString(cursor.getColumnIndex("type")));
				errorLog.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				// userName is taken from the argument rather than the row, since the query already
				// matched on it.
				errorLog.setUserName(userName);
				errorLog.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
				errorLog.setPhoneVersion(cursor.getString(cursor.getColumnIndex("phoneVersion")));
				errorLog.setPhoneBrand(cursor.getString(cursor.getColumnIndex("phoneBrand")));
				errorLog.setPhoneModel(cursor.getString(cursor.getColumnIndex("phoneModel")));
				errorLog.setPhoneIMEI(cursor.getString(cursor.getColumnIndex("phoneIMEI")));
				errorLog.setEventTime(cursor.getString(cursor.getColumnIndex("eventTime")));
				errorLog.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				errorLog.setException(cursor.getString(cursor.getColumnIndex("exception")));
				errorLogList.add(errorLog);
			}

		} catch (Exception e) {
		} finally {
			// The cursor is closed before its database, and both are closed even when reading
			// throws.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (readableDatabase != null) {
				readableDatabase.close();
			}
		}
		return errorLogList;
	}
}
