/*
 * Claims a bus line task on the server for the current user, stores the returned task in the local
 * bus line database on a worker thread, and reports the outcome on the main thread. lockBusline
 * shows a progress dialog and sends the request. On an accepted response, a pool thread inserts
 * the task and posts one of three message codes. The handler logs an analytics event and shows a
 * toast, then either passes the task to the registered callback or opens BusLineActivity itself.
 */
package com.sh.collectiondata.wrapper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.response.ResponseLockTask;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;

import java.util.Map;

/**
 * 抢线路任务的封装类
 */
public class BuslineWrapper {
    /**
     * Message codes posted from the worker thread to the handler: success with the task in obj,
     * database insert failure, and a response without task info.
     */
    private final int LOCK_BUSLINE_SUCCESS = 1111;
    private final int LOCK_BUSLINE_FAIL = 1112;
    private final int LOCK_BUSLINE_FAIL1 = 1113;
    /**
     * Bound to the main Looper, so toasts and startActivity run on the UI thread even though
     * messages come from a pool thread.
     */
    private Handler handler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOCK_BUSLINE_SUCCESS:
                    UmengUtil.onEvent(ConApplication.getContext(),"BusTask_Rob_Success");
                    CommonToast.showShortToast("任务已抢占成功");
                    BusLineTaskVO taskVO = (BusLineTaskVO) msg.obj;
                    if (buslineWrapperInterface != null){
                        buslineWrapperInterface.saveSuccess(taskVO);
                    }else {
                        Intent i = new Intent(activity, BusLineActivity.class);
                        // Only the task's taskMyId is passed to BusLineActivity, which finds the
                        // task by that id.
                        i.putExtra("myId",taskVO.taskMyId);
                        activity.startActivity(i);
                    }
                    break;
                case LOCK_BUSLINE_FAIL:
                    UmengUtil.onEvent(ConApplication.getContext(),"BusTask_Rob_Fail");
                    CommonToast.showShortToast("开始做任务失败");
                    break;
                case LOCK_BUSLINE_FAIL1:
                    CommonToast.showShortToast("不支持旧任务");
                    break;
            }
        }
    };
    private Activity activity;
    private BuslineWrapperInterface buslineWrapperInterface;//如果该等于null，则直接跳转页面

    public BuslineWrapper(Activity context){
        activity = context;
    }

    public void setBuslineWrapperInterface(BuslineWrapperInterface buslineWrapperInterface) {
        this.buslineWrapperInterface = buslineWrapperInterface;
    }

    private ProgressDialog progressDialog;
    /**
     * 锁定线路
     */
    public void lockBusline(Busline busLineVO) {
        showProgressDialog("正在抢任务，请稍等...");
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("userName",ConApplication.getUserInfo().getUserName());
        params.put("lineId",busLineVO.buslineId);
        params.put("deviceInfo","");
        params.put("version","2");
        BuslineRequestManager.busLockTask(params, new RequestCallBack<ResponseLockTask>() {

            @Override
            public void successCallBack(final ResponseLockTask response) {
                // A status of "1", or the code BUS_LINE_ALERT0001, both count as success. Any
                // other response only shows the server message.
                if (response.status.equals("1") || response.code.equals("BUS_LINE_ALERT0001")) {
                    ExecutorsWork.pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A response without taskInfo is reported as an unsupported old task,
                            // and nothing is written.
                            BusLineTaskVO taskVO = response.getData().taskInfo;
                            if (taskVO == null){
                                handler.sendEmptyMessage(LOCK_BUSLINE_FAIL1);
                                return;
                            }
                            Message message = Message.obtain();
                            // The insert result alone chooses between the success and failure
                            // messages.
                            if (BusLine1DBManager.INSTANCE.insetBusLine(taskVO)){
                                message.what = LOCK_BUSLINE_SUCCESS;
                                message.obj = taskVO;
                            }else {
                                message.what = LOCK_BUSLINE_FAIL;
                            }
                            handler.sendMessage(message);
                        }
                    });
                } else {
                    CommonToast.showShortToast(response.message);
                }
                // The dialog is closed as soon as the work is queued, before the insert finishes.
                // Clearing the field makes the next showProgressDialog build a new one.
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
     * 弹出正在处理的进度条
     *
     * @param textValue
     */
    private void showProgressDialog(String textValue) {
        // Reuses an existing dialog by changing only its message. It is shown only if the activity
        // isn't finishing and the dialog isn't already showing.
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
     * Called on the main thread with the stored task in place of the default navigation.
     */
    public interface BuslineWrapperInterface{
        void saveSuccess(BusLineTaskVO taskVO);
    }
}
