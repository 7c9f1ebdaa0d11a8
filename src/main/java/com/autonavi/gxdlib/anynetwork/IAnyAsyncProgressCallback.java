package com.autonavi.gxdlib.anynetwork;

/**
 * 异步请求（上传/下载）的进度回调，由网络服务定义其回调方法。
 */
public interface IAnyAsyncProgressCallback {
}
