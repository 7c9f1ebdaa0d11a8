/*
 * A StationBaseResponse with a ContentTobeCommitList payload.
 */
package com.sh.collectiondata.bean.response;

import com.sh.collectiondata.bean.respcontent.ContentTobeCommitList;

/**
 * 待提交列表
 * 
 *
 */
public class ResponseToBeCommitList extends StationBaseResponse {

	public ContentTobeCommitList data;
}
