/*
 * Reply wrapping a ContentAdcode payload in data, next to code, message and status strings, and
 * extending no shared base.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentAdcode;

/**
 *
 * @Description: 获取省市区的编码
 */
public class ResponseAdcode {

    public String code;
    public String message;
    public String status;
    public ContentAdcode data;
}
