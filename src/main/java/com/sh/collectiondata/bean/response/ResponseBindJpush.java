/*
 * Reply to binding a push registration. It declares its own code, desc and success fields instead
 * of extending a base response.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentBindJPush;

import java.util.List;

/**
 * 用于绑定推送的返回
 * 
 *
 */
public class ResponseBindJpush {
	@SerializedName("code")
	public String code;

	@SerializedName("desc")
	public String desc;

	/**
	 * Here success is a String, not a boolean.
	 */
	@SerializedName("success")
	public String success;

	/**
	 * The reply holds a list of ContentBindJPush, not a single object.
	 */
	@SerializedName("data")
	public List<ContentBindJPush> data;

}
