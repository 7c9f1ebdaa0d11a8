/*
 * Stores and queries collected location points in a SQLite database under a given directory, using
 * the xUtils DbUtils library. Every public method first calls buildDateBase with the caller's
 * path, which rebinds the shared static config and dbUtils, and then runs its query while locked
 * on the handle it got back. Each point is saved as a row with its time, an MD5 hex of
 * "longitude,latitude" in xy, and the other fields as an encoded JSON string in info. The read
 * methods decode that string back into Point objects, with zero for any missing key. Counting and
 * paging keep only the lowest id for each xy, so a repeated coordinate appears once.
 */
package com.autonavi.collection.newtrace;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.MD5;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 采集点操作类.
 */
public class PointDao {
	/**
	 * Shared by all calls and created with the first Context seen. buildDateBase overwrites its
	 * database name on every call, so the most recent path wins.
	 */
	public static DbUtils.DaoConfig config;
	/**
	 * Reassigned by every public method. The synchronized blocks lock whatever instance the
	 * current call just obtained, not one fixed object.
	 */
	public static DbUtils dbUtils;

	/**
	 * 采集一个点.
	 * 
	 * @param point
	 * @return 0:成功; -1:数据库异常; -2:插入失败; -3:context为空; -4:路径或点无效; -5:数据库创建失败
	 */
	public static int addPoint(Context context, String path, Point point) {
		LogUtil.i("Test", "开始记录了..."+path);
		if (context == null) {
			return -3;
		}
		if (TextUtils.isEmpty(path)) {
			return -4;
		}
		if (point == null) {
			return -4;
		}
		int rtn = 0;
		try {
			PointHolder holder = new PointHolder();
			dbUtils = buildDateBase(context, path);
			if (dbUtils == null) {
				NoteUtils.writeToFile(PublicUtil.getRootDirectory()
						+ File.separator + "log", "error_log", "时间："
						+ PublicUtil.getNowTime()
						+ "\n类：PointDao" + "\n方法：getPointCountByTime"
						+ "\n事件：dbUtils = null，创建trace.db失败");
			}
			// The JSON keys written here, including the spelling accuary, are the keys the read
			// methods look up, so the two sides must change together.
			JSONObject obj = new JSONObject();
			obj.put("time", point.getTime());
			obj.put("latitude", point.getLatitude());
			obj.put("longitude", point.getLongitude());
			obj.put("accuary", point.getAccuary());
			obj.put("altitude", point.getAltitude());
			obj.put("angle", point.getAngle());
			obj.put("speed", point.getSpeed());
			holder.setTime(point.getTime());
			// xy is the hash of the exact coordinate text, so two points with identical longitude
			// and latitude get the same xy. The queries group by it to drop repeats.
			holder.setXy(MD5.toHexString((point.getLongitude() + ","
					+ point.getLatitude()).getBytes()));
			holder.setInfo(StringUtils.encode(obj.toString()));
			synchronized (dbUtils) {
				// saveBindingId reports success as a boolean, and false maps to -2.
				if (dbUtils.saveBindingId(holder)) {
					rtn = 0;
				} else {
					rtn = -2;
				}
			}
			
		} catch (Exception e) {
			// On any exception the table cache is cleared, the handle is closed and rebuilt, and
			// this point is not retried. The result is -1 when a new handle was obtained and -5
			// when it was not.
			e.printStackTrace();
			if (dbUtils != null) {
				Table.removeAll();
				dbUtils.close();
			}
			dbUtils = buildDateBase(context, path);
			if (null == dbUtils) {
				rtn = -5;
			} else {
				rtn = -1;
			}
		}
		return rtn;
	}

	/**
	 * 获取轨迹总数（按时间）.
	 * 
	 * @param context
	 *            上下文.
	 * @param path
	 *            数据库路径.
	 * @param startTime
	 *            开始时间.
	 * @param endTime
	 *            结束时间.
	 * @return 正常返回轨迹总数，出错返回-1.
	 */
	public static int getPointCountByTime(Context context, String path,
			long startTime, long endTime) {
		LogUtil.i("Test2","getPointCountByTime...");
		if (null == context) {
			NoteUtils.writeToFile(PublicUtil.getRootDirectory()
					+ File.separator + "log", "error_log", "时间："
					+ PublicUtil.getNowTime()+ "\n类：PointDao"
					+ "\n方法：getPointCountByTime" + "\n事件：context == null");
			// Argument errors return the same -3 and -4 codes as addPoint. Only a query failure
			// returns -1.
			return -3;
		}
		if (TextUtils.isEmpty(path)) {
			NoteUtils.writeToFile(PublicUtil.getRootDirectory()
					+ File.separator + "log", "error_log", "时间："
					+ PublicUtil.getNowTime() + "\n类：PointDao"
					+ "\n方法：getPointCountByTime" + "\n事件：dbPath = " + path);
			return -4;
		}
		try {
			String sql = "";
			dbUtils = buildDateBase(context, path);
			synchronized (dbUtils) {
				// The time filter applies only when both bounds are nonzero; a zero in either one
				// counts the whole table. The subquery keeps the first-inserted row of each xy,
				// e.g. rows 1, 2, 3 with xy A, A, B count as 2.
				if (startTime == 0 || endTime == 0) {
					sql = "select count(*) as nums from point where id in(select min(id) from point group by xy)";
				} else {
					sql = "select count(*) as nums from point where id in(select min(id) from point group by xy) and time>="
							+ startTime + " and time<=" + endTime;
				}
				DbModel dbModel = dbUtils.findDbModelFirst(new SqlInfo(sql));
				return dbModel.getInt("nums");
			}
		} catch (Exception e) {
			e.printStackTrace();
			NoteUtils.writeToFile(PublicUtil.getRootDirectory()
					+ File.separator + "log", "error_log", "时间："
					+ PublicUtil.getNowTime()+ "\n类：PointDao"
					+ "\n方法：getPointCountByTime"
					+ "\n事件：getPointCountByTime异常了");
			LogUtil.i("Test2","getPointCountByTime..异常了.");
			return -1;
		}
	}

	/**
	 * 根据坐标查询距离。
	 * 
	 * @param context
	 *            上下文
	 * @param path
	 *            数据库路径
	 * @return double 出错返回0
	 */
	public static double getColMileage(Context context, String path) {
		long begin = System.currentTimeMillis();
		double distance = 0;
		if (null == context || TextUtils.isEmpty(path)) {
			return 0;
		}
		// Uses the deduplicated count of the whole table. A failed count (-1) falls into the first
		// band.
		int pointCount = getPointCountByTime(context, path, 0, 0);
		int id = 0;
		// Picks a sampling step that grows with the point count, e.g. 1200 points give step 8, so
		// only rows with ids 8, 16, 24 and so on are read.
		if (pointCount < 100) {
			id = 1;
		} else if (pointCount < 300) {
			id = 2;
		} else if (pointCount < 500) {
			id = 3;
		} else if (pointCount < 1000) {
			id = 4;
		} else if (pointCount < 1500) {
			id = 8;
		} else if (pointCount < 2000) {
			id = 10;
		} else if (pointCount < 3000) {
			id = 15;
		} else if (pointCount < 4000) {
			id = 20;
		} else {
			id = 50;
		}
		try {
			dbUtils = buildDateBase(context, path);
			synchronized (dbUtils) {
				String sql = "";
				// Samples by id alone, without the per-xy deduplication used for the count above,
				// and with no explicit ordering.
				sql = "select * from point where id % " + id + " = 0";
				List<DbModel> dbModelList = dbUtils.findDbModelAll(new SqlInfo(
						sql));
				double tmpLongitude = 0, tmpLatitude = 0;
				if (dbModelList != null) {
					for (DbModel dbModel : dbModelList) {
						String extInfo = StringUtils.decode(dbModel
								.getString("info"));
						if (!TextUtils.isEmpty(extInfo)) {
							org.json.JSONObject obj = new JSONObject(extInfo);
							double longitude = Double.parseDouble(String
									.valueOf(obj.optDouble("longitude", 0)));
							double latitude = Double.parseDouble(String
									.valueOf(obj.optDouble("latitude", 0)));
							// A segment is added only when both ends have positive coordinates.
							// The previous position is still replaced by a zero one, so a point
							// without coordinates also drops the segment after it.
							if (longitude > 0 && latitude > 0 && tmpLongitude > 0 && tmpLatitude > 0) {
								distance += PublicUtil.getDistance(longitude,
										latitude, tmpLongitude, tmpLatitude);
							}
							tmpLongitude = longitude;
							tmpLatitude = latitude;
						}
					}
				}
			}
			long end = System.currentTimeMillis();
			LogUtil.i("Test","耗时:" + (end-begin)
					+ "共" + pointCount + "个点");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partial sum and returns 0, the same value as an empty
			// track.
			return 0;
		}
		return distance;
	}

	/**
	 * 根据时间和分页参数获取轨迹数据列表.
	 * 
	 * @param context
	 *            上下文.
	 * @param path
	 *            数据库路径.
	 * @param startTime
	 *            开始时间.
	 * @param endTime
	 *            结束时间.
	 * @param pageNo
	 *            页号(从1开始).
	 * @param pageSize
	 *            页大小.
	 * @return 轨迹数据列表.
	 */
	public static List<Point> getPointListByPage(Context context,
			String path, long startTime, long endTime, int pageNo, int pageSize) {
		List<Point> points = new ArrayList<Point>();
		if (null == context) {
			return points;
		}
		if (TextUtils.isEmpty(path)) {
			return points;
		}
		try {
			// A page size below 1 falls back to 50. The offset is (pageNo - 1) * pageSize, e.g.
			// page 3 of size 200 starts at row 400.
			if (pageSize < 1) {
				pageSize = 50;
			}
			int pageStart = (pageNo - 1) * pageSize;
			dbUtils = buildDateBase(context, path);
			synchronized (dbUtils) {
				String sql = "";
				// Both bounds give a closed range and a start alone gives a lower bound. Any other
				// combination, including an end time without a start, returns unfiltered rows.
				// Every branch sorts by time and keeps one row per xy.
				if (startTime > 0 && endTime > 0) {
					sql = "select * from point where id in(select min(id) from point group by xy) and time>="
							+ startTime + " and time<=" + endTime;
					sql += " order by time asc limit " + pageStart + ","
							+ pageSize;
				} else if (startTime > 0) {
					sql = "select * from point where id in(select min(id) from point group by xy) and time>="
							+ startTime;
					sql += " order by time asc limit " + pageStart + ","
							+ pageSize;
				} else {
					sql = "select * from point where id in(select min(id) from point group by xy) order by time asc limit "
							+ pageStart + "," + pageSize;
				}
				List<DbModel> dbModelList = dbUtils.findDbModelAll(new SqlInfo(
						sql));
				if (dbModelList != null) {
					for (DbModel dbModel : dbModelList) {
						Point point = new Point();
						long time = dbModel.getLong("time");
						String extInfo = StringUtils.decode(dbModel
								.getString("info"));
						point.setTime(time);
						// An empty decoded info leaves the point with only its time set.
						if (!TextUtils.isEmpty(extInfo)) {
							org.json.JSONObject obj = new JSONObject(extInfo);
							point.setLatitude(obj.optDouble("latitude", 0));
							point.setLongitude(obj.optDouble("longitude", 0));
							point.setAccuary(obj.optInt("accuary", 0));
							point.setAltitude(obj.optInt("altitude", 0));
							point.setAngle(obj.optInt("angle", 0));
							point.setSpeed(obj.optInt("speed", 0));
						}
						points.add(point);
					}
				}
			}
		} catch (Exception e) {
			// Errors are swallowed, so the caller gets whatever rows were converted before the
			// failure, possibly none. Trace.getTraceMileage stops paging on an empty list.
			e.printStackTrace();
		}

		return points;
	}

	/**
	 * 创建数据库
	 * 
	 * @param context
	 * @param path
	 */
	public synchronized static DbUtils buildDateBase(Context context, String path)  {
		// Locked at class level so that concurrent callers cannot interleave the name change with
		// the create call. The config is built only once, so a different Context passed later is
		// not used.
		if (config == null) {
			config = new DbUtils.DaoConfig(context);
		}
		// The database file is named trace inside the given directory.
		config.setDbName(path + "/trace");
		config.setDbVersion(1);
		dbUtils = DbUtils.create(config);
		return dbUtils;
	}

	/**
	 * 根据时间查询距离这个时间最靠近的一个点.
	 * 
	 * @param context
	 * @param path
	 * @param time
	 * @return
	 */
	public static Point getNearestPointByTime(Context context, String path,
			long time) {
		if (null == context) {
			return null;
		}
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			dbUtils = buildDateBase(context, path);
			synchronized (dbUtils) {
				// Orders every row, duplicates included, by absolute distance in time from the
				// requested time and keeps the first. On a tie, the row order SQLite returns
				// decides.
				String sql = "select *,ABS(p.time-" + time
						+ ") as result from point as p"
						+ " order by result  limit 0,1";
				// Unlike getNewestPoint there is no null check on the result. Any exception from
				// here on ends in the null return below.
				DbModel dbModel = dbUtils.findDbModelFirst(new SqlInfo(sql));
				Point tmpPoint = new Point();
				long timeTmp = dbModel.getLong("time");
				String extInfo = StringUtils.decode(dbModel.getString("info"));
				tmpPoint.setTime(timeTmp);
				if (!TextUtils.isEmpty(extInfo)) {
					org.json.JSONObject obj = new JSONObject(extInfo);
					tmpPoint.setLatitude(obj.optDouble("latitude", 0));
					tmpPoint.setLongitude(obj.optDouble("longitude", 0));
					tmpPoint.setAccuary(obj.optInt("accuary", 0));
					tmpPoint.setAltitude(obj.optInt("altitude", 0));
					tmpPoint.setAngle(obj.optInt("angle", 0));
					tmpPoint.setSpeed(obj.optInt("speed", 0));
				}
				return tmpPoint;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询最新纪录的点.
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static Point getNewestPoint(Context context, String path) {
		if (null == context) {
			return null;
		}
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			dbUtils = buildDateBase(context, path);
			synchronized (dbUtils) {
				// Takes the row with the highest id rather than the latest time, and skips the
				// per-xy deduplication.
				String sql = "select * from point order by id desc limit 0,1";
				DbModel dbModel = dbUtils.findDbModelFirst(new SqlInfo(sql));
				// An empty result gives a null return rather than an exception.
				if (dbModel == null) {
					return null;
				}
				Point point = new Point();
				long timeTmp = dbModel.getLong("time");
				point.setTime(timeTmp);
				String extInfo = StringUtils.decode(dbModel.getString("info"));
				if (!TextUtils.isEmpty(extInfo)) {
					org.json.JSONObject obj = new JSONObject(extInfo);
					point.setLatitude(obj.optDouble("latitude", 0));
					point.setLongitude(obj.optDouble("longitude", 0));
					point.setAccuary(obj.optInt("accuary", 0));
					point.setAltitude(obj.optInt("altitude", 0));
					point.setAngle(obj.optInt("angle", 0));
					point.setSpeed(obj.optInt("speed", 0));
				}
				return point;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
