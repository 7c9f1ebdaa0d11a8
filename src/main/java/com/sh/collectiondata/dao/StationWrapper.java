/*
 * Claims a bus-stop collection task from the server, stores it with its boarding lines and opens
 * the task info screen, and also checks whether a stored stop task is complete enough to save.
 * lockStation sends the request behind a blocking dialog; a Normal reply moves the database writes
 * to a shared pool, which posts the result to a main-thread handler. saveStation reads stop boards
 * and photos from the database and posts a failure message at the first problem it finds.
 */
package com.sh.collectiondata.dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.ParserCode;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseLock;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.utils.StationPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StationWrapper {
	private final int LOCK_STATION_SUCCESS = 1111;
	private final int LOCK_STATION_FAIL = 1112;

	private final int SAVE_STATION_FAIL = 1113;// 站点保存失败
	private final int SAVE_STATION_NOT_COMPLETE = 1113;// 站点保存信息不完整
	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Main-looper handler receiving results from the pool thread and from saveStation, whatever
	 * thread that runs on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOCK_STATION_SUCCESS:

				StopTask stopTask = (StopTask) msg.obj;

				// Before navigating, the task's photo flag is set, positioning starts and the task
				// is recorded as current in preferences.
				StationPrefUtils.setStationTaskIsNotFirstPhoto(
						ConApplication.getContext(),
						ConApplication.getUserInfo(), stopTask.taskStationId,
						true);
				MLocationManager mLocationManager = MLocationManager
						.getInstance(ConApplication.getContext());
				mLocationManager.startPositioning(false, false);

				// 设置当前正在操作的任务
				StationPrefUtils.putCurrentTask(ConApplication.getContext(),
						stopTask);

				// 跳转界面

				Intent intent = new Intent(activity,
						StopTaskInfoActivityNew.class);// 跳转到任务信息界面
				// The next screen gets the task and its line list in one busStationData extra,
				// with activityCode 0.
				GrabBusStationOrSubwayData bundleData = new GrabBusStationOrSubwayData();
				bundleData.list = stopTask.lineList;
				bundleData.stopTask = stopTask;
				bundleData.activityCode = 0;
				intent.putExtra("busStationData", bundleData);
				activity.startActivity(intent);

				break;

			case LOCK_STATION_FAIL:
				CommonToast.showShortToast("开始做任务失败");
				break;
			// SAVE_STATION_NOT_COMPLETE shares this value
			case SAVE_STATION_FAIL:
				CommonToast.showShortToast("保存失败");
				break;
			}
		};
	};

	public StationWrapper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 判断站点信息是否完整
	 */
	public void saveStation(StopTask stopTask) {
		List<StopBoard> lines = null;
		lines = DBManager.queryStopBoard(stopTask.id);

		// A null board list posts SAVE_STATION_FAIL; when every board passes, no message is posted
		// at all.
		if (lines != null) {

			List<StopBoard> unCollectedLines = new ArrayList<StopBoard>();

			for (StopBoard line : lines) {

				// Only boards with isCollect 0 are checked, and each must have boardStatus 1.
				if (line.isCollect == 0) {
					if (line.boardStatus != 1) {
						handler.sendEmptyMessage(SAVE_STATION_FAIL);
						return;
					}

					// Boards of lineType 2 need only a non-empty remark and skip the photo check.
					if (line.lineType == 2) {
						if (TextUtils.isEmpty(line.remark)) {

							handler.sendEmptyMessage(SAVE_STATION_FAIL);

							return;

						} else {
							continue;
						}
					}

					List<StationPhoto> positions = DBManager
							.queryStopPhotoByStopBoardId(line.id);

					// Other boards need at least one photo with y above 15; e.g. photos at y 10
					// and 20 pass, a lone photo at y 12 does not.
					if (positions == null || positions.size() == 0) {
						handler.sendEmptyMessage(SAVE_STATION_NOT_COMPLETE);
						return;
					}

					boolean isPicOk = false;

					for (StationPhoto position : positions) {
						if (position.y > 15) {
							isPicOk = true;
							break;
						}
					}

					if (!isPicOk) {
						handler.sendEmptyMessage(SAVE_STATION_NOT_COMPLETE);
						return;
					}
				}
			}
		} else {
			handler.sendEmptyMessage(SAVE_STATION_FAIL);
		}

	}

	public void lockStation(final StopTask stopTask) {

		showProgressDialog("正在抢任务，请稍等...");

		Map<String, String> params = CommonReqParams.getBaseParams();

		params.put("taskStationId", stopTask.taskStationId + "");

		StationRequestManager.lockTask(params,
				new RequestCallBack<ResponseLock>() {

					@Override
					public void successCallBack(ResponseLock response) {
						AlertType alertType = ParserCode
								.parserCode(response.code);
						// Only a code that ParserCode maps to AlertType.Normal counts as a claim;
						// other codes toast the server message.
						if (alertType == AlertType.Normal) {

							if (response.data != null) {

								// This local shadows the parameter, so everything below works on
								// the server's copy of the task.
								final StopTask stopTask = response.data.taskInfo;

								// A missing data or taskInfo still closes the dialog but posts no
								// message.
								if (stopTask != null) {

									ExecutorsWork.pool.submit(new Runnable() {

										@Override
										public void run() {

											Message msg = Message.obtain();
											// 数据库中添加任务
											stopTask.userName = ConApplication
													.getUserInfo()
													.getUserName();
											// Inserted before the boards, which then take
											// stopTask.id as their stopTaskId.
											DBManager.insertStopTask(stopTask);
											// 数据库中添加出车线路
											if (stopTask.lineList != null) {
												List<StopBoard> stopBoards = stopTask.lineList;
												for (StopBoard stopBoard : stopBoards) {
													stopBoard.stopTaskId = stopTask.id;
													// Every board is stored with lineType 0, whatever
													// the server sent.
													stopBoard.lineType = 0;
												}
												// 保存stop board到stopTask底下
												if (!DBManager
														.insertStopBoardList(stopBoards)) {
													// 保存失败时将任务状态置为7
													if (stopTask.myId > 0) {
														stopTask.taskStatus = 7;
														DBManager
																.updateStopTask(stopTask);
													}

													// 1112 is LOCK_STATION_FAIL, so the handler shows
													// the start-failure toast.
													msg.what = 1112;
													handler.sendMessage(msg);
													return;
												}
											}

											msg.what = LOCK_STATION_SUCCESS;
											msg.obj = stopTask;
											handler.sendMessage(msg);
										}
									});
								}

							}
						} else {
							CommonToast.showShortToast(response.message);
						}

						// The dialog closes on any reply, before the background save finishes.
						if (!activity.isFinishing()) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}

					@Override
					public void failedCallBack(ResponseError error) {
						if (!activity.isFinishing()) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						CommonToast.showShortToast(error.msg);
					}
				});
	}

	private void showProgressDialog(String message) {

		// One dialog per wrapper: created once, later calls only replace its message, and it is
		// shown only while the activity is alive.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
		} else {
			synchronized (progressDialog) {
				progressDialog.setMessage(message);
				progressDialog.notify();
			}
		}

		if (!activity.isFinishing()) {
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}

}
