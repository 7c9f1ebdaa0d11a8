/*
 * Account reply carrying a profile object under the key profile. The credit and remain variants
 * extend it and inherit both the account fields and the profile.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentProfile;
import com.google.gson.annotations.SerializedName;

public class ResponseAccountProfile extends ResponseAccount {
    @SerializedName("profile")
    ContentProfile profile;

    public ContentProfile getProfile() {
        return profile;
    }

    public void setProfile(ContentProfile profile) {
        this.profile = profile;
    }
}
