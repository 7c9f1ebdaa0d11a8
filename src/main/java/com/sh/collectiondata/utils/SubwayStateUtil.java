/*
 * Sets a status on each board of a subway stop task from its stored photos, its remark map and the
 * task's departure records, then marks the task complete only when every board reaches status 1.
 * Status 0 means nothing is filled in, 1 means the required photos and data are all present, and 2
 * means anything in between. checkSubwayTask picks one of three rule sets for each board, based on
 * its subwayInfoType and the task's subwaySendType. It sets boardStatus only on the in-memory
 * board objects and saves just the task status through DBManager.
 */
package com.sh.collectiondata.utils;

import android.text.TextUtils;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubwayStateUtil {


    //新增站点
    public static void dealSubwayNewAddState(StopBoard board) {
        //remark处理
        HashMap<String, String> linkedTreeMapRemark = PublicUtil.parserToMap(board.remark);
        // Only photo types 10 and 11 are counted; photos of any other type are ignored.
        List<StationPhoto> stopPhotos = DBManager.queryStopPhotoByStopBoardId(board.id);
        int elevation1phoneTypeNub = 0;
        int elevation2phoneTypeNub = 0;
        for (StationPhoto photo : stopPhotos) {
            switch (photo.photoType) {
                case 10:
                    elevation1phoneTypeNub++;
                    break;
                case 11:
                    elevation2phoneTypeNub++;
                    break;
            }
        }
        // Status 0 needs no photos of either counted type and an empty location and remark. Status
        // 1 needs at least four type-10 photos, at least one type-11 photo and a location; for
        // example 4 and 1 with a location give 1, while 3 and 1 give 2.
        if (elevation1phoneTypeNub == 0 && elevation2phoneTypeNub == 0 && TextUtils.isEmpty(linkedTreeMapRemark.get("location")) && TextUtils.isEmpty(linkedTreeMapRemark.get("remark"))){
            board.boardStatus = 0;
        }else if (elevation1phoneTypeNub > 3 && elevation2phoneTypeNub > 0 && !TextUtils.isEmpty(linkedTreeMapRemark.get("location"))) {
            board.boardStatus = 1;
        } else {
            board.boardStatus = 2;
        }
    }
    //编辑已有站点
    public static void dealSubwayExistState(StopBoard board) {
        // Uses the same 0/1/2 scheme as new stations, but over photo types 9 to 13.
        List<StationPhoto> stopPhotos = DBManager.queryStopPhotoByStopBoardId(board.id);
        HashMap<String, String> linkedTreeMapRemark = PublicUtil.parserToMap(board.remark);
        int elevation1phoneTypeNub = 0;
        int elevation2phoneTypeNub = 0;
        int elevation3phoneTypeNub = 0;
        int elevation4phoneTypeNub = 0;
        int elevation5phoneTypeNub = 0;

        // Each type from 9 to 13 has its own counter. Status 1 needs at least one photo of each
        // type, at least four of type 10, and a location; if any one is missing, such as no
        // type-13 photo, the result is 2 unless the board is entirely empty.
        for (StationPhoto photo : stopPhotos) {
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
            board.boardStatus = 0;
        }else if
        (elevation1phoneTypeNub > 0 && elevation2phoneTypeNub > 3 && elevation3phoneTypeNub > 0
                && elevation4phoneTypeNub > 0 && elevation5phoneTypeNub > 0
                && !TextUtils.isEmpty(linkedTreeMapRemark.get("location"))) {
            board.boardStatus = 1;
        } else {
            board.boardStatus = 2;
        }
    }
    /**
     * 更新每个点的状态
     */
    public static void dealSubwayBaseState(StopTask task,StopBoard board) {

        List<StationPhoto> photoList = DBManager.queryStopPhotoByStopBoardId(board.id);
        List<Depart> departList = DBManager.queryDepartByStopTaskId(task.id);
        int elevation1phoneTypeNub = 0;
        int elevation2phoneTypeNub = 0;
        int elevation3phoneTypeNub = 0;
        HashMap<String, Integer> lineExist = new HashMap<>();
        String[] lines = task.subwayLine.split(";");
        for (StationPhoto photo : photoList) {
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
        // Status 0 requires the remark string to equal exactly the Gson JSON of this two-key map
        // with empty values, so any filled remark or other formatting rules it out; board.remark
        // must be non-null.
        baseMap.put("base_remark", "");
        baseMap.put("depart_remark", "");
        // Departure records also count: a single departure for the task keeps every base board out
        // of status 0, even when the board has no photos.
        if (elevation1phoneTypeNub == 0 && elevation2phoneTypeNub == 0 && elevation3phoneTypeNub == 0
                && board.remark.equals(new Gson().toJson(baseMap)) && departList.size() == 0) {
            board.boardStatus = 0;
        } else {
            // Lines are checked only for non-empty boards; isExist stays true only if every name
            // from subwayLine was marked by a photo.
            boolean isExist = true;
            for (String line : lines) {
                if (lineExist.get(line) == null) {
                    isExist = false;
                    break;
                }
            }
            if (elevation1phoneTypeNub > 0 && elevation2phoneTypeNub > 0 && elevation3phoneTypeNub > 0
                    && isExist) {
                board.boardStatus = 1;
            } else {
                board.boardStatus = 2;
            }
        }

    }

    /**
     * 检查当前任务是否完成
     */
    public static boolean checkSubwayTask(StopTask task) {
        List<StopBoard> boards = DBManager.queryStopBoard(task.id);
        int complete = 0;
        for (StopBoard board : boards) {
            // Base boards (subwayInfoType 0) use the line rules; other boards use the new-station
            // rules when subwaySendType is "0" and the existing-station rules otherwise.
            if (board.subwayInfoType == 0) {
                dealSubwayBaseState(task,board);
            } else if ("0".equals(task.subwaySendType)) {
                dealSubwayNewAddState(board);
            } else {
                dealSubwayExistState(board);
            }
            if (board.boardStatus == 1) {
                complete++;
            }
        }
        // A task with no boards has complete 0 equal to size 0, so it is marked complete. Both
        // branches write the task back, so its stored status always reflects the latest check.
        if (complete == boards.size()) {
            task.taskStatus = 1;
            DBManager.updateStopTask(task);
            return true;
        }
        task.taskStatus = 0;
        DBManager.updateStopTask(task);
        return false;
    }


}
