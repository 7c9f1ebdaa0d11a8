/*
 * Payload of ResponseServerTime holding the server time as a long date.
 */
package com.autonavi.paipai.common.bean.responsecontent;

/**
 * @Description: 服务器时间
 */
public class ContentServerTime {
    public long date;
}
