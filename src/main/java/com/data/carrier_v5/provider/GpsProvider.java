/*
 * Collects GPS fixes from the platform LocationManager on a dedicated looper thread and exposes
 * the most recently accepted fix as a GpsData snapshot. start() registers a broadcast receiver for
 * GPS enable and fix changes, then spawns a thread that registers a GpsStatusListener and a
 * location listener on its own looper. stop() and releaseLocationThread() undo those
 * registrations, quit the looper and clear the cached fixes. Each valid fix goes to the fused
 * provider when one is set and adjusts the CollectorStrategy distance thresholds by speed. It is
 * cached as mLastLocation for getProviderData and separately as mTrackLocation under a
 * time-and-distance gate. Locking on the provider instance lets a thread detect that a newer
 * thread has replaced it.
 */
package com.data.carrier_v5.provider;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.ColSatelliteInfo;
import com.data.carrier_v5.bean.GpsData;
import com.data.carrier_v5.commons.configuration.CollectConfig;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.internal.CollectorStrategy;
import com.data.carrier_v5.utils.ClientInfoUtil;
import com.data.carrier_v5.utils.Constants;
import com.data.carrier_v5.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class GpsProvider extends AbstractProvider {

	private static final String TAG = "GpsProvider";

	private static int GPS_BASE_TIME_INTERVAL = 1000;
	/**
	 * Minimum distance in metres between the new fix and mLastLocation before the new fix replaces
	 * it in onLocationChanged.
	 */
	private static int GPS_BASE_DISTANCE_INTERVAL = 10;
	/**
	 * Track gating in onLocationChanged requires both this many milliseconds of elapsedRealtime
	 * and the distance below since the last track fix.
	 */
	private static int GPS_TRACK_TIME_INTERVAL = 2000;  //gps存储使用
	private static int GPS_TRACK_DISTANCE_INTERVAL  = 5;

	private static final int LOW_SPEED_GPS = 2;//低速2m/s
    private static final int HIGH_SPEED_GPS = 10;//高速10m/s
    
	public static final int MSG_LOCAL_NMEA = 1;
	private static final int MSG_LOCAL_GPS_NEW = 0;
	private static final int MSG_LOCAL_LASTKNOWN_GPS = 2;
	private static final int MSG_LOCAL_PASSIVE_GPS = 3;
	
	/**
	 * 是否是模拟定位
	 */
	protected boolean isMock = true;
	
	private Looper requestLocationThreadLoop = null;
	private Thread requestLocationThread = null;
	/** 定位管理 */
	private LocationManager mLocationManager;
	
	/** 上次采集的位置信息 */
	private Location mLastLocation = null;
	/**
	 * Last fix accepted by the track gate. It is kept apart from mLastLocation because the two
	 * gates accept different fixes.
	 */
	private Location mTrackLocation = null;
	
	
	private CollectorManager mCollectorManager;
	
	private GpsStatusListener mGpsStatusListener = null;
	
	private Thread requestTrackLocationThread = null;
	
	/**
	 * Identity of the current request thread. A thread whose reference no longer matches this
	 * field exits, or skips cleanup, instead of touching shared state.
	 */
	private Thread mLocationThread = null;
	
	private  Looper requestTrackLocationThreadLoop = null;
	
	private Looper mLocationThreadLoop = null;
	

	/** 上次采集的轨迹位置信息 */
	private Location mTrackLastLocation = null;
	private long mTrackLastTime = 0;
	/**
	 * elapsedRealtime of the last track acceptance. It starts at 0, so the first interval is
	 * always large.
	 */
	private long mTrackTime = 0;

	private ColFusedLocationProvider mFusionProvider = null;
	/**
	 * A single instance reused by getProviderData, so callers see its fields change on the next
	 * call.
	 */
	private GpsData mPosition = new GpsData();
	private SensorDataProvider mSensorDataProvider;
	
	public GpsProvider(Context c,CollectorManager pCollectorManager) {
		super(c);
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mCollectorManager = pCollectorManager;
	}

	/** 传感器信息 GPS消息 */
	private volatile Handler mNmeaHandler = null;
	private volatile boolean isTrackStart = false;

	@Override
	public void start() {
		registerReceiver();
		reqLocationUpdatesThread();
	}
	
	/**
	 * Releases any previous thread and its registrations first, so at most one set of listeners
	 * stays registered.
	 */
	private void reqLocationUpdatesThread(){
		releaseLocationThread();
		mLocationThread = new Thread("reqLocationUpdatesThread"){
			public void run(){
				// requestLocationUpdates without an explicit looper delivers callbacks on the
				// calling thread's looper, so this thread must prepare one before registering.
				Looper.prepare();
				
				// If stop() or a newer start() ran before this point, mLocationThread no longer
				// refers to this thread and it exits without registering anything.
				synchronized (GpsProvider.this) {
					if (mLocationThread != this)
						return;
					mLocationThreadLoop = Looper.myLooper();
				}
				
				try {
					synchronized (GpsProvider.this) {
					if (mLocationThread != this)
						return;
					mGpsStatusListener = new GpsStatusListener(mContext,mLocationManager,mNmeaHandler,mCollectorManager);
					mLocationManager.addGpsStatusListener(mGpsStatusListener);
					// Updates every 1000 ms with a 0 m minimum, so every fix is delivered and
					// distance filtering happens in onLocationChanged.
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, mListener);					
					}
					// Blocks until the looper is quit. The finally block then releases the
					// listeners even if registration threw, unless a newer thread has replaced this one.
					Looper.loop();
				} catch (Exception e) {
				}finally{
					synchronized (GpsProvider.this) {
						// After releaseLocationThread has already run, mLocationThread is null, so
						// this check prevents a second release.
						if (mLocationThread == this)
							releaseLocationThread();
					}
					
				}
			}
		};	
		mLocationThread.start();
	}

	@Override
	public void stop() {
		try {
			// Clearing the handler first stops NMEA forwarding from any listener that is still
			// attached.
			mNmeaHandler = null;
			// 注销监听
			unregisterReceiver();
			releaseLocationThread();
			// With the manager cleared, getProviderData returns null until a new provider is
			// constructed.
			mCollectorManager = null;
		} catch (Exception e) {
		}
	}

	@Override
	public BaseData getProviderData() {
		try {
			// Returns null while GPS is off, after stop() or before the first fix. Otherwise the same
			// mPosition instance is returned and overwritten on every call.
			if(!isGPSEnabled()
					||mCollectorManager == null || mLastLocation == null
					) 
				return null;

			// Degrees are scaled to integer microdegrees and truncated toward zero. For example,
			// 116.3971285 becomes 116397128.
			mPosition.lon = (int) (mLastLocation.getLongitude() * 1E6);
			mPosition.lat = (int) (mLastLocation.getLatitude() * 1E6);
			mPosition.altitude = (int) mLastLocation.getAltitude();
			mPosition.accuray = (int) mLastLocation.getAccuracy();
			mPosition.speed = (int) mLastLocation.getSpeed();
			mPosition.direction = (short) mLastLocation.getBearing();
			// On SDK 18 and later the fix itself is checked. Older devices combine the system mock
			// setting with isMock, which the receiver clears after a GPS fix-change broadcast.
			if (Constants.SDK_VERSION >= 18) {
				
				if(ClientInfoUtil.isMock(mLastLocation))
					mPosition.isMock = 1;
				else
					mPosition.isMock = 0;
			} else{
				if(Build.MODEL.equals("sdk") || (ClientInfoUtil.isMockGps(mContext)&& isMock))		
					mPosition.isMock = 1;
				else 
					mPosition.isMock = 0;
			}
			Bundle bundle = mLastLocation.getExtras();
			if(bundle != null){
				// The satellite count from the fix extras is stored in isDrift, defaulting to 0
				// when absent.
				mPosition.isDrift = (byte) bundle.getInt("satellites", 0);
			}
			mPosition.time_sys = System.currentTimeMillis();
			mPosition.time_gps = mCollectorManager.getNmeaTime();		
		} catch (Throwable e) {
		}
		return mPosition;
	}

	@Override
	public void setColProvider(AbstractProvider abstractProvider) {
		// Only a fused provider or a sensor provider is kept. Any other provider is ignored.
		if (abstractProvider instanceof ColFusedLocationProvider)
			mFusionProvider = (ColFusedLocationProvider) abstractProvider;
		else if (abstractProvider instanceof SensorDataProvider)
			mSensorDataProvider = (SensorDataProvider)abstractProvider;
		
	}

	public float getGpsAveSNR() {
		// Returns 0 before the request thread has created a listener and after release.
		if(mGpsStatusListener != null)
			return mGpsStatusListener.getGpsAveSNR();	
		else
			return 0;
	}
	
	public ArrayList<ColSatelliteInfo> getColStelliteInfo(){
		if(mGpsStatusListener != null)
			return mGpsStatusListener.getColStelliteInfo();
		else
			return null;
	}
	
	public long getGpsQualityFreshTime() {
		if(mGpsStatusListener != null)
			return mGpsStatusListener.getGpsQualityFreshTime();
		else
			return 0;
	}

	/** GPS开关是否开启 */
	@Override
	public boolean isGPSEnabled() {
		boolean isEnable = false;
		try {

			// Returns false when there is no manager or the query throws.
			if (mLocationManager != null
					&& mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				isEnable = true;
		} catch (Exception e) {
			mCollectorManager.collectErrorLog(TAG, "isGPSEnabled", e);
		}
		return isEnable;
	}
	
	@Override
	public boolean canCollect() {
		// Collection requires that both the GPS and passive providers are listed.
		List<String> providerList = mLocationManager.getAllProviders();
		return  (providerList != null && providerList.contains(LocationManager.GPS_PROVIDER) 
					&& providerList.contains(LocationManager.PASSIVE_PROVIDER));
	}

	// 注册广播监听
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"android.location.GPS_ENABLED_CHANGE");
		intentFilter.addAction("android.location.GPS_FIX_CHANGE");
		// Reset on each start, so mock detection on old SDKs needs a fresh fix-change broadcast to
		// clear it.
		isMock = true;
		mContext.registerReceiver(mReceiver,intentFilter);
	}

	// 注销广播监听
	private void unregisterReceiver() {
		try {
			if(mReceiver != null)
				mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	// 停止监听
	private synchronized void releaseLocationThread() {
		// Called from stop(), from reqLocationUpdatesThread and from the thread's finally block.
		// Quitting the looper ends Looper.loop() on that thread, and clearing the fixes makes
		// getProviderData return null.
		try {
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(mListener);				
			}
			
			if(mGpsStatusListener != null){
				if(mLocationManager != null)
					mLocationManager.removeGpsStatusListener(mGpsStatusListener);
				mGpsStatusListener.removeListener();
				mGpsStatusListener = null;
			}
			
			if(mLocationThreadLoop != null){
				mLocationThreadLoop.quit();;
				mLocationThreadLoop = null;
				
			}
					
			if(mLocationThread != null){
				mLocationThread.interrupt();;
				mLocationThread = null;		
			}		
			
			mLastLocation = null;
			mTrackLocation = null;
		} catch (Exception e) {
		}
	}
	
	// 状态监听
	private LocationListener mListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Invalid fixes are neither forwarded nor cached.
			if (!isValid(location)) 
				return;

			try {
				if (mFusionProvider != null) 
					mFusionProvider.setFusedGps(location);
				
				// elapsedRealtime is monotonic, so the track interval is unaffected by wall-clock
				// changes.
				long time = SystemClock.elapsedRealtime();
			
				long interval = time - mTrackTime;
				float distance = 0;
				float distanceCLL = 0;
				// Both distances stay 0 when there is no earlier fix, and the null checks below
				// admit that case anyway.
				if(mLastLocation != null)
					distanceCLL = location.distanceTo(mLastLocation);
				if(mTrackLocation != null)
					distance = location.distanceTo(mTrackLocation);

				// The first fix always passes. After that, a fix 12 m from mLastLocation passes,
				// while one 8 m away is dropped.
				if(mLastLocation == null
						|| distanceCLL >= GPS_BASE_DISTANCE_INTERVAL){// 距上次采集点达到基础间距时采集GPS
					CollectorStrategy pStrategy = CollectorStrategy.getInstance(mContext);
					// Above 10 m/s the high threshold is used, above 2 m/s the middle one,
					// otherwise the low one. The cell distance is always ten times the Wi-Fi
					// distance.
					if (location.getSpeed() > HIGH_SPEED_GPS) {
						pStrategy.minDistatnceWifi =Constants.HIGH_SPEED_THRESHOLD;
						pStrategy.minDistatnceCell =Constants.HIGH_SPEED_THRESHOLD * 10;
		            } else if (location.getSpeed() > LOW_SPEED_GPS) {
		            	pStrategy.minDistatnceWifi =Constants.MIDDLE_SPEED_THRESHOLD;
		            	pStrategy.minDistatnceCell =Constants.MIDDLE_SPEED_THRESHOLD * 10;
		            } else {
		            	pStrategy.minDistatnceWifi =Constants.LOW_SPEED_THRESHOLD;
		            	pStrategy.minDistatnceCell =Constants.LOW_SPEED_THRESHOLD * 10;
		            }
					// The thresholds above are set even when the strategy is disabled, but
					// mLastLocation only advances while it is enabled.
					if(pStrategy.isEnabled()){
						// The accepted fix's time is replaced with wall-clock time.
						location.setTime(System.currentTimeMillis());
						mLastLocation = location;
						if(mCollectorManager != null && CollectConfig.IS_FLP_SWITCH){
						}
					}
				}
				// Both conditions must hold. For example, 2500 ms and 6 m passes, but 2500 ms and
				// 3 m does not.
				if(mTrackLocation == null 
						|| (interval >= GPS_TRACK_TIME_INTERVAL && distance >= GPS_TRACK_DISTANCE_INTERVAL)){
					if(mCollectorManager != null && Constants.SDK_VERSION >= 18){
						
					}
					mTrackTime = time;
					mTrackLocation = location;					
				}		
			} catch (Throwable e) {

			}
		}

		

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	
	/** 验证位置有效性 */
	private boolean isValid(Location location) {
		if (location == null)
			return false;
		// Accepts only fixes whose provider name matches GPS, ignoring case.
		if (!LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider()))
			return false;
		// Bounds are exclusive, so a latitude of exactly 90.0 or a longitude of exactly -180.0 is
		// rejected.
		if (location.getLatitude() <= -90.0d)// 精度为负值或者太大
			return false;
		if (location.getLatitude() >= 90.0d)// 精度为负值或者太大
			return false;
		if (location.getLongitude() <= -180.0d)// 精度为负值或者太大
			return false;
		if (location.getLongitude() >= 180.0d)// 精度为负值或者太大
			return false;
		return true;
	}
	
	// GPS状态改变,用来获取是否是模拟定位
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Only GPS_FIX_CHANGE clears isMock. GPS_ENABLED_CHANGE broadcasts are ignored.
				if(intent == null
						|| !intent.getAction().equals("android.location.GPS_FIX_CHANGE"))
					return;
				isMock = false;
			} catch (Exception e) {
			}
		}
	};
	
	/** 
	 * 开始采集融合定位GPS
	 */
	@SuppressWarnings("deprecation")
	public void flp_startFusedGpsCollect(Location loc){	
		// Requires the collector manager's fused-collect flag to be set.
		if(!mCollectorManager.flp_mFusedGpsCollect){
			FileLog.d(TAG, "mFusedGpsCollect is false,not collect fused gps data");
			return;
		}
		if (loc == null)
			return;
		// An accepted fused fix replaces mLastLocation, so getProviderData reports it, and it is
		// passed to collect with type 3.
		if(flp_isHighAccuracyGps(loc)){
			mLastLocation = loc;
			mCollectorManager.collect(3, loc);//采集融合定位GPS
		}
	}
	
	@SuppressLint("NewApi")
	private boolean flp_isHighAccuracyGps(Location location) {
    	if (location == null)
			return false;

		if(location.getExtras() == null)
			return false;
		// The srcProvider extra must be gpsfused, gps or flp. A missing key reads as "unknow" and
		// is rejected.
		if(location.getExtras().getString("srcProvider", "unknow").equals("gpsfused"))
			return true;
		else if(location.getExtras().getString("srcProvider", "unknow").equals("gps"))
			return true;	
		else if(location.getExtras().getString("srcProvider", "unknow").equals("flp"))
           return true;
        else
            return false;

	}
	
	public GpsStatusListener getGpsStatusListener() {
		// Null until the request thread registers a listener, and null again after release.
		return mGpsStatusListener;
	}
}
