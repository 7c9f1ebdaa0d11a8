package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson target pairing a StopTask from key taskInfo with a list of location type strings.
 */
public class TaskDto {
	public @SerializedName("taskInfo") StopTask 				taskInfo;
	public @SerializedName("locationTypes") ArrayList<String> locationTypes;
}
