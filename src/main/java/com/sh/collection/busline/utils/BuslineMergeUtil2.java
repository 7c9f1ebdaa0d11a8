/*
 * Checks a bus line whose stops were collected in several sections, stitches those sections into
 * one ordered station list, and exports the result as encoded files and zip archives.
 * CheckBusLineIntegrity loads stops and pictures from the databases into mapStationList, checks
 * the stop times and the trace point count, and merges sections into stationList wherever station
 * names overlap. It then runs name checks on the merged list and returns 0 or a negative code.
 * After the check, extractTraceFile2 writes one encoded trace CSV per station interval and fills
 * each station's collLength, generateBuslineJsonFile serialises stationList, and CompactBusLine
 * zips the work folder. All of these read or change the same instance fields, so the exports only
 * see what an earlier check on the same instance built.
 */
package com.sh.collection.busline.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.collection.location.Point;
import com.autonavi.collection.newtrace.PointDao;
import com.autonavi.collection.newtrace.Trace;
import com.autonavi.lib.security.Cryptor;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.Base64;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collection.busline.bean.Photo;
import com.sh.collection.busline.bean.Section;
import com.sh.collection.busline.db.DBManager;
import com.sh.busstationcollection.utils.ZipUtil;
import com.sh.collection.busline.db.PhotoDB;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Stop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuslineMergeUtil2 {
	private static final String TAG = "BuslineMergeUtil";
	// 线路json文件名
	public static final String buslineJsonFileName = "busLine.json";
	public static final String buslineZipFileName = "busline.zip";
	/**
	 * Name under workPath of the encoded dump of the unmerged sections that initCheckStations
	 * writes; CompactBusLine adds a file of this name to the archive when it exists.
	 */
	public static final String buslineorgJsonFileName = "orgbusLine.json";
	// 图片文件夹
	public static final String buslinePicPathName = "pics";
	// 轨迹文件夹
	public static final String buslineTrackPathName = "tracks";
	// 至少需要的轨迹点
	private static final int buslineTraceFileSizeLimit = 2;
	// 同名站相邻次数上限
	private static final int buslineSameStationLimit = 3;

	/**
	 * One stop of a section or of the merged skeleton. mergeStation folds a duplicate's pictures,
	 * remark, times and coordinates into the instance that is kept, so one object can end up
	 * carrying data from several sections.
	 */
	private class Station {
		// 站名
		public String stationName;
		// 到站时间
		public long collTime;
		// 下一站时间 -1表示缺失 0表示未填写
		public long nextCollTime;
		// 下一站的时间是否可以更改
		public boolean nextCollTimeCanChange;
		// 备注
		public String remark;
		// 图片
		public ArrayList<StationPicture> picArray;
		public double longitude;
		public double latitude;
		/**
		 * Length of legal trace between this station and the next, summed by UpdateCollLength
		 * while extractTraceFile2 runs; it stays 0 until then.
		 */
		public double collLength;
		/**
		 * True when the stop's isTaskStartStop is 1; findLoopFirstMerge and merge use it to decide
		 * which section opens a loop line.
		 */
		public boolean isStartStation;
		public String currentSpeed;
		public String positionMoment;
		public String accuracy;
		/**
		 * Compared with Stop.StopType.END_STOP by checkIsExistGetOffStation; mergeStation replaces
		 * it with 1001 when two merged stops disagree, and the check then sees 1001.
		 */
		public int stopType;
		public int stopId;

		/**
		 * nextCollTime may be changed by default, so mergeStation can fill times into the station
		 * unless buildStation or a test builder set the flag to false.
		 */
		public Station() {
			collLength = 0;
			isStartStation = false;
			picArray = new ArrayList<StationPicture>();
			longitude = 0;
			latitude = 0;
			nextCollTimeCanChange = true;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("name:" + stationName); // 站名
			buffer.append(",coltime:" + collTime); // 到站时间
			buffer.append(",nextcolTime:" + nextCollTime); // 离站时间
			buffer.append(",canchange:" + nextCollTimeCanChange); // 离站时间是否可更改
			buffer.append(",remark:" + remark); // 备注
			buffer.append(",currentSpeed:" + currentSpeed);// 当前速度
			buffer.append(",positionMoment:" + positionMoment);// 时间戳
			buffer.append(",accuracy:" + accuracy);// 定位精度
			buffer.append(",picSize:" + picArray.size()); // 图片数量
			buffer.append(",collLength:" + collLength); // 轨迹距离
			for (int i = 0; i < picArray.size(); i++) {
				StationPicture sp = picArray.get(i);
				buffer.append("," + "pic" + i + ":");
				buffer.append("[t:" + sp.picTime + "");
				buffer.append(",c:" + sp.picCode + "");
				buffer.append("]");
			}

			return buffer.toString();
		}
	}

	/**
	 * One picture entry written into the pics array by generateBuslineJsonFile; x and y stay 0
	 * unless copied from the station or from a Photo row.
	 */
	private class StationPicture {
		public double x;
		public double y;
		/**
		 * Orientation truncated to an int, or -1 when the stop has no orientation text.
		 */
		public int position;
		public long picTime;
		/**
		 * buildStation sets 1, 2 or 3: path pictures take 1 at a section end and 2 otherwise, the
		 * fourth path picture takes 3, and Photo rows are mapped by their photoType.
		 */
		public int type;
		public String picCode;
		public float speed;

		public StationPicture() {
			x = 0;
			y = 0;
		}
	}

	/**
	 * Merged skeleton in travel order. Every check after the merge and every export reads it.
	 */
	private LinkedList<Station> stationList; // 最终站点集合
	/**
	 * Sections keyed by sectionId text. Each is removed once merged, and any left over after
	 * merging means failure. Nothing in this class clears this map or stationList, so a second
	 * CheckBusLineIntegrity call on the same instance starts from what the first call left.
	 */
	private Map<String, LinkedList<Station>> mapStationList; // 缓存
	/**
	 * Previous legal trace point of the interval being extracted; -1 in both fields means no point
	 * yet.
	 */
	private double cacheLongitude;
	private double cacheLatitude;

	public BuslineMergeUtil2() {
		stationList = new LinkedList<Station>();
		mapStationList = new HashMap<String, LinkedList<Station>>();
	}

	/**
	 * Returns 0 when every check passes. Otherwise it returns -1 for a null context or line, a
	 * failed load, a failed merge or a loop whose ends differ. The other codes are -4 for a
	 * next-stop time before an arrival time, -5 for too few trace points, -2 for wrong start or
	 * end names, -3 for repeated station pairs and -6 when no get-off station exists. Steps 1 to 3
	 * return at once; the later steps write retval, and steps 5 and 6 run only while retval is
	 * still 0.
	 */
	public int CheckBusLineIntegrity(Context context, Busline busline, String workPath) {
		if (busline == null || context == null)
			return -1;

		int retval = 0;
		LogUtil.i(TAG, "CheckBusLineIntegrity begin:" + busline.buslineId + " ------");
		// 1、提取出所有站信息、图片信息
		if (!initCheckStations(context, busline, workPath)) 
			return -1;
		
		// 2、检查到下一站的时间是否合法
		if (!checkBuslineStationTime()) 
			return -4;
		
		// 3、检查轨迹点数是否足够
		if (!checkBuslineTraceFile(context,workPath)) 
			return -5;
		
		// 4、轨迹合并
		if (mapStationList.size() < 1) {
			retval = -1;
		} else if (mapStationList.size() == 1) {
			Iterator<String> iterator = mapStationList.keySet().iterator();
			LinkedList<Station> section = mapStationList.get(iterator.next());
			stationList.addAll(section);
		} else {
			retval = CheckSegmentsIntegrity(busline);
		}

		// A line with isLoop and buslineType both "1" must start and end on the same trimmed name.
		// This check runs even after a merge failure and sets -1 either way.
		if (!TextUtils.isEmpty(busline.buslineType)
				&& !TextUtils.isEmpty(busline.isLoop)
				&& busline.isLoop.equals("1") && busline.buslineType.equals("1")) {
			//环线 检验首末同名站
			if (!checkWholeLoopName()) {
				retval = -1; // 环线 合并轨迹混乱
			}
		}

		// 5、检查起始站名和结束站名是否一致
		if (retval == 0 && !TextUtils.isEmpty(busline.buslineType)
				&& !TextUtils.isEmpty(busline.isLoop)
				&& (busline.isLoop.equals("0") || busline.buslineType.equals("0"))) {
			 // Runs only for lines marked non-loop by either flag, and only when nothing has
			 // failed yet.
			 if(!checkStartEndStationName(busline)){
				 retval = -2;
			 }
		}

		// 6、是否存在同名站相邻次数达到3次
		if (retval == 0 && !checkSameNameStationCount()) {
			retval = -3;
		}
		// 7、是否存在下车站
		if(!checkIsExistGetOffStation()){
			// The get-off check runs whatever retval is. When it fails, 0 and -2 both become -6,
			// while -1 and -3 are kept: 0 gives -6, -2 gives -6, -3 stays -3.
			retval = retval == -2 ? -6 : retval;
			return retval >= 0 ? -6 : retval;
		}

		LogUtil.i(TAG, "CheckBusLineIntegrity end:" + busline.buslineId + ", retval: " + retval + " ------");
		return retval;
	}

	/**
	 * 检验首尾相同 环形
	 * 
	 * @return 是否通过检验
	 */
	private boolean checkWholeLoopName() {
		// A skeleton with fewer than two stations cannot close a loop and fails; the two end names
		// are compared after trimming.
		if (stationList.size() < 2)
			return false;
		
		Station beginStation = stationList.getFirst();
		Station endStation = stationList.getLast();
		if (!beginStation.stationName.trim().equals(endStation.stationName.trim()))
			return false;

		return true;
	}

	/**
	 * 检查站信息是否完整 并合并轨迹
	 */
	private int CheckSegmentsIntegrity(Busline busline) {
		// Picks a starting section and copies it into the skeleton. It then keeps merging any
		// remaining section whose first station name already occurs in the skeleton, until the map
		// is empty or no section touches the skeleton. Sections still left at that point make the
		// result -1, so disconnected sections fail. A mergeSegment error is returned unchanged.
		String firstsection;
		if (!TextUtils.isEmpty(busline.buslineType)
				&& !TextUtils.isEmpty(busline.isLoop)
				&& busline.isLoop.equals("1") && busline.buslineType.equals("1")) {
			firstsection = findLoopFirstMerge();
		} else {
			firstsection = findFirstSection();
		}
		// "-1" is the key findFirstSection returns when no starting section can be decided.
		if (firstsection.equals("-1"))
			return -1;

		LinkedList<Station> list = mapStationList.get(firstsection);
		stationList.addAll(list);
		// Removing the starting section keeps findIntersectSegment from matching it against its
		// own copy in the skeleton.
		mapStationList.remove(firstsection);

		String secondsection = findIntersectSegment();
		while ((mapStationList.size() > 0) && (secondsection != null)) {
			// 合并轨迹
			int mergeResult = mergeSegment(secondsection);
			if (mergeResult != 0)
				return mergeResult;

			// A merged section must leave the map, or findIntersectSegment would return it again
			// and the loop would never end.
			mapStationList.remove(secondsection);

			// 继续下一段合并
			if (mapStationList.size() > 0) {
				secondsection = findIntersectSegment();
			}
		}

		if (mapStationList.size() > 0)
			return -1;

		return 0;
	}
	/**
	 * Loads every section of the line from DBManager, turns each stop into a Station with
	 * buildStation and fills mapStationList. Sections with fewer than two stops are skipped. A
	 * stop without any picture aborts the whole load with false, as does a line with no usable
	 * section. The unmerged sections are then dumped as encoded JSON. A JSONException there is
	 * only logged, and the load still succeeds.
	 */
	private boolean initCheckStations(Context context,Busline busline,String workPath){
		DBManager dbManager = DBManager.getInstance(context);
		PhotoDB photoDB = new PhotoDB(context);
		// 1、得到所有分段信息
		ArrayList<Section> sectionList = dbManager.querySectionByBuslineId(busline.username,busline.buslineId.toString(),busline.myId);
		if (sectionList.size() < 1)
			return false;

		// 2、获取每一段的站集合
		int sectionCount = sectionList.size();
		for (int i = 0; i < sectionCount; i++) {
			Section section = sectionList.get(i);
			boolean isEndPoint;
			long nextCollTime; // -1表示缺失 其他表示到达时间
			boolean nextCollTimeCanChange; // 下一站时间是否可被覆盖
			LinkedList<Station> list = new LinkedList<Station>();
			ArrayList<Stop> stopList = dbManager.queryStopsBySectionId(busline.username,busline.buslineId.toString(),section.sectionId.toString(),busline.myId);

			if (stopList.size() < 2)
				continue; // 分段站点少于2，则为无效信息

			int stopCount = stopList.size();
			for (int j = 0; j < stopCount; j++) {
				// nextCollTime is the arrival time of the next later stop that has a time.
				// canChange is true only when that stop is the adjacent one. Example with times
				// 100, 0, 150, 200: stop 0 gets 150 with canChange false because stop 1 was
				// skipped, and stop 1 has no time so gets 0. Stop 2 gets 200 with true, and stop
				// 3, the last, gets -1. A timed stop with no timed stop after it keeps 0.
				Stop stop = stopList.get(j);

				// 得到下一站时间
				if (j == stopCount - 1) {
					isEndPoint = true;
					nextCollTime = -1;
					nextCollTimeCanChange = true;
				} else if (stop.stopTime != 0) {
					// isEndPoint is true for the first and last stop of a section; buildStation
					// then gives the first three path pictures type 1 instead of 2.
					isEndPoint = (j == 0);
					nextCollTime = 0;
					nextCollTimeCanChange = true; // 初始默认为true
					for (int k = j + 1; k < stopCount; k++) {
						Stop tempStop = stopList.get(k);
						if (tempStop.stopTime != 0) {
							nextCollTime = tempStop.stopTime;
							nextCollTimeCanChange = (k == j + 1); // 相邻站 互不冲突
							break;
						}
					}
				} else {
					isEndPoint = (j == 0);
					nextCollTime = 0;
					nextCollTimeCanChange = true;
				}

				// 填充station
				Station station = buildStation(photoDB, stop, nextCollTime, nextCollTimeCanChange, isEndPoint);
				// One stop without pictures fails the whole line, not just its section.
				if (station == null)
					return false;

				list.add(station);
			}

			// A repeated sectionId would replace the earlier list under the same key.
			mapStationList.put(section.sectionId.toString(), list);
		}

		// 3、保存原始分段站点信息
		if (mapStationList.size() < 1)
			return false;

		// The dump is written before any merging, so it keeps the sections as they were collected,
		// with times and flags as derived above.
		JSONObject checkResult;
		try {
			checkResult = new JSONObject();
			checkResult.put("segcount", mapStationList.size());
			for (String key : mapStationList.keySet()) {
				LinkedList<Station> stations = mapStationList.get(key);
				JSONArray stationArray = new JSONArray();

				for (Station station : stations) {
					JSONObject stationObject = new JSONObject();
					stationObject.put("stationName", station.stationName);
					stationObject.put("longitude", station.longitude);
					stationObject.put("latitude", station.latitude);
					stationObject.put("collTime", station.collTime);
					stationObject.put("nextCollTime", station.nextCollTime);
					stationObject.put("nextCollTimeCanChange", station.nextCollTimeCanChange);
					stationObject.put("remark", station.remark);

					stationArray.put(stationObject);
				}

				checkResult.put(key, stationArray);
			}

			// workPath is concatenated directly, so it must already end with a path separator.
			String orgJsonPath = workPath + buslineorgJsonFileName;
			LogUtil.i(TAG, "encodeRC4String--296");
			String encodeStr = encodeRC4String(checkResult.toString());
			IOUtils.saveTextValue(orgJsonPath, encodeStr, false);
		} catch (JSONException e) {
			LogUtil.i(TAG, "save org station info:" + e.getMessage());
		}
		
		return true;
	}
	// 检测station中到站和离站时间的有效性
	private boolean checkBuslineStationTime() {
		// 1、下一站时间必须>=coltime
		for (String key : mapStationList.keySet()) {
			LinkedList<Station> stations = mapStationList.get(key);
			// A station fails only when both times are real and the next one is earlier: collTime
			// 150 with nextCollTime 120 fails, while 0 in either field, or -1 as next time, skips
			// the test.
			for (Station station : stations) {
				if (station.collTime != 0
						&& station.nextCollTime != -1
						&& station.nextCollTime != 0
						&& station.nextCollTime < station.collTime)
					return false;
			}
		}
		
		return true;
	}
	/**
	 * Counts trace points in workPath through whichever location backend
	 * LocationUtils.isNewLocation selects, passing 0 for both bounds. The count must be greater
	 * than 2, so three points is the smallest count that passes.
	 */
	private boolean checkBuslineTraceFile(Context context,String workPath){
		// 1、轨迹点数必须大于2
		if (LocationUtils.isNewLocation) {
			if (LocationUtils.getInstance().getTracePointCount(workPath, 0,0, "BuslineMergeUtil2 -> checkBuslineTraceFile() -> LocationAIDL为null") > buslineTraceFileSizeLimit) {
				return true;
			}
		} else {
			if (Trace.getInstance().getTracePointCount(context, workPath, 0, 0) > buslineTraceFileSizeLimit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies a Stop into a new Station and collects its pictures: up to four path fields, then
	 * every Photo row stored for the stop. Returns null when the stop has no picture of either
	 * kind, which initCheckStations treats as a failed load.
	 */
	private Station buildStation(PhotoDB photoDB,Stop stop,long nextCollTime,boolean nextCollTimeCanChange,boolean isEndPoint){
		Station newStation = new Station();
		newStation.stationName = stop.stopName;
		// An empty positionX sets both coordinates to "0", writing back into the Stop itself;
		// Double.valueOf throws NumberFormatException on other text that is not a number.
		if (TextUtils.isEmpty(stop.positionX)) {
			stop.positionX = "0";
			stop.positionY = "0";
		}
		newStation.longitude = Double.valueOf(stop.positionX);
		newStation.latitude = Double.valueOf(stop.positionY);
		newStation.collTime = stop.stopTime;
		newStation.nextCollTime = nextCollTime;
		newStation.nextCollTimeCanChange = nextCollTimeCanChange;
		newStation.remark = stop.remark;
		newStation.currentSpeed = stop.currentSpeed;
		newStation.positionMoment = stop.positionMoment;
		newStation.accuracy = stop.accuracy;
		newStation.isStartStation = (stop.isTaskStartStop == 1);
		newStation.stopId = stop.stopId;
		newStation.stopType = stop.stopType;

		if (!TextUtils.isEmpty(stop.stopPicPath1)) {
			StationPicture sp = new StationPicture();
			sp.x = newStation.longitude;
			sp.y = newStation.latitude;
			sp.picCode = getSimpleFileName(stop.stopPicPath1);
			sp.picTime = stop.stopTime;
			// Orientation text "87.6" becomes 87 after the cast; missing orientation gives -1.
			sp.position = (int) (TextUtils.isEmpty(stop.orientation) ? -1: Double.valueOf(stop.orientation));
			sp.type = (isEndPoint ? 1 : 2);
			newStation.picArray.add(sp);
		}

		if (!TextUtils.isEmpty(stop.stopPicPath2)) {
			StationPicture sp = new StationPicture();
			sp.x = newStation.longitude;
			sp.y = newStation.latitude;
			sp.picCode = getSimpleFileName(stop.stopPicPath2);
			sp.picTime = stop.stopTime;
			sp.position = (int) (TextUtils.isEmpty(stop.orientation) ? -1: Double.valueOf(stop.orientation));
			sp.type = (isEndPoint ? 1 : 2);
			newStation.picArray.add(sp);
		}

		if (!TextUtils.isEmpty(stop.stopPicPath3)) {
			StationPicture sp = new StationPicture();
			sp.x = newStation.longitude;
			sp.y = newStation.latitude;
			sp.picCode = getSimpleFileName(stop.stopPicPath3);
			sp.picTime = stop.stopTime;
			sp.position = (int) (TextUtils.isEmpty(stop.orientation) ? -1: Double.valueOf(stop.orientation));
			sp.type = (isEndPoint ? 1 : 2);
			newStation.picArray.add(sp);
		}

		if (!TextUtils.isEmpty(stop.stopPicPath4)) {
			StationPicture sp = new StationPicture();
			sp.x = newStation.longitude;
			sp.y = newStation.latitude;
			sp.picCode = getSimpleFileName(stop.stopPicPath4);
			sp.picTime = stop.stopTime;
			sp.position = (int) (TextUtils.isEmpty(stop.orientation) ? -1: Double.valueOf(stop.orientation));
			// The fourth path picture is always type 3, whether or not the stop ends a section.
			sp.type = 3;
			newStation.picArray.add(sp);
		}
		
		// Photo rows carry their own position, time and speed, while the path pictures above reuse
		// the stop's coordinates and stopTime.
		List<Photo> photos = photoDB.getPicsByStop(stop.stopId);
		if (newStation.picArray.size() == 0 && photos.size() == 0)
			return null;

		for (Photo photo : photos) {
			StationPicture sp = new StationPicture();
			sp.x = photo.x;
			sp.y = photo.y;
			sp.speed = photo.speed;
			sp.picCode = getSimpleFileName(photo.fileName);
			sp.picTime = photo.time;
			sp.position = photo.orientation;
			// 照片类型 30、11 -> 3，20 -> 2，其他 -> 1
			if (photo.photoType == 30 || photo.photoType == 11) {
				sp.type = 3;
			} else if (photo.photoType == 20) {
				sp.type = 2;
			} else {
				sp.type = 1;
			}
			newStation.picArray.add(sp);
		}
		
		return newStation;
	}

	/**
	 * Keeps the text after the last '/': "a/b/c.jpg" gives "c.jpg". With no slash lastIndexOf
	 * returns -1, so the whole string is kept; null or empty gives "".
	 */
	private String getSimpleFileName(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return "";

		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	/**
	 * 找到与当前骨架轨迹有公共站点的轨迹分段
	 */
	private String findIntersectSegment() {
		// Returns the key of the first remaining section whose first station name occurs anywhere
		// in the skeleton, or null. HashMap order decides which section wins when several qualify.
		// Only the first station is tested, so a section that touches the skeleton only at a later
		// station is not returned.
		for (String key : mapStationList.keySet()) {
			Station first = mapStationList.get(key).get(0);
			for (Station baseStation : stationList) {
				if (baseStation.stationName.equals(first.stationName)) {
					return key;
				}
			}
		}

		return null;
	}

	private String findIntersectSegmentForLoop() {
		// Same search as findIntersectSegment, but a section also qualifies when its last station
		// name occurs in the skeleton.
		for (String key : mapStationList.keySet()) {
			LinkedList<Station> list = mapStationList.get(key);
			Station first = list.get(0);
			Station last = list.getLast();
			for (Station baseStation : stationList) {
				if (baseStation.stationName.equals(first.stationName)
						|| baseStation.stationName.equals(last.stationName)) {
					return key;
				}
			}
		}

		return null;
	}

	/**
	 * 轨迹分段合并
	 * 
	 * @return 0: 合并成功, -1: 合并失败, -3: 与骨架重复的相邻站过多
	 */
	private int mergeSegment(String segmentKey) {
		// Walks the section in order. A station equal to the skeleton's last station is the
		// joining point: the rest of the section is appended after the repeated-pair check. A
		// station equal to an earlier skeleton station is merged in place, but only if the
		// section's next station also follows it in the skeleton. A station matching neither gives
		// -1. Example: skeleton A B C D E and section C D E F: C and D match inside with D and E
		// following, E equals the last station, and F is appended, giving A B C D E F.
		LinkedList<Station> segment = mapStationList.get(segmentKey);
		for (int i = 0; i < segment.size(); i++) {
			Station newStation = segment.get(i);
			Station lastStation = stationList.get(stationList.size() - 1);

			if (newStation.stationName.equals(lastStation.stationName)) {
				// 新站是当前轨迹骨架最后一站
				mergeStation(newStation, lastStation);

				// 校验下一段
				boolean checkForward = checkForward(segment, i + 1, stationList);
				if (checkForward)
					return -3;

				// 走到这里说明是合理的合并，补全下一段
				for (i = i + 1; i < segment.size(); i++) {
					stationList.add(segment.get(i));
				}

				break;
			} else {
				boolean hasFind = false;

				// j starts at size minus 2 because the last skeleton station was already compared
				// above, and it keeps j + 1 in range. Counting down means the latest same-named
				// skeleton station is the one used.
				for (int j = stationList.size() - 2; j >= 0; j--) {
					Station baseStation = stationList.get(j);
					Station nextBaseStation = stationList.get(j + 1);

					// The section's final station has no next name to compare, so a name match
					// alone is enough there.
					if (i < segment.size() - 1) { // 当前不是最后一站
						if (newStation.stationName.equals(baseStation.stationName)) {
							hasFind = true;
							Station nextNewStation = segment.get(i + 1);
							if (nextNewStation.stationName.equals(nextBaseStation.stationName)) {
								// 下一站也相同，填充站信息
								mergeStation(newStation, baseStation);
							} else {
								// 下一站不同，合并失败
								return -1;
							}

							break;
						}
					} else {
						if (newStation.stationName.equals(baseStation.stationName)) {
							hasFind = true;
							mergeStation(newStation, baseStation);
							break;
						}
					}
				}

				if (!hasFind)
					return -1;
			}
		}

		return 0;
	}

	/**
	 * 统计分段中与骨架相同的相邻站对
	 * 
	 * @param segment 当前轨迹分段
	 * @param startIndex 分段中开始比较的位置
	 * @param stationList 当前骨架
	 * @return 相同相邻站对是否达到上限
	 */
	private boolean checkForward(List<Station> segment,int startIndex, List<Station> stationList) {
		// Counts consecutive name pairs of the section, from startIndex on, that also occur as a
		// consecutive pair somewhere in the skeleton. Three or more report true, which
		// mergeSegment turns into -3. Example: the tail B C D E against skeleton A B C D E counts
		// BC, CD and DE, which is 3, so it reports true.
		int sameStationCount = 0;
		for (int i = startIndex; i < segment.size() - 1; i++) {
			boolean hasSameStation = false;
			Station fromStation = segment.get(i);
			Station nextFromStation = segment.get(i + 1);

			for (int k = 0; k < stationList.size() - 1; k++) {
				Station baseFromStation = stationList.get(k);
				Station nextBaseFromStation = stationList.get(k + 1);
				if ((fromStation.stationName.equals(baseFromStation.stationName)) && (nextFromStation.stationName
						.equals(nextBaseFromStation.stationName))) {
					hasSameStation = true;
					break;
				}
			}

			if (hasSameStation) {
				sameStationCount++;
			}
		}

		return sameStationCount >= buslineSameStationLimit;
	}

	/**
	 * Folds newStation's data into baseStation, the instance that is kept; newStation's own fields
	 * are not changed. Always returns true.
	 */
	private boolean mergeStation(Station newStation, Station baseStation) {
		// 填充站信息
		baseStation.picArray.addAll(newStation.picArray);
		// Remarks are joined with ';', so "a" then "b" gives "a;b". A null new remark leaves the
		// base as it is, and a null or empty base remark is replaced.
		if (newStation.remark != null) {
			if (baseStation.remark != null && baseStation.remark.length() > 0) {
				baseStation.remark = baseStation.remark + ";"
						+ newStation.remark;
			} else {
				baseStation.remark = newStation.remark;
			}
		}

		// Times are copied only when the base may change and the new station has a real arrival
		// and next time, neither 0 nor -1. The base must also have no real next time yet. The new
		// station's flag comes along, so a false flag locks the base against later copies.
		if (baseStation.nextCollTimeCanChange) { // 用新站时间填充当前站
			if (newStation.collTime != 0 && newStation.collTime != -1
					&& newStation.nextCollTime != 0
					&& newStation.nextCollTime != -1) {
				if ((baseStation.nextCollTime == -1)
						|| baseStation.nextCollTime == 0) {
					// 1、该站点的到站时间和离站时间均不为空
					// 2、该站点从未被填充过时间
					baseStation.collTime = newStation.collTime;
					baseStation.nextCollTime = newStation.nextCollTime;
					baseStation.nextCollTimeCanChange = newStation.nextCollTimeCanChange;
				}
			}
		}
		// Coordinates come only from a new station that has an arrival time, and only into a base
		// coordinate that is still 0.
		if (newStation.collTime != 0 && baseStation.longitude == 0) {
			baseStation.longitude = newStation.longitude;
		}
		if (newStation.collTime != 0 && baseStation.latitude == 0) {
			baseStation.latitude = newStation.latitude;
		}
		
		// 站点类型不一致时统一标记
		if (newStation.stopType != baseStation.stopType) {
			// Once set, 1001 stays, since any later stop type differs from it again.
			baseStation.stopType = 1001;
		}

		return true;
	}

	/**
	 * 检查起始站名和结束站名是否一致
	 */
	private boolean checkStartEndStationName(Busline busline) {
		// Names are compared exactly with busline.startStopName and endStopName, without the trim
		// used for loops; fewer than two stations fails.
		if (stationList.size() < 2)
			return false;

		Station beginStation = stationList.get(0);
		Station endStation = stationList.get(stationList.size() - 1);
		if (!(beginStation.stationName.equals(busline.startStopName) && endStation.stationName
				.equals(busline.endStopName)))
			return false;

		return true;
	}

	/**
	 * 同名站相邻次数是否少于3次
	 */
	private boolean checkSameNameStationCount() {
		// For every pair of positions i and j, with j at least two after i, it counts a hit when
		// the name pairs at i, i+1 and j, j+1 are equal, and the total over the whole skeleton
		// must stay below 3. Example: A B A B A B counts AB three times (0-2, 0-4, 2-4) and BA
		// once (1-3), giving 4, so it fails.
		int sameCount = 0;
		for (int i = 0; i < stationList.size() - 1; i++) {
			String firstA = stationList.get(i).stationName;
			String firstB = stationList.get(i + 1).stationName;

			for (int j = i + 2; j < stationList.size() - 1; j++) {
				String nextA = stationList.get(j).stationName;
				String nextB = stationList.get(j + 1).stationName;

				if (firstA.equals(nextA) && firstB.equals(nextB)) {
					sameCount++;
				}
			}
		}

		return sameCount < buslineSameStationLimit;
	}

	private boolean checkIsExistGetOffStation(){
		// True when any skeleton station has type END_STOP; the scan from the end stops at the
		// latest such station, and an empty skeleton gives false.
		boolean isExist = false;
		int len = stationList.size();
		for(int i = len-1;i>-1;i--){
			if(this.stationList.get(i).stopType == Stop.StopType.END_STOP){
				isExist = true;
				break;
			}
			isExist = false;
		}
		return isExist;
	}
	/**
	 * Pairs a section key with its stations for findFirstSection and merge.
	 */
	private class OrderDto {
		public List<Station> stops;
		public String id;
		/**
		 * Stays 0 for a section that may start the line and becomes -1 once its first station name
		 * is found at a later position in another section.
		 */
		public int isPre;

		public OrderDto(String id, List<Station> stops) {
			this.id = id;
			this.stops = stops;
		}
	}

	/**
	 * 寻找分段轨迹首个段
	 * 
	 * @return 首段的key，找不到时为"-1"
	 */
	private String findFirstSection() {
		// A section stays a candidate only when no other section holds its first name after
		// position 0. Example: with sections E F G H and A B C D E, E sits at position 4 of the
		// second, so the first drops out and A B C D E is returned.
		List<OrderDto> orderArys = new ArrayList<OrderDto>();
		for (String key : mapStationList.keySet()) {
			List<Station> stops = mapStationList.get(key);
			orderArys.add(new OrderDto(key, stops));
		}

		for (int i = 0; i < orderArys.size(); i++) {
			OrderDto orderDto = orderArys.get(i);
			String stopName = orderDto.stops.get(0).stationName;
			for (int j = 0; j < orderArys.size(); j++) {
				OrderDto other = orderArys.get(j);
				if (other == orderDto)
					continue;

				for (Station itemStop : other.stops) {
					if (stopName.equals(itemStop.stationName)) {
						// The first same-named station of the other section decides; indexOf finds
						// this very object, so its own position is used.
						int index = other.stops.indexOf(itemStop);
						if (index != 0) {
							orderDto.isPre = -1;
						}
						break;
					}
				}
			}
		}

		List<OrderDto> preStopPool = new ArrayList<OrderDto>();
		int preCount = 0;
		OrderDto firstSection = null;
		for (OrderDto orderDto : orderArys) {
			if (orderDto.isPre == 0) {
				preStopPool.add(orderDto);
				preCount++;
				firstSection = orderDto;
			}
		}

		// Several candidates are accepted only if all begin with the same name. The one returned
		// is the last candidate met in map order, and no candidate gives "-1".
		if (preCount != 1) {
			if (firstSection == null) {
				return "-1";
			}

			// 多个候选首段时，首站名必须相同
			String stopName = preStopPool.get(0).stops.get(0).stationName;
			for (int i = 1; i < preStopPool.size(); i++) {
				OrderDto preOrderDto = preStopPool.get(i);
				if (!stopName.equals(preOrderDto.stops.get(0).stationName)) {
					return "-1";
				}
			}

			return firstSection.id;

		} else {
			if (firstSection == null) {
				return "-1";
			}

			return firstSection.id;
		}
	}

	/**
	 * Returns the first key, in map order, whose section starts at a station flagged
	 * isStartStation. If none is flagged, it returns the last key visited, and an empty map gives
	 * null.
	 */
	private String findLoopFirstMerge() {
		String firstSection = null;
		List<OrderDto> preStopPool = new ArrayList<OrderDto>();
		for (String key : mapStationList.keySet()) {

			firstSection = key;
			List<Station> stops = mapStationList.get(key);
			if (stops == null || stops.size() <= 0)
				continue;

			if (stops.get(0).isStartStation) {
				break;
			}
		}

		if (TextUtils.isEmpty(firstSection))
			return firstSection;

		return firstSection;
	}

	/**
	 * Merge for loop lines. It first collapses sections that share a first station, then sections
	 * that share a last station. It then looks for one section whose first name equals another's
	 * last name. The one starting at a start station opens the skeleton, and the other is held
	 * back and merged at the very end. The sections in between join through
	 * findIntersectSegmentForLoop.
	 */
	private int merge() {
		// 先找到首个合并段
		List<OrderDto> orderArys = new ArrayList<OrderDto>();
		for (String key : mapStationList.keySet()) {
			List<Station> stops = mapStationList.get(key);
			orderArys.add(new OrderDto(key, stops));
		}

		int ret = 0;
		// 找到相同首段，合并
		ret = megerFirstSame(orderArys);

		if (ret != 0) {
			return ret;
		}

		// 找到相同尾段，合并
		ret = megerLastSame(orderArys);
		if (ret != 0) {
			return ret;
		}

		String firstKey = null;
		String lastKey = null;
		int firstLastMatchCount = 0;

		// Only pairs with i before j are examined; when several pairs match, the last one found
		// decides firstKey and lastKey.
		for (int i = 0; i < orderArys.size(); i++) {
			String firstStationName = orderArys.get(i).stops.get(0).stationName;

			for (int j = i + 1; j < orderArys.size(); j++) {
				String lastStationName = orderArys.get(j).stops.get(orderArys
						.get(j).stops.size() - 1).stationName;
				if (!firstStationName.equals(lastStationName)) {
					continue;
				}

				firstLastMatchCount++;
				if (orderArys.get(i).stops.get(0).isStartStation) {
					firstKey = orderArys.get(i).id;
					lastKey = orderArys.get(j).id;
				} else {
					firstKey = orderArys.get(j).id;
					lastKey = orderArys.get(i).id;
				}
			}
		}

		if (firstLastMatchCount == 0 || firstKey == null || lastKey == null) {
			return -1;
		}

		// Both chosen sections leave the map here, so the middle-section loop cannot pick the
		// held-back last section early.
		stationList.addAll(mapStationList.get(firstKey));
		mapStationList.remove(firstKey);
		List<Station> lastSegment = mapStationList.get(lastKey);
		mapStationList.remove(lastKey);

		// 继续下一段合并
		String secondsection = findIntersectSegmentForLoop();
		while ((mapStationList.size() > 0) && (secondsection != null)) {
			int mergeResult = mergeSegment(secondsection, null);
			if (mergeResult != 0)
				return mergeResult;

			mapStationList.remove(secondsection);

			// 继续下一段合并
			if (mapStationList.size() > 0) {
				secondsection = findIntersectSegmentForLoop();
			}
		}

		// 合并最后一段
		int mergeResult = mergeSegment(null, lastSegment);
		if (mergeResult != 0)
			return mergeResult;
		mapStationList.remove(lastKey);

		if (mapStationList.size() > 0)
			return -1;

		return 0;
	}

	/**
	 * Same walk as mergeSegment(String), except that the section may be passed directly as a list;
	 * a non-null key takes precedence over the list.
	 */
	private int mergeSegment(String segmentKey, List<Station> segmentList) {
		List<Station> segment = (segmentKey != null) ? mapStationList
				.get(segmentKey) : segmentList;
		for (int i = 0; i < segment.size(); i++) {
			Station newStation = segment.get(i);
			Station lastStation = stationList.get(stationList.size() - 1);

			if (newStation.stationName.equals(lastStation.stationName)) {
				// 新站是当前轨迹骨架最后一站
				mergeStation(newStation, lastStation);
				// 校验下一段
				boolean checkForward = checkForward(segment, i + 1, stationList);
				if (checkForward)
					return -3;

				// 走到这里说明是合理的合并，补全下一段
				for (i = i + 1; i < segment.size(); i++) {
					stationList.add(segment.get(i));
				}

				break;
			} else {
				boolean hasFind = false;
				for (int j = stationList.size() - 2; j >= 0; j--) {
					Station baseStation = stationList.get(j);
					Station nextBaseStation = stationList.get(j + 1);

					if (i < segment.size() - 1) {// 当前不是最后一站
						if (newStation.stationName
								.equals(baseStation.stationName)) {
							hasFind = true;
							Station nextNewStation = segment.get(i + 1);
							if (nextNewStation.stationName
									.equals(nextBaseStation.stationName)) {
								// 下一站也相同，填充站信息
								mergeStation(newStation, baseStation);
							} else {
								// 下一站不同，合并失败
								return -1;
							}

							break;
						}
					} else {
						if (newStation.stationName
								.equals(baseStation.stationName)) {
							hasFind = true;
							mergeStation(newStation, baseStation);
							break;
						}
					}
				}

				if (!hasFind)
					return -1;
			}
		}

		return 0;
	}

	/**
	 * Logs every skeleton station through Station.toString, in order.
	 */
	public void printFinalStations() {
		for (int i = 0; i < stationList.size(); i++) {
			LogUtil.i(TAG, stationList.get(i).toString());
		}

	}

	/**
	 * For each pair of sections starting with the same name, it compares names position by
	 * position up to the shorter length, and any mismatch returns -1. Each matched station of the
	 * earlier section is merged into the later section's station. The earlier section is then
	 * dropped only when the later one is strictly longer; otherwise the later one is dropped.
	 * Example: A B C and A B C D agree on A B C, and A B C is removed. An empty later section
	 * returns -1.
	 */
	private int megerFirstSame(List<OrderDto> orderArys) {
		for (int i = 0; i < orderArys.size(); i++) {
			OrderDto order1 = orderArys.get(i);
			Station stop1 = order1.stops.get(0);
			for (int j = i + 1; j < orderArys.size(); j++) {
				List<Station> preStops = orderArys.get(j).stops;
				if (preStops == null || preStops.size() <= 0)
					return -1;

				// 首段相同
				if (!preStops.get(0).stationName
						.equals(stop1.stationName)) {
					continue;
				}

				//替换合并
				int order1Count = order1.stops.size();
				int count2 = preStops.size();
				for (int k = 0; k < order1Count; k++) {
					if(k < count2){
						if (!order1.stops.get(k).stationName
								.equals(preStops.get(k).stationName)) {
							return -1;
						}
						
						mergeStation(order1.stops.get(k), preStops.get(k));
					}
				}
				//小段转向大段
				if(count2>order1Count){
					mapStationList.remove(order1.id);
					orderArys.remove(order1);
				} else{
					mapStationList.remove(orderArys.get(j).id);
					orderArys.remove(j);
				}
			}
		}

		return 0;
	}

	/**
	 * Mirror image of megerFirstSame that aligns the two sections from their ends. Example: C D E
	 * and A B C D E compare E with E, D with D and C with C, then drop C D E.
	 */
	private int megerLastSame(List<OrderDto> orderArys) {
		for (int i = 0; i < orderArys.size(); i++) {
			OrderDto order1 = orderArys.get(i);
			Station stop1 = order1.stops.get(order1.stops.size() - 1);
			for (int j = i + 1; j < orderArys.size(); j++) {
				List<Station> preStops = orderArys.get(j).stops;
				if (preStops == null || preStops.size() <= 0)
					return -1;

				if (!preStops.get(preStops.size() - 1).stationName.equals(stop1.stationName)) {
					continue;
				}

				int order1Count = order1.stops.size();
				int count2 = preStops.size();
				
				int index1 = order1Count - 1;
				int index2 = preStops.size() - 1;
				while(index1>=0 && index2 >= 0){
					if (!order1.stops.get(index1).stationName
							.equals(preStops.get(index2).stationName)) {
						return -1;
					}
					
					mergeStation(order1.stops.get(index1), preStops.get(index2));
					index1--;
					index2--;
				}
				if (count2 > order1Count) {
					mapStationList.remove(order1.id);
					orderArys.remove(order1);
				} else {
					mapStationList.remove(orderArys.get(j).id);
					orderArys.remove(j);
				}
			}
		}

		return 0;
	}

	/**
	 * Serialises the skeleton with line identity, device info and each station's pictures, encodes
	 * the text with encodeRC4String and writes it to jsonFileName. Per-station collLength and its
	 * total are non-zero only if extractTraceFile2 has run first. Returns false on a
	 * JSONException, otherwise whatever IOUtils.saveTextValue returns.
	 */
	public boolean generateBuslineJsonFile(Context context, String jsonFileName, Busline busline, String userName) {
		JSONObject root = new JSONObject();
		try {
			root.put("lineId", busline.buslineId.toString());
			root.put("stationNum", stationList.size());
			root.put("myId", busline.myId);
			root.put("lineName", busline.buslineName);
			
			JSONObject phoneInfoObject = new JSONObject();
			phoneInfoObject.put("brand", PublicUtil.getMobileBrand());
			phoneInfoObject.put("model", PublicUtil.getMobileModel());
			phoneInfoObject.put("OS_Version", PublicUtil.getMobileOSVersion(context));
			phoneInfoObject.put("APP_Version", PublicUtil.getVersion(context));
			phoneInfoObject.put("APP_VersionCode", PublicUtil.getVersionCode(context));
			phoneInfoObject.put("SIM", PublicUtil.getSimCardInfo(context));
			phoneInfoObject.put("IMEI", PublicUtil.getImei(context));
			root.put("phoneInfo", phoneInfoObject);

			// These go through appendJsonString, so the keys are present even when the value is
			// null.
			appendJsonString(root, "userName", userName);
			appendJsonString(root, "adcode", busline.adcode);
			appendJsonString(root, "is_mock_gps", "0");

			JSONArray stationArray = new JSONArray();// 创建站点数组
			double allCollLength = 0;
			for (int i = 0; i < stationList.size(); i++) {
				
				Station s = stationList.get(i);

				JSONObject station = new JSONObject();

				station.put("x", s.longitude);
				station.put("y", s.latitude);
				// Orders are 100, 200, 300 and so on, the same numbers extractTraceFile2 uses as
				// trace file names, so station i and file (i + 1) * 100 belong together.
				station.put("stationOrder", (i + 1) * 100);
				station.put("collTime", s.collTime);
				station.put("name", s.stationName);
				station.put("collLength", s.collLength);
				station.put("remark", s.remark);
				station.put("positionMoment",s.positionMoment);
				station.put("currentSpeed",s.currentSpeed);
				station.put("accuracy",s.accuracy);
				
				allCollLength += s.collLength;

				JSONArray picArray = new JSONArray();
				for (int j = 0; j < s.picArray.size(); j++) {
					StationPicture sp = s.picArray.get(j);
					JSONObject pic = new JSONObject();
					appendJsonString(pic, "picCode", sp.picCode);
					pic.put("picTime", sp.picTime);
					pic.put("position", sp.position);
					pic.put("type", sp.type);
					pic.put("x", sp.x);
					pic.put("y", sp.y);
					pic.put("speed", sp.speed);
					picArray.put(pic);
				}
				station.put("pics", picArray);
				stationArray.put(station);
			}

			root.put("collLength", allCollLength);
			root.put("stations", stationArray);
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
			return false;
		}
		
		LogUtil.i(TAG, "encodeRC4String--1105");
		String encodeStr = encodeRC4String(root.toString());
		return IOUtils.saveTextValue(jsonFileName, encodeStr, false);
	}

	/**
	 * A null value is written as "" because org.json's put removes the key when given null.
	 */
	private void appendJsonString(JSONObject root, String key, String value)throws JSONException {
		if (value == null) {
			root.put(key, "");
		} else {
			root.put(key, value);
		}
	}

	/**
	 * For each station but the last, it writes targetPath/(i + 1) * 100 .csv with the trace points
	 * between that station's collTime and nextCollTime. Points are read 50 at a time, page by
	 * page, from the backend LocationUtils.isNewLocation selects, and legal point-to-point
	 * distances are added to the station's collLength. An existing target folder is emptied first;
	 * mkdir creates only the last level of the path.
	 */
	public boolean extractTraceFile2(Context context, String workPath, String targetPath) {
		// 1、删除并创建文件夹
		File dir = new File(targetPath);
		if (!dir.exists()) { // 如果文件夹不存在
			if (!dir.mkdir()) // 创建文件夹
				return false;
		} else {
			IOUtils.deleteAllFile(targetPath);
		}

		// 2、遍历每一段轨迹
		for (int i = 0; i < stationList.size() - 1; i++) {
			Station currentStation = stationList.get(i);

			// Resetting per interval keeps the first point of one interval from being measured
			// against the last point of the previous one.
			ClearCollLengthCache();

			// Example: the third station, i = 2, writes 300.csv.
			String targetFileName = targetPath + File.separator + (i + 1) * 100+ ".csv";
			// 没有时间区间，则生成空的轨迹文件
			if (currentStation.collTime == 0
					|| currentStation.nextCollTime == 0
					|| currentStation.nextCollTime == -1) {
				try {
					File targetFile = new File(targetFileName);
					targetFile.createNewFile();
				} catch (IOException e) {
					LogUtil.i(TAG, "extractTraceFile:" + e.getMessage());
				}

				continue;
			}

			FileOutputStream targetWriter = null;
			try {
				int pageCursor = 1;
				int queryLimit = 50;
				List<Point> points;
				File targetFile = new File(targetFileName);
				targetFile.createNewFile();
				targetWriter = new FileOutputStream(targetFile);

				if (LocationUtils.isNewLocation) {
					points = LocationUtils.getInstance().getPointListByPage(workPath, currentStation.collTime, currentStation.nextCollTime, pageCursor, queryLimit, "BuslineMergeUtil2-extractTraceFile2()-1161");
				} else {
					points = PointDao.getPointListByPage(context, workPath, currentStation.collTime, currentStation.nextCollTime, pageCursor, queryLimit);
				}
				// The first page is written even when it is empty, and pages keep coming until a
				// null or empty page is returned.
				do {
					StringBuffer record = new StringBuffer();
					for (int j = 0; j < points.size(); j++) {
						StringBuffer sb = new StringBuffer();
						double mLongitude = points.get(j).getLongitude();
						double mLatitude = points.get(j).getLatitude();

						// Each line holds time, longitude, latitude, angle cast to int, accuracy
						// and speed, separated by commas. It is encoded on its own and ended with
						// CRLF, so every line decodes separately.
						sb.append(points.get(j).getTime()).append(',');
						sb.append(mLongitude).append(',');
						sb.append(mLatitude).append(',');
						sb.append((int) points.get(j).getAngle()).append(',');
						sb.append(points.get(j).getAccuary()).append(',');
						sb.append(points.get(j).getSpeed());

						// Only points that pass isLegalLocation count toward collLength, and only
						// they move the cached point.
						if (isLegalLocation(mLongitude, mLatitude,points.get(j).getAccuary())) {
							UpdateCollLength(currentStation, mLongitude,mLatitude);
						}

						LogUtil.i(TAG, "encodeRC4String--1197");
						String recordStr = encodeRC4String(sb.toString());

						record.append(recordStr);
						record.append("\r\n");
					}

					targetWriter.write(record.toString().getBytes("UTF-8"));

					pageCursor++;
					if (LocationUtils.isNewLocation) {
						points = LocationUtils.getInstance().getPointListByPage(workPath, currentStation.collTime, currentStation.nextCollTime, pageCursor, queryLimit, "BuslineMergeUtil2-extractTraceFile2()-1200");
					} else {
						points = PointDao.getPointListByPage(context, workPath, currentStation.collTime, currentStation.nextCollTime, pageCursor, queryLimit);
					}
				} while (points != null && points.size() > 0);
			} catch (FileNotFoundException e) {
				// A file error returns false at once, so later interval files are not written; the
				// finally block still closes the current file.
				return false;
			} catch (IOException e) {
				return false;
			} finally {
				if (targetWriter != null) {
					try {
						targetWriter.flush();
						targetWriter.close();
					} catch (IOException e) {
						LogUtil.i(TAG, "extractTraceFile:" + e.getMessage());
					}
				}
			}
		}

		return true;
	}

	/**
	 * Adds the distance from the cached point when a cached point exists. A step over 500 is not
	 * added, but the cache still moves on. Example: steps of 100, 600 and 50 after the first point
	 * add 100 + 50 = 150.
	 */
	private void UpdateCollLength(Station currentStation, double currentX,double currentY) {
		if (cacheLongitude != -1.0f && cacheLatitude != -1.0f) {
			double length = getDistance(cacheLongitude, cacheLatitude, currentX,currentY);
			if (length <= 500) {
				currentStation.collLength += length;
			}
		}
		cacheLongitude = currentX;
		cacheLatitude = currentY;
	}

	/**
	 * -1 marks an empty cache for UpdateCollLength; the float -1.0f widens to exactly -1.0.
	 */
	private void ClearCollLengthCache() {
		cacheLongitude = -1.0f;
		cacheLatitude = -1.0f;
	}

	/**
	 * Haversine great-circle distance between two points given as longitude x and latitude y in
	 * degrees, on a sphere of radius 6378137.0, so the result is in the unit of that radius.
	 */
	private double getDistance(double x1, double y1, double x2, double y2) {
		double radLat1 = (y1 * Math.PI / 180.0);
		double radLat2 = (y2 * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (x1 * Math.PI / 180.0) - (x2 * Math.PI / 180.0);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)+ Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378137.0;

		return s;
	}

	/**
	 * Zips the work folder into zipFileName. busLine.json, pics, tracks and trace are required,
	 * and a missing one returns false before any zip file is created. addFaid.txt, note, trace.log
	 * and orgbusLine.json are added only when present. Progress callbacks are ignored, and any
	 * exception returns false.
	 */
	public boolean CompactBusLine(final String workPath, String zipFileName) {
		List<File> fileList = new ArrayList<File>();

		// 骨架文件
		File jsonFile = new File(workPath + buslineJsonFileName);
		if (!jsonFile.exists())
			return false;
		fileList.add(jsonFile);

		// 图片文件夹
		File picPath = new File(workPath + buslinePicPathName);
		if (!picPath.exists())
			return false;
		fileList.add(picPath);

		// 轨迹文件夹
		File tracePath = new File(workPath + buslineTrackPathName);
		if (!tracePath.exists())
			return false;
		fileList.add(tracePath);
		// The trace folder is required as well, not just the tracks folder.
		File oldTrace = new File(workPath + "trace");
		if (!oldTrace.exists()) {
			return false;
		}
		fileList.add(oldTrace);

		File mapMatch = new File(workPath + "addFaid.txt");
		if (mapMatch.exists()) {
			fileList.add(mapMatch);
		}
		File note = new File(workPath +"note");
		if (note.exists()) {
			fileList.add(note);
		}

		File traceLog = new File(workPath + "trace.log");
		if (traceLog.exists()) {
			fileList.add(traceLog);
		}

		File mBufferPath = new File(workPath + "orgbusLine.json");
		if (mBufferPath.exists()) {
			fileList.add(mBufferPath);
		}

		// 输出ZIP文件
		File zipFile = new File(zipFileName);
		try {
			zipFile.createNewFile();

			ZipUtil.zipFiles(fileList, zipFile, new ZipUtil.ZipListener() {
				@Override
				public void zipProgress(int progress) {
				}
			});
		} catch (IOException e) {
			LogUtil.e(TAG, "CompactBusLine:" + e.getMessage());
			return false;
		} catch (Exception e) {
			LogUtil.e(TAG, "CompactBusLine:" + e.getMessage());
			return false;
		} 

		return true;
	}

	/**
	 * Like CompactBusLine, but without the line JSON and tracks. pics, BuslineCollect.db under
	 * PublicUtil.getRootDirectory() and trace are required, and addFaid.txt, note and trace.log
	 * are added when present.
	 */
	public boolean CompactBaseFilePath(final String workPathName,
			String zipFileName) {
		List<File> fileList = new ArrayList<File>();

		// 图片文件夹
		File picPath = new File(workPathName + buslinePicPathName);
		if (!picPath.exists())
			return false;
		fileList.add(picPath);

		// 数据库
		File dbFile = new File(PublicUtil.getRootDirectory()
				+ "/database/BuslineCollect.db");
		if (!dbFile.exists())
			return false;
		fileList.add(dbFile);

		// 老采集轨迹
		File oldTrace = new File(workPathName + "trace");
		if (!oldTrace.exists()) {
			return false;
		}
		fileList.add(oldTrace);

		// 临时文件
		File mapMatch = new File(workPathName + "addFaid.txt");
		if (mapMatch.exists()) {
			fileList.add(mapMatch);
		}
		File note = new File(workPathName + "note");
		if (note.exists()) {
			fileList.add(note);
		}
		File traceLog = new File(workPathName + "trace.log");
		if (traceLog.exists()) {
			 fileList.add(traceLog);
		}

		// 输出ZIP文件
		File zipFile = new File(zipFileName);
		try {
			zipFile.createNewFile();
			ZipUtil.zipFiles(fileList, zipFile, new ZipUtil.ZipListener() {
				@Override
				public void zipProgress(int progress) {
				}
			});
		} catch (IOException e) {
			LogUtil.e(TAG, "CompactBusLine:" + e.getMessage());
			return false;
		} catch (Exception e) {
			LogUtil.e(TAG, "CompactBusLine:" + e.getMessage());
			return false;
		} 

		return true;
	}

	/**
	 * Encodes text for every encoded file written here: getBytes uses the platform default
	 * charset, the bytes go through Cryptor.RC4Crypt, and the result is Base64 text.
	 */
	public static String encodeRC4String(String resourceStr) {
		byte[] mResStrBytes = resourceStr.getBytes();
		byte[] arrycb = Cryptor.RC4Crypt(mResStrBytes);// 数组加密
		String mReStr = new String(Base64.encode(arrycb));// 字符串加密
		return mReStr;
	}

	// /////////////////////测试////////////
	private void TestEmpty() {
		// Fills mapStationList with E F G H and A B C D E F. The overlapping E and F carry zero
		// times and false flags, so mergeStation's time-filling rules decide what the merged
		// stations keep.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation2("E", 25, 30,true));
		list1.add(makeTempStation2("F", 30, 40,false));
		list1.add(makeTempStation2("G", 0, 0,true));
		list1.add(makeTempStation2("H", 40, -1,true));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation2("A", 125, 130,true));
		list2.add(makeTempStation2("B", 130, 135,true));
		list2.add(makeTempStation2("C", 135, 150,false));
		list2.add(makeTempStation2("D", 0, 0,true));
		list2.add(makeTempStation2("E", 0, 0,true));
		list2.add(makeTempStation2("F", 150, -1,true));
		mapStationList.put("seg2", list2);
	}

	private void Test1() {
		// A B C D E ends where E F G H starts, so the merge joins at E and appends F G H, giving A
		// to H.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("E", 25, 30));
		list1.add(makeTempStation("F", 30, 35));
		list1.add(makeTempStation("G", 35, 40));
		list1.add(makeTempStation("H", 40, -1));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation("A", 125, 130));
		list2.add(makeTempStation("B", 130, 135));
		list2.add(makeTempStation("C", 135, 140));
		list2.add(makeTempStation("D", 140, 145));
		list2.add(makeTempStation("E", 145, -1));
		mapStationList.put("seg2", list2);
	}

	private void Test2() {
		// E and F of E F G H match inside the skeleton A B C D E F, F is the skeleton's last
		// station, and G H are appended.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("E", 25, 30));
		list1.add(makeTempStation("F", 30, 35));
		list1.add(makeTempStation("G", 35, 40));
		list1.add(makeTempStation("H", 40, -1));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation("A", 125, 130));
		list2.add(makeTempStation("B", 130, 135));
		list2.add(makeTempStation("C", 135, 140));
		list2.add(makeTempStation("D", 140, 145));
		list2.add(makeTempStation("E", 145, 150));
		list2.add(makeTempStation("F", 150, -1));
		mapStationList.put("seg2", list2);
	}

	private void Test3() {
		// Same as Test2 but the skeleton starts at B, so the result runs from B to H.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("E", 25, 30));
		list1.add(makeTempStation("F", 30, 35));
		list1.add(makeTempStation("G", 35, 40));
		list1.add(makeTempStation("H", 40, -1));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation("B", 130, 135));
		list2.add(makeTempStation("C", 135, 140));
		list2.add(makeTempStation("D", 140, 145));
		list2.add(makeTempStation("E", 145, 150));
		list2.add(makeTempStation("F", 150, -1));
		mapStationList.put("seg2", list2);
	}

	private void Test4() {
		// A B C D and E F G H share no name, so both are candidates with different first names and
		// findFirstSection returns "-1".
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("E", 25, 30));
		list1.add(makeTempStation("F", 30, 35));
		list1.add(makeTempStation("G", 35, 40));
		list1.add(makeTempStation("H", 40, -1));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation("A", 125, 130));
		list2.add(makeTempStation("B", 130, 135));
		list2.add(makeTempStation("C", 135, 140));
		list2.add(makeTempStation("D", 140, -1));
		mapStationList.put("seg2", list2);
	}

	private void Test5() {
		// Skeleton A B C D E G; for D E F G H, D and E match, but F does not follow E in the
		// skeleton, so mergeSegment returns -1.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("D", 20, 25));
		list1.add(makeTempStation("E", 25, 30));
		list1.add(makeTempStation("F", 30, 35));
		list1.add(makeTempStation("G", 35, 40));
		list1.add(makeTempStation("H", 40, -1));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation("A", 125, 130));
		list2.add(makeTempStation("B", 130, 135));
		list2.add(makeTempStation("C", 135, 140));
		list2.add(makeTempStation("D", 140, 145));
		list2.add(makeTempStation("E", 145, 150));
		list2.add(makeTempStation("G", 150, -1));
		mapStationList.put("seg2", list2);
	}

	private void TestLoopLine() {
		// E F G A ends at A where A B C D E F starts, and the second ends with E F, where the
		// first starts.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("E", 25, 30));
		list1.add(makeTempStation("F", 30, 35));
		list1.add(makeTempStation("G", 35, 40));
		list1.add(makeTempStation("A", 40, -1));
		mapStationList.put("seg1", list1);

		LinkedList<Station> list2 = new LinkedList<Station>();
		list2.add(makeTempStation("A", 125, 130));
		list2.add(makeTempStation("B", 130, 135));
		list2.add(makeTempStation("C", 135, 140));
		list2.add(makeTempStation("D", 140, 145));
		list2.add(makeTempStation("E", 145, 150));
		list2.add(makeTempStation("F", 150, -1));
		mapStationList.put("seg2", list2);
	}

	private void TestTrace() {
		// One section of three stations whose times come from
		// StringUtils.getServiceTimeFromString, giving two intervals for extractTraceFile2 to
		// extract.
		LinkedList<Station> list1 = new LinkedList<Station>();
		list1.add(makeTempStation("A", StringUtils.getServiceTimeFromString("2014-10-06 21:49:53"),StringUtils.getServiceTimeFromString("2014-10-06 22:52:35")));
		list1.add(makeTempStation("B", StringUtils.getServiceTimeFromString("2014-10-06 22:52:35"),StringUtils.getServiceTimeFromString("2014-10-07 06:19:49")));
		list1.add(makeTempStation("C", StringUtils.getServiceTimeFromString("2014-10-07 06:19:49"),StringUtils.getServiceTimeFromString("2014-10-07 07:38:41")));
		mapStationList.put("seg1", list1);
	}

	/**
	 * Builds a station whose remark is "mark" + name + collTime, with two pictures at collTime
	 * (type 1) and collTime + 1 (type 2), each using its time as the code suffix and as its
	 * position. Example: ("E", 25, 30) gives pictures fileE25 and fileE26.
	 */
	private Station makeTempStation(String name, long collTime,long nextCollTime) {
		Station station = new Station();
		station.stationName = name;
		station.collTime = collTime;
		station.nextCollTime = nextCollTime;
		station.remark = "mark" + name + collTime;

		StationPicture sp = new StationPicture();
		sp.picTime = collTime;
		sp.picCode = "file" + name + sp.picTime;
		sp.position = (int) (sp.picTime);
		sp.type = 1;
		station.picArray.add(sp);

		sp = new StationPicture();
		sp.picTime = (int) collTime + 1;
		sp.picCode = "file" + name + sp.picTime;
		sp.position = (int) (sp.picTime);
		sp.type = 2;
		station.picArray.add(sp);

		return station;
	}

	/**
	 * Same as makeTempStation, but also sets nextCollTimeCanChange so mergeStation's copy rule can
	 * be exercised.
	 */
	private Station makeTempStation2(String name, long collTime,long nextCollTime, boolean cancanchange) {
		Station station = new Station();
		station.stationName = name;
		station.collTime = collTime;
		station.nextCollTime = nextCollTime;
		station.nextCollTimeCanChange = cancanchange;
		station.remark = "mark" + name + collTime;

		StationPicture sp = new StationPicture();
		sp.picTime = collTime;
		sp.picCode = "file" + name + sp.picTime;
		sp.position = (int) (sp.picTime);
		sp.type = 1;
		station.picArray.add(sp);

		sp = new StationPicture();
		sp.picTime = (int) collTime + 1;
		sp.picCode = "file" + name + sp.picTime;
		sp.position = (int) (sp.picTime);
		sp.type = 2;
		station.picArray.add(sp);

		return station;
	}

	/**
	 * True only when x lies strictly between 72 and 136, y strictly between 17 and 54, and
	 * accuracy is at most 60; a point at 0, 0 always fails.
	 */
	private boolean isLegalLocation(double x, double y,double accuary) {
		return (x > 72 && x < 136 && y > 17 && y < 54 && accuary <= 60);
	}
}
