/*
 * Shows the stop boards of one StopTask as a RecyclerView list and lets the user photograph each
 * board, review its photos, and mark whether its line exists, writing every change through
 * DBManager. getAllStop reads boards and photos on a pool thread, then on the main handler
 * rebuilds the shared list as a leading "搜索" string, one HashMap per board (keys "stop_board" and
 * "photos"), then "新增" and "blank". Adapter callbacks store the row index in current_position
 * before opening the camera or image viewer, and onPhotoResult and onActivityResult later read
 * that index to find the row to update. task is read when the view is built and the stops are
 * loaded, so setStopTask or saved state must supply it before onCreateView.
 */
package com.sh.collectiondata.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.adapter.StationStopAdapter;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.task.StationNewLineActivity;
import com.sh.collectiondata.ui.controller.ICameraCtrl;
import com.sh.collectiondata.ui.controller.StationCameraCtrl;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements the adapter's listener interfaces so each row event comes back here as a position
 * index into list; every handler casts that entry, so board rows must be the HashMap entries.
 */
public class StationStopFragment extends Fragment implements StationStopAdapter.OnItemClickListener, ItemPhotoAdapter.OnItemPhotoClickListener,
        StationStopAdapter.OnItemNoLineClickListener, StationStopAdapter.OnItemExistLineClickListener, StationStopAdapter.OnItemNoLineEditListener {

    private View parent;
    private StationStopAdapter adapter;
    /**
     * Index 0 holds the search marker, so board maps start at index 1 and end before the two
     * trailing strings.
     */
    private ArrayList<Object> list; // 需要显示在界面上的数据，包括String、HashMap
    private RecyclerView recyclerView;
    private StopTask task;
    private LayoutInflater inflater;
    private ICameraCtrl iCameraCtrl;
    private Dialog reTakePhotoDialog;
    private Context context;
    /**
     * Last real-time fix, read only when a new photo record is built in onPhotoResult.
     */
    private Point location;
    //当前操作的stopBoard
    private int current_position = -1;

    private Dialog notificationDialog;

    /**
     * Message code the handler sends itself 150 ms after a load to refresh and scroll the list.
     */
    private final int GET_STOPS_SUCCESS = 111222;

    private InputMethodManager inputManager;
    
    public StationStopFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the pending row index, the list and the task saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            Log.d("tester", "onCreateView");
            if (savedInstanceState.containsKey("current_position")) {
                current_position = savedInstanceState.getInt("current_position");
            }
            if (savedInstanceState.containsKey("list")) {
                list = (ArrayList<Object>) savedInstanceState.getSerializable("list");
            }
            if (savedInstanceState.containsKey("task")) {
                task = (StopTask) savedInstanceState.getSerializable("task");
            }
        }
        this.inflater = inflater;
        context = this.getActivity();
        // parent survives view recreation while this fragment instance lives, so the inflated view
        // and adapter are reused instead of rebuilt.
        if (parent == null) {
            initView(container);
        }
        // initView always starts with an empty list, so a freshly inflated view always reads its
        // stops from the database.
        if (list == null || list.size() == 0) {
            getAllStop();
        }
        return parent;
    }

    public void setStopTask(StopTask task) {
        this.task = task;
    }

    /**
     * Binds all five listener roles to this fragment; the camera controller casts the host to
     * BasePhotoActivity, so any other host activity fails here with a ClassCastException.
     */
    private void initView(ViewGroup container) {
        parent = inflater.inflate(R.layout.fragment_station_stop, container, false);
        recyclerView = (RecyclerView) parent.findViewById(R.id.rv_list);
        list = new ArrayList<>();
        adapter = new StationStopAdapter(getActivity(), list, task);
        adapter.setItemPhotoClickListener(this);
        adapter.setItemClickListener(this);
        adapter.setItemExistLineClickListener(this);
        adapter.setItemNoLineClickListener(this);
        adapter.setItemNoLineEditListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        iCameraCtrl = new StationCameraCtrl((BasePhotoActivity) getActivity(), new WaterParams());
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 获取所有的站点信息
     */
    private void getAllStop() {
        // Clearing and notifying first removes stale rows while the background query runs.
        list.clear();
        adapter.notifyDataSetChanged();
        ExecutorsWork.pool.submit(new Runnable() {
            @Override
            public void run() {
                final List<Object> aa = new ArrayList<>();
                // Both queries run off the main thread; each photo is matched to its board by
                // stopBoardId, e.g. 3 boards and 10 photos take 30 comparisons, and a photo whose
                // board id matches no board is left out.
                ArrayList<StopBoard> stops = DBManager.queryStopBoard(task.id);
                ArrayList<StationPhoto> stopPhotos = DBManager.queryStopPhotoByStopTaskId(task.id);
                for (StopBoard stopBoard : stops) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("stop_board", stopBoard);
                    List<StationPhoto> list = new ArrayList<>();
                    for (StationPhoto photo : stopPhotos) {
                        if (photo.stopBoardId == stopBoard.id)
                            list.add(photo);
                    }
                    hashMap.put("photos", list);
                    aa.add(hashMap);
                }
                // Results go back through handler so list and adapter are touched only on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StationStopFragment.this.list.clear();
                        StationStopFragment.this.list.add("搜索");
                        StationStopFragment.this.list.addAll(aa);
                        StationStopFragment.this.list.add("新增");
                        StationStopFragment.this.list.add("blank");
                        StationStopFragment.this.adapter.setAllList(StationStopFragment.this.list);
                        // The adapter is refreshed from the handler 150 ms after loading. The handler then
                        // scrolls the first stop-board row to the top.
                        handler.sendEmptyMessageDelayed(GET_STOPS_SUCCESS, 150);
                    }
                });
            }
        });
    }

    /**
     * 判断OnPhotoResult回传的PhotoResult 是否为StationStopFragment 发起请求 （即 回传的photo对象的UUID 是否存在StationPhoto对象里）
     */
    private boolean isReTakeCallBack(PhotoResult photoResult) {
        // A result with no UUID comes from a fresh shot, so it is not a retake.
        if (TextUtils.isEmpty(photoResult.getUUID()))
            return false;
        // current_position must point at a board map; its photo list is searched for the returned
        // UUID.
        ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) ((HashMap<String, Object>) list.get(current_position)).get("photos");
        for (StationPhoto photo : photos) {
            if (TextUtils.isEmpty(photo.UUID)) {
                // The search stops at the first photo without a UUID, so photos after it are never
                // compared.
                break;
            }
            // On a retake match, only the file name is replaced, in the list and in the photo's
            // database row. Location and UUID stay as they were.
            if (photo.UUID.equals(photoResult.getUUID())) {
                photo.fileName = photoResult.getSourceFileName();
                DBManager.updateStopPhoto(photo);
                LogUtil.i("Test", "替换照片路径成功");
                // true tells onPhotoResult to refresh the row and skip creating a new record.
                return true;
            }
        }
        return false;
    }

    /**
     * 弹出提示重拍照片的弹窗
     */
    private void showRetakePhotoDialog(final String uuid) {
        // A finishing activity cannot show a dialog, so nothing is built.
        if (getActivity().isFinishing()) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(getActivity(), "照片不清晰,请重新拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> hashMap = new HashMap<>();
                // Uses the same user/station/task picture folder as new shots; the low-scoring
                // photo's UUID is sent instead of the -1 used for a new shot, and it is this UUID
                // that isReTakeCallBack compares against.
                hashMap.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                        "" + task.taskStationId, "" + task.myId));
                hashMap.put("UUID", uuid);
                hashMap.put("photoType", 2);
                iCameraCtrl.takePhoto(hashMap);
                if (!getActivity().isFinishing()) {
                    reTakePhotoDialog.cancel();
                }
            }
        }, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getActivity().isFinishing()) {
                    reTakePhotoDialog.cancel();
                }
            }
        }, "取消", false, null);
        if (!getActivity().isFinishing()) {
            reTakePhotoDialog.show();
        }
    }

    private void setNoLineContainerShow(StopBoard stopBoard) {
        createStationNoLineEditDialog(stopBoard);
    }

    private void showNotificationDialog(String title, final View.OnClickListener confirmClick) {

        // Only one confirmation dialog is referenced at a time; an open one is cancelled before
        // the new one replaces it.
        if (notificationDialog != null)
            notificationDialog.cancel();
        notificationDialog = CustomDialog.createCustomDialog(getActivity(), title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getActivity().isFinishing()) {
                    notificationDialog.cancel();
                }
                // The dialog is closed before the caller's action runs, so that action may open
                // another dialog.
                confirmClick.onClick(view);
            }
        }, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getActivity().isFinishing()) {
                    notificationDialog.cancel();
                }
            }
        }, "取消", false, null);
        notificationDialog.show();
    }

    @Override
    public void OnItemClick(int position) {
        Object objItem = list.get(position);
        if (objItem instanceof String) {
            // Before opening the add screen, rows whose board has lineType 1 are counted; the loop
            // returns at the 80th, so with 79 such rows the screen opens and with 80 a toast is
            // shown instead.
            if (objItem.toString().equals("新增")) {
                int count = 0;
                if (list != null) {
                    for (Object item : list) {
                        if (item instanceof HashMap) {
                            StopBoard stopBoard = (StopBoard) ((HashMap<String, Object>) item).get("stop_board");
                            if (stopBoard.lineType == 1) {
                                count++;
                                if (count == 80) {
                                    CommonToast.showShortToast("新增的线路不能超过80条");
                                    return;
                                }
                            }
                        }

                    }
                }
                Intent intent = new Intent(getActivity(), StationNewLineActivity.class);
                intent.putExtra("isAdd", 1);
                intent.putExtra("task", task);
                // Launched from the activity, so the activity receives the result under request
                // code 1011.
                getActivity().startActivityForResult(intent, 1011);
            }
        } else if (objItem instanceof HashMap) {
            StopBoard stopBoard = (StopBoard) ((HashMap<String, Object>) objItem).get("stop_board");
            // 如果是新增的线路。 吊起编辑页面
            if (stopBoard.lineType == 1) {
                Intent intent = new Intent(getActivity(), StationNewLineActivity.class);
                intent.putExtra("task", task);
                intent.putExtra("currentBoard", stopBoard);
                getActivity().startActivityForResult(intent, 1011);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    @Override
    public void OnItemPhotoClick(int position, int photoIndex) {

        // A task with taskStatus above 0 is read-only, so no camera or viewer is opened.
        if (task.taskStatus > 0) {
            CommonToast.showShortToast("已保存的任务不支持编辑");
            return;
        }

        HashMap<String, Object> map = (HashMap<String, Object>) list.get(position);
        StopBoard stopBoard = (StopBoard) map.get("stop_board");
        ArrayList<StationPhoto> photos = (ArrayList<StationPhoto>) map.get("photos");

        // An index equal to or past the photo count is the add slot, so the camera opens with UUID
        // -1; any lower index opens the viewer at that photo.
        if (photoIndex >= photos.size()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("path", BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                    "" + task.taskStationId, "" + task.myId));
            hashMap.put("UUID", -1);
            hashMap.put("photoType", 2);
            // The row index is stored before the camera starts because the result arrives later
            // through onPhotoResult.
            current_position = position;
            iCameraCtrl.takePhoto(hashMap);
        } else {
            if (task.taskStatus > 0) {
                CommonToast.showShortToast("已保存的任务不支持编辑");
                return;
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("index", photoIndex);
            hashMap.put("images", photos);
            hashMap.put("photoType", 2);
            hashMap.put("task", task);
            hashMap.put("needLocation", true);
            current_position = position;
            iCameraCtrl.lookImage(hashMap);
        }
    }

    public void onPhotoResult(PhotoResult photoResult) {
        // -1 means no capture is pending, for example after onCancelPhoto, so the result cannot be
        // tied to a row.
        if (current_position == -1) {
            CommonToast.showShortToast("拍照产生了异常");
            return;
        }
        // A null or negative-status result is dropped without a message.
        if (photoResult == null || photoResult.getStatus() < 0) {
            return;
        }
        // 判断是否为retake 回传
        if (isReTakeCallBack(photoResult)) {
            adapter.notifyItemChanged(current_position);
            return;
        }
        // 添加新的photo 记录，同时也需要更新listImage视图层
        location = MLocationManager.getInstance(context.getApplicationContext()).getRealTimeLocation(true);
        StationPhoto photo = new StationPhoto();
        photo.UUID = UUID.randomUUID().toString();
        photo.path = "";
        photo.fileName = photoResult.getSourceFileName();
        photo.photoType = 2;
        photo.angle = photoResult.getAngle();
        photo.orientation = photoResult.getOrientation();
        photo.stopTaskId = task.id;
        StopBoard stopBoard = (StopBoard) ((HashMap<String, Object>) list.get(current_position)).get("stop_board");
        photo.stopBoardId = stopBoard.id;
        // Coordinates, accuracy, time and path are filled only when the fix has a latitude above
        // 15; with latitude 0 the photo keeps path "" and its default x and y.
        if (location != null && location.getLatitude() > 15) {
            photo.accuracy = (int) location.getAccuary();
            photo.x = location.getLongitude();
            photo.y = location.getLatitude();
            photo.path = BusStationPublicUtil.getPicsPath(ConApplication.getUserInfo().getUserName(),
                    "" + task.taskStationId, "" + task.myId);
            photo.time = location.getTime();
        }
        // A score below 100 prompts a retake, but the photo is still appended and saved below; a
        // retaken result then only replaces its file name.
        int score = photoResult.getScore();
        if (score < 100) {
            showRetakePhotoDialog(photo.UUID);
        } else if (score < 100) {
            showRetakePhotoDialog(photo.UUID);
        }
        // 更新视图层
        List<StationPhoto> photos = (ArrayList<StationPhoto>) ((HashMap<String, Object>) list.get(current_position)).get("photos");
        // The photo is added in memory and the row redrawn before the record is inserted.
        photos.add(photo);
        adapter.notifyItemChanged(current_position);
        // 把拍摄成功的photoModel 保存数据库
        DBManager.insertStopPhoto(photo);
        // 修改 stop_board的状态为2
        stopBoard.boardStatus = 2;
        for (StationPhoto photo1 : photos) {
            if (photo1.x > 15 && photo1.y > 15) {
                stopBoard.boardStatus = 1;
                break;
            }
        }
        // 把task status改为1
        if (task.taskStatus > 1) {
            task.taskStatus = 1;
            DBManager.updateStopTask(task);
        }
        DBManager.updateStopBoard(stopBoard);
        // Keeps the edited row on screen after the redraw.
        recyclerView.scrollToPosition(current_position);
    }

    public void onCancelPhoto() {
        // Clearing the index makes a late photo result show the error toast instead of touching a
        // row.
        current_position = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1112 with a pending row replaces that row's photos with the viewer's
        // "images" extra, which must be present; the same list object stays in the map, so the
        // adapter keeps its reference.
        if (resultCode == 1112 && current_position != -1) {
            HashMap<String, Object> stringObjectHashMap = (HashMap<String, Object>) list.get(current_position);
            List<StationPhoto> stationPhotos = (List<StationPhoto>) stringObjectHashMap.get("photos");
            ArrayList<StationPhoto> images = (ArrayList<StationPhoto>) data.getSerializableExtra("images");
            stationPhotos.clear();
            stationPhotos.addAll(images);
            stringObjectHashMap.put("photos", stationPhotos);
            adapter.notifyItemChanged(current_position);
            recyclerView.scrollToPosition(current_position);
            StopBoard stopBoard = (StopBoard) ((HashMap<String, Object>) list.get(current_position)).get("stop_board");
            // Board status is recomputed the same way as in onPhotoResult, since the viewer may
            // have removed the only located photo.
            stopBoard.boardStatus = 2;
            for (StationPhoto photo1 : stationPhotos) {
                if (photo1.x > 15 && photo1.y > 15) {
                    stopBoard.boardStatus = 1;
                    break;
                }
            }
            DBManager.updateStopBoard(stopBoard);
        } else if (resultCode == 1200) {
            // Result code 1200 reloads every board and photo from the database.
            getAllStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the three fields that onCreateView reads back.
        outState.putInt("current_position", current_position);
        outState.putSerializable("list", list);
        outState.putSerializable("task", task);
        Log.d("tester", "onSaveInstanceState");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void OnItemNoLineClick(int position) {
        HashMap<String, Object> objectHashMap = (HashMap<String, Object>) list.get(position);
        final StopBoard sb = (StopBoard) objectHashMap.get("stop_board");
        final List<StationPhoto> photos = (List<StationPhoto>) objectHashMap.get("photos");
        // With no photos the line type switches at once; otherwise the user must confirm first,
        // because switching deletes the board's photos.
        if (photos == null || photos.size() == 0) {
            sb.lineType = 2;
            DBManager.updateStopBoard(sb);
            adapter.notifyItemChanged(position);
            setNoLineContainerShow(sb);
        } else {
            showNotificationDialog("若切换至线路不存在，已编辑内容将被删除，是否切换？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sb.lineType = 2;
                    DBManager.updateStopBoard(sb);
                    // Photo rows are removed by board id, then each file is deleted by its
                    // fileName, and the in-memory list is cleared so the row shows no photos.
                    DBManager.deleteStopPhotoByStopBoardId(sb.id);
                    for (StationPhoto photo : photos) {
                        File file = new File(photo.fileName);
                        file.delete();
                    }
                    photos.clear();
                    adapter.notifyItemChanged(position);
                    // After the switch the remark dialog opens so the user can describe the
                    // missing line.
                    setNoLineContainerShow(sb);
                }
            });
        }
    }

    @Override
    public void OnItemExistLineClick(int position) {
        final StopBoard sb = (StopBoard) ((HashMap<String, Object>) list.get(position)).get("stop_board");
        // An empty remark switches back directly; a non-empty one needs confirmation because it is
        // cleared.
        if (TextUtils.isEmpty(sb.remark)) {
            sb.lineType = 0;
            sb.remark = "";
            DBManager.updateStopBoard(sb);
            adapter.notifyItemChanged(position);
        } else {
            showNotificationDialog("若切换至线路仍存在，已编辑内容将被删除，是否切换？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sb.lineType = 0;
                    sb.remark = "";
                    DBManager.updateStopBoard(sb);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void OnItemNoLineEditClick(int position) {
        final StopBoard sb = (StopBoard) ((HashMap<String, Object>) list.get(position)).get("stop_board");
        // Reopens the remark dialog for a row already marked as having no line.
        setNoLineContainerShow(sb);
    }

    /**
     * 创建编辑普通线路备注弹窗
     */
    private Dialog createStationNoLineEditDialog(final StopBoard stopBoard) {
        // The dialog sits full width at the bottom and is not cancelable, so only the back and
        // save views close it.
        final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
        final EditText et = new EditText(context);
        dialog.setContentView(et);
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        final WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the dialog's EditText.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Replaces the placeholder EditText with the layout whose views are looked up below.
        window.setContentView(R.layout.dialog_station_no_line);
        ImageView backView = (ImageView) dialog.findViewById(R.id.iv_no_line_back);
        TextView saveView = (TextView) dialog.findViewById(R.id.tv_no_line_save);
        final EditText et_remark = (EditText) dialog.findViewById(R.id.et_no_line_remark);
        final TextView tv_text_num = (TextView) dialog.findViewById(R.id.tv_text_num);
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filters input through EmojiFilter.stringFilter in mode 1; only changed text is
            // written back with the cursor at the end, so the nested callback from setText finds
            // equal text and does not loop.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入字符过滤
                String editable = s.toString();
                String str = EmojiFilter.stringFilter(editable.toString(), 1);
                if (!editable.equals(str)) {
                    et_remark.setText(str);
                    //设置新的光标所在位置
                    et_remark.setSelection(str.length());
                }

            }

            public void afterTextChanged(Editable s) {
                // Only shows the length over 255; this watcher does not cut the text.
                tv_text_num.setText(s.length() + "/255");
            }
        };
        et_remark.addTextChangedListener(textWatcher);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved text differing from the stored remark needs confirmation before it is
                // discarded.
                if (!et_remark.getText().toString().equals(stopBoard.remark)) {
                    showNotificationDialog("若切换至线路不存在，已编辑内容将被删除，是否切换？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            hideKeyboard();
                        }
                    });
                } else {
                    dialog.cancel();
                    hideKeyboard();
                }
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving writes the remark to the board and database, then refreshes every row,
                // since the row's position is not known here.
                dialog.cancel();
                stopBoard.remark = et_remark.getText().toString();
                DBManager.updateStopBoard(stopBoard);
                adapter.notifyDataSetChanged();
                hideKeyboard();
            }
        });
        // After 500 ms the field is focused, the keyboard shown and the stored remark filled in;
        // that setText also passes through the filter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_remark.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_remark.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_remark, 0);
                et_remark.setText(stopBoard.remark);
                et_remark.setSelection(et_remark.getText().length());
            }
        }, 500);

        return dialog;
    }

    private void hideKeyboard() {
        // toggleSoftInput switches the keyboard state, so this hides it only when it is showing.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * messages and posts run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_STOPS_SUCCESS) {
                adapter.notifyDataSetChanged();
                // Child 1 is the first board row after the search row; scrolling by its top aligns
                // it at the top, e.g. a top of 120 px scrolls by 120.
                View view = recyclerView.getChildAt(1);
                if (view != null) {
                    int scroll = view.getTop();
                    recyclerView.scrollBy(0, scroll);
                }
            }
        }
    };
}
