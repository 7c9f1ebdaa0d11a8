/*
 * Generic response envelope whose data is raw text, with an AlertType alongside the status fields.
 */
package com.sh.busstationcollection.common;

import com.autonavi.paipai.common.enums.AlertType;

public class BaseResponse {
    public String status;

    public String code;
    public String message;
    public String data;

    public AlertType alertType;
}
