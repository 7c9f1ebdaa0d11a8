package com.autonavi.gxdlib.anynetwork;

/**
 * 异步请求的 id（按对象区分），用于取消请求。
 */
public class AnyRequestId {
}
