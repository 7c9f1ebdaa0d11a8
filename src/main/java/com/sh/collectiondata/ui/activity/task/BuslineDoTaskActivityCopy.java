/*
 * Runs one bus-line collection task, in which the user records stops with photos as a segment is
 * ridden. onCreate works out which task and state to resume. initData then loads the line and its
 * saved stops on a worker pool and posts message codes to the main-thread handler, which fills the
 * header and calls adapterLayout. currentStopType is the shared state: adapterLayout shows the
 * matching form, saveStop and saveStop2DB write the stop and its photos, and the
 * TAG_SAVE_STOP_SUCCESS handling moves the state to the next step. Photos come back through
 * onTakePhotoResult and onActivityResult. Both use currentPhotoType to pick one of four photo
 * lists, and each list feeds its own RecyclerView adapter.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.camera.CameraConst;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.collection.location.TraceUtil;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.BuslineTaskAche;
import com.sh.collectiondata.bean.NearTaskCount;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.StopConditionDto;
import com.sh.collectiondata.bean.response.ResponseNearTaskCount;
import com.sh.collectiondata.constant.Const;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;
import com.sh.collectiondata.ui.controller.BuslineDoCameraCtrl;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.ExpandableTextView;
import com.sh.collectiondata.ui.widget.StopItemView;
import com.sh.collectiondata.ui.widget.autocompletetextview.MyAutoCompleteTextView;
import com.sh.collectiondata.utils.BuslinePublicUtil;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.collectiondata.utils.PrefUtils;
import com.sh.paipai.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A screen built on TakePhotoActivity, which calls back into onTakePhotoResult and
 * onCannelTakePhoto. The class is also its own click listener for every button and the listener
 * for AppBar collapse offsets.
 */
public class BuslineDoTaskActivityCopy extends TakePhotoActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private TextView tv_line_name;
    private RelativeLayout lay_bus_info;
    /**
     * Transitions in this class: bt_continue moves -1 or -2 to 0 (for -2 it first queries nearby
     * tasks). A successful save moves 0 to 1 and 2 to -2, and leaves 1 unchanged. tv_is_get_off
     * toggles between 1 and 2. updateListItem resets to 0 when the last stop is removed.
     */
    int currentStopType = -1;//-2表示本段已结束，-1表示未启程，0表示上车站，1表示途经站，2表示下车站
    /**
     * Comes from the saved bundle, or from the launching intent when the bundle value is 0. It is
     * written back in onSaveInstanceState.
     */
    int activity_code;
    /**
     * Reset to 0 at the start of each saveStop2DB. They then take the coordinates of the first
     * photo in that save whose latitude is above 15 and whose type is not 11.
     */
    double stopX = 0;
    double stopY = 0;
    long startTime = 0;
    /**
     * Holds the stops shown in lay_stops, in the same order, so index i of this list is child i of
     * lay_stops. getCurrentItem and updateListItem rely on this alignment. The list is filled or
     * appended on the worker pool in initData and saveStop2DB, before the matching handler message
     * redraws the rows.
     */
    List<Stop> stopList = new ArrayList<Stop>();
    ImageView iv_back, iv_help, iv_stop_help, iv_stop_type;
    /**
     * Assigned by DBManager.addSection when a type-0 stop is saved. It is stamped onto every later
     * stop until the segment ends. initData does not prune stops from this section.
     */
    public long currentSectionId;
    Button bt_save, bt_continue, btn_submit, bt_up_error;
    LinearLayout ll_buttons;
    /**
     * Null until the worker in initData loads it by myId. Views that read it are filled only after
     * TAG_GET_BUSLINE_SUCCESS.
     */
    Busline busline;
    String myId;

    ProgressDialog progressDialog;
    /**
     * Built lazily by showGPSBreakDialog and reused for every later GPS warning.
     */
    Dialog dialogHint;
    NestedScrollView scrollview_do_task;
    LinearLayout lay_stops;
    TextView tv_busline_name, tv_next_stop, tv_busline_start, tv_busline_end,
            tv_busline_start_info, tv_remark, tv_zzqj, tv_cjzz, tv_cnjz, tv_is_get_off;
    RecyclerView rv_cjzz, rv_cnjz, rv_zpz, rv_zzqj;
    ImageView iv_is_get_off;
    MyAutoCompleteTextView et_stop_name;
    EditText et_remark;
    RelativeLayout lay_stop_name, lay_tip;
    LinearLayout lay_buttons, lay_col;
    private ExpandableTextView expandableTextView;
    // 照片列表
    private ArrayList<Photo> list_cnjz;
    /**
     * Each list holds photos of one photoType: list_zzqj 10, list_cnjz 11, list_zpz 12 and
     * list_cjzz 13. currentPhotoType selects which list a camera or viewer result goes into.
     */
    private ArrayList<Photo> list_cjzz;
    private ArrayList<Photo> list_zpz;
    private ArrayList<Photo> list_zzqj;
    /**
     * Each adapter is built on the same list instance it displays. Code changes the list in place
     * and then calls notifyDataSetChanged instead of replacing the list.
     */
    private BuslineItemPhotoAdapter adapter_zzqj;
    private BuslineItemPhotoAdapter adapter_cnjz;
    private BuslineItemPhotoAdapter adapter_zpz;
    private BuslineItemPhotoAdapter adapter_cjzz;
    /**
     * Registered for the "no_gps_signal" action in onCreate and unregistered in onDestroy.
     */
    NoGpsSignalReceiver mReceiver;
    /**
     * The dialog fields keep the last built instance so that each dialog's own click listeners can
     * dismiss or cancel it.
     */
    private Dialog changeStopTypeDialog;
    private Dialog leaveDialog;
    private Dialog noDataLeaveDialog;
    private Dialog takePhotoDialog;
    private Dialog reTakePhotoDialog;
    private Dialog nearTaskDialog;
    /**
     * Set by NoGpsSignalReceiver and cleared once the dialog has been shown. A broadcast that
     * arrives while the activity is stopped therefore stays pending until the next onStart.
     */
    private boolean shouldShowGPSBreakDialog;

    private InputMethodManager inputManager;

    View view_divide_2, view_divide_3, view_divide_4;

    /**
     * Created at the end of initView. The photo click listeners call it for takePhoto and
     * lookImage, with data maps keyed "path", "UUID", "photoType", "index", "images",
     * "needLocation" and "task".
     */
    private ICameraCtrl iCameraCtrl;

    private AppBarLayout app_bar;
    /**
     * The last offset from onOffsetChanged: 0 when the AppBar is fully expanded, and down to minus
     * the total scroll range when it is fully collapsed.
     */
    private int verticalDistance;
    protected float mTitlePercentage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busline_do_task_copy);
        expandableTextView = (ExpandableTextView) findViewById(R.id.expandableTextView);
        ConApplication.activityList.add(this);
        if (savedInstanceState != null) {
            currentStopType = savedInstanceState.getInt("currentStopType", -1);
            activity_code = savedInstanceState.getInt("activity_code", 0);
            currentSectionId = savedInstanceState.getLong("currentSectionId", 0);
            myId = savedInstanceState.getString("myId");
        } else {
            // restore_flag 1 makes the activity read the BuslineTaskAche that onSaveInstanceState
            // wrote, so a recreated task resumes the same section and stop type.
            int restore_flag = getIntent().getIntExtra("restore_flag", 0);
            if (restore_flag == 1) {
                BuslineTaskAche buslineAche = PrefUtils.getBuslineAche();
                if (buslineAche != null) {
                    myId = buslineAche.myId;
                    currentStopType = buslineAche.currentStopType;
                    currentSectionId = buslineAche.currentSectionId;
                }
            }
        }
        // An empty myId from both the bundle and the cache falls back to the intent extra.
        if (TextUtils.isEmpty(myId)) {
            myId = getIntent().getStringExtra("myId");
        }
        // A value of 0 counts as unset here, so a restored 0 is also replaced by the intent extra.
        if (activity_code == 0) {
            activity_code = getIntent().getIntExtra("activity_code", 0);
        }
        // The cache is cleared as soon as it has been read. It is written again only by
        // onSaveInstanceState, so a normal exit leaves no state to resume.
        PrefUtils.updateBuslineAche(null);
        // initData runs on a worker thread and reports back through the main-thread handler. Those
        // messages are handled only after onCreate returns, by which time initView has bound every
        // view they touch.
        initData();
        initView();
        mReceiver = new NoGpsSignalReceiver();
        registerReceiver(mReceiver, new IntentFilter("no_gps_signal"));
        // Built once here because the back button and back key call show on it directly when
        // currentStopType is 1.
        createNoDataLeaveDialog();
    }

    /**
     * Only warns with a toast when no real-time fix is available. It does not block the flow or
     * change any state.
     */
    private void checkGps() {
        Point location = MLocationManager.getInstance(ConApplication.context).getRealTimeLocation(true);
        if (location == null) {
            CommonToast.showShortToast("当前GPS信号弱，无法获取您的位置信息");
        }
        LogUtil.i("checkGps", "location = " + location + "\n" + "currentStopType = " + currentStopType);
    }

    private void initView() {
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        tv_busline_name = (TextView) findViewById(R.id.tv_busline_name);
        tv_next_stop = (TextView) findViewById(R.id.tv_next_stop);
        tv_is_get_off = (TextView) findViewById(R.id.tv_is_get_off);
        iv_is_get_off = (ImageView) findViewById(R.id.iv_is_get_off);
        scrollview_do_task = (NestedScrollView) findViewById(R.id.scrollview_do_task);
        tv_busline_start = (TextView) findViewById(R.id.tv_busline_start);
        tv_busline_end = (TextView) findViewById(R.id.tv_busline_end);
        tv_busline_start_info = (TextView) findViewById(R.id.tv_busline_start_info);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_zzqj = (TextView) findViewById(R.id.tv_zzqj);
        tv_cjzz = (TextView) findViewById(R.id.tv_cjzz);
        tv_cnjz = (TextView) findViewById(R.id.tv_cnjz);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_continue = (Button) findViewById(R.id.bt_continue);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        lay_bus_info = (RelativeLayout) findViewById(R.id.lay_bus_info);
        tv_line_name = (TextView) findViewById(R.id.tv_line_name);
        bt_up_error = (Button) findViewById(R.id.bt_up_error);
        lay_stops = (LinearLayout) findViewById(R.id.lay_stops);
        lay_stop_name = (RelativeLayout) findViewById(R.id.lay_stop_name);
        lay_buttons = (LinearLayout) findViewById(R.id.lay_buttons);
        ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
        lay_tip = (RelativeLayout) findViewById(R.id.lay_tip);
        lay_col = (LinearLayout) findViewById(R.id.lay_col);
        et_remark = (EditText) findViewById(R.id.et_remark);
        // Strips emoji from the remark as the user types. setText fires this watcher again, and
        // the loop ends once the text comes back from the filter unchanged. The cursor is then
        // moved to the end, because setText would otherwise reset it.
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                String filterStr = EmojiFilter.stringFilter(str.toString(), 1);
                if (!str.equals(filterStr)) {
                    et_remark.setText(filterStr);
                    int len = filterStr.length();
                    et_remark.setSelection(len);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_stop_name = (MyAutoCompleteTextView) findViewById(R.id.et_stop_name);
        et_stop_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当点击模糊匹配列表时，强制收回键盘
                hideWindowSoftInput();
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_stop_help = (ImageView) findViewById(R.id.iv_stop_help);
        iv_stop_type = (ImageView) findViewById(R.id.iv_stop_type);
        view_divide_2 = findViewById(R.id.view_divide_2);
        view_divide_3 = findViewById(R.id.view_divide_3);
        view_divide_4 = findViewById(R.id.view_divide_4);

        rv_zzqj = (RecyclerView) findViewById(R.id.rv_zzqj);
        rv_cnjz = (RecyclerView) findViewById(R.id.rv_cnjz);
        rv_zpz = (RecyclerView) findViewById(R.id.rv_zpz);
        rv_cjzz = (RecyclerView) findViewById(R.id.rv_cjzz);

        // All four photo grids use four columns in a vertical layout.
        rv_zzqj.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));
        rv_cnjz.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));
        rv_zpz.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));
        rv_cjzz.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false));
        list_zzqj = new ArrayList<>();
        list_cnjz = new ArrayList<>();
        list_zpz = new ArrayList<>();
        list_cjzz = new ArrayList<>();

        adapter_zzqj = new BuslineItemPhotoAdapter(list_zzqj, 2, this, true);
        adapter_cnjz = new BuslineItemPhotoAdapter(list_cnjz, 1, this, true);
        adapter_zpz = new BuslineItemPhotoAdapter(list_zpz, 2, this, true);
        adapter_cjzz = new BuslineItemPhotoAdapter(list_cjzz, 2, this, true);
        // The index equals the list size only for the trailing add tile. With two photos, index 0
        // or 1 opens the viewer on list_zzqj and index 2 opens the camera. The viewer gets the
        // whole list, and on resultCode 1112 onActivityResult replaces the list with what the
        // viewer returns.
        adapter_zzqj.setItemPhotoClickListener(new BuslineItemPhotoAdapter.OnItemPhotoClickListener() {
            @Override
            public void OnItemPhotoClick(int position, int index) {
                if (index < list_zzqj.size()) {// 查看照片
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("index", index);
                    data.put("images", list_zzqj);
                    data.put("photoType", 10);
                    data.put("needLocation", true);
                    data.put("task", busline);
                    iCameraCtrl.lookImage(data);
                } else {// 拍照
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("path", CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo()));
                    // New shots pass -1 as the UUID. showRetakePhotoDialog passes the UUID of the
                    // photo being replaced instead.
                    data.put("UUID", -1);
                    data.put("photoType", 10);
                    iCameraCtrl.takePhoto(data);
                }
                // Set on every tap, so onTakePhotoResult and onActivityResult file the next result
                // into list_zzqj.
                currentPhotoType = 10;
            }
        });
        // Same flow as the list_zzqj grid, but for photoType 11 and list_cnjz.
        adapter_cnjz.setItemPhotoClickListener(new BuslineItemPhotoAdapter.OnItemPhotoClickListener() {
            @Override
            public void OnItemPhotoClick(int position, int index) {
                if (index < list_cnjz.size()) {// 查看照片
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("index", index);
                    data.put("images", list_cnjz);
                    data.put("photoType", 11);
                    data.put("needLocation", true);
                    data.put("task", busline);
                    iCameraCtrl.lookImage(data);
                } else {// 拍照
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("path", CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo()));
                    data.put("UUID", -1);
                    data.put("photoType", 11);
                    iCameraCtrl.takePhoto(data);
                }
                currentPhotoType = 11;
            }
        });
        // Same flow for photoType 12 and list_zpz. This is the only grid shown while
        // currentStopType is 1.
        adapter_zpz.setItemPhotoClickListener(new BuslineItemPhotoAdapter.OnItemPhotoClickListener() {
            @Override
            public void OnItemPhotoClick(int position, int index) {
                if (index < list_zpz.size()) {// 查看照片
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("index", index);
                    data.put("images", list_zpz);
                    data.put("photoType", 12);
                    data.put("needLocation", true);
                    data.put("task", busline);
                    iCameraCtrl.lookImage(data);
                } else {// 拍照
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("path", CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo()));
                    data.put("UUID", -1);
                    data.put("photoType", 12);
                    // CameraConst.NoFocusTake is a static flag. It is set only around this
                    // takePhoto call at a via stop (type 1) and reset right after, so it affects
                    // only what the camera control reads during that call.
                    if (currentStopType == 1) {
                        CameraConst.NoFocusTake = true;
                    }
                    iCameraCtrl.takePhoto(data);
                    CameraConst.NoFocusTake = false;
                }
                currentPhotoType = 12;
            }
        });
        // Same flow for photoType 13 and list_cjzz. onTakePhotoResult also reports the position of
        // these photos unless the stop type is 2.
        adapter_cjzz.setItemPhotoClickListener(new BuslineItemPhotoAdapter.OnItemPhotoClickListener() {
            @Override
            public void OnItemPhotoClick(int position, int index) {
                if (index < list_cjzz.size()) {// 查看照片
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("index", index);
                    data.put("images", list_cjzz);
                    data.put("photoType", 13);
                    data.put("needLocation", true);
                    data.put("task", busline);
                    iCameraCtrl.lookImage(data);
                } else {// 拍照
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("path", CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo()));
                    data.put("UUID", -1);
                    data.put("photoType", 13);
                    iCameraCtrl.takePhoto(data);
                }
                currentPhotoType = 13;
            }
        });
        rv_zzqj.setAdapter(adapter_zzqj);
        rv_cnjz.setAdapter(adapter_cnjz);
        rv_zpz.setAdapter(adapter_zpz);
        rv_cjzz.setAdapter(adapter_cjzz);

        iCameraCtrl = new BuslineDoCameraCtrl(this, new WaterParams());

        bt_save.setOnClickListener(this);
        tv_is_get_off.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        bt_up_error.setOnClickListener(this);
        bt_continue.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        lay_col.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        iv_stop_help.setOnClickListener(this);

        // Delayed by 300 ms, giving the worker in initData time to settle currentStopType before
        // the hint is chosen. Type 0 also runs checkGps. adapterLayout sets the hint again
        // whenever the layout changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String hint = "上车站名";
                if (currentStopType == 1) {
                    hint = "途径站名";
                } else if (currentStopType == 2) {
                    hint = "下车站名";
                } else if (currentStopType == 0) {
                    checkGps();
                }
                et_stop_name.setHint(hint);
            }
        }, 300);

        // 设置AppBar的偏移量监听器
        app_bar.addOnOffsetChangedListener(this);
    }

    /**
     * Sets every form widget's visibility from currentStopType. -1 shows only the start buttons.
     * -2 shows only the buttons with bt_continue relabelled, and hides all grids. 0 and 2 show the
     * full form with four grids. 1 shows only the list_zpz grid and the get-off toggle.
     */
    private void adapterLayout() {
        // Runs first on every relayout, so the error-report button follows stopList after each
        // save, load or removal.
        setUpErrorBt();
        if (currentStopType == -1) {
            // 未启程
            lay_buttons.setVisibility(View.VISIBLE);
            et_stop_name.setVisibility(View.GONE);
            lay_col.setVisibility(View.GONE);
            tv_remark.setVisibility(View.GONE);
            et_remark.setVisibility(View.GONE);
            bt_save.setVisibility(View.GONE);
            iv_stop_help.setVisibility(View.GONE);
        } else if (currentStopType == -2) {
            // 本线路收集完成
            lay_buttons.setVisibility(View.VISIBLE);
            et_stop_name.setVisibility(View.GONE);
            iv_stop_help.setVisibility(View.GONE);
            lay_col.setVisibility(View.GONE);
            tv_remark.setVisibility(View.GONE);
            et_remark.setVisibility(View.GONE);
            bt_save.setVisibility(View.GONE);
            lay_stop_name.setVisibility(View.GONE);
            bt_continue.setText("保存并结束");
            if (rv_zzqj.getVisibility() == View.VISIBLE)
                rv_zzqj.setVisibility(View.GONE);
            if (rv_cnjz.getVisibility() == View.VISIBLE)
                rv_cnjz.setVisibility(View.GONE);
            if (rv_cjzz.getVisibility() == View.VISIBLE)
                rv_cjzz.setVisibility(View.GONE);
            if (rv_zpz.getVisibility() == View.VISIBLE)
                rv_zpz.setVisibility(View.GONE);
        } else {
            // 已经启程，收集数据
            lay_buttons.setVisibility(View.GONE);
            et_stop_name.setVisibility(View.VISIBLE);
            lay_col.setVisibility(View.VISIBLE);
            tv_remark.setVisibility(View.VISIBLE);
            et_remark.setVisibility(View.VISIBLE);
            bt_save.setVisibility(View.VISIBLE);
            lay_stop_name.setVisibility(View.VISIBLE);
            // Boarding (0) and alighting (2) use the same form. Only the button text, the stop
            // icon, the help icon and the get-off toggle differ between them.
            if (currentStopType == 0 || currentStopType == 2) {
                if (currentStopType == 0) {
                    bt_save.setText("启程");
                    iv_stop_type.setImageResource(R.drawable.stop_type_green);
                    iv_stop_help.setVisibility(View.VISIBLE);
                } else {
                    iv_stop_help.setVisibility(View.GONE);
                }
                tv_is_get_off.setVisibility(View.GONE);
                iv_is_get_off.setVisibility(View.GONE);

                if (currentStopType == 2) {
                    bt_save.setText("保存");
                    iv_stop_type.setImageResource(R.drawable.stop_type_red);
                    tv_is_get_off.setVisibility(View.VISIBLE);
                    iv_is_get_off.setVisibility(View.VISIBLE);
                    tv_is_get_off.setText("本站不下车");
                }

                // The boarding hint is set first and then overridden for type 2, so type 0 keeps
                // it.
                et_stop_name.setHint("上车站名");
                if (currentStopType == 2) {
                    et_stop_name.setHint("下车站名");
                }
                tv_zzqj.setVisibility(View.VISIBLE);
                tv_cjzz.setVisibility(View.VISIBLE);
                tv_cnjz.setVisibility(View.VISIBLE);
                view_divide_2.setVisibility(View.VISIBLE);
                view_divide_3.setVisibility(View.VISIBLE);
                view_divide_4.setVisibility(View.VISIBLE);
                if (rv_zzqj.getVisibility() == View.GONE)
                    rv_zzqj.setVisibility(View.VISIBLE);
                if (rv_cnjz.getVisibility() == View.GONE)
                    rv_cnjz.setVisibility(View.VISIBLE);
                if (rv_cjzz.getVisibility() == View.GONE)
                    rv_cjzz.setVisibility(View.VISIBLE);
                if (rv_zpz.getVisibility() == View.GONE)
                    rv_zpz.setVisibility(View.VISIBLE);
            } else {
                iv_stop_help.setVisibility(View.GONE);
                bt_save.setText("保存");
                iv_stop_type.setImageResource(R.drawable.stop_type_blue);
                et_stop_name.setHint("途经站名");
                tv_is_get_off.setVisibility(View.VISIBLE);
                iv_is_get_off.setVisibility(View.VISIBLE);
                tv_is_get_off.setText("我要下车");

                // At a via stop only the list_zpz grid stays visible. The other three grids are
                // hidden together and shown together, so checking rv_cnjz alone is enough to know
                // their state.
                tv_zzqj.setVisibility(View.GONE);
                tv_cjzz.setVisibility(View.GONE);
                tv_cnjz.setVisibility(View.GONE);

                // Plays the lay_col animation, hides lay_col when it ends, then shows it again
                // after 200 ms.
                Animation go_lay_save_animal = AnimationUtils.loadAnimation(ConApplication.context, R.anim.busline_do_task_lay_save);
                lay_col.startAnimation(go_lay_save_animal);
                go_lay_save_animal.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lay_col.setVisibility(View.GONE);
                        lay_col.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lay_col.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                view_divide_2.setVisibility(View.GONE);
                view_divide_3.setVisibility(View.GONE);
                view_divide_4.setVisibility(View.GONE);

                if (rv_cnjz.getVisibility() == View.VISIBLE) {
                    rv_zzqj.setVisibility(View.GONE);
                    rv_cnjz.setVisibility(View.GONE);
                    rv_cjzz.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setUpErrorBt() {
        // 已有站点时隐藏异常上报按钮
        if (stopList != null && stopList.size() > 0) {
            bt_up_error.setVisibility(View.GONE);
        } else {
            bt_up_error.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Everything here runs on the ExecutorsWork pool. The UI is touched only through
        // runOnUiThread and the handler messages.
        ExecutorsWork.pool.execute(new Runnable() {

            @Override
            public void run() {
                // Available storage is divided by 1024 twice and compared with 500. Below that
                // threshold only a warning dialog appears, and loading continues.
                if (PublicUtil.getAvailableStorage() / 1024f / 1024f < 500) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialog.createNotifation(BuslineDoTaskActivityCopy.this, "手机可用容量低于500MB，建议清理空间之后再做任务", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
                busline = DBManager.getInstance(ConApplication.context).getBuslineByMyId(myId);
                // With no busline stored for myId, the activity finishes and no handler message is
                // sent.
                if (busline == null) {
                    finish();
                    return;
                }
                // Sent before the stops are queried so the header can be filled while the stop
                // query runs.
                HandlerUtils.sengMsgToHandler(handler, TAG_GET_BUSLINE_SUCCESS);
                List<Stop> results = DBManager.getInstance(ConApplication.context).queryStopsByMyId(ConApplication.getUserInfo().getUserName(), busline.myId);
                // With no saved stops, the task opens ready to record a boarding stop.
                if (results.size() == 0) {
                    currentStopType = 0;
                } else {
                    List<Stop> ss = null;
                    // Pruning walks every saved stop outside the current section. A boarding stop
                    // (type 1000) whose section holds exactly one stop goes into ss. Example:
                    // section A holds only a boarding stop and section B holds a boarding, a via
                    // and an alighting stop, so A's stop is removed and B's three stay. Only the
                    // displayed list is pruned, not the database.
                    for (Stop s : results) {
                        if (s.sectionId == currentSectionId) {
                            // 跳过当前正在做的一段
                            continue;
                        }
                        if (s.stopType == 1000) {
                            if (DBManager.getInstance(ConApplication.context).queryStopsBySectionId(ConApplication.getUserInfo().getUserName(), s.buslineId, s.sectionId + "", s.myId).size() == 1) {
                                // 舍去掉只有一个上车站的段
                                if (ss == null) {
                                    ss = new ArrayList<>();
                                }
                                ss.add(s);
                            }
                        }
                    }
                    if (ss != null) {
                        results.removeAll(ss);
                        // If pruning removed every stop, the task again starts at boarding.
                        // Otherwise currentStopType keeps its restored value, which is -1 when
                        // nothing was restored.
                        if (results.size() == 0) {
                            currentStopType = 0;
                        }
                    }
                }
                // stopList is replaced on the worker thread. TAG_GET_STOP_SUCCESS then reruns
                // adapterLayout and redraws every row on the main thread.
                stopList.clear();
                stopList.addAll(results);
                HandlerUtils.sengMsgToHandler(handler, TAG_GET_STOP_SUCCESS);
            }

        });
    }


    @Override
    public void onClick(View v) {
        // The first switch handles the form actions. The help icons fall into its default branch,
        // where they are not StopItemViews, and are handled by the second switch.
        switch (v.getId()) {
            case R.id.bt_save:
                saveStop();
                break;
            case R.id.tv_is_get_off:
                // Toggles between via (1) and alighting (2). changeStopType discards the current
                // edits, so any entered data triggers a confirmation first.
                if (isNeedShowDialog()) {
                    showChangeDialog();
                } else {
                    changeStopType(currentStopType == 1 ? 2 : 1);
                }

                break;
            case R.id.bt_continue:
                // -2 means the segment has just ended, so finishing first checks for nearby tasks.
                // From -1 this starts a new segment at boarding.
                if (currentStopType == -2) {
                    // 验证本段路程结束处附近有无新任务
                    queryNearTaskByXY();
                } else {
                    currentStopType = 0;
                    adapterLayout();
                    updateStopListView();
                }
                break;
            // Reporting an error hands the task to BuslineErrorActivity and closes this screen
            // without keeping resume state.
            case R.id.bt_up_error:
                Intent it_bus_error = new Intent(this, BuslineErrorActivity.class);
                it_bus_error.putExtra("myId", busline.myId);
                it_bus_error.putExtra("lastActivity", "BusDoTaskActivity");
                startActivity(it_bus_error);
                PrefUtils.updateBuslineAche(null);
                finish();
                break;
            case R.id.btn_submit:
                PrefUtils.updateBuslineAche(null);
                submit();
                break;
            // checkIsNeedShowDialog shows its own leave dialog when there are unsaved edits.
            // Otherwise a via stop asks for confirmation, and every other state leaves at once.
            case R.id.iv_back:
                if (checkIsNeedShowDialog())
                    return;
                if (currentStopType == 1) {
                    noDataLeaveDialog.show();
                } else {
                    back();
                }
                break;
            default:
                // Each stop row carries its Stop as the view tag. The detail screen is started
                // with request code 10, and onActivityResult handles its reply by resultCode
                // 31002.
                if (v instanceof StopItemView) {
                    Stop data = (Stop) v.getTag();
                    Intent it = new Intent(this, BuslineStopInfoActivityCopy.class);
                    it.putExtra("stopId", data.stopId);
                    it.putExtra("lineName", busline.buslineName);
                    it.putExtra("currentSectionId", currentSectionId);
                    startActivityForResult(it, 10);
                }
                break;
        }
        switch (v.getId()) {
            case R.id.iv_help: {
                Intent it = new Intent(this, H5ContainerActivity.class);
                it.putExtra("h5url", Const.H5_URL.H5_XSGL_GJPP_GJGF_PAGE_1);
                startActivity(it);
            }
            break;
            case R.id.iv_stop_help: {
                Intent it = new Intent(this, H5ContainerActivity.class);
                it.putExtra("h5url", Const.H5_URL.H5_XSGL_GJPP_GJGF_PAGE_3);
                startActivity(it);
            }
            break;
        }
    }

    /**
     * 验证本段路程结束处附近有无新任务
     */
    private void queryNearTaskByXY() {
        // The query uses the last saved stop's coordinates. With no stops, or no stored latitude,
        // there is nothing to query, so the task simply closes.
        if (stopList.size() == 0) {
            PrefUtils.updateBuslineAche(null);
            finish();
            return;
        }
        Stop lastStop = stopList.get(stopList.size() - 1);
        if (TextUtils.isEmpty(lastStop.positionY)) {
            PrefUtils.updateBuslineAche(null);
            finish();
            return;
        }
        // Every path of the request ends in finish. Only a success that reports nearby lines or
        // stations keeps the activity open, showing the dialog first.
        showProgressDialog();

        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("pointX", lastStop.positionX);
        params.put("pointY", lastStop.positionY);
        MainRequestManager.queryTaskCountByXY(params, new RequestCallBack<ResponseNearTaskCount>() {
            @Override
            public void successCallBack(ResponseNearTaskCount result) {
                dissmissProgressDialog();
                // Only status "1" counts as success. Any other status shows the server message and
                // closes.
                if (result.status.equals("1")) {
                    if (result.data.lineCount > 0 || result.data.stationCount > 0) {
                        showNearTaskCountDialog(result.data);
                    } else {
                        PrefUtils.updateBuslineAche(null);
                        finish();
                    }
                } else {
                    CommonToast.showShortToast(result.message);
                    PrefUtils.updateBuslineAche(null);
                    finish();
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                dissmissProgressDialog();
                CommonToast.showShortToast(error.msg);
                PrefUtils.updateBuslineAche(null);
                finish();
            }
        });
    }

    /**
     * Both buttons close the task. The first also opens NearTaskActivity with the last stop's
     * coordinates, which parse as doubles because saveStop2DB stored them as double-to-string
     * values.
     */
    private void showNearTaskCountDialog(NearTaskCount data) {
        nearTaskDialog = CustomDialog.createCustomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    nearTaskDialog.cancel();
                }
                UmengUtil.onEvent(ConApplication.getContext(), "Busline_NearTask_Cell");
                Stop lastStop = stopList.get(stopList.size() - 1);
                Intent it = new Intent(BuslineDoTaskActivityCopy.this, NearTaskActivity.class);
                it.putExtra("x", Double.parseDouble(lastStop.positionX));
                it.putExtra("y", Double.parseDouble(lastStop.positionY));
                startActivity(it);
                if (!isFinishing()) {
                    nearTaskDialog.cancel();
                }
                PrefUtils.updateBuslineAche(null);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    nearTaskDialog.cancel();
                }
                PrefUtils.updateBuslineAche(null);
                finish();
            }
        }, data);

    }

    /**
     * Marks the line with status 1 on the worker pool. TAG_SUBMIT_STOP_SUCCESS then broadcasts
     * "StartUpLoadTask" and closes the screen. saveStop2DB sets the status back to 0 when another
     * stop is added.
     */
    private void submit() {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, 1);
                HandlerUtils.sengMsgToHandler(handler, TAG_SUBMIT_STOP_SUCCESS);
            }
        });
    }

    private void showChangeDialog() {
        // The prompt names the state being switched to, which is computed from the current type
        // the same way changeStopType's argument is.
        changeStopTypeDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, currentStopType == 1 ? "本段路程还未完成，切换至下车站会删除您已编辑内容" : "本段路程还未完成，切换至途经站会删除您已编辑内容", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    changeStopTypeDialog.dismiss();
                }
                changeStopType(currentStopType == 1 ? 2 : 1);
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    changeStopTypeDialog.dismiss();
                }
            }
        }, "取消", false, null);
        if (!isFinishing())
            changeStopTypeDialog.show();
    }

    /**
     * Order matters: the type is set before clearStopData and adapterLayout so the form matches
     * the new type. Only a switch to alighting asks for an interior photo and reports a position.
     */
    private void changeStopType(int targetType) {
        currentStopType = targetType;
        clearStopData();
        adapterLayout();
        if (currentStopType == 2) {
            showTakePhotoDialog();
            // 获取定位
            location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
            if (location == null) {
                return;
            }
            // stationName is always empty here, because clearStopData has just cleared
            // et_stop_name. requestDataTrans also drops the report if the latitude is not above
            // 15.
            requestDataTrans("2", et_stop_name.getText().toString(), String.valueOf(location.getTime()), String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
        }
    }

    private void showTakePhotoDialog() {
        // Confirming opens the camera with photoType 11 and runs checkGps to warn about a weak
        // signal. Cancelling only closes the prompt.
        takePhotoDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "下车前请拍摄一张公交车内景照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    takePhotoDialog.dismiss();
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("path", CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo()));
                data.put("UUID", -1);
                data.put("photoType", 11);
                iCameraCtrl.takePhoto(data);
                checkGps();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    takePhotoDialog.dismiss();
                }
            }
        }, "取消", false, null);
        if (!isFinishing())
            takePhotoDialog.show();
    }

    /**
     * Builds the header info line in the order time range, interval, line type, then price.
     * Example: a known start and end time, interval "10", buslineType "0" and a user who is not a
     * bus fan with price "2" gives "<start> ~ <end> • 10分钟/趟 • 区间 • 约2元".
     */
    private void fillViewData() {
        tv_busline_name.setText(busline.buslineName);
        tv_line_name.setText(busline.buslineName);
        if (TextUtils.isEmpty(busline.nextStopName)) {
            tv_next_stop.setVisibility(View.GONE);
        } else {
            tv_next_stop.setVisibility(View.VISIBLE);
            tv_next_stop.setText(busline.nextStopName + "方向");
        }
        tv_busline_start.setText(busline.startStopName);
        tv_busline_end.setText(busline.endStopName);

        StringBuilder infoStr = new StringBuilder();

        String starttime = StringUtils.formatTime(busline.startStopTime);
        String endtime = StringUtils.formatTime(busline.endStopTime);

        // The literal text "null" is treated as a missing start time. The end time is checked only
        // for emptiness.
        boolean isNullTime = (TextUtils.isEmpty(starttime) || starttime.equals("null") || TextUtils.isEmpty(endtime));

        if (!isNullTime) {
            infoStr.append(starttime);
            infoStr.append(" ~ ");
            infoStr.append(StringUtils.formatTime(endtime));
        }

        if (infoStr.length() > 0) {
            infoStr.append(" • ");
        }
        // 添加发车间隔信息
        if (!TextUtils.isEmpty(busline.intervalTime)) {
            infoStr.append(busline.intervalTime);   // 发车间隔
            infoStr.append("分钟/趟");
            infoStr.append(" • ");
        }
        // 添加线路类型信息
        if (TextUtils.isEmpty(busline.buslineType)) {
            infoStr.append("");
        } else if (busline.buslineType.equals("0")) {
            infoStr.append("区间");
        } else {
            infoStr.append("全程");
        }

        /* 票价 */
        if (!ConApplication.getUserInfo().isBusFans()) {
            String predictPrice = busline.predictPrice;
            infoStr.append(" • ");
            infoStr.append("约");
            infoStr.append(predictPrice);
            infoStr.append("元");
        }

        tv_busline_start_info.setText(infoStr.toString());

        // An empty or literal "null" dispatch reason hides the tip area completely.
        boolean isNullRema = (TextUtils.isEmpty(busline.dispatchReason) || busline.dispatchReason.equals("null"));

        if (isNullRema) {
            lay_tip.setVisibility(View.GONE);
        } else {
            // The reason is wrapped in CDATA and font markup, passed through Html.fromHtml, and
            // the text between the content and the last "</font>" is kept. If either marker is
            // missing, substring throws and the catch shows the raw reason instead.
            try {
                String content = busline.dispatchReason;
                String html = "<![CDATA[<font>" + content + "</font>]]>";
                String value = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    value = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    value = Html.fromHtml(html).toString();
                }
                int startPos = value.indexOf(content);
                int endPos = value.lastIndexOf("</font>");

                String SubString = value.substring(startPos, endPos);
                expandableTextView.setText("特别注意：" + SubString);
            } catch (Exception e) {
                expandableTextView.setText("特别注意：" + busline.dispatchReason);
                e.printStackTrace();
            }

        }
    }

    /**
     * Decides whether switching between via and alighting needs confirmation. The three grids that
     * exist only at alighting count only at type 2, because at type 1 they are hidden. The remark
     * is trimmed but the stop name is not.
     */
    private boolean isNeedShowDialog() {
        if (!TextUtils.isEmpty(et_stop_name.getText().toString())) {
            return true;
        }
        if (!TextUtils.isEmpty(et_remark.getText().toString().trim())) {
            return true;
        }
        if (list_zpz.size() > 0) {
            return true;
        }
        if (currentStopType == 2) {
            if (list_zzqj.size() > 0) {
                return true;
            }
            if (list_cjzz.size() > 0) {
                return true;
            }
            if (list_cnjz.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates what the current stop type requires, then gathers its photos. bt_save is visible
     * only for types 0, 1 and 2, which are exactly the branches that build the photo list.
     */
    private void saveStop() {
        List<Photo> photos = null;
        if (currentStopType == 0 || currentStopType == 2) {
            if (list_zzqj.size() < 1) {
                CommonToast.showShortToast("请拍摄至少一张站桩全景照");
                return;
            }
            if (list_cnjz.size() < 1) {
                CommonToast.showShortToast("请拍摄内景照");
                return;
            }
            // 保存 站点
            if (!BuslinePublicUtil.checkStopNameValid(et_stop_name.getText().toString())) {
                CommonToast.showShortToast("站点名称录入异常，请输入正确站点名称");
                return;
            }
            // The order of the photo lists matters. saveStop2DB takes the first located photo as
            // the stop position, so a located list_zzqj photo wins over the other types.
            photos = new ArrayList<>();
            photos.addAll(list_zzqj);
            photos.addAll(list_zpz);
            photos.addAll(list_cjzz);
            photos.addAll(list_cnjz);

        } else if (currentStopType == 1) {
            if (list_zpz.size() < 1) {
                CommonToast.showShortToast("请拍摄至少一张站桩照");
                return;
            }
            if (!BuslinePublicUtil.checkStopNameValid(et_stop_name.getText().toString())) {
                CommonToast.showShortToast("站点名称录入异常，请输入正确站点名称");
                return;
            }
            photos = new ArrayList<>();
            photos.addAll(list_zpz);
        }
        saveStop2DB(photos);
    }

    /**
     * Runs on the main thread up to the position check, then writes the section, the stop and its
     * photos on the worker pool. The result is reported as TAG_SAVE_STOP_SUCCESS or
     * TAG_SAVE_STOP_FAILD.
     */
    private void saveStop2DB(final List<Photo> photos) {
        final String stopname = et_stop_name.getText().toString();
        final String remark = et_remark.getText().toString();
        stopX = 0;
        stopY = 0;
        for (Photo ph : photos) {
            // Example: photos [list_zzqj with y 0, list_zpz with y 31.2] skip the first and take
            // the second's x, y and time. A type-11 photo is never used, even when it has a fix.
            if (ph.y > 15 && ph.photoType != 11) {// 内景照不作为站点定位
                stopX = ph.x;
                stopY = ph.y;
                startTime = ph.time;
                break;
            }
        }

        // Boarding and alighting stops need a located photo. A via stop can be saved with position
        // 0,0.
        if ((currentStopType == 0 || (currentStopType == 2)) && stopY < 15) {
            CommonToast.showShortToast("至少存在一张定位成功的照片");
            return;
        }
        showProgressDialog();
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                // Only a boarding stop opens a new section, and its id is stamped on this stop and
                // on every following stop of the segment.
                if (currentStopType == 0) {
                    currentSectionId = DBManager.getInstance(getApplicationContext()).addSection(ConApplication.getUserInfo().getUserName(), busline.buslineId + "", busline.myId, stopname);
                }
                Stop stop = new Stop();
                stop.sectionId = currentSectionId;
                stop.buslineId = busline.buslineId;
                stop.myId = busline.myId;
                stop.positionX = stopX + "";
                stop.positionY = stopY + "";
                stop.username = ConApplication.getUserInfo().getUserName();
                stop.stopName = stopname;
                stop.remark = remark;
                stop.stopTime = startTime;
                stop.stopType = currentStopType + 1000; // 1000/1001/1002
                // 添加
                long stopId = DBManager.getInstance(getApplicationContext()).addStop(ConApplication.getUserInfo().getUserName(), stop, currentStopType + 1000);
                // addStop returns the new row id. Any value below 1 counts as failure, and no
                // photos are written for it.
                stop.stopId = (int) stopId;
                if (stopId < 1) {
                    HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_STOP_FAILD);
                    return;
                }
                // 添加照片
                PhotoDB pdb = new PhotoDB(getApplicationContext());
                // Photos are linked to the stop by its id as a string and to the task by myId. If
                // this step fails, failure is reported even though the stop row already exists.
                boolean add = pdb.savePhotoList(photos, stopId + "", busline.myId);
                if (!add) {
                    HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_STOP_FAILD);
                    return;
                }

                // Appended before the success message because addStopListView draws the last
                // element of stopList.
                stopList.add(stop);

                // Adding a stop moves a submitted line (status 1) back to status 0 in memory and
                // in the database.
                if (busline.task_status != 0) {
                    DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, 0);
                    busline.task_status = 0;
                }

                CollectionDataPublicUtil.deleteBuslineZipFile(busline);

                // 更新本段里程
                double mileage = LocationUtils.getInstance().getColMileage(CollectionDataPublicUtil.getBuslineTaskPath(busline) + File.separator);
                DBManager.getInstance(ConApplication.context).updateSectionMileage(busline.myId, mileage);
                HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_STOP_SUCCESS);
            }
        });
    }

    /**
     * Calling setText("") on et_remark fires its emoji watcher, which leaves the empty text
     * unchanged.
     */
    private void clearStopData() {
        // 清空当前站点的编辑内容
        list_cjzz.clear();
        list_cnjz.clear();
        list_zpz.clear();
        list_zzqj.clear();
        adapter_cjzz.notifyDataSetChanged();
        adapter_cnjz.notifyDataSetChanged();
        adapter_zpz.notifyDataSetChanged();
        adapter_zzqj.notifyDataSetChanged();
        et_remark.setText("");
        et_stop_name.setText("");
    }

    /**
     * Rebuilds every row from stopList, then scrolls 450 ms later. Example: 3 rows of height 120
     * scroll to 120*2+200 = 440, while a via stop scrolls to the bottom instead.
     */
    private void updateStopListView() {
        lay_stops.removeAllViews();
        StopItemView si = null;
        for (Stop s : stopList) {
            si = new StopItemView(this, s, busline.buslineName);
            lay_stops.addView(si);
        }
        if (si != null) {
            final int height = si.getCurrentHeight();// 取出任意一个view的高度
            scrollview_do_task.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentStopType == 1) { // 途径站，始终显示在底部
                        scrollview_do_task.fullScroll(View.FOCUS_DOWN);
                    } else {
                        scrollview_do_task.smoothScrollTo(0, height * (stopList.size() - 1) + 200);
                    }
                }
            }, 450);
        }
    }

    /**
     * Appends only the newest stop, which keeps lay_stops children aligned with stopList after a
     * save. It needs at least one element in stopList.
     */
    private void addStopListView() {
        StopItemView si = new StopItemView(this, stopList.get(stopList.size() - 1), busline.buslineName);
        lay_stops.addView(si);

        final int height = si.getCurrentHeight();// 取出任意一个view的高度

        scrollview_do_task.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentStopType == 1) { // 途径站，始终显示在底部
                    scrollview_do_task.fullScroll(View.FOCUS_DOWN);
                } else {
                    scrollview_do_task.smoothScrollTo(0, height * (stopList.size() - 1) + 200);
                }
            }
        }, 450);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode rather than requestCode. Any code not listed goes to
        // TakePhotoActivity.
        switch (resultCode) {
            case 31002: {// 从详情返回数据
                // The detail screen returns the edited stop id, plus firstStopId when a second row
                // also needs refreshing. An id of 0 is skipped for the second row.
                int stopID = data.getIntExtra("stopId", 0);
                int firstStopID = data.getIntExtra("firstStopId", 0);
                updateListItem(stopID);
                if (firstStopID > 0) {
                    updateListItem(firstStopID);
                }
                break;
            }

            case 1112:
                // The viewer returns the whole, possibly reduced, image list. It replaces the list
                // selected by currentPhotoType, which the last grid tap set.
                ArrayList<Photo> tmp = (ArrayList<Photo>) data.getSerializableExtra("images");
                switch (currentPhotoType) {
                    case 10:
                        list_zzqj.clear();
                        list_zzqj.addAll(tmp);
                        adapter_zzqj.notifyDataSetChanged();
                        break;
                    case 11:
                        list_cnjz.clear();
                        list_cnjz.addAll(tmp);
                        adapter_cnjz.notifyDataSetChanged();
                        break;
                    case 12:
                        list_zpz.clear();
                        list_zpz.addAll(tmp);
                        adapter_zpz.notifyDataSetChanged();
                        break;
                    case 13:
                        list_cjzz.clear();
                        list_cjzz.addAll(tmp);
                        adapter_cjzz.notifyDataSetChanged();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reloads one stop from the database by username and stopId. A missing row means the stop was
     * deleted, so its row and its list entry are removed at the same index.
     */
    private void updateListItem(int stopID) {
        // 获取最新的数据
        StopConditionDto condition = new StopConditionDto();
        condition.setUsername(ConApplication.getUserInfo().getUserName());
        condition.setStopId(stopID);
        Stop stop = DBManager.getInstance(ConApplication.context).getStopByStopCondition(condition);
        if (stop == null) {
            if (this.stopList != null) {
                int c = getCurrentItem(stopID);
                if (c > -1) {
                    lay_stops.removeViewAt(c);
                    this.stopList.remove(c);
                }
                // Removing the last stop resets the task to boarding and scrolls back to the top,
                // as if nothing had been saved.
                if (this.stopList.size() == 0) {
                    // 清除所有站点，恢复到未保存的状态,相当于currentStopTYpe = 0;
                    currentStopType = 0;
                    adapterLayout();
                    toScrollTop();
                }
            }
        } else {
            // A stop that still exists only has its row text refreshed from the reloaded data.
            int c = getCurrentItem(stopID);
            if (c > -1) {
                View v = lay_stops.getChildAt(c);
                StopItemView item = (StopItemView) v;
                item.setTv_stop_name(stop);
            }
        }
    }

    private void toScrollTop() {
        scrollview_do_task.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview_do_task.smoothScrollTo(0, 0);
            }
        }, 300);
    }

    /**
     * Returns the position of the first stop with this id, or -1 when none matches.
     */
    private int getCurrentItem(int stopID) {
        int p = -1;
        for (Stop s : stopList) {
            if (s.stopId == stopID) {
                p = stopList.indexOf(s);
                break;
            }
        }
        return p;
    }

    /**
     * Switches trace recording on or off through whichever location backend
     * LocationUtils.isNewLocation selects. Recording starts after a boarding stop is saved and
     * stops after an alighting stop.
     */
    private void mySetRecord(boolean isRecord) {
        if (LocationUtils.isNewLocation) {
            LocationUtils.getInstance().setRecord(isRecord, "DoTaskActivity2 -> pressKeyBack() -> LocationAIDL为null");
        } else {
            TraceUtil.setRecord(getApplicationContext(), isRecord);
        }
    }

    @Override
    public void onTakePhotoResult(PhotoResult photoResult) {
        // A null result or a negative status means no photo was taken, so the lists stay
        // untouched.
        if (photoResult == null || photoResult.getStatus() < 0) {
            return;
        } else {
            location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
            Photo photo = new Photo();
            photo.UUID = UUID.randomUUID().toString();
            photo.path = "";
            photo.fileName = photoResult.getSourceFileName();
            photo.photoType = currentPhotoType;
            photo.angle = photoResult.getAngle();
            photo.orientation = photoResult.getOrientation();
            // Only a fix with latitude above 15 gives coordinates, speed, accuracy, time and path.
            // Otherwise the user's last currentX and currentY are used, and path stays empty and
            // time stays unset.
            if (location != null && location.getLatitude() > 15) {
                photo.accuracy = (int) location.getAccuary();
                photo.x = location.getLongitude();
                photo.speed = location.getSpeed();
                photo.y = location.getLatitude();
                photo.path = CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo());
                photo.time = location.getTime();
                String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(location.getTime()));
                Log.e("==", time);
                UmengUtil.onEvent(ConApplication.getContext(), "Location_Success");
            } else {
                photo.x = ConApplication.getUserInfo().currentX;
                photo.y = ConApplication.getUserInfo().currentY;
            }
            // 途径站不模糊检测
            if (currentStopType != 1 || currentPhotoType != 12) {
                if (photoResult.getScore() < 100) {
                    showRetakePhotoDialog(photo.UUID);
                } else {
                    if (photoResult.getScore() < 100) {
                        showRetakePhotoDialog(photo.UUID);
                    }
                }
            }

            // Files the photo by currentPhotoType. A list_zpz photo at a via stop reports station
            // type "1", and a list_cjzz photo reports "0" except at alighting.
            switch (currentPhotoType) {
                case 10:
                    list_zzqj.add(photo);
                    adapter_zzqj.notifyDataSetChanged();
                    break;
                case 11:
                    list_cnjz.add(photo);
                    adapter_cnjz.notifyDataSetChanged();
                    break;
                case 12:
                    list_zpz.add(photo);
                    adapter_zpz.notifyDataSetChanged();
                    if (currentStopType == 1) {
                        requestDataTrans("1", et_stop_name.getText().toString(), String.valueOf(photo.time), String.valueOf(photo.x), String.valueOf(photo.y));
                    }
                    break;
                case 13:
                    list_cjzz.add(photo);
                    adapter_cjzz.notifyDataSetChanged();
                    if (currentStopType != 2) {
                        requestDataTrans("0", et_stop_name.getText().toString(), String.valueOf(photo.time), String.valueOf(photo.x), String.valueOf(photo.y));
                    }
                    break;
            }
        }
    }

    /**
     * Finds the photo by UUID in the list for the given type, removes the last match and refreshes
     * that adapter. It then deletes the file at path. It returns true only when both the list
     * removal and the file deletion succeed, and false for an unknown type.
     */
    private boolean removePhoto(int type, String UUID, String path) {
        boolean flag = false;
        List<Photo> list = null;
        BuslineItemPhotoAdapter adapter = null;
        switch (type) {
            case 10:
                list = (List<Photo>) list_zzqj;
                adapter = adapter_zzqj;
                break;
            case 11:
                list = (List<Photo>) list_cnjz;
                adapter = adapter_cnjz;
                break;
            case 12:
                list = (List<Photo>) list_zpz;
                adapter = adapter_zpz;
                break;
            case 13:
                list = (List<Photo>) list_cjzz;
                adapter = adapter_cjzz;
                break;
        }
        if (list != null && adapter != null) {
            Photo photo = null;
            for (Photo p : list) {
                if (p != null && p.UUID != null && p.UUID.equals(UUID)) {
                    photo = p;
                }
            }
            if (photo != null) {
                list.remove(photo);
                flag = true;
            }
            adapter.notifyDataSetChanged();
            File f = new File(path);
            boolean delete = f.delete();
            return flag && delete;
        }
        return false;
    }

    /**
     * Confirming reopens the camera with the blurry photo's UUID and type, then removes that photo
     * from its list. The replacement arrives through onTakePhotoResult.
     */
    private void showRetakePhotoDialog(final String uuid) {
        if (isFinishing()) return;
        reTakePhotoDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "照片不清晰,请重新拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<String, Object>();

                final String path = CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo());
                data.put("path", path);
                data.put("UUID", uuid);
                data.put("photoType", currentPhotoType);
                iCameraCtrl.takePhoto(data);
                removePhoto(currentPhotoType, uuid, path);
                if (!isFinishing()) {
                    reTakePhotoDialog.cancel();
                }
            }
        }, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    reTakePhotoDialog.cancel();
                }
            }
        }, "取消", false, null);
        if (!isFinishing()) {
            reTakePhotoDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: unsaved edits show the leave dialog, a via stop asks for confirmation, and the
        // not-started state leaves through back(). Other states with no edits fall through to the
        // default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (checkIsNeedShowDialog()) {
                return true;
            } else if (currentStopType == 1) {
                noDataLeaveDialog.show();
                return true;
            } else if (currentStopType == -1) {
                back();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same state goes to the bundle and to the preference cache. The cache carries it
        // across a restart that sets restore_flag 1.
        outState.putInt("currentStopType", currentStopType);
        outState.putInt("activity_code", activity_code);
        outState.putLong("currentSectionId", currentSectionId);
        outState.putString("myId", myId);

        BuslineTaskAche ache = new BuslineTaskAche();
        ache.userName = ConApplication.getUserInfo().getUserName();
        ache.currentSectionId = currentSectionId;
        ache.currentStopType = currentStopType;
        ache.myId = myId;
        PrefUtils.updateBuslineAche(ache);
        super.onSaveInstanceState(outState);
    }

    /**
     * Created on the main thread, so every message from the worker pool is handled here on the
     * main thread, where views can be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAG_GET_BUSLINE_SUCCESS:
                    et_stop_name.initData(busline);
                    // The trace path is set as soon as the line is known, before
                    // TAG_GET_STOP_SUCCESS can turn recording on.
                    TraceUtil.setTracePath(getApplicationContext(), CollectionDataPublicUtil.getTracePath(busline, ConApplication.getUserInfo()));
                    fillViewData();
                    break;
                case TAG_GET_STOP_SUCCESS:
                    // Resuming at via (1) or alighting (2) means a segment is open, so trace
                    // recording is switched back on.
                    if (currentStopType > 0) {
                        mySetRecord(true);// 设置可记录轨迹
                    }
                    adapterLayout();
                    updateStopListView();
                    break;
                case TAG_SAVE_STOP_SUCCESS:
                    dissmissProgressDialog();
                    CollectionDataPublicUtil.deleteBuslineZipFile(busline);
                    // Alighting ends the segment and stops recording, and boarding starts
                    // recording and moves to via. In each case the form is cleared before
                    // adapterLayout and the new row is appended after it.
                    if (currentStopType == 2) {
                        // 今段结束，
                        clearStopData();
                        mySetRecord(false);
                        currentStopType = -2;
                        adapterLayout();
                        addStopListView();
                    } else if (currentStopType == 0) {
                        mySetRecord(true);
                        currentStopType = 1;
                        clearStopData();
                        adapterLayout();
                        addStopListView();
                    } else {
                        clearStopData();
                        adapterLayout();
                        addStopListView();
                    }
                    break;
                case TAG_SAVE_STOP_FAILD:
                    dissmissProgressDialog();
                    if (currentStopType == 0)
                        CommonToast.showShortToast("启程失败");
                    else
                        CommonToast.showShortToast("保存失败");
                    break;

                case TAG_SUBMIT_STOP_SUCCESS: {
                    Intent intent = new Intent("StartUpLoadTask");
                    sendBroadcast(intent);
                    CommonToast.showShortToast("任务正在提交，请在我的任务查看详情");
                    finish();
                }
                break;
            }
        }
    };

    /**
     * Created on first use and reused. It is not shown while the activity is finishing or already
     * showing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍等");
        }

        if (!isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dissmissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * The message codes only need to be distinct. The handler switches on these values.
     */
    static final int TAG_GET_BUSLINE_SUCCESS = 1;
    static final int TAG_GET_STOP_SUCCESS = 4;
    static final int TAG_SAVE_STOP_SUCCESS = 2;

    static final String TAG = "BuslineDoTaskActivity";

    static final int TAG_SUBMIT_STOP_SUCCESS = 5;
    static final int TAG_SAVE_STOP_FAILD = 3;

    /**
     * Unlike isNeedShowDialog, the remark is not trimmed and all four photo lists count at any
     * non-negative type. Negative types never prompt.
     */
    private boolean checkIsNeedShowDialog() {
        if (currentStopType < 0) {
            return false;
        } else if (!TextUtils.isEmpty(et_remark.getText().toString())) {
            showLeaveDialog();
            return true;
        } else if (!TextUtils.isEmpty(et_stop_name.getText().toString())) {
            showLeaveDialog();
            return true;
        } else if (list_cjzz != null && list_cjzz.size() > 0) {
            showLeaveDialog();
            return true;
        } else if (list_cnjz != null && list_cnjz.size() > 0) {
            showLeaveDialog();
            return true;
        } else if (list_zpz != null && list_zpz.size() > 0) {
            showLeaveDialog();
            return true;
        } else if (list_zzqj != null && list_zzqj.size() > 0) {
            showLeaveDialog();
            return true;
        }

        return false;
    }

    /**
     * Confirming leaves through back(), which discards the unsaved edits. Cancelling keeps the
     * user on the form.
     */
    private void showLeaveDialog() {
        leaveDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "当前任务未完成，返回将删除编辑信息，是否返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    leaveDialog.dismiss();
                back();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    leaveDialog.dismiss();
                }
            }
        }, "取消", false, null);
        if (!isFinishing())
            leaveDialog.show();
    }

    /**
     * Built once from onCreate and reused for every via-stop exit.
     */
    void createNoDataLeaveDialog() {
        noDataLeaveDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "返回上一级将退出此任务，是否返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    noDataLeaveDialog.dismiss();
                back();
            }
        }, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    noDataLeaveDialog.dismiss();
                }
            }
        }, "取消", false, null);
    }

    /**
     * Clears the resume cache before leaving. For bus-fan users, getTotalFromSection is called
     * with busline and totalStopNum is then read. A total of 0 opens BusFanDoTaskActivity for the
     * same task.
     */
    private void back() {
        PrefUtils.updateBuslineAche(null);
        if (ConApplication.getUserInfo().isBusFans()) {
            DBManager.getInstance(ConApplication.context).getTotalFromSection(busline);
            if (busline.totalStopNum == 0) {
                Intent it = new Intent(this, BusFanDoTaskActivity.class);
                it.putExtra("myId", busline.myId);
                startActivity(it);
            }
        }
        finish();
    }

    /**
     * Scrolls the stop list to the bottom after 100 ms on the handler.
     */
    public void scrollToBottom() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollview_do_task.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    public void hideWindowSoftInput() {
        if (inputManager == null)
            inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * percentage is the absolute offset divided by the total range. Example: range 300 and offset
     * -150 give 0.5.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        verticalDistance = verticalOffset;
        mTitlePercentage = (float) Math.abs(verticalOffset) / range;

        handleInfoAnimate(mTitlePercentage);
    }

    /**
     * At percentage 0.5, lay_bus_info gets alpha 0.25 and tv_line_name gets 1-(0.25*2) = 0.5.
     * Offset -150 is at least half of range 300, so the back and help icons also get alpha 0.5. At
     * offset 0 the header is forced fully visible and the title hidden.
     */
    private void handleInfoAnimate(float percentage) {
        lay_bus_info.setAlpha(1f - (1.5f * percentage));
        float MAX_ALPHA = 2f;
        tv_line_name.setAlpha(1f - (lay_bus_info.getAlpha() * MAX_ALPHA));

        if (verticalDistance == 0) {
            tv_line_name.setAlpha(0);
            lay_bus_info.setAlpha(1f);
        } else if (verticalDistance <= -app_bar.getTotalScrollRange() / 2) {
            iv_back.setAlpha(percentage);
            iv_help.setAlpha(percentage);
        } else if (verticalDistance == -app_bar.getTotalScrollRange()) {
            tv_line_name.setAlpha(1f);
            lay_bus_info.setAlpha(0f);
        } else {
            iv_back.setAlpha(1f - percentage);
            iv_help.setAlpha(1f - percentage);
        }
    }

    private boolean isOnStart;

    @Override
    protected void onStart() {
        super.onStart();
        isOnStart = true;
        showGPSBreakDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnStart = false;
    }

    /**
     * Builds the warning dialog once. It shows only while the activity is started and a no-signal
     * broadcast is pending, and the pending flag is then cleared.
     */
    private void showGPSBreakDialog() {
        if (dialogHint == null) {
            dialogHint = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "任务拍摄已1分钟没有轨迹，请重启GPS或网络信号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHint.cancel();
                }
            }, "知道了", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogHint.cancel();
                }
            });
        }
        if (isOnStart) {
            if (shouldShowGPSBreakDialog) {
                if (!dialogHint.isShowing()) {
                    dialogHint.show();
                }
                shouldShowGPSBreakDialog = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Skips empty latitudes, latitudes containing "-", and latitudes not above 15. Example: "0.0"
     * sends nothing. The request has empty callbacks, so its result changes nothing.
     */
    private void requestDataTrans(String stationType, String stationName, String picTime, String x, String y) {
        if (TextUtils.isEmpty(y) || y.contains("-") || Double.valueOf(y) <= 15) {
            return;
        }

        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("userName", ConApplication.getUserInfo().getUserName());
        params.put("lineId", busline.buslineId);
        params.put("stationType", stationType);
        params.put("stationName", stationName);
        params.put("myId", myId);
        params.put("picTime", picTime);
        params.put("x", x);
        params.put("y", y);
        BuslineRequestManager.positionDataTrans(params, new RequestCallBack<BaseResponse>() {
            @Override
            public void successCallBack(BaseResponse result) {
            }

            @Override
            public void failedCallBack(ResponseError error) {
            }
        });
    }

    @Override
    public void onCannelTakePhoto() {
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. The pending flag is set
     * before showGPSBreakDialog, which shows the dialog only if the activity is started.
     */
    private class NoGpsSignalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            shouldShowGPSBreakDialog = true;
            showGPSBreakDialog();
        }
    }
}
