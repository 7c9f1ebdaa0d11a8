/*
 * Compact date-time with a short year and char fields for the smaller parts, where reserve holds
 * milliseconds. It converts from epoch milliseconds and back through Calendar in the default time
 * zone. It passes through an Android Parcel as six chars followed by the year as an int. toString
 * casts the chars to short so they print as numbers.
 */
package com.autonavi.collection.coord;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public final class TimeFormat implements Parcelable {
	public short year;
	public char month;
	public char day;
	public char hour;
	public char minute;
	public char second;
	public char reserve;

	public TimeFormat() {
		year = 0;
		month = 0;
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
		reserve = 0;
	}

	/**
	 * Each Calendar value is narrowed by a cast: milliseconds up to 999 fit a char, and years up
	 * to 32767 fit the short. Month gets 1 added because Calendar counts months from 0.
	 */
	public TimeFormat(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		this.year = (short) calendar.get(Calendar.YEAR);
		this.month = (char) (calendar.get(Calendar.MONTH) + 1);// 得到的月份+1
		this.day = (char) calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = (char) calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = (char) calendar.get(Calendar.MINUTE);
		this.second = (char) calendar.get(Calendar.SECOND);
		this.reserve = (char) calendar.get(Calendar.MILLISECOND);
	}

	public TimeFormat(TimeFormat t) {
		year = t.year;
		month = t.month;
		day = t.day;
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		reserve = t.reserve;
	}

	/**
	 * Starts from the current time but overwrites every field from year down to milliseconds, so
	 * nothing of the current moment remains. Month is lowered by 1 back to Calendar's count from
	 * 0, for example month 3 becomes 2.
	 */
	public long getMillseconds() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, this.year);
		calendar.set(Calendar.MONTH, this.month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, this.day);
		calendar.set(Calendar.HOUR_OF_DAY, this.hour);
		calendar.set(Calendar.MINUTE, this.minute);
		calendar.set(Calendar.SECOND, this.second);
		calendar.set(Calendar.MILLISECOND, this.reserve);
		return calendar.getTimeInMillis();
	}

	public static final Creator<TimeFormat> CREATOR = new Creator<TimeFormat>() {

		public TimeFormat[] newArray(int paramInt) {
			return new TimeFormat[paramInt];
		}

		// readCharArray needs an array of the written length, 6. Slot order is day, hour, minute,
		// month, reserve, second, and it must match writeToParcel.
		public TimeFormat createFromParcel(Parcel paramParcel) {
			TimeFormat self = new TimeFormat();
			char[] temp = new char[6];
			paramParcel.readCharArray(temp);
			self.day = temp[0];
			self.hour = temp[1];
			self.minute = temp[2];
			self.month = temp[3];
			self.reserve = temp[4];
			self.second = temp[5];
			self.year = (short) paramParcel.readInt();
			return self;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "TimeFormat [year=" + year + ", month=" + (short) month + ", day=" + (short) day
				+ ", hour=" + (short) hour + ", minute=" + (short) minute + ", second="
				+ (short) second + ", milliseconds=" + (short) reserve + "]";
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int arg1) {
		// The six chars go first, then the year widened to int; createFromParcel casts it back to
		// short.
		char[] temp = new char[6];
		temp[0] = day;
		temp[1] = hour;
		temp[2] = minute;
		temp[3] = month;
		temp[4] = reserve;
		temp[5] = second;
		paramParcel.writeCharArray(temp);
		paramParcel.writeInt(year);
	}
}
