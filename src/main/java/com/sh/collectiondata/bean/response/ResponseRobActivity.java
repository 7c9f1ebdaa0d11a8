/*
 * A StationBaseResponse carrying the dates of a grabbed activity.
 */
package com.sh.collectiondata.bean.response;

import com.sh.collectiondata.bean.respcontent.ContentRobActivity;

/**
 * 抢活动
 * 
 *
 */
public class ResponseRobActivity extends StationBaseResponse {
	public ContentRobActivity data;
}
