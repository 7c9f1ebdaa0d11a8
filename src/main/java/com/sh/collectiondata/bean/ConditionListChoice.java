/*
 * Holds list filter choices; lineType, lineOrder and stationType start at 0 while stationOrder
 * starts at 1, and adcode stays null until set.
 */
package com.sh.collectiondata.bean;

public class ConditionListChoice {
    /**
     * 城市编码
     */
    public String adcode;
    /**
     * 任务产品类型
     */
    public int    product;
    /**
     * 线路调度类型
     */
    public int    lineType = 0;
    /**
     * 线路排序
     */
    public int    lineOrder = 0;
    /**
     * 停靠站调度类型
     */
    public int    stationType = 0;
    /**
     * 停靠站排序
     */
    public int    stationOrder = 1;

}
