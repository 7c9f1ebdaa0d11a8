/*
 * Shows the stop tasks of the current task package and lets the user either grab the package from
 * the server or submit it once accepted. An id above zero means the package is accepted and held
 * in the local database. onResume reads the package from preferences, and initData may replace it
 * with the database copy on a pool thread. Background work posts UPDATE_UI or ROB_FAILDED to the
 * handler, which restores the loading views and refreshes the list. activity_code decides where
 * back navigation leads.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.adapter.StationTaskSubAdapter;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseLock;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务详情
 * 
 */
public class StationTaskSubActivity extends NewBaseActivity {

	private SwipeToLoadLayout mSwipeToLoadLayout;
	private ListView mListView;
	private ImageView iv_back, iv_look_map;
	private Button btn_handle;
	private LinearLayout ll_loading;
	private TextView tv_name;
	private StationTaskSubAdapter adapter;
	/**
	 * Backing list of the adapter; updateListView refills it in place so the one adapter instance
	 * stays bound to it.
	 */
	private List<StopTask> subList = new ArrayList<StopTask>();
	/**
	 * Set in onResume and replaced by the database load or the lock response; every click and
	 * handler branch reads it, so it is assumed non-null after resume.
	 */
	private StopTask taskPkg;
	/*
	 * 0: 接单进入；1消息通知进入
	 */
	private int activity_code; 
	private final int UPDATE_UI = 0;
	private final int ROB_FAILDED = 1;

	private View view_dark;
	/**
	 * ROB_FAILDED has no break: it shows the dark overlay and then falls into the UPDATE_UI steps,
	 * so both messages restore the views and refresh the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ROB_FAILDED:// 操作失败：添加任务包失败
				view_dark.setVisibility(View.VISIBLE);
			case UPDATE_UI:
				// The button reads "提交" only for an accepted package; otherwise it keeps its
				// layout text.
				if (taskPkg.id > 0) {
					btn_handle.setText("提交");
				}
				closeRobTaskDialog();
				updateListView();
				break;
			default:
				break;
			}
		}

	};

	private Dialog noWifiDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_sub);
		// A saved value wins; the intent extra is read only when the saved value is 0 or there is
		// no saved state.
		if (savedInstanceState != null) {
			activity_code = savedInstanceState.getInt("activity_code", 0);
		}
		if (activity_code == 0) {
			activity_code = getIntent().getIntExtra("activity_code", 0);
		}
		mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout_sub);
		mListView = (ListView) findViewById(R.id.swipe_target);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_look_map = (ImageView) findViewById(R.id.iv_look_map);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		btn_handle = (Button) findViewById(R.id.btn_handle);
		tv_name = (TextView) findViewById(R.id.tv_name);
		view_dark = findViewById(R.id.view_dark);
		// Both swipe gestures are off, so the layout only frames the list.
		mSwipeToLoadLayout.setLoadMoreEnabled(false);
		mSwipeToLoadLayout.setRefreshEnabled(false);
		iv_back.setOnClickListener(this);
		iv_look_map.setOnClickListener(this);
		btn_handle.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so changes stored by screens opened from here show up on
		// return.
		taskPkg = StationPrefUtils.getCurrentPkgTask(ConApplication.context);
		tv_name.setText("" + taskPkg.pkgName);
		initData();
	}

	private void initData() {
		if (taskPkg.id > 0) {// 已接单
			ExecutorsWork.pool.execute(new Runnable() {
				@Override
				public void run() {
					// Swaps in the database copy only if the package exists and has at least one
					// child; UPDATE_UI is sent in every case so the views are restored.
					StopTask temp = DBManager.queryTaskPkgById(taskPkg.id);
					if (temp != null) {
						ArrayList<StopTask> sonList = DBManager.queryStopTaskByPkgId(taskPkg.id);
						if (sonList.size() > 0) {
							temp.subList = sonList;
							taskPkg = temp;
						}
					}
					handler.sendEmptyMessage(UPDATE_UI);
				}
			});
		} else {// 没接单
			// A package not yet accepted is shown straight from the preference copy, on the UI
			// thread.
			updateListView();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.iv_back) {
			// Opened from a notification (code 1): go to the task list instead of a previous
			// screen.
			if (activity_code == 1) {
				intent = new Intent(this, TaskListActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				finish();
			}
		} else if (v.getId() == R.id.btn_handle) {
			if (taskPkg.id > 0) {// 已接单的要去提交
				// Children with taskStatus below 1 count as unfinished; statuses 0, 1, 2 give a
				// count of 1, and submission is refused.
				int unSubmintCount = 0;
				for (StopTask st : taskPkg.subList) {
					if (st.taskStatus < 1) {
						unSubmintCount++;
					}
				}
				if (unSubmintCount > 0) {
					CommonToast.showShortToast("您的任务包中还有" + unSubmintCount + "个任务未完成");
					return;
				}
				String type = PublicUtil.checkNetworkInfo(ConApplication.context);
				// A non-empty network type not ending in "1" asks for confirmation first; an empty
				// or "1"-ending type uploads at once.
				if (!TextUtils.isEmpty(type) && !type.endsWith("1")) {
					showNoWifiDialog();
				} else {
					uploadTasks();
				}
			} else {// 没接单的要去抢占
				lockTask();
			}
		} else if (v.getId() == R.id.rl_content) {
			// Rows carry their StopTask as the view tag; a missing task or one with myId <= 0 is
			// ignored.
			StopTask task = (StopTask) v.getTag();
			if (task == null || task.myId <= 0) {
				return;
			}
			// Stored as the current task before the detail screen starts.
			StationPrefUtils.putCurrentTask(ConApplication.context, task);
			// collType 1 or 2 opens TaskInvaidActivity1; any other type opens
			// StopTaskInfoActivityNew when stopTaskVersion is 0, else PointTaskInfoActivity.
			if (task.collType == 1 || task.collType == 2) {
				intent = new Intent(this, TaskInvaidActivity1.class);
			} else {
				if(task.stopTaskVersion==0){
					intent = new Intent(this, StopTaskInfoActivityNew.class);
				}else{
					intent = new Intent(this, PointTaskInfoActivity.class);
				}
			}
			intent.putExtra("taskId", task.taskStationId);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (v.getId() == R.id.iv_look_map) {
			intent = new Intent(this, LookTaskMapActivity.class);
			// The map screen gets the whole package through preferences and code 2 through the
			// intent.
			StationPrefUtils.putCurrentTask(ConApplication.context, taskPkg);
			intent.putExtra("activity_code", 2);
			startActivity(intent);
		}
	}

	private void saveTaskPkg2DB() {
		ExecutorsWork.pool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the package's grab and over times come from its first
				// child, and stay as they were if it has none.
				taskPkg.userName = ConApplication.getUserInfo().getUserName();
				if (taskPkg.subList != null && taskPkg.subList.size() > 0) {
					taskPkg.grabTime = taskPkg.subList.get(0).grabTime;
					taskPkg.overTime = taskPkg.subList.get(0).overTime;
				}
				// On success the package also becomes the current one in preferences, so the next
				// onResume loads this version.
				boolean isInster = DBManager.insertStopTaskPkg(taskPkg);
				if (isInster) {
					StationPrefUtils.putCurrentPkgTask(ConApplication.context, taskPkg);
					handler.sendEmptyMessage(UPDATE_UI);
				} else {
					handler.sendEmptyMessage(ROB_FAILDED);
				}
			}
		});
	}

	/**
	 * Despite the name no dialog is shown: the list and button are hidden behind the loading view
	 * until closeRobTaskDialog.
	 */
	private void showRobTaskDialog() {
		view_dark.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
		mSwipeToLoadLayout.setVisibility(View.INVISIBLE);
		btn_handle.setVisibility(View.INVISIBLE);
	}

	private void closeRobTaskDialog() {
		ll_loading.setVisibility(View.INVISIBLE);
		mSwipeToLoadLayout.setVisibility(View.VISIBLE);
		btn_handle.setVisibility(View.VISIBLE);
	}

	private void lockTask() {
		showRobTaskDialog();
		Map<String, String> params = CommonReqParams.getBaseParams();
		// The server is asked for the package's pId, flagged as a package with isPkg 1.
		params.put("taskStationId", taskPkg.pId + "");
		params.put("isPkg", "1");
		StationRequestManager.lockTask(params, new RequestCallBack<ResponseLock>() {
			@Override
			public void successCallBack(ResponseLock t) {
				// Only BS_CODE2000 counts as success; the loading view stays up until
				// saveTaskPkg2DB's message reaches the handler.
				if (t.code.equals("BS_CODE2000")) {
					CommonToast.showShortToast("抢占成功");
					t.data.taskInfo.stopTaskVersion=1;
					taskPkg = t.data.taskInfo;
					// The response's stationList becomes the children the list and submit check
					// read.
					taskPkg.subList = taskPkg.stationList;
					saveTaskPkg2DB();
				} else {
					view_dark.setVisibility(View.VISIBLE);
					closeRobTaskDialog();
					CommonToast.showShortToast(t.message);
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				CommonToast.showShortToast("抢占失败");
				view_dark.setVisibility(View.VISIBLE);
				closeRobTaskDialog();

			}
		});
	}

	private void updateListView() {
		subList.clear();
		// Requires taskPkg.subList to be non-null.
		subList.addAll(taskPkg.subList);
		double nX = ConApplication.getUserInfo().currentX;
		double nY = ConApplication.getUserInfo().currentY;

		// A latitude-like value above 15 is taken as a real fix; otherwise old distances are left
		// as they are.
		if (nY > 15) {// 有定位坐标时计算距离
			for (StopTask tv : subList) {
				tv.distance = PublicUtil.getDistance(tv.x, tv.y, nX, nY);
			}
		}

		if (adapter == null) {
			adapter = new StationTaskSubAdapter(this, subList);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void uploadTasks() {
		// Children below status 6 get a waiting message in memory only; the database change
		// follows in the background.
		for (StopTask t : taskPkg.subList) {
			if (t.taskStatus < 6) {
				t.uploadMessage = "等待提交";
			}
		}
		new AsyncTask<Void, Void, ArrayList<StopTask>>() {
			@Override
			protected ArrayList<StopTask> doInBackground(Void... params) {
				// The result is always null and onPostExecute does not use it.
				DBManager.updateSonTaskStatus(taskPkg.id, 2);
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<StopTask> result) {
				super.onPostExecute(result);
				// The upload service starts only after the status update has finished, then the
				// screen closes.
				startUpLoadService();
				CommonToast.showShortToast("任务已提交，提交进度请在待审核中查看");
				finish();
			}

		}.execute();

	}

	private void startUpLoadService() {
		Intent i = new Intent(StationTaskSubActivity.this, UpZipService.class);
		i.setAction("STATION_UP_LOAD");
		startService(i);
		updateListView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听手机返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The hardware back key mirrors iv_back: code 1 goes to the task list, other codes use
			// the default handling.
			if (activity_code == 1) {
				Intent intent = new Intent(this, TaskListActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showNoWifiDialog() {
		noWifiDialog = CustomDialog.createCustomDialog(this, "提交会耗费流量,建议使用wifi提交", new View.OnClickListener() {

			public void onClick(View v) {
				// The confirm button dismisses and uploads; the cancel button and cancel listener
				// only close the dialog, each skipped while the activity is finishing.
				if (!StationTaskSubActivity.this.isFinishing()) {
					noWifiDialog.dismiss();
				}
				uploadTasks();
			}
		}, "提交", new View.OnClickListener() {

			public void onClick(View v) {
				if (!StationTaskSubActivity.this.isFinishing()) {
					noWifiDialog.dismiss();
				}

			}
		}, "取消", false, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (!StationTaskSubActivity.this.isFinishing()) {
					noWifiDialog.cancel();
				}
			}
		});
		if (noWifiDialog != null && !StationTaskSubActivity.this.isFinishing()) {
			noWifiDialog.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Kept across recreation so back navigation still knows how the screen was opened.
		outState.putInt("activity_code", activity_code);
		super.onSaveInstanceState(outState);
	}
}
