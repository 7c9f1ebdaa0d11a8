/*
 * Uploads collected bus-line tasks to the server as zip archives on one background worker thread.
 * onStartLine starts the worker, which takes pending tasks (status 1) from the local databases,
 * checks and packs each into a zip in its task folder, and sends it over HTTPS in chunks of
 * uploadLenLimit bytes. When a zip already exists, sending resumes from the byte count the server
 * reports. The task object's task_status and mess fields carry state between steps: checks, server
 * replies and database re-reads write them, upLoadFaild or upLoadSuccess settle them, and each
 * change goes to the OnLineProgressListener. When the worker stops it clears isRunning and reports
 * that to UpZipService.
 */
package com.sh.collectiondata.service;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.net.MyTrustManager;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.autonavi.paipai.common.utils.CRC;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.Encrypt;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.MD5;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.sh.busstationcollection.utils.ZipUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.FormFile;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.ResponseUpGetSize;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.db.busline.StationDBManager;
import com.sh.collectiondata.utils.BuslineFanUtil;
import com.sh.collectiondata.utils.BuslineMergeUtil;
import com.sh.collectiondata.utils.BuslinePublicUtil;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.json.JSONObject;

public class UpLineZipServiceHelper {
    /**
     * Set while a worker is active; onStartLine returns at once when it is true, so a call made
     * during a run starts no second worker. The worker thread also writes it, hence volatile.
     */
    public volatile boolean isRunning = false;
    /**
     * Receives status and progress changes on the worker thread; when null, notifications are
     * skipped, and so is the confirmation wait for check result -2 in submitBusline.
     */
    public OnLineProgressListener onLineProgressListener;
    static UpLineZipServiceHelper upLineZipServiceHelper;

    private UpLineZipServiceHelper() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static UpLineZipServiceHelper getInstance(){
        if (upLineZipServiceHelper == null) {
            upLineZipServiceHelper = new UpLineZipServiceHelper();
        }
        return upLineZipServiceHelper;
    }

    /**
     * Returns immediately; all database, file and network work happens on the thread started here.
     */
    public synchronized void onStartLine(){
        if(isRunning) return;
        isRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Polls every 300 ms for the current user's next task with status 1, then for a
                    // bus fan's line with status 1. The loop ends when none remains or when any
                    // exception escapes.
                    while (true) {
                        isRunning = true;
                        Thread.sleep(300);
                        //去数据库找一条待上传的任务
                        BusLineTaskVO busLineTaskVO = BusLine1DBManager.INSTANCE.queryBusLineByStatus(ConApplication.getUserInfo().getUserName(), 1);
                        if (busLineTaskVO != null)
                            LogUtil.i("Test2", "迭代了一个");
                        // Regular tasks go first; their stations are loaded before submitting
                        // because creatZipFile reads busLineTaskVO.stations for the city check.
                        if (busLineTaskVO != null) {
                            busLineTaskVO.stations = StationDBManager.INSTANCE.queryStationList(busLineTaskVO.taskMyId);
                            submitBusline(busLineTaskVO);
                        } else {
                            // Bus fan lines are consulted only when no regular task is pending; a
                            // null here is the normal way the loop ends.
                            Busline busline = DBManager.getInstance(ConApplication.context).queryBuslineByStatus(ConApplication.getUserInfo().getUserName(), 1);
                            if (busline == null)
                                break;
                            submitBusFanLine(busline);
                        }
                    }
                } catch (Exception e) {
                    // The failure goes both to the exception file and to the line log under
                    // LOG_PATH.
                    LogUtil.i("Test2", "异常了:"+ e.getMessage());
                    e.printStackTrace();
                    NoteUtils.writeExceptionToFile(CollectionDataPublicUtil.LOG_PATH, "error", e);
                    NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log","onStartLine error:" + e.getMessage());
                }
                // Reached after a normal end or an exception; the service learns the worker
                // stopped through the "helper" action with isRunning false in the extras.
                isRunning = false;
                Intent intent = new Intent(ConApplication.context, UpZipService.class);
                intent.setAction("helper");
                intent.putExtra("isRunning",isRunning);
                ConApplication.context.startService(intent);
            }
        }.start();
    }

    /**
     * Packs and uploads one regular task. An existing zip is resumed at the offset the server
     * reports. Otherwise the line is checked, a zip is built and sent from offset 0, and failed
     * checks become a failure status handled by upLoadFaild.
     */
    private void submitBusline(BusLineTaskVO busLineTaskVO) throws InterruptedException, IOException {
        // The name user_lineId_myId.zip is built the same way in upLoadFaild, continueUpZip and
        // getUpLoadSize, so all of them act on this one file.
        String zipFileName = (CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO) + File.separator
                + ConApplication.getUserInfo().getUserName() + "_" + busLineTaskVO.taskLineId + "_" + busLineTaskVO.taskMyId + ".zip");
        File file = new File(zipFileName);
        // If getUpLoadSize fails it returns 0, so the existing zip is sent again from the start.
        if (file.exists()) {
                LogUtil.i("test2","压缩包已存在....");
                upLoadZip(busLineTaskVO, file,getUpLoadSize(busLineTaskVO));
        } else {
                LogUtil.i("test2","压缩包不存在....");
                BuslineMergeUtil mergeUtil = new BuslineMergeUtil();
                int result = checkBuslineResult(busLineTaskVO, mergeUtil);
                // Result 0 passes directly. Result -2 passes only after a confirmation step; every
                // other code is a failure.
                if (result == 0 || result == -2) {
                    if (result == -2) {
                        if (onLineProgressListener != null) {
                            busLineTaskVO.task_status = 11;
                            onLineProgressListener.onLineProgressChanged(busLineTaskVO);
                            // The worker blocks on the task object's monitor until other code
                            // calls notify on it. Without a listener there is no wait, and the
                            // current task_status decides the next step.
                            synchronized (busLineTaskVO) {
                                busLineTaskVO.wait();
                            }
                        }
                        if (onLineProgressListener != null) {
                            onLineProgressListener.onLineProgressChanged(busLineTaskVO);
                        }
                        // A task_status of 0 after the wait skips packing and upload entirely,
                        // with no failure recorded here.
                        if (busLineTaskVO.task_status != 0) {
                            boolean flag = creatZipFile(busLineTaskVO, mergeUtil);
                            if (flag) {
                                upLoadZip(busLineTaskVO, file, 0);
                            } else {
                                upLoadFaild(busLineTaskVO);
                            }
                        }
                    } else {
                        boolean flag = creatZipFile(busLineTaskVO, mergeUtil);
                        if (flag) {
                            upLoadZip(busLineTaskVO, file,0);
                        } else {
                            upLoadFaild(busLineTaskVO);
                        }
                    }

                } else {
                    // Maps check codes to failure statuses whose texts come from getMsg. For
                    // example, -5 becomes 37, "轨迹文件过短" (track file too short), and -20 and -21
                    // both become 33 (photo missing). Any code without its own branch becomes 30,
                    // "提交失败".
                    if (result == -3) {
                        busLineTaskVO.task_status = 36;
                    } else if (result == -5) {
                        busLineTaskVO.task_status = 37;
                    } else if (result == -20 || result == -21) {
                        busLineTaskVO.task_status = 33;
                    } else if (result == -1) {
                        busLineTaskVO.task_status = 39;
                    } else if (result == -6) {
                        busLineTaskVO.task_status = 41;
                    } else {
                        busLineTaskVO.task_status = 30;
                    }
                    LogUtil.i("Test", "校验未通过....");
                    NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log","checkFail:"+result);
                    upLoadFaild(busLineTaskVO);
                }
        }
    }

    /**
     * A bus fan's line: checked and packed by BuslineFanUtil, then sent as the line's busline1 row
     * (marked uploading); the outcome is written back to the busline table.
     */
    private void submitBusFanLine(Busline busline) throws InterruptedException {
        // A throwaway task object carries only the ids and status, so the shared upload and
        // failure paths can be used for a bus fan line.
        BusLineTaskVO busLineTaskVO = new BusLineTaskVO();
        busLineTaskVO.taskLineId = busline.buslineId;
        busLineTaskVO.taskMyId = busline.myId;
        BuslineFanUtil fanUtil = new BuslineFanUtil();
        int result = fanUtil.checkBusFanErrorResult(busline);
        if (result == 0 && createZipFile(busline, fanUtil)) {
            BusLine1DBManager.INSTANCE.updateBusLineStatus(busline.myId, 1, "");
            upLoadZip(busLineTaskVO, new File(CollectionDataPublicUtil.getBuslineTaskPath(busline) + File.separator
                    + ConApplication.getUserInfo().getUserName() + "_" + busline.buslineId + "_" + busline.myId + ".zip"), 0);
        } else {
            // A failed check gives 30. Otherwise createZipFile failed: 32 when busline.task_status
            // is 32, which createZipFile sets on a JSON failure, else 35 for a zipping failure.
            busLineTaskVO.task_status = result != 0 ? 30 : busline.task_status == 32 ? 32 : 35;
            upLoadFaild(busLineTaskVO);
        }
        // Runs on both paths. After an upload it stores whatever upLoadZip left in busLineTaskVO,
        // for example 50 after upLoadSuccess.
        DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, busLineTaskVO.task_status);
    }

    /**
     * 获取task状态信息
     */
    private String getMsg(BusLineTaskVO busLineTaskVO) {
        // Produces the text stored with a failed task; 1 and 11 share "提交中" (submitting), and 31
        // and 39 share "线路不完整" (line incomplete).
        switch (busLineTaskVO.task_status) {
            case 0:
                return "";
            case 1:
            case 11:
                return "提交中";
            case 30:
                return "提交失败";
            case 31:
                return "线路不完整";
            case 32:
                return "生成json文件失败";
            case 33:
                return "照片缺失";
            case 34:
                return "照片疑似被替换";
            case 35:
                return "生成压缩包失败";
            case 50:
                return "提交成功";
            case 2:
                return "已暂停";
            case 36:
                return "站点名重复过多";
            case 37:
                return "轨迹文件过短";
            case 39:
                return "线路不完整";
            case 40:
                return "操作任务与当前定位城市不一致";
            case 41:
                return "缺少下车站";
            // Statuses without a case, such as 38 and 42 from continueUpZip, keep the text already
            // in mess: the timeout text or the server's message.
            default:
                return  busLineTaskVO.mess;
        }
    }

    /**
     * Sends the zip chunk by chunk from offset in1. continueUpZip returns the next offset, 0 when
     * finished, or -1 after a failure, and the loop stops on either. The MD5 of the whole file
     * goes with every chunk.
     */
    private void upLoadZip(BusLineTaskVO busLineTaskVO, File file, long in1) throws InterruptedException {
        String md5 = MD5.md5sum(file.getAbsolutePath());
        // The stored row's status replaces the in-memory one, so only a task still stored as 1 is
        // sent.
        BusLineTaskVO busLine = BusLine1DBManager.INSTANCE.queryBusLine(busLineTaskVO.taskMyId);
        if(busLine != null){
            busLineTaskVO.task_status = busLine.task_status;
            busLineTaskVO.mess = busLine.mess;
        }
        //正在上传中的才传
        long offset = 0;
        // If the first chunk is also the last one, continueUpZip returns 0 and the loop below
        // never runs.
        if(busLineTaskVO.task_status == 1){
            offset = continueUpZip(busLineTaskVO,in1,md5,file.length());
        }
        //如果已经被其他线程暂停了要终止循环
        while (offset > 0 && busLineTaskVO.task_status == 1){
            LogUtil.i("Test2","上传了一点....");
            offset = continueUpZip(busLineTaskVO,offset,md5,file.length());
            if(onLineProgressListener != null){
                //计算当前进度
                if(offset > 0){
                    // Integer percentage of bytes accepted; for example, offset 409600 of a
                    // 1,000,000-byte zip gives 100*409600/1000000 = 40.
                    busLineTaskVO.percent =  100*offset/file.length();
                }
                // This re-read of the stored status, like the percent, happens only when a
                // listener is set. It is how a change made elsewhere, such as 2 (paused), ends the
                // loop.
                BusLineTaskVO queryLine = BusLine1DBManager.INSTANCE.queryBusLine(busLineTaskVO.taskMyId);
                if(queryLine != null){
                    busLineTaskVO.task_status = queryLine.task_status;
                    busLineTaskVO.mess = queryLine.mess;
                }
                //不是终止循环的状态才去刷新界面，避免终止循环，复位状态后又因为ui更新导致任务状态回滚错误
                if(busLineTaskVO.task_status == 1){
                    onLineProgressListener.onLineProgressChanged(busLineTaskVO);
                }
            }
            Thread.sleep(200);
        }
        NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log",busLineTaskVO.toString());
        // A paused task gets one last notification here, since the loop notifies only while the
        // status is 1.
        if(busLineTaskVO.task_status == 2){
            if(onLineProgressListener != null){
                onLineProgressListener.onLineProgressChanged(busLineTaskVO);
            }
        }
    }

    /**
     * Asks the server how many bytes of this task's zip it already holds. The parameters are
     * turned into JSON, passed through Encrypt.endcodeJsonData and posted form-encoded as
     * busContent. Returns data.fileSize, or 0 after any exception, a non-200 reply, or a missing
     * reply or data.
     */
    private long getUpLoadSize(BusLineTaskVO busLineTaskVO){
        String urlUp = Urls.line.UP_LOAD_GET_SIZE;
        Map<String, String> params = CommonReqParams.getBaseParams();
        String picFile = ConApplication.getUserInfo().getUserName()
                +"_"+busLineTaskVO.taskLineId+"_"+busLineTaskVO.taskMyId+".zip";
        params.put("zipFile",picFile);
        String json = GsonUtils.toJson(params);
        NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log",Urls.line.UP_LOAD_GET_SIZE+"  request  "+json);
        String busContent = Encrypt.endcodeJsonData(json);
        DataOutputStream outStream = null;
        ResponseUpGetSize responseUpGetSize = null;
        HttpsURLConnection conn = null;
        try {
            InputStream is = null;

            is = ConApplication.getContext().getResources().openRawResource(
                    R.raw.amap_release);

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // Loads the certificates in the bundled raw resource as a BKS keystore. The trust
            // managers built from it decide which server certificates the connection accepts;
            // continueUpZip builds the same setup for each chunk.
            keyStore.load(is, "KEYSTORE_PASSWORD".toCharArray());

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // Create an SSLContext that uses our TrustManager
            context.init(null, tmf.getTrustManagers(),
                    new java.security.SecureRandom());
            SSLSocketFactory factory = context.getSocketFactory();
            URL url = new URL(urlUp);
            OkHttpClient okHttpClient = new OkHttpClient();
            OkUrlFactory okUrlFactory = new OkUrlFactory(okHttpClient);
            // The connection is opened through OkHttp's URL factory and cast to HttpsURLConnection
            // so the socket factory can be set. A non-https URL makes the cast throw, which the
            // catch turns into a result of 0.
            HttpURLConnection urlConnection = okUrlFactory.open(url);
            conn = (HttpsURLConnection) urlConnection;
            conn.setSSLSocketFactory(factory);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            conn.setUseCaches(false); // 忽略缓存
            conn.setConnectTimeout(10000);// 10秒
            // With empty encrypted content no body is written, but the reply is still read.
            if (!TextUtils.isEmpty(busContent)) {
                outStream = new DataOutputStream(conn.getOutputStream());
                outStream.writeBytes("busContent=" + URLEncoder.encode(busContent, "UTF-8") + "&");
                outStream.flush();
            }
            responseUpGetSize = getResponse(conn);
            NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log",Urls.line.UP_LOAD_GET_SIZE+"  response  "+GsonUtils.toJson(responseUpGetSize));
        } catch (Exception e) {
            e.printStackTrace();
            NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log",Urls.line.UP_LOAD_GET_SIZE+"  error  "+e.getMessage());

        } finally {
            // 　关闭流
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        if(responseUpGetSize == null){
            return 0;
        }
        return responseUpGetSize.data != null ?responseUpGetSize.data.fileSize:0;
    }

    /**
     * Reads the reply into one string, with lines joined without separators, and parses it as
     * ResponseUpGetSize. A status other than 200, a read or parse exception, or a failure closing
     * any stream yields an object whose code is "-1".
     */
    private ResponseUpGetSize getResponse(HttpURLConnection conn) {
        ResponseUpGetSize responseUpGetSize = null;
        InputStream inStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuffer resultBuffer = new StringBuffer();
        String tempLine;
        try {
            if (conn.getResponseCode() != 200) {
                responseUpGetSize = new ResponseUpGetSize();
                responseUpGetSize.code = "-1";
            } else {
                inStream = conn.getInputStream();
                inputStreamReader = new InputStreamReader(inStream);
                reader = new BufferedReader(inputStreamReader);
                while ((tempLine = reader.readLine()) != null) {
                    resultBuffer.append(tempLine);
                }
                responseUpGetSize = GsonUtils.fromJson(resultBuffer.toString(),ResponseUpGetSize.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseUpGetSize = new ResponseUpGetSize();
            responseUpGetSize.code = "-1";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A close failure replaces even a response that was already parsed.
                    responseUpGetSize = new ResponseUpGetSize();
                    responseUpGetSize.code = "-1";
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    responseUpGetSize = new ResponseUpGetSize();
                    responseUpGetSize.code = "-1";
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    responseUpGetSize = new ResponseUpGetSize();
                    responseUpGetSize.code = "-1";
                }
            }
        }
        return responseUpGetSize;
    }

    /**
     * 上传失败
     */
    private void upLoadFaild(BusLineTaskVO busLineTaskVO){
        NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log","uploadFail --> "+ busLineTaskVO.toString());
        // mess is filled from getMsg first, so the stored row and the listener see the same text.
        busLineTaskVO.mess = getMsg(busLineTaskVO);
        //设置为上传失败状态
        BusLine1DBManager.INSTANCE.updateBusLineStatus(busLineTaskVO.taskMyId, busLineTaskVO.task_status,busLineTaskVO.mess);
        //删除压缩包
        String zipFileName = (CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO) + File.separator
                + ConApplication.getUserInfo().getUserName() + "_"  + busLineTaskVO.taskLineId+"_"+ busLineTaskVO.taskMyId + ".zip");
        // With the zip deleted, a later submitBusline for this task builds it again instead of
        // resuming.
        BuslinePublicUtil.deleteFile(zipFileName);
        if(onLineProgressListener != null){
            onLineProgressListener.onLineProgressChanged(busLineTaskVO);
        }
    }

    /**
     * 上传成功
     */
    private void upLoadSuccess(BusLineTaskVO busLineTaskVO){
        //设置为提交成功状态
        busLineTaskVO.task_status = 50;
        //去掉数据库线路
        BusLine1DBManager.INSTANCE.deleteBusLine(busLineTaskVO.taskMyId);
        //删除任务文件
        File taskRootFile = new File(CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO));
        // Deletes the whole task folder, the zip included.
        BuslinePublicUtil.deleteFolder(taskRootFile);
        if(onLineProgressListener != null){
            onLineProgressListener.onLineProgressChanged(busLineTaskVO);
        }

    }

    /**
     * Packs a bus fan line. It writes busLine.json, creates the pics and tracks folders when
     * missing so they are zipped even if empty, and zips the three into user_buslineId_myId.zip.
     * busline.task_status becomes 32 only on a JSON failure; a zipping exception returns false
     * with the status untouched, which submitBusFanLine turns into 35.
     */
    private boolean createZipFile(Busline busline, BuslineFanUtil mergeUtil) {
        String jsonFileName = CollectionDataPublicUtil.getBuslineTaskPath(busline)+File.separator+"busLine.json";
        boolean flag = mergeUtil.generateBuslineJsonFile(ConApplication.context,jsonFileName,busline, ConApplication.getUserInfo().getUserName());
        if (!flag) {
            busline.task_status = 32;
            return false;
        }
        List<File> needZipFiles = new ArrayList<>();
        needZipFiles.add(new File(jsonFileName));
        File picFile = new File(CollectionDataPublicUtil.getBuslineTaskPath(busline)+File.separator+ "pics");
        if(!picFile.exists()){
            picFile.mkdirs();
        }

        File trackPath = new File(CollectionDataPublicUtil.getBuslineTaskPath(busline)+File.separator+ "tracks");
        needZipFiles.add(picFile);
        if(!trackPath.exists()){
            trackPath.mkdirs();
        }
        needZipFiles.add(trackPath);
        String zipFileName = (CollectionDataPublicUtil.getBuslineTaskPath(busline) + File.separator
                + ConApplication.getUserInfo().getUserName() + "_" + busline.buslineId + "_" + busline.myId + ".zip");
        File file = new File(zipFileName);
        //压缩
        try {
            file.createNewFile();
            ZipUtil.zipFiles(needZipFiles, file, new ZipUtil.ZipListener() {

                @Override
                public void zipProgress(int progress) {
                }
            });
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Packs a regular task in a fixed order. Each failure sets its own status and returns false:
     * tracks 31, JSON 32, photo missing or misplaced 33, CRC mismatch 34, no station in the task's
     * area 40, zipping 35. The zip is produced only after every earlier step has passed.
     */
    private boolean creatZipFile(BusLineTaskVO busLineTaskVO, BuslineMergeUtil mergeUtil) {
        String taskRootPath  = CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO);
        String traceFileName = (taskRootPath+File.separator+ "tracks");
        boolean flag = mergeUtil.extractTraceFile2(ConApplication.context,taskRootPath,traceFileName, busLineTaskVO);
        if (!flag) {
            busLineTaskVO.task_status = 31;
            return false;
        }
        // 生成json
        String jsonFileName = taskRootPath+File.separator+"busLine.json";
        flag = mergeUtil.generateBuslineJsonFile(ConApplication.context,jsonFileName,busLineTaskVO, ConApplication.getUserInfo().getUserName());
        if (!flag) {
            busLineTaskVO.task_status = 32;
            return false;
        }
        // Only -1 and -2 stop packing; any other result from checkPhoto lets it continue.
        int i = checkPhoto(busLineTaskVO);
        if(i == -1){
            busLineTaskVO.task_status = 33;
            return false;
        }
        if(i == -2){
            busLineTaskVO.task_status = 34;
            return false;
        }
        // The city check passes when AdCodeUtil.isSamePart matches any station's adcode with the
        // task's adcode; an empty station list matches nothing. The check applies only when
        // busLineTaskVO.status is 0.
        boolean hasMyAdcode = false;
        for (BusLineTaskVO.BusLineTaskStationBO busLineTaskStationBO : busLineTaskVO.stations) {
            boolean flag2 = AdCodeUtil.isSamePart(busLineTaskStationBO.adcode, busLineTaskVO.adcode);
            if (flag2) {
                hasMyAdcode = true;
            }
        }
        if (!hasMyAdcode && busLineTaskVO.status == 0) {
            busLineTaskVO.task_status = 40;
            return false;
        }
        String zipFileName = (taskRootPath + File.separator
                + ConApplication.getUserInfo().getUserName() + "_" + busLineTaskVO.taskLineId + "_" + busLineTaskVO.taskMyId + ".zip");
        flag = mergeUtil.CompactBusLine(taskRootPath+ File.separator , zipFileName, busLineTaskVO);
        if (!flag) {
            busLineTaskVO.task_status = 35;
            return false;
        }
        return true;
    }

    /**
     * Checks the task's photos as listed in PhotoDB. Returns -1 when a file is missing or lies
     * outside the task's pics folder, -2 when a stored CRC32 differs from the file's, 1 when all
     * pass or the pics folder does not exist, and 0 when an exception is thrown.
     */
    private int checkPhoto(BusLineTaskVO busLineTaskVO){
        int result = 1;
        try {
            String taskRootPath = CollectionDataPublicUtil.getBuslineRootDir() + File.separator + ConApplication.getUserInfo().getUserName()
                    + "_"+busLineTaskVO.taskLineId+"_"+busLineTaskVO.taskMyId+File.separator;
            String picPath = taskRootPath + "pics";
            File picFile = new File(picPath);
            if(picFile.exists()){
                PhotoDB photoDB = PhotoDB.getInstance();
                List<Photo> photos = photoDB.getPicsNameByMyId(busLineTaskVO.taskMyId);

                for (Photo s : photos) {
                    // Entries with an empty fileName are skipped, and the CRC is compared only
                    // when one is stored.
                    if(!TextUtils.isEmpty(s.fileName)){
                        File file = new File(s.fileName);
                        if(!file.exists()){
                            NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "CollectionData/log", "photo","photo is not exist  "+s.fileName);
                            return -1;
                        }else if(!file.getParent().equals(picFile.getAbsolutePath())){
                            NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "CollectionData/log", "photo","photo error path  "+s.fileName);
                            return -1;
                        }else if(!TextUtils.isEmpty(s.crc) && !CRC.getCRC32(s.fileName).equals(s.crc)){
                            NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "CollectionData/log", "photo","photo crc  "+s.fileName+"--"+s.crc);
                            return -2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = 0;
        }
        return  result;
    }

    /**
     * Runs the merge utility's integrity check on the task folder path, given with a trailing
     * separator, and returns its code unchanged for submitBusline to map.
     */
    private int checkBuslineResult(BusLineTaskVO busLineTaskVO, BuslineMergeUtil mergeUtil){
        LogUtil.i("test2","checkBuslineResult 正在拼接校验....");
        String taskRootPath = CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO);
        int result = mergeUtil.CheckBusLineIntegrity(ConApplication.context,busLineTaskVO,taskRootPath+File.separator);
        LogUtil.i("test2","checkBuslineResult 拼接校验结果为...."+result);
        return result;
    }

    /**
     * Sends one chunk of at most uploadLenLimit bytes from offset as a multipart POST. Returns
     * offset + uploadLenLimit when a non-final chunk is accepted, 0 after the final chunk is
     * accepted (upLoadSuccess already done), and -1 after any failure (upLoadFaild already done).
     */
    public long continueUpZip(BusLineTaskVO busLineTaskVO,long offset,String MD5,long fileLen){

        StringBuilder msg = new StringBuilder();
        // Every chunk request sets the in-memory status to 1 (uploading) before sending.
        busLineTaskVO.task_status = 1;
        String fileName = ConApplication.getUserInfo().getUserName() + "_" + busLineTaskVO.taskLineId + "_" + busLineTaskVO.taskMyId + ".zip";
        String zipFileName = (CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO) + File.separator
                + fileName);
        InputStream is = null;
        OutputStream os = null;
        HttpsURLConnection conn = null;
        try {
            String action = Urls.line.UP_LOAD_TASK;
            File file = new File(zipFileName);
            FormFile formFile = new FormFile(file.getName(), file, "document",
                    "text/plain");
            Map<String, String> params = CommonReqParams.getBaseParams();
            // fileSize is the whole zip's size and is sent with every chunk, next to that chunk's
            // offset.
            int fileSize = getFileSize(file);
            params.put("userName", ConApplication.getUserInfo().getUserName());
            params.put("needCheck", "0");
            params.put("fileOffset", offset + "");
            params.put("fileSize", fileSize + "");
            params.put("fileName", fileName);
            params.put("submitType","2");
            String isLast = "";
            // Example for a 500000-byte zip: offsets 0 and 204800 give 204800 and 409600, both
            // below 500000, so last is 0. Offset 409600 gives 614400 ≥ 500000, so last is 1 and
            // that chunk carries the remaining 90400 bytes.
            if(fileLen <= offset + uploadLenLimit){//上传结束
                isLast = "1";
            }else{
                isLast = "0";
            }
            params.put("last",isLast);
            params.put("version", 2 + "");
            params.put("MD5",MD5);
            InputStream keyStoreStream = ConApplication.getContext().getResources().openRawResource(
                    R.raw.amap_release);

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(keyStoreStream, "KEYSTORE_PASSWORD".toCharArray());

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // Create an SSLContext that uses our TrustManager
            context.init(null, tmf.getTrustManagers(),
                    new java.security.SecureRandom());
            SSLSocketFactory factory = context.getSocketFactory();
            URL url = new URL(action);
            OkHttpClient okHttpClient = new OkHttpClient();
            OkUrlFactory okUrlFactory = new OkUrlFactory(okHttpClient);
            HttpURLConnection urlConnection = okUrlFactory.open(url);
            conn = (HttpsURLConnection) urlConnection;
            conn.setSSLSocketFactory(factory);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // BOUNDARY appears both in this header and as the separator that uploadFiles writes
            // into the body.
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8; boundary="
                    + BOUNDARY);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("contentType", "utf-8");
            conn.setConnectTimeout(5000);// 5秒
            os = conn.getOutputStream();
            msg.append("--> uploadLine request--> ").append(params).append("\n");
            // uploadFiles writes the parameters and this chunk, then flushes and closes os; the
            // reply is read only after that.
            UpLineZipServiceHelper.uploadFiles(action, params, new FormFile[] { formFile }, uploadLenLimit+"", BOUNDARY,
                    os);
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            StringBuilder sb = new StringBuilder();
            byte[] b = new byte[2048];
            int length = -1;
            while ((length = is.read(b)) != -1) {
                sb.append(new String(b, 0, length, "UTF-8"));
            }
            String json = sb.toString();
            Log.i("dev_tag","UpLineZipServiceHelper --> continueUpZip--> json："+json);
            msg.append("--> uploadLine response--> json：").append(json).append("\n");
            msg.append("--> isLast:").append(isLast).append("----allSize:").append(fileLen).append("----fileOffset:").append(offset).append("\n").append("\n");
            JSONObject jsonObject = new JSONObject(json);
            // A missing code defaults to "0" and a missing message to "提交失败"; neither default is
            // an accepted code.
            String code = jsonObject.optString("code","0");
            String message = jsonObject.optString("message","提交失败");
            if(isLast.equals("0")){//继续上传，拼接下次上传起点
                // Both BUS_LINE_ALERT0011 and BUS_LINE_ALERT0007 count as the server accepting the
                // chunk.
                if(code.equals("BUS_LINE_ALERT0011")||code.equals("BUS_LINE_ALERT0007")){
                    offset += uploadLenLimit;
                    return offset;
                }else{
                    busLineTaskVO.task_status = 42;
                    busLineTaskVO.mess = message;
                    upLoadFaild(busLineTaskVO);
                    return -1;
                }

            }else{//上传结束，根据返回码判断是否成功，成功的话清理数据
                if(code.equals("BUS_LINE_ALERT0011")||code.equals("BUS_LINE_ALERT0007")){
                    LogUtil.i("test2","上传成功完毕");
                    upLoadSuccess(busLineTaskVO);
                    return 0;
                }else if(code.equals("BUS_LINE_ERROR0020")){
                    File file1 = new File(zipFileName);
                    if(file1.exists()){
                        file1.delete();
                    }
                    submitBusline(busLineTaskVO);
                } else{
                    busLineTaskVO.task_status = 42;
                    busLineTaskVO.mess = message;
                    upLoadFaild(busLineTaskVO);
                    return -1;
                }
            }
        } catch (Exception e) {
            //发生异常调用失败回调
            e.printStackTrace();
            // Any exception, such as a failed connection, a keystore problem or an unparsable
            // reply, becomes status 38. Its message names either a timeout or a server or network
            // error, and getMsg keeps that text.
            busLineTaskVO.task_status = 38;
            if(e instanceof TimeoutException){
                busLineTaskVO.mess = "网络超时";
            }else{
                busLineTaskVO.mess = "服务器或网络异常";
            }
            upLoadFaild(busLineTaskVO);
            msg.append( "--> ").append(e.getMessage()).append("\n");
            return -1;
        } finally {
            // The request parameters, the reply and the offsets gathered in msg are written to the
            // line log on every outcome.
            NoteUtils.writeToFile(CollectionDataPublicUtil.LOG_PATH, "line_log",msg.toString());
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Chunk size in bytes, 200 × 1024 = 204800. continueUpZip uses it to set the last flag and to
     * advance the offset, and passes it to uploadFiles as a string to cap the bytes written.
     */
    int uploadLenLimit = 200 * 1024;

    /**
     * Writes the request body to os. Each parameter becomes a Content-Disposition line followed by
     * a key=value line with the value URL-encoded. Each file gets a boundary line, its headers,
     * its data and a CRLF, and the closing boundary ends the body. A stream-backed file
     * contributes only the slice that starts at params' fileOffset, at most uploadLenLimit bytes
     * long.
     */
    public static void uploadFiles(String actionUrl, Map<String, String> params, FormFile[] files, String uploadLenLimit,String boundary, OutputStream os) throws Exception {
        final String endline = "--" + boundary + "--\r\n";// 数据结束标志
        int fileDataLength = 0;// 文件数据的总长度
        if (files != null && files.length != 0) {
            for (FormFile uploadFile : files) {// 得到文件类型数据的总长度
                StringBuilder fileExplain = new StringBuilder();
                fileExplain.append("--");
                fileExplain.append(boundary);
                fileExplain.append("\r\n");
                fileExplain.append("Content-Disposition: form-data;name=\""
                        + uploadFile.getParameterName() + "\";filename=\""
                        + uploadFile.getFilname() + "\"\r\n");
                fileExplain.append("Content-Type: " + uploadFile.getContentType()
                        + "\r\n");
                fileDataLength += fileExplain.length();
                if (uploadFile.getInStream() != null) {
                    fileDataLength += uploadFile.getFile().length();
                } else {
                    fileDataLength += uploadFile.getData().length;
                }
            }
        }
        StringBuilder textEntity = new StringBuilder();
        if (params != null && !params.isEmpty()) {//构造文本类型参数的实体数据
            for (Map.Entry<String, String> entry : params.entrySet()) {
                textEntity.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n");
                textEntity.append(entry.getKey().trim()+"="+URLEncoder.encode(entry.getValue(), "utf-8").trim());
                textEntity.append("\r\n");
            }
        }

        os.write(textEntity.toString().getBytes("UTF-8"));
        //上传文件
        if (files != null && files.length != 0) {
            for (FormFile uploadFile : files) {
                StringBuilder fileEntity = new StringBuilder();

                fileEntity.append("Content-Disposition: form-data;name=\""
                        + uploadFile.getParameterName() + "\";filename=\""
                        + uploadFile.getFilname() + "\"\r\n");
                fileEntity.append("Content-Type: " + uploadFile.getContentType() + "\r\n");
                os.write(("--" + boundary + "\r\n" + fileEntity).getBytes());

                if (uploadFile.getInStream() != null) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Skips the bytes before fileOffset so the chunk starts where the previous
                    // accepted chunk ended; an offset of 0 skips nothing.
                    if (params.containsKey("fileOffset")) {
                        long fileOffset = Long.valueOf(params.get("fileOffset"));
                        if(fileOffset > 0){
                            uploadFile.getInStream().skip(fileOffset);
                        }
                    }
                    // minLen is the size of the next read: the bytes left within uploadLenLimit,
                    // capped at the 1024-byte buffer. An empty uploadLenLimit makes it -1, and no
                    // file bytes are written.
                    long minLen = -1;
                    if (uploadLenLimit.length() > 0){
                        minLen = Long.valueOf(uploadLenLimit);
                    }
                    long upLoadLen = 0;
                    minLen =  minLen -upLoadLen;
                    if(minLen > 1024){
                        minLen = 1024;
                    }
                    // Trace with a limit of 204800: reads of 1024 until 204288 bytes are written,
                    // then one read of 512, after which minLen is 0 and the loop stops. Reaching
                    // end of stream first, as in the shorter final chunk, stops it through -1.
                    while (minLen > 0&&( len = uploadFile.getInStream().read(buffer, 0, (int)minLen)) != -1 ) {
                        try {
                            os.write(buffer, 0, len);

                            upLoadLen += len;
                            minLen =  uploadLenLimit.length() > 0? Long.valueOf(uploadLenLimit) - upLoadLen:-1;
                            if (minLen > 1024){
                                minLen = 1024;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    uploadFile.getInStream().close();
                } else {
                    // A file without a stream is written whole from its byte array, with no offset
                    // or size limit.
                    os.write(uploadFile.getData(), 0, uploadFile.getData().length);
                }
                os.write("\r\n".getBytes());
            }
        }
        // Closing os here ends the request body before continueUpZip reads the reply.
        os.write(endline.getBytes());
        os.flush();
        os.close();
    }

    /**
     * Returns the byte count FileInputStream.available reports for a freshly opened file, as an
     * int.
     */
    public int getFileSize(File file) throws Exception
    {
        InputStream fis = new FileInputStream(file);
        int size = fis.available();
        fis.close();
        return size;
    }

    /**
     * Multipart boundary shared by the Content-Type header and the request body.
     */
    private static final String BOUNDARY = "---------------------------7da2137580612";

    public void setOnLineProgressListener(OnLineProgressListener onLineProgressListener) {
        this.onLineProgressListener = onLineProgressListener;
    }

    /**
     * Gets the same BusLineTaskVO instance the worker modifies. After a call with status 11, the
     * worker blocks on that instance's monitor until notify is called on it.
     */
    public  interface OnLineProgressListener{
        void onLineProgressChanged(BusLineTaskVO busLineTaskVO);
    }
}
