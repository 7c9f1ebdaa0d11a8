/*
 * Drives one tab of the task pocket screen, listing items fetched through toBeCheckTask ten per
 * page with status 1. initAdapter wires the adapter, pull-to-refresh, load-more and a scroll
 * listener that starts load-more at the bottom, and starts the first fetch when the list is empty.
 * getLineNeedCommitData replaces or appends rows, advances cur_page and stores count, which feeds
 * the tab label through setCount and the callback's has-data flag. Responses arriving while
 * is_show is false only hide the loading view, so the caller must set is_show before a fetch for
 * its rows to appear.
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
import com.sh.collectiondata.adapter.LineCommitAdapter;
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

public class LineCommitCtrl {
	/**
	 * 1-based page to request next; the refresh listener resets it to 1 and each non-empty
	 * successful page increments it.
	 */
	private int cur_page = 1;
	private TaskPocketActivity activity;
	/**
	 * 刷新加载控件
	 */
	private SwipeToLoadLayout mSwipeToLoadLayout;
	/**
	 * 要在Listview中展示的数据对应的ListView
	 */
	private ListView mListView;
	/**
	 * 要在Listview中展示的数据对应的Adpater
	 */
	private LineCommitAdapter adapter;
	/**
	 * 要在Listview中展示的数据列表
	 */
	private ArrayList<LineCommited> list;
	// 是否第一次加载
	private boolean isFirst = true;
	PocketDataCallBack pocketDataCallBack;
	/**
	 * 当前是否处于显示状态
	 */
	private boolean is_show;
	private EnterpriseDTO user;
	/**
	 * Total item count from the server, used for the tab label and to tell whether all rows are
	 * loaded.
	 */
	private int count;
	private final LinearLayout lay_loading;

	public LineCommitCtrl(TaskPocketActivity activity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView,
			PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
		this.activity = activity;
		this.mSwipeToLoadLayout = mSwipeToLoadLayout;
		this.mListView = mListView;
		this.pocketDataCallBack = pocketDataCallBack;
		this.lay_loading = lay_loading;
		lay_loading.setVisibility(View.GONE);
		list = new ArrayList<>();
		user = ConApplication.getUserInfo();
	}

	public void initAdapter() {
		if (pocketDataCallBack != null) {
			// Reports the current count before any fetch, so a tab reopened with cached rows still
			// updates the callback.
			pocketDataCallBack.onRefreshFinnish(count > 0);
		}
		// The adapter is created only once, with a map from LineCommited's class name to the item
		// layout and item view id.
		if (adapter == null) {
			HashMap<String, Integer[]> layouts = new HashMap<>();
			Integer aa[] = { R.layout.item_line_commit, R.id.item_line_commit };
			layouts.put(LineCommited.class.getName(), aa);

			adapter = new LineCommitAdapter(activity, list, activity.getLayoutInflater(), layouts);
		}
		mListView.setAdapter(adapter);
		mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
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
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!ViewCompat.canScrollVertically(view, 1)) {
							mSwipeToLoadLayout.setLoadingMore(true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// An empty list starts a first refresh with the loading view shown; otherwise load-more
		// stays on only while fewer rows than count are held, e.g. 20 of 25 keeps it on and 25 of
		// 25 turns it off.
		if (list.size() == 0) {
			lay_loading.setVisibility(View.VISIBLE);
			getLineNeedCommitData(true);
		} else {
			if (list.size() == count)
				mSwipeToLoadLayout.setLoadMoreEnabled(false);
			else
				mSwipeToLoadLayout.setLoadMoreEnabled(true);
		}
		setCount();

	}

	public void setCount() {
		activity.setTabText(2, count);
	}

	/**
	 * Only stores the value; the tab label changes on the next setCount() call.
	 */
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
		Map<String, String> params = CommonReqParams.getBaseParams();
		params.put("userName", ConApplication.getUserInfo().getUserName());
		// Each request asks for page cur_page with 10 rows.
		params.put("page", String.valueOf(cur_page));
		params.put("pageSize", "10");
		params.put("status", "1");
		final long startTime = System.currentTimeMillis();
		BuslineRequestManager.toBeCheckTask(params, new RequestCallBack<ResponseLineCommitList>() {

			@Override
			public void successCallBack(ResponseLineCommitList response) {
				lay_loading.setVisibility(View.GONE);
				if (!is_show)
					return;
				mSwipeToLoadLayout.setRefreshing(false);
				mSwipeToLoadLayout.setLoadingMore(false);
				// Only this code counts as success; any other code leaves the list and count
				// unchanged, shows the server message, and still updates the tab and callback.
				if (response.code.equals("BUS_LINE_ALERT0000")) {
					if (isRefresh) {
						// Old rows are cleared only after a successful refresh response, so a
						// failed refresh keeps the current list.
						list.clear();
						adapter.notifyDataSetChanged();
					}
					count = response.data.count;
					// An empty page turns off load-more. The tab and the callback are still told
					// the new count before returning.
					if (response.data.allResponse == null || response.data.allResponse.size() == 0) {
						mSwipeToLoadLayout.setLoadMoreEnabled(false);
						setCount();
						if (pocketDataCallBack != null) {
							pocketDataCallBack.onRefreshFinnish(count > 0);
						}
						return;
					}
					cur_page++;
					// A page shorter than 10 rows is taken as the last, e.g. 7 rows turns
					// load-more off, while a full page of 10 keeps it on even if no more rows
					// exist.
					if (response.data.allResponse.size() < 10)
						mSwipeToLoadLayout.setLoadMoreEnabled(false);
					else
						mSwipeToLoadLayout.setLoadMoreEnabled(true);
					list.addAll(response.data.allResponse);
					adapter.notifyDataSetChanged();
				} else {
					CommonToast.showShortToast(response.message);
				}
				setCount();
				if (pocketDataCallBack != null) {
					pocketDataCallBack.onRefreshFinnish(count > 0);
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				// A failure keeps the list, count and cur_page, so a later load-more asks for the
				// same page again.
				lay_loading.setVisibility(View.GONE);
				if (!is_show)
					return;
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
