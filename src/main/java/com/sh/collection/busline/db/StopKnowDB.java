/*
 * Inserts a list of Stop objects into stop_known within one transaction, so the batch commits
 * together or not at all. On any exception, including a null list, the stack trace is printed and
 * the transaction ends unmarked, which rolls back its inserts.
 */
package com.sh.collection.busline.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sh.collectiondata.bean.Stop;

import java.util.List;

public class StopKnowDB {
	private DBHelper dataBaseHelper;

	public StopKnowDB(Context context) {
		dataBaseHelper = new DBHelper(context);
	}

	public void addStopKnowList(List<Stop> list) {
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				for (Stop stop : list) {
					// Each Stop supplies buslineId, stopId, stopName and myId, bound in that
					// column order.
					db.execSQL(
							"insert into stop_known (busline_id,stop_id,stop_name,my_id) values(?,?,?,?)",
							new Object[] { stop.buslineId, stop.stopId, stop.stopName, stop.myId });
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

}
