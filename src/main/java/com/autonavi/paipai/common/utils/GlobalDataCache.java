/*
 * Holds a static Application reference, which stays null until some code assigns it.
 */
package com.autonavi.paipai.common.utils;

import android.app.Application;

public class GlobalDataCache {
	/**
	 * 全局Application对象。
	 * @deprecated 即将废弃
     *
	 */
	@Deprecated
	public static Application sApplication = null;
	
}
