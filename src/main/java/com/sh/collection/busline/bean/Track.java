/*
 * One location point: coordinates, two timestamps, satellite count, accuracy, orientation, status,
 * speed and two flags. Parcelable lets it pass between Android components. writeToParcel and
 * CREATOR must handle the fields in the same order, because a Parcel stores bare values with no
 * field names. Adding a field means inserting its write and its read at the same position in both.
 */
package com.sh.collection.busline.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {
    public double latitude = 0;
    public double longitude = 0;
    public long time = 0;
    public long gpsTime = 0;
    public int satellitesCounts = 0;
    public float pointAccury = 0;
    public int orientaion = 0;
    // 点状态
    public int status = 0;
    // 单点是否GPS点
    public boolean isGpsLocation = false;
    // 判断是否是拍照时产生的点
    public boolean isTakePhotoLocated = false;
    public float speed;

    @Override
    public String toString() {
        return "Track [latitude=" + latitude + ", longitude=" + longitude + ", time=" + time + ", gpsTime="
                + gpsTime + ", satellitesCounts=" + satellitesCounts + ", pointAccury=" + pointAccury
                + ", orientaion=" + orientaion + ", status=" + status + ", isGpsLocation=" + isGpsLocation
                + ", isTakePhotoLocated=" + isTakePhotoLocated + ", speed=" + speed + "]";
    }

    /**
     * Reads the nine scalar fields in exactly the order writeToParcel writes them: two doubles,
     * two longs, an int, a float, two ints, then a float. Any mismatch shifts every later value.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {

        @Override
        public Track createFromParcel(Parcel source) {
            Track track = new Track();
            track.latitude = source.readDouble();
            track.longitude = source.readDouble();
            track.time = source.readLong();
            track.gpsTime = source.readLong();
            track.satellitesCounts = source.readInt();
            track.pointAccury = source.readFloat();
            track.orientaion = source.readInt();
            track.status = source.readInt();
            // speed is read after status, matching its write position rather than its declaration
            // position.
            track.speed = source.readFloat();
            
            // The array length must match the two written by writeToParcel, because
            // readBooleanArray throws when the lengths differ. Index 0 holds isGpsLocation and
            // index 1 holds isTakePhotoLocated.
            boolean[] booleanArray = new boolean[2];
            source.readBooleanArray(booleanArray);
            track.isGpsLocation = booleanArray[0];
            track.isTakePhotoLocated = booleanArray[1];
            
            return track;
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(time);
        dest.writeLong(gpsTime);
        dest.writeInt(satellitesCounts);
        dest.writeFloat(pointAccury);
        dest.writeInt(orientaion);
        dest.writeInt(status);
        dest.writeFloat(speed);
        
        // The two flags travel as one boolean array written last; readers must use the same
        // indices.
        boolean[] booleanArray = new boolean[2];
        booleanArray[0] = isGpsLocation;
        booleanArray[1] = isTakePhotoLocated;
        dest.writeBooleanArray(booleanArray);
    }

}
