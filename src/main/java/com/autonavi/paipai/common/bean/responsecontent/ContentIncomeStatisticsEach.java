/*
 * One amount breakdown, used for total, zdpp and gjxl in ContentIncomeStatistics: available,
 * success, checking, cashouting, freeze, failure and total, each kept as a string with a setter
 * and getter.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentIncomeStatisticsEach {
    /**
     * Amounts arrive as strings, so a missing key reads as null rather than 0; parse them with
     * care before summing.
     */
    @SerializedName("available")
    private String available;
    @SerializedName("success")
    private String success;//提现成功金额
    @SerializedName("checking")
    private String checking;//审核中金额
    @SerializedName("cashouting")
    private String cashouting;//提现中金额
    @SerializedName("freeze")
    private String freeze;//冻结金额
    @SerializedName("failure")
    private String failure;//提现失败金额
    /**
     * total is read as given and nothing here checks it against the other amounts. The field set
     * matches ContentWallet, but the two types are separate and not interchangeable.
     */
    @SerializedName("total")
    private String total;

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getAvailable() {
        return available;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSuccess() {
        return success;
    }

    public void setChecking(String checking) {
        this.checking = checking;
    }

    public String getChecking() {
        return checking;
    }

    public void setCashouting(String cashouting) {
        this.cashouting = cashouting;
    }

    public String getCashouting() {
        return cashouting;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFailure(String failure) {
        this.failure = failure;
    }

    public String getFailure() {
        return failure;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }
}
