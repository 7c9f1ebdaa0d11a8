/*
 * Carries one bus-line task both as Gson reads it from the server and as the app keeps it locally:
 * line identity, start and end stops, stop counts and mileage in several variants, prices and
 * bonuses, deadlines, local file paths and photo lists. Fields with @SerializedName use that JSON
 * key; the rest use their own field names. Gson fills fields directly and never calls the setters,
 * so setNearestStopRange and setTask_type only take effect when code calls them. Both setters
 * derive their result from another field, so recentlyStopRange and source must be set before they
 * run.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;
import com.sh.collection.busline.bean.Track;
import com.sh.collection.busline.dto.ReLoadImageDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 線路实体类
 */
public class Busline implements Serializable {
    /**
     * Gson uses this no-arg constructor when present, so the initializers (empty path strings,
     * percent -2, buslineType "null", isVisble true) also hold for deserialized instances.
     */
    public Busline() {
    }

    /**
     * Builds an instance that carries only a view-type marker and its label; every other field
     * keeps its initializer or Java default.
     */
    public Busline(String viewTypeName, int viewType) {
        this.viewTypeName = viewTypeName;
        this.viewType = viewType;
    }

    /**
     * Builds a countdown-only instance from the line id plus deadline, hour and price; nothing
     * else is set.
     */
    public Busline(String buslineId, long countDownDeadline, int countDownHour, double countDownPrice) {
        this.buslineId = buslineId;
        this.countDownDeadline = countDownDeadline;
        this.countDownHour = countDownHour;
        this.countDownPrice = countDownPrice;
    }


    /**
     * 任务类型常量
     */
    public static class TASK_TYPE {
        public static final int TASK_TYPE_NORMAL = 0;
        public static final int TASK_TYPE_ADD    = 1;
        public static final int TASK_TYPE_CHANGE = 2;
        public static final int TASK_TYPE_STOP   = 3;
        /**
         * The numbering jumps from 3 to 7; setTask_type below writes 4, which has no constant in
         * this class.
         */
        public static final int TASK_TYPE_ERROR  = 7;
    }

    /**
     * Fills the locally stored columns in one call; fields outside the list, such as stations or
     * the check counts, keep their defaults. task_type is assigned directly, so the source rule in
     * setTask_type does not apply here.
     */
    public Busline(String id, String buslineId, String buslineName, String adcode,
                   String startStopName, String startStopTime, String endStopName,
                   String endStopTime, String nearestStopRange, String nearestStopName,
                   int stopNum, double totalMileage, double price, long overtime, String username,
                   String locus_filepath, String locus_upload_filepath, String img_path,
                   int task_status, int task_type, String myId) {
        this.id = id;
        this.buslineId = buslineId;
        this.buslineName = buslineName;
        this.adcode = adcode;
        this.startStopName = startStopName;
        this.startStopTime = startStopTime;
        this.endStopName = endStopName;
        this.endStopTime = endStopTime;
        this.nearestStopRange = nearestStopRange;
        this.nearestStopName = nearestStopName;
        this.stopNum = stopNum;
        this.totalMileage = totalMileage;
        this.price = price;
        this.overtime = overtime;
        this.username = username;
        this.locus_filepath = locus_filepath;
        this.locus_upload_filepath = locus_upload_filepath;
        this.img_path = img_path;
        this.task_status = task_status;
        this.task_type = task_type;
        this.myId = myId;
    }

    /** 批次号*/
    @SerializedName("batchSeq")
    public String  batchSeq;

    /** 城市編碼*/
    @SerializedName("adcode")
    public String   adcode;

    /** 線路Id*/
    @SerializedName("lineId")
    public String  buslineId;

    /** 線路名稱*/
    @SerializedName("lineName")
    public String  buslineName;


    /** 站点列表*/
    @SerializedName("stations")
    public List<Stop> stations;

    /**起點站名*/
    @SerializedName("startStop")
    public String  startStopName;

    /**起點站時间*/
    @SerializedName("startStopTime")
    public String   startStopTime  ;

    /**終點站名*/
    @SerializedName("endStop")
    public String   endStopName;

    /**終點站時间*/
    @SerializedName("endStopTime")
    public String  endStopTime;

    /**最近站的距离*/
    @SerializedName("nearestStopRange")
    public double dNearestStopRange;

    /**最近站的距离，格式化后的字符串*/
    @SerializedName("nearestStopRangeText") // the server's nearestStopRange is the number above
    public String   nearestStopRange;

    /**最近站的名稱*/
    @SerializedName("recentlyStopName")
    public String   nearestStopName;

    /**現停靠站数*/
    @SerializedName("colStationNum")
    public int  stopNum;

    /**原站站数*/
    @SerializedName("stopNum")
    public int orgStopNum;

    /**总停靠站数*/
    @SerializedName("totalStopNum")
    public int    totalStopNum;

    /**现总里程数*/
    @SerializedName("colStationLen")
    public double totalMileage;

    /**原总里程数*/
    @SerializedName("mileage")
    public double orgTotalMileage;

    /**价格*/
    @SerializedName("price")
    public double price;


    /**线路截至时间 */
    @SerializedName("expireTime")
    public long   overtime;
    /**数据的采集时间*/
    @SerializedName("time")
    public String commitTime;

    /**
     * Raw nearest-stop distance in metres as setNearestStopRange reads it: below 100 it prints as
     * metres, from 100 up it is divided by 1000 and printed as km.
     */
    @SerializedName("recentlyStopRange")
    public double recentlyStopRange;

    /**
     * Mapped from JSON key dataSource; setTask_type reads the local source field, not this one.
     */
    @SerializedName("dataSource")
    public int dataSource;

    /**
     * Starts as an empty string rather than null; Gson replaces it when the JSON carries the key.
     * The two locus paths below follow the same rule.
     */
    @SerializedName("img_path")
    public String   img_path = "";

    @SerializedName("locus_filepath")
    public String   locus_filepath = "";

    @SerializedName("locus_upload_filepath")
    public String   locus_upload_filepath = "";

    /**
     * Local record id set by the long constructor, distinct from buslineId and myId; with no
     * SerializedName its JSON key is id.
     */
    public String   id;



     public String username;

    /** 任务状态 */
    public int   task_status = 0;

    /**
     * Local display flag with no SerializedName; it starts true for every new instance.
     */
    public boolean isVisble = true;

    /** 任务类型 */
    @SerializedName("task_type")
    public int   task_type = 0;
    /**
     * The JSON key type lands here, while task_type is read from the key task_type.
     */
    @SerializedName("type")
    public int check_task_type = 0;

    public int needCheck = 0;
    /** 数据来源*/
    public int source = 0;

    @SerializedName("addPrice")
    public double addPrice = 0;

    @SerializedName("isSelect")
    public boolean isSelect = false;//是否选中
    @SerializedName("isRobed")
    public boolean  isRobed = false;
    public boolean isGo = false;

       /**
        * checkStopNum, cheStationNum, checkTotalMileage and cheStationLen each start at 0 and are
        * filled from their own JSON keys, separate from stopNum and totalMileage.
        */
       @SerializedName("checkStopNum")
     public int       checkStopNum = 0;
     @SerializedName("cheStationNum")
     public int       cheStationNum = 0;
    @SerializedName("checkTotalMileage")
    public double checkTotalMileage = 0;
    @SerializedName("cheStationLen")
     public double    cheStationLen = 0;

      @SerializedName("pushAwardPrice")
      public  double pushAwardPrice;

      /**
       * Starts as an empty string; BuslineTaskAche carries a field of the same name and JSON key.
       */
      @SerializedName("myId")
       public  String   myId  = "";
     /** 下一站的名稱*/
      @SerializedName("nextStopName")
      public String   nextStopName = "";


     /** 采集的百分比*/
    public long percent = -2;

    /** 提交状态*/
    @SerializedName("submit_status")
    public int submit_status = 0;

    /**提交失败的原因*/
    @SerializedName("auditResult")
    public String failReason = "";


    /**是否环线*/
    @SerializedName("isLoop")
    public String isLoop;

    /**线路类型*/
    @SerializedName("isWhole")
    public String buslineType="null";



    /** 地图上线路起点marker的颜色序号 */
    public int colorType;

    /**view type 标记*/
    public int viewType;
    /**
     * Set together with viewType by the two-argument constructor; neither has a SerializedName.
     */
    public String viewTypeName;

    @SerializedName("exAddPrice")
    public double exAddPrice;
    @SerializedName("lvAddPrice")
    public double lvAddPrice;

    /**
     * Set either by the countdown constructor or by Gson from keys of the same names; each stays 0
     * when absent.
     */
    @SerializedName("countDownDeadline")
    public long countDownDeadline;
    @SerializedName("countDownHour")
    public int countDownHour;
    @SerializedName("countDownPrice")
    public double countDownPrice;

    /**
     * Start and end stop coordinates come from four separate JSON keys and default to 0.0 when
     * missing.
     */
    @SerializedName("startStopPointX")
    public double startX;
    @SerializedName("startStopPointY")
    public double startY;
    @SerializedName("endStopPointX")
    public double endX;
    @SerializedName("endStopPointY")
    public double endY;


    @SerializedName("nearTaskCount")
    public int nearTaskCount;
    /** 调度原因*/
    @SerializedName("dispatchReason")
    public String   dispatchReason;
    @SerializedName("startStopAdcode")
    public String   startStopAdcode;//起点站的城市编码
    @SerializedName("endStopAdcode")
    public String   endStopAdcode;//终点站的城市编码

    /**
     * Held as text, unlike the double price fields; with no SerializedName its key is
     * predictPrice.
     */
    public String predictPrice;//预估价格

    /**
     * leftTime, currentPage, currentStationName, firstStopId and pretime have no SerializedName,
     * so Gson maps them only if the JSON uses these exact field names.
     */
    public long leftTime;

    public int currentPage;
    /**
     * currentSectionId and currentStopNum come from JSON keys of the same names; BuslineTaskAche
     * carries a matching currentSectionId.
     */
    @SerializedName("currentSectionId")
    public long currentSectionId;
    @SerializedName("currentStopNum")
    public int    currentStopNum;
    public String currentStationName;
    public long firstStopId;
    public long    pretime;

    /**停车站间隔时间*/
    @SerializedName("intervalTime")
    public String intervalTime;
    /**
     * The list fields here and below, plus intelligence and filename3, have no initializer and
     * stay null until assigned.
     */
    public ArrayList<Track> tracks;
    /**照片文件的方向角*/
    public ArrayList<String>        orientations;

    public ArrayList<ReLoadImageDto> imageListDto;
    public BuslineIntelligence intelligence;
    /**本地照片文件名*/
    public ArrayList<String> mfiles;
    public String filename3;

    /**失败信息*/
    public  String  failMess;


    /**
     * Builds a one-line dump for logs; list fields print through their elements' own toString, and
     * null fields print as "null".
     */
    @Override
    public String toString() {
        return "Busline{" +
                "batchSeq=" + batchSeq +
                ", adcode='" + adcode + '\'' +
                ", buslineId='" + buslineId + '\'' +
                ", buslineName='" + buslineName + '\'' +
                ", stations=" + stations +
                ", startStopName='" + startStopName + '\'' +
                ", startStopTime='" + startStopTime + '\'' +
                ", endStopName='" + endStopName + '\'' +
                ", endStopTime='" + endStopTime + '\'' +
                ", dNearestStopRange=" + dNearestStopRange +
                ", nearestStopRange='" + nearestStopRange + '\'' +
                ", nearestStopName='" + nearestStopName + '\'' +
                ", stopNum=" + stopNum +
                ", orgStopNum=" + orgStopNum +
                ", totalStopNum=" + totalStopNum +
                ", totalMileage=" + totalMileage +
                ", orgTotalMileage=" + orgTotalMileage +
                ", price=" + price +
                ", overtime=" + overtime +
                ", commitTime='" + commitTime + '\'' +
                ", recentlyStopRange=" + recentlyStopRange +
                ", id='" + id + '\'' +
                ", username='" + username + '\'' +
                ", locus_filepath='" + locus_filepath + '\'' +
                ", locus_upload_filepath='" + locus_upload_filepath + '\'' +
                ", img_path='" + img_path + '\'' +
                ", task_status=" + task_status +
                ", task_type=" + task_type +
                ", check_task_type=" + check_task_type +
                ", source=" + source +
                ", addPrice=" + addPrice +
                ", isSelect=" + isSelect +
                ", isRobed=" + isRobed +
                ", checkStopNum=" + checkStopNum +
                ", cheStationNum=" + cheStationNum +
                ", checkTotalMileage=" + checkTotalMileage +
                ", cheStationLen=" + cheStationLen +
                ", pushAwardPrice=" + pushAwardPrice +
                ", myId='" + myId + '\'' +
                ", nextStopName='" + nextStopName + '\'' +
                ", percent=" + percent +
                ", submit_status=" + submit_status +
                ", failReason='" + failReason + '\'' +
                ", isLoop='" + isLoop + '\'' +
                ", buslineType='" + buslineType + '\'' +
                ", viewType=" + viewType +
                ", viewTypeName='" + viewTypeName + '\'' +
                ", exAddPrice=" + exAddPrice +
                ", lvAddPrice=" + lvAddPrice +
                ", countDownDeadline=" + countDownDeadline +
                ", countDownHour=" + countDownHour +
                ", countDownPrice=" + countDownPrice +
                ", endX=" + endX +
                ", endY=" + endY +
                ", nearTaskCount=" + nearTaskCount +
                ", dispatchReason='" + dispatchReason + '\'' +
                ", startStopAdcode='" + startStopAdcode + '\'' +
                ", endStopAdcode='" + endStopAdcode + '\'' +
                ", predictPrice='" + predictPrice + '\'' +
                ", leftTime=" + leftTime +
                ", currentPage=" + currentPage +
                ", currentSectionId=" + currentSectionId +
                ", currentStopNum=" + currentStopNum +
                ", firstStopId=" + firstStopId +
                ", pretime=" + pretime +
                ", intervalTime='" + intervalTime + '\'' +
                ", tracks=" + tracks +
                ", orientations=" + orientations +
                ", imageListDto=" + imageListDto +
                ", currentStationName='" + currentStationName + '\'' +
                ", mfiles=" + mfiles +
                ", filename3='" + filename3 + '\'' +
                ", failMess=" + failMess +
                '}';
    }

    /**
     * Returns the stored text as it is; it is recomputed only when setNearestStopRange is called.
     */
    public String getNearestStopRange() {
        return nearestStopRange;
    }

    /**距離小於100m時展示為{num}m；大於等於100m時展示為{num}km。参数不使用，按 recentlyStopRange 计算。
     */
    public void setNearestStopRange(String nearestStopRange) {
        // Example: recentlyStopRange 1234 gives "1.2km"; exactly 100 gives "0.1km"; 99.9 gives
        // "99m", because the int cast truncates.
        if (recentlyStopRange >= 100) {
            // String.format uses the default locale, so on some devices the decimal separator is a
            // comma, as in "1,2km".
            this.nearestStopRange = String.format("%.1f", recentlyStopRange / 1000) + "km";
        } else {
            this.nearestStopRange = (int) recentlyStopRange + "m";
        }
    }

    /**
     * 参数不使用，按 source 设定任务类型
     */
    public void setTask_type(int task_type) {
        // source 2 gives task_type 4 and any other source gives 0, so with the default source of 0
        // the result is 0.
        if (source==2) {
            this.task_type = 4;

        }else {
            this.task_type = 0;
        }
    }
}
