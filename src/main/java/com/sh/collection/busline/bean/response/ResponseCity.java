/*
 * Response for a city lookup, adding to BaseResponse a ContentCity payload whose city entry holds
 * region codes, names and child regions.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentCity;

/**
 * 用于解析http、服务器数据
 *
 */
public class ResponseCity extends BaseResponse {

	private ContentCity data;

	public ContentCity getData() {
		return data;
	}

	public void setData(ContentCity data) {
		this.data = data;
	}
}
