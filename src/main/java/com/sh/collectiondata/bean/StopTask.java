/*
 * Describes one stop or subway collection task as Gson reads it, plus client-side state for
 * selection, display and upload progress. It nests further tasks through stationList and subList,
 * and links to Station entries via boardList and StopBoard entries via lineList. Location types
 * arrive both as a JSON string in locationTypes and as a list in locationTypeList. Defaults of -1
 * and "-1" mark values the reply did not supply.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StopTask implements Serializable {

    private static final long serialVersionUID = -5474925862726242586L;


    public boolean isChecked;

    public int id = -1;
    @SerializedName("userName")
    public String userName = "-1";
    @SerializedName("taskStationId")
    public int taskStationId = -1;
    @SerializedName("myId")
    public int myId = -1;
    @SerializedName("stationName")
    public String stationName = "-1";
    @SerializedName("adcode")
    public String adcode = "-1";
    @SerializedName("collType")
    public int collType = 0;
    @SerializedName("taskStatus")
    public int taskStatus = -1;
    @SerializedName("lineNum")
    public int lineNum = -1;
    @SerializedName("grabTime")
    public long grabTime = -1;
    /**
     * The JSON key expireTime fills overTime.
     */
    @SerializedName("expireTime")
    public long overTime = -1;
    /**
     * A long read from key task_type; it defaults to 1 rather than -1.
     */
    @SerializedName("task_type")
    public long taskType = 1;
    @SerializedName("collLineNum")
    public int collLineNum = -1;
    @SerializedName("remark")
    public String remark = "";
    /**
     * x, y, price and newprice have no annotation, so Gson matches them by field name.
     */
    public double x = -1;
    public double y = -1;
    public double price = 0;
    public double newprice = 0;
    /**
     * The JSON key clearDistance fills distance.
     */
    @SerializedName("clearDistance")
    public double distance = 0;
    @SerializedName("addPrice")
    public double addPrice = 0;
    @SerializedName("stopTaskVersion")
    public int stopTaskVersion;

    @SerializedName("subwaySendType")
    public String subwaySendType;

    @SerializedName("subwayLine")
    public String subwayLine;

    /**
     * Holds the raw text under key locationTypesJson; the list form comes separately through
     * locationTypeList under key locationTypes.
     */
    @SerializedName("locationTypesJson")
    public String locationTypes;

    /**
     * 站牌选线路页面需要展示的车站信息
     */
    @SerializedName("stationList")
    public List<StopTask> stationList;
    /**
     * The JSON key "list" fills subList, a second nested task list alongside stationList.
     */
    @SerializedName("list")
    public List<StopTask> subList;
    /**
     * 站牌采集任务需要的中心点以及半径
     */
    public double centerX;
    public double centerY;
    public int radius;
    
    /**
     * 是否可查看底图
     */
    public boolean haveBaseSubway;

    @SerializedName("stationNum")
    public int stationNum;

    /**
     * 总条数
     */
    @SerializedName("boardNum")
    public int boardNum;

    /**
     * 已完成条数
     */
    @SerializedName("collBoardNum")
    public int collboardNum;

    /**
     * 站牌任务采集的时候需要
     */
    @SerializedName("uploadProgress")
    public int uploadProgress;
    /**
     * 用于在采集过程中展示
     */
    public int finished_num;
    /**
     * 用于在采集过程中展示
     */
    public int commitedCount;
    /**
     * 用于在采集过程中展示
     */
    public int subNum;
    /**
     * 用于在采集过程中展示
     */
    public int currentUpingId;
    /**
     * 用于在采集过程中展示
     */
    public String uploadMessage;


    @SerializedName("boardList")
    public List<Station> boardList;


    @SerializedName("lineList")
    public List<StopBoard> lineList;


    /**
     * 任务类型
     */
    @SerializedName("taskStyle")
    public int taskStyle;

    /**
     * 任务的等级
     */

    @SerializedName("min_level")
    public int minLevel;
    @SerializedName("max_level")
    public int maxLevel;
    /**
     * The JSON key "name" fills pkgName, and "pkgId" fills pId.
     */
    @SerializedName("name")
    public String pkgName = "";

    @SerializedName("pkgId")
    public int pId;

    /**
     * 任务的优先级别
     */
    public int priority;


    /**
     * Starts true, so a new task counts as visible until cleared.
     */
    public boolean isVisble = true;

    public StopTask() {
    }

    public @SerializedName("locationTypes") ArrayList<String> locationTypeList;

    /**
     * Sets only the position; all other fields keep their defaults.
     */
    public StopTask(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @SerializedName(value = "exitsAll")
    public String exitsAll;
}
