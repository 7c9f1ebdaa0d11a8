/*
 * Binds each Busline in the list to a task row, and routes clicks on the row, start/pause button,
 * near-task label and selector to the LineUnSubmitCtrl, which gets the Busline from the clicked
 * view's tag. setCheckBoxType stores a selection mode and rewrites every row's isSelect flag, then
 * forces a redraw. initView reads that mode on each bind to decide whether the selector shows. The
 * shared getTimeAndNearTag helper fills in expiry text, the start/pause button, the near-task
 * label and the progress area.
 */
package com.sh.collectiondata.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.sh.collection.busline.bean.Const;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.ui.controller.LineUnSubmitCtrl;
import com.sh.paipai.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LineSubmitAdapter extends CommonAdapter {
    
    /**
     * Used as the click listener for several views in each row; each of those views is tagged with
     * its Busline before the listener is set.
     */
    LineUnSubmitCtrl lineUnSubmitCtrl;
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: 12500 m becomes 12500/1000.0 =
     * 12.5 and prints "12.5", and 3000 m prints "3".
     */
    private DecimalFormat df;
    /**
     * Formats Busline.overtime, which is passed as a number and so is treated as epoch
     * milliseconds.
     */
    private SimpleDateFormat sdf;
    /**
     * Mode read by initView: 0 hides every selector, 1 shows it except for status-1 rows, and any
     * other value applies the batch rules in the default branch; it starts at 0.
     */
    private int check_box_type;
    
    
    public LineSubmitAdapter(LineUnSubmitCtrl lineUnSubmitCtrl, ArrayList<?> list,
            LayoutInflater inflater, HashMap<String, Integer[]> map) {
        super(list, inflater, map);
        df = new DecimalFormat("#.##");
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.lineUnSubmitCtrl = lineUnSubmitCtrl;
    }

    public int getCheckBoxType() {
        return check_box_type;
    }

    /**
     * Overwrites isSelect on every row, so earlier manual picks are lost. Only mode 2 pre-selects
     * rows, and every other mode clears them all.
     */
    public void setCheckBoxType(int checkBoxType) {
        check_box_type = checkBoxType;
        // The list must hold only Busline objects, or the cast below throws.
        int count = list.size();
        for (int i = 0; i < count; i++) {
            Busline line = (Busline) list.get(i);
            switch(checkBoxType){
                default:
                    line.isSelect = false;
                    break;
                case 2:
                    // Checks run in order: an overtime before Const.serviceTime, or status 1 or
                    // 50, rule a row out before its type is looked at. For example, an unexpired
                    // row with status 0, task_type 1 and totalStopNum 2 is selected, but with
                    // totalStopNum 1 it is not.
                    if( line.overtime < Const.serviceTime ){//已过期
                        line.isSelect = false;
                    }else if(line.task_status == 1 || line.task_status == 50) {
                        line.isSelect = false;
                    }else if (line.task_type == 2 || line.task_type == 3 
                            || line.totalStopNum > 1 || line.task_type == 7) {//更名停运或采集过时候才可以批量操作
                        line.isSelect = true;
                    }else{
                        line.isSelect = false;
                    }
                break;
            }
        }
        // Rebinds all visible rows so initView applies the new mode and flags.
        this.notifyDataSetChanged();
    }

    /**
     * Sets the task text by type, then the selector and status views by mode, then re-tags the
     * clickable views, because a recycled row still holds the previous item's tags.
     */
    @Override
    public void initView(Holder holder,Object obj, int position) {
        Busline line = (Busline) obj;
        ImageView iv_select = (ImageView)holder.getView(R.id.iv_select);
        RelativeLayout rl_info = (RelativeLayout)holder.getView(R.id.rl_info);
        ImageView iv_start_pause = (ImageView)holder.getView(R.id.iv_start_pause);
        iv_start_pause.setTag(line);
        iv_start_pause.setOnClickListener(lineUnSubmitCtrl);
        
        // Types 2 and 3 show only a label and hide the start/end stop names. Any other type shows
        // them.
        if(line.task_type == 2){
            holder.setVisible(R.id.ll_task_start_end, View.GONE);
            holder.setText(R.id.tv_task_info, "(更名)");
        }else if(line.task_type == 3){
            holder.setVisible(R.id.ll_task_start_end, View.GONE);
            holder.setText(R.id.tv_task_info, "(停运)");
        }else{
            holder.setVisible(R.id.ll_task_start_end, View.VISIBLE);
            if(line.task_type == 7){
                holder.setText(R.id.tv_task_info, "(线路验证)");
            }else{
                // For example, totalStopNum 5, orgStopNum 12, totalMileage 12500 and
                // orgTotalMileage 30 give "已采集5/12站 • 12.5/30km". Only totalMileage is divided by
                // 1000 before formatting.
                String total_stop = "已采集"+line.totalStopNum+"/"+line.orgStopNum+"站";
                String total_mileage = " • "+ df.format(line.totalMileage/1000.0) + "/"+ df.format(line.orgTotalMileage) +"km";
                holder.setText(R.id.tv_task_info, total_stop+total_mileage);
            }
            holder.setText(R.id.tv_task_start,line.startStopName);
            holder.setText(R.id.tv_task_end,line.endStopName);
        }
        holder.setText(R.id.tv_task_name,line.buslineName);
        // The selected state is set before visibility, so a hidden selector still holds the row's
        // flag.
        iv_select.setSelected(line.isSelect);
        
        // Every branch calls getTimeAndNearTag. Branches that hide tv_near_task do so after the
        // call, because the helper may have just made it visible.
        switch(check_box_type){
            case 0:
                iv_select.setVisibility(View.GONE);
                getTimeAndNearTag(line,holder);
                break;
            case 1:
                getTimeAndNearTag(line,holder);
                if(line.task_status == 1){
                    iv_select.setVisibility(View.GONE);
                }else{
                    iv_select.setVisibility(View.VISIBLE);
                    holder.setVisible(R.id.tv_near_task, View.GONE);
                }
                break;
            default:
                if(line.task_status == 1 || line.task_status == 50){
                    iv_select.setVisibility(View.GONE);
                    getTimeAndNearTag(line,holder);
                }else if(line.task_type == 2 || line.task_type == 3 
                        || line.task_type == 7){
                    getTimeAndNearTag(line,holder);
                    if( line.overtime < Const.serviceTime ){//已过期
                        iv_select.setVisibility( View.GONE);
                        holder.setVisible(R.id.tv_near_task, View.GONE);
                    }else{
                        iv_select.setVisibility( View.VISIBLE);
                        holder.setVisible(R.id.tv_near_task, View.GONE);
                    }
               }else if(line.totalStopNum > 1){
                   getTimeAndNearTag(line,holder);
                   iv_select.setVisibility( View.VISIBLE);
                   holder.setVisible(R.id.tv_near_task, View.GONE);
                }else{
                    iv_select.setVisibility( View.GONE);
                    getTimeAndNearTag(line,holder);
                }
                break;
        }
        // These listeners are attached on every bind, and the tags set just before them point the
        // controller at the current item.
        rl_info.setTag(line);
        rl_info.setOnClickListener(lineUnSubmitCtrl);
        holder.getView(R.id.tv_near_task).setTag(line);
        holder.getView(R.id.tv_near_task).setOnClickListener(lineUnSubmitCtrl);
        iv_select.setTag(line);
        iv_select.setOnClickListener(lineUnSubmitCtrl);
    }
    
    /*
     * 任务是否过期 - 开始/暂停按钮 - 进度条 - endY大于15时显示tv_near_task
     * */
    private void getTimeAndNearTag(Busline line, Holder holder){
        // Both views are hidden first because the holder's views are reused. Later steps show them
        // only when their conditions hold.
        holder.setVisible(R.id.tv_near_task, View.GONE);
        holder.setVisible(R.id.lay_progress, View.GONE);
        // Expired rows show only the red expiry text. The start/pause button is hidden, and the
        // near-task label and progress area stay hidden.
        if( line.overtime < Const.serviceTime ){//已过期
            holder.setVisible(R.id.iv_start_pause, View.GONE);
            holder.setText(R.id.tv_time_out, "任务已过期");
            holder.setTextColor(R.id.tv_time_out, ContextCompat.getColor(ConApplication.getContext(), R.color.txt_red));
        }else{
            String time = "过期时间：" + sdf.format(line.overtime);
            holder.setText(R.id.tv_time_out, time);
            holder.setTextColor(R.id.tv_time_out, ContextCompat.getColor(ConApplication.getContext(),R.color.text_gray));
            // Status 0 and 50 hide the button. Status 1 shows the stop image, and any other status
            // shows the start image.
            if(line.task_status == 0 || line.task_status == 50){
                holder.setVisible(R.id.iv_start_pause, View.GONE);
            }else{
                holder.setVisible(R.id.iv_start_pause, View.VISIBLE);
                ImageView iv_start_pause = (ImageView)holder.getView(R.id.iv_start_pause);
                iv_start_pause.setImageResource(line.task_status == 1 ? R.drawable.stop : R.drawable.start);
            }
            // The near-task label shows only when endY is above 15 and the status is not 1, 11 or
            // 2.
            if(line.task_status != 1 && line.task_status != 11
                    && line.task_status != 2 && line.endY > 15){
                holder.setVisible(R.id.tv_near_task, View.VISIBLE);
            }
            // Any nonzero status shows the progress area. The percent is cast to int for the bar,
            // so a fractional part is dropped.
            if(line.task_status != 0){
                holder.setVisible(R.id.lay_progress, View.VISIBLE);
                String msg = getMsg(line);
                holder.setText(R.id.tv_progress_info, msg);
                ProgressBar bar_progress = (ProgressBar)holder.getView(R.id.bar_progress);
                bar_progress.setProgress((int) line.percent);
            }
        }
    }
    
    /**
     * Status 1 with a positive percent gives, for example, "42 %". Any status above 30, including
     * 50, prefixes failMess with the failure text, and everything else, such as status 1 at 0
     * percent, returns failMess unchanged.
     */
    private String getMsg(Busline line){
        if(line.task_status == 1 && line.percent > 0){
            return line.percent+" %";
        }
        if(line.task_status > 30){
            return "提交失败："+line.failMess;
        }
        return line.failMess;
    }


}
