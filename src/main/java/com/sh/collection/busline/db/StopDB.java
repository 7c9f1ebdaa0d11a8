/*
 * Reads the stop table for one username, bus line and my_id combination: one method gathers
 * picture paths, the other checks for a task start stop. Each call opens and closes its own
 * database through DBHelper. Exceptions are swallowed and the value built so far is returned.
 */
package com.sh.collection.busline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StopDB {
	private DBHelper dataBaseHelper;

	public StopDB(Context context) {
		dataBaseHelper = new DBHelper(context);
	}

	/**
	 * 获取指定用户名、线路ID和myId的站点图片路径
	 */
	public List<String> getPicsByLineIdMyId(String userName, String taskId, String myId) {
		SQLiteDatabase db = null;
		Cursor cs = null;
		List<String> picsList = new ArrayList<String>();
		try {
			db = dataBaseHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				// The taskId argument is matched against the busline_id column.
				cs = db.rawQuery("select * from stop where username=? and busline_id=? and my_id=?",
						new String[] { userName, taskId, myId });
			}
			while (cs != null && cs.moveToNext()) {
				// Every matching row adds all four path columns in order, nulls included, so two
				// rows yield eight entries.
				picsList.add(cs.getString(cs.getColumnIndex("pic_path1")));
				picsList.add(cs.getString(cs.getColumnIndex("pic_path2")));
				picsList.add(cs.getString(cs.getColumnIndex("pic_path3")));
				picsList.add(cs.getString(cs.getColumnIndex("pic_path4")));
			}
			cs.close();
		} catch (Exception e) {

		} finally {

			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return picsList;
	}

	/** 是否存在起始站点 */
	public boolean isExistStartStop(String userName, String taskId, String myId) {
		String sql = "select * from stop where username=? and busline_id=? and my_id=? and isTaskStartStop=1";
		SQLiteDatabase db = null;
		Cursor cs = null;
		boolean isExist = false;
		try {
			db = dataBaseHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				cs = db.rawQuery(sql, new String[] { userName, taskId, myId });
			}
			// Only whether a first row exists matters. Several start stops still give true.
			if (cs == null || !cs.moveToNext()) {
				isExist = false;
			} else {
				isExist = true;
			}
			cs.close();
		} catch (Exception e) {

		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return isExist;
	}

}
