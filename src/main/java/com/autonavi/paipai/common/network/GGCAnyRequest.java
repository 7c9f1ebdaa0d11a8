/*
 * Adds a JSON-post flag and a request body to the library request. setBody wraps a JSON string
 * with the UTF-8 JSON media type, and getBody returns null until setBody has run.
 */
package com.autonavi.paipai.common.network;

import com.autonavi.gxdlib.anynetwork.AnyRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GGCAnyRequest extends AnyRequest {
    private boolean isPostJsonType = false;

    public boolean isPostJsonType() {
        return isPostJsonType;
    }

    private RequestBody body;

    void setBody(String json) {
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    RequestBody getBody() {
        return body;
    }

    public void setPostJsonType(boolean postJsonType) {
        isPostJsonType = postJsonType;
    }
}
