/*
 * Carries the outcome of an asynchronous request: the response on success, or the throwable on
 * failure.
 */
package com.autonavi.gxdlib.anynetwork;

/**
 * 异步请求的结果回调
 */
public interface IAnyAsyncCallback {

    void onSuccess(AnyResponse response);

    void onFailure(Throwable ex);
}
