/*
 * A BaseResponse with a ContentQueryBatch payload.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentQueryBatch;

public class ResponseQueryBatch extends BaseResponse {
	public ContentQueryBatch data;
}
