/*
 * Builds and creates storage directories: an app root under external storage and, inside it, a
 * per-user pics folder named from the user name, company code and company ID.
 */
package com.sh.busstationcollection.utils;

import android.os.Environment;

import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;

import java.io.File;

public class BusStationPublicUtil {
    private static final String APP_NAME = "BuslineTask";

    /**
     * 获取应用根目录
     */
    public static String getRootDirectory() {
        // Stays empty when external storage is absent, and the caller then receives an empty
        // string.
        String path = "";

        boolean isSdcardExist = PublicUtil.hasExternalStorage();
        if (isSdcardExist) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_NAME;
            File rootDirectory = new File(path);
            if (!rootDirectory.exists()) {
                // mkdir creates only the BuslineTask folder itself, and its result is ignored.
                rootDirectory.mkdir();
            }
        }
        return path;
    }

    /**
     * 根据不同用户获取不同图片的路径
     */
    public static String getPicsPath(String userName, String companyCode,
                                     String companyID) {
        // A user name equal to "." only adds an entry to an error_log file under the log folder;
        // the path is still built and returned.
        if (".".equals(userName)) {
            NoteUtils
                    .writeToFile(
                            PublicUtil.getRootDirectory() + File.separator
                                    + "log",
                            "error_log",
                            "时间："
                                    + PublicUtil.getNowTime()
                                    + "\n类："
                                    + "DBManager"
                                    + "\n方法："
                                    + "BusStationPublicUtil.getPicsPath()"
                                    + "\n"
                                    + "事件："
                                    + "userName为空");
        }
        // Example: u1, c1 and 9 give root/u1_c1_9/, and the returned folder is root/u1_c1_9/pics
        // with no trailing separator.
        String path = getRootDirectory() + File.separator + userName + "_"
                + companyCode + "_" + companyID + File.separator;
        String pics = path + "pics";
        File db = new File(pics + File.separator);
        if (!db.exists()) {
            // mkdirs also creates any missing parent folders, including the user folder.
            db.mkdirs();
        }
        return pics;
    }
}
