/*
 * Edits one departure-interval record of the current stop task: a line, a day type, a peak period
 * with its start and end times, the interval value and its photos. onCreate reads the record from
 * the intent and the task from preferences, initView builds the tag groups and photo grid, and
 * initData parses the record's info string into depart_info and preselects the matching tags and
 * times. The time selector reports back through getHourAndMin, and isStart decides which end of
 * the period it edits. save writes the edited map back as JSON and stores the record and its
 * photos, while back compares the screen with depart_info and asks before discarding changes.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.google.gson.Gson;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.common.SubwayBaseActivity;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.controller.SubwayCameraCtrl;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.EmojiEditText;
import com.sh.collectiondata.ui.widget.FlowingTags;
import com.sh.collectiondata.ui.widget.TimeSelector;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the time selector's callback and the photo grid's click listener, and takes camera
 * results through the onTakePhotoResult and onCannelTakePhoto overrides.
 */
public class DepartInfoActivity extends SubwayBaseActivity implements TimeSelector.TimeSelectorInter,ItemPhotoAdapter.OnItemPhotoClickListener {

    private FlowingTags ft_line, ft_time, ft_peak;

    private TextView tv_name, tv_start, tv_end;

    private EmojiEditText et_depart;

    private TimeSelector ts_time;

    private RecyclerView rv_depart;

    private ItemPhotoAdapter adapter;

    /**
     * Parsed from the record's info string with keys "line", "time", "depart" and "peak", where
     * "peak" is a map holding "name" and a "time" range such as "07:00-09:00"; isCanExist treats
     * it as the saved state.
     */
    private HashMap<String, Object> depart_info;

    /**
     * Working copy of the period's times, filled from the text views in initData and
     * openStart/openEnd and from the selector in getHourAndMin; save builds the stored range from
     * these fields, not from the text views.
     */
    private int start_hour, start_min, end_hour, end_min;

    /**
     * Set by openStart (true) and openEnd (false) so the next getHourAndMin result goes to the
     * right end of the period.
     */
    private boolean isStart;

    private Depart depart;

    private StopTask stopTask;

    /**
     * The same list instance is handed to the adapter, so each add or clear is followed by
     * notifyDataSetChanged; a negative id marks a photo not yet stored.
     */
    private ArrayList<StationPhoto> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_info);
        depart = getIntent().getParcelableExtra("depart");
        // Must be loaded before initView, which splits its subwayLine into the line tags.
        stopTask = StationPrefUtils.getCurrentTask(getApplicationContext());
        // initView runs first because initData selects tags and fills the views it creates.
        initView();
        initData();
    }

    private void initView() {
        ft_line = findViewById(R.id.ft_line);
        ft_time = findViewById(R.id.ft_time);
        ft_peak = findViewById(R.id.ft_peak);

        // Lines are separated by ";", so "A;B" gives the two tags "A" and "B".
        String[] lines = stopTask.subwayLine.split(";");

        List<String> strings = Arrays.asList(lines);

        ft_line.setTags(strings);

        // Single selection, because isCanExist and save read only the first selected tag.
        ft_line.setSingle(true);

        // Labels are padded with spaces for display; every comparison and save trims them, so
        // stored values carry no padding.
        List<String> strings2 = Arrays.asList("  全部  ", "工作日", "节假日");

        ft_time.setTags(strings2);

        ft_time.setSingle(true);

        List<String> strings3 = Arrays.asList("早高峰", "晚高峰", "  平峰  ", "  低峰  ");

        ft_peak.setTags(strings3);

        ft_peak.setSingle(true);

        tv_name = findViewById(R.id.tv_name);

        tv_start = findViewById(R.id.tv_start);

        tv_end = findViewById(R.id.tv_end);

        et_depart = findViewById(R.id.et_depart);

        ts_time = findViewById(R.id.ts_time);

        ts_time.setTimeSelectorInter(this);

        rv_depart = findViewById(R.id.rv_depart);

        // Photos are laid out three per row.
        rv_depart.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false));

        rv_depart.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"), getApplicationContext(), PublicUtil.dip2px(getApplicationContext(), 7)));

        photos = new ArrayList<>();

        // The adapter shares the photos list rather than holding its own.
        adapter = new ItemPhotoAdapter(photos, 5, false);

        adapter.setItemPhotoClickListener(this);

        adapter.setShowExample(false);

        rv_depart.setAdapter(adapter);
    }

    private void initData() {
        // Camera controller used by OnItemPhotoClick and the retake dialog to take and view
        // photos.
        iCameraCtrl = new SubwayCameraCtrl(this, new WaterParams());
        depart_info = PublicUtil.parserToMap(depart.getInfo());
        //此处解析数据
        HashMap<String, String> peak = (HashMap<String, String>) depart_info.get("peak");

        String _peak_name = peak.get("name");

        tv_name.setText("发车时间间隔(" + _peak_name + ")");

        // A range such as "07:00-09:00" splits into "07:00" and "09:00"; the value must contain
        // "-" for the second part to exist.
        String[] _time = peak.get("time").split("-");

        tv_start.setText(_time[0]);

        tv_end.setText(_time[1]);

        et_depart.setText(depart_info.get("depart").toString());

        // Matching uses trimmed text, so a stored "平峰" selects the padded tag "  平峰  "; when
        // nothing matches, no initial position is set.
        int peakSize = ft_peak.getTags().size();

        for (int i = 0; i < peakSize; i++) {
            if (ft_peak.getTags().get(i).trim().equals(_peak_name.trim())) {
                ft_peak.setInitPostion(i);
                ft_peak.init();
                break;
            }
        }

        // Line names are compared as they are, without trimming.
        String _line = depart_info.get("line").toString();

        int size = ft_line.getTags().size();

        for (int i = 0; i < size; i++) {
            if (ft_line.getTags().get(i).equals(_line)) {
                ft_line.setInitPostion(i);
                ft_line.init();
                break;
            }
        }

        String _time_on = depart_info.get("time").toString();

        int size2 = ft_time.getTags().size();

        for (int i = 0; i < size2; i++) {
            if (ft_time.getTags().get(i).trim().equals(_time_on.trim())) {
                ft_time.setInitPostion(i);
                ft_time.init();
                break;
            }
        }

        // Loads the photos already stored for this task and departure record.
        photos.addAll(DBManager.queryStopDepartPhotoByStopTaskId(stopTask.id, depart.getId()));

        // Reads the displayed times back into the working fields, so "07:30" gives start_hour 7
        // and start_min 30.
        String[] ss = tv_start.getText().toString().split(":");
        start_hour = Integer.parseInt(ss[0]);
        start_min = Integer.parseInt(ss[1]);

        String[] tt = tv_end.getText().toString().split(":");
        end_hour = Integer.parseInt(tt[0]);
        end_min = Integer.parseInt(tt[1]);
    }

    @Override
    public void pressKeyBack() {
        back();
    }

    /**
     * Leaves at once only when nothing changed; otherwise the user confirms losing the edits.
     */
    private void back() {
        if (isCanExist()) {
            finish();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * Returns true only when every photo is stored and every field still equals its value in
     * depart_info.
     */
    private boolean isCanExist() {
        // 照片是否都已保存
        for (StationPhoto stationPhoto : photos) {
            if (stationPhoto.id < 0) {
                return false;
            }
        }

        // 线路名称
        if (!ft_line.getFlowingTag().get(0).getTag().trim().equals(depart_info.get("line").toString().trim())) {
            return false;
        }
        // 日期
        if (!ft_time.getFlowingTag().get(0).getTag().trim().equals(depart_info.get("time").toString().trim())) {
            return false;
        }
        // 高峰时间
        HashMap<String, String> peak = (HashMap<String, String>) depart_info.get("peak");
        if (!peak.get("name").trim().equals(ft_peak.getFlowingTag().get(0).getTag().trim())) {
            return false;
        }
        // The rebuilt range is compared as an exact string, so a difference in zero padding also
        // counts as a change.
        String time = tv_start.getText().toString() + "-" + tv_end.getText().toString();
        if (!time.equals(peak.get("time"))) {
            return false;
        }
        // 发车时间间隔
        if (!depart_info.get("depart").toString().trim().equals(et_depart.getText().toString().trim())) {
            return false;
        }

        return true;
    }

    public void clickBack(View view) {
        back();
    }

    /**
     * Line and day type go into depart_info first; the time checks and the interval check may then
     * return early without storing anything.
     */
    public void save(View view) {
        if (depart_info == null) {
            depart_info = new HashMap<>();
        }
        depart_info.put("line", ft_line.getFlowingTag().get(0).getTag().trim());
        depart_info.put("time", ft_time.getFlowingTag().get(0).getTag().trim());

        // Minutes since midnight: 07:30 gives 450 and 09:00 gives 540, and the start must be
        // strictly earlier than the end.
        int _start = start_hour * 60 + start_min;
        int _end = end_hour * 60 + end_min;

        if (_start >= _end) {
            CommonToast.showShortToast("开始时间不能晚于结束时间");
            return;
        }

        // A start of 00:00 gives 0 and is treated as no start time.
        if (_start <= 0) {
            CommonToast.showShortToast("开始时间不能为空");
            return;
        }

        HashMap<String, String> peak = new HashMap<>();

        peak.put("name", ft_peak.getFlowingTag().get(0).getTag().trim());

        StringBuilder builder = new StringBuilder();

        // Pads each part to two digits, so 7, 5, 9 and 0 become "07:05-09:00", the same format
        // dealTime shows.
        builder.append(start_hour < 10 ? ("0" + start_hour) : start_hour).append(":").
                append(start_min < 10 ? ("0" + start_min) : start_min).append("-").
                append(end_hour < 10 ? ("0" + end_hour) : end_hour).append(":").
                append(end_min < 10 ? ("0" + end_min) : end_min);

        peak.put("time", builder.toString());

        depart_info.put("peak", peak);

        if (TextUtils.isEmpty(et_depart.getText().toString())) {
            CommonToast.showShortToast("发车时间间隔不能为空");
            return;
        }

        // The interval is stored as an integer, and zero is rejected like empty text.
        int _depart = Integer.parseInt(et_depart.getText().toString());

        if (_depart == 0) {
            CommonToast.showShortToast("发车时间间隔不能为空");
            return;
        }

        depart_info.put("depart", _depart);

        // The whole map is written back as JSON into the record's info.
        depart.setInfo(new Gson().toJson(depart_info));

        // Photos are stored only after the record update succeeds; a photo failure shows its own
        // message, and the success message and finish still follow.
        if (DBManager.updateDepart(depart)) {
            if (!savePhoto(photos, false, depart.getId())) {
                CommonToast.showShortToast("保存发车时间间隔照片失败");
            }
            CommonToast.showShortToast("保存发车时间间隔成功");
            finish();
        } else {
            CommonToast.showShortToast("保存发车时间间隔失败");
        }
    }

    /**
     * Re-reads the shown start time so the selector opens at it, and marks the start as the end
     * being edited.
     */
    public void openStart(View view) {
        isStart = true;

        String[] ss = tv_start.getText().toString().split(":");
        start_hour = Integer.parseInt(ss[0]);
        start_min = Integer.parseInt(ss[1]);

        ts_time.open(start_hour, start_min);
    }

    public void openEnd(View view) {
        isStart = false;

        String[] tt = tv_end.getText().toString().split(":");
        end_hour = Integer.parseInt(tt[0]);
        end_min = Integer.parseInt(tt[1]);

        ts_time.open(end_hour, end_min);
    }

    @Override
    public void getHourAndMin(int hour, int min) {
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
     * Shows both working times zero-padded, for example 9 and 5 as "09:05".
     */
    private void dealTime() {

        tv_start.setText(new StringBuilder().
                append(start_hour < 10 ? ("0" + start_hour) : start_hour).append(":").
                append(start_min < 10 ? ("0" + start_min) : start_min));

        tv_end.setText(new StringBuilder().
                append(end_hour < 10 ? ("0" + end_hour) : end_hour).append(":").
                append(end_min < 10 ? ("0" + end_min) : end_min));
    }

    /**
     * Stamps each photo with the task and departure ids, inserts those with an id below 1 and
     * updates the rest, and stops with false at the first failed write. With checkLocation set, a
     * photo whose x or y is below 15.0 fails; save passes false. A null or empty list returns
     * true.
     */
    private boolean savePhoto(ArrayList<StationPhoto> stationPicsBeans, boolean checkLocation, int departId) {
        try {
            if (stationPicsBeans != null && stationPicsBeans.size() > 0) {
                for (StationPhoto pic : stationPicsBeans) {
                    pic.stopTaskId = stopTask.id;
                    pic.departId = departId;
                    if (checkLocation) {
                        if (pic.x < 15.0 || pic.y < 15.0) {
                            return false;
                        }
                    }
                    if (pic.id < 1) {
                        if (!DBManager.insertStopPhoto(pic)) {
                            return false;
                        }
                    } else {
                        if (!DBManager.updateStopPhoto(pic)) {
                            return false;
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private Dialog leaveDialog;

    /**
     * Confirm dismisses the dialog and closes the screen; cancel only dismisses. The isFinishing
     * checks keep the dialog away from a closing activity.
     */
    private void showLeaveDialog() {
        leaveDialog = CustomDialog.createCustomDialog(DepartInfoActivity.this,
                "当前已编辑的信息未保存，返回将丢失已编辑信息，是否返回",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            leaveDialog.dismiss();
                        }
                        finish();
                    }
                },
                "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            leaveDialog.dismiss();
                        }
                    }
                },
                "取消",
                false, null);

        if (!isFinishing()) {
            leaveDialog.show();
        }
    }

    @Override
    public void OnItemPhotoClick(int position, int type) {
        if (type >= photos.size()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), "" + stopTask.taskStationId, "" + stopTask.myId));
            // UUID -1 marks a new shot instead of a retake.
            params.put("UUID", -1);
            params.put("photoType", 14);
            iCameraCtrl.takePhoto(params);
        } else {
            // Viewing is blocked once the task status is above 0.
            if (stopTask.taskStatus > 0) {
                CommonToast.showShortToast("已保存的任务不支持编辑");
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("index", type);
            params.put("images", photos);
            params.put("photoType", 14);
            params.put("task", stopTask);
            params.put("needLocation", false);
            iCameraCtrl.lookImage(params);
        }
    }

    private ICameraCtrl iCameraCtrl;

    @Override
    public void onTakePhotoResult(PhotoResult photoResult) {
        // Results with a negative status are ignored.
        if (photoResult != null && photoResult.getStatus() >= 0) {
            // A retake result only swaps the file name of the matching photo and adds no new
            // entry.
            if (isReTakeCallBack(photoResult)) {
                adapter.notifyDataSetChanged();
                return;
            }
            location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
            StationPhoto stationPhoto = new StationPhoto();
            stationPhoto.UUID = UUID.randomUUID().toString();
            stationPhoto.path = "";
            stationPhoto.fileName = photoResult.getSourceFileName();
            stationPhoto.photoType = 14;
            stationPhoto.angle = photoResult.getAngle();
            stationPhoto.orientation = photoResult.getOrientation();
            stationPhoto.stopTaskId = stopTask.id;
            // With no location, or a latitude of 15.0 or less, the photo keeps an empty path and
            // no coordinates or time.
            if (location != null && location.getLatitude() > 15.0) {
                stationPhoto.accuracy = (int) location.getAccuary();
                stationPhoto.x = location.getLongitude();
                stationPhoto.y = location.getLatitude();
                stationPhoto.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), "" + stopTask.taskStationId, "" + stopTask.myId);
                stationPhoto.time = location.getTime();
            }

            // A score below 100 asks for a retake with this photo's UUID, so the new result is
            // matched by isReTakeCallBack.
            if (photoResult.getScore() < 100) {
                String uuid = stationPhoto.UUID;
                showRetakePhotoDialog(uuid);
            } else if (photoResult.getScore() < 100) {
                String uuid = stationPhoto.UUID;
                showRetakePhotoDialog(uuid);
            }
            // A task status above 1 is reset to 1 and stored.
            if (stopTask.taskStatus > 1) {
                stopTask.taskStatus = 1;
                DBManager.updateStopTask(stopTask);
            }
            // The photo is shown and inserted into the database right away, before save is
            // pressed.
            photos.add(stationPhoto);
            adapter.notifyDataSetChanged();
            DBManager.insertStopPhoto(stationPhoto);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1112 from the viewer replaces the whole list with the returned images.
        if (resultCode == 1112 && data != null) {
            ArrayList<StationPhoto> stationPhotos = (ArrayList<StationPhoto>) data.getSerializableExtra("images");
            photos.clear();
            photos.addAll(stationPhotos);
            adapter.notifyDataSetChanged();
        }
    }

    private Dialog reTakePhotoDialog;

    /**
     * Confirm opens the camera with the UUID of the photo to replace, then closes the dialog;
     * cancel only closes it.
     */
    private void showRetakePhotoDialog(final String uuid) {
        if (isFinishing()) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(this,
                "照片不清晰,请重新拍摄",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), "" + stopTask.taskStationId, "" + stopTask.myId));
                        params.put("UUID", uuid);
                        params.put("photoType", 14);
                        iCameraCtrl.takePhoto(params);
                        if (!isFinishing()) {
                            reTakePhotoDialog.cancel();
                        }
                    }
                },
                "确认",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            reTakePhotoDialog.cancel();
                        }
                    }
                },
                "取消",
                false, null);

        if (!isFinishing()) {
            reTakePhotoDialog.show();
        }
    }

    /**
     * An empty UUID in the result means a new photo. The list is scanned in order and the scan
     * stops at the first photo without a UUID.
     */
    private boolean isReTakeCallBack(PhotoResult photoResult) {
        if (TextUtils.isEmpty(photoResult.getUUID())) {
            return false;
        }
        for (StationPhoto curPhoto : photos) {
            if (!TextUtils.isEmpty(curPhoto.UUID)) {
                if (curPhoto.UUID.equals(photoResult.getUUID())) {
                    curPhoto.fileName = photoResult.getSourceFileName();
                    LogUtil.i("Test", "替换照片路径成功");
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public void onCannelTakePhoto() {

    }
}
