/*
 * Coordinates location-linked data collection. start() builds the NMEA, GPS, cell and Wi-Fi
 * providers, links them through setColProvider, creates the builders and starts subway collection;
 * stop() and destroy() tear this down. Location events go through collect(int, Location), which
 * builds records and writes them straight to CollectorDBProxy. Keyed byte payloads are posted to a
 * HandlerThread, wrapped by OfflineBuilder into CollectExtDataBuffers, and flushed to the database
 * when the buffer is full, every minute, or on stop(). Upload callers read batches back with
 * getWrapData or up() and report results through the callBack methods.
 */
package com.data.carrier_v5.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.data.carrier_v5.ICollectorInterface;
import com.data.carrier_v5.bean.BasicCollectData;
import com.data.carrier_v5.bean.CollectExtDataBuffers;
import com.data.carrier_v5.bean.NmeaData;
import com.data.carrier_v5.bean.PhotoInfo;
import com.data.carrier_v5.bean.WrapData;
import com.data.carrier_v5.builder.BasicBuilder;
import com.data.carrier_v5.builder.GpsTrackBuilder;
import com.data.carrier_v5.builder.OfflineBuilder;
import com.data.carrier_v5.commons.configuration.CloudConfig;
import com.data.carrier_v5.commons.configuration.CollectConfig;
import com.data.carrier_v5.commons.database.CollectorDBProxy;
import com.data.carrier_v5.provider.AbstractProvider;
import com.data.carrier_v5.provider.CellProvider;
import com.data.carrier_v5.provider.GpsProvider;
import com.data.carrier_v5.provider.JumpPointDataProvider;
import com.data.carrier_v5.provider.NmeaProvider;
import com.data.carrier_v5.provider.SensorDataProvider;
import com.data.carrier_v5.provider.SubwayProvider;
import com.data.carrier_v5.provider.WifiProvider;
import com.data.carrier_v5.utils.ClientInfoUtil;
import com.data.carrier_v5.utils.Constants;
import com.data.carrier_v5.utils.UploadUtil;

import org.json.JSONObject;

public class CollectorManager {
	private static final String TAG = "CollectorManager";
	private Context mContext;
	private AbstractProvider mGpsProvider;
	private AbstractProvider mCellProvider;
	private AbstractProvider mWifiProvider;
	private AbstractProvider mStateDetectProvider;
	private AbstractProvider mFusionProvider;
	private AbstractProvider mSensorProvider;
	private AbstractProvider mNmeaProvider;
	private BasicBuilder mRecordBuilder;
	private boolean mCanCollect = false;
	private ClientInfoUtil mClientInfoUtil;
	private CloudConfig mCloudConfig;
	private CollectorDBProxy mDBProxy = null;
	private int mUpFail = 0;
	private int mUpFailNew = 0;

	/**
	 * 业务场景类型，取值范围0~255，超出范围时为0
	 */
	private volatile byte mGpsHisBusinessType = 0;

	/**
	 * 1 * 60 * 1000 = 60000 ms, the delay between repeating flushes of the external buffers to the
	 * database.
	 */
	private static final long BUFFERS_SYN_DB_TIME = 1 * 60 * 1000L;
	/**
	 * Message codes for the worker handler: MSG_TO_BUFFERS adds one payload to the buffers, and
	 * MSG_SYN_EXT_DB flushes them.
	 */
	private static final int MSG_TO_BUFFERS = 0;
	private static final int MSG_SYN_EXT_DB = 1;

	/**
	 * Minimum gap, measured with elapsedRealtime, between two SensorDataProvider creations in
	 * entrySensorCollect.
	 */
	private static final long SENSOR_COLLECT_START_DURATION_TIME = 20000L;
	private long lastSensorCollectTime;

	private HandlerThread mMainHandlerThread = null;
	private Handler mMainHander = null;
	/**
	 * Created or cleared in onLooperPrepared. It is filled on the worker thread by collect(String,
	 * Object) and flushed by stop() on the caller's thread.
	 */
	private CollectExtDataBuffers mCollectExtDataBuffers;

	private OfflineBuilder mOfflineBuilder;
	private GpsTrackBuilder mGpsTrackBuilder;

	/**
	 * The worker thread starts here only when the FLP switch is off. Otherwise start() starts it
	 * later through startSubwayCollect.
	 */
	public CollectorManager(Context context) {
		mContext = context;
		mDBProxy = new CollectorDBProxy(mContext);
		mClientInfoUtil = ClientInfoUtil.getInstance(context);

		mCloudConfig = new CloudConfig(context);
		mCollSwitchManager = CollSwitchManager.getPassiveInstance(context);
		if (!CollectConfig.IS_FLP_SWITCH) {
			startMainThread();
		}
	}

	/**
	 * Providers are created fresh on every call. They start in the order Wi-Fi, GPS, cell, then
	 * fusion if present, and subway collection starts last.
	 */
	public void start(PhotoInfo photoInfo) {
		Constants.WIFI_SCAN_FLAG = true;
		mNmeaProvider = new NmeaProvider(mContext);
		mGpsProvider = new GpsProvider(mContext, this);
		mCellProvider = new CellProvider(mContext, this, mNmeaProvider);
		mWifiProvider = new WifiProvider(mContext);

		/** flp关闭时，建立各provider之间的关联并创建builder **/
		if (!CollectConfig.IS_FLP_SWITCH) {
			mNmeaProvider.setColProvider(mFusionProvider);
			mGpsProvider.setColProvider(mFusionProvider);
			if (mStateDetectProvider != null) {
				mStateDetectProvider.setColProvider(mGpsProvider);
			}
			if (mFusionProvider != null && mStateDetectProvider != null) {
				mFusionProvider.setColProvider(mStateDetectProvider);
				mStateDetectProvider.setColProvider(mFusionProvider);
			}
			mOfflineBuilder = new OfflineBuilder();
			mGpsTrackBuilder = new GpsTrackBuilder();
		}
		mRecordBuilder = new BasicBuilder();
		// canCollect is read before any provider starts.
		mCanCollect = mGpsProvider.canCollect();
		mWifiProvider.start();
		mGpsProvider.start();
		mCellProvider.start();
		if (mFusionProvider != null)
			mFusionProvider.start();
		// Besides the subway provider, this also ensures the worker thread is running.
		startSubwayCollect(photoInfo);

	}

	/**
	 * Buffers are flushed first, while the database proxy is still open. Each provider is then
	 * stopped and nulled so that a later start() recreates it. The subway provider and the
	 * database survive stop().
	 */
	public void stop() {
		synBuffersToExtDb();
		Constants.WIFI_SCAN_FLAG = false;
		if (mGpsProvider != null) {
			mGpsProvider.stop();
			mGpsProvider = null;
		}
		if (mWifiProvider != null) {
			mWifiProvider.stop();
			mWifiProvider = null;
		}
		if (mCellProvider != null) {
			mCellProvider.stop();
			mCellProvider = null;
		}
		if (mFusionProvider != null) {
			mFusionProvider.stop();
			mFusionProvider = null;
		}
		if (mStateDetectProvider != null) {
			mStateDetectProvider.stop();
			mStateDetectProvider = null;
		}
		if (mSensorDataProvider != null) {
			mSensorDataProvider.stop();
			mSensorDataProvider = null;
		}
		if (mJumpPointProvider != null) {
			mJumpPointProvider.stop();
			mJumpPointProvider = null;
		}
		mSensorProvider = null;
		mNmeaProvider = null;
		mRecordBuilder = null;
		mOfflineBuilder = null;
		mGpsTrackBuilder = null;
	}

	public void destroy() {
		// The worker thread, the providers and the database are released whether or not GPS
		// collection was available at start().
		stopMainThread();
		// Runs after stopMainThread, so no handler remains to accept new buffer messages while the
		// final flush writes what is left. The database is closed last.
		stop();// 关闭几个provider，把buffer数据写进数据库
		// 停止地铁相关收集
		if (mSubwayProvider != null) {
			mSubwayProvider.stop();
			mSubwayProvider = null;
		}
		if (mDBProxy != null) {
			mDBProxy.close();
		}
	}

	/**
	 * Reads the external batch stored under extraData, encodes it and posts it. Success requires
	 * the response text to be exactly "true". The listener hears false for a missing batch, a null
	 * encoding or any other reply. If encode or upload throws, the exception propagates and the
	 * listener is not called.
	 */
	public boolean up(String extraData,
			ICollectorInterface.SubwayUploadCollectListener listener,
			CollectorStrategy mStrategy) throws Exception {
		WrapData data = getExternalData(extraData);
		if (data != null) {
			byte[] sendData = data.encode();
			if (sendData != null) {
				String url = "http://collector.example/collection/hisData?ver=subway-0.0";
				String result = UploadUtil.getInstance().upload(sendData,
						mContext, url);
				if (!TextUtils.isEmpty(result) && result.equals("true")) {
					listener.onUploadResult(true);
					return true;
				}
			}
		}

		listener.onUploadResult(false);
		return false;
	}

	/**
	 * The buffer is cleared even when it is not written. Entries buffered while mDBProxy is null
	 * are therefore dropped, not kept for a later flush.
	 */
	private void synBuffersToExtDb() {
		if (mCollectExtDataBuffers != null) {
			if (mCollectExtDataBuffers.size() > 0 && mDBProxy != null) {
				mDBProxy.insertExternalData(mCollectExtDataBuffers, mClientInfoUtil);
			}
			mCollectExtDataBuffers.clear();
		}
	}

	/**
	 * 把要采集的数据包装起来
	 * 
	 * @param extraType
	 * @param customData
	 * @return
	 */
	private byte[] collectDataBuild(String extraType, Object customData) {

		// A null payload yields null. Any other payload must be a byte[], because the cast below
		// throws otherwise.
		if (customData == null) {
			return null;
		}
		// The builder is created lazily here because stop() nulls it and start() creates it only
		// when FLP is off.
		if(mOfflineBuilder == null){
			mOfflineBuilder = new OfflineBuilder();
		}

		byte[] content = mOfflineBuilder
				.setContentData(extraType, (byte[]) customData)
				.setBasicData(mClientInfoUtil)
				.setUtdid(CollectorStrategy.utdid).build();
		return content;
	}

	/**
	 * Runs on the worker thread. When the buffer is full it is flushed before the add, so the new
	 * entry goes into an emptied buffer.
	 */
	private void collect(String extraType, Object customData) {
		byte[] content = collectDataBuild(extraType, customData);
		if (mCollectExtDataBuffers.isFull()) {
			synBuffersToExtDb();
		}
		mCollectExtDataBuffers.add(extraType, content);

	}

	/**
	 * The mode is a bit set: type 3 gives 7; otherwise bit 1 is always set, cell adds 2 and Wi-Fi
	 * adds 4. Cell alone gives 3, Wi-Fi alone gives 5, and both give 7. If neither yields data,
	 * nothing is stored.
	 */
	public void collect(int type, Location fusedLocation) {
		int mode = -1;
		if (type == 3) {
			mode = 7;
		} else {
			boolean celldata = mCellProvider.collectCell(fusedLocation);
			boolean wifidata = mWifiProvider.collectWifi(fusedLocation);
			if (!celldata && !wifidata) {
				return;
			}
			mode = 1;
			if (celldata) {
				mode |= 2;
			}

			if (wifidata) {
				mode |= 4;
			}
		}

		// While the "get_sensor" preference is not "true", the loop runs twice (i = 2, then 1).
		// Afterwards it runs once. The flag is written after the first call, so only that call can
		// store two records.
		SharedPreferences sp = mContext.getSharedPreferences("app_pref",
				Context.MODE_PRIVATE);
		String isSaveSensorData = sp.getString("get_sensor", "");
		int i = 2;

		if (!isSaveSensorData.equals("true")) {
			i = 2;
		} else {
			i = 1;
		}
		// Type 3 builds content from the fusion provider, and every other type builds it from the
		// GPS provider.
		for (; i > 0; i--) {
			BasicCollectData data = null;
			try {
				if (type == 3) {
					data = mRecordBuilder
							.setBasicData(mClientInfoUtil,(CellProvider)mCellProvider,type)
							.setContentData(mode, mFusionProvider, mCellProvider,
									mWifiProvider, mSensorProvider)
							.setUtdid(CollectorStrategy.utdid).build();
				} else {
					data = mRecordBuilder
							.setBasicData(mClientInfoUtil,(CellProvider)mCellProvider,type)
							.setContentData(mode, mGpsProvider, mCellProvider,
									mWifiProvider, mSensorProvider)
							.setUtdid(CollectorStrategy.utdid).build();
				}
			} catch (Exception e) {
			}
			if (data != null && mNmeaProvider != null) {

				// NMEA time is used only while GPS is enabled. Only negative values fall back to
				// wall-clock seconds, so a time of 0 is stored as is.
				Long timeStamp = -1L;
				if (mGpsProvider.isGPSEnabled()) {
					timeStamp = getNmeaTime();
				}
				if (timeStamp < 0) {
					timeStamp = System.currentTimeMillis() / 1000;
				}

				// Values above Integer.MAX_VALUE are taken as milliseconds and scaled to seconds,
				// e.g. 3,000,000,000 becomes 3,000,000.
				if (timeStamp > Integer.MAX_VALUE) {
					timeStamp = timeStamp / 1000;
				}

				mDBProxy.insertData(timeStamp, data, mClientInfoUtil);
				// Between the two passes the mode drops by 1, which clears bit 1 because it is
				// always set. For example, 7 becomes 6, 3 becomes 2 and 5 becomes 4, so the second
				// record is built with the reduced mode.
				if (i - 1 > 0)
					mode = mode - 1;
			}
		}

		if (!isSaveSensorData.equals("true")) {
			sp.edit().putString("get_sensor", "true").commit();
		}
	}

	/**
	 * 获取经过包装的数据
	 * 
	 * @return
	 */
	public WrapData getWrapData(boolean noSleepManager, int queryType) {
		// Returns null unless the database exists and noSleepManager is true. queryType is passed
		// through to the proxy unchanged.
		if (mDBProxy == null) {
			return null;
		}
		if (!noSleepManager) {
			return null;
		}
		WrapData data = mDBProxy.getData(queryType);
		return data;

	}

	/**
	 * Looks up the external batch stored under the given key, or returns null when the key or
	 * database is absent.
	 */
	private WrapData getExternalData(String extraType) {
		if (mDBProxy == null) {
			return null;
		}
		if (extraType == null) {
			return null;
		}
		WrapData data = mDBProxy.getExData(extraType);
		return data;
	}

	/**
	 * 统计上传流量，并把上传结果更新到数据库
	 * 
	 * @param strategy
	 * @param data
	 * @param UPFailInt
	 */
	public void callBackWrapData(CollectorStrategy strategy, WrapData data,
			int UPFailInt, int UPFailNewInt, int isDiffCompress) {
		// Any nonzero isDiffCompress counts as a successful post. Traffic is counted only on
		// success, by the encoded length. It goes to the Wi-Fi counter on a Wi-Fi connection and
		// to the GPRS counter on any other connected network. The record's flag is updated in the
		// "andt" table either way.
		boolean isPostOK = false;
		if (isDiffCompress != 0) {
			isPostOK = true;
		}
		if (data != null) {
			byte[] postData = data.encode();
			if (isPostOK && postData != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isConnected()) {
					if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						strategy.setUploadedWifiFlow(strategy
								.getUploadedWifiFlow() + postData.length);
					} else {
						strategy.setUploadedGprsFlow(strategy
								.getUploadedGprsFlow() + postData.length);
					}
				}
			}
			data.setUploadSuccess(isPostOK);
			mDBProxy.changeData(data, "andt");
		}
	}

	/**
	 * 回调外部上传接口
	 * 
	 * @param data
	 * @param extraType
	 */
	public void callBackExternalData(WrapData data, String extraType) {
		// Writes the caller's updated record back to the "anexdt" table. Nothing is changed when
		// the data or database is absent.
		if (data != null) {
			if (mDBProxy != null) {
				mDBProxy.changeData(data, "anexdt");
			}
		}
	}

	/**
	 * Counts remaining rows in the regular table, or 0 without a database.
	 */
	public int getLeftUploadNum() {
		if (mDBProxy != null) {
			return mDBProxy.getCount("andt");
		}
		return 0;
	}

	/**
	 * Same as above for the "anexdt" external table.
	 */
	public int getExternalLeftUploadNum() {
		if (mDBProxy != null) {
			return mDBProxy.getCount("anexdt");
		}
		return 0;
	}

	/**
	 * Applies a new scan frequency by calling the Wi-Fi provider's start() again.
	 */
	public void setWifiScanFreq() {
		if (mWifiProvider == null)
			return;
		mWifiProvider.start();
	}

	/**
	 * 获取扩展字段内容
	 * 
	 * @param info
	 */
	public void setExtra(JSONObject info) {
		// "loc_scene" takes precedence, so "tid" is read only when no scene is given. A
		// non-numeric scene throws inside the try and is ignored, leaving the business type
		// unchanged.
		if (info == null) {
			return;
		}

		try {
			if (info.has("loc_scene")) {
				String locScene = info.getString("loc_scene");
				// 传递业务场景类型
				if (!TextUtils.isEmpty(locScene)) {
					int businessType = Integer.parseInt(locScene);
					// Out-of-range scenes reset the type to 0, e.g. 300 becomes 0.
					if (businessType < 0 || businessType > 255) {
						mGpsHisBusinessType = 0;
					} else {
						// The byte cast wraps values above 127, e.g. 200 is stored as -56. Scene 5
						// keeps sensor collection running. Scene 7 keeps it and also starts jump
						// collection. Scene 1 stops sensor collection and starts jump collection.
						mGpsHisBusinessType = (byte) businessType;
						/**
						 * 场景不是5或7时关闭传感器数据采集
						 */
						if (businessType != 5 && businessType != 7) {
							stopSensorCollect();
						}
						if (businessType == 1 || businessType == 4
								|| businessType == 7) {
							// startJumpCollect reads the switch and starts the jump-point
							// provider only when it is open.
							startJumpCollect();
						}
					}
				}
			} else if (info.has("tid")) {
				CollectorStrategy.utdid = info.optString("tid");
			}
		} catch (Throwable t) {

		}
	}

	public void openWifiScan() {
		if (mWifiProvider == null)
			return;
		mWifiProvider.start();
	}

	public void closeWifiScan() {
		if (mWifiProvider == null)
			return;
		mWifiProvider.stop();
	}

	/**
	 * Returns 0 when no NMEA provider exists, and otherwise the provider's last NMEA time.
	 */
	public long getNmeaTime() {
		long ret = 0;
		if (mNmeaProvider != null) {
			NmeaData nmeaData = (NmeaData) mNmeaProvider.getProviderData();
			ret = nmeaData.nmeaTime;
		}
		return ret;

	}

	public void collectErrorLog(String position, String errMsg, Throwable t) {

	}

	/**
	 * Reports the cloud setting only when the FLP switch is off. Otherwise it reports false.
	 */
	public boolean getStatellitesCollectState() {
		if (!CollectConfig.IS_FLP_SWITCH && mCloudConfig != null) {
			return mCloudConfig.getStatellitesCollectState();
		}
		return false;
	}

	private AbstractProvider mSensorDataProvider;

	/**
	 * Runs only when the AR switch is on and the model is supported. The persisted "used" flag is
	 * reloaded before creating the provider. A creation is refused within 20 s of the previous
	 * one, and if the flag is already set, any running provider is stopped.
	 */
	private void entrySensorCollect() {
		if (mCloudConfig.getArSwitchState() && mCloudConfig.checkArModelSupport()) {
			synchronized (this) {
				if (!CollectorStrategy.sensorCollectIsUsered) {
					if (mSensorDataProvider == null) {
						SharedPreferences collectorSp = mContext.getSharedPreferences(
								"SHARED_NAME_COLLECTOR", Context.MODE_PRIVATE);
						if (collectorSp != null) {
							CollectorStrategy.sensorCollectIsUsered = collectorSp.getBoolean(
									"SHARED_KEY_SN_ISUSED", false);
						}
						if (!CollectorStrategy.sensorCollectIsUsered) {
							long currTime = SystemClock.elapsedRealtime();
							if (currTime - lastSensorCollectTime < SENSOR_COLLECT_START_DURATION_TIME) {
								return;
							} else {
								lastSensorCollectTime = currTime;
							}
							mSensorDataProvider = new SensorDataProvider(
									mContext, this, mCloudConfig.getArCollectPeriod(), collectorSp);
							// The new provider is attached to GPS, and both ways to the state
							// detector when one exists.
							mGpsProvider.setColProvider(mSensorDataProvider);
							if (mStateDetectProvider != null) {
								mStateDetectProvider.setColProvider(mSensorDataProvider);
								mSensorDataProvider.setColProvider(mStateDetectProvider);
							}
						}
					}
				} else {
					stopSensorCollect();
				}
			}
		}
	}

	/**
	 * Clears the GPS provider's linked collector along with the sensor provider.
	 */
	private void stopSensorCollect() {
		synchronized (this) {
			if (mSensorDataProvider != null) {
				mSensorDataProvider.stop();
				mSensorDataProvider = null;
				mGpsProvider.setColProvider(null);
			}
		}
	}

	/**
	 * With repeat set, the message is delayed 60 s and arg1 = 1 makes the handler schedule the
	 * next one, forming a periodic flush. Without it, a single immediate flush is queued.
	 */
	public void sendMsgSynDataDelayed(boolean repeat) {
		if (mMainHander != null) {

			Message msg = mMainHander.obtainMessage(MSG_SYN_EXT_DB);
			/**
			 * arg1为1时，工作线程处理完消息后会再次发送延时消息
			 */
			msg.arg1 = (repeat == true ? 1 : 0);
			if (repeat) {
				mMainHander.sendMessageDelayed(msg, BUFFERS_SYN_DB_TIME);
			} else {
				mMainHander.sendMessage(msg);
			}
		}
	}

	/**
	 * The handler reads the buffer key from the message bundle, not from arg1.
	 */
	public void sendMsgToManagerThread(int type, Object data) {
		try {
			if (mMainHander != null) {
				Message msg = mMainHander.obtainMessage(MSG_TO_BUFFERS);
				msg.arg1 = type;
				msg.obj = data;
				mMainHander.sendMessage(msg);
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * The key travels as the bundle's "type" string, and the handler passes it to collect(String,
	 * Object) as the extra type.
	 */
	public void sendSubwayMsgToManagerThread(String key, Object data) {
		try {
			if (mMainHander != null) {
				Message msg = mMainHander.obtainMessage(MSG_TO_BUFFERS);
				msg.obj = data;
				Bundle b = new Bundle();
				b.putString("type", key);
				msg.setData(b);
				mMainHander.sendMessage(msg);
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * Returns false in every case, so the Handler's own handleMessage also runs after this
	 * callback.
	 */
	private Handler.Callback mWorkingCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null) {
				return false;
			}
			try {
				if (msg.what == MSG_TO_BUFFERS) {
					// 在工作线程中把数据写入缓冲区
					Bundle b = msg.getData();
					if (b != null) {
						String type = b.getString("type");
						// String concatenation turns a missing key into the text "null".
						collect("" + type, msg.obj);
					}
				} else if (msg.what == MSG_SYN_EXT_DB) {
					synBuffersToExtDb();
					if (msg.arg1 == 1) {
						sendMsgSynDataDelayed(true);
					}
				}
			} catch (Exception es) {
			}
			return false;
		}
	};

	/**
	 * Does nothing while a thread already exists. The handler itself is created later, on the
	 * worker thread.
	 */
	private void startMainThread() {
		try {
			if (mMainHandlerThread == null) {
				mMainHandlerThread = new HandlerThread("setExternalDataTread") {
					@Override
					protected void onLooperPrepared() {
						try {
							if (mCollectExtDataBuffers == null) {
								mCollectExtDataBuffers = new CollectExtDataBuffers();
							} else {
								mCollectExtDataBuffers.clear();
							}
							// The handler is created on the worker thread once its looper exists;
							// until then mMainHander is null and every send method silently drops
							// its message. A thread that stopMainThread already quit leaves it alone.
							synchronized (CollectorManager.this) {
								if (mMainHander == null
										&& mMainHandlerThread == this) {
									mMainHander = new Handler(
											mMainHandlerThread.getLooper(),
											mWorkingCallback);
									sendMsgSynDataDelayed(true);

								}
							}
						} catch (Exception es) {
						}

					}

				};
				mMainHandlerThread.start();
			}
		} catch (Exception es) {
		}

	}

	/**
	 * Synchronized on the same object as onLooperPrepared, so a thread that is still preparing
	 * sees that it was replaced and creates no handler. Pending messages are removed before the
	 * looper quits.
	 */
	private synchronized void stopMainThread() {
		try {
			if (mMainHander != null) {
				mMainHander.removeMessages(MSG_SYN_EXT_DB);
				mMainHander.removeMessages(MSG_TO_BUFFERS);
				mMainHander = null;
			}
			if (mMainHandlerThread != null) {
				mMainHandlerThread.quit();
				mMainHandlerThread.interrupt();
				mMainHandlerThread = null;
			}
		} catch (Exception es) {
		}
	}

	/**
	 * Stores the flag in the public flp_mFusedGpsCollect field.
	 */
	public void flp_setHighAccuracyGpsCollect(boolean nlpOnForInAmap) {
		flp_mFusedGpsCollect = nlpOnForInAmap;
	}

	/**
	 * Forwards the location to the GPS provider when one exists.
	 */
	public void flp_startFusedGpsCollect(Location loc) {
		if (mGpsProvider != null) {
			((GpsProvider) mGpsProvider).flp_startFusedGpsCollect(loc);
		}
	}

	public boolean flp_mFusedGpsCollect = false;

	// ===================跳点数据采集 begin===================
	private AbstractProvider mJumpPointProvider;
	private CollSwitchManager mCollSwitchManager;
	public boolean mIsColJumpData = false;

	/**
	 * The switch is re-read on every call. The provider is created once, and only when client info
	 * exists and at least one of the Wi-Fi or cell providers exists. It is started on every call
	 * while the switch is open.
	 */
	private void startJumpCollect() {
		if (mCollSwitchManager != null) {
			mIsColJumpData = mCollSwitchManager.isCollOpen(
					"coll_jump_switch", mCloudConfig);
		} else {
			mIsColJumpData = false;
		}
		synchronized (this) {
			if (mJumpPointProvider == null) {
				if (mWifiProvider == null && mCellProvider == null
						|| mClientInfoUtil == null)
					return;
				mJumpPointProvider = new JumpPointDataProvider(mContext,
						mClientInfoUtil, this, mCollSwitchManager,
						mCloudConfig);
				mJumpPointProvider.setColProvider(mWifiProvider);
				mJumpPointProvider.setColProvider(mCellProvider);

			}
			if (mIsColJumpData) {
				mJumpPointProvider.start();
			}
		}
	}

	// ===================跳点数据采集 end===================

	// ===================地铁相关数据采集 begin===================

	SubwayProvider mSubwayProvider = null;

	/**
	 * With subway collection running, the whole manager is destroyed first. The deletion by
	 * station ID then runs on a new background thread.
	 */
	public void deleteAllByTaskStationID(final String taskStationID) {
		if (mSubwayProvider != null) {
			destroy();
		}

		new Thread(new Runnable() {
					@Override
					public void run() {
						mDBProxy.deleteDataById(taskStationID);
					}
				}).start();
	}

	/**
	 * The subway provider is created once, with the providers present at that moment. Later calls
	 * reuse it and only start it again.
	 */
	public void startSubwayCollect(PhotoInfo photoInfo) {
		if (mSubwayProvider == null) {
			mSubwayProvider = new SubwayProvider(mClientInfoUtil, this,
					mCollSwitchManager, mCellProvider, mWifiProvider,
					mGpsProvider);
		}
		startMainThread();
		mSubwayProvider.start(photoInfo);
	}
// ===================地铁相关数据采集 end===================

}
