/*
 * Shows a list of id-name entries as single text rows in a RecyclerView and forwards taps to one
 * registered callback with the row position. The list is swapped wholesale through setSortList,
 * which redraws every row, and getSortList hands back that same list.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.bean.IdName;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class TaskSortAdapter extends RecyclerView.Adapter {
    List<IdName> sortList = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    private OnClickItemListener mOnClickItemListener;

    public TaskSortAdapter() {
        mLayoutInflater = (LayoutInflater) ConApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.mOnClickItemListener = onClickItemListener;
    }

    public void setSortList(List<IdName> list) {
        sortList = list;
        notifyDataSetChanged();
    }

    public List<IdName> getSortList() {
        return sortList;
    }

    /**
     * Inflates with the parent so layout params apply, but with attach false, because RecyclerView
     * attaches the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater
                .inflate(R.layout.item_task_city, parent, false);
        TaskMapHolder holder = new TaskMapHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskMapHolder taskHolder = (TaskMapHolder) holder;
        // A new click handler is set on every bind and captures that bind's position. It calls the
        // listener without a null check, so setOnClickItemListener must be called before any row
        // can be tapped.
        taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickItemListener.onItem(position, view);
            }
        });
        taskHolder.mTv_text.setText(sortList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return sortList.size();
    }

    private class TaskMapHolder extends RecyclerView.ViewHolder {
        TextView mTv_text;

        public TaskMapHolder(@NonNull View itemView) {
            super(itemView);
            mTv_text = itemView.findViewById(R.id.tv_text);

        }
    }

    public interface OnClickItemListener {
        void onItem(int position, View v);
    }
}
