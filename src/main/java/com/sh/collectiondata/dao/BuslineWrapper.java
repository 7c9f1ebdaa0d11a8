/*
 * Claims a bus line task from the server and, on success, stores it locally and opens the task
 * screen. lockBusline shows a blocking dialog and sends the lock request; an accepted reply moves
 * the work to a shared background pool, which fills local paths, price and stop records, saves the
 * line and posts the outcome to a main-thread handler. The handler either passes the saved line to
 * a registered listener or starts an activity chosen by the user's role.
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
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.sh.CalMoney;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.response.ResponseLockTask;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.ui.activity.task.BusFanDoTaskActivity;
import com.sh.collectiondata.ui.activity.task.BuslineDoTaskActivityCopy;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuslineWrapper {
	
	/**
	 * When a listener is set, it receives the saved line and the default navigation is skipped.
	 */
	public interface BuslineWrapperInterface{
		
		public void saveSuccess(Busline busline);
	}
	private final int LOCK_BUSLINE_SUCCESS = 1111;
	private final int LOCK_BUSLINE_FAIL = 1112;
	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper so toasts and startActivity run on the UI thread even though
	 * results are posted from a pool thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case LOCK_BUSLINE_SUCCESS:
				
				CommonToast.showShortToast("任务已抢占成功");
				Busline busline = (Busline) msg.obj;
				if(buslineWrapperInterface != null){
					buslineWrapperInterface.saveSuccess(busline);
				}else{
					Intent intent;
					// Bus-fan users go to BusFanDoTaskActivity, everyone else to
					// BuslineDoTaskActivityCopy; only myId travels in the intent.
					if(ConApplication.getUserInfo().isBusFans()){
						intent = new Intent(activity,BusFanDoTaskActivity.class);
					}else{
						intent = new Intent(activity,BuslineDoTaskActivityCopy.class);
					}
					intent.putExtra("myId", busline.myId);
					activity.startActivity(intent);
				}
				break;

			case LOCK_BUSLINE_FAIL:
				CommonToast.showShortToast("开始做任务失败");
				break;
			}
		};
	};
	
	private BuslineWrapperInterface buslineWrapperInterface;
	
	public void setBuslineWrapperInterface(
			BuslineWrapperInterface buslineWrapperInterface) {
		this.buslineWrapperInterface = buslineWrapperInterface;
	}

	public BuslineWrapper(Activity activity){
		this.activity = activity;
	}
	
	public void lockBusline(final Busline busline){
		
		showProgressDialog("正在抢任务，请稍等...");
		
		Map<String, String> params = CommonReqParams.getBaseParams();
		params.put("userName", ConApplication.getUserInfo().getUserName());
		params.put("lineId", busline.buslineId);
		params.put("deviceInfo", "");
		
		BuslineRequestManager.busLockTask(params, new RequestCallBack<ResponseLockTask>() {

			@Override
			public void successCallBack(final ResponseLockTask response) {
				// Status "1" or code BUS_LINE_ALERT0001 both count as a successful lock; any other
				// reply only toasts the server message.
				if(response.status.equals("1") || response.code.equals("BUS_LINE_ALERT0001")){

					ExecutorsWork.pool.execute(new Runnable() {
						
						@Override
						public void run() {
							// Runs on the pool thread because it writes every stop and then the
							// line to the database.
							Busline line = response.getData().getLineInfo();
							line.locus_filepath = CollectionDataPublicUtil.getTracePath(line, ConApplication.getUserInfo());
							line.img_path = CollectionDataPublicUtil.getImagePath(line, ConApplication.getUserInfo());
							line.predictPrice = CalMoney.getRealMoney(line, System.currentTimeMillis());
							line.task_type = 0;
							
							
							// Each server stop is copied into a fresh Stop tied to this line's
							// buslineId and myId and stored one at a time before the line itself.
							List<Stop> list = response.getData().getLineInfo().stations;
							List<Stop> stops = new ArrayList<Stop>();
							
							
							if(list!=null&&list.size()>0){
								for(int i = 0;i<list.size();i++){
									Stop stop= new Stop();
									stop.buslineId = line.buslineId;
									stop.stopId = list.get(i).stopId;
									stop.stopName = list.get(i).stopName;
									stop.myId=line.myId;
									
									stop.pointY=list.get(i).pointY;
									stop.pointX=list.get(i).pointX;
									com.sh.collectiondata.db.busline.DBManager.getInstance(ConApplication.context).addStopKnown(ConApplication.getUserInfo().getUserName(), stop);
									stops.add(stop);
								}
								
								//设置下一站名称
								
								if(stops.size()>1){
									// The second stop becomes nextStopName; a list with one stop
									// leaves it unset.
									Stop stop = stops.get(1);
									if(stop!=null)
									line.nextStopName = stop.stopName;
								}
							}
							

							
							Message msg = Message.obtain();
							
							long lastId = DBManager.getInstance(ConApplication.context).addBusline(ConApplication.getUserInfo().getUserName(), line);
							// A positive row id from addBusline means the insert worked; the line
							// reaches the handler through msg.obj.
							if(lastId>0){
								msg.what = LOCK_BUSLINE_SUCCESS;
								msg.obj = line;
							}
							else{
								msg.what = LOCK_BUSLINE_FAIL;
							}
							handler.sendMessage(msg);
						}
					});
				}else{
					CommonToast.showShortToast(response.message);
				}
				
				// The dialog closes as soon as the reply arrives, while the background save may
				// still be running.
				if(!activity.isFinishing()){
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.dismiss();
						progressDialog=null;
					}
				}
			}
			
			@Override
			public void failedCallBack(ResponseError error) {
				if(!activity.isFinishing()){
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.dismiss();
						progressDialog=null;
					}
				}
				CommonToast.showShortToast(error.msg);
			}
		});
	}
	
	private void showProgressDialog(String message){
								
		// One dialog is reused per wrapper; a later call while it exists only replaces the
		// message.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
		}
		else
		{
			synchronized(progressDialog)
			{
				progressDialog.setMessage(message);
				progressDialog.notify();
			}
		}
		
		// show() is skipped on a finishing activity, whose window may already be gone.
		if(!activity.isFinishing())
		{
			if(!progressDialog.isShowing())
				progressDialog.show();
		}
	}

}
