/*
 * Owns the single SQLiteOpenHelper for the bus line collection database, kept as a file under the
 * bus line root directory, and offers static helpers that run raw SQL, inserts and updates against
 * it. getInstance builds the helper from the application context on first use and hands the same
 * object to every later caller, including the table classes. onCreate builds the full current
 * schema for a new file, while onUpgrade walks an existing file forward one version step at a time
 * until it matches DATABASE_VERSION. The static helpers log any exception to the console and to a
 * file under LOG_PATH, and report failure through their return value instead of throwing.
 */
package com.sh.collectiondata.db.busline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.autonavi.paipai.common.utils.NoteUtils;
import com.sh.collection.PaiPaiApplication;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Cached helper created on the first getInstance call.
	 */
	private static DBHelper dbHelper;

	// 定义数据库的版本
	public final static int DATABASE_VERSION = 16;

	// 定义数据库的名称
	public final static String DATABASE_NAME = CollectionDataPublicUtil.getBuslineRootDir() + "/database/BuslineCollect.db";

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on first use with the application context, then returns that same
	 * instance.
	 */
	public static DBHelper getInstance() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(PaiPaiApplication.getContext());
		}
		return dbHelper;
	}

	/**
	 * Runs only when the database file does not yet exist, and must leave the schema equal to what
	 * onUpgrade produces from any older version.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DBManager.createBuslineTableSQL);
		db.execSQL(DBManager.createStopKnownTableSQL);
		db.execSQL(DBManager.createSectionTableSQL);
		db.execSQL(DBManager.createStopTableSQL);
		db.execSQL(DBManager.createIntelligenceTableSQL);
		db.execSQL(DBManager.createErrorTableSQL);
		db.execSQL(DBManager.createPhotoTableSQL);
        // The busline1, station1 and bus_line_track definitions repeat those of upgrade step 13.
        // The ALTER statements that follow apply the columns added by steps 14 and 15, so both
        // paths end with the same columns.
        db.execSQL("create table if not exists busline1(id integer primary key autoincrement, taskLineId text, taskMyId text, userName text, city text, length double, isWhole integer, adcode text, status integer, lineId text, lineName text, lineKeyName text, frontStation text, terminalStation text, timeStatus integer, timeType integer, startTime integer, endTime integer, addPrice double, tips text, farePrice double,fareStatus integer, fareType integer, price double, offlineType integer, remark text, boardLocationFeatureType text, task_status integer, mess text)");
        db.execSQL("create table if not exists station1(id integer primary key autoincrement, stationId text, taskStationId text, taskMyId text, stationName text, isAdd integer, stationType text, originalType text, stationStatus text, x double, y double, stationNum integer, board_status integer, taskBoardId text, boardId text, board_name text, tips text,locationFeature text, line_status integer, station_remark text, collectStatus integer, adcode text,early_type integer, early_station text, exception_type integer, collTime integer)");
        db.execSQL("create table if not exists bus_line_track(id integer primary key autoincrement, taskMyId text, x double, y double, type integer)");
		db.execSQL("ALTER TABLE busline1 ADD COLUMN firstStation text");
        db.execSQL("ALTER TABLE busline1 ADD COLUMN lastStation text");
		// Relies on createPhotoTableSQL having created the photo table above; tag is added the
		// same way step 14 adds it.
		db.execSQL("ALTER TABLE photo ADD COLUMN tag INTEGER");
		db.execSQL("ALTER TABLE station1 ADD COLUMN subtype INTEGER");

	}

	/**
	 * Each if block upgrades from exactly one version and then sets upgradeVersion to the next, so
	 * the blocks fall through in order and one call applies every step from oldVersion onward. For
	 * example, oldVersion 12 rebuilds intelligence; creates busline1, station1 and bus_line_track;
	 * adds firstStation, lastStation and tag; and then adds subtype. New steps must be appended at
	 * the end in the same style.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int upgradeVersion = oldVersion;
		// Set when step 6 creates the photo table during this same upgrade; steps 8 and 9 then
		// skip adding the speed and crc columns to photo.
		boolean needCreatePhotoTable = false;
		if (1 == upgradeVersion) {
			db.execSQL(DBManager.createErrorTableSQL);
			upgradeVersion = 2;
		}

		if (2 == upgradeVersion) {
			db.execSQL("ALTER TABLE stop ADD COLUMN positionMoment varchar(5)");
			db.execSQL("ALTER TABLE stop ADD COLUMN currentSpeed varchar(10)");
			upgradeVersion = 3;
		}

		if (3 == upgradeVersion) {
			db.execSQL("ALTER TABLE stop ADD COLUMN accuracy varchar(5)");
			upgradeVersion = 4;
		}

		if (4 == upgradeVersion) {
			db.execSQL("ALTER TABLE busline ADD COLUMN submit_status int(5)");
			db.execSQL("ALTER TABLE busline ADD COLUMN next_stop_name varchar(50)");
			db.execSQL("ALTER TABLE busline ADD COLUMN is_loop varchar(5)");
			db.execSQL("ALTER TABLE busline ADD COLUMN busline_type varchar(5)");
			db.execSQL("ALTER TABLE stop ADD COLUMN isGPSLocation int(5)");

			upgradeVersion = 5;
		}

		if (5 == upgradeVersion) {
			db.execSQL("ALTER TABLE stop ADD COLUMN isTaskStartStop int(5)");
			upgradeVersion = 6;
		}

		if (6 == upgradeVersion) {
			needCreatePhotoTable = true;
			db.execSQL(DBManager.createPhotoTableSQL);
			upgradeVersion = 7;
		}
		
		if (7 == upgradeVersion) {
			db.execSQL("ALTER TABLE busline ADD COLUMN predictPrice varchar(10)");
			db.execSQL("ALTER TABLE busline ADD COLUMN orgTotalMileage double(4)");
			db.execSQL("ALTER TABLE busline ADD COLUMN orgStopNum int(5)");
			upgradeVersion = 8;
		}

		if (8 == upgradeVersion) {
			// Only files that already had a photo table before this upgrade get the speed column
			// added here.
			if(!needCreatePhotoTable){
				db.execSQL("ALTER TABLE photo ADD COLUMN speed float");				
			}
			db.execSQL("ALTER TABLE busline ADD COLUMN endX double(10)");
			db.execSQL("ALTER TABLE busline ADD COLUMN endY double(10)");
			db.execSQL("ALTER TABLE busline ADD COLUMN dispatchReason text");
			upgradeVersion = 9;
		}
		
		
		if (9 == upgradeVersion) {
			if(!needCreatePhotoTable){
				db.execSQL("ALTER TABLE photo ADD COLUMN crc varchar(20)");				
			}
			upgradeVersion = 10;
		}
		
		if (10 == upgradeVersion) {
			db.execSQL("ALTER TABLE busline ADD COLUMN intervalTime varchar(20)");				
			upgradeVersion = 11;
		}

		if (11 == upgradeVersion) {
			db.execSQL("ALTER TABLE stop_known ADD COLUMN pointX varchar(30)");
			db.execSQL("ALTER TABLE stop_known ADD COLUMN pointY varchar(30)");
			upgradeVersion = 12;
		}

		if (12 == upgradeVersion) {
			Log.i("devtag", "DBHelper --> onUpgrade--> upgradeVersion:" + upgradeVersion);
			// Rebuilds intelligence by renaming the old table, creating it again from
			// createIntelligenceTableSQL and copying the rows back. The select has no target
			// column list, so its columns fill the new table by position and must match it in
			// count and order.
			db.execSQL("ALTER TABLE intelligence RENAME TO intelligence_old_20161025");
			db.execSQL(DBManager.createIntelligenceTableSQL);
			db.execSQL("INSERT INTO intelligence select id, username, " + "busline_name, bus_id, overtime, start_stop, end_stop, "
					+ "position_x, position_y, gps_time, orientation, adcode, remark, " + "pic_path1, pic_path2, pic_path3, busline_new_name "
					+ "FROM intelligence_old_20161025");
			// The renamed copy is dropped only after its rows have been copied.
			db.execSQL("DROP TABLE intelligence_old_20161025");
			upgradeVersion = 13;
		}
		// "create table if not exists" keeps this step harmless when the tables are already
		// present.
		if (13 == upgradeVersion) {
			db.execSQL("create table if not exists busline1(id integer primary key autoincrement, taskLineId text, taskMyId text, userName text, city text, length double, isWhole integer, adcode text, status integer, lineId text, lineName text, lineKeyName text, frontStation text, terminalStation text, timeStatus integer, timeType integer, startTime integer, endTime integer, addPrice double, tips text, farePrice double,fareStatus integer, fareType integer, price double, offlineType integer, remark text, boardLocationFeatureType text, task_status integer, mess text)");
			db.execSQL("create table if not exists station1(id integer primary key autoincrement, stationId text, taskStationId text, taskMyId text, stationName text, isAdd integer, stationType text, originalType text, stationStatus text, x double, y double, stationNum integer, board_status integer, taskBoardId text, boardId text, board_name text, tips text,locationFeature text, line_status integer, station_remark text, collectStatus integer, adcode text,early_type integer, early_station text, exception_type integer, collTime integer)");
			db.execSQL("create table if not exists bus_line_track(id integer primary key autoincrement, taskMyId text, x double, y double, type integer)");
			upgradeVersion = 14;
		}
        if (14 == upgradeVersion) {
            db.execSQL("ALTER TABLE busline1 ADD COLUMN firstStation text");
            db.execSQL("ALTER TABLE busline1 ADD COLUMN lastStation text");
        	db.execSQL("ALTER TABLE photo ADD COLUMN tag INTEGER");
            upgradeVersion = 15;
        }
		// Final step: upgradeVersion is not advanced because no later step follows.
		if (15 == upgradeVersion) {
			db.execSQL("ALTER TABLE station1 ADD COLUMN subtype INTEGER");
		}


	}

	/**
	 * Runs a raw select on the shared writable database and returns the open Cursor, which the
	 * caller must close. On any exception the error is logged and null is returned, so callers
	 * need a null check.
	 */
	public static Cursor query(String sql) {
		try {
			SQLiteDatabase db = getInstance().getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeExceptionToFile(CollectionDataPublicUtil.LOG_PATH, "error", e);
			return null;
		}
	}

	/**
	 * Executes any single SQL statement through execSQL, not only deletes, and returns true when
	 * it throws nothing.
	 */
	public static boolean delete(String sql) {
		try {
			SQLiteDatabase db = getInstance().getWritableDatabase();
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeExceptionToFile(CollectionDataPublicUtil.LOG_PATH, "error", e);
			return false;
		}
	}

	/**
	 * Returns true only when insert yields a positive row id; SQLiteDatabase.insert returns -1 on
	 * failure.
	 */
	public static boolean insert(String table, ContentValues values) {
		try {
			SQLiteDatabase db = getInstance().getWritableDatabase();
			long id = db.insert(table, null, values);
			if (id > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeExceptionToFile(CollectionDataPublicUtil.LOG_PATH, "error", e);
			return false;
		}
	}

	/**
	 * SQLiteDatabase.update returns the number of affected rows, so this returns true even when no
	 * row matched and false only when an exception is caught.
	 */
	public static boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			SQLiteDatabase db = getInstance().getWritableDatabase();
			int count = db.update(table, values, whereClause, whereArgs);
			if (count != -1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeExceptionToFile(CollectionDataPublicUtil.LOG_PATH, "error", e);
			return false;
		}
	}

}
