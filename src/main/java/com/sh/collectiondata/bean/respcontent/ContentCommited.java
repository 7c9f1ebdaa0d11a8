/*
 * Pairs a count with a list of Commited, which is read from the JSON key list into allResponse.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.Commited;

import java.util.ArrayList;

public class ContentCommited {

    public int count;
    @SerializedName("list")
    public ArrayList<Commited> allResponse;
}
