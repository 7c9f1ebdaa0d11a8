/*
 * Appeals not yet submitted for review, with their own code, desc and success fields.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentGetAppeal;

import java.util.List;

/**
 * 获取未提交审核的申诉字段
 * 
 *
 */
public class ResponseGetAppeal {
	@SerializedName("code")
	public String code;
	@SerializedName("desc")
	public String desc;

	/**
	 * Here success is a boolean.
	 */
	@SerializedName("success")
	public boolean success;

	/**
	 * Each appeal is one ContentGetAppeal in the "info" list.
	 */
	@SerializedName("info")
	public List<ContentGetAppeal> info;
}
