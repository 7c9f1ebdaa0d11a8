/*
 * Holds one appeal record in public fields, each mapped by @SerializedName. The Integer fields
 * start at -1 and the String fields start as empty text, so Gson keeps those values for keys
 * missing from the JSON.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

public class ContentGetAppeal {

    @SerializedName("baseId")
    public Integer baseId = -1;
    @SerializedName("content")
    public String content = "";
    @SerializedName("id")
    public Integer id = -1;
    @SerializedName("name")
    public String name = "";
    @SerializedName("reason")
    public String reason = "";
    @SerializedName("remark")
    public String remark = "";
    @SerializedName("status")
    public Integer status = -1;
    /**
     * Read from the JSON key submitTime, so renaming the Java field leaves the mapping intact.
     */
    @SerializedName("submitTime")
    public String time = "";
    @SerializedName("type")
    public String type = "";
    @SerializedName("userName")
    public String userName = "";

    /**
     * Prints every field, showing time under its Java name rather than as submitTime.
     */
    @Override
    public String toString() {
        return "ContentGetAppeal [baseId=" + baseId + ", content=" + content + ", id=" + id + ", name=" + name
                + ", reason=" + reason + ", remark=" + remark + ", status=" + status + ", time=" + time + ", type="
                + type + ", userName=" + userName + "]";
    }

}
