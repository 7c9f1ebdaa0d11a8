/*
 * Picks where files are stored. External storage is used only while its state is MEDIA_MOUNTED,
 * and the method falls back to the data directory otherwise. The returned root always ends in the
 * platform separator.
 */
package com.autonavi.paipai.common.imageloader;

import android.os.Environment;

import java.io.File;

/**
 * 存储位置
 */
public class CommonUtil {

    /**
     * 外部存储是否已挂载
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 文件根目录，以 "/" 结尾：有外部存储时为外部存储根目录，否则为 /data/data/
     */
    public static String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        // Environment.getDataDirectory() is /data, so appending "data" and separators gives
        // /data/data/.
        return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator;
    }
}
