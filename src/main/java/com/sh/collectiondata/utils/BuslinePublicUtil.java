/*
 * Gives bus-line task code one entry point for its file work. Folder paths come from
 * CollectionDataPublicUtil, and stop-name checks and folder removal come from PublicUtil, so
 * results always match those utilities. Only deleteFile has its own logic.
 */
package com.sh.collectiondata.utils;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.Busline;

import java.io.File;

/**
 * 公交线路任务的目录与文件工具: the folders of a line task under the BuslineCollection root (the
 * same as CollectionDataPublicUtil's), stop name check, deleting files and folders.
 */
public class BuslinePublicUtil {

    /**
     * 图片保存的目录，不存在则创建; ends with a separator.
     */
    public static String getImagePath(Busline busline, EnterpriseDTO loginInfo) {
        return CollectionDataPublicUtil.getImagePath(busline, loginInfo);
    }

    /**
     * 轨迹保存的目录 (the task folder)
     */
    public static String getTracePath(Busline busline, EnterpriseDTO loginInfo) {
        return CollectionDataPublicUtil.getTracePath(busline, loginInfo);
    }

    public static boolean checkStopNameValid(String name) {
        return PublicUtil.checkStopNameValid(name);
    }

    /**
     * 删除文件夹及其内容
     */
    public static void deleteFolder(File file) {
        PublicUtil.deleteFolder(file);
    }

    /**
     * 删除文件; a missing file is no error.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // The short-circuit calls delete only when the file exists. A false result therefore
        // always means an existing file could not be removed.
        return !file.exists() || file.delete();
    }
}
