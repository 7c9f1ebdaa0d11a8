/*
 * Lists city names in a RecyclerView and reports taps by position to a registered listener.
 * setCityList swaps in the caller's list and notifies the view, and getCityList returns that same
 * list object, so a caller can map a tapped position back to its City.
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
import com.sh.collectiondata.bean.City;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class TaskCityAdapter extends RecyclerView.Adapter {
    private OnClickItemListener mOnClickItemListener;
    List<City> cityList = new ArrayList<>();
    LayoutInflater mLayoutInflater = (LayoutInflater) ConApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    public void setOnClickItemListener(OnClickItemListener listener) {
        this.mOnClickItemListener = listener;
    }

    /**
     * Holds the list by reference; notifyDataSetChanged rebinds every row so that click positions
     * match the new list.
     */
    public void setCityList(List<City> list) {
        this.cityList = list;
        notifyDataSetChanged();
    }

    public List<City> getCityList(){
        return cityList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mLayoutInflater.inflate(R.layout.item_task_city, parent, false);
        TaskMapHolder holder = new TaskMapHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskMapHolder taskHolder = (TaskMapHolder) holder;
        // The position is captured at bind time, and the listener must be set before any row is
        // tapped.
        taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickItemListener.onItem(position, v);
            }
        });
        taskHolder.mTv_text.setText(cityList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return cityList.size();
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
