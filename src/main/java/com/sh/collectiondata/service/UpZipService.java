/*
 * Uploads locally collected station and subway tasks to a server as zip files. onStartCommand
 * handles three actions: "helper" may stop the service, "BUSLINE_UP_LOAD" is passed to
 * UpLineZipServiceHelper, and "STATION_UP_LOAD" starts a worker thread. That thread repeatedly
 * takes a task from DBManager, asks the server how much of an existing zip it already holds, and
 * calls upload with a resume offset. upload checks the photos, writes an encoded bs.json, zips the
 * task folders and posts the zip in fixed-size chunks; on success it deletes the task's rows and
 * files. The shared task field ties these steps together, and progress reaches a bound client
 * through OnProgressListener.
 */
package com.sh.collectiondata.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.net.HttpsUtil;

import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CRC;
import com.autonavi.paipai.common.utils.Encrypt;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.LocationWrapper;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.MD5;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.prinefen.router.logic.LogicRouter;
import com.sh.busstationcollection.utils.ZipUtil;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.Station;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.UpProgressDto;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound clients reach the instance through UpBinder. Station uploads run on one background thread
 * that this class manages itself.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class UpZipService extends Service {

    /**
     * Task currently being uploaded, assigned by the station thread on each pass. createJson* and
     * getServerZip read this field rather than a parameter, so it must be set before they run.
     * requestStopSelf refuses to stop while it is non-null, and the thread sets it to null only
     * when no task is left.
     */
    public StopTask task;
    /**
     * Returned from onBind so a client can call getService and register a progress listener.
     */
    private UpBinder binder = new UpBinder();
    /**
     * Singleton that handles bus-line uploads. Its isRunning flag also blocks requestStopSelf, so
     * a running line upload keeps the service alive.
     */
    public UpLineZipServiceHelper upLineZipServiceHelper;

    /**
     * Receives every sendProgressMsg call. It may be null, and onDestroy clears it.
     */
    private OnProgressListener onProgressListener;
    private LocationWrapper locationWrapper;//定位

    /**
     * Chunk size of 262144 bytes. It is both the read buffer size and the unit used to turn byte
     * offsets into chunk numbers for progress.
     */
    private final int SIZE = 512 * 512;
    private final String TAG = "UpZipService";
    /**
     * Rebuilt for every chunk inside gonOnUploadSuccess; it keeps no state between uploads.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Set to true by onStartCommand before the thread starts and set to false by the thread on
     * each exit path. A second STATION_UP_LOAD therefore does nothing while an upload loop is
     * alive.
     */
    public boolean isStationThreadRunning = false;
    /**
     * Request and response log for one gonOnUploadSuccess call. It is replaced at the start of
     * each call and written to station_log at the end.
     */
    private StringBuilder logStringBuilder;


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("Test2", "onCreate");
        // The helper and location wrapper are created once per service instance. createJsonFile
        // later uses locationWrapper for taskStyle 1.
        upLineZipServiceHelper = UpLineZipServiceHelper.getInstance();
        locationWrapper = new LocationWrapper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or one with an empty action, does nothing beyond the default return
        // value.
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.i("Test2", "onStartCommand : action = " + action);
            if (TextUtils.isEmpty(action)) {
                return super.onStartCommand(intent, flags, startId);
            }
            // "helper" is sent when the line helper may be finished. It stops the service only if
            // the helper is idle, and requestStopSelf still checks for an active station task.
            if (action.equals("helper")) {
                if (!UpLineZipServiceHelper.getInstance().isRunning) {
                    requestStopSelf();
                }
            } else if (action.equals("BUSLINE_UP_LOAD")) {
                // Bus-line uploads run entirely in the helper. This service only hosts it.
                upLineZipServiceHelper.onStartLine();
            } else if (action.equals("STATION_UP_LOAD")) {
                // The flag is set here, before the thread starts, so a second command arriving
                // close behind does not start another thread.
                if (!isStationThreadRunning){
                    isStationThreadRunning = true;
                    startStationThread();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启线程 处理站点上传
     */
    private void startStationThread() {
        // Worker thread that drains station tasks one at a time. Each pass picks the next task,
        // chooses a resume offset and calls upload. The loop ends when no task remains, when there
        // is no logged-in user, or on any uncaught exception.
        new Thread() {
            @Override
            public void run() {
                // Without a logged-in user no task can be queried. The flag is cleared and the
                // service asks to stop.
                EnterpriseDTO enterpriseDTO = ConApplication.getUserInfo();
                if (enterpriseDTO == null) {
                    isStationThreadRunning = false;
                    requestStopSelf();  //请求结束服务
                    return;
                }
                // onStartCommand sets this before starting the thread. Without a user the thread
                // clears the flag and stops the service.
                isStationThreadRunning = true;
                try {
                    while (true) {
                        // Short pause between passes. An interruption here reaches the outer catch
                        // and ends the thread.
                        sleep(150);
                        //查询 是否有可上传的 站点任务
                        task = DBManager.queryStopTaskByStatus(enterpriseDTO.getUserName());
                        // No uploadable task for this user. Because task is now null,
                        // requestStopSelf can actually stop the service unless the line helper is
                        // still running.
                        if (task == null) {//无上传任务 结束该线程
                            isStationThreadRunning = false;
                            requestStopSelf();
                            return;
                        }
                        // The session token is re-read on every pass, so a token refreshed
                        // elsewhere is picked up for the next task.
                        String mStoken = ConApplication.getUserInfo().getStoken();
                        // Status 5 marks an earlier failed upload. Offset 0 makes upload rebuild
                        // the zip and send it from the first byte.
                        if (task.taskStatus == 5) {// 上传失败过的任务，从头上传
                            // 446 is passed as appVersion. It matches the APP_VersionCode written
                            // into the JSON.
                            upload(task, 446,
                                    mStoken, 0);
                            continue;
                        }

                        //zip包前缀
                        String prefix = task.userName + "_" + task.taskStationId + "_" + task.myId;
                        //zip包文件路径
                        String filePath = PublicUtil.getStationRootDirectory() + File.separator
                                + prefix + ".zip";

                        // The zip name is userName_taskStationId_myId. For example, user "u1",
                        // station 7 and myId 3 give "u1_7_3.zip". An existing zip means an earlier
                        // attempt may have been partly accepted.
                        File zipFile = new File(filePath);
                        if (zipFile.exists()) {//  zip包存在

                            // Asks the server how many bytes of this zip it holds. Any failure
                            // below falls back to a full upload from offset 0.
                            UpProgressDto serverInfo = getServerZip(prefix,
                                    446, mStoken);//查询服务端zip包的具体信息
                            // getServerZip sets status to -1 on any exception. Any non-zero status
                            // is treated as a failed query.
                            if (serverInfo == null || serverInfo.status != 0) {// 查询 失败了
                                upload(task, 446,
                                        mStoken, 0);
                                continue;
                            }
                            JSONObject resultObj;
                            try {
                                // The reply wraps an encrypted resp_content string, which is
                                // decoded and parsed as a second JSON object.
                                JSONObject infoObj = new JSONObject(serverInfo.response);
                                String result = Encrypt.decodeJsonData(infoObj.optString("resp_content"));
                                Log.i(TAG, "result = " + result);
                                resultObj = new JSONObject(result);
                            } catch (Exception e) {
                                upload(task, 446,
                                        mStoken, 0);
                                continue;
                            }
                            String resultCode = resultObj.optString("code");
                            // Only BS_CODE0000 means the server has a usable record of the zip.
                            if (TextUtils.isEmpty(resultCode) || !resultCode.equals("BS_CODE0000")) {// 失败
                                upload(task, 446,
                                        mStoken, 0);
                                continue;
                            }
                            JSONObject data = resultObj.optJSONObject("data");
                            if (data == null) {
                                upload(task, 446,
                                        mStoken, 0);
                                continue;
                            }
                            String md5 = data.optString("md5");
                            // The upload resumes only if the server's md5 is non-empty and equals
                            // the local zip's md5. For example, with a matching md5 and fileSize
                            // 524288, upload skips rebuilding and sends from byte 524288, starting
                            // at chunk number 3.
                            String localMD5 = MD5.md5sum(filePath);
                            if (localMD5.equals(md5) && !TextUtils.isEmpty(md5)) {// 本地文件 跟服务端一样
                                upload(task, 446,
                                        mStoken, data.optInt("fileSize"));
                                continue;
                            }
                            // An md5 mismatch means the server's partial copy belongs to a
                            // different zip, so everything is resent.
                            upload(task, 446,
                                    mStoken, 0);
                            continue;
                        }

                        // No zip on disk, so upload builds one and sends it whole.
                        upload(task, 446, mStoken, 0);

                    }// end while

                } catch (Exception e) {
                    e.printStackTrace();
                    NoteUtils.writeExceptionToFile(CollectionDataPublicUtil.LOG_PATH, "error", e);
                    isStationThreadRunning = false;
                }
            }
        }.start();
    }

    /**
     * Posts the zip name, app version, token and task.myId to the upload-size endpoint and returns
     * the raw reply in progressDto.response. The request is JSON, encrypted with Encrypt,
     * URL-encoded and sent as the form field req_content over HTTPS. progressDto.status becomes -1
     * on any exception, and the task field must already be set.
     */
    protected UpProgressDto getServerZip(String zipName, int appVersion, String stoken) {
        UpProgressDto progressDto = new UpProgressDto();


        String uploadUrl = Urls.station.getUploadSizeUrl();
        String response = null;

        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zipName", zipName + ".zip");
        params.put("appVersion", appVersion + "");
        params.put("stoken", stoken);
        params.put("myId", task.myId + "");
        String param = GsonUtils.toJson(params);
        // The encrypted request body. If it is empty, no body is written and the request is sent
        // without parameters.
        String req_content = Encrypt.endcodeJsonData(param);

        try {

            // Builds an SSLContext whose trust manager comes from a BKS keystore bundled as a raw
            // resource. Server certificates are checked against that store.
            InputStream certificate = ConApplication.getContext().getResources()
                    .openRawResource(R.raw.amap_release);
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(certificate, "KEYSTORE_PASSWORD".toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(clientKeyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,
                    trustManagerFactory.getTrustManagers(), new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            URL url = new URL(uploadUrl);
            // OkUrlFactory puts the HttpURLConnection API on top of an OkHttp client. The cast to
            // HttpsURLConnection requires an https URL; anything else throws and ends with status
            // -1.
            OkHttpClient client = new OkHttpClient();//okhttp 传输方式
            //自定义的OkUrlFactory（还有okhttp 传输方式）
            OkUrlFactory factory = new OkUrlFactory(client);
            conn = (HttpsURLConnection) factory.open(url);

            ((HttpsURLConnection) conn)
                    .setSSLSocketFactory(sslSocketFactory);// 设置生产SSLSocketFactory的工厂

            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);

            // The connection is opened before the body is written, then getResponse reads the
            // reply on the same connection.
            conn.connect();

            if (!TextUtils.isEmpty(req_content)) {
                dos = new DataOutputStream(conn.getOutputStream());

                // The body has the form "req_content=<url-encoded cipher text>&".
                dos.writeBytes("req_content=" + URLEncoder.encode(req_content, "UTF-8") + "&");

                dos.flush();
            }

            //得到响应服务器的结果
            response = getResponse(conn, progressDto);

        } catch (Exception e) {
            e.printStackTrace();

            // Every exception type gives the same status, -1. The branches only separate the
            // cases.
            if (e instanceof SocketTimeoutException) {
                //请求超时
                progressDto.status = -1;
            } else if (e instanceof MalformedURLException) {
                //网址不合法
                progressDto.status = -1;
            } else if (e instanceof IOException) {
                //读写错误
                progressDto.status = -1;
            } else {
                progressDto.status = -1;
            }

        } finally {

            // A failure while closing the output stream also marks the query as failed.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDto.status = -1;
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }


        // response stays null if an exception happened before getResponse. For a non-200 reply it
        // holds the status code divided by 100.
        progressDto.response = response;


        return progressDto;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Binder returned by onBind. Its only job is to hand the running service to a bound client.
     */
    public class UpBinder extends Binder {

        public UpZipService getService() {
            return UpZipService.this;
        }
    }

    /**
     * 上传
     */
    private void upload(StopTask task, int appVersion, String stoken, long fileOffset) {
        // Uploads one task. With fileOffset 0 it first checks the photos, builds bs.json and
        // rebuilds the zip. With a non-zero offset it sends the existing zip from that byte. A
        // failure is recorded on the task and saved to the database; a success hands over to
        // upSuccessHandle.
        String fileName = "";
        // If the task has no user name, the name of the current user is used instead and the event
        // is logged.
        if (TextUtils.isEmpty(task.userName)) {
            fileName = ConApplication.getUserInfo().getUserName() + "_" + task.taskStationId + "_" + task.myId;
            NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
                    "时间：" + PublicUtil.getNowTime() + "\n类：" + TAG + "\n" +
                    "方法：" + "upload" + "\n事件：task.userName为空\n");
        } else {
            fileName = task.userName + "_" + task.taskStationId + "_" + task.myId;
        }
        File picsFile;
        File jsonFile;
        File zipFile;
        File databaseFile;
        String filePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "BuslineTask";
        String destFilePath = filePath + File.separator + fileName;
        zipFile = new File(destFilePath + ".zip");
        // The checks and zipping run only for a fresh upload. A resumed upload reuses the zip
        // whose md5 the server has already confirmed.
        if (fileOffset == 0) {
            sendProgressMsg(task, 0, "本地任务数据检测中...");
            // All photo rows for the task. The check methods compare them against the files in
            // pics.
            ArrayList<StationPhoto> list = DBManager.queryStopPhotoByStopTaskId(task.id); //查询任务照片
//判断照片是否遗漏
            picsFile = new File(destFilePath + File.separator
                    + "pics");
            jsonFile = new File(destFilePath + File.separator
                    + "bs.json");
            databaseFile = new File(destFilePath + File.separator
                    + "note");
            // A missing task folder or pics folder fails the task at once with status 5. The -1
            // progress keeps the last progress value and changes only the message.
            if (!new File(destFilePath).exists() || !picsFile.exists()) {//标贴任务根目录不存在或 照片不存在
                task.taskStatus = 5;
                sendProgressMsg(task, -1, "本地任务不存在！");
                DBManager.updateStopTask(task);
                return;
            }

            // Unversioned station tasks (taskStyle 0, version 0) need minimum photo counts per
            // type. Every other task only needs each listed photo to exist and match its CRC.
            if (task.taskStyle == 0 && task.stopTaskVersion == 0) {
                if (!checkFileSuccess(picsFile, list)) {//查看照片完整性
                    task.taskStatus = 5;
                    sendProgressMsg(task, -1, "本地任务照片缺失！");
                    DBManager.updateStopTask(task);
                    return;
                }
            } else {
                if (!checkSubwayFileSuccess(picsFile, list)) {//查看照片完整性
                    task.taskStatus = 5;
                    sendProgressMsg(task, -1, "本地任务照片缺失！");
                    DBManager.updateStopTask(task);
                    return;
                }

            }
            //带版本号的站点任务，上传前通过路由删除照片
            if (task.taskStyle == 0 && task.stopTaskVersion != 0) {
                // Versioned station tasks run a named router action synchronously with the task
                // and the pics folder. It runs after the check and before the JSON and zip are
                // built.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("task", task);
                map.put("file", picsFile);
                LogicRouter.syncExecute("站点任务.提交.删除照片", map);
            }

            // The order matters: bs.json must be written before zipFiles adds it to the archive.
            // createJsonFile builds from the task field, which the station thread passes in here
            // as the same object.
            if (!createJsonFile(task, jsonFile.getAbsolutePath())) {//json文件生成
                task.taskStatus = 5;
                sendProgressMsg(task, -1, "本地任务生成数据文件失败！");
                DBManager.updateStopTask(task);
                return;
            }
            //zip包创建
            if (!zipFiles(picsFile, jsonFile, zipFile, databaseFile)) {
                task.taskStatus = 5;
                sendProgressMsg(task, -1, "本地任务生成压缩文件失败！");
                DBManager.updateStopTask(task);
                return;
            }
            // Progress 10 marks the end of the local checks. gonOnUploadSuccess spreads chunk
            // progress over the next 80 points.
            sendProgressMsg(task, 10, "检测通过，开始上传...");
        }

        boolean uploadSuccess = false;
        //  上传请求
        if(task.stopTaskVersion==0){
            // stopTaskVersion 0 selects the older upload URL. The chunk protocol is the same for
            // both.
            uploadSuccess= gonOnUploadSuccess(zipFile, appVersion, stoken,
                    Urls.station.getUploadUrlOld(), task.myId + "",
                    task, fileOffset);
        }else {
            uploadSuccess= gonOnUploadSuccess(zipFile, appVersion, stoken,
                    Urls.station.getUploadUrl(), task.myId + "",
                    task, fileOffset);
        }
        if (!uploadSuccess) {//向服务器发送本地文件
            // The status and message set during the upload are saved before the UI is told about
            // the failure.
            DBManager.updateStopTask(task);
            sendProgressMsg(task, -1, task.uploadMessage);
            // A paused task (status 4) keeps its zip so a later pass can resume from the server's
            // offset. Any other failure deletes the zip so the next attempt rebuilds it.
            if (task.taskStatus != 4) {
                zipFile = new File(filePath + File.separator + fileName + ".zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
            return;
        }
        upSuccessHandle(task, zipFile);
    }

    /**
     * 处理上传成功
     */
    private void upSuccessHandle(StopTask task, File zipFile) {
        // Runs after the server accepts the whole zip. It deletes the task's photo, station and
        // stop-board rows, its task folder under the root directory and the zip, then reports 100.
        // The task row itself is deleted only when pId is 0.
        NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log",
                "时间：" + PublicUtil.getNowTime() + "\n类：" + TAG + "\n" + "方法：" + "upSuccessHandle"
                        + "\n事件：提交成功删除任务，task.userName = " + task.userName);
        String fileName;
        if (!TextUtils.isEmpty(task.userName)) {
            fileName = task.userName + "_" + task.taskStationId + "_" + task.myId;
        } else {
            fileName = ConApplication.getUserInfo().getUserName() + "_" + task.taskStationId
                    + "_" + task.myId;
        }
        String destFilePath = PublicUtil.getRootDirectory() + File.separator + fileName;
        // A top-level task (pId 0) is removed from the database entirely. A child task (pId > 0)
        // keeps its row and is saved below as status 6 with the message "已上传".
        if (task.pId == 0) {
            sendProgressMsg(task, 90, "本地任务上传成功，正在删除冗余数据...");

            //删除任务
            DBManager.deleteStopTask(task.id);
        }
        //删除站台记录
        DBManager.deleteStationStopTaskId(task.id);
        //删除站牌
        DBManager.deleteStopBoard(task.id);
        //删除该站点任务关联的图片
        DBManager.deleteStopPhotoByStopTaskId(task.id);
        // This folder is built from PublicUtil.getRootDirectory(), while upload reads its files
        // from the BuslineTask directory.
        PublicUtil.deleteFolder(new File(destFilePath));
        zipFile.delete();
        // Status 6 is set on the in-memory task, so the final listener call sees it even when the
        // row has already been deleted.
        task.taskStatus = 6;

        //子作业任务保存信息
        if (task.pId > 0) {
            //标记为已上传
            task.uploadMessage = "已上传";
            DBManager.updateStopTask(task);
        }
        sendProgressMsg(task, 100, "上传完成");

    }

    /**
     * 上传进度回调
     */
    private void sendProgressMsg(StopTask task, int progress, String msg) {
        // Stores the message and, unless progress is -1, the progress value on the task, then
        // notifies the listener. The listener runs on the calling thread, usually the station
        // worker. Failures pass -1 so the bar keeps its last position.
        task.uploadMessage = msg;
        if (progress != -1) {
            task.uploadProgress = progress;
        }
        LogUtil.i("上传:", "sendProgressMsg-->" + progress);
        if (onProgressListener != null) {
            onProgressListener.onProgressChanged(task);
        } else {
            LogUtil.i("上传:", "ui 无法接收了-->" + progress);
        }
    }

    /**
     * 生成ZIP 包
     */
    private boolean zipFiles(File picsFile, File jsonFile, File zipFile, File databaseFile) {
        // Builds the zip from the pics folder, bs.json, the note folder if it exists and the
        // shared station database directory if it exists. Returns false only if ZipUtil or file
        // creation throws.
        File file = null;
        ArrayList<File> list = new ArrayList<>();
        list.add(picsFile);
        list.add(jsonFile);
        if (databaseFile.exists()) {
            list.add(databaseFile);
        }
        // 附带站点数据库目录
        String databasePath = PublicUtil.getStationRootDirectory() + "/database";
        // The database directory sits under the station root, not the task folder, so every task's
        // zip carries a copy of it.
        if (!TextUtils.isEmpty(databasePath)) {
            file = new File(databasePath);
            if (file.exists()) {
                list.add(file);
            }
        }
        try {
            // An old zip is deleted before zipping. If none exists, an empty file is created
            // first.
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            } else {
                zipFile.createNewFile();
            }

            ZipUtil.zipFiles(list, zipFile, new ZipUtil.ZipListener() {
                @Override
                public void zipProgress(int progress) {
                    LogUtil.i(TAG, "压缩进度:" + progress);
                }
            });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param file  zip包文件
     * @param cache 已上传的位置
     * @return true 上传成功 false 上传失败
     */
    private boolean gonOnUploadSuccess(File file, int appVersion, String stoken, String uploadUrl,
                                       String myId, StopTask task, long cache) {
        // Sends the zip from byte cache onward in SIZE chunks, each as one multipart POST carrying
        // its start offset and a last flag. Returns true only if the server answers some chunk
        // with BS_CODE2003 or BS_CODE2010. Other outcomes may set taskStatus to 5, leave it
        // unchanged, or stop on a pause.
        boolean isSuccess = false;
        long fileSize = file.length();
        logStringBuilder = new StringBuilder();


        String response = null;

        HashMap<String, String> params = new HashMap<String, String>();
        InputStream fileInputStream = null;


        try {
            // params只用于日志和分段参数，不含stoken
            params.put("zipName", file.getName());
            // The md5 covers the whole zip, not the chunk. The multipart builder computes it again
            // for each chunk.
            params.put("MD5", MD5.md5sum(file.getAbsolutePath()));
            params.put("fileSize", fileSize + "");
            params.put("appVersion", appVersion + "");
            params.put("myId", myId);
            params.put("taskStationId", task.taskStationId + "");
            params.put("taskType", task.taskStyle + "");

            // Chunk count used for progress, computed as floor(size/SIZE)+1. A 600000-byte file
            // gives 3. An exact multiple such as 524288 also gives 3, although only 2 chunks are
            // sent.
            int count = (int) (file.length() / SIZE + 1);

            // Progress points per chunk within the 80-point band. With count 3 this is about
            // 26.67.
            double pices = 80d / count;

            // One-based number of the first chunk to send. A resume from byte 262144 gives number
            // 2, so progress continues where it stopped.
            int number = (int) (cache / SIZE + 1);


            fileInputStream = new FileInputStream(file);
            // Jumps to the resume offset so only the bytes the server lacks are read.
            fileInputStream.skip(cache);

            byte[] buf = new byte[SIZE];
            int len = -1;

            // Each read fills at most SIZE bytes, and the last one may be shorter. Before sending,
            // a task with status 4 stops the loop; isSuccess stays false, so upload keeps the zip.
            while ((len = fileInputStream.read(buf)) != -1) {
                if (task.taskStatus == 4) {// 暂停
                    task.uploadMessage = "已暂停";
                    sendProgressMsg(task, -1, "暂停");
                    break;
                }
                try {
                    // Fixed 800 ms gap between chunks. An interrupt is only logged and the upload
                    // goes on.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //组装请求参数
                params.put("fileOffset", cache + "");
                // fileOffset is the chunk's starting byte, recorded before cache moves on. For a
                // 600000-byte file the offsets are 0, 262144 and 524288. The third chunk is 75712
                // bytes, cache then equals fileSize, and last becomes "1".
                cache += len;
                if (cache == fileSize) {
                    params.put("last", "1");
                } else {
                    params.put("last", "0");
                }
                // Copies only len bytes, so a short final chunk carries none of the previous
                // chunk's bytes left in buf.
                byte[] chunk = Arrays.copyOfRange(buf, 0, len);

                // The JSON form of params is used only for the log. The token is sent as its own
                // form part and is not in params.
                String param = GsonUtils.toJson(params);
                MediaType MEDIA_TYPE_OCTET = MediaType.parse("application/octet-stream");
                // Each metadata field becomes a form part, and the chunk is sent as the part
                // "file" under the zip's name.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        //file params
                        .addFormDataPart("zipName", file.getName())
                        .addFormDataPart("MD5", MD5.md5sum(file.getAbsolutePath()))
                        .addFormDataPart("fileSize", fileSize + "")
                        .addFormDataPart("appVersion", appVersion + "")
                        .addFormDataPart("stoken", stoken)
                        .addFormDataPart("myId", myId)
                        .addFormDataPart("taskStationId", task.taskStationId + "")
                        .addFormDataPart("taskType", task.taskStyle + "")
                        .addFormDataPart("fileOffset", params.get("fileOffset"))
                        .addFormDataPart("last", params.get("last"))
                        .addPart(Headers.of("Content-Disposition",
                                "form-data; name=\"file\";filename=\"" + file.getName() + "\"")
                                , RequestBody.create(MEDIA_TYPE_OCTET, chunk));
                // The trusted certificates and the SSL context are rebuilt for every chunk. The
                // first trust manager is cast to X509TrustManager because OkHttp's
                // sslSocketFactory overload takes one with the factory.
                try {
                    InputStream certificate = ConApplication.getContext().getResources()
                            .openRawResource(R.raw.amap_release);
                    KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                    clientKeyStore.load(certificate, "KEYSTORE_PASSWORD".toCharArray());
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory
                            .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(clientKeyStore);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    sslContext.init(null,
                            trustManagers, new SecureRandom());
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                    // 10 s connect timeout. The host name check comes from HttpsUtil.
                    mOkHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                            .hostnameVerifier(HttpsUtil.getHostnameVerifier())
                            .build();
                    MultipartBody body = builder.build();
                    logStringBuilder.append("--> uploadStation request:").append(param).append("\n");

                    Request request = new Request.Builder()
                            .url(uploadUrl)
                            .post(body)
                            .build();

                    // A derived client adds a 10 s write timeout for this one call.
                    Response response2 = mOkHttpClient.newBuilder()
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build()
                            .newCall(request)
                            .execute();

                    // A non-2xx HTTP status stops the upload without changing the task status, so
                    // the task stays eligible for a later pass.
                    if (!response2.isSuccessful()) {
                        break;
                    }
                    response = response2.body().string();
                    try {

                        JSONObject infoObj = new JSONObject(response);
                        String result = Encrypt.decodeJsonData(infoObj.optString("resp_content"));
                        LogUtil.i("result", "result = " + result);
                        logStringBuilder.append("--> uploadStation response:").append(result).append("\n\n");
                        // An empty decoded reply moves on to the next chunk. That chunk is not
                        // resent, and progress is not updated.
                        if (TextUtils.isEmpty(result)) {
                            Log.e(TAG, "response ----->" + response);
                            continue;
                        }
                        JSONObject resultObj = new JSONObject(result);
                        String resultCode = resultObj.optString("code");
                        // BS_CODE2003 and BS_CODE2010 both count as success, but neither breaks.
                        // The loop still ends only at end of file, on a pause, on an unsuccessful HTTP
                        // response or at one of the breaks below.
                        if (resultCode.equals("BS_CODE2003")) {
                            // BS_CODE2003 and BS_CODE2010 both mark the whole upload as accepted.
                            // BS_CODE2010 is also written to error_log with the current offset and
                            // size.
                            isSuccess = true;
                        } else if (resultCode.equals("BS_CODE2010")) {
                            NoteUtils.writeToFile(
                                    PublicUtil.getRootDirectory() + File.separator
                                            + "log", "error_log",
                                    "时间：" + PublicUtil.getNowTime() + "\n类：" + TAG + "\n"
                                            + "方法：" + "gonOnUploadSuccess" + "\n事件："
                                            + "BS_CODE2010，fileOffset = " + cache
                                            + "fileSize = " + fileSize);
                            isSuccess = true;
                        } else if (resultCode.equals("BS_CODE4002")) {
                            //更新上传进度
                            int progress = (int) (number * pices + 10);
                            // BS_CODE4002 means the chunk was accepted. Progress is
                            // number*pices+10 and the percent is number*100/count. With count 3
                            // and number 1 this gives 36 and 33%; number 3 gives 90 and 100%.
                            int percent = number * 100 / count;
                            task.uploadProgress = progress;
                            sendProgressMsg(task, progress, "已经上传" + percent + "%");
                            number++;

                        } else if ("SYSTEM_ERROR_0000".equals(resultCode) || (!TextUtils.isEmpty(resultObj.optString("message")) && resultObj.optString("message").contains("可能跟boss的连接有误")) || (!TextUtils.isEmpty(resultObj.optString("message")) && resultObj.optString("message").contains("可能网络不稳定")) || (!TextUtils.isEmpty(resultObj.optString("message")) && resultObj.optString("message").contains("stoken错误"))) {//结束本次上传，不改变任务状态
                            // A system error or one of the listed message texts ends this attempt
                            // and leaves the task status as it was, so it can be retried later.
                            break;
                        } else {//其他错误，任务标记为上传失败
                            // Any other code fails the task with status 5 and shows the server's
                            // message.
                            task.taskStatus = 5;
                            sendProgressMsg(task, -1, resultObj.optString("message"));
                            break;
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is logged and the loop goes on with the
                        // next chunk.
                        logStringBuilder.append(e.getMessage()).append("\n");
                        logStringBuilder.append(response).append("\n");
                        e.printStackTrace();
                    }
                    Log.e(TAG, "response ----->" + response);
                } catch (Exception e) {
                    // Network or SSL exceptions for a single chunk stop the loop without changing
                    // the task status.
                    Log.e(TAG, e.toString());
                    logStringBuilder.append(e.getMessage()).append("\n");
                    break;
                }
            }
        } catch (Exception e) {
            // Only failures outside the chunk loop, such as opening the file or computing its md5,
            // mark the task as failed (5).
            e.printStackTrace();
            //出现异常，设置任务状态为上传失败
            task.taskStatus = 5;
            Log.i("Test", e.getLocalizedMessage());

            logStringBuilder.append(e.getMessage()).append("\n");
        } finally {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An analytics event is recorded only when the task ended with status 5.
        if (task.taskStatus == 5) {
            UmengUtil.onEvent(ConApplication.getContext(), "Station_submit_Fail");
        }
        logStringBuilder.append("--> isSuccess:").append(isSuccess);
        // The whole log of this call is appended to station_log in one write, whatever the
        // outcome.
        NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "station_log", logStringBuilder.toString());
        LogUtil.e(TAG, "uploadSuccess:" + isSuccess);
        return isSuccess;
    }

    /**
     * Implemented by the bound client. It receives the same task object with uploadProgress and
     * uploadMessage already updated.
     */
    public interface OnProgressListener {
        void onProgressChanged(StopTask task);
    }

    /**
     * Turns one photo row into the server's photo JSON. type starts as photoType and is then
     * remapped: 3, 4, 15, 16, 18, 19 and 20 become 0; 17, 21–24, 29 and 30 become 1; 5–14 and 27
     * become 2. Only types 5–14 also get picType. For example, photoType 9 gives type 2 and
     * picType 20, and photoType 1 stays type 1.
     */
    private JSONObject getPhotoJsonObject(StationPhoto stationPhoto) throws Exception {
        JSONObject photoObj = new JSONObject();
        photoObj.put("x", stationPhoto.x);
        photoObj.put("y", stationPhoto.y);
        // picCode is taken from the file name with "_small" removed, so a thumbnail and its full
        // image share one code.
        photoObj.put("picCode", PublicUtil.getPicCode(stationPhoto.fileName.replaceAll("_small", "")));
        photoObj.put("picTime", stationPhoto.time);
        photoObj.put("position", stationPhoto.orientation);
        photoObj.put("type", stationPhoto.photoType);
        photoObj.put("accuracy", stationPhoto.accuracy);
        photoObj.put("angle", stationPhoto.angle);
        if (stationPhoto.photoType == 3 ||
                stationPhoto.photoType == 4 ||
                stationPhoto.photoType == 15 ||
                stationPhoto.photoType == 16 ||
                stationPhoto.photoType == 18 ||
                stationPhoto.photoType == 19 ||
                stationPhoto.photoType == 20) {
            photoObj.put("type", 0);
        }
        if (stationPhoto.photoType == 17 ||
                stationPhoto.photoType == 21 ||
                stationPhoto.photoType == 22 ||
                stationPhoto.photoType == 23 ||
                stationPhoto.photoType == 24 ||
                stationPhoto.photoType == 29 ||
                stationPhoto.photoType == 30) {
            photoObj.put("type", 1);
        }
        if (stationPhoto.photoType == 5 ||
                stationPhoto.photoType == 6 ||
                stationPhoto.photoType == 7 ||
                stationPhoto.photoType == 8 ||
                stationPhoto.photoType == 9 ||
                stationPhoto.photoType == 10 ||
                stationPhoto.photoType == 11 ||
                stationPhoto.photoType == 12 ||
                stationPhoto.photoType == 13 ||
                stationPhoto.photoType == 14
                || stationPhoto.photoType == 27) {
            photoObj.put("type", 2);
        }
        // Types 5–8 map to picType 10–13, types 9–13 to 20–24, and 14 to 14. Type 27 gets a type
        // but no picType.
        switch (stationPhoto.photoType) {
            case 5:
                photoObj.put("picType", 10);
                break;
            case 6:
                photoObj.put("picType", 11);
                break;
            case 7:
                photoObj.put("picType", 12);
                break;
            case 8:
                photoObj.put("picType", 13);
                break;
            case 9:
                photoObj.put("picType", 20);
                break;
            case 10:
                photoObj.put("picType", 21);
                break;
            case 11:
                photoObj.put("picType", 22);
                break;
            case 12:
                photoObj.put("picType", 23);
                break;
            case 13:
                photoObj.put("picType", 24);
                break;
            case 14:
                photoObj.put("picType", 14);
                break;
        }
        return photoObj;
    }

    /**
     * 生成json
     */
    private boolean createJsonFile(StopTask task, String jsonFilePath) {
        // Builds the task JSON for the task's style and version, encodes it with PublicUtil.encode
        // and writes it as UTF-8, replacing any existing file. Returns false if the builder
        // returns false (no stop boards) or if anything throws. A thrown error is also sent as an
        // analytics error report.
        JSONObject jsonObject = new JSONObject();
        boolean isSuccess = false;

        try {
            boolean created;
            if (task.taskStyle == 0) {
                if (task.stopTaskVersion == 0)
                    created = createJsonStationOld(jsonObject);
                else
                    created = createJsonStation(jsonObject);
            } else {
                created = createJsonSubway(jsonObject);
                if (task.taskStyle == 1) {
                    // Only taskStyle 1 triggers the location upload, and it runs before the JSON
                    // file is written.
                    locationWrapper.upload(task.taskStationId + "");
                }
            }
            // On this early return the previous bs.json, if any, is left untouched.
            if (!created) return false;

            File jsonFile = new File(jsonFilePath);
            if (jsonFile.exists()) {
                jsonFile.delete();
            }
            jsonFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(jsonFile);
            outputStream.write(PublicUtil.encode(jsonObject.toString()).getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            isSuccess = true;
        } catch (Exception e) {
            if (this.getApplicationContext() != null) {
                MobclickAgent.reportError(this.getApplicationContext(),
                        "捕获：生成json文件" + "-" + e.getMessage());
            }
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 站点任务（旧版）
     * 生成json字段
     */
    private boolean createJsonStationOld(JSONObject jsonObject) throws Exception {
        // JSON for unversioned station tasks. Task fields go at the top level, collType 2 is sent
        // as 1, photos of task types 0, 1, 3, 4, 15, 16 and 17 form one flat pics array in that
        // order, and each stop board becomes a line with its own photos. Returns false when the
        // task has no stop boards.
        jsonObject.put("taskStationId", task.taskStationId);
        jsonObject.put("myId", task.myId);
        jsonObject.put("collLineNum", task.collLineNum);
        jsonObject.put("lineNum", task.lineNum);
        jsonObject.put("priority", task.priority);
        jsonObject.put("stationName", task.stationName);
        jsonObject.put("userName", task.userName);
        jsonObject.put("adcode", task.adcode);
        jsonObject.put("collRemark", task.remark);
        jsonObject.put("collType", task.collType == 2 ? 1 : task.collType);
        Context context = this.getApplicationContext();
        //手机信息
        JSONObject phoneInfo = new JSONObject();
        phoneInfo.put("brand", PublicUtil.getMobileBrand());//手机品牌
        phoneInfo.put("model", PublicUtil.getMobileModel());//手机型号
        phoneInfo.put("OS_Version", PublicUtil.getMobileOSVersion(context));//操作系统
        phoneInfo.put("APP_Version", "V4.4.6");//APP版本名
        phoneInfo.put("APP_VersionCode", 446);//APP版本号
        phoneInfo.put("SIM", PublicUtil.getSimCardInfo(context));//SIM卡信息
        phoneInfo.put("IMEI", PublicUtil.getImei(context));//imei
        jsonObject.put("phoneInfo", phoneInfo);

        //照片字段生成
        JSONArray photoArray = new JSONArray();
        // photoList1 must be non-null because the other lists are appended to it. Those lists are
        // null-checked.
        ArrayList<StationPhoto> photoList1 = DBManager.queryStopPhotoByStopTaskId(task.id, 0);
        ArrayList<StationPhoto> photoList2 = DBManager.queryStopPhotoByStopTaskId(task.id, 1);
        ArrayList<StationPhoto> photoList3 = DBManager.queryStopPhotoByStopTaskId(task.id, 3);
        ArrayList<StationPhoto> photoList4 = DBManager.queryStopPhotoByStopTaskId(task.id, 4);
        ArrayList<StationPhoto> photoList5 = DBManager.queryStopPhotoByStopTaskId(task.id, 15);
        ArrayList<StationPhoto> photoList6 = DBManager.queryStopPhotoByStopTaskId(task.id, 16);
        ArrayList<StationPhoto> photoList7 = DBManager.queryStopPhotoByStopTaskId(task.id, 17);
        if (photoList2 != null && photoList2.size() > 0) photoList1.addAll(photoList2);
        if (photoList3 != null && photoList3.size() > 0) photoList1.addAll(photoList3);
        if (photoList4 != null && photoList4.size() > 0) photoList1.addAll(photoList4);
        if (photoList5 != null && photoList5.size() > 0) photoList1.addAll(photoList5);
        if (photoList6 != null && photoList6.size() > 0) photoList1.addAll(photoList6);
        if (photoList7 != null && photoList7.size() > 0) photoList1.addAll(photoList7);

        for (int i = 0; i < photoList1.size(); i++) {
            photoArray.put(getPhotoJsonObject(photoList1.get(i)));
        }
        jsonObject.put("pics", photoArray);
        ArrayList<StopBoard> stopBoardList = DBManager.queryStopBoard(task.id);
        // The check comes after the photo arrays are built. Returning false makes createJsonFile
        // report failure, and upload then marks the task as status 5.
        if (stopBoardList.size() == 0) {
            return false;
        }
        JSONArray lineArray = new JSONArray();
        for (int i = 0; i < stopBoardList.size(); i++) {
            JSONObject lineObject = new JSONObject();
            StopBoard stopBoard = stopBoardList.get(i);
            lineObject.put("taskLineId", stopBoard.taskLineId);
            lineObject.put("lineName", stopBoard.lineName);
            lineObject.put("keyName", stopBoard.keyName);
            lineObject.put("frontName", stopBoard.firstStopName);
            lineObject.put("terminalName", stopBoard.lastStopName);
            lineObject.put("nextStation", stopBoard.nextStopName);
            lineObject.put("collType", stopBoard.lineType);
            lineObject.put("collRemark", stopBoard.remark);
            lineObject.put("isCollect", stopBoard.isCollect);
            // Lines of type 1 report their own station name as currentStation. All others use the
            // task's station name.
            if (stopBoard.lineType == 1) {
                lineObject.put("currentStation", stopBoard.stationName);
            } else {
                lineObject.put("currentStation", task.stationName);
            }
            JSONArray picsArray = new JSONArray();
            ArrayList<StationPhoto> lipPhotoList = DBManager.queryStopPhotoByStopBoardId(stopBoard.id);
            for (int j = 0; j < lipPhotoList.size(); j++) {
                picsArray.put(getPhotoJsonObject(lipPhotoList.get(j)));
            }
            lineObject.put("pics", picsArray);
            lineArray.put(lineObject);
        }
        jsonObject.put("lines", lineArray);
        return true;
    }

    /**
     * 站点任务（新版）
     * <p>
     * 生成json字段
     */
    private boolean createJsonStation(JSONObject jsonObject) throws Exception {
        // JSON for versioned station tasks. Task photos are grouped as forward, reverse and
        // surrounding (types 18–20). Each station from queryStation becomes a board with six photo
        // groups and its own lines. The result is false if any board has no stop boards.
        jsonObject.put("taskStationId", task.taskStationId);
        jsonObject.put("myId", task.myId);
        jsonObject.put("collLineNum", task.collLineNum);
        jsonObject.put("lineNum", task.lineNum);
        jsonObject.put("priority", task.priority);
        jsonObject.put("stationName", task.stationName);
        jsonObject.put("userName", task.userName);
        jsonObject.put("adcode", task.adcode);
        jsonObject.put("collRemark", task.remark);
        jsonObject.put("boardNum", task.boardNum);
        jsonObject.put("collBoardNum", task.collboardNum);
        jsonObject.put("collType", task.collType == 2 ? 1 : task.collType);
        // exist is false when collType is 1 or 2 and true otherwise. collType 2 is still sent as
        // 1.
        jsonObject.put("exist", task.collType == 2 || task.collType == 1 ? false : true);
        Context context = this.getApplicationContext();
        //手机信息
        JSONObject phoneInfo = new JSONObject();
        phoneInfo.put("brand", PublicUtil.getMobileBrand());//手机品牌
        phoneInfo.put("model", PublicUtil.getMobileModel());//手机型号
        phoneInfo.put("OS_Version", PublicUtil.getMobileOSVersion(context));//操作系统
        phoneInfo.put("APP_Version", "V4.4.6");//APP版本名
        phoneInfo.put("APP_VersionCode", 446);//APP版本号
        phoneInfo.put("SIM", PublicUtil.getSimCardInfo(context));//SIM卡信息
        phoneInfo.put("IMEI", PublicUtil.getImei(context));//imei
        jsonObject.put("phoneInfo", phoneInfo);

        //照片字段生成
        JSONObject task_photo = new JSONObject();
        ArrayList<StationPhoto> photoList1 = DBManager.queryStopPhotoByStopTaskId(task.id, 18);
        ArrayList<StationPhoto> photoList2 = DBManager.queryStopPhotoByStopTaskId(task.id, 19);
        ArrayList<StationPhoto> photoList3 = DBManager.queryStopPhotoByStopTaskId(task.id, 20);
        JSONArray task_photo1 = new JSONArray();
        JSONArray task_photo2 = new JSONArray();
        JSONArray task_photo3 = new JSONArray();

        for (int j = 0; j < photoList1.size(); j++) {
            task_photo1.put(getPhotoJsonObject(photoList1.get(j)));
        }
        for (int j = 0; j < photoList2.size(); j++) {
            task_photo2.put(getPhotoJsonObject(photoList2.get(j)));
        }
        for (int j = 0; j < photoList3.size(); j++) {
            task_photo3.put(getPhotoJsonObject(photoList3.get(j)));
        }
        task_photo.put("forward", task_photo1);
        task_photo.put("reverse", task_photo2);
        task_photo.put("surrounding", task_photo3);
        jsonObject.put("pics", task_photo);
        //所有公交站牌
        JSONArray boards_array = new JSONArray();
        // Each Station row becomes one entry in "boards". Its boardId is the key for both the
        // photo and the stop-board queries below.
        ArrayList<Station> stations = DBManager.queryStation(task.id);
        for (Station station : stations) {

            JSONObject board_sonObject = new JSONObject();
            board_sonObject.put("boardId", station.boardId);
            board_sonObject.put("boardName", station.boardName);
            board_sonObject.put("taskBoardId", station.taskBoardId);
            board_sonObject.put("mustColl", Boolean.parseBoolean(station.mustColl));
            // The board's collType is 1 if isNew parses as true, otherwise 2 if hasStation is 1,
            // otherwise 0. exist is true only for hasStation 0.
            board_sonObject.put("collType",
                    !TextUtils.isEmpty(station.isNew) && Boolean.parseBoolean(station.isNew) ? 1
                            : station.hasStation == 1 ? 2 : station.hasStation == 0 ? 0 : 0);
            board_sonObject.put("exist", station.hasStation == 0);
            board_sonObject.put("remark", station.remark != null ? station.remark : "");
            board_sonObject.put("locationType", station.stationType);
            //本站台所有图片
            JSONObject pics_jsonObject = new JSONObject();
            // Type 21 fills "positive" and type 23 fills "otherSide". The keys do not follow the
            // local variable names.
            ArrayList<StationPhoto> forward = DBManager.queryStopPhotoByStationId(station.boardId, 21);
            ArrayList<StationPhoto> reverse = DBManager.queryStopPhotoByStationId(station.boardId, 22);
            ArrayList<StationPhoto> positive = DBManager.queryStopPhotoByStationId(station.boardId, 23);
            ArrayList<StationPhoto> notice = DBManager.queryStopPhotoByStationId(station.boardId, 24);
            ArrayList<StationPhoto> electronicBoard = DBManager.queryStopPhotoByStationId(station.boardId, 29);
            ArrayList<StationPhoto> qrCode = DBManager.queryStopPhotoByStationId(station.boardId, 30);
            JSONArray forward_picsArray = new JSONArray();
            JSONArray reverse_picsArray = new JSONArray();
            JSONArray positive_picsArray = new JSONArray();
            JSONArray notice_picsArray = new JSONArray();
            JSONArray electronicBoard_picsArray = new JSONArray();
            JSONArray qrCode_picsArray = new JSONArray();
            for (int i = 0; i < forward.size(); i++) {
                forward_picsArray.put(getPhotoJsonObject(forward.get(i)));
            }
            for (int i = 0; i < reverse.size(); i++) {
                reverse_picsArray.put(getPhotoJsonObject(reverse.get(i)));
            }
            for (int i = 0; i < positive.size(); i++) {
                positive_picsArray.put(getPhotoJsonObject(positive.get(i)));
            }
            for (int i = 0; i < notice.size(); i++) {
                notice_picsArray.put(getPhotoJsonObject(notice.get(i)));
            }
            for (int i = 0; i < electronicBoard.size(); i++) {
                electronicBoard_picsArray.put(getPhotoJsonObject(electronicBoard.get(i)));
            }
            for (int i = 0; i < qrCode.size(); i++) {
                qrCode_picsArray.put(getPhotoJsonObject(qrCode.get(i)));
            }
            pics_jsonObject.put("positive", forward_picsArray);
            pics_jsonObject.put("reverse", reverse_picsArray);
            pics_jsonObject.put("otherSide", positive_picsArray);
            pics_jsonObject.put("notice", notice_picsArray);
            pics_jsonObject.put("electronicBoard", electronicBoard_picsArray);
            pics_jsonObject.put("qrCode", qrCode_picsArray);
            board_sonObject.put("pics", pics_jsonObject);


            ArrayList<StopBoard> stopBoardList = DBManager.queryStopBoardByStationid(station.boardId);
            // A station with no stop boards fails the whole JSON, even if earlier boards were
            // complete.
            if (stopBoardList.size() == 0) {
                return false;
            }
            JSONArray lineArray = new JSONArray();
            for (int i = 0; i < stopBoardList.size(); i++) {
                JSONObject lineObject = new JSONObject();
                StopBoard stopBoard = stopBoardList.get(i);

                lineObject.put("taskLineId", stopBoard.taskLineId);
                lineObject.put("lineName", stopBoard.lineName);
                lineObject.put("keyName", stopBoard.keyName);
                lineObject.put("frontName", stopBoard.firstStopName);
                lineObject.put("terminalName", stopBoard.lastStopName);
                lineObject.put("nextStation", stopBoard.nextStopName);
                // A line's collType is 1 for taskLineId -1, 2 for isCollect 1, and 0 otherwise.
                // exist is true for isCollect 0 or -1.
                lineObject.put("collType", stopBoard.taskLineId == -1 ? 1
                        : stopBoard.isCollect == 1 ? 2 : stopBoard.isCollect == 0 ? 0 : 0);
                lineObject.put("collRemark", stopBoard.remark);
                lineObject.put("isCollect", stopBoard.isCollect);
                lineObject.put("exist", stopBoard.isCollect == 0 || stopBoard.isCollect == -1);
                lineObject.put("mustColl", Boolean.parseBoolean(stopBoard.mustColl));
                if (stopBoard.lineType == 1) {
                    lineObject.put("currentStation", stopBoard.stationName);
                } else {
                    lineObject.put("currentStation", task.stationName);
                }
                JSONArray picsArray = new JSONArray();
                ArrayList<StationPhoto> photos;
                // Photos come from newStopBoardId when it is set. Otherwise they are queried by
                // taskLineId, whereas the older format queries by the stop board's own id.
                if (!TextUtils.isEmpty(stopBoard.newStopBoardId)) {//有新站牌ID的
                    photos = DBManager.queryStopPhotoByNewStopBoardId(stopBoard.newStopBoardId);
                } else {//按taskLineId查询
                    photos = DBManager.queryStopPhotoByStopBoardId(stopBoard.taskLineId);
                }
                for (int j = 0; j < photos.size(); j++) {
                    picsArray.put(getPhotoJsonObject(photos.get(j)));
                }
                lineObject.put("pics", picsArray);
                lineArray.put(lineObject);
            }

            board_sonObject.put("lines", lineArray);
            boards_array.put(board_sonObject);
        }

        jsonObject.put("boards", boards_array);
        return true;
    }

    /**
     * 地铁任务 生成json字段
     */
    private boolean createJsonSubway(JSONObject jsonObject) throws Exception {
        // JSON for subway tasks. The top-level pics array is empty. Each stop board becomes a
        // line: subwayInfoType 0 carries departure info from Depart rows plus task photos of type
        // 14, and any other value carries exit info parsed from the board's remark.
        jsonObject.put("taskStationId", task.taskStationId);
        jsonObject.put("myId", task.myId);
        jsonObject.put("collLineNum", task.collLineNum);
        jsonObject.put("lineNum", task.lineNum);
        jsonObject.put("stationName", task.stationName);
        jsonObject.put("userName", task.userName);
        jsonObject.put("adcode", task.adcode);
        jsonObject.put("collRemark", task.remark);
        jsonObject.put("collType", task.collType);
        Context context = this.getApplicationContext();
        //手机信息
        JSONObject phoneInfo = new JSONObject();
        phoneInfo.put("brand", PublicUtil.getMobileBrand());//手机品牌
        phoneInfo.put("model", PublicUtil.getMobileModel());//手机型号
        phoneInfo.put("OS_Version", PublicUtil.getMobileOSVersion(context));//操作系统
        phoneInfo.put("APP_Version", "V4.4.6");//APP版本名
        phoneInfo.put("APP_VersionCode", 446);//APP版本号
        phoneInfo.put("SIM", PublicUtil.getSimCardInfo(context));//SIM卡信息
        phoneInfo.put("IMEI", PublicUtil.getImei(context));//imei
        jsonObject.put("phoneInfo", phoneInfo);
        //地铁任务pics传空数组
        JSONArray photoArray = new JSONArray();
        // Subway photos are attached per line only, never at the task level.
        jsonObject.put("pics", photoArray);
        ArrayList<StopBoard> stopBoardList = DBManager.queryStopBoard(task.id);
        if (stopBoardList.size() == 0) {
            return false;
        }
        JSONArray lineArray = new JSONArray();
        for (int i = 0; i < stopBoardList.size(); i++) {
            JSONObject lineObject = new JSONObject();
            StopBoard stopBoard = stopBoardList.get(i);
            lineObject.put("taskLineId", stopBoard.taskLineId);
            lineObject.put("lineName", stopBoard.lineName);
            lineObject.put("keyName", stopBoard.keyName);
            lineObject.put("frontName", stopBoard.firstStopName);
            lineObject.put("terminalName", stopBoard.lastStopName);
            lineObject.put("nextStation", stopBoard.nextStopName);
            lineObject.put("isCollect", stopBoard.isCollect);
            if (stopBoard.lineType == 1) {
                lineObject.put("currentStation", stopBoard.stationName);
            } else {
                lineObject.put("currentStation", task.stationName);
            }
            lineObject.put("collType", stopBoard.lineType);
            lineObject.put("subwayInfoType", stopBoard.subwayInfoType);
            //基本信息
            if (stopBoard.subwayInfoType == 0) {
                // All departures of the task are written into every base-info line, not only the
                // first.
                ArrayList<Depart> departs = DBManager.queryDepartByStopTaskId(task.id);
                StringBuilder lineInfoSB = new StringBuilder();
                // index decides where separators go. With three departures, ";" follows the first
                // and second, giving "a;b;c".
                int index = 1;//从1 开始计数
                for (Depart depart : departs) {
                    // Each departure is parsed into a map with line, time, depart and a nested
                    // peak map holding name and time. A missing key throws, which createJsonFile
                    // turns into false.
                    HashMap datas = PublicUtil.parserToMap(depart.getInfo());
                    lineInfoSB.append("线路:" + datas.get("line").toString().trim() + " ");
                    lineInfoSB.append("时间:" + datas.get("time").toString().trim() + " ");
                    // The ";" inside the peak time is replaced with "至".
                    HashMap peak = (HashMap) datas.get("peak");
                    lineInfoSB.append("时段:" + ((String) peak.get("name")).toString().trim() + " "
                            + ((String) peak.get("time")).replace(";", "至").toString().trim());
                    lineInfoSB.append("间隔:" + datas.get("depart").toString().trim());
                    if (index < departs.size())
                        lineInfoSB.append(";");
                    index++;
                }
                lineObject.put("subwayBaseInfo", lineInfoSB.toString());
                HashMap remarkDatas = PublicUtil.parserToMap(stopBoard.remark);
                lineObject.put("baseInfoRemark", remarkDatas.get("base_remark"));
                lineObject.put("intervalRemark", remarkDatas.get("depart_remark"));
            } else {//出口信息
                HashMap remarkDatas = PublicUtil.parserToMap(stopBoard.remark);
                if (remarkDatas.containsKey("location") && !TextUtils.isEmpty(remarkDatas.get("location").toString())) {
                    // location is split on ";". The first part is written as y and the second as
                    // x.
                    String[] xy = remarkDatas.get("location").toString().split(";");
                    lineObject.put("x", xy[1]);
                    lineObject.put("y", xy[0]);
                }
                // direct_house maps to exitLeadTo 1, direct_ground to 0, and any other value to 2.
                String direct = remarkDatas.get("direct").toString();
                if ("direct_house".equals(direct)) {//通向室内
                    lineObject.put("exitLeadTo", 1);
                } else if ("direct_ground".equals(direct)) {//通向地面
                    lineObject.put("exitLeadTo", 0);
                } else {
                    lineObject.put("exitLeadTo", 2);
                }

                // property_out maps to exitInfo 1, property_in to 2, and anything else to 0. The
                // remark's own "remark" entry replaces the line's collRemark.
                String property = remarkDatas.get("property").toString();
                if ("property_out".equals(property)) {//站内变站外
                    lineObject.put("exitInfo", 1);
                } else if ("property_in".equals(property)) {//站外变站内
                    lineObject.put("exitInfo", 2);
                } else {
                    lineObject.put("exitInfo", 0);
                }
                lineObject.put("collRemark", remarkDatas.get("remark").toString());

            }
            //地铁站照片
            JSONArray picsArray = new JSONArray();
            ArrayList<StationPhoto> stationPhotoList = DBManager.queryStopPhotoByStopBoardId(stopBoard.id);
            for (int j = 0; j < stationPhotoList.size(); j++) {
                picsArray.put(getPhotoJsonObject(stationPhotoList.get(j)));
            }
            //如果类型为地铁基本信息，就将地铁基本信息图片也传过去
            if (stopBoard.subwayInfoType == 0) {
                // Base-info lines also carry the task's type 14 photos, after the board's own
                // photos.
                ArrayList<StationPhoto> stationPhotoList2 = DBManager.queryStopPhotoByStopTaskId(task.id, 14);
                for (int j = 0; j < stationPhotoList2.size(); j++) {
                    picsArray.put(getPhotoJsonObject(stationPhotoList2.get(j)));
                }
            }

            lineObject.put("pics", picsArray);
            lineArray.put(lineObject);
        }
        jsonObject.put("lines", lineArray);
        return true;
    }

    /**
     * 检测本地任务照片完整性（老版）
     */
    private boolean checkFileSuccess(File picsFile, ArrayList<StationPhoto> photoList) {
        // Photo check for unversioned station tasks. Every photo row needs an existing file and,
        // when a CRC is stored, a matching CRC32, while photo types are counted. If the counts
        // pass, files in pics that match no row are deleted.
        File[] files = picsFile.listFiles();
        int photoType1 = 0;
        int photoType2 = 0;
        int photoType3 = 0;
        int photoType4 = 0;
        int photoType15 = 0;
        int photoType16 = 0;
        int photoType17 = 0;
        boolean success = true;
        // The first missing or corrupt file ends the scan, and the count rules are not applied.
        for (int i = 0; i < photoList.size(); i++) {
            StationPhoto stationPhoto = photoList.get(i);
            if (TextUtils.isEmpty(stationPhoto.fileName) || !(new File(stationPhoto.fileName).exists())) {
                success = false;
                break;
            }
            if (!TextUtils.isEmpty(stationPhoto.crc) && !CRC.getCRC32(stationPhoto.fileName).equals(stationPhoto.crc)) {
                success = false;
                break;
            }

            switch (stationPhoto.photoType) {
                case 0:
                    photoType1++;
                    break;
                case 1:
                    photoType2++;
                    break;
                case 3:
                    photoType3++;
                    break;
                case 4:
                    photoType4++;
                    break;
                case 15:
                    photoType15++;
                    break;
                case 16:
                    photoType16++;
                    break;
                case 17:
                    photoType17++;
                    break;
            }
        }
        // If both type 3 and type 4 are present, or else both type 15 and type 16, the other
        // counts are not required. Otherwise at least two type 0, one type 1 and one type 17 are
        // needed. For example, types 0, 0, 1 and 17 pass, and 0, 1 and 17 fail.
        if (photoType3 != 0 && photoType4 != 0) {
            if (photoType3 < 1 || photoType4 < 1) {
                success = false;
            }
        } else if (photoType15 != 0 && photoType16 != 0) {
            if (photoType15 < 1 || photoType16 < 1) {
                success = false;
            }
        } else if (photoType1 < 2 || photoType2 < 1 || (photoType17 < 1)) {
            //各类照片数量不足
            success = false;
        }
        if (!success) {
            return success;
        }
        //循环本地文件，删除数据库不存在的照片
        File file;
        // Cleanup runs only after a passing check, so a failed check leaves the folder unchanged.
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            boolean flag = true;
            for (int j = 0; j < photoList.size(); j++) {
                StationPhoto stationPhoto = photoList.get(j);
                String p1 = stationPhoto.fileName;
                if (file.getAbsolutePath().equals(p1)) {
                    flag = false;
                    break;
                }
                // A file also survives if its path equals a row's file name with "_small" removed.
                // This keeps the full-size image next to a recorded thumbnail.
                if (file.getAbsolutePath().equals(p1.replaceAll("_small", ""))) {
                    flag = false;
                    break;
                }
            }
            if (flag) file.delete();
        }
        return success;
    }

    /**
     * 检测本地任务照片完整性（新版）
     */
    private boolean checkSubwayFileSuccess(File picsFile, ArrayList<StationPhoto> photoList) {
        // Photo check used for all tasks except unversioned station tasks. It applies the
        // existence and CRC rules with no count rules, logs each failing file to the photo log,
        // then removes unrecorded files from pics the same way.
        File[] files = picsFile.listFiles();
        for (int i = 0; i < photoList.size(); i++) {
            StationPhoto stationPhoto = photoList.get(i);
            if (TextUtils.isEmpty(stationPhoto.fileName) || !(new File(stationPhoto.fileName).exists())) {
                NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData/log", "photo", "station checkSubwayFileSuccess  " + stationPhoto.fileName);
                return false;
            }
            // A photo with no stored CRC passes on existence alone.
            if (!TextUtils.isEmpty(stationPhoto.crc)) {
                String nowCRC = CRC.getCRC32(stationPhoto.fileName);
                if (!nowCRC.equals(stationPhoto.crc)) {
                    NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData/log", "photo", "station checkSubwayFileSuccess  " + stationPhoto.fileName + "  photo.crc:  " + stationPhoto.crc + "  nowCRC:  " + nowCRC);
                    return false;
                }
            }

        }

        //循环本地文件，删除数据库不存在的照片
        File file;
        // The loop runs only when every photo passed, because any failure returned above.
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            boolean flag = true;
            for (int j = 0; j < photoList.size(); j++) {
                StationPhoto stationPhoto = photoList.get(j);
                String p1 = stationPhoto.fileName;
                if (file.getAbsolutePath().equals(p1)) {
                    flag = false;
                    break;
                }
                if (file.getAbsolutePath().equals(p1.replaceAll("_small", ""))) {
                    flag = false;
                    break;
                }
            }
            if (flag) file.delete();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing both listeners stops later progress calls from reaching a client that may be
        // gone.
        super.onDestroy();
        onProgressListener = null;
        if (upLineZipServiceHelper != null) {
            upLineZipServiceHelper.onLineProgressListener = null;
        }
        LogUtil.i("Test2", "onDestroy");
    }


    /**
     * Called by a bound client after getService. A later call replaces the earlier listener.
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }


    /**
     * Reads the reply of a connection whose request is already written. For HTTP 200 it joins the
     * body lines with no separators. For any other code it returns the code divided by 100 as
     * text, so 404 gives "4" and 500 gives "5". Read and close failures set progressDto.status to
     * -1 and return null or partial data.
     */
    private String getResponse(HttpURLConnection conn, UpProgressDto progressDto) {

        String result = null;
        StringBuffer sb = null;
        InputStream is = null;
        InputStreamReader input = null;
        BufferedReader reader = null;
        try {
            sb = new StringBuffer();

            if (conn.getResponseCode() == conn.HTTP_OK) {
                is = conn.getInputStream();
                input = new InputStreamReader(is);
                reader = new BufferedReader(input);
                String str;
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                result = sb.toString();
            } else {
                // In getServerZip this short string later fails JSON parsing, which leads to a
                // full upload from offset 0.
                result = conn.getResponseCode() / 100 + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDto.status = -1;
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDto.status = -1;
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDto.status = -1;
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDto.status = -1;
                }
            }
        }
        return result;
    }

    /**
     * 请求 结束自己
     */
    public void requestStopSelf() {
        // The service stops only when no station task is held and the line helper is idle. Calls
        // made during an upload therefore do nothing, and the station thread's own call after its
        // queue empties is the one that succeeds.
        if (task != null) {
            return;
        }

        // The line helper keeps the service alive as long as its isRunning flag is set.
        if (upLineZipServiceHelper.isRunning) {
            return;
        }

        LogUtil.i("Test", "上传服务结束了.....");
        stopSelf();
    }
}
