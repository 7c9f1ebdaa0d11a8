/*
 * Holds a line task together with its stations, each carrying a board, and its track points, all
 * as public fields filled by Gson or set directly. Fields with @SerializedName take their named
 * JSON keys. Others, such as status, startTime or remark, have no annotation and are matched by
 * field name under Gson's default naming. createBusLineTaskStationBO builds a station for a newly
 * added stop, copying the parent task's taskMyId and setting the status from the given type. All
 * classes here implement Serializable and have implicit no-argument constructors, so initial
 * values such as -1 survive when a key is absent.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BusLineTaskVO implements Serializable {
    //任务线ID
    @SerializedName("taskLineId")
    public String taskLineId;
    //任务流水号
    @SerializedName("taskMyId")
    public String taskMyId;
    //线路ID
    @SerializedName("lineId")
    public String lineId;
    //线路名称
    @SerializedName("lineName")
    public String lineName;
    //线路关键词
    @SerializedName("lineKeyName")
    public String lineKeyName;
    //城市
    @SerializedName("city")
    public String city;
    //城市代码
    @SerializedName("adcode")
    public String adcode;
    //起始站
    public String firstStation;

    //首班车
    @SerializedName("frontStation")
    public String frontStation;
    //末班车
    public String lastStation;
    //终点站
    @SerializedName("terminalStation")
    public String terminalStation;
    /**
     * Primitive double like length, so a missing key reads as 0.0 and cannot be told apart from a
     * real zero.
     */
    @SerializedName("price")
    public double price;
    @SerializedName("addPrice")
    public double addPrice;
    //费用数据
    public String farePrice;
    /*
    费用类型
     1-初始未获取,0-正在获取,4-获取成功,5-获取失败

     */
    public int fareStatus;
    public int fareType;

    @SerializedName("length")
    public double length;
    //是否包含支线 0-不包含 1-包含
    @SerializedName("isWhole")
    public int isWhole;
    @SerializedName("tips")
    //提示信息
    public String tips;

    /**
     * Gson builds each element as a BusLineTaskStationBO through its no-argument constructor, so
     * station fields absent from the JSON keep defaults such as stationNum -1.
     */
    @SerializedName("stations")
    //站点
    public List<BusLineTaskStationBO> stations;
    @SerializedName("tracks")
    //轨迹点
    public List<BusLineTaskTrackBO> tracks;
    //我们自己定义
    public int task_status;
    //任务状态（正常 草稿1  打印 ... -1 回收站）

    public int status;
    //超时状态。 0正常 1即将超时 2已超时
    public int timeStatus;
    //1--正常任务 2--离线任务
    public int timeType;
    //开始时间
    public long startTime;
    //结束时间
    public long endTime;

    //保存补采下载文件时间
    public long overtime;
    //补采文件下载百分比
    public long percent;
    public String mess;

    /**
     * The only top-level field with an initial value, so -1 marks that no offline type was set;
     * the other ints start at 0.
     */
    public int offlineType = -1;
    //备注信息(驳回原因）
    public String remark;
    //用户名
    public String userName;
    /**
     * Matched by field name, unlike the annotated fields. A missing key leaves null, not an empty
     * list.
     */
    public List<String> boardLocationFeatureType;


    /**
     * Prints stations through BusLineTaskStationBO.toString, but prints tracks through the default
     * Object.toString, because BusLineTaskTrackBO defines none. firstStation, lastStation,
     * farePrice, overtime and boardLocationFeatureType are not printed.
     */
    @Override
    public String toString() {
        return "BusLineTaskVO{" +
                "taskLineId='" + taskLineId + '\'' +
                ", taskMyId='" + taskMyId + '\'' +
                ", lineId='" + lineId + '\'' +
                ", lineName='" + lineName + '\'' +
                ", lineKeyName='" + lineKeyName + '\'' +
                ", city='" + city + '\'' +
                ", adcode='" + adcode + '\'' +
                ", frontStation='" + frontStation + '\'' +
                ", terminalStation='" + terminalStation + '\'' +
                ", price='" + price + '\'' +
                ", addPrice='" + addPrice + '\'' +
                ", length=" + length +
                ", isWhole=" + isWhole +
                ", tips='" + tips + '\'' +
                ", stations=" + stations +
                ", tracks=" + tracks +
                ", task_status=" + task_status +
                ", status=" + status +
                ", timeStatus=" + timeStatus +
                ", timeType=" + timeType +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", fareStatus=" + fareStatus +
                ", fareType=" + fareType +
                ", offlineType=" + offlineType +
                ", remark='" + remark + '\'' +
                ", userName='" + userName + '\'' +
                ", percent=" + percent +
                ", mess='" + mess + '\'' +
                '}';
    }


    /**
     * One stop of the task. The seven ints stationNum, type, currentType, stationStatus,
     * early_type, exception_type and subtype start at -1, so an unset value differs from 0.
     */
    public static class BusLineTaskStationBO implements Serializable {
        //站点流水
        @SerializedName("taskStationId")
        public String taskStationId;
        //站点流水
        @SerializedName("stationId")
        public String stationId;
        //站点名称
        @SerializedName("stationName")
        public String stationName;
        //站点位置
        @SerializedName("x")
        public double x;
        @SerializedName("y")
        public double y;
        //站点顺序
        @SerializedName("stationNum")
        public int stationNum=-1;
        //站点类型 0:上下行站点  1:上行站点  2:下行站点
        @SerializedName("type")
        public int type=-1;
        //站点提示
        @SerializedName("tips")
        public String tips;
        /**
         * Stays null when absent from the JSON; createBusLineTaskStationBO fills it with an empty
         * board instead.
         */
        @SerializedName("board")
        //看板
        public BusLineTaskBoardBO board;

        //是否新增
        public int isAdd = 0;
        public String adcode;
        //任务流水号
        public String taskMyId;
        //当前数据类型 0-新增  1-删除  2-集成
        public int currentType = -1;
        //可以传给后台的任务状态
        public int stationStatus = -1;
        public String station_remark;
        public int early_type=-1;
        public String early_station;
        public int exception_type=-1;
        /**
         * 1--站牌精分
         */
        public int subtype=-1;

        public double collLength;
        //0:等待采集   1:允许采集  2:采集中  3:采集完成
        public int collectStatus;
        //个人完成情况(采集完成时间)
        public long collTime;

        /**
         * Leaves out adcode, subtype and collLength. board prints as class name and hash, because
         * BusLineTaskBoardBO defines no toString.
         */
        @Override
        public String toString() {
            return "BusLineTaskStationBO{" +
                    "taskStationId='" + taskStationId + '\'' +
                    ", stationId='" + stationId + '\'' +
                    ", stationName='" + stationName + '\'' +
                    ", x='" + x + '\'' +
                    ", y='" + y + '\'' +
                    ", stationNum=" + stationNum +
                    ", type=" + type +
                    ", tips='" + tips + '\'' +
                    ", board=" + board +
                    ", isAdd=" + isAdd +
                    ", taskMyId='" + taskMyId + '\'' +
                    ", currentType=" + currentType +
                    ", stationStatus=" + stationStatus +
                    ", station_remark='" +  station_remark + '\'' +
                    ", early_type=" +  early_type +
                    ", early_station='" + early_station + '\'' +
                    ", exception_type=" + exception_type +
                    ", collectStatus=" + collectStatus +
                    ", collTime='" + collTime + '\'' +
                    '}';
        }

        /**
         * Builds a station marked as added (isAdd 1) for the given task, using curType for both
         * type and currentType and copying taskMyId from taskVO, so taskVO must not be null.
         * stationName and stationNum keep their defaults, so the caller has to set them.
         */
        public static BusLineTaskStationBO createBusLineTaskStationBO(BusLineTaskVO taskVO, int curType) {
            BusLineTaskStationBO busLineTaskStationBO = new BusLineTaskStationBO();
            // The id is "sta" followed by System.currentTimeMillis(), so a call at millisecond 123
            // yields "sta123".
            busLineTaskStationBO.taskStationId = "sta" + System.currentTimeMillis();
            busLineTaskStationBO.type = curType;

            busLineTaskStationBO.currentType =  curType;
            busLineTaskStationBO.isAdd = 1;
            busLineTaskStationBO.taskMyId = taskVO.taskMyId;
            //半路中：按类型设置站点状态
            switch (curType) {
                // curType 1 gives stationStatus 0, 2 gives 2 and 3 gives 4. Any other value, such
                // as 0, matches no case and leaves stationStatus at -1.
                case 1:
                    busLineTaskStationBO.stationStatus = 0;
                    break;
                case 2:
                    busLineTaskStationBO.stationStatus = 2;
                    break;
                case 3:
                    busLineTaskStationBO.stationStatus = 4;
                    break;
            }


            // An empty board rather than null, so callers can set board fields on the new station
            // directly.
            busLineTaskStationBO.board = new BusLineTaskBoardBO();

            return busLineTaskStationBO;
        }
    }

    /**
     * Board attached to a station. board_status and line_status have no annotation and start at 0.
     */
    public static class BusLineTaskBoardBO implements Serializable {
        //看板流水ID
        @SerializedName("taskBoardId")
        public String taskBoardId;
        //看板流水ID
        @SerializedName("boardId")
        public String boardId;
        //看板名ID
        @SerializedName("boardName")
        public String boardName;
        //看板定位特征
        @SerializedName("locationFeature")
        public List<String> locationFeature;


        /*
        0结束
        1等待采集
        2采集中
        3.where 网络
         */
        public int board_status;
        //0.未录入 1，已录入
        public int line_status;
    }

    /**
     * One track point. taskMyId is matched by field name, while the other fields use their
     * annotated keys.
     */
    public static class BusLineTaskTrackBO implements Serializable {
        //任务流水号
        @SerializedName("taskLineId")
        public String taskLineId;
        //轨迹点顺序
        @SerializedName("order")
        public int order;

        public String taskMyId;
        //轨迹点类型
        @SerializedName("type")
        public int type;
        //X
        @SerializedName("x")
        public double x;
        //Y
        @SerializedName("y")
        public double y;
    }
}
