/*
 * Derives positions by parsing raw NMEA sentences itself. GPS updates are requested, but
 * onLocationChanged ignores every fix. GPGGA sentences update the accuracy and altitude of one
 * shared Location, and GPRMC sentences update its time, latitude, longitude, speed and bearing. At
 * a throttled rate a copy of that Location goes to the handler as message 5. InitGps creates the
 * shared Location and exit discards it, so NMEA is parsed only between the two calls. Status
 * changes are reported as message 4, as in GpsManager.
 */
package com.autonavi.collection.location;

import android.content.Context;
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
import android.text.TextUtils;

import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GpsManager2 {
	private static final String TAG = "GpsManager2";
	private Context mContext;
	public static String LOC_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/BuslineCollection/point.log";
	public boolean isTransferGPSInfo = true;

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

	public static boolean isInitGps = false; // 标记系统是否已初始化了
	/**
	 * Counts a sentence only when it arrives at least 950 ms after the previous sentence of any
	 * type, so a burst within one second counts once. Example: timestamps 10000 (count 1), 10050
	 * (gap 50, not counted) and 11000 (gap 950, count 2, send).
	 */
	private GpsStatus.NmeaListener mNmeaListener = new GpsStatus.NmeaListener() {
		public void onNmeaReceived(long timestamp, String nmea) {
			// 与上一条NMEA间隔不少于950ms时计数，满两次后发送一次位置
			if (timestamp - timeNmea >= 950) {
				iSend = iSend + 1;
			}
			timeNmea = timestamp;
			boolean parsed = parseNmeaSentence(nmea);
			if (iSend == 2) {
				iSend = 0;
				// If the sentence that reaches the count fails to parse, for example GPGSV,
				// nothing is sent this round and the counter still resets.
				if (parsed) {
					if (handler != null) {
						Message msg = Message.obtain();
						msg.what = 5;
						// Location.set copies every field into a new object, so later parsing that
						// mutates the shared location does not change what the receiver holds.
						Location loc = new Location(
								LocationManager.GPS_PROVIDER);
						loc.set(location);
						msg.obj = loc;
						handler.sendMessage(msg);
						LogUtil.i(TAG, "send NMEA msg success");
					}
				} else {
					LogUtil.i(TAG, "parse NMEA Failed");
				}
			}

		}
	};

	Location mLocation = null;
	int wrongtimes = 0;

	/**
	 * Returns true only for GPGGA with a non-empty, non-"0" quality or for GPRMC with status "A";
	 * anything else returns false. The shared location field is mutated in place. The computed
	 * checksum is only logged and does not change the result.
	 */
	private boolean parseNmeaSentence(String nmea) {
		LogUtil.i(TAG, "data: "+nmea);
		// Matches a whole sentence: "$", a body free of "*" and "$", an optional "*" with two
		// uppercase hex digits, then optional CR and LF. A lowercase checksum or trailing text
		// makes matches() fail.
		Pattern pattern = Pattern
				.compile("\\$([^*$]*)(?:\\*([0-9A-F][0-9A-F]))?\r?\n?");
		Matcher matcher = pattern.matcher(nmea);
		if (matcher.matches()) { // NMEA sentence matches NMEA_REGEX pattern
			String all_data = matcher.group(0);
			String data = matcher.group(1);
			String checknum = matcher.group(2);
			String control = String.format("%02X",computeChecksum(data));
			LogUtil.i(TAG, "data: "+data+"\n"+"cheksum: "+checknum+"\n"+"control: "+control);
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(data);
			// The first field is talker plus type; only the "GP" talker is handled, so for example
			// "GNRMC" returns false.
			String token = splitter.next();
			if (token.equals("GPGGA")) {
				// Skips UTC time, latitude, N/S, longitude and E/W to reach fix quality, the sixth
				// field, then skips the satellite count to reach HDOP and altitude.
				token = splitter.next();
				token = splitter.next();
				token = splitter.next();
				token = splitter.next();
				token = splitter.next();
				String quality = splitter.next();
				token = splitter.next();
				String hdop = splitter.next();
				String altitude = splitter.next();
				if (quality != null && !quality.equals("")) {
					if (quality.equals("0"))
						return false;
					else {
						if (!TextUtils.isEmpty(hdop))
							location.setAccuracy(Float.valueOf(hdop) * 5.1f);
						if (!TextUtils.isEmpty(altitude))
							location.setAltitude(Double.valueOf(altitude));
						return true;
					}
				} else
					return false;
			} else if (token.equals("GPRMC")) {
				// RMC fields in order: time, status, latitude, N/S, longitude, E/W, speed in
				// knots, course and date; the two fields after the date are read and discarded.
				String UTCtime = splitter.next();
				String status = splitter.next();
				String latitude = splitter.next();
				String latitudeN_S = splitter.next();
				String longitude = splitter.next();
				String longitudeE_W = splitter.next();
				String speed = splitter.next();
				String bearing = splitter.next();
				String UTCdate = splitter.next();
				token = splitter.next();
				token = splitter.next();
				if (!TextUtils.isEmpty(status) && status.equals("A")) {
					if (!TextUtils.isEmpty(UTCtime) &&!TextUtils.isEmpty(UTCdate) ) {
						// Date and time are joined as "ddMMyy HHmmss"; SimpleDateFormat.parse does
						// not need to consume the whole text, so fractional seconds such as ".00"
						// are ignored.
						long lt = parseNmeaTime(UTCdate+" "+UTCtime);
						location.setTime(lt);
					}
					// Latitude and longitude are always set; empty fields become 0.
					location.setLatitude(parseNmeaLatitude(latitude,
							latitudeN_S));
					location.setLongitude(parseNmeaLongitude(longitude,
							longitudeE_W));
					if (!TextUtils.isEmpty(speed))
					location.setSpeed(parseNmeaSpeed(speed, "N"));
					if (!TextUtils.isEmpty(bearing))
						location.setBearing(new BigDecimal(Float.valueOf(bearing)).setScale(2,
								BigDecimal.ROUND_HALF_UP).floatValue());
				} else
					return false;
			} else
				return false;
		} else
			return false;
		return true;
	}

	/**
	 * 将NMEA中的UTC日期时间转换为时间戳
	 * @param strDate 格式为 ddMMyy HHmmss
	 * @return 毫秒时间戳，解析失败时为0
	 */
	public long parseNmeaTime(String strDate) {
		// Parses the text as UTC, formats it as GMT+8 text and parses that back with the same
		// zone, which yields the original instant in epoch milliseconds. Returns 0 when either
		// parse throws.
		SimpleDateFormat formatter = new SimpleDateFormat ("ddMMyy HHmmss");
		TimeZone tzGMT = TimeZone.getTimeZone("UTC");
		formatter.setTimeZone(tzGMT);
		
		SimpleDateFormat sdfn = new SimpleDateFormat ("yyyyMMdd HH:mm:ss");
		sdfn.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		String ret = null;
		long lt = 0;
		try {
			ret = sdfn.format(formatter.parse(strDate));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdfn.parse(ret));
			lt = calendar.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lt;
	}

	/**
	 * 将NMEA的纬度(度分格式)转换为十进制度
	 * 
	 * @param latitude
	 *            NMEA纬度
	 * @param latitudeN_S
	 *            N或S
	 * @return 纬度，保留6位小数
	 */
	public double parseNmeaLatitude(String latitude, String latitudeN_S) {
		// Input is ddmm.mmmm: dividing by 100 leaves degrees in the integer part and minutes/100
		// in the fraction. Example: "3958.4000" gives 39.584, then 39 + 0.584/0.6 = 39.973333. A
		// hemisphere other than N or S gives 0, and an empty argument gives 0.
		double latitudeDouble = 0;
		double minufen = 0;
		double fen = 0;
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(latitudeN_S)) {
			latitudeDouble = Double.parseDouble(latitude);
			latitudeDouble /= 100d;
			minufen = Math.floor(latitudeDouble);
			fen = (latitudeDouble - minufen) / 0.6;
			if (latitudeN_S.equals("S"))
				latitudeDouble = -(minufen + fen);
			else if (latitudeN_S.equals("N"))
				latitudeDouble = minufen + fen;
			else
				latitudeDouble = 0;
		}
		BigDecimal b = new BigDecimal(latitudeDouble);
		return b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 将NMEA的经度(度分格式)转换为十进制度
	 * 
	 * @param longitude
	 *            NMEA经度
	 * @param longitudeE_W
	 *            E或W
	 * @return 经度，保留6位小数
	 */
	public double parseNmeaLongitude(String longitude, String longitudeE_W) {
		// Same method as the latitude parse with dddmm.mmmm; "11623.7000" gives 116.237, then 116
		// + 0.237/0.6 = 116.395000. A side other than E or W gives 0.
		double longitudeDouble = 0;
		double minufen = 0;
		double fen = 0;
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(longitudeE_W)) {
			longitudeDouble = Double.parseDouble(longitude);
			longitudeDouble /= 100d;
			minufen = Math.floor(longitudeDouble);
			fen = (longitudeDouble - minufen) / 0.6;
			if (longitudeE_W.equals("W"))
				longitudeDouble = -(minufen + fen);
			else if (longitudeE_W.equals("E"))
				longitudeDouble = minufen + fen;
			else
				longitudeDouble = 0;
		}
		BigDecimal b = new BigDecimal(longitudeDouble);
		return b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 转换速度
	 * 
	 * @param speed
	 *            nmea速度
	 * @param knots_kilometer
	 *        (N为节，1节≈1.852km/h=0.514米/秒，K为千米/小时, 手机GPS中速度单位为米/秒)   
	 * @return
	 */
	public float parseNmeaSpeed(String speed, String knots_kilometer) {
		// Converts to metres per second rounded to two decimals. It divides by 3.6 first, then
		// multiplies by 1.852 for knots: 10 knots gives 10/3.6 × 1.852 = 5.14, and 36 with "K"
		// gives 10.00. Any other unit gives 0.
		float speedDouble = 0;
		if (!TextUtils.isEmpty(speed) && !TextUtils.isEmpty(knots_kilometer)) {
			speedDouble = Float.parseFloat(speed);
			speedDouble /= 3.6f;
			if (knots_kilometer.equals("K"))
				;
			else if (knots_kilometer.equals("N"))
				speedDouble *= 1.852f;
			else
				speedDouble = 0;
		}
		BigDecimal b = new BigDecimal(speedDouble);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	
	/**
     * nmea数据中的校验码cksum, 他总是在 一组相关数据的$和*号之间，取值为XOR异或运算_
     * 即：GPS模块输出的校验码是从两个标识符（$与*）之间的字符异或后取得的.
     * */
	public byte computeChecksum(String data) {
        // XOR of the low byte of every character between "$" and "*"; for example, "AB" gives 0x41
        // ^ 0x42 = 0x03, which formats as "03".
        char[] chars = data.toCharArray();
        byte checksum = 0;
        for(char c : chars) {
            checksum ^= (byte)c;
        }
        return checksum;
    }

	/**
	 * timeNmea, iSend and location form the NMEA listener's state; only InitGps and exit reset
	 * them.
	 */
	private long timeNmea;
	private int iSend;
	private Location location;
	private SimpleDateFormat format;

	public GpsManager2() {
	}

	/**
	 * Unlike GpsManager, uses the GPS provider and checks no permission before registering.
	 */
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
		locationMan.getBestProvider(criteria, true);
		// 选择好的供应者
		m_LocationListener = new MyLocationListener();
		if (m_LocationListener == null) {
			return;
		}
		// Fixes delivered to this listener are ignored; positions come only from parsing NMEA.
		locationMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
				0, m_LocationListener); // 定位策略
		locationMan.addNmeaListener(mNmeaListener);
		isInitGps = true;
		if(format == null){
			format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		}
		// The shared Location is created only when absent, so a repeated InitGps without exit
		// keeps the accumulated fields.
		if(location == null){
			location = new Location(LocationManager.GPS_PROVIDER);
		}
	}

	/**
	 * Also clears the NMEA counter and timestamp and drops the shared Location, so InitGps must
	 * run again before any NMEA is parsed.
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
			iSend = 0;
			timeNmea = 0L;
			location = null;
			MyLog.e(TAG, "===GpsManager2 exit===");
		}
	}

	/**
	 * Only provider status is used; AVAILABLE maps to CONNECT_FIXED and every other status to
	 * DISCONNECT.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 位置状态发生改变
			switch (status) {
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
		public void onLocationChanged(Location location) {
			// 位置发生改变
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
	 * Sends empty message 4 only when the value changes; the receiver reads iCurrentGpsStatus for
	 * the new value.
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


	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * Creates the file if missing, which throws without a parent directory. Returns false without
	 * writing when the file is not writable, and otherwise writes in the default charset.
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
		// Exceptions and a false result are both discarded silently.
		try {

			writeFileData(strFilePath, STRINPUTCONTENT, byWriteMode);
		} catch (Exception e) {
		}
	}

}
