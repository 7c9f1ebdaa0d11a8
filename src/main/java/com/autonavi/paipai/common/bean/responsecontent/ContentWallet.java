/*
 * Wallet balance breakdown inside ResponseWalletAmount: available, cashouting, checking, failure,
 * freeze, success and total. Each is a string bound by Gson and reached through a getter and
 * setter.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentWallet {
    /**
     * Amounts stay strings as sent, so a missing key reads as null and a value like "12.50" needs
     * parsing before use.
     */
    @SerializedName("available")
    String available;
    @SerializedName("cashouting")
    String cashouting;
    @SerializedName("checking")
    String checking;
    @SerializedName("failure")
    String failure;
    @SerializedName("freeze")
    String freeze;
    @SerializedName("success")
    String success;
    /**
     * total is not computed from the other fields; it is whatever the server sent.
     */
    @SerializedName("total")
    String total;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    /**
     * The accessors are ordered differently from the fields, but each still pairs with the field
     * of the same name.
     */
    public String getChecking() {
        return checking;
    }

    public void setChecking(String checking) {
        this.checking = checking;
    }

    public String getCashouting() {
        return cashouting;
    }

    public void setCashouting(String cashouting) {
        this.cashouting = cashouting;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getFailure() {
        return failure;
    }

    public void setFailure(String failure) {
        this.failure = failure;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
