/*
 * A StationBaseResponse wrapping unlocked task counts as a ContentUnLock.
 */
package com.sh.collectiondata.bean.response;

import com.sh.collectiondata.bean.respcontent.ContentUnLock;

/**
 * 所有未锁定的任务的返回（站点加路段）
 * 
 *
 */
public class ResponseUnLock extends StationBaseResponse {
	public ContentUnLock data;

}
