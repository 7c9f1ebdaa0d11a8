/*
 * Claims a bus stop task on the server, rebuilds it into local station database rows on a worker
 * thread, and reports the outcome on the main thread. lockStation sends the task id. Only when the
 * response code maps to Normal and task info is present does a pool thread insert the task, its
 * boards and each board's lines, counting must-collect lines, and post success or failure. On
 * success the handler either passes the task to the registered callback, or stores it as the
 * current task, starts positioning and opens a detail activity with the task data and
 * activity_code.
 */
package com.sh.collectiondata.wrapper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.ParserCode;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.Station;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.TaskDto;
import com.sh.collectiondata.bean.response.ResponseLock;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.utils.StationPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 抢站点任务的封装类
 */
public class StationWrapper {
    /**
     * Codes posted from the worker thread: success carries the whole response data in obj, failure
     * carries nothing.
     */
    private final int LOCK_STATION_SUCCESS = 1111;
    private final int LOCK_STATION_FAIL = 1112;
    /**
     * Copied into the data passed to the detail activity so it knows which screen started the
     * task.
     */
    private int activity_code;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCK_STATION_SUCCESS:
                    CommonToast.showShortToast("任务已抢占成功");
                    TaskDto taskVO = (TaskDto) msg.obj;
                    if (stationWrapperInterface != null) {
                        // Before the callback is called, the response-level locationTypes are
                        // copied onto taskInfo.
                        taskVO.taskInfo.locationTypeList = taskVO.locationTypes;
                        stationWrapperInterface.saveSuccess(taskVO.taskInfo);
                    } else {
                        StationPrefUtils.setStationTaskIsNotFirstPhoto(ConApplication.getContext(), ConApplication
                                        .getUserInfo(), taskVO.taskInfo.taskStationId,
                                true);
                        MLocationManager.getInstance(ConApplication.getContext()).startPositioning(false, false);//开始定位
                        StationPrefUtils.putCurrentTask(ConApplication.getContext(), taskVO.taskInfo);
                        Intent intent;
                        // taskInfo is the same object the worker set to stopTaskVersion = 1, so
                        // after lockStation this test is false and PointTaskInfoActivity opens.
                        if (taskVO.taskInfo.stopTaskVersion == 0) {//首先判断是不是新任务。
                            intent = new Intent(activity, StopTaskInfoActivityNew
                                    .class);
                        } else {
                            intent = new Intent(activity, PointTaskInfoActivity.class);
                        }
                        // The task, its location types and activity_code travel together in one
                        // "busStationData" extra.
                        GrabBusStationOrSubwayData data = new GrabBusStationOrSubwayData();//封装任务数据
                        data.stopTask = taskVO.taskInfo;
                        data.activityCode = activity_code;
                        data.localationTyps = taskVO.locationTypes;
                        intent.putExtra("busStationData", data);
                        activity.startActivity(intent);
                    }
                    break;
                case LOCK_STATION_FAIL:
                    CommonToast.showShortToast("开始做任务失败");
                    break;
            }
        }
    };
    private Activity activity;
    private StationWrapperInterface stationWrapperInterface;//如果该等于null，则直接跳转页面

    public StationWrapper(Activity context) {
        activity = context;
    }

    public void setStationWrapperInterface(StationWrapperInterface stationWrapperInterface) {
        this.stationWrapperInterface = stationWrapperInterface;
    }

    public void setActivity_code(int activity_code) {
        this.activity_code = activity_code;
    }

    private ProgressDialog progressDialog;

    /**
     * 锁定站点
     */
    public void lockStation(final StopTask stopTask) {
        showProgressDialog("正在抢任务，请稍等...");
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("taskStationId", stopTask.taskStationId + "");

        StationRequestManager.lockTask(params, new
                RequestCallBack<ResponseLock>() {
                    @Override
                    public void successCallBack(ResponseLock response) {
                        // The response code is mapped to an AlertType. A non-Normal type shows the
                        // server message. A Normal type with null data or null taskInfo posts
                        // nothing, and only the dialog is closed.
                        AlertType type = ParserCode.parserCode(response
                                .code);
                        if (type == AlertType.Normal) {
                            if (response.data != null) {
                                final StopTask stopTask = response.data
                                        .taskInfo;
                                if (stopTask != null) {
                                    ExecutorsWork.pool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            Message message = Message.obtain();
                                            // Before storage the task gets the current user,
                                            // version 1, collType 0 and zero board and line
                                            // counters. Its locationTypeList is serialized to JSON
                                            // into locationTypes.
                                            stopTask.userName = ConApplication.getUserInfo().getUserName();
                                            stopTask.stopTaskVersion = 1;
                                            stopTask.collType = 0;
                                            stopTask.collboardNum = 0;
                                            stopTask.collLineNum = 0;
                                            stopTask.locationTypes = GsonUtils.toJson(stopTask.locationTypeList);
                                            // The task row is inserted first. Its id is then
                                            // copied into every station and line row built below.
                                            DBManager.insertStopTask(stopTask);

                                            List<Station> stations = stopTask.boardList;
                                            if (stations != null) {
                                                List<StopBoard> lines = new ArrayList<>();
                                                StopBoard stopBoard;
                                                int mustCollectLineNum;
                                                boolean isOK;
                                                // Each station and each of its lines gets the task
                                                // id. Each line also gets the station's boardId as
                                                // stationId, lineType 0 and isCollect 0.
                                                for (Station station : stations) {
                                                    station.stopTaskId = stopTask.id;
                                                    if (station.lineList != null) {
                                                        mustCollectLineNum = 0;
                                                        for (int j = 0; j < station.lineList.size(); j++) {
                                                            stopBoard = station.lineList.get(j);
                                                            //设置各种值
                                                            stopBoard.stopTaskId = stopTask.id;
                                                            stopBoard.stationId = station.boardId;
                                                            stopBoard.lineType = 0;
                                                            stopBoard.isCollect = 0;
                                                            // mustColl is text. A line counts only when it is
                                                            // non-empty and parses to true, ignoring case. Lines
                                                            // marked "true", "FALSE" and "" give a count of 1.
                                                            if (!TextUtils.isEmpty(stopBoard.mustColl) && Boolean
                                                                    .parseBoolean
                                                                            (stopBoard.mustColl)) {
                                                                mustCollectLineNum++;
                                                            }
                                                        }
                                                        // Lines from all stations are gathered into one list
                                                        // so they can be inserted in a single call.
                                                        lines.addAll
                                                                (station.lineList);
                                                    } else {
                                                        mustCollectLineNum = 0;
                                                    }
                                                    // Per-station progress starts from zero, with the
                                                    // must-collect total as the target.
                                                    station.mustCollectLineNum = mustCollectLineNum;
                                                    station.mustCollectLineNumOver = 0;
                                                    station.frontPhotoState = 0;
                                                    station.reversePhotoState = 0;
                                                    station.collectOver = 0;
                                                }
                                                // Stations are inserted together. Lines are written
                                                // only when that succeeds and at least one line
                                                // exists. A null board list skips this block and
                                                // still reports success.
                                                isOK = DBManager
                                                        .insertStationList
                                                                (stations);
                                                if (isOK && (lines.size() > 0)) {//插入点和线都正常
                                                    DBManager
                                                            .insertStopBoardList
                                                                    (lines);
                                                } else if (!isOK) {
                                                    // When the station insert fails, a task with a
                                                    // positive myId gets status 7 in the database before
                                                    // the failure message is posted.
                                                    if (stopTask.myId > 0) {
                                                        stopTask.taskStatus = 7;
                                                        DBManager.updateStopTask(stopTask);
                                                    }
                                                    message.what =
                                                            LOCK_STATION_FAIL;
                                                    handler.sendMessage
                                                            (message);
                                                    return;
                                                }
                                            }
                                            message.what = LOCK_STATION_SUCCESS;
                                            // obj holds the whole response data, which the handler
                                            // casts to TaskDto to reach taskInfo and
                                            // locationTypes.
                                            message.obj = response.data;
                                            handler.sendMessage
                                                    (message);
                                        }
                                    });
                                }
                            }
                        } else {
                            CommonToast.showShortToast(response.message);
                        }
                        // The dialog is closed as soon as the work is queued, not when the
                        // database writes end.
                        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    @Override
                    public void failedCallBack(ResponseError response) {
                        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        CommonToast.showShortToast(response.msg);
                    }
                });
    }

    /**
     * 解锁站点
     *
     * @param params
     */
    private void unLockStation(Map<String, String> params) {
        StationRequestManager.unLockTask(params, new
                RequestCallBack() {
                    @Override
                    public void successCallBack(Object response) {

                    }

                    @Override
                    public void failedCallBack(ResponseError response) {

                    }
                });
    }

    /**
     * Reuses an existing dialog by changing only its message. It is shown only if the activity
     * isn't finishing and the dialog isn't already showing.
     */
    private void showProgressDialog(String textValue) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(textValue);
        } else {
            synchronized (progressDialog) {
                progressDialog.setMessage(textValue);
                progressDialog.notify();
            }
        }
        if (!activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Gets taskInfo with locationTypeList replaced by the response's locationTypes, on the main
     * thread.
     */
    public interface StationWrapperInterface {
        void saveSuccess(StopTask stopTask);
    }

    public void unlockStation() {

    }
}
