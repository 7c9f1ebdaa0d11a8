/*
 * Requests a lock on a subway station task from the server, stores the returned task and its lines
 * in the local database on a worker thread, then reports the outcome on the main thread.
 * lockSubway shows a blocking progress dialog and sends the task id. On a normal response it hands
 * the returned task to the executor pool, and the worker posts a success or failure message to the
 * main-looper handler. On success the handler either passes the task to a registered
 * SubwayWrapperInterface or saves it as the current task and opens SubwayTaskInfoActivity.
 * Failures are written to an error_log file and shown as toasts.
 */
package com.sh.collectiondata.wrapper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.ParserCode;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseLock;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.ui.activity.task.SubwayTaskInfoActivity;
import com.sh.collectiondata.utils.StationPrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubwayWrapper {
    private Activity activity;
    private SubwayWrapperInterface subwayWrapperInterface;
    private ProgressDialog progressDialog;
    /**
     * Message codes the worker posts to the handler; only these two values are handled, and any
     * other what value is ignored.
     */
    private final int LOCK_SUBWAY_SUCCESS = 1113;
    private final int LOCK_SUBWAY_FAIL = 1114;
    /**
     * Bound to the main looper so the toast, preference write and activity start run on the UI
     * thread even though the messages are sent from a pool thread.
     */
    private Handler handler = new Handler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCK_SUBWAY_SUCCESS:
                    CommonToast.showShortToast("任务已抢占成功");
                    final StopTask stopTask = (StopTask) msg.obj;
                    // A registered listener takes over completely; otherwise the task is saved as
                    // the current task and the detail screen is opened with it wrapped in a
                    // GrabBusStationOrSubwayData extra.
                    if (subwayWrapperInterface != null) {
                        subwayWrapperInterface.saveSuccess(stopTask);
                    } else {
                        StationPrefUtils.putCurrentTask(activity.getApplicationContext(), stopTask);
                        Intent intent = new Intent(activity, SubwayTaskInfoActivity.class);
                        GrabBusStationOrSubwayData subwayData = new GrabBusStationOrSubwayData();
                        subwayData.stopTask = stopTask;
                        intent.putExtra("subwayData", subwayData);
                        activity.startActivity(intent);
                    }

                    break;
                case LOCK_SUBWAY_FAIL:
                    CommonToast.showShortToast("开始做任务失败");
                    break;
            }

        }
    };

    /**
     * The activity backs the progress dialog, the started intent and the isFinishing checks, and
     * is held until the request completes.
     */
    public SubwayWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Optional; when left null, success falls back to opening the task detail screen.
     */
    public void setSubwayWrapperInterface(SubwayWrapperInterface subwayWrapperInterface) {
        this.subwayWrapperInterface = subwayWrapperInterface;
    }

    /**
     * Only taskStationId is added to the common base parameters; the task returned by the server,
     * not this argument, is what gets stored.
     */
    public void lockSubway(StopTask stopTask) {
        showProgressDialog("正在抢任务，请稍等...");
        Map<String, String> map = CommonReqParams.getBaseParams();
        map.put("taskStationId", stopTask.taskStationId + "");
        StationRequestManager.lockTask(map, new RequestCallBack<ResponseLock>() {
            @Override
            public void successCallBack(ResponseLock responseLock) {
                try {
                    // Only a Normal code proceeds; any other code logs the response and shows the
                    // server message.
                    if (ParserCode.parserCode(responseLock.code) == AlertType.Normal) {
                        if (responseLock.data != null) {
                            final StopTask stopTask = responseLock.data.taskInfo;
                            // Database inserts run off the main thread, and the handler message
                            // carries the result back.
                            if (stopTask != null)
                                ExecutorsWork.pool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = Message.obtain();
                                        // The current user name is set before the insert so the
                                        // stored row belongs to the logged-in account.
                                        stopTask.userName = ConApplication.getUserInfo().getUserName();
                                        // If the task row cannot be inserted, its lines are not
                                        // stored and failure is reported.
                                        if (!DBManager.insertStopTask(stopTask)) {
                                            msg.what = LOCK_SUBWAY_FAIL;
                                            handler.sendMessage(msg);
                                            return;
                                        }
                                        List<StopBoard> stopBoardList = stopTask.lineList;
                                        if (stopBoardList != null) {
                                            // Each line gets the inserted task's id and lineType
                                            // 0. Its remark is seeded with an empty JSON template
                                            // chosen by subwayInfoType: type 1 gets direct,
                                            // property, location and remark keys with ground and
                                            // all defaults, type 0 gets empty base and depart
                                            // remarks, and other types keep their remark.
                                            for (StopBoard stopBoard : stopBoardList) {
                                                stopBoard.stopTaskId = stopTask.id;
                                                stopBoard.lineType = 0;
                                                if (stopBoard.subwayInfoType == 1) {
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("direct", "direct_ground");
                                                    map.put("property", "property_all");
                                                    map.put("location", "");
                                                    map.put("remark", "");
                                                    stopBoard.remark = new Gson().toJson(map);
                                                } else if (stopBoard.subwayInfoType == 0) {
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("base_remark", "");
                                                    map.put("depart_remark", "");
                                                    stopBoard.remark = new Gson().toJson(map);
                                                }
                                            }
                                            // no lines with subwaySendType "0": nothing more to store, report success
                                            if ((stopBoardList == null || stopBoardList.size() <= 0)) {
                                                // An empty line list with subwaySendType "0"
                                                // succeeds without inserting lines; an empty list
                                                // with any other send type still goes through
                                                // insertStopBoardList.
                                                if (stopTask != null && !TextUtils.isEmpty(stopTask.subwaySendType) && stopTask.subwaySendType.equals("0")) {

                                                    msg.what = LOCK_SUBWAY_SUCCESS;
                                                    msg.obj = stopTask;
                                                    handler.sendMessage(msg);
                                                    return;
                                                }
                                            }

                                            if (!DBManager.insertStopBoardList(stopBoardList)) {
                                                // When inserting the lines fails and the task
                                                // already has a positive local id, the stored task
                                                // is updated to status 7 before failure is reported.
                                                if (stopTask.myId > 0) {
                                                    stopTask.taskStatus = 7;
                                                    DBManager.updateStopTask(stopTask);
                                                }
                                                msg.what = LOCK_SUBWAY_FAIL;
                                                handler.sendMessage(msg);
                                                return;
                                            }
                                        }

                                        // Reached when the line list is null or all lines were
                                        // stored.
                                        msg.what = LOCK_SUBWAY_SUCCESS;
                                        msg.obj = stopTask;
                                        handler.sendMessage(msg);
                                    }
                                });
                            else {
                                // A Normal response without taskInfo shows a toast and logs the
                                // data string; no handler message is sent.
                                CommonToast.showShortToast("开始做任务失败");
                                String data = responseLock.data == null ? null : responseLock.data.toString();
                                NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log", "时间：" + PublicUtil.getNowTime() + "\n类：SubwayWrapper\n方法：locakSubway\n事件：服务返回任务为null\n" + data);
                            }
                        }
                    } else {
                        NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log", "时间：" + PublicUtil.getNowTime() + "\n类：SubwayWrapper\n方法：locakSubway\n事件：response为null\n" + "");
                        CommonToast.showShortToast("" + responseLock.message);
                    }

                    // The dialog is closed once the response is handled, but only while the
                    // activity is not finishing. Clearing the field makes the next
                    // showProgressDialog build a new dialog.
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    // Any exception while reading the response or submitting the work is logged
                    // with its message, and the dialog is closed the same way.
                    NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log", "时间：" + PublicUtil.getNowTime() + "\n类：SubwayWrapper\n方法：locakSubway\n事件：地铁任务锁定时异常\n" + e.getMessage());
                    e.printStackTrace();
                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            }

            @Override
            public void failedCallBack(ResponseError error) {
                // On network or server failure, the error message is logged, the dialog is closed
                // and the same message is shown as a toast.
                NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + "log", "error_log", "时间：" + PublicUtil.getNowTime() + "\n类：SubwayWrapper\n方法：locakSubway\n事件：领取地铁任务失败\n" + error.msg);
                if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                CommonToast.showShortToast(error.msg);
            }
        });
    }

    /**
     * Builds a non-cancelable dialog the first time, otherwise only updates the message. Showing
     * is skipped when the activity is finishing or the dialog is already visible.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(msg);
        } else {
            synchronized (progressDialog) {
                progressDialog.setMessage(msg);
                progressDialog.notify();
            }
        }
        if (!activity.isFinishing() && !progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Replaces the default navigation once a locked task has been stored.
     */
    public interface SubwayWrapperInterface {
        void saveSuccess(StopTask stopTask);
    }
}
