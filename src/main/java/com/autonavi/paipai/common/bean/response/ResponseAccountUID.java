/*
 * Account reply carrying a numeric uid, package-private with no accessor.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

public class ResponseAccountUID extends ResponseAccount {
    @SerializedName("uid")
    long uid;
}
