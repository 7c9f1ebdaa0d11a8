/*
 * Response whose data payload is a ContentRewardLine, the time-reward content with its countdown
 * and new task lists.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentRewardLine;

public class ResponseRewardLine extends BaseResponse {

	private ContentRewardLine data;

	public ContentRewardLine getData() {
		return data;
	}

	public void setData(ContentRewardLine data) {
		this.data = data;
	}

}
