/*
 * Holds a count and a list of audited task summaries; the list is read from the JSON key list into
 * allResponse.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentLineCommited {
    public int count;
    @SerializedName("list")
    public ArrayList<AuditedTaskVO> allResponse;

    /**
     * One task summary. Its primitive fields read 0 when their key is absent, so a missing status
     * cannot be told apart from status 0.
     */
    public static class AuditedTaskVO {
        @SerializedName("taskLineId")
        public String taskLineId;

        @SerializedName("taskMyId")
        public String taskMyId;
        @SerializedName("keyName")
        public String keyName;
        @SerializedName("frontStation")
        public String frontStation;
        @SerializedName("terminalStation")
        public String terminalStation;
        @SerializedName("price")
        public double price;
        @SerializedName("isWhole")
        public int isWhole;
        @SerializedName("submitTime")
        public long submitTime;
        @SerializedName("auditTime")
        public long auditTime;
        // 0--未审核 1-开始审核 2-审核通过 3-审核驳回 4--驳回并重下发
        @SerializedName("status")
        public int status;
        @SerializedName("invalidDesc")
        public String invalidDesc;
        @SerializedName("validStationNum")
        public int validStationNum;
        /**
         * Kept as String, unlike the numeric price, so any arithmetic on it needs parsing first.
         */
        @SerializedName("validTrackLength")
        public String validTrackLength;

        /**
         * Also text, unlike the int status field.
         */
        @SerializedName("appealStatus")
        public String appealStatus;
    }
}
