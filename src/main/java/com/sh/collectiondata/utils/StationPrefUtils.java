/*
 * Persists the current task, package task, board, cached task and location-type list as JSON
 * strings in SharedPreferences, and keeps per-user flags keyed by user name. Three preference
 * files are used: one for the current working objects, one for per-station and notification flags,
 * and one for a per-user version marker. Each object getter falls back to a freshly built object
 * or list when the stored string is empty. Each putter replaces a null argument with an empty
 * object before writing, so a later get returns that empty object rather than the previous value.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.sh.collectiondata.bean.AcheTask;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;

import java.util.ArrayList;

public class StationPrefUtils {

    // 存储当前任务的一些相关信息
    private static final String USER_INFO = "user_info";
    // 站点任务的一些状态记录
    private static final String STATION_INFO = "station_info";
    // 版本相关信息
    private static final String NAME_VERSION = "name_version";

    /**
     * Every file is opened in private mode, so only this app reads it; asking for the same name
     * returns the same SharedPreferences instance.
     */
    private static SharedPreferences getSpf(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 获取当前的Task
     */
    public static StopTask getCurrentTask(Context context) {
        SharedPreferences spf = getSpf(context, USER_INFO);
        StopTask task;
        // An empty string is the default, so a missing key and a stored empty value both lead to a
        // new StopTask.
        String json = spf.getString("task", "");
        if (!TextUtils.isEmpty(json)) {
            task = GsonUtils.fromJson(json, StopTask.class);
        } else {
            task = new StopTask();
        }
        return task;
    }
    /**
     * 获取轨迹点的位置类型
     */
    public static ArrayList<String> getLocationTypesTask(Context context) {
        SharedPreferences spf = getSpf(context, USER_INFO);
        String json = spf.getString("locationTypes", "");
        // The JSON is parsed into a plain Object and returned only when that object is an
        // ArrayList; an empty string leaves o null, which fails instanceof, so the caller gets a
        // new empty list.
        Object o=null;
        if (!TextUtils.isEmpty(json)) {
            o = GsonUtils.fromJson(json, Object.class);
            }
            if ( (o instanceof ArrayList)) {
                return (ArrayList<String>) o;
            } else {
               return new ArrayList<String>();
            }

    }
    /**
     * 获取当前的pkgTask
     */
    public static StopTask getCurrentPkgTask(Context context) {
        SharedPreferences spf = getSpf(context, USER_INFO);
        StopTask task;
        // Uses the same fallback as getCurrentTask but a separate pkg_task key, so the two tasks
        // are stored independently.
        String json = spf.getString("pkg_task", "");
        if (!TextUtils.isEmpty(json)) {
            task = GsonUtils.fromJson(json, StopTask.class);
        } else {
            task = new StopTask();
        }
        return task;
    }

    /**
     * 设置当前的Task
     */
    public static void putCurrentTask(Context context,
                                      StopTask task) {
        // A null task is saved as the JSON of an empty StopTask, so the key is overwritten rather
        // than left holding the previous task.
        if (task == null) {
            task = new StopTask();
        }
        SharedPreferences spf = getSpf(context, USER_INFO);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("task", GsonUtils.toJson(task));
        // commit writes synchronously, unlike the apply calls used further down for the version
        // marker and notification flags.
        edit.commit();
    }
    public static void putLocationTypes(Context context,
                                      ArrayList<String> locationTypes) {
        // A null list is written as an empty JSON array, which getLocationTypesTask reads back as
        // an empty list.
        if (locationTypes == null) {
            locationTypes = new ArrayList<>();
        }
        SharedPreferences spf = getSpf(context, USER_INFO);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("locationTypes", GsonUtils.toJson(locationTypes));
        edit.commit();
    }

    /**
     * 设置当前的pkgTask
     */
    public static void putCurrentPkgTask(Context context,
                                         StopTask pkgTask) {
        if (pkgTask == null) {
            pkgTask = new StopTask();
        }
        SharedPreferences spf = getSpf(context, USER_INFO);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("pkg_task", GsonUtils.toJson(pkgTask));
        edit.commit();
    }

    /**
     * 获取当前的Board
     */
    public static StopBoard getCurrentBoard(Context context) {
        SharedPreferences spf = getSpf(context, USER_INFO);
        StopBoard board;
        // When the board key is empty, the caller gets a new StopBoard.
        String json = spf.getString("board", "");
        if (!TextUtils.isEmpty(json)) {
            board = GsonUtils.fromJson(json, StopBoard.class);
        } else {
            board = new StopBoard();
        }
        return board;
    }
    /**
     * 设置当前的Board
     */
    public static void putCurrentBoard(Context context,
                                      StopBoard board) {
        if (board == null) {
            board = new StopBoard();
        }
        SharedPreferences spf = getSpf(context, USER_INFO);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("board", GsonUtils.toJson(board));
        edit.commit();
    }

    public static void putAcheTask(Context context,AcheTask acheTask){
        // A null cached task becomes an AcheTask built from an empty string, the same object
        // getAcheTask returns when nothing is stored.
        if (acheTask == null) {
            acheTask = new AcheTask("");
        }
        SharedPreferences spf = getSpf(context, USER_INFO);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("acheTask", GsonUtils.toJson(acheTask));
        edit.commit();
    }
    public static AcheTask getAcheTask(Context context){
        SharedPreferences spf = getSpf(context, USER_INFO);
        AcheTask task;
        String json = spf.getString("acheTask", "");
        if (!TextUtils.isEmpty(json)) {
            task = GsonUtils.fromJson(json, AcheTask.class);
        } else {
            task = new AcheTask("");
        }
        return task;
    }

    /**
     * 设置当前任务下的站点是否是首次拍摄
     */
    public static void setStationTaskIsNotFirstPhoto(Context context,
                                                     EnterpriseDTO user,
                                                     int stopTaskId,
                                                     boolean state) {
        SharedPreferences spf = getSpf(context, STATION_INFO);
        SharedPreferences.Editor edit = spf.edit();
        // The key is the user name, an underscore and the task id, so user u1 and task 12 give
        // u1_12; user must be non-null because getUserName is called on it directly.
        edit.putBoolean(user.getUserName() + "_" + stopTaskId, state);
        edit.commit();
    }

    /**
     * 获取当前任务下的站点是否是首次拍摄
     */
    public static boolean getStationTaskIsFirstPhoto(Context context,
                                                                  EnterpriseDTO user,
                                                                  int stopTaskId) {
        SharedPreferences spf = getSpf(context, STATION_INFO);
        // Defaults to true, so a task with no stored key counts as a first photo until a value is
        // saved through setStationTaskIsNotFirstPhoto.
        return spf.getBoolean(user.getUserName() + "_" + stopTaskId, true);
    }

    /**
     * 移除站点首次拍摄信息
     */
    public static void clearStationTaskIsFirstPhoto(Context context,
                                                    EnterpriseDTO user,
                                                    int stopTaskId) {
        SharedPreferences spf = getSpf(context, STATION_INFO);
        SharedPreferences.Editor edit = spf.edit();
        // Removing the key brings back the true default of getStationTaskIsFirstPhoto.
        edit.remove(user.getUserName() + "_" + stopTaskId);
        edit.commit();
    }

    public static String currentUserVersionCommit(Context context,EnterpriseDTO enterpriseDTO){
        // Returns "0" when context or user is null, and also when no marker is stored for the
        // user, so "0" means the marker is unset.
        if (enterpriseDTO==null || context==null){
            return "0";
        }
        return getSpf(context, NAME_VERSION).getString(enterpriseDTO.getUserName() + "_commit_alert", "0");
    }

    /***
     * 记录当前用户的版本提示标记
     */
    public static void setCurrentUserVersionCommit(Context context,EnterpriseDTO enterpriseDTO){
        if (enterpriseDTO==null || context==null){
            return;
        }
        SharedPreferences spf = getSpf(context, NAME_VERSION);
        SharedPreferences.Editor editor = spf.edit();
        // Writes a fixed marker string; apply updates the in-memory value at once, while the disk
        // write may happen later.
        editor.putString(enterpriseDTO.getUserName()+"_commit_alert", "446_1");
        editor.apply();
    }

    /**
     * 设置当前站点上传成功的通知
     */
    public static void setStationSubtmitNotifation(Context context, boolean flag,EnterpriseDTO mEnterpriseDTO) {
        SharedPreferences sp = getSpf(context,STATION_INFO);
        SharedPreferences.Editor editor = sp.edit();
        // Per-user key in the station file; getStationSubmitNotifation reads it back with a false
        // default.
        String key = mEnterpriseDTO.getUserName()+"_station_submit_notifation";
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public static boolean getStationSubmitNotifation(Context context, EnterpriseDTO mEnterpriseDTO) {
        boolean result = false;
        SharedPreferences sp = getSpf(context,STATION_INFO);
        String key = mEnterpriseDTO.getUserName()+"_station_submit_notifation";
        result = sp.getBoolean(key, false);
        return result;
    }

    /**
     * 设置当前站点删除的通知
     */
    public static void setStationDeleteNotifation(Context context, boolean flag,EnterpriseDTO mEnterpriseDTO) {
        SharedPreferences sp = getSpf(context,STATION_INFO);
        SharedPreferences.Editor editor = sp.edit();
        String key = mEnterpriseDTO.getUserName()+"_station_delete_notifation";
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public static boolean getStationDeleteNotifation(Context context, EnterpriseDTO mEnterpriseDTO) {
        boolean result = false;
        SharedPreferences sp = getSpf(context,STATION_INFO);
        // Read with a false default, so a user who never had the flag set gets false;
        // mEnterpriseDTO must be non-null.
        String key = mEnterpriseDTO.getUserName()+"_station_delete_notifation";
        result = sp.getBoolean(key, false);
        return result;
    }
}
