/*
 * Drives the reward task list. init binds a TaskAdapter to rewardList, registers this object for
 * refresh and load-more, and fetches reward groups through servicesRewardList. setListStatus
 * stamps each group with a status code and flattens the groups into display order. robTask claims
 * a reward through servicesRewardAttend behind a non-cancelable progress dialog, and on success
 * marks the item at the remembered index as in progress. List responses are ignored while is_show
 * is false. Load-more is disabled and its handler empty, because the whole list arrives in one
 * response.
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
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collection.widget.CustomDialog;
import com.sh.collectiondata.adapter.TaskAdapter;
import com.sh.collectiondata.bean.respcontent.ContentTask;
import com.sh.collectiondata.bean.response.ResponseReward;
import com.sh.collectiondata.bean.response.ResponseRewardAttend;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineTaskCenterCtrl implements TaskAdapter.TaskAdapterInterface, OnRefreshListener, OnLoadMoreListener {

    private String rewardId = ""; //未接悬赏任务时为""
    /**
     * Position in rewardList of the reward being claimed. It is -1 until robTask runs and is read
     * back in its success callback.
     */
    private int index = -1;
    private boolean is_show;    //当前界面是否正在显示
    /**
     * Progress dialog shown during a claim.
     */
    private Dialog dialog;

    private TaskAdapter adapter;
    private Activity activity;
    private EnterpriseDTO user;

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    private final LinearLayout lay_loading;

    private ArrayList<ContentTask> rewardList;

    public LineTaskCenterCtrl(Activity activity,ListView mListView,SwipeToLoadLayout swipeToLoadLayout, LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = swipeToLoadLayout;
        this.mListView = mListView;
        this.lay_loading = lay_loading;
        rewardList = new ArrayList<>();
        // The user info is read once here and reused for every request.
        user = ConApplication.getUserInfo();
    }

    /**
     * 初始化
     */
    public void init() {
        // The adapter gets this object as its TaskAdapterInterface, so its claim action calls
        // robTask.
        adapter = new TaskAdapter(rewardList, activity.getLayoutInflater(), this);

        mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setRefreshEnabled(true);
        // Load-more stays off because one request returns every group.
        mSwipeToLoadLayout.setLoadMoreEnabled(false);

        // Fetches only when the list is empty, so calling init again keeps the shown data.
        // rewardList is never null, since the constructor creates it.
        if (rewardList == null || rewardList.size() == 0) {
            getBuslineTask();
            lay_loading.setVisibility(View.VISIBLE);
        }
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    /**
     * 获取悬赏任务
     */
    private void getBuslineTask() {
        Map<String, String> params = CommonReqParams.getBaseParams(ConApplication.context);
        params.put("userName", user.getUserName());
        // The request is scoped by the user's userName and adcode.
        params.put("adcode", user.adcode);

        BuslineRequestManager.servicesRewardList(params, new RequestCallBack<ResponseReward>() {
            @Override
            public void successCallBack(ResponseReward result) {
                // Indicators stop before the is_show check so they never keep spinning.
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                lay_loading.setVisibility(View.GONE);
                if(!is_show){ //不在显示直接返回
                    return;
                }

                if (result.code.equals("BUS_LINE_ALERT0000")) {
                    ArrayList<ContentTask> data = setListStatus(result);
                    // An empty result leaves the previous list on screen instead of clearing it.
                    if (data.size() != 0) {
                        rewardList.clear();
                        rewardList.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommonToast.showShortToast(result.message);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                lay_loading.setVisibility(View.GONE);

                if(!is_show) //不在显示直接返回
                    return;

                CommonToast.showShortToast(error.msg);
            }
        });
    }

    /**
     * 数据的处理
     */
    private ArrayList<ContentTask> setListStatus(ResponseReward responseReward) {

        ArrayList<ContentTask> data = new ArrayList<>();

        // Status codes: progress 0, available 1, level-limited 2, complete 3, expired 4, not
        // started 5. setStatus mutates the objects in place, so the items added to data below
        // already carry these codes. Example: a reward in the complete group gets status 3.
        setStatus(responseReward.getData().getAvailableRewards(), 1);
        setStatus(responseReward.getData().getCompleteRewards(), 3);
        setStatus(responseReward.getData().getExpireRewards(), 4);
        setStatus(responseReward.getData().getLevelLimitRewards(), 2);
        setStatus(responseReward.getData().getProgressRewards(), 0);
        setStatus(responseReward.getData().getNoStartRewards(), 5);  //未开始

        // Display order differs from status order: available, in progress, level-limited, not
        // started, complete, expired. Null groups are skipped.
        if (responseReward.getData().getAvailableRewards() != null) data.addAll(responseReward.getData().getAvailableRewards());
        if (responseReward.getData().getProgressRewards() != null) data.addAll(responseReward.getData().getProgressRewards());
        if (responseReward.getData().getLevelLimitRewards() != null) data.addAll(responseReward.getData().getLevelLimitRewards());
        if (responseReward.getData().getNoStartRewards() != null) data.addAll(responseReward.getData().getNoStartRewards());
        if (responseReward.getData().getCompleteRewards() != null) data.addAll(responseReward.getData().getCompleteRewards());
        if (responseReward.getData().getExpireRewards() != null) data.addAll(responseReward.getData().getExpireRewards());

        return data;
    }

    /**
     * Null or empty groups are skipped; otherwise every item gets the status.
     */
    private void setStatus(List<ContentTask> contentTaskList, int status) {
        if (contentTaskList == null || contentTaskList.size() == 0) {
            return;
        }
        for (ContentTask contentLine : contentTaskList) {
            contentLine.setTask_status(status);
        }
    }

    @Override
    public void onRefresh() {
        getBuslineTask();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void robTask(int index, String rewardId) {
        dialog = CustomDialog.createCustomProgressDialog(activity, "正在进行操作...", true, null);
        dialog.setCancelable(false);
        if (!activity.isFinishing()) dialog.show();

        this.rewardId = rewardId;
        this.index = index;
        Map<String, String> params = CommonReqParams.getBaseParams(ConApplication.context);
        params.put("userName", user.getUserName());
        params.put("rewardId", rewardId);
        BuslineRequestManager.servicesRewardAttend(params, new RequestCallBack<ResponseRewardAttend>() {
            @Override
            public void successCallBack(ResponseRewardAttend result) {
                // The dismiss call is guarded the same way as show.
                if (!activity.isFinishing()) dialog.dismiss();

                // A null result or null data closes the dialog without any toast or list change.
                if (result != null && result.getData() != null) {
                    // The claimed item takes the server's start and end dates, a finished count of
                    // 0 and status 0, the same code setListStatus gives to in-progress rewards.
                    ContentTask contentTask = rewardList.get(LineTaskCenterCtrl.this.index);
                    contentTask.setTaskBeginDate(result.getData().getStartDate());
                    contentTask.setTaskEndDate(result.getData().getEndDate());
                    contentTask.setFinishTaskNum(0);
                    contentTask.setTask_status(0);

                    rewardList.set(LineTaskCenterCtrl.this.index, contentTask);
                    adapter.notifyDataSetChanged();

                    CommonToast.showShortToast("任务领取成功");
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                // Failure shows a generic network message rather than error.msg, unlike the list
                // fetch.
                if (!activity.isFinishing()) dialog.dismiss();
                CommonToast.showShortToast(R.string.internet_error_unknown);
            }
        });
    }
}
