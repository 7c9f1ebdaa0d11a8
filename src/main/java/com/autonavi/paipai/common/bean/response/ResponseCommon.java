/*
 * Shared base for the cash and real-name replies, each of which adds a typed data field.
 */
package com.autonavi.paipai.common.bean.response;

/**
 * 最普通的一般响应
 */
public class ResponseCommon {
	public String code;
	public String desc;
	public String result;
	public boolean success;
}
