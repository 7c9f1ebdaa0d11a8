/*
 * Prepares an error-data upload for a bus line task in two steps that share the mfiles list.
 * startCheckTask loads the task's intelligence record, collects the file names of its error photos
 * and deletes every other file in the task's pics folder. createZip then packs those names into a
 * zip named after user, line and task, so it must follow startCheckTask on the same instance. With
 * an empty list it zips the whole pics folder instead, and a second startCheckTask call appends
 * the names again.
 */
package com.sh.collectiondata.utils;

import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.sh.busstationcollection.utils.ZipUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.BuslineIntelligence;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 生成异常数据和文件
 */

public class BuslineErrorUtil {

    List<Photo> photoList;
    ArrayList<String> mfiles = new ArrayList<>();

    public BuslineErrorUtil() {
    }

    /**
     * Returns -20 when no intelligence record exists for this task and user, -21 when a listed
     * photo is missing from disk, otherwise 0; the record found is attached to the task.
     */
    public int startCheckTask(Busline mTask) {
        BuslineIntelligence buslineIntelligence = DBManager.getInstance(ConApplication.context).queryIntelligence(mTask.id, ConApplication.getUserInfo().getUserName());
        if (buslineIntelligence == null) {
            return -20;
        } else {
            mTask.intelligence = buslineIntelligence;
        }
        // 按任务类型读取对应类型的照片
        PhotoDB photoDB = new PhotoDB(ConApplication.context);
        // The photo type code passed to getErrorPics depends on task_type: 2 selects 40, anything
        // else selects 50.
        if (mTask.task_type == 2) {
            photoList = photoDB.getErrorPics(mTask.myId, 40);
        } else {
            photoList = photoDB.getErrorPics(mTask.myId, 50);
        }
        if (photoList != null && photoList.size() > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                Photo photo = photoList.get(i);
                mfiles.add(photo.fileName);
            }
        }
        // deleteCrashPics returns 1 normally and 0 on an exception, and both count as success
        // here.
        int deleteCrashPics = deleteCrashPics(mTask, mfiles);
        if (deleteCrashPics == -1) {
            return -21;
        } else {
            return 0;
        }

    }

    public boolean createZip(Busline mTask) throws IOException {
        // The zip path is <task dir>/<user>_<buslineId>_<myId>.zip, the same name
        // deleteBuslineZipFile removes.
        String itemPath = CollectionDataPublicUtil.getBuslineTaskPath(mTask) + File.separator + ConApplication.getUserInfo().getUserName() + "_" + mTask.buslineId + "_" + mTask.myId + ".zip";
        File fileZip = new File(itemPath);
        if (!fileZip.exists()) {
            fileZip.createNewFile();
        }
        ArrayList<File> files = new ArrayList<File>();
        if (mfiles.size() > 0) {
            for (int j = 0; j < mfiles.size(); j++) {
                String apath = mfiles.get(j);
                if (!TextUtils.isEmpty(apath)) {
                    File file = new File(apath);
                    files.add(file);
                }
            }
        } else {
            File picDirectory = new File(CollectionDataPublicUtil.getBuslineTaskPath(
                    mTask) + File.separator + "pics");
            if (picDirectory.exists()) {
                files.add(picDirectory);
            } else {
                // A missing pics folder is created so it can be zipped; if mkdir fails, the file
                // list stays empty.
                if (picDirectory.mkdir()) {
                    files.add(picDirectory);
                }
            }
        }

        ZipUtil.zipFiles(files, fileZip, new ZipUtil.ZipListener() {
            @Override
            public void zipProgress(int progress) {
            }
        });

        // Always true once zipping returns; failures surface only as exceptions thrown from this
        // method.
        return true;
    }

    /**
     * 删除残余的照片,只保留存在于数据库的一条完整的数据记录
     */
    private int deleteCrashPics(Busline mTask, ArrayList<String> itemFiles) {
        // Returns 1 when the pics folder is absent or pruning finished, 0 when itemFiles is empty
        // (nothing is deleted) or an exception occurs, and -1 as soon as any listed photo is
        // missing, before anything is deleted.
        try {
            boolean isItemExist = false;
            String path = CollectionDataPublicUtil.getBuslineTaskPath(mTask) + File.separator + "pics";
            File file = new File(path);
            if (file.exists()) {
                if (itemFiles == null || itemFiles.size() == 0)
                    return 0;

                for (String item : itemFiles) {
                    File itemFile = null;
                    if (item != null) {
                        itemFile = new File(item);
                        if (!itemFile.exists()) {
                            return -1;
                        }
                    }
                }

                File[] files = file.listFiles();
                if (files != null) {
                    List<File> deletplist = new ArrayList<File>();
                    for (File ile : files) {
                        isItemExist = false;
                        for (String item : itemFiles) {
                            // An exact string match against File.getPath: in folder /r/pics the
                            // file a.jpg has path /r/pics/a.jpg, and only that exact stored string
                            // keeps it.
                            if (item != null && item.equals(ile.getPath())) {
                                isItemExist = true;
                                break;
                            }
                        }

                        if (!isItemExist) {
                            deletplist.add(ile);
                        }
                    }

                    if (deletplist.size() > 0) {
                        for (File lfile : deletplist) {
                            lfile.delete();
                        }
                    }
                }

            }

        } catch (Exception e) {
            return 0;
        }
        return 1;
    }
}
