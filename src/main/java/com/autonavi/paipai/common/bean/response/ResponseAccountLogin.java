/*
 * Login reply: the account fields of ResponseAccount plus a profile object and a numeric repwd,
 * each read from the JSON key named in its annotation.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentProfile;
import com.google.gson.annotations.SerializedName;

public class ResponseAccountLogin extends ResponseAccount {
    @SerializedName("profile")
    ContentProfile profile;
    /**
     * Left at 0 when the key is absent, since Gson keeps the primitive default.
     */
    @SerializedName("repwd")
    long repwd;

    public ContentProfile getProfile() {
        return profile;
    }

    public void setProfile(ContentProfile profile) {
        this.profile = profile;
    }

    public long getRepwd() {
        return repwd;
    }

    public void setRepwd(long repwd) {
        this.repwd = repwd;
    }
}
