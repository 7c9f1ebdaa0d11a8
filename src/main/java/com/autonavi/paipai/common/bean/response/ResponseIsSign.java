/*
 * Real-name status reply: the ResponseCommon fields plus a SignData object of strings for status,
 * name, mobile, ID number, payout account and sign date.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 是否实名认证
 */
public class ResponseIsSign extends ResponseCommon {
	
	public SignData data;
	
	public static class SignData{
		/**
		 * signStatus is kept as a String, so compare it as text rather than as a number.
		 */
		@SerializedName("signStatus")
		public String signStatus;
		@SerializedName("realName")
		public String realName;
		@SerializedName("mobile")
		public String mobile;
		@SerializedName("desc")
		public String desc;
		@SerializedName("idCardNo")
		public String idCardNo;
		@SerializedName("alipayAccountNo")
		public String alipayAccountNo;
		@SerializedName("signDate")
		public String signDate;
	}
}
