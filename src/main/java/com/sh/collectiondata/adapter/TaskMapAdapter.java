/*
 * Inflates the item_view_task_info layout once for each entry of an internal list and binds no
 * data into it, so every row shows the layout exactly as inflated.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class TaskMapAdapter extends RecyclerView.Adapter {

    List<String> textList = new ArrayList<>();
    LayoutInflater mLayoutInflater = (LayoutInflater) ConApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * The six entries only set the row count; their text is never read.
     */
    public TaskMapAdapter() {
        textList.add("1");
        textList.add("1");
        textList.add("1");
        textList.add("1");
        textList.add("1");
        textList.add("1");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mLayoutInflater.inflate(R.layout.item_view_task_info, parent, false);
        TaskMapHolder holder = new TaskMapHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskMapHolder taskHolder = (TaskMapHolder) holder;
    }

    @Override
    public int getItemCount() {
        return textList.size();
    }


    private class TaskMapHolder extends RecyclerView.ViewHolder {

        TextView mTv_task_name;
        TextView mTv_task_date;
        TextView mTv_task_num;
        CardView mCv_cart;
        public TaskMapHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
