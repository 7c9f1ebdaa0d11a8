/*
 * Account reply that binds code, timestamp and result through Gson and overrides the inherited
 * getCode and isResult, so those calls read these typed fields. Subclasses add per-call payloads
 * such as profile, remain or uid on top of these three fields.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

public class ResponseAccount extends ResponseCookie {
    @SerializedName("code")
    long code;
    @SerializedName("timestamp")
    long timestamp;
    @SerializedName("result")
    boolean result;

    @Override
    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
