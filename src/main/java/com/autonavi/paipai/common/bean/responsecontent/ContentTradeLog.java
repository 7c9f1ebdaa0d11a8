/*
 * One trade log entry in ResponseWalletBills: time, type, amount and status. Each is a raw string,
 * and type and status are each paired with a display string.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentTradeLog {
    /**
     * action_time is a string in whatever format the server sends, and nothing here parses it.
     */
    @SerializedName("action_time")
    String action_time;
    /**
     * type and status come paired with type_display and status_display, and all four are bound
     * separately.
     */
    @SerializedName("type")
    String type;
    @SerializedName("type_display")
    String type_display;
    /**
     * The amount is a string, so convert it before arithmetic and expect null when the key is
     * missing.
     */
    @SerializedName("action_amount")
    String action_amount;
    @SerializedName("status_display")
    String status_display;
    @SerializedName("status")
    String status;

    public String getAction_time() {
        return action_time;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getType_display() {
        return type_display;
    }

    public void setType_display(String type_display) {
        this.type_display = type_display;
    }



    public String getAction_amount() {
        return action_amount;
    }

    public void setAction_amount(String action_amount) {
        this.action_amount = action_amount;
    }


    public String getStatus_display() {
        return status_display;
    }

    public void setStatus_display(String status_display) {
        this.status_display = status_display;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
