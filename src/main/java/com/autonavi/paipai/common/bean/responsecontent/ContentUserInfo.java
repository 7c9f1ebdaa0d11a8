/*
 * User info reply: the BaseResponse fields plus success and a list of EnterpriseDTO in data, which
 * is null if the key is absent.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentUserInfo extends BaseResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public List<EnterpriseDTO> data;
}
