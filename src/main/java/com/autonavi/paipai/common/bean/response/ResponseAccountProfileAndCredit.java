/*
 * Profile reply plus credit, which has no accessor and is read only within the package.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

public class ResponseAccountProfileAndCredit extends ResponseAccountProfile {
    @SerializedName("credit")
    long credit;
}
