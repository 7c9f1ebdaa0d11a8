/*
 * Shows and edits the photo and remark data of one subway station board, taking the current board
 * and task from StationPrefUtils. A worker thread loads the board's stored photos and groups them
 * by type: 5 for the run map, 6 for ticket prices, 7 for the inner structure, and 8 for per-line
 * timetables. It then posts GET_PHOTO_SUCCESS to the handler, which builds the RecyclerView rows
 * on the main thread. Camera and viewer results go to the row recorded in current_position. save
 * checks that every photo row is non-empty, then writes photos and board on a worker thread and
 * reports success or failure through the same handler.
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
import android.util.Log;
import android.view.View;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LocationWrapper;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.google.gson.Gson;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.adapter.SubwayBaseInfoAdapter;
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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 功能：地铁基础信息页面
 */
public class SubwayBaseInfoActivityCopy extends SubwayBaseActivity implements ItemPhotoAdapter.OnItemPhotoClickListener {

    private RecyclerView rv_list;
    /**
     * Board read from preferences at creation; its remark JSON and id are read and written by load
     * and save.
     */
    private StopBoard currentBorad;
    private StopTask stopTask;
    /**
     * Mixed rows: HashMaps with "name", "photos" and "exampleTag" for each photo section, then one
     * HashMap holding only "depart", then the base remark string last. isCanExist, save and
     * OnItemPhotoClick reach rows by fixed index, so the order built in getBoardSuccess must be
     * kept.
     */
    private ArrayList<Object> list;
    private SubwayBaseInfoAdapter adapter;
    /**
     * Parsed board remark holding "base_remark" and "depart_remark"; save serialises it back into
     * currentBorad.remark.
     */
    private HashMap<String, String> remark_obj;

    // 相机控制器
    private ICameraCtrl iCameraCtrl;
    /**
     * Index in list of the row that a pending camera or viewer result belongs to; both callbacks
     * return early when it is -1.
     */
    private int current_position;
    /**
     * Photo type code (5 to 8) that the next captured photo is stored with.
     */
    private int current_photoType;
    /**
     * These three lists become the "photos" values of rows 0 to 2, so changes made through the
     * rows also show in these fields.
     */
    private ArrayList<StationPhoto> photos_runmap;
    private ArrayList<StationPhoto> photos_ticket;
    private ArrayList<StationPhoto> photos_struct;
    /**
     * One list per line name from stopTask.subwayLine split on ";", filled on the worker thread;
     * its key iteration order sets the order of the line rows.
     */
    private HashMap<String, ArrayList<StationPhoto>> line_photo;

    private Dialog leaveDialog;
    private Dialog reTakePhotoDialog;

    // 打点
    private LocationWrapper wrapper;

    /**
     * Board and task must be read before initView and initData, since initData uses
     * currentBorad.remark, currentBorad.id and stopTask.subwayLine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway_base_info_copy);
        currentBorad = StationPrefUtils.getCurrentBoard(getApplicationContext());
        stopTask = StationPrefUtils.getCurrentTask(getApplicationContext());
        initView();
        initData();
    }

    /**
     * The adapter is given the same list instance, so rows added later in getBoardSuccess appear
     * after notifyDataSetChanged.
     */
    private void initView() {
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        wrapper = new LocationWrapper();
        list = new ArrayList<>();
        adapter = new SubwayBaseInfoAdapter(list);
        rv_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // Separates rows with a divider 6dp thick.
        rv_list.addItemDecoration(new CommonItemDecoration(Color.parseColor("#EAEAEA"), getApplicationContext(), PublicUtil.dip2px(getApplicationContext(), 6.0F)));
        adapter.setItemPhotoClickListener(this);
        rv_list.setAdapter(adapter);
    }

    private void initData() {
        photos_runmap = new ArrayList<>();
        photos_ticket = new ArrayList<>();
        photos_struct = new ArrayList<>();
        // A stored base_remark of null becomes "", so the remark row and the comparison in
        // isCanExist see an empty string; if the key is missing nothing is added.
        remark_obj = PublicUtil.parserToMap(currentBorad.remark);
        if (remark_obj != null && remark_obj.containsKey("base_remark")) {
            if (remark_obj.get("base_remark") == null) {
                remark_obj.put("base_remark", "");
            }
        }

        // 拍照控制器
        iCameraCtrl = new SubwayCameraCtrl(this, new WaterParams());
        // Appends the task's line string to a "bug" log file under the collection data root.
        NoteUtils.writeToFile(PublicUtil.getCollectionDataRoot() + File.separator + "bug", "log", "stopTask.subwayLine = " + stopTask.subwayLine);
        // The database query runs off the main thread; results reach the UI only through the
        // handler message at the end.
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {

                // 根据stop_board_id从表中获取数据
                List<StationPhoto> query = DBManager.queryStopPhotoByStopBoardId(currentBorad.id);
                line_photo = new HashMap<>();
                // For example "L1;L2" gives two keys, each starting with an empty list, so every
                // line gets a row even without photos.
                String[] subwayLines = stopTask.subwayLine.split(";");
                for (String line : subwayLines) {
                    ArrayList<StationPhoto> linePhoto = new ArrayList<>();
                    line_photo.put(line, linePhoto);
                }

                for (StationPhoto temp : query) {
                    switch (temp.photoType) {
                        case 5:
                            photos_runmap.add(temp);
                            break;
                        case 6:
                            photos_ticket.add(temp);
                            break;
                        case 7:
                            photos_struct.add(temp);
                            break;
                        // A type 8 photo is added only to the list whose key equals its lineName;
                        // putting each list back stores the same object again. A photo whose
                        // lineName matches no line is dropped.
                        case 8:
                            for (String name : subwayLines) {
                                Log.i("tester", "SubwayBaseInfoActivity --> run--> name:" + temp.lineName);
                                ArrayList<StationPhoto> linePhotos = line_photo.get(name);
                                if (name.equals(temp.lineName)) {
                                    linePhotos.add(temp);
                                }
                                line_photo.put(name, linePhotos);
                            }
                            break;
                    }
                }

                Message entity = Message.obtain();
                entity.what = GET_PHOTO_SUCCESS;
                handler.sendMessage(entity);
            }
        });
    }

    @Override
    public void pressKeyBack() {
        back();
    }

    public void clickBack(View view) {
        back();
    }

    /**
     * Leaves at once when nothing is unsaved, otherwise asks for confirmation first.
     */
    private void back() {
        if (isCanExist()) {
            finish();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * Returns true before the rows are loaded, because list is then empty.
     */
    private boolean isCanExist() {

        // Any photo with a negative id in a photo row blocks leaving without a prompt.
        if (list.isEmpty()) {
            return true;
        }

        // 判断运营图
        HashMap tempobj = (HashMap) list.get(0);
        ArrayList<StationPhoto> tempPhoto = (ArrayList<StationPhoto>) tempobj.get("photos");
        for (StationPhoto obj : tempPhoto) {
            if (obj.id < 0) {
                return false;
            }
        }

        // 判断阶梯票价图
        tempobj = (HashMap) list.get(1);
        tempPhoto = (ArrayList<StationPhoto>) tempobj.get("photos");
        for (StationPhoto obj : tempPhoto) {
            if (obj.id < 0) {
                return false;
            }
        }

        // 判断内部结构平面图
        tempobj = (HashMap) list.get(2);
        tempPhoto = (ArrayList<StationPhoto>) tempobj.get("photos");
        for (StationPhoto obj : tempPhoto) {
            if (obj.id < 0) {
                return false;
            }
        }

        // 判断其他line_photo
        for (int i = 3; i < line_photo.size() + 3; i++) {
            tempobj = (HashMap) list.get(i);
            tempPhoto = (ArrayList<StationPhoto>) tempobj.get("photos");
            for (StationPhoto obj : tempPhoto) {
                if (obj.id < 0) {
                    return false;
                }
            }
        }

        // 判断备注
        if (adapter.getRemark() == null || adapter.getRemark().equals(remark_obj.get("base_remark") == null ? "" : remark_obj.get("base_remark").toString())) {
            return true;
        }
        return false;
    }

    /**
     * 拍照回调的数据，
     * 通过SubwayCameraCtrl控制器
     * 把数据回调到本类, 立即显示。
     *
     * @param result
     */
    @Override
    public void onTakePhotoResult(PhotoResult result) {

        // 防止拍照后被销毁
        if (current_position == -1) {
            return;
        }

        if (result == null || result.getStatus() < 0) {
            return;
        }

        // A retake only swaps the file name of an existing photo, so only that row is redrawn and
        // no new photo is added.
        if (isReTakeCallBack(result)) {
            adapter.notifyItemChanged(current_position);
            return;
        }

        // location is a field of the base activity, refreshed here for each capture.
        location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
        final StationPhoto photo = new StationPhoto();
        photo.UUID = UUID.randomUUID().toString();
        photo.path = "";
        photo.fileName = result.getSourceFileName();
        photo.photoType = current_photoType;
        photo.angle = result.getAngle();
        photo.orientation = result.getOrientation();
        photo.stopTaskId = stopTask.id;

        // Coordinates, accuracy, picture path and time are filled only when a location exists with
        // latitude above 15. Otherwise path stays "" and x and y keep their defaults.
        if (location != null && location.getLatitude() > 15) {
            photo.accuracy = (int) location.getAccuary();
            photo.x = location.getLongitude();
            photo.y = location.getLatitude();
            photo.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), stopTask.taskStationId + "", stopTask.myId + "");
            photo.time = location.getTime();
        }

        // A score under 100 offers a retake tied to this photo's UUID, but the photo is still
        // added below; a later retake replaces its file name through isReTakeCallBack.
        if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        } else if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        }

        // 如果是暂存状态
        if (stopTask.taskStatus > 1) {
            stopTask.taskStatus = 1;
            DBManager.updateStopTask(stopTask);
        }
        // 拍照成功后打点
        wrapper.start(photo.fileName, "基础信息", stopTask.stationName, stopTask.taskStationId + "");

        // Appends to the row chosen in OnItemPhotoClick; the photo is only in memory until save
        // writes it.
        ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) ((HashMap) list.get(current_position)).get("photos");
        photos.add(photo);
        adapter.notifyItemChanged(current_position);
    }

    /**
     * Checks the rows in order and stops at the first empty one with a toast naming it.
     */
    public void save(View view) {

        // 判断线路拍照情况
        if (((ArrayList) ((HashMap) list.get(0)).get("photos")).size() == 0) {
            CommonToast.showShortToast("线路运营图至少拍摄一张照片");
            return;
        }

        // 判断线路拍照情况
        if (((ArrayList) ((HashMap) list.get(1)).get("photos")).size() == 0) {
            CommonToast.showShortToast("阶梯票价图至少拍摄一张照片");
            return;
        }

        // 判断线路拍照情况
        if (((ArrayList) ((HashMap) list.get(2)).get("photos")).size() == 0) {
            CommonToast.showShortToast("内部结构平面图至少拍摄一张照片");
            return;
        }

        // 判断线路拍照情况
        for (int i = 3; i < line_photo.size() + 3; i++) {
            HashMap hashMap = (HashMap) list.get(i);
            ArrayList photos = (ArrayList) hashMap.get("photos");
            String name = hashMap.get("name").toString();
            if (photos.size() == 0) {
                CommonToast.showShortToast("本站" + name + "运营时间至少拍摄一张照片");
                return;
            }
        }

        // 如果都没有问题，进行保存操作
        remark_obj.put("depart_remark", PublicUtil.<String>parserToMap(StationPrefUtils.getCurrentBoard(getApplicationContext()).remark).get("depart_remark"));
        remark_obj.put("base_remark", adapter.getRemark() == null ? "" : adapter.getRemark());
        // The remark JSON is set on the board before the worker runs, so updateStopBoard below
        // writes it.
        currentBorad.remark = new Gson().toJson(remark_obj);

        // Sections are saved in row order. The first failure posts SAVE_TASK_FAIL, with arg1 1 to
        // 4 naming the section and obj holding the line name for 4, and stops. Sections written
        // before it stay in the database.
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {

                // 判断运营图
                ArrayList<StationPhoto> photos_runmap = (ArrayList<StationPhoto>) ((HashMap) list.get(0)).get("photos");
                if (!savePhoto("", photos_runmap, false)) {
                    Message obj = Message.obtain();
                    obj.arg1 = 1;
                    obj.what = SAVE_TASK_FAIL;
                    handler.sendMessage(obj);
                    return;
                }

                // 判断阶梯票价
                ArrayList<StationPhoto> photos_ticket = (ArrayList<StationPhoto>) ((HashMap) list.get(1)).get("photos");
                if (!savePhoto("", photos_ticket, false)) {
                    Message obj = Message.obtain();
                    obj.arg1 = 2;
                    obj.what = SAVE_TASK_FAIL;
                    handler.sendMessage(obj);
                    return;
                }

                // 判断内部结构平面图
                ArrayList<StationPhoto> photos_struct = (ArrayList<StationPhoto>) ((HashMap) list.get(2)).get("photos");
                if (!savePhoto("", photos_struct, false)) {
                    Message obj = Message.obtain();
                    obj.arg1 = 3;
                    obj.what = SAVE_TASK_FAIL;
                    handler.sendMessage(obj);
                    return;
                }

                //其他项照片
                for (int i = 3; i < list.size() - 2; i++) {
                    HashMap hashMap = (HashMap) list.get(i);
                    ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) hashMap.get("photos");
                    String name = hashMap.get("name").toString();
                    // The line name is stamped into each photo's lineName; rows 0 to 2 pass "", so
                    // their photos get an empty lineName.
                    if (!savePhoto(name, photos, false)) {
                        Message obj = Message.obtain();
                        obj.arg1 = 4;
                        obj.obj = name;
                        obj.what = SAVE_TASK_FAIL;
                        handler.sendMessage(obj);
                        return;
                    }
                }

                // 更新站牌状态并存库
                SubwayStateUtil.dealSubwayBaseState(stopTask, currentBorad);
                DBManager.updateStopBoard(currentBorad);

                // 删除压缩包
                String userName = stopTask.userName;
                // The archive is named userName_taskStationId_myId.zip in the root directory and
                // is deleted only when all writes above succeed.
                String fileName = userName + "_" + stopTask.taskStationId + "_" + stopTask.myId;
                String zip = BusStationPublicUtil.getRootDirectory() + File.separator + fileName + ".zip";
                File zipFile = new File(zip);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                Message obj = Message.obtain();
                obj.what = SAVE_TASK_SUCCESS;
                handler.sendMessage(obj);
            }
        });
    }

    /**
     * Message codes that route worker results to the handler methods below.
     */
    private final int GET_PHOTO_SUCCESS = 1;
    private final int SAVE_TASK_SUCCESS = 2;
    private final int SAVE_TASK_FAIL = 3;

    /**
     * Built during construction on the main thread, so handleMessage runs there; the workers only
     * post messages and never touch views.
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
                    saveFail(msg);
                    break;
            }
        }
    };

    /**
     * Rows 0 to 2 reuse the photo lists filled by the worker, so later edits to a row's list also
     * change these fields.
     */
    private void getBoardSuccess() {

        // 获取上次编辑过后的图片
        HashMap hashMap = new HashMap();
        hashMap.put("name", "线路运营图");
        hashMap.put("photos", photos_runmap);
        hashMap.put("exampleTag", "line_runmap");
        list.add(hashMap);

        //阶梯票价图
        hashMap = new HashMap();
        hashMap.put("name", "阶梯票价图");
        hashMap.put("photos", photos_ticket);
        hashMap.put("exampleTag", "line_ticket");
        list.add(hashMap);

        //内部结构平面图
        hashMap = new HashMap();
        hashMap.put("name", "内部结构平面图和地面示意图");
        hashMap.put("photos", photos_struct);
        hashMap.put("exampleTag", "line_struct");
        list.add(hashMap);

        // 设置线路图点
        Iterator<String> iterator = line_photo.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            hashMap = new HashMap();
            hashMap.put("name", next);
            hashMap.put("photos", line_photo.get(next));
            hashMap.put("exampleTag", "line_time");
            list.add(hashMap);
        }

        // The depart row holds only a title; the remark string added after it becomes the last
        // row.
        hashMap = new HashMap();
        hashMap.put("depart", "线路发车间隔");
        list.add(hashMap);
        list.add(remark_obj.get("base_remark"));

        // Dumps the built rows to the same debug log file.
        NoteUtils.writeToFile(PublicUtil.getCollectionDataRoot() + File.separator + "bug", "log", "BoardSuccess list = " + list);

        adapter.notifyDataSetChanged();
    }

    /**
     * Stamps task id, board id and lineName on each photo, then inserts photos with id below 1 and
     * updates the rest. The first failed database call returns false, leaving earlier photos in
     * the list already written. A null or empty list returns true. When isOnlyTimeTable is true, a
     * photo with x or y below 15 fails; every call shown passes false. A
     * ConcurrentModificationException, raised if the list changes while it is iterated, is
     * reported as false.
     */
    private boolean savePhoto(String name, ArrayList<StationPhoto> photos, boolean isOnlyTimeTable) {
        if (photos != null && photos.size() > 0) {
            try {
                for (StationPhoto temp : photos) {
                    temp.stopTaskId = stopTask.id;
                    temp.stopBoardId = currentBorad.id;
                    temp.lineName = name;
                    if (isOnlyTimeTable && (temp.x < 15 || temp.y < 15)) {
                        return false;
                    }
                    if (temp.id < 1) {
                        if (!DBManager.insertStopPhoto(temp)) {
                            return false;
                        }
                    } else {
                        if (!DBManager.updateStopPhoto(temp)) {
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
     * Stores the updated board back into preferences, so later reads from there, such as
     * depart_remark in save, see this save.
     */
    private void saveSuccess() {
        CommonToast.showShortToast("保存" + currentBorad.keyName + "成功");
        StationPrefUtils.putCurrentBoard(getApplicationContext(), currentBorad);
    }

    /**
     * Maps arg1 to the section that failed; any other code shows nothing.
     */
    private void saveFail(Message obj) {
        switch (obj.arg1) {
            case 1:
                CommonToast.showShortToast("保存线路运营图失败");
                break;
            case 2:
                CommonToast.showShortToast("保存阶梯票价图失败");
                break;
            case 3:
                CommonToast.showShortToast("保存内部结构平面图失败");
                break;
            case 4:
                CommonToast.showShortToast("保存" + obj.obj + "线路运营时间表失败");
                break;
        }
    }

    /**
     * 显示用户返回时的确认对话框
     */
    private void showLeaveDialog() {
        leaveDialog = CustomDialog.createCustomDialog(this, "当前任务未完成，返回将删除编辑信息，是否返回",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SubwayBaseInfoActivityCopy.this.isFinishing()) {
                            leaveDialog.dismiss();
                        }
                        finish();
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SubwayBaseInfoActivityCopy.this.isFinishing()) {
                            leaveDialog.dismiss();
                        }
                    }
                }, "取消", false, null);
        if (!this.isFinishing()) {
            leaveDialog.show();
        }
    }

    /**
     * contentType is the row index and maps 0 to 5, 1 to 6, 2 to 7 and anything else to 8. For
     * position, 0 does nothing, 1 to photos.size() opens the viewer at position - 1, and anything
     * larger opens the camera. With 2 photos, position 2 views index 1 and position 3 takes a new
     * photo.
     */
    @Override
    public void OnItemPhotoClick(int contentType, int position) {
        int photoType = 0;
        if (contentType == 0) {
            photoType = 5;
        } else if (contentType == 1) {
            photoType = 6;
        } else if (contentType == 2) {
            photoType = 7;
        } else {
            photoType = 8;
        }

        ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) ((HashMap) list.get(contentType)).get("photos");
        if (position == 0) {
        } else if (position < photos.size() + 1) {
            // Viewing is refused once the task status is above 0, while new captures remain
            // allowed.
            if (stopTask.taskStatus > 0) {
                CommonToast.showShortToast("已保存的任务不支持编辑");
                return;
            }
            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("index", position - 1);
            parameter.put("images", photos);
            parameter.put("photoType", photoType);
            parameter.put("task", stopTask);
            parameter.put("needLocation", false); //针对基础信息
            // The row and type are recorded before the viewer opens, so onActivityResult writes
            // back to this row.
            current_position = contentType;
            current_photoType = photoType;
            iCameraCtrl.lookImage(parameter);
        } else {
            HashMap<String, Object> parameter = new HashMap<>();
            String imgPath = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), stopTask.taskStationId + "", stopTask.myId + "");
            parameter.put("path", imgPath);
            // A new capture passes -1 as UUID, where the retake dialog passes the photo's UUID
            // string.
            parameter.put("UUID", -1);
            parameter.put("photoType", photoType);
            current_position = contentType;
            current_photoType = photoType;
            iCameraCtrl.takePhoto(parameter);
        }
    }

    /**
     * Branches on resultCode, not requestCode; 1112 is the viewer's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1112: //展示大图后的回调结果
                if (current_position == -1) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // Clears and refills the row's own list instead of replacing it, so the shared
                // list object held by the row and the fields stays the same.
                HashMap hashMap = (HashMap) list.get(current_position);
                ArrayList<StationPhoto> staionPhotos = (ArrayList<StationPhoto>) hashMap.get("photos");
                ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) data.getSerializableExtra("images");
                staionPhotos.clear();
                staionPhotos.addAll(photos);
                hashMap.put("vaules", staionPhotos);
                adapter.notifyItemChanged(current_position);
                // After a viewer edit the board state is recomputed and persisted at once, while
                // new photos wait for save.
                SubwayStateUtil.dealSubwayBaseState(stopTask, currentBorad);
                DBManager.updateStopBoard(currentBorad);
                break;
        }
    }

    /**
     * Confirming opens the camera with the original photo's UUID, so the result is matched by
     * isReTakeCallBack; it uses current_photoType as it is at click time.
     */
    private void showRetakePhotoDialog(final String uuid) {
        if (isFinishing()) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(this, "照片不清晰,请重新拍摄",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> parameter = new HashMap<>();
                        String imgPath = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), stopTask.taskStationId + "", stopTask.myId + "");
                        parameter.put("path", imgPath);
                        parameter.put("UUID", uuid);
                        parameter.put("photoType", current_photoType);
                        iCameraCtrl.takePhoto(parameter);
                        if (!SubwayBaseInfoActivityCopy.this.isFinishing()) {
                            reTakePhotoDialog.cancel();
                        }
                    }
                }, "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SubwayBaseInfoActivityCopy.this.isFinishing()) {
                            reTakePhotoDialog.cancel();
                        }
                    }
                }, "取消", false, null);
        if (!this.isFinishing()) {
            reTakePhotoDialog.show();
        }
    }

    /**
     * An empty result UUID marks a new capture. The scan stops at the first photo without a UUID,
     * so photos after it are never matched. On a match only the file name is replaced: a result
     * with UUID "u1" updates the photo whose UUID is "u1".
     */
    private boolean isReTakeCallBack(PhotoResult result) {
        if (TextUtils.isEmpty(result.getUUID())) {
            return false;
        }
        ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) ((HashMap) list.get(current_position)).get("photos");
        for (StationPhoto photo : photos) {
            if (TextUtils.isEmpty(photo.UUID)) {
                break;
            }
            if (photo.UUID.equals(result.getUUID())) {
                photo.fileName = result.getSourceFileName();
                LogUtil.i("Test", "替换照片路径成功");
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the camera controller this activity as its host.
     */
    @Override
    public Activity getCurrentActivity() {
        return SubwayBaseInfoActivityCopy.this;
    }

    @Override
    public void onCannelTakePhoto() {
    }
}
