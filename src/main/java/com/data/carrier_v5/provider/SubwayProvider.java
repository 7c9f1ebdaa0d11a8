/*
 * Collects a subway-station sample every three seconds for two minutes on its own HandlerThread
 * and passes each encoded sample to the CollectorManager. start launches the thread; once its
 * looper is ready it posts an immediate MSG_INTERVAL carrying the PhotoInfo and a delayed
 * MSG_STOP, and each MSG_INTERVAL reposts itself. On each tick buildData reads the GPS, Wi-Fi and
 * cell providers and serializes them with the photo's IDs and names into mDataCache. build then
 * prepends a device header, and the result is sent keyed by the task station ID until stop or
 * MSG_STOP tears the thread down.
 */
package com.data.carrier_v5.provider;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.CDMAData;
import com.data.carrier_v5.bean.GTWData;
import com.data.carrier_v5.bean.GpsData;
import com.data.carrier_v5.bean.PhotoInfo;
import com.data.carrier_v5.bean.WifiData;
import com.data.carrier_v5.internal.CollSwitchManager;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.utils.ByteUtil;
import com.data.carrier_v5.utils.ClientInfoUtil;
import com.data.carrier_v5.utils.Constants;
import com.data.carrier_v5.utils.FileLog;
import com.data.carrier_v5.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 地铁采集 provider
 */
public class SubwayProvider {
	private static final String TAG = "SubwayProvider";
	private static final String SEVERDATA_TAG = "subwayprovider_log";
	// 设备信息
	private ClientInfoUtil mClientInfoUtil = null;

	// 采集管理器
	private CollectorManager mManager = null;

	/**
	 * Tag bytes that open each section of the encoded record, so a reader can tell a GPS, Wi-Fi,
	 * GSM or CDMA block apart.
	 */
	private final int GPS_TYPE = 1;
	private final int WIFI_TYPE = 2;
	private final int GSM_TYPE = 3;
	private final int CDMA_TYPE = 4;

	// 协议版本
	private byte mApiVer = (byte) Constants.SDK_VERSION;

	private AbstractProvider mCellProvider;
	private AbstractProvider mWifiProvider;
	private AbstractProvider mGpsProvider;
	private HandlerThread mSubwayLocationThread = null;
	private Handler subwayCollectHandler;
	private Looper mListenerThreadLoop;

	/**
	 * Body of the most recent sample, written by buildData and read by build in the same tick;
	 * null after a failed encode, which suppresses sending.
	 */
	private byte[] mDataCache = null;

	private static final int MSG_STOP = 1;
	private static final int MSG_INTERVAL = 2;

	/**
	 * Holds only lat, lon and speed of the last fix that differed from its predecessor, used to
	 * detect repeated GPS readings.
	 */
	private GpsData mLastGpsdata = new GpsData();

	public SubwayProvider(ClientInfoUtil client, CollectorManager manager,
			CollSwitchManager cs, AbstractProvider cellprovider,
			AbstractProvider wifiprovider, AbstractProvider gpsprovider) {
		this.mClientInfoUtil = client;
		this.mManager = manager;
		this.mCellProvider = cellprovider;
		this.mWifiProvider = wifiprovider;
		this.mGpsProvider = gpsprovider;
	}

	/**
	 * 启动
	 */
	public void start(PhotoInfo data) {
		this.startHandlerThread(data);
	}

	/**
	 * 停止
	 */
	public void stop() {

		// The worker thread is stopped before the manager, so no further tick can hand data to a
		// stopped manager.
		this.stopHandlerThread();
		this.mManager.stop();

	}

	private void startHandlerThread(final PhotoInfo data) {
		try {
			// A second start while a thread exists is ignored, including its PhotoInfo; the
			// running loop keeps the first one.
			if (mSubwayLocationThread == null) {
				mSubwayLocationThread = new HandlerThread("paipaithread") {
					@Override
					protected void onLooperPrepared() {
						try {
							if (subwayCollectHandler == null) {
								// onLooperPrepared runs on the new thread, so stop may already
								// have cleared the field; returning then avoids building a handler
								// for a dead thread.
								HandlerThread thread = mSubwayLocationThread;
								if (thread == null)
									return;
								subwayCollectHandler = new Handler(
										thread.getLooper(), mWorkingCallback);

								// After 120000 ms (2 * 60 * 1000) MSG_STOP destroys the
								// manager and quits the looper, ending the 3-second collection loop.
								android.os.Message msg = subwayCollectHandler
										.obtainMessage(MSG_STOP);
								// 2分钟后自动停止采集
								long duration = 2 * 60 * 1000;
								subwayCollectHandler.sendMessageDelayed(msg,
										duration);

								android.os.Message msg1 = subwayCollectHandler
										.obtainMessage(MSG_INTERVAL);
								msg1.obj = data;
								// Delay 0 makes the first sample run as soon as the looper starts;
								// later ones are spaced by the callback.
								subwayCollectHandler
										.sendMessageDelayed(msg1, 0);

							}
						} catch (Exception ex) {
							com.data.carrier_v5.utils.FileLog.e(
									"startHandlerThread", ex);
						}
					}

				};
				mSubwayLocationThread.start();
			}
		} catch (Exception ex) {
			com.data.carrier_v5.utils.FileLog.e("startHandlerThread", ex);
		}
	}

	/**
	 * 停止工作线程
	 */
	public void stopHandlerThread() {
		try {
			if (subwayCollectHandler != null) {
				subwayCollectHandler.removeMessages(MSG_STOP); // 先清除消息
				// Clearing the handler matters for restarts: onLooperPrepared only creates a
				// handler and posts the first messages when this field is null.
				subwayCollectHandler = null;
			}

			if (mSubwayLocationThread != null) {
				HandlerThread dummy = mSubwayLocationThread;
				// quit makes the looper drop its pending messages, so a queued MSG_INTERVAL does
				// not run after this point.
				dummy.quit();
				dummy.interrupt();
				mSubwayLocationThread = null;
			}
		} catch (Exception ex) {
			com.data.carrier_v5.utils.FileLog.e("stopHandlerThread", ex);
		}

	}

	Handler.Callback mWorkingCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message message) {
			if (message == null) {
				return false;
			}
			try {
				switch (message.what) {
				// Auto-stop path: unlike stop(), it destroys the manager instead of calling its
				// stop method.
				case MSG_STOP:
					mManager.destroy();
					stopHandlerThread();
					Log.i(TAG, "handler MSG_STOP....");
					break;

				case MSG_INTERVAL:
					PhotoInfo nfo=(PhotoInfo)message.obj;
					buildData(nfo);
					Log.i(TAG, "运行中....");
					// The same PhotoInfo is carried forward into each new message, so every tick
					// encodes the same photo, station and gate fields.
					android.os.Message msg = subwayCollectHandler
							.obtainMessage(MSG_INTERVAL);
					msg.obj = nfo;
					// 每3秒采集一次
					long duration = 3 * 1000;
					if (subwayCollectHandler != null) {
						Log.i(TAG, (subwayCollectHandler == null) + "");
						subwayCollectHandler.sendMessageDelayed(msg, duration);
					}
				}

			} catch (Exception ex) {
				FileLog.e("mWorkingCallback", ex);
			}

			// Returning false lets the Handler's own handleMessage run too, which the plain
			// Handler built here leaves empty.
			return false;
		}
	};

	private void buildData(PhotoInfo data) {

		GpsData gpsdata = (GpsData) this.mGpsProvider.getProviderData();

		// 与保存的上一条GPS数据比较
		if ((mLastGpsdata != null) && (gpsdata != null)
				&& (mLastGpsdata.lon == gpsdata.lon)
				&& (mLastGpsdata.lat == gpsdata.lat)
				&& (mLastGpsdata.speed == gpsdata.speed)) {
			// An unchanged lon, lat and speed is sent with all position fields zeroed, so only a
			// new fix carries coordinates.
			gpsdata.lat = 0;
			gpsdata.lon = 0;
			gpsdata.altitude = 0;
			gpsdata.accuray = 0;
			gpsdata.speed = 0;
			gpsdata.direction = 0;
		} else if (gpsdata != null) {
			if (mLastGpsdata != null) {
				// Only a changed fix updates the reference; zeroed repeats are not stored, so a
				// fix identical to the stored one is zeroed again.
				mLastGpsdata.lat = gpsdata.lat;
				mLastGpsdata.lon = gpsdata.lon;
				mLastGpsdata.speed = gpsdata.speed;
			}

		}

		BaseData wifiData = null, cellData = null;
		if (this.mWifiProvider != null) {
			wifiData = this.mWifiProvider.getProviderData();
		}

		if (this.mCellProvider != null) {
			// The cell provider is assumed to be a CellProvider; it is also cast for the network
			// operator below.
			cellData = ((CellProvider) this.mCellProvider)
					.getProviderBySkipData();
		}

		// A missing fix is encoded as a fresh GpsData so the GPS block is always present in the
		// record.
		if (gpsdata == null) {
			gpsdata = new GpsData();
		}
		ByteArrayOutputStream baosdata = new ByteArrayOutputStream();
		DataOutputStream dosdata = new DataOutputStream(baosdata);
		try {

			// Fixed GPS block: tag byte, two ints, four shorts and an 8-byte timestamp, 25 bytes
			// in total.
			dosdata.writeByte(GPS_TYPE);
			dosdata.writeInt(gpsdata.lon);
			dosdata.writeInt(gpsdata.lat);
			dosdata.writeShort((short) gpsdata.altitude);
			dosdata.writeShort((short) gpsdata.accuray);
			dosdata.writeShort((short) gpsdata.speed);
			dosdata.writeShort(gpsdata.direction);
			dosdata.writeLong(System.currentTimeMillis());

			ByteUtil.writeString(
					dosdata,
					((CellProvider) mCellProvider).getNetworkOperator(),
					short.class);

			
			// The photo's IDs and names follow the operator string, each written by
			// ByteUtil.writeString with short.class.
			ByteUtil.writeString(dosdata, data.getPhotoID(),
					short.class);
			ByteUtil.writeString(dosdata, data.getTaskStationID(),
					short.class);
			ByteUtil.writeString(dosdata, data.getGateName(), short.class);
			ByteUtil.writeString(dosdata, data.getStationName(),
					short.class);
			// 写入WIFI数据
			if (wifiData != null) {
				WifiData w_data = (WifiData) wifiData;
				// The count is written as one byte, so only its low 8 bits reach the stream, while
				// getWifiData still loops over the full wifiNum.
				dosdata.writeByte(WIFI_TYPE);
				dosdata.writeByte(w_data.wifiNum);
				dosdata.write(this
						.getWifiData(w_data.wifiNum, (WifiData) wifiData));

			} else {
				// A single 0 byte marks an absent Wi-Fi block; the cell block below uses the same
				// marker.
				dosdata.writeByte(0);
			}

			// 写入基站数据
			if (cellData != null) {
				// Any other BaseData subtype writes no cell bytes at all, not even the 0 marker.
				if (cellData instanceof GTWData) {
					GTWData gdata = (GTWData) cellData;
					dosdata.writeByte(GSM_TYPE);
					dosdata.writeShort(gdata.lac);
					dosdata.writeInt(gdata.cid);
					dosdata.writeByte(gdata.rssi);
					dosdata.writeByte(gdata.neighbourNum);
					// Each neighbour adds 7 bytes: short lac, int cid and byte rssi.
					dosdata.write(this.getGSMNeighbourData(
							gdata.neighbourNum, gdata));
				} else if (cellData instanceof CDMAData) {
					CDMAData data1 = (CDMAData) cellData;
					// CDMA block: tag byte followed by six ints, 25 bytes.
					dosdata.writeByte(CDMA_TYPE);
					dosdata.writeInt(data1.lon);
					dosdata.writeInt(data1.lat);
					dosdata.writeInt(data1.sid);
					dosdata.writeInt(data1.nid);
					dosdata.writeInt(data1.bsid);
					dosdata.writeInt(data1.rssi);
				}
			} else {
				dosdata.writeByte(0);
			}
			mDataCache = baosdata.toByteArray();
		} catch (Exception e) {
			// Any exception while writing leaves mDataCache null, so nothing is sent for this
			// tick.
			mDataCache = null;
		} finally {
			try {
				dosdata.close();
				baosdata.close();
			} catch (IOException e) {
			}
		}
		if (mDataCache != null) {
			// build reads mDataCache, so it must run after the cache is set above.
			this.mManager.sendSubwayMsgToManagerThread(
					data.getTaskStationID(), build());
		}
	}

	// 获取WIFI数据
	private byte[] getWifiData(int size, WifiData wifiData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Reads exactly size entries from vWifi; a size larger than the list throws and the
			// method returns null.
			for (int i = 0; i < size; i++) {
				WifiData.WifiInfo wf = wifiData.vWifi.get(i);
				dos.write(wf.addr);
				dos.writeShort(wf.signalStrength);
				// The SSID bytes are re-encoded by Tools.StrBytesToVarBytes over their full
				// length.
				dos.write(Tools.StrBytesToVarBytes(wf.sid, wf.sid.length));
				dos.writeShort(wf.wifiFreshness);
				dos.writeShort(wf.wifiFrequency);

			}
			return baos.toByteArray();
		} catch (Throwable e) {
			return null;
		} finally {
			try {
				dos.close();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 获取基站数据
	private byte[] getGSMNeighbourData(int size, GTWData gtwData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 0; i < size; i++) {
				dos.writeShort(gtwData.vNeighbours.get(i).lac);
				dos.writeInt(gtwData.vNeighbours.get(i).cid);
				dos.writeByte(gtwData.vNeighbours.get(i).rssi);
			}
			return baos.toByteArray();
		} catch (Throwable e) {
			return null;
		} finally {
			try {
				dos.close();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 按设计要求组合应用数据和设备数据
	private byte[] build() {
		if (mDataCache != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				final int max_len = 16;
				final int max_source = 32;
				// Fixed-width fields; new arrays are zero-filled, so shorter values are padded
				// with zeros.
				byte mac[] = new byte[max_len];
				byte deviceMode[] = new byte[max_len];
				byte imei[] = new byte[max_len];
				byte imsi[] = new byte[max_len];
				byte source[] = new byte[max_source];

				byte mac_array[] = mClientInfoUtil.getDeviceMac().getBytes();
				// Copies at most the field width: a 20-byte value keeps its first 16 bytes, a
				// 5-byte one leaves 11 zero bytes.
				System.arraycopy(mac_array, 0, mac, 0,
						smaller(mac_array.length, mac.length));

				byte device_array[] = mClientInfoUtil.getModel().getBytes();
				System.arraycopy(device_array, 0, deviceMode, 0,
						smaller(device_array.length, deviceMode.length));

				byte imei_array[] = mClientInfoUtil.getImei().getBytes();
				System.arraycopy(imei_array, 0, imei, 0,
						smaller(imei_array.length, imei.length));

				byte imsi_array[] = mClientInfoUtil.getImsi().getBytes();
				System.arraycopy(imsi_array, 0, imsi, 0,
						smaller(imsi_array.length, imsi.length));

				byte source_array[] = mClientInfoUtil.getSourceName()
						.getBytes();
				System.arraycopy(source_array, 0, source, 0,
						smaller(source_array.length, source.length));

				dos.flush();
				// Two-byte length slot, written here as 0.
				dos.writeShort(0);// 包长度

				dos.writeByte(mApiVer);
				dos.write(mac);
				dos.write(imei);
				dos.write(imsi);

				// Forces the last byte to 0, so even a 32-byte source name keeps a zero within the
				// field.
				source[max_source - 1] = 0;
				dos.write(Tools.StrBytesToVarBytes(source, source.length));
				dos.writeInt(1);
				dos.write(mDataCache);

				return baos.toByteArray();
			} catch (Exception ex) {
				/* ignore */
			} finally {
				try {
					dos.close();
					baos.close();
				} catch (IOException iex) {
					/* ignore */
				}
			}
		}
		return null;
	}

	/**
	 * Get smaller value for specified values.
	 */
	private int smaller(int v1, int v2) {
		// Returns the smaller of the two values, bounding each arraycopy by both the source and
		// destination lengths.
		return (v1 < v2) ? v1 : v2;
	}

	public void deleteAllByTaskStationID(String TaskStationID) {
	}

}
