/*
 * A BaseResponse carrying bus trace data as a ContentBusTrace.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentBusTrace;

public class TraceResponse extends BaseResponse {
	public ContentBusTrace data;
}
