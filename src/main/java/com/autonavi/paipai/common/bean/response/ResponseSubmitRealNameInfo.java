/*
 * Submit reply reduced to success, desc and code, standing alone rather than extending
 * ResponseCommon.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

public class ResponseSubmitRealNameInfo {
	@SerializedName("success")
	public boolean success;

	@SerializedName("desc")
	public String desc;

	@SerializedName("code")
	public String code;
}
