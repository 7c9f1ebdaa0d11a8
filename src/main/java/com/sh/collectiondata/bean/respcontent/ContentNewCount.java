/*
 * Wraps a single int count, which stays 0 if the key is absent.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

public class ContentNewCount {

    @SerializedName("count")
    public int count;
}
