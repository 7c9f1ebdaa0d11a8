/*
 * Response whose data payload is a ContentRewardAttend, stored alongside the BaseResponse fields
 * and reached through getData and setData.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentRewardAttend;

public class ResponseRewardAttend extends BaseResponse {

	private ContentRewardAttend data;

	public ContentRewardAttend getData() {
		return data;
	}

	public void setData(ContentRewardAttend data) {
		this.data = data;
	}
}
