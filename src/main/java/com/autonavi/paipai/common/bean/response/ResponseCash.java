/*
 * Cash-out reply: the ResponseCommon fields plus a data object whose result is an integer code and
 * whose description is its text.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 提现
 */
public class ResponseCash extends ResponseCommon {
	
	public SignData data;
	
	public static class SignData{
		@SerializedName("result")
		public int result;
		@SerializedName("description")
		public String description;
	}
}
