/*
 * Drives the editing screen for one subway station exit board (currentBoard) inside a StopTask.
 * The screen shows photo groups, a location sync row and a remark row in a RecyclerView. onCreate
 * restores the board, task and five per-type photo lists from the saved bundle or from
 * StationPrefUtils. It then builds the rows. Photos are loaded from DBManager on
 * ExecutorsWork.pool, and the group rows are inserted once the main-thread handler receives
 * GET_PHOTO_SUCCESS. Camera and viewer callbacks add to or replace the list of the group at
 * current_position. save() writes the remark JSON, photos and board on the pool and reports back
 * through the same handler; back() asks before leaving when photos are unsaved or fields have
 * changed.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LocationWrapper;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.google.gson.Gson;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.adapter.SubwayDoAdapter;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.common.SubwayBaseActivity;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.controller.SubwayCameraCtrl;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.utils.SubwayStateUtil;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 地铁站编辑页
 */
public class SubwayDoTaskActivityCopy extends SubwayBaseActivity implements ItemPhotoAdapter.OnItemPhotoClickListener {
    /**
     * Keys of the remark_obj map parsed from currentBoard.remark, also used as keys in the adapter
     * row maps; remark_obj is serialized back into currentBoard.remark by save().
     */
    private final static String LOCATION_TAG = "location";
    private final static String REMARK_TAG = "remark";
    private final static String HINT_TAG = "hint";
    private final static String DIRECT_TAG = "direct";    //出入口通向
    private final static String PROPERTY_TAG = "property";        //出入口属性
    private final static String INSIDE_TAG = "inside"; //站内出入口示意图
    private final static String OUTSIDE_TAG = "outside"; //站外出入口指示牌
    private final static String STREET_TAG = "street"; //出入口街景

    /**
     * Message.what codes exchanged between pool tasks and the main-thread handler.
     */
    private final int GET_PHOTO_SUCCESS = 1;
    private final int SAVE_TASK_SUCCESS = 2;
    private final int SAVE_TASK_FAIL = 3;

    private TextView tv_name;
    private RecyclerView rv_list;
    private StopTask stopTask;
    private StopBoard currentBoard;
    private Dialog leaveDialog, reTakePhotoDialog;
    /**
     * Parsed form of currentBoard.remark. Both initData and onResume call toString() on its
     * location and remark values, so those two keys must be present in the stored JSON.
     */
    private HashMap remark_obj;
    private LocationWrapper wrapper;
    private ICameraCtrl iCameraCtrl;
    private SubwayDoAdapter adapter;
    /**
     * Adapter rows in this order: the photo group rows first (two when subwaySendType is "0", five
     * otherwise), then the location sync row, then the remark row. onResume and OnItemPhotoClick
     * rely on these positions.
     */
    private ArrayList<HashMap<String, Object>> photos;
    /**
     * Each list is the same object stored under "photos" in its group row, so additions made
     * through the row are seen by back() and save().
     */
    private ArrayList<StationPhoto> photos_direct;
    private ArrayList<StationPhoto> photos_street;
    private ArrayList<StationPhoto> photos_board;
    private ArrayList<StationPhoto> photos_sketch;
    private ArrayList<StationPhoto> photos_porperty;
    /**
     * Row index and photo type of the group that last opened the camera or viewer; the camera and
     * viewer callbacks use them to find the list to change.
     */
    private int current_position, current_photoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway_do_task_copy);

        // On re-creation the lists come back from onSaveInstanceState; the non-null lists make
        // initData skip the database query.
        if (savedInstanceState != null) {
            this.currentBoard = (StopBoard) savedInstanceState.getSerializable("currentBoard");
            this.stopTask = (StopTask) savedInstanceState.getSerializable("stopTask");
            this.photos = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("photos");
            this.photos_direct = (ArrayList<StationPhoto>) savedInstanceState.getSerializable("photos_direct");
            this.photos_street = (ArrayList<StationPhoto>) savedInstanceState.getSerializable("photos_street");
            this.photos_board = (ArrayList<StationPhoto>) savedInstanceState.getSerializable("photos_board");
            this.photos_sketch = (ArrayList<StationPhoto>) savedInstanceState.getSerializable("photos_sketch");
            this.photos_porperty = (ArrayList<StationPhoto>) savedInstanceState.getSerializable("photos_porperty");
        } else {
            // On a fresh start the board and task currently being worked on are read from
            // preferences.
            this.currentBoard = StationPrefUtils.getCurrentBoard(getApplicationContext());
            this.stopTask = StationPrefUtils.getCurrentTask(getApplicationContext());
        }
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新读取currentBoard
        currentBoard = StationPrefUtils.getCurrentBoard(getApplicationContext());
        remark_obj = PublicUtil.parserToMap(currentBoard.remark);
        String str_location = remark_obj.get(LOCATION_TAG).toString();
        // Text already typed in the adapter wins over the stored remark, so a trip to another
        // screen does not lose unsaved input.
        String remark = adapter.getRemark() != null ? adapter.getRemark() : remark_obj.get(REMARK_TAG).toString();
        // photos中最后两项
        // 一个是用来存储LOCATION同步框的
        //一个用于存储REMARK同步框
        if (!TextUtils.isEmpty(str_location)) {
            // Second-to-last row is the location sync row added in initData; its flag is true only
            // when the stored location string is non-empty.
            photos.get(photos.size() - 2).put(LOCATION_TAG, true);
        } else {
            photos.get(photos.size() - 2).put(LOCATION_TAG, false);
        }
        photos.get(photos.size() - 1).put(REMARK_TAG, remark);
        adapter.setRemark(remark);
        // Refreshes the location and remark rows at the end of the list.
        adapter.notifyItemRangeChanged(adapter.getItemCount() - 2, adapter.getItemCount() - 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lists and board are Serializable, so they survive process death; onCreate reads them
        // back under the same keys.
        super.onSaveInstanceState(outState);
        outState.putSerializable("photos_direct", photos_direct);
        outState.putSerializable("photos_street", photos_street);
        outState.putSerializable("photos_board", photos_board);
        outState.putSerializable("photos_sketch", photos_sketch);
        outState.putSerializable("photos_porperty", photos_porperty);
        outState.putSerializable("photos", photos);
        outState.putSerializable("currentBoard", currentBoard);
        outState.putSerializable("stopTask", stopTask);
    }

    /**
     * Creates a new empty row list each time, so the rows are always rebuilt by initData and
     * getBoardSuccess even when a saved list was restored.
     */
    private void initView() {
        tv_name = findViewById(R.id.tv_name);
        rv_list = findViewById(R.id.rv_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLinearLayoutManager);
        //设置item之间的间隔
        CommonItemDecoration commonItemDecoration = new CommonItemDecoration(Color.parseColor("#EAEAEA"), getApplicationContext(), PublicUtil.dip2px(getApplicationContext(), 1));
        rv_list.addItemDecoration(commonItemDecoration);
        photos = new ArrayList<>();
        adapter = new SubwayDoAdapter(photos);
        adapter.setOnItemPhotoClickListener(this);
        rv_list.setAdapter(adapter);
        wrapper = new LocationWrapper();
        // Camera controller bound to this activity; its results come back through
        // onTakePhotoResult and onActivityResult.
        iCameraCtrl = new SubwayCameraCtrl(this, new WaterParams());
    }

    /**
     * Adds the location and remark rows synchronously, so onResume, which follows, can address
     * them as the last two rows before the photo groups arrive.
     */
    private void initData() {
        tv_name.setText(currentBoard.keyName);
        remark_obj = PublicUtil.parserToMap(currentBoard.remark);
        //解析同步框的数据
        String str_location = remark_obj.get(LOCATION_TAG).toString();
        String remark = remark_obj.get(REMARK_TAG).toString();
        //同步框
        HashMap<String, Object> object_loc = new HashMap<>();
        if (!TextUtils.isEmpty(str_location)) {
            object_loc.put(LOCATION_TAG, true);
        } else {
            object_loc.put(LOCATION_TAG, false);
        }
        photos.add(object_loc);
        //备注
        HashMap<String, Object> object_remark = new HashMap<>();
        // Hint text for the remark box depends on the task type: subwaySendType "0" gets one
        // prompt, every other value gets the other.
        String hint = "0".equals(stopTask.subwaySendType) ? "请说明地铁口周围道路是否可通车" : "对这个站点做些补充吧";
        object_remark.put(REMARK_TAG, remark);
        object_remark.put(HINT_TAG, hint);
        photos.add(object_remark);
        adapter.notifyDataSetChanged();

        //获取已拍照片
        if (photos_direct == null || photos_street == null || photos_board == null || photos_sketch == null || photos_porperty == null) {
            photos_direct = new ArrayList<>();
            photos_street = new ArrayList<>();
            photos_board = new ArrayList<>();
            photos_sketch = new ArrayList<>();
            photos_porperty = new ArrayList<>();
            // The query runs off the main thread. The lists are filled before GET_PHOTO_SUCCESS is
            // sent, and getBoardSuccess then shows them on the main thread.
            ExecutorsWork.pool.submit(new Runnable() {
                @Override
                public void run() {
                    List<StationPhoto> photos = DBManager.queryStopPhotoByStopBoardId(currentBoard.id);
                    //需要对photos按照规定的photoType进行分配
                    for (StationPhoto photo : photos) {
                        // Photo types 9 to 13 go to direct, street, board, sketch and property in
                        // that order. Any other type is dropped from the screen; OnItemPhotoClick
                        // uses the same numbers.
                        switch (photo.photoType) {
                            case 9:
                                photos_direct.add(photo);
                                break;
                            case 10:
                                photos_street.add(photo);
                                break;
                            case 11:
                                photos_board.add(photo);
                                break;
                            case 12:
                                photos_sketch.add(photo);
                                break;
                            case 13:
                                photos_porperty.add(photo);
                                break;
                        }
                    }
                    // Message.obtain reuses a pooled message rather than allocating a new one.
                    Message msg = Message.obtain();
                    msg.what = GET_PHOTO_SUCCESS;
                    handler.sendMessage(msg);
                }
            });
        } else {
            getBoardSuccess();
        }
    }

    /**
     * The Handler is created while the activity is constructed, so handleMessage runs on the main
     * thread. Pool tasks therefore send results here before touching views or showing toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PHOTO_SUCCESS:
                    getBoardSuccess();
                    break;

                case SAVE_TASK_SUCCESS:
                    saveSuccess();
                    break;

                case SAVE_TASK_FAIL:
                    saveFail(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onCannelTakePhoto() {
    }

    @Override
    public void onTakePhotoResult(PhotoResult resultPhoto) {
        // current_position is only read here, so a -1 value stops the result from being attached
        // to any group.
        if (current_position == -1) {
            return;
        }
        if (resultPhoto == null || resultPhoto.getStatus() < 0) {
            return;
        }
        //如果是重拍回来，则替换原照片
        if (isReTakeCallBack(resultPhoto)) {
            adapter.notifyItemChanged(current_position);
            return;
        }
        //正常照片回调
        location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
        StationPhoto photo = new StationPhoto();
        photo.UUID = UUID.randomUUID().toString();
        photo.path = "";
        photo.fileName = resultPhoto.getSourceFileName();
        photo.photoType = current_photoType;
        photo.angle = resultPhoto.getAngle();
        photo.orientation = resultPhoto.getOrientation();
        photo.stopTaskId = stopTask.id;
        if (location != null && location.getLatitude() > 15.0) {
            photo.accuracy = (int) location.getAccuary();
            photo.x = location.getLongitude();
            photo.y = location.getLatitude();
            photo.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                    stopTask.taskStationId + "", stopTask.myId + "");
            photo.time = location.getTime();
        }
        // Passes the new file name together with the board, station name and station id to the
        // LocationWrapper.
        wrapper.start(photo.fileName, currentBoard.keyName, stopTask.stationName, stopTask.taskStationId + "");
        //照片评分过低时提示重拍
        if (resultPhoto.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        } else {
            if (resultPhoto.getScore() < 100) {
                showRetakePhotoDialog(photo.UUID);
            }
        }
        //添加照片后，状态更新
        if (stopTask.taskStatus > 1) {
            stopTask.taskStatus = 1;
            DBManager.updateStopTask(stopTask);
        }
        //当前图片集合，添加新照片
        List<StationPhoto> photo_list = (List<StationPhoto>) photos.get(current_position).get("photos");
        photo_list.add(photo);
        //刷新列表
        adapter.notifyItemChanged(current_position);
    }


    @Override
    public void pressKeyBack() {
        back();
    }

    public void back(View view) {
        back();
    }

    /**
     * Stops at the first reason to warn. A photo with id at or below zero counts as unsaved; the
     * remark always counts. Direct, sketch, property and their text fields count only when
     * subwaySendType is not "0", matching the groups built in getBoardSuccess.
     */
    private void back() {
        // 判断出入口通向，照片是否保存
        if (!"0".equals(stopTask.subwaySendType)) {
            for (StationPhoto photo : photos_direct) {
                if (photo.id <= 0) {
                    showLeaveDialog();
                    return;
                }
            }
        }
        //判断出入口街景，照片是否保存
        for (StationPhoto photo : photos_street) {
            if (photo.id <= 0) {
                showLeaveDialog();
                return;
            }
        }
        //判断站外出入口指示牌，照片是否保存
        for (StationPhoto photo : photos_board) {
            if (photo.id <= 0) {
                showLeaveDialog();
                return;
            }
        }
        if (!"0".equals(stopTask.subwaySendType)) {
            //判断站内出入口示意图，照片是否保存
            for (StationPhoto photo : photos_sketch) {
                if (photo.id <= 0) {
                    showLeaveDialog();
                    return;
                }
            }
            //判断出入口属性，照片是否保存
            for (StationPhoto photo : photos_porperty) {
                if (photo.id <= 0) {
                    showLeaveDialog();
                    return;
                }
            }
        }
        //判断备注是否修改
        if (!Objects.equals(remark_obj.get(REMARK_TAG), adapter.getRemark().toString())) {
            showLeaveDialog();
            return;
        }
        if (!"0".equals(stopTask.subwaySendType)) {
            //判断出入口通向是否修改
            String direct = adapter.getDirect();
            if (!Objects.equals(remark_obj.get(DIRECT_TAG), direct)) {
                showLeaveDialog();
                return;
            }
            //判断出入口属性是否修改
            String property = adapter.getProperty();
            if (!Objects.equals(remark_obj.get(PROPERTY_TAG), property)) {
                showLeaveDialog();
                return;
            }
        }
        finish();
    }

    /**
     * Confirming finishes the activity without saving; cancelling only closes the dialog. The
     * isFinishing checks avoid touching a dialog while the activity is being torn down.
     */
    private void showLeaveDialog() {
        leaveDialog = CustomDialog.createCustomDialog(SubwayDoTaskActivityCopy.this, "当前任务未完成，返回将删除编辑信息，是否返回", new View.OnClickListener() {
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
     * The text fields are merged into remark_obj and serialized on the main thread. Photos and the
     * board are then written on the pool, and each failure is reported separately, so several
     * toasts can appear from one save.
     */
    public void save(View view) {
        //更新备注
        if (!Objects.equals(remark_obj.get(REMARK_TAG), adapter.getRemark())) {
            remark_obj.put(REMARK_TAG, adapter.getRemark());
        }
        //更新出入口通向
        if (!"0".equals(stopTask.subwaySendType)) {
            String direct = adapter.getDirect();
            if (!Objects.equals(remark_obj.get(DIRECT_TAG), direct)) {
                remark_obj.put(DIRECT_TAG, direct);
            }
        }
        if (!"0".equals(stopTask.subwaySendType)) {
            //更新出入口属性
            String property = adapter.getProperty();
            if (!Objects.equals(remark_obj.get(PROPERTY_TAG), property)) {
                remark_obj.put(PROPERTY_TAG, property);
            }
        }
        // Gson turns the whole map back into the JSON that onResume and initData later parse.
        currentBoard.remark = new Gson().toJson(remark_obj);
        // Unlike back(), this path also checks the street photo count; direct, sketch and property
        // are saved only when subwaySendType is not "0".
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {
                boolean isPass = true;
                //每项失败都单独发送失败消息
                if (!"0".equals(stopTask.subwaySendType)) {
                    boolean p_direct = savePhoto(photos_direct, false); //出入口通向
                    if (!p_direct) {
                        Message error_msg = Message.obtain();
                        error_msg.arg1 = 4;
                        error_msg.what = SAVE_TASK_FAIL;
                        handler.sendMessage(error_msg);
                        isPass = false;
                    }
                }
                // One to three street photos report code 9 and mark the save failed, but the
                // photos are still written below. Zero photos pass this check.
                if (photos_street.size() > 0 && photos_street.size() < 4) {
                    Message error_msg = Message.obtain();
                    error_msg.arg1 = 9;
                    error_msg.what = SAVE_TASK_FAIL;
                    handler.sendMessage(error_msg);
                    isPass = false;
                }
                // A failure in one group does not stop later groups from being saved.
                boolean p_street = savePhoto(photos_street, false);//出入口街景
                if (!p_street) {
                    Message error_msg = Message.obtain();
                    error_msg.arg1 = 5;
                    error_msg.what = SAVE_TASK_FAIL;
                    handler.sendMessage(error_msg);
                    isPass = false;
                }
                boolean p_board = savePhoto(photos_board, false);//出入口指示牌
                if (!p_board) {
                    Message error_msg = Message.obtain();
                    error_msg.arg1 = 6;
                    error_msg.what = SAVE_TASK_FAIL;
                    handler.sendMessage(error_msg);
                    isPass = false;
                }
                if (!"0".equals(stopTask.subwaySendType)) {
                    boolean p_sketch = savePhoto(photos_sketch, false);//出入口示意图
                    if (!p_sketch) {
                        Message error_msg = Message.obtain();
                        error_msg.arg1 = 7;
                        error_msg.what = SAVE_TASK_FAIL;
                        handler.sendMessage(error_msg);
                        isPass = false;
                    }
                    boolean p_porperty = savePhoto(photos_porperty, false); //出入口属性
                    if (!p_porperty) {
                        Message error_msg = Message.obtain();
                        error_msg.arg1 = 8;
                        error_msg.what = SAVE_TASK_FAIL;
                        handler.sendMessage(error_msg);
                        isPass = false;
                    }
                }
                // Board state is recalculated for the task type before the board is written. The
                // write happens even when a photo group failed.
                if ("0".equals(stopTask.subwaySendType)) {
                    SubwayStateUtil.dealSubwayNewAddState(currentBoard);
                } else {
                    SubwayStateUtil.dealSubwayExistState(currentBoard);
                }
                DBManager.updateStopBoard(currentBoard);
                // 如果有之前存储的zip包 则删除
                String zipName = stopTask.userName + "_" + stopTask.taskStationId + "_" + stopTask.myId;
                String zipPath = BusStationPublicUtil.getRootDirectory() + File.separator + zipName + ".zip";
                File zipFile = new File(zipPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                // Success is reported only when every check above passed; failures have already
                // been sent one message each.
                if (isPass) {
                    Message message = Message.obtain();
                    message.what = SAVE_TASK_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns true for a null or empty list. It sets the task and board ids on each photo, inserts
     * photos with id below 1 and updates the rest. It returns false at the first failed write,
     * leaving later photos in the list unwritten.
     */
    private boolean savePhoto(List<StationPhoto> inPhotos, boolean isUpLoading) {
        if (inPhotos != null && inPhotos.size() > 0) {
            try {
                for (StationPhoto photo : inPhotos) {
                    photo.stopTaskId = stopTask.id;
                    photo.stopBoardId = currentBoard.id;
                    // The coordinate check applies only when isUpLoading is true.
                    if (isUpLoading && (photo.x < 15.0 || photo.y < 15.0)) {
                        return false;
                    }
                    if (photo.id < 1) {
                        boolean success = DBManager.insertStopPhoto(photo);
                        if (!success) {
                            return false;
                        }
                    } else {
                        boolean success = DBManager.updateStopPhoto(photo);
                        if (!success) {
                            return false;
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

    /**
     * Inserts the photo group rows at the head of the list, ahead of the location and remark rows.
     * Example: with subwaySendType "0" the order is street 0, board 1, location 2, remark 3. Any
     * other value gives direct 0, street 1, board 2, sketch 3, property 4, location 5, remark 6.
     */
    private void getBoardSuccess() {
        String dir = "";
        String property = "";
        // Direct and property default to empty strings when the board has no stored value, so the
        // adapter never gets null here.
        if (remark_obj != null && remark_obj.get(DIRECT_TAG) != null) {
            dir = remark_obj.get(DIRECT_TAG).toString();
        }
        if (remark_obj != null && remark_obj.get(PROPERTY_TAG) != null) {
            property = remark_obj.get(PROPERTY_TAG).toString();
        }
        HashMap<String, Object> map_dir = new HashMap<>();
        // Each group map holds a title under its tag key, a tip, its shared photo list, an example
        // key and max_count, the largest number of photos allowed for that group.
        if ("0".equals(stopTask.subwaySendType)) {
            //出入口街景
            HashMap<String, Object> map_street = new HashMap<>();
            map_street.put(STREET_TAG, "出入口街景");
            map_street.put("tip", "在出口10米处360度拍摄出入口周别街景，至少4张");
            map_street.put("photos", photos_street);
            map_street.put("example_tag", "exit_street");
            map_street.put("max_count", 10);
            photos.add(0, map_street);

            //站外出入口指示牌
            HashMap<String, Object> map_board = new HashMap<>();
            map_board.put(OUTSIDE_TAG, "站外出入口指示牌");
            map_board.put("tip", "");
            map_board.put("photos", photos_board);
            map_board.put("example_tag", "exit_board");
            map_board.put("max_count", 5);
            photos.add(1, map_board);
        } else {
            //出入口通向
            map_dir.put(DIRECT_TAG, dir);
            map_dir.put("name", "出入口通向");
            map_dir.put("tip", "通向建筑物内部时，请在通向建筑物10米处拍摄");
            map_dir.put("photos", photos_direct);
            map_dir.put("example_tag", "exit_direct");
            map_dir.put("max_count", 5);
            photos.add(0, map_dir);
            adapter.setDirect(dir);

            //出入口街景
            HashMap<String, Object> map_street = new HashMap<>();
            map_street.put(STREET_TAG, "出入口街景");
            map_street.put("tip", "在出口10米处360度拍摄出入口周别街景，至少4张");
            map_street.put("photos", photos_street);
            map_street.put("example_tag", "exit_street");
            map_street.put("max_count", 10);
            photos.add(1, map_street);

            //站外出入口指示牌
            HashMap<String, Object> map_board = new HashMap<>();
            map_board.put(OUTSIDE_TAG, "站外出入口指示牌");
            map_board.put("tip", "");
            map_board.put("photos", photos_board);
            map_board.put("example_tag", "exit_board");
            map_board.put("max_count", 5);
            photos.add(2, map_board);

            //站内出入口示意图
            HashMap<String, Object> map_sketch = new HashMap<>();
            map_sketch.put(INSIDE_TAG, "站内出入口示意图");
            map_sketch.put("tip", "");
            map_sketch.put("photos", photos_sketch);
            map_sketch.put("example_tag", "exit_sketch");
            map_sketch.put("max_count", 5);
            photos.add(3, map_sketch);

            //出入口属性
            HashMap<String, Object> map_porperty = new HashMap<>();
            map_porperty.put(PROPERTY_TAG, property);
            map_porperty.put("name", "出入口属性");
            map_porperty.put("tip", "需拍摄到进出的行人");
            map_porperty.put("photos", photos_porperty);
            map_porperty.put("example_tag", "exit_property");
            map_porperty.put("max_count", 5);
            photos.add(4, map_porperty);
            adapter.setProperty(property);
        }
        // When this runs after a background load, the user may have scrolled, so the list returns
        // to the top after 500 ms.
        adapter.notifyDataSetChanged();

        // 清单延时500后，返回顶部
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rv_list.smoothScrollToPosition(0);
            }
        }, 500);
    }

    /**
     * Writing the saved board back to preferences lets onResume re-read the saved version instead
     * of the old one.
     */
    private void saveSuccess() {
        CommonToast.showShortToast("保存" + currentBoard.keyName + "成功");
        StationPrefUtils.putCurrentBoard(getApplicationContext(), currentBoard);
    }

    /**
     * Maps the arg1 codes sent by save(): 4 to 8 are photo groups in save order and 9 is the
     * minimum street count.
     */
    private void saveFail(int error) {
        switch (error) {
            case 1:
                CommonToast.showShortToast("保存备注失败");
                break;
            case 2:
                CommonToast.showShortToast("保存出入口通向失败");
                break;

            case 3:
                CommonToast.showShortToast("保存出入口属性失败");
                break;

            case 4:
                CommonToast.showShortToast("保存出入口通向照片失败");
                break;

            case 5:
                CommonToast.showShortToast("保存出口处街景照片失败");
                break;

            case 6:
                CommonToast.showShortToast("保存站外出入口指示牌照片失败");
                break;

            case 7:
                CommonToast.showShortToast("保存站内出入口示意图照片失败");
                break;

            case 8:
                CommonToast.showShortToast("保存出入口属性照片失败");
                break;

            case 9:
                CommonToast.showShortToast("出入口街景照片至少拍摄4张");
                break;
        }
    }

    @Override
    public void OnItemPhotoClick(int parent, int position) {
        int photoType = -1;
        if ("0".equals(stopTask.subwaySendType)) {
            switch (parent) {
                case 0:
                    photoType = 10;
                    break;
                case 1:
                    photoType = 11;
                    break;
            }
        } else {
            switch (parent) {
                case 0:
                    photoType = 9;
                    break;
                case 1:
                    photoType = 10;
                    break;
                case 2:
                    photoType = 11;
                    break;
                case 3:
                    photoType = 12;
                    break;
                case 4:
                    photoType = 13;
                    break;
            }
        }
        List<StationPhoto> images = (List<StationPhoto>) photos.get(parent).get("photos");
        // Position 0 in a group does nothing.
        if (position == 0) {
            return;
        }
        // Item positions are shifted by one. Example: with three photos, positions 1 to 3 open
        // images 0 to 2 and position 4 opens the camera.
        if (position >= images.size() + 1) {
            //进入拍照界面
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                    stopTask.taskStationId + "", stopTask.myId + ""));
            // UUID -1 marks a new shot, in contrast to the retake dialog, which passes the photo's
            // own UUID.
            map.put("UUID", -1);    //新拍照
            map.put("photoType", photoType);
            current_position = parent;
            current_photoType = photoType;
            iCameraCtrl.takePhoto(map);
        } else {
            //进入查看编辑界面
            if (stopTask.taskStatus > 0) {
                CommonToast.showShortToast("已保存的任务不支持编辑");
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            // Converts the item position to a list index, using the offset that the check above
            // sets up.
            map.put("index", position - 1);
            map.put("images", images);
            map.put("photoType", photoType);
            map.put("task", stopTask);
            map.put("needLocation", false);
            current_position = parent;
            current_photoType = photoType;
            iCameraCtrl.lookImage(map);
        }
    }

    /**
     * Does nothing once the activity is finishing. Confirming relaunches the camera with the weak
     * photo's UUID and the current photo type, so the result goes through isReTakeCallBack.
     */
    private void showRetakePhotoDialog(final String UUID) {
        if (isFinishing()) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(this, "照片不清晰,请重新拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), stopTask.taskStationId + "", stopTask.myId + ""));
                map.put("UUID", UUID);
                map.put("photoType", current_photoType);
                iCameraCtrl.takePhoto(map);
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

    /**
     * 是否是重拍回调
     */
    private boolean isReTakeCallBack(PhotoResult resultPhoto) {
        //重拍回调判断
        String UUID = resultPhoto.getUUID();
        // A result without a UUID is always treated as a new photo.
        if (TextUtils.isEmpty(UUID)) {
            return false;
        }
        // Looks only in the group at current_position, so the retake must come back before another
        // group opens the camera.
        HashMap<String, Object> photos_reTake = photos.get(current_position);
        List<StationPhoto> list = (List<StationPhoto>) photos_reTake.get("photos");
        for (StationPhoto p : list) {
            // Scanning stops at the first photo without a UUID, so photos after it are never
            // matched.
            if (TextUtils.isEmpty(p.UUID)) {
                break;
            }
            if (p.UUID.equals(resultPhoto.getUUID())) {
                p.fileName = resultPhoto.getSourceFileName();
                LogUtil.i("Test", "替换照片路径成功");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1112 carries the group's edited photo list back from the viewer.
        if (resultCode == 1112) {   //添加删除照片后的回调
            if (current_position == -1 || data == null) {
                return;
            }
            HashMap<String, Object> map = photos.get(current_position);
            ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) map.get("photos");
            ArrayList<StationPhoto> images = (ArrayList<StationPhoto>) data.getSerializableExtra("images");
            // The list is cleared and refilled in place rather than replaced, so the shared
            // photos_* field and the row keep pointing at the same object.
            photos.clear();
            photos.addAll(images);
            map.put("photos", photos);
            adapter.notifyItemChanged(current_position);
            // The board state is recalculated and stored right away, without waiting for save().
            if ("0".equals(stopTask.subwaySendType)) {
                SubwayStateUtil.dealSubwayNewAddState(currentBoard);
            } else {
                SubwayStateUtil.dealSubwayExistState(currentBoard);
            }
            DBManager.updateStopBoard(currentBoard);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }
}
