/*
 * Gson maps the Cookie and message keys onto the shared fields. Each subclass declares its own
 * code and result fields and exposes them through getCode and isResult.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the account-centre replies. "Cookie" is the key PostRequest adds to the JSON from the
 * Set-Cookie header; code and result are typed by each subclass.
 */
public abstract class ResponseCookie {
    @SerializedName("Cookie")
    String cookie;
    @SerializedName("message")
    String message;

    public abstract long getCode();

    public abstract boolean isResult();

    public String getCookie() {
        return cookie;
    }

    public String getMessage() {
        return message;
    }
}
