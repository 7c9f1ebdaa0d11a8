/*
 * Response envelope that adds a ContentPriceStrategy payload in data to the common status, message
 * and code fields.
 */
package com.sh.busstationcollection.bean.response;

import com.sh.busstationcollection.bean.responsecontent.ContentPriceStrategy;

public class ResponsePriceStrategy extends StationBaseResponse {
    public ContentPriceStrategy data;
}
