/*
 * Task record read from JSON by Gson and parcelled between Android components. Besides scalars it
 * holds a list of StopBoard entries and two nested lists of StopTask, so a parcel carries the
 * whole tree. writeToParcel and the Parcel constructor cover every declared field in one shared
 * order, which must stay aligned because Parcel data is read back by position.
 */
package com.sh.busstationcollection.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StopTask implements  Parcelable{
    public  int id=-1;
    @SerializedName("userName")
    public  String userName ="-1";
    @SerializedName("taskStationId")
    public  int taskStationId=-1;
    @SerializedName("myId")
    public  int myId =-1;
    @SerializedName("stationName")
    public  String stationName="-1";
    @SerializedName("adcode")
    public  String adcode="-1";
    @SerializedName("collType")
    public  int collType=-1;
    @SerializedName("taskStatus")
    public  int taskStatus=-1;
    @SerializedName("lineNum")
    public  int lineNum=-1;
    @SerializedName("grabTime")
    public  long grabTime=-1;
    /**
     * Field names differ from JSON keys here and below: expireTime, task_type, clearDistance,
     * name, pkgId, list, min_level and max_level feed overTime, taskType, distance, pkgName, pId,
     * subList, minLevel and maxLevel.
     */
    @SerializedName("expireTime")
    public  long overTime=-1;
     @SerializedName("task_type")
    public  long taskType=1;
    @SerializedName("collLineNum")
    public  int collLineNum=-1;
    @SerializedName("remark")
    public  String remark ="";
    public  double x=-1;
    public  double y=-1;
    public  double price=0;
    public  double newprice=0;
    @SerializedName("clearDistance")
    public double distance =0;
    @SerializedName("addPrice")
    public  double addPrice =0;
    @SerializedName("name")
    public String pkgName="";

    /**
     * Parcelled as one byte, 1 for true and 0 for false; the default true also stands when JSON
     * lacks the key.
     */
    public boolean	isVisble=true;

    public int subNum;

    @SerializedName("lineList")
    public List<StopBoard> lineList;
    public boolean isChecked;
    @SerializedName("uploadProgress")
    public int uploadProgress;
    public String uploadMessage;
    public int priority;
    public int commitedCount;
    public int currentUpingId;
    @SerializedName("pkgId")
    public int pId;
    @SerializedName("list")
    public List<StopTask> subList;
    @SerializedName("stationList")
    public List<StopTask> stationList;
    public double centerX;
    public double centerY;
    public int radius;
    @SerializedName("min_level")
    public int minLevel;
    @SerializedName("max_level")
    public int maxLevel;
    @SerializedName("stationNum")
    public int stationNum;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(userName);
        dest.writeInt(taskStationId);
        dest.writeInt(myId);
        dest.writeString(stationName);
        dest.writeString(adcode);
        dest.writeInt(collType);
        dest.writeInt(taskStatus);
        dest.writeInt(lineNum);
        dest.writeLong(grabTime);
        dest.writeLong(overTime);
        dest.writeLong(taskType);
        dest.writeInt(collLineNum);
        dest.writeInt(subNum);
        dest.writeString(remark);
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(price);
        dest.writeDouble(newprice);
        dest.writeDouble(distance);
        dest.writeDouble(addPrice);
         // A null list is replaced with an empty one on this object before writing, so the sender
         // itself ends up holding non-null lists and the receiver never reads null.
         if(lineList==null) lineList=new ArrayList<>();
        // writeList records each element's class, so StopBoard entries are written through their
        // own writeToParcel.
        dest.writeList(lineList);
        // Booleans travel as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isChecked?1:0));
        dest.writeInt(uploadProgress);
        dest.writeString(uploadMessage);
        dest.writeInt(priority);
        dest.writeInt(commitedCount);
        dest.writeInt(currentUpingId);
        dest.writeInt(pId);
        dest.writeString(pkgName);
        if(subList==null) subList=new ArrayList<>();
        dest.writeList(subList);
        if(stationList==null) stationList=new ArrayList<>();
        dest.writeList(stationList);
        dest.writeByte((byte) (isVisble?1:0));
        dest.writeDouble(centerX);
        dest.writeDouble(centerY);
        dest.writeInt(radius);
        dest.writeInt(minLevel);
        dest.writeInt(maxLevel);
        dest.writeInt(stationNum);


    }

    public StopTask() {
    }

    /**
     * Sets only the coordinates; everything else keeps its initializer.
     */
    public StopTask(double X, double Y) {
        this.x = X;
        this.y = Y;
    }


    /**
     * Public, unlike StopBoard's Parcel constructor, so callers can also build an instance
     * straight from a Parcel; each read must mirror writeToParcel step for step.
     */
    public StopTask(Parcel in) {
        id = in.readInt();
        userName = in.readString();
        taskStationId=in.readInt();
        myId=in.readInt();
        stationName=in.readString();
        adcode=in.readString();
        collType = in.readInt();
        taskStatus = in.readInt();
        lineNum=in.readInt();
        grabTime=in.readLong();
        overTime=in.readLong();
        taskType=in.readLong();
        collLineNum=in.readInt();
        subNum=in.readInt();
        remark=in.readString();
        x=in.readDouble();
        y=in.readDouble();
        price=in.readDouble();
        newprice=in.readDouble();
        distance=in.readDouble();
        addPrice=in.readDouble();
        // The list fields have no initializer, so this check always creates a fresh list, which
        // readList then fills.
        if(lineList==null){
            lineList=new ArrayList<>();
        }
        // The StopBoard class loader lets readList resolve the class names written by writeList;
        // nested StopTask entries come back through CREATOR and this constructor.
        in.readList(lineList,StopBoard.class.getClassLoader());
        isChecked=in.readByte()!=0;
        uploadProgress=in.readInt();
        uploadMessage=in.readString();
        priority=in.readInt();
        commitedCount=in.readInt();
        currentUpingId=in.readInt();
        pId=in.readInt();
        pkgName=in.readString();
        if(subList==null){
            subList=new ArrayList<>();
        }
        in.readList(subList,StopTask.class.getClassLoader());

        if(stationList==null){
            stationList=new ArrayList<>();
        }
        in.readList(stationList,StopTask.class.getClassLoader());

        // Any non-zero byte reads as true, matching the 1 written for true.
        isVisble=in.readByte()==0?false:true;
        centerX=in.readDouble();
        centerY=in.readDouble();
        radius=in.readInt();
        minLevel=in.readInt();
        maxLevel=in.readInt();
        stationNum=in.readInt();

    }


    /**
     * Used by Parcel.readList and readParcelable to rebuild instances; newArray serves typed array
     * creation.
     */
    public static final Creator<StopTask> CREATOR = new Creator<StopTask>() {
        @Override
        public StopTask createFromParcel(Parcel in) {
            return new StopTask(in);
        }

        @Override
        public StopTask[] newArray(int size) {
            return new StopTask[size];
        }
    };
}
