/*
 * Shows batches as cards in a RecyclerView, highlighting the chosen ones and reporting taps by
 * position to a registered listener. onBindViewHolder reads the batch at a position, colors the
 * card from its selection flag and sequence, and fills in its name, deadline day and goal. The
 * list can be replaced, appended to or trimmed from outside, but none of these calls notifies the
 * RecyclerView, so callers have to do that for a change to show.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.bean.Batch;
import com.sh.collectiondata.utils.BusLineColorUtil;
import com.sh.paipai.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskBatchAdapter extends RecyclerView.Adapter {
    private OnClickItemListener mOnClickItemListener;
    /**
     * Public and replaceable; the mutators and the bind step all work on whatever list is current.
     */
    public List<Batch> batchList = new ArrayList<>();
    LayoutInflater mLayoutInflater = (LayoutInflater) ConApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    public void setOnClickItemListener(OnClickItemListener listener) {
        this.mOnClickItemListener = listener;
    }


    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it are seen by
     * the adapter.
     */
    public void setBatchList(List<Batch> list) {
        batchList = list;
    }

    public void addBatch(Batch batch) {
        batchList.add(batch);
    }

    /**
     * Removes by index; a position outside the list throws IndexOutOfBoundsException.
     */
    public void removeBatch(int position) {
        batchList.remove(position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mLayoutInflater.inflate(R.layout.item_batch_task, parent, false);
        TaskMapHolder holder = new TaskMapHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskMapHolder taskHolder = (TaskMapHolder) holder;
        Batch batch = batchList.get(position);
        // The listener captures the position at bind time, so after items are added or removed the
        // rows must be rebound for taps to report current indices; the listener must be set before
        // any tap.
        taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickItemListener.onItem(position, v);
            }
        });
        // A chosen batch gets white text on a card tinted with the color resource that
        // BusLineColorUtil returns for its batchSeq; others get gray text on white. Both branches
        // set every color because holders are recycled.
        if (batch.isChoose) {
            taskHolder.mTv_task_name.setTextColor(ConApplication.getContext().getResources().getColor(R.color.white));
            taskHolder.mTv_task_date.setTextColor(ConApplication.getContext().getResources().getColor(R.color.white));
            taskHolder.mTv_task_num.setTextColor(ConApplication.getContext().getResources().getColor(R.color.white));
            taskHolder.mCv_cart.setCardBackgroundColor(ConApplication.getContext().getResources().getColor(BusLineColorUtil.getBusLineColorUtil(ConApplication.getContext()).getBatchColor(batch.batchSeq)));
        } else {
            taskHolder.mTv_task_name.setTextColor(ConApplication.getContext().getResources().getColor(R.color.text_gray_normal));
            taskHolder.mTv_task_date.setTextColor(ConApplication.getContext().getResources().getColor(R.color.text_gray_normal));
            taskHolder.mTv_task_num.setTextColor(ConApplication.getContext().getResources().getColor(R.color.text_gray_normal));
            taskHolder.mCv_cart.setCardBackgroundColor(Color.WHITE);
        }

        // Parsing and then reformatting keeps only the leading yyyy-MM-dd part, so a value with a
        // trailing time prints as its day alone; a null or unparseable value leaves the deadline
        // text as just "截止".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = "";
        try {
            if (batch.expireTime != null) {
                Date date = formatter.parse(batch.expireTime);
                sDate = formatter.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        taskHolder.mTv_task_date.setText("截止" + sDate);
        taskHolder.mTv_task_name.setText(batch.batchName);
        // A goal G gives "目标G%"; a null goal clears the text.
        taskHolder.mTv_task_num.setText((batch.goal != null) ? "目标" + batch.goal + "%" : "");
    }

    @Override
    public int getItemCount() {
        return batchList.size();
    }


    private class TaskMapHolder extends RecyclerView.ViewHolder {

        TextView mTv_task_name;
        TextView mTv_task_date;
        TextView mTv_task_num;
        CardView mCv_cart;

        public TaskMapHolder(@NonNull View itemView) {
            super(itemView);
            mTv_task_name = itemView.findViewById(R.id.tv_task_name);
            mTv_task_date = itemView.findViewById(R.id.tv_task_date);
            mTv_task_num = itemView.findViewById(R.id.tv_task_num);
            mCv_cart = itemView.findViewById(R.id.cv_cart);
        }
    }


    public interface OnClickItemListener {
        void onItem(int position, View v);
    }

}
