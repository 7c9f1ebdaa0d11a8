/*
 * Real-name sign reply: the ResponseCommon fields plus SignData with a signCode string, an integer
 * status, a description and a shareCode.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证
 */
public class ResponseSign extends ResponseCommon {
	
	public SignData data;
	
	public static class SignData{
		@SerializedName("signCode")
		public String signCode;
		/**
		 * An int here, unlike the string signStatus in ResponseIsSign.
		 */
		@SerializedName("status")
		public int status;
		@SerializedName("desc")
		public String desc;
		@SerializedName("shareCode")
		public String shareCode;
	}
}
