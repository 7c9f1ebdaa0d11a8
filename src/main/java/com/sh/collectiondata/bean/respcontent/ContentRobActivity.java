/*
 * Holds the start and end dates of a grabbed activity, kept as raw strings.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

/**
 * 抢活动返回值
 * 
 *
 */
public class ContentRobActivity {
	/**
	 * No date parsing happens here, so callers receive the server's own string format.
	 */
	@SerializedName("startDate")
	public String startDate;

	@SerializedName("endDate")
	public String endDate;
}
