/*
 * Shows a stop task's platform photos as rows for the front, back and panorama photos plus a
 * remark. It loads them from the database on a pool thread and hands them to the main thread
 * through a handler. A tap on a row either previews an existing photo or starts a new capture
 * through the camera controller, and records the row and photo type in fields first. The host
 * later passes results to onPhotoResult or onActivityResult, which use that recorded row to update
 * the list, the adapter and the database. The row, the photo type, the rows and the task are saved
 * in the instance state bundle.
 */
package com.sh.collectiondata.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.adapter.StationPlatformAdapter;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.controller.StationCameraCtrl;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * -- 停靠站--站台信息
 */

public class StationPlatformFragment extends Fragment implements ItemPhotoAdapter.OnItemPhotoClickListener {

    /**
     * Inflated root view. It is kept in a field so that a second onCreateView on the same instance
     * returns it without rebuilding or reloading.
     */
    private View parent;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView rv_list;
    /**
     * Rows shown by the adapter, which holds this same list object. Each row maps "name" to a
     * title and "values" to an ArrayList of StationPhoto, except the remark row, whose value is
     * the remark string.
     */
    private ArrayList<HashMap<String, Object>> list;
    private StationPlatformAdapter adapter;
    private ICameraCtrl iCameraCtrl;
    //标识现在点击的是哪个列表的图标
    private int current_position = -1;
    //当前预览的照片类型
    private int current_photoType = -1;
    private Point location;
    //重拍照片对话框
    private Dialog reTakePhotoDialog;
    /**
     * Must be set through setStopTask or restored from the bundle before the view is built,
     * because the loader reads task.id on the pool thread.
     */
    private StopTask task;

    /**
     * Empty public constructor so the framework can recreate the fragment; its data arrives
     * through setStopTask or the saved bundle.
     */
    public StationPlatformFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        context = getActivity();

        //恢复数据
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("current_position"))
                current_position = savedInstanceState.getInt("current_position");
            if (savedInstanceState.containsKey("current_photoType"))
                current_photoType = savedInstanceState.getInt("current_photoType");
            if (savedInstanceState.containsKey("list")) {
                // When parent is null, initView then replaces this restored list with a new empty
                // one, and the rows are read again from the database.
                list = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("list");
            }
            if (savedInstanceState.containsKey("task"))
                task = (StopTask) savedInstanceState.getSerializable("task");
        }
        if (parent == null) {
            initView(container);
            getStationPlatformInfo();
        }
        return parent;
    }

    private void initView(ViewGroup container) {
        // Not attached here, because the framework attaches the returned view to the container.
        parent = inflater.inflate(R.layout.fragment_station_platform, container, false);
        rv_list = (RecyclerView) parent.findViewById(R.id.rv_list);
        list = new ArrayList<>();
        adapter = new StationPlatformAdapter(getActivity(), inflater, list);
        adapter.setItemPhotoClickListener(this);
        rv_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        rv_list.addItemDecoration(new CommonItemDecoration(
                Color.parseColor("#eaeaea"), getActivity(), PublicUtil.dip2px(getActivity(), 1)));

        rv_list.setAdapter(adapter);
        // Casts the host to BasePhotoActivity, so any other host type throws ClassCastException
        // here.
        iCameraCtrl = new StationCameraCtrl((BasePhotoActivity) getActivity(), new WaterParams());
    }


    public void setStopTask(StopTask mTask) {
        this.task = mTask;
    }

    /**
     * 查询站台相关信息
     */
    private void getStationPlatformInfo() {
        // Runs on a pool thread and collects rows into a local list. The rows are appended to the
        // shared list and the adapter is notified on the main thread through the handler. Rows go in a fixed
        // order: front, back, panorama, then remark last. OnItemPhotoClick maps positions 0, 1 and
        // 2 to types 1, 17 and 0, and getRemark reads the last row.
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<StationPhoto> stopPhotos;
                final ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
                //站桩正面照
                stopPhotos = DBManager.queryStopPhotoByStopTaskId(task.id, 1);
                if (stopPhotos != null) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("name", "站桩正面照");
                    item.put("values", stopPhotos);
                    rows.add(item);
                }
                //站桩反面照
                stopPhotos = DBManager.queryStopPhotoByStopTaskId(task.id, 17);
                if (stopPhotos != null) {
                    HashMap<String, Object> item2 = new HashMap<String, Object>();
                    item2.put("name", "站桩反面照");
                    item2.put("values", stopPhotos);
                    rows.add(item2);
                }

                //站台全景照(至少2张)
                stopPhotos = DBManager.queryStopPhotoByStopTaskId(task.id, 0);
                if (stopPhotos != null) {
                    HashMap<String, Object> item3 = new HashMap<String, Object>();
                    item3.put("name", "站台全景照(至少2张)");
                    item3.put("values", stopPhotos);
                    rows.add(item3);
                }

                // Only the remark is copied from the stored task; the other fields of task stay as
                // they were.
                StopTask mStopTask = DBManager.queryStopTask(task.taskStationId);
                if (mStopTask != null) {
                    task.remark = mStopTask.remark;
                }
                //备注
                HashMap<String, Object> item6 = new HashMap<String, Object>();
                item6.put("name", "备注");
                item6.put("values", task.remark);
                rows.add(item6);
                // Rows go through the handler, so the shared list and the adapter are changed only
                // on the handler's thread.
                handler.obtainMessage(GET_PHOTO_SUCCESS, rows).sendToTarget();
            }
        });
    }

    private final int GET_PHOTO_SUCCESS = 111222;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_PHOTO_SUCCESS) {
                // Rows are appended, not replaced, so each load adds its rows after any already in
                // the list.
                list.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void OnItemPhotoClick(int position, int pos) {
        // A saved task, with taskStatus above 0, blocks both preview and capture.
        if (task.taskStatus > 0) {//已保存的任务不允许编辑
            CommonToast.showShortToast("已保存的任务不支持编辑");
            return;
        }

        // position is the row index, and pos is the index of the tapped thumbnail within that row.
        HashMap<String, Object> item = list.get(position);
        HashMap<String, Object> item2 = list.get(position);
        ArrayList<StationPhoto> images = (ArrayList<StationPhoto>) item.get("values");
        int photoType = -1;
        // Only rows 0 to 2 get a type; any other row leaves photoType at -1.
        switch (position) {
            case 0:
                photoType = 1;
                break;
            case 1:
                photoType = 17;
                break;
            case 2:
                photoType = 0;
                break;
        }
        // For example, in a row holding 2 photos, pos 0 or 1 previews that photo, and pos 2, the
        // slot after the last photo, starts a capture.
        if (pos < images.size()) {
            if (task.taskStatus > 0) {//已保存的任务不允许编辑
                CommonToast.showShortToast("已保存的任务不支持编辑");
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("index", pos);
            params.put("images", images);
            params.put("photoType", photoType);
            params.put("task", task);
            params.put("needLocation", false);
            // Row and type are stored before the controller call, so that the result callbacks
            // know which row to update.
            current_position = position;
            current_photoType = photoType;
            iCameraCtrl.lookImage(params);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), task.taskStationId + "", task.myId + ""));
            // -1 marks a fresh capture; a retake from the dialog passes the UUID string of the
            // photo to replace.
            params.put("UUID", -1);
            params.put("photoType", photoType);
            current_position = position;
            current_photoType = photoType;
            iCameraCtrl.takePhoto(params);
        }
    }

    /**
     * 处理照片返回数据
     *
     * @param result
     */
    public void onPhotoResult(PhotoResult result) {
        // A cancelled capture, or one never started, leaves current_position at -1, and then any
        // result is ignored.
        if (current_position == -1)
            return;
        if (result == null || result.getStatus() < 0) {
            return;
        }
        //修改重拍数据事件
        if (isReTakeCallBack(result)) {
            adapter.notifyDataSetChanged();
            return;
        }
        location = MLocationManager.getInstance(context.getApplicationContext()).getRealTimeLocation(true);
        StationPhoto photo = new StationPhoto();
        // A random UUID identifies the photo, so that a later retake result can find and replace
        // it.
        photo.UUID = UUID.randomUUID().toString();
        photo.path = "";
        photo.fileName = result.getSourceFileName();
        photo.photoType = current_photoType;
        photo.angle = result.getAngle();
        photo.orientation = result.getOrientation();
        photo.stopTaskId = task.id;
        // Coordinates, accuracy, time and the storage path are set only when a location exists and
        // its latitude is above 15; otherwise path stays empty.
        if (location != null && location.getLatitude() > 15) {
            photo.accuracy = (int) location.getAccuary();
            photo.x = location.getLongitude();
            photo.y = location.getLatitude();
            photo.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName()
                    , task.taskStationId + "", task.myId + "");
            photo.time = location.getTime();
        }
        // A score under 100 offers a retake bound to this photo's UUID. The photo is still stored
        // below, and a retake later replaces its file name in the list and the database.
        if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        } else if (result.getScore() < 100) {
            showRetakePhotoDialog(photo.UUID);
        }
        // Adding a photo to a task with status above 1 sets its status back to 1 and saves the
        // task.
        if (task.taskStatus > 1) {
            task.taskStatus = 1;
            DBManager.updateStopTask(task);
        }
        // The photo is added to the list object the adapter shows, and only then is it written to
        // the database.
        ArrayList<StationPhoto> images = (ArrayList<StationPhoto>) list.get(current_position).get("values");
        images.add(photo);
        adapter.notifyDataSetChanged();
        DBManager.insertStopPhoto(photo);
        rv_list.scrollToPosition(current_position);
    }

    /**
     * Resets the row, so onPhotoResult ignores any result that arrives after a cancel.
     */
    public void onCanclePhoto() {
        current_position = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1112 is handled. It replaces the current row's photos with the "images"
        // extra.
        if (resultCode == 1112) {
            if (current_position == -1) return;
            HashMap<String, Object> item = list.get(current_position);
            List<StationPhoto> images = (ArrayList<StationPhoto>) item.get("values");
            ArrayList<StationPhoto> stopPhotos = (ArrayList<StationPhoto>) data.getSerializableExtra("images");
            // clear and addAll keep the same list object, so the row and the adapter still share
            // it.
            images.clear();
            images.addAll(stopPhotos);
            item.put("vaules", images);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is shown while the activity is finishing, and each later cancel or show checks the
     * same condition.
     */
    private void showRetakePhotoDialog(final String uuid) {
        if (getActivity().isFinishing()) {
            return;
        }
        // The dialog is kept in a field so both button listeners can cancel it. Confirm starts a
        // capture bound to the given UUID, and cancel only closes the dialog.
        reTakePhotoDialog = CustomDialog.createCustomDialog(getActivity(), "照片不清晰,请重新拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), task.taskStationId + "", task.myId + ""));
                //当前文件uuid
                params.put("UUID", uuid);
                //拍置照类型
                params.put("photoType", current_photoType);
                iCameraCtrl.takePhoto(params);
                if (!getActivity().isFinishing())
                    reTakePhotoDialog.cancel();
            }
        }, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing())
                    reTakePhotoDialog.cancel();
            }
        }, "取消", false, null);
        if (!getActivity().isFinishing())
            reTakePhotoDialog.show();
    }

    /**
     * 判断是否是重拍回调
     */
    private boolean isReTakeCallBack(PhotoResult result) {

        // A result counts as a retake only if it carries a UUID that matches a photo in the
        // current row.
        if (!TextUtils.isEmpty(result.getUUID())) {
            ArrayList<StationPhoto> images = (ArrayList<StationPhoto>) list.get(current_position).get("values");
            for (StationPhoto photo : images) {
                // The scan stops at the first photo without a UUID, so later photos in the row are
                // not checked.
                if (TextUtils.isEmpty(photo.UUID)) {
                    break;
                }
                if (photo.UUID.equals(result.getUUID())) {
                    //找到重拍的照片，修改文件名
                    photo.fileName = result.getSourceFileName();
                    DBManager.updateStopPhoto(photo);
                    LogUtil.i("Test", "替换照片路径成功");
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the keys that onCreateView reads back when it restores the fragment.
        outState.putInt("current_position", current_position);
        outState.putInt("current_photoType", current_photoType);
        outState.putSerializable("list", list);
        outState.putSerializable("task", task);
    }

    /**
     * 获取备注
     */
    public String getRemark() {
        // The remark row is always last. If its view is laid out, the live EditText text is read;
        // otherwise the adapter's stored remark is used.
        View view = rv_list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        if (view == null) {
            return adapter.getRemark();
        } else {
            // The cast assumes the holder of the last row is a RemarkHolder, as in the row order
            // the loader builds.
            StationPlatformAdapter.RemarkHolder holder = (StationPlatformAdapter.RemarkHolder) rv_list.getChildViewHolder(view);
            // An empty EditText gives an empty string, not the adapter's stored remark.
            if (!TextUtils.isEmpty(holder.et_remark.getText())) {
                return holder.et_remark.getText().toString();
            }
        }
        return "";
    }
}
