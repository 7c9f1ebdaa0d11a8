/*
 * Reply carrying the server time in data as a ContentServerTime, with its own code, message,
 * result and desc strings instead of a base class.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentServerTime;

/**
 * @Description: 服务器时间
 */
public class ResponseServerTime {
    public String code;
    public String message;
    public String result;
    public String desc;
    public ContentServerTime data;
}
