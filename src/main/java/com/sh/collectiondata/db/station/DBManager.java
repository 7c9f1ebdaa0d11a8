/*
 * Keeps the local SQLite store for bus-stop collection work: stop tasks, task packages, boards,
 * stations, photos and departure points, each in its own table with a DDL string and
 * ContentValues/Cursor mappers beside its methods. Rows link through integer keys: stop_task.p_id
 * points at a stop_task_pkg id, and boards, stations, photos and departs carry the stop_task id in
 * stopTaskId. Each public data method is a static synchronized call that opens the database
 * through DBHelper.openDatabase, does one query, insert, update or delete, and closes it again in
 * a finally block. Most methods report failure as false, null, 0 or an empty list instead of
 * throwing. Coordinates of tasks, boards and photos are written through PublicUtil.encode and read
 * back through PublicUtil.decode plus parsentStrToDouble.
 */
package com.sh.collectiondata.db.station;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CRC;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.Station;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.utils.StationPrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every data method is static synchronized, so all of them share the DBManager.class lock and run
 * one at a time. The lock is reentrant, so one method can call another, as queryStopTask does with
 * queryStopBoard. The row mappers and the ContentValues builders are not synchronized because they
 * never touch the database.
 */
public class DBManager {
	/**
	 * Read only by insertStopPhoto, which writes a failure note for the current task only when
	 * this field is set. When it is null a failed photo insert just returns false.
	 */
	public static ConApplication app;

	/**
	 * Schema for the error table. Its id is a varchar primary key, so a second insert with the
	 * same id violates the key and fails. No method here reads or writes this table.
	 */
	public static String createErrorTableSQL = "create table if not exists error(" +
			"id varchar(20) primary key," +
			"type varchar(5)," +
			"version varchar(5)," +
			"userName varchar(20)," +
			"appVersion varchar(20)," +
			"phoneVersion varchar(20)," +
			"phoneBrand varchar(20)," +
			"phoneModel varchar(20)," +
			"phoneIMEI varchar(20)," +
			"eventTime varchar(20)," +
			"message varchar(20)," +
			"exception text" +
			")";
	/******************** task ***********************/
	public static final String TABLE_STOP_TASK = "stop_task";
	/**
	 * Schema for stop tasks. id is an autoincrement key. p_id holds the owning package id, and 0
	 * or NULL marks a standalone task. x and y are text columns because they hold encoded strings,
	 * not numbers.
	 */
	public static String createStopTaskTableSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_STOP_TASK
			+ " (id INTEGER PRIMARY KEY autoincrement ,      "
			+ "userName VARCHAR(30) , taskStationId INTEGER ,          "
			+ "myId INTEGER ,   stationName VARCHAR(30) ,        "
			+ "adcode VARCHAR(30) ,      collType INTEGER ,    "
			+ "taskStatus INTEGER ,       lineNum INTEGER ,       "
			+ "boardNum INTEGER ,       collboardNum INTEGER ,   "
			+ "collLineNum INTEGER ,        remark VARCHAR(100) ,             "
			+ "x VARCHAR(30) ,             y VARCHAR(30) ,         price DOUBLE ,      "
			+ "addPrice DOUBLE ,      grabTime INTEGER,      "
			+ "overTime INTEGER,      priority INTEGER, uploadMessage TEXT, locationTypes TEXT, uploadProgress INTEGER,            "
			+ "p_id INTEGER,       task_type INTEGER,       stopTaskVersion INTEGER,       new_price DOUBLE,       task_style INTEGER,       subwayLine TEXT,         "
			+ "exitsAll VARCHAR(20),   subwaySendType VARCHAR(20));";

	// 全局打车包
	public static final String TABLE_STOP_TASK_PKG = "stop_task_pkg";
	/**
	 * Schema for task packages. Each package's id becomes the p_id of its child rows in stop_task,
	 * as insertStopTaskPkg sets it.
	 */
	public static String createTaskPKG_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_STOP_TASK_PKG
			+ " (id INTEGER PRIMARY KEY autoincrement ,      "
			+ "user_name VARCHAR(30) ,         pkg_id INTEGER ,       pkg_name VARCHAR(30) ,     task_count INTEGER ,         remark VARCHAR(100) ,              x VARCHAR(30) ,              y VARCHAR(30) ,          price DOUBLE ,      "
			+ "add_price DOUBLE ,      grab_time INTEGER,      over_time INTEGER)";

	/**
	 * Maps every stop_task column except id. updateStopTask writes this full set, so each column
	 * is overwritten from the object, and the id column never changes. A new column added to the
	 * table must be added here and in getStopTask, or it is never saved or loaded.
	 */
	public static ContentValues getStopTaskValues(StopTask stopTask) {
		ContentValues values = new ContentValues();
		values.put("userName", stopTask.userName);
		values.put("taskStationId", stopTask.taskStationId);
		values.put("myId", stopTask.myId);
		values.put("stationName", stopTask.stationName);
		values.put("adcode", stopTask.adcode);
		values.put("collType", stopTask.collType);
		values.put("taskStatus", stopTask.taskStatus);
		values.put("lineNum", stopTask.lineNum);
		values.put("collLineNum", stopTask.collLineNum);
		values.put("remark", stopTask.remark);
		// The double is turned into a string and then encoded, so x = 116.3 is stored as
		// PublicUtil.encode("116.3"). getStopTask undoes this through decode and then
		// parsentStrToDouble, so both sides must change together.
		values.put("x", PublicUtil.encode("" + stopTask.x));
		values.put("y", PublicUtil.encode("" + stopTask.y));
		values.put("price", stopTask.price);
		values.put("addPrice", stopTask.addPrice);
		values.put("grabTime", stopTask.grabTime);
		values.put("overTime", stopTask.overTime);
		values.put("priority", stopTask.priority);
		values.put("uploadMessage", stopTask.uploadMessage);
		values.put("uploadProgress", stopTask.uploadProgress);
		values.put("p_id", stopTask.pId);
		values.put("task_type", stopTask.taskType);
		values.put("new_price", stopTask.newprice);
		values.put("task_style", stopTask.taskStyle);
		values.put("subwayLine", stopTask.subwayLine);
		values.put("exitsAll", stopTask.exitsAll);
		values.put("subwaySendType", stopTask.subwaySendType);
		values.put("locationTypes", stopTask.locationTypes);
		values.put("boardNum", stopTask.boardNum);
		values.put("collboardNum", stopTask.collboardNum);
		values.put("stopTaskVersion", stopTask.stopTaskVersion);
		return values;
	}

	/**
	 * 封装全局打车包ContentValues
	 */
	private static ContentValues getTaskPkgValues(StopTask stopTask){
		// Builds the package row from a StopTask. Some fields map under other names: pId goes to
		// pkg_id and stationNum goes to task_count. getTaskPKG reads task_count back into subNum,
		// not stationNum.
		ContentValues values = new ContentValues();
		values.put("user_name", stopTask.userName);
		values.put("pkg_id", stopTask.pId);
		values.put("pkg_name", stopTask.pkgName);
		values.put("task_count", stopTask.stationNum);
		values.put("remark", stopTask.remark);
		values.put("x", PublicUtil.encode("" + stopTask.x));
		values.put("y", PublicUtil.encode("" + stopTask.y));
		values.put("price", stopTask.price);
		values.put("add_price", stopTask.addPrice);
		values.put("grab_time", stopTask.grabTime);
		values.put("over_time", stopTask.overTime);
		return values;
	}

	/******************** station ***********************/
	public static final String TABLE_STATION_TASK = "station_task";
	/**
	 * Schema for stations linked to a task by stopTaskId. Its x and y columns hold plain strings,
	 * unlike the encoded coordinates in the task, board and photo tables.
	 */
	public static String createTableStationSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_STATION_TASK
			+ " (id INTEGER PRIMARY KEY autoincrement ,      boardName VARCHAR(30) ,      remark VARCHAR(30) , "
			+ "        boardId VARCHAR(30) ,         isNew VARCHAR(30) ,         stationType VARCHAR(30) ,     "
			+ "taskBoardId INTEGER ,     frontPhotoState INTEGER ,     reversePhotoState INTEGER ,     "
			+ "mustCollectLineNum INTEGER ,     mustCollectLineNumOver INTEGER ,     collectOver INTEGER ,     "
			+ "saveLineNum INTEGER ,     stopTaskId INTEGER ,     hasStation INTEGER ,     mustColl VARCHAR(30) ,   "
			+ "           x VARCHAR(30) ,              y VARCHAR(30) );";

	/**
	 * Maps every station_task column except id, so updateStation overwrites all other columns from
	 * the object.
	 */
	public static ContentValues getStation(Station station) {
		ContentValues values = new ContentValues();
		values.put("boardName", station.boardName);
		values.put("stopTaskId", station.stopTaskId);
		values.put("remark", station.remark);
		// Station coordinates are already strings and are stored as they are, without
		// PublicUtil.encode, and queryStation reads them back the same way.
		values.put("x", station.x);
		values.put("y", station.y);
		values.put("boardId", station.boardId);
		values.put("mustColl", station.mustColl);

		values.put("saveLineNum", station.saveLineNum);
		values.put("taskBoardId", station.taskBoardId);
		values.put("stationType", station.stationType);
		values.put("hasStation", station.hasStation);
		values.put("isNew", station.isNew);
		values.put("frontPhotoState", station.frontPhotoState);
		values.put("reversePhotoState", station.reversePhotoState);
		values.put("mustCollectLineNum", station.mustCollectLineNum);
		values.put("mustCollectLineNumOver", station.mustCollectLineNumOver);
		values.put("collectOver", station.collectOver);
		return values;
	}

	// 插入一个站点
	synchronized public static boolean insertStation(Station station) {
		// Inserts one station. On success it writes the new row id into station.id and returns
		// true. When the database will not open, or the insert fails or throws, it appends a line
		// to error_log under the log folder and returns false.
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen()) {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
						"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStation\n事件：DB打开失败");
				return rs;
			}
			// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails. This is
			// why any id that is 0 or below counts as a failure in the check that follows.
			station.id = (int) database.insert(TABLE_STATION_TASK, null, getStation(station));
			if (station.id > 0) {
				rs = true;
			} else {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
						"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStation\n事件：stopTask.id小于0，存储失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
					"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStation\n事件：DB插入数据异常\n" + e.getMessage());
		} finally {
			// This runs on every path, including the early return when the database could not be
			// opened, so each open is paired with one call to closeSqliteDB.
			closeSqliteDB(database);
		}
		return rs;
	}

	// 插入一个任务
	synchronized public static boolean insertStopTask(StopTask stopTask) {
		// Same flow as insertStation, for the stop_task table. A caller needs the id written back
		// into stopTask.id to attach boards, stations and photos through their stopTaskId.
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen()) {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
						"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStopTask\n事件：DB打开失败");
				return rs;
			}
			// The new id is kept only when it is positive. A failed insert leaves -1 in
			// stopTask.id, so callers should check the returned boolean before using the id.
			stopTask.id = (int) database.insert(TABLE_STOP_TASK, null, getStopTaskValues(stopTask));
			if (stopTask.id > 0) {
				rs = true;
			} else {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
						"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStopTask\n事件：stopTask.id小于0，存储失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
					"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStopTask\n事件：DB插入数据异常\n" + e.getMessage());
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// deleteStopTask
	synchronized public static boolean deleteStopTask(int stopTaskId) {
		// Deletes only the stop_task row with this id. Rows in other tables that point at it are
		// removed by the separate deleteStopBoard, deleteStationStopTaskId and
		// deleteStopPhotoByStopTaskId calls. Returns false when no row matched.
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_TASK, "id = ?", new String[] { stopTaskId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// update stopTask
	synchronized public static boolean updateStopTask(StopTask stopTask) {
		// Updates by stopTask.id and returns true only when a row matched. With an id of 0 or -1
		// from a failed insert, no row matches and the method returns false.
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.update(TABLE_STOP_TASK, getStopTaskValues(stopTask), "id = ?",
					new String[] { stopTask.id + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Reads columns by name through getColumnIndex, so it works both with the explicit projections
	 * and with select *. Every column except subwaySendType must be in the cursor, because
	 * getColumnIndex returns -1 for a missing column and the read then throws. Callers catch that
	 * exception.
	 */
	public static StopTask getStopTask(Cursor cur) {
		StopTask stopTask = new StopTask();
		stopTask.id = cur.getInt(cur.getColumnIndex("id"));
		stopTask.userName = cur.getString(cur.getColumnIndex("userName"));
		stopTask.taskStationId = cur.getInt(cur.getColumnIndex("taskStationId"));
		stopTask.myId = cur.getInt(cur.getColumnIndex("myId"));
		stopTask.stationName = cur.getString(cur.getColumnIndex("stationName"));
		stopTask.adcode = cur.getString(cur.getColumnIndex("adcode"));
		stopTask.collType = cur.getInt(cur.getColumnIndex("collType"));
		stopTask.taskStatus = cur.getInt(cur.getColumnIndex("taskStatus"));
		stopTask.lineNum = cur.getInt(cur.getColumnIndex("lineNum"));
		stopTask.collLineNum = cur.getInt(cur.getColumnIndex("collLineNum"));
		stopTask.remark = cur.getString(cur.getColumnIndex("remark"));
		stopTask.stopTaskVersion = cur.getInt(cur.getColumnIndex("stopTaskVersion"));
		// Undoes the encoding done in getStopTaskValues: the stored string is decoded and then
		// parsed into a double.
		stopTask.x = PublicUtil.parsentStrToDouble(PublicUtil.decode(cur.getString(cur.getColumnIndex("x"))));
		stopTask.y = PublicUtil.parsentStrToDouble(PublicUtil.decode(cur.getString(cur.getColumnIndex("y"))));
		stopTask.price = cur.getDouble(cur.getColumnIndex("price"));
		stopTask.addPrice = cur.getDouble(cur.getColumnIndex("addPrice"));
		stopTask.grabTime = cur.getLong(cur.getColumnIndex("grabTime"));
		stopTask.overTime = cur.getLong(cur.getColumnIndex("overTime"));
		stopTask.priority = cur.getInt(cur.getColumnIndex("priority"));
		stopTask.uploadMessage = cur.getString(cur.getColumnIndex("uploadMessage"));
		stopTask.uploadProgress = cur.getInt(cur.getColumnIndex("uploadProgress"));
		stopTask.pId = cur.getInt(cur.getColumnIndex("p_id"));
		stopTask.taskType = cur.getInt(cur.getColumnIndex("task_type"));
		stopTask.newprice = cur.getInt(cur.getColumnIndex("new_price"));
		stopTask.taskStyle = cur.getInt(cur.getColumnIndex("task_style"));
		stopTask.subwayLine = cur.getString(cur.getColumnIndex("subwayLine"));
		stopTask.exitsAll = cur.getString(cur.getColumnIndex("exitsAll"));
		stopTask.locationTypes = cur.getString(cur.getColumnIndex("locationTypes"));
		stopTask.boardNum = cur.getInt(cur.getColumnIndex("boardNum"));
		stopTask.collboardNum = cur.getInt(cur.getColumnIndex("collboardNum"));
		// subwaySendType is the only column read after an existence check. When it is absent, the
		// field keeps whatever value StopTask gives it by default.
		if(cur.getColumnIndex("subwaySendType") > -1)
			stopTask.subwaySendType = cur.getString(cur.getColumnIndex("subwaySendType"));
		return stopTask;
	}

	// 查询用户的独立任务（taskStatus<7），未过期的按overTime升序在前，已过期的在后
	synchronized public static ArrayList<StopTask> queryStopTask(String userName, long currentTime) {
		// Lists a user's standalone tasks with taskStatus below 7. Unexpired tasks come first,
		// sorted by overTime ascending, and expired ones follow. Example with currentTime 1000 and
		// overTime values 1500, 1200 and 800: the result is 1200, 1500, then 800.
		ArrayList<StopTask> list = new ArrayList<StopTask>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "userName", "taskStationId", "myId", "stationName", "adcode",
					"collType", "taskStatus", "lineNum", "collLineNum", "remark", "x", "y", "price", "addPrice",
					"grabTime", "overTime", "priority", "uploadMessage", "uploadProgress", "p_id", "task_type",
					"new_price", "task_style", "subwayLine", "exitsAll", "subwaySendType", "locationTypes", "boardNum", "collboardNum", "stopTaskVersion"};
			String[] selectionArgs = new String[] { userName };
			// currentTime is joined into the SQL as a number literal, while userName goes through
			// a bound argument. The condition keeps rows whose overTime is strictly greater than
			// currentTime.
			Cursor cursor = database.query(TABLE_STOP_TASK, columns,
					"userName = ? and  (p_id = 0 or p_id IS NULL) and taskStatus<7 and " + currentTime + "<overTime",
					selectionArgs, null, null, "overTime asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					StopTask stopTask = getStopTask(cursor);
					// A task with task_style 1 is also checked for any of its boards with
					// subwayInfoType 0, and the search stops setting the flag once it is true.
					boolean checkSubway = stopTask.taskStyle == 1;
					// Calls queryStopBoard once for each unexpired task. That call takes the same
					// class lock again, which is allowed because the lock is reentrant, and it
					// opens and closes through DBHelper by itself. finished_num counts the task's
					// boards whose boardStatus is 1, so a task with 5 boards, 3 of them at status
					// 1, gets finished_num 3.
					for (StopBoard stopBoard : queryStopBoard(stopTask.id)) {
						if (stopBoard.boardStatus == 1) {
							stopTask.finished_num++;
						}
						if (checkSubway && !stopTask.haveBaseSubway && stopBoard.subwayInfoType == 0) {
							stopTask.haveBaseSubway = true;
						}
					}
					list.add(stopTask);
				}
				cursor.close();
			}
			// This condition is the exact complement of the first on overTime (>= versus <), so
			// each matching task appears in exactly one of the two lists. No order is given, so
			// expired tasks come in whatever order SQLite returns them.
			Cursor expiredCursor = database.query(TABLE_STOP_TASK, columns,
					"userName = ? and  (p_id = 0 or p_id IS NULL) and taskStatus<7 and " + currentTime + ">=overTime",
					selectionArgs, null, null, null);
			if (expiredCursor != null) {
				while (expiredCursor.moveToNext()) {
					// Expired tasks are added without the board scan, so finished_num and
					// haveBaseSubway are not computed for them.
					list.add(getStopTask(expiredCursor));
				}
				expiredCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 查询用户taskStatus>6的任务
	synchronized public static ArrayList<StopTask> queryUnLockStopTask(String userName) {
		// Returns every task of the user with taskStatus above 6. Unlike queryStopTask there is no
		// p_id filter, so package children match too, and there is no overTime filter or ordering.
		ArrayList<StopTask> list = new ArrayList<StopTask>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "userName", "taskStationId", "myId", "stationName", "adcode",
					"collType", "taskStatus", "lineNum", "collLineNum", "remark", "x", "y", "price", "addPrice",
					"grabTime", "overTime", "priority", "uploadMessage", "uploadProgress", "p_id", "task_type",
					"new_price", "task_style", "subwayLine", "exitsAll", "subwaySendType", "locationTypes", "boardNum", "collboardNum", "stopTaskVersion"};
			Cursor cursor = database.query(TABLE_STOP_TASK, columns, "userName = ? and taskStatus>6 ",
					new String[] { userName }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getStopTask(cursor));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据任务状态查询一条任务信息 taskStatus in(2,3)
	synchronized public static StopTask queryStopTaskByStatus(String userName) {
		// Returns one task of the user whose status is 2 or 3, or null when there is none, when
		// the database is closed, or on an exception.
		StopTask stopTask = null;
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return stopTask;
			// The status is sorted ascending and limited to one row, so a status-2 task is chosen
			// over a status-3 task. For example, with rows of status 3 and 2, the status-2 row is
			// returned.
			Cursor cursor = database.rawQuery("select * from stop_task where userName=?"
					+ " and taskStatus in(2,3)" + " order by taskStatus asc limit 0,1", new String[] { userName });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					stopTask = getStopTask(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return stopTask;
	}

	// 根据taskStationId查询任务
	synchronized public static StopTask queryStopTask(int taskStationId) {
		// Finds a task by its taskStationId value, not by the local id. If several rows share that
		// value, the loop overwrites stopTask on each row, so the last row the cursor yields is
		// returned.
		StopTask stopTask = null;
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return stopTask;
			String[] columns = new String[] { "id", "userName", "taskStationId", "myId", "stationName", "adcode",
					"collType", "taskStatus", "lineNum", "collLineNum", "remark", "x", "y", "price", "addPrice",
					"grabTime", "overTime", "priority", "uploadMessage", "uploadProgress", "p_id", "task_type",
					"new_price", "task_style", "subwayLine", "exitsAll", "subwaySendType", "locationTypes", "boardNum", "collboardNum", "stopTaskVersion"};
			Cursor cursor = database.query(TABLE_STOP_TASK, columns, "taskStationId = ? ",
					new String[] { taskStationId + "" }, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					stopTask = getStopTask(cursor);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return stopTask;
	}

	// 根据id查询
	synchronized public static StopTask queryStopTaskById(int id) {
		// Looks up a task by its primary key and returns null if it is not found. At most one row
		// can match.
		StopTask stopTask = null;
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return stopTask;
			String[] columns = new String[] { "id", "userName", "taskStationId", "myId", "stationName", "adcode",
					"collType", "taskStatus", "lineNum", "collLineNum", "remark", "x", "y", "price", "addPrice",
					"grabTime", "overTime", "priority", "uploadMessage", "uploadProgress", "p_id", "task_type",
					"new_price", "task_style", "subwayLine", "exitsAll", "subwaySendType", "locationTypes", "boardNum", "collboardNum", "stopTaskVersion"};
			// Uses select *, so the column array built above is not used here. getStopTask still
			// works because it looks up columns by name.
			Cursor cursor = database.rawQuery("select * from stop_task where id = ?", new String[] { id + "" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					stopTask = getStopTask(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return stopTask;
	}

	/******************** boardTask ***********************/
	public static final String TABLE_STOP_BOARD = "stop_board";
	/**
	 * Schema for the boards (lines) of a stop task. stopTaskId links to stop_task.id. stationId
	 * and newStopBoardId are text keys used by other lookups and deletes. currentStationX and
	 * currentStationY hold encoded coordinate strings.
	 */
	public static String createStopBoardTableSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_STOP_BOARD
			+ " (id INTEGER PRIMARY KEY autoincrement ,      stopTaskId INTEGER ,      "
			+ "taskLineId INTEGER ,        lineType INTEGER ,        stationId VARCHAR(30) ,  "
			+ "      lineName VARCHAR(30) ,         keyName VARCHAR(30) ,    nextStopName VARCHAR(30) ,   "
			+ "firstStopName VARCHAR(30) ,   mustColl VARCHAR(20) ,   newStopBoardId VARCHAR(20) ,    "
			+ "lastStopName VARCHAR(30) ,          remark VARCHAR(100) ,       isCollect INTEGER ,     "
			+ "boardStatus INTEGER , currentStationX VARCHAR(30) , currentStationY VARCHAR(30) ,     "
			+ "stationName VARCHAR(30) ,  subwayInfoType INTEGER);";

	/**
	 * Maps every stop_board column except id. updateStopBoard relies on this to overwrite the
	 * whole row by id.
	 */
	public static ContentValues getStopBoardValues(StopBoard stopBoard) {
		ContentValues values = new ContentValues();
		values.put("stopTaskId", stopBoard.stopTaskId);
		values.put("taskLineId", stopBoard.taskLineId);
		values.put("lineType", stopBoard.lineType);
		values.put("lineName", stopBoard.lineName);
		values.put("keyName", stopBoard.keyName);
		values.put("nextStopName", stopBoard.nextStopName);
		values.put("firstStopName", stopBoard.firstStopName);
		values.put("lastStopName", stopBoard.lastStopName);
		values.put("remark", stopBoard.remark);
		values.put("isCollect", stopBoard.isCollect);
		values.put("boardStatus", stopBoard.boardStatus);
		// Same encoding as the task coordinates. The query methods below decode and parse these
		// columns at cursor indexes 12 and 13.
		values.put("currentStationX", PublicUtil.encode("" + stopBoard.currentStationX));
		values.put("currentStationY", PublicUtil.encode("" + stopBoard.currentStationY));
		values.put("stationName", stopBoard.stationName);
		values.put("subwayInfoType", stopBoard.subwayInfoType);
		values.put("stationId", stopBoard.stationId);
		values.put("mustColl", stopBoard.mustColl);
		values.put("newStopBoardId", stopBoard.newStopBoardId);

		return values;
	}

	// 插入一个点
	synchronized public static boolean insertStopBoard(StopBoard stopBoard) {
		// Inserts one board, writes the new rowid into stopBoard.id, and returns true only for a
		// positive id. It writes no error_log entry.
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			stopBoard.id = (int) database.insert(TABLE_STOP_BOARD, null, getStopBoardValues(stopBoard));
			if (stopBoard.id > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// 批量存储站点
	synchronized public static boolean insertStationList(List<Station> list) {
		// A null or empty list returns false before the database is opened, so an empty batch
		// counts as a failure, not a success.
		if (list == null || list.size() == 0) {
			return false;
		}
		SQLiteDatabase database = null;
		boolean rs = true;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen()) {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
						"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStationList\n事件：数据库为null或者数据库打开失败\n");
				return false;
			}
			// All inserts share one transaction, so the batch is all or nothing. The commit
			// happens only when setTransactionSuccessful runs before endTransaction.
			database.beginTransaction();
			for (int i = 0, count = list.size(); i < count; i++) {
				Station stopBoard = list.get(i);
				stopBoard.id = (int) database.insert(TABLE_STATION_TASK, null, getStation(stopBoard));
				Log.d("test_message", stopBoard.id + "");
				// The first failed insert stops the loop and leaves the transaction unmarked.
				// endTransaction in finally then rolls back the rows already inserted in this
				// batch.
				if (stopBoard.id <= 0) {
					rs = false;
					NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
							"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStationList\n事件：stopBoard.id小于0，存储失败\n");
					break;
				}
			}
			// The batch is marked as successful only when rs is still true after every insert. An
			// exception skips this line because it jumps straight to the catch.
			if (rs) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.i("Test", "批量保存失败" + e.getMessage());
			e.printStackTrace();
			NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
					"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStationList\n事件：DB插入数据异常\n" + e.getMessage());
			rs = false;
		} finally {
			// endTransaction is called only when the database is open. This also covers the case
			// where the open failed and beginTransaction never ran, because the method returned
			// before it.
			if (database != null && database.isOpen()) {
				database.endTransaction();
			}
			closeSqliteDB(database);
		}
		return rs;
	}

	// 批量存储公交点
	synchronized public static boolean insertStopBoardList(List<StopBoard> list) {
		// Same all-or-nothing batch as insertStationList, for stop_board rows. Each board gets its
		// new id written back in list order.
		if (list == null || list.size() == 0) {
			return false;
		}
		SQLiteDatabase database = null;
		boolean rs = true;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen()) {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
						"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStopBoardList\n事件：数据库为null或者数据库打开失败\n");
				return false;
			}
			// The transaction lets a failure at item i roll back items 0 to i-1 as well. For
			// example, with three boards where the third insert fails, no board rows remain.
			database.beginTransaction();
			for (int i = 0, count = list.size(); i < count; i++) {
				StopBoard stopBoard = list.get(i);
				stopBoard.id = (int) database.insert(TABLE_STOP_BOARD, null, getStopBoardValues(stopBoard));
				Log.d("test_message", stopBoard.id + "");
				if (stopBoard.id <= 0) {
					rs = false;
					NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
							"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStopBoardList\n事件：stopBoard.id小于0，存储失败\n");
					break;
				}
			}
			if (rs) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.i("Test", "批量保存失败" + e.getMessage());
			e.printStackTrace();
			NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
					"时间：" + PublicUtil.getNowTime() + "\n类：DBManager\n方法：insertStopBoardList\n事件：DB插入数据异常\n" + e.getMessage());
			rs = false;
		} finally {
			if (database != null && database.isOpen()) {
				database.endTransaction();
			}
			closeSqliteDB(database);
		}
		return rs;
	}

	// deleteStopBoard
	synchronized public static boolean deleteStopBoard(int stopTaskId) {
		// Removes every board whose stopTaskId matches, which can be many rows. Returns false when
		// none matched, including for a task that had no boards.
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_BOARD, "stopTaskId = ?", new String[] { stopTaskId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Removes the single board with this primary key.
	 */
	synchronized public static boolean deleteStopBoardById(int id) {
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_BOARD, "id = ?", new String[] { id + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// 根据stationId删除stopBoard
	synchronized public static boolean deleteStopBoardByStationId(String stationId) {
		// Removes all boards with this text stationId. The string concatenation with "" turns a
		// null argument into the text "null", and that is what gets bound.
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_BOARD, "stationId = ?", new String[] { stationId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// 根据boardId删除站点
	synchronized public static boolean deleteStationByBoardId(String boardId) {
		// Removes station rows by their boardId text. This can match more than one row.
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STATION_TASK, "boardId = ?", new String[] { boardId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Removes all station rows of a task. This is the station counterpart of deleteStopBoard.
	 */
	synchronized public static boolean deleteStationStopTaskId(int stopTaskId) {
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STATION_TASK, "stopTaskId = ?", new String[] { stopTaskId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// 根据stationId删除照片
	synchronized public static boolean deleteStationPhotoByStationId(String stationId) {
		// Removes all photos with this stationId, across every photoType.
		SQLiteDatabase database = null;
		boolean rs = false;

		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_PHOTO, "stationId = ?", new String[] { stationId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// update stopBoard
	synchronized public static boolean updateStopBoard(StopBoard stopBoard) {
		// Full-row update of a board by stopBoard.id, using getStopBoardValues. Returns false when
		// no row has that id.
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.update(TABLE_STOP_BOARD, getStopBoardValues(stopBoard), "id = ?",
					new String[] { stopBoard.id + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	// 根据stopTaskId查询站点
	synchronized public static ArrayList<Station> queryStation(int stopTaskId) {
		// Lists a task's stations. If the database is closed it returns an empty list, never null.
		ArrayList<Station> list = null;
		list = new ArrayList<Station>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "boardId", "boardName", "taskBoardId", "mustColl", "x",
					"y", "stationType", "hasStation", "isNew", "frontPhotoState", "reversePhotoState",
					"mustCollectLineNum", "mustCollectLineNumOver", "collectOver", "remark" };
			Cursor cur = database.query(TABLE_STATION_TASK, columns, "stopTaskId = ? ",
					new String[] { stopTaskId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					Station station = new Station();
					// Columns are read by position, so indexes 0 to 16 must match the order of the
					// columns array above. Inserting a name in the middle of that array shifts
					// every later field.
					station.id = cur.getInt(0);
					station.stopTaskId = cur.getInt(1);
					station.boardId = cur.getString(2);
					station.boardName = cur.getString(3);
					station.taskBoardId = cur.getInt(4);
					station.mustColl = cur.getString(5);
					station.x = cur.getString(6);
					station.y = cur.getString(7);
					station.stationType = cur.getString(8);
					station.hasStation = cur.getInt(9);
					station.isNew = cur.getString(10);
					station.frontPhotoState = cur.getInt(11);
					station.reversePhotoState = cur.getInt(12);
					station.mustCollectLineNum = cur.getInt(13);
					station.mustCollectLineNumOver = cur.getInt(14);
					station.collectOver = cur.getInt(15);
					station.remark = cur.getString(16);
					list.add(station);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the rows read so far are discarded, so the caller gets an empty list
			// instead of a partial one.
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据boardId 查询点
	synchronized public static ArrayList<Station> queryStation(String boardId) {
		// Lists stations that share a boardId. This reads the same positions as queryStation(int),
		// but the projection stops at collectOver.
		ArrayList<Station> list = null;
		list = new ArrayList<Station>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			// remark is not in this projection, so stations returned here keep Station's default
			// remark.
			String[] columns = new String[] { "id", "stopTaskId", "boardId", "boardName", "taskBoardId", "mustColl", "x",
					"y", "stationType", "hasStation", "isNew", "frontPhotoState", "reversePhotoState",
					"mustCollectLineNum", "mustCollectLineNumOver", "collectOver" };
			Cursor cur = database.query(TABLE_STATION_TASK, columns, "boardId = ? ", new String[] { boardId + "" },
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					Station station = new Station();
					station.id = cur.getInt(0);
					station.stopTaskId = cur.getInt(1);
					station.boardId = cur.getString(2);
					station.boardName = cur.getString(3);
					station.taskBoardId = cur.getInt(4);
					station.mustColl = cur.getString(5);
					station.x = cur.getString(6);
					station.y = cur.getString(7);
					station.stationType = cur.getString(8);
					station.hasStation = cur.getInt(9);
					station.isNew = cur.getString(10);
					station.frontPhotoState = cur.getInt(11);
					station.reversePhotoState = cur.getInt(12);
					station.mustCollectLineNum = cur.getInt(13);
					station.mustCollectLineNumOver = cur.getInt(14);
					station.collectOver = cur.getInt(15);
					list.add(station);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * Lists every board of a task with no ordering, reading 19 columns by position. queryStopTask
	 * calls it to count finished boards for each task.
	 */
	synchronized public static ArrayList<StopBoard> queryStopBoard(int stopTaskId) {
		ArrayList<StopBoard> list = null;
		list = new ArrayList<StopBoard>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "taskLineId", "lineType", "lineName", "keyName",
					"nextStopName", "firstStopName", "lastStopName", "remark", "isCollect", "boardStatus",
					"currentStationX", "currentStationY", "stationName", "subwayInfoType", "stationId", "mustColl",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_BOARD, columns, "stopTaskId = ? ", new String[] { stopTaskId + "" },
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopBoard stopBoard = new StopBoard();
					stopBoard.id = cur.getInt(0);
					stopBoard.stopTaskId = cur.getInt(1);
					stopBoard.taskLineId = cur.getInt(2);
					stopBoard.lineType = cur.getInt(3);
					stopBoard.lineName = cur.getString(4);
					stopBoard.keyName = cur.getString(5);
					stopBoard.nextStopName = cur.getString(6);
					stopBoard.firstStopName = cur.getString(7);
					stopBoard.lastStopName = cur.getString(8);
					stopBoard.remark = cur.getString(9);
					stopBoard.isCollect = cur.getInt(10);
					stopBoard.boardStatus = cur.getInt(11);
					// Position 12 is currentStationX. It is decoded and parsed, which mirrors
					// getStopBoardValues.
					stopBoard.currentStationX = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(12)));
					stopBoard.currentStationY = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(13)));
					stopBoard.stationName = cur.getString(14);
					stopBoard.subwayInfoType = cur.getInt(15);
					stopBoard.stationId = cur.getString(16);
					stopBoard.mustColl = cur.getString(17);
					stopBoard.newStopBoardId = cur.getString(18);
					list.add(stopBoard);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// As in the station queries, an exception empties the list, so a failure looks the
			// same as a task with no boards.
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据taskLineId查询
	synchronized public static ArrayList<StopBoard> queryStopBoardByTaskLineId(int taskLineId) {
		// Same projection and position-based mapping as queryStopBoard, filtered by taskLineId.
		// This can span several tasks.
		ArrayList<StopBoard> list = null;
		list = new ArrayList<StopBoard>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "taskLineId", "lineType", "lineName", "keyName",
					"nextStopName", "firstStopName", "lastStopName", "remark", "isCollect", "boardStatus",
					"currentStationX", "currentStationY", "stationName", "subwayInfoType", "stationId", "mustColl",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_BOARD, columns, "taskLineId = ? ", new String[] { taskLineId + "" },
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopBoard stopBoard = new StopBoard();
					stopBoard.id = cur.getInt(0);
					stopBoard.stopTaskId = cur.getInt(1);
					stopBoard.taskLineId = cur.getInt(2);
					stopBoard.lineType = cur.getInt(3);
					stopBoard.lineName = cur.getString(4);
					stopBoard.keyName = cur.getString(5);
					stopBoard.nextStopName = cur.getString(6);
					stopBoard.firstStopName = cur.getString(7);
					stopBoard.lastStopName = cur.getString(8);
					stopBoard.remark = cur.getString(9);
					stopBoard.isCollect = cur.getInt(10);
					stopBoard.boardStatus = cur.getInt(11);
					stopBoard.currentStationX = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(12)));
					stopBoard.currentStationY = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(13)));
					stopBoard.stationName = cur.getString(14);
					stopBoard.subwayInfoType = cur.getInt(15);
					stopBoard.stationId = cur.getString(16);
					stopBoard.mustColl = cur.getString(17);
					stopBoard.newStopBoardId = cur.getString(18);
					stopBoard.newStopBoardId = cur.getString(18);
					list.add(stopBoard);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据newStopBoardId查询
	synchronized public static ArrayList<StopBoard> queryStopBoardBynewStopBoardId(String newStopBoardId) {
		// Same mapping, matching boards by the text newStopBoardId.
		ArrayList<StopBoard> list = null;
		list = new ArrayList<StopBoard>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "taskLineId", "lineType", "lineName", "keyName",
					"nextStopName", "firstStopName", "lastStopName", "remark", "isCollect", "boardStatus",
					"currentStationX", "currentStationY", "stationName", "subwayInfoType", "stationId", "mustColl",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_BOARD, columns, "newStopBoardId = ? ",
					new String[] { newStopBoardId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopBoard stopBoard = new StopBoard();
					stopBoard.id = cur.getInt(0);
					stopBoard.stopTaskId = cur.getInt(1);
					stopBoard.taskLineId = cur.getInt(2);
					stopBoard.lineType = cur.getInt(3);
					stopBoard.lineName = cur.getString(4);
					stopBoard.keyName = cur.getString(5);
					stopBoard.nextStopName = cur.getString(6);
					stopBoard.firstStopName = cur.getString(7);
					stopBoard.lastStopName = cur.getString(8);
					stopBoard.remark = cur.getString(9);
					stopBoard.isCollect = cur.getInt(10);
					stopBoard.boardStatus = cur.getInt(11);
					stopBoard.currentStationX = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(12)));
					stopBoard.currentStationY = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(13)));
					stopBoard.stationName = cur.getString(14);
					stopBoard.subwayInfoType = cur.getInt(15);
					stopBoard.stationId = cur.getString(16);
					stopBoard.mustColl = cur.getString(17);
					stopBoard.newStopBoardId = cur.getString(18);
					stopBoard.newStopBoardId = cur.getString(18);
					list.add(stopBoard);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据stationId查询
	synchronized public static ArrayList<StopBoard> queryStopBoardByStationid(String stationId) {
		// Same mapping, matching boards by stationId.
		ArrayList<StopBoard> list = null;
		list = new ArrayList<StopBoard>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "taskLineId", "lineType", "lineName", "keyName",
					"nextStopName", "firstStopName", "lastStopName", "remark", "isCollect", "boardStatus",
					"currentStationX", "currentStationY", "stationName", "subwayInfoType", "stationId", "mustColl",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_BOARD, columns, "stationId = ? ",
					new String[] { stationId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopBoard stopBoard = new StopBoard();
					stopBoard.id = cur.getInt(0);
					stopBoard.stopTaskId = cur.getInt(1);
					stopBoard.taskLineId = cur.getInt(2);
					stopBoard.lineType = cur.getInt(3);
					stopBoard.lineName = cur.getString(4);
					stopBoard.keyName = cur.getString(5);
					stopBoard.nextStopName = cur.getString(6);
					stopBoard.firstStopName = cur.getString(7);
					stopBoard.lastStopName = cur.getString(8);
					stopBoard.remark = cur.getString(9);
					stopBoard.isCollect = cur.getInt(10);
					stopBoard.boardStatus = cur.getInt(11);
					stopBoard.currentStationX = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(12)));
					stopBoard.currentStationY = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(13)));
					stopBoard.stationName = cur.getString(14);
					stopBoard.subwayInfoType = cur.getInt(15);
					stopBoard.stationId = cur.getString(16);
					stopBoard.mustColl = cur.getString(17);
					stopBoard.newStopBoardId = cur.getString(18);
					list.add(stopBoard);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据stationId查询
	synchronized public static ArrayList<StopBoard> queryStopBoardByStationID(String stationId) {
		// Runs the same query and mapping as queryStopBoardByStationid, and differs from it only
		// in the letter case of its name.
		ArrayList<StopBoard> list = null;
		list = new ArrayList<StopBoard>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "taskLineId", "lineType", "lineName", "keyName",
					"nextStopName", "firstStopName", "lastStopName", "remark", "isCollect", "boardStatus",
					"currentStationX", "currentStationY", "stationName", "subwayInfoType", "stationId", "mustColl",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_BOARD, columns, "stationId = ? ",
					new String[] { stationId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopBoard stopBoard = new StopBoard();
					stopBoard.id = cur.getInt(0);
					stopBoard.stopTaskId = cur.getInt(1);
					stopBoard.taskLineId = cur.getInt(2);
					stopBoard.lineType = cur.getInt(3);
					stopBoard.lineName = cur.getString(4);
					stopBoard.keyName = cur.getString(5);
					stopBoard.nextStopName = cur.getString(6);
					stopBoard.firstStopName = cur.getString(7);
					stopBoard.lastStopName = cur.getString(8);
					stopBoard.remark = cur.getString(9);
					stopBoard.isCollect = cur.getInt(10);
					stopBoard.boardStatus = cur.getInt(11);
					stopBoard.currentStationX = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(12)));
					stopBoard.currentStationY = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(13)));
					stopBoard.stationName = cur.getString(14);
					stopBoard.subwayInfoType = cur.getInt(15);
					stopBoard.stationId = cur.getString(16);
					stopBoard.mustColl = cur.getString(17);
					stopBoard.newStopBoardId = cur.getString(18);
					list.add(stopBoard);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * Lists a task's boards that have one lineType. insertStopTaskPkg always stores lineType 0 for
	 * package boards, so querying with 0 finds those.
	 */
	synchronized public static ArrayList<StopBoard> queryStopBoard(int stopTaskId, int lineType) {
		ArrayList<StopBoard> list = null;
		list = new ArrayList<StopBoard>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "taskLineId", "lineType", "lineName", "keyName",
					"nextStopName", "firstStopName", "lastStopName", "remark", "isCollect", "boardStatus",
					"currentStationX", "currentStationY", "stationName", "subwayInfoType", "stationId", "mustColl",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_BOARD, columns, "stopTaskId = ? and lineType = ?",
					new String[] { stopTaskId + "", lineType + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopBoard stopBoard = new StopBoard();
					stopBoard.id = cur.getInt(0);
					stopBoard.stopTaskId = cur.getInt(1);
					stopBoard.taskLineId = cur.getInt(2);
					stopBoard.lineType = cur.getInt(3);
					stopBoard.lineName = cur.getString(4);
					stopBoard.keyName = cur.getString(5);
					stopBoard.nextStopName = cur.getString(6);
					stopBoard.firstStopName = cur.getString(7);
					stopBoard.lastStopName = cur.getString(8);
					stopBoard.remark = cur.getString(9);
					stopBoard.isCollect = cur.getInt(10);
					stopBoard.boardStatus = cur.getInt(11);
					stopBoard.currentStationX = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(12)));
					stopBoard.currentStationY = PublicUtil
							.parsentStrToDouble(PublicUtil.decode(cur.getString(13)));
					stopBoard.stationName = cur.getString(14);
					stopBoard.subwayInfoType = cur.getInt(15);
					stopBoard.stationId = cur.getString(16);
					stopBoard.mustColl = cur.getString(17);
					stopBoard.newStopBoardId = cur.getString(18);
					list.add(stopBoard);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/******************** photo ***********************/
	public static final String TABLE_STOP_PHOTO = "stop_photo";
	/**
	 * Schema for photos. A photo can be linked to a task (stopTaskId), a board (stopBoardId), a
	 * station (stationId), a new board (newStopBoardId) and a departure (departId). crc holds an
	 * encoded checksum of the file name.
	 */
	public static String createStopPhotoTableSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_STOP_PHOTO
			+ " (id INTEGER PRIMARY KEY autoincrement ,  stopTaskId INTEGER , stopBoardId INTEGER ,   "
			+ "photoType INTEGER ,    fileName VARCHAR(100) ,        path VARCHAR(100) ,          "
			+ " x VARCHAR(30) ,           y VARCHAR(30) ,   stationId VARCHAR(20) ,   newStopBoardId VARCHAR(20) ,   "
			+ " accuracy INTEGER , orientation INTEGER ,       angle INTEGER ,        "
			+ "time INTEGER ," + "crc varchar(20)," + "    lineName VARCHAR(30)," + "    departId INTEGER);";

	/**
	 * Besides building the row, this sets stopPhoto.crc on the passed object, so insertStopPhoto
	 * and updateStopPhoto both refresh the in-memory checksum from the current fileName.
	 */
	private static ContentValues getStopPhotoValues(StationPhoto stopPhoto) {
		ContentValues values = new ContentValues();
		values.put("stopTaskId", stopPhoto.stopTaskId);
		values.put("stopBoardId", stopPhoto.stopBoardId);
		values.put("stationId", stopPhoto.stationId);
		values.put("photoType", stopPhoto.photoType);
		values.put("fileName", stopPhoto.fileName);
		values.put("path", stopPhoto.path);
		values.put("x", PublicUtil.encode("" + stopPhoto.x));
		values.put("y", PublicUtil.encode("" + stopPhoto.y));
		values.put("accuracy", stopPhoto.accuracy);
		values.put("orientation", stopPhoto.orientation);
		values.put("angle", stopPhoto.angle);
		values.put("time", stopPhoto.time);
		// The checksum comes from fileName, not from the file contents, so renaming a photo
		// changes the crc on the next insert or update.
		stopPhoto.crc = CRC.getCRC32(stopPhoto.fileName);
		values.put("crc", StringUtils.encode(stopPhoto.crc));
		values.put("lineName", stopPhoto.lineName);
		values.put("departId", stopPhoto.departId);
		values.put("newStopBoardId", stopPhoto.newStopBoardId);
		return values;
	}

	/**
	 * Inserts one photo and writes its new id into stopPhoto.id. The database calls are in
	 * try/finally. The failure note is written only after the database has been closed.
	 */
	synchronized public static boolean insertStopPhoto(StationPhoto stopPhoto) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database != null && database.isOpen()) {
				stopPhoto.id = (int) database.insert(TABLE_STOP_PHOTO, null, getStopPhotoValues(stopPhoto));
				if (stopPhoto.id > 0) {
					rs = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		// When the insert fails and app is set, a note is written into a folder named after the
		// current task's userName, taskStationId and myId, which StationPrefUtils reads from app.
		if (!rs && app != null) {
			StopTask currentTask = StationPrefUtils.getCurrentTask(app);
			NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + currentTask.userName + "_"
					+ currentTask.taskStationId + "_" + currentTask.myId, "note", "照片保存失败");
		}
		return rs;
	}

	/**
	 * Removes every photo of a task, of all photo types.
	 */
	synchronized public static boolean deleteStopPhotoByStopTaskId(int stopTastId) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_PHOTO, "stopTaskId = ?", new String[] { stopTastId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Removes one photo by primary key. deleteStopPhotoByPhotoId runs the same delete.
	 */
	synchronized public static boolean deleteStopPhotoById(int id) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_PHOTO, "id = ?", new String[] { id + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Removes photos by the integer stopBoardId column. deleteStopPhotoByNewStopBoardId handles
	 * the text newStopBoardId column.
	 */
	synchronized public static boolean deleteStopPhotoByStopBoardId(int stopBoardId) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_PHOTO, "stopBoardId = ?", new String[] { stopBoardId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Matches the text newStopBoardId. Photos that were linked only by stopBoardId are not
	 * touched.
	 */
	synchronized public static boolean deleteStopPhotoByNewStopBoardId(String newStopBoardId) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_PHOTO, "newStopBoardId = ?",
					new String[] { newStopBoardId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Runs the same delete on id as deleteStopPhotoById.
	 */
	synchronized public static boolean deleteStopPhotoByPhotoId(int photoId) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return rs;
			if (database.delete(TABLE_STOP_PHOTO, "id = ?", new String[] { photoId + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Overwrites the whole photo row by id. Because getStopPhotoValues runs again, crc is
	 * recomputed from the current fileName both in the row and on the object.
	 */
	synchronized public static boolean updateStopPhoto(StationPhoto stopPhoto) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen()) {
				return rs;
			}
			if (database.update(TABLE_STOP_PHOTO, getStopPhotoValues(stopPhoto), "id = ?",
					new String[] { stopPhoto.id + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Full-row update of a station by station.id, using getStation. Returns false when no row
	 * matched or the database could not be opened.
	 */
	synchronized public static boolean updateStation(Station station) {
		SQLiteDatabase database = null;
		boolean rs = false;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen()) {
				return rs;
			}
			if (database.update(TABLE_STATION_TASK, getStation(station), "id = ?",
					new String[] { station.id + "" }) > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return rs;
	}

	/**
	 * Maps one photo row by position. It depends on the 17-column order shared by all photo
	 * queries: 0 id through 11 time, 12 crc, 13 lineName, 14 departId, 15 stationId, 16
	 * newStopBoardId.
	 */
	public static StationPhoto getPhoto(Cursor cursor) {
		StationPhoto photo = new StationPhoto();
		photo.id = cursor.getInt(0);
		photo.stopTaskId = cursor.getInt(1);
		photo.stopBoardId = cursor.getInt(2);
		photo.photoType = cursor.getInt(3);
		photo.fileName = cursor.getString(4);
		photo.path = cursor.getString(5);
		photo.x = PublicUtil.parsentStrToDouble(PublicUtil.decode(cursor.getString(6)));
		photo.y = PublicUtil.parsentStrToDouble(PublicUtil.decode(cursor.getString(7)));
		photo.accuracy = cursor.getInt(8);
		photo.orientation = cursor.getInt(9);
		photo.angle = cursor.getInt(10);
		photo.time = cursor.getLong(11);
		photo.crc = StringUtils.decode(cursor.getString(12));
		photo.lineName = cursor.getString(13);
		photo.departId = cursor.getInt(14);
		photo.stationId = cursor.getString(15);
		photo.newStopBoardId = cursor.getString(16);
		return photo;
	}

	/**
	 * 游标中获取全局打车包记录
	 */
	private static StopTask getTaskPKG(Cursor cursor) {
		// Maps a package row into a StopTask by position. This follows the 12-column order used by
		// get_Task_PKG_List and queryTaskPkgById.
		StopTask task = new StopTask();
		task.id = cursor.getInt(0);
		task.userName = cursor.getString(1);
		task.pId = cursor.getInt(2);
		task.pkgName = cursor.getString(3);
		// task_count is read into subNum, although getTaskPkgValues fills that column from
		// stationNum.
		task.subNum = cursor.getInt(4);
		task.remark = cursor.getString(5);
		String x = cursor.getString(6);
		String y = cursor.getString(7);
		// The coordinates are decoded only when the stored text is non-empty. Otherwise task.x and
		// task.y keep StopTask's default values.
		if(!TextUtils.isEmpty(x)){
			task.x = PublicUtil.parsentStrToDouble(PublicUtil.decode(x));
		}
		if(!TextUtils.isEmpty(y)){
			task.y = PublicUtil.parsentStrToDouble(PublicUtil.decode(y));
		}
		task.price = cursor.getDouble(8);
		task.addPrice = cursor.getDouble(9);
		task.grabTime = cursor.getLong(10);
		task.overTime = cursor.getLong(11);
		return task;
	}

	/**
	 * Lists photos of one board id. Unlike the station and board queries, the catch here does not
	 * clear the list, so an exception partway through returns the photos read so far.
	 */
	synchronized public static ArrayList<StationPhoto> queryStopPhotoByStopBoardId(int stopBoardId) {
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stopBoardId = ? ",
					new String[] { stopBoardId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * Lists photos by the text newStopBoardId. The parameter is named stopBoardId, but the filter
	 * is on newStopBoardId.
	 */
	synchronized public static ArrayList<StationPhoto> queryStopPhotoByNewStopBoardId(String stopBoardId) {
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "newStopBoardId = ? ",
					new String[] { stopBoardId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * Lists a task's photos of one photoType. Both values are bound as text and compared by SQLite
	 * against the INTEGER columns.
	 */
	synchronized public static ArrayList<StationPhoto> queryStopPhotoByStopTaskId(int stopTaskId, int phototType) {
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stopTaskId = ? AND photoType = ?",
					new String[] { stopTaskId + "", phototType + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}
	/**
	 * Same as the overload below, but also limited to one photoType.
	 */
	synchronized public static ArrayList<StationPhoto> queryStopPhotoByStationId(String stationId, int phototType) {
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stationId = ? AND photoType = ?",
					new String[] { stationId + "", phototType + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * Lists every photo for a stationId, whatever its type.
	 */
	synchronized public static ArrayList<StationPhoto> queryStopPhotoByStationId(String stationId) {
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stationId = ? ", new String[] { stationId + "" },
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 根据stopTaskId和departId查询photoType为14的照片
	synchronized public static ArrayList<StationPhoto> queryStopDepartPhotoByStopTaskId(int stopTaskId, int departId) {
		// The photoType is fixed at 14 and passed as the bound string "14", so only type-14 photos
		// of this task and departId are returned.
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stopTaskId = ? AND photoType = ? AND departId = ?",
					new String[] { stopTaskId + "", 14 + "", departId + "" }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * Lists every photo of a task in the order SQLite returns them. No sort is given.
	 */
	synchronized public static ArrayList<StationPhoto> queryStopPhotoByStopTaskId(int stopTaskId) {
		ArrayList<StationPhoto> list = null;
		list = new ArrayList<StationPhoto>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stopTaskId = ? ", new String[] { stopTaskId + "" },
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					list.add(photo);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	// 返回该任务最近一张x大于15的照片
	synchronized public static StationPhoto getLastLocationPhoto(int stopTaskId) {
		// Returns the newest photo of a task whose decoded x is above 15, or null when none
		// qualifies or on error. Example: photos with ids 7 (x 0), 6 (x 0) and 5 (x 116.2) return
		// photo 5.
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return null;
			String[] columns = new String[] { "id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x",
					"y", "accuracy", "orientation", "angle", "time", "crc", "lineName", "departId", "stationId",
					"newStopBoardId" };
			Cursor cur = database.query(TABLE_STOP_PHOTO, columns, "stopTaskId = ? ", new String[] { stopTaskId + "" },
					null, null, "id desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					StationPhoto photo = getPhoto(cur);
					// The cursor is closed before this early return. The finally block still runs
					// and closes the database.
					if (photo.x > 15) {
						cur.close();
						return photo;
					}
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return null;
	}

	/**
	 * <全局打车包方法>
	 * 获取全局打车包列表
	 */
	synchronized public static ArrayList<StopTask> get_Task_PKG_List(String userName){
		// Lists a user's packages, with each row mapped through getTaskPKG. An exception clears
		// the list, so the result is empty, not partial.
		ArrayList<StopTask> list = null;
		list = new ArrayList<StopTask>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "user_name", "pkg_id", "pkg_name", "task_count", "remark", "x",
					"y", "price", "add_price", "grab_time", "over_time"};
			Cursor cur = database.query(TABLE_STOP_TASK_PKG, columns, "user_name = ? ", new String[] { userName},
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					StopTask task = getTaskPKG(cur);
					list.add(task);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}

	/**
	 * <全局打车包方法>
	 * 通过id查询Task_PKG
	 */
	synchronized public static StopTask queryTaskPkgById(int id) {
		// Returns the package with this local id, or null. Only the first row is read, and the
		// primary key allows at most one.
		StopTask taskPKG = null;
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return taskPKG;
			String[] columns = new String[] { "id", "user_name", "pkg_id", "pkg_name", "task_count", "remark", "x",
					"y", "price", "add_price", "grab_time", "over_time" };
			Cursor cursor = database.query(TABLE_STOP_TASK_PKG, columns, "id = ? ", new String[]{id + ""}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					taskPKG = getTaskPKG(cursor);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return taskPKG;
	}

	/**
	 * <获取StopTask类的Son_Task>
	 */
	synchronized public static ArrayList<StopTask> queryStopTaskByPkgId(int p_id) {
		// Lists the child tasks of one package by p_id, with no status, user or time filter. Each
		// row goes through the name-based getStopTask.
		ArrayList<StopTask> list = null;
		list = new ArrayList<StopTask>();
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return list;
			String[] columns = new String[] { "id", "userName", "taskStationId", "myId", "stationName", "adcode",
					"collType", "taskStatus", "lineNum", "collLineNum", "remark", "x", "y", "price", "addPrice",
					"grabTime", "overTime", "priority", "uploadMessage", "uploadProgress", "p_id", "task_type",
					"new_price", "task_style", "subwayLine", "exitsAll", "subwaySendType", "locationTypes", "boardNum","collboardNum", "stopTaskVersion"};
			Cursor cursor = database.query(TABLE_STOP_TASK, columns, "p_id = ? ", new String[]{p_id + ""}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					StopTask taskPKG = getStopTask(cursor);
					list.add(taskPKG);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}
		return list;
	}


	/**
	 * 统一修改全局打车包中子任务状态（暂停、待提交）
	 */
	synchronized public static void updateSonTaskStatus(int pkgId, int stationStatus){
		// Moves a package's active children to status 2 or 4 and sets a matching text in
		// uploadMessage. Any other stationStatus returns at once, without opening the database.
		String info = "";
		switch (stationStatus){
			case 2:
				info = "'等待提交'";
				break;
			case 4:
				info = "'暂停'";
				break;
			default:
				return;
		}
		SQLiteDatabase database = null;
		try {
			database = DBHelper.openDatabase();
			if (database == null || !database.isOpen())
				return ;
			// The message is put into the SQL already single-quoted. Only rows with 0 < taskStatus
			// < 6 change. Example: pkgId 9 with status 4 sets every child of package 9 with status
			// 1 to 5 to 4, with message '暂停'.
			String sql = "update stop_task set taskStatus="+stationStatus + " ,uploadMessage="+ info + " where p_id="+pkgId+" and taskStatus > 0 and taskStatus <6";
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(database);
		}

	}



	/**
	 * 获取全局打车包中已经完成的子任务
	 */
	synchronized public static int getCommitedCountByPid(int pkgId){
		// Counts a package's children with taskStatus 6. It returns 0 both when there are none and
		// when the database cannot be opened or the query throws.
		SQLiteDatabase db = null;
		try{
			db = DBHelper.openDatabase();
			if(db != null && db.isOpen()){
				int count = 0;
				// count(*) always yields exactly one row, so the loop reads it once. A package
				// with no children gives 0.
				String sql = "select count(*) " +" from stop_task where " + "p_id = "  + pkgId + "  and taskStatus=6";
				Cursor cursor = db.rawQuery(sql, null);
				if(cursor != null){
					while (cursor.moveToNext()){
						count = cursor.getInt(0);
					}
					cursor.close();
				}
				return count;
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			closeSqliteDB(db);
		}
		return 0;
	}


	/**
	 * Writes a package row, its child tasks and their boards in one transaction. Each child gets
	 * the package id in pId and the package userName, and each board gets its child's new id.
	 * Returns false and rolls everything back if any insert fails or throws.
	 */
	synchronized public static boolean insertStopTaskPkg(StopTask stopTask){
		SQLiteDatabase db = null;
		boolean b = true;
		try {
			db = DBHelper.openDatabase();
			if(db == null || !db.isOpen()){
			 return false;
			}
			// The transaction makes the three levels of inserts one unit, so a failure never
			// leaves a package without its children in the database.
			db.beginTransaction();
			ContentValues taskPkgValues = getTaskPkgValues(stopTask);
			taskPkgValues.keySet().iterator();
			stopTask.id = (int) db.insert(TABLE_STOP_TASK_PKG,null,taskPkgValues);
			if(stopTask.id <= 0){
				b = false;
			}else{
				for(StopTask tempStopTask:stopTask.subList){
					// The package's new id becomes each child's p_id. This is the link that
					// queryStopTaskByPkgId, updateSonTaskStatus and delete_task_PKG use.
					tempStopTask.pId = stopTask.id;
					tempStopTask.userName = stopTask.userName;
					tempStopTask.id = (int) db.insert(TABLE_STOP_TASK,null,getStopTaskValues(tempStopTask));
					if(tempStopTask.id < 1){
						b = false;
						break;
					}else{
						List<StopBoard> lineList = tempStopTask.lineList;
						if(lineList != null){
							for(StopBoard stopBoard:lineList){
								stopBoard.stopTaskId = tempStopTask.id;
								// Every board inserted through a package is given lineType 0,
								// overwriting any value it had.
								stopBoard.lineType = 0;
								stopBoard.id = (int) db.insert(TABLE_STOP_BOARD,null,getStopBoardValues(stopBoard));
								// This break leaves only the board loop. The child loop goes on
								// inserting, but b stays false, so the transaction is still not
								// committed.
								if(stopBoard.id < 1){
									b = false;
									break;
								}
							}
						}
					}
				}
				// After any failure the package object's id is reset to 0, because the row it
				// named is about to be rolled back.
				if(!b){
					stopTask.id = 0;
				}
			}
			if(b){
				db.setTransactionSuccessful();
			}
		}catch (Exception e){
			b = false;
			e.printStackTrace();
		}finally {
			// endTransaction runs only when the database is open, and it commits only if
			// setTransactionSuccessful was reached with b true.
			if(db != null && db.isOpen()){
				db.endTransaction();
			}
			closeSqliteDB(db);
		}
		return b;
	}

	/**
	 * 删除global_task_pkg
	 */
	synchronized public static void delete_task_PKG(List<Integer> pkgs){
		// For each id, deletes the package row and then all stop_task rows whose p_id matches. The
		// deletes run one by one without a transaction, so an exception stops the loop and leaves
		// the earlier deletes in place.
		SQLiteDatabase db = null;
		try {
			db = DBHelper.openDatabase();
			if(db == null || !db.isOpen()){
				return;
			}

			// Each element is unboxed to int, and the id is joined into the SQL as a number.
			for(int id : pkgs){
				//删除全局打车包
				String sql = "delete from stop_task_pkg where id =" + id;
				db.execSQL(sql);
				//删除统筹任务
				sql = "delete from stop_task where p_id =" + id;
				db.execSQL(sql);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			closeSqliteDB(db);
		}
	}

	/**
	 * Deletes only the package row with stopTask.id. Its child stop_task rows stay, still pointing
	 * to the removed id.
	 */
	synchronized public static void delete_task_PKG(StopTask stopTask){
		SQLiteDatabase db = null;
		try {
			db = DBHelper.openDatabase();
			if(db == null || !db.isOpen()){
				return;
			}
				//删除全局打车包
				String sql = "delete from stop_task_pkg where id =" + stopTask.id;
				db.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			closeSqliteDB(db);
		}

	}


	public static final String TABLE_STOP_DEPART = "stop_depart";
	/**
	 * Schema for departure points: each row links to a stop task and stores its details as one
	 * TEXT value in info.
	 */
	public static String createTableDepartSQL = "create table if not exists " + TABLE_STOP_DEPART
			+ "(" + "id INTEGER PRIMARY KEY autoincrement , "
			+ "stopTaskId INTEGER," + "       " + "info TEXT);";


	/**
	 * Inserts a departure and writes the new rowid into it through setId. Returns true only for a
	 * positive id.
	 */
	synchronized public static boolean addDepart(Depart depart) {
		boolean rs = false;
		SQLiteDatabase db = null;
		try {
			db = DBHelper.openDatabase();
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("stopTaskId", depart.getStopTaskId());
				values.put("info", depart.getInfo());
				depart.setId((int) db.insert(TABLE_STOP_DEPART, null, values));
				if (depart.getId() > 0) {
					rs = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(db);
		}
		return rs;
	}


	/**
	 * 更改出发点
	 */
	synchronized public static boolean updateDepart(Depart depart) {
		// Rewrites both stopTaskId and info of the departure row whose id matches depart.getId().
		boolean rs = false;
		SQLiteDatabase db = null;
		try {
			db = DBHelper.openDatabase();
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("stopTaskId", depart.getStopTaskId());
				values.put("info", depart.getInfo());
				long result = db.update(TABLE_STOP_DEPART, values, "id = ?", new String[] { depart.getId() + "" });
				if (result > 0) {
					rs = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(db);
		}
		return rs;
	}

	/**
	 * 查询出发点
	 */
	synchronized public static ArrayList<Depart> queryDepartByStopTaskId(int stopTaskId) {
		// Lists a task's departures. When the database is closed it returns an empty list, and an
		// exception also clears the list.
		ArrayList<Depart> list = new ArrayList<Depart>();
		SQLiteDatabase db = null;
		try {
			db = DBHelper.openDatabase();
			if (db != null && db.isOpen()) {
				String[] columns = new String[] {"id", "stopTaskId", "info" };
				Cursor cursor = db.query(TABLE_STOP_DEPART, columns, "stopTaskId = ? ",
						new String[] { stopTaskId + "" }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Depart depart = new Depart();
						depart.setId(cursor.getInt(0));
						depart.setStopTaskId(cursor.getInt(1));
						depart.setInfo(cursor.getString(2));
						list.add(depart);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		} finally {
			closeSqliteDB(db);
		}
		return list;
	}

	/**
	 * 删除出发点
	 */
	synchronized public static boolean deleteDepartById(int id) {
		// Removes one departure by id. Photos that refer to it through departId are not touched.
		SQLiteDatabase db = null;
		boolean rs = false;
		try {
			db = DBHelper.openDatabase();
			if (db == null || !db.isOpen())
				return rs;
			long result = db.delete(TABLE_STOP_DEPART, "id = ?", new String[] { id + "" });
			if (result > 0) {
				rs = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSqliteDB(db);
		}
		return rs;
	}

	/**
	 * The db argument is not used. Closing always goes through DBHelper.closeDatabase, which is
	 * why callers can pass null when the open failed.
	 */
	private static void closeSqliteDB(SQLiteDatabase db) {
		DBHelper.closeDatabase();
	}

}
