/*
 * Bus board record read from JSON by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle all fifteen fields in one shared order, since
 * Parcel data is read back by position.
 */
package com.sh.busstationcollection.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StopBoard implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A new field must be written here and read at the same position in the Parcel
        // constructor, or every later read shifts.
        dest.writeInt(id);
        dest.writeInt(stopTaskId);
        dest.writeInt(taskLineId);
        dest.writeInt(lineType);
        dest.writeString(lineName);
        dest.writeString(keyName);
        dest.writeString(stationName);
        dest.writeString(nextStopName);
        dest.writeString(firstStopName);
        dest.writeString(lastStopName);
        dest.writeString(remark);
        dest.writeInt(isCollect);
        dest.writeDouble(currentStationX);
        dest.writeDouble(currentStationY);
        dest.writeInt(boardStatus);
    }

    /**
     * Private, so instances are rebuilt from a Parcel only through CREATOR.
     */
    private StopBoard(Parcel in) {

        id = in.readInt();
        stopTaskId = in.readInt();
        taskLineId = in.readInt();
        lineType = in.readInt();
        lineName = in.readString();
        keyName = in.readString();
        stationName = in.readString();
        nextStopName = in.readString();
        firstStopName = in.readString();
        lastStopName = in.readString();
        remark = in.readString();
        isCollect = in.readInt();
        currentStationX = in.readDouble();
        currentStationY = in.readDouble();
        boardStatus = in.readInt();
    }


    public static final Creator<StopBoard> CREATOR = new Creator<StopBoard>() {
        @Override
        public StopBoard createFromParcel(Parcel in) {
            return new StopBoard(in);
        }

        @Override
        public StopBoard[] newArray(int size) {
            return new StopBoard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public StopBoard() {
    }


    /**
     * Other fields keep their initial values: -1 or "-1" for most, empty for remark.
     */
    public StopBoard(int stopTaskId, int taskLineId) {

        this.stopTaskId = stopTaskId;
        this.taskLineId = taskLineId;
    }

    /**
     * These initial values also remain when JSON omits a key, because Gson builds instances
     * through the public no-argument constructor.
     */
    public int id=-1;
    public int stopTaskId=-1;

    @SerializedName("taskLineId")
    public int taskLineId=-1;
    public int lineType=-1;
    @SerializedName("lineName")
    public String lineName ="-1";
    @SerializedName("keyName")
    public String keyName ="-1";
    @SerializedName("stationName")
    public String stationName ="-1";
    /**
     * Here and in the next two fields the JSON key differs: nextStationName, frontName and
     * terminalName fill nextStopName, firstStopName and lastStopName.
     */
    @SerializedName("nextStationName")
    public String nextStopName ="-1";
    @SerializedName("frontName")
    public String firstStopName ="-1";
    @SerializedName("terminalName")
    public String lastStopName ="-1";
    public String remark="";
    @SerializedName("isCollect")
    public int isCollect=-1;
    @SerializedName("currentStationX")
    public double currentStationX =-1;
    @SerializedName("currentStationY")
    public double currentStationY =-1;
    public int boardStatus=-1;





}
