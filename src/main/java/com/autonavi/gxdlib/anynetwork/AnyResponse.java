/*
 * Immutable pair of a response body, whose type is whatever the service produced, and the response
 * headers as a single string.
 */
package com.autonavi.gxdlib.anynetwork;

/**
 * 请求的响应：响应体数据与响应头。
 */
public class AnyResponse {

    private final Object data;
    private final String headers;

    public AnyResponse(Object data, String headers) {
        this.data = data;
        this.headers = headers;
    }

    public Object getData() {
        return data;
    }

    public String getHeaders() {
        return headers;
    }
}
