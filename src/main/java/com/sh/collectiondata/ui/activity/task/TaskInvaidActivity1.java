/*
 * Lets a user mark a stop task in one of two collection modes, each needing a pair of photos: mode
 * 1 uses the two flow fragments (photo types 3 and 4) and mode 2 uses the two station fragments
 * (types 15 and 16). On create, the task is loaded by intent id or from StationPrefUtils, and its
 * saved photos are queried on the ExecutorsWork pool. Each result is posted to the main-thread
 * handler, which configures the matching fragment. The two image toggles switch modes, asking for
 * confirmation and deleting unsaved photo files when content would be lost. Save and upload
 * validate with check, write photos and task on the pool, then either return or start
 * UpZipService; back() shows an exit dialog while unsaved edits remain.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.collection.image.ImageAPI;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.constant.Const;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.fragment.StationTakePhotoFragment;
import com.sh.collectiondata.ui.widget.ExampleView;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.List;

/**
 * Relies on BasePhotoActivity for the user field, currentPhotoType and the pressKeyBack hook, and
 * receives photo results from it for whichever fragment started a capture.
 */
public class TaskInvaidActivity1 extends BasePhotoActivity implements View.OnClickListener {

    /**
     * The mode lives only in the selected state of these two images: save() derives collType from
     * imgStationOther.isSelected() and back() decides which lists to inspect from
     * imgNoStation.isSelected().
     */
    private ImageView imgNoStation, imgStationOther;
    /**
     * Shown and hidden in pairs by changePhotoView: the two flow layouts for mode 1, the two
     * station layouts for mode 2.
     */
    private LinearLayout layoutFlowForward, layoutFlowBack, layoutStationForward, layoutStationBack;
    /**
     * Found by id in the layout; each fragment owns one photo list, which check(), save(), back()
     * and deletePhoto() read through getPhotoList().
     */
    private StationTakePhotoFragment fragmentFlowForward, fragmentFlowBack,
            fragmentStationForward, fragmentStationBack;

    /**
     * Given string tags in initView; nothing else in this class reads them.
     */
    private ExampleView exampleViewFlowForward, exampleViewFlowBack, exmapleViewStationForward, exampleStationBack;

    /**
     * Written by the pool-thread loaders and handed to the fragments by the handler; after that
     * the fragments' own lists are what the rest of the class reads.
     */
    private List<StationPhoto> listFlowForward, listFlowBack, listStationForward, listStationBack;

    /**
     * Its text is compared with task.remark in back() to detect unsaved edits and is required by
     * check() in mode 1.
     */
    private EditText editTextRemark;

    private TextView textViewTip;

    /**
     * Built lazily on first use in showExitDialog and then reused for the rest of the activity's
     * life.
     */
    private Dialog existDialog;


    /**
     * Rebuilt on every showAlertDialog call; its cancel listener resets it to null, and back()
     * dismisses it with a delayed finish if it is still showing.
     */
    private Dialog alertDialog;

    /**
     * Built lazily once in showNoWifiDialog and reused; back() treats it like alertDialog when it
     * is showing.
     */
    private Dialog noWifiDialog;

    /**
     * Picture directory for this user and task, set in initData and given to every fragment as its
     * path.
     */
    private String strPicPath;

    /**
     * Task being edited; when neither source yields one, initData finishes the activity
     * immediately.
     */
    private StopTask task;

    /**
     * Handler message codes: 1 to 4 come from the database loaders, 5 carries toast text in obj,
     * and 6 and 7 come from deletePhoto after files are removed.
     */
    private final int GET_FLOW_FORWARD_SUCCESS = 1;
    private final int GET_FLOW_BACK_SUCCESS = 2;
    private final int GET_STATION_FORWARD_SUCCESS = 3;
    private final int GET_STATION_BACK_SUCCESS = 4;
    private final int SHOW_TOAST = 5;
    private final int CHANGE_FLOW = 6;
    private final int CHANGE_STATION = 7;

    /**
     * Created during construction, so it is bound to the main looper; every pool-thread task
     * reaches the views only through messages posted here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each load case follows the same recipe: hand over the list and set photoType to
                // the type that was queried (3, 4, 15 or 16), so onTakePhotoResult can route back
                // by currentPhotoType. It also requires location, caps the list at one photo and
                // sets the task's picture path. Editing stays open only while taskStatus is below
                // 1; for example, a task saved once has status 1 and its fragments are locked.
                case GET_FLOW_FORWARD_SUCCESS:
                    fragmentFlowForward.setPhotoList(listFlowForward);
                    fragmentFlowForward.photoType = 3;
                    fragmentFlowForward.isNeedLocation = 1;
                    fragmentFlowForward.maxPhotoNum = 1;
                    fragmentFlowForward.path = strPicPath;
                    fragmentFlowForward.setAllowEidt(task.taskStatus < 1);
                    fragmentFlowForward.initPhotos();
                    break;
                case GET_FLOW_BACK_SUCCESS:
                    fragmentFlowBack.setPhotoList(listFlowBack);
                    fragmentFlowBack.photoType = 4;
                    fragmentFlowBack.isNeedLocation = 1;
                    fragmentFlowBack.maxPhotoNum = 1;
                    fragmentFlowBack.path = strPicPath;
                    fragmentFlowBack.setAllowEidt(task.taskStatus < 1);
                    fragmentFlowBack.initPhotos();
                    break;
                case GET_STATION_FORWARD_SUCCESS:
                    fragmentStationForward.setPhotoList(listStationForward);
                    fragmentStationForward.photoType = 15;
                    fragmentStationForward.isNeedLocation = 1;
                    fragmentStationForward.maxPhotoNum = 1;
                    fragmentStationForward.path = strPicPath;
                    fragmentStationForward.setAllowEidt(task.taskStatus < 1);
                    fragmentStationForward.initPhotos();
                    break;
                case GET_STATION_BACK_SUCCESS:
                    fragmentStationBack.setPhotoList(listStationBack);
                    fragmentStationBack.photoType = 16;
                    fragmentStationBack.isNeedLocation = 1;
                    fragmentStationBack.maxPhotoNum = 1;
                    fragmentStationBack.path = strPicPath;
                    fragmentStationBack.setAllowEidt(task.taskStatus < 1);
                    fragmentStationBack.initPhotos();
                    break;
                // obj must be non-null because toString() is called on it; the save runnable
                // always sets a string before sending.
                case SHOW_TOAST:
                    CommonToast.showShortToast(msg.obj.toString());
                    break;
                // Posted by deletePhoto("station") after the unsaved station files are gone: the
                // in-memory station lists are emptied here on the main thread, then the flow
                // layouts are shown.
                case CHANGE_FLOW:
                    fragmentStationForward.getPhotoList().clear();
                    fragmentStationForward.notifyData();
                    fragmentStationBack.getPhotoList().clear();
                    fragmentStationBack.notifyData();
                    changePhotoView(1);
                    break;
                // Mirror of CHANGE_FLOW, posted by deletePhoto("flow"): it clears both flow lists
                // and switches the view to the station layouts.
                case CHANGE_STATION:
                    fragmentFlowForward.getPhotoList().clear();
                    fragmentFlowForward.notifyData();
                    fragmentFlowBack.getPhotoList().clear();
                    fragmentFlowBack.notifyData();
                    changePhotoView(2);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into the remark box, the toggles and
        // the tip view that initView looks up.
        setContentView(R.layout.activity_task_invaid);
        initView();
        initData();
    }

    private void initView() {
        // The four fragments are declared in the layout, so they already exist after
        // setContentView; the handler relies on these references being set before any load message
        // arrives.
        fragmentFlowBack = (StationTakePhotoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fm_photo_flow_back);
        fragmentFlowForward = (StationTakePhotoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fm_photo_flow_forward);
        fragmentStationForward = (StationTakePhotoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fm_photo_station_forward);
        fragmentStationBack = (StationTakePhotoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fm_photo_station_back);

        exampleViewFlowForward = (ExampleView) findViewById(R.id.v_example_flow_forward);
        exampleViewFlowBack = (ExampleView) findViewById(R.id.v_example_flow_back);
        exmapleViewStationForward = (ExampleView) findViewById(R.id.v_example_station_forward);
        exampleStationBack = (ExampleView) findViewById(R.id.v_example_station_back);

        layoutFlowForward = (LinearLayout) findViewById(R.id.ll_flow_forward);
        layoutFlowBack = (LinearLayout) findViewById(R.id.ll_flow_back);
        layoutStationForward = (LinearLayout) findViewById(R.id.ll_station_forward);
        layoutStationBack = (LinearLayout) findViewById(R.id.ll_station_back);

        editTextRemark = (EditText) findViewById(R.id.et_remark);
        // Each change is run through EmojiFilter with mode 1. If the filter altered the text, the
        // filtered text replaces it and the cursor moves to the end. The setText call fires this
        // watcher again, and that second pass ends only when the filter leaves the text unchanged.
        editTextRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                String string = EmojiFilter.stringFilter(str.toString(), 1);
                if (!str.equals(string)) {
                    editTextRemark.setText(string);
                    editTextRemark.setSelection(string.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imgNoStation = (ImageView) findViewById(R.id.cb_no_station);
        imgStationOther = (ImageView) findViewById(R.id.cb_other_station);
        textViewTip = (TextView) findViewById(R.id.tv_tip);

        // These tag strings are set here and not read anywhere in this class.
        exampleViewFlowForward.setTag("flow_forward");
        exampleViewFlowBack.setTag("flow_back");
        exmapleViewStationForward.setTag("station_forward");
        exampleStationBack.setTag("station_back");

        // All four fragments share the same StationNo action tag; only photoType, set later by the
        // handler, tells them apart.
        fragmentFlowBack.setActionTag(StationTakePhotoFragment.ActionType.StationNo);
        fragmentFlowForward.setActionTag(StationTakePhotoFragment.ActionType.StationNo);
        fragmentStationBack.setActionTag(StationTakePhotoFragment.ActionType.StationNo);
        fragmentStationForward.setActionTag(StationTakePhotoFragment.ActionType.StationNo);

        // Both toggles report to onClick; initData detaches them again when the task already has a
        // saved mode.
        imgNoStation.setOnClickListener(this);
        imgStationOther.setOnClickListener(this);
    }

    private void initData() {
        // A positive taskStationId extra loads that task from the database. A missing or zero
        // extra defaults to 0 and falls back to the current task stored in StationPrefUtils.
        int taskStationId = getIntent().getIntExtra("taskStationId", 0);
        if (taskStationId > 0) {
            task = DBManager.queryStopTask(taskStationId);
        } else {
            task = StationPrefUtils.getCurrentTask(getApplicationContext());
        }
        // Without a task there is nothing to edit; returning right after finish() leaves every
        // later field unset.
        if (task == null) {
            finish();
            return;
        }
        // The directory is derived from the logged-in user name plus the task's taskStationId and
        // myId, each converted to text.
        strPicPath = BusStationPublicUtil.getPicsPath(user.getUserName(),
                task.taskStationId + "", task.myId + "");
        editTextRemark.setText(task.remark);
        editTextRemark.clearFocus();

        // collType 1 or 2 means a mode was already saved: only that mode's photos are loaded, its
        // layouts are shown, and both toggle listeners are removed so the mode cannot change.
        if (task.collType == 1) {
            imgNoStation.setSelected(true);
            imgStationOther.setSelected(false);
            getPhotoNoStationFromDB();
            changePhotoView(1);
            textViewTip.setText("图片请体现出拍摄位置有交集部分");
            imgNoStation.setOnClickListener(null);
            imgStationOther.setOnClickListener(null);
        } else if (task.collType == 2) {
            imgNoStation.setSelected(false);
            imgStationOther.setSelected(true);
            getPhotoOtherStationFromDB();
            changePhotoView(2);
            textViewTip.setText("请确认任务名称及途径线路，完全不一致请拍摄当前站桩照");
            imgNoStation.setOnClickListener(null);
            imgStationOther.setOnClickListener(null);
        } else {

            // Any other collType (a task never saved) loads both modes' photos, defaults to the
            // flow mode, and keeps the toggles active so the user can switch.
            imgNoStation.setSelected(true);
            imgStationOther.setSelected(false);
            getPhotoNoStationFromDB();
            getPhotoOtherStationFromDB();
            changePhotoView(1);
            textViewTip.setText("图片请体现出拍摄位置有交集部分");

        }
    }

    /**
     * Runs on the shared pool; the type-3 list is queried and its message sent before the type-4
     * query starts, so the forward fragment can render first. Each list field is assigned before
     * its message is sent.
     */
    private void getPhotoNoStationFromDB() {
        ExecutorsWork.pool.submit(new Runnable() {

            @Override
            public void run() {
                listFlowForward = DBManager.queryStopPhotoByStopTaskId(task.id, 3);
                Message message = Message.obtain();
                message.what = GET_FLOW_FORWARD_SUCCESS;
                handler.sendMessage(message);
                listFlowBack = DBManager.queryStopPhotoByStopTaskId(task.id, 4);
                message = Message.obtain();
                message.what = GET_FLOW_BACK_SUCCESS;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Same pattern for the station photos, querying types 15 then 16 and posting
     * GET_STATION_FORWARD_SUCCESS and GET_STATION_BACK_SUCCESS.
     */
    private void getPhotoOtherStationFromDB() {
        ExecutorsWork.pool.submit(new Runnable() {

            @Override
            public void run() {
                listStationForward = DBManager.queryStopPhotoByStopTaskId(task.id, 15);
                Message message = Message.obtain();
                message.what = GET_STATION_FORWARD_SUCCESS;
                handler.sendMessage(message);
                listStationBack = DBManager.queryStopPhotoByStopTaskId(task.id, 16);
                message = Message.obtain();
                message.what = GET_STATION_BACK_SUCCESS;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The base class's back-key hook is routed into the same unsaved-changes check as the
     * on-screen back button.
     */
    @Override
    public void pressKeyBack() {
        back();
    }

    /**
     * Public View-taking form for use as a click handler; it ignores the view and delegates.
     */
    public void back(View v) {
        back();
    }

    /**
     * Checks run in order and stop at the first hit. A remark differing from task.remark shows the
     * exit dialog; for example, stored "abc" against typed "abcd" does so, as does any text when
     * task.remark is null, since equals returns false. Then any photo with a negative id in the
     * active mode's two lists shows it too. Only when both checks pass does the screen close.
     */
    private void back() {
        if (!editTextRemark.getText().toString().equals(task.remark)) {
            showExitDialog();
            return;
        }

        // Only the lists of the mode currently selected are inspected; unsaved photos in the
        // hidden mode do not block leaving.
        if (imgNoStation.isSelected()) {
            for (StationPhoto stationPhoto : fragmentFlowForward.getPhotoList()) {
                if (stationPhoto.id < 0) {
                    showExitDialog();
                    return;
                }
            }
            for (StationPhoto stationPhoto : fragmentFlowBack.getPhotoList()) {
                if (stationPhoto.id < 0) {
                    showExitDialog();
                    return;
                }
            }
        } else {
            for (StationPhoto stationPhoto : fragmentStationForward.getPhotoList()) {
                if (stationPhoto.id < 0) {
                    showExitDialog();
                    return;
                }
            }
            for (StationPhoto stationPhoto : fragmentStationBack.getPhotoList()) {
                if (stationPhoto.id < 0) {
                    showExitDialog();
                    return;
                }
            }
        }
        // Scans the application-wide activity list by class-name substring, keeping the last
        // match. That screen is closed only when taskStatus is above 0, which save sets to 1 and
        // upload sets to 2.
        Activity stopTaskInfoActivity = null;
        List<Activity> taskList = ConApplication.allActivity;
        for (Activity activity : taskList) {
            if (activity.getClass().getName().contains("StopTaskInfoActivity")) {
                stopTaskInfoActivity = activity;
            }
        }
        if (stopTaskInfoActivity != null && task.taskStatus > 0) {
            stopTaskInfoActivity.finish();
        }
        // A still-visible confirm or network dialog is dismissed first and finish() is deferred by
        // 200 ms; the return keeps finish() from also running immediately.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 200);
            return;
        }
        if (noWifiDialog != null && noWifiDialog.isShowing()) {
            noWifiDialog.dismiss();
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 200);
            return;
        }
        finish();
    }

    /**
     * currentPhotoType comes from the base class and holds one of the photoType values the handler
     * assigned, so the result reaches the fragment that launched the camera; any other value is
     * ignored.
     */
    @Override
    public void onTakePhotoResult(PhotoResult photoResult) {
        switch (currentPhotoType) {
            case 3:

                fragmentFlowForward.onTakePhotoResult(photoResult);
                break;
            case 4:

                fragmentFlowBack.onTakePhotoResult(photoResult);
                break;
            case 15:

                fragmentStationForward.onTakePhotoResult(photoResult);
                break;
            case 16:

                fragmentStationBack.onTakePhotoResult(photoResult);
                break;

            default:
                break;
        }
    }

    /**
     * On a cancelled capture the matching fragment is only marked finished through
     * isPhotoListFinnished; its list is left as it was.
     */
    @Override
    public void onCannelTakePhoto() {
        switch (currentPhotoType) {
            case 3:
                fragmentFlowForward.isPhotoListFinnished = true;
                break;
            case 4:
                fragmentFlowBack.isPhotoListFinnished = true;
                break;
            case 15:
                fragmentStationForward.isPhotoListFinnished = true;
                break;
            case 16:
                fragmentStationBack.isPhotoListFinnished = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Tapping the toggle that is already selected does nothing. A switch happens at once only
        // when the remark is empty and the other mode's two photo lists are empty. Otherwise
        // showAlertDialog is passed the clicked view's id, and the switch waits for confirmation
        // there.
        switch (view.getId()) {
            case R.id.cb_no_station:
                if (!imgNoStation.isSelected()) {
                    if (TextUtils.isEmpty(editTextRemark.getText().toString())
                            && fragmentStationForward.getPhotoList().size() <= 0
                            && fragmentStationBack.getPhotoList().size() <= 0) {
                        imgNoStation.setSelected(true);
                        imgStationOther.setSelected(false);
                        textViewTip.setText("图片请体现出拍摄位置有交集部分");
                        editTextRemark.setText("");
                        editTextRemark.clearFocus();

                        changePhotoView(1);
                        //输入框中无数据，且当前站桩照图片列表中无数据，不提示，直接切换
                    } else {

                        showAlertDialog("是否要离开当前页面，您所编辑的内容将会被删除？",
                                R.id.cb_no_station);
                    }


                }
                break;
            case R.id.cb_other_station:
                if (!imgStationOther.isSelected()) {
                    // Mirror of the case above, but here the flow lists and the remark must be
                    // empty before switching to the station mode.
                    if (TextUtils.isEmpty(editTextRemark.getText().toString())
                            && fragmentFlowBack.getPhotoList().size() <= 0
                            && fragmentFlowForward.getPhotoList().size() <= 0) {
                        //输入框中无数据，且当前任务截图图片列表中无数据，不提示，直接切换
                        imgNoStation.setSelected(false);
                        imgStationOther.setSelected(true);
                        textViewTip.setText("请确认任务名称及途径线路，完全不一致请拍摄当前站桩照");
                        editTextRemark.setText("");
                        editTextRemark.clearFocus();
                        changePhotoView(2);
                    } else {
                        showAlertDialog("是否要离开当前页面，您所编辑的内容将会被删除？",
                                R.id.cb_other_station);
                    }
                }
                break;

        }
    }

    /**
     * 1 shows the flow pair and 2 the station pair; any other value leaves visibility unchanged.
     */
    private void changePhotoView(int which) {
        if (which == 1) {
            layoutFlowBack.setVisibility(View.VISIBLE);
            layoutFlowForward.setVisibility(View.VISIBLE);
            layoutStationBack.setVisibility(View.GONE);
            layoutStationForward.setVisibility(View.GONE);
        } else if (which == 2) {
            layoutFlowBack.setVisibility(View.GONE);
            layoutFlowForward.setVisibility(View.GONE);
            layoutStationBack.setVisibility(View.VISIBLE);
            layoutStationForward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the given mode and stops at the first failure with a toast. Each of the mode's two
     * lists must be non-empty, and every photo in it must have y of at least 15. Mode 1 also
     * requires a remark; mode 2 does not. Example: one flow-forward photo with y = 14 shows the
     * forward-location toast and returns false before the back list is examined.
     */
    private boolean check(int collType) {

        if (collType == 1) {
            if (fragmentFlowForward.getPhotoList().size() == 0) {
                CommonToast.showShortToast("请拍摄站点位置顺车流照");
                return false;
            }
            for (StationPhoto stationPhoto : fragmentFlowForward.getPhotoList()) {
                if (stationPhoto.y < 15) {
                    CommonToast.showShortToast("顺流照片定位失败");
                    return false;
                }
            }
            if (fragmentFlowBack.getPhotoList().size() == 0) {
                CommonToast.showShortToast("请拍摄站点位置逆车流照");
                return false;
            }
            for (StationPhoto stationPhoto : fragmentFlowBack.getPhotoList()) {
                if (stationPhoto.y < 15) {
                    CommonToast.showShortToast("逆流照片定位失败");
                    return false;
                }
            }
            if (TextUtils.isEmpty(editTextRemark.getText().toString())) {
                CommonToast.showShortToast("请输入备注");
                return false;
            }
        } else {
            if (fragmentStationForward.getPhotoList().size() == 0) {
                CommonToast.showShortToast("请拍摄站桩正面照");
                return false;
            }
            for (StationPhoto stationPhoto : fragmentStationForward.getPhotoList()) {
                if (stationPhoto.y < 15) {
                    CommonToast.showShortToast("站桩正面照片定位失败");
                    return false;
                }
            }
            if (fragmentStationBack.getPhotoList().size() == 0) {
                CommonToast.showShortToast("请拍摄站桩反面照");
                return false;
            }
            for (StationPhoto stationPhoto : fragmentStationBack.getPhotoList()) {
                if (stationPhoto.y < 15) {
                    CommonToast.showShortToast("站桩反面照片定位失败");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Save-only entry point from the layout; it ends with back() and leaves taskStatus at 1.
     */
    public void save(View v) {
        save(false);
    }

    /**
     * Upload entry point: the same save path followed by the network check and the UpZipService
     * start.
     */
    public void upload(View v) {
        save(true);
    }

    /**
     * The mode is read from the toggles and validated on the main thread before any database work
     * is queued; a failed check returns without touching the task.
     */
    private void save(final boolean isCommit) {

        final int currentCollType = imgStationOther.isSelected() ? 2 : 1;
        if (!check(currentCollType)) {
            return;
        }

        // The remark is captured here on the main thread, because the runnable below runs on the
        // pool and must not read the EditText.
        final String remark = editTextRemark.getText().toString();
        // Saves each photo of the active mode in turn: it stamps stopTaskId, inserts when id is
        // below 1 and updates otherwise, then calls ImageAPI Encode. Encode gets the file name
        // with "_small" removed and the file name itself. A negative result posts a toast and
        // returns from run(): photos already written stay in the database, the task row is not
        // updated, and back() is not called.
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {
                if (currentCollType == 1) {
                    for (StationPhoto stationPhoto : fragmentFlowForward.getPhotoList()) {
                        stationPhoto.stopTaskId = task.id;
                        if (stationPhoto.id < 1) {
                            DBManager.insertStopPhoto(stationPhoto);
                        } else {
                            DBManager.updateStopPhoto(stationPhoto);
                        }
                        int resultCode = ImageAPI.getInstance().Encode(
                                stationPhoto.fileName.replaceAll("_small", ""),
                                stationPhoto.fileName);
                        if (resultCode < 0) {
                            Message message = Message.obtain();
                            message.what = SHOW_TOAST;
                            message.obj = "站点顺流车照加密失败";
                            handler.sendMessage(message);
                            return;
                        }
                    }
                    for (StationPhoto stationPhoto : fragmentFlowBack.getPhotoList()) {
                        stationPhoto.stopTaskId = task.id;
                        if (stationPhoto.id < 1) {
                            DBManager.insertStopPhoto(stationPhoto);
                        } else {
                            DBManager.updateStopPhoto(stationPhoto);
                        }
                        int resultCode = ImageAPI.getInstance().Encode(
                                stationPhoto.fileName.replaceAll("_small", ""),
                                stationPhoto.fileName);
                        if (resultCode < 0) {
                            Message message = Message.obtain();
                            message.what = SHOW_TOAST;
                            message.obj = "站点逆流车照加密失败";
                            handler.sendMessage(message);
                            return;
                        }
                    }
                } else {
                    for (StationPhoto stationPhoto : fragmentStationForward.getPhotoList()) {
                        stationPhoto.stopTaskId = task.id;
                        if (stationPhoto.id < 1) {
                            DBManager.insertStopPhoto(stationPhoto);
                        } else {
                            DBManager.updateStopPhoto(stationPhoto);
                        }
                        int resultCode = ImageAPI.getInstance().Encode(
                                stationPhoto.fileName.replaceAll("_small", ""),
                                stationPhoto.fileName);
                        if (resultCode < 0) {
                            Message message = Message.obtain();
                            message.what = SHOW_TOAST;
                            message.obj = "站桩正面照加密失败";
                            handler.sendMessage(message);
                            return;
                        }
                    }
                    for (StationPhoto stationPhoto : fragmentStationBack.getPhotoList()) {
                        stationPhoto.stopTaskId = task.id;
                        if (stationPhoto.id < 1) {
                            DBManager.insertStopPhoto(stationPhoto);
                        } else {
                            DBManager.updateStopPhoto(stationPhoto);
                        }
                        int resultCode = ImageAPI.getInstance().Encode(
                                stationPhoto.fileName.replaceAll("_small", ""),
                                stationPhoto.fileName);
                        if (resultCode < 0) {
                            Message message = Message.obtain();
                            message.what = SHOW_TOAST;
                            message.obj = "站桩反面照加密失败";
                            handler.sendMessage(message);
                            return;
                        }
                    }
                }
                // Reached only when every photo passed. The task takes the chosen mode, status 1
                // and the captured remark, and is written to the database. It is stored as the
                // current task while the cached task is cleared with null. Any existing zip named
                // userName_taskStationId_myId.zip under the root directory is deleted; for
                // example, user u with ids 12 and 3 gives u_12_3.zip.
                task.collType = currentCollType;
                task.taskStatus = 1;
                task.remark = remark;
                DBManager.updateStopTask(task);
                StationPrefUtils.putCurrentTask(getApplicationContext(), task);
                StationPrefUtils.putAcheTask(getApplicationContext(), null);
                String zipName = task.userName + "_" + task.taskStationId + "_" + task.myId;
                String zipFileName = BusStationPublicUtil.getRootDirectory() + File.separator
                        + zipName;
                File zipFile = new File(zipFileName + ".zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                // Back on the main thread: a plain save goes straight to back(), which now finds
                // remark and task.remark equal.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 判断是保存完返回还是保存完上传
                        if (isCommit) {
                            // A non-empty network string that does not end in "1" opens the
                            // data-usage dialog and returns, leaving status at 1 until the user
                            // confirms there. An empty string or one ending in "1" uploads
                            // directly.
                            String netWorkInfo = PublicUtil
                                    .checkNetworkInfo(getApplicationContext());
                            if (!TextUtils.isEmpty(netWorkInfo) && !netWorkInfo.endsWith("1")) {
                                showNoWifiDialog();
                                return;
                            }
                            // Status 2 is written before the STATION_UP_LOAD service starts, and
                            // this is the same state that the no-wifi dialog's confirm button
                            // produces.
                            task.taskStatus = 2;
                            DBManager.updateStopTask(task);

                            Intent intentService = new Intent(TaskInvaidActivity1.this,
                                    UpZipService.class);
                            intentService
                                    .setAction("STATION_UP_LOAD");
                            startService(intentService);
                        }
                        back();
                    }
                });

            }
        });

    }

    /**
     * Built once and reused. Confirming dismisses it, sets status 2, persists the task, starts
     * UpZipService with STATION_UP_LOAD and calls back(). The cancel button and the cancel
     * listener only close the dialog.
     */
    public void showNoWifiDialog() {

        if (noWifiDialog == null) {
            noWifiDialog = CustomDialog.createCustomDialog(this,
                    "当前网络环境为2/3/4G,提交会消耗流量，是否继续提交?", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (!isFinishing()) {
                                noWifiDialog.dismiss();
                            }
                            task.taskStatus = 2;
                            DBManager.updateStopTask(task);


                            Intent intentService = new Intent(TaskInvaidActivity1.this,
                                    UpZipService.class).setAction("STATION_UP_LOAD");
                            startService(intentService);
                            back();
                        }
                    }, "继续提交", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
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
        }
        // The isFinishing guard avoids showing a window on an activity that is already closing.
        if (noWifiDialog != null) {
            if (!isFinishing()) {
                noWifiDialog.show();
            }
        }

    }

    private void showExitDialog() {
        if (existDialog == null) {
            // Built once and reused. Confirming deletes the file of every unsaved photo (negative
            // id) in all four lists. It then closes the task details screen under the same status rule
            // as back() and finishes without saving.
            existDialog = CustomDialog.createCustomDialog(this, "当前编辑信息未保存，返回将不修改编辑信息，是否返回",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Only the confirm button acts; the "否" button and the cancel listener
                            // below just close the dialog and leave the screen open.
                            if (!isFinishing()) {
                                existDialog.cancel();
                            }
                            // Only the files are removed; the list entries keep their negative
                            // ids, and no database rows are touched.
                            for (StationPhoto stationPhoto : fragmentFlowForward.getPhotoList()) {
                                if (stationPhoto.id < 0) {
                                    new File(stationPhoto.fileName).delete();
                                }
                            }
                            for (StationPhoto stationPhoto : fragmentFlowBack.getPhotoList()) {
                                if (stationPhoto.id < 0) {
                                    new File(stationPhoto.fileName).delete();
                                }
                            }
                            for (StationPhoto stationPhoto : fragmentStationForward.getPhotoList()) {
                                if (stationPhoto.id < 0) {
                                    new File(stationPhoto.fileName).delete();
                                }
                            }
                            for (StationPhoto stationPhoto : fragmentStationBack.getPhotoList()) {
                                if (stationPhoto.id < 0) {
                                    new File(stationPhoto.fileName).delete();
                                }
                            }
                            // 关闭任务详情页面
                            Activity stopTaskInfoActivity = null;
                            List<Activity> taskList = ConApplication.allActivity;
                            for (Activity activity : taskList) {
                                if (activity.getClass().getName().contains("StopTaskInfoActivity")) {
                                    stopTaskInfoActivity = activity;
                                }
                            }
                            if (stopTaskInfoActivity != null
                                    && task.taskStatus > 0) {
                                stopTaskInfoActivity.finish();
                            }
                            // finish() is called directly rather than back(), because back() would
                            // find the same negative-id entries and open this dialog again.
                            finish();
                        }
                    }, "是", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (!isFinishing()) {
                                existDialog.cancel();
                            }
                        }
                    }, "否", true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isFinishing()) {
                                existDialog.cancel();
                            }
                        }
                    });
        }
        if (existDialog != null) {
            if (!isFinishing()) {
                existDialog.show();
            }
        }
    }

    /**
     * Creates a new dialog on each call and overwrites the field. Confirming closes it, selects
     * the mode matching the given id and clears the remark. It then calls deletePhoto for the mode
     * being left. For example, cb_other_station leads to deletePhoto("flow"), which posts
     * CHANGE_STATION, which empties the flow lists and shows the station layouts. The cancel
     * button only closes the dialog.
     */
    public void showAlertDialog(String text, final int id) {
        alertDialog = CustomDialog.createCustomDialog(this, text, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    alertDialog.cancel();
                }
                // 清除状态
                switch (id) {
                    case R.id.cb_other_station:

                        imgNoStation.setSelected(false);
                        imgStationOther.setSelected(true);
                        textViewTip.setText("请确认任务名称及途径线路，完全不一致请拍摄当前站桩照");
                        deletePhoto("flow");

                        editTextRemark.setText("");
                        editTextRemark.clearFocus();

                        break;
                    case R.id.cb_no_station:

                        imgNoStation.setSelected(true);
                        imgStationOther.setSelected(false);
                        textViewTip.setText("图片请体现出拍摄位置有交集部分");

                        editTextRemark.setText("");
                        editTextRemark.clearFocus();

                        deletePhoto("station");
                        break;
                    default:
                        break;
                }
            }
        }, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    alertDialog.cancel();
                }
            }
        }, "取消", true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel() from either button also triggers this listener, so the field is null
                // after any close and back() does not treat a closed dialog as showing.
                if (alertDialog != null) {
                    alertDialog = null;
                }

            }
        });
        if (alertDialog != null) {
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    //type为删除类型
    private void deletePhoto(final String type) {
        // Runs on the pool. A type ending in "flow" deletes the files of negative-id photos in
        // both flow lists and then posts CHANGE_STATION; one ending in "station" does the same for
        // the station lists and posts CHANGE_FLOW. Any other string does nothing. Photos with id 0
        // or above keep their files, and the lists themselves are emptied later by the handler on
        // the main thread.
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {
                if (type.endsWith("flow")) {
                    for (StationPhoto stationPhoto : fragmentFlowForward.getPhotoList()) {
                        if (stationPhoto.id < 0) {
                            new File(stationPhoto.fileName).delete();
                        }
                    }
                    for (StationPhoto stationPhoto : fragmentFlowBack.getPhotoList()) {
                        if (stationPhoto.id < 0) {
                            new File(stationPhoto.fileName).delete();
                        }
                    }
                    Message message = Message.obtain();
                    message.what = CHANGE_STATION;
                    handler.sendMessage(message);
                } else if (type.endsWith("station")) {
                    for (StationPhoto stationPhoto : fragmentStationForward.getPhotoList()) {
                        if (stationPhoto.id < 0) {
                            new File(stationPhoto.fileName).delete();
                        }
                    }
                    for (StationPhoto stationPhoto : fragmentStationBack.getPhotoList()) {
                        if (stationPhoto.id < 0) {
                            new File(stationPhoto.fileName).delete();
                        }
                    }
                    Message message = Message.obtain();
                    message.what = CHANGE_FLOW;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 点击帮助H5
     */
    public void clickHelp(View v) {
        // Opens the shared H5 container activity with the help page constant passed in the h5url
        // extra.
        Intent intent = new Intent(TaskInvaidActivity1.this, H5ContainerActivity.class);
        intent.putExtra("h5url", Const.H5_URL.H5_XSGL_GJPPZ_GJGF_PAGE_4);
        startActivity(intent);
    }

}
