/*
 * Holds one HttpRequestBasic created when the class loads and hands that same instance to every
 * caller.
 */
package com.autonavi.lib.http;

/**
 * 提供共用的 HTTP 请求对象
 */
public class HttpFactory {

    private static final HttpRequestBasic sBasic = new HttpRequestBasic();

    /**
     * 同步请求（在调用者线程中阻塞执行）
     */
    public static HttpRequestBasic getBasic() {
        return sBasic;
    }
}
