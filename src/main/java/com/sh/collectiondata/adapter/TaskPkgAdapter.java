/*
 * Renders each stop task of a shared list as one row showing its name, a station-count and
 * distance line, old and new prices, and an upload state chosen from the task's status and
 * deadline. Rows are recycled: getView reuses an inflated layout through the ViewHolder kept in
 * the view's tag and rewrites visibility and text on every bind. The task is attached to the row's
 * content area as a tag, so the single click listener passed in can tell which task was tapped.
 */
package com.sh.collectiondata.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.bean.StopTask;
import com.sh.paipai.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskPkgAdapter extends BaseAdapter {
    View.OnClickListener listener;
    /**
     * Prints up to two decimals and drops trailing zeros, so 1.5 becomes "1.5" and 7.0 becomes
     * "7"; used for kilometres and the new price.
     */
    DecimalFormat df = new DecimalFormat("#.##");
    DecimalFormat integer = new DecimalFormat("#");
    private LayoutInflater inflater;
    private List<StopTask> allTasks;
    /**
     * Each task's overTime is compared with this value, which is captured at construction; zero or
     * a negative value makes every row show as expired.
     */
    long currentTime;
    int text_orange;
    int text_gray_heavy;

    /**
     * The two colours are resolved once from the application context instead of on every bind, and
     * the list is held by reference.
     */
    public TaskPkgAdapter(View.OnClickListener listener, List<StopTask> allTasks, long currentTime) {
        inflater = LayoutInflater.from(ConApplication.context);
        this.allTasks = allTasks;
        this.listener = listener;
        this.currentTime = currentTime;
        text_orange = ConApplication.context.getResources().getColor(R.color.text_orange);
        text_gray_heavy = ConApplication.context.getResources().getColor(R.color.text_gray_heavy);
    }

    @Override
    public int getCount() {
        return allTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return allTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one task in three stages: upload widgets by status, then the info line, then the
     * prices. Each stage sets its views explicitly because a recycled row keeps whatever the
     * previous task left on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        StopTask task = allTasks.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_pkg_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A task is live only while overTime is later than currentTime and currentTime is
        // positive; otherwise the else branch marks it expired whatever its status. For example,
        // overTime 200 with currentTime 100 is live, while overTime 100 with currentTime 100 is
        // expired.
        if (task.overTime > currentTime && currentTime > 0) {
            // Status below 1 hides the status label, progress bar and upload message; status 1
            // differs only by showing the status label.
            if (task.taskStatus < 1) {
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_new_price.setVisibility(View.VISIBLE);
                viewHolder.tv_old_price.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setVisibility(View.GONE);
            } else if (task.taskStatus == 1) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_new_price.setVisibility(View.VISIBLE);
                viewHolder.tv_old_price.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setVisibility(View.GONE);
            } else if (task.taskStatus == 2 || task.taskStatus == 3) {
                // The upload message is shown as is unless it is empty or contains the word that
                // status 4 uses as its default text; then a fixed waiting text replaces it, so
                // pause wording never appears under statuses 2 and 3.
                if (!TextUtils.isEmpty(task.uploadMessage) && !task.uploadMessage.contains("暂停")) {
                    viewHolder.up_msg.setText(task.uploadMessage);
                } else {
                    viewHolder.up_msg.setText("等待提交");
                }
                // Only statuses 2 and 3 set the bar's value; statuses 4 and 5 show the bar with
                // whatever value it already holds.
                viewHolder.progress.setProgress(task.uploadProgress);
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_old_price.setVisibility(View.VISIBLE);
                viewHolder.tv_new_price.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setVisibility(View.VISIBLE);
            } else if (task.taskStatus == 5) {
                //上传失败
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_old_price.setVisibility(View.VISIBLE);
                viewHolder.tv_new_price.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setVisibility(View.VISIBLE);
                // The failure text is always shown, with the upload message appended after a colon
                // when there is one.
                if (TextUtils.isEmpty(task.uploadMessage)) {
                    viewHolder.up_msg.setText("提交失败");
                } else {
                    viewHolder.up_msg.setText("提交失败" + ":" + task.uploadMessage);
                }
            } else if (task.taskStatus == 4) {
                //上传暂停
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_old_price.setVisibility(View.VISIBLE);
                viewHolder.tv_new_price.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(task.uploadMessage)) {
                    viewHolder.up_msg.setText("暂停");
                } else {
                    viewHolder.up_msg.setText(task.uploadMessage);
                }
            } else if (task.taskStatus == 6) {
                //上传完成
                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_old_price.setVisibility(View.VISIBLE);
                viewHolder.tv_new_price.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setVisibility(View.VISIBLE);
                viewHolder.up_msg.setTextColor(text_orange);
                viewHolder.up_msg.setText("提交成功");
            }
        } else {
            // Expired rows hide progress and status and show a fixed expiry text in place of any
            // upload message.
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.tv_status.setVisibility(View.GONE);
            viewHolder.tv_info.setVisibility(View.VISIBLE);
            viewHolder.tv_old_price.setVisibility(View.VISIBLE);
            viewHolder.tv_new_price.setVisibility(View.VISIBLE);
            viewHolder.up_msg.setVisibility(View.VISIBLE);
            viewHolder.up_msg.setText("任务已经过期");
        }
        String stationInfo;
        // collType 0 reports how many stop boards the station has, e.g. collLineNum 3 gives a
        // count of 3; any other type reports the station as missing instead.
        if (task.collType == 0) {
            stationInfo = "包含" + task.collLineNum + "个站牌 · ";
        } else {
            stationInfo = "站点不存在";
        }
        // Distances under 1000 show as whole metres, e.g. 850 gives "850"; larger ones are divided
        // by 1000 and shown as kilometres with up to two decimals, e.g. 1234 gives "1.23".
        if (task.distance < 1000) {
            viewHolder.tv_info.setText(stationInfo + integer.format(task.distance) + "米 · ");
        } else {
            viewHolder.tv_info.setText(stationInfo + df.format(task.distance / 1000.0) + "公里 · ");
        }
        viewHolder.tv_name.setText(task.stationName);
        // When addPrice or newprice is positive, the base price is struck through with two fixed
        // decimals, e.g. 5 becomes "5.00", and a new price is shown beside it.
        if (task.addPrice > 0 || task.newprice > 0) {
            viewHolder.tv_old_price.setText(String.format("%.2f", task.price) + "元");
            viewHolder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加中间横线
            // taskType 1 adds addPrice to the base price, while other types add it to newprice;
            // e.g. price 5 and addPrice 2 on type 1 give "7".
            if (task.taskType == 1) {
                viewHolder.tv_new_price.setText(df.format(task.price + task.addPrice) + "元");
            } else {
                viewHolder.tv_new_price.setText(df.format(task.newprice + task.addPrice) + "元");
            }
        } else {
            viewHolder.tv_old_price.setText("");
            // Resetting the paint flags to 0 removes a strike-through that a recycled row may
            // carry.
            viewHolder.tv_old_price.getPaint().setFlags(0);//取消中间横线
            viewHolder.tv_new_price.setText(String.format("%.2f", task.price) + "元");
        }
        // Stores the task on the clickable area so the shared listener can read it back with
        // getTag.
        viewHolder.rl_content.setTag(task);
        viewHolder.rl_content.setOnClickListener(listener);
        return convertView;
    }

    /**
     * Replaces only the list reference; nothing is redrawn until notifyDataSetChanged is called on
     * this adapter.
     */
    public void setAllTasks(ArrayList<StopTask> allTasks) {
        this.allTasks = allTasks;
    }

    class ViewHolder {
        public RelativeLayout rl_content;
        public TextView tv_info;
        public TextView tv_name;
        public TextView tv_old_price;
        public TextView tv_new_price;
        public TextView up_msg;
        public TextView tv_status;
        public ProgressBar progress;

        public ViewHolder(View convertView) {
            rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            tv_status = convertView.findViewById(R.id.tv_status);
            tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
            tv_new_price = (TextView) convertView.findViewById(R.id.tv_new_price);
            up_msg = (TextView) convertView.findViewById(R.id.up_msg);
            progress = (ProgressBar) convertView.findViewById(R.id.progress);
        }
    }

}
