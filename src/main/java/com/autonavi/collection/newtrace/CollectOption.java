/*
 * Plain mutable holder of the thresholds and storage path that Trace reads while it filters and
 * saves points. Trace keeps the instance passed to init, so any field changed later takes effect
 * on the next call.
 */
package com.autonavi.collection.newtrace;

/**
 * 采集控制参数
 */
public final class CollectOption {

	/**
	 * 采集点的时间间隔必须大于此值才有效;
	 */
	public int timeDiff = 0; // 无时间限制

	/**
	 * 采集点的距离间隔必须大于此值才会被保存;
	 */
	public int distDiff = 0; // 无距离限制

	/**
	 * 非法定位点最大距离
	 */
	public int inavlidMaxDist = 1000;

	/**
	 * 无效点,相邻两点超过这段时间就不算轨迹. 单位:秒
	 */
	public int invalidTime = 600;

	/**
	 * 相邻两点距离超过此值不计入轨迹里程.单位:米
	 */
	public int invalidDist = 1000;

	/**
	 * 无效点-误差超过这个值就不算轨迹.单位:米
	 */
	public int invalidAcc = 36;

	/**
	 * 无效点-超过这个百分比(0~100)就不算轨迹
	 */
	public int invalidPercent = 50;
	
	/**
	 * 采集文件所处路径.
	 */
	public String traceFilePath = "/mnt/sdcard2/mapabc/trace";
	/**
	 * 有重复坐标是否删除.
	 * -如果已经存在相同的坐标,则被认为是重复坐标.
	 * 默认为true.
	 */
	public boolean deleteSameCoord = true;
	
	public int flexPointInvalidSpeed = 3;
	
	@Override
	public String toString() {
		return "";
	}

}
