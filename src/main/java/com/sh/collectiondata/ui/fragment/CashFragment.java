/*
 * Shows a paged, pull-to-refresh list of reward payout records, fetched through
 * AOSRequestManager.cashList with the fragment's status. initView builds the list, the adapter and
 * the swipe and scroll listeners. A refresh gesture calls refresh(), which reloads page 1 with a
 * blank header record at the top, and loadmore() appends the next page. initData is the outside
 * entry point: it switches on the refreshing state, or defers the load to onCreateView when the
 * view does not exist yet. refresh() and initData share isRefreshing and isLoaded to avoid
 * overlapping or repeated loads.
 */
package com.sh.collectiondata.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.bean.response.ResponseIsCashList;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 奖励入账记录列表
 */

public class CashFragment extends Fragment {

    private View parent;
    private static final int PAGE_SIZE = 10;
    /**
     * Last page loaded successfully; refresh resets it to 1 and only a successful load-more
     * advances it.
     */
    private int CURRENT_PAGE = 1;
    private ArrayList<ResponseIsCashList.CollectTaskCashOutVO> list;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private CommonAdapter adapter;
    private TextView nothingTV;
    private LayoutInflater inflater;
    private Context context;
    private String sourceId = "100";

    /**
     * Set after the first refresh that returns data, so later initData calls do nothing; a failed
     * refresh leaves it false, so a later call tries again.
     */
    public boolean isLoaded;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Passed unchanged to every cashList request, so it must be set before a load starts for that
     * load to use it.
     */
    private int status = 0;//标记

    /** Set by an initData call that came before the view existed; onCreateView then loads. */
    private boolean loadOnCreate;

    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = inflater.getContext();
        initView(container);

        // A status of 2 loads as soon as the view exists, and so does an initData call that was
        // deferred.
        if (status == 2 || loadOnCreate) {
            initData();
        }
        return parent;
    }

    private void initView(ViewGroup container) {
        parent = inflater.inflate(R.layout.fg_cash, container, false);
        mSwipeToLoadLayout = (SwipeToLoadLayout) parent.findViewById(R.id.swipe_layout_cash);
        mListView = (ListView) parent.findViewById(R.id.swipe_target);

        nothingTV = (TextView) parent.findViewById(R.id.fg_cash_nothing_TV);

        list = new ArrayList<ResponseIsCashList.CollectTaskCashOutVO>();


        HashMap<String, Integer[]> typeMap = new HashMap<>();
        // Only one row type is registered, so the header row and the data rows share
        // item_getcash_content.
        typeMap.put(ResponseIsCashList.CollectTaskCashOutVO.class.getName(), new Integer[]{R.layout.item_getcash_content, R.id.item_getcash_content});
        adapter = new CommonAdapter(list, inflater, typeMap) {
            @Override
            public void initView(Holder holder, Object item, int position) {

                ResponseIsCashList.CollectTaskCashOutVO data = (ResponseIsCashList.CollectTaskCashOutVO) item;
                // Position 0 with no title is the blank header record that refresh inserts, and it
                // is drawn as column titles; a real record with a null title at any other position
                // takes the else branch.
                if (data.taskTitle == null && position == 0) {
                    //初始化列表title
                    holder.setText(R.id.tv1, "拍拍任务");
                    holder.setText(R.id.tv2, "奖励金额（元）");
                    holder.setText(R.id.tv3, "入账时间");
                } else {
                    holder.setText(R.id.tv1, data.taskTitle);//标题
                    holder.setText(R.id.tv2, data.cashOutSum + "");//奖励现金
                    holder.setText(R.id.tv3, data.payFundTime);//入账时间
                }

            }
        };

        mListView.setAdapter(adapter);

        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        mSwipeToLoadLayout.setRefreshEnabled(true);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores a second pull while a refresh request is still outstanding.
                if (isRefreshing) return;
                refresh();
            }
        });

        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadmore();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is SCROLL_STATE_IDLE: when scrolling stops on the last row and the list
                // cannot move further down, load-more is triggered.
                if (i == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!ViewCompat.canScrollVertically(absListView, 1)) {
                        mSwipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    public void initData() {
        // A recreated screen reselects its page before the pager has made this view, so the load
        // waits for onCreateView.
        if (mSwipeToLoadLayout == null) {
            loadOnCreate = true;
            return;
        }
        // This only switches on the refreshing state; no request is sent directly from here.
        if (!isRefreshing && !isLoaded) {
            mSwipeToLoadLayout.setRefreshing(true);
        }
    }

    public boolean isRefreshing = false;

    private void refresh() {
        isRefreshing = true;
        // Always asks for page 1 with 10 records.
        AOSRequestManager.cashList(1, 10, status, new RequestCallBack<ResponseIsCashList>() {
            @Override
            public void successCallBack(ResponseIsCashList responseIsCashList) {

                // isRefreshing is cleared in both callbacks, so a later pull can run.
                isRefreshing = false;
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);

                if (responseIsCashList.data != null) {
                    isLoaded = true;
                    list.clear();
                    // The header record is added only when records came back, so 3 records give 4
                    // rows, and an empty result leaves the list empty and shows nothingTV.
                    if (responseIsCashList.data.size() > 0)
                        list.add(new ResponseIsCashList.CollectTaskCashOutVO());

                    list.addAll(responseIsCashList.data);
                    adapter.notifyDataSetChanged();
                    CURRENT_PAGE = 1;

                    if(list.size() == 0){
                        nothingTV.setVisibility(View.VISIBLE);
                    }else{
                        nothingTV.setVisibility(View.GONE);
                    }
                } else {
                    CommonToast.showShortToast("刷新失败：" + responseIsCashList.desc);
                }
            }

            @Override
            public void failedCallBack(ResponseError responseError) {
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                isRefreshing = false;
                CommonToast.showShortToast("刷新失败：" + responseError.msg);
            }
        });

    }

    private void loadmore() {
        // Requests the page after CURRENT_PAGE, for example page 3 when two pages are shown; the
        // counter moves only on success, so a failure retries the same page.
        AOSRequestManager.cashList(CURRENT_PAGE + 1, 10, status, new RequestCallBack<ResponseIsCashList>() {
            @Override
            public void successCallBack(ResponseIsCashList responseIsCashList) {
                mSwipeToLoadLayout.setRefreshEnabled(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (responseIsCashList.data != null) {
                    list.addAll(responseIsCashList.data);
                    adapter.notifyDataSetChanged();
                    CURRENT_PAGE++;
                } else {
                    CommonToast.showShortToast("加载下一页失败:" + responseIsCashList.desc);
                }
            }

            @Override
            public void failedCallBack(ResponseError responseError) {
                mSwipeToLoadLayout.setLoadingMore(false);
                CommonToast.showShortToast("加载下一页失败:" + responseError.msg);
            }
        });
    }

}
