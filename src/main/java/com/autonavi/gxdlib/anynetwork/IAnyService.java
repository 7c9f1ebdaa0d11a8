/*
 * The network backend contract. syncRequest blocks and returns the response. The asyncRequest
 * variants return an id that cancelRequest takes later; the second variant adds a url and progress
 * reporting.
 */
package com.autonavi.gxdlib.anynetwork;

/**
 * 实际发送请求的网络服务，由 {@link AnyNetwork#setService(IAnyService)} 装入。
 */
public interface IAnyService {

    AnyResponse syncRequest(AnyRequest request);

    AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback);

    AnyRequestId asyncRequest(AnyRequest request, String url, IAnyAsyncProgressCallback progressCallback,
                              IAnyAsyncCallback callback);

    boolean cancelRequest(AnyRequestId id);
}
