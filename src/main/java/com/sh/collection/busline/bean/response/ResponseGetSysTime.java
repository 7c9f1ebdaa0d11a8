/*
 * Response for the server's system time, adding a ContentGetSysTime payload that is stored through
 * setDate and read through getData.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentGetSysTime;

public class ResponseGetSysTime extends BaseResponse {

	private ContentGetSysTime data;

	public ContentGetSysTime getData() {
		return data;
	}

	public void setDate(ContentGetSysTime data) {
		this.data = data;
	}

}
