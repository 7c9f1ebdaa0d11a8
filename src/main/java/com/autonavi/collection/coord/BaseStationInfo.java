/*
 * Plain mutable record of one cell's codes and signal strength, in public fields.
 */
package com.autonavi.collection.coord;

public final class BaseStationInfo {
	public int mcc;
	public int mnc;
	public int lac;	// 移动/联通为位置区域代码，电信为网络ID
	public int cid;	// 移动/联通为基站编号，电信为基站ID
	public int bass; // 基站信号强度
}
