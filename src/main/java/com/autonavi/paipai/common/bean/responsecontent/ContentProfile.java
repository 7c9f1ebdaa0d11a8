/*
 * Plain Gson-bound holder. Each field is filled from the JSON key named in its @SerializedName,
 * and getUserName reads the lower-case username key. Absent keys, including providers, simply
 * leave null, so callers reading the first provider must check for null and an empty list first.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Account profile in the login and profile replies; providers lists the bound third-party
 * accounts (the Taobao login reads the first). Missing keys give null.
 */
public class ContentProfile {
    @SerializedName("username")
    String username;
    @SerializedName("nickname")
    String nickname;
    @SerializedName("avatar")
    String avatar;
    @SerializedName("providers")
    List<ContentProfileProvider> providers;

    public String getUserName() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<ContentProfileProvider> getProviders() {
        return providers;
    }
}
