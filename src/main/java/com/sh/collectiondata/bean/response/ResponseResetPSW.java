/*
 * Password reset reply holding only a code and a desc.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 重置密码的返回
 * 
 *
 */
public class ResponseResetPSW {
	@SerializedName("code")
	public String code;
	@SerializedName("desc")
	public String desc;

}
