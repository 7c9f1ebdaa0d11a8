/*
 * Response for the reward list; Gson maps the JSON key data onto a ContentReward, which splits
 * rewards into six lists by state.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.sh.collection.busline.bean.responsecontent.ContentReward;

public class ResponseReward extends BaseResponse {

	@SerializedName("data")
	private ContentReward data;

	public ContentReward getData() {
		return data;
	}

	public void setData(ContentReward data) {
		this.data = data;
	}
}
