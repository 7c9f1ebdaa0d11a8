/*
 * Response envelope that adds a TaskListDto payload in data to the inherited status fields.
 */
package com.sh.busstationcollection.bean.response;

import com.sh.busstationcollection.dto.TaskListDto;

public class ResponseTaskList  extends StationBaseResponse {
    public TaskListDto data;
}
