/*
 * Keeps a local SQLite store of bus-line survey work in five tables: bus lines, the sections they
 * are split into, the stops captured in each section, known stops, and per-line intelligence
 * records. The constructor runs a one-time schema pass that creates each missing table or adds one
 * column to a table that already exists. After that, every public method asks the lazily built
 * DBHelper for a database, runs one insert, update, delete or query, and closes it in a finally
 * block. Failures are caught and become 0, -1, an empty list or null. Rows are scoped by username
 * and, for sections and stops, also by busline_id and my_id. Query methods hand their cursor to
 * private mappers that turn each row into a bean.
 */
package com.sh.collection.busline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collection.busline.bean.BuslineIntelligence;
import com.sh.collection.busline.bean.Section;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Stop;

import java.io.File;
import java.util.ArrayList;

/**
 * Callers normally reach it through getInstance, which keeps one shared object, but the
 * constructor is public and each direct call reruns the schema pass.
 */
public class DBManager {
	
	/**
	 * Log tag used by every LogUtil call in this class.
	 */
	private String TAG = "DBManager";
	/**
	 * Created on the first getInstance call; later calls return this same object and only swap its
	 * context.
	 */
	private static DBManager instance;
	/**
	 * Replaced on every later getInstance call, but getDBHelper reads it only while mDbHelper is
	 * still null, so a new context does not change the helper already built.
	 */
	private Context mContext = null;
	/**
	 * Built once on first use and reused. Each method opens its own database from it and closes it
	 * before returning.
	 */
	private DBHelper mDbHelper;
	
	/**
	 * The schema pass runs once per constructed manager. For each table it either executes the
	 * CREATE statement or, when the table already exists, adds one column the table may lack.
	 */
	public DBManager(Context context) {
		mContext = context;
		try {
			// The existence check decides between creating and migrating. A freshly created table
			// already contains my_id, so the column check is needed only on the else branch.
			if (!tabbleIsExist(TABLE_BUSLINE)) {
				LogUtil.i(TAG, "DBManager----->1");
				this.createTable(createBuslineTableSQL);
			} else {
				LogUtil.i(TAG, "DBManager----->2");
				// Only my_id is checked here for an existing busline table. Other columns in
				// createBuslineTableSQL are not added by this pass.
				checkAndAddColumn(TABLE_BUSLINE, "my_id", "varchar(30)");
			}

			if (!tabbleIsExist(TABLE_STOP_KNOWN)) {
				this.createTable(createStopKnownTableSQL);
			} else {
				checkAndAddColumn(TABLE_STOP_KNOWN, "my_id", "varchar(30)");
			}
			

			if (!tabbleIsExist(TABLE_SECTION)) {
				this.createTable(createSectionTableSQL);
			} else {
				checkAndAddColumn(TABLE_SECTION, "my_id", "varchar(30)");
			}

			if (!tabbleIsExist(TABLE_STOP)) {
				this.createTable(createStopTableSQL);
			} else {
				checkAndAddColumn(TABLE_STOP, "my_id", "varchar(30)");
			}

			if (!tabbleIsExist(TABLE_INTELLIGENCE)) {
				this.createTable(createIntelligenceTableSQL);
			} else {
				// The intelligence table is migrated with busline_new_name rather than my_id,
				// because its CREATE statement has no my_id column.
				checkAndAddColumn(TABLE_INTELLIGENCE, "busline_new_name", "varchar(50)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, e.toString());
		}
	}

	/**
	 * Makes sure the database folder under the app root directory exists, then returns the shared
	 * manager.
	 */
	public static DBManager getInstance(Context context) {
		// mkdir creates only the last path segment, and its boolean result is ignored. A missing
		// parent directory leaves the folder uncreated without any error here.
		File path = new File(PublicUtil.getRootDirectory() + "/database");
		if (!path.exists()) {
			try {
				path.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The first call builds the manager and runs the schema pass. Every later call keeps the
		// existing tables as they are and only stores the new context.
		if (instance == null) {
			instance = new DBManager(context);
		} else {
			instance.mContext = context;
		}
		return instance;
	}
	
	/**
	 * Lazy getter for the helper. The context argument matters only on the first call.
	 */
	private DBHelper getDBHelper(Context context) {
		if (null == mDbHelper) {
			mDbHelper = new DBHelper(context);
		}
		return mDbHelper;
	}
	
	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return
	 */
	public boolean tabbleIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen())
				return result;
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ?";
			// The name is bound as a parameter and trimmed, so " busline " matches the table
			// busline.
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			LogUtil.i(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			// The database is closed after every check. The constructor calls this up to five
			// times, and each call opens a new connection.
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 检查表中是否有该字段，有，则不处理，没有，就新增字段
	 * 
	 * @param tableName
	 * @param columnName
	 * @param dataType
	 */
	private void checkAndAddColumn(String tableName, String columnName,
			String dataType) {
		// Adds the column only when checkColumnExists reports it absent, so running the
		// constructor again is harmless. Exceptions from the ALTER TABLE are not caught here and
		// reach the caller's try.
		LogUtil.i(TAG, "checkAndAddColumn-->tableName:" + tableName
				+ " columnName:" + columnName + " dataType:" + dataType);
		if (!checkColumnExists(tableName, columnName)) {
			LogUtil.i(TAG, "checkAndAddColumn-->false");
			insertColumn(tableName, columnName, dataType);
		}
	}

	/**
	 * 在表中新增一个字段
	 * @param tableName
	 * @param columnName
	 * @param dataType
	 * */
	private void insertColumn(String tableName, String columnName,
			String dataType) {
		// Table name, column name and type are joined straight into the ALTER TABLE text, so they
		// must be valid SQL identifiers and types. The constructor passes only constants. Rows
		// already in the table get NULL in the new column.
		SQLiteDatabase db = getDBHelper(mContext).getWritableDatabase();
		if (db.isOpen()) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " " + dataType;
			db.execSQL(sql);
			db.close();
		}
	}

	/**
	 * 检查表中是否存在该字段
	 * 
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	private boolean checkColumnExists(String tableName, String columnName) {
		// Decides by a text search in the table's stored CREATE statement rather than by reading
		// column metadata. It returns false on a closed database or on any exception.
		boolean result = false;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen()) { return result; }
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			// The pattern becomes "%my_id%". In SQL LIKE the underscore matches any single
			// character and the match ignores ASCII case, so any text in the CREATE statement that
			// fits the pattern counts as present, including part of a longer column name.
			cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "checkColumnExists..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Runs one DDL statement and closes the database. An exception from execSQL propagates to the
	 * constructor's try, and the database is not closed on that path.
	 */
	private void createTable(String sql) {
		SQLiteDatabase db = getDBHelper(mContext).getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(sql);
			db.close();
		}
	}
	
	/**
	 * 添加巡检路线
	 * 
	 * @param username
	 * @param busline
	 * @return 如果添加之后的返回值>0，表示成功，否则失败
	 */
	public long addBusline(String username, Busline busline) {
		// Copies the bean's fields into a new busline row. It returns the row id from
		// SQLiteDatabase.insert, which is -1 when the insert fails. It returns 0 when the database
		// is not open or an exception is thrown. The status column is not written, so it stays
		// NULL.
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen()) {
				return 0;
			}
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
			values.put("locus_filepath", busline.locus_filepath);
			values.put("locus_upload_filepath", busline.locus_upload_filepath);
			values.put("img_path", busline.img_path);
			values.put("task_type", busline.task_type);
			// my_id ties the line to its sections and stops, which are filtered by the same value.
			values.put("my_id", busline.myId);
			values.put("submit_status", busline.submit_status);
			values.put("next_stop_name", busline.nextStopName);
			values.put("is_loop", busline.isLoop);
			values.put("busline_type", busline.buslineType);
			values.put("predictPrice", busline.predictPrice);
			values.put("orgStopNum", busline.orgStopNum);
			values.put("orgTotalMileage", busline.orgTotalMileage);
			values.put("endX", busline.endX);
			values.put("endY", busline.endY);
			values.put("dispatchReason", busline.dispatchReason);
			values.put("intervalTime", busline.intervalTime);
			// The row id comes from the autoincrement primary key, so for a successful insert it
			// is the new busline.id.
			return db.insert("busline", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * 更新路段的终止状态---停止经过多少站、路程、终点站
	 * */
	public int updateSectionEnd(
			String userName, 
			String sectionId, 
			int stopNum, 
			double totalMileage, 
			String endStop, 
			long endTimeSection) {
		// Stamps the end of a section: stop count, optional mileage, end stop name and end time.
		// It returns the number of rows updated, or -1 when the database is unavailable or an
		// exception occurs.
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen())
				return -1;
			ContentValues values = new ContentValues();
			values.put("stop_num", stopNum);
			// Passing -1 keeps the stored mileage. For example, (…, 5, -1, "X", t) updates
			// stop_num, end_stop and end_time only. Any other value, including 0, overwrites it.
			if (totalMileage != -1) {
				values.put("mileage", totalMileage);
			}
			values.put("end_stop", endStop);
			values.put("end_time", endTimeSection);
			// The row is matched by username and primary key id. Because id is unique, the result
			// is 0 or 1.
			int result = db.update(TABLE_SECTION,
					values,
					"username = ? and id = ?",
					new String[] { userName, sectionId });
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return -1;
	}

	/**
	 * 删除一个路段及其中的点
	 * @param userName 用户名
	 * @param buslineId 路线ID
	 * @param sectionId 路段ID
	 * @param myId 任务唯一标识
	 * @return 删除结果，大于0表示成功，否则失败
	 */
	public int deleteSectionBySectionId(String userName, String buslineId,
			String sectionId, String myId) {
		// Deletes the section's stops first and then the section row, using the same four
		// arguments. In the stop table the third value is matched against section_id; in the
		// section table it is matched against id.
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen())
				return 0;
			String[] whereArgs = { userName, buslineId, sectionId, myId };
			// The number of deleted stops is dropped. Only the section delete count is returned,
			// so a result of 0 can still mean stops were removed. The two deletes are not in a
			// transaction.
			db.delete("stop",
					"username=? and busline_id=? and section_id=? and my_id=?",
					whereArgs);
			return db.delete("section",
					"username=? and busline_id=? and id=? and my_id=?",
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * 删除点
	 * @param userName 用户名
	 * @param stopId 点ID
	 */
	public int deleteStopByStopId(String userName, String stopId) {
		// Matches only username and primary key id, so busline_id and my_id play no part. It
		// returns the rows deleted, or 0 when the database is unavailable or an exception occurs.
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen())
				return 0;
			return db.delete("stop", "username=? and id=?", new String[] {
					userName, stopId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}

	/**
	 * 查询巡检路线表中的各个属性集合并填充对应的巡检路线对象
	 * 
	 * @param cursor 路线游标
	 * @param busArrayList 路线集合 用于存放已查询出来的巡检路线对象
	 */
	private void getBuslineList(Cursor cursor, ArrayList<Busline> busArrayList) {
		// Walks every remaining row of the cursor and appends one Busline per row. A column
		// missing from the cursor falls back to "" or 0. A column that is present but NULL gives
		// getString null and getInt, getLong or getDouble 0.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 主键
				int columIndex = cursor.getColumnIndex("id");
				String id = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 用户名
				columIndex = cursor.getColumnIndex("username");
				String username = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 巡检路线ID
				columIndex = cursor.getColumnIndex("busline_id");
				String busline_id = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 巡检路线名称
				columIndex = cursor.getColumnIndex("busline_name");
				String busline_name = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 城市编码
				columIndex = cursor.getColumnIndex("adcode");
				String adcode = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 起点站名
				columIndex = cursor.getColumnIndex("start_stop");
				String start_stop = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 终点站名
				columIndex = cursor.getColumnIndex("end_stop");
				String end_stop = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 起始时间
				columIndex = cursor.getColumnIndex("start_time");
				String start_time = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 结束时间
				columIndex = cursor.getColumnIndex("end_time");
				String end_time = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 总里程
				columIndex = cursor.getColumnIndex("mileage");
				// mileage is declared varchar, so SQLite stores it as text, and getDouble converts
				// it back. For example, a stored "12.5" reads as 12.5.
				double mileage = columIndex == -1 ? 0 : cursor
						.getDouble(columIndex);

				// 总价格
				columIndex = cursor.getColumnIndex("price");
				double price = columIndex == -1 ? 0 : cursor
						.getDouble(columIndex);

				// 最近站点名称
				columIndex = cursor.getColumnIndex("nearest_stop");
				String nearest_stop = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 最近站点距离
				columIndex = cursor.getColumnIndex("nearest_stop_range");
				String nearest_stop_range = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 采集的站点数
				columIndex = cursor.getColumnIndex("stop_num");
				int stop_num = columIndex == -1 ? 0 : cursor
						.getInt(columIndex);

				// 巡检路线耗时时间
				columIndex = cursor.getColumnIndex("overtime");
				long overtime = columIndex == -1 ? 0 : cursor
						.getLong(columIndex);

				// 本地文件名
				columIndex = cursor.getColumnIndex("locus_filepath");
				String locus_filepath = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 上传文件名
				columIndex = cursor.getColumnIndex("locus_upload_filepath");
				String locus_upload_filepath = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 图片路径
				columIndex = cursor.getColumnIndex("img_path");
				String img_path = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 任务状态
				columIndex = cursor.getColumnIndex("status");
				// addBusline never writes status, so rows it created hold NULL here and read as 0.
				Integer status = columIndex == -1 ? 0 : cursor
						.getInt(columIndex);

				// 任务类型
				columIndex = cursor.getColumnIndex("task_type");
				Integer task_type = columIndex == -1 ? 0 : cursor
						.getInt(columIndex);

				// 任务唯一标识
				columIndex = cursor.getColumnIndex("my_id");
				String my_id = columIndex == -1 ? "" : cursor
						.getString(columIndex);
				
				// 任务的上传状态
				columIndex = cursor.getColumnIndex("submit_status");
				int submit_status = columIndex == -1 ? 0 : cursor
						.getInt(columIndex);
				
				// 下一站点的名称
				columIndex = cursor.getColumnIndex("next_stop_name");
				String next_stop_name = columIndex == -1 ? "" : cursor
						.getString(columIndex);
				// 是否环路
				columIndex = cursor.getColumnIndex("is_loop");
				String is_loop = columIndex == -1 ? "" : cursor
						.getString(columIndex);
				// 巡检路线类型
				columIndex = cursor.getColumnIndex("busline_type");
				String busline_type = columIndex == -1 ? "" : cursor
						.getString(columIndex);
				
				// 预计的费用
				columIndex = cursor.getColumnIndex("predictPrice");
				String predictPrice = columIndex == -1 ? "" : cursor.getString(columIndex);
				// 原站点数
				columIndex = cursor.getColumnIndex("orgStopNum");
				int orgStopNum = columIndex == -1 ? 0 : cursor.getInt(columIndex);
				// 原总里程
				columIndex = cursor.getColumnIndex("orgTotalMileage");
				double orgTotalMileage = columIndex == -1 ? 0 : cursor.getDouble(columIndex);
				// 终点X坐标
				columIndex = cursor.getColumnIndex("endX");
				double endX = columIndex == -1 ? 0 : cursor.getDouble(columIndex);
				// 终点Y坐标
				columIndex = cursor.getColumnIndex("endY");
				double endY = columIndex == -1 ? 0 : cursor.getDouble(columIndex);
				// 指派原因
				columIndex = cursor.getColumnIndex("dispatchReason");
				String dispatchReason = columIndex == -1 ? "" : cursor.getString(columIndex);
				// 间隔时长
				columIndex = cursor.getColumnIndex("intervalTime");
				String setIntervalTime = columIndex == -1 ? "" : cursor.getString(columIndex);
				
				// The constructor takes the core columns. The rest are assigned as fields
				// afterwards, so a new column needs both a read here and an assignment below.
				Busline busline = new Busline(id, busline_id, busline_name,
						adcode, start_stop, start_time, end_stop, end_time,
						nearest_stop_range, nearest_stop, stop_num, mileage,
						price, overtime, username, locus_filepath,
						locus_upload_filepath, img_path, status, task_type,
						my_id);
				LogUtil.i(TAG, busline.toString());
				busline.submit_status = submit_status;
				busline.nextStopName = next_stop_name;
				busline.isLoop = is_loop;
				busline.buslineType = busline_type;
				busline.predictPrice = predictPrice;
				busline.orgStopNum = orgStopNum;
				busline.orgTotalMileage = orgTotalMileage;
				busline.endX = endX;
				busline.endY = endY;
				busline.dispatchReason = dispatchReason;
				busline.intervalTime = setIntervalTime;
				busArrayList.add(busline);
			}
		}
	}
	
	/**
	 * 根据路段ID查询某一个路段內所有的点
	 * 
	 * @param username 用户名
	 * @param buslineId 路线ID
	 * @param sectionId 路段ID
	 * @param myId 任务唯一标识
	 * @return
	 */
	public ArrayList<Stop> queryStopsBySectionId(String username,
			String buslineId, String sectionId, String myId) {
		// Returns the stops of one section in ascending id order. With an autoincrement key this
		// is the order they were inserted. The list is empty when nothing matches or on any
		// failure.
		ArrayList<Stop> stopList = new ArrayList<Stop>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getReadableDatabase();
			if (db == null || !db.isOpen())
				return stopList;
			// "*from" without a space is still parsed as "* from" by SQLite.
			cursor = db
					.rawQuery(
							"select *from stop where username = ? and busline_id = ? and section_id = ? and my_id= ? order by id asc",
							new String[] { username, buslineId, sectionId, myId });
			if (cursor != null) {
				LogUtil.i(TAG, "queryStopsBySectionId--->");
				getStopList(cursor, stopList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return stopList;
	}
	
	/**
	 * 查询点表中的各项集合并为相关的对象集合赋值
	 * 
	 * @param cursor 巡检路段的站点游标
	 * @param stopList 路段的站点对象集合
	 */
	private void getStopList(Cursor cursor, ArrayList<Stop> stopList) {
		// Maps each stop row into a Stop and appends it. Missing columns default to 0, "" or -1
		// for stop_time. The extra fields not taken by the constructor are set afterwards.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LogUtil.i(TAG, "getStopList---->");
				int columIndex = cursor.getColumnIndex("id");
				int id = columIndex == -1 ? 0 : cursor.getInt(columIndex);

				columIndex = cursor.getColumnIndex("username");
				String username = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("busline_id");
				String busline_id = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("section_id");
				// section_id is stored as varchar but read with getInt and later widened to long
				// for the Stop constructor.
				int section_id = columIndex == -1 ? 0 : cursor.getInt(columIndex);

				columIndex = cursor.getColumnIndex("stop_type");
				int stop_type = columIndex == -1 ? 0 : cursor.getInt(columIndex);

				columIndex = cursor.getColumnIndex("stop_name");
				String stop_name = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("stop_time");
				// -1 marks a missing stop_time column, whereas a NULL value in an existing column
				// reads as 0.
				Long stop_time = columIndex == -1 ? -1 : cursor.getLong(columIndex);

				columIndex = cursor.getColumnIndex("position_x");
				String position_x = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("position_y");
				String position_y = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("orientation");
				String orientation = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("remark");
				String remark = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("pic_path1");
				String pic_path1 = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("pic_path2");
				String pic_path2 = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("pic_path3");
				String pic_path3 = columIndex == -1 ? "" : cursor.getString(columIndex);

				columIndex = cursor.getColumnIndex("pic_path4");
				String pic_path4 = columIndex == -1 ? "" : cursor.getString(columIndex);
				
				columIndex = cursor.getColumnIndex("stop_type");
				// The value passed to the constructor as the stop type comes from this read of
				// stop_type.
				int type = columIndex == -1 ? 0 : cursor.getInt(columIndex);
				
				columIndex = cursor.getColumnIndex("my_id");
				String myId = columIndex == -1 ? "" : cursor.getString(columIndex);
				
				// 站点采集的时刻
				columIndex = cursor.getColumnIndex("positionMoment");
				String positionMoment = columIndex == -1 ? "" : cursor.getString(columIndex);
				
				// 站点采集时的速度
				columIndex = cursor.getColumnIndex("currentSpeed");
				String currentSpeed = columIndex == -1 ? "" : cursor.getString(columIndex);
				
				columIndex = cursor.getColumnIndex("accuracy");
				String accuracy = columIndex == -1 ? "" : cursor.getString(columIndex);
				
				
				columIndex = cursor.getColumnIndex("isGPSLocation");
				int isGPSLocation = columIndex == -1 ? 0 : cursor.getInt(columIndex);
								
				columIndex = cursor.getColumnIndex("isTaskStartStop");
				int isTaskStartStop = columIndex == -1 ? 0 : cursor.getInt(columIndex);
							
				Stop stop = new Stop(id, stop_name, busline_id, stop_time,
						position_x, position_y, orientation, remark, username, 
						(long) section_id, pic_path1, pic_path2, pic_path3,
						pic_path4, type, myId);
				
				// Coordinates are read as stored and then replaced with StringUtils.decode of that
				// text. Callers of this list receive the decoded values.
				stop.positionX = StringUtils.decode(stop.positionX);
				stop.positionY = StringUtils.decode(stop.positionY);
				
				
				stop.currentSpeed = currentSpeed;
				stop.positionMoment = positionMoment;
				stop.accuracy = accuracy;
				stop.isGPSLocation = isGPSLocation;
				stop.isTaskStartStop = isTaskStartStop;
				
				LogUtil.i(TAG, stop.toString());
				
				stopList.add(stop);
			}
		}
	}
	
	/**
	 * 对各站点的名称和备注同步到数据库上
	 * 
	 * @param userName 用户名
	 * @param buslineId 路线ID
	 * @param sectionId 路段ID
	 * @param stopList 点集合
	 * @param myId 任务唯一标识
	 * @return >0 表示修改成功  否则失败
	 */
	public int updateStopBySection(String userName, String buslineId,
			String sectionId, ArrayList<Stop> stopList, String myId) {
		// Writes each stop's name and remark back to its stop row. A start or end stop also copies
		// its name into the section's start_stop or end_stop. The return value counts updated stop
		// rows only. For example, three matching stops return 3 whatever the section updates did.
		SQLiteDatabase db = null;
		int updateResult = 0;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen())
				return updateResult;
			// 点
			for (Stop stop : stopList) {
				ContentValues stopContentValues = new ContentValues();
				stopContentValues.put("stop_name", stop.stopName);
				stopContentValues.put("remark", stop.remark);
				int result1 = db
						.update("stop",
								stopContentValues,
								"username = ? and busline_id = ? and section_id = ? and id = ? and my_id = ?",
								new String[] { userName, buslineId,
										sectionId, stop.stopId + "", myId });
				updateResult += result1;
				LogUtil.i(TAG, "updateResult1:" + updateResult);
				// Every start or end stop in the list rewrites the same section row, so when the
				// list holds two start stops the later one's name is kept.
				if (stop.stopType == Stop.StopType.START_STOP) {
					ContentValues sectionContentValues = new ContentValues();
					sectionContentValues.put("start_stop", stop.stopName);
					int result2 = db
							.update("section",
									sectionContentValues,
									"username = ? and busline_id = ? and id = ? and my_id = ?",
									new String[] { userName, buslineId,
											sectionId, myId });
					LogUtil.i(TAG, "updateResult2:" + result2);
				} else if (stop.stopType == Stop.StopType.END_STOP) {
					ContentValues sectionContentValues = new ContentValues();
					sectionContentValues.put("end_stop", stop.stopName);
					int result3 = db.update("section", sectionContentValues,
							"username = ? and busline_id = ? and id = ? and my_id = ?",
							new String[] { userName, buslineId,
									sectionId, myId });
					LogUtil.i(TAG, "updateResult3:" + result3);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return updateResult;
	}

	/**
	 * 把已知站点写入本地数据库
	 * @param user_name 用户名
	 * @param stopKnown 站点对象
	 * @return 始终返回true
	 */
	public boolean addStopKnown(String user_name, Stop stopKnown) {
		// Inserts one stop_known row inside a transaction and returns true on every path that does
		// not throw. A failed insert therefore also returns true. The log line runs before the
		// try, so a null stopKnown throws NullPointerException to the caller.
		LogUtil.i(TAG, "StopName:" + stopKnown.stopName + "------>");
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen()) { return true; }
			db.beginTransaction();
			// Binding null to id lets the autoincrement key assign the next value.
			String sql = "insert into stop_known (id,busline_id,stop_id,stop_name,my_id)values(null,?,?,?,?)";
			db.execSQL(sql, new Object[] { 
											stopKnown.buslineId, 
											stopKnown.stopId,
											stopKnown.stopName,
											stopKnown.myId
										 });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// If setTransactionSuccessful was not reached, endTransaction rolls back the
				// insert.
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * Returns every section of one line for a user and task, newest first because of the
	 * descending id order. The list is empty when nothing matches or on any failure.
	 */
	public ArrayList<Section> querySectionByBuslineId(String userName,
			String buslineId, String myId) {
		ArrayList<Section> sections = new ArrayList<Section>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDBHelper(mContext).getReadableDatabase();
			if (db == null || !db.isOpen())
				return sections;
			cursor = db.rawQuery("select *from section where username = ? and busline_id = ? and my_id = ? order by id desc", new String[]{ userName, buslineId, myId});
			if (cursor != null) {
				getSectionList(cursor, sections);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return sections;
	}

	/**
	 * 查询路段表中的各个属性并填充到路段集合中
	 * 
	 * @param cursor 路段游标
	 * @param sections 路段集合
	 */
	private void getSectionList(Cursor cursor, ArrayList<Section> sections) {
		// Maps each section row into a Section. A missing id column gives -1, missing times give
		// -1, and other missing columns give "" or 0.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 主键
				int columnIndex = cursor.getColumnIndex("id");
				int id = columnIndex == -1 ? -1 : cursor.getInt(columnIndex);

				// 用户名
				columnIndex = cursor.getColumnIndex("username");
				String user_name = columnIndex == -1 ? "" : cursor
						.getString(columnIndex);

				// 路线ID
				columnIndex = cursor.getColumnIndex("busline_id");
				String busline_id = columnIndex == -1 ? "" : cursor
						.getString(columnIndex);

				// 起点站
				columnIndex = cursor.getColumnIndex("start_stop");
				String start_stop = columnIndex == -1 ? "" : cursor
						.getString(columnIndex);

				// 终点站
				columnIndex = cursor.getColumnIndex("end_stop");
				String end_stop = columnIndex == -1 ? "" : cursor
						.getString(columnIndex);

				// 起始时间
				columnIndex = cursor.getColumnIndex("start_time");
				Long start_time = columnIndex == -1 ? -1 : cursor
						.getLong(columnIndex);

				// 结束时间
				columnIndex = cursor.getColumnIndex("end_time");
				Long end_time = columnIndex == -1 ? -1 : cursor
						.getLong(columnIndex);

				// 里程
				columnIndex = cursor.getColumnIndex("mileage");
				// Section mileage is also a varchar column, so getDouble parses the stored text.
				double mileage = columnIndex == -1 ? 0 : cursor
						.getDouble(columnIndex);

				// 采集的站点数
				columnIndex = cursor.getColumnIndex("stop_num");
				int stop_num = columnIndex == -1 ? 0 : cursor
						.getInt(columnIndex);
				
				columnIndex = cursor.getColumnIndex("my_id");
				String my_id = columnIndex == -1 ? "" : cursor
						.getString(columnIndex);

				Section section = new Section(id, busline_id, start_stop,
						start_time, end_stop, end_time, stop_num, mileage,
						user_name,my_id);
				LogUtil.i(TAG, section.toString());
				sections.add(section);
			}
		}
	}
	
	/**
	 * 根据路线ID查询本地智采信息表中的信息
	 * @param buslineId 路线Id
	 * @param userName 用户名
	 * @return 智采信息对象
	 */
	public BuslineIntelligence queryIntelligence(String buslineId, String userName) {
		// Note the parameter order: buslineId comes first in the signature, but the SQL binds
		// userName first, as the array below shows. It returns the first matching row or null when
		// none matches or anything fails.
		BuslineIntelligence busIntelligence = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDBHelper(mContext).getWritableDatabase();
			if (db == null || !db.isOpen())
				return busIntelligence;
			// Filters on bus_id, the intelligence table's own line id column, not busline_id.
			String sql = "select * from intelligence where username = ? and bus_id = ? ";
			cursor = db.rawQuery(sql, new String[]{ userName, buslineId });
			if (cursor != null) {
				busIntelligence = getBuslineIntelligence(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return busIntelligence;
	}

	
	/**
	 * 读取游标的第一行并生成智采信息对象
	 * 
	 * @param cursor
	 *            智采信息表的游标
	 * @return 智采信息对象，没有数据时为null
	 */
	private BuslineIntelligence getBuslineIntelligence(Cursor cursor) {

		// The loop body returns on the first row, so at most one row is read. Extra matches are
		// ignored, and an empty cursor falls through to null.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 主键
				int columIndex = cursor.getColumnIndex("id");
				String id = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 用户名
				columIndex = cursor.getColumnIndex("username");
				String username = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 路线名称
				columIndex = cursor.getColumnIndex("busline_name");
				String busline_name = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 路线ID
				columIndex = cursor.getColumnIndex("bus_id");
				String bus_id = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 城市编码
				columIndex = cursor.getColumnIndex("adcode");
				String adcode = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 起点站
				columIndex = cursor.getColumnIndex("start_stop");
				String start_stop = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 终点站
				columIndex = cursor.getColumnIndex("end_stop");
				String end_stop = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 耗时
				columIndex = cursor.getColumnIndex("overtime");
				long overtime = columIndex == -1 ? 0 : cursor
						.getLong(columIndex);

				// GPS时间
				columIndex = cursor.getColumnIndex("gps_time");
				long gps_time = columIndex == -1 ? 0 : cursor
						.getLong(columIndex);

				// x坐标
				columIndex = cursor.getColumnIndex("position_x");
				String position_x = columIndex == -1 ? "" : cursor
						.getString(columIndex);
				
				// y坐标
				columIndex = cursor.getColumnIndex("position_y");
				String position_y = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 方向
				columIndex = cursor.getColumnIndex("orientation");
				String orientation = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 备注
				columIndex = cursor.getColumnIndex("remark");
				String remark = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 图片1
				columIndex = cursor.getColumnIndex("pic_path1");
				String pic_path1 = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 图片2
				columIndex = cursor.getColumnIndex("pic_path2");
				String pic_path2 = columIndex == -1 ? "" : cursor
						.getString(columIndex);

				// 图片3
				columIndex = cursor.getColumnIndex("pic_path3");
				String pic_path3 = columIndex == -1 ? "" : cursor
						.getString(columIndex);
				
				//新的路线名称
				columIndex = cursor.getColumnIndex("busline_new_name");
				String busline_new_name = columIndex == -1 ? "" : cursor.getString(columIndex);

				BuslineIntelligence busIntelligence = new BuslineIntelligence(
						id, username, busline_name, bus_id, adcode, start_stop,
						end_stop, overtime, gps_time, position_x, position_y,
						orientation, remark, pic_path1, pic_path2, pic_path3, busline_new_name);
				// Coordinates are replaced with their StringUtils.decode result, just as in
				// getStopList.
				busIntelligence.positionX = StringUtils.decode(busIntelligence.positionX);
				busIntelligence.positionY = StringUtils.decode(busIntelligence.positionY);
				LogUtil.i(TAG, busIntelligence.toString());
				return busIntelligence;
			}
		}
		return null;
	}
	// ******************* 表名****************** //
	public static final String TABLE_BUSLINE = "busline";
	/**
	 * The constructor uses these constants, but most data methods spell table names as literals
	 * such as "stop" and "section", so renaming a table means changing both.
	 */
	public static final String TABLE_STOP_KNOWN = "stop_known";
	public static final String TABLE_SECTION = "section";
	public static final String TABLE_STOP = "stop";
	public static final String TABLE_INTELLIGENCE = "intelligence";
	/**
	 * No method in this class creates the photo table. Its CREATE text is createPhotoTableSQL
	 * below.
	 */
	public static final String TABLE_PHOTO = "photo";

	
	// ******************* 错误表****************** //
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
		
	
	
	/**
	 * SQLite ignores size arguments such as (30) and derives column affinity from the declared
	 * type name. INTEGER gives integer affinity and float gives real. In the CREATE strings,
	 * varchar gives text, double and float give real, int gives integer, and long falls back to
	 * numeric.
	 */
	public static String createPhotoTableSQL = 
			"create table if not exists photo(" +
			"id integer primary key autoincrement," +
			"stop_id varchar(30)," +		
			"photoType INTEGER ," + 
			"accuracy INTEGER ," + 
			"orientation INTEGER ," + 
			"angle INTEGER , " + 
			"x varchar(30) , " + 
			"y varchar(30), " +
			"filename varchar(100)," + 
			"time INTEGER," + 
			"my_id varchar(30)," + 
			"speed float," + 
			"crc varchar(20)" +
			")";
	
	// ******************* 巡检路线表****************** //
	public static String createBuslineTableSQL = "create table if not exists busline(" +
			"id integer primary key autoincrement, " + 
			"username varchar(30), " + 
			"busline_id varchar(30), " + 
			"busline_name varchar(30), " + 
			"adcode varchar(30), " + 
			"start_stop varchar(50), " + 
			"end_stop varchar(50), " + 
			"start_time varchar(30), " + 
			"end_time varchar(30), " + 
			"mileage varchar(30), " + 
			"price float(4), " + 
			"nearest_stop varchar(50), " + 
			"nearest_stop_range varchar(50), " + 
			"stop_num int(3), " + 
			"overtime long(10), " + 
			"locus_filepath varchar(100), " + 
			"locus_upload_filepath varchar(100), " + 
			"img_path varchar(100)," +
			"status int(5)," +
			//任务类型
			"task_type int(5) , " +
			//采集任务唯一标识
			"my_id varchar(30)," +
			//上传状态
			"submit_status int(5)," +
			//下一站的名称
			"next_stop_name varchar(50)," +
			//是否是闭合的环路
			"is_loop varchar(5)," +
			//巡检路线的类型
			"busline_type varchar(5)," +
			// 预计的费用
			"predictPrice varchar(10)," +
			// 原总里程
			"orgTotalMileage double(4)," +
			// 原站点数
			"orgStopNum int(5)," +
			// 终点X坐标
			"endX double(10)," +
			// 终点Y坐标
			"endY double(10)," + 
			// 指派原因
			"dispatchReason text, " +
			// 间隔时长
			"intervalTime varchar(20)" +
			")";

	// ******************* 点表****************** //
	public static String createStopTableSQL = "create table if not exists stop(" +
			"id integer primary key autoincrement, " + 
			"username varchar(30), " + 
			"busline_id varchar(30), " + 
			"section_id varchar(30)," + 
			"stop_type int(5), " +
			"stop_name varchar(50), " + 
			"stop_time long(10), " + 
			"position_x varchar(30), " + 
			"position_y varchar(30), " + 
			"orientation varchar(30), " + 
			"remark varchar(100), " + 
			"pic_path1 varchar(50), " + 
			"pic_path2 varchar(50), " + 
			"pic_path3 varchar(50), " + 
			"pic_path4 varchar(50), " + 
			"my_id varchar(30)," +
			"positionMoment varchar(5)," +
			"currentSpeed varchar(10)," +
			"accuracy varchar(5)," +
			"isGPSLocation int(5)," +
			"isTaskStartStop int(5)" +
			")";

	// ******************* 已知点表****************** //
	public static String createStopKnownTableSQL = 
			"create table if not exists stop_known(" +
			"id integer primary key autoincrement, " + 
			"busline_id varchar(30), " + 
			"stop_id int(10), " +
			"stop_name varchar(30) , " + 
			"my_id varchar(30)" +
			")";

	// ******************* 路段表****************** //
	public static String createSectionTableSQL = "create table if not exists section(" +
			"id integer primary key autoincrement, " + 
			"username varchar(30), " + 
			"busline_id varchar(30), " + 
			"start_stop varchar(50), " + 
			"end_stop varchar(50), " + 
			"start_time long(30), " + 
			"end_time long(30), " + 
			"mileage varchar(30), " + 
			"stop_num int(5) , "+
			"my_id varchar(30)" +
			")";
	
	// ******************* 智采信息表****************** //
	public static String createIntelligenceTableSQL = "create table if not exists intelligence(" +
			"id integer primary key autoincrement, " + 
			"username varchar(30), " + 
			"busline_name varchar(30), " + 
			"bus_id varchar(30), " + 
			"overtime long(10), " + 
			"start_stop varchar(50)," +
			"end_stop varchar(50), " + 
			"position_x varchar(30), "+ 
			"position_y varchar(30), " + 
			"gps_time long(10), " + 
			"orientation varchar(30), " + 
			"adcode varchar(30), " + 
			"remark varchar(100), " + 
			"pic_path1 varchar(50), " + 
			"pic_path2 varchar(50), " + 
			"pic_path3 varchar(50), " + 
			"busline_new_name varchar(50)"+
			")";
	
}
