/*
 * Reward payload that sorts the user's reward tasks into six ContentTask lists by state:
 * available, complete, in progress, not started, level limited and expired. Gson fills each list
 * from the JSON key named in its SerializedName annotation, and each list has a plain getter and
 * setter. A list whose key is missing stays null rather than empty, so readers must check for null
 * before iterating.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

import com.sh.collectiondata.bean.respcontent.ContentTask;

import java.util.ArrayList;

public class ContentReward {

    @SerializedName("availableRewards")
    private ArrayList<ContentTask> availableRewards;
    @SerializedName("completeRewards")
    private ArrayList<ContentTask> completeRewards;
    @SerializedName("progressRewards")
    private ArrayList<ContentTask> progressRewards;
    @SerializedName("noStartRewards")
    private ArrayList<ContentTask> noStartRewards;
    @SerializedName("levelLimitRewards")
    private ArrayList<ContentTask> levelLimitRewards;
    /**
     * The six lists are independent: nothing here stops one task from appearing in two lists or
     * checks them against any total.
     */
    @SerializedName("expireRewards")
    private ArrayList<ContentTask> expireRewards;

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
