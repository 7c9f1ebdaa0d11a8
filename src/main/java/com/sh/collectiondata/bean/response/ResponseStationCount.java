/*
 * A BaseResponse carrying the counts of unsubmitted items across stations.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.StationUnSubmitCount;

/**
 * 返回所有站点未提交的数量
 * 
 *
 */
public class ResponseStationCount extends BaseResponse{
	public  StationUnSubmitCount data;
}
