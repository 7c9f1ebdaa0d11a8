package com.autonavi.paipai.common.constant;

/**
 * 程序中的，必要开关
 */
public class Switch {

	/**
	 * 是否测试模式
	 */
	public static final boolean IS_TEST = false;
	/**
	 * 是否打印Log
	 */
	public static final boolean IS_PRINT_LOG = true;
}
