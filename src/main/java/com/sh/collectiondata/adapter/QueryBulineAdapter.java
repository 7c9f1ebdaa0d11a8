/*
 * Binds a list of Busline records into the rows of a list shown by TaskListFragment, and keeps
 * each row's countdown text and countdown-based price current. The constructor starts a Timer
 * whose task passes UPDATE_LIST_VIEW and the adapter's Handler to HandlerUtils.sengMsgToHandler.
 * handleMessage answers that code with notifyDataSetChanged, so getView runs again and recomputes
 * the remaining time and getDownPrice from the current clock. The timer keeps ticking until
 * cancelTimer is called, so the owner has to call it when the list goes away. setIsTimeTask
 * switches getDownPrice between the whole bonus and a bonus that shrinks day by day.
 */
package com.sh.collectiondata.adapter;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.ui.fragment.TaskListFragment;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.paipai.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description：班线适配器
 */

public class QueryBulineAdapter extends BaseAdapter {
    TaskListFragment fragment;
    List<Busline> list;
    /**
     * Message code that the timer task sends and handleMessage matches. Being static and
     * non-final, it is shared by every instance.
     */
    public static int UPDATE_LIST_VIEW = 11;

    /**
     * 是否是定时任务
     */
    private boolean isTimeTask;

    /**
     * Drives the periodic redraw; the fragment cancels it when it is destroyed.
     */
    private Timer timer;

    /**
     * When true, getDownPrice returns the whole countDownPrice and skips the deadline check and
     * the per-day reduction. Set it before rows are drawn so that the first getView already uses
     * it.
     */
    public void setIsTimeTask(boolean isTimeTask) {
        this.isTimeTask = isTimeTask;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the adapter.
     * notifyDataSetChanged therefore runs on that thread rather than on the Timer's own thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_LIST_VIEW) {
                QueryBulineAdapter.this.notifyDataSetChanged();
            }
        }

    };

    public QueryBulineAdapter(TaskListFragment fragment, List<Busline> list) {
        this.fragment = fragment;
        this.list = list;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                HandlerUtils.sengMsgToHandler(handler, UPDATE_LIST_VIEW);
            }
        };
        timer = new Timer();
        // First tick comes after 10 seconds, then one every 30 seconds, each on the Timer's
        // background thread.
        timer.schedule(task, 10000, 30000);
        // Runs the task once right away on the calling thread, so an update message is queued now
        // instead of after the first 10 seconds.
        task.run();
    }

    /**
     * Stops all future ticks. A cancelled java.util.Timer cannot be scheduled again, so restarting
     * the refresh needs a new adapter.
     */
    public void cancelTimer() {
        timer.cancel();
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
        Busline busline = list.get(position);
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the view tag; only new rows inflate the layout
        // and look up their child views.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(fragment.getContext(), R.layout.list_view_query_busline_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.tv_busline_name.setText(busline.buslineName);
        holder.tv_busline_start.setText(busline.startStopName);
        holder.tv_busline_end.setText(busline.endStopName);
        // Builds the summary line in a fixed order: run type, cross-city, stop count, mileage.
        StringBuffer info = new StringBuffer();
        if (!TextUtils.isEmpty(busline.buslineType)) { // 设置班线上下行信息
            if (busline.buslineType.equals("1")) {
                info.append("全程");
            } else if (busline.buslineType.equals("0")) {
                info.append("区间");
            }
        }
        //判断是否跨城
        if (!AdCodeUtil.isSamePart(busline.startStopAdcode, busline.endStopAdcode)) {
            // Every part appended here is at least two characters long, so a length above 1 just
            // means an earlier part exists and a separator is needed.
            if (info.length() > 1) {
                info.append(" • ");
            }
            info.append("跨城");
        }

        if (busline.orgStopNum > 0) {
            if (info.length() > 1) {
                info.append(" • ");
            }
            info.append(busline.orgStopNum).append("站");
        }
        if (busline.orgTotalMileage > 0) {
            if (info.length() > 1) {
                info.append(" • ");
            }
            //以公里为单位的浮点数（保留2位小数）
            info.append(String.format("%.2f", busline.orgTotalMileage)).append("公里");
        }
        // 粉丝用户不在没有加价,任务列表去除加价展示
        if(ConApplication.getUserInfo().isBusFans() ){
            convertView.findViewById(R.id.tv_about) .setVisibility(View.GONE);
            holder.tv_old_price.setVisibility(View.GONE);
            holder.tv_new_price.setVisibility(View.GONE);
        }else{
            // 有加价但不包含跨市（跨市不展示加价）
            double addPrice = busline.addPrice + busline.exAddPrice + busline.lvAddPrice + busline.pushAwardPrice + getDownPrice(busline, System.currentTimeMillis());
            // The new price is price plus the four fixed bonuses plus the current countdown bonus.
            // For example, price 20 with bonuses totalling 3 and a countdown bonus of 5 shows
            // 20.00 struck through and 28.00元. The struck-through original appears only when the
            // summary has no 跨城 part.
            if (addPrice > 0 && !(info.toString().contains("跨城"))) {
                // setFlags replaces every paint flag, not just the strike. That is why the other
                // branch resets the flags to 0: a recycled row would otherwise keep the strike.
                holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价设置一条横线
                holder.tv_old_price.setText(String.format("%.2f", busline.price));
                holder.tv_new_price.setText(String.format("%.2f", busline.price + addPrice) + "元");
            } else {
                holder.tv_old_price.setText("");
                holder.tv_old_price.getPaint().setFlags(0);//去除横线
                holder.tv_new_price.setText(String.format("%.2f", busline.price + addPrice) + "元");
            }
            if (info.length() > 1) {
                info.append(" • ");
            }
        }

        holder.tv_info.setText(info.toString());
        //文本的时间
        long time = busline.countDownDeadline - System.currentTimeMillis();
        // Milliseconds left until countDownDeadline. At or after the deadline the label is hidden.
        if (time > 0) {
            holder.tv_left_time.setVisibility(View.VISIBLE);
            holder.tv_left_time.setText(getLeftTime(time));
        } else {
            holder.tv_left_time.setVisibility(View.GONE);
        }
        // The button carries its Busline as its tag, so the fragment's click handler can tell
        // which row was pressed.
        holder.bt_rob_task.setTag(busline);
        holder.bt_rob_task.setOnClickListener(fragment);
        return convertView;
    }

    /**
     * Replaces the backing list without notifying; the caller must call notifyDataSetChanged for
     * the change to show.
     */
    public void setList(List<Busline> list) {
        this.list = list;
    }

    /**
     * 计算剩余时间
     *
     * @param i 毫秒
     * @return result
     */
    public static String getLeftTime(long i) {
        String result = "";
        if (i <= 0) {
            return "";
        }
        // Hours are truncated and not capped at 24. For 5,430,000 ms: hour = 1, 1,830,000 ms
        // remain, which truncate to 30 minutes, giving "剩余 1小时30分". 3,900,000 ms goes through the
        // zero-padding branch and gives "剩余 1小时05分".
        int hour = (int) (i / (3600 * 1000));
        double hour1 = (i - ((double) hour) * (3600 * 1000));
        int minute = (int) (hour1 / 60000);

        if (minute < 10) {
            result = "剩余 " + hour + "小时0" + minute + "分";
        } else if (minute > 9) {
            result = "剩余 " + hour + "小时" + minute + "分";
        } else {
            result = "剩余 " + hour + "小时" + minute + "分";
        }
        return result;
    }

    //倒计时加价公式
    public double getDownPrice(Busline busline, long time) {
        Log.i("devtag","QueryBulineAdapter --> getDownPrice--> "+isTimeTask);
        if(isTimeTask){
            return busline.countDownPrice;
        }
        // Past the deadline no countdown bonus is left.
        if (time > busline.countDownDeadline) {
            return 0;
        }
        double perPrice = 0;
        // Splits the bonus into equal daily steps over the days the countdown covers. With
        // countDownPrice 10 and countDownHour 48 that is 2 days at 5 per day.
        if (busline.countDownHour % 24 == 0) {
            perPrice = (busline.countDownPrice * 1.0) / (busline.countDownHour / 24);//每一天多少钱
        } else {
            perPrice = (busline.countDownPrice * 1.0) / (busline.countDownHour / 24 + 1);//每一天多少钱
        }
        long perTime = 60 * 60 * 24;//每一天多少秒
        // The countdown starts countDownHour hours before the deadline.
        long startTime = busline.countDownDeadline - busline.countDownHour * 1000 * 60 * 60L;//开始时间
        long hasTime = time - startTime;
        // Whole days elapsed since the start, truncated. In the example above, 30 hours in gives 1
        // day, so the bonus is 10 − 5 = 5. Throughout the first 24 hours it is the full 10.
        long hasDay = hasTime / (perTime * 1000);
        double price = busline.countDownPrice - hasDay * perPrice;
        // Negative results, and NaN (which fails the > 0 test), both become 0.
        if (!(price > 0)) {
            price = 0;
        }
        return price;
    }

    class ViewHolder {
        public TextView bt_rob_task, tv_busline_name, tv_busline_start,
                tv_busline_end, tv_info, tv_left_time, tv_old_price,tv_new_price;

        public ViewHolder(View view) {
            bt_rob_task = (TextView) view.findViewById(R.id.textview_rob_task);

            tv_busline_name = (TextView) view.findViewById(R.id.tv_busline_name);
            tv_busline_start = (TextView) view.findViewById(R.id.tv_busline_start);
            tv_busline_end = (TextView) view.findViewById(R.id.tv_busline_end);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
            tv_left_time = (TextView) view.findViewById(R.id.tv_left_time);
            tv_old_price = (TextView) view.findViewById(R.id.tv_old_price);
            tv_new_price = (TextView) view.findViewById(R.id.tv_new_price);
        }
    }
}
