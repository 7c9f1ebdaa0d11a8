/*
 * Binds rows for submissions still awaiting review. Each row shows the station name, a count line
 * that depends on the task style, and the submit date.
 */
package com.sh.collectiondata.adapter;

import android.view.LayoutInflater;

import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.sh.collectiondata.bean.TobeCommit;
import com.sh.paipai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StationNeedCommitAdapter extends CommonAdapter {
    /**
     * Shows only the date; submitTime is read as epoch milliseconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public StationNeedCommitAdapter(ArrayList<?> objects, LayoutInflater inflater, HashMap<String, Integer[]> map) {
        super(objects, inflater, map);
    }

    @Override
    public void initView(Holder holder, Object item, int position) {
        TobeCommit data = (TobeCommit) item;
        holder.setText(R.id.tv_task_name, data.stationName);
        // Style 0 counts signs from realLineNum and reports a missing station when that is below
        // 1. Other styles add collAddLineNum, so 2 real and 3 added give 5.
        if(data.taskStyle==0){
            if(data.realLineNum<1){
                holder.setText(R.id.tv_task_info, "站点不存在");
            }else{
                holder.setText(R.id.tv_task_info, "提交" + data.realLineNum + "个站牌");
            }
        }else{
            holder.setText(R.id.tv_task_info, "提交" + (data.realLineNum+data.collAddLineNum) + "个基础信息/出入口");
        }
        holder.setText(R.id.tv_submit_time, "提交时间：" + sdf.format(new Date(data.submitTime)));
    }
}
