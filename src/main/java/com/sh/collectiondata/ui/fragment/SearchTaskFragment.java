/*
 * Runs a keyword search for bus line and station tasks inside either the map tab host or the task
 * list host. Each edit of the search box resets the suggestion list and fetches suggestions page
 * by page. If no area code is stored yet, it fetches one first. Tapping a suggestion or the search
 * button sends a full task query built from the host's current filter, pushes the results into the
 * host's map or list fragment, then pops this fragment via back(). The counters handleCount,
 * handleCountLine and handleCountStation link a successful search, a later clear and the next
 * back(), so the host reloads its data only when shown search results were cleared.
 */
package com.sh.collectiondata.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.ResponseAdcode;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.CommonRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.adapter.AllSugAdapter;
import com.sh.collectiondata.adapter.MyTextWatcher;
import com.sh.collectiondata.bean.AllSug;
import com.sh.collectiondata.bean.ConditionListChoice;
import com.sh.collectiondata.bean.ConditionMapChoice;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseAllSug;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.task.TaskListActivity;
import com.sh.collectiondata.ui.widget.EmojiEditText;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索任务页面
 */
public class SearchTaskFragment extends BaseFragment implements View.OnClickListener,OnRefreshListener,OnLoadMoreListener {

	public ImageView iv_back;
	public ImageView iv_delete;
	public EmojiEditText et_search;
	private Button bt_search;
	/**
	 * Picks the hint in onHiddenChanged and is sent as "product" with suggestion requests; any
	 * value other than 0 or 1 gets the station hint.
	 */
	public int currentProduct = 0;// 0全部，1线路，2站点
	
	private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
	/**
	 * A page of exactly this many suggestions re-enables load-more; startSearch sends its own
	 * literal "20".
	 */
	private final int pageSize = 20;// 每次查询的个数
	/**
	 * Number of suggestion pages already loaded; requests ask for pageIndex + 1, so after the
	 * first page arrives this is 1 and the next load asks for page 2.
	 */
	private int pageIndex = 0;// 查找的是第几页
	
	/**
	 * Handed to the adapter once and changed in place, so notifyDataSetChanged sees every clear
	 * and append.
	 */
	private List<AllSug> sugList  = new ArrayList<AllSug>();
	private AllSugAdapter sugAdapter;

	/**
	 * Host references are cached only when some path has looked at getActivity(), so clearText
	 * skips a host that has not been cached yet.
	 */
	private MainTabActivity2 mainTabActivity2;
	private TaskListActivity taskListActivity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_task_search, null);
		initView(view);
		initAction();
		return view;
	}

	private void initAction() {
		iv_back.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		// Every edit clears the list and pageIndex before fetching, so a changed keyword always
		// starts again from page 1.
		et_search.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				clearList();
				String key = et_search.getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					iv_delete.setVisibility(View.GONE);
					bt_search.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
					bt_search.setVisibility(View.VISIBLE);
					getSugList();
				}
			}
		});

		// Only load-more is used; onRefresh is empty.
		mSwipeToLoadLayout.setRefreshEnabled(false);
		mSwipeToLoadLayout.setLoadMoreEnabled(true);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts load-more only when scrolling has stopped, the last row is visible and
				// the list cannot move further down.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!ViewCompat.canScrollVertically(view, 1)) { //已滑动到底部时加载更多
							mSwipeToLoadLayout.setLoadingMore(true);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mSwipeToLoadLayout.setOnRefreshListener(this);
		mSwipeToLoadLayout.setOnLoadMoreListener(this);
	}

	private void initView(View view) {
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		et_search = (EmojiEditText) view.findViewById(R.id.et_search);
		bt_search = (Button) view.findViewById(R.id.bt_search);
		
		mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
        mListView = (ListView) view.findViewById(R.id.swipe_target);	
}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (currentProduct == 0) {
				et_search.setHint("输入公交线、公交站名称");
			} else if (currentProduct == 1) {
				et_search.setHint("输入线路名称");
			} else {
				et_search.setHint("输入站点名称");
			}
		}
	}

	/**
	 * Also turns load-more off; updateListView turns it back on only after a full page arrives.
	 */
	private void clearList() {
		sugList.clear();
		mSwipeToLoadLayout.setLoadMoreEnabled(false);
		pageIndex = 0;
		if (sugAdapter != null) {
			sugAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the keyword shown in the cached host and moves any counter that is at 1 (results
	 * shown) to 2, so the next back() reloads the host's data.
	 */
	private void clearText() {
		if(handleCount == 1){
			handleCount = 2;
		}
		if (mainTabActivity2 != null) {
			mainTabActivity2.taskMapFragment.tv_search.setText("");
		}
		if (taskListActivity != null) {
			taskListActivity.taskListFragment.tvSearch.setText("");
			ConditionListChoice conditionListChoice = taskListActivity.taskListFragment.conditionListChoice;
			if(conditionListChoice != null){
				// Product 0 or 1 belongs to the line list; anything higher belongs to the station
				// list.
				if(conditionListChoice.product < 2){
					if(handleCountLine == 1){
						handleCountLine = 2;
					}
					taskListActivity.taskListFragment.keyNameLine = "";
				}else{
					if(handleCountStation == 1){
						handleCountStation = 2;
					}
					taskListActivity.taskListFragment.keyNameStation = "";
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// On the map host, back resets the map fragment itself and shows the bottom bar; other
		// hosts go through back().
		if (v.getId() == R.id.iv_back) {
			et_search.setText("");
			clearText();
			clearList();
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (activity instanceof MainTabActivity2) {
				mainTabActivity2 = (MainTabActivity2) activity;
				mainTabActivity2.hideWindowSoftInput();
				mainTabActivity2.getSupportFragmentManager().popBackStack();
				mainTabActivity2.layout_bottom.setVisibility(View.VISIBLE);
				mainTabActivity2.taskMapFragment.clearOrBackAction();
			} else {
				back("back_normal");
			}
		} else if (v.getId() == R.id.bt_search) {
			// An empty product type keeps the product chosen in the host's filter.
			String productType = "";
			startSearch(productType ,et_search.getText().toString().trim());
		} else if (v.getId() == R.id.iv_delete) {
			et_search.setText("");
			clearText();
			clearList();
		} else if (v.getId() == R.id.lay_sug) {
			// The tapped row carries its AllSug as the view tag.
			AllSug allSug = (AllSug) v.getTag();
			if ("0".equals(allSug.lineTaskType) && getActivity() instanceof MainTabActivity2) {
				CommonToast.showShortToast("搜索线路为新增线路，地图页无法显示，请到公交线列表页查找");
				return;
			}
			et_search.setText(allSug.taskName);
			// The suggestion's own product overrides the host's filter inside startSearch.
			startSearch(allSug.product, allSug.taskName);
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (activity instanceof MainTabActivity2) {
				mainTabActivity2 = (MainTabActivity2) activity;
				mainTabActivity2.layout_bottom.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only "back_to_main" shows the map host's bottom bar again. Clearing first when the box is
	 * empty moves the counters to 2 before they are checked below.
	 */
	public void back(String type){
		if(TextUtils.isEmpty(et_search.getText().toString())){
			clearText();
			clearList();
		}
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (activity instanceof MainTabActivity2) {
			 mainTabActivity2 = (MainTabActivity2) activity;
			 // A value of 2 means map search results were shown and then cleared, so the map
			 // reloads once and the counter returns to 0.
			 if(handleCount == 2){
				 handleCount = 0;
				 final MainTaskMapFragment f = mainTabActivity2.taskMapFragment;
				 // The reload is posted 500 ms later, after the back stack pop below has run.
				 new Handler().postDelayed(new Runnable() {
					public void run() {
						f.mapView.startRefresh();
					}
				}, 500);
			 }
			mainTabActivity2.hideWindowSoftInput();
			mainTabActivity2.getSupportFragmentManager().popBackStack();
			if("back_to_main".equals(type)){
				mainTabActivity2.layout_bottom.setVisibility(View.VISIBLE);
			}
		} else if (activity instanceof TaskListActivity) {
			taskListActivity = (TaskListActivity) activity;
			taskListActivity.hideWindowSoftInput();
			ConditionListChoice conditionListChoice = taskListActivity.taskListFragment.conditionListChoice;
			// Reloads only the list whose product matches the filter and whose counter reached 2.
			if(conditionListChoice.product < 2){
				if (handleCountLine == 2) {
					handleCountLine = 0;
					taskListActivity.taskListFragment.onLoadDataByCondition(conditionListChoice);
				}
			}else{
				if (handleCountStation == 2) {
					handleCountStation = 0;
					taskListActivity.taskListFragment.onLoadDataByCondition(conditionListChoice);
				}
			}
			taskListActivity.getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * 0 means idle, 1 means search results are on the map, 2 means they were cleared and a reload
	 * is pending.
	 */
	int handleCount;
	int handleCountLine;//处理搜索线路刷新
	int handleCountStation;//处理搜索站点刷新
	/**
	 * 开始查询
	 */
	private void startSearch(String sugProductType , String keyName) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		Map<String, String> params = CommonReqParams.getBaseParams();

		// Defaults used when the host has no filter object: all products, task type 0, order 1,
		// map mode.
		int product = 0;
		int taskType = 0;
		int orderBy = 1;
		int isList = 0;
		
		if(activity instanceof MainTabActivity2){
			mainTabActivity2 = (MainTabActivity2) activity;
			ConditionMapChoice conditionMapChoice = mainTabActivity2.taskMapFragment.conditionMapChoice;
			if(conditionMapChoice != null){
				product = conditionMapChoice.product;
				taskType = conditionMapChoice.taskType;
				conditionMapChoice.status = 1;//地图页搜索时强制设置 status 为 1
			}
			orderBy = 1;
			isList = 0;
		}else if(activity instanceof TaskListActivity){
			taskListActivity = (TaskListActivity) activity;
			params.put("pageSize", "20");
			ConditionListChoice conditionListChoice = taskListActivity.taskListFragment.conditionListChoice;
			if(conditionListChoice != null){
				product = conditionListChoice.product;
				// Lines and stations keep separate type and order settings in the list filter.
				if(product < 2){
					taskType = conditionListChoice.lineType;
					orderBy = conditionListChoice.lineOrder;
				}else{
					taskType = conditionListChoice.stationType;
					orderBy = conditionListChoice.stationOrder;
				}
			}
			isList = 1;
		}

		// Only "1" or "2" override the product. Example: host product 0 and a station suggestion
		// "2" send product 2, and the results go to the station list.
		if(!TextUtils.isEmpty(sugProductType) && sugProductType.equals("1")){
			product = 1;
		}else if(!TextUtils.isEmpty(sugProductType) && sugProductType.equals("2")){
			product = 2;
		}
		
		params.put("pointX", ConApplication.getUserInfo().currentX + "");
		params.put("pointY", ConApplication.getUserInfo().currentY + "");
		params.put("isList", isList + "");// 0地图，1列表
		params.put("orderby", orderBy + "");
		params.put("adcode", getAdcode());
		params.put("keyName", keyName + "");
		params.put("taskType", taskType + "");
		params.put("product", product + "");

		MainRequestManager.queryAllTask(params, new RequestCallBack<ResponseQueryAllTask>() {
			public void successCallBack(ResponseQueryAllTask responseQueryAllTask) {
				// If both result lists are null or empty, a toast is shown and the search page
				// stays open.
				if (responseQueryAllTask.status.equals("1")) {
					if ((responseQueryAllTask.data.stationlist == null || responseQueryAllTask.data.stationlist.size() == 0)
							&& (responseQueryAllTask.data.linelist == null || responseQueryAllTask.data.linelist.size() == 0)) {
						CommonToast.showShortToast("很抱歉，未找到相关任务");
						return;
					}
					
					handleCount = 1;
					String p_isList = params.get("isList");
					String p_keyName = params.get("keyName");
					// The mode is read back from the request map. The map branch relies on
					// mainTabActivity2 and the list branch on taskListActivity, both set earlier
					// in this method.
					if(p_isList.equals("0")){
						//地图
						mainTabActivity2.taskMapFragment.tv_search.setText(p_keyName);
						//隐藏定位、刷新、列表，显示返回
						final MainTaskMapFragment f = mainTabActivity2.taskMapFragment;
						f.imgLeftSearch.setVisibility(View.INVISIBLE);
						f.imgLeftBack.setVisibility(View.VISIBLE);
						f.imgRightList.setVisibility(View.GONE);
						f.imgRightClose.setVisibility(View.VISIBLE);
						f.mapView.iv_refresh.setVisibility(View.GONE);
						f.mapView.iv_location.setVisibility(View.GONE);
						f.mapView.getIv_location().setVisibility(View.GONE);
						f.mapView.getShadowLayoutLocation().setVisibility(View.GONE);
						f.mapView.getIv_zoom_big().setVisibility(View.GONE);
						f.mapView.getIv_zoom_small().setVisibility(View.GONE);
						f.shadowChoiceLayout.setVisibility(View.GONE);
						f.v_message.setVisibility(View.GONE);
						//地图加入
						f.aMap.clear(); //地图清空
						f.stationMainCtrl.addBuslineData(responseQueryAllTask.data.linelist);
						if (responseQueryAllTask.data.stationlist != null) {
							// Each returned station gets stopTaskVersion 1 before it is added to
							// the map.
							for (StopTask stopTask : responseQueryAllTask.data.stationlist) {
								stopTask.stopTaskVersion = 1;
							}
						}
						f.stationMainCtrl.addStationData(responseQueryAllTask.data.stationlist);
						f.stationMainCtrl.incouldAllMarker(true, false ,true ,null);
					}else{
						//列表
						String p_product = params.get("product");
						TaskListFragment taskListFragment = taskListActivity.taskListFragment;
						taskListFragment.tvSearch.setText(p_keyName);
						// Product 0 or 1 fills the line list and 2 fills the station list, each
						// from its first page; any other value updates neither list but still
						// closes this page.
						if(p_product.equals("1") || p_product.equals("0")){
							//线路
							handleCountLine = 1;
							taskListActivity.taskListFragment.keyNameLine = p_keyName;
							taskListFragment.pageIndexLine = 0;
							taskListFragment.updateLineListView(responseQueryAllTask.data.linelist);
						}else if(p_product.equals("2")){
							//站点
							handleCountStation = 1;
							taskListActivity.taskListFragment.keyNameStation = p_keyName;
							taskListFragment.pageIndexStation = 0;
							taskListFragment.updateStationListView(responseQueryAllTask.data.stationlist);
						}
					}
					// The counters were just set to 1, so this call does not trigger a reload.
					back("back_normal");
				} else {
					CommonToast.showShortToast(responseQueryAllTask.message);
				}
			}

			public void failedCallBack(ResponseError responseError) {
				CommonToast.showShortToast(responseError.msg);
			}
		});
	}

	/**
	 * 获取联想词
	 */
	private void getSugList() {
		// When no area code is stored, it is fetched from the user's coordinates and saved before
		// any suggestion request.
		String keyName = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(keyName)) {
			return;
		}
		final String adcode = getAdcode();
		if (TextUtils.isEmpty(adcode)) {
			Map<String, String> params = CommonReqParams.getBaseParams();
			params.put("pointX", ConApplication.getUserInfo().currentX + "");
			params.put("pointY", ConApplication.getUserInfo().currentY + "");
			CommonRequestManager.getAdcode(params, new RequestCallBack<ResponseAdcode>() {
				public void successCallBack(ResponseAdcode responseAdcode) {
					// Only this response code counts as success; any other code shows the server
					// message.
					if (responseAdcode.code.equals("BS_CODE0000")) {
						ConApplication.getUserInfo().adcode = responseAdcode.data.adcode;// 设置当前adcode
						ConApplication.saveUserInfo(ConApplication.getUserInfo());
						// The box is read again because the user may have typed while the area
						// code was loading. The stored code is passed as is, without the city
						// conversion in getAdcode.
						String et_adcode = et_search.getText().toString().trim();
						getAllSugList(et_adcode, ConApplication.getUserInfo().adcode);
					} else {
						CommonToast.showShortToast(responseAdcode.message);
					}
				}
				public void failedCallBack(ResponseError responseError) {
					CommonToast.showShortToast(responseError.msg);
				}
			});
		} else {
			getAllSugList(keyName, adcode);
		}
	}
	
	private void getAllSugList(String key, String adcode) {
		Map<String, String> params = CommonReqParams.getBaseParams();
		params.put("adcode", adcode);
		params.put("keyName", key);
		params.put("product", currentProduct + "");
		params.put("page", pageIndex + 1 + "");
		params.put("pageSize", pageSize + "");
		// The key and page are captured so late replies can be told apart from current ones.
		final String sentKey = key;
		final int sentPageIndex = pageIndex;

		MainRequestManager.getAllSugList(params, new RequestCallBack<ResponseAllSug>() {
			public void successCallBack(ResponseAllSug allSug) {
				// Drops replies for an old keyword or page. Example: a request for "12" is still
				// pending when the user types "123"; the watcher resets the list and the "12"
				// reply no longer matches the box, so it is ignored.
				if (sentPageIndex != pageIndex || !sentKey.equals(et_search.getText().toString().trim())) {
					return;
				}
				if (allSug.status.equals("1")) {
					updateListView(allSug.data.list);
				} else {
					// Stops the load-more spinner on error so the user can scroll again.
					mSwipeToLoadLayout.setLoadingMore(false);
					CommonToast.showShortToast(allSug.message);
				}
			}

			public void failedCallBack(ResponseError responseError) {
				mSwipeToLoadLayout.setLoadingMore(false);
				CommonToast.showShortToast(responseError.msg);
			}
		});
	}

	/**
	 * 获取 adcode 用于搜索，将第三级adcode转换为最大的城市adcode
	 */
	private String getAdcode() {
		// In the task list host with currentProduct 1, the list filter's code is returned
		// unconverted. Otherwise the stored user code goes through AdCodeUtil, which per the
		// method comment maps it to the city-level code.
		String adcode = "";
		FragmentActivity activity = getActivity();
		if(activity instanceof TaskListActivity && currentProduct == 1){
			//任务列表页查询线路时
			taskListActivity = (TaskListActivity) activity;
			return taskListActivity.taskListFragment.conditionListChoice.adcode;
		}
		adcode = AdCodeUtil.getMaxAdcodeByCity(ConApplication.getUserInfo().adcode);
		return adcode;
	}

	private void updateListView(List<AllSug> list) {
		// Page 0 replaces the list instead of appending.
		if (pageIndex == 0) {
			sugList.clear();
		}

		// An empty page leaves pageIndex as it is, so the next load asks for the same page again.
		if (list != null && list.size() > 0) {
			pageIndex++;
			sugList.addAll(list);
		}

		// The adapter is created on the first reply and then reused.
		if (sugAdapter == null) {
			sugAdapter = new AllSugAdapter(this, sugList);
			mListView.setAdapter(sugAdapter);
		}
		if (sugList.size() == 0) {
			mSwipeToLoadLayout.setLoadMoreEnabled(false);
		}

		sugAdapter.notifyDataSetChanged();
		mSwipeToLoadLayout.setRefreshing(false);
		mSwipeToLoadLayout.setLoadingMore(false);
		// Example: 20 rows keep load-more enabled and 7 rows disable it. An empty page leaves the
		// setting alone unless the whole list is empty.
		if (list != null) {
			if (list.size() > 0) {
				mSwipeToLoadLayout.setLoadMoreEnabled(list.size() == pageSize);
			}
		}
	}

	/**
	 * Refresh is disabled in initAction, so this never does any work.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Fetches the page after the last loaded one, using the current text and pageIndex.
	 */
	@Override
	public void onLoadMore() {
		getSugList();
	}

}
