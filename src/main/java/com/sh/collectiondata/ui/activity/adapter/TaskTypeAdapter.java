/*
 * RecyclerView adapter that shows each string in tagList as one item_task_city row and reports
 * taps by row index to an OnClickItemListener. Callers fill tagList and set the listener, and
 * getItemCount follows the list's size.
 */
package com.sh.collectiondata.ui.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class TaskTypeAdapter extends RecyclerView.Adapter {

    List<String> tagList = new ArrayList<>();

    private OnClickItemListener mOnClickItemListener;

    /**
     * Rows are inflated with the application context obtained from ConApplication, not the parent
     * view's context.
     */
    LayoutInflater mLayoutInflater = (LayoutInflater) ConApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public void setOnClickItemListener(OnClickItemListener OnClickItemListener) {
        this.mOnClickItemListener = OnClickItemListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_task_city, parent, false);
        return new TaskMapHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        TaskMapHolder taskMapHolder = (TaskMapHolder)holder;
        // The click listener is rebuilt on every bind and captures that bind's position. A
        // listener must be set before any row is tapped, because onItem is called without a null
        // check.
        taskMapHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickItemListener.onItem(position);
            }
        });
        taskMapHolder.mTv_text.setText(tagList.get(position));
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    /**
     * onItem receives the position of the tapped row, which is also its index into tagList.
     */
    public interface OnClickItemListener {
        void onItem(int type);
    }

    private class TaskMapHolder extends RecyclerView.ViewHolder {

        TextView mTv_text;

        public TaskMapHolder(@NonNull View itemView) {
            super(itemView);
            mTv_text = itemView.findViewById(R.id.tv_text);
        }
    }

}
