/*
 * Binds each pending bus line record into a row with its name, first and last stations and
 * submission time, using CommonAdapter's holder for the view lookups.
 */
package com.sh.collectiondata.adapter;

import android.view.LayoutInflater;

import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collectiondata.bean.respcontent.ContentLineCommited;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LineNeedCommitAdapter extends CommonAdapter {


    public LineNeedCommitAdapter(ArrayList<?> mData, LayoutInflater inflater, HashMap<String, Integer[]> holderSource) {
        super(mData, inflater, holderSource);
    }

    @Override
    public void initView(Holder holder, Object item, int position) {
        ContentLineCommited.AuditedTaskVO busline = (ContentLineCommited.AuditedTaskVO) item;
        holder.setText(R.id.tv_task_name, busline.keyName);
        holder.setText(R.id.tv_start_stop, busline.frontStation);
        holder.setText(R.id.tv_end_stop, busline.terminalStation);
        // The millisecond submission timestamp is turned into text by StringUtils.msToStrTime.
        holder.setText(R.id.tv_submit_time, "提交时间：" + StringUtils.msToStrTime(busline.submitTime));
    }

}
