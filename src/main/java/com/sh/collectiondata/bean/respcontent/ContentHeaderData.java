/*
 * Holds a count and a list of BannerDTO under the JSON keys count and list.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.BannerDTO;

import java.util.List;

public class ContentHeaderData {

    @SerializedName("count")
    public int count;
    @SerializedName("list")
    public List<BannerDTO> list;
}
