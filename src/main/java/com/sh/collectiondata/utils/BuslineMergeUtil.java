/*
 * Run extractTraceFile2 before generateBuslineJsonFile: only the extraction fills collLengths, so
 * without it every collLength in the json is 0. CheckBusLineIntegrity, extractTraceFile2 and
 * generateBuslineJsonFile each fill stationList through initStations when they need it.
 * CompactBusLine only looks for busLine.json, pics, tracks, trace and note in workPath and zips
 * them. Trace counts and points come from LocationUtils when LocationUtils.isNewLocation is set,
 * otherwise from Trace and PointDao.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.collection.location.Point;
import com.autonavi.collection.newtrace.PointDao;
import com.autonavi.collection.newtrace.Trace;
import com.autonavi.lib.security.Cryptor;
import com.autonavi.paipai.common.utils.Base64;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.busstationcollection.utils.ZipUtil;
import com.sh.collection.busline.utils.IOUtils;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO.BusLineTaskStationBO;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.db.busline.StationDBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 线路拼接校验与打包 for the tasks of busline1/station1 (BusLineTaskVO), the counterpart of
 * com.sh.collection.busline.utils.BuslineMergeUtil2 for the legacy tables. One instance per task:
 * CheckBusLineIntegrity collects the ridden stations, and extractTraceFile2,
 * generateBuslineJsonFile and CompactBusLine work on that list.
 */
public class BuslineMergeUtil {
    private static final String TAG = "BuslineMergeUtil";
    // 线路json文件名
    public static final String buslineJsonFileName = "busLine.json";
    // 图片文件夹
    public static final String buslinePicPathName = "pics";
    // 轨迹文件夹
    public static final String buslineTrackPathName = "tracks";
    // 至少需要的轨迹点
    private static final int buslineTraceFileSizeLimit = 2;
    // 同名站相邻次数上限
    private static final int buslineSameStationLimit = 3;

    /**
     * Stations of the ride in route order: task stations (currentType 1 start, 2 pass, 3 end) that
     * were not skipped (stationStatus -1).
     */
    private final List<BusLineTaskStationBO> stationList = new ArrayList<>();
    /**
     * Trace length (metres) between a station and the next, by index of stationList.
     */
    private final List<Double> collLengths = new ArrayList<>();
    /**
     * Previous legal point of the stretch being measured. -1 marks none; legal longitudes are
     * above 72, so -1 never matches a real point.
     */
    private double cacheLongitude;
    private double cacheLatitude;

    /**
     * Returns 0 when the line can be packed, -1 when it is incomplete (fewer than two stations, a
     * station not collected), -2 when the boarding or get-off station is not the one dispatched
     * (the user may still submit), -3 when one adjacent station pair repeats three times, -5 when
     * the trace has too few points, -6 when there is no get-off station, -20 when a photo file of
     * a station is missing and -21 when a station has no photo. A line reported as stopped
     * (status 1) carries no stations and only needs its photos.
     */
    public int CheckBusLineIntegrity(Context context, BusLineTaskVO busLineTaskVO, String workPath) {
        // A null task or context is reported as incomplete.
        if (busLineTaskVO == null || context == null)
            return -1;
        LogUtil.i(TAG, "CheckBusLineIntegrity begin:" + busLineTaskVO.taskMyId);
        // stationList is rebuilt on each call, so a reused instance does not pile up stations.
        initStations(busLineTaskVO);
        // Returns here, so for status 1 the station-count -1, -5, -2, -3 and -6 never occur.
        if (busLineTaskVO.status == 1)
            return checkPhotos(busLineTaskVO);

        // 1、站点是否采集完整
        if (stationList.size() < 2)
            return -1;
        for (BusLineTaskStationBO station : stationList) {
            // Stations recorded without photos need not be collected either; every other station
            // must have collectStatus 2.
            if (needPhoto(station) && station.collectStatus != 2)
                return -1;
        }
        // 2、每个采集站点的照片
        int retval = checkPhotos(busLineTaskVO);
        // From here retval is 0. A name mismatch (-2) skips the same-name check. A missing get-off
        // station then returns -6 unless -3 was set, so -6 outranks -2 but not -3.
        if (retval != 0)
            return retval;

        // 3、检查轨迹点数是否足够
        if (!checkBuslineTraceFile(context, workPath))
            return -5;

        // 4、检查上车站和下车站是否与下发一致
        if (!checkStartEndStationName(busLineTaskVO))
            retval = -2;

        // 5、是否存在同名站相邻次数达到3次
        if (retval == 0 && !checkSameNameStationCount())
            retval = -3;

        // 6、是否存在下车站
        if (getOffStation() == null)
            return retval == -3 ? retval : -6;

        LogUtil.i(TAG, "CheckBusLineIntegrity end:" + busLineTaskVO.taskMyId + ", retval: " + retval);
        return retval;
    }

    private void initStations(BusLineTaskVO busLineTaskVO) {
        stationList.clear();
        List<BusLineTaskStationBO> stations = busLineTaskVO.stations;
        // Stations not yet loaded on the task come from StationDBManager and are kept on the task
        // for later calls.
        if (stations == null) {
            stations = StationDBManager.INSTANCE.queryStationList(busLineTaskVO.taskMyId);
            busLineTaskVO.stations = stations;
        }
        for (BusLineTaskStationBO station : stations) {
            // List order is kept, so stationList follows the task's station order; e.g. a start, a
            // skipped pass and an end give two stations.
            if (station.currentType != 0 && station.stationStatus != -1)
                stationList.add(station);
        }
    }

    /**
     * Early-boarding (1) and abnormal (6) stations are recorded without photos.
     */
    private boolean needPhoto(BusLineTaskStationBO station) {
        return station.stationStatus != 1 && station.stationStatus != 6;
    }

    /**
     * For each station, -21 is checked before -20, and the first failing station decides the code.
     * Line photos (stop id "") may be absent, but every listed file must exist.
     */
    private int checkPhotos(BusLineTaskVO busLineTaskVO) {
        PhotoDB photoDB = PhotoDB.getInstance();
        for (BusLineTaskStationBO station : stationList) {
            if (!needPhoto(station))
                continue;
            List<Photo> photos = getStationPhotos(photoDB, station);
            if (photos.isEmpty())
                return -21;
            for (Photo photo : photos) {
                if (TextUtils.isEmpty(photo.fileName) || !new File(photo.fileName).exists())
                    return -20;
            }
        }
        for (Photo photo : getStationPhotos(photoDB, busLineTaskVO.taskMyId, "")) {
            if (TextUtils.isEmpty(photo.fileName) || !new File(photo.fileName).exists())
                return -20;
        }
        return 0;
    }

    private List<Photo> getStationPhotos(PhotoDB photoDB, BusLineTaskStationBO station) {
        return getStationPhotos(photoDB, station.taskMyId, station.taskStationId);
    }

    /**
     * PhotoDB is queried by stop id only. Photos of other tasks with the same stop id are dropped,
     * while a null myId keeps them all.
     */
    private List<Photo> getStationPhotos(PhotoDB photoDB, String myId, String stopId) {
        List<Photo> photos = new ArrayList<>();
        for (Photo photo : photoDB.getPicsByStop(stopId)) {
            if (myId == null || myId.equals(photo.busLineMyId))
                photos.add(photo);
        }
        return photos;
    }

    private boolean checkBuslineTraceFile(Context context, String workPath) {
        // 轨迹点数必须大于2
        int count;
        if (LocationUtils.isNewLocation) {
            count = LocationUtils.getInstance().getTracePointCount(workPath, 0, 0, "BuslineMergeUtil -> checkBuslineTraceFile()");
        } else {
            count = Trace.getInstance().getTracePointCount(context, workPath, 0, 0);
        }
        // The count must be strictly above buslineTraceFileSizeLimit, so at least three points are
        // needed.
        return count > buslineTraceFileSizeLimit;
    }

    /**
     * The boarding station is the first with stationStatus 0. It is null when there is none, which
     * checkStartEndStationName lets pass.
     */
    private BusLineTaskStationBO boardStation() {
        for (BusLineTaskStationBO station : stationList) {
            if (station.stationStatus == 0)
                return station;
        }
        return null;
    }

    /**
     * The last station where the user got off: at the end station (4) or before it (3).
     */
    private BusLineTaskStationBO getOffStation() {
        // Scanning backwards returns the last get-off. With none it returns null, which
        // CheckBusLineIntegrity turns into -6.
        for (int i = stationList.size() - 1; i > -1; i--) {
            int status = stationList.get(i).stationStatus;
            if (status == 3 || status == 4)
                return stationList.get(i);
        }
        return null;
    }

    private boolean checkStartEndStationName(BusLineTaskVO busLineTaskVO) {
        BusLineTaskStationBO start = boardStation();
        BusLineTaskStationBO end = getOffStation();
        // An empty expected name or a missing station is not a mismatch; only two present,
        // differing names fail.
        if (!TextUtils.isEmpty(busLineTaskVO.frontStation) && start != null
                && !busLineTaskVO.frontStation.equals(start.stationName))
            return false;
        if (!TextUtils.isEmpty(busLineTaskVO.terminalStation) && end != null
                && !busLineTaskVO.terminalStation.equals(end.stationName))
            return false;
        return true;
    }

    private boolean checkSameNameStationCount() {
        int sameCount = 0;
        // For every adjacent pair, later positions where the same name pair recurs are counted,
        // and the check fails once the total over all pairs reaches buslineSameStationLimit. E.g.
        // for names A B A B A B, pair 0 matches at 2 and 4, pair 1 at 3 and pair 2 at 4, so the
        // total is 4 and it fails. A B A B A totals 2 and passes. String.valueOf makes null names
        // compare as "null".
        for (int i = 0; i < stationList.size() - 1; i++) {
            String firstA = String.valueOf(stationList.get(i).stationName);
            String firstB = String.valueOf(stationList.get(i + 1).stationName);
            for (int j = i + 2; j < stationList.size() - 1; j++) {
                if (firstA.equals(String.valueOf(stationList.get(j).stationName))
                        && firstB.equals(String.valueOf(stationList.get(j + 1).stationName))) {
                    sameCount++;
                }
            }
        }
        return sameCount < buslineSameStationLimit;
    }

    /**
     * Writes one file per consecutive station pair, (i+1)*100.csv, with the trace points between
     * the two stations' collection times; each line is time,lng,lat,angle,accuracy,speed encoded
     * on its own, ending with CRLF. A pair without both times gives an empty file. Also sums the
     * length of each stretch for the json.
     */
    public boolean extractTraceFile2(Context context, String taskRootPath, String targetPath, BusLineTaskVO busLineTaskVO) {
        // Filling the list here lets extraction run on a fresh instance; a null task with an empty
        // list writes no csv.
        if (stationList.isEmpty() && busLineTaskVO != null)
            initStations(busLineTaskVO);
        File dir = new File(targetPath);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                return false;
        } else {
            IOUtils.deleteAllFile(targetPath);
        }
        // One entry per station, all starting at 0. Entry i receives the length of the stretch
        // from station i to station i+1, so the last station's entry stays 0.
        collLengths.clear();
        for (int i = 0; i < stationList.size(); i++)
            collLengths.add(0.0);

        for (int i = 0; i < stationList.size() - 1; i++) {
            long startTime = stationList.get(i).collTime;
            long endTime = stationList.get(i + 1).collTime;
            // E.g. the stretch from the first to the second station goes to 100.csv and from the
            // third to the fourth to 300.csv, the same number as the stationOrder of its first
            // station in the json.
            String targetFileName = targetPath + File.separator + (i + 1) * 100 + ".csv";
            FileOutputStream targetWriter = null;
            try {
                File targetFile = new File(targetFileName);
                // Times of 0 or below, or an end before the start, skip the stretch after its file
                // exists; continue still passes through finally, where the writer is null.
                targetFile.createNewFile();
                if (startTime <= 0 || endTime <= 0 || endTime < startTime)
                    continue;
                targetWriter = new FileOutputStream(targetFile);
                // Each stretch starts measuring afresh, so no distance is added across the gap
                // between two stretches.
                clearCollLengthCache();
                // Pages are 1-based and are fetched 50 points at a time until a page comes back
                // empty or null.
                int pageCursor = 1;
                int queryLimit = 50;
                List<Point> points = getPoints(context, taskRootPath, startTime, endTime, pageCursor, queryLimit);
                // A time range with no points ends the loop at once and leaves an empty csv.
                while (points != null && points.size() > 0) {
                    StringBuilder record = new StringBuilder();
                    for (Point point : points) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(point.getTime()).append(',');
                        sb.append(point.getLongitude()).append(',');
                        sb.append(point.getLatitude()).append(',');
                        // The angle is truncated to an int; the other values are written as Java
                        // prints them.
                        sb.append((int) point.getAngle()).append(',');
                        sb.append(point.getAccuary()).append(',');
                        sb.append(point.getSpeed());
                        // Every point is written, but only points inside longitude 72..136 and
                        // latitude 17..54 with accuracy at most 60 add to the stretch length.
                        if (isLegalLocation(point.getLongitude(), point.getLatitude(), point.getAccuary()))
                            updateCollLength(i, point.getLongitude(), point.getLatitude());
                        record.append(encodeRC4String(sb.toString())).append("\r\n");
                    }
                    // Each page is written, as UTF-8, once its lines are built.
                    targetWriter.write(record.toString().getBytes("UTF-8"));
                    pageCursor++;
                    points = getPoints(context, taskRootPath, startTime, endTime, pageCursor, queryLimit);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "extractTraceFile2:" + e.getMessage());
                // Any I/O error stops the whole extraction with false; csv files already written
                // stay in targetPath.
                return false;
            } finally {
                if (targetWriter != null) {
                    try {
                        targetWriter.close();
                    } catch (IOException e) {
                        LogUtil.i(TAG, "extractTraceFile2:" + e.getMessage());
                    }
                }
            }
        }
        return true;
    }

    private List<Point> getPoints(Context context, String tracePath, long startTime, long endTime, int page, int size) {
        if (LocationUtils.isNewLocation)
            return LocationUtils.getInstance().getPointListByPage(tracePath, startTime, endTime, page, size, "BuslineMergeUtil-extractTraceFile2()");
        return PointDao.getPointListByPage(context, tracePath, startTime, endTime, page, size);
    }

    private void updateCollLength(int index, double x, double y) {
        if (cacheLongitude != -1 && cacheLatitude != -1) {
            // E.g. with no previous point, the first legal point only becomes the cache. A next
            // point 30 away adds 30. A jump of 800 adds nothing but still becomes the previous
            // point, so the next step is measured from it.
            double length = PublicUtil.getDistance(cacheLongitude, cacheLatitude, x, y);
            if (length <= 500)
                collLengths.set(index, collLengths.get(index) + length);
        }
        cacheLongitude = x;
        cacheLatitude = y;
    }

    private void clearCollLengthCache() {
        cacheLongitude = -1;
        cacheLatitude = -1;
    }

    private boolean isLegalLocation(double x, double y, double accuracy) {
        return (x > 72 && x < 136 && y > 17 && y < 54 && accuracy <= 60);
    }

    /**
     * Writes busLine.json: the task, the phone, the line photos (stop id "") and the ridden
     * stations with their boards and photos, encoded as one string.
     */
    public boolean generateBuslineJsonFile(Context context, String jsonFileName, BusLineTaskVO busLineTaskVO, String userName) {
        // Only stationList is rebuilt here; collLengths comes from extractTraceFile2 and is read
        // with a bounds check.
        if (stationList.isEmpty())
            initStations(busLineTaskVO);
        PhotoDB photoDB = PhotoDB.getInstance();
        JSONObject root = new JSONObject();
        try {
            appendJsonString(root, "lineId", busLineTaskVO.lineId);
            appendJsonString(root, "taskLineId", busLineTaskVO.taskLineId);
            appendJsonString(root, "myId", busLineTaskVO.taskMyId);
            appendJsonString(root, "lineName", busLineTaskVO.lineName);
            appendJsonString(root, "lineKeyName", busLineTaskVO.lineKeyName);
            appendJsonString(root, "firstStation", busLineTaskVO.firstStation);
            appendJsonString(root, "lastStation", busLineTaskVO.lastStation);
            // stationNum counts only the stations kept by initStations.
            root.put("stationNum", stationList.size());
            root.put("status", busLineTaskVO.status);
            root.put("offlineType", busLineTaskVO.offlineType);
            root.put("timeStatus", busLineTaskVO.timeStatus);
            root.put("timeType", busLineTaskVO.timeType);
            root.put("startTime", busLineTaskVO.startTime);
            root.put("endTime", busLineTaskVO.endTime);
            root.put("fareStatus", busLineTaskVO.fareStatus);
            root.put("fareType", busLineTaskVO.fareType);
            appendJsonString(root, "farePrice", busLineTaskVO.farePrice);
            appendJsonString(root, "remark", busLineTaskVO.remark);

            JSONObject phoneInfoObject = new JSONObject();
            phoneInfoObject.put("brand", PublicUtil.getMobileBrand());
            phoneInfoObject.put("model", PublicUtil.getMobileModel());
            phoneInfoObject.put("OS_Version", PublicUtil.getMobileOSVersion(context));
            phoneInfoObject.put("APP_Version", PublicUtil.getVersion(context));
            phoneInfoObject.put("APP_VersionCode", PublicUtil.getVersionCode(context));
            phoneInfoObject.put("SIM", PublicUtil.getSimCardInfo(context));
            phoneInfoObject.put("IMEI", PublicUtil.getImei(context));
            root.put("phoneInfo", phoneInfoObject);

            appendJsonString(root, "userName", userName);
            appendJsonString(root, "adcode", busLineTaskVO.adcode);
            appendJsonString(root, "is_mock_gps", "0");
            // Line photos are the task's photos with stop id "", the same set that checkPhotos
            // requires to exist.
            root.put("linePics", picArray(getStationPhotos(photoDB, busLineTaskVO.taskMyId, "")));

            double allCollLength = 0;
            JSONArray stationArray = new JSONArray();
            for (int i = 0; i < stationList.size(); i++) {
                BusLineTaskStationBO s = stationList.get(i);
                // Reads 0 when extractTraceFile2 has not filled collLengths up to this station.
                double collLength = i < collLengths.size() ? collLengths.get(i) : 0;
                JSONObject station = new JSONObject();
                appendJsonString(station, "taskStationId", s.taskStationId);
                appendJsonString(station, "stationId", s.stationId);
                appendJsonString(station, "name", s.stationName);
                station.put("x", s.x);
                station.put("y", s.y);
                // Order is 1-based in hundreds; e.g. the third station is 300, matching the csv of
                // the stretch that starts there.
                station.put("stationOrder", (i + 1) * 100);
                station.put("collTime", s.collTime);
                station.put("collLength", collLength);
                appendJsonString(station, "remark", s.station_remark);
                station.put("isAdd", s.isAdd);
                station.put("stationType", s.currentType);
                station.put("stationStatus", s.stationStatus);
                station.put("earlyType", s.early_type);
                appendJsonString(station, "earlyStation", s.early_station);
                station.put("exceptionType", s.exception_type);
                station.put("subtype", s.subtype);
                appendJsonString(station, "adcode", s.adcode);
                if (s.board != null) {
                    JSONObject board = new JSONObject();
                    appendJsonString(board, "taskBoardId", s.board.taskBoardId);
                    appendJsonString(board, "boardId", s.board.boardId);
                    appendJsonString(board, "boardName", s.board.boardName);
                    board.put("boardStatus", s.board.board_status);
                    board.put("lineStatus", s.board.line_status);
                    // A null feature list becomes an empty array, so the key is always present.
                    board.put("locationFeature", new JSONArray(s.board.locationFeature == null
                            ? new ArrayList<String>() : s.board.locationFeature));
                    station.put("board", board);
                }
                station.put("pics", picArray(getStationPhotos(photoDB, s)));
                // The top-level collLength is the sum of the station entries, that is, of all
                // stretches.
                allCollLength += collLength;
                stationArray.put(station);
            }
            root.put("collLength", allCollLength);
            root.put("stations", stationArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        // The whole json text is encoded as one string, unlike the csv files where each line is
        // encoded. The result of saveTextValue is returned.
        return IOUtils.saveTextValue(jsonFileName, encodeRC4String(root.toString()), false);
    }

    private JSONArray picArray(List<Photo> photos) throws JSONException {
        JSONArray picArray = new JSONArray();
        for (Photo photo : photos) {
            JSONObject pic = new JSONObject();
            appendJsonString(pic, "picCode", getSimpleFileName(photo.fileName));
            pic.put("picTime", photo.time);
            pic.put("position", photo.orientation);
            pic.put("angle", photo.angle);
            pic.put("type", photo.photoType);
            pic.put("tag", photo.tag);
            pic.put("x", photo.x);
            pic.put("y", photo.y);
            pic.put("speed", photo.speed);
            pic.put("accuracy", photo.accuracy);
            picArray.put(pic);
        }
        return picArray;
    }

    private String getSimpleFileName(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        // Keeps the part after the last '/', e.g. "/a/pics/1.jpg" gives "1.jpg". A path without
        // '/' is returned whole, since lastIndexOf gives -1.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    private void appendJsonString(JSONObject root, String key, String value) throws JSONException {
        // org.json's put removes the key for a null value, so null fields are written as "" to
        // keep every key present.
        root.put(key, value == null ? "" : value);
    }

    /**
     * Packs busLine.json, pics and tracks (all required) and the trace database (required unless
     * the line was reported as stopped) into zipFileName. workPath must end with a separator.
     */
    public boolean CompactBusLine(final String workPath, String zipFileName, BusLineTaskVO busLineTaskVO) {
        // Checks run in order, and the first missing required entry returns false before any zip
        // file is created.
        List<File> fileList = new ArrayList<File>();
        File jsonFile = new File(workPath + buslineJsonFileName);
        if (!jsonFile.exists())
            return false;
        fileList.add(jsonFile);
        File picPath = new File(workPath + buslinePicPathName);
        if (!picPath.exists())
            return false;
        fileList.add(picPath);
        File tracePath = new File(workPath + buslineTrackPathName);
        if (!tracePath.exists())
            return false;
        fileList.add(tracePath);
        // The trace database may be missing only for a stopped line (status 1); the optional note
        // is added when present.
        File trace = new File(workPath + "trace");
        if (trace.exists()) {
            fileList.add(trace);
        } else if (busLineTaskVO.status != 1) {
            return false;
        }
        File note = new File(workPath + "note");
        if (note.exists())
            fileList.add(note);

        File zipFile = new File(zipFileName);
        try {
            zipFile.createNewFile();
            // Progress reports are ignored. Any exception, including one from createNewFile,
            // returns false.
            ZipUtil.zipFiles(fileList, zipFile, new ZipUtil.ZipListener() {
                @Override
                public void zipProgress(int progress) {
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "CompactBusLine:" + e.getMessage());
            return false;
        }
        return true;
    }

    public static String encodeRC4String(String resourceStr) {
        // getBytes() uses the platform default charset; the bytes go through Cryptor.RC4Crypt and
        // are Base64-encoded into a String.
        byte[] arrycb = Cryptor.RC4Crypt(resourceStr.getBytes());
        return new String(Base64.encode(arrycb));
    }
}
