/*
 * Gson target for a task list response: two counts plus StopTask entries, where list is matched by
 * its field name.
 */
package com.sh.busstationcollection.dto;

import com.google.gson.annotations.SerializedName;
import com.sh.busstationcollection.bean.StopTask;

import java.util.List;

/**
 * 获取任务列表请求的传输类
 */
public class TaskListDto {
    @SerializedName("pushTaskNum")
    public int pushTaskNum;
    @SerializedName("count")
    public int count;
    public List<StopTask> list;
}
