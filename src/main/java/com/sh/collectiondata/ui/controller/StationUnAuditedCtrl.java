/*
 * Drives a paged list of items awaiting submission inside one tab of TaskPocketActivity. The
 * constructor hides the loading view and creates the backing list. initAdapter binds an adapter
 * over that list, wires pull-to-refresh, load-more and a scroll listener that starts load-more at
 * the bottom, and fetches page one if nothing is loaded. Each fetch asks for ten items; a normal
 * response replaces or extends the list, advances cur_page and enables or disables load-more.
 * Request callbacks return early unless is_show is true, so the owner must set it while the tab is
 * visible.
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

public class StationUnAuditedCtrl {
	private TaskPocketActivity activity;
	private SwipeToLoadLayout mSwipeToLoadLayout;
	private ListView mListView;
	private ArrayList<TobeCommit> list;
	private StationNeedCommitAdapter adapter;
	private boolean is_show;
	/**
	 * Next page for load-more; reset to 1 on refresh and incremented after each non-empty page.
	 */
	private int cur_page = 1;
	/**
	 * Server-reported total, shown on tab 1 and compared with the list size to decide whether
	 * load-more stays enabled.
	 */
	private int count;
	private boolean isFirst = true;
	private final LinearLayout lay_loading;

	PocketDataCallBack pocketDataCallBack;

	public StationUnAuditedCtrl(TaskPocketActivity activity,
			SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView,
			PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
		this.activity = activity;
		this.mSwipeToLoadLayout = mSwipeToLoadLayout;
		this.mListView = mListView;
		this.pocketDataCallBack = pocketDataCallBack;
		this.lay_loading = lay_loading;
		lay_loading.setVisibility(View.GONE);
		list = new ArrayList<TobeCommit>();
	}

	/**
	 * May be called again when the tab is shown again: the adapter is built once over the same
	 * list, so loaded pages survive, while the listeners are set again on each call.
	 */
	public void initAdapter() {
		if (null != pocketDataCallBack) {
			// Reports using the count from the last fetch or from setCount(int), before any new
			// request.
			pocketDataCallBack.onRefreshFinnish(count > 0);
		}

		if (null == adapter) {
			HashMap<String, Integer[]> itemViews = new HashMap<String, Integer[]>();
			Integer[] itemTaskViews = { R.layout.item_station_need_commit,
					R.id.item_station_need_commit };
			itemViews.put(TobeCommit.class.getName(), itemTaskViews);

			adapter = new StationNeedCommitAdapter(list,
					activity.getLayoutInflater(), itemViews);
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
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, so load-more starts only once scrolling stops with
				// the last row visible and no further downward scroll possible.
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !ViewCompat.canScrollVertically(view, 1)) {// 滑到底底部
					mSwipeToLoadLayout.setLoadingMore(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// With an empty list, shows the loading view and fetches page one; otherwise the loaded
		// rows are reused, and load-more is disabled when all count items are present, e.g. 20 of
		// 20.
		if (list.size() == 0) {// 第一次初始化的时候去
			cur_page = 1;
			lay_loading.setVisibility(View.VISIBLE);
			getStationNeedCommitData(true);
		} else if (list.size() == count) {// list中已经不能再添加数据
			mSwipeToLoadLayout.setLoadMoreEnabled(false);
		} else {
			mSwipeToLoadLayout.setLoadMoreEnabled(true);
		}
		setCount();
	}

	/**
	 * Pushes count to the tab text; setCount(int) only stores the value and does not update the
	 * tab.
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

	// ********************************* 请求接口 *****************************************
	private void getStationNeedCommitData(final boolean isRefresh) {
		Map<String, String> params = CommonReqParams.getBaseParams();
		// Refresh always asks for page 1; load-more asks for cur_page, which is 2 after page one
		// has loaded.
		params.put("page", String.valueOf(isRefresh ? 1 : cur_page));
		params.put("pageSize", String.valueOf(10));
		final long mCurrentMills = System.currentTimeMillis();
		StationRequestManager.getToBeCommitList(params,
				new RequestCallBack<ResponseToBeCommitList>() {

					@Override
					public void successCallBack(ResponseToBeCommitList result) {
						lay_loading.setVisibility(View.GONE);
						// A hidden tab drops the result after hiding the loading view, leaving
						// list, count and cur_page unchanged.
						if (!is_show) {// 切换途中回调
							return;
						}
						mSwipeToLoadLayout.setRefreshing(false);
						mSwipeToLoadLayout.setLoadingMore(false);
						// Count is updated before the response code is checked, so the tab number
						// changes even for a non-normal response.
						StationUnAuditedCtrl.this.count = result.data.count;
						StationUnAuditedCtrl.this.setCount();
						if (null != pocketDataCallBack) {
							pocketDataCallBack.onRefreshFinnish(count > 0);
						}
						if (ParserCode.parserCode(result.code) == AlertType.Normal) {
							// Refresh clears the list first so the new page one replaces old rows
							// instead of following them.
							if (isRefresh) {
								cur_page = 1;
								list.clear();
								adapter.notifyDataSetChanged();
							}
							if (null != result.data.allResponse
									&& result.data.allResponse.size() != 0) {// 不是最后一页
								cur_page++;// 页数加1

								// Fewer than ten rows marks the last page: 7 rows disables
								// load-more, while exactly 10 keeps it on and the next request
								// returns empty and shows the no-more-data toast.
								if (result.data.allResponse.size() < 10) {// 此次请求已经是服务器端的最后一页，下次加载更多时不请求，直接提示
									mSwipeToLoadLayout.setLoadMoreEnabled(false);
								} else {
									mSwipeToLoadLayout.setLoadMoreEnabled(true);
								}

								list.addAll(result.data.allResponse);
								adapter.notifyDataSetChanged();
							} else {
								mSwipeToLoadLayout.setLoadMoreEnabled(false);

								CommonToast.showShortToast("已无更多数据");
							}
						} else {
							CommonToast.showShortToast(result.message);
						}
					}

					@Override
					public void failedCallBack(ResponseError error) {
						lay_loading.setVisibility(View.GONE);
						if (!is_show) {// 切换途中回调
							return;
						}
						mSwipeToLoadLayout.setRefreshing(false);
						mSwipeToLoadLayout.setLoadingMore(false);
						
						if (null != pocketDataCallBack) {
							pocketDataCallBack.onRefreshFinnish(count > 0);
						}
						// Failure leaves list and cur_page untouched, so a retry asks for the same
						// page.
						CommonToast.showShortToast(R.string.internet_error_unknown);
					}

				});

	}

}
