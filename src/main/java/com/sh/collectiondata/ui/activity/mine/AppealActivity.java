/*
 * Shows the signed-in user's appeal records in a pull-to-refresh list, 20 per page. Each visit to
 * the screen, and each pull-down, sets pageIndex to 1 and requests the first page. A pull-up
 * increments pageIndex and requests the next page. Both requests go through
 * MainRequestManager.getAppealList with a callback that is built once and then reused. A
 * successful refresh replaces the shared list and builds a new CommonAdapter. A load-more appends
 * to that same list and notifies the existing adapter. The footer that allows load-more appears
 * only after a refresh returns a full page, so the adapter always exists before a load-more can
 * run.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.respcontent.ContentGetAppeal;
import com.sh.collectiondata.bean.response.ResponseGetAppeal;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.collectiondata.ui.widget.PullEffectView;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Title: AppealActivity
 * @Package com.sh.collectiondata.ui.activity.mine
 * @Description: 申诉界面
 */
public class AppealActivity extends BaseActivity {
	/**
	 * Single list instance backing the adapter: refresh clears and refills it, load-more appends
	 * to it, so the adapter always reads the current rows.
	 */
	private ArrayList<ContentGetAppeal> allContentGetAppeals = new ArrayList<ContentGetAppeal>();
	private TextView tvHint;
	private CommonAdapter adapter;
	private LinearLayout linearLayoutHint;
	private PullEffectView pullEffectView;
	private ListView listView;
	/**
	 * A page that comes back with exactly this many items is taken to mean more may follow, which
	 * shows the load-more footer.
	 */
	private static final int PAGE_SIZE = 20;     // 每页显示的个数

	/**
	 * 1-based page number sent with every request; reset to 1 before each first-page load and
	 * incremented before each load-more.
	 */
	private int pageIndex = 1;                  // 当前显示的为第几页
	private ProgressDialog progressDialog;

	/**
	 * Holds false for the id of every loaded appeal; keyed by id, so an id that appears on two
	 * pages keeps a single entry.
	 */
	private HashMap<Integer, Boolean> allState = new HashMap<Integer, Boolean>();
	/**
	 * Maps appeal type codes to display labels taken from resources or literal text.
	 */
	private HashMap<String, String> allNameShorten = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		linearLayoutHint = (LinearLayout) findViewById(R.id.ll_hint);
		pullEffectView = (PullEffectView) findViewById(R.id.listview);
		// The pull-down header is enabled from the start, while the footer stays hidden until a
		// full page has arrived.
		pullEffectView.setShowHeader();
		pullEffectView.setHideFooter();
		listView = pullEffectView.getListView();
		// Converts 10 dp to pixels so the gap between items scales with screen density.
		listView.setDividerHeight(PublicUtil.dip2px(this, 10));
		listView.setVerticalScrollBarEnabled(false);                     //设置不显示滚动条
		//进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// Cancelable means the user can dismiss the spinner with back; the callbacks check
		// isShowing before cancelling it.
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getResources().getString(R.string.loading));

		allNameShorten.put("MZCJ", getResources().getString(R.string.door_site_collection));
		allNameShorten.put("OTHER", getResources().getString(R.string.other_task));
		allNameShorten.put("COMPLAINT", "");
		allNameShorten.put("GJX", "公交线");
		allNameShorten.put("GJZ", "公交站");
		pullEffectView.setOnPullDownListener(new PullEffectView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				//判断网络是否通
				if (!PublicUtil.isNetworkConnected(getApplicationContext())) {
					// Ends the refresh animation even though no request is sent, so the header
					// does not keep spinning while offline.
					pullEffectView.RefreshComplete();
					CommonToast.showShortToast("当前网络不可用,请检查网络设置");
					return;
				}
				// Pull-down always restarts from the first page, discarding whatever pages were
				// appended.
				pageIndex = 1;
				refreshAppealList();
			}

			@Override
			public void onMore() {
				if (!PublicUtil.isNetworkConnected(getApplicationContext())) {
					pullEffectView.notifyDidMore();
					CommonToast.showShortToast("当前网络不可用,请检查网络设置");
					return;
				}
				// Incremented before the request so the request asks for the next page; after the
				// first page, pageIndex goes from 1 to 2.
				pageIndex++;
				loadMoreAppealList();
			}
		});
		setUMengActivityPageName("MyAppeal");
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断网络是否通
		if (!PublicUtil.isNetworkConnected(getApplicationContext())) {
			// onResume runs on first display and on every return to this screen, so the list is
			// reloaded from page 1 each time.
			CommonToast.showShortToast("当前网络不可用,请检查网络设置");
			return;
		}
		// The dialog is shown only on this path; a pull-down refresh relies on the list header for
		// its progress display.
		progressDialog.show();
		pageIndex = 1;
		refreshAppealList();
	}

	@Override
	public void finishLifecycle() {
		finish();
	}

	/************************
	 * 接口请求
	 **********************/
	/**
	 * 加载第一页申诉列表
	 */
	public void refreshAppealList() {
		// Sends whatever pageIndex holds at call time, so callers set it to 1 first.
		MainRequestManager.getAppealList(ConApplication.getUserInfo(), pageIndex, PAGE_SIZE, getRefreshAppealListCallback());
	}

	private RequestCallBack<ResponseGetAppeal> refreshAppealListCallback;

	/**
	 * Creates the callback on first use and returns the same instance afterwards, so every refresh
	 * request reports to one object.
	 */
	private RequestCallBack<ResponseGetAppeal> getRefreshAppealListCallback() {

		if (refreshAppealListCallback != null)
			return refreshAppealListCallback;

		LogUtil.i("李明", "已调用");
		refreshAppealListCallback = new RequestCallBack<ResponseGetAppeal>() {

			@Override
			public void successCallBack(ResponseGetAppeal result) {
				LogUtil.i("李明", "dsadsada");
				pullEffectView.RefreshComplete();
				// Skips the dialog when the activity is already finishing, so a late response does
				// not touch a window that is being closed.
				if (progressDialog.isShowing() && !isFinishing()) {
					progressDialog.cancel();
				}
				// Only the code "E0" counts as success; any other code stops the spinner but
				// leaves the list as it was.
				if ("E0".equals(result.code)) {
					onRefreshSuccess(result);
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				LogUtil.e("李明", "error.msg = " + error.msg);
				// Shows the error message carried by the failure response.
				CommonToast.showShortToast(error.msg);
				pullEffectView.RefreshComplete();
				if (progressDialog.isShowing() && !isFinishing()) {
					progressDialog.cancel();
				}
			}
		};
		return refreshAppealListCallback;
	}

	/**
	 * Replaces the list with the first page, marks each id false in allState, builds a new adapter
	 * and sets it on the ListView, then decides between the empty hint and the footer.
	 */
	public void onRefreshSuccess(ResponseGetAppeal responseGetAppeal) {
		allContentGetAppeals.clear();
		allContentGetAppeals.addAll(responseGetAppeal.info);
		for (int i = 0; i < allContentGetAppeals.size(); i++) {
			allState.put(allContentGetAppeals.get(i).id, false);
		}
		HashMap<String, Integer[]> modelIds = new HashMap<String, Integer[]>();
		// Tells CommonAdapter which item layout and root view id to use for beans of class
		// ContentGetAppeal.
		Integer[] modelIdItems = {R.layout.item_appeal_list, R.id.item_appeal_list};
		modelIds.put(ContentGetAppeal.class.getName(), modelIdItems);
		adapter = new CommonAdapter(allContentGetAppeals, getLayoutInflater(), modelIds) {
			@Override
			public void initView(Holder holder, Object bean, int position) {
				// Reads the row from the shared list by position rather than from the bean
				// argument.
				ContentGetAppeal contentGetAppeal = allContentGetAppeals.get(position);
				holder.setText(R.id.tv_appeal_location_name, contentGetAppeal.name);
				// When the name is empty, a type-based label is used instead: OTHER and COMPLAINT
				// each get their own label, and every other type gets the many-tasks label.
				if (contentGetAppeal.name.equals("")) {
					if (contentGetAppeal.type.equals("OTHER"))
						holder.setText(R.id.tv_appeal_location_name, getResources().getString(R.string.appeal_others));
					else if (contentGetAppeal.type.equals("COMPLAINT"))
						holder.setText(R.id.tv_appeal_location_name, getResources().getString(R.string.user_complaint));
					else
						holder.setText(R.id.tv_appeal_location_name, getResources().getString(R.string.appeal_many_task));
				}
				holder.setText(R.id.tv_appeal_time, contentGetAppeal.time);
				holder.setText(R.id.tv_appeal_reason, getResources().getString(R.string.appeal_reason) + contentGetAppeal.reason);
				// Status 1 shows as reviewed with a green badge; any other status value shows as
				// pending with a blue badge.
				if (contentGetAppeal.status == 1) {
					holder.setText(R.id.tv_state_appeal, "已审核");
					// View.setBackground exists only from API 16, so older devices keep the badge
					// background set in the layout.
					if (Build.VERSION.SDK_INT >= 16)
						holder.getView(R.id.tv_state_appeal).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_green));
				} else {
					holder.setText(R.id.tv_state_appeal, "待审核");
					if (Build.VERSION.SDK_INT >= 16)
						holder.getView(R.id.tv_state_appeal).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_blue));

				}
				// The remark and its separator line are shown or hidden together, and only when
				// the remark is non-null and non-empty; both branches set visibility, so the row
				// always matches the current item.
				holder.setVisible(R.id.tv_appeal_reason, View.VISIBLE);
				if (contentGetAppeal.remark != null
						&& !contentGetAppeal.remark.equals("")) {
					holder.setText(R.id.tv_appeal_remark, getResources().getString(R.string.appeal_mark) + contentGetAppeal.remark);
					holder.setVisible(R.id.tv_appeal_remark, View.VISIBLE);
					holder.setVisible(R.id.tv_line, View.VISIBLE);
				} else {
					holder.setVisible(R.id.tv_appeal_remark, View.GONE);
					holder.setVisible(R.id.tv_line, View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// An empty first page shows the no-appeal hint instead of a footer.
		if (allContentGetAppeals.size() == 0) {
			tvHint.setText(R.string.appeal_not_exsit);
			linearLayoutHint.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.VISIBLE);
		} else {
			linearLayoutHint.setVisibility(View.GONE);
			// Footer only when the page is exactly full: 20 items show it, 7 items hide it.
			if (allContentGetAppeals.size() == PAGE_SIZE) {
				pullEffectView.setShowFooter();
			} else {
				pullEffectView.setHideFooter();
			}
		}
	}

	/**
	 * 从服务器加载申诉列表
	 */
	public void loadMoreAppealList() {
		// Sends the pageIndex that onMore has just incremented.
		MainRequestManager.getAppealList(ConApplication.getUserInfo(), pageIndex, PAGE_SIZE, getLoadMoreAppealListCallback());
	}

	private RequestCallBack<ResponseGetAppeal> loadMoreAppealListCallback;

	private RequestCallBack<ResponseGetAppeal> getLoadMoreAppealListCallback() {
		if (loadMoreAppealListCallback != null)
			return loadMoreAppealListCallback;

		loadMoreAppealListCallback = new RequestCallBack<ResponseGetAppeal>() {

			@Override
			public void successCallBack(ResponseGetAppeal result) {
				pullEffectView.notifyDidMore();
				// Unlike refresh, this path checks that info is non-null before appending.
				if ("E0".equals(result.code)
						&& (result.info != null)) {
					allContentGetAppeals.addAll(result.info);
					int length = result.info.size();
					for (int i = 0; i < length; i++) {
						allState.put(result.info.get(i).id, false);
					}
					// For example, page 3 returning 20 items keeps the footer, while 5 items hide
					// it and end further pulls.
					if (length == PAGE_SIZE) {
						pullEffectView.setShowFooter();
					} else {
						pullEffectView.setHideFooter();
					}
					// Notifies the adapter built by the last refresh; the new rows are already in
					// the list it reads.
					adapter.notifyDataSetChanged();
				} else {
					// An error code or missing data leaves the list unchanged.
					CommonToast.showShortToast("服务器返回数据错误");
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				// Ends the load-more state so the footer can be pulled again.
				pullEffectView.notifyDidMore();
				CommonToast.showShortToast(error.msg);
			}
		};
		return loadMoreAppealListCallback;
	}


	/**
	 * 返回按钮
	 *
	 * @param view
	 */
	public void back(View view) {

		finish();
	}

}
