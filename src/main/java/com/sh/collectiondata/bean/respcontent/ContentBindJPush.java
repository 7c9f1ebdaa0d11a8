/*
 * Carries one boolean, bindSuccess, which stays false if its key is missing.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

public class ContentBindJPush {

    @SerializedName("bindSuccess")
    public boolean bindSuccess;
}
