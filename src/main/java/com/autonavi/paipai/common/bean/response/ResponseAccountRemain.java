/*
 * Account reply with just a remain value, package-private with no accessor.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

public class ResponseAccountRemain extends ResponseAccount {
    @SerializedName("remain")
    long remain;
}
