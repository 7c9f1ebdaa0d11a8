/*
 * Runs a foreground Android service that receives location messages on a background HandlerThread
 * and records each usable fix as a trace point. onCreate posts the foreground notification, starts
 * the handler thread and hands its Handler to GpsManagerAmap. Each location message rearms a
 * one-minute no-signal timer, and HANDLER_SENDMSG_LOCATION also passes its fix to recordTrace.
 * recordTrace stores the latest Point in myPoint; when recording is on and a trace path is set, it
 * adds the point to Trace and falls back to a trace.log file. Bound clients use the LocationAIDL
 * binder to read points and mileage and to change the recording flag or path, which resets iFlag
 * so the next fix rereads the persisted state.
 */
package com.autonavi.LocationTrace;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.autonavi.collection.location.GpsManager2;
import com.autonavi.collection.location.GpsManagerAmap;
import com.autonavi.collection.location.LocationAIDL;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.collection.location.TraceUtil;
import com.autonavi.collection.newtrace.PointDao;
import com.autonavi.collection.newtrace.Trace;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.R;
import com.autonavi.paipai.common.reciver.NotifationReciver;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class LocationService2 extends Service{

	private final static String TAG = "LocationService2";
	private static final int NOTIFICATION_ID = 1;
	private NotificationManager mNM;

	/**
	 * These are static, so the trace path and recording flag outlive one service instance within
	 * the process; recordTrace reloads both from TraceUtil on the first fix after iFlag is set to
	 * 0.
	 */
	private static String busLine_path = "";
	private static boolean isRecord = false;


	private GpsManagerAmap gpsManager = null;
	private GpsManager2 gpsManager2 = null;
	
	private Handler handler = null;
	private HandlerThread thread;

	/**
	 * Message codes handled by handler; sendMsg posts SEND_NO_GPS_SIGNAL as a delayed timeout.
	 */
	private static final int HANDLER_NOT_HAVE_NEW_LOCATION = 1;
	public static final int HANDLER_HAVE_LOC = 2;
	public static final int SEND_NO_GPS_SIGNAL = 3;
	/**
	 * 0 means the record state must be reread on the next fix; recordTrace then sets it to 1 when
	 * recording and 2 when not, and the binder setters put it back to 0.
	 */
	private int iFlag = 0;
	public static final int UPDATE_GPS_STATUS = 4;
	public static final int HANDLER_SENDMSG_LOCATION = 5;
	public static final int GPS_FAILED_MESSAGE = 6;
	
	private final String CHANNEL_ONE_ID = "LocationService2_id";
	/**
	 * Latest converted fix, written on the handler thread by recordTrace, cleared on
	 * HANDLER_NOT_HAVE_NEW_LOCATION and returned by getPoint; it is null before the first fix with
	 * a positive time.
	 */
	private Point myPoint;
    NotificationChannel notificationChannel;
	private String path;

	
	
	
	/**
	 * Parameter types for looking up Service methods by reflection in setNotification.
	 */
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
	    boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
	    int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class[] {
	    boolean.class};
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Chooses between the reflected methods and direct calls in startForegroundCompat and
	 * stopForegroundCompat; it starts as false, so the direct calls are taken unless it is
	 * changed.
	 */
	private boolean mReflectFlg = false;

	/**
	 * Argument arrays are reused on every reflective call, with slots in the same order as the
	 * signatures above.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	String CHANNEL_ONE_NAME="CHANNEL_ONE_ID"; 

	
	@Override
	public IBinder onBind(Intent intent) {
		// Every binding client receives the same stub instance.
		return fmpBinder;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		setNotification();
		// The Handler must exist before setHandler below, or the GPS manager would be given null.
		createHandler();
		gpsManager = new GpsManagerAmap(this);
		gpsManager.setHandler(handler);
		gpsManager.InitGps(this);


		LogUtil.i(TAG, "onCreate");
	}
	


	/**
	 * 通知栏
	 */
	@SuppressWarnings("deprecation")
	private void setNotification(){
		mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
		// These lookups run before any notification is built. A NoSuchMethodException from any of
		// them skips both notification branches below. (Service.setForeground is gone since API 23,
		// so it is not looked up.)
		mStartForeground = LocationService2.class.getMethod("startForeground",
			    mStartForegroundSignature);
			mStopForeground = LocationService2.class.getMethod("stopForeground",
			mStopForegroundSignature);

			// From Android 8.0 a notification must name a registered channel, so the channel is
			// created before startForegroundCompat posts it.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
				Notification.Builder builder = new Notification.Builder(this, CHANNEL_ONE_ID);
				//点击通知栏的动作
		        Intent intentReceiver = new Intent(this, NotifationReciver.class);
		        intentReceiver.setAction("com.sh.paipai.clickNotifation");
		        // Tapping the notification sends a broadcast with this action to
		        // NotifationReciver.
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
		        		intentReceiver,0);
		        builder.setContentIntent(pendingIntent);
				builder.setSmallIcon(R.drawable.logo);
				builder.setTicker("高德公交拍拍");
				builder.setContentTitle("高德公交拍拍");
				builder.setContentText("高德公交拍拍正在获取GPS...");
				Notification notification = builder.build();


				notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
						CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableLights(true);//是否开启指示灯
				notificationChannel.setLightColor(Color.RED); //指示灯颜色
				notificationChannel.setShowBadge(true); //是否显示桌面角标


			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(notificationChannel);

				startForegroundCompat(NOTIFICATION_ID, notification);
			}else {
				// Below Android 8.0 the channel id given to NotificationCompat.Builder is ignored,
				// so no channel is created here.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
				//点击通知栏的动作
				Intent intentReceiver = new Intent(this, NotifationReciver.class);
				intentReceiver.setAction("com.sh.paipai.clickNotifation");
				@SuppressLint("UnspecifiedImmutableFlag")
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
						intentReceiver,0);
				builder.setContentIntent(pendingIntent);
				builder.setSmallIcon(R.drawable.logo);
				builder.setTicker("高德公交拍拍");
				builder.setContentTitle("高德公交拍拍");
				builder.setContentText("高德公交拍拍正在获取GPS...");
				startForegroundCompat(NOTIFICATION_ID,builder.build());
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e(TAG,"setNotificationError");
			// A null method makes the reflective branch of the compat methods fall through to
			// their setForeground path.
			mStartForeground = mStopForeground = null;
		}
	}

	
	/**
	 * 创建Handler
	 */
	private void createHandler() {
		LogUtil.i(TAG, "createHandler");
		// Messages are handled on this dedicated looper, so recordTrace and its database writes
		// run off the main thread.
		thread = new HandlerThread("uploadline");
		thread.start();
		Looper looper = thread.getLooper();
		handler = new Handler(looper){

			public void handleMessage(Message msg) {

				switch (msg.what) {
				
				case HANDLER_NOT_HAVE_NEW_LOCATION:
					
					// getPoint returns null until the next fix is recorded.
					myPoint = null;
					
					LogUtil.i(TAG, "HANDLER_NOT_HAVE_NEW_LOCATION 记录轨迹失败");

					break;

				case HANDLER_HAVE_LOC:
					// Only rearms the no-signal timer; nothing is recorded.
					sendMsg();
					LogUtil.i(TAG, "HANDLER_HAVE_LOC ");
					break;

				case SEND_NO_GPS_SIGNAL:
					// Fires only when no location message has rearmed the timer within the last
					// minute.
					sendBroadcast(new Intent("no_gps_signal"));
					break;
					
				case HANDLER_SENDMSG_LOCATION:
					sendMsg();
					// 收到消息，可以记录路线
					AMapLocation aLocation = (AMapLocation) msg.obj;
					recordTrace(aLocation);
					break;

				default:
					break;
				}

			}
		};
		
	}
	
	private void sendMsg() {
		// 一分钟内没有新定位则发送无GPS信号消息
		handler.removeMessages(SEND_NO_GPS_SIGNAL);
		// Removing before posting keeps at most one timeout pending: with a fix every second the
		// broadcast never fires, and after the last fix it fires 60000 ms later.
		handler.sendEmptyMessageDelayed(SEND_NO_GPS_SIGNAL, 1 * 60 * 1000);
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
	    // If we have the new startForeground API, then use it.
	    if (mReflectFlg) {
	    	if (mStartForeground != null) {
	    	    // Arguments go into the shared array in signature order: id, then notification.
	    	    mStartForegroundArgs[0] = Integer.valueOf(id);
	    	    mStartForegroundArgs[1] = notification;
	    	    invokeMethod(mStartForeground, mStartForegroundArgs);
	    	    return;
	    	}

	    	// Fall back on the old API.
	    	mSetForegroundArgs[0] = Boolean.TRUE;
	    	invokeMethod(mSetForeground, mSetForegroundArgs);
	    	mNM.notify(id, notification);
	    	}
	    	else
	    	{
	    		// Service.startForeground exists from API level 5, so it is called directly here.
	    		if(Build.VERSION.SDK_INT >= 5) { 
	    			startForeground(id, notification); //调用系统2.0以上方法startForeground	
	    		} 
	    		else
	    		{ 
	    				// Fall back on the old API.
	    				mSetForegroundArgs[0] = Boolean.TRUE;
	    				invokeMethod(mSetForeground, mSetForegroundArgs);
	    				mNM.notify(id, notification);
	    		} 
	    	}
	}


	/**
	 * 通过反射调用方法，忽略调用异常
	 * @param method
	 * @param args
	 */
	void invokeMethod(Method method, Object[] args) {
	    try {
	        // Only the two checked reflection exceptions are swallowed; unchecked ones, such as
	        // IllegalArgumentException for mismatched arguments, reach the caller.
	        method.invoke(this, args);
	    } catch (InvocationTargetException e) {}
	    catch (IllegalAccessException e) {}
	}

	void stopForegroundCompat(int id) {
	    // If we have the new stopForeground API, then use it.
	    if (mReflectFlg) {
	    	if (mStopForeground != null) {
	    	    mStopForegroundArgs[0] = Boolean.TRUE;
	    	    invokeMethod(mStopForeground, mStopForegroundArgs);
	    	    return;
	    	}

	    	// Fall back on the old API.  Note to cancel BEFORE changing the
	    	// foreground state, since we could be killed at that point.
	    	mNM.cancel(id);
	    	mSetForegroundArgs[0] = Boolean.FALSE;
	    	invokeMethod(mSetForeground, mSetForegroundArgs);
	    }
	    	else 
	    	{
	    			if(Build.VERSION.SDK_INT >= 5)
	    			{    
	    				// Passing true also removes the notification posted under NOTIFICATION_ID.
	    				this.stopForeground(true);
	    			}
	    			else 
	    			{
	    					// Fall back on the old API.  Note to cancel BEFORE changing the
	    					// foreground state, since we could be killed at that point. 
	    					mNM.cancel(id);
	    					mSetForegroundArgs[0] = Boolean.FALSE;
	    					invokeMethod(mSetForeground, mSetForegroundArgs);
	    			} 
	    	}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each manager is exited and then nulled, so a second pass through onDestroy skips it.
		if (gpsManager != null) {
			gpsManager.exit();
			gpsManager = null;
		}
		if (gpsManager2 != null) {
			gpsManager2.exit();
			gpsManager2 = null;
		}
		if(null != thread)
		{
			// Quitting the looper drops pending messages, including a queued no-signal timeout.
			thread.quit();
		}
		stopForegroundCompat(NOTIFICATION_ID);

		LogUtil.i(TAG, "onDestroy end");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		LogUtil.i(TAG, "LocationService Start");
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// rebuilds the notification, thread and GPS manager.
		return START_STICKY;
	}
	

	private void recordTrace(AMapLocation location) {
		// Fixes without a positive timestamp are ignored, leaving myPoint unchanged.
		if (location != null && location.getTime() > 0) {

			Point tempPoint = new Point();
			double latitude, longitude;
			// Coordinates are truncated to five decimals, not rounded: 116.3974567 becomes
			// 11639745.67, is cut to 11639745 and divided back to 116.39745; the cast truncates
			// toward zero, so -33.123456 becomes -33.12345.
			longitude = (int) (location.getLongitude() * 100000) / 100000.0;
			latitude = (int) (location.getLatitude() * 100000) / 100000.0;// 取小数点后5位
			// Only WGS84 fixes are shifted with gpsinfoOffset, whose array holds longitude then
			// latitude; other coordinate types are stored as truncated.
			if (location.getCoordType().equals("WGS84")) {
				// 坐标系轉換
				double[] paiPaiGcj = MLocationManager.gpsinfoOffset(
						longitude, latitude);
				longitude = paiPaiGcj[0];
				latitude = paiPaiGcj[1];

				tempPoint.setLongitude(longitude);
				tempPoint.setLatitude(latitude);
			} else {
				tempPoint.setLongitude(longitude);
				tempPoint.setLatitude(latitude);
			}

			// The int casts truncate altitude, speed, bearing and accuracy to whole units.
			tempPoint.setAltitude((int) location.getAltitude());
			tempPoint.setSpeed((int) location.getSpeed());
			tempPoint.setAngle((int) location.getBearing());
			tempPoint.setAccuary((int) location.getAccuracy());
			tempPoint.setTime(location.getTime());
			// myPoint is set before the recording checks, so getPoint shows the latest fix even
			// when nothing is stored.
			myPoint = tempPoint;
		
		switch (iFlag) {
		
			// 第一次记录轨迹
			case 0:
			
					// Runs only while iFlag is 0: reloads the persisted path and flag and compares
					// the flag with the in-memory value; a mismatch goes to the gps_log file and a
					// Umeng event.
					busLine_path = TraceUtil.getTracePath(this);
					boolean tempRecord = isRecord;
					isRecord = TraceUtil.isRecord(this);
					//记录状态与读取的不一致时记录异常
					if(tempRecord != isRecord){
						NoteUtils.writeToFile( PublicUtil.getRootDirectory()+ File.separator + "log", "gps_log" , "时间：" +PublicUtil.getNowTime() +
								"\n事件：读取Record异常"  + "tempRecord = " + tempRecord +"isRecord= "+ isRecord + "\nbusLine_path = "  + busLine_path);
						//记录拍拍的轨迹异常中读取数据异常
						UmengUtil.onEvent(ConApplication.getContext(), "Gps_Trace_error");
					}
					iFlag = isRecord ? 1 : 2;
					break;
			// In states 1 and 2 the cached path and flag stay in use until a binder setter resets
			// iFlag.
			case 1:
						break;
			case 2:
						break;
			default:
						break;
		}
		
		if (!isRecord ) {
			return;
		}
		// An empty path means no trace is selected, so the fix is not stored.
		if (busLine_path.length() != 0) {

				LogUtil.i(TAG, "===成功记录轨迹===");
				if (!Trace.getInstance().isInited()) {
					TraceUtil.initTrace(getApplicationContext());
				}
				int ret = Trace.getInstance().addPoint(
						getApplicationContext(), tempPoint);
				if (ret == 4) {
					// 检测到 addPoint 时没有初始化 ，就要进行初始化，再次进行 addPoint
					TraceUtil.initTrace(getApplicationContext());
					ret = Trace.getInstance().
							addPoint(getApplicationContext(), tempPoint);
				}
				// A negative result means the database insert failed, so the point is appended to
				// the text file instead.
				if (ret < 0) {
					writeTrace(tempPoint);
					LogUtil.i(TAG, "记录轨迹成功，但存储到数据库失败，缓存到文件中保存");
				}
				if(ret == 0){
					NoteUtils.writeToFile( PublicUtil.getRootDirectory() +"/log", "record_point" ,ret+ "");
				}
				LogUtil.i(TAG, "记录轨迹成功，保存到数据库成功" + ret);
			}
		}
	}

	public void writeTrace(Point tempPoint) {
		// path is cached in its own field on first use and does not follow later setTracePath
		// changes to busLine_path.
		if (TextUtils.isEmpty(path)) {

			path = TraceUtil.getTracePath(this);
		}
		if (path.length() == 0) {
			return;
		}
		// Each point takes one CRLF-terminated line, appended to any existing trace.log content.
		String content = tempPoint.toString() + "\r\n";

		try {
			TraceUtil.writeFileData(path + "/trace.log", content, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private LocationAIDL.Stub fmpBinder = new LocationAIDL.Stub() {

		//获取点位
		@Override
		public Point getPoint() throws RemoteException {
			// Returns whatever the handler thread last stored, possibly null.
			return myPoint;
		}

		@Override
		public void setRecord(boolean isrecord) throws RemoteException {
			// The in-memory flag and the persisted value are set to the same value, so the reread
			// forced by iFlag = 0 normally finds them equal and logs no anomaly.
			isRecord = isrecord;
			TraceUtil.setRecord(LocationService2.this, isRecord);
			iFlag = 0;//下次定位时重新读取记录状态
			LogUtil.i("Test", "执行了setRecord");
			NoteUtils.writeToFile( PublicUtil.getRootDirectory() + File.separator + "log", "gps_log" , "时间：" +PublicUtil.getNowTime() +
					"\n事件：AIDL setRecord = " + isRecord);
		}

		@Override
		public void setTracePath(String tracePath) throws RemoteException {
			// Updates both the static path and its persisted copy; recordTrace rereads the
			// persisted path on the next fix.
			busLine_path = tracePath;
			TraceUtil.setTracePath(LocationService2.this, busLine_path);
			iFlag = 0;
			NoteUtils.writeToFile( PublicUtil.getRootDirectory() + File.separator + "log", "gps_log" , "时间：" +PublicUtil.getNowTime() +
					"\n事件：AIDL setPath = " + busLine_path);

		}

		@Override
		public int getTracePointCount(String tracePath, long beginTime,
									  long endTime) throws RemoteException {

			// These queries read stored points through Trace and PointDao for the given path and
			// time range, regardless of the current recording state.
			return Trace.getInstance().getTracePointCount(LocationService2.this,
					tracePath, beginTime, endTime);

		}

		@Override
		public double getTraceMileage(String tracePath, long beginTime,
									  long endTime) throws RemoteException {

			return Trace.getInstance().getTraceMileage(LocationService2.this,
					tracePath, beginTime, endTime);
		}

		@Override
		public double getColMileage(String tracePath) throws RemoteException {

			return PointDao.getColMileage(LocationService2.this, tracePath);
		}

		@Override
		public Point getNewestPoint(String tracePath) throws RemoteException {
			return Trace.getInstance().getNewestPoint(LocationService2.this,
					tracePath);
		}

		@Override
		public List<Point> getPointListByPage(String trace, long startTime,
											  long endTime, int pageNum, int pageSize) {
			return PointDao.getPointListByPage(LocationService2.this, trace,
					startTime, endTime, pageNum, pageSize);
		}

	};
}
