/*
 * Adds asynchronous GET and POST on top of the blocking helpers by passing requests to one shared
 * AsyncHttpClient, whose handler is told of success or failure. A null or empty URL is dropped
 * without any callback.
 */
package com.autonavi.lib.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpRequestAdvanced extends HttpRequestBasic {
	
	/**
	 * The nested holder class defers creating the shared client until the first request touches
	 * it.
	 */
	private static class AsyncHttpClientHolder {
		private static AsyncHttpClient client = new AsyncHttpClient();
	}
	
	/**
	 * AsyncHttpClient（异步线程去请求）相关，请求 成功 失败 才执行callback
	 * @param url
	 * @param params
	 * @param callback
	 */
	public void get(String url, RequestParams params,
			final AsyncHttpResponseHandler callback) {
		if(url == null || url.equals(""))
			return;
		AsyncHttpClientHolder.client.get(url, params, callback);
	}
	
	/**
	 * AsyncHttpClient（异步线程去请求）相关，请求 成功 失败 才执行callback
	 * @param url
	 * @param params
	 * @param callback
	 */
    public void post(String url, RequestParams params,
    		final AsyncHttpResponseHandler callback)
    {
    	if(url == null || url.equals(""))
    		return;
    	// A null params selects the client's post overload that sends no parameters.
    	if(params == null)
			AsyncHttpClientHolder.client.post(url, callback);
    	else
    		AsyncHttpClientHolder.client.post(url, params, callback);
    }
}
