/*
 * Lazily creates a single RequestManager under the class lock. getRequestQueue returns whatever
 * RequestQueueFactory.createRequestQueue gives on each call; this class holds no queue itself.
 */
package com.autonavi.paipai.common.net;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * 全局唯一的 Volley 请求队列，队列本身由 RequestQueueFactory 创建
 */
public class RequestManager {

    private static RequestManager instance;

    private RequestManager() {
    }

    /**
     * 队列用 Application 的 Context 创建，context 参数只为保持调用方式
     */
    public static synchronized RequestManager getInstance(Context context) {
        // The context argument is never read, so the first caller's context has no effect on the
        // instance.
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return RequestQueueFactory.createRequestQueue();
    }
}
