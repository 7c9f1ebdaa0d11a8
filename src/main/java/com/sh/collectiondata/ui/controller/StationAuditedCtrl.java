/*
 * Keeps a paged, pull-to-refresh list of committed station records and reports the server's total
 * count to the host activity's tab at index 2. initAdapter wires the adapter, the refresh and
 * load-more listeners and an end-of-list scroll trigger, and fetches page 1 only when no items are
 * held yet. getLineNeedCommitData sends the page, a page size of 10, the time range, the label
 * index and the user name, then replaces or extends list and updates count, the load-more switch,
 * the tab text and the callback. setRequestTime and setLabelIndex should run before a fetch, since
 * their values go into the request. While is_show is false, responses only hide the loading view.
 */
package com.sh.collectiondata.ui.controller;

import android.app.ProgressDialog;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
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

public class StationAuditedCtrl {

    private ListView mListView;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private TaskPocketActivity activity;
    private ArrayList<Commited> childList = new ArrayList<>();
    /**
     * Next page for load-more; a refresh resets it to 1 and each non-empty page adds one, so after
     * a refresh that returns items the next load-more asks for page 2.
     */
    private int cur_page = 1;
    /**
     * Sent as the "status" request value; stays -1 until setLabelIndex is called.
     */
    private int labelIndex = -1;
    private String startTime;
    private String endTime;
    private StationCommitAdapter adapter;
    /**
     * Total reported by the server; shown on the tab, passed to the callback as count > 0, and
     * compared with list.size() to decide whether load-more stays on.
     */
    private int count;
    private ProgressDialog progressDialog;
    /**
     * Gate for responses: while false, a reply hides the loading view and returns without touching
     * the list, the swipe indicators or the count.
     */
    private boolean is_show;
    private boolean isFirst = true;
    /**
     * The same list object is handed to the adapter and returned by getList; this class only
     * changes its contents in place.
     */
    private ArrayList<Commited> list;

    PocketDataCallBack pocketDataCallBack;

    /**
     * Shown while the first page loads and hidden when any response arrives.
     */
    private final LinearLayout lay_loading;

    /**
     * 信息采集已审核
     */
    public StationAuditedCtrl(TaskPocketActivity activity,
                              SwipeToLoadLayout mSwipeToLoadLayout,
                              ListView mListView,
                              PocketDataCallBack pocketDataCallBack,
                              LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading = lay_loading;
        lay_loading.setVisibility(View.GONE);
        list = new ArrayList<>();
    }

    /**
     * Replaces the held items with the given ones and refreshes the view, so initAdapter must have
     * created the adapter first.
     */
    public void setChildList(ArrayList<Commited> childList) {
        this.list.clear();
        this.list.addAll(childList);
        adapter.notifyDataSetChanged();
    }

    public void setRequestTime(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public ArrayList<Commited> getList() {
        return list;
    }

    /**
     * Reports the current count to the callback first, then builds the adapter once and reuses it
     * on later calls. With items already held, no request is made and load-more stays on only
     * while fewer than count are loaded: count 25 with 20 held enables it, 25 held disables it.
     */
    public void initAdapter() {
        if (pocketDataCallBack != null) {
            pocketDataCallBack.onRefreshFinnish(count > 0);
        }
        progressDialog = new ProgressDialog(activity);

        if (adapter == null) {
            // Maps the item class name to its layout id and item view id, the form the adapter
            // takes.
            HashMap<String, Integer[]> map = new HashMap<>();
            Integer[] integers = {R.layout.item_station_commit,
                    R.id.item_station_commit};
            map.put(Commited.class.getName(), integers);
            adapter = new StationCommitAdapter(activity, list, activity.getLayoutInflater(), map);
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
                // When scrolling stops with the last row visible and the list cannot move further
                // down, this starts load-more on the swipe layout, which leads to the load-more
                // listener above.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        mSwipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        if (list.size() == 0) {
            lay_loading.setVisibility(View.VISIBLE);
            cur_page = 1;
            getLineNeedCommitData(true);
        } else {
            mSwipeToLoadLayout.setLoadMoreEnabled(!(list.size() == count));
        }
        // Shows the stored count on the tab at once; a fetch started above updates it again when
        // its reply arrives.
        setCount();
    }

    /**
     * Only pushes the stored value to the tab; setCount(int) below only stores it, so call this
     * after it to update the label.
     */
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

    public void getLineNeedCommitData(final boolean isRefresh) {
        Map<String, String> baseParams = CommonReqParams.getBaseParams();
        // A refresh always asks for page 1; load-more asks for cur_page.
        baseParams.put("page", String.valueOf(isRefresh ? 1 : cur_page));
        baseParams.put("pageSize", "10");
        baseParams.put("startTime", startTime);
        baseParams.put("endTime", endTime);
        // Turns the int into its decimal text, so the default becomes "-1".
        baseParams.put("status", labelIndex + "");
        baseParams.put("userName", ConApplication.getUserInfo().getUserName());
        StationRequestManager.getCommitList(baseParams, new RequestCallBack<ResponseCommitList>() {
            @Override
            public void successCallBack(ResponseCommitList obj) {
                lay_loading.setVisibility(View.GONE);
                if (!is_show) {
                    return;
                }
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (ParserCode.parserCode(obj.code) == AlertType.Normal) {
                    // A refresh empties the held items before appending, so page 1 replaces the
                    // old contents instead of being added to them.
                    if (isRefresh) {
                        cur_page = 1;
                        list.clear();
                        childList.clear();
                    }
                    count = obj.data.count;
                    if (obj.data.allResponse != null && obj.data.allResponse.size() != 0) {
                        cur_page++;
                        // A full page of 10 suggests more may follow; a shorter page, say 7 items,
                        // turns load-more off.
                        mSwipeToLoadLayout.setLoadMoreEnabled(obj.data.allResponse.size() >= 10);
                        list.addAll(obj.data.allResponse);
                    } else {
                        // An empty page means the end was reached, so load-more is turned off and
                        // cur_page is left as it was.
                        mSwipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On an error code the list and count keep their old values, but the tab text
                    // and callback below still run.
                    CommonToast.showShortToast(obj.message);
                }
                setCount();
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                lay_loading.setVisibility(View.GONE);
                // After a failure the list, count and cur_page are unchanged; only the indicators
                // stop, the callback gets the old count and the error text is shown.
                if (!is_show) {
                    return;
                }
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0);
                }
                CommonToast.showShortToast(error.msg);

            }
        });
    }
}
