/*
 * Renders a list of reward tasks into reusable list rows and forwards claim taps to a callback
 * supplied by the caller. getView fills a cached ViewHolder for each row: a level range label, a
 * status area chosen by the task's status code (a gray label, an orange button or a progress bar),
 * a date or validity line, the name and remark, and a colored reward summary. The orange button
 * carries its row position as a tag, and onClick reads that tag back to look up the task and call
 * robTask, except when the task has status 5. The task list is held by reference and is read on
 * every getCount, getView and onClick call.
 */
package com.sh.collectiondata.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.respcontent.ContentTask;
import com.sh.paipai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TaskAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Shared with the caller; getCount, getView and onClick all index into it by position.
     */
    private ArrayList<ContentTask> rewardList;
    /**
     * Overwritten on each bind that has a money reward and used only within that bind to color the
     * amount; spannable_exp works the same way for experience.
     */
    private SpannableString spannable_rmb;
    private SpannableString spannable_exp;
    /**
     * Receives robTask when the orange button of a row is tapped and the task is not status 5; it
     * must be non-null before such a tap.
     */
    private TaskAdapterInterface taskAdapterInterface;


    public TaskAdapter(ArrayList<ContentTask> rewardList,
                               LayoutInflater inflater, TaskAdapterInterface taskAdapterInterface) {
        this.rewardList = rewardList;
        this.inflater = inflater;
        this.taskAdapterInterface = taskAdapterInterface;
    }

    @Override
    public int getCount() {
        return rewardList.size();
    }

    /**
     * Returns null rather than the task; row data is reached through rewardList by position, as
     * getView and onClick do.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rtn = view;
        ViewHolder holder;
        ContentTask reward = rewardList.get(i);
        // A fresh row inflates the layout once and caches every child view in a ViewHolder stored
        // as the view's tag, and recycled rows reuse that holder, so each branch below has to set
        // visibility and text itself or values left by another task remain.
        if (rtn == null) {
            holder = new ViewHolder();
            rtn = inflater.inflate(R.layout.item_task_list, null);
            holder.name_TV = (TextView) rtn.findViewById(R.id.item_task_list_name_TV);
            holder.desc_TV = (TextView) rtn.findViewById(R.id.item_task_list_desc_TV);
            holder.LV_TV = (TextView) rtn.findViewById(R.id.item_task_list_LV_TV);
            holder.RMB_TV = (TextView) rtn.findViewById(R.id.item_task_list_RMB_TV);
            holder.time_TV = (TextView) rtn.findViewById(R.id.item_task_list_time_TV);
            holder.progress_PB = (ProgressBar) rtn.findViewById(R.id.item_task_list_progress_PB);
            holder.progress_TV = (TextView) rtn.findViewById(R.id.item_task_list_progress_TV);
            holder.progress_FL = (FrameLayout) rtn.findViewById(R.id.item_task_list_progress_FL);
            holder.gray_PB = (TextView) rtn.findViewById(R.id.item_task_list_gray_PB);
            holder.orange_PB = (TextView) rtn.findViewById(R.id.item_task_list_orange_PB);
            holder.time_icon_TV = (TextView) rtn.findViewById(R.id.item_task_list_time_icon);
            rtn.setTag(holder);
        } else {
            holder = (ViewHolder) rtn.getTag();
        }

        // Empty strings mean an open bound, and both levels are compared as strings, so both must
        // be non-null. Examples: min empty and max "5" gives "~LV5"; min "3" and max empty gives
        // "LV3~"; "3" and "5" gives "LV3~LV5"; "3" and "3" gives "LV3"; both empty, or exactly "0"
        // and "7", hides the label but keeps its space (INVISIBLE).
        if (reward.getLevelMin().equals("") && reward.getLevelMax().equals("")) {
            holder.LV_TV.setVisibility(View.INVISIBLE);
        }else if (reward.getLevelMin().equals("") && !reward.getLevelMax().equals("")){
            holder.LV_TV.setVisibility(View.VISIBLE);
            holder.LV_TV.setText("~LV" + reward.getLevelMax());
        } else if (reward.getLevelMax().equals("") && !reward.getLevelMin().equals("")) {
            holder.LV_TV.setVisibility(View.VISIBLE);
            holder.LV_TV.setText("LV" + reward.getLevelMin() + "~");
        } else if (reward.getLevelMin().equals("0") && reward.getLevelMax().equals("7")) {
            holder.LV_TV.setVisibility(View.INVISIBLE);
        } else {
            holder.LV_TV.setVisibility(View.VISIBLE);
            if (reward.getLevelMin().equals(reward.getLevelMax())) {
                holder.LV_TV.setText("LV" + reward.getLevelMin());
            } else {
                holder.LV_TV.setText("LV" + reward.getLevelMin() + "~LV" + reward.getLevelMax());
            }
        }

        // Tagged on every bind, not only on creation, because a recycled button would otherwise
        // report the position of the row it was first made for; onClick casts this tag back to
        // int.
        holder.orange_PB.setTag(i);

        // Each case decides which of the gray label, orange button and progress frame is visible,
        // and what the time line says.
        switch (reward.getTask_status()) {
            case 0:
                //正在进行
                String endDate = reward.getTaskEndDate();
                // With no end date the in-progress display is used without any expiry check.
                if (!TextUtils.isEmpty(endDate)) {
                    try {
                        // The end date parses to midnight at the start of that day in the device
                        // time zone, and one day is added, so the task counts as expired from the
                        // first moment after its end day.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(sdf.parse(endDate));
                        endCal.add(Calendar.DAY_OF_MONTH, 1);
                        Date endTime = endCal.getTime();
                        long time = System.currentTimeMillis() - endTime.getTime();
                        // Example: for an end day D, endTime is the start of D+1, so throughout D
                        // the difference is negative and the progress bar shows; from the start of
                        // D+1 onward the row shows the gray expired label.
                        if (time >= 0) {
                            holder.gray_PB.setVisibility(View.VISIBLE);
                            holder.orange_PB.setVisibility(View.GONE);
                            holder.progress_FL.setVisibility(View.GONE);
                            holder.gray_PB.setText("已过期");
                        holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                            // Leaves the switch, skipping the progress display below.
                            break;
                        }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached when the task is not yet expired, when the end date is missing, or after a
            // parse failure.
            holder.gray_PB.setVisibility(View.GONE);
            holder.orange_PB.setVisibility(View.GONE);
            holder.progress_FL.setVisibility(View.VISIBLE);
            // The green drawable and green text color are set on each bind because case 4 may have
            // left a gray drawable and white text on this recycled view.
            holder.progress_PB.setProgressDrawable(inflater.getContext().getResources().getDrawable(R.drawable.progressbar_color));
            // Max is the required count and progress the finished count, so 3 of 10 gives a bar
            // 30% full and the text "3/10".
            holder.progress_PB.setMax(reward.getNeedTaskNum());
            holder.progress_PB.setProgress(reward.getFinishTaskNum());
            holder.progress_TV.setText(reward.getFinishTaskNum() + "/" + reward.getNeedTaskNum());
            holder.progress_TV.setTextColor(inflater.getContext().getResources().getColor(R.color.loading_pb_text_green));
            // Dates are shown as stored with dashes turned into slashes, so "yyyy-MM-dd" becomes
            // "yyyy/MM/dd"; if either date is null the time line keeps whatever it last held.
            if (reward.getTaskBeginDate() != null && reward.getTaskEndDate() != null) {
                holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
            }
            break;
            // Claimable: the orange button is wired to onClick, which calls robTask for this row.
            case 1:
                //可领取
                holder.gray_PB.setVisibility(View.GONE);
                holder.orange_PB.setVisibility(View.VISIBLE);
                holder.progress_FL.setVisibility(View.GONE);
                holder.orange_PB.setOnClickListener(this);
                holder.orange_PB.setText("立即领取");
                // Reward type "1" shows a validity period counted from claiming, e.g. a valid day
                // of 7 gives "领取后7天有效"; any other type, or an empty one, shows the task's date
                // range.
                if (!TextUtils.isEmpty(reward.getRewardType())) {
                    if (reward.getRewardType().equals("1")) {
                        holder.time_TV.setText("领取后" + reward.getValid_day() + "天有效");
                    } else {
                        holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                    }
                } else {
                    holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                }
                break;
            // Level too low: only the gray label shows, and no click handling is attached in this
            // branch.
            case 2:
                //等级不足
                holder.gray_PB.setVisibility(View.VISIBLE);
                holder.orange_PB.setVisibility(View.GONE);
                holder.progress_FL.setVisibility(View.GONE);
                holder.gray_PB.setText("等级不足");
                if (!TextUtils.isEmpty(reward.getRewardType())) {
                    if (reward.getRewardType().equals("1")) {
                        holder.time_TV.setText("领取后" + reward.getValid_day() + "天有效");
                    } else {
                        holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                    }
                } else {
                    holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                }
                break;
            case 3:
                //已完成
                holder.gray_PB.setVisibility(View.VISIBLE);
                holder.orange_PB.setVisibility(View.GONE);
                holder.progress_FL.setVisibility(View.GONE);
                holder.gray_PB.setText("已完成");
                holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                break;
            // A task already marked expired is checked again against the device clock.
            case 4:
                //已过期
                String taskEndDate = reward.getTaskEndDate();
                if (!TextUtils.isEmpty(taskEndDate)) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Unlike case 0, no day is added: the end moment is the start of the end
                        // day itself, so for an end day D the row counts as past from the start of
                        // D.
                        Date endTime = new Date(sdf.parse(taskEndDate).getTime());
                        long time = System.currentTimeMillis() - endTime.getTime();
                        if (time >= 0) {
                            holder.gray_PB.setVisibility(View.VISIBLE);
                            holder.orange_PB.setVisibility(View.GONE);
                            holder.progress_FL.setVisibility(View.GONE);
                            holder.gray_PB.setText("已过期");
                            holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                            break;
                        } else {
                            // Before that moment, a task with some finished work shows its
                            // progress in gray with white text instead of the expired label; with
                            // none finished it shows the expired label.
                            if (reward.getFinishTaskNum() > 0) {
                                holder.gray_PB.setVisibility(View.GONE);
                                holder.orange_PB.setVisibility(View.GONE);
                                holder.progress_FL.setVisibility(View.VISIBLE);
                                holder.progress_PB.setProgressDrawable(inflater.getContext().getResources().getDrawable(R.drawable.gray_progressbar_color));
                                holder.progress_PB.setMax(reward.getNeedTaskNum());
                                holder.progress_PB.setProgress(reward.getFinishTaskNum());
                                holder.progress_TV.setTextColor(inflater.getContext().getResources().getColor(R.color.text_white));
                                holder.progress_TV.setText(reward.getFinishTaskNum() + "/" + reward.getNeedTaskNum());
                            } else {
                                holder.gray_PB.setVisibility(View.VISIBLE);
                                holder.orange_PB.setVisibility(View.GONE);
                                holder.progress_FL.setVisibility(View.GONE);
                                holder.gray_PB.setText("已过期");
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Runs for every path that did not break above, including a missing or unparseable
                // end date, in which case the status views keep their previous state.
                holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                break;
            // Not started: the button looks like a claim button, but onClick rejects status 5 with
            // a toast instead of calling robTask.
            case 5:
                //未开始
                holder.gray_PB.setVisibility(View.GONE);
                holder.orange_PB.setVisibility(View.VISIBLE);
                holder.progress_FL.setVisibility(View.GONE);
                holder.orange_PB.setText("未开始");
                holder.orange_PB.setOnClickListener(this);
                if (!TextUtils.isEmpty(reward.getRewardType())) {
                    if (reward.getRewardType().equals("1")) {
                        holder.time_TV.setText("领取后" + reward.getValid_day() + "天有效");
                    } else {
                        holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                    }
                } else {
                    holder.time_TV.setText(reward.getTaskBeginDate().replace("-", "/") + " - " + reward.getTaskEndDate().replace("-", "/"));
                }
                break;
            default:
                break;
        }

        // Name and remark are cleared when empty.
        if (!TextUtils.isEmpty(reward.getName())) {
            holder.name_TV.setText(reward.getName());
        } else {
            holder.name_TV.setText("");
        }

        if (!TextUtils.isEmpty(reward.getRemark())) {
            holder.desc_TV.setText(reward.getRemark());
        } else {
            holder.desc_TV.setText("");
        }
        // Builds the reward line from "奖励" plus optional parts: a money amount in orange followed
        // by "元", and an experience amount in green followed by "经验值", joined by "+" only when
        // both are positive. Money M and experience E give "奖励M元+E经验值"; experience alone gives
        // "奖励E经验值"; neither gives just "奖励".
        SpannableStringBuilder sbu = new SpannableStringBuilder();
        sbu.append("奖励");
        if (reward.getRewardMoney() > 0) {
            spannable_rmb = new SpannableString(String.valueOf(reward.getRewardMoney()));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color on the number only, so the unit text
            // appended right after it stays uncolored.
            spannable_rmb.setSpan(new ForegroundColorSpan(inflater.getContext().getResources().getColor(R.color.text_orange)), 0, spannable_rmb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sbu.append(spannable_rmb);
            sbu.append("元");
        }

        if (reward.getRewardExp() > 0) {
            spannable_exp = new SpannableString(String.valueOf(reward.getRewardExp()));
            spannable_exp.setSpan(new ForegroundColorSpan(inflater.getContext().getResources().getColor(R.color.text_green)), 0, spannable_exp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (reward.getRewardMoney() > 0) {
                sbu.append("+");
            }
            sbu.append(spannable_exp);
            sbu.append("经验值");
        }
        holder.RMB_TV.setText(sbu);
        return rtn;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // Status 5 shows "不在活动期" and stops; otherwise robTask gets the position and the task id,
        // and an analytics event is logged through UmengUtil.
        if (rewardList.get(position).getTask_status() == 5) {
            CommonToast.showShortToast("不在活动期");
            return;
        }
        taskAdapterInterface.robTask(position, rewardList.get(position).getId());
        UmengUtil.onEvent(ConApplication.getContext(), "BusTask_TaskCenter_Rob");
    }

    /**
     * Caches the child lookups for one row; gray_PB and orange_PB are TextViews used as the status
     * label and the action button.
     */
    private static class ViewHolder {
        TextView name_TV;
        TextView desc_TV;
        TextView LV_TV;
        TextView RMB_TV;
        TextView time_TV;
        TextView time_icon_TV;
        ProgressBar progress_PB;
        TextView progress_TV;
        FrameLayout progress_FL;
        TextView gray_PB;
        TextView orange_PB;
    }

    /**
     * Implemented by the caller to act on a claim; i is the row position and id is the task's id.
     */
    public interface TaskAdapterInterface {
        void robTask(int i, String id);
    }

}
