/*
 * A StationBaseResponse carrying one locked TaskDto.
 */
package com.sh.collectiondata.bean.response;

import com.sh.collectiondata.bean.TaskDto;

public class ResponseLock extends StationBaseResponse {
	public TaskDto data;
}
