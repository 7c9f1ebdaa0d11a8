/*
 * Gson binding of one reward task, read-only except for the status, the two dates and the finished
 * count. levelMin and levelMax default to "", so a missing bound stays an empty string rather than
 * null. task_status has no @SerializedName, yet Gson still fills it from a task_status key if the
 * JSON has one.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务中心的一个奖励任务
 */
public class ContentTask implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("remark")
    private String remark;

    /**
     * "" means the reward is open to every level on that side.
     */
    @SerializedName("levelMin")
    private String levelMin = "";

    @SerializedName("levelMax")
    private String levelMax = "";

    /**
     * Set by the task centre from the list the reward came in (available, progress, ...).
     */
    private int task_status;

    /**
     * yyyy-MM-dd
     */
    @SerializedName("taskBeginDate")
    private String taskBeginDate;

    @SerializedName("taskEndDate")
    private String taskEndDate;

    @SerializedName("needTaskNum")
    private int needTaskNum;

    /**
     * Only finishTaskNum has a setter, so progress can be updated locally while needTaskNum stays
     * as received.
     */
    @SerializedName("finishTaskNum")
    private int finishTaskNum;

    /**
     * "1": valid for valid_day days after it is taken.
     */
    @SerializedName("rewardType")
    private String rewardType;

    @SerializedName("valid_day")
    private int valid_day;

    /**
     * An absent key leaves rewardMoney at 0.0 and rewardExp at 0.
     */
    @SerializedName("rewardMoney")
    private double rewardMoney;

    @SerializedName("rewardExp")
    private int rewardExp;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getLevelMin() {
        return levelMin;
    }

    public String getLevelMax() {
        return levelMax;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public String getTaskBeginDate() {
        return taskBeginDate;
    }

    /**
     * No format check here: any string replaces the date.
     */
    public void setTaskBeginDate(String taskBeginDate) {
        this.taskBeginDate = taskBeginDate;
    }

    public String getTaskEndDate() {
        return taskEndDate;
    }

    public void setTaskEndDate(String taskEndDate) {
        this.taskEndDate = taskEndDate;
    }

    public int getNeedTaskNum() {
        return needTaskNum;
    }

    public int getFinishTaskNum() {
        return finishTaskNum;
    }

    public void setFinishTaskNum(int finishTaskNum) {
        this.finishTaskNum = finishTaskNum;
    }

    public String getRewardType() {
        return rewardType;
    }

    public int getValid_day() {
        return valid_day;
    }

    public double getRewardMoney() {
        return rewardMoney;
    }

    public int getRewardExp() {
        return rewardExp;
    }
}
