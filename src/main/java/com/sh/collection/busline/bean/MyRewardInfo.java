/*
 * Gson-mapped reward data: user level, level and exception bonus percentages kept as strings, and
 * a task count, plus two fields for a countdown display.
 */
package com.sh.collection.busline.bean;

import com.google.gson.annotations.SerializedName;

public class MyRewardInfo {
    /**
     * 等级  2
     */
    @SerializedName("userLevel")
    public String userLevel;
    
    /**
     * 等级加成  2
     */
    @SerializedName("lvAddPercent")
    public String lvAddPercent;
    
    /**
     * 例外任务奖励加成  2
     */
    @SerializedName("exAddPercent")
    public String exAddPercent;
    
    /**
     * 点亮地图数任务数
     */
    @SerializedName("recomTaskCount")
    public int  recomTaskCount;
    
    
    /**  自定义成员，0 - 表示不显示点亮地图倒计时，1 - 表示显示 */
    public int type;
    /**  自定义成员，true - 表示显示点亮地图倒计时 */
    public boolean isLightDJS;
     
}
