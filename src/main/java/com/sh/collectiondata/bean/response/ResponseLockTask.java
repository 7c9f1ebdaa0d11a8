/*
 * A BaseResponse that holds the result of locking a station as a ContentLockTask.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentLockTask;

/**
 * 站点锁定
 */
public class ResponseLockTask extends BaseResponse {
	/**
	 * Private but still filled by Gson. Read it through getData.
	 */
	private ContentLockTask data;

	public ContentLockTask getData() {
		return data;
	}

	public void setData(ContentLockTask data) {
		this.data = data;
	}
}
