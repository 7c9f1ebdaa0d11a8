/*
 * Models one submitted collection result as Gson reads it. Detail carries the task's city, times,
 * counts, position and audit outcome. InvalidDetail breaks invalid items down from a station into
 * its boards, and each board into its lines, with pictures and description lists at every level.
 * Stats holds valid-task counters per line task kind, and the top level adds money, validity,
 * appeal status, audit time and version. Every class here implements Serializable, so these types
 * can travel together through Java serialization.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Commited implements Serializable {

    @SerializedName("invalidDetail")
    public InvalidDetail invalidDetail;

    @SerializedName("detail")
    public Detail detail;

    @SerializedName("stats")
    public Stats stats;

    /**
     * A double, like allPrice in Detail; Gson leaves it 0.0 when the key is absent.
     */
    @SerializedName("money")
    public double money;

    @SerializedName("validStatus")
    public int validStatus;

    /**
     * appealStatus also appears inside Detail under the same key, and the two are filled
     * separately from their own JSON levels.
     */
    @SerializedName("appealStatus")
    public String appealStatus;//申诉状态

    @SerializedName("auditTime")
    public long auditTime;

    @SerializedName("version")
    public int version;

    /**
     * Summary block of the submitted task; its counters use int in some fields and long in others,
     * so any sum across them needs a common type.
     */
    public static class Detail implements Serializable{
        @SerializedName("cityName")
        public String cityName;

        @SerializedName("releaseTime")
        public long releaseTime;

        @SerializedName("taskStyle")
        public int taskStyle;   // 任务类型

        @SerializedName("adcode")
        public String adcode;

        @SerializedName("validLineNum")
        public long validLineNum;

        /**
         * myId is an int here and in InvalidDetail, while Busline and BuslineTaskAche keep myId as
         * a String, so matching them needs a conversion.
         */
        @SerializedName("myId")
        public int myId;

        @SerializedName("validAddLineNum")
        public long validAddLineNum;

        @SerializedName("collAddLineNum")
        public int collAddLineNum;

        @SerializedName("x")
        public double x;

        @SerializedName("y")
        public double y;

        /**
         * collType is a long here but an int in InvalidDetail, Board and Lines.
         */
        @SerializedName("collType")
        public long collType;

        @SerializedName("grabTime")
        public long grabTime;

        @SerializedName("submitTime")
        public long submitTime;

        @SerializedName("appealStatus")
        public String appealStatus;

        @SerializedName("stationName")
        public String stationName;//站台名称

        /**
         * An int here but a String in InvalidDetail, so comparing the two needs a conversion.
         */
        @SerializedName("taskStationId")
        public int taskStationId;

        /**
         * lineNum and realLineNum are separate counts and nothing here keeps one at or below the
         * other.
         */
        @SerializedName("lineNum")
        public int lineNum;//线路总数

        @SerializedName("realLineNum")
        public int realLineNum;

        @SerializedName("allPrice")
        public double allPrice;

        @SerializedName("auditResult")
        public String auditResult;

        /**
         * A long like the other times in this block; Gson leaves 0 when the key is missing.
         */
        @SerializedName("auditFinishTime")
        public long auditFinishTime; //审核完时间
    }

    //无效站台
    public static class InvalidDetail implements Serializable {

        @SerializedName("poiId")
        public String poiId;

        @SerializedName("taskStationId")
        public String taskStationId;

        /**
         * An int flag; when the key is missing it stays 0, which looks the same as an explicit 0.
         */
        @SerializedName("invalid")
        public int invalid;

        @SerializedName("myId")
        public int myId;

        /**
         * Null when the key is absent, so code that walks from station to boards to lines needs a
         * null check at each level.
         */
        @SerializedName("boards")
        public List<Board> boards;

        @SerializedName("poiName")
        public String poiName;

        @SerializedName("pics")
        public Pics pics;

        @SerializedName("collType")
        public int collType;

        @SerializedName("customId")
        public String customId;

        /**
         * Each level has its own invalidDesc list, which may be null or empty independently of the
         * others.
         */
        @SerializedName("invalidDesc")
        public List<String> invalidDesc;  // 无效描述
    }

    //无效站牌
    public static class Board implements Serializable{
        @SerializedName("boardName")
        public String boardName;

        @SerializedName("boardId")
        public String boardId;

        /**
         * Boards use BoardPics, with six named picture groups, while stations use Pics, with
         * three.
         */
        @SerializedName("pics")
        public BoardPics pics;

        @SerializedName("invalid")
        public int invalid;

        @SerializedName("lines")
        public List<Lines> lines;

        @SerializedName("collType")
        public int collType;
        @SerializedName("invalidDesc")
        public List<String> invalidDesc;  // 无效描述


    }

    // 无效站牌-路线
    public static class Lines implements Serializable{
        @SerializedName("collType")
        public int collType;

        /**
         * At line level the pictures are one flat list of strings rather than a grouped object.
         */
        @SerializedName("pics")
        public List<String> pics;

        @SerializedName("frontName")
        public String frontName;

        @SerializedName("invalidDesc")
        public List<String> invalidDesc;  // 无效描述

        @SerializedName("currentStation")
        public String currentStation;

        @SerializedName("lineId")
        public String lineId;

        @SerializedName("lineName")
        public String lineName;

        @SerializedName("keyName")
        public String keyName;

        @SerializedName("invalid")
        public int invalid;

        @SerializedName("terminalName")
        public String terminalName;
    }

    // 无效站牌-图片
    public static class BoardPics implements Serializable {
        /**
         * Each group is a separate list that Gson leaves null when its key is missing.
         */
        @SerializedName("reverse")
        public List<String> reverse;
        @SerializedName("otherSide")
        public List<String> otherSide;
        @SerializedName("qrCode")
        public List<String> qrCode;
        @SerializedName("positive")
        public List<String> positive;
        @SerializedName("electronicBoard")
        public List<String> electronicBoard;
        @SerializedName("notice")
        public List<String> notice;
    }

    /**
     * Station-level pictures in three lists; each stays null when its key is absent.
     */
    public static class Pics implements Serializable{//surrounding 周围 forward 正面 reverse 反面

    @SerializedName("surrounding")
    public List<String> surrounding;

    @SerializedName("forward")
    public List<String> forward;

    @SerializedName("reverse")
    public List<String> reverse;

    }

    /**
     * Four independent int counters, one per line task kind; each is 0 when its key is missing.
     */
    public static class Stats implements Serializable{
        @SerializedName("lineModifyTaskValid")
        public int lineModifyTaskValid;
        @SerializedName("lineDelTaskValid")
        public int lineDelTaskValid;
        @SerializedName("lineDelAddTaskValid")
        public int lineDelAddTaskValid;
        @SerializedName("lineAddTaskValid")
        public int lineAddTaskValid;
    }

}
