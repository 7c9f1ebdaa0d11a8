/*
 * A read-only mount reports a different state from MEDIA_MOUNTED, so it also yields null, and
 * callers must handle null before building paths.
 */
package com.autonavi.deviceidlibrary;

import android.os.Environment;

/**
 * 外部存储（SD 卡）的路径
 */
public class FilePathUtil {

    /**
     * SD 卡已挂载时返回其根目录，否则返回 null。
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
