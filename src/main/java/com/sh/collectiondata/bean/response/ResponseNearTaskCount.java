/*
 * A BaseResponse carrying a NearTaskCount.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.NearTaskCount;

public class ResponseNearTaskCount extends BaseResponse {
	public NearTaskCount data;
}
