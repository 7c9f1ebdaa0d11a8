/*
 * Unsign reply: the ResponseCommon fields plus a SignData holding an integer status and its
 * description.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 解除实名
 */
public class ResponseUnSign extends ResponseCommon {
	
	public SignData data;
	
	public static class SignData{
		@SerializedName("status")
		public int status;
		@SerializedName("desc")
		public String desc;
	}
}
