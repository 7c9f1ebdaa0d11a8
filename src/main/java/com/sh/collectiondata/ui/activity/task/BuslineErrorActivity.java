/*
 * Lets the user report one bus line as either renamed (currentType 2, photo type 40) or out of
 * service (currentType 3, photo type 50), with photos, a new name and a remark, and stores the
 * report in the local database. The line is loaded by myId on ExecutorsWork.pool; a
 * TAG_GET_BUSLINE_SUCCESS message to handler then fills the two TakePhotoFragment panels and picks
 * the visible panel from currentType. All database work for loading, saving, submitting and
 * undoing an earlier report runs on the pool and reports back through handler's TAG_ codes, so
 * views change only on the main thread. A line whose task_type is above zero already has a report:
 * its photos are shown with editing off, its remarks can be saved again, and submitting only marks
 * it for upload.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.photosdk.entity.PhotoResult;
import com.sh.collection.busline.utils.BusLinePublicUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.BuslineIntelligence;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.PhotoListDto;
import com.sh.collectiondata.constant.Const;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.collectiondata.interfaces.PhotoWithoutEditEvent;
import com.sh.collectiondata.ui.activity.common.LookPhotoActivity;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;
import com.sh.collectiondata.ui.fragment.TakePhotoFragment;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.paipai.R;

import java.util.List;

/**
 * 线路纠错
 */
public class BuslineErrorActivity extends TakePhotoActivity implements View.OnClickListener, PhotoWithoutEditEvent {


    /**
     * Message codes that pool threads send to handler. TAG_RESTORE_FAILD is sent by deleteOldData,
     * but handleMessage has no case for it.
     */
    static final int TAG_GET_BUSLINE_SUCCESS = 1;
    static final int TAG_SAVE_SUCCESS = 2;
    static final int TAG_SAVE_FAILD = 3;
    static final int TAG_RESTORE_SUCCESS = 4;
    static final int TAG_RESTORE_FAILD = 5;
    static final int TAG_SUBMIT_TASK_SUCCESS = 6;
    ImageView iv_back;
    ImageView iv_help;
    ImageView iv_off_stream_choice;
    ImageView iv_indicate;
    ImageView iv_change_name_indicate;
    ImageView iv_change_name_choice;
    EditText et_remark;
    EditText et_new_name;
    EditText et_off_remark;
    /**
     * Key of the line being reported. It comes from the saved instance state or the launching
     * intent, and every database call here uses it or the line loaded with it.
     */
    String myId;
    /**
     * Compared with "BusDoTaskActivity" by the back button and the back key to decide whether to
     * reopen the task page before closing.
     */
    String lastActivity;


    RelativeLayout lay_error_off_stream;
    RelativeLayout  lay_error_change_name;
    LinearLayout lay_photo_off_stream;
    LinearLayout lay_photo_change_name;
    LinearLayout lay_bottom;
    LinearLayout lay_new_name;

    TextView tv_change_name;
    TextView tv_off_stream;
    TextView  tv_remark;
    TextView tv_off_remark;

    View view_divide_4;
    View view_divide_6;
    View  view_divide_7;
    View view_divide_8;

    Button bt_save;
    Button btn_submit;

    /**
     * Two photo panels in the layout. Each keeps its own photo list, which save2DB stores and
     * isNeedShowDialog inspects.
     */
    TakePhotoFragment fm_photo_off_stream;
    TakePhotoFragment fm_photo_change_name;

    /**
     * Stays null until initData's worker finishes, which is why the click branches return early
     * while it is null.
     */
    Busline busline;
    Dialog changeErrorDialog;
    /**
     * Loaded only when the line already has a report (task_type > 0). save refuses to re-save a
     * reported line while this is null.
     */
    BuslineIntelligence oldIntelligence;
    List<Photo> oldPhotoList;// 停运/线路名称变更时缓存的照片信息

    int currentType = 0;// 当前选择 0 未选择 2 线路名称变更 3 停运

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored currentType lasts only until loading finishes, because initTakePhotoFragmeng
        // then sets it from busline.task_type.
        if (savedInstanceState != null) {
            myId = savedInstanceState.getString("myId");
            lastActivity = savedInstanceState.getString("lastActivity");
            currentType = savedInstanceState.getInt("currentType");
        }

        // The intent is read only when no saved state supplied an id, so a recreated activity
        // keeps its restored values.
        if (TextUtils.isEmpty(myId)) {
            myId = getIntent().getStringExtra("myId");
            lastActivity = getIntent().getStringExtra("lastActivity");
        }
        // Views and fragments are bound before initData starts, so they already exist when the
        // load message reaches handler.
        setContentView(R.layout.activity_busline_error);
        initView();
        initData();
    }

    /**
     * Loads the line and any earlier report on a pool thread, then hands off to handler. The
     * fields written here are read on the main thread only after TAG_GET_BUSLINE_SUCCESS arrives.
     */
    private void initData() {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                busline = DBManager.getInstance(ConApplication.context).getBuslineByMyId(myId);
                // With no matching line there is nothing to correct, so the screen closes and no
                // message is sent.
                if (busline == null) {
                    finish();
                    return;
                }
                if (busline.task_type > 0) {// 已纠错过的线路，需要重新获取照片信息
                    PhotoDB photoDB = new PhotoDB(ConApplication.context);
                    // The photo type follows the saved report type: task_type 2 asks for type 40
                    // (rename) photos, and any other positive value, such as 3, asks for type 50
                    // (out of service).
                    oldPhotoList = photoDB.getErrorPics(busline.myId, busline.task_type == 2 ? 40 : 50);
                    // 获取上次的纠错信息
                    oldIntelligence = DBManager.getInstance(ConApplication.context).queryIntelligence(busline.id, busline.username);
                }
                // Sent even when task_type is 0, so the new-report layout is built the same way.
                HandlerUtils.sengMsgToHandler(handler, TAG_GET_BUSLINE_SUCCESS);
            }
        });
    }

    /**
     * Binds views, wires the clickable items to onClick, and tags each photo panel with its photo
     * type.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_help = findViewById(R.id.iv_help);
        iv_off_stream_choice = findViewById(R.id.iv_off_stream_choice);
        iv_indicate = findViewById(R.id.iv_indicate);
        iv_change_name_indicate = findViewById(R.id.iv_change_name_indicate);
        iv_change_name_choice = findViewById(R.id.iv_change_name_choice);

        lay_error_off_stream = findViewById(R.id.lay_error_off_stream);
        lay_error_change_name = findViewById(R.id.lay_error_change_name);
        lay_photo_off_stream = findViewById(R.id.lay_photo_off_stream);
        lay_photo_change_name = findViewById(R.id.lay_photo_change_name);
        lay_new_name = findViewById(R.id.lay_new_name);
        lay_bottom = findViewById(R.id.lay_bottom);

        tv_change_name = findViewById(R.id.tv_change_name);
        tv_off_stream = findViewById(R.id.tv_off_stream);
        tv_remark = findViewById(R.id.tv_remark);
        tv_off_remark = findViewById(R.id.tv_off_remark);

        bt_save = findViewById(R.id.bt_save);
        btn_submit = findViewById(R.id.btn_submit);

        et_remark = findViewById(R.id.et_remark);
        et_new_name = findViewById(R.id.et_new_name);
        et_off_remark = findViewById(R.id.et_off_remark);


        view_divide_4 = findViewById(R.id.view_divide_4);
        view_divide_6 = findViewById(R.id.view_divide_6);
        view_divide_7= findViewById(R.id.view_divide_7);
        view_divide_8 = findViewById(R.id.view_divide_8);

        fm_photo_off_stream = (TakePhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fm_photo_off_stream);
        fm_photo_change_name = (TakePhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fm_photo_change_name);

        iv_help.setOnClickListener(this);
        lay_error_off_stream.setOnClickListener(this);
        lay_error_change_name.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // These values must match the 40/50 cases in onTakePhotoResult and the type passed to
        // getErrorPics, so each photo goes to the right panel.
        fm_photo_off_stream.photoType = 50;
        fm_photo_change_name.photoType = 40;
    }

    /**
     * Shows or hides both panels' views to match currentType: 0 collapses both, 2 opens the rename
     * panel, and any other value opens the out-of-service panel.
     */
    private void initLayViewType() {
        // This branch does not touch lay_new_name, tv_off_remark, et_off_remark or view_divide_7,
        // so the onClick branches that return to 0 hide those first.
        if (currentType == 0) {
            view_divide_4.setVisibility(View.GONE);
            lay_bottom.setVisibility(View.GONE);
            tv_off_stream.setVisibility(View.GONE);
            lay_photo_off_stream.setVisibility(View.GONE);

            tv_change_name.setVisibility(View.GONE);
            lay_photo_change_name.setVisibility(View.GONE);

            // 线路备注只在线路名称变更时显示
            tv_remark.setVisibility(View.GONE);
            et_remark.setVisibility(View.GONE);

            iv_change_name_indicate.setImageResource(R.drawable.busline_error_down);
            iv_change_name_choice.setImageResource(R.drawable.busline_error_n);
            iv_indicate.setImageResource(R.drawable.busline_error_down);
            iv_off_stream_choice.setImageResource(R.drawable.busline_error_n);
            return;
        }
        if (currentType == 2) {// 选择了线路名称变更
            lay_new_name.setVisibility(View.VISIBLE);
            lay_bottom.setVisibility(View.VISIBLE);

            // 线路备注只线路名称变更时显示
            tv_remark.setVisibility(View.VISIBLE);
            et_remark.setVisibility(View.VISIBLE);

            iv_indicate.setImageResource(R.drawable.busline_error_down);
            iv_change_name_indicate.setImageResource(R.drawable.busline_error_up);
            iv_change_name_choice.setImageResource(R.drawable.busline_error_f);
            iv_off_stream_choice.setImageResource(R.drawable.busline_error_n);
            lay_photo_change_name.setVisibility(View.VISIBLE);

            lay_photo_off_stream.setVisibility(View.GONE);

            tv_change_name.setVisibility(View.VISIBLE);

            tv_off_stream.setVisibility(View.GONE);

            tv_off_remark.setVisibility(View.GONE);
            et_off_remark.setVisibility(View.GONE);

            view_divide_7.setVisibility(View.GONE);
            view_divide_8.setVisibility(View.VISIBLE);

        } else {// 3 停运
            // view_divide_4 is hidden here and then shown again a few lines down, so it ends up
            // visible in this state.
            view_divide_4.setVisibility(View.GONE);
            // 隐藏新线路名称输入
            lay_new_name.setVisibility(View.GONE);
            view_divide_7.setVisibility(View.VISIBLE);
            view_divide_8.setVisibility(View.GONE);
            tv_off_stream.setVisibility(View.VISIBLE);

            tv_change_name.setVisibility(View.GONE);

            view_divide_4.setVisibility(View.VISIBLE);
            lay_bottom.setVisibility(View.VISIBLE);

            tv_off_remark.setVisibility(View.VISIBLE);
            et_off_remark.setVisibility(View.VISIBLE);

            tv_remark.setVisibility(View.GONE);
            et_remark.setVisibility(View.GONE);

            lay_bottom.setVisibility(View.VISIBLE);

            iv_indicate.setImageResource(R.drawable.busline_error_up);
            iv_change_name_indicate.setImageResource(R.drawable.busline_error_down);

            iv_change_name_choice.setImageResource(R.drawable.busline_error_n);
            iv_off_stream_choice.setImageResource(R.drawable.busline_error_f);


            lay_photo_change_name.setVisibility(View.GONE);
            lay_photo_off_stream.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets both panels to an empty, editable state with up to 3 photos and empties all three
     * text fields. It runs whenever the report switches between rename and out of service.
     */
    private void clearAllData() {
        fm_photo_off_stream.getPhotoList().clear();
        fm_photo_change_name.getPhotoList().clear();
        fm_photo_change_name.maxPhotoNum = 3;
        fm_photo_off_stream.maxPhotoNum = 3;
        fm_photo_change_name.setAllowEidt(true);
        fm_photo_off_stream.setAllowEidt(true);

        fm_photo_off_stream.initPhotos();
        fm_photo_change_name.initPhotos();

        et_off_remark.setText("");
        et_remark.setText("");
        et_new_name.setText("");
    }

    /**
     * Runs on the main thread after loading. It gives both panels the image folder for this line
     * and, for an existing report, fills the matching panel from oldPhotoList and oldIntelligence.
     */
    private void initTakePhotoFragmeng() {
        String path = BusLinePublicUtil.getImagePath(busline, ConApplication.getUserInfo());
        fm_photo_off_stream.path = path;
        fm_photo_change_name.path = path;
        // This is where currentType is finally set; initLayViewType relies on it, so the handler
        // calls this method first.
        currentType = busline.task_type;
        // A saved report locks photo editing; tapping a photo then goes to onClickPhoto through
        // the event set below.
        if (busline.task_type > 0) {
            fm_photo_change_name.setAllowEidt(false);
            fm_photo_off_stream.setAllowEidt(false);
            if (busline.task_type == 2) {
                if (oldIntelligence != null) {
                    // 展示上次反馈提交的信息
                    et_remark.setText(oldIntelligence.remark);
                    et_new_name.setText(oldIntelligence.buslineNewName);
                }
                fm_photo_change_name.setphotoWithoutEditEvent(this);
                // Limiting the count to the photos already stored leaves no free slot, so no new
                // photo can be added. Two stored photos give a limit of 2.
                fm_photo_change_name.maxPhotoNum = oldPhotoList.size();
                fm_photo_change_name.setPhotoList(oldPhotoList);
                fm_photo_change_name.initPhotos();
            } else {
                if (oldIntelligence != null) {
                    // 展示上次反馈提交的信息
                    et_off_remark.setText(oldIntelligence.remark);
                }
                fm_photo_off_stream.setphotoWithoutEditEvent(this);
                fm_photo_off_stream.maxPhotoNum = oldPhotoList.size();
                fm_photo_off_stream.setPhotoList(oldPhotoList);
                fm_photo_off_stream.initPhotos();
            }
        } else {
            // A new report allows 3 photos per panel, the same limit clearAllData restores.
            fm_photo_off_stream.maxPhotoNum = 3;
            fm_photo_change_name.maxPhotoNum = 3;
        }
    }

    /**
     * Dispatches taps on the back, help, panel header, save and submit views. Header taps toggle
     * or switch the report type and do nothing for a line that already has a report.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_back) {
            // Reopens the task page with the same myId when this screen was opened from it, then
            // closes in either case.
            if (!TextUtils.isEmpty(lastActivity) && lastActivity.equals("BusDoTaskActivity")) {
                Intent intent = new Intent(BuslineErrorActivity.this, BuslineDoTaskActivityCopy.class);
                intent.putExtra("myId", myId);
                startActivity(intent);
            }
            finish();

        } else if (i == R.id.lay_error_off_stream) {
            // Ignored until the line is loaded, and for a line that already has a report, whose
            // type cannot change here.
            if (busline == null || busline.task_type > 0) {
                return;
            }
            if (currentType == 3) {// 当前停运是选中状态
                if(!TextUtils.isEmpty(et_off_remark.getText().toString().trim())){// 当前停运是选中状态，但有输入停运原因
                    return;
                }
                List<Photo> photoList = fm_photo_off_stream.getPhotoList();
                if (photoList != null && photoList.size() > 0) {// 当前停运是选中状态，但有上传照片
                    return;
                }
                // 无操作，直接隐藏
                currentType = 0;
                // The zero branch of initLayViewType leaves these views alone, so they are hidden
                // here.
                tv_off_remark.setVisibility(View.GONE);
                et_off_remark.setVisibility(View.GONE);
                view_divide_7.setVisibility(View.GONE);
                initLayViewType();
                return;
            }
            // Example: with rename selected and a new name typed, this tap opens the confirm
            // dialog; with nothing entered it switches straight to type 3.
            if (!isNeedShowDialog()) {// types == 0 或者 type ==2 且未作过任何编辑
                currentType = 3;
                initLayViewType();
            } else {// 选中线路变更，弹出提示框
                showChangeErrorDialog();
            }
        } else if (i == R.id.lay_error_change_name) {
            if (busline == null || busline.task_type > 0) {
                return;
            }
            if (currentType == 2) {// 当前线路名称变更是选中状态
                if(!TextUtils.isEmpty(et_new_name.getText().toString().trim())){// 当前线路名称变更是选中状态，但有输入新名称
                    return;
                }
                if(!TextUtils.isEmpty(et_remark.getText().toString().trim())){// 当前线路名称变更是选中状态，但有输入线路备注
                    return;
                }
                List<Photo> photoList = fm_photo_change_name.getPhotoList();
                if (photoList != null && photoList.size() > 0) {// 当前线路名称变更是选中状态，但有上传照片
                    return;
                }
                // 无操作，直接隐藏
                currentType = 0;
                // The zero branch of initLayViewType leaves these views alone, so they are hidden
                // here.
                view_divide_4.setVisibility(View.GONE);
                lay_new_name.setVisibility(View.GONE);
                initLayViewType();
                return;
            }

            if (!isNeedShowDialog()) {// 无信息编辑
                currentType = 2;
                initLayViewType();
            } else {// 选中停运，弹出提示框
                showChangeErrorDialog();
            }
        } else if (i == R.id.bt_save) {
            // Save and submit need the loaded line, because save reads its task_type and fields.
            if (busline == null) {
                return;
            }
            save(0);

        } else if (i == R.id.btn_submit) {
            if (busline == null) {
                return;
            }
            // A saved report already has its data stored, so submitting only marks it for upload;
            // a new report is first saved with status 1.
            if (busline.task_type > 0) {// 可重新提交
                submit();
            } else {
                save(1);
            }

        } else if (i == R.id.iv_help) {
            Intent intent1 = new Intent(this, H5ContainerActivity.class);
            intent1.putExtra("h5url", Const.H5_URL.H5_XSGL_GJPP_GJGF_PAGE_6);
            startActivity(intent1);
        }
    }

    /**
     * Asks before switching between rename and out of service, because switching clears the typed
     * text and photos.
     */
    private void showChangeErrorDialog() {

        // The text follows currentType: in state 2 it warns about switching to out of service,
        // otherwise about switching to rename.
        changeErrorDialog = CustomDialog.createCustomDialog(BuslineErrorActivity.this, (currentType == 2 ? "如切换线路停运，当前编辑内容会被删除，是否切换" : "如切换线路更名，当前编辑内容会被删除，是否切换"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    changeErrorDialog.dismiss();
                }
                // For a saved report the stored data must be removed first, and the type switch
                // then happens in handler on TAG_RESTORE_SUCCESS; a new report switches at once.
                if (busline.task_type > 0) {
                    deleteOldData();
                } else {
                    clearAllData();
                    if (currentType == 2) {
                        currentType = 3;
                    } else {
                        currentType = 2;
                    }
                    initLayViewType();
                }
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    changeErrorDialog.dismiss();
                }
            }
        }, "取消", false, null);

        // Shown only while the activity is not finishing, the same check used before each dismiss.
        if (!isFinishing()) {
            changeErrorDialog.show();
        }
    }

    /**
     * Undoes a saved report on a pool thread: it resets the line's task type and deletes the
     * report, then deletes its photos and zip file and resets task_status to 0.
     */
    private void deleteOldData() {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                // 恢复线路任务类型，删除原线路纠错信息
                int restoreBuslineSatus = DBManager.getInstance(ConApplication.context).restoreBulineTaskTypeAndDelIntelligence(busline);
                // Photos, the zip file and the in-memory fields are changed only after the
                // database reset reports at least one row.
                if (restoreBuslineSatus > 0) {
                    // 若存在图片，删除图片
                    PhotoDB photoDB = new PhotoDB(ConApplication.context);
                    photoDB.deleteByMyId(busline.myId);
                    // Resetting the in-memory copy lets later code take the new-report paths, such
                    // as addIntelligence in save2DB.
                    busline.task_type = 0;

                    // 删除zip文件
                    CollectionDataPublicUtil.deleteBuslineZipFile(busline);

                    // 任务状态不为0时，重置为0
                    if (busline.task_status != 0) {
                        DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, 0);
                        busline.task_status = 0;
                    }
                    HandlerUtils.sengMsgToHandler(handler, TAG_RESTORE_SUCCESS);
                } else {
                    // handleMessage has no case for this code, so on failure the screen stays as
                    // it is.
                    HandlerUtils.sengMsgToHandler(handler, TAG_RESTORE_FAILD);
                }
            }
        });
    }

    /**
     * 保存线路纠错信息到Intelligence和photo中
     *
     * @param status 0保存；1提交
     */
    private void save(final int status) {
        // Checks the entered data for the current type and builds the report to store: a new
        // BuslineIntelligence for a new report, or updated fields on oldIntelligence for a saved
        // one. With currentType 0 neither branch runs, and save2DB rejects the call.
        BuslineIntelligence intelligence = null;
        // A saved report can only be edited through oldIntelligence, so nothing is stored without
        // it.
        if (busline.task_type > 0 && oldIntelligence == null) {
            CommonToast.showShortToast("保存失败");
            return;
        }
        if (currentType == 2) {// 线路名称变更
            if (TextUtils.isEmpty(et_new_name.getText().toString())) {
                CommonToast.showShortToast("线路名称不能为空");
                return;
            }
            if (et_new_name.getText().toString().equals(busline.buslineName)) {
                CommonToast.showShortToast("与任务线路名重名，请更改");
                return;
            }
            List<Photo> photoList = fm_photo_change_name.getPhotoList();
            // 从照片中获取坐标，取最后一张有效照片的坐标
            double x = 0;
            double y = 0;
            // The last photo with a latitude above 15 wins. With y values 31.2, 0 and 30.9 the
            // third is used; if none qualify, both stay 0 and are stored as "0.0".
            if (photoList != null) {
                for (Photo photo : photoList) {
                    if (photo.y > 15) {// 纬度需大于15
                        x = photo.x;
                        y = photo.y;
                    }
                }
            }
            // A re-save changes only the remark and new name; the stored coordinates are kept.
            if (busline.task_type > 0) {
                oldIntelligence.remark = et_remark.getText().toString();
                oldIntelligence.buslineNewName = et_new_name.getText().toString();
            } else {// 线路第一次被选择为纠错
                intelligence = new BuslineIntelligence();
                intelligence.positionX = "" + x;
                intelligence.positionY = "" + y;
                intelligence.buslineNewName = et_new_name.getText().toString();
                intelligence.username = ConApplication.getUserInfo().getUserName();
                intelligence.adcode = busline.adcode;
                intelligence.buslineName = busline.buslineName;
                intelligence.startStopName = busline.startStopName;
                intelligence.endStopName = busline.endStopName;
                intelligence.overtime = busline.overtime;
                intelligence.remark = et_remark.getText().toString();
            }
        } else if (currentType == 3) {// 停运
            // An out-of-service report needs a remark; unlike a rename, no coordinates are taken
            // from its photos.
            if (TextUtils.isEmpty(et_off_remark.getText().toString())) {
                CommonToast.showShortToast("请输入停运备注");
                return;
            }
            if (busline.task_type > 0) {// 可重新提交
                oldIntelligence.remark = et_off_remark.getText().toString();
            } else {
                intelligence = new BuslineIntelligence();
                // The username here comes from the line, while a rename report takes it from the
                // signed-in user.
                intelligence.username = busline.username;
                intelligence.adcode = busline.adcode;
                intelligence.buslineName = busline.buslineName;
                intelligence.startStopName = busline.startStopName;
                intelligence.endStopName = busline.endStopName;
                intelligence.overtime = busline.overtime;
                intelligence.remark = et_off_remark.getText().toString();
            }
        }
        // For a saved report the edited oldIntelligence is stored; otherwise the new object built
        // above.
        if (busline.task_type > 0) {// 可重新提交
            save2DB(oldIntelligence, status);
        } else {
            save2DB(intelligence, status);
        }
    }

    /**
     * 保存线路纠错Intelligence信息到数据库
     *
     * @param intelligence 线路纠错信息
     * @param status       0保存 1提交
     */
    private void save2DB(final BuslineIntelligence intelligence, final int status) {
        // Stores the report on a pool thread, adds the panel's photos for a new report, and
        // reports the result through handler. status 1 also sets the line's status to 1 and ends
        // with TAG_SUBMIT_TASK_SUCCESS.
        if (currentType < 1) {
            CommonToast.showShortToast("保存失败");
            return;
        }
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                int i = -1;
                if (busline.task_type > 0) {// 可重新提交
                    i = DBManager.getInstance(ConApplication.context).updateIntelligence(oldIntelligence, currentType);
                } else {
                    // 保存线路纠错信息到数据库
                    i = DBManager.getInstance(ConApplication.context).addIntelligence(busline, intelligence, currentType);
                }
                // A result below 1 from update or add counts as failure, and nothing further is
                // written.
                if (i < 1) {
                    HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_FAILD);
                    return;
                }
                // 重新更新提交的情况下，只是单纯更新intelligence，无photo，直接发送失败或者成功提示
                if (busline.task_type > 0) {
                    // 删除zip文件
                    CollectionDataPublicUtil.deleteBuslineZipFile(busline);
                    // For a saved report the status argument is not used; this branch is reached
                    // from the save button, which passes 0.
                    HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_SUCCESS);
                    return;
                }
                // 保存图片信息到数据库
                PhotoDB photoDB = new PhotoDB(ConApplication.context);
                // Only the panel of the current type is stored; the other panel's photos are
                // dropped.
                boolean b = photoDB.savePhotoList(currentType == 2 ? fm_photo_change_name.getPhotoList() : fm_photo_off_stream.getPhotoList(), "", busline.myId);
                if (b) {
                    // 删除zip文件
                    CollectionDataPublicUtil.deleteBuslineZipFile(busline);

                    // Status 0 ends here as a draft, while status 1 also sets the line's status to
                    // 1 before asking handler to start the upload.
                    if (status == 0) {
                        HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_SUCCESS);
                    } else {
                        //修改线路任务状态为待提交中
                        DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, 1);
                        HandlerUtils.sengMsgToHandler(handler, TAG_SUBMIT_TASK_SUCCESS);
                    }
                } else {
                    HandlerUtils.sengMsgToHandler(handler, TAG_SAVE_FAILD);
                }

            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // For a line that already has a report: sets the line's status to 1 on a pool thread and
        // reports success without checking the update result.
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                //修改线路任务状态为待提交中
                DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, 1);
                HandlerUtils.sengMsgToHandler(handler, TAG_SUBMIT_TASK_SUCCESS);
            }
        });
    }

    /**
     * 判断线路纠错模块是否做了内容
     */
    private boolean isNeedShowDialog() {
        // Tells whether the current panel holds any text or photo. With currentType 0 the
        // out-of-service fields are checked, so a tap on either header switches without a dialog
        // when they are empty.
        if (currentType == 2) {
            if (!TextUtils.isEmpty(et_new_name.getText().toString())) {
                return true;
            }
            if (!TextUtils.isEmpty(et_remark.getText().toString())) {
                return true;
            }
            if (fm_photo_change_name.getPhotoList() != null && fm_photo_change_name.getPhotoList().size() > 0) {
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(et_off_remark.getText().toString())) {
                return true;
            }
            if (fm_photo_off_stream.getPhotoList() != null && fm_photo_off_stream.getPhotoList().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_GET_BUSLINE_SUCCESS:
                    // The order matters: initTakePhotoFragmeng sets currentType, which
                    // initLayViewType then reads.
                    initTakePhotoFragmeng();
                    initLayViewType();
                    break;
                case TAG_SAVE_SUCCESS:
                    CommonToast.showShortToast("请在任务过期前，在待提交中提交任务");
                    finish();
                    break;
                case TAG_SAVE_FAILD:
                    CommonToast.showShortToast("保存失败");
                    break;
                case TAG_RESTORE_SUCCESS:
                    // deleteOldData has already cleared the stored report, so the type flips here;
                    // clearAllData also unlocks the panels and restores the 3-photo limit.
                    if (currentType == 2) {
                        currentType = 3;
                    } else {
                        currentType = 2;
                    }
                    clearAllData();
                    initLayViewType();
                    break;
                case TAG_SUBMIT_TASK_SUCCESS:
                    // The broadcast action "StartUpLoadTask" reaches any receiver registered for
                    // it; the toast tells the user to follow progress elsewhere.
                    Intent intent = new Intent("StartUpLoadTask");
                    sendBroadcast(intent);
                    CommonToast.showShortToast("任务正在提交，请在我的任务查看详情");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the id, the chosen type and the caller so a recreated screen can load the same
        // line.
        outState.putString("myId", myId);
        outState.putInt("currentType", currentType);//0,没有选择线路纠错类型，线路纠错界面顶部要显示两个模块
        outState.putString("lastActivity", lastActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTakePhotoResult(PhotoResult result) {
        // currentPhotoType is matched against the 40/50 types set in initView, so the photo result
        // goes to the panel that asked for it.
        switch (currentPhotoType) {
            case 40:
                if (fm_photo_change_name != null) {
                    fm_photo_change_name.onTakePhotoResult(result);
                }
                break;
            case 50:
                if (fm_photo_off_stream != null) {
                    fm_photo_off_stream.onTakePhotoResult(result);
                }
                break;
        }
    }

    @Override
    public void onCannelTakePhoto() {
    }

    /**
     * Opens a viewer for the saved report's photos, starting at the tapped one. Taps are ignored
     * when no saved photos were loaded.
     */
    @Override
    public void onClickPhoto(Photo photo) {
        if (photo == null || oldPhotoList == null) {
            return;
        }
        PhotoListDto dto = new PhotoListDto();
        dto.list = oldPhotoList;
        String photoDto = GsonUtils.toJson(dto);

        Intent intent = new Intent(this, LookPhotoActivity.class);
        intent.putExtra("photoList", photoDto);
        // indexOf uses Photo.equals, and gives -1 if the tapped photo is not in oldPhotoList.
        int i = oldPhotoList.indexOf(photo);
        intent.putExtra("currentIndexs", i);
        intent.putExtra("AllowEdit", 1);
        intent.putExtra("soureActivity", getClass().getName());
        // Request code 65 identifies this viewer's result.
        startActivityForResult(intent, 65);
    }

    /**
     * Sends the back key through the same reopen-task-page path as the back button, only when
     * opened from the task page; any other key or caller gets the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 从任务页进入时，返回键回到任务页
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && !TextUtils.isEmpty(lastActivity) && lastActivity.equals("BusDoTaskActivity")) {
            Intent intent = new Intent(BuslineErrorActivity.this, BuslineDoTaskActivityCopy.class);
            intent.putExtra("myId", myId);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
