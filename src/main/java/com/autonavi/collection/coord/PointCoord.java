/*
 * Integer longitude and latitude pair that can pass through an Android Parcel by way of its
 * CREATOR.
 */
package com.autonavi.collection.coord;

import android.os.Parcel;
import android.os.Parcelable;

public class PointCoord implements Parcelable {
	public int lon; // 经度
	public int latit; // 纬度

	public PointCoord() {
		this.lon = 0;
		this.latit = 0;
	}

	public final static Creator<PointCoord> CREATOR = new Creator<PointCoord>() {

		public PointCoord[] newArray(int size) {
			return new PointCoord[size];
		}

		public PointCoord createFromParcel(final Parcel source) {
			PointCoord dP = new PointCoord();
			dP.latit = source.readInt();
			dP.lon = source.readInt();
			return dP;
		}
	};

	public final int describeContents() {
		return 0;
	}

	public final String toString() {
		return "PointCoord [lon=" + lon + ", latit=" + latit + "]";
	}

	/**
	 * Writes latit before lon, and createFromParcel reads in that same order, so the two methods
	 * must change together or the values swap.
	 */
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(latit);
		dest.writeInt(lon);
	}

}
