/*
 * User info reply with its own code, success and desc fields.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseUserInfo {

	@SerializedName("code")
	public String code;

	/**
	 * Here success is a String, not a boolean.
	 */
	@SerializedName("success")
	public String success;

	@SerializedName("desc")
	public String desc;

	/**
	 * The payload is a list of EnterpriseDTO under "data".
	 */
	@SerializedName("data")
	public List<EnterpriseDTO> data;

}
