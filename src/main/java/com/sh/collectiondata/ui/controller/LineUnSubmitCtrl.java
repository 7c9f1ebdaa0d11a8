/*
 * Drives the list of bus-line tasks waiting for upload. getLineSubmitData asks the server for
 * pending tasks, compareData merges them with tasks kept in the local database, and the result
 * fills list, which backs the adapter. Upload progress comes in through updateCurrentUpBusline and
 * is applied on handler, and a per-minute timer moves Const.serviceTime forward between fetches.
 * Pause/resume, selection, batch submit, batch delete and nearby-task lookups are driven from
 * onClick and the public methods. initAdapter has to run before any path that touches adapter
 * without a null check, such as setCheckBoxType or getLineSubmitData.
 */
package com.sh.collectiondata.ui.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.collection.newtrace.PointDao;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.CalMoney;
import com.sh.collection.busline.bean.Const;
import com.sh.collectiondata.adapter.LineSubmitAdapter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.NearTaskCount;
import com.sh.collectiondata.bean.ParserResponse;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.respcontent.ContentNearData;
import com.sh.collectiondata.bean.response.ReponseToBeSubmitTask;
import com.sh.collectiondata.bean.response.ResponseNearTaskCount;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.db.busline.BusLineDB;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.StationDBManager;
import com.sh.collectiondata.db.busline.StopKnowDB;
import com.sh.collectiondata.interfaces.PocketDataCallBack;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.ui.activity.task.BusFanLineErrorActivity;
import com.sh.collectiondata.ui.activity.task.BuslineDeleteActivity;
import com.sh.collectiondata.ui.activity.task.BuslineErrorActivity;
import com.sh.collectiondata.ui.activity.task.NearTaskActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.collectiondata.utils.BuslinePublicUtil;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The controller is handed to LineSubmitAdapter as its click listener, so onClick receives clicks
 * from item views, and each of those views carries its Busline in the view tag.
 */
public class LineUnSubmitCtrl implements OnClickListener{
	/**
	 * This is the same list object the adapter holds. It is cleared and refilled on each fetch,
	 * and it is changed from handler runnables and, in startUpLines, from a pool thread.
	 */
	private ArrayList<Busline> list;

	private TaskPocketActivity activity;
	private ListView mListView;
	private SwipeToLoadLayout mSwipeToLoadLayout;
	private LineSubmitAdapter adapter;

	private EnterpriseDTO user;

	private int checkBoxType;
	PocketDataCallBack pocketDataCallBack;
	private Dialog nearTaskDialog;

	/**
	 * While false, a fetch response is dropped and the refresh widgets are left alone, and the
	 * minute timer is stopped.
	 */
	private boolean is_show;
	/**
	 * Holds the server's un-audited count, and is raised by one locally each time a task reaches
	 * status 50, so tab 1 stays current without a refetch.
	 */
	private int unAuditCount;
	/**
	 * The tab-0 count used while no adapter exists, and the value count - 1 is built from when a
	 * task finishes.
	 */
	private int count;
	private LinearLayout lay_loading;

	/**
	 * The user is read once here. Every later request and database query for this controller uses
	 * that user's name.
	 */
	public LineUnSubmitCtrl(TaskPocketActivity activity,SwipeToLoadLayout mSwipeToLoadLayout,ListView mListView, PocketDataCallBack pocketDataCallBack,LinearLayout lay_loading) {
		this.activity = activity;
		this.mSwipeToLoadLayout = mSwipeToLoadLayout;
		this.mListView = mListView;
		this.pocketDataCallBack=pocketDataCallBack;
		this.lay_loading=lay_loading;
		this.lay_loading.setVisibility(View.GONE);
		user = ConApplication.getUserInfo();
		this.list = new ArrayList<>();
	}
	
	/**
	 * Kept as a field so both button listeners can cancel the dialog they belong to.
	 */
	Dialog continueDialog;
	
	/**
	 * Shown for a line at status 11. Both buttons call notifyAll on line, which wakes any thread
	 * waiting on that object, and they differ in the status they leave behind.
	 */
	private void showIsContinueSubmit(final BusLineTaskVO line){
		continueDialog=CustomDialog.createCustomDialog(activity, "当前上传的" + line.lineName + "任务首末站与下发不一致，是否继续提交", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity!=null && !activity.isFinishing()){
					continueDialog.cancel();
				}
				
				// The status is written inside the same monitor before notifyAll, so a thread
				// woken from line.wait() already sees status 1.
				synchronized (line) {
					line.task_status = 1;
					line.notifyAll();
				}
			}
		}, "继续", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity!=null && !activity.isFinishing()){
					continueDialog.cancel();
				}
				
				// Cancel resets the line to status 0 and records that in the database only while
				// the activity has an upload service. In either case the waiting thread is still
				// woken below.
				if(activity != null && activity.upService != null){
					line.task_status=0;
					BusLine1DBManager.INSTANCE.updateBusLineStatus(line.taskMyId, 0, "");
				}
				synchronized (line) {
					line.notifyAll();
				}
			}
		}, "取消", false, null);
		if(activity!=null && !activity.isFinishing()){
			continueDialog.show();
		}
	}

	/**
	 * Reports first whether there is anything to show, using count while there is no adapter yet.
	 * It then builds the adapter once, mapping the Busline class name to its item layout and root
	 * id, and wires pull-to-refresh.
	 */
	public void initAdapter() {
		if (this.pocketDataCallBack != null) {
			pocketDataCallBack.onRefreshFinnish((adapter == null ? count : adapter.getCount()) > 0);
		}
		
		if (adapter == null) {
			HashMap<String, Integer[]> map = new HashMap<String, Integer[]>();
			Integer[] taskResource = {R.layout.item_line_submit, R.id.item_line_submit};
			map.put(Busline.class.getName(), taskResource);
			adapter = new LineSubmitAdapter(this, list, activity.getLayoutInflater(), map);
		}

		mListView.setAdapter(adapter);
		mSwipeToLoadLayout.setRefreshEnabled(true);
		mSwipeToLoadLayout.setLoadMoreEnabled(false);
		mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getLineSubmitData();
			}
		});
		
		// A fetch starts here only when the list is empty, so returning to a filled tab does not
		// reload it. Later reloads come from pull-to-refresh or onResume.
		if(list.size() == 0) {
			lay_loading.setVisibility(View.VISIBLE);
			getLineSubmitData();
		}
	}

	/**
	 * Tab 0 shows the adapter's count, or count when the adapter has not been built yet.
	 */
	public void setCount() {
		activity.setTabText(0, adapter == null ? count : adapter.getCount());  
	}
	
	private Timer timer;
	private TimerTask timerTask;
	
	public boolean getIs_show() {
		return is_show;
	}

	/**
	 * Turning on starts a new Timer. Turning off cancels both the task and the timer and drops the
	 * timer reference. A cancelled java.util.Timer cannot schedule again, so the next call with
	 * true has to create a fresh one.
	 */
	public void setIs_show(boolean is_show) {
		this.is_show = is_show;
		if(is_show) {
			startTimer();
		} else {
			if(timerTask != null)
				timerTask.cancel();
			
			if(timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
	}
	
	/**
	 * Needs initAdapter to have run, because adapter is used without a null check.
	 */
	public void setCheckBoxType(int checkBoxType) {
		this.checkBoxType = checkBoxType;
		adapter.setCheckBoxType(checkBoxType);
	}
	
	/**
	 * The task first runs at delay 0 and then every 60 s. Each run adds 60000 ms to
	 * Const.serviceTime on the UI thread and redraws. For example, three runs after a fetch set
	 * serviceTime to S, it reads S + 180000. The onClick expiry check (overtime < serviceTime)
	 * compares against this moving value.
	 */
	private void startTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if(adapter != null) {
						Log.i("liuji", "LineSubmitCtrl --> run--> ");
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Const.serviceTime += 60 * 1000;
								adapter.notifyDataSetChanged();
							}
						});
				}
			}
		};
		timer.schedule(timerTask, 0, 60 * 1000);
	}
	
	/**
	 * Volatile because updateCurrentUpBusline polls it from a thread other than the one where the
	 * callbacks clear it.
	 */
	private volatile boolean isRequesting;
	
	/**
	 * Empties the list and redraws before the request. The page stays blank until the response
	 * refills it. isRequesting is raised here and cleared in the success and failure callbacks.
	 */
	private void getLineSubmitData(){
		list.clear();
		isRequesting = true;
		adapter.notifyDataSetChanged();
		Map<String, String> params=CommonReqParams.getBaseParams();
		params.put("userName", user.getUserName());
		
		long currentTimeMillis = System.currentTimeMillis();
		
		BuslineRequestManager.toBeSubmitTask(params, new RequestCallBack<ReponseToBeSubmitTask>() {

			@Override
			public void successCallBack(ReponseToBeSubmitTask t) {
				lay_loading.setVisibility(View.GONE);
				// When the tab is hidden the response is dropped. The list stays empty after the
				// clear above until the next fetch.
				if(!is_show) {
					isRequesting = false;
					return;
				}
				
				mSwipeToLoadLayout.setRefreshing(false);
				mSwipeToLoadLayout.setLoadingMore(false);
				// The parser returns 0 for a usable response. Any other value only shows the
				// server message, and the list is left empty.
				int praserToBeSubmitTask=ParserResponse.praserToBeSubmitTask(t);
				if(praserToBeSubmitTask==0){
					ContentNearData data = t.getData();
					
					if(data!=null){
						// Tabs 1 and 2 get their counts straight from the server. Tab 0 is set
						// from the merged list below.
						unAuditCount = data.getUnAuditCount();
						activity.setTabText(1, unAuditCount);
						activity.setTabText(2, data.getAuditedCount());
						
						// The server clock replaces the locally advanced value, and the timer then
						// continues from it.
						Const.serviceTime = data.getSystemTime();
						ArrayList<Busline> newList = compareData(data);
						
						// Uploads are started only when the merged list has entries, and only if
						// one of them is at status 1.
						if(newList.size() > 0) {
							list.addAll(newList);
							adapter.notifyDataSetChanged();
							checkAndStartUpData();
						}
						
						// count follows the list size, so setCount has a value even without an
						// adapter.
						count = list.size();
						
						setCount();
						isRequesting = false;
					}else{
						isRequesting = false;
						CommonToast.showShortToast(t.message);
					}
				} else {
					isRequesting = false;
					CommonToast.showShortToast(t.message);
				}
				
				setCount();
				
				if (pocketDataCallBack != null) {
					pocketDataCallBack.onRefreshFinnish(list.size() > 0 || (adapter == null ? count : adapter.getCount()) > 0);
				}
			}
			@Override
			public void failedCallBack(ResponseError error) {
				// The flag is cleared before the is_show check, so a polling
				// updateCurrentUpBusline stops waiting even when the tab is hidden.
				lay_loading.setVisibility(View.GONE);
				isRequesting = false;
				if(!is_show)
					return;
				
				mSwipeToLoadLayout.setRefreshing(false);
				mSwipeToLoadLayout.setLoadingMore(false);
				if (pocketDataCallBack != null) {
					pocketDataCallBack.onRefreshFinnish((adapter == null ? count : adapter.getCount()) > 0);
				}

				CommonToast.showShortToast(error.msg);
			}
		});
	}
	
	/**
	 * The first line at status 1 binds the activity to UpZipService with flags 0, so the bind
	 * itself does not create the service. It then starts the service with the upload action. The
	 * break means one request is sent no matter how many lines are pending.
	 */
	private void checkAndStartUpData() {
		if(list != null) {
			for(Busline obj : list) {
				if(obj.task_status == 1) {
					Intent intent=new Intent(activity,UpZipService.class);
					intent.setAction("BUSLINE_UP_LOAD");
					activity.bindService(intent, activity.conn, 0);
					activity.startService(intent);
					break;
				}
			}
		}
	}

	/**
	 * success, failed, lineids and myids build up across the asynchronous delete callbacks of one
	 * batch, and toUnLockCommentPage resets them when the batch completes.
	 */
	private int success = 0;
	private int failed = 0;
	private String lineids = "";
	private String myids ="";
	
	private ArrayList<Busline> parseJson(ContentNearData contentNearData){
		ArrayList<Busline> localBuslines=DBManager.getInstance(ConApplication.context).queryBuslineByName(user.getUserName(), 1, 1000);
		ArrayList<Busline> remoteBuslines = null;
		ArrayList<String> ids=new ArrayList<>();
		ArrayList<Busline> inableLines=new ArrayList<>();
		
		if(contentNearData != null)
			remoteBuslines = contentNearData.getList();
		
		// 服务器有数据
		if (remoteBuslines != null && remoteBuslines.size() > 0) {
			// 本地有未处理任务
			if (localBuslines != null) {
				if (!user.isBusFans()) {
					int size = localBuslines.size();
					for (int i = 0; i < size; i++) {
						Busline busline = localBuslines.get(i);
						if (busline.task_type == 7) {
							// 删除
							DBManager.getInstance(activity).deleteBusline(busline);
							localBuslines.remove(i);
							size--;
							i--;
						}
					}
				}
				// 需要提交的线路
				for (Busline busline : localBuslines) {
					boolean isExist = false;// 本地库中的任务在服务器和本地都存在                    
					
					for (Busline marketBuslineEntity : remoteBuslines) {
						if (busline.buslineId.equals(marketBuslineEntity.buslineId) && busline.myId.equals(marketBuslineEntity.myId)) {
							busline.overtime=marketBuslineEntity.overtime;
							busline.buslineType=marketBuslineEntity.buslineType;
							if(!TextUtils.isEmpty(marketBuslineEntity.dispatchReason))
							   busline.dispatchReason=marketBuslineEntity.dispatchReason;
							busline.orgStopNum=marketBuslineEntity.orgStopNum;
							busline.orgTotalMileage=marketBuslineEntity.orgTotalMileage;
							busline.predictPrice=CalMoney.getRealMoney(marketBuslineEntity,System.currentTimeMillis());
							
							marketBuslineEntity.task_status=busline.task_status;
							marketBuslineEntity.task_type=busline.task_type;
							marketBuslineEntity.id=busline.id;
							marketBuslineEntity.username=busline.username;
							if(busline.task_type==0 || busline.task_type==4){
								DBManager.getInstance(ConApplication.context).getTotalFromSection(busline);
								marketBuslineEntity.totalStopNum=busline.totalStopNum;
								marketBuslineEntity.totalMileage=LocationUtils.getInstance().getColMileage(CollectionDataPublicUtil.
										getBuslineTaskPath(busline)+File.separator);
							}
							// 该任务在服务器中和本地都存在
							isExist = true;
						}
					}
					
					// 该任务本地存在 服务器不存在
					if (!isExist) {
						ids.add(busline.id);
						busline.overtime=-1;
						inableLines.add(busline);
					}
				}                    
				// 更新本地库中的进行中的任务在服务器
				BusLineDB db=new BusLineDB();
				db.updateBuslineOverTimeAndIsWhole(localBuslines);
				// 更新本地库中的已无效任务在服务器 
				db.updateBuslineListInable(ids);
				
				// 服务器任务
				List<Busline> insertBuslines = new ArrayList<>();
				for (Busline remoteBusline : remoteBuslines) {
					// 更新开始结束时间
					if(TextUtils.isEmpty(remoteBusline.startStopTime) || remoteBusline.startStopTime.equals("null"))
						remoteBusline.startStopTime="null";
					else{
						if(remoteBusline.startStopTime.length()==4)
							remoteBusline.startStopTime=new StringBuffer(remoteBusline.startStopTime).insert(2, ":").toString();
					}
					
					if(TextUtils.isEmpty(remoteBusline.endStopTime) || remoteBusline.endStopTime.equals("null"))
						remoteBusline.endStopTime="null";
					else{
						if(remoteBusline.endStopTime.length()==4)
							remoteBusline.endStopTime=new StringBuffer(remoteBusline.endStopTime).insert(2, ":").toString();
					}
					// 本地库中的任务在服务器和本地都存在 已经操作过的
					boolean isInterse = false;
					for (Busline busline : localBuslines) {
						if (remoteBusline.buslineId.equals(busline.buslineId) && remoteBusline.myId.equals(busline.myId)) {
							isInterse = true;
							
						}
					}
					
					// 本地没有
					if (!isInterse) {
						remoteBusline.locus_filepath = BuslinePublicUtil.getTracePath(remoteBusline, user);
						remoteBusline.img_path = BuslinePublicUtil.getImagePath(remoteBusline, user);
						remoteBusline.predictPrice=CalMoney.getRealMoney(remoteBusline, System.currentTimeMillis());
						insertBuslines.add(remoteBusline);
						
						List<Stop> stops=remoteBusline.stations;
						if(stops!=null && stops.size()>0){
							for (Stop stop : stops) {
								stop.myId=remoteBusline.myId;
								stop.buslineId=remoteBusline.buslineId;
							}
						}
						
						if(stops!=null && stops.size()>1){
							Stop stop2=stops.get(1);
							if(stop2!=null)
							remoteBusline.nextStopName=stop2.stopName;
						}
						
						//需要认识的站点类型
						StopKnowDB stopknow=new StopKnowDB();
						stopknow.addStopKnowList(stops);
					}
				}
				db.addBusLineList(user.getUserName(), insertBuslines);
			}
			// 合并服务器任务和本地任务库数据
			remoteBuslines.addAll(inableLines);
		}
		// 服务器没有数据
		else {
			// 所有本地任务处理
			if (localBuslines != null) {
				for (Busline marketBuslineEntity : localBuslines) {
					ids.add(marketBuslineEntity.id);
					inableLines.add(marketBuslineEntity);
				}
			}
			if(ids.size()>0)
				// 设为无效
			new BusLineDB().updateBuslineListInable(ids);
			
			if (remoteBuslines == null)
				remoteBuslines = new ArrayList<Busline>();
			
			// 合并
			remoteBuslines.addAll(inableLines);
		}
		return remoteBuslines; 
	}
	
	/**
	 * Builds a Busline for each local task of the user and copies local progress onto the server
	 * entry with the same myId. Local tasks with no server match are appended. For example, server
	 * [A, B] with local [B, C] gives [A, B carrying local counts and status, C]. The list returned
	 * is the server list object itself.
	 */
	private ArrayList<Busline> compareData(ContentNearData contentNearData){
		// 获取本地任务
		List<BusLineTaskVO> localTasks = BusLine1DBManager.INSTANCE.queryBusLineByUserName(user.getUserName());
		
		// A null server list is replaced so the addAll at the end has a target.
		if(contentNearData.getList() == null)
			contentNearData.setList(new ArrayList<Busline>());
		
		ArrayList<Busline> localBusNetInfo = new ArrayList<>();
		for (BusLineTaskVO taskVO : localTasks) {
			Busline busline = new Busline();
			busline.myId = taskVO.taskMyId;
			busline.buslineId = taskVO.taskLineId;
			busline.buslineName = taskVO.lineName;
			busline.task_status = taskVO.task_status;
			busline.failMess = taskVO.mess;
			busline.startStopName = taskVO.frontStation;
			busline.endStopName = taskVO.terminalStation;
			busline.orgTotalMileage = taskVO.length;
			// The station list is read from the database and stored back on the task before it is
			// counted.
			taskVO.stations = StationDBManager.INSTANCE.queryStationList(taskVO.taskMyId);
			for (BusLineTaskVO.BusLineTaskStationBO station : taskVO.stations) {
				// 统计站点数与已采集站点数
				if (station.currentType != 0) {
					busline.orgStopNum++;
					if (station.collectStatus == 2)
						busline.totalStopNum++;
				}
				// 终点站坐标
				if (station.currentType == 3) {
					busline.endX = station.x;
					busline.endY = station.y;
				}
			}
			// Collected mileage is read from the task's trace path for the current user.
			busline.totalMileage=PointDao.getColMileage(activity, CollectionDataPublicUtil.getTracePath(taskVO, ConApplication.getUserInfo()));
			localBusNetInfo.add(busline);
		}
		
		// Entries are matched on myId alone. buslineId is not compared here.
		for (Busline localBus : contentNearData.getList()) {
			for (Busline busline : localBusNetInfo) {
				if(busline.myId.equals(localBus.myId)) {
					localBus.totalStopNum = busline.totalStopNum;
					localBus.totalMileage = busline.totalMileage;
					localBus.task_status = busline.task_status;
					localBus.failMess = busline.failMess;
					// The element is removed from localBusNetInfo while it is being iterated, and
					// the break right after stops the loop before the iterator moves again, so no
					// ConcurrentModificationException is thrown.
					localBusNetInfo.remove(busline);
					break;
				}
			}
		}
		
		// What is left in localBusNetInfo are tasks found only locally, and they are listed after
		// the server tasks.
		contentNearData.getList().addAll(localBusNetInfo);
		return contentNearData.getList();
	}

	
	static final int UPDATA_CURRENT_UP_LOAD_LINE = 1;
	static final int UPDATA_CURRENT_LINE_STATUS = 2;
	static final int START_SUBMIT = 3;
	
	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that created this
	 * controller, so every case below and every post from updateCurrentUpBusline run on that
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATA_CURRENT_UP_LOAD_LINE:
				LogUtil.i("Test2", "即将刷新");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					LogUtil.i("Test2", "刷新失败 ");
				}
				
				BusLineTaskVO taskVO = (BusLineTaskVO) msg.obj;
				// Status 50 moves one task from tab 0 to tab 1. The entry was already taken out of
				// list before this message was sent.
				if(taskVO != null && taskVO.task_status == 50){
					activity.setTabText(0, adapter == null ? count - 1 : adapter.getCount());
					activity.setTabText(1, ++unAuditCount);
				}
				
				if(taskVO != null && taskVO.task_status == 11) {
					showIsContinueSubmit(taskVO);
				}
				
				break;

			// This message comes from updateLineStatus2DB after a pause/resume toggle. Clearing
			// isMotifyLineStatus lets updateCurrentUpBusline accept updates again, and the upload
			// service is restarted so it picks up the new status.
			case UPDATA_CURRENT_LINE_STATUS:
				Busline busline = (Busline) msg.obj;
				if(busline == null)
				{
					isMotifyLineStatus = false;
					return;
				}
				isMotifyLineStatus = false;
				activity.startUpDataService();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// Sent once startUpLines has marked the selected lines. The service starts only after
			// all database writes for the batch are done, and selection mode is then closed.
			case START_SUBMIT:
				if(activity != null) {
					activity.startUpDataService();
					activity.cancle(null);
				}
				break;

			default:
				break;
			}
		};
	};
	private boolean isMotifyLineStatus;

	/**
	 * Drops the update while a pause/resume toggle is pending. It then blocks the calling thread
	 * in 100 ms steps until any fetch finishes, so the update is not applied to a list that is
	 * being cleared and refilled.
	 */
	public void updateCurrentUpBusline(final BusLineTaskVO line) {
		if(list == null || line == null)
			return;
		if(isMotifyLineStatus)
			return;
		
		try {
			while(isRequesting)
				Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The service goes on changing line, so the fields read are copied now. At status 11 the
		// service waits on line itself until the dialog answers, so the dialog is given line.
		final BusLineTaskVO update = new BusLineTaskVO();
		update.taskMyId = line.taskMyId;
		update.taskLineId = line.taskLineId;
		update.lineName = line.lineName;
		update.percent = line.percent;
		update.task_status = line.task_status;
		update.mess = line.mess;
		 
		handler.post(new Runnable() {
			@Override
			public void run() {
				Busline remove = null;
				for (Busline busline : list) {
					// Only the first entry with a matching myId is updated. At status 50 its cache
					// row and task folder are deleted, and the entry is marked for removal.
					if(busline.myId.equals(update.taskMyId)){
						//任务完成
						if(update.task_status == 50){
							// 删除缓存数据库
							BusLine1DBManager.INSTANCE.deleteBusLine(update.taskMyId);
							BuslinePublicUtil.deleteFolder(new File(CollectionDataPublicUtil.getBuslineTaskPath(update)));
							remove = busline;
						}
						busline.percent = update.percent;
						busline.task_status = update.task_status;
						busline.failMess = update.mess;
						break;
					}
				}
				// The removal happens after the for-each loop, because removing inside it would
				// break the iteration.
				if(remove != null)
					list.remove(remove);

				HandlerUtils.sengMsgToHandler(handler, UPDATA_CURRENT_UP_LOAD_LINE, update.task_status == 11 ? line : update);
			}
		});
	}
	
	/**
	 * Counts the entries flagged isSelect, and returns 0 for an empty or null list.
	 */
	public int getSelecteds() {
		if(list == null || list.size() == 0)
			return 0;
		
		int count = 0;
		for(Busline busline : list) {
			if(busline.isSelect)
				count++;
		}
		
		return count;
	}
	
	private ArrayList<Busline> deleteList = new ArrayList<>();
	
	/**
	 * Copies the selected lines into deleteList before leaving selection mode. deleteList's size
	 * is the total toUnLockCommentPage waits for. Types in the listed set are unlocked on the
	 * server. Any other type counts as a failure at once, so a batch where every line is of
	 * another type finishes inside this loop.
	 */
	public void startDeleteLines() {
		if(list == null || activity == null)
			return;
		
		deleteList.clear();
		for(Busline line : list) {
			if(line.isSelect) {
				deleteList.add(line);
			}
		}
		
		activity.cancle(null);
		if(deleteList.size() == 0)
			return;
		
		activity.showLoadDialog("正在删除...");
		
		for(int i = 0; i < deleteList.size(); i++) {
			Busline busline = deleteList.get(i);
			if(busline.task_type == 0
					|| busline.task_type == 3
					|| busline.task_type == 2
					|| busline.task_type == 4
					|| busline.task_type == 6
					|| busline.task_type == 7
					|| busline.task_type == 8)
				deleteTaskResponse(busline.buslineId, PublicUtil.getImei(ConApplication.context), busline.myId, busline);
			else
				toUnLockCommentPage(false, busline);
		}
	}
	
	/**
	 * With nothing selected, this only leaves selection mode. Otherwise the status and database
	 * writes run on a pool thread, and START_SUBMIT is posted after every selected line has been
	 * written.
	 */
	public void startUpLines() {
		boolean isSelect = false;
		for(Busline line : list) {
			if(line.isSelect) {
				isSelect = true;
				break;
			}
		}
		
		if(!isSelect){
			setCheckBoxType(0);
			return;
		}
		
		ExecutorsWork.pool.execute(new Runnable() {
			
			@Override
			public void run() {
				for(Busline line : list) {
					if(line.isSelect) {
						line.task_status = 1;
						line.failMess = "提交中";
						BusLine1DBManager.INSTANCE.updateBusLineStatus(line.myId, line.task_status, line.failMess);
						line.isSelect = false;
					}
				}
				
				HandlerUtils.sengMsgToHandler(handler, START_SUBMIT);
			}
		});
	}

	/**
	 * Each clickable item view carries its Busline in the tag, and a tap with no tag is ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_start_pause) {
			Busline line = (Busline) v.getTag();
			if (line == null)
				return;
			
			ImageView imageView = (ImageView) v;
			// Status 1 pauses to 2, and any other status resumes to 1. isMotifyLineStatus makes
			// updateCurrentUpBusline drop service updates until handler case 2 clears it.
			if(line.task_status == 1) {
				isMotifyLineStatus = true;
				line.task_status = 2;
				line.failMess = "已暂停";
				imageView.setImageResource(R.drawable.start);
				updateLineStatus2DB(line);
			}else {
				isMotifyLineStatus = true;
				
				line.task_status = 1;
				line.failMess = "提交中";
				imageView.setImageResource(R.drawable.stop);
				updateLineStatus2DB(line);
			}
		} else if (v.getId() == R.id.rl_info) {
			Busline line = (Busline) v.getTag();
			if (line == null)
				return;

			// A line whose overtime is earlier than the moving service clock cannot be opened.
			if(line.overtime < Const.serviceTime)
				return;
			
			// Lines at status 1, 11 or 2 cannot be opened, and a toast explains why.
			if(line.task_status == 1 || line.task_status == 11 || line.task_status == 2) {
				CommonToast.showShortToast("提交中的任务不能查看");
				return;
			}
			
			// Taps on the row are ignored while selection checkboxes are shown.
			if(adapter.getCheckBoxType() != 0)
				return;

			Intent intent;
			// task_type 2 or 3 opens the error screen, 7 opens the fan error screen, and any other
			// type opens the normal line screen. Each is keyed by myId.
			if (line.task_type == 2 || line.task_type == 3)
				intent = new Intent(activity, BuslineErrorActivity.class);
			else{
				if(line.task_type==7)
					intent = new Intent(activity, BusFanLineErrorActivity.class);
				else
					intent = new Intent(activity, BusLineActivity.class);
			}

			intent.putExtra("myId", line.myId);
			activity.startActivity(intent);
		}else if(v.getId() == R.id.iv_select) {
			Busline busline = (Busline) v.getTag();
			if(busline == null)
				return;
			
			ImageView imageView = (ImageView) v;
			// Flips the line's flag from the view's selected state and writes the result back to
			// the view, so the two stay in step.
			if (imageView.isSelected()) {
				busline.isSelect = false;
			} else {
				busline.isSelect = true;
			}
			imageView.setSelected(busline.isSelect);
		}else if(v.getId() == R.id.tv_near_task) {
			UmengUtil.onEvent(ConApplication.getContext(), "Busline_NearTask_Cell");
			
			Busline busline = (Busline) v.getTag();
			if(busline == null)
				return;
			
			// The lookup uses endX/endY. For entries built from local tasks, compareData sets
			// these from the station with currentType 3.
			queryNearTaskByXY(busline);
		}
	}
	
	/**
	 * The database write comes before the message, so handler case 2 restarts uploads with the new
	 * status already stored.
	 */
	private void updateLineStatus2DB(Busline busline) {
		BusLine1DBManager.INSTANCE.updateBusLineStatus(busline.myId, busline.task_status, busline.failMess);
		HandlerUtils.sengMsgToHandler(handler, UPDATA_CURRENT_LINE_STATUS, busline);	
	}

	/**
	 * Does nothing while a fetch is in flight. Otherwise it refetches, which first empties the
	 * list.
	 */
	public void onResume() {
		if (isRequesting)
			return;
		
		lay_loading.setVisibility(View.GONE);
		getLineSubmitData();
	}
	
	private void queryNearTaskByXY(final Busline busline) {
		activity.showLoadDialog("请稍等...");
		Map<String, String> requestParams=CommonReqParams.getBaseParams();
		requestParams.put("pointX", busline.endX+"");
		requestParams.put("pointY", busline.endY+"");
		MainRequestManager.queryTaskCountByXY(requestParams, new RequestCallBack<ResponseNearTaskCount>() {
			
			@Override
			public void successCallBack(ResponseNearTaskCount t) {
				activity.closeLoadDialog();
				
				// Only status "1" opens the count dialog. Any other status shows the server
				// message.
				if(t.status.equals("1")) {
					showNearTaskCountDialog(t.data, busline);
				} else
					CommonToast.showShortToast(t.message);
			}
			
			@Override
			public void failedCallBack(ResponseError error) {
				activity.closeLoadDialog();
				
				CommonToast.showShortToast(error.msg);
			}
		});
	}

	/**
	 * Skipped when the activity is finishing. The confirm button opens NearTaskActivity with the
	 * line's end coordinates.
	 */
	private void showNearTaskCountDialog(NearTaskCount data, final Busline busline) {
		if(activity==null || activity.isFinishing())
			return;
		
		nearTaskDialog = CustomDialog.createCustomDialog(activity, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!activity.isFinishing())
					nearTaskDialog.cancel();
				
				Intent intent=new Intent(activity, NearTaskActivity.class);
				intent.putExtra("x", busline.endX);
				intent.putExtra("y", busline.endY);
				activity.startActivity(intent);
			}
		}, null, data);
	}
	
	/**
	 * Recomputes count from the list, 0 when it is null or empty, then refreshes tab 0 and the
	 * has-data callback.
	 */
	public void clickBuslineBtn(){
		if(list!=null && list.size()>0)
			count = list.size();
		else
			count = 0;
		setCount();
		if (pocketDataCallBack != null) {
			pocketDataCallBack.onRefreshFinnish((adapter == null ? count : adapter.getCount()) > 0);
		}
	}
	
	// 删除任务
	private void deleteTaskResponse(String resultId, String phone, final String myId, final Busline busline) {
		 Map<String, String> parameters = CommonReqParams.getBaseParams();
	     parameters.put("userName", ConApplication.getUserInfo().getUserName());
	     parameters.put("lineId", resultId);//任务ID
	     parameters.put("deviceInfo", phone);//手机串号
	     parameters.put("myId", myId);
	     
	     BuslineRequestManager.busUnLockTask(parameters, new RequestCallBack<BaseResponse>() {
			
			@Override
			public void successCallBack(BaseResponse t) {
				// These four response codes count as a successful unlock, and the local row and
				// task folder are removed. Any other code, and any network failure, counts as a
				// failed delete.
				if (t.code.equals("BUS_LINE_ALERT0010") || t.code.equals("BUS_LINE_ERROR0023") || t.code.equals("BUS_LINE_ERROR0014") || t.code.equals("BUS_LINE_ERROR0022")){
					BusLine1DBManager.INSTANCE.deleteBusLine(myId);
					BuslinePublicUtil.deleteFolder(new File(CollectionDataPublicUtil.getBuslineTaskPath(busline)));
					toUnLockCommentPage(true, busline);
				}else{
					toUnLockCommentPage(false, busline);  
				}
			}
			@Override
			public void failedCallBack(ResponseError error) {
				toUnLockCommentPage(false, busline);
			}
		});
	}
	
	/**
	 * Synchronized because it collects results from separate callbacks. The first success is added
	 * with no leading comma, so ids 12 and 34 give "12,34". The batch ends when success + failed
	 * equals deleteList.size().
	 */
	private synchronized void toUnLockCommentPage(boolean isSuccess, final Busline busline) {
            if(isSuccess) {
            	if(success == 0) {
            		lineids = lineids + busline.buslineId;
            		myids = myids + busline.myId;
            	} else {
            		lineids = lineids + "," + busline.buslineId;
            		myids = myids + "," + busline.myId;
            	}
            	success++;
            } else {
            	failed++;
            }
            
            if((success + failed) == deleteList.size()) {
            	activity.closeLoadDialog();
            	if(success > 0)
            		CommonToast.showShortToast("成功" + success + "条，失败" + failed + "条");
            	else
            		CommonToast.showShortToast("任务删除失败");
            	
        		success = 0;
    			failed = 0;
    			
    			// 清空本批次的id，避免累计到下一次删除
    			String deletedLineIds = lineids;
    			String deletedMyIds = myids;
    			lineids = "";
    			myids = "";
    			
            	// For bus-fan users the batch ends with a refetch. Other users are taken to the
            	// unlock comment page, which gets the successful ids.
            	if(ConApplication.getUserInfo().isBusFans()) {
            		onResume();
            		return;
            	}
            	
            	// Built from the ids saved before the reset above, so this URL lists only the
            	// current batch. A batch with no successes still opens the page, with both id
            	// lists empty.
            	final String url = Urls.line.UNLOCK_COMMENT_H5 + "lineId=" + deletedLineIds + "&myId=" + deletedMyIds;
                // The screen is opened 300 ms later through a new Handler bound to the calling
                // thread's Looper.
                new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent=new Intent(activity, BuslineDeleteActivity.class);
						intent.putExtra("h5url", url);
						activity.startActivity(intent);
					}
				}, 300);
                
            }
	}
}
