/*
 * Adds a ContentCommited payload to StationBaseResponse.
 */
package com.sh.collectiondata.bean.response;

import com.sh.collectiondata.bean.respcontent.ContentCommited;

/**
 * 待提交列表
 * 
 *
 */
public class ResponseCommitList extends StationBaseResponse {

	public ContentCommited data;

}
