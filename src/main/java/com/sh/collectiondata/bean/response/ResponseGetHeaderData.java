/*
 * Header data reply with code, message and status strings, declared here rather than inherited.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentHeaderData;

public class ResponseGetHeaderData {
	@SerializedName("code")
	public String code;
	@SerializedName("message")
	public String message;
	@SerializedName("status")
	public String status;
	/**
	 * The payload is a single ContentHeaderData.
	 */
	@SerializedName("data")
	public ContentHeaderData data;
}
