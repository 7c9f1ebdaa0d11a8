/*
 * Filters incoming location points, saves the ones it accepts through PointDao, and passes
 * PointDao's read queries through. One shared instance from getInstance holds the CollectOption
 * given to init. addPoint and getTraceMileage do nothing until init has run, and exit clears the
 * option again. Between addPoint calls, mpoint holds the last point that passed the filters and
 * preSave records that it was saved. toSave uses both to reject repeated, too-frequent, too-close
 * and far-jump points before it writes to the option's traceFilePath.
 */
package com.autonavi.collection.newtrace;

import android.content.Context;
import android.util.Log;

import com.autonavi.collection.location.Point;

import java.util.List;

/**
 * 轨迹处理类
 * 
 */
public class Trace {

	private static Trace instance = null;
	private CollectOption collectOption = null; // 采集控制变量
	private boolean isInited = false; // 是否已经初始化标志
	/**
	 * Set in toSave before the database insert, so it moves on even if the insert fails.
	 */
	private Point mpoint = null;
	// 上一个点是否已保存
	private boolean preSave = false;

	public static Trace getInstance() {
		if (instance == null) {
			instance = new Trace();
		}
		return instance;
	}

	/**
	 * 轨迹模块初始化.
	 * 
	 * @param option
	 *            采集选项.
	 * @return 始终返回true.
	 */
	public boolean init(CollectOption option) {
		collectOption = option;
		isInited = true;
		return true;
	}

	/**
	 * 退出模块,清除采集选项.<br>
	 */
	public void exit() {
		collectOption = null;
		isInited = false;
	}

	/**
	 * 记录轨迹点,并不是所有轨迹点都会被记录.<br>
	 * <p>
	 * 如果不符合CollectOption中规定的参数,该点将不会被保存,相当于过滤.<br>
	 * 
	 * @param context
	 *            上下文.
	 * @param ctDot
	 *            轨迹点数据.
	 * @return <br>
	 *         1. 相同的点或无效的点;<br>
	 *         2. 不符合时间间隔;<br>
	 *         3. 不符合距离间隔;<br>
	 *         4. 没有初始化模块;<br>
	 *         5. 异常;<br>
	 *         6. 距离太远不被保存;<br>
	 *         其他为PointDao.addPoint的返回值<br>
	 */
	public int addPoint(Context context, Point ctDot) {
		int ret = 0;
		try {
			if (isInited == false) {
				ret = 4;
				return ret;
			}
			if (ctDot == null) {
				ret = 1;
				return ret;
			}
			// Only strictly positive latitude and longitude pass, so zero or negative coordinates
			// count as invalid.
			if (ctDot.getLatitude() <= 0 || ctDot.getLongitude() <= 0) {
				ret = 1;
				return ret;
			}
			// The repeat check compares against the last point that passed the filters, not the
			// last one received.
			if (mpoint != null) {
				// 此点和上一个点坐标相符
				if (ctDot.getLatitude() == mpoint.getLatitude()
						&& ctDot.getLongitude() == mpoint.getLongitude()) {
					ret = 1;
					return ret;
				}
			}
			ret = toSave(context, ctDot);
		} catch (Exception e) {
			// Any runtime failure during the checks or the save becomes code 5. PointDao's own
			// negative codes pass through unchanged.
			ret = 5;
		}
		return ret;
	}

	/**
	 * 获取某段时间内采集轨迹总数
	 * 
	 * @param context
	 * @param dbPath
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public int getTracePointCount(Context context, String dbPath,
			long startTime, long endTime) {
		return PointDao.getPointCountByTime(context, dbPath, startTime, endTime);
	}

	/**
	 * 按页累加相邻点间距离(单位:米),出错时返回已累加的部分.
	 */
	public int getTraceMileage(Context context, String dbPath, long startTime,
			long endTime) {
		// Returns -1 before init because invalidDist is read from the option.
		if (isInited == false) {
			return -1;
		}
		double dis = 0;
		try {
			List<Point> dots = PointDao.getPointListByPage(context, dbPath,
					startTime, endTime, 1, 200);
			int count = dots.size();
			// A single point has no segment. An empty range also ends with 0, because the loop
			// below never runs.
			if (count == 1) {
				return 0;
			}
			int pageNo = 1;
			Point tmpPoint = null;
			// Reads fixed 200-row pages until one comes back empty. tmpPoint is kept across pages,
			// so the segment from the last point of one page to the first point of the next is
			// counted.
			while (count > 0) {
				for (int i = 0; i < count; i++) {
					Point point = dots.get(i);
					if (tmpPoint == null) {
						tmpPoint = point;
						continue;
					}
					double distance = getDistance(tmpPoint.getLongitude(),
							tmpPoint.getLatitude(), point.getLongitude(),
							point.getLatitude());
					// Segments at or above invalidDist are skipped but still move tmpPoint on.
					// E.g. with 1000, a 1500 m jump adds nothing and measuring restarts from the
					// far point.
					if (distance < collectOption.invalidDist) {
						dis += distance;
					}
					tmpPoint = point;
				}
				pageNo++;
				dots = PointDao.getPointListByPage(context, dbPath, startTime,
						endTime, pageNo, 200);
				count = dots.size();
			}
		} catch (Exception e) {
			Log.e("Trace", "getTraceMileage", e);
		}
		// The int cast truncates fractional meters.
		return (int) dis;
	}

	public List<Point> getTraceInfoByPage(Context context, String dbPath,
			long startTime, long endTime, int pageNo, int pageSize) {
		return PointDao.getPointListByPage(context, dbPath, startTime, endTime,
				pageNo, pageSize);
	}

	public Point getNewestPoint(Context context, String dbPath) {
		return PointDao.getNewestPoint(context, dbPath);
	}

	public boolean getPointByTime(Context context, String dbPath, long time,
			Point point) {
		// Fills the caller's point in place and returns true only when a nearest point was found.
		if (point == null) {
			return false;
		}
		try {
			Point found = PointDao.getNearestPointByTime(context, dbPath, time);
			if (found != null) {
				point.setTime(found.getTime());
				point.setLatitude(found.getLatitude());
				point.setLongitude(found.getLongitude());
				point.setAccuary(found.getAccuary());
				point.setAltitude(found.getAltitude());
				point.setAngle(found.getAngle());
				point.setSpeed(found.getSpeed());
				return true;
			}
		} catch (Exception e) {
			Log.e("Trace", "getPointByTime", e);
		}
		return false;
	}

	/*
	 * 保存点
	 */
	private int toSave(Context context, Point ctDot) {
		int ret = 0;
		// timeDiff is multiplied by 1000 before it is compared with the gap between point times,
		// e.g. timeDiff 5 needs a gap of at least 5000.
		if (collectOption.timeDiff > 0 && mpoint != null) {
			long mills = ctDot.getTime() - mpoint.getTime();
			if (mills < collectOption.timeDiff * 1000) {
				ret = 2;
				return ret;
			}
		}
		if (collectOption.distDiff > 0 && mpoint != null) {
			double distance = getDistance(mpoint.getLongitude(),
					mpoint.getLatitude(), ctDot.getLongitude(),
					ctDot.getLatitude());

			// Both distance checks run only when distDiff is positive. A jump beyond invalidDist
			// is rejected only if the previous point was saved, and preSave is then cleared. With
			// invalidDist 1000 and distDiff 10, a point 1500 m away returns 6, but a second point
			// that far from mpoint passes and is saved.
			if (distance > collectOption.invalidDist && preSave) {
				preSave = false;
				ret = 6;
				return ret;
			}

			if (distance < collectOption.distDiff) {
				ret = 3;
				return ret;
			}
		}
		// State is updated before the insert, so mpoint and preSave reflect this point even when
		// PointDao.addPoint returns an error.
		preSave = true;
		mpoint = ctDot;
		// 插库
		ret = PointDao.addPoint(context, collectOption.traceFilePath, ctDot);
		return ret;
	}

	private double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		double a, b, R;
		// Haversine great-circle distance in meters on a sphere with the equatorial radius, e.g.
		// 0.001 degree of latitude gives about 111.3 m.
		final double EARTH_RADIUS = 6378137;
		R = EARTH_RADIUS;
		double d, sa2, sb2;
		latitude1 = latitude1 * (Math.PI / 180.0);
		latitude2 = latitude2 * (Math.PI / 180.0);
		a = latitude1 - latitude2;
		b = (longitude1 * (Math.PI / 180.0))
				- (longitude2 * (Math.PI / 180.0));
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(latitude1)
						* Math.cos(latitude2) * sb2 * sb2));
		return d;
	}

	public boolean isInited() {
		return isInited;
	}
}
