/*
 * Receives satellite-status and NMEA callbacks from LocationManager. It throttles satellite
 * snapshots, averages the SNR of satellites used in the fix, optionally records per-satellite
 * details, and tracks an indoor flag from the number of satellites used. NMEA sentences of
 * plausible length are forwarded to the handler given at construction. GpsProvider calls
 * removeListener after unregistering this listener, which detaches the manager and handler and
 * drops the list. While indoors, the snapshot throttle lengthens from 2 s to 5 s.
 */
package com.data.carrier_v5.provider;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;

import com.data.carrier_v5.bean.ColSatelliteInfo;
import com.data.carrier_v5.internal.CollectorManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * GPS状态监听
 * 
 */
public class GpsStatusListener implements GpsStatus.Listener, GpsStatus.NmeaListener {

	public int nmea_value = 0;

	private GpsStatus mGpsStatus = null;
	/** 定位管理 */
	private LocationManager mLocationManager;
	/** 记录进入房间时的卫星数量, -1表示没记录 */
	private int sateInFix = -1;
	/**
	 * Keeps its previous value when no satellite qualifies in a snapshot.
	 */
	private volatile float mGpsAveSNR = 0;
	private long mGpsQualityFreshTime = 0; // 采集的gps质量的更新时间
	private ArrayList<ColSatelliteInfo> mSatelliteList = new ArrayList<ColSatelliteInfo>();

	/** 传感器信息 GPS消息 */
	private volatile Handler mNmeaHandler = null;

	private CollectorManager mCollectorManager;
	private boolean mIsIndoor = false;
	/**
	 * Read once at construction, so later changes to the collect state are not seen.
	 */
	private boolean mSatelliteHisColEnable = false;

	public GpsStatusListener(Context context,LocationManager pLocationManager, Handler mHandler,CollectorManager pCollectorManager) {
		mLocationManager = pLocationManager;
		mNmeaHandler = mHandler;
		mCollectorManager = pCollectorManager;
		// The collector manager must not be null here.
		mSatelliteHisColEnable = mCollectorManager.getStatellitesCollectState();
	}
	
	public void removeListener(){
		mCollectorManager = null;
		mNmeaHandler = null;
		mIsIndoor = false;
		// After this, getColStelliteInfo returns null until handleGpsSatellite recreates the list.
		if (mSatelliteList != null) {
			mSatelliteList.clear();
			mSatelliteList = null;
		}
	}

	public float getGpsAveSNR() {
		return mGpsAveSNR;
	}

	public ArrayList<ColSatelliteInfo> getColStelliteInfo() {
		synchronized (this) {
			// Returns the same list that handleGpsSatellite clears and refills.
			return mSatelliteList;
		}
	}

	public long getGpsQualityFreshTime() {
		return mGpsQualityFreshTime;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		try {

            if (mLocationManager == null) {
                return;
            }
			// 获取卫星标准
			switch (event) {
				case GpsStatus.GPS_EVENT_STOPPED:
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					long time = System.currentTimeMillis();
					// The first event allocates a GpsStatus, and later events refill that same
					// object.
					if (mGpsStatus == null)
						mGpsStatus = mLocationManager.getGpsStatus(null);
					else
						mLocationManager.getGpsStatus(mGpsStatus);

                    Iterable<GpsSatellite> stellites = mGpsStatus.getSatellites();

                    // Outdoors with the last refresh at t, an event at t+1500 ms is skipped and
                    // one at t+2100 ms is processed. The initial 0 lets the first event through.
                    if (mIsIndoor) {
                        // 如果在室内则间隔5秒采集一次卫星状态信息
                        if (time - mGpsQualityFreshTime <= 5000)
                            break;
                    } else if (time - mGpsQualityFreshTime <= 2000)// 时间间隔2秒
                        break;

					handleGpsSatellite(stellites);
					mGpsQualityFreshTime = time;
					break;
				default:
					break;
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		try {
			
			if (nmea == null || nmea.equals(""))
				return;
			// Sentences of 9 to 150 characters inclusive are forwarded.
			if (nmea.length() < 9 || nmea.length() > 150)// 无效数据
				return;
			if (mNmeaHandler != null)				
				mNmeaHandler.sendMessage(mNmeaHandler.obtainMessage(
							GpsProvider.MSG_LOCAL_NMEA, nmea));
		} catch (Exception e) {
		}
	}

	/**
	 * 卫星信息
	 */
	private void handleGpsSatellite(Iterable<GpsSatellite> gpsSatellites) {
		if (gpsSatellites == null)
			return;
		try {

			if (mSatelliteHisColEnable) {
				if (mSatelliteList == null) {
					mSatelliteList = new ArrayList<ColSatelliteInfo>();
				}
				mSatelliteList.clear();
			}
            double snrTotal = 0;
            int snrcount = 0;
            int fixcount = 0;
			Iterator<GpsSatellite> satelliteIterator = gpsSatellites.iterator();
			while (satelliteIterator.hasNext()) {
				GpsSatellite satellite = satelliteIterator.next();
				int prn = satellite.getPrn();
				float elevation = satellite.getElevation();
				boolean usedInFix = satellite.usedInFix();
				// fixcount counts every satellite used in the fix, including those outside PRN 1
				// to 32, because it is counted before the filter below.
				if (usedInFix)
					fixcount += 1;
				// GPS 1到32
				if (prn < 1 || prn > 32)
					continue;
				
				// Only satellites used in the fix and more than 10 degrees above the horizon
				// contribute to the average.
				if (usedInFix && elevation > 10) {
					snrTotal += satellite.getSnr();
					snrcount++;
				}

				if (mSatelliteHisColEnable) {
                    ColSatelliteInfo info = new ColSatelliteInfo();
					info.setPrn((byte) prn);
					// Values are rounded, then narrowed to byte, or to char for azimuth.
					info.setSnr((byte) Math.round(satellite.getSnr()));
					info.setElevation((byte) Math.round(elevation));
					info.setAzimuth((char) Math.round(satellite.getAzimuth()));
					info.setUsedInFix(usedInFix);
					mSatelliteList.add(info);
				}
			}

			// Rounded to two decimals. For example, SNRs of 30, 35 and 41 give 106/3 = 35.333,
			// which becomes 35.33.
			if (snrcount > 0)
				mGpsAveSNR = Math.round((float) (snrTotal / snrcount) * 100)
						/ 100f;

			// 定位卫星数在4颗上下切换时更新室内状态
			if (sateInFix == -1
					|| (fixcount >= 4 && sateInFix < 4)
					|| (fixcount < 4 && sateInFix >= 4)) {
				sateInFix = fixcount;
				if (fixcount < 4) {
					// 参与定位的卫星少于4颗,视为在室内
					if (mCollectorManager != null) {
						mIsIndoor = true;
					}

				} else if (mCollectorManager != null) {
					mIsIndoor = false;
				}

			}
		} catch (Throwable e) {
		}
	}

	public GpsStatus getGpsStatus() {
		return mGpsStatus;
	}

}
