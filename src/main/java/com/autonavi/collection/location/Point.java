/*
 * This is a plain value holder for one location fix that can cross process and intent boundaries
 * as a Parcelable. writeToParcel and readFromParcel move the seven fields in one fixed order with
 * fixed types. CREATOR builds new instances through the protected constructor. A new field must be
 * added to both methods at the same position, or every field after it is read from the wrong
 * bytes.
 */
package com.autonavi.collection.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定位点: GCJ-02 coordinates of one fix with its altitude, speed, bearing (angle), accuracy and
 * time. Passed between the location services by intent and through LocationAIDL.
 */
public class Point implements Parcelable {

    private double longitude;
    private double latitude;
    private double altitude;
    private float speed;
    private float angle;
    private float accuary;
    private long time;

    /**
     * The no-argument constructor leaves every field at zero, so an unset Point reads as
     * coordinates 0,0 with time 0.
     */
    public Point() {
    }

    protected Point(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcel and LocationAIDL rebuild Points through this field, for example with
     * createTypedArrayList(Point.CREATOR), so it must stay public, static and final.
     */
    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(altitude);
        dest.writeFloat(speed);
        dest.writeFloat(angle);
        dest.writeFloat(accuary);
        dest.writeLong(time);
    }

    /**
     * Reads the fields in the order writeToParcel writes them (used by the AIDL out/inout form too).
     */
    public void readFromParcel(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        altitude = in.readDouble();
        speed = in.readFloat();
        angle = in.readFloat();
        accuary = in.readFloat();
        time = in.readLong();
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAccuary() {
        return accuary;
    }

    public void setAccuary(float accuary) {
        this.accuary = accuary;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Point [longitude=" + longitude + ", latitude=" + latitude
                + ", altitude=" + altitude + ", speed=" + speed + ", angle=" + angle
                + ", accuary=" + accuary + ", time=" + time + "]";
    }
}
