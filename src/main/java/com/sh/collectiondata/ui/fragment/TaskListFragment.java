/*
 * Shows two paged task lists, bus lines and stations, that the user switches between with a tab
 * button and narrows through a condition view. On creation it first resolves the city list, from
 * preferences when the cached adcode matches the user's, otherwise from a location request. The
 * condition view reports filter choices through onLoadDataByCondition, which stores the filter,
 * resets that product's page counter and calls getTaskList. getTaskList picks the line or station
 * request from conditionListChoice.product, and its callback feeds updateLineListView or
 * updateStationListView, which append the page and advance the counter. Clicks on item views that
 * carry a task in their tag come back to onClick, which locks tasks, opens the map screen or
 * starts navigation.
 */
package com.sh.collectiondata.ui.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.StringUtils;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.adapter.QueryBulineAdapter;
import com.sh.collectiondata.adapter.QueryStationAdapter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.ConditionListChoice;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.respcontent.ContentCityData;
import com.sh.collectiondata.bean.response.ResponseCity;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.task.LookTaskMapActivity;
import com.sh.collectiondata.ui.activity.task.StationTaskSubActivity;
import com.sh.collectiondata.ui.activity.task.TaskListActivity;
import com.sh.collectiondata.ui.widget.ListChoiceView;
import com.sh.collectiondata.ui.widget.StationBuslineBtn;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.collectiondata.utils.PrefUtils;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.wrapper.BuslineWrapper;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.collectiondata.wrapper.SubwayWrapper;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, tab-button, filter-reload and popup listener, so the widgets and adapters
 * given this instance send their events back here.
 */
public class TaskListFragment extends BaseFragment implements View.OnClickListener, StationBuslineBtn.StationBuslineBtnInterface, ListChoiceView.OnReLoadDataListener, ListChoiceView.ShowPopuViewListener {

	public TextView tvSearch;

	private LinearLayout layoutSearch;
	private ImageView imgBack;
	private TextView tv_busFan;

	private SwipeToLoadLayout mSwipeToLoadLayoutForBusLine;

	private SwipeToLoadLayout mSwipeToLoadLayoutForBusStation;
	private ListView mListViewForBusStation;
	private ListView mListViewForBusLine;
	private QueryStationAdapter stationAdapter;
	private QueryBulineAdapter bulineAdapter;
	private List<Busline> buslineList = new ArrayList<>();
	private List<StopTask> stationList = new ArrayList<>();
	private ListChoiceView listChoiceView;
	private LinearLayout lay_loading;
	private StationBuslineBtn view_station_line;
	private ProgressBar progress;
	/**
	 * Current filter: product below 2 selects the line list and 2 or more the station list. It is
	 * null until the first filter arrives; getTaskList creates a default one on the line branch if
	 * it is still null.
	 */
	public ConditionListChoice conditionListChoice;
	/**
	 * Search keywords for each product; getTaskList sends one as keyName only when it is
	 * non-empty, and onClick copies it into the search fragment.
	 */
	public String keyNameStation;
	public String keyNameLine;
	/**
	 * Number of pages already loaded for each list. Requests ask for index + 1, so 0 means the
	 * next response is page 1 and replaces the list.
	 */
	int pageIndexStation;
	int pageIndexLine;
	/**
	 * Page size sent as pageSize on every task request.
	 */
	int size = 20;
	private View view_dark;
	/**
	 * True when the filter's lineType is 2; handed to the line adapter on each update.
	 */
	private boolean isTimeTask;
	/**
	 * Lets the first clickStationBtn through even though the loading panel is still visible from
	 * getCityList.
	 */
	private boolean isFirst = true;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_task_list, null);
		layoutSearch = (LinearLayout) view.findViewById(R.id.ll_search);
		tvSearch = (TextView) view.findViewById(R.id.tv_search);
		imgBack = (ImageView) view.findViewById(R.id.iv_back);
		listChoiceView = (ListChoiceView) view.findViewById(R.id.view_choice_list);
		mSwipeToLoadLayoutForBusLine = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout_busline);
		mSwipeToLoadLayoutForBusStation = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout_busstation);

		// Both swipe layouts hold a child with the id swipe_target, so each lookup is scoped to
		// its own layout to get the right list.
		mListViewForBusLine = (ListView) mSwipeToLoadLayoutForBusLine.findViewById(R.id.swipe_target);
		mListViewForBusStation = (ListView) mSwipeToLoadLayoutForBusStation.findViewById(R.id.swipe_target);
		tv_busFan = (TextView) view.findViewById(R.id.tv_busfan);
		view_station_line = (StationBuslineBtn) view.findViewById(R.id.view_station_line);
		progress = (ProgressBar) view.findViewById(R.id.progressbar);
		lay_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		view_dark = view.findViewById(R.id.view_dark);
		progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_refresh));

		layoutSearch.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		view_station_line.setBtnInterface(this);
		listChoiceView.setOnReLoadDataListener(this);
		listChoiceView.setShowPopuViewListener(this);

		mSwipeToLoadLayoutForBusLine.setRefreshEnabled(true);
		mSwipeToLoadLayoutForBusLine.setLoadMoreEnabled(true);

		mSwipeToLoadLayoutForBusStation.setRefreshEnabled(true);
		mSwipeToLoadLayoutForBusStation.setLoadMoreEnabled(true);
		mSwipeToLoadLayoutForBusLine.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh resets the page counter, so the next response clears the list
				// instead of appending.
				pageIndexLine = 0;
				getTaskList();

			}
		});
		mSwipeToLoadLayoutForBusLine.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// Load-more keeps the counter, so the next page is requested. getTaskList chooses
				// line or station from conditionListChoice, not from which layout fired.
				getTaskList();

			}
		});
		mListViewForBusLine.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts load-more once scrolling stops on the last row and the list cannot scroll
				// further down, so reaching the bottom loads the next page without a pull.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !ViewCompat.canScrollVertically(view, 1)) {
					mSwipeToLoadLayoutForBusLine.setLoadingMore(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mSwipeToLoadLayoutForBusStation.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Same reset as the line refresh, applied to the station counter.
				pageIndexStation = 0;
				getTaskList();

			}
		});
		mSwipeToLoadLayoutForBusStation.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				getTaskList();

			}
		});
		mListViewForBusStation.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same bottom-of-list check as the line list, for the station layout.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !ViewCompat.canScrollVertically(view, 1)) {
					mSwipeToLoadLayoutForBusStation.setLoadingMore(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Only the city list is fetched here; task loading begins when the condition view reports
		// a filter.
		getCityList();
		return view;
	}

	/**
	 * 获取城市列表
	 */
	private void getCityList() {
		// The loading panel stays up and the station list stays hidden while the city is resolved.
		lay_loading.setVisibility(View.VISIBLE);
		mSwipeToLoadLayoutForBusStation.setVisibility(View.GONE);
		ContentCityData cityData = PrefUtils.getCityList();
		// The cached list is reused only when a cache exists, the user has an adcode and
		// AdCodeUtil.isSamePart matches it with the cached adcode; otherwise the city is requested
		// from the current coordinates.
		if (cityData != null && !TextUtils.isEmpty(ConApplication.getUserInfo().adcode) && AdCodeUtil.isSamePart(ConApplication.getUserInfo().adcode, cityData.adcode)) {
			listChoiceView.setCityList(cityData);
			return;
		}
		Map<String, String> params = CommonReqParams.getBaseParams();
		params.put("userName", ConApplication.getUserInfo().getUserName());
		params.put("pointX", Double.toString(ConApplication.getUserInfo().currentX));
		params.put("pointY", Double.toString(ConApplication.getUserInfo().currentY));
		params.put("isGPS", Integer.toString(1));
		BuslineRequestManager.getCityByXY(params, new RequestCallBack<ResponseCity>() {
			@Override
			public void successCallBack(ResponseCity responseCity) {
				if (responseCity.status.equals("1")) {
					// The result is stored as JSON so later calls can take the cached path above.
					PrefUtils.updateCityList(GsonUtils.toJson(responseCity.data.city));
					listChoiceView.setCityList(responseCity.data.city);
				} else {
					// On an error status, the loading panel is hidden, the line list is shown and
					// the server message is toasted.
					lay_loading.setVisibility(View.GONE);
					mSwipeToLoadLayoutForBusLine.setVisibility(View.VISIBLE);
					CommonToast.showShortToast(responseCity.message);
				}
			}

			@Override
			public void failedCallBack(ResponseError err) {
				CommonToast.showShortToast(err.msg);
				lay_loading.setVisibility(View.GONE);
				mSwipeToLoadLayoutForBusLine.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The line adapter exists only after the first line page arrives, hence the null check
		// before cancelling its timer.
		if (bulineAdapter != null) {
			bulineAdapter.cancelTimer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The cast assumes the fragment is hosted by TaskListActivity; clicks that arrive while
		// detached are ignored.
		TaskListActivity activity = (TaskListActivity) getActivity();
		if (activity == null) return;
		if (v.getId() == R.id.ll_search) {
			UmengUtil.onEvent(ConApplication.getContext(), "BusTask_ListSearch");
			// With no filter yet, the search fragment opens without a prefilled keyword. Bus fans
			// always search lines, since their station list is hidden.
			if (conditionListChoice != null) {
				if (ConApplication.getUserInfo().isBusFans()) {
					activity.searchTaskFragment.et_search.setText(keyNameLine);
					activity.searchTaskFragment.currentProduct = 1;
					activity.changeFragment(1);
					return;
				} else {
					// A product below 2 prefills the line keyword with search product 1, otherwise
					// the station keyword with product 2.
					if (conditionListChoice.product < 2) {
						activity.searchTaskFragment.et_search.setText(keyNameLine);
						activity.searchTaskFragment.currentProduct = 1;

					} else {
						activity.searchTaskFragment.et_search.setText(keyNameStation);
						activity.searchTaskFragment.currentProduct = 2;


					}
				}

			}
			activity.changeFragment(1);
		} else if (v.getId() == R.id.iv_back) {
			startActivity(new Intent(activity, MainTabActivity2.class));

		} else if (v.getId() == R.id.textview_rob_task) {
			UmengUtil.onEvent(ConApplication.getContext(), "Busline_list_Rob");
			// The rob button's tag holds the Busline that was set up for that row.
			Busline busline =(Busline)v.getTag();
			new BuslineWrapper(getActivity()).lockBusline(busline);

		} else if (v.getId() == R.id.rl_item) {
			UmengUtil.onEvent(ConApplication.getContext(), "Station_list_Rob");
			StopTask task = (StopTask) v.getTag();
			// A positive pId marks a package task. The user level must lie within
			// minLevel..maxLevel; for example, level 3 against minLevel 5 shows the level toast
			// and stops. Otherwise the task is stored in preferences and the sub-task screen
			// opens.
			if(task.pId>0){
				final int userLevel = StringUtils.stringToInt(ConApplication.getUserInfo().userLevel);
				if(userLevel < task.minLevel || userLevel > task.maxLevel){
					CommonToast.showShortToast("您的等级不足，需升级到"+task.minLevel+"级才可抢此任务，赶快采集其他任务提升等级吧");
					return;
				}
				StationPrefUtils.putCurrentPkgTask(ConApplication.context,task);
				Intent intent = new Intent(getActivity(), StationTaskSubActivity.class);
				getActivity().startActivity(intent);
			}else if (task.taskStyle == 0) {
				StationWrapper stationWrapper = new StationWrapper(getActivity());

				stationWrapper.setActivity_code(1);
				stationWrapper.lockStation(task);
			} else {
				new SubwayWrapper(getActivity()).lockSubway(task);
			}

		} else if (v.getId() == R.id.btn_location) {
			if (getActivity() == null) return;
			StopTask task = (StopTask) v.getTag();
			if (task == null) return;
			Intent toMap = new Intent(getActivity(), LookTaskMapActivity.class);
			toMap.putExtra("activity_code", 1);
			// The task reaches the map screen through StationPrefUtils rather than as an intent
			// extra.
			StationPrefUtils.putCurrentTask(ConApplication.context,task);
			startActivity(toMap);

		} else if (v.getId() == R.id.btn_jump_to_amap) {
			UmengUtil.onEvent(ConApplication.getContext(), "Station_list_navigation");
			if (getActivity() == null) return;
			StopTask task = (StopTask) v.getTag();
			if (task == null) return;
			openMap(task);
		}
	}


	@Override
	public void clickStationBtn() {
		// Ignored while the loading panel shows, except on the first call. Bus fans get only the
		// tv_busFan notice, with search and filter hidden.
		if (lay_loading.getVisibility() == View.VISIBLE && !isFirst) return;
		isFirst = false;
		listChoiceView.onChangeTab(1);
		if (ConApplication.getUserInfo().isBusFans()) {
			tv_busFan.setVisibility(View.VISIBLE);
			mSwipeToLoadLayoutForBusStation.setVisibility(View.GONE);
			layoutSearch.setVisibility(View.GONE);
			listChoiceView.setVisibility(View.GONE);

		} else {
			mSwipeToLoadLayoutForBusStation.setVisibility(View.VISIBLE);
			layoutSearch.setVisibility(View.VISIBLE);
			tvSearch.setText("输入站点名称");
			listChoiceView.setVisibility(View.VISIBLE);
		}
		mSwipeToLoadLayoutForBusLine.setVisibility(View.GONE);
	}

	@Override
	public void clickBuslineBtn() {

		// Blocked while loading, with no first-call exception here.
		if (lay_loading.getVisibility() == View.VISIBLE) return;
		listChoiceView.onChangeTab(0);
		if (ConApplication.getUserInfo().isBusFans()) {
			tv_busFan.setVisibility(View.GONE);
			mSwipeToLoadLayoutForBusStation.setVisibility(View.GONE);
		} else {
			mSwipeToLoadLayoutForBusStation.setVisibility(View.GONE);
		}
		listChoiceView.setVisibility(View.VISIBLE);
		layoutSearch.setVisibility(View.VISIBLE);
		tvSearch.setText("输入线路名称");
		mSwipeToLoadLayoutForBusLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one page request for the product in conditionListChoice. The station branch sends
	 * station type and order; the line branch sends line type, order and adcode if it is set.
	 */
	public void getTaskList() {
		Map<String, String> params = CommonReqParams.getBaseParams();
		params.put("pointX", "" + ConApplication.getUserInfo().currentX);
		params.put("pointY", "" + ConApplication.getUserInfo().currentY);
		params.put("isList", "1");
		params.put("pageSize", "" + size);
		int currentReqType;
		// Request type 2 means stations and 1 means lines. It is captured as final so the response
		// goes to the list that was requested, even if the filter changes before it returns.
		if (conditionListChoice != null && conditionListChoice.product >= 2) {
			currentReqType = 2;
		} else {
			currentReqType = 1;
		}
		String keyName;
		if (conditionListChoice != null && conditionListChoice.product >= 2) {

			params.put("taskType", "" + conditionListChoice.stationType);
			params.put("orderby", "" + conditionListChoice.stationOrder);
			params.put("product", "2");
			// For example, after two station pages pageIndexStation is 2, so page 3 is requested.
			params.put("page", (pageIndexStation + 1) + "");
			keyName = keyNameStation;

		} else {
			// The default condition is kept in the field, so later calls and onClick see it as
			// well.
			if (conditionListChoice == null) conditionListChoice = new ConditionListChoice();
			params.put("page", (pageIndexLine + 1) + "");
			params.put("product", "1");
			if (!TextUtils.isEmpty(conditionListChoice.adcode)) params.put("adcode", conditionListChoice.adcode);
			params.put("taskType", "" + conditionListChoice.lineType);
			params.put("orderby", "" + conditionListChoice.lineOrder);
			keyName = keyNameLine;
		}
		if (!TextUtils.isEmpty(keyName)) params.put("keyName", keyName);


		final int finalCurrentReqType = currentReqType;
		MainRequestManager.queryAllTask(params, new RequestCallBack<ResponseQueryAllTask>() {
			@Override
			public void successCallBack(ResponseQueryAllTask responseQueryAllTask) {

				// INVISIBLE hides the loading panel but keeps its space in the layout.
				lay_loading.setVisibility(View.INVISIBLE);
				if (finalCurrentReqType == 1) {
					mSwipeToLoadLayoutForBusLine.setVisibility(View.VISIBLE);
				} else
					mSwipeToLoadLayoutForBusStation.setVisibility(View.VISIBLE);
				if (responseQueryAllTask.status.equals("1")) {
					if (finalCurrentReqType == 1)
						updateLineListView(responseQueryAllTask.data.linelist);
					else {
						if (responseQueryAllTask.data.stationlist != null)
						for (StopTask stopTask : responseQueryAllTask.data.stationlist) {
							// Every station entry is tagged with stopTaskVersion 1 before display.
							stopTask.stopTaskVersion = 1;
						}
						updateStationListView(responseQueryAllTask.data.stationlist);
					}
				} else {
					// On an error status the list is left unchanged and only the spinners of the
					// requested layout are stopped.
					stopLoading(finalCurrentReqType);
					CommonToast.showShortToast(responseQueryAllTask.message);
				}
			}

			@Override
			public void failedCallBack(ResponseError err) {
				lay_loading.setVisibility(View.INVISIBLE);
				stopLoading(finalCurrentReqType);
				if (finalCurrentReqType == 1) {
					mSwipeToLoadLayoutForBusLine.setVisibility(View.VISIBLE);
				} else
					mSwipeToLoadLayoutForBusStation.setVisibility(View.VISIBLE);
				// The server message is shown unless it is empty or contains "Exception", in which
				// case a generic network message is shown instead.
				if (!TextUtils.isEmpty(err.msg) && !err.msg.contains("Exception")) {
					CommonToast.showShortToast(err.msg);
				} else {
					CommonToast.showShortToast("网络连接失败或找不到服务器");

				}
			}
		});

	}

	private void stopLoading(int reqType) {
		// Type 1 selects the line layout; any other value selects the station layout.
		SwipeToLoadLayout layout = reqType == 1 ? mSwipeToLoadLayoutForBusLine : mSwipeToLoadLayoutForBusStation;
		layout.setRefreshing(false);
		layout.setLoadingMore(false);
	}

	public void updateLineListView(List<Busline> list) {
		// Page 0 clears the list first, so a refresh or new filter replaces the old rows. The
		// counter advances only on a non-empty page, so an empty page is requested again on the
		// next load-more.
		if (pageIndexLine == 0) buslineList.clear();
		if (list != null && list.size() > 0) {
			pageIndexLine++;
			buslineList.addAll(list);

		}
		// The adapter is created once and bound to buslineList, which is changed in place, so
		// notifyDataSetChanged is enough after later pages.
		if (bulineAdapter == null) {
			bulineAdapter = new QueryBulineAdapter(this, buslineList);
			mListViewForBusLine.setAdapter(bulineAdapter);
		}
		bulineAdapter.setIsTimeTask(isTimeTask);
		bulineAdapter.notifyDataSetChanged();
		mSwipeToLoadLayoutForBusLine.setRefreshing(false);
		mSwipeToLoadLayoutForBusLine.setLoadingMore(false);
	}

	public void updateStationListView(List<StopTask> list) {
		// Same page rules as the line list. Rows are added after the adapter may be created, which
		// still shows them because the adapter holds the same list object.
		if (pageIndexStation == 0) stationList.clear();
		if (list != null && list.size() > 0) {
			pageIndexStation++;
		}
		if (stationAdapter == null) {
			stationAdapter = new QueryStationAdapter(this, stationList);
			mListViewForBusStation.setAdapter(stationAdapter);
		}

		if (list != null && list.size() > 0) {
			stationList.addAll(list);
		}
		stationAdapter.notifyDataSetChanged();
		mSwipeToLoadLayoutForBusStation.setRefreshing(false);
		mSwipeToLoadLayoutForBusStation.setLoadingMore(false);
	}


	@Override
	public void onLoadDataByCondition(ConditionListChoice conditionListChoice) {
		// Clears the dark overlay, shows the loading panel and hides both lists until the
		// response's callback shows one again.
		view_dark.setVisibility(View.GONE);
		this.conditionListChoice = conditionListChoice;
		lay_loading.setVisibility(View.VISIBLE);
		mSwipeToLoadLayoutForBusLine.setVisibility(View.GONE);
		mSwipeToLoadLayoutForBusStation.setVisibility(View.GONE);
		// Set from lineType on every filter change, including station filters.
		isTimeTask = conditionListChoice.lineType == 2;
		if (conditionListChoice.product < 2) {
			pageIndexLine = 0;
		} else {
			pageIndexStation = 0;
			// Bus fans get no station request; the loading panel is hidden and both lists stay
			// hidden.
			if (ConApplication.getUserInfo().isBusFans()) {
				lay_loading.setVisibility(View.INVISIBLE);
				return;
			}
		}
		getTaskList();
	}

	@Override
	public void setViewDarkIsVisible(boolean isVisible) {
		view_dark.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}

	/***
	 * 打开高德地图
	 */
	private void openMap(StopTask stopTask) {
		// Current position from the user info; both are used as the route start.
		double mlat = ConApplication.getUserInfo().currentX;
		double mlon = ConApplication.getUserInfo().currentY;
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 由手机管理内所有的应用程序
			List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(intent, 0);
			// A start name is sent only when the station has no name; otherwise it is left empty.
			String sname = TextUtils.isEmpty(stopTask.stationName)?"当前位置":"";
			// 然后通过一个循环遍历找到高德地图应用
			for (ResolveInfo info : apps) {
				if (info.activityInfo.packageName.contains("autonavi")) {
					Intent stateintent = new Intent("android.intent.action.VIEW");
					stateintent.addCategory("android.intent.category.DEFAULT");
					stateintent.setData(Uri.parse(
							"androidamap://route?sourceApplication=softname&slat=" + mlon + "&slon=" + mlat + "&sname=" + sname + "&dlat=" + stopTask.y + "&dlon=" + stopTask.x + "&dname=" +
									stopTask.stationName + "&dev=0&m=0&t=4&showType=1"));
					startActivity(stateintent);
					return;
				}
			}
		} catch (Exception e) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			String from = mlon + "," + mlat;
			String to = stopTask.y + "," + stopTask.x;
			i.setData(Uri.parse("http://m.amap.com/?from=" +
					from + "(from)&to=" + to + "(to)" + "&type=2"));
			startActivity(i);
			return;
		}
		// Reached when no matching app is installed, and uses the same web fallback as the
		// exception path.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		String from = mlon + "," + mlat;
		String to = stopTask.y + "," + stopTask.x;
		i.setData(Uri.parse("http://m.amap.com/?from=" +
				from + "(from)&to=" + to + "(to)" + "&type=2"));
		startActivity(i);
	}

	@Override
	public void showPopuView(boolean show) {
		// Hides the search bar while the filter popup is open and shows it again when the popup
		// closes.
		if(show)
		layoutSearch.setVisibility(View.GONE);
		else
		layoutSearch.setVisibility(View.VISIBLE);
	}
}
