/*
 * Shows one subway station collection task: a header with the station name, its lines and a price,
 * a list of swipeable board rows, a remark field, and save and submit buttons. The task is read
 * from the local database by id on every resume, or taken from a serialized intent extra. The
 * board rows are loaded on a worker pool thread and rebuilt on the main thread by the handler.
 * boardList must stay in the same order as the rows in ll_container, offset by one leading child,
 * because deletion maps list index i to child i+1. Progress is the share of boards with
 * boardStatus 1; saving turns it into taskStatus, and submitting a finished task marks it 2 and
 * starts UpZipService.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.common.SubwayBaseActivity;
import com.sh.collectiondata.ui.widget.BaseCenterImageSpan;
import com.sh.collectiondata.ui.widget.BubbleProgressBar;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.SlideView;
import com.sh.collectiondata.ui.widget.SliderScrollView;
import com.sh.collectiondata.ui.widget.SubwayItemView;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click handler for the save and submit buttons and for each row's delete button
 * (id holder), since every SlideView receives this activity through setDeleteClick.
 */
public class SubwayTaskInfoActivity extends SubwayBaseActivity implements View.OnClickListener {

    private TextView tv_name, tv_info;
    private ImageView iv_back;
    private BubbleProgressBar bpb_progress;
    private SliderScrollView sv_container;
    private LinearLayout ll_container;
    private Button btn_save, btn_submit;
    private LinearLayout lay_save, mLayoutBottom;
    private EditText et_remark;
    /**
     * Kept as fields so that the button callbacks created with each dialog can dismiss or cancel
     * the dialog they belong to.
     */
    private Dialog leaveDialog, addDialog, noWifiDialog;

    private StopTask stopTask;
    /**
     * Boards in display order: all rows with subwayInfoType 0 first, then the rest. The worker
     * thread replaces this list on each load, and the handler then reorders it to match the rows.
     */
    private List<StopBoard> boardList = new ArrayList<>();
    /**
     * taskId selects the task that initData reads from the database. On the subwayData intent path
     * it is never assigned and stays at its default 0.
     */
    private int myId, taskId;
    /**
     * The one row that is currently slid fully open. onSlide shrinks it when a different row
     * slides, so at most one row stays open.
     */
    private SlideView mLastSlideViewWithStatusOn;

    private InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subway_task_info);
        initView();
        // Two entry paths exist. One passes the whole task in a serialized extra and builds rows
        // at once. The other passes only ids, and initData looks the task up.
        if (this.getIntent().getSerializableExtra("subwayData") != null) {
            GrabBusStationOrSubwayData grabBusStationOrSubwayData = (GrabBusStationOrSubwayData) this.getIntent().getSerializableExtra("subwayData");
            stopTask = grabBusStationOrSubwayData.stopTask;
            lay_save.setVisibility(View.VISIBLE);
            // The message is queued rather than handled inline. The rows it builds come from
            // whatever boardList holds when the handler runs.
            Message m = new Message();
            m.what = GET_BOARD_SUCCESS;
            handler.sendMessage(m);
        } else {
            myId = this.getIntent().getIntExtra("myId", -1);
            taskId = this.getIntent().getIntExtra("taskId", -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from a board editing screen reloads the
        // task and its boards from the database and recomputes progress.
        initData();
    }

    private void initView() {
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_info = (TextView) this.findViewById(R.id.tv_info);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        bpb_progress = (BubbleProgressBar) findViewById(R.id.bpb_progress);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        sv_container = (SliderScrollView) this.findViewById(R.id.sv_container);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        lay_save = (LinearLayout) findViewById(R.id.lay_save);
        et_remark = (EditText) this.findViewById(R.id.et_remark);
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text containing emoji is replaced by the filtered text and the cursor is moved
                // to the end. The second onTextChanged call that setText triggers finds the text
                // already filtered, so it does not loop.
                String input = s.toString();
                String emojiFilter = EmojiFilter.stringFilter(input.toString(),1);
                if(!input.equals(emojiFilter)){
                    et_remark.setText(emojiFilter);
                    et_remark.setSelection(emojiFilter.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mLayoutBottom = (LinearLayout) findViewById(R.id.lay_bottom);

        // This listener watches layout changes to detect the soft keyboard and hide the bottom
        // bar. onDestroy removes it.
        et_remark.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        btn_save.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        sv_container.setOnItemClickListener(itemClickListener);
        sv_container.setScrollChangeListener(scrollChangeListener);

        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initData() {
        // The database copy wins when one exists. Otherwise the task from the intent extra, if
        // any, is kept.
        StopTask task = DBManager.queryStopTask(taskId);
        if (task != null)
            stopTask = task;
        // Any of these conditions clears the cached task in StationPrefUtils and closes the
        // screen. The return keeps the code below from reaching a null stopTask.
        if (stopTask == null || stopTask.taskStationId == -1 || stopTask.collType == 1 || stopTask.taskStyle == 0) {
            StationPrefUtils.putAcheTask(this.getApplicationContext(), null);
            finish();
            return;
        }
        tv_name.setText(stopTask.stationName);

        tv_info.setText("");
        String subwayline = stopTask.subwayLine;
        // Builds the info line from the semicolon-separated line names. For example, "1号线;2号线"
        // with price 3.5 gives "1号线  ·  2号线  ·  约3.50元", and each "·" is drawn as the dot_white
        // image through the span on character 0.
        String[] subways = subwayline.split(";");
        for (String subway : subways) {
            if (tv_info.getText().length() == 0) {
                tv_info.append(subway + "  ");
            } else {
                BaseCenterImageSpan imageSpan = new BaseCenterImageSpan(this, R.drawable.dot_white);
                SpannableString spannableString = new SpannableString("·  " + subway + "  ");
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_info.append(spannableString);
            }
        }
        // The price gets the dot separator only when something was already appended before it.
        if (tv_info.getText().length() == 0) {
            tv_info.append("约" + String.format("%.2f", stopTask.price) + "元");
        } else {
            BaseCenterImageSpan imageSpan = new BaseCenterImageSpan(this, R.drawable.dot_white);
            SpannableString spannableString = new SpannableString("·  " + "约" + String.format("%.2f", stopTask.price) + "元");
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_info.append(spannableString);
        }

        et_remark.setText(stopTask.remark);
        et_remark.clearFocus();
        // Only a started task (myId > 0) shows the buttons and reloads its boards. For any other
        // task, the rows are not rebuilt here.
        if (stopTask.myId > 0) {
            lay_save.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.VISIBLE);
            ExecutorsWork.pool.submit(new Runnable() {
                @Override
                public void run() {
                    // boardList is swapped for the query result off the main thread. The handler
                    // message then rebuilds the rows from it.
                    boardList = DBManager.queryStopBoard(stopTask.id);
                    Message m = new Message();
                    m.what = GET_BOARD_SUCCESS;
                    handler.sendMessage(m);
                }
            });
        }
    }

    private final int GET_BOARD_SUCCESS = 1;
    /**
     * Rebuilds every board row from boardList. ll_container holds one leading child at index 0,
     * then the rows, then two fixed trailing children.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_BOARD_SUCCESS) {
                LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParam.height = PublicUtil.dip2px(SubwayTaskInfoActivity.this, 50);
                // Removes the old rows from index 1, leaving the first and last two children. For
                // example, with 3 old rows the child count is 6 and count is 4, so the loop runs
                // for i = 1..3 and removes 3 views.
                if (ll_container.getChildCount() > 1) {
                    int count = ll_container.getChildCount() - 2;
                    for (int i=1; i<count; i++) {
                        ll_container.removeViewAt(1);
                    }
                }
                // Collects the boards in the same order as the views are inserted, so boardList
                // can be realigned with the rows afterwards.
                List<StopBoard> templist = new ArrayList<>();
                for (StopBoard stopBoard : boardList) {
                    SlideView slideView = new SlideView(SubwayTaskInfoActivity.this);
                    SubwayItemView subwayItemView =  new SubwayItemView(SubwayTaskInfoActivity.this);
                    LinearLayout.LayoutParams params;
                    // Rows with subwayInfoType 0 are 50dp high with a 10dp gap below. All other
                    // rows are 50dp high with a 1dp gap above.
                    if (stopBoard.subwayInfoType == 0) {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = PublicUtil.dip2px(getApplicationContext(), 10);
                        params.height = PublicUtil.dip2px(SubwayTaskInfoActivity.this, 50);
                        params.topMargin = 0;
                    } else {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = 0;
                        params.topMargin = PublicUtil.dip2px(getApplicationContext(), 1);
                        params.height = PublicUtil.dip2px(SubwayTaskInfoActivity.this, 50);
                    }
                    subwayItemView.setData(stopBoard);
                    slideView.setContentView(subwayItemView, params);
                    slideView.setOnSlideListener(slideListener);
                    slideView.shrink();
                    slideView.setDeleteClick(SubwayTaskInfoActivity.this);
                    // Type-0 rows are inserted at index 1, so they end up above the rest in
                    // reverse query order; templist.add(0, …) mirrors that. Other rows go just
                    // before the two trailing children, in query order.
                    if (stopBoard.subwayInfoType == 0) {
                        templist.add(0,stopBoard);
                        ll_container.addView(slideView, 1);
                    } else {
                        templist.add(stopBoard);
                        ll_container.addView(slideView, ll_container.getChildCount() - 2);
                    }
                }
                // After this copy, boardList.get(i) is the board shown at child i+1. The delete
                // code in onClick relies on that.
                boardList.clear();
                boardList.addAll(templist);
                templist.clear();
                // The child just after the last row is shown only when subwaySendType is "0" or
                // exitsAll is "1". Otherwise it is hidden.
                if ("0".equals(stopTask.subwaySendType) || "1".equals(stopTask.exitsAll)) {
                    ll_container.getChildAt(ll_container.getChildCount() - 2).setVisibility(View.VISIBLE);
                } else {
                    ll_container.getChildAt(ll_container.getChildCount() - 2).setVisibility(View.GONE);
                }
                notifyProgress();
            }
        }
    };

    private SlideView.OnSlideListener slideListener = new SlideView.OnSlideListener() {
        @Override
        public void onSlide(View view, int status) {
            // Shrinks the previously open row whenever any other row reports a slide.
            if (mLastSlideViewWithStatusOn != null
                    && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            // 2: the slide view is fully opened
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
    };

    private SliderScrollView.OnItemClickListener itemClickListener = new SliderScrollView.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if (view instanceof SlideView) {
                // Each row carries its data through tags: the SlideView's tag is its
                // SubwayItemView, whose own tag is the StopBoard. beforeItemSlid and the delete
                // handler read it the same way.
                StopBoard stopBoard = (StopBoard) ((SubwayItemView) view.getTag()).getTag();
                // Type-0 boards open SubwayBaseInfoActivityCopy and all others open
                // SubwayDoTaskActivityCopy. Both store the board and the task in StationPrefUtils
                // first, and both require a started task.
                if (stopBoard.subwayInfoType == 0) {
                    if (stopTask.myId > 0) {
                        Intent intent = new Intent(SubwayTaskInfoActivity.this, SubwayBaseInfoActivityCopy.class);
                        StationPrefUtils.putCurrentBoard(getApplicationContext(), stopBoard);
                        StationPrefUtils.putCurrentTask(getApplicationContext(), stopTask);
                        startActivity(intent);
                    } else {
                        CommonToast.showShortToast("请先开始做任务");
                    }
                } else {
                    if (stopTask.myId > 0) {
                        Intent intent = new Intent(SubwayTaskInfoActivity.this, SubwayDoTaskActivityCopy.class);
                        StationPrefUtils.putCurrentBoard(getApplicationContext(), stopBoard);
                        StationPrefUtils.putCurrentTask(getApplicationContext(), stopTask);
                        startActivity(intent);
                    } else {
                        CommonToast.showShortToast("请先开始做任务");
                    }
                }
            } else {
                if (view.getId() == R.id.ll_new_add) {
                    if (stopTask.myId > 0) {
                        int linenum = 0;
                        // Counts the boards with lineType 1, which is what showAddDialog creates.
                        // Adding is refused once there are 80 of them.
                        for (StopBoard stopBoard:boardList) {
                            if (stopBoard.lineType == 1)
                                linenum++;
                        }

                        if (linenum >= 80){
                            CommonToast.showShortToast("新增的线路不能超过80条");
                        }else{
                            showAddDialog();
                        }

                    } else {
                        CommonToast.showShortToast("请先开始做任务");
                    }

                }
            }
        }

        @Override
        public boolean beforeItemSlid(int position, View view) {
            // Returns true only for a SlideView past position 0 whose board has lineType 1. That
            // value is set only on boards created in showAddDialog.
            if (position > 0 && view instanceof SlideView) {
                StopBoard stopBoard = (StopBoard) ((SubwayItemView) view.getTag()).getTag();
                if (stopBoard.lineType == 1) {
                    return true;
                }
            }
            return false;
        }
    };

    private SliderScrollView.OnScrollChangeListener scrollChangeListener = new SliderScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(int l, int t, int oldl, int oldt) {
            // Within 3 pixels of the top, the back icon has no background. Further down, the round
            // background is set once, and the null check avoids resetting it on every scroll step.
            if (t < 3) {
                iv_back.setBackgroundDrawable(null);
            } else {
                if (iv_back.getBackground() == null)
                    iv_back.setBackgroundResource(R.drawable.iv_back_bg_round);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save: {
                save(false);
            }
            break;
            case R.id.btn_submit: {
                // Submitting requires a started task, but a plain save does not.
                if (stopTask.myId > 0) {
                    save(true);
                }
            }
            break;
            case R.id.holder: {
                // The delete button's tag is its SlideView, which leads to the StopBoard through
                // the same tag chain as item clicks.
                SlideView slideView = (SlideView) v.getTag();
                SubwayItemView subwayItemView = (SubwayItemView) slideView.getTag();
                StopBoard stopBoard = (StopBoard) subwayItemView.getTag();
                // Photos are deleted only after the board row itself was deleted. A failed delete
                // leaves the list, the count and the views untouched.
                if (DBManager.deleteStopBoardById(stopBoard.id)) {
                    DBManager.deleteStopPhotoByStopBoardId(stopBoard.id);
                    for (int i = 0; i < boardList.size(); i++) {
                        StopBoard board = boardList.get(i);
                        if (board.id == stopBoard.id) {
                            // Uses i + 1 because of the leading child at index 0. This depends on
                            // boardList matching the row order.
                            ll_container.removeViewAt(i + 1);
                            boardList.remove(i);
                            break;
                        }
                    }
                    // Undoes the increment made when a board is added in showAddDialog, and stores
                    // the new count.
                    stopTask.collLineNum--;
                    DBManager.updateStopTask(stopTask);
                    notifyProgress();
                } else {
                    CommonToast.showShortToast("删除新增出入口失败");
                }
            }
            break;
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public void onTakePhotoResult(PhotoResult photoResult) {

    }

    @Override
    public void onCannelTakePhoto() {

    }

    @Override
    public void pressKeyBack() {
        back();
    }

    private void save(boolean isSubmit) {
        // The remark is written to prefs and the database only when it differs from the stored
        // one.
        if (!et_remark.getText().toString().equals(stopTask.remark)) {
            stopTask.remark = et_remark.getText().toString();
            StationPrefUtils.putCurrentTask(getApplicationContext(), stopTask);
            if (!DBManager.updateStopTask(stopTask)) {
                CommonToast.showShortToast("保存备注失败");
            }
        }
        // taskStatus follows the progress bar. For example, with 2 of 3 boards done the bar shows
        // 66, so the status is stored as 0.
        if (bpb_progress.getProgress() == 100) {
            stopTask.taskStatus = 1;
            DBManager.updateStopTask(stopTask);
        } else {
            stopTask.taskStatus = 0;
            DBManager.updateStopTask(stopTask);
        }
        if (isSubmit) {
            if (stopTask.taskStatus == 1) {
                String type = PublicUtil.checkNetworkInfo(getApplicationContext());
                // Submits directly when the network type string is empty or ends in "1". Otherwise
                // it asks first through the mobile data warning dialog.
                if (TextUtils.isEmpty(type) || type.endsWith("1")) {
                    // Status 2 marks the task as handed to UpZipService for upload. The service is
                    // started with the STATION_UP_LOAD action.
                    CommonToast.showShortToast("请在我的任务中查看任务提交状态");
                    stopTask.taskStatus = 2;
                    DBManager.updateStopTask(stopTask);
                    Intent intent = new Intent(SubwayTaskInfoActivity.this, UpZipService.class);
                    intent.setAction("STATION_UP_LOAD");
                    startService(intent);
                    finish();
                } else {
                    showNoWifiDialog();
                }
            } else {
                // An incomplete submit names only the first board whose boardStatus is not 1, then
                // stops.
                for (StopBoard stopBoard : boardList) {
                    if (stopBoard.boardStatus != 1) {
                        CommonToast.showShortToast("请先完成" + stopBoard.keyName);
                        break;
                    }
                }
            }
        } else {
            // A plain save closes the screen. The remark was stored above, so no leave prompt is
            // needed.
            finish();
        }
    }
    public void back(View v) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // An edited, unsaved remark triggers a confirmation. Otherwise the screen closes directly.
        if (!et_remark.getText().toString().equals(stopTask.remark)) {
            showLeaveDialog();
        } else {
            finish();
        }
    }

    private void showLeaveDialog() {
        // Confirming closes the screen without storing the remark. Cancelling only dismisses the
        // dialog. The isFinishing checks skip the dialog calls once the activity is closing.
        leaveDialog = CustomDialog.createCustomDialog(this, "当前任务未完成，返回将删除编辑信息，是否返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    leaveDialog.dismiss();
                }
                finish();
            }
        }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            leaveDialog.dismiss();
                        }
                    }
                },
                "取消", false, null);
        if (!isFinishing()) {
            leaveDialog.show();
        }
    }

    private void showAddDialog() {
        addDialog = CustomDialog.createAddStation(this, "输入出入口名称", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered name arrives as the view's tag and is compared case-insensitively,
                // so "a1" clashes with "A1". The early return leaves the dialog open.
                for (StopBoard temp:boardList){
                    if(temp.keyName.toUpperCase().equals(view.getTag().toString().toUpperCase())){
                        CommonToast.showShortToast("新增站牌名字不能与已知站牌名字重复");
                        return;
                    }
                }

                // New boards always get lineType 1 and subwayInfoType 1. That makes them swipeable
                // for deletion and places them among the lower rows.
                StopBoard stopboard = new StopBoard();
                stopboard.stopTaskId = stopTask.id;
                stopboard.lineType = 1;
                stopboard.subwayInfoType = 1;
                stopboard.keyName = view.getTag().toString();
                stopboard.lineName = view.getTag().toString();
                // The board's remark starts as a JSON object with default values for direct,
                // property, location and remark.
                Map<String, String> map = new HashMap<>();
                map.put("direct", "direct_ground");
                map.put("property", "property_all");
                map.put("location", "");
                map.put("remark", "");
                stopboard.remark = new Gson().toJson(map);
                if (DBManager.insertStopBoard(stopboard)) {
                    // The task's line count goes up only after the insert succeeds. The delete
                    // handler decrements it again.
                    stopTask.collLineNum++;
                    DBManager.updateStopTask(stopTask);
                    SlideView slideView = new SlideView(SubwayTaskInfoActivity.this);
                    SubwayItemView subwayItemView = new SubwayItemView(SubwayTaskInfoActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = PublicUtil.dip2px(SubwayTaskInfoActivity.this, 50);
                    params.topMargin = PublicUtil.dip2px(SubwayTaskInfoActivity.this, 1);
                    subwayItemView.setLayoutParams(params);
                    subwayItemView.setData(stopboard);
                    slideView.setContentView(subwayItemView);
                    slideView.setOnSlideListener(slideListener);
                    slideView.shrink();
                    slideView.setDeleteClick(SubwayTaskInfoActivity.this);
                    // Inserted before the two trailing children and appended to boardList, which
                    // keeps list index i at child i+1.
                    ll_container.addView(slideView, ll_container.getChildCount() - 2);
                    boardList.add(stopboard);
                    notifyProgress();

                    // Hides the keyboard opened for the name field before the dialog is dismissed
                    // below, whether the insert succeeded or not.
                    Window window = addDialog.getWindow();
                    if (window != null && window.getDecorView() != null) {
                        inputManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                    }

                } else {
                    CommonToast.showShortToast("新增站牌失败");
                }
                addDialog.dismiss();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Window window = addDialog.getWindow();
                if (window != null && window.getDecorView() != null) {
                    inputManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                }
                addDialog.dismiss();
            }
        });
    }

    public void showNoWifiDialog() {
        noWifiDialog = CustomDialog.createCustomDialog(this, "提交会耗费流量,建议使用wifi提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            noWifiDialog.cancel();
                        }
                        // Continuing does the same as a direct submit: status 2, then the upload
                        // service.
                        stopTask.taskStatus = 2;
                        DBManager.updateStopTask(stopTask);
                        Intent intent = new Intent(SubwayTaskInfoActivity.this, UpZipService.class);
                        intent.setAction("STATION_UP_LOAD");
                        startService(intent);
                        // pressKeyBack calls back(). Because save already stored the remark,
                        // back() finds it unchanged and finishes.
                        pressKeyBack();
                    }
                }, "继续提交",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            noWifiDialog.dismiss();
                        }
                    }
                },
                "取消", true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (!isFinishing()) {
                            noWifiDialog.dismiss();
                        }
                    }
                });
        if (noWifiDialog != null && !isFinishing()) {
            noWifiDialog.show();
        }
    }

    private void notifyProgress() {
        int size = 0;
        for (StopBoard stopBoard : boardList) {
            if (stopBoard.boardStatus == 1)
                size++;
        }
        // Truncates the done fraction to a percentage. For example, 2 of 3 done gives 66.67, which
        // becomes 66. An empty list gives 0/0f, which is NaN and casts to 0.
        int progress = (int) (size / (float) boardList.size() * 100);
        // Progress below 100 resets the stored status to 0. Reaching 100 does not set status 1
        // here; save does that.
        if(progress < 100){
            stopTask.taskStatus = 0;
            DBManager.updateStopTask(stopTask);
        }

        bpb_progress.setProgress(progress);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前界面可视部分
            SubwayTaskInfoActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = SubwayTaskInfoActivity.this.getWindow().getDecorView().getRootView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数

            int heightDifference = screenHeight - r.bottom;

            InputMethodManager inputMethodManager=(InputMethodManager)SubwayTaskInfoActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //有软键盘
            if(heightDifference > 280) {
                // The bottom bar is hidden only when the visible area is more than 280 pixels
                // short of the root view height and the remark field owns the active input method.
                if(inputMethodManager.isActive(et_remark)){
                    mLayoutBottom.setVisibility(View.GONE);
                }
            }else {   // 无软键盘
                // Otherwise the bar reappears after a 150 ms delay, posted on a new Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutBottom.setVisibility(View.VISIBLE);
                    }
                },150);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(et_remark.getViewTreeObserver() != null){
            // API level 16 renamed the removal method, so older devices use the deprecated name.
            if(Build.VERSION.SDK_INT>=16){
                et_remark.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
            }else{
                et_remark.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalListener);
            }

        }
    }
}
