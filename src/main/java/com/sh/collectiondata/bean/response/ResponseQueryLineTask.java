/*
 * A BaseResponse carrying a ContentQueryLineTask.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentQueryLineTask;

public class ResponseQueryLineTask extends BaseResponse {
	/**
	 * Starts out true when the object is constructed.
	 */
	public boolean isFrist=true;

	public ContentQueryLineTask data;


}
