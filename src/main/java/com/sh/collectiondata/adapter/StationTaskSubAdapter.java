/*
 * Shows StopTask items as rows with station name, a status label, stop count or missing-station
 * note, distance and reward, reusing row views through ViewHolder. Row clicks go to the hosting
 * NewBaseActivity, with the task stored as the row's tag.
 */
package com.sh.collectiondata.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.paipai.R;

import java.text.DecimalFormat;
import java.util.List;

public class StationTaskSubAdapter extends BaseAdapter {

    private List<StopTask> list;
    private LayoutInflater inflater;
    /**
     * Up to two decimals, dropping trailing zeros, so 1.50 shows as 1.5.
     */
    private DecimalFormat df=new DecimalFormat("#.##");
    private DecimalFormat integer=new DecimalFormat("#");

    private NewBaseActivity activity;

    public StationTaskSubAdapter(NewBaseActivity activity, List<StopTask> list) {
        this.list = list;
        this.activity = activity;
        inflater = LayoutInflater.from(ConApplication.context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        StopTask t = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_task_sub, null);
            holder = new ViewHolder();
            holder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rl_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
            holder.tv_new_price = (TextView) convertView.findViewById(R.id.tv_new_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a reused row may carry the label from another task.
        if (t.taskStatus == 1) {
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }

        String strInfo = "";
        if (t.collType == 0) {
            strInfo += (t.collLineNum + "个站牌");
        } else {
            strInfo += ("站点不存在");
        }

        strInfo += " · ";
        // Under 1000 metres shows whole metres, otherwise kilometres, e.g. 1234 gives 1.23公里 and
        // 1500 gives 1.5公里.
        if (t.distance < 1000) {
            strInfo += (integer.format(t.distance) + "米 · 完成可获得");
        } else {
            strInfo += (df.format(t.distance / 1000.0) + "公里 · 完成可获得");
        }

        holder.tv_info.setText(strInfo);
        holder.tv_name.setText(t.stationName);
        // With a bonus the base price is struck through; only taskType 1 adds addPrice to price,
        // others to newprice, e.g. price 2, newprice 3, addPrice 1 gives 3 for type 1 and 4
        // otherwise.
        if ((t.addPrice>0)||(t.newprice>0)){
            holder.tv_old_price.setText(t.price+"元");
            holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (t.taskType==1) {
                holder.tv_new_price.setText(df.format(t.price + t.addPrice) + "元");
            }else {
                holder.tv_new_price.setText(df.format(t.newprice+t.addPrice)+"元");
            }
        }else{
            holder.tv_old_price.setText("");
            // Clearing the flags removes a strike-through left on a reused row by a bonus task.
            holder.tv_old_price.getPaint().setFlags(0);
            holder.tv_new_price.setText(t.price+"元");
        }

        // The tag lets the one shared listener tell which task was tapped.
        holder.rl_item.setTag(t);
        holder.rl_item.setOnClickListener(activity);

        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_item;
        TextView tv_name;
        TextView tv_status;
        TextView tv_info;
        TextView tv_old_price;
        TextView tv_new_price;
    }
}
