/*
 * New-count reply with its own code, message and status strings.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentNewCount;

public class ResponseNewCount {
	@SerializedName("code")
	public String code;
	@SerializedName("message")
	public String message;
	@SerializedName("status")
	public String status;
	/**
	 * The payload is a single ContentNewCount under "data".
	 */
	@SerializedName("data")
	public ContentNewCount data;
}
