/*
 * Plain date-time record in long fields. It can be built zeroed, copied from another GPSTime, or
 * split from epoch milliseconds in the default time zone.
 */
package com.autonavi.collection.coord;

import java.util.Calendar;

public final class GPSTime {
	public long year;
	public long month;
	public long day;
	public long hour;
	public long minute;
	public long second;
	public long milliseconds;

	public GPSTime() {
		year = 0;
		month = 0;
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
		milliseconds = 0;
	}

	public GPSTime(GPSTime g) {
		year = g.year;
		month = g.month;
		day = g.day;
		hour = g.hour;
		minute = g.minute;
		second = g.second;
		milliseconds = g.milliseconds;
	}

	/**
	 * Calendar counts months from 0 to 11, so 1 is added: a time in March gives month 3.
	 * HOUR_OF_DAY gives hours from 0 to 23.
	 */
	public GPSTime(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;// 得到的月份+1
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);
		this.second = calendar.get(Calendar.SECOND);
		this.milliseconds = calendar.get(Calendar.MILLISECOND);
	}

	@Override
	public String toString() {
		return "TimeFormat [year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour
				+ ", minute=" + minute + ", second=" + second + ", milliseconds=" + milliseconds
				+ "]";
	}
}
