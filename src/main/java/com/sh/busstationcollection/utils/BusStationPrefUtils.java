/*
 * Persists small app state in SharedPreferences. The current task, package task, board and
 * AcheTask are kept as JSON strings in user_info, along with per-user tip flags; per-station
 * first-photo flags live in station_info and a version notice marker in name_version. Each getter
 * falls back to a new default object or flag when its key is absent, and each JSON putter replaces
 * null with a default. Flags and markers are keyed by EnterpriseDTO.getUserName(), so each user
 * keeps separate values.
 */
package com.sh.busstationcollection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.sh.busstationcollection.bean.StopBoard;
import com.sh.busstationcollection.bean.StopTask;
import com.sh.busstationcollection.dto.AcheTask;

public class BusStationPrefUtils {

    private static final String USER_INFO = "user_info";
    private static final String STATION_INFO = "station_info";
    private static final String NAME_VERSION = "name_version";

    /**
     * Every file is opened with MODE_PRIVATE; the name picks which preferences file is read or
     * written.
     */
    private static SharedPreferences getSpf(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static StopTask getCurrentTask(Context context) {
        String taskJson = getSpf(context, USER_INFO).getString("task", "");
        // A missing key reads as the empty-string default, so absence yields a new StopTask rather
        // than null.
        if (!TextUtils.isEmpty(taskJson)) {
            return GsonUtils.fromJson(taskJson, StopTask.class);
        } else {
            return new StopTask();
        }
    }

    /**
     * Same pattern as getCurrentTask but under its own pkg_task key, so the two tasks are stored
     * independently.
     */
    public static StopTask getCurrentPkgTask(Context context) {
        String taskJson = getSpf(context, USER_INFO).getString("pkg_task", "");
        if (!TextUtils.isEmpty(taskJson)) {
            return GsonUtils.fromJson(taskJson, StopTask.class);
        } else {
            return new StopTask();
        }
    }

    public static void putCurrentTask(Context context, StopTask task) {
        // Writing a default object instead of removing the key means later reads deserialize an
        // empty StopTask.
        if (task == null) {
            task = new StopTask();
        }
        SharedPreferences.Editor spfEdit = getSpf(context, USER_INFO).edit();
        spfEdit.putString("task", GsonUtils.toJson(task));
        // commit writes synchronously, so a getter called right afterwards sees the new value.
        spfEdit.commit();
    }

    public static void putCurrentPkgTask(Context context, StopTask task) {
        if (task == null) {
            task = new StopTask();
        }
        SharedPreferences.Editor spfEdit = getSpf(context, USER_INFO).edit();
        spfEdit.putString("pkg_task", GsonUtils.toJson(task));
        spfEdit.commit();
    }

    public static StopBoard getCurrentBoard(Context context) {
        String boardJson = getSpf(context, USER_INFO).getString("board", "");
        if (!TextUtils.isEmpty(boardJson)) {
            return GsonUtils.fromJson(boardJson, StopBoard.class);
        } else {
            return new StopBoard();
        }
    }

    public static void putCurrentBoard(Context context, StopBoard board) {
        if (board == null) {
            board = new StopBoard();
        }
        SharedPreferences.Editor spfEdit = getSpf(context, USER_INFO).edit();
        spfEdit.putString("board", GsonUtils.toJson(board));
        spfEdit.commit();
    }

    /**
     * null becomes an AcheTask with an empty userName, matching the fallback that getAcheTask
     * returns.
     */
    public static void putAcheTask(Context context, AcheTask acheTask) {
        if (acheTask == null) {
            acheTask = new AcheTask("");
        }
        SharedPreferences.Editor spfEdit = getSpf(context, USER_INFO).edit();
        spfEdit.putString("acheTask", GsonUtils.toJson(acheTask));
        spfEdit.commit();
    }

    public static AcheTask getAcheTask(Context context) {
        String acheTaskJson = getSpf(context, USER_INFO).getString("acheTask", "");
        if (!TextUtils.isEmpty(acheTaskJson)) {
            return GsonUtils.fromJson(acheTaskJson, AcheTask.class);
        } else {
            return new AcheTask("");
        }
    }

    /**
     * The key is the user name followed by tip1, e.g. user u1 gives u1tip1; it reads true until
     * setCurrentUserTip1First stores false.
     */
    public static boolean currentUserTip1IsFirst(Context context,
                                                 EnterpriseDTO dto) {
        return getSpf(context, USER_INFO).getBoolean(
                dto.getUserName() + "tip1", true);
    }

    public static void setCurrentUserTip1First(Context context,
                                               EnterpriseDTO dto) {
        SharedPreferences.Editor spfEdit = getSpf(context, USER_INFO).edit();
        spfEdit.putBoolean(dto.getUserName() + "tip1", false);
        spfEdit.commit();
    }

    /**
     * Same scheme as tip1 with the suffix tip2, so each tip is tracked on its own.
     */
    public static boolean currentUserTip2IsFirst(Context context,
                                                 EnterpriseDTO dto) {
        return getSpf(context, USER_INFO).getBoolean(
                dto.getUserName() + "tip2", true);
    }

    public static void setCurrentUserTip2First(Context context,
                                               EnterpriseDTO dto) {
        SharedPreferences.Editor spfEdit = getSpf(context, USER_INFO).edit();
        spfEdit.putBoolean(dto.getUserName() + "tip2", false);
        spfEdit.commit();
    }

    /**
     * Writes the passed isFirstPhoto value as-is under userName_onsiteId in station_info, e.g. u1
     * and 7 give the key u1_7.
     */
    public static void setStationTaskIsNotFirstPhoto(Context context,
                                                     EnterpriseDTO dto, int onsiteId, boolean isFirstPhoto) {
        SharedPreferences.Editor spfEdit = getSpf(context, STATION_INFO).edit();
        spfEdit.putBoolean(dto.getUserName() + "_" + onsiteId, isFirstPhoto);
        spfEdit.commit();
    }

    public static boolean getStationTaskIsFirstPhoto(Context context,
                                                     EnterpriseDTO dto, int onsiteId) {
        // Returns true for a pair never written or one removed by clearStationTaskIsFirstPhoto.
        return getSpf(context, STATION_INFO).getBoolean(
                dto.getUserName() + "_" + onsiteId, true);
    }

    public static void clearStationTaskIsFirstPhoto(Context context,
                                                    EnterpriseDTO dto, int onsiteId) {
        SharedPreferences.Editor spfEdit = getSpf(context, STATION_INFO).edit();
        // Removing the key rather than writing true restores the default that
        // getStationTaskIsFirstPhoto reports.
        spfEdit.remove(dto.getUserName() + "_" + onsiteId);
        spfEdit.commit();
    }

    /**
     * 获取没看过的版本通知
     */
    public static String currentUserVersionCommit(Context context,
                                                  final EnterpriseDTO enterpriseDTO) {
        // A missing context or user and a never-written key both yield "0".
        if (enterpriseDTO == null || context == null) {
            return "0";
        }
        SharedPreferences commit_spf = getSpf(context, NAME_VERSION);
        // The key is userName_commit_alert in name_version, the same key
        // setCurrentUserVersionCommit writes.
        return commit_spf.getString(enterpriseDTO.getUserName() + "_"
                + "commit_alert", "0");
    }

    /**
     * 更新当前用户最新版本通知.
     */
    public static void setCurrentUserVersionCommit(Context context,
                                                   final EnterpriseDTO enterpriseDTO) {
        // Returns without writing when either argument is null, so callers need no checks.
        if (enterpriseDTO == null || context == null) {
            return;
        }

        SharedPreferences.Editor editor = BusStationPrefUtils.getSpf(context, NAME_VERSION)
                .edit();

        // The same constant string is written on every call, so currentUserVersionCommit then
        // returns it instead of "0" for this user.
        editor.putString(enterpriseDTO.getUserName() + "_"
                        + "commit_alert",
                "446" + "_" + "1");
        // apply saves to disk asynchronously, unlike the commit calls elsewhere here; the
        // in-memory value updates at once.
        editor.apply();
    }
}
