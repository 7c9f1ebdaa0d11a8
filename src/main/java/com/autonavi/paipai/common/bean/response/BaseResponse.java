/*
 * Public-field base for replies; ContentUserInfo inherits these fields and adds its own.
 */
package com.autonavi.paipai.common.bean.response;

/**
 * 响应的基类
 */
public class BaseResponse {
    public String code;
    public String desc;
    public String status;

    public String message;

    public int mStatus;
}
