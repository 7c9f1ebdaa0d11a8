/*
 * Describes one station sign in a collection task. Gson fills the ids, name, type, must-collect
 * flag, position and lineList of StopBoard; the client adds photo states, a collected flag, line
 * counts, display flags and its own id.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Station implements Serializable {

    @SerializedName("taskBoardId")
    public int taskBoardId;
    @SerializedName("stopTaskId")
    public int stopTaskId;
    @SerializedName("boardId")
    public String boardId;
    @SerializedName("boardName")
    public String boardName;
    @SerializedName("remark")
    public String remark;
    @SerializedName("isNew")
    public String isNew;
    @SerializedName("stationType")
    public String stationType;
    @SerializedName("mustColl")
    public String mustColl;
    /**
     * Coordinates arrive as strings and are not parsed here.
     */
    @SerializedName("x")
    public String x;
    @SerializedName("y")
    public String y;
    //客户端添加属性，正面标牌拍照状态
    public int frontPhotoState;
    //客户端添加属性，反面标牌拍照状态
    public int reversePhotoState;
    //客户端添加属性，0代表站牌没有采集，1代表站牌已采集
    public int collectOver;
    /**
     * Filled from the "lineList" key; the client counts below are kept separately and not derived
     * here.
     */
    @SerializedName("lineList")
    public ArrayList<StopBoard> lineList;
    //必采线路数
    public int mustCollectLineNum;
    //已采线路数
    public int mustCollectLineNumOver;
    //客户端新加眉上配置信息
    public ArrayList<String> typeList;
    //保存的线路数
    @SerializedName("saveLineNum")
    public int saveLineNum;

    //界面显示使用
    public int hasStation = 0;
    //客户端自己定义的id
    public int id = -1;

    /**
     * Leaves the counters at 0 and id at -1; lineList and typeList stay null until assigned.
     */
    public Station() {

    }
}
