/*
 * Reply to sending a verification code.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 发送验证码的返回
 * 
 *
 */
public class ResponseSendVerifyCode {

	@SerializedName("code")
	public String code;
	@SerializedName("desc")
	public String desc;

	/**
	 * A raw List, so its elements are not typed as any bean class.
	 */
	@SerializedName("info")
	public List info;

	@SerializedName("success")
	public String success;

}
