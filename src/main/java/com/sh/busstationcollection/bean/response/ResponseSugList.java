/*
 * Response envelope that adds a SugListDto payload in data to the inherited status fields.
 */
package com.sh.busstationcollection.bean.response;

import com.sh.busstationcollection.dto.SugListDto;

public class ResponseSugList extends StationBaseResponse {
    public SugListDto data;
}
