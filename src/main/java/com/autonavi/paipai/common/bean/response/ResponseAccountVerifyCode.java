/*
 * Gson fills the verifycode and cnMessage keys into package-private fields by their
 * @SerializedName; a reply without either key leaves that getter returning null.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the SMS code requests (get and check). Code 1 means the code was sent or accepted.
 */
public class ResponseAccountVerifyCode extends ResponseAccount {
    @SerializedName("verifycode")
    String verifycode;
    @SerializedName("cnMessage")
    String cnMessage;

    public String getVerifycode() {
        return verifycode;
    }

    public String getCnMessage() {
        return cnMessage;
    }
}
