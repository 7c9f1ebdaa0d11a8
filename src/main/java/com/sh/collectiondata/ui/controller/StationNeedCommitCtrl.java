/*
 * Drives the tab at index 1 of TaskPocketActivity, listing TobeCommit items fetched ten per page
 * from StationRequestManager.getToBeCommitList. initAdapter binds the adapter over the shared
 * list, registers refresh, load-more and scroll-to-bottom handlers, and fetches page 1 when the
 * list is empty. A refresh requests page 1 and resets cur_page on success; load-more requests
 * cur_page and appends. A response arriving while is_show is false only hides the loading view.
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
import com.sh.collectiondata.adapter.StationNeedCommitAdapter;
import com.sh.collectiondata.bean.TobeCommit;
import com.sh.collectiondata.bean.response.ResponseToBeCommitList;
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

public class StationNeedCommitCtrl {
    private TaskPocketActivity activity;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    /**
     * Same instance as the adapter's data, so each change is followed by notifyDataSetChanged.
     */
    private ArrayList<TobeCommit> list;
    private StationNeedCommitAdapter adapter;
    private boolean is_show;
    /**
     * Next page for load-more; after a refreshed first page with rows it becomes 2, and it grows
     * by one per non-empty page.
     */
    private int cur_page = 1;
    /**
     * Server total shown on tab 1, passed as a flag to the callback and compared with the list
     * size in initAdapter.
     */
    private int count;
    private boolean isFirst = true;
    PocketDataCallBack pocketDataCallBack;
    private final LinearLayout lay_loading;

    public StationNeedCommitCtrl(TaskPocketActivity activity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView, PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading=lay_loading;
        lay_loading.setVisibility(View.GONE);
        list = new ArrayList<>();
    }

    public void initAdapter() {
        // Reports the last known total before anything is fetched; count is 0 on a first call, so
        // this sends false.
        if (pocketDataCallBack != null) {
            pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
        }
        // Created once; later calls to initAdapter reuse it and keep the loaded rows.
        if (adapter == null) {
            HashMap<String, Integer[]> mapping = new HashMap<>();
            Integer[] layouts_Line = {R.layout.item_station_need_commit, R.id.item_station_need_commit};
            mapping.put(TobeCommit.class.getName(), layouts_Line);
            adapter = new StationNeedCommitAdapter(list, activity.getLayoutInflater(),mapping);
        }
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStationNeedCommitData(true);
            }
        });
        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getStationNeedCommitData(false);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is idle; stopping on the last row with no room to scroll down switches
                // the layout into its loading-more state.
                if (i == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!ViewCompat.canScrollVertically(absListView, 1))
                        mSwipeToLoadLayout.setLoadingMore(true);
                }
            }

            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // With no rows, the first page is fetched behind the loading view; otherwise load-more
        // stays on only while the list is shorter than count, so 30 of 42 keeps it on and 42 of 42
        // turns it off.
        if (list.size() == 0) {
            cur_page = 1;
            lay_loading.setVisibility(View.VISIBLE);
            getStationNeedCommitData(true);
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

    private void getStationNeedCommitData(final boolean isRefresh) {
        Map<String, String> params = CommonReqParams.getBaseParams();
        // A refresh always asks for page 1 whatever cur_page holds, and the page size is 10.
        params.put("page", String.valueOf(isRefresh ? 1 : cur_page));
        params.put("pageSize", String.valueOf(10));
        final long start = System.currentTimeMillis();
        StationRequestManager.getToBeCommitList(params, new RequestCallBack<ResponseToBeCommitList>() {
            @Override
            public void successCallBack(ResponseToBeCommitList response) {
                lay_loading.setVisibility(View.GONE);
                if(!is_show)return;
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                // The count, tab label and callback are updated before the response code is
                // checked, so they follow every successful reply, including ones with a non-normal
                // code.
                count = response.data.count;
                setCount();
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0 ? true : false);
                }
                // Success means the code parsed by ParserCode equals AlertType.Normal; otherwise
                // only the server message is shown and the rows stay.
                if (ParserCode.parserCode(response.code) == AlertType.Normal) {
                    if (isRefresh) {
                        cur_page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty or missing page turns off load-more, shows a short toast and leaves
                    // cur_page unchanged.
                    if (response.data.allResponse == null || response.data.allResponse.size() == 0) {
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        CommonToast.showShortToast("已无更多数据");
                        return;
                    } else {
                        cur_page++;
                        // Ten rows keep load-more on; a shorter page, such as 6 rows, is treated
                        // as the last one.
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
            }

            @Override
            public void failedCallBack(ResponseError error) {
                // A failed request leaves the rows and cur_page as they were, so the next
                // load-more retries the same page, and the callback gets the previous total.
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
