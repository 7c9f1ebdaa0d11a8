/*
 * Drives the bus-stop collection screen for one task: it loads the task from the launching intent
 * or from preferences, hands it to a coordinator fragment, and routes camera and activity results
 * to that fragment's left or right child by the current photo type. Leaving the screen either
 * finishes directly or, for an unsaved task, asks for confirmation and then unlocks the task on
 * the server before deleting its local rows and files. Saving checks the stored boards and photos
 * on a background thread, encodes the photo files, writes them to the database and, on submit,
 * starts the upload service. A cache entry written at start-up is cleared on the exit paths.
 */
package com.sh.collectiondata.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.collection.image.ImageAPI;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.ParserCode;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.AcheTask;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseUnLock;
import com.sh.collectiondata.constant.Const;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.common.H5UnLockCommentActivity;
import com.sh.collectiondata.ui.activity.task.TaskListActivity;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

public class StopTaskInfoActivityNew extends BasePhotoActivity {

    /**
     * While true, pressKeyBack ignores every back request, including those from the back button
     * and the dialogs.
     */
    private boolean isLocking = false;
    /**
     * 巴士车站数据
     */
    public StopTask task;
    /**
     * 来源页面标识，为1时返回任务列表
     */
    private int activity_code;
    /**
     * 返回确认提示框
     */
    private Dialog mDialog;
    /**
     * 非wifi下提交提示框
     */
    private Dialog noWifiDialog;

    /**
     * Looked up from the layout in initView; its mLeftFragment and mRightFragment receive photo,
     * cancel and activity results, and mRightFragment also supplies the remark read during save.
     */
    private CoordinatorFragment coordinatorFragment;


    /**
     * parseDataFromPreActivity must run before initView because initView passes the task to the
     * fragment, and the back dialog is built here so pressKeyBack can show it later; parsing may
     * call finish(), yet the remaining steps still run.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConApplication.activityList.add(this);
        setContentView(R.layout.activity_stop_task_info_new);
        parseDataFromPreActivity(savedInstanceState);
        initView();
        creatDialog();
    }

    /**
     * Type 2 goes to the left fragment and types 0, 1 and 17 to the right one; a result for any
     * other type is dropped.
     */
    @Override
    public void onTakePhotoResult(PhotoResult photoResult) {
        if (currentPhotoType == 2){
            coordinatorFragment.mLeftFragment.onPhotoResult(photoResult);
        }else if (currentPhotoType == 0
                || currentPhotoType == 1
                || currentPhotoType == 17) {
            coordinatorFragment.mRightFragment.onPhotoResult(photoResult);
        }
    }

    /**
     * Uses the same routing as onTakePhotoResult so a cancel reaches the fragment that started the
     * capture.
     */
    @Override
    public void onCannelTakePhoto() {
        if (currentPhotoType == 2){
            coordinatorFragment.mLeftFragment.onCancelPhoto();
        }else if (currentPhotoType == 0
                || currentPhotoType == 1
                || currentPhotoType == 17) {
            coordinatorFragment.mRightFragment.onCanclePhoto();
        }
    }

    /**
     * Only the ACTION_DOWN of the back key triggers pressKeyBack; the event is still passed to
     * super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            pressKeyBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses how to leave. Example: myId 5, pId 0, taskStatus 0 shows the confirm dialog and does
     * not finish; the same task with taskStatus 1 clears the cache and finishes; myId 0 clears the
     * cache and, when activity_code is 1, opens the task list first.
     */
    @Override public void pressKeyBack() {
        if (isLocking){
            return;
        }

        if (task.myId > 0 && task.pId < 1) {
            if (task.taskStatus < 1) {
                if (!isFinishing()) {
                    mDialog.show();
                }
            } else {
                StationPrefUtils.putAcheTask(getApplicationContext(), null);
                finish();
            }
        } else {
            StationPrefUtils.putAcheTask(getApplicationContext(), null);
            if (activity_code == 1) {
                startActivity(new Intent(this, TaskListActivity.class));
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it shares the back logic.
     */
    public void back(View v) {
        pressKeyBack();
    }

    /**
     * Opens the help page in the H5 container with a fade transition instead of the default
     * animation.
     */
    public void clickHelp(View v) {
        Intent intent = new Intent(this, H5ContainerActivity.class);
        intent.putExtra("h5url", Const.H5_URL.H5_XSGL_GJPPZ_GJGF_PAGE_2);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Saves locally without uploading.
     */
    public void save(View v) {
        save(false);
    }

    /**
     * Runs the same checks as save but marks the task for upload on success.
     */
    public void submit(View v) {
        save(true);
    }

    /**
     * 从上个页面传递过来的参数
     */
    private void parseDataFromPreActivity(Bundle savedInstanceState) {
        // activity_code is resolved in order: saved state, then the intent extra if still 0, then
        // busStationData overrides both. Example: saved 0, intent extra 1, data.activityCode 0
        // ends as 0.
        setUMengActivityPageName("StopTaskInfoActivity");
        if (savedInstanceState != null) {
            activity_code = savedInstanceState.getInt("activity_code", 0);
        }

        if (activity_code == 0) {
            activity_code = getIntent().getIntExtra("activity_code", 0);
        }

        // A task passed in the intent is also stored as the current task, so a later start without
        // the extra restores it from preferences.
        if (getIntent().getSerializableExtra("busStationData") != null) {
            GrabBusStationOrSubwayData data = (GrabBusStationOrSubwayData) getIntent().getSerializableExtra("busStationData");
            task = data.stopTask;
            activity_code = data.activityCode;
            StationPrefUtils.putCurrentTask(getApplicationContext(), task);
        } else {
            task = StationPrefUtils.getCurrentTask(getApplicationContext());
        }

        // A null task, a taskStationId of -1 or a collType of 1 is rejected: the cache is cleared
        // and the activity finishes; otherwise the cache entry is written.
        if (task != null && task.taskStationId != -1 && task.collType != 1) {
            saveAche();
        } else {
            StationPrefUtils.putAcheTask(getApplicationContext(), null);
            finish();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The fragment comes from the layout, not a new instance, so it must exist under
        // fragment_coordinator; it receives the task before being shown.
        coordinatorFragment = (CoordinatorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_coordinator);
        coordinatorFragment.setTask(task);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(coordinatorFragment);
        ft.commit();
    }

    /**
     * 返回确认提示框
     */
    private void creatDialog() {
        // The confirm button dismisses and then unlocks and deletes the task; the cancel button
        // only dismisses. Dismissal is skipped while finishing so no window is touched after the
        // activity ends.
        mDialog = CustomDialog.createCustomDialog(this, "退出后任务将被释放，所拍数据不予保存，确认退出？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    mDialog.dismiss();
                }
                unLockAndDelete();
            }
        }, "确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    mDialog.dismiss();
                }
            }
        }, "取消", false, null);
    }

    /**
     * 解锁任务并删除任务，放弃次数达到上限时跳转填写原因
     */
    protected void unLockAndDelete() {
        // With no task there is nothing to unlock, so it only clears the cache and leaves.
        if (task == null) {
            StationPrefUtils.putAcheTask(getApplicationContext(), null);
            finish();
            return;
        }
        // The unlock request carries the base parameters plus taskStationId and myId.
        Map<String, String> map = CommonReqParams.getBaseParams();
        map.put("taskStationId", task.taskStationId + "");
        map.put("myId", task.myId + "");
        StationRequestManager.unLockTask(map, new RequestCallBack<ResponseUnLock>() {

            @Override
            public void successCallBack(ResponseUnLock r) {
                boolean isRealDelete;
                // Only a Normal response code allows a real delete of the task row; any other code
                // shows the server message and keeps the row with a changed status.
                if (ParserCode.parserCode(r.code) == AlertType.Normal) {
                    isRealDelete = true;
                } else {
                    isRealDelete = false;
                    CommonToast.showShortToast(r.message);
                }
                // Example: taskReleaseCount 2 opens the comment page; taskReleaseCount 1 with
                // myReleaseCount 2 does not.
                boolean toComment = r.data.taskReleaseCount >= 2 || r.data.myReleaseCount >= 3;
                deleteTask(isRealDelete, toComment);
            }

            @Override
            public void failedCallBack(ResponseError error) {
                // A failed request keeps the task row and never opens the comment page, but local
                // data is still removed and the screen closes.
                CommonToast.showShortToast(error.msg);
                deleteTask(false, false);
            }
        });
    }

    /**
     * 删除本地任务相关信息
     *
     * @param isRealDelete 是否真实删除该任务
     */
    private void deleteTask(final boolean isRealDelete, final boolean toComment) {
        // Database and file work runs on the shared pool, off the UI thread.
        ExecutorsWork.pool.submit(new Runnable() {

            @Override
            public void run() {
                // A real delete removes the task row; otherwise the row stays with taskStatus 7.
                if (isRealDelete) { // 真实删除
                    DBManager.deleteStopTask(task.id);
                } else { // 只更新任务状态
                    task.taskStatus = 7;
                    DBManager.updateStopTask(task);
                }

                // Boards, photos and the station link for the task are removed in both cases.
                DBManager.deleteStationStopTaskId(task.id);
                DBManager.deleteStopBoard(task.id);
                DBManager.deleteStopPhotoByStopTaskId(task.id);

                // Example: userName u1, taskStationId 12 and myId 34 remove the folder u1_12_34
                // under the root directory.
                String zipName = task.userName + "_" + task.taskStationId + "_" + task.myId;
                String zipPath = PublicUtil.getRootDirectory() + File.separator + zipName;
                PublicUtil.deleteFolder(new File(zipPath));

                // Starting an activity and finishing are done back on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (toComment) {
                            // Clears the first-photo flag for this station before the comment page
                            // opens with taskStationId and myId as query parameters.
                            StationPrefUtils.clearStationTaskIsFirstPhoto(getApplicationContext(), user, task.taskStationId);
                            String h5Url = Urls.station.H5_UNLOCK_COMMENT + "taskStationId=" + task.taskStationId + "&myId=" + task.myId;
                            Intent intent = new Intent(StopTaskInfoActivityNew.this, H5UnLockCommentActivity.class);
                            intent.putExtra("h5url", h5Url);
                            startActivity(intent);
                        }
                        // The cache is cleared and the screen closed whether or not the comment
                        // page was opened.
                        StationPrefUtils.putAcheTask(getApplicationContext(), null);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 非wifi下提交提示框
     */
    public void showNoWifiDialog() {
        // A new dialog is built on each call. Continuing sets taskStatus 2, stores it, starts
        // UpZipService with the STATION_UP_LOAD action and then leaves through pressKeyBack, which
        // finishes because the status is now at least 1.
        noWifiDialog = CustomDialog.createCustomDialog(this, "提交会耗费流量,建议使用wifi提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    noWifiDialog.dismiss();
                }

                task.taskStatus = 2;
                DBManager.updateStopTask(task);
                Intent intent = new Intent(StopTaskInfoActivityNew.this, UpZipService.class);
                intent.setAction("STATION_UP_LOAD");
                startService(intent);
                pressKeyBack();
            }
        }, "继续提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    noWifiDialog.cancel();
                }
            }
        }, "取消", true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isFinishing()) {
                    noWifiDialog.cancel();
                }
            }
        });
        // The dialog is shown only while the activity is not finishing.
        if (null != noWifiDialog && !isFinishing()) {
            noWifiDialog.show();
        }

    }

    /**
     * A resultCode of 1200 goes to the left fragment whatever the current photo type; otherwise
     * the same type routing as photo results applies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentPhotoType == 2 || resultCode == 1200){
            coordinatorFragment.mLeftFragment.onActivityResult(requestCode, resultCode, data);
        }else if (currentPhotoType == 0
                || currentPhotoType == 1
                || currentPhotoType == 17) {
            coordinatorFragment.mRightFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 保存
     *
     * @param isCommit // 是否提交上传
     */
    private void save(final boolean isCommit) {
        if (isCommit) {
            UmengUtil.onEvent(ConApplication.getContext(), "Station_submit");
        }
        new AsyncTask<Void, Void, String>() {
            @Override protected String doInBackground(Void... params) {
                // A null board list blocks saving; an empty list passes the loop with
                // collectLineNum 0.
                List<StopBoard> boards = DBManager.queryStopBoard(task.id);
                if (boards == null) {
                    return "您还未采完所有站牌";
                } else {
                    ArrayList<StationPhoto> signBoardPhotos = new ArrayList<>();
                    int collectLineNum = 0;
                    for (StopBoard b : boards) {
                        // Only boards with isCollect 0 are counted and checked; boardStatus 1
                        // skips the photo checks, and lineType 2 needs a non-empty remark instead
                        // of photos.
                        if (b.isCollect == 0) {
                            collectLineNum++;
                            if (b.boardStatus != 1) {
                                if (b.lineType == 2) {
                                    if (TextUtils.isEmpty(b.remark)){
                                        return "您还未采完" + b.keyName + "站牌";
                                    }
                                    continue;
                                }
                                ArrayList<StationPhoto> photos = DBManager.queryStopPhotoByStopBoardId(b.id);
                                if (photos == null || photos.size() == 0) {
                                    return "您还未采完" + b.keyName + "站牌";
                                }
                                signBoardPhotos.addAll(photos);
                                boolean isExistLocatedFile = false;
                                for (StationPhoto p : photos) {
                                    // For board photos a photo counts as located when y exceeds
                                    // 15; x is not checked here.
                                    if (p.y > 15) {
                                        isExistLocatedFile = true;
                                        break;
                                    }
                                }
                                if (!isExistLocatedFile) {
                                    signBoardPhotos.clear();
                                    return b.keyName + "站牌至少需要一张定位成功的照片";
                                }
                            }
                        }
                    }

                    // Photo type 1 needs at least one photo with both x and y above 15.
                    List<StationPhoto> frontPhotos = DBManager.queryStopPhotoByStopTaskId(task.id, 1);
                    if ((frontPhotos == null || frontPhotos.size() < 1)) {
                        return "您还未拍摄站桩正面照";
                    } else {
                        // 站桩正面照至少需要一张定位成功的照片
                        boolean isExistLocatedFile = false;
                        for (StationPhoto stationPhoto : frontPhotos) {
                            if (stationPhoto.x > 15 && stationPhoto.y > 15) {
                                isExistLocatedFile = true;
                                break;
                            }
                        }
                        if (!isExistLocatedFile) {
                            return "站桩正面照至少需要一张定位成功的照片";
                        }
                    }
                    // Photo type 17 has the same rule as type 1.
                    List<StationPhoto> photos = DBManager.queryStopPhotoByStopTaskId(task.id, 17);
                    if (photos == null || photos.size() < 1) {
                        return "您还未拍摄站桩反面照";
                    } else {
                        // 站桩反面照至少需要一张定位成功的照片
                        boolean isExistLocatedFile = false;
                        for (StationPhoto stationPhoto : photos) {
                            if (stationPhoto.x > 15 && stationPhoto.y > 15) {
                                isExistLocatedFile = true;
                                break;
                            }
                        }
                        if (!isExistLocatedFile) {
                            return "站桩反面照至少需要一张定位成功的照片";
                        }
                    }
                    // Photo type 0 needs at least two photos and at least two of them with x and y
                    // above 15. Example: three photos with one located fail with the two-located
                    // message.
                    photos = DBManager.queryStopPhotoByStopTaskId(task.id, 0);
                    if (photos == null || photos.size() < 1) {
                        return "您还未拍摄站台全景照";
                    } else if (photos.size() < 2) {
                        return "站台全景照不能少于两张";
                    } else {
                        // 先判断坐标
                        int locatedCount = 0;
                        for (StationPhoto b : photos) {
                            if (b.y > 15 && b.x > 15) {
                                locatedCount++;
                            }
                        }
                        if (locatedCount < 2) {
                            return "站台全景照至少需要两张定位成功的照片";
                        } else {
                            // If the task was saved before and the trimmed remark equals the
                            // fragment's remark, it reports success without encoding or database
                            // writes; concatenating with "" keeps a null remark from throwing.
                            if (task.taskStatus > 0 && (task.remark + "").trim().equals(coordinatorFragment.mRightFragment.getRemark())) {
                                // 任务信息没有修改直接返回
                                return "success";
                            } else {
                                // 任务信息如若修改，则需要马上入库。即使没拍照。
                                if (coordinatorFragment.mRightFragment.getRemark() != null) {
                                    task.remark = coordinatorFragment.mRightFragment.getRemark();
                                }
                                // 先对站牌照片进行加密
                                String failInfo = "保存失败（";
                                for (StationPhoto p : signBoardPhotos) {
                                    if (TextUtils.isEmpty(p.fileName)) {
                                        return failInfo + "照片路径为空）";
                                    } else {
                                        if (ImageAPI.getInstance().Encode(p.fileName.replaceAll("_small", ""), p.fileName) < 0) {
                                            NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + task.userName + "_" + task.taskStationId + "_" + task.myId, "note", "加密失败" + p.fileName);
                                            return failInfo + "照片加密失败）";
                                        }
                                    }
                                }

                                // 再对全景照片进行加密，并入库
                                try {
                                    // Type 0 photos are linked to the task, inserted when their id
                                    // is below 1 or updated otherwise, then encoded like the board
                                    // photos.
                                    for (StationPhoto p : photos) {
                                        p.stopTaskId = task.id;
                                        if (p.id < 1) {
                                            if (!DBManager.insertStopPhoto(p)) {
                                                return "保存失败（数据库添加异常）";
                                            }
                                        } else {
                                            DBManager.updateStopPhoto(p);
                                        }
                                        if (ImageAPI.getInstance().Encode(p.fileName.replaceAll("_small", ""), p.fileName) < 0) {
                                            NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + task.userName + "_" + task.taskStationId + "_" + task.myId, "note", "加密失败" + p.fileName);
                                            return "保存失败（数据库添加异常）";
                                        }
                                    }
                                } catch (ConcurrentModificationException e) {
                                    return "保存失败（" + "e" + e.getMessage() + "）";
                                }
                                // 对站桩正面照片进行加密，并入库
                                try {
                                    // Type 1 photos are handled the same way as type 0; type 17
                                    // photos are checked but not written or encoded in this
                                    // method.
                                    for (StationPhoto p : frontPhotos) {
                                        p.stopTaskId = task.id;
                                        if (p.id < 1) {
                                            if (!DBManager.insertStopPhoto(p)) {
                                                return "保存失败（数据库添加异常）";
                                            }
                                        } else {
                                            DBManager.updateStopPhoto(p);
                                        }
                                        if (ImageAPI.getInstance().Encode(p.fileName.replaceAll("_small", ""), p.fileName) < 0) {
                                            NoteUtils.writeToFile(PublicUtil.getRootDirectory() + File.separator + task.userName + "_" + task.taskStationId + "_" + task.myId, "note", "加密失败" + p.fileName);
                                            return "保存失败（数据库添加异常）";
                                        }
                                    }
                                } catch (ConcurrentModificationException e) {
                                    return "保存失败（" + "e" + e.getMessage() + "）";
                                }

                                // On a plain save the status becomes 1; on submit it is left as is
                                // and set to 2 in onPostExecute.
                                if (!isCommit) {
                                    task.taskStatus = 1;// 改变任务状态为已保存，但未提交状态
                                }
                                // collLineNum is the number of boards with isCollect 0 counted in
                                // the loop above.
                                task.collLineNum = collectLineNum;
                                DBManager.updateStopTask(task);
                                StationPrefUtils.putCurrentTask(getApplicationContext(), task);

                                // Deletes any existing u1_12_34.zip style archive under the root
                                // directory; the folder of the same name is left in place.
                                String zipName = task.userName + "_" + task.taskStationId + "_" + task.myId;
                                String zipPath = PublicUtil.getRootDirectory() + File.separator + zipName + ".zip";
                                File originalZip = new File(zipPath);
                                if (originalZip.exists()) {
                                    originalZip.delete();
                                }
                                return "success";
                            }
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String info) {
                // Any string other than "success" is a message to show.
                switch (info) {
                    case "success":
                        if (isCommit) {
                            // An empty network info or one ending in "1" uploads at once; any
                            // other value shows the no-wifi dialog and returns without leaving.
                            String networkInfo = PublicUtil.checkNetworkInfo(getApplicationContext());
                            if (TextUtils.isEmpty(networkInfo) || networkInfo.endsWith("1")) {
                                showToast("请在我的任务中查看任务提交状态");
                                task.taskStatus = 2;
                                DBManager.updateStopTask(task);
                                Intent intent1 = new Intent(StopTaskInfoActivityNew.this, UpZipService.class);
                                intent1.setAction("STATION_UP_LOAD");
                                startService(intent1);

                            } else {
                                showNoWifiDialog();
                                return;
                            }
                        } else {
                            showToast("保存成功");
                        }
                        // The current task is cleared before leaving so a later start does not
                        // restore it from preferences.
                        StationPrefUtils.putCurrentTask(getApplicationContext(), null);
                        pressKeyBack();
                        break;
                    default:
                        CommonToast.showShortToast(info);
                        break;
                }
            }
        }.execute();

    }

    /**
     * 保存缓存
     */
    private void saveAche() {
        // Builds the cache entry from the user name and the task's id, overTime, pId and
        // stopTaskVersion; the exit paths that finish through pressKeyBack, deleteTask or a failed
        // parse write null over it.
        AcheTask tmpTask = new AcheTask(user.getUserName());
        tmpTask.taskId = task.id;
        tmpTask.overTime = task.overTime;

        tmpTask.pId = task.pId;
        tmpTask.stopTaskVersion = task.stopTaskVersion;

        StationPrefUtils.putAcheTask(getApplicationContext(), tmpTask);
    }

}
