/*
 * Nine float readings, acceleration, direction and gravity on three axes each, that can be sent
 * through an Android Parcel. writeToParcel and CREATOR.createFromParcel are the two halves of that
 * transfer, and both rely on the same field order. A new instance starts with every reading at 0.
 */
package com.autonavi.collection.coord;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorInfo implements Parcelable {
	public float accelerationX;
	public float accelerationY;
	public float accelerationZ;
	public float directionX;
	public float directionY;
	public float directionZ;
	public float gravityX;
	public float gravityY;
	public float gravityZ;

	public SensorInfo() {
		accelerationX = 0;
		accelerationY = 0;
		accelerationZ = 0;
		directionX = 0;
		directionY = 0;
		directionZ = 0;
		gravityX = 0;
		gravityY = 0;
		gravityZ = 0;
	}


	@Override
	public String toString() {
		return "SensorInfo [accelerationX=" + accelerationX + ", accelerationY=" + accelerationY
				+ ", accelerationZ=" + accelerationZ + ", directionX=" + directionX
				+ ", directionY=" + directionY + ", directionZ=" + directionZ + ", gravityX="
				+ gravityX + ", gravityY=" + gravityY + ", gravityZ=" + gravityZ + "]";
	}


	public final static Creator<SensorInfo> CREATOR = new Creator<SensorInfo>() {

		public SensorInfo[] newArray(int size) {
			return new SensorInfo[size];
		}

		// Reads the nine floats in exactly the order writeToParcel wrote them: acceleration X, Y,
		// Z, then direction, then gravity. Any change in one method without the other puts values
		// into the wrong fields without an error.
		public SensorInfo createFromParcel(final Parcel source) {
			SensorInfo s = new SensorInfo();
			s.accelerationX = source.readFloat();
			s.accelerationY = source.readFloat();
			s.accelerationZ = source.readFloat();
			s.directionX = source.readFloat();
			s.directionY = source.readFloat();
			s.directionZ = source.readFloat();
			s.gravityX = source.readFloat();
			s.gravityY = source.readFloat();
			s.gravityZ = source.readFloat();
			return s;
		}
	};

	/**
	 * Returns 0 because the parcel holds only plain floats and no file descriptors.
	 */
	public final int describeContents() {
		return 0;
	}

	/**
	 * Each writeFloat adds 4 bytes, so one SensorInfo adds 36 bytes to the parcel.
	 */
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(accelerationX);
		dest.writeFloat(accelerationY);
		dest.writeFloat(accelerationZ);
		dest.writeFloat(directionX);
		dest.writeFloat(directionY);
		dest.writeFloat(directionZ);
		dest.writeFloat(gravityX);
		dest.writeFloat(gravityY);
		dest.writeFloat(gravityZ);
	}
}
