/*
 * Integer request-mode codes passed as the last PostRequest argument. CommonRequestManager uses
 * STATION for the adcode lookup and FRAME_PARAMS_NO_KEY (2) for login and device reports.
 * AOSRequestManager passes the literal 2.
 */
package com.autonavi.paipai.common.constant;

/**
 * 接口请求模式
 */
public class ReqModule {
	/**
	 * 常用接口
	 */
	public static final int FRAME = 0;
	/**
	 * 登陆模块
	 */
	public static final int FRAME_NOPARAMS_NOENCRYPT = 1;
	/**
	 * 个人中心接口
	 */
	public static final int FRAME_PARAMS_NO_KEY = 2;
	public static final int FRAME_PARAMS_NO_KEY_STRING = 3;
	/**
	 * 公交接口
	 */
	public static final int BULINE = 100;
	/**
	 * 站牌后台接口 POST
	 */
	public static final int STATION = 200;
	/**
	 * 站牌后台接口 GET
	 */
	public static final int STATION_STRING = 201;
	/**
	 * 地铁接口
	 */
	public static final int SUBWAY = 300;
	/**
	 * 路况接口
	 */
	public static final int GET_SIMPLE = 400;
}
