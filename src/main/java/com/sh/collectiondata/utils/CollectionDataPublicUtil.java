/*
 * Builds the on-device folder and file paths for collection tasks, cleans up task zip files,
 * escapes text for JavaScript strings and opens route planning in a map app or a web page. Task
 * folders sit under the BuslineCollection root and are named user name, line id and task id joined
 * by underscores, so the image, trace, task-path and zip methods all resolve inside the same
 * folder. The approval number is shared static state that a caller sets and later reads back.
 */
package com.sh.collectiondata.utils;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;

import java.io.File;
import java.util.List;

public class CollectionDataPublicUtil {

    /**
     * Fixed when the class loads and, unlike getRootDirectory, does not check whether external
     * storage is present.
     */
    public static String INIT_INFO_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/CollectionData/init.txt";

    /**
     * Also fixed at class load; with no external storage getRootDirectory returns "", so this
     * becomes "/log".
     */
    public static final String LOG_PATH = getRootDirectory() + "/log";

    private static String approvalNumber;

    /**
     * Returns "" when no external storage is present. mkdir creates only the last folder level,
     * which is enough because the parent is the storage root.
     */
    public static String getRootDirectory() {
        String path = "";
        if (PublicUtil.hasExternalStorage()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return path;
    }

    public static String getBuslineRootDir() {
        String path = "";
        if (PublicUtil.hasExternalStorage()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BuslineCollection";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return path;
    }

    public static String getImagePath(Busline pTask, EnterpriseDTO myInfo) {
        String imagePath = getBuslineRootDir() + File.separator + myInfo.getUserName() + "_" + pTask.buslineId + "_" + pTask.myId + File.separator + "pics" + File.separator;
        File iamgeFile = new File(imagePath);
        if (!iamgeFile.exists()) {
            // mkdirs is needed here because the task folder and its pics subfolder may both be
            // missing.
            iamgeFile.mkdirs();
        }
        return imagePath;
    }


    public static String getImagePath(BusLineTaskVO pTask, EnterpriseDTO myInfo) {
        // A null task returns "" and no folder is created.
        if (pTask == null)
            return "";
        String imagePath = getBuslineRootDir() + File.separator + myInfo.getUserName() + "_" + pTask.taskLineId + "_" + pTask.taskMyId + File.separator + "pics" + File.separator;
        File iamgeFile = new File(imagePath);
        if (!iamgeFile.exists()) {
            iamgeFile.mkdirs();
        }
        return imagePath;
    }


    /**
     * 计算包含所有子任务坐标的圆的中心和半径
     */
    public static int getRadiusCircle(StopTask pTask) {

        if (pTask == null || pTask.subList == null)
            return 0;

        // The radius is cached on the task, so the centre fields are only set by the first call
        // that computes them.
        if (pTask.radius > 0)
            return pTask.radius;

        // Minimums start at 2000.0 and maximums at 0.0, so each coordinate seen replaces those
        // starting values.
        double maxy = 0.0;
        double maxx = 0.0;
        double minx = 2000.0;
        double miny = 2000.0;
        for (StopTask bean : pTask.subList) {
            // Despite their names, maxy tracks the largest x and maxx the largest y.
            maxy = maxy > bean.x ? maxy : bean.x;
            maxx = maxx > bean.y ? maxx : bean.y;
            minx = minx < bean.x ? minx : bean.x;
            miny = miny < bean.y ? miny : bean.y;
        }

        pTask.centerX = (maxy + minx) / 2;
        pTask.centerY = (maxx + miny) / 2;
        // The cast applies to the distance before halving, so integer division follows. A distance
        // of 1500.7 gives 1500 / 2 + 200 = 950.
        pTask.radius = (int) PublicUtil.getDistance(maxy, maxx, minx, miny) / 2 + 200;

        return pTask.radius;
    }

    /**
     * Gives the same task folder as getImagePath but without pics and without creating anything.
     */
    public static String getTracePath(Busline pTask, EnterpriseDTO myInfo) {
        String TraceId = getBuslineRootDir() + File.separator + myInfo.getUserName() + "_" + pTask.buslineId + "_" + pTask.myId;
        return TraceId;
    }

    public static String getTracePath(BusLineTaskVO pTask, EnterpriseDTO myInfo) {
        String TraceId = getBuslineRootDir() + File.separator + myInfo.getUserName() + "_" + pTask.taskLineId + "_" + pTask.taskMyId;
        return TraceId;
    }

    /**
     * Takes the user name from the application's current user rather than from a passed-in object.
     */
    public static String getBuslineTaskPath(Busline mTask) {
        String path = getBuslineRootDir() + File.separator + ConApplication.getUserInfo().getUserName() + "_" +
                mTask.buslineId + "_" + mTask.myId;
        return path;
    }

    public static String getBuslineTaskPath(BusLineTaskVO task) {
        String path = getBuslineRootDir() + File.separator + ConApplication.getUserInfo().getUserName() + "_" +
                task.taskLineId + "_" + task.taskMyId;
        return path;
    }

    public static void deleteBuslineZipFile(Busline mTask) {
        String path = CollectionDataPublicUtil.getBuslineTaskPath(mTask);
        // The zip sits inside the task folder and shares its name, for example u_12_3/u_12_3.zip.
        String itemPath = ConApplication.getUserInfo().getUserName() + "_" + mTask.buslineId + "_" + mTask.myId + ".zip";
        File file = new File(path + File.separator + itemPath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteBuslineZipFile(Stop stop) {
        // Builds the same task folder path inline from the stop's line id and task id.
        String path = CollectionDataPublicUtil.getBuslineRootDir() + File.separator + ConApplication.getUserInfo().getUserName() + "_" + stop.buslineId + "_" + stop.myId;
        String itemPath = ConApplication.getUserInfo().getUserName() + "_" + stop.buslineId + "_" + stop.myId + ".zip";
        File file = new File(path + File.separator + itemPath);
        if (file.exists()) {
            file.delete();
        }
    }

    // 转义后放入 JS 单引号字符串中
    public static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public static String getApprovalNumber() {
        return approvalNumber;
    }

    public static void setApprovalNumber(String approvalNumber) {
        CollectionDataPublicUtil.approvalNumber = approvalNumber;
    }

    /**
     * 打开高德地图
     * 目的地经度，目的地纬度，目的地名称，步行 走 公交骑行
     */
    public static void openMap(String endPointx, String endPointy, String endPointName, String travelType) {
        // Any exception while looking up or launching the app falls through to the web fallback
        // below.
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Lists launcher activities so the code can find an installed app by its package name.
            List<ResolveInfo> list = ConApplication.context
                    .getPackageManager()
                    .queryIntentActivities(mainIntent, 0);

            String myPosition = "";
            // myPosition is always empty at this point, so the start name is always the "current
            // position" label.
            if (TextUtils.isEmpty(myPosition)) {
                myPosition = "当前位置";
            }
            for (ResolveInfo resolveInfo : list) {
                // The first launcher package whose name contains "autonavi" receives the route
                // request.
                if (resolveInfo.activityInfo.packageName.contains("autonavi")) {

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");

                    // The start point uses the user's currentY as latitude and currentX as
                    // longitude, and the destination is mapped the same way.
                    String url = "amapuri://route/plan?sourceApplication=softname&slat=" + ConApplication.getUserInfo().currentY +
                            "&slon=" + ConApplication.getUserInfo().currentX + "&sname=" + myPosition + "&dlat=" + endPointy + "&dlon=" + endPointx + "&dname=" +
                            endPointName + "&dev=0&m=0&t=" + travelType;

                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConApplication.context.startActivity(intent);
                    // Returning here skips the web fallback. The fallback runs only when no
                    // matching app is found or an exception occurs.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 未安装高德地图时使用网页版
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The web URL takes each point as "lat,lon" with a (from) or (to) suffix.
        String slat = ConApplication.getUserInfo().currentY + "," + ConApplication.getUserInfo().currentX;
        String dlat = endPointy + "," + endPointx;

        Uri uri = Uri.parse("http://m.amap.com/?from=" + slat + "(from)&to=" + dlat + "(to)&type=" + travelType);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ConApplication.context.startActivity(intent);
    }


}
