/*
 * A BaseResponse whose data holds only a ContentCity.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentCity;

/**
 * 只有城市的返回
 * 
 *
 */
public class ResponseCity extends BaseResponse {

	public ContentCity data;

}
