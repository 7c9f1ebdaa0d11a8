/*
 * Six lists of ContentTask that together break down reward details by status: complete, in
 * progress, level-limited, expired, available and not started. Gson fills each list from the JSON
 * key named in its annotation. A list stays null when its key is absent, because no field is
 * initialised. The getters and setters pass the list reference itself, so a caller that changes a
 * returned list changes this object's state.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 收益明细
 */
public class ContentReward{


    /**
     * The annotation string, not the field name, must match the server key. Each of the six lists
     * follows this rule.
     */
    @SerializedName("completeRewards")
    private ArrayList<ContentTask> completeRewards;

    @SerializedName("progressRewards")
    private ArrayList<ContentTask> progressRewards;

    @SerializedName("levelLimitRewards")
    private ArrayList<ContentTask> levelLimitRewards;

    @SerializedName("expireRewards")
    private ArrayList<ContentTask> expireRewards;

    @SerializedName("availableRewards")
    private ArrayList<ContentTask> availableRewards;


    @SerializedName("noStartRewards")
    private ArrayList<ContentTask> noStartRewards;

    /**
     * Returns the stored list or null. Callers should check for null before iterating.
     */
    public ArrayList<ContentTask> getCompleteRewards() {
        return completeRewards;
    }

    public void setCompleteRewards(ArrayList<ContentTask> completeRewards) {
        this.completeRewards = completeRewards;
    }

    public ArrayList<ContentTask> getProgressRewards() {
        return progressRewards;
    }

    public void setProgressRewards(ArrayList<ContentTask> progressRewards) {
        this.progressRewards = progressRewards;
    }

    public ArrayList<ContentTask> getLevelLimitRewards() {
        return levelLimitRewards;
    }

    public void setLevelLimitRewards(ArrayList<ContentTask> levelLimitRewards) {
        this.levelLimitRewards = levelLimitRewards;
    }

    public ArrayList<ContentTask> getExpireRewards() {
        return expireRewards;
    }

    public void setExpireRewards(ArrayList<ContentTask> expireRewards) {
        this.expireRewards = expireRewards;
    }

    public ArrayList<ContentTask> getAvailableRewards() {
        return availableRewards;
    }

    public void setAvailableRewards(ArrayList<ContentTask> availableRewards) {
        this.availableRewards = availableRewards;
    }

    public ArrayList<ContentTask> getNoStartRewards() {
        return noStartRewards;
    }

    public void setNoStartRewards(ArrayList<ContentTask> noStartRewards) {
        this.noStartRewards = noStartRewards;
    }
}
