/*
 * Android Parcelable holder of an id, a stop-task id and an info string. A Parcel is read back by
 * position, so writeToParcel and the protected Parcel constructor must handle the fields in the
 * same order: int, int, string. CREATOR is the static factory the Android framework looks up to
 * rebuild single instances and arrays.
 */
package com.sh.collectiondata.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Depart implements Parcelable {
    private int id;

    private int stopTaskId;

    private String info;

    @Override
    public String toString() {
        return "Depart{" +
                "id=" + id +
                ", stopTaskId=" + stopTaskId +
                ", info='" + info + '\'' +
                '}';
    }

    /**
     * Writes in the order the Parcel constructor reads; a new field must go in at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.stopTaskId);
        dest.writeString(this.info);
    }

    public Depart() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStopTaskId() {
        return stopTaskId;
    }

    public void setStopTaskId(int stopTaskId) {
        this.stopTaskId = stopTaskId;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reading out of order would put stopTaskId
     * into id, or fail on the string.
     */
    protected Depart(Parcel in) {
        this.id = in.readInt();
        this.stopTaskId = in.readInt();
        this.info = in.readString();
    }

    /**
     * Android requires a public static CREATOR on every Parcelable; newArray only allocates the
     * array, and its slots start null.
     */
    public static final Creator<Depart> CREATOR = new Creator<Depart>() {
        @Override
        public Depart createFromParcel(Parcel source) {
            return new Depart(source);
        }

        @Override
        public Depart[] newArray(int size) {
            return new Depart[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
