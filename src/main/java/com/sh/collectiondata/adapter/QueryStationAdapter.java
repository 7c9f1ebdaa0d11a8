/*
 * Binds StopTask records to the rows of a list shown by TaskListFragment. Each row shows the
 * package or station name, a summary of counts and distance from the user's current position, and
 * a price with an optional struck-through original. getView reuses row views through the Holder
 * stored in each view's tag, and getStationInfo builds the summary text. The fragment is the click
 * listener for both the row and its location button, and each of them carries the row's StopTask
 * as its tag.
 */
package com.sh.collectiondata.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.fragment.TaskListFragment;
import com.sh.paipai.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * description：点采管理适配器
 */
public class QueryStationAdapter extends BaseAdapter {
    TaskListFragment fragment;
    List<StopTask> list;
    LayoutInflater inflater;

    public QueryStationAdapter(TaskListFragment fragment, List<StopTask> list) {
        this.fragment = fragment;
        this.list = list;
        // The inflater takes the fragment's context, so the fragment needs to be attached when the
        // adapter is built.
        inflater = LayoutInflater.from(fragment.getContext());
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

    DecimalFormat df = new DecimalFormat("#.##");
    DecimalFormat integer = new DecimalFormat("#");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StopTask task = list.get(position);
        Holder holder = null;
        // Only new rows inflate the layout and look up their views; recycled rows reuse the Holder
        // kept in their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.list_view_query_station_item,
                    null);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
            holder.tv_new_price = (TextView) convertView.findViewById(R.id.tv_new_price);
            holder.iv_task_my = (ImageView) convertView.findViewById(R.id.iv_task_my);
            holder.btn_location = (Button) convertView.findViewById(R.id.btn_location);
            holder.btn_jump_to_amap = (Button) convertView.findViewById(R.id.btn_jump_to_amap);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The marker icon shows only for taskType 4.
        holder.iv_task_my.setVisibility(task.taskType == 4 ? View.VISIBLE
                : View.GONE);
        holder.tv_info.setText(getStationInfo(task));
        // With a positive pId the row shows pkgName instead of stationName.
        if (task.pId > 0) {
            holder.tv_name.setText(task.pkgName);
        } else {
            holder.tv_name.setText(task.stationName);
        }

        // Either surcharge triggers the struck-through original. Types 1 and 8 add addPrice to
        // price; other types add it to newprice. For example, type 3 with newprice 12 and addPrice
        // 1 shows price struck through and 13.00元.
        if (task.addPrice > 0 || task.newprice > 0) {
            holder.tv_old_price.setText(task.price + "元");
            // setFlags replaces all paint flags, so the branch without a surcharge must reset them
            // to 0 for recycled rows.
            holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价设置一条横线
            if (task.taskType == 1 || task.taskType == 8) {
                holder.tv_new_price.setText(String.format("%.2f", task.price + task.addPrice) + "元");
            } else {
                holder.tv_new_price.setText(String.format("%.2f", task.newprice + task.addPrice) + "元");
            }
        } else {
            holder.tv_old_price.setText("");
            holder.tv_old_price.getPaint().setFlags(0);//去除横线
            // Without a surcharge the price is shown as it is, without two-decimal formatting.
            holder.tv_new_price.setText(task.price + "元");
        }
        holder.rl_item.setTag(task);
        holder.rl_item.setOnClickListener(fragment);

        // Row and button both carry the same StopTask as their tag, so the fragment can find the
        // task from whichever view was clicked.
        holder.btn_location.setOnClickListener(fragment);
        holder.btn_location.setTag(task);

        return convertView;
    }

    private String getStationInfo(StopTask task) {
        StringBuffer buffer = new StringBuffer();
        // taskStyle 0 summarises stop counts, as stations for type 8 and as stop signs otherwise.
        // Any other style counts basic-info/entrance items.
        if (task.taskStyle == 0) {
            if (task.taskType == 8) {
                buffer.append(task.stationNum).append("个站点");
            } else {
                buffer.append(task.collLineNum).append("个站牌");
            }
            if (buffer.length() > 1) {
                buffer.append(" • ");
            }
            // PublicUtil.getDistance's result is treated as metres and divided into kilometres.
            // Locale.US keeps a '.' decimal point so that parseDouble can read the string back.
            double distanceDouble = (PublicUtil.getDistance(ConApplication.getUserInfo().currentX, ConApplication.getUserInfo().currentY, task.x, task.y)) / 1000.0;
            String formattedNum = String.format(Locale.US, "%.2f", distanceDouble);
            // The check uses the value after rounding to two decimals. 0.094 km becomes "0.09" and
            // is shown as metres (a double, so it keeps a decimal part); 0.096 km becomes "0.10"
            // and is shown as "0.10公里".
            if (Double.parseDouble(formattedNum) < 0.1) {
                buffer.append(Double.parseDouble(formattedNum) * 1000).append("米");
            } else {
                buffer.append(formattedNum).append("公里");
            }
        } else {
            buffer.append(task.collLineNum).append("个基本信息/出入口");
            // 距离
            double distanceDouble = (PublicUtil.getDistance(ConApplication.getUserInfo().currentX, ConApplication.getUserInfo().currentY, task.x, task.y)) / 1000.0;
            String formattedNum = String.format(Locale.US, "%.2f", distanceDouble);
            if (Double.parseDouble(formattedNum) < 0.1) {
                buffer.append(Double.parseDouble(formattedNum) * 1000).append("米");
            } else {
                buffer.append(formattedNum).append("公里");
            }

        }

        // Both branches append a distance, so the returned text always ends with a bullet
        // separator.
        if (buffer.length() > 1) {
            buffer.append(" • ");
        }
        return buffer.toString();
    }

    public List<StopTask> getList() {
        return list;
    }


    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setList(List<StopTask> list) {
        this.list = list;
    }

    class Holder {
        RelativeLayout rl_item;
        TextView tv_name;
        TextView tv_info;
        TextView tv_old_price, tv_new_price;
        ImageView iv_task_my;
        public Button btn_location;
        public Button btn_jump_to_amap;
    }
}
