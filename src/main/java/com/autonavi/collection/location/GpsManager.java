/*
 * Gets network-provider fixes and raw NMEA sentences from LocationManager and passes them to a
 * Handler set by the caller. Message 5 carries an accepted Location, message 2 marks a GPRMC
 * sentence without a "V", and message 4 marks a change in iCurrentGpsStatus. Call InitGps with
 * location permission granted before any events arrive. setHandler can be called at any time,
 * because every callback checks handler for null first. exit unregisters both listeners and resets
 * the state. The static helpers write text to a file.
 */
package com.autonavi.collection.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.autonavi.paipai.common.utils.LocationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class GpsManager {
	private static final String TAG = "GpsManager";
	private Context mContext;
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	public static String LOC_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/BuslineCollection/point.log";
	public boolean isTransferGPSInfo = true;

	/**
	 * Values for iCurrentGpsStatus; this class assigns only DISCONNECT, SEARCHING and
	 * CONNECT_FIXED.
	 */
	public static final int GPS_STATE_DISCONNECT = 0;
	public static final int GPS_STATE_SEARCHING = 1;
	public static final int GPS_STATE_CONNECT_FIXING = 2;
	public static final int GPS_STATE_CONNECT_FIXED = 3;
	public static final int MAX_GPSSTATE = 10;
	public int iCurrentGpsStatus = GPS_STATE_DISCONNECT;
	public int iGpsDataReadCount = 0; // 读取GPS数据的次数

	public LocationManager locationMan = null; // gps管理对象
	private LocationListener m_LocationListener = null; // gps监听器
	private GpsStatus gpsStatus = null;// gps状态对象
	public boolean isSaveNMEA = false;
	Handler handler = null;

	/**
	 * Static, so every instance shares it; it is set only after both listeners are registered,
	 * which makes exit a no-op when InitGps returned early.
	 */
	public static boolean isInitGps = false; // 标记系统是否已初始化了	
	/**
	 * For each GPRMC sentence containing no "V" anywhere, sends empty message 2 to the handler;
	 * every other sentence is ignored.
	 */
	private GpsStatus.NmeaListener mNmeaListener = new GpsStatus.NmeaListener() {
		int count = 0;

		public void onNmeaReceived(long timestamp, String nmea) {
			if (nmea.contains("$GPRMC")) {
				// In GPRMC a "V" status marks an invalid fix, but this test rejects a "V" in any
				// field of the sentence.
				if (nmea.indexOf("V")<0&&handler!=null) {
					if(LocationUtils.isNewLocation){
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(2);
					}

				}
			}
			if(count==20){
				count=0;
			}
			
		}
	};

	/**
	 * Last accepted fix; its time is compared against each new fix to detect out-of-order
	 * arrivals.
	 */
	Location mLocation = null;
	/**
	 * Counts older-timestamped fixes since the last forced acceptance; an in-order fix does not
	 * reset it.
	 */
	int wrongtimes=0;

	public GpsManager() {
	}

	public void InitGps(Context mContext) {
		MyLog.e(TAG, "===GpsManager InitGps===");

		this.mContext = mContext;
		locationMan = (LocationManager) this.mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationMan == null)
			return;

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false); 
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setSpeedRequired(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The returned provider name is discarded; updates below always use the network provider.
		locationMan.getBestProvider(criteria, true);
		// 选择好的供应者
		m_LocationListener = new MyLocationListener();
		if (m_LocationListener == null) {
			return;
		}

		// With neither fine nor coarse permission it returns before registering anything, so
		// isInitGps stays false and no events are ever delivered.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED 
		 && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) 
		 != PackageManager.PERMISSION_GRANTED) {
		    
		    return;
		}

		// At most one update per 1000 ms, with a 0 m minimum distance between updates.
		locationMan.requestLocationUpdates( 
                LocationManager.NETWORK_PROVIDER,
                1000, 
                0, 
                m_LocationListener); 		
		locationMan.addNmeaListener(mNmeaListener);
		isInitGps = true; 
	}

	/**
	 * Runs only after a completed InitGps; nulling locationMan makes a second call do nothing even
	 * though the static isInitGps stays true.
	 */
	public void exit() {
		if (isInitGps && locationMan != null) {
			locationMan.removeUpdates(m_LocationListener);
			locationMan.removeNmeaListener(mNmeaListener);
			locationMan = null;
			m_LocationListener = null;
			gpsStatus = null;
			iGpsDataReadCount = 0;
			iCurrentGpsStatus = GPS_STATE_DISCONNECT;
			MyLog.e(TAG, "===GpsManager exit===");
		} 
	}
	class MyLocationListener implements  android.location.LocationListener {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 位置状态发生改变
			switch (status) {
			// AVAILABLE maps to CONNECT_FIXED; any other provider status maps to DISCONNECT.
			case LocationProvider.AVAILABLE:
				if (iCurrentGpsStatus != GPS_STATE_CONNECT_FIXED)
					setGpsStatus(GPS_STATE_CONNECT_FIXED);
				 
				break;
			default:
				if (iCurrentGpsStatus != GPS_STATE_DISCONNECT)
					setGpsStatus(GPS_STATE_DISCONNECT);
				break;
			}
		}
 
		@Override
		public void onLocationChanged(Location mLocation) {
			// 位置发生改变
			try {
				if (handler != null) {
					// Fixes with longitude 0 or west of it are dropped and never reach the
					// handler.
					if (mLocation!=null&&mLocation.getLongitude() > 0) { 
						// An older fix is dropped until the count reaches 2, then accepted.
						// Example: older fix (count 1, dropped), newer fix (accepted), older fix
						// (count 2, accepted, count back to 0).
						if (GpsManager.this.mLocation!=null&&GpsManager.this.mLocation.getTime()>mLocation.getTime()) {//上一个点时间大于现在的点时间
							wrongtimes++;
							if(wrongtimes<2){
								return;
							}
							wrongtimes=0;
						}
						GpsManager.this.mLocation = mLocation;
						
						// Message.obtain reuses a pooled Message; the receiver gets what 5 and the
						// Location in obj.
						Message msg = Message.obtain();
						if(LocationUtils.isNewLocation){
							msg.what = 5;
						}else{
							msg.what = 5;
						}

						msg.obj = mLocation;
						handler.sendMessage(msg);
						// Every accepted fix forces CONNECT_FIXED, but setGpsStatus sends message
						// 4 only when the value actually changes.
						setGpsStatus(GPS_STATE_CONNECT_FIXED);
					} 
				}
			} catch (Exception e) {
				// Any exception inside the callback is logged and the fix is not delivered.
				MyLog.e(TAG, e.toString());
			}
		}
 
		@Override
		public void onProviderDisabled(String provider) {
			// 当位置提供器被禁用时触发
			MyLog.e(TAG, "onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			// 当位置提供器被开启时触发
			MyLog.e(TAG, "onProviderEnabled");
		}
	}

	/**
	 * Message 4 carries no payload, so the receiver must read iCurrentGpsStatus itself; repeated
	 * identical statuses send nothing.
	 */
	public void setGpsStatus(int status) {
		if (iCurrentGpsStatus != status) {
			iCurrentGpsStatus = status;
			if (handler != null) {
				if(LocationUtils.isNewLocation){
					handler.sendEmptyMessage(4);
				}else{
					handler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * A null status is ignored. FIRST_FIX maps to CONNECT_FIXED, STOPPED to DISCONNECT, STARTED to
	 * SEARCHING, and other events change nothing.
	 */
	private void updateGpsStatus(int event, GpsStatus status) {
		if (status == null) {

		} else {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				setGpsStatus(GPS_STATE_CONNECT_FIXED);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				setGpsStatus(GPS_STATE_DISCONNECT);
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				setGpsStatus(GPS_STATE_SEARCHING);
				break;
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * Creates the file if it is missing; createNewFile throws when the parent directory does not
	 * exist. Returns false without writing when the file is not writable, and otherwise writes
	 * Buffer in the platform default charset, appending or overwriting according to append.
	 */
	public static boolean writeFileData(String Filename, String Buffer,
			boolean append) throws Exception {
		// 打开文件
		File File = new File(Filename);
		// 判断文件是否存在
		if (!File.exists()) {
			// 不存在文件则新建文件
			File.createNewFile();
		}
		// 判断是否可写
		if (File.canWrite()) {
		} else {
			return false;
		}
		// ;false表示覆盖原有的内容;true表示在原有的基础上追加内容
		FileOutputStream fs = new FileOutputStream(File, append);
		// 将内容转化成字节流来保存
		OutputStreamWriter out = new OutputStreamWriter(fs);
		// 把内容写入文件
		out.write(Buffer);
		// The writer is flushed and closed before the stream; an exception during the write skips
		// both closes.
		out.flush();
		out.close();
		fs.close();
		return true;
	}

	/**
	 * 向文件中写入内容
	 * 
	 * @param FILEPATH
	 *            文件路径
	 * @param STRINPUTCONTENT
	 *            写入的内容
	 * @param byWriteMode
	 *            写入模式 false : 覆盖 true: 追加
	 */
	public static void wirteLog(String FILEPATH, String STRINPUTCONTENT,
			boolean byWriteMode) {
		// 需要写入的文件路径
		String strFilePath = FILEPATH;
		// Every exception is swallowed and the false result of writeFileData is ignored, so the
		// caller cannot learn whether the write happened.
		try {

			writeFileData(strFilePath, STRINPUTCONTENT, byWriteMode);
		} catch (Exception e) { 
		}
	}
}
