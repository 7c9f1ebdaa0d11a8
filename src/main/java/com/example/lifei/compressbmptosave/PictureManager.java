/*
 * A singleton that runs picture saves on a thread pool, tracks pending file names and relays task
 * results to an app callback. It can also read back an encrypted file. savePicture records the
 * file name in waitingArray and submits a task. cancleTask either pulls that task from the queue
 * or marks the name in cancleArray, and a marked task's success then deletes the file and reports
 * CancelSave. The two lists are guarded by the manager's lock because callbacks arrive on pool
 * threads, and file names act as keys, so saves with the same name share one entry per list.
 */
package com.example.lifei.compressbmptosave;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.autonavi.gxdtaojin.toolbox.JniArithmetic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PictureManager implements CameraPictureCacheTastkCallBack {

    private static final PictureManager instance = new PictureManager();
    /**
     * Shared with the executor so cancleTask can find and remove queued tasks. Because the deque
     * is unbounded, the pool never grows past its 5 core threads.
     */
    private BlockingDeque queue = new LinkedBlockingDeque();
    private ExecutorService cacheThreadPool = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, queue);
    public CameraPictureManagerCallBack callBack;
    /**
     * Each task copies this value when it is submitted, so changes only affect later saves.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/";
    private ArrayList cancleArray = new ArrayList();
    private ArrayList waitingArray = new ArrayList();
    private static final int ENCRYPTED_SIZE = 1024;

    private PictureManager() {

    }

    public static PictureManager getInstance() {
        return instance;
    }

    /**
     * savePicConfig must be non-null, and its fileName is the key used for cancelling and
     * callbacks.
     */
    public void savePicture(byte[] picBytes, SavePicConfig savePicConfig) {
        CameraPictureCacheTask task = new CameraPictureCacheTask();
        task.savePicConfig = savePicConfig;
        task.filePath = filePath;
        task.picBytes = picBytes;
        task.callBack = this;
        // The name is recorded before execute, so a fast task's callback cannot remove it before
        // it is added.
        synchronized (this) {
            waitingArray.add(savePicConfig.fileName);
        }
        cacheThreadPool.execute(task);
    }

    public void cancleTask(String fileName) {
        boolean waiting;
        synchronized (this) {
            waiting = waitingArray.remove(fileName);
        }
        // fileName must be non-null. A task still queued is removed and never reports back.
        // Otherwise, while the save is still pending, the name goes to cancleArray, and its success
        // deletes the file and reports CancelSave.
        Iterator iterator1 = queue.iterator();
        while (iterator1.hasNext()) {
            // The cast holds because execute places the task object itself in the queue.
            CameraPictureCacheTask task = (CameraPictureCacheTask)iterator1.next();
            if (fileName.equals(task.savePicConfig.fileName)) {
                queue.remove(task);
                return;
            }
        }
        synchronized (this) {
            // Only names still pending are marked, so cancelling after a save has finished has no
            // effect.
            if (waiting) {
                cancleArray.add(fileName);
            }
        }
        return;
    }

    @Override
    public void precessSuccess(String fileName, CameraPictureCacheTask task) {
        synchronized (this) {
            waitingArray.remove(fileName);
            for (int i = 0; i < cancleArray.size(); i++) {
                if (fileName.equals((String)cancleArray.get(i))) {
                    if (this.callBack != null) {
                        this.callBack.preccssFail(fileName, CallBackErrorNm.CancelSave);
                    }
                    //将此文件删除
                    File file = new File(task.filePath + "/" + task.savePicConfig.fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    cancleArray.remove(i);
                    return;
                }
            }
        }
        // The app callback is called outside the lock.
        if (this.callBack != null) {
            this.callBack.precessSuccess(fileName);
        }
        Log.e("success", "MainActivity = " + fileName);
    }

    @Override
    public void preccssFail(String fileName, CallBackErrorNm nm, CameraPictureCacheTask cacheTask) {
        // Failures only clear the pending name and relay the reason; any cancel mark for the name
        // stays in cancleArray.
        synchronized (this) {
            waitingArray.remove(fileName);
        }
        if (this.callBack != null) {
            this.callBack.preccssFail(fileName, nm);
        }
        Log.e("MainActivity=reccssFail", ":" + fileName + ": errorNum =" + nm);
    }

    /**
     * Returns the live list, so readers should synchronize on the manager while using it.
     */
    public ArrayList getWaitingArray() {
        return waitingArray;
    }

    // 选用aes解密模式，解密前1024字节
    public Bitmap getBitmapFilePath(String filePath) {
        // Reverses the task's encryption for files saved with isEncrypt. It reads the whole file,
        // decrypts the first 1024 bytes natively, copies them back and decodes the bitmap. It
        // returns null on an I/O error or a null decrypt result.
        Bitmap bitmap;
        try {
            File file = new File(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int length = (int)file.length();
            byte[] bt = new byte[length];
            int n;
            while ((n = inputStream.read(bt)) != -1) {
                out.write(bt, 0, n);
            }
            inputStream.close();
            out.close();
            byte[] bytes = out.toByteArray();

            byte byt[] = new byte[ENCRYPTED_SIZE];
            System.arraycopy(bytes, 0, byt, 0, byt.length);

            byte[] decodeByte = JniArithmetic.aesDecryptNoPadding(byt);
            if (decodeByte == null) {
                return null;
            }
            System.arraycopy(decodeByte, 0, bytes, 0, byt.length);

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            bitmap = null;
        }

        return bitmap;
    }


    /**
     * Per-save settings. A maxSize of 0 or less disables downscaling, and restrictRatio is a
     * whole-number width:height ratio where 0 means no crop and the value is inverted for portrait
     * images.
     */
    public static class SavePicConfig {
        public String fileName;
        public float rotateAngle = 0;//旋转角度（相对，0表示当前角度）
        public int maxSize;//图片最大尺寸
        public boolean isWebP = false;//是否需要转WebP格式
        public int picQuality = 75;//照片存储质量
        public int restrictRatio = 0;//要求的长宽比，以宽为基准
        public boolean isEncrypt = true;
    }
}
