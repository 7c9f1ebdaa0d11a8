/*
 * Produces fused GPS and PDR positions while the cloud switches allow it. Callers feed fixes
 * through setFusedGps and NMEA through setFusedNmea. Every 30 fixes, the fix's geohash is checked
 * against a cache, and an unseen or expired geohash starts a fusion run: a worker HandlerThread,
 * the FusionLocation engine, and a timer that stops the run after its duration. Fused results,
 * throttled to one per 3 s, go through the worker thread into CollectorManager.collect.
 * getProviderData reports the last fused position with fresh state bytes. When a run ends without
 * any fused result, four usage flags are reported.
 */
package com.data.carrier_v5.provider;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.autonavi.indoor.constant.Configuration;
import com.autonavi.indoormap.locationintegratedbygpsandpdr.FusionLocation;
import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.CollectCache;
import com.data.carrier_v5.bean.GpsData;
import com.data.carrier_v5.commons.configuration.CloudConfig;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.utils.CollectorCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class ColFusedLocationProvider extends AbstractProvider {
  /**
   * Maps a geohash to the time a fusion run last started there.
   */
  public CollectorCacheManager mCacheManager = null;

  private static final String TAG = "FusedLocationProvider";

  private static final String GPS_PDR_PROVIDER = "gps_pdr";

  private static final int MSG_LOCAL_GPS_PDR = 0;

  /**
   * Fixes between geohash checks.
   */
  private static final int GPS_COUNT = 30;


  // 融合定位对象
  private FusionLocation mFusionLocation = null;

  /**
   * Default 21,600,000 ms, replaced in start() when a config exists.
   */
  private long mStartCycleTime = 6 * 60 * 60 * 1000;

  // 融合定位持续的时间 10 分钟
  private long mStartFusedTime = 10 * 60 * 1000;

  /**
   * True from a successful engine init until stopGpsPdrFusedLocation; it blocks a second start and
   * gates feeding the engine.
   */
  private volatile boolean mFusedStart = false;

  private boolean mIsModelPdrCollect = false;

  /** 定时器，用于控制定位持续时间 **/
  private Handler mHandler = null;

  private CloudConfig mCloudConfig = null;

  /** GPS数据计数 **/
  private int mGeoHashConut = 0;

  /** 融合定位是否使用 **/
  private boolean mIsPdrCollect = false;
  private CollectorManager mCollectorManager;

  private HandlerThread mHandlerThread = null;
  private Handler mThreadHander = null;

  /**
   * Time in ms of the last fused result forwarded; 0 lets the first result through.
   */
  private long mFusedFrequencyTime = 0;

  private StateDetectProvider mStateDetectProvider = null;

  /**
   * Usage flags (0 or 1) written in order by getBuriedData.
   */
  private byte nmeaBuried = (byte) 0;
  private byte gpsBuried = (byte) 0;
  private byte pdrBuried = (byte) 0;
  private byte isFusionBuried = (byte) 0;

  /**
   * One reused object: it is also sent as msg.obj, so the worker reads the same instance that
   * later results overwrite.
   */
  private Location mLastLocation = new Location(GPS_PDR_PROVIDER);

  /**
   * Reused; every getProviderData call returns this same instance.
   */
  private GpsData mPosition = new GpsData();

  /**
   * 0x7F marks an unknown state.
   */
  private byte mIOState = (byte) 0x7F;
  private byte mMobilePoseState = (byte) 0x7F;
  /**
   * elapsedRealtime of the last state update; 0 means none has been received.
   */
  private long mStateFreshness = 0;

  public ColFusedLocationProvider(Context cContext, CollectorManager cColManager, CloudConfig cloudConfig) {
    super(cContext);
    mCollectorManager = cColManager;
    mCacheManager = new CollectorCacheManager();
    mCloudConfig = cloudConfig;
  }

  @Override
  public void start() {

    // Without a config, both switches stay false and fusion never starts.
    if (mCloudConfig != null) {
      // 检查融合定位模型是否可用
      mIsModelPdrCollect = mCloudConfig.checkModelSupport();
      // 是否使用融合定位
      mIsPdrCollect = mCloudConfig.getSwitcherState();
      // 根据geohash来判断是否启动融合 PDR 默认6个小时
      mStartCycleTime = mCloudConfig.getRunInterval();
      // 融合持续时间 默认10分钟
      mStartFusedTime = mCloudConfig.getRunDuration();
    }
  }

  @Override
  public void stop() {
    release();
  }

  public void setColProvider(AbstractProvider provider) {
    if (provider instanceof StateDetectProvider) {
      mStateDetectProvider = (StateDetectProvider) provider;
    }
  }

  @Override
  public BaseData getProviderData() {

    if (mCollectorManager == null) {
      return null;
    }

    // Scaled by 1E6 and truncated: 39.9087654 becomes 39908765.
    mPosition.lon = (int) (mLastLocation.getLongitude() * 1E6);
    mPosition.lat = (int) (mLastLocation.getLatitude() * 1E6);
    mPosition.time_sys = System.currentTimeMillis();
    mPosition.time_gps = mCollectorManager.getNmeaTime();

    // States count only within 3000 ms of receiveMsgFromStateProvider; received at 10,000 and read
    // at 13,500, they report 0x7F.
    if (SystemClock.elapsedRealtime() - mStateFreshness <= 3000) {
      // 组装部分有效
      mPosition.ioPoseState[0] = mIOState;
      mPosition.ioPoseState[1] = mMobilePoseState;
    } else {
      // 非法值
      mPosition.ioPoseState[0] = (byte) 0x7F;
      mPosition.ioPoseState[1] = (byte) 0x7F;
    }

    return mPosition;
  }

  // 初始化融合定位
  private void initFusedLocation() {
    
    // Without a context, nothing is initialised and mFusedStart stays false.
    if (null == mContext) {
      return;
    }
    
    try {
      Configuration.Builder builder = new Configuration.Builder(mContext);
      mFusionLocation = FusionLocation.getInstance();
      if (mFusionLocation != null) {
        // In USE_EXT_GPS mode, the engine takes GPS from setExtGpsLocation.
        mFusionLocation.initLocation(builder.build(), FusionLocation.DataProviderMode.USE_EXT_GPS, -1, false);
        mFusionLocation.registerListener(mFusionLocationListener);
        if (null != mHandler) {
          // Schedules the stop of this run after the run duration (default 600,000 ms).
          mHandler.postDelayed(mFusedTimerRunnable, mStartFusedTime);

        }
        if (mStateDetectProvider != null) {
          mStateDetectProvider.start();
        }
        // Set last, so fixes and NMEA reach the engine only after it is initialised and the
        // listener is registered.
        mFusedStart = true;
      }
    } catch (Throwable e) {
      // 没有找到融合定位的类，需要防护，防止空引用，停止融合定位
      stopGpsPdrFusedLocation();
    }
  }

  FusionLocation.LocationListener mFusionLocationListener = new FusionLocation.LocationListener() {

    @Override
    public void fusionLocationResult(double latitude, double longitude, double altitude,
        double accuracy) {

      // The first fused result marks fusion as used and zeroes the other flags; they stay 0 until
      // stop because each setter requires isFusionBuried != 1.
      if (isFusionBuried == 0) {
        isFusionBuried = 1;
        gpsBuried =  0;
        pdrBuried = 0;
        nmeaBuried =0;
      }

      long curtime = System.currentTimeMillis();
      // Throttle example: results at 0, 1000, 3000, 4500 and 6000 ms are forwarded only at 0, 3000
      // and 6000.
      if (curtime - mFusedFrequencyTime >= 3000) {
        mLastLocation.setTime(curtime);
        mLastLocation.setLatitude(latitude);
        mLastLocation.setLongitude(longitude);
        // 发送到工作线程,也可以避免堵塞
        Handler handler = mThreadHander;
        // Stays null until the worker's onLooperPrepared runs, so earlier results are dropped.
        if(handler !=null){
          handler.sendMessage(handler.obtainMessage(MSG_LOCAL_GPS_PDR, mLastLocation));
        }
        mFusedFrequencyTime = curtime;
      }

    }

    @Override
    public void gpsLocationResult(double latitude, double longitude) {

    }

    @Override
    public void pdrLocationResult(int stepcount, double displacement) {
      if (pdrBuried == 0 && isFusionBuried != 1) {
        pdrBuried = 1;
      }
    }
  };


  /**
   * 设置融合定位GPS结果
   */
  public void setFusedGps(Location gps) {

    if (gps == null) {
      return;
    }

    try {
      if (!mIsPdrCollect || !mIsModelPdrCollect) {
        return;
      }

      double latitude = gps.getLatitude();
      double longitude = gps.getLongitude();
      if ((mFusionLocation != null) && (mFusedStart)) {
        mFusionLocation.setExtGpsLocation(System.currentTimeMillis(), latitude, longitude);
        if (gpsBuried==0 && isFusionBuried!=1){
          gpsBuried =1;
        }
      }

      // Counts only while both switches are on, whether or not fusion is running.
      mGeoHashConut++;
      // 每30个gps数据判断下融合状态
      if (mGeoHashConut >= GPS_COUNT) {
        // 获取geohash值
        String geoHash = mCloudConfig.checkGeoHash(latitude, longitude);
        if (!TextUtils.isEmpty(geoHash)) {

          if (mCacheManager.hasCache(geoHash)) {
            CollectCache cache = mCacheManager.getCache(geoHash);
            // 如果已超过超时时间，重新开启新一轮融合定位
            if (mCacheManager.isExpired(cache, mStartCycleTime) && !mFusedStart) {
              startGpsPdrFusedLocation();
              cache.setTime(System.currentTimeMillis());
              mCacheManager.putCache(geoHash, cache);
            }

          } else {
            // An unseen geohash is cached with the current time and starts a run at once.
            CollectCache cache = new CollectCache(geoHash, null, System.currentTimeMillis(), false);
            mCacheManager.putCache(geoHash, cache);
            startGpsPdrFusedLocation();
          }

        }

        // Reset after every check, even when the geohash is empty.
        mGeoHashConut = 0;
      }
    } catch (Throwable e) {

      // Any failure also restarts the 30-fix count.
      mGeoHashConut = 0;
    }
  }

  /** 设置融合定位nmea **/
  public void setFusedNmea(long timestamp, String msg) {

    try {
      if (!mIsPdrCollect || !mIsModelPdrCollect) {
        return;
      }

      if ((mFusionLocation != null) && (mFusedStart)) {
        mFusionLocation.setExtNmea(timestamp, msg);
        if (nmeaBuried == 0) {
          if (isFusionBuried != 1) {
            nmeaBuried = 1;
          }
        }
      }
    } catch (Throwable e) {}
  }

  /**
   * 启动融合定位
   */
  private void startGpsPdrFusedLocation() {
    if (!mIsModelPdrCollect || !mIsPdrCollect) {
      return;
    }

    if (mFusedStart) {
      return;
    }

    if (null == mHandler) {
      // new Handler() binds to the calling thread's Looper and throws when it has none, so this
      // method must run on a looper thread.
      mHandler = new Handler();
    }

    // The worker thread comes first; its handler is created asynchronously in onLooperPrepared.
    initHandlerThread();
    initFusedLocation();

  }

  private void initHandlerThread() {
    try {
      if (this.mHandlerThread == null) {
        mHandlerThread = new HandlerThread("ColFusedLocationProvider") {
          @Override
          protected void onLooperPrepared() {
            try {
              if (mThreadHander == null) {
                HandlerThread currentThread = mHandlerThread;
                if (currentThread != null) {
                  mThreadHander = new Handler(currentThread.getLooper(), mWorkingCallback);
                }
              }
            } catch (Exception e) {
            }
          }
        };
        mHandlerThread.start();
      }
    } catch (Exception e) {
    }

  }

  /**
   * 停止融合定位
   */
  private void stopGpsPdrFusedLocation() {
    try {
      if (!mFusedStart) {
        return;
      }

      // The order is: detach the state provider and engine listener, cancel the timer, drop queued
      // results, quit the worker, then report and reset the flags.
      if (mStateDetectProvider != null) {
        mStateDetectProvider.stop(this);
      }

      if (mFusionLocation != null) {
        mFusionLocation.unregisterListener(mFusionLocationListener);
      }

      // remove task，避免多发
      if (null != mHandler) {
        mHandler.removeCallbacks(mFusedTimerRunnable);
        mHandler = null;
      }

      if (mThreadHander != null) {
        mThreadHander.removeMessages(MSG_LOCAL_GPS_PDR);
        mThreadHander = null;
      }

      if (mHandlerThread != null) {
        mHandlerThread.quit();
        mHandlerThread.interrupt();
        mHandlerThread = null;
      }

      if (mCollectorManager != null) {
        if (isFusionBuried==0) {
          // Message code 5 with the four flag bytes is sent only when no fused result arrived in
          // this run.
          mCollectorManager.sendMsgToManagerThread(5, getBuriedData());
        }
        isFusionBuried = 0;
        gpsBuried = 0;
        nmeaBuried = 0;
        pdrBuried = 0;
      }

      // Cleared last, so the next expired or new geohash can start another run.
      mFusedStart = false;
    } catch (Throwable e) {}
  }

  /**
   * 释放
   */
  private void release() {
    try {
      // Also destroys the cache, so geohash history does not survive a stop.
      stopGpsPdrFusedLocation();
      if (null!=mCacheManager) {
        mCacheManager.destroy();
      }
    } catch (Throwable e) {
    }
  }

  Handler.Callback mWorkingCallback = new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {

      if (msg == null) {
        return false;
      }

      try {

        switch (msg.what) {

          case MSG_LOCAL_GPS_PDR:

            if (null != mCollectorManager) {
              // msg.obj is the shared mLastLocation; it is passed with collect type 3.
              Location location = (Location) msg.obj;
              if (location != null) {
                mCollectorManager.collect(3, location);
              }
            }
            break;

          default:
            break;
        }
      } catch (Exception e) {
      }

      return false;
    }
  };



  private Runnable mFusedTimerRunnable = new Runnable() {
    @Override
    public void run() {
      stopGpsPdrFusedLocation();
    }
  };

  /**
   * Layout is gps, nmea, pdr, fusion, one byte each; for example {1,1,0,0} means GPS and NMEA were
   * fed but no fused result came. Returns null if writing fails.
   */
  private byte[] getBuriedData() {
    final ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
    final DataOutputStream doStream = new DataOutputStream(baoStream);
    try {

      // 4
      doStream.writeByte(gpsBuried);
      doStream.writeByte(nmeaBuried);
      doStream.writeByte(pdrBuried);
      doStream.writeByte(isFusionBuried);

      return baoStream.toByteArray();
    } catch (Exception e) {
    } finally {
      try {
        doStream.close();
        baoStream.close();
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * Called by the state provider; stamping the freshness time lets getProviderData accept the
   * states for 3 s.
   */
  public void receiveMsgFromStateProvider(byte ioState, byte mobilePoseState) {
    mIOState = ioState;
    mMobilePoseState = mobilePoseState;
    mStateFreshness = SystemClock.elapsedRealtime();
  }
}
