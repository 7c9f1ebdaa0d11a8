/*
 * Holds one GPS fix: time, integer longitude and latitude, satellite counts, status characters,
 * motion values, sensor and cell data, and two 12-slot SatInfo tables, satInfo and bdsatInfo. The
 * no-argument constructor and gpsInfoReset set the same start values. The copy constructor
 * rebuilds time and both tables entry by entry.
 */
package com.autonavi.collection.coord;

import java.util.Arrays;

public final class GPSInfo {
	public GPSTime time; // GPS时间
	public int longitude; // 经度
	public int latitude; // 纬度
	public long useableSatNum;
	public long viewSatNum;
	public long bdViewSatNum;
	public float hDOP; // 精度因子
	public char mode;
	public char status;
	public char curStatus;
	public float angle;
	public float speed;
	public float hRadio;

	public SensorInfo sensorInfo;
	/**
	 * Package-private, unlike its neighbours, so only code in this package reads or sets it.
	 */
	BaseStationInfo baseStationInfo;
	public SatInfo satInfo[];
	public SatInfo bdsatInfo[];
	public boolean isBD;
	public char netState;
	public char runState;
	public long bdUseableSatNum;

	public GPSInfo() {
		time = new GPSTime();
		longitude = 0;
		latitude = 0;
		useableSatNum = 0;
		viewSatNum = 0;
		bdViewSatNum = 0;
		hDOP = 0;
		mode = 'M';
		status = 'V';
		curStatus = 0x01;
		angle = 0;
		speed = 0;
		hRadio = 0;
		isBD = false;
		runState = 0;
		netState = 0;
		sensorInfo = new SensorInfo();
		baseStationInfo = new BaseStationInfo();
		// Each of the 12 slots gets a zeroed SatInfo, so a fresh object has no null table entries.
		satInfo = new SatInfo[12];
		for (int i = 0; i < satInfo.length; i++) {
			satInfo[i] = new SatInfo();
		}
		bdsatInfo = new SatInfo[12];
		for (int i = 0; i < bdsatInfo.length; i++) {
			bdsatInfo[i] = new SatInfo();
		}
	}

	/**
	 * gps must be non-null, and both of its tables need at least 12 entries. time and every
	 * SatInfo are new copies, but sensorInfo and baseStationInfo are the same objects as in gps,
	 * so a change through either object shows in both.
	 */
	public GPSInfo(GPSInfo gps) {
		time = new GPSTime(gps.time);
		longitude = gps.longitude;
		latitude = gps.latitude;
		useableSatNum = gps.useableSatNum;
		viewSatNum = gps.viewSatNum;
		bdViewSatNum = gps.bdViewSatNum;
		hDOP = gps.hDOP;
		mode = gps.mode;
		status = gps.status;
		curStatus = gps.curStatus;
		angle = gps.angle;
		speed = gps.speed;
		hRadio = gps.hRadio;
		isBD = gps.isBD;
		runState = gps.runState;
		netState = gps.netState;
		bdUseableSatNum = gps.bdUseableSatNum;
		sensorInfo = gps.sensorInfo;
		baseStationInfo = gps.baseStationInfo;
		satInfo = new SatInfo[12];
		for (int i = 0; i < satInfo.length; i++) {
			satInfo[i] = new SatInfo(gps.satInfo[i]);
		}
		bdsatInfo = new SatInfo[12];
		for (int i = 0; i < bdsatInfo.length; i++) {
			bdsatInfo[i] = new SatInfo(gps.bdsatInfo[i]);
		}
	}

	/**
	 * Swaps in new time and table objects instead of zeroing the old ones, so references kept
	 * elsewhere keep their values. runState, netState, bdUseableSatNum, sensorInfo and
	 * baseStationInfo stay as they were.
	 */
	public void gpsInfoReset() {
		this.time = new GPSTime();
		this.longitude = 0;
		this.latitude = 0;
		this.useableSatNum = 0;
		this.viewSatNum = 0;
		this.bdViewSatNum = 0;
		this.hDOP = 0;
		this.mode = 'M';
		this.status = 'V';
		this.curStatus = 0x01;
		this.angle = 0;
		this.speed = 0;
		this.hRadio = 0;
		this.isBD = false;
		this.satInfo = new SatInfo[12];
		for (int i = 0; i < this.satInfo.length; i++) {
			this.satInfo[i] = new SatInfo();
		}
		this.bdsatInfo = new SatInfo[12];
		for (int i = 0; i < this.bdsatInfo.length; i++) {
			this.bdsatInfo[i] = new SatInfo();
		}
	}

	@Override
	public String toString() {
		// Char fields are cast to int so they print as codes, for example 'M' as 77 and 0x01 as 1.
		return "GpsInfo [angle=" + angle + ", bdsatInfo=" + Arrays.toString(bdsatInfo)
				+ ", bdUseableSatNum=" + bdUseableSatNum + ", bdViewSatNum=" + bdViewSatNum
				+ ", curStatus=" + (int) curStatus + ", hDOP=" + hDOP + ", hRadio=" + hRadio + ", isBD="
				+ isBD + ", latitude=" + latitude + ", longitude=" + longitude + ", mode=" + (int) mode
				+ ", netState=" + (int) netState + ", runState=" + (int) runState + ", satInfo="
				+ Arrays.toString(satInfo) + ", sensorInfo=" + sensorInfo + ", speed=" + speed
				+ ", status=" + (int) status + ", time=" + time + ", useableSatNum=" + useableSatNum
				+ ", viewSatNum=" + viewSatNum + "]";
	}
}
