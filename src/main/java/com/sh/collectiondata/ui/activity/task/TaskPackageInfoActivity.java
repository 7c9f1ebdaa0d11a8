/*
 * Shows the sub-tasks of one task package and lets the user open an unfinished task, view the
 * package on a map, or submit the whole package for upload. onCreate reads the package from the
 * "packageTask" intent extra. On each resume the sub-tasks are reloaded from the database on a
 * pool thread, and the handler then copies them into taskList on the main thread and refreshes the
 * list. Submitting raises task statuses to 2 in memory and in the database, then starts and binds
 * UpZipService, whose progress callbacks patch matching entries in taskList. A location listener
 * keeps the latest fix for per-task distances.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.autonavi.collection.location.AmapLocationUtil;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.busstationcollection.common.BaseActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.adapter.TaskPkgAdapter;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.util.ArrayList;

/**
 * 任务包详情页；
 */
public class TaskPackageInfoActivity extends BaseActivity {

    public ImageView iv_back;
    public ImageView iv_look_map;
    private ListView listView;
    private TaskPkgAdapter adapter;

    Button btn_submit;

    /** 任务包id */
    int packageId;
    /** 任务包名字 */
    String packageName;
    /**
     * Set only in onServiceConnected; a non-null value is what tells onDestroy that conn must be
     * unbound.
     */
    private UpZipService.UpBinder binder ;
    public UpZipService upService;
    public ServiceConnection conn = new UpServiceConnection();
    ArrayList<StopTask> taskList = new ArrayList<StopTask>();
    private StopTask packageTask;
    /**
     * Becomes true after the first uploadTasks call, so a later call while a task is at status 2
     * or 3 shows the "submitting" toast.
     */
    boolean isClickedSubmit = false;
    Dialog noWifiDialog = null;

    /**
     * Copied from the package extra; getPkgList puts the text after the first space of
     * currentUploadMessage onto the sub-task whose id equals this value.
     */
    int currentUpingId;
    String currentUploadMessage;
    TextView tv_title;
    /**
     * Written by the pool thread in getPkgList and read by the handler after message 1.
     */
    ArrayList<StopTask> tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These restored values are overwritten by getPackageId, which always reads the intent
        // extra.
        if(savedInstanceState != null) {
            packageId = savedInstanceState.getInt("packageId", 0);
            packageName = savedInstanceState.getString("packageName");
        }
        setContentView(R.layout.activity_task_pkg_info);
        listView = (ListView) findViewById(R.id.listView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_look_map = (ImageView) findViewById(R.id.iv_look_map);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_title = findViewById(R.id.tv_title);
        // Must run after tv_title is looked up because it sets the title; it requires the intent
        // to carry a StopTask under "packageTask".
        getPackageId();

        iv_back.setOnClickListener(this);
        iv_look_map.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Started here and released in onDestroy; fixes arrive through locationListener.
        locationUtil = new AmapLocationUtil(getApplicationContext(), this.locationListener);
        locationUtil.startLocation();

    }

    /** 拿到传递过来的任务包的id */
    private void getPackageId() {
        Intent intent = getIntent();
        packageTask = (StopTask) intent.getSerializableExtra("packageTask");
        packageName = packageTask.pkgName;
        currentUploadMessage = packageTask.uploadMessage;
        currentUpingId = packageTask.currentUpingId;
        packageId = packageTask.id;
        tv_title.setText(packageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets status changes made in the task screens show up when the
        // user returns.
        getPkgList();
    }

    /** 获得任务包内的任务 */
    private void getPkgList() {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                // A null result leaves taskList untouched, but message 1 is still sent.
                tempList = DBManager.queryStopTaskByPkgId(packageId);
                if(tempList != null) {
                    packageTask.subList.clear();
                    packageTask.subList.addAll(tempList);
                    for(StopTask task : tempList) {
                        if(task.id == currentUpingId) {
                            if(!TextUtils.isEmpty(currentUploadMessage)) {
                                // For "A B C", in is 1 and the message becomes "B C"; with no
                                // space, in is -1 and the whole string is kept.
                                int in = currentUploadMessage.indexOf(" ");
                                task.uploadMessage = currentUploadMessage.substring(in + 1);
                            }
                            break;
                        }
                    }
                }
                // The handler is created as a field of the activity on the main thread, so the
                // list update runs there.
                handler.sendEmptyMessage(1);
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(tempList != null) {
                        taskList.clear();
                        taskList.addAll(tempList);
                        updateListView();
                        // Rebinding here restores progress callbacks when the page is reopened
                        // during an upload.
                        if(isUpLoading()) {
                            startUpLoadService();
                        }
                    }
                    break;
                case 2:
                    updateListView();
                    break;
            }
        }
    };

    /**
     * Returns false as soon as any task is below status 1, even if an earlier task was uploading;
     * otherwise it returns true if any task is at 2 or 3. Statuses [2,0] give false, [0,2] give
     * false, and [1,3] give true.
     */
    private boolean isUpLoading() {
        boolean isUping = false;
        for (StopTask task : taskList) {
            if (task.taskStatus < 1) {
                isUping = false;
                break;
            }
            if (task.taskStatus == 2 || task.taskStatus == 3) {
                isUping = true;
            }
        }
        return isUping;
    }

    /** 更新ListView */
    private void updateListView() {
        // Falls back to the user's stored coordinates when no fix has arrived; x is longitude and
        // y is latitude.
        double x = user.currentX;
        double y = user.currentY;
        if (location != null) {
            x = location.getLongitude();
            y = location.getLatitude();
        }
        boolean isTaskComplete = true;
        for (StopTask task : taskList) {
            if(task.taskStatus != 6){
                isTaskComplete = false;
            }
            // Distances are recomputed only when latitude is above 15; otherwise each task keeps
            // its previous distance.
            if(y > 15) {
                task.distance = PublicUtil.getDistance(task.x, task.y, x, y);
            }
        }
        // When every task is at status 6, the page closes. An empty list also counts as complete
        // and closes it.
        if(isTaskComplete) {
            btn_submit.setVisibility(View.GONE);
            finish();
            return;
        }
        if (adapter == null) {
            // The adapter is created once with the current time; later refreshes only swap its
            // task list.
            adapter = new TaskPkgAdapter(this, taskList, System.currentTimeMillis());
            listView.setAdapter(adapter);
        } else {
            adapter.setAllTasks(taskList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                if(isEnableSubmit()) {
                    String netWorkInfo = PublicUtil.checkNetworkInfo(ConApplication.context);
                    // Uploads directly if tasks are already uploading, if no network info is
                    // returned, or if the info ends with "1"; any other value shows the data-usage
                    // confirmation first.
                    if(isUpLoading() || TextUtils.isEmpty(netWorkInfo) || netWorkInfo.endsWith("1")) {
                        uploadTasks();
                    }else {
                        showNoWifiDialog();
                    }
                }
                break;
            case R.id.rl_content:
                // Each row's tag holds its StopTask; only tasks below status 2 can be opened.
                StopTask task = (StopTask) v.getTag();
                if(task != null && task.taskStatus < 2) {
                    StationPrefUtils.putCurrentTask(ConApplication.context, task);
                    Intent intent ;
                    // collType 1 or 2 opens TaskInvaidActivity1; otherwise stopTaskVersion 0 opens
                    // StopTaskInfoActivityNew and any other version opens PointTaskInfoActivity.
                    if(task.collType == 1 || task.collType == 2) {
                        intent = new Intent(this,TaskInvaidActivity1.class);
                    }else {
                        if(task.stopTaskVersion == 0) {
                            intent = new Intent(this,StopTaskInfoActivityNew.class);
                        }else {
                            intent = new Intent(this, PointTaskInfoActivity.class);
                        }
                    }
                    intent.putExtra("taskId", task.taskStationId);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case R.id.iv_look_map:
                Intent intent = new Intent(this, LookTaskMapActivity.class);
                // The whole package is stored as the current task before the map opens with
                // activity_code 2.
                StationPrefUtils.putCurrentTask(ConApplication.context, packageTask);
                intent.putExtra("activity_code", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * Counts tasks below status 1. For statuses [0,0,1] the toast reports 2 unfinished tasks and
     * submission is refused.
     */
    private boolean isEnableSubmit() {
        int unCollectedTasks = 0;
        for (StopTask stopTask : taskList) {
            if(stopTask.taskStatus < 1){
                unCollectedTasks++;
            }
        }
        if(unCollectedTasks > 0) {
            CommonToast.showShortToast("您的任务包中还有" + unCollectedTasks + "个任务未完成");
            return false;
        }
        return true;
    }

    /** 提交任务包内的任务 */
    private void uploadTasks() {
        // An empty list does nothing: no flag change, database update or service start.
        if(taskList.size() == 0){
            return;
        }
        boolean isSubmitting = false;
        for (StopTask task : taskList) {
            // Each task's check for status 2 or 3 happens before its own raise below, so a task
            // raised from 1 to 2 in this call does not count as already submitting.
            if(task.taskStatus < 6) {
                task.uploadMessage = "等待提交";
            }
            if(task.taskStatus == 2 || task.taskStatus == 3) {
                isSubmitting = true;
            }
            if(task.taskStatus < 2) {
                task.taskStatus = 2;
            }
        }
        if(isSubmitting && isClickedSubmit) {
            CommonToast.showShortToast("正在提交中");
        }
        isClickedSubmit = true;
        new AsyncTask<Void, Void, ArrayList<StopTask>>() {
            @Override
            protected ArrayList<StopTask> doInBackground(Void... params) {
                // Persists status 2 for every sub-task of the package off the main thread; the
                // in-memory raise above does not reach the database without this.
                DBManager.updateSonTaskStatus(packageId, 2);
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<StopTask> stopTasks) {
                super.onPostExecute(stopTasks);
                // The service is started before the page closes, so the upload continues in
                // UpZipService after finish.
                startUpLoadService();
                CommonToast.showShortToast("请在我的任务中查看任务提交状态");
                pressKeyBack();
            }
        }.execute();
    }

    /**
     * 上传任务的service连接
     */
    private class UpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            TaskPackageInfoActivity.this.binder = (UpZipService.UpBinder) binder;
            upService = TaskPackageInfoActivity.this.binder.getService();
            upService.setOnProgressListener(new UpZipService.OnProgressListener() {
                @Override
                public void onProgressChanged(StopTask task) {
                    // Values are copied out of the service's task before posting, so the UI
                    // runnable applies a fixed snapshot.
                    final int id = task.id;
                    final int uploadProgress = task.uploadProgress;
                    final String uploadMessage = task.uploadMessage;
                    final int taskStatus = task.taskStatus;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (StopTask s : taskList) {
                                if(s.id == id) {
                                    s.uploadProgress = uploadProgress;
                                    s.uploadMessage = uploadMessage;
                                    s.taskStatus = taskStatus;
                                    break;
                                }
                            }
                            // Message 2 only redraws from taskList; it does not reload from the
                            // database.
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    private void startUpLoadService() {
        Intent intent = new Intent(this, UpZipService.class);
        intent.setAction("STATION_UP_LOAD");
        // With flags 0, binding does not create the service, so startService is what makes it run,
        // and conn connects once it is up.
        bindService(intent, conn, 0);
        startService(intent);
        updateListView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore them, though getPackageId replaces them from the intent.
        outState.putInt("packageId", packageId);
        outState.putString("packageName", packageName);
    }

    @Override
    public void pressKeyBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection actually delivered a binder, which avoids unbinding a
        // connection that never connected.
        if(binder != null) {
            unbindService(conn);
            binder = null;
        }
        if(locationUtil != null) {
            locationUtil.destoryLocation();
        }
    }

    /** 没有wifi环节时，提交询问弹框 */
    private void showNoWifiDialog() {
        noWifiDialog = CustomDialog.createCustomDialog(this, "提交会耗费流量,建议使用wifi提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The upload runs even if the activity is finishing; only the dismiss is skipped.
                if (!TaskPackageInfoActivity.this.isFinishing()) {
                    noWifiDialog.dismiss();
                }
                uploadTasks();
            }
        }, "提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TaskPackageInfoActivity.this.isFinishing()) {
                    noWifiDialog.dismiss();
                }
            }
        }, "取消", false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!TaskPackageInfoActivity.this.isFinishing()) {
                    noWifiDialog.cancel();
                }
            }
        });
        // The dialog is shown only if it was created and the activity is still alive.
        if (null != noWifiDialog && !isFinishing()) {
            noWifiDialog.show();
        }
    }
    private AmapLocationUtil locationUtil;
    private AMapLocation location;
    /**
     * Null callbacks are ignored, so the last non-null fix stays in use for distance updates.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                location = amapLocation;
            }
        }
    };

}
