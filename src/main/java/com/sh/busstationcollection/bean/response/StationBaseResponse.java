/*
 * Common base for station responses, holding the status, message and code strings that every
 * subclass envelope shares.
 */
package com.sh.busstationcollection.bean.response;

public class StationBaseResponse {
    public String status;
    public String message;
    public String code;
}
