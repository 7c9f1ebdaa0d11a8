/*
 * Shows one user's unaudited line tasks (status "0") in a pull-to-refresh, load-more ListView,
 * fetching ten per page from BuslineRequestManager.unAuditedList. initAdapter must run first: it
 * binds the adapter and listeners and starts the first load when nothing is cached. Each response
 * appends to the shared list and updates the total count, which feeds the activity's tab 1 label
 * and the PocketDataCallBack. While is_show is false, responses only hide the loading view and
 * leave the list and swipe layout untouched.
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
import com.sh.collectiondata.adapter.LineNeedCommitAdapter;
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

/**
 *审核
 */

public class LineUnAuditedCtrl {
    private TaskPocketActivity activity;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    /**
     * Next page to request for load-more; a successful refresh resets it to 1, and each non-empty
     * page then advances it by one.
     */
    private int cur_page = 1;
    private LineNeedCommitAdapter adapter;
    private ArrayList<ContentLineCommited.AuditedTaskVO> list;
    /**
     * Set by the owner; it decides whether network callbacks may update the list and the swipe
     * layout.
     */
    private boolean is_show;
    PocketDataCallBack pocketDataCallBack;

    /**
     * Full-screen loading indicator, shown only for the first load when the list is empty.
     */
    private final LinearLayout lay_loading;

    public LineUnAuditedCtrl(TaskPocketActivity activity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView, PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading = lay_loading;
        this.lay_loading.setVisibility(View.GONE);
        list = new ArrayList<>();
    }

    /**
     * Safe to call again, for example when the tab is shown once more: the adapter and list are
     * reused, so data already loaded is shown without a new request.
     */
    public void initAdapter() {
        // Reports with the count held from the last response, or 0 before any, so the callback
        // learns right away whether any tasks exist.
        if (pocketDataCallBack != null)
            pocketDataCallBack.onRefreshFinnish(count > 0);

        if (adapter == null) {
            HashMap<String, Integer[]> res = new HashMap<>();
            // The adapter maps each item class name to a layout id and a view id; only
            // AuditedTaskVO rows are used here.
            Integer[] par1 = {R.layout.item_line_need_commit, R.id.item_line_need_commit};
            res.put(ContentLineCommited.AuditedTaskVO.class.getName(), par1);
            adapter = new LineNeedCommitAdapter(list, activity.getLayoutInflater(), res);
        }
        mListView.setAdapter(adapter);

        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                // Loading starts only once scrolling stops with the last row visible and the list
                // unable to scroll further down.
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        !ViewCompat.canScrollVertically(view, 1)) {
                    mSwipeToLoadLayout.setLoadingMore(true);
                    // 使能够加载更多
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // With no cached rows this is a first load; otherwise load-more stays off once every item
        // counted by the server is already in the list.
        if (list.size() == 0) {
            lay_loading.setVisibility(View.VISIBLE);
            getLineNeedCommitData(true);
        } else if (list.size() == count) {
            mSwipeToLoadLayout.setLoadMoreEnabled(false);
        } else {
            mSwipeToLoadLayout.setLoadMoreEnabled(true);
        }

        setCount();
    }

    /**
     * Total number of unaudited tasks reported by the server, not the number of rows loaded so
     * far.
     */
    private int count;

    /**
     * Writes count into tab 1 of the activity; setCount(int) below only stores the value and does
     * not refresh the tab.
     */
    public void setCount() {
        activity.setTabText(1, count);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public boolean getIs_show() {
        return is_show;
    }
    /**
     * With isRefresh true it asks for page 1 and, on success, replaces the list; with false it
     * asks for cur_page and appends.
     */
    private void getLineNeedCommitData(final boolean isRefresh){
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("userName", ConApplication.getUserInfo().getUserName());
        params.put("page", String.valueOf(isRefresh ? 1 : cur_page));
        params.put("pageSize", "10");
        params.put("status", "0");
        long time = System.currentTimeMillis();
        BuslineRequestManager.unAuditedList(params, new RequestCallBack<ResponseLineCommitList>() {
            @Override
            public void successCallBack(ResponseLineCommitList result) {
                lay_loading.setVisibility(View.GONE);
                // The loading view is hidden before this check so it does not stay on screen while
                // the list is hidden.
                if (!is_show) return;

                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (result.code.equals("BUS_LINE_ALERT0000")) {
                    // The list is cleared only after a successful response, so a failed refresh
                    // keeps the rows already shown.
                    if (isRefresh){
                        cur_page = 1;
                     list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    count = result.data.count;
                    setCount();
                    if (pocketDataCallBack != null) {
                        pocketDataCallBack.onRefreshFinnish(count > 0);
                    }
                    if (result.data.allResponse != null && result.data.allResponse.size() != 0) {
                        cur_page++;
                        // A page shorter than the page size of 10 is the last one. For example,
                        // with 23 tasks the pages hold 10, 10 and 3 rows, and the third page turns
                        // load-more off.
                        if (result.data.allResponse.size() < 10) {
                            mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        } else {
                            mSwipeToLoadLayout.setLoadMoreEnabled(true);
                        }

                        list.addAll(result.data.allResponse);
                        adapter.notifyDataSetChanged();
                    } else {
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                } else {
                    // Any other response code leaves the list and cur_page unchanged and only
                    // shows the server's message.
                    CommonToast.showShortToast(result.message);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                lay_loading.setVisibility(View.GONE);
                // A failure does not change the list, count or cur_page, so a later load-more asks
                // for the same page again.
                if (!is_show) return;

                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0);
                }

                CommonToast.showShortToast(R.string.internet_error_unknown);
            }
        });
    }
}
