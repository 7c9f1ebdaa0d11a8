/*
 * Shows a stored bus stop's details and lets the user edit its name and remark or delete it.
 * initData reads the stop and its photos from the local databases on a pool thread and sorts the
 * photos into four groups held in fields. It then messages the main-thread handler, which builds
 * row maps for BuslineStopInfoAdapter. Saving and deleting also run on the pool: they update the
 * databases, set the line's status to 0, delete the line's zip file, and return
 * RESULT_CODE_STOP_INFO with the stop id before finishing. stopId, currentSectionId and lineName
 * are kept across recreation through the saved instance state.
 */
package com.sh.collectiondata.ui.activity.task;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter;
import com.sh.collectiondata.adapter.BuslineStopInfoAdapter;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.StopConditionDto;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;
import com.sh.collectiondata.ui.controller.BuslineStopInfoCameraCtrl;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.BuslinePublicUtil;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 站点详情页
 */
public class BuslineStopInfoActivityCopy extends TakePhotoActivity implements View.OnClickListener, BuslineItemPhotoAdapter.OnItemPhotoClickListener {
    /**
     * Message code that initData sends once the stop and its photo groups are ready, including
     * when there are no photos.
     */
    final int TAG_GET_STOP_SUCCESS = 1;
    final int TAG_GET_PHOTO_FAILD = 3;

    /**
     * Result code returned by both saveStop and deleteStop.
     */
    public static final int RESULT_CODE_STOP_INFO = 31002;
    public static final int RESULT_CODE_STOP_INFO_NO_CHANGE = 31002;

    private TextView tv_line_name;
    private TextView tv_delete;
    private RecyclerView rv_list;
    private Button bt_save;
    private BuslineStopInfoAdapter adapter;
    /**
     * Row models for the adapter. Each map's "key" selects the row kind ("stop_name", "photos" or
     * "remark"), and the other entries hold that row's data.
     */
    private ArrayList<HashMap<String, Object>> list;
    private ImageView iv_back;
    private Stop stop;
    private int stopId;
    private List<Photo> photoList;
    /**
     * These lists are created lazily in initData. A group with no photos stays null and gets no
     * row.
     */
    private List<Photo> photoQJZ;       //站台全景照
    private List<Photo> photoZPZ;       //站牌照
    private List<Photo> photoCJZ;       //车进站照
    private List<Photo> photoNJZ;       //车内景照
    private long currentSectionId;
    private String lineName;
    private Dialog deleteDialog;    //删除dialog

    /**
     * Built on the main thread, so handleMessage runs on the UI thread. It appends rows in a fixed
     * order: name, then each non-empty group (全景, 站牌, 车进站, 车内景), then remark.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAG_GET_STOP_SUCCESS) {
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("key", "stop_name");
                // A null name or remark is shown as an empty string rather than null.
                map1.put("stop_name", stop.stopName == null ? "" : stop.stopName);
                map1.put("stop_type", stop.stopType);
                list.add(map1);

                if (photoQJZ != null && photoQJZ.size() > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key", "photos");
                    map.put("name", "站台全景照");
                    map.put("photos", photoQJZ);
                    list.add(map);
                }

                if (photoZPZ != null && photoZPZ.size() > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key", "photos");
                    map.put("name", "站牌照");
                    map.put("photos", photoZPZ);
                    list.add(map);
                }

                if (photoCJZ != null && photoCJZ.size() > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key", "photos");
                    map.put("name", "车进站照");
                    map.put("photos", photoCJZ);
                    // Only the 车进站照 row carries a max_count entry, set to 2.
                    map.put("max_count", 2);
                    list.add(map);
                }

                if (photoNJZ != null && photoNJZ.size() > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key", "photos");
                    map.put("name", "车内景照");
                    map.put("photos", photoNJZ);
                    list.add(map);
                }

                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("key", "remark");
                map2.put("remark", stop.remark == null ? "" : stop.remark);
                list.add(map2);

                // The list is only appended to, so a second TAG_GET_STOP_SUCCESS message would
                // duplicate every row.
                adapter.notifyDataSetChanged();
                if (stop.stopType == 1000) {
                    //如果是最开始的隐藏点，不可删除。
                    tv_delete.setVisibility(View.GONE);
                } else {
                    tv_delete.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private ICameraCtrl iCameraCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busline_stop_info_copy);

        // Restored state takes precedence over the intent. Missing ids default to 0.
        if (savedInstanceState != null) {
            stopId = savedInstanceState.getInt("stopId", 0);
            currentSectionId = savedInstanceState.getLong("currentSectionId", 0L);
            lineName = savedInstanceState.getString("lineName");
        } else {
            Intent intent = getIntent();
            stopId = intent.getIntExtra("stopId", 0);
            currentSectionId = intent.getLongExtra("currentSectionId", 0L);
            lineName = intent.getStringExtra("lineName");
        }

        // initView must come first, because initData sets tv_line_name and its message handler
        // fills list and adapter.
        initView();
        initData();
    }

    private void initData() {
        tv_line_name.setText(lineName);
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                StopConditionDto condition = new StopConditionDto();
                condition.setUsername(ConApplication.getUserInfo().getUserName());
                condition.setStopId(stopId);
                // stop is assigned on the worker thread and read later by the handler and by
                // saveStop and deleteStop.
                stop = DBManager.getInstance(ConApplication.context).getStopByStopCondition(condition);

                PhotoDB photoDB = new PhotoDB(ConApplication.context);
                photoList = photoDB.getPicsByStop(stopId + "");

                // With no photos, only the name and remark rows are built.
                if (photoList.size() == 0) {
                    HandlerUtils.sengMsgToHandler(handler, TAG_GET_STOP_SUCCESS);
                    return;
                }

                for (Photo photo : photoList) {
                    // Photo types are grouped by code, and codes not listed are dropped, since the
                    // switch has no default.
                    switch (photo.photoType) {
                        case 13:
                            // 车进站照
                            if (photoCJZ == null) {
                                photoCJZ = new ArrayList<>();
                            }
                            photoCJZ.add(photo);
                            break;
                        case 12:
                        case 20:
                            // 站牌照
                            if (photoZPZ == null) {
                                photoZPZ = new ArrayList<>();
                            }
                            photoZPZ.add(photo);
                            break;
                        case 11:
                        case 30:
                            // 车内景照
                            if (photoNJZ == null) {
                                photoNJZ = new ArrayList<>();
                            }
                            photoNJZ.add(photo);
                            break;
                        case 10:
                        case 31:
                            // 站台全景照，超过两张时依次归入站牌照、车进站照
                            if (photoQJZ == null) {
                                photoQJZ = new ArrayList<>();
                            }
                            // For example, if photoList holds five type-10 photos and nothing
                            // else, the first two go to 全景, the third and fourth to 站牌, and the
                            // fifth to 车进站. The 站牌 limit counts type 12 or 20 photos already
                            // added, so the result depends on photoList order.
                            if (photoQJZ.size() > 1) {
                                if (photoZPZ == null) {
                                    photoZPZ = new ArrayList<>();
                                }
                                if (photoZPZ.size() < 2) {
                                    photoZPZ.add(photo);
                                } else {
                                    if (photoCJZ == null) {
                                        photoCJZ = new ArrayList<>();
                                    }
                                    photoCJZ.add(photo);
                                }
                            } else {
                                photoQJZ.add(photo);
                            }
                            break;
                    }
                }
                // Sent only after the loop, so the handler sees complete lists.
                HandlerUtils.sengMsgToHandler(handler, TAG_GET_STOP_SUCCESS);
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_line_name = (TextView) findViewById(R.id.tv_title);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        list = new ArrayList<>();
        adapter = new BuslineStopInfoAdapter(list, this);
        adapter.setItemPhotoClickListener(this);
        rv_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // Adds a 1dp grey divider between rows.
        rv_list.addItemDecoration(new CommonItemDecoration(Color.parseColor("#EAEAEA"), getApplicationContext(), PublicUtil.dip2px(getApplicationContext(), 1)));
        rv_list.setAdapter(adapter);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // Used only to show a tapped photo in OnItemPhotoClick.
        iCameraCtrl = new BuslineStopInfoCameraCtrl(this, new WaterParams());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.bt_save:
                saveStop();
                break;

            case R.id.tv_delete:
                showDeleteDialog();
                break;

        }
    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog() {
        // Confirming dismisses the dialog, then runs deleteStop. Cancelling only dismisses. The
        // isFinishing checks skip touching the dialog once the activity is closing.
        deleteDialog = CustomDialog.createCustomDialog(this, "删除已完成任务不可恢复，确认是否删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    deleteDialog.dismiss();
                }
                deleteStop();

            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    deleteDialog.dismiss();
                }
            }
        }, "取消", false, null);
        if (!isFinishing()) {
            deleteDialog.show();
        }
    }

    /**
     * 保存站点名或者站点备注
     */
    private void saveStop() {
        final String name = adapter.getStopName();
        String rmark = adapter.getRemark();
        // An invalid name shows a toast, keeps the page open and writes nothing.
        boolean valid = BuslinePublicUtil.checkStopNameValid(name);
        if (!valid) {
            CommonToast.showShortToast("站点名称不合法");
            return;
        }

        // Writes when the stored remark is empty, the name changed, or the remark changed. The +
        // "" turns a null stored remark into "null" before comparing. If the name and remark are
        // both unchanged and the stored remark is non-empty, the page just finishes without
        // setting a result.
        if (TextUtils.isEmpty(stop.remark) || !stop.stopName.equals(name) || !(stop.remark + "").equals(rmark)) {
            // A null remark from the adapter keeps the stored remark.
            final String finalRemark = rmark == null ? stop.remark : rmark;
            ExecutorsWork.pool.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager.getInstance(ConApplication.context).updateStopNameAndRemarkById(stopId, name, finalRemark);
                    // After the name and remark are stored, the line's status is set to 0 and its
                    // zip file is removed.
                    DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(stop.myId, 0);

                    CollectionDataPublicUtil.deleteBuslineZipFile(stop);

                    Intent data = new Intent(BuslineStopInfoActivityCopy.this, BuslineDoTaskActivityCopy.class);
                    data.putExtra("stopId", stopId);
                    setResult(RESULT_CODE_STOP_INFO, data);
                    finish();
                }
            });
        } else {
            finish();
        }
    }


    /**
     * 删除站点
     */
    private void deleteStop() {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                // The stop row is deleted before the section query below, so that query sees only
                // the stops that are left.
                DBManager.getInstance(ConApplication.context).deleteStopByStopId(ConApplication.getUserInfo().getUserName(), stopId + "");
                DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(stop.myId, 0);

                CollectionDataPublicUtil.deleteBuslineZipFile(stop);

                int hideStopId = 0;
                // Applies only when the stop's section differs from currentSectionId. If the
                // single stop left in that section has stopType 1000, that stop, its photos and
                // the section itself are deleted too.
                if (currentSectionId != stop.sectionId) {
                    ArrayList<Stop> stops = DBManager.getInstance(ConApplication.context).queryStopsBySectionId(ConApplication.getUserInfo().getUserName(), stop.buslineId, stop.sectionId + "", stop.myId);
                    if (stops.size() == 1) {
                        Stop stop1 = stops.get(0);
                        if (stop1.stopType == 1000) {
                            //是只剩下的隐藏点，删除
                            DBManager.getInstance(ConApplication.context).deleteStopByStopId(ConApplication.getUserInfo().getUserName(), stop1.stopId + "");
                            PhotoDB photoDB = new PhotoDB(ConApplication.context);
                            photoDB.deleteByStopIdMyId(stop1.stopId + "", stop.myId);
                            DBManager.getInstance(ConApplication.context).deleteSectionBySectionId(ConApplication.getUserInfo().getUserName(), stop.buslineId, stop.sectionId + "", stop.myId);
                            // Passed back as "firstStopId". It stays 0 when no hidden stop was
                            // removed.
                            hideStopId = stop1.stopId;
                        }
                    }
                }

                PhotoDB photoDB = new PhotoDB(ConApplication.context);
                // The deleted stop's own photos are removed last, using the stop's myId.
                photoDB.deleteByStopIdMyId(stopId + "", stop.myId);

                Intent data = new Intent(BuslineStopInfoActivityCopy.this, BuslineDoTaskActivityCopy.class);
                data.putExtra("stopId", stopId);
                data.putExtra("firstStopId", hideStopId);
                setResult(RESULT_CODE_STOP_INFO, data);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads back.
        outState.putInt("stopId", stopId);
        outState.putLong("currentSectionId", currentSectionId);
        outState.putString("lineName", lineName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTakePhotoResult(PhotoResult photoResult) {

    }

    @Override
    public void OnItemPhotoClick(int position, int index) {
        // position is the adapter row, which must be a "photos" row, and index picks the photo
        // within that group's list. For example, position 1 and index 0 gives the first photo of
        // the first group shown.
        List<Photo> photos = (List<Photo>) list.get(position).get("photos");
        final Photo photo = photos.get(index);

        HashMap<String, Object> map = new HashMap<>();
        map.put("index", index);
        map.put("images", photos);
        map.put("photoType", photo.photoType);
        map.put("needLocation", false);
        // Opens the image viewer on the whole group, starting at the tapped photo, without
        // requesting location.
        iCameraCtrl.lookImage(map);


    }

    @Override
    public void onCannelTakePhoto() {

    }
}
