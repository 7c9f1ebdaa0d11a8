/*
 * Provides the screen for adding or editing one bus line board (a StopBoard) under a stop task,
 * with line name, first stop, last stop, remark and a horizontal strip of photos. onCreate takes
 * the board, task and add flag from the launching intent or from saved state, and creates a fresh
 * board when adding. Photos come back through onTakePhotoResult or onActivityResult and live in
 * photoList, which the adapter shares. Save and delete run on AsyncTasks that write the board, its
 * photos and the task counters through DBManager, remove the task's zip file and then return
 * through onBack. Back presses go through isChanged, and a layout listener hides the save button
 * while the soft keyboard is open.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.controller.StationCameraCtrl;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Receives camera results through the BasePhotoActivity callbacks, and tracks taps on the text
 * fields as their touch listener so the keyboard listener knows when the remark field was tapped.
 * It also handles taps on the photo strip as its click listener.
 */
public class StationNewLineActivity extends BasePhotoActivity implements View.OnTouchListener,
        ItemPhotoAdapter.OnItemPhotoClickListener{


    private ImageView iv_back;

    private RecyclerView rv_list;

    private Button btn_save;

    /**
     * Board being edited; it goes into saved state and is written by save; an id below 1 means it
     * has no database row yet, so save inserts it instead of updating.
     */
    public StopBoard currentBoard;

    /**
     * Only the value 1 makes onCreate build a new board when none was passed in.
     */
    int isAdd = -1;//1添加 -1未设置

    private TextView bt_delete;

    private EditText et_name, et_start, et_end, et_remark;

    private ItemPhotoAdapter adapter;

    boolean isFirst = true;

    /**
     * The same list instance is handed to the adapter, so every change to it must be followed by
     * notifyDataSetChanged; it is stored in saved state under "list".
     */
    private ArrayList<StationPhoto> photoList;

    private StopTask task;

    /**
     * Created on first use and reused on later calls, as are isSaveDialog and tipDialog.
     */
    private Dialog deleteDialog = null;


    private Dialog isSaveDialog = null;

    /**
     * Unlike the other dialogs, it is built again on each low-score photo, so each one is bound to
     * the photo it was shown for.
     */
    private Dialog reTakePhotoDialog;


    private Dialog tipDialog = null;

    private ScrollView mScrollView;

    private ICameraCtrl iCameraCtrl;

    /**
     * Set by onTouch and read by mGlobalListener, so the scroll to the remark field happens only
     * when that field was the one tapped.
     */
    private boolean remarkClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_line);
        setUMengActivityPageName("NewLineActivity");
        // A fresh start reads the intent, and a recreated activity reads its own bundle; photoList
        // is only restored from the bundle, so a fresh start begins with no photos.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            isAdd = intent.getIntExtra("isAdd", -1);
            currentBoard = (StopBoard) intent.getSerializableExtra("currentBoard");
            task = (StopTask) intent.getSerializableExtra("task");
        } else {
            currentBoard = (StopBoard) savedInstanceState.getSerializable("currentBoard");
            isAdd = savedInstanceState.getInt("isAdd", -1);
            isFirst = savedInstanceState.getBoolean("isFirst");
            task = (StopTask) savedInstanceState.getSerializable("task");
            photoList = (ArrayList<StationPhoto>) savedInstanceState.getSerializable("list");
        }
        // The adapter is built on this list below, so it must exist even when nothing was
        // restored.
        if(photoList == null){
            photoList = new ArrayList<StationPhoto>();
        }
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_name = (EditText) findViewById(R.id.et_name);
        et_start = (EditText) findViewById(R.id.et_start);
        et_end = (EditText) findViewById(R.id.et_end);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_save = (Button) findViewById(R.id.btn_save);
        bt_delete = (TextView) findViewById(R.id.bt_delete);
        mScrollView = (ScrollView) findViewById(R.id.sv_container);
        iv_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        // The global layout listener on the remark field is how the screen detects the soft
        // keyboard opening and closing.
        et_remark.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
        et_remark.setOnTouchListener(this);
        et_name.setOnTouchListener(this);
        et_start.setOnTouchListener(this);
        et_end.setOnTouchListener(this);
        // Each of the name, start and end watchers strips emoji with filter mode 0 and removes
        // spaces and newlines. Calling setText here fires the watcher again, but the second pass
        // finds the text already clean, so it stops. Example: typing "5 路" gives "5路" and puts the
        // cursor at the end.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //过滤表情
                String editable = s.toString();
                String str = EmojiFilter.stringFilter(editable.toString(), 0);
                //过滤空格&换行
                str = str.replace(" ", "").replaceAll("\\n", "");
                if (!editable.equals(str)) {
                    et_name.setText(str);
                    //设置新的光标所在位置
                    et_name.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_start.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //过滤表情
                String editable = s.toString();
                String str = EmojiFilter.stringFilter(editable.toString(), 0);
                //过滤空格&换行
                str = str.replace(" ", "").replaceAll("\\n", "");
                if (!editable.equals(str)) {
                    et_start.setText(str);
                    //设置新的光标所在位置
                    et_start.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_end.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //过滤表情
                String editable = s.toString();
                String str = EmojiFilter.stringFilter(editable.toString(), 0);
                //过滤空格&换行
                str = str.replace(" ", "").replaceAll("\\n", "");
                if (!editable.equals(str)) {
                    et_end.setText(str);
                    //设置新的光标所在位置
                    et_end.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The remark uses filter mode 1 and keeps spaces and newlines, so it can hold free text.
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = s.toString();
                String str = EmojiFilter.stringFilter(editable.toString(), 1);
                if (!editable.equals(str)) {
                    et_remark.setText(str);
                    //设置新的光标所在位置
                    et_remark.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A new board takes the task's id and a negative taskLineId made from the current seconds.
        // Example: 5,000,000 ms gives -5000. This path needs task to be non-null.
        if (currentBoard == null && isAdd == 1) {
            currentBoard = new StopBoard();
            currentBoard.isCollect = 0;
            currentBoard.lineType = 1;
            currentBoard.stopTaskId = task.id;
            currentBoard.taskLineId = (int) (-System.currentTimeMillis() / 1000);
        }
        // Without a board there is nothing to edit, so the screen closes.
        if (currentBoard == null) {
            //参数异常 退出
            finish();
        } else {
            // A board with status 1 gets the delete button; for any other status, location
            // tracking is started for the photos taken here.
            if (currentBoard.boardStatus == 1) {
                bt_delete.setVisibility(View.VISIBLE);
            } else {
                MLocationManager.getInstance(getApplicationContext()).startPositioning(false, false);
            }
            // Empty and "-1" both count as unset, so the field stays blank instead of showing
            // "-1".
            if (!TextUtils.isEmpty(currentBoard.remark) && !currentBoard.remark.equals("-1")) {
                et_remark.setText(currentBoard.remark);
            }
            if (!TextUtils.isEmpty(currentBoard.lineName) && !currentBoard.lineName.equals("-1")) {
                et_name.setText(currentBoard.lineName);

            }
            if (!TextUtils.isEmpty(currentBoard.firstStopName) && !currentBoard.firstStopName.equals("-1")) {
                et_start.setText(currentBoard.firstStopName);
            }
            if (!TextUtils.isEmpty(currentBoard.lastStopName) && !currentBoard.lastStopName.equals("-1")) {
                et_end.setText(currentBoard.lastStopName);
            }
            rv_list = (RecyclerView) findViewById(R.id.rv_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            linearLayoutManager.setReverseLayout(false);
            rv_list.setLayoutManager(linearLayoutManager);
            // Spaces the thumbnails with a white divider 5 dp wide.
            rv_list.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"), getApplicationContext(), PublicUtil.dip2px(getApplicationContext(), 5.0F)));
            adapter = new ItemPhotoAdapter(photoList, 50, true);
            adapter.setItemPhotoClickListener(this);
            rv_list.setAdapter(adapter);
            iCameraCtrl = new StationCameraCtrl(this, new WaterParams());

            // Photos are read from the database only when the list is still empty and the board
            // already has a row. After a rotation the restored list is kept, which preserves
            // photos that were not yet saved.
            if(photoList.size() == 0 && currentBoard != null && currentBoard.id > 0) {
                ArrayList<StationPhoto> list = DBManager.queryStopPhotoByStopBoardId(currentBoard.id);
                if (list != null) {
                    photoList.clear();
                    photoList.addAll(list);
                    adapter.notifyDataSetChanged();
                    rv_list.scrollToPosition(photoList.size());
                }
                et_remark.setText(currentBoard.remark);
            }
        }
    }

    @Override
    public void onTakePhotoResult(PhotoResult result) {
        if(result == null || result.getStatus() < 0) return;
        if(isReTakeCallBack(result)){
            adapter.notifyDataSetChanged();
        }else {
            //照片插入数量
            location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
            StationPhoto stationPhoto = new StationPhoto();
            stationPhoto.UUID = UUID.randomUUID().toString();
            stationPhoto.path = "";
            stationPhoto.fileName = result.getSourceFileName();
            // Type 2 matches the photoType this screen passes to the camera.
            stationPhoto.photoType = 2;
            stationPhoto.angle = result.getAngle();
            stationPhoto.orientation = result.getOrientation();
            stationPhoto.stopTaskId = task.id;
            stationPhoto.stopBoardId = currentBoard.id;
            // Coordinates, accuracy, time and storage path are filled only when a location exists
            // and its latitude is above 15; otherwise path stays "" and x and y keep their
            // defaults.
            if (location != null && location.getLatitude() > 15) {
                stationPhoto.accuracy = (int) location.getAccuary();
                stationPhoto.x = location.getLongitude();
                stationPhoto.y = location.getLatitude();
                stationPhoto.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), task.taskStationId + "", task.myId + "");
                stationPhoto.time = location.getTime();
            }
            // A score under 100 offers a retake, but the photo is still appended below; a retake
            // then replaces its file through the UUID match in isReTakeCallBack.
            if(result.getScore() < 100){
                showRetakePhotoDialog(stationPhoto);
            }else if(result.getScore() < 100){
                showRetakePhotoDialog(stationPhoto);
            }
            photoList.add(stationPhoto);
            adapter.notifyDataSetChanged();
            // Position photoList.size() is the index OnItemPhotoClick treats as the take-photo
            // slot, so the strip scrolls to the end.
            rv_list.scrollToPosition(photoList.size());
        }
    }

    /**
     * Returns true for the first listed photo whose UUID equals the result's UUID, after updating
     * only its fileName; location and time stay as they were. An empty result UUID never matches.
     */
    private boolean isReTakeCallBack(PhotoResult result) {
        if (TextUtils.isEmpty(result.getUUID())) {
            return false;
        }
        for (StationPhoto photo : photoList) {
            if (!TextUtils.isEmpty(photo.UUID) && photo.UUID.equals(result.getUUID())) {
                photo.fileName = result.getSourceFileName();
                LogUtil.i("Test","替换照片路径成功");
                return true;
            }
        }
        return false;
    }
    /**
     * Confirming opens the camera again with this photo's UUID, so the new shot replaces this
     * entry instead of adding one. Cancelling keeps the low-score photo as it is.
     */
    private void showRetakePhotoDialog(final StationPhoto stationPhoto ) {
        if (isFinishing()) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(this, "照片不清晰,请重新拍摄",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), task.taskStationId + "", task.myId + ""));
                        param.put("UUID", stationPhoto.UUID);
                        param.put("photoType", 2);
                        iCameraCtrl.takePhoto(param);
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
        // Does not show the dialog once the activity is finishing.
        if (!isFinishing()) {
            reTakePhotoDialog.show();
        }
    }
    @Override
    public void onCannelTakePhoto() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view: delete, back with a change check, or save after checking
        // the fields.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bt_delete) {
            if (task == null) return;//异常
            // A board whose status is below 1 is deleted without asking; otherwise the user must
            // confirm first.
            if(currentBoard.boardStatus < 1) {
                delete();
            } else {
                showDeleteDialog();
            }

        } else if (id == R.id.iv_back) {
            if (isChanged()) {
                showIsSaveDialog();
            } else {
                onBack();
            }
        } else if (id == R.id.btn_save) {
            if (photoList != null && photoList.size() > 0) {
                for (StationPhoto stationPhoto : photoList) {
                    if (stationPhoto.y > 15) {
                        double distance = PublicUtil.getDistance(task.x, task.y, stationPhoto.x, stationPhoto.y);
                    }
                }
            }
            // The name must not be blank, and then the start and end names must pass
            // checkStopNameValid, in that order. The first failure shows its toast and stops the
            // save.
            if(TextUtils.isEmpty(et_name.getText().toString().trim()) ){
                CommonToast.showShortToast("线路名称不能为空");
                return;
            }
            if (!PublicUtil.checkStopNameValid(et_start.getText().toString().trim())) {
                CommonToast.showShortToast("始发站名称录入异常，请输入正确始发站名称");
                return;
            }
            if (!PublicUtil.checkStopNameValid(et_end.getText().toString().trim())) {
                CommonToast.showShortToast("终点站名称录入异常，请输入正确终点站名称");
                return;
            }
            save();
        }
    }

    /**
     * Runs off the UI thread and goes back through onBack when done. When the task status is at
     * least 1, it sets the status to 1, lowers collLineNum by one and writes the task to the
     * database and to preferences. It then removes the board row, the rows of photos that have an
     * id, every photo file named by fileName, and the task's zip.
     */
    private void delete() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (task.taskStatus >= 1) {
                    task.taskStatus = 1;
                    task.collLineNum = task.collLineNum - 1;
                    DBManager.updateStopTask(task);
                    //设置偏好
                    StationPrefUtils.putCurrentTask(getApplicationContext(), task);
                }
                DBManager.deleteStopBoardById(currentBoard.id);
                //删除线路关联的照片
                if (photoList != null && photoList.size() > 0) {
                    for (StationPhoto photo : photoList) {
                        if (photo.id > 0) {
                            DBManager.deleteStopPhotoByPhotoId(photo.id);
                        }
                        File file = new File(photo.fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                //压缩包要删除
                String userName = task.userName + "_" + task.taskStationId + "_" + task.myId;
                // The zip name joins user name, station id and my id. Example: "u", 7 and 3 give
                // root/u_7_3.zip.
                String targetZipName = BusStationPublicUtil.getRootDirectory() + File.separator + userName + ".zip";
                File file = new File(targetZipName);
                if (file.exists()) {
                    file.delete();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onBack();
            }
        }.execute();

    }

    private void save() {
        // The field texts are read here on the UI thread before the background work starts. They
        // are stored without trimming, although the checks in onClick trimmed them.
        final String firstStopName = et_start.getText().toString();
        final String lastStopName = et_end.getText().toString();
        final String lineName = et_name.getText().toString();
        final String remark = et_remark.getText().toString();
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Status 1 marks the board as saved, which later shows the delete button and
                // requires confirmation to delete it; keyName copies the line name and stationName
                // is cleared.
                currentBoard.boardStatus = 1;
                currentBoard.firstStopName = firstStopName;
                currentBoard.lastStopName = lastStopName;
                currentBoard.lineName = lineName;
                currentBoard.keyName = currentBoard.lineName;
                currentBoard.stationName = "";
                currentBoard.remark = remark;
                // This local flag hides the field of the same name and only records whether this
                // save inserted a new row.
                int isAdd = 0;
                // Photos below link to currentBoard.id, so after an insert their board id relies
                // on the insert having filled that id.
                if (currentBoard.id < 1) {
                    DBManager.insertStopBoard(currentBoard);
                    isAdd = 1;
                } else {
                    DBManager.updateStopBoard(currentBoard);
                }
                if (photoList != null && photoList.size() > 0) {
                    // If photoList is changed while this loop runs, the exception makes the save
                    // return -1, and onPostExecute shows the retry toast instead of leaving.
                    try {
                        for (StationPhoto photo : photoList) {
                            photo.stopTaskId = task.id;
                            photo.stopBoardId = currentBoard.id;
                            if (photo.id < 1) {
                                DBManager.insertStopPhoto(photo);
                            } else {
                                DBManager.updateStopPhoto(photo);
                            }
                        }
                    }catch(ConcurrentModificationException e){
                        return -1;
                    }
                }
                // A task status above 1 drops back to 1 after any edit.
                if (task.taskStatus > 1) {
                    task.taskStatus = 1;
                    DBManager.updateStopTask(task);
                }
                // The task's existing zip is removed after its data changes, the same way delete
                // does it.
                String userName = task.userName + "_" + task.taskStationId + "_" + task.myId;
                String targetZipName = BusStationPublicUtil.getRootDirectory() + File.separator + userName + ".zip";
                File file = new File(targetZipName);
                if (file.exists()) {
                    file.delete();
                }
                // Only a newly inserted board raises collLineNum, which matches the decrease in
                // delete.
                if (isAdd != 0) {
                    task.collLineNum = task.collLineNum + 1;
                    DBManager.updateStopTask(task);
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 0 means the save finished, and -1 comes from the exception in the photo loop.
                if (result == 0) {
                    //成功保存
                    onBack();
                } else {
                    showToast("保存失败,请重试");
                }
            }
        }.execute();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentBoard", currentBoard);
        outState.putSerializable("task", task);
        outState.putInt("isAdd", isAdd);
        outState.putBoolean("isFirst", isFirst);
        outState.putSerializable("list", photoList);
    }

    @Override
    public void pressKeyBack() {
        if (isChanged()) {
            showIsSaveDialog();
        } else {
            onBack();
        }
    }

    /**
     * Confirming closes the dialog and then runs delete; the cancel button and the cancel listener
     * only close it.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "是否删除新增站牌?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFinishing()) {
                        deleteDialog.cancel();
                    }
                    delete();
                }
            }, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFinishing()) {
                        deleteDialog.cancel();
                    }
                }
            }, "取消", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(!isFinishing()) {
                        deleteDialog.cancel();
                    }
                }
            });
        }
        if (deleteDialog != null && !isFinishing()) {
            deleteDialog.show();
        }
    }

    /**
     * "离开" leaves through onBack without saving; "取消" stays on the screen.
     */
    private void showIsSaveDialog() {
        if (isSaveDialog == null) {
            isSaveDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this, "离开后您修改的数据会丢失?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFinishing()) {
                        isSaveDialog.cancel();
                    }
                    onBack();
                }
            }, "离开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFinishing()) {
                        isSaveDialog.cancel();
                    }
                }
            }, "取消", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isFinishing()) {
                        isSaveDialog.cancel();
                    }
                }
            });
        }
        if (isSaveDialog != null && !isFinishing()) {
            isSaveDialog.show();
        }
    }

    /**
     * Returns true at the first field whose trimmed text differs from the board. For name, start
     * and end, "-1" means unset, so any text typed counts as a change; for the remark, "" means
     * unset. Example: lineName "-1" with a blank field is unchanged, but typing "12" is a change.
     * Photos are not compared.
     */
    private boolean isChanged() {
        if (currentBoard == null) return false;
        if (!currentBoard.lineName.equals("-1")) {
            if (!currentBoard.lineName.equals(et_name.getText().toString().trim()))
                return true;
        } else {
            //判读-1是否写入内容
            if (!TextUtils.isEmpty(et_name.getText().toString().trim())) return true;
        }
        if (!currentBoard.firstStopName.equals("-1")) {
            if (!currentBoard.firstStopName.equals(et_start.getText().toString().trim()))
                return true;
        } else {
            //判读-1是否写入内容
            if (!TextUtils.isEmpty(et_start.getText().toString().trim())) return true;
        }
        if (!currentBoard.lastStopName.equals("-1")) {
            if (!currentBoard.lastStopName.equals(et_end.getText().toString().trim()))
                return true;
        } else {
            //判读-1是否写入内容
            if (!TextUtils.isEmpty(et_end.getText().toString().trim()))
                return true;
        }

        if (!currentBoard.remark.equals("")) {
            if (!currentBoard.remark.equals(et_remark.getText().toString().trim())) {
                return true;
            }
        } else {
            //判读是否写入内容
            if (!TextUtils.isEmpty(et_remark.getText().toString().trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Its one button closes the dialog and finishes the screen directly, without setting a result
     * the way onBack does.
     */
    void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = com.sh.collectiondata.ui.widget.CustomDialog.createOneButtonDialog(this, "您所在的位置距离站点位置过远,请到站点附近找找~", "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        tipDialog.cancel();
                    }
                    finish();
                }
            }, false);
        }
        if (tipDialog != null && !isFinishing()) {
            tipDialog.show();
        }
    }

    /**
     * Sets result code 1200 with an intent naming StopTaskInfoActivityNew, then closes; save,
     * delete and the leave dialog all end here.
     */
    private void onBack() {
        Intent intent = new Intent(this, StopTaskInfoActivityNew.class);
        setResult(1200, intent);
        finish();
    }

    /**
     * The gap between the root view's height and the bottom of the visible frame is read as
     * keyboard height. Example: root 1920 with bottom 1100 gives 820, which is over 300, so save
     * is hidden and, if the remark was tapped, the view scrolls down and focuses it. A smaller gap
     * shows save again after 150 ms.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that
            // area still
            // visible.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
            if (heightDiff > 300) {
                btn_save.setVisibility(View.GONE);

                if(!remarkClick) return;

                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                et_remark.requestFocus();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_save.setVisibility(View.VISIBLE);
                    }
                }, 150);
            }
        }
    };

    /**
     * Removes the layout listener; the JELLY_BEAN check picks the removal method that exists on
     * the running API level.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (et_remark.getViewTreeObserver() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                et_remark.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
            else
                et_remark.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalListener);
        }
    }

    /**
     * Result code 1112 brings back an edited image list, which replaces photoList. The board
     * status is recomputed and written at once: 1 if any photo has x and y above 15, otherwise 2.
     * Example: one photo at (116, 39) gives 1. This path expects data to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1112) {
            ArrayList<StationPhoto> images = (ArrayList<StationPhoto>) data.getSerializableExtra("images");
            photoList.clear();
            photoList.addAll(images);
            adapter.notifyDataSetChanged();
            rv_list.scrollToPosition(photoList.size() - 1);
            currentBoard.boardStatus = 2;
            for (StationPhoto p : photoList) {
                if (p.x > 15 && p.y > 15) {
                    currentBoard.boardStatus = 1;
                    break;
                }
            }
            DBManager.updateStopBoard(currentBoard);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        remarkClick = false;
        if (view.getId() == R.id.et_remark) {
            remarkClick = true;
        }
        return false;
    }

    @Override
    public void OnItemPhotoClick(int type, int index) {
        // Once the task status is above 0, a photo that already has an id cannot be opened for
        // editing.
        if(task.taskStatus > 0 && index < photoList.size()  && photoList.get(index).id > 0){
            CommonToast.showShortToast("已保存的任务不支持编辑");
            return;
        }
        // An index at or past the list end is the take-photo slot; the UUID -1 asks for a new
        // photo rather than a retake, and other indexes open the image view over the whole list.
        if(index >= photoList.size()){
            HashMap<String, Object> param = new HashMap<>();
            param.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(), task.taskStationId+"", task.myId + ""));
            param.put("UUID", -1);
            param.put("photoType", 2);
            iCameraCtrl.takePhoto(param);
        }else {
            HashMap<String, Object> param = new HashMap<>();
            param.put("index", index);
            param.put("images", photoList);
            param.put("photoType", 2);
            param.put("task", task);
            param.put("needLocation", true);
            iCameraCtrl.lookImage(param);

        }
    }
}
