/*
 * Drives the tab at index 2 of TaskPocketActivity, listing Commited items fetched ten per page
 * from StationRequestManager.getCommitList. initAdapter binds a StationCommitAdapter over the
 * shared list, registers refresh, load-more and scroll-to-bottom handlers, and fetches page 1 when
 * nothing is loaded. A refresh always requests page 1 and resets cur_page on success, while
 * load-more requests cur_page and appends. Each successful response updates count, the tab label
 * and the PocketDataCallBack. A response arriving while is_show is false only hides the loading
 * view.
 */
package com.sh.collectiondata.ui.controller;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ParserCode;
import com.sh.collectiondata.adapter.StationCommitAdapter;
import com.sh.collectiondata.bean.Commited;
import com.sh.collectiondata.bean.response.ResponseCommitList;
import com.sh.collectiondata.interfaces.PocketDataCallBack;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StationCommitCtrl {
    private TaskPocketActivity activity;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    /**
     * Handed to the adapter as is, so every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<Commited> list;
    private StationCommitAdapter adapter;
    private boolean is_show;
    /**
     * Next page for load-more; a refresh does not read it, but a successful non-empty refresh sets
     * it back to 1 and then to 2.
     */
    private int cur_page = 1;
    /**
     * Server total, used for the tab label, the callback flag and the all-loaded check in
     * initAdapter.
     */
    private int count;
    private boolean isFirst = true;
    PocketDataCallBack pocketDataCallBack;
    private final LinearLayout lay_loading;

    public StationCommitCtrl(TaskPocketActivity activity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView, PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading=lay_loading;
        lay_loading.setVisibility(View.GONE);
        list = new ArrayList<>();
    }

    public void initAdapter() {
        if (pocketDataCallBack != null) {
            // Reports the last known total before any request, so on a first call with count 0 the
            // callback gets false.
            pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
        }
        // Built once and reused; a later initAdapter call keeps the rows already loaded.
        if (adapter == null) {
            HashMap<String, Integer[]> mapping = new HashMap<>();
            Integer[] layouts_Line = {R.layout.item_station_commit, R.id.item_station_commit};
            mapping.put(Commited.class.getName(), layouts_Line);
            adapter = new StationCommitAdapter(activity, list, activity.getLayoutInflater(),mapping);
        }
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No cur_page reset is needed here because a refresh always sends page 1 and
                // resets cur_page only when the response succeeds.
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
                // State 0 is idle: when scrolling stops on the last row and the list cannot move
                // further down, the layout is switched into its loading-more state.
                if (i == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!ViewCompat.canScrollVertically(absListView, 1))
                        mSwipeToLoadLayout.setLoadingMore(true);
                }
            }

            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // An empty list fetches page 1 behind the loading view; otherwise load-more stays on only
        // while fewer rows are held than count, so 10 of 23 keeps it on and 23 of 23 turns it off.
        if (list.size() == 0) {
            lay_loading.setVisibility(View.VISIBLE);
            cur_page = 1;
            getLineNeedCommitData(true);
        } else if (list.size() == count) {
            mSwipeToLoadLayout.setLoadMoreEnabled(false);
        } else {
            mSwipeToLoadLayout.setLoadMoreEnabled(true);
        }
        setCount();
    }

    public void setCount() {
        activity.setTabText(2, count);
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
     * A refresh fetches page 1; a load-more fetches cur_page and appends.
     */
    private void getLineNeedCommitData(final boolean isRefresh) {
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("page", String.valueOf(isRefresh ? 1 : cur_page));
        params.put("pageSize", "10");
        final long start = System.currentTimeMillis();
        StationRequestManager.getCommitList(params, new RequestCallBack<ResponseCommitList>() {
            @Override
            public void successCallBack(ResponseCommitList response) {
                lay_loading.setVisibility(View.GONE);
                // For a hidden tab only the loading view is reset; the spinners, rows and count
                // stay as they were.
                if(!is_show)return;
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                // Success means the code parsed by ParserCode equals AlertType.Normal; any other
                // code shows the server message and keeps the previous count.
                if (ParserCode.parserCode(response.code) == AlertType.Normal) {
                    if (isRefresh) {
                        // Page counting restarts with the replaced list, so after a refreshed
                        // first page with rows cur_page ends at 2.
                        cur_page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty page turns off load-more, but the tab and the callback still get the
                    // new count before returning.
                    count = response.data.count;
                    if (response.data.allResponse == null || response.data.allResponse.size() == 0) {
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        setCount();
                        if (pocketDataCallBack != null) {
                            pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
                        }
                        return;
                    } else {
                        cur_page++;
                        // A full page of 10 keeps load-more on; fewer rows, such as 4, mean the
                        // end was reached.
                        if (response.data.allResponse.size() < 10) {
                            mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        } else {
                            mSwipeToLoadLayout.setLoadMoreEnabled(true);
                        }
                        list.addAll(response.data.allResponse);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommonToast.showShortToast(response.message);
                }
                // Runs after both a filled page and a non-normal code, so the tab and the callback
                // are refreshed even when count did not change.
                setCount();
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                // On failure cur_page and the rows are untouched, so the next load-more retries
                // the same page, and the callback gets the previous total.
                lay_loading.setVisibility(View.GONE);
                if(!is_show)return;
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
