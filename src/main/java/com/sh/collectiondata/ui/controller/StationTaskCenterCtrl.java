/*
 * Loads station reward tasks for the current user and area code into a pull-to-refresh list and
 * lets the user claim one. init wires the adapter and swipe listeners, keeps load-more off and
 * fetches when the list is empty. Each reply's task groups are tagged with status codes and joined
 * in a fixed order. robTask, called by the adapter, shows a blocking progress dialog, sends the
 * claim and, on success, marks the stored row as in progress with the returned dates. While
 * is_show is false, replies only stop the indicators and hide the loading view.
 */
package com.sh.collectiondata.ui.controller;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ParserCode;
import com.sh.collection.widget.CustomDialog;
import com.sh.collectiondata.adapter.TaskAdapter;
import com.sh.collectiondata.bean.respcontent.ContentTask;
import com.sh.collectiondata.bean.response.ResponseReward;
import com.sh.collectiondata.bean.response.ResponseRobActivity;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationTaskCenterCtrl implements TaskAdapter.TaskAdapterInterface, OnRefreshListener, OnLoadMoreListener {
    /**
     * Shared with the adapter and changed only in place, so notifyDataSetChanged shows updates.
     */
    private ArrayList<ContentTask> rewardList;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    private final LinearLayout lay_loading;
    private TaskAdapter adapter;

    private Activity activity;
    /**
     * Read once in the constructor; its user name and adcode go into every request.
     */
    private EnterpriseDTO user;
    /**
     * Row being claimed, stored so the success callback can find the task to update.
     */
    private int index = -1;
    private Dialog dialog;

    private boolean is_show;

    public StationTaskCenterCtrl(Activity activity, ListView mListView,
                                 SwipeToLoadLayout mSwipeToLoadLayout,
                                 LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.lay_loading = lay_loading;
        rewardList = new ArrayList<>();
        user = ConApplication.getUserInfo();
    }

    /**
     * Load-more stays off because one response carries the whole list; rewardList is created in
     * the constructor, so the null check never matches.
     */
    public void init() {
        adapter = new TaskAdapter(rewardList, activity.getLayoutInflater(), this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setRefreshEnabled(true);
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        if (rewardList == null || rewardList.size() == 0) {
            lay_loading.setVisibility(View.VISIBLE);
            getStationTask();
        }
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    private void getStationTask() {
        // The cast assumes getBaseParams returns a HashMap; any other Map type throws
        // ClassCastException.
        HashMap<String, String> baseParams = (HashMap<String, String>) CommonReqParams.getBaseParams();
        baseParams.put("userName", user.getUserName());
        baseParams.put("adcode", user.adcode);
        StationRequestManager.getActivityList(baseParams, new RequestCallBack<ResponseReward>() {
            @Override
            public void successCallBack(ResponseReward obj) {
                // Indicators and the loading view are reset before the is_show check, so they stop
                // even when the reply is ignored.
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                lay_loading.setVisibility(View.GONE);
                if (!is_show) {
                    return;
                }
                if (ParserCode.parserCode(obj.code) == AlertType.Normal) {
                    ArrayList<ContentTask> tasks = setListStatus(obj);
                    // An empty result keeps the old rows instead of clearing them.
                    if (tasks.size() != 0) {
                        rewardList.clear();
                        rewardList.addAll(tasks);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommonToast.showShortToast(obj.message);
                }

            }

            @Override
            public void failedCallBack(ResponseError error) {
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                lay_loading.setVisibility(View.GONE);
                if (!is_show) {
                    return;
                }
                CommonToast.showShortToast(error.msg);

            }
        });
    }

    // 因为服务器端 返回的是几个任务集合，我们要把集合里边数据取出来
    private ArrayList<ContentTask> setListStatus(ResponseReward obj) {
        // Codes: available 1, level-limited 2, complete 3, expired 4, in progress 0, not started
        // 5. Rows go available, in progress, level-limited, not started, complete, expired; two
        // available and one expired give [a1(1), a2(1), e1(4)].
        ArrayList<ContentTask> tasks = new ArrayList<>();
        setStatus(obj.getData().getAvailableRewards(), 1);
        setStatus(obj.getData().getCompleteRewards(), 3);
        setStatus(obj.getData().getExpireRewards(), 4);
        setStatus(obj.getData().getLevelLimitRewards(), 2);
        setStatus(obj.getData().getProgressRewards(), 0);
        setStatus(obj.getData().getNoStartRewards(), 5);
        if (obj.getData().getAvailableRewards() != null) tasks.addAll(obj.getData().getAvailableRewards());
        if (obj.getData().getProgressRewards() != null) tasks.addAll(obj.getData().getProgressRewards());
        if (obj.getData().getLevelLimitRewards() != null) tasks.addAll(obj.getData().getLevelLimitRewards());
        if (obj.getData().getNoStartRewards() != null) tasks.addAll(obj.getData().getNoStartRewards());
        if (obj.getData().getCompleteRewards() != null) tasks.addAll(obj.getData().getCompleteRewards());
        if (obj.getData().getExpireRewards() != null) tasks.addAll(obj.getData().getExpireRewards());
        return tasks;
    }

    // 列表需要判空
    private void setStatus(List<ContentTask> list, int status) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (ContentTask task : list) {
            task.setTask_status(status);
        }
    }

    @Override
    public void robTask(final int index, String taskId) {
        // Not cancelable, so the user cannot leave the dialog while the claim is pending; it is
        // shown and dismissed only if the activity is not finishing.
        dialog = CustomDialog.createCustomProgressDialog(activity, "正在进行操作...", true, null);
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        this.index = index;
        Map<String, String> baseParams = CommonReqParams.getBaseParams();
        baseParams.put("userName", user.getUserName());
        baseParams.put("rewardId", taskId);
        StationRequestManager.robActivity(baseParams, new RequestCallBack<ResponseRobActivity>() {
            @Override
            public void successCallBack(ResponseRobActivity obj) {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                if (ParserCode.parserCode(obj.code) == AlertType.Normal) {
                    // Updates the stored row in place: returned start and end dates, zero
                    // finished, status 0, the in-progress code used by setListStatus.
                    ContentTask task = rewardList.get(StationTaskCenterCtrl.this.index);
                    task.setTaskBeginDate(obj.data.startDate);
                    task.setTaskEndDate(obj.data.endDate);
                    task.setFinishTaskNum(0);
                    task.setTask_status(0);
                    rewardList.set(StationTaskCenterCtrl.this.index, task);
                    adapter.notifyDataSetChanged();
                    CommonToast.showShortToast("任务领取成功");
                } else {
                    CommonToast.showShortToast(obj.message);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                CommonToast.showShortToast(error.msg);
            }
        });
    }

    /**
     * A pull refresh reloads the whole task list.
     */
    @Override
    public void onRefresh() {
        getStationTask();
    }

    /**
     * Load-more is kept off in init, and the whole list arrives in one response.
     */
    @Override
    public void onLoadMore() {
        
    }
}
