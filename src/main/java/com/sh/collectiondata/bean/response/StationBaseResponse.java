/*
 * Shared code, message and status strings that station responses extend with their own data field.
 */
package com.sh.collectiondata.bean.response;

public class StationBaseResponse {
    public String code;
    public String message;
    public String status;
}
