/*
 * Binds each StopTask in the task pocket list to a row showing name, price, expiry and upload
 * progress, and turns taps on the row, its select icon and its start/pause icon into navigation,
 * selection or status changes. Three pieces of outside state steer it: currentTime from setTime
 * decides expiry, isCheck and isDelete from setCheck and setIsDelete decide when the select icon
 * shows, and selecteds collects checked tasks by id. A start/pause tap changes the task's status
 * in memory at once, then posts a delayed message to handler. The handler writes the status to the
 * database on a pool thread and, for status 2, starts the upload service through the hosting
 * TaskPocketActivity's service connection.
 */
package com.sh.collectiondata.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.activity.task.SubwayTaskInfoActivity;
import com.sh.collectiondata.ui.activity.task.TaskInvaidActivity1;
import com.sh.collectiondata.ui.activity.task.TaskPackageInfoActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StationSubmitAdapter extends CommonAdapter {
    /**
     * Reference clock for expiry, compared with StopTask.overTime; while it is 0, initView shows
     * every row as expired, because the unexpired branch also needs currentTime > 0.
     */
    private long currentTime;

    /**
     * Checked tasks keyed by the string form of their id, so toggling the same task adds or
     * removes one entry and never duplicates it; only clearSelecteds empties it as a whole.
     */
    private HashMap<String,StopTask> selecteds;
    private TaskPocketActivity activity;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * In delete mode every row except those at status 2 or 3 shows the select icon, expired rows
     * included.
     */
    private boolean isDelete;
    private boolean isCheck;//是否是可勾选状态
    /**
     * Each showNoWifiDialog call replaces this with a new dialog, and the listeners dismiss
     * whichever dialog is stored when they run.
     */
    private Dialog noWifiDialog = null;

    public StationSubmitAdapter(ArrayList<?> list, LayoutInflater inflater,
                                HashMap<String, Integer[]> resPvid, TaskPocketActivity activity) {
        super(list, inflater, resPvid);
        this.activity=activity;
        selecteds=new HashMap<>();
    }

    public void setTime(long time) {
        currentTime = time;
    }

    /**
     * Returns the live map, so a caller's changes and this adapter's changes are seen by both.
     */
    public HashMap<String,StopTask> getSelecteds() {
        return selecteds;
    }

    public void clearSelecteds(){
        if (selecteds!=null){
            selecteds.clear();
        }
    }

    /**
     * Sets every isChecked to the opposite of isDelete: entering delete mode unchecks all rows,
     * leaving it marks all rows checked; every list element must be a StopTask or the cast throws
     * ClassCastException.
     */
    public void setIsDelete(boolean isDelete){
        this.isDelete=isDelete;
        int size=list.size();
        for (int i=0;i<size;i++){
            ((StopTask)list.get(i)).isChecked=!isDelete;
        }
        notifyDataSetChanged();
    }

    /**
     * Turning check mode off clears every isChecked flag but leaves selecteds untouched; turning
     * it on keeps the existing flags.
     */
    public void setCheck(boolean isCheck){
        this.isCheck=isCheck;
        if (!this.isCheck){
            int size=list.size();
            for (int i=0;i<size;i++){
                ((StopTask)list.get(i)).isChecked=false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void initView(CommonAdapter.Holder holder, Object item, int position) {
        final StopTask st = (StopTask) item;
        final ImageView cb=(ImageView) holder.getView(R.id.iv_select);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (st.isChecked){
                    st.isChecked=false;
                    selecteds.remove(""+st.id);
                }else {
                    st.isChecked=true;
                    selecteds.put(""+st.id,st);
                }
                cb.setSelected(st.isChecked);
            }
        });
        String strprice = "";
        // Bonus pricing applies when addPrice or newprice is positive; types 1 and 8 add the bonus
        // to price, others to newprice, e.g. price 3, newprice 4, addPrice 0.5 gives 3.50 for type
        // 1 and 4.50 for type 2.
        if ((st.addPrice>0)||(st.newprice>0)) {
            if (st.taskType==1||st.taskType==8) {
                strprice = String.format("%.2f", st.price + st.addPrice);
            }else {
                strprice = String.format("%.2f", st.newprice+st.addPrice);
            }
        } else
            strprice += String.format("%.2f", st.price);
        // Style 0 rows are package rows (pId > 0) counted in tasks, or single-station rows counted
        // in stops unless collType is non-zero; other styles pick their count label from
        // haveBaseSubway.
        if (st.taskStyle==0) {
            if (st.pId > 0) {
                holder.setText(R.id.tv_task_name, st.pkgName);
                holder.setText(R.id.tv_stop_num, "已拍摄" + st.finished_num + "个有效任务 · 约" + strprice + "元");
            } else {
                holder.setText(R.id.tv_task_name, st.stationName);
                if (st.collType == 0) {
                    holder.setText(R.id.tv_stop_num, "已拍摄" + st.finished_num + "个有效站牌 · 约" + strprice + "元");
                } else {
                    holder.setText(R.id.tv_stop_num, "站点不存在");
                }
            }
        }else {
            holder.setText(R.id.tv_task_name, st.stationName);
            holder.setText(R.id.tv_stop_num, "已拍摄" + st.finished_num + "个" + (st.haveBaseSubway?"基础信息/出入口":"出入口") + " · 约" + strprice + "元");
        }

        // Statuses 2 and 3 hide the select icon and show the stop drawable, 4 and 5 show the start
        // drawable; a set uploadMessage replaces the default status text.
        if (st.overTime>currentTime&&currentTime>0) {
            holder.setText(R.id.tv_time_out, "过期时间：" + sdf.format(st.overTime));
            holder.setTextColor(R.id.tv_time_out, ContextCompat.getColor(ConApplication.getContext(), R.color.text_gray));
            // 状态：2 等待提交，3 正在提交，4 暂停，5 提交失败
            if (st.taskStatus==2){
                holder.setVisible(R.id.lay_progress, View.VISIBLE);
                cb.setVisibility(View.GONE);
                holder.setVisible(R.id.iv_start_pause,View.VISIBLE);
                if (TextUtils.isEmpty(st.uploadMessage)){
                    holder.setText(R.id.tv_progress_info, "等待提交");
                }else{
                    holder.setText(R.id.tv_progress_info, st.uploadMessage);
                }
                ((ImageView)holder.getView(R.id.iv_start_pause)).setImageResource(R.drawable.stop);
                ((ProgressBar)holder.getView(R.id.progress)).setProgress(st.uploadProgress);
            }else if (st.taskStatus==3) {
                holder.setVisible(R.id.lay_progress, View.VISIBLE);
                holder.setVisible(R.id.iv_start_pause,View.VISIBLE);
                cb.setVisibility(View.GONE);
                if (TextUtils.isEmpty(st.uploadMessage)){
                    holder.setText(R.id.tv_progress_info, "正在提交");
                }else{
                    holder.setText(R.id.tv_progress_info, st.uploadMessage);
                }
                ((ImageView)holder.getView(R.id.iv_start_pause)).setImageResource(R.drawable.stop);
                ((ProgressBar) holder.getView(R.id.progress)).setProgress(st.uploadProgress);
            }else if (st.taskStatus==5){
                holder.setVisible(R.id.iv_start_pause,View.VISIBLE);
                holder.setVisible(R.id.lay_progress, View.VISIBLE);
                holder.setTextColor(R.id.tv_progress_info, ContextCompat.getColor(ConApplication.getContext(), R.color.text_orange));
                if (TextUtils.isEmpty(st.uploadMessage)){
                    holder.setText(R.id.tv_progress_info, "提交失败");
                }else{
                    // For failures the message is appended after the prefix rather than replacing
                    // it.
                    holder.setText(R.id.tv_progress_info,"提交失败:"+ st.uploadMessage);
                }
                ((ImageView)holder.getView(R.id.iv_start_pause)).setImageResource(R.drawable.start);
                ((ProgressBar)holder.getView(R.id.progress)).setProgress(st.uploadProgress);
            }else if (st.taskStatus==4){
                holder.setVisible(R.id.iv_start_pause,View.VISIBLE);
                holder.setVisible(R.id.lay_progress, View.VISIBLE);
                ((ImageView)holder.getView(R.id.iv_start_pause)).setImageResource(R.drawable.start);
                if (TextUtils.isEmpty(st.uploadMessage)){
                    holder.setText(R.id.tv_progress_info, "暂停");
                }else{
                    holder.setText(R.id.tv_progress_info, st.uploadMessage);
                }
                ((ProgressBar)holder.getView(R.id.progress)).setProgress(st.uploadProgress);
            }else {
                // Any other status, such as 0 or 1, has no progress row and no start/pause icon.
                holder.setVisible(R.id.lay_progress, View.GONE);
                holder.setVisible(R.id.iv_start_pause,View.GONE);
            }
        } else {
            // Expired rows show the select icon only in delete mode, so they can be picked for
            // deletion but not for submission.
            if (isDelete){
                cb.setVisibility(View.VISIBLE);
                cb.setSelected(st.isChecked);
            }else {
                cb.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_time_out, "任务已经过期");
            holder.setTextColor(R.id.tv_time_out, ContextCompat.getColor(ConApplication.getContext(), R.color.txt_red));
            holder.setVisible(R.id.lay_progress,View.GONE);
            holder.setVisible(R.id.iv_start_pause,View.GONE);
        }

        //是否是可勾选状态,并且是否是删除状态
        if (!isCheck){
            // This block runs after the status block and has the final say on the select icon.
            cb.setVisibility(View.GONE);
        }else if (!isDelete){
            // In submit selection, rows being uploaded, expired rows and rows below status 1
            // cannot be selected; checked rows that get bound are put back into selecteds here,
            // which is how rows checked by setIsDelete(false) are collected.
            if (st.taskStatus==3||st.taskStatus==2
                    ||st.overTime<=currentTime){
                cb.setVisibility(View.GONE);
            }else {
                if (st.taskStatus<1){
                    cb.setVisibility(View.GONE);
                }else {
                    cb.setVisibility(View.VISIBLE);
                    if (st.isChecked){
                        selecteds.put(""+st.id,st);
                    }
                    cb.setSelected(st.isChecked);
                }
            }
        }else {
            // Delete selection hides only rows being uploaded and reads isChecked without adding
            // to selecteds.
            if (st.taskStatus==3||st.taskStatus==2){
                cb.setVisibility(View.GONE);
            }else {
                cb.setVisibility(View.VISIBLE);
                cb.setSelected(st.isChecked);
            }
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are ignored for expired tasks and while check mode is on.
                if(null==st||null==activity){
                    return;
                }
                if (currentTime>=st.overTime){
                    return;
                }
                if (isCheck){
                    return;
                }
                // Package rows open the package detail screen with the whole task as the
                // packageTask extra, after the activity drops its service link through
                // unRegService.
                if (st.pId>0){
                    activity.unRegService();
                    Intent intent = new Intent(activity, TaskPackageInfoActivity.class);
                    intent.putExtra("packageTask",st);
                    activity.startActivity(intent);
                }else {
                    //待撸或者待上传才可以点击
                    if (st.taskStatus>1){
                        return;
                    }
                    // Only tasks at status 1 or below reach this point.
                    if (st.taskStyle==0){
                        // The task is saved as current before the screen is chosen, even when no
                        // screen matches and the tap ends at the null check.
                        StationPrefUtils.putCurrentTask(activity,st);
                        Intent intent=null;
                        // Order matters: stopTaskVersion 1 wins over collType, so version 1 with
                        // collType 2 opens PointTaskInfoActivity; collType 1 or 2 then wins over
                        // version 0.
                        if (st.stopTaskVersion==1){
                            intent = new Intent(activity, PointTaskInfoActivity.class);
                        }else if (st.collType==1||st.collType==2){
                            intent = new Intent(activity, TaskInvaidActivity1.class);
                            intent.putExtra("taskStationId",st.taskStationId);
                        }else if (st.stopTaskVersion==0){
                            intent = new Intent(activity, StopTaskInfoActivityNew.class);
                        }
                        if (intent==null){
                            return;
                        }
                        intent.putExtra("taskId", st.taskStationId);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else {
                        StationPrefUtils.putCurrentTask(activity,st);
                       Intent intent = new Intent(activity, SubwayTaskInfoActivity.class);
                        intent.putExtra("taskId", st.taskStationId);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });

        holder.getView(R.id.iv_start_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 2 and 3 are paused here and status 4 is resumed below.
                if (st.taskStatus==2||st.taskStatus==3) {
                    st.taskStatus=4;
                    st.uploadMessage="暂停";
                    notifyDataSetChanged();
                    // The pause is posted only when the activity's upload service holds a task;
                    // otherwise the row changes only in memory. Package rows match their id
                    // against the service task's pId, and a service task at status 6 ends the tap
                    // before any message is sent.
                    if (activity.upService!=null&&activity.upService.task!=null){
                        if (st.pId>0){
                            if (st.id==activity.upService.task.pId){
                                if(activity.upService.task.taskStatus==6){
                                    return;
                                }
                                activity.upService.task.taskStatus=4;
                            }
                        }else {
                            if (st.id==activity.upService.task.id){
                                activity.upService.task.taskStatus=4;
                            }
                        }
                        Message message = new Message();
                        message.what = change_status;
                        message.obj = st;
                        // A newer tap drops a still-pending status message for the same row. Only
                        // the last change within 200 ms per row reaches the handler.
                        handler.removeMessages(change_status, st);
                        handler.sendMessageDelayed(message, 200);
                    }
                } else if (st.taskStatus==4){
                    // A non-empty network result that does not end in "1" sends the resume through
                    // the confirmation dialog instead.
                    String checkNetworkInfo = PublicUtil.checkNetworkInfo(activity);
                    if (!TextUtils.isEmpty(checkNetworkInfo) && !checkNetworkInfo.endsWith("1")) {
                        showNoWifiDialog(st);
                        return;
                    }
                    st.taskStatus=2;
                    st.uploadMessage="正在提交";
                    notifyDataSetChanged();
                    Message message = new Message();
                    message.what = change_status;
                    message.obj = st;
                    handler.removeMessages(change_status, st);
                    handler.sendMessageDelayed(message, 200);
                }
            }
        });
    }

    /**
     * Runs on the ExecutorsWork pool so the database work leaves the UI thread; pId > 0 rows
     * update only their status, others write the whole task. For status 2 the write comes before
     * the service calls, and since bindService with flags 0 does not create the service,
     * startService is what launches it.
     */
    private void updateTaskStatus2DB(final StopTask t) {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                if (t.pId>0){
                    DBManager.updateSonTaskStatus(t.id, t.taskStatus);
                }else {
                    DBManager.updateStopTask(t);
                }
                if (t.taskStatus==2){
                    Intent intent = new Intent(activity, UpZipService.class);
                    intent.setAction("STATION_UP_LOAD");
                    activity.bindService(intent,activity.conn, 0);
                    activity.startService(intent);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * adapter; status is read at delivery, so pausing then resuming within 200 ms leaves one
     * message seeing status 2, and only the resume is written.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == change_status){
                StopTask t = (StopTask) msg.obj;
                if (t==null){
                    return;
                }
                // Repeats the tap's service-task update against the task the service holds at
                // delivery; a package whose service task is at status 6 is not written.
                if (t.taskStatus==4){
                    if (activity.upService!=null&&activity.upService.task!=null){
                        if (t.pId>0){
                            if (t.id==activity.upService.task.pId){
                                if(activity.upService.task.taskStatus==6){
                                    return;
                                }
                                activity.upService.task.taskStatus=4;
                            }
                        }else {
                            if (t.id==activity.upService.task.id){
                                activity.upService.task.taskStatus=4;
                            }
                        }
                    }
                    updateTaskStatus2DB(t);
                }else if (t.taskStatus==2){
                    updateTaskStatus2DB(t);
                }
            }
        }

    };

    /**
     * Declared after handler, so it is still 0 while handler is built; it is read only when
     * messages are sent or handled, after construction has set it to 1.
     */
    private int change_status = 1;

    /**
     * The 提交 listener sets status 2 and writes at once, skipping the handler delay and leaving
     * uploadMessage as it was; 取消 only closes the dialog, so the task stays paused.
     */
    private void showNoWifiDialog(final StopTask t) {
        noWifiDialog = CustomDialog.createCustomDialog(activity, "提交会耗费流量,建议使用wifi提交", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (activity != null) {
                    // 如果activity已经finish，则此时不在去调用dismiss
                    if (!activity.isFinishing()) {
                        noWifiDialog.dismiss();
                    }
                }
                t.taskStatus=2;
                notifyDataSetChanged();
                updateTaskStatus2DB(t);
            }
        }, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        noWifiDialog.dismiss();
                    }
                }
            }
        },"取消", true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        noWifiDialog.cancel();
                    }
                }
            }
        });

        if (noWifiDialog != null) {
            if (!activity.isFinishing()) {
                noWifiDialog.show();
            }
        }
    }

}
