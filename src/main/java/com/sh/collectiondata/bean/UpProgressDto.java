/*
 * Tracks one upload's state in public fields. Only fileSize has an explicit Gson key; the other
 * fields match by their own names.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class UpProgressDto {
    //上传照片状态：0-开始上传，1-上传中，2-上传成功，3-上传失败
    public int status;
    //这个是ID，海量上传的ID是从0递增
    public int id;
    public String code;
    //上传 后返回信息
    public String response;

    @SerializedName("fileSize")
    public long fileSize;
}
