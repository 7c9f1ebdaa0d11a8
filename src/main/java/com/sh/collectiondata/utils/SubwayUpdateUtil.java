/*
 * Applies the same board-status rules as SubwayStateUtil for existing stations and base boards,
 * but reads photos and departure records through a SQLiteDatabase handle passed in by the caller
 * instead of DBManager's query helpers. Each method queries the stop_photo rows for the board's
 * id, turns every row into a StationPhoto with DBManager.getPhoto, counts the photo types and sets
 * boardStatus to 0, 1 or 2 on the given board. Nothing is written back to the database here; the
 * caller must save the board if the new status is to persist.
 */
package com.sh.collectiondata.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubwayUpdateUtil {

    //编辑已有站点
    public static void dealSubwayExistState( SQLiteDatabase db,StopBoard point) {
        List<StationPhoto> photos = new ArrayList<>();
        // The projection fixes the column order of the cursor handed to DBManager.getPhoto, so
        // adding, removing or reordering columns changes what that method receives; the board id
        // is bound as a string argument.
        Cursor cursor = db.query(
                "stop_photo",
                new String[]{"id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x", "y", "accuracy",
                        "orientation", "angle", "time", "crc", "lineName", "departId", "stationId", "newStopBoardId"},
                "stopBoardId = ? ",
                new String[]{point.id + ""},
                null, null, null
        );
        // A null cursor leaves the photo list empty; the cursor is closed once every row has been
        // read.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StationPhoto stationPhoto = DBManager.getPhoto(cursor);
                photos.add(stationPhoto);
            }
            cursor.close();
        }

        // The rules are the same as for existing stations. At least one photo of each type from 9
        // to 13, at least four of type 10, and a non-empty location give 1; no such photos with an
        // empty location and remark give 0. For example, five type-10 photos and one of each other
        // type but no location give 2.
        HashMap<String, String> linkedTreeMapRemark = PublicUtil.parserToMap(point.remark);
        int elevation1phoneTypeNub = 0;
        int elevation2phoneTypeNub = 0;
        int elevation3phoneTypeNub = 0;
        int elevation4phoneTypeNub = 0;
        int elevation5phoneTypeNub = 0;

        for (StationPhoto photo : photos) {
            int type = photo.photoType;
            switch (type) {
                case 9:
                    elevation1phoneTypeNub++;
                    break;
                case 10:
                    elevation2phoneTypeNub++;
                    break;
                case 11:
                    elevation3phoneTypeNub++;
                    break;
                case 12:
                    elevation4phoneTypeNub++;
                    break;
                case 13:
                    elevation5phoneTypeNub++;
                    break;
            }
        }
        //全空，包含位置和备注都没有
        if (elevation1phoneTypeNub == 0 && elevation2phoneTypeNub == 0 && elevation3phoneTypeNub == 0 && elevation4phoneTypeNub == 0
                && elevation5phoneTypeNub == 0 && TextUtils.isEmpty(linkedTreeMapRemark.get("location")) && TextUtils.isEmpty(linkedTreeMapRemark.get("remark"))){
            point.boardStatus = 0;
        }else if
        (elevation1phoneTypeNub > 0 && elevation2phoneTypeNub > 3 && elevation3phoneTypeNub > 0
                && elevation4phoneTypeNub > 0 && elevation5phoneTypeNub > 0
                && !TextUtils.isEmpty(linkedTreeMapRemark.get("location"))) {
            point.boardStatus = 1;
        } else {
            point.boardStatus = 2;
        }
    }

    /**
     * 更新每个点的状态
     */
    public static void dealSubwayBaseState( SQLiteDatabase db,StopTask task,StopBoard point) {
        List<StationPhoto> photos = new ArrayList<>();
        Cursor cursor = db.query(
                "stop_photo",
                new String[]{"id", "stopTaskId", "stopBoardId", "photoType", "fileName", "path", "x", "y", "accuracy",
                        "orientation", "angle", "time", "crc", "lineName", "departId", "stationId", "newStopBoardId"},
                "stopBoardId = ? ",
                new String[]{point.id + ""},
                null, null, null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StationPhoto stationPhoto = DBManager.getPhoto(cursor);
                photos.add(stationPhoto);
            }
            cursor.close();
        }
        List<Depart> departs = new ArrayList<>();
        // Departure rows are read by position, so indexes 0, 1 and 2 must stay in step with id,
        // stopTaskId and info in this projection.
        Cursor  departCursor = db.query(
                "stop_depart",
                new String[]{"id", "stopTaskId", "info"},
                "stopTaskId = ? ",
                new String[]{task.id + ""},
                null, null, null
        );
        if (departCursor != null) {
            while (departCursor.moveToNext()) {
                Depart depart = new Depart();
                depart.setId(departCursor.getInt(0));
                depart.setStopTaskId(departCursor.getInt(1));
                depart.setInfo(departCursor.getString(2));
                departs.add(depart);
            }
            departCursor.close();
        }

        int elevation1phoneTypeNub = 0;
        int elevation2phoneTypeNub = 0;
        int elevation3phoneTypeNub = 0;
        HashMap<String, Integer> lineExist = new HashMap<>();
        // Every semicolon-separated name in subwayLine must match a type-8 photo's lineName;
        // photos for names outside the list mark nothing.
        String[] lines = task.subwayLine.split(";");
        for (StationPhoto photo : photos) {
            switch (photo.photoType) {
                case 5:
                    elevation1phoneTypeNub++;
                    break;
                case 6:
                    elevation2phoneTypeNub++;
                    break;
                case 7:
                    elevation3phoneTypeNub++;
                    break;
                case 8:
                    for (String line : lines) {
                        if (line.equals(photo.lineName)) {
                            lineExist.put(line, 1);
                        }
                    }
                    break;
            }
        }

        Map<String, String> baseMap = new HashMap<>();
        baseMap.put("base_remark", "");
        baseMap.put("depart_remark", "");
        // Status 0 needs no photos of types 5 to 7, no departure rows, and a remark string
        // identical to the Gson JSON of the two empty remark fields; point.remark must be
        // non-null.
        if (elevation1phoneTypeNub == 0 && elevation2phoneTypeNub == 0 && elevation3phoneTypeNub == 0
                && point.remark.equals(new Gson().toJson(baseMap)) && departs.size() == 0) {
            point.boardStatus = 0;
        } else {
            boolean isExist = true;
            for (String line : lines) {
                if (lineExist.get(line) == null) {
                    isExist = false;
                    break;
                }
            }
            // A board is complete only with at least one photo each of types 5, 6 and 7 and every
            // line covered; for example, all three types with one line uncovered give 2.
            if (elevation1phoneTypeNub > 0 && elevation2phoneTypeNub > 0 && elevation3phoneTypeNub > 0
                     && isExist) {
                point.boardStatus = 1;
            } else {
                point.boardStatus = 2;
            }
        }
    }


}
