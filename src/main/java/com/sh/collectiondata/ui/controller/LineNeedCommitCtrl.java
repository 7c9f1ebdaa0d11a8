/*
 * Drives one list tab of TaskPocketActivity that shows line items fetched page by page, ten per
 * page, from BuslineRequestManager.toBeCheckTask. The owner builds the controller, sets is_show
 * through setIs_show and calls initAdapter. initAdapter binds the adapter, registers
 * pull-to-refresh, load-more and scroll-to-bottom handlers, and fetches page 1 if nothing is
 * loaded yet. Each response updates the shared list, the server total in count, the next page in
 * cur_page, the tab 1 label and the PocketDataCallBack. A response that arrives while is_show is
 * false only hides the loading view and changes nothing else.
 */
package com.sh.collectiondata.ui.controller;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.adapter.LineNeedCommitAdapter;
import com.sh.collectiondata.bean.LineCommited;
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

public class LineNeedCommitCtrl {
    private TaskPocketActivity activity;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    /**
     * The same list instance is passed to the adapter, so each change here is followed by
     * adapter.notifyDataSetChanged before the rows show.
     */
    private ArrayList<LineCommited> list;
    private LineNeedCommitAdapter adapter;
    private EnterpriseDTO user;
    private boolean is_show;
    /**
     * Next page to request; it starts at 1, goes up by one after each non-empty successful page,
     * and pull-to-refresh puts it back to 1.
     */
    private int cur_page = 1;
    /**
     * Total number of items as last reported by the server; it feeds the tab label, the
     * PocketDataCallBack flag and the check in initAdapter of whether every item is already
     * loaded.
     */
    private int count;
    private boolean isFirst = true;
    PocketDataCallBack pocketDataCallBack;
    private final LinearLayout lay_loading;

    public LineNeedCommitCtrl(TaskPocketActivity activity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView, PocketDataCallBack pocketDataCallBack,LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading=lay_loading;
        // The loading view starts hidden and is shown only by initAdapter when the list is empty.
        lay_loading.setVisibility(View.GONE);
        list = new ArrayList<>();
        user = ConApplication.getUserInfo();
    }

    public void initAdapter() {
        // Tells the callback whether the last known total is above zero, before any request is
        // made; on a first call count is still 0, so it reports false.
        if (pocketDataCallBack != null) {
            pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
        }
        // The adapter is built once and reused, so calling initAdapter again keeps the rows
        // already loaded instead of starting over.
        if (adapter == null){
            HashMap<String, Integer[]> mapping = new HashMap<>();
            Integer[] layouts_Line = {R.layout.item_line_need_commit, R.id.item_line_need_commit};
            mapping.put(LineCommited.class.getName(), layouts_Line);
            adapter = new LineNeedCommitAdapter(list, activity.getLayoutInflater(),mapping);
        }
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh must reset this first because the request reads cur_page directly for
                // its page number.
                cur_page = 1;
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
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is the idle scroll state; once the list stops with its last row visible
                // and cannot scroll further down, the layout is asked to show its loading-more
                // state.
                if (i == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!ViewCompat.canScrollVertically(absListView, 1)) {
                        mSwipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }

            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // With no rows, the first page is fetched behind the loading view; otherwise load-more
        // stays on only while fewer rows are held than the total, so 20 rows of 25 leave it on and
        // 25 of 25 turn it off.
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

    private void getLineNeedCommitData(final boolean isRefresh) {
        // Asks for cur_page with a fixed page size of 10 and a fixed status value of "0"; the user
        // name is read from ConApplication on each call.
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("userName", ConApplication.getUserInfo().getUserName());
        params.put("page", String.valueOf(cur_page));
        params.put("pageSize", "10");
        params.put("status", "0");
        long start = System.currentTimeMillis();
        BuslineRequestManager.toBeCheckTask(params, new RequestCallBack<ResponseLineCommitList>() {
            @Override
            public void successCallBack(ResponseLineCommitList response) {
                lay_loading.setVisibility(View.GONE);
                // For a hidden tab only the loading view is reset; the spinners, the list and
                // count stay as they were.
                if (!is_show) return;
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                // Only this exact response code counts as success; any other code shows the
                // server's message and leaves the list, count and page unchanged.
                if (response.code.equals("BUS_LINE_ALERT0000")) {
                    // On refresh the old rows are dropped before the new page is added, so the
                    // list then holds only page 1.
                    if (isRefresh) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    count = response.data.count;
                    setCount();
                    if (pocketDataCallBack != null) {
                        pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
                    }
                    // An empty or missing page turns off load-more and leaves cur_page where it
                    // is.
                    if (response.data.allResponse == null || response.data.allResponse.size() == 0) {
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        return;
                    }
                    cur_page++;
                    // A full page of 10 may have more behind it, so load-more stays on; a short
                    // page such as 7 rows is taken as the last one. After page 1 returns 10 rows,
                    // cur_page is 2 and the next load-more asks for page 2.
                    if (response.data.allResponse.size() < 10) {
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);
                    } else {
                        mSwipeToLoadLayout.setLoadMoreEnabled(true);
                    }
                    list.addAll(response.data.allResponse);
                    adapter.notifyDataSetChanged();
                } else {
                    CommonToast.showShortToast(response.message);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                // On failure cur_page and the list are untouched, so the next load-more asks for
                // the same page again, and the callback gets the previous total.
                lay_loading.setVisibility(View.GONE);
                if (!is_show) return;
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
                }
                CommonToast.showShortToast(R.string.internet_error_unknown);
            }
        });
    }
}
