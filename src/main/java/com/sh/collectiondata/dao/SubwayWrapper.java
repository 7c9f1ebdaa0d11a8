/*
 * Claims a subway collection task from the server and, on success, stores the task and its station
 * boards in the local database before opening the task detail screen. lockSubway shows a blocking
 * progress dialog and sends the lock request. On a normal response it hands the returned task to a
 * pool thread, which writes the task row first and then its board list. That thread reports back
 * through a main-looper Handler with one of two message codes, so the preference write and
 * activity start run on the UI thread. The progress dialog field is shared by showProgressDialog
 * and both request callbacks.
 */
package com.sh.collectiondata.dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.ParserCode;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseLock;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.ui.activity.task.SubwayTaskInfoActivity;
import com.sh.collectiondata.utils.StationPrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubwayWrapper {

	private ProgressDialog progressDialog;

	private Activity activity;

	public SubwayWrapper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Message codes sent from the database worker to handler; they only need to differ from each
	 * other inside this handler.
	 */
	private final int LOCK_SUBWAY_SUCCESS = 1113;
	private final int LOCK_SUBWAY_FAIL = 1114;
	// ---------------------------------领取地铁任务---------------------------------------------------------
	// 领取地铁任务
	public void lockSubway(StopTask stopTask) {
		showProgressDialog("正在抢任务，请稍等...");
		Map<String, String> params = CommonReqParams.getBaseParams();
		// The server identifies the task by its station id, sent as a string.
		params.put("taskStationId", stopTask.taskStationId + "");
		StationRequestManager.lockTask(params, new RequestCallBack<ResponseLock>() {

			@Override
			public void successCallBack(ResponseLock response) {
				// Only a code that ParserCode maps to Normal goes on; any other code shows the
				// server's message. A normal response with null data only closes the dialog.
				if (ParserCode.parserCode(response.code) == AlertType.Normal) {
					if (response.data != null) {
						final StopTask taskInfo = response.data.taskInfo;
						if (taskInfo != null) {
							// 将任务保存到数据库.
							// 先保存任务，再保存列表。
							ExecutorsWork.pool.submit(new Runnable() {

								@Override
								public void run() {

									Message message = Message.obtain();
									// The task is stamped with the current user's name before
									// insertion.
									taskInfo.userName = ConApplication.getUserInfo().getUserName();
									DBManager.insertStopTask(taskInfo);
									List<StopBoard> lineList = taskInfo.lineList;
									if (lineList != null) {
										for (StopBoard StopBoard : lineList) {
											// Each board is linked through taskInfo.id, read after
											// insertStopTask ran, and lineType is set to 0 for
											// every board from this path.
											StopBoard.stopTaskId = taskInfo.id;
											StopBoard.lineType = 0;
											// subwayInfoType picks the initial remark JSON: 1
											// gives direct_ground, property_all and empty location
											// and remark, 0 gives empty base_remark and
											// depart_remark, and any other value keeps the remark
											// as received.
											if (StopBoard.subwayInfoType == 1) {
												HashMap<String, String> map = new HashMap<>();
												map.put("direct", "direct_ground");
												map.put("property", "property_all");
												map.put("location", "");
												map.put("remark", "");
												StopBoard.remark = new Gson().toJson(map);
											} else if (StopBoard.subwayInfoType == 0) {
												HashMap<String, String> map = new HashMap<>();
												map.put("base_remark", "");
												map.put("depart_remark", "");
												StopBoard.remark = new Gson().toJson(map);
											}
										}
										boolean insertStopBoardList = DBManager.insertStopBoardList(lineList);
										if (!insertStopBoardList) {
											// If the boards fail to insert, the saved task gets
											// status 7, but only when myId is above zero, and the
											// fail message is sent instead of success.
											if (taskInfo.myId > 0) {
												taskInfo.taskStatus = 7; // 插入失败
												DBManager.updateStopTask(taskInfo);
											}
											message.what = LOCK_SUBWAY_FAIL;
											handler.sendMessage(message);
											return;
										}
									}
									// A null lineList skips board insertion and still counts as
									// success.
									message.what = LOCK_SUBWAY_SUCCESS;
									message.obj = taskInfo;
									handler.sendMessage(message);
								}
							});

						} else {
							CommonToast.showShortToast("开始做任务失败");
						}
					}
				} else {
					CommonToast.showShortToast(response.message);
				}
				// The dialog closes as soon as the response is handled, without waiting for the
				// queued database work; dismiss is skipped while the activity is finishing.
				if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				CommonToast.showShortToast(error.msg);
			}
		});

	}

	/**
	 * Bound to the main looper so both outcomes are handled on the UI thread, whichever pool
	 * thread sent them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOCK_SUBWAY_SUCCESS:
				// 将当前任务存进preference.
				StopTask taskInfo = (StopTask) msg.obj;
				// The task becomes the current task before the detail screen starts, and the same
				// task and its board list travel in the subwayData extra.
				StationPrefUtils.putCurrentTask(activity.getApplicationContext(), taskInfo);
				// 跳转到地铁任务详情页
				Intent intent = new Intent(activity, SubwayTaskInfoActivity.class);
				GrabBusStationOrSubwayData data = new GrabBusStationOrSubwayData();
				data.list = taskInfo.lineList;
				data.stopTask = taskInfo;
				intent.putExtra("subwayData", data);
				activity.startActivity(intent);

				break;
			case LOCK_SUBWAY_FAIL:
				CommonToast.showShortToast("开始做任务失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One dialog is reused per wrapper: a new one is non-cancelable, an existing one only gets the
	 * new message, and it is shown only if not already visible and the activity is not finishing.
	 */
	private void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(msg);
		} else {
			synchronized (progressDialog) {
				progressDialog.setMessage(msg);
				progressDialog.notify();
			}
		}
		if (!activity.isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
