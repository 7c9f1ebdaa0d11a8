/*
 * Server time reply that wraps a ContentGetSysTime from the busline package inside a BaseResponse.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentGetSysTime;

/**
 * 服务器时间同步接口
 * 
 *
 */
public class ResponseGetSysTime extends BaseResponse {

	private ContentGetSysTime data;

	public ContentGetSysTime getData() {
		return data;
	}

	/**
	 * This setter is named setDate. It stores the payload that getData returns.
	 */
	public void setDate(ContentGetSysTime data) {
		this.data = data;
	}

}
