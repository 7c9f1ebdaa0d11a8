/*
 * Gson-mapped record of one photo. A key missing from JSON leaves the field at its initializer, -1
 * for most numbers but 1 for stopTaskId, since Gson uses the implicit no-argument constructor.
 */
package com.sh.busstationcollection.bean;

import com.google.gson.annotations.SerializedName;

public  class Photo{
    public  int id=-1;

    @SerializedName("stopTaskId")
    public  int stopTaskId =1;
    @SerializedName("stopBoardId")
    public  int stopBoardId=-1;
    @SerializedName("photoType")
    public  int photoType=-1;
    @SerializedName("UUID")
    public  String UUID;
    public  double x=-1;
    public  double y=-1;
    public  int accuracy=-1;
    public int orientation=-1;
    public int angle=-1;
    @SerializedName("path")
    public  String path;
    @SerializedName("fileName")
    public  String fileName;
    public  long time=-1;//拍照时间
    public  String crc;

}
