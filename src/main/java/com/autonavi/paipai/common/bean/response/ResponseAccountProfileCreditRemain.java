/*
 * Extends the profile-and-credit reply with a remain value, also readable only within the package.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

public class ResponseAccountProfileCreditRemain extends ResponseAccountProfileAndCredit {
    @SerializedName("remain")
    long remain;
}
