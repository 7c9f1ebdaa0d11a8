/*
 * Adapts Volley's error callback to one onError(String) that subclasses implement, choosing a
 * fixed message by the error's class name; unlike PostBaseResListener, it never passes Volley's
 * own message on and has no parse-error case.
 */
package com.autonavi.paipai.common.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class PostErrorListener implements Response.ErrorListener {

	public abstract void onError(String error);

	public void onErrorResponse(VolleyError error) {
		if (error == null) {
			onError("系统未知错误,请稍后重试");
		} else if (error.getClass().getName().contains("ConnectException")) {
			onError("网络连接失败或找不到服务器");
		} else if (error.getClass().getName().contains("EOFException")) {
			onError("系统未知错误,请稍后重试");
		} else if (error.getClass().getName().contains("IOException")) {
			onError("网络连接失败或找不到服务器,请稍后重试");
		} else if (error.getClass().getName().contains("TimeoutError")) {
			onError("网络连接超时，请稍后重试");
		} else {
			onError("系统未知错误,请稍后重试");
		}
	}

}
