/*
 * Public-field holder for an error reply's status, code and message.
 */
package com.autonavi.paipai.common.entity;

public class ResponseError {
	/**
	 * 状态码
	 */
	public int status;
	/**
	 * 错误编号
	 */
	public String code;
	/**
	 * 错误信息
	 */
	public String msg;
}
