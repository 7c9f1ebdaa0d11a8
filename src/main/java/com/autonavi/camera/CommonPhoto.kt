/*
 * Holds one captured photo's file path, location, identifier and two integer angles, and lets it
 * pass between Android components as a Parcelable. The parcel constructor reads fields in the same
 * order writeToParcel writes them, and the CREATOR companion hands that constructor to the
 * framework.
 */
package com.autonavi.camera

import android.os.Parcel
import android.os.Parcelable

import com.autonavi.collection.location.Point

data class CommonPhoto(
    var path: String = "",
    var location: Point = Point(),
    var uuid: String = "",
    var angle: Int = 0,
    var orientation: Int = 0
): Parcelable {
    /**
     * A null string or point read back becomes an empty default, so the non-null properties always
     * hold a value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readParcelable<Point>(Point::class.java.classLoader) ?: Point(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()) {
    }

    /**
     * The write order must match the reads above; swapping two writes would shift every later
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeParcelable(location, flags)
        parcel.writeString(uuid)
        parcel.writeInt(angle)
        parcel.writeInt(orientation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonPhoto> {
        override fun createFromParcel(parcel: Parcel): CommonPhoto {
            return CommonPhoto(parcel)
        }

        override fun newArray(size: Int): Array<CommonPhoto?> {
            return arrayOfNulls(size)
        }
    }
}
