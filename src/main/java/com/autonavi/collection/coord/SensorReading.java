/*
 * One timed sample of three acceleration axes, am and proximity, passed to
 * Coord.sensorSetSensorInfo. It can also cross an Android Parcel through CREATOR and
 * writeToParcel, which share a fixed field order. All fields start at 0.
 */
package com.autonavi.collection.coord;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorReading implements Parcelable {
	public float ax;
	public float ay;
	public float az;
	public float am;
	public float proximity;
	public long time;

	public SensorReading() {
		ax = 0;
		ay = 0;
		az = 0;
		am = 0;
		proximity = 0;
		time = 0;
	}


	@Override
	public String toString() {
		return "SensorInfo [accelerationX=" + ax + ", accelerationY=" + ay + ", accelerationZ=" + az
				+ ", time=" + time + ", proximity=" + proximity + "]";
	}


	public final static Creator<SensorReading> CREATOR = new Creator<SensorReading>() {

		public SensorReading[] newArray(int size) {
			return new SensorReading[size];
		}

		// Reads ax, ay, az and proximity as floats, then time as a long, in the same order
		// writeToParcel writes them.
		public SensorReading createFromParcel(final Parcel source) {
			SensorReading s = new SensorReading();
			s.ax = source.readFloat();
			s.ay = source.readFloat();
			s.az = source.readFloat();
			s.proximity = source.readFloat();
			s.time = source.readLong();
			return s;
		}
	};

	public final int describeContents() {
		return 0;
	}

	/**
	 * Any field added here must also be read at the same position in createFromParcel.
	 */
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(ax);
		dest.writeFloat(ay);
		dest.writeFloat(az);
		dest.writeFloat(proximity);
		dest.writeLong(time);
	}
}
