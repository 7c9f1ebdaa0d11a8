/*
 * Drives the audited-lines tab of TaskPocketActivity. It binds a LineCommitAdapter to a shared
 * list, wires pull-to-refresh and load-more on the SwipeToLoadLayout, and fetches pages of 10
 * status-1 items through BuslineRequestManager.auditedList. A refresh clears the list and resets
 * the page counter, while load-more appends the next page. The server's total count drives the tab
 * label and the PocketDataCallBack. Responses that arrive while is_show is false are dropped after
 * hiding the loading view, so is_show must be true before initAdapter for the first load to
 * appear.
 */
package com.sh.collectiondata.ui.controller;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.adapter.LineCommitAdapter;
import com.sh.collectiondata.bean.respcontent.ContentLineCommited;
import com.sh.collectiondata.bean.response.ResponseLineCommitList;
import com.sh.collectiondata.interfaces.PocketDataCallBack;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LineAuditedCtrl {

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    private LineCommitAdapter adapter;
    PocketDataCallBack pocketDataCallBack;

    /**
     * Total reported by the server, not the list size. It is 0 until the first successful
     * response.
     */
    private int count;          // 任务条数
    /**
     * Next page to request. It is incremented only after a non-empty page arrives.
     */
    private int cur_page = 1;   //加载到了第几页
    private boolean is_show;    //当前界面是否正在显示
    private TaskPocketActivity activity;
    private final LinearLayout lay_loading;

    private ArrayList<ContentLineCommited.AuditedTaskVO> list;

    public LineAuditedCtrl(TaskPocketActivity taskPocketActivity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView, PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
        this.activity = taskPocketActivity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading = lay_loading;
        // Hidden until initAdapter finds the list empty and starts the first load.
        lay_loading.setVisibility(View.GONE);
        list = new ArrayList<>();
    }

    /**
     * 初始化数据
     */
    public void initAdapter() {
        // Reports whether any items exist, using the last known count.
        if (pocketDataCallBack != null)
            pocketDataCallBack.onRefreshFinnish(count > 0);

        // Created once and reused, so the loaded list survives repeated initAdapter calls.
        if (adapter == null) {
            HashMap<String, Integer[]> map = new HashMap<>();

            // Maps an item class name to the layout and view id used to render it.
            map.put(ContentLineCommited.AuditedTaskVO.class.getName(), new Integer[]{R.layout.item_line_commit, R.id.item_line_commit});
            adapter = new LineCommitAdapter(activity, list, activity.getLayoutInflater(), map);
        }

        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() { //刷新时重置页数
                getLineNeedCommitData(true);
            }
        });
        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getLineNeedCommitData(false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动到底部并且不能继续向下滚动，加载更多
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) &&
                        !ViewCompat.canScrollVertically(view,1)) {
                    //真正的加载更多
                    mSwipeToLoadLayout.setLoadingMore(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Example: count 25 with 25 items loaded disables load-more, while 20 of 25 keeps it
        // enabled.
        if (list.size() == 0) {//刚进来列表为空---填充
            lay_loading.setVisibility(View.VISIBLE);
            getLineNeedCommitData(true);
        } else if (list.size() == count) //已加载全部数据，不再加载更多
            mSwipeToLoadLayout.setLoadMoreEnabled(false);
        else mSwipeToLoadLayout.setLoadMoreEnabled(true);

        //设置任务个数
        setCount();
    }

    /**
     * 设置任务条数显示
     */
    public void setCount() {
        // Tab index 2 carries this list's count.
        activity.setTabText(2, count);
    }

    /**
     * Only stores the value. Call setCount() afterwards to update the tab label.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public boolean getIs_show() { return is_show;}

    private void getLineNeedCommitData(final boolean isRefresh) {
        Map<String, String> baseParams = CommonReqParams.getBaseParams();
        baseParams.put("userName", ConApplication.getUserInfo().getUserName());
        // This is 1 for a refresh, otherwise the next page not yet fetched.
        baseParams.put("page", String.valueOf(isRefresh ? 1 : cur_page));  //1 或者上次加载得到的页数
        // Page size 10 matches the threshold below, where a short page means the last page.
        baseParams.put("pageSize", "10");
        baseParams.put("status", "1");
        long starttime = System.currentTimeMillis();
        BuslineRequestManager.auditedList(baseParams, new RequestCallBack<ResponseLineCommitList>() {
            @Override
            public void successCallBack(ResponseLineCommitList result) {
                lay_loading.setVisibility(View.GONE);
                // The loading view is hidden before this check so it never stays visible;
                // everything after it is skipped while the tab is hidden.
                if (!is_show) {
                    return;
                }
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (result.code.equals("BUS_LINE_ALERT0000")) {
                    // The list is cleared only on a successful refresh, so a failed refresh keeps
                    // the old rows.
                    if (isRefresh) {
                        // Reset here, then raised to 2 below if page 1 has rows.
                        cur_page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // Updated even when the page is empty, so the label follows the server.
                    count = result.data.count;

                    if (result.data.allResponse != null && result.data.allResponse.size() != 0) {
                        cur_page++;//注意：如果是重新加载，则设置cur_page为1
                        //任务数小于10---不加载更多了
                        mSwipeToLoadLayout.setLoadMoreEnabled(result.data.allResponse.size() >= 10);
                        list.addAll(result.data.allResponse);
                        adapter.notifyDataSetChanged();
                    } else
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);

                } else {
                    // Non-success codes still fall through to refresh the label and the callback
                    // with the unchanged count.
                    CommonToast.showShortToast(result.message);
                }
                setCount();
                if (pocketDataCallBack != null)
                    pocketDataCallBack.onRefreshFinnish(count > 0);
            }

            @Override
            public void failedCallBack(ResponseError error) {
                lay_loading.setVisibility(View.GONE);
                if (!is_show)
                    return;

                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (pocketDataCallBack != null)
                    pocketDataCallBack.onRefreshFinnish(count > 0);
                CommonToast.showShortToast(R.string.internet_error_unknown);
            }
        });
    }
}
