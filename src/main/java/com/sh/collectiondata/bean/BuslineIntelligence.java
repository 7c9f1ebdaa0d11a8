/*
 * Plain record of a bus-line intelligence report: user, line name and city code, start and end
 * stops, a deadline and a capture time, position and orientation as strings, a remark, and three
 * picture paths. The full constructor also sets id, bus_id and buslineNewName; the shorter one
 * leaves those three null, and the no-arg one leaves every field at its default. Busline holds one
 * of these in its intelligence field.
 */
package com.sh.collectiondata.bean;

public class BuslineIntelligence {
	public BuslineIntelligence(){}

	public BuslineIntelligence(String id, String username, String buslineName,
			String bus_id, String adcode, String startStopName,
			String endStopName, long overtime, long gpsTime, String positionX,
			String positionY, String orientation, String remark,
			String picPath1, String picPath2, String picPath3,
			String buslineNewName) {
		this.id = id;
		this.username = username;
		this.buslineName = buslineName;
		this.bus_id = bus_id;
		this.adcode = adcode;
		this.startStopName = startStopName;
		this.endStopName = endStopName;
		this.overtime = overtime;
		this.gpsTime = gpsTime;
		this.positionX = positionX;
		this.positionY = positionY;
		this.orientation = orientation;
		this.remark = remark;
		this.picPath1 = picPath1;
		this.picPath2 = picPath2;
		this.picPath3 = picPath3;
		this.buslineNewName = buslineNewName;
	}

	public BuslineIntelligence(String username, String buslineName,
			String adcode, String startStopName, String endStopName,
			long overtime, long gpsTime, String positionX, String positionY,
			String orientation, String remark, String picPath1,
			String picPath2, String picPath3) {
		this.username = username;
		this.buslineName = buslineName;
		this.adcode = adcode;
		this.startStopName = startStopName;
		this.endStopName = endStopName;
		this.overtime = overtime;
		this.gpsTime = gpsTime;
		this.positionX = positionX;
		this.positionY = positionY;
		this.orientation = orientation;
		this.remark = remark;
		this.picPath1 = picPath1;
		this.picPath2 = picPath2;
		this.picPath3 = picPath3;

	}

	/**
	 * Starts with bus_id and leaves out id and buslineNewName, so two reports that differ only in
	 * those two fields print the same.
	 */
	@Override
	public String toString() {
		return "BuslineIntelligence [bus_id=" + bus_id + ", username="
				+ username + ", buslineName=" + buslineName + ", adcode="
				+ adcode + ", startStopName=" + startStopName
				+ ", endStopName=" + endStopName + ", overtime=" + overtime
				+ ", gpsTime=" + gpsTime + ", positionX=" + positionX
				+ ", positionY=" + positionY + ", orientation=" + orientation
				+ ", remark=" + remark + ", picPath1=" + picPath1
				+ ", picPath2=" + picPath2 + ", picPath3=" + picPath3 + "]";
	}

	public String id;

	public String buslineNewName;

	public String bus_id;                // 线路id
	public String username;                // 用户名

	/* 线路名称 */
	public String  buslineName;
	public String adcode;                // 城市编码
	public String startStopName;                // 起点站
	public String   endStopName;                // 终点站
	/**
	 * overtime and gpsTime are plain longs; nothing in this class fixes their unit or checks their
	 * order.
	 */
	public long overtime;                // 线路截至时间
	public long gpsTime;                    // 数据的采集时间
	/**
	 * Longitude and latitude are kept as strings, so any numeric use needs parsing first, and an
	 * empty or null value has to be handled there.
	 */
	public String positionX;                    // 经度
	public String positionY;                    // 纬度
	public String orientation;                // 方向角
	public String remark;                    // 备注

	/**
	 * Exactly three picture slots exist; any of them may stay null when the report has fewer
	 * pictures.
	 */
	public String picPath1 ;                    // 图片1路径
	public String picPath2 ;                    // 图片2路径
	public String picPath3 ;                 // 图片3路径

}
