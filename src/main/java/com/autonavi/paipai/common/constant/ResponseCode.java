package com.autonavi.paipai.common.constant;

/**
 * 网络请求返回状态码
 */
public class ResponseCode {
	/**
	 * 请求成功
	 */
	public static final int SUCCESS = 0;
	/**
	 * 请求参数错误（传入方法中的参数为空）
	 */
	public static final int JSON_STR_NULL = -1;
	/**
	 * json转换失败
	 */
	public static final int JSON_TO_FAILD = -2;
	/**
	 * 请求返回数据为空
	 */
	public static final int RESPONSE_NULL = -3;
	/**
	 * 请求参数没有状态码
	 */
	public static final int CODE_NULL = -4;
	/**
	 * 请求回调中session失效
	 */
	public static final int SESSION_FAILD = -5;
	/**
	 * 其他
	 */
	public static final int OTHER = -6;
}
