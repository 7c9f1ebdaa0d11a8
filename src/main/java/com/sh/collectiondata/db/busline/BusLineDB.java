/*
 * Writes bus line collection records into the busline table of the shared SQLite database that
 * DBHelper provides. One method inserts a list of Busline objects row by row. The other two update
 * rows by their id column: one marks a set of ids with a fixed overtime value, and the other
 * rewrites several columns from each Busline. Each method opens the writable database, prints and
 * swallows any exception, and closes the database in its finally block, so callers get no result
 * or error signal.
 */
package com.sh.collectiondata.db.busline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.bean.Busline;

import java.util.ArrayList;
import java.util.List;

public class BusLineDB {
	private DBHelper dataBaseHelper;

	public BusLineDB() {
		dataBaseHelper = DBHelper.getInstance();
	}

	/**
	 * Inserts one busline row per element, with the given username stored on every row; a null or
	 * empty list returns before the database is opened. Rows go in one at a time without a
	 * transaction, so a failure part way through leaves the earlier rows in place.
	 */
	public void addBusLineList(String username, List<Busline> buslineList) {
		if (buslineList == null || buslineList.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				for (Busline busline : buslineList) {
					ContentValues values = new ContentValues();
					values.put("username", username);
					values.put("busline_id", busline.buslineId);
					values.put("busline_name", busline.buslineName);
					values.put("adcode", busline.adcode);
					values.put("start_stop", busline.startStopName);
					values.put("start_time", busline.startStopTime);
					values.put("end_stop", busline.endStopName);
					values.put("end_time", busline.endStopTime);
					values.put("mileage", busline.totalMileage);
					values.put("price", busline.price);
					values.put("nearest_stop", busline.nearestStopName);
					values.put("nearest_stop_range", busline.nearestStopRange);
					values.put("stop_num", busline.stopNum);
					values.put("overtime", busline.overtime);

					values.put("locus_filepath",busline.locus_filepath);
					values.put("locus_upload_filepath",busline.locus_upload_filepath);
					values.put("img_path",busline.img_path );
					values.put("task_type", busline.task_type);
					values.put("my_id", busline.myId);
					values.put("submit_status", busline.submit_status);
					values.put("next_stop_name", busline.nextStopName);
					values.put("is_loop", busline.isLoop);
					values.put("busline_type", busline.buslineType);

					values.put("predictPrice", busline.predictPrice);
					values.put("orgTotalMileage", busline.orgTotalMileage);
					values.put("orgStopNum", busline.orgStopNum);

					db.insert("busline", null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Sets overtime to 1000 on every busline row whose id is in the list, binding each id as a
	 * parameter rather than writing it into the SQL text.
	 */
	public void updateBuslineListInable(List<String> listInvalidId) {
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				StringBuffer sqlBuffer = new StringBuffer("update busline");
				sqlBuffer.append(" set overtime=1000");
				sqlBuffer.append(" where id in(");
				int listSize=listInvalidId.size();
				// Builds one placeholder per id, separated by commas; for three ids the clause
				// becomes "where id in(?,?,?)".
				for (int i = 0; i < listSize; i++) {
					sqlBuffer.append("?");
					if(i < listSize - 1) {
						sqlBuffer.append(",");
					}
				}
				sqlBuffer.append(")");
				String sql = sqlBuffer.toString();
				db.execSQL(sql, listInvalidId.toArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 更新线路的overtime、预估票价、原站点数、原里程、线路类型和调度原因
	 */
	public void updateBuslineOverTimeAndIsWhole(ArrayList<Busline> listInvalidId) {
		if(listInvalidId == null || listInvalidId.size() == 0) return;
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				// Each Busline issues its own update matched on its id field. The bound values
				// follow the order of the placeholders in the statement, so reordering one
				// requires reordering the other.
				for(Busline bl : listInvalidId) {
					String sql = "update busline set overtime" 
							+ "=?,predictPrice=?"
							+ ", orgStopNum=?,orgTotalMileage=?"
							+ ", busline_type=?"
							+",dispatchReason=?"
							+" where id =?";
					// predictPrice, buslineType and dispatchReason are bound as their
					// String.valueOf text; the other values are bound as they are.
					db.execSQL(sql, new Object[]{bl.overtime, String.valueOf(bl.predictPrice), bl.orgStopNum,
							bl.orgTotalMileage, String.valueOf(bl.buslineType),
							String.valueOf(bl.dispatchReason), bl.id});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.w("sadad", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
