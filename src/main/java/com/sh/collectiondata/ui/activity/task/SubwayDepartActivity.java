/*
 * Screen for recording departure intervals on subway lines for the current stop task. The board
 * and task come from StationPrefUtils in onCreate, and the saved Depart rows load on a background
 * thread each time onResume runs. The user picks a line, a day type, a peak period and a start and
 * end time, types an interval and may attach photos. getDepart checks these inputs, stores a
 * Depart as JSON, attaches the pending photos to it, and adds a swipeable row to ll_container just
 * before its final child. Leaving with unsaved edits brings up a confirmation dialog.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.google.gson.Gson;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.common.SubwayBaseActivity;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.controller.SubwayCameraCtrl;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.FlowingTags;
import com.sh.collectiondata.ui.widget.SlideView;
import com.sh.collectiondata.ui.widget.SliderScrollView;
import com.sh.collectiondata.ui.widget.TimeSelector;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.utils.SubwayStateUtil;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 线路发车间隔类
 *
 */

public class SubwayDepartActivity extends SubwayBaseActivity implements View.OnClickListener, TimeSelector.TimeSelectorInter, ItemPhotoAdapter.OnItemPhotoClickListener, View.OnTouchListener {
    private RecyclerView rv_depart;
    private ItemPhotoAdapter adapter;
    /**
     * Photos taken for the interval not yet saved; the adapter shows this same list, so every
     * change here needs notifyDataSetChanged.
     */
    private ArrayList<StationPhoto> photos;
    private StopTask stopTask;
    private StopBoard currentBoard;
    private ICameraCtrl iCameraCtrl;
    private FlowingTags ft_line, ft_time, ft_peak;
    private EditText et_remark, et_depart;
    private SliderScrollView sv_container;
    private TimeSelector ts_time;
    private LinearLayout ll_container;
    private TextView tv_start, tv_end;
    private ScrollView mScrollView;
    private boolean isStart;
    /**
     * Chosen times, with 0:00 meaning nothing picked; openStart and openEnd reload them from the
     * labels, and getDepart resets them to zero after a save.
     */
    private int start_hour, start_min, end_hour, end_min;
    /**
     * The one row left slid open, so opening another row can shrink it first.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Key-value map parsed from currentBoard.remark; only the "depart_remark" entry is read or
     * written here.
     */
    private HashMap<String, String> remark_obj;
    /**
     * Scratch map reused by getDepart to build each Depart's JSON; it is cleared after a
     * successful save.
     */
    private HashMap<String, Object> depart_info;
    /**
     * Saved intervals in the same order as the rows in ll_container, so onClick can use one index
     * for both.
     */
    private List<Depart> departs;
    private Dialog leaveDialog, reTakePhotoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway_depart);
        // Board and task are read before initView, which needs stopTask.subwayLine to build the
        // line tags.
        currentBoard = StationPrefUtils.getCurrentBoard(getApplicationContext());
        stopTask = StationPrefUtils.getCurrentTask(getApplicationContext());
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from DepartInfoActivity, so the rows are
        // rebuilt from the database each time.
        initData();
    }

    @Override
    public void pressKeyBack() {
        back();
    }

    /**
     * 点击back键
     * @param view 返回按钮
     */
    public void clickBack(View view){
        back();
    }

    @Override
    public void onTakePhotoResult(PhotoResult result) {
        // A null result or a negative status is ignored, so nothing is added.
        if (result == null || result.getStatus() < 0) {
            return;
        }
        // A result carrying the UUID of an earlier photo only replaces that photo's file name, and
        // no new entry is made.
        if(isReTakeCallBack(result)){
            adapter.notifyDataSetChanged();
            return;
        }
        location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
        StationPhoto photo = new StationPhoto();
        photo.UUID = UUID.randomUUID().toString();
        photo.path = "";
        photo.fileName = result.getSourceFileName();
        photo.photoType = 14;
        photo.angle = result.getAngle();
        photo.orientation = result.getOrientation();
        photo.stopTaskId = stopTask.id;
        // Position, storage path and time are filled in only when a fix exists with latitude above
        // 15; if not, path stays "" and the coordinates keep their defaults.
        if (location != null && location.getLatitude() > 15) {
            photo.accuracy = (int) location.getAccuary();
            photo.x = location.getLongitude();
            photo.y = location.getLatitude();
            photo.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), stopTask.taskStationId + "", stopTask.myId + "");
            photo.time = location.getTime();
        }
        // A score below 100 prompts a retake under this photo's UUID, so the next result is
        // matched by isReTakeCallBack and overwrites this entry.
        if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        } else if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        }
        // Any task status above 1 drops back to 1 and is saved, so adding a photo reopens the
        // task.
        if (stopTask.taskStatus > 1) {
            stopTask.taskStatus = 1;
            DBManager.updateStopTask(stopTask);
        }
        photos.add(photo);
        adapter.notifyDataSetChanged();
        // The photo is stored at once without a depart id; savePhoto writes that id later when the
        // interval is saved.
        DBManager.insertStopPhoto(photo);
    }

    private void initView() {
        ft_line = findViewById(R.id.ft_line);
        ft_time = findViewById(R.id.ft_time);
        ft_peak = findViewById(R.id.ft_peak);

        // Line tags come from the task's subway lines split on ';', so "1;2" gives two tags, "1"
        // and "2".
        List tagList = Arrays.asList(stopTask.subwayLine.split(";"));
        ft_line.setTags(tagList);
        ft_line.setSingle(true);
        List tag_time = Arrays.asList("  全部  ", "工作日", "节假日");
        ft_time.setTags(tag_time);
        ft_time.setSingle(true);
        List tag_peak = Arrays.asList("早高峰", "晚高峰", "  平峰  ", "  低峰  ");
        ft_peak.setTags(tag_peak);
        ft_peak.setSingle(true);

        sv_container = findViewById(R.id.sv_container);
        ll_container = findViewById(R.id.ll_container);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        et_depart = findViewById(R.id.et_depart);
        et_depart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters emoji with mode 0 and strips spaces and newlines. setText calls this
                // watcher again, but the second pass finds the strings equal, so the loop ends,
                // and the cursor moves to the end.
                String old_str = s.toString();
                String new_str = EmojiFilter.stringFilter(s.toString(), 0).replace(" ", "").replaceAll("\\n", "");
                if (!old_str.equals(new_str)) {
                    et_depart.setText(new_str);
                    et_depart.setSelection(new_str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_remark = findViewById(R.id.et_remark);
        et_remark.setOnTouchListener(this);
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String old_str = s.toString();
                // Remarks use filter mode 1 and keep their spaces and line breaks; the equality
                // check again stops the setText call from repeating without end.
                String new_str = EmojiFilter.stringFilter(s.toString(), 1);
                if (!old_str.equals(new_str)) {
                    et_remark.setText(new_str);
                    et_remark.setSelection(new_str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ts_time = findViewById(R.id.ts_time);
        // Points to the same view as sv_container, since both use the id sv_container.
        mScrollView = findViewById(R.id.sv_container);
        ts_time.setTimeSelectorInter(this);
        rv_depart = findViewById(R.id.rv_depart);
        // Photo grid with three columns and a white 7dp divider.
        rv_depart.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false));
        rv_depart.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"), getApplicationContext(), PublicUtil.dip2px(getApplicationContext(), 7f)));
        photos = new ArrayList<StationPhoto>();
        adapter = new ItemPhotoAdapter(photos, 5, false);
        adapter.setShowExample(false);
        adapter.setItemPhotoClickListener(this);
        rv_depart.setAdapter(adapter);

        sv_container.setOnItemClickListener(itemClickListener);
        iCameraCtrl = new SubwayCameraCtrl(this, new WaterParams());
    }

    private void initData() {
        // The remark is loaded from the board only once, so text typed before a resume is not
        // overwritten.
        if (remark_obj == null) {
            remark_obj = PublicUtil.parserToMap(currentBoard.remark);
            et_remark.setText(remark_obj.get("depart_remark"));
            et_remark.clearFocus();
        }
        // The database query runs on the shared pool and the views are rebuilt on the UI thread,
        // because departs is only set once the query returns.
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {
                departs = DBManager.queryDepartByStopTaskId(stopTask.id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The last child of ll_container is kept and put back after clearing, so
                        // each addDepartItem can insert its row just before it.
                        View tempView = ll_container.getChildAt(ll_container.getChildCount() - 1);
                        ll_container.removeAllViews();
                        ll_container.addView(tempView);
                        for (Depart depart : departs) {
                            addDepartItem(depart);
                        }
                    }
                });
            }
        });
    }

    /**
     * 点击添加
     * @param view 添加
     */
    public void add(View view) {
        getDepart();
    }

    /**
     * 点击保存
     * @param view 保存
     */
    public void save(View view) {
        // The remark is saved only if it differs from the stored one; the board state is worked
        // out again, then written to the database and to preferences.
        if (!et_remark.getText().toString().equals(remark_obj.get("depart_remark"))) {
            remark_obj.put("depart_remark", et_remark.getText().toString());
            currentBoard.remark = new Gson().toJson(remark_obj);
            SubwayStateUtil.dealSubwayBaseState(stopTask, currentBoard);
            DBManager.updateStopBoard(currentBoard);
            StationPrefUtils.putCurrentBoard(getApplicationContext(), currentBoard);
        }
        // Also tries to save an interval, so pressing save with only a changed remark still shows
        // the validation toasts.
        getDepart();
    }

    private void dealTime() {
        // Pads single digits with a zero, so 9 and 5 show as "09:05".
        tv_start.setText((start_hour < 10 ? "0" + start_hour : start_hour) + ":" + (start_min < 10 ? "0" + start_min : start_min));
        tv_end.setText((end_hour < 10 ? "0" + end_hour : end_hour) + ":" + (end_min < 10 ? "0" + end_min : end_min));
    }

    /**
     * 检测缺漏写并保存到数据库
     */
    private void getDepart() {
        if (depart_info == null) {
            depart_info = new HashMap<String, Object>();
        }
        // Reads the first selected tag of the line and day-type groups; the map is filled before
        // validation, so a rejected attempt leaves these keys for the next try.
        depart_info.put("line", ft_line.getFlowingTag().get(0).getTag());
        depart_info.put("time", ft_time.getFlowingTag().get(0).getTag());

        // Times become minutes from midnight. Start 08:30 and end 09:15 give 510 and 555, which
        // pass. An end at or before the start is rejected first; after that, a start of 00:00 (0
        // minutes) is rejected as empty.
        int start_total = start_hour * 60 + start_min;
        int end_total = end_hour * 60 + end_min;
        if (start_total >= end_total) {
            CommonToast.showShortToast("开始时间不能晚于结束时间");
            return;
        }
        if (start_total <= 0) {
            CommonToast.showShortToast("开始时间不能为空");
            return;
        }
        HashMap<String, Object> times = new HashMap<>();
        times.put("name", ft_peak.getFlowingTag().get(0).getTag());
        // For 08:30 to 09:15 the stored peak entry is {name: chosen peak tag, time:
        // "08:30-09:15"}.
        String time = (start_hour < 10 ? "0" + start_hour : start_hour) + ":" + (start_min < 10 ? "0" + start_min : start_min)
                + "-" + (end_hour < 10 ? "0" + end_hour : end_hour) + ":" + (end_min < 10 ? "0" + end_min : end_min);
        times.put("time", time);
        depart_info.put("peak", times);

        if (TextUtils.isEmpty(et_depart.getText().toString())) {
            CommonToast.showShortToast("发车时间间隔不能为空");
            return;
        }
        // The watcher has already removed spaces and newlines; an interval of zero is rejected the
        // same way as an empty one.
        int depart = Integer.parseInt(et_depart.getText().toString());
        if (depart == 0) {
            CommonToast.showShortToast("发车时间间隔不能为空");
            return;
        }
        depart_info.put("depart", depart);

        Depart db_depart = new Depart();
        db_depart.setStopTaskId(stopTask.id);
        db_depart.setInfo(new Gson().toJson(depart_info));
        // Photos are linked only after the Depart insert succeeds, since they need its id; a
        // failed photo save still counts the interval as saved.
        if (DBManager.addDepart(db_depart)) {
            if (!savePhoto(photos, false, db_depart.getId())) {
                CommonToast.showShortToast("保存照片失败");
            }
            CommonToast.showShortToast("保存线路发车间隔成功");
            departs.add(db_depart);
        } else {
            CommonToast.showShortToast("保存线路发车间隔失败");
            return;
        }
        depart_info.clear();
        addDepartItem(db_depart);

        // Resets the form to the state isCanExist treats as untouched: times 00:00, an empty
        // interval, tags back to their start, and no photos.
        start_hour = 0;
        start_min = 0;
        end_hour = 0;
        end_min = 0;
        dealTime();
        et_depart.setText("");
        ft_line.init();
        ft_time.init();
        ft_peak.init();
        photos.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one swipeable row whose content view carries the Depart as its tag; the row is
     * labelled with the peak name read from the stored JSON.
     */
    private void addDepartItem(Depart depart) {
        // 自定义Item
        SlideView itemView = new SlideView(this);
        View view = View.inflate(this, R.layout.item_depart_view, null);
        TextView textview = view.findViewById(R.id.tv_depart_id);
        HashMap<String, Object> map = PublicUtil.parserToMap(depart.getInfo());
        String name = (String) ((HashMap) map.get("peak")).get("name");
        textview.setText("线路发车间隔" + "(" + name + ")");
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTag(depart);
        itemView.setContentView(view);

        itemView.setOnSlideListener(slideListener);
        itemView.shrink();
        itemView.setDeleteClick(this);
        // Inserted before the trailing child, so rows keep the order of departs.
        ll_container.addView(itemView, ll_container.getChildCount() - 1);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Delete taps from a row arrive here. The Depart is found through the tag chain holder →
        // SlideView → content view, then matched by id against departs. On success the view at the
        // same index is removed, because rows and list entries line up.
        if (id == R.id.holder) {
            Object object = view.getTag();
            if (object instanceof SlideView) {
                SlideView slideView = (SlideView) object;
                if (slideView.getTag() instanceof View) {
                    if (((View) slideView.getTag()).getTag() instanceof Depart) {
                        Depart depart = (Depart) ((View) slideView.getTag()).getTag();
                        int size = departs.size();
                        for (int i = 0; i < size; i++) {
                            if (depart.getId() == departs.get(i).getId()) {
                                if (DBManager.deleteDepartById(depart.getId())) {
                                    ll_container.removeViewAt(i);
                                    departs.remove(i);
                                    return;
                                }
                                CommonToast.showShortToast("删除发车时间间隔" + depart.getId() + "失败");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the shown start time back into the fields and opens the selector on it; isStart sends
     * the next getHourAndMin result to the start pair.
     */
    public void openStart(View view) {
        closeInputManager();
        isStart = true;
        String[] starts = tv_start.getText().toString().split(":");
        start_hour = Integer.parseInt(starts[0]);
        start_min = Integer.parseInt(starts[1]);
        ts_time.open(start_hour, start_min);
    }

    public void openEnd(View view) {
        closeInputManager();
        isStart = false;
        String[] ends = tv_end.getText().toString().split(":");
        end_hour = Integer.parseInt(ends[0]);
        end_min = Integer.parseInt(ends[1]);
        ts_time.open(end_hour, end_min);
    }

    /**
     * 根据条件保存站点照片
     * @param imgs 站点照片
     * @param depart_id 发车时间间隔id
     */
    private boolean savePhoto(ArrayList<StationPhoto> imgs, boolean needLocation, int depart_id) {
        if (imgs != null && imgs.size() > 0) {
            try {
                for (StationPhoto image : imgs) {
                    image.stopTaskId = stopTask.id;
                    image.departId = depart_id;
                    if (needLocation && (image.x < 15 || image.y < 15)) {
                        return false;
                    } else {
                        if (image.id < 1) {
                            if (!DBManager.insertStopPhoto(image)) {
                                return false;
                            }
                        } else {
                            if (!DBManager.updateStopPhoto(image)) {
                                return false;
                            }
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void getHourAndMin(int hour, int min) {
        // Callback from ts_time; isStart, set by openStart or openEnd, decides which pair of
        // fields is updated, and then both labels are redrawn.
        if (isStart) {
            start_hour = hour;
            start_min = min;
        } else {
            end_hour = hour;
            end_min = min;
        }
        dealTime();
    }

    /**
     * 点击back，判断是否可以正常退出或者弹出对话框提示用户
     */
    private void back() {
        // Leaves at once when nothing is pending; otherwise asks first.
        if (isCanExist()) {
            finish();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * @return 是否可以正常退出
     */
    private boolean isCanExist() {
        // Counts as unsaved when the remark differs from the stored one, a photo has a negative
        // id, any tag group has a selection other than position 0, a time is not 00:00, or the
        // interval box has text.
        if (!et_remark.getText().toString().equals(remark_obj.get("depart_remark"))) {
            return false;
        }
        for (StationPhoto image : photos) {
            if (image.id < 0) {
                return false;
            }
        }
        if (ft_line.getFlowingTag().get(0).getPosition() != 0) {
            return false;
        }
        if (ft_time.getFlowingTag().get(0).getPosition() != 0) {
            return false;
        }
        if (ft_peak.getFlowingTag().get(0).getPosition() != 0) {
            return false;
        }
        String times = tv_start.getText().toString() + "-" + tv_end.getText().toString();
        if (!times.equals("00:00-00:00")) {
            return false;
        }
        if (!TextUtils.isEmpty(et_depart.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * 弹出对话框提示用户
     */
    private void showLeaveDialog() {
        // Confirm dismisses the dialog and finishes the screen; cancel only dismisses. Dismiss and
        // show are skipped once the activity is finishing.
        leaveDialog = CustomDialog.createCustomDialog(this, "当前已编辑的信息为保存，返回将丢失已编辑信息，是否返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    leaveDialog.dismiss();
                }
                finish();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    leaveDialog.dismiss();
                }
            }
        }, "取消", false, null);
        if (!isFinishing()) {
            leaveDialog.show();
        }
    }

    /**
     * @param group 分组
     * @param position 图片位置
     */
    @Override
    public void OnItemPhotoClick(int group, int position) {
        // A position past the last photo starts a new capture with UUID -1, so its result counts
        // as a new photo.
        if (position >= photos.size()) {
            HashMap<String,Object> info = new HashMap<>();
            info.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                    stopTask.taskStationId + "", stopTask.myId + ""));
            info.put("UUID", -1);
            info.put("photoType", 14);
            iCameraCtrl.takePhoto(info);
            return;
        } else {
            // Viewing an existing photo is blocked once the task status is above 0. Otherwise the
            // whole list and the index go to the viewer, which returns through onActivityResult.
            if(stopTask.taskStatus > 0){
                CommonToast.showShortToast("已保存的任务不支持编辑");
                return;
            }
            HashMap<String,Object> info = new HashMap<>();
            info.put("index", position);
            info.put("images", photos);
            info.put("photoType", 14);
            info.put("task",stopTask);
            info.put("needLocation",false);
            iCameraCtrl.lookImage(info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A result with code 1112 replaces the whole photo list with the images the viewer sends
        // back.
        if (resultCode == 1112 && result != null) {
            ArrayList<StationPhoto> bundleList = (ArrayList<StationPhoto>) result.getSerializableExtra("images");
            photos.clear();
            photos.addAll(bundleList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCannelTakePhoto() {

    }

    private SlideView.OnSlideListener slideListener = new SlideView.OnSlideListener() {
        @Override
        public void onSlide(View view, int status) {
            // Sliding any other row shrinks the one left open. A status of 2 records the row that
            // moved as the open one, so at most one row stays open.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
    };

    private SliderScrollView.OnItemClickListener itemClickListener = new SliderScrollView.OnItemClickListener() {

        @Override
        public void onItemClick(int position, View view) {
            // Tapping a row opens DepartInfoActivity for its Depart, found through the row's tag,
            // which holds the content view.
            if (view instanceof SlideView) {
                View parent = (View) view.getTag();
                if(parent.getTag() instanceof Depart){
                    Intent intent = new Intent(SubwayDepartActivity.this, DepartInfoActivity.class);
                    intent.putExtra("depart", (Depart) parent.getTag());
                    startActivity(intent);
                }
            }
        }

        @Override
        public boolean beforeItemSlid(int position, View view) {
            // Only SlideView rows may be slid; other children, such as the trailing one, cannot.
            if (view instanceof SlideView ) {
                return true;
            }
            return false;
        }
    };

    private void showRetakePhotoDialog(final String uuid){
        if (isFinishing()) {
            return;
        }
        // Confirm starts a new capture under the given UUID, so the result replaces the blurry
        // photo and does not add a new one.
        reTakePhotoDialog = CustomDialog.createCustomDialog(this, "照片不清晰,请重新拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> info = new HashMap<>();
                info.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                        stopTask.taskStationId + "", stopTask.myId + ""));
                info.put("UUID", uuid);
                info.put("photoType", 14);
                iCameraCtrl.takePhoto(info);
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

    private boolean isReTakeCallBack(PhotoResult result){
        // Scans photos for the result's UUID and swaps in the new file name. A result without a
        // UUID is never a retake, and the scan stops at the first photo that has no UUID.
        if(TextUtils.isEmpty(result.getUUID())){
            return false;
        }
        for(StationPhoto stationPhoto:photos){
            if(TextUtils.isEmpty(stationPhoto.UUID)){
                break;
            }
            if(stationPhoto.UUID.equals(result.getUUID())){
                stationPhoto.fileName = result.getSourceFileName();
                LogUtil.i("Test","替换照片路径成功");
                return true;
            }
        }
        return false;
    }

    private void closeInputManager() {
        // Drops focus from the remark and hides the keyboard before the time selector opens.
        et_remark.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_remark.getWindowToken(), 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the remark box can scroll, the parent ScrollView is told not to take the touch,
        // and the hold is released on ACTION_UP. Returning false lets the EditText still handle
        // the event.
        if ((v.getId() == R.id.et_remark)) {
            if (canVerticalScroll(et_remark)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * Compares the text layout height with the visible height inside the padding. With content 300
     * and visible 200, the diff is 100, so scrollY 0 gives true (0 < 99). Content that fits gives
     * a diff of zero or less, and the result is false when scrollY is 0.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDiff = scrollRange - scrollExtent;
        if (scrollDiff == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDiff - 1);
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }
}
