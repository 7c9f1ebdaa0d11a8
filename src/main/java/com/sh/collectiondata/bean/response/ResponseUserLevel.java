/*
 * User level reply holding code, desc, a boolean success and an "info" list.
 */
package com.sh.collectiondata.bean.response;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentUserLevel;

import java.util.List;

/**
 * 用户级别返回
 * 
 *
 */
public class ResponseUserLevel {

	@SerializedName("code")
	public String code;

	@SerializedName("desc")
	public String desc;

	@SerializedName("success")
	public boolean success;

	/**
	 * Each entry can be turned into an IncomeData with toIncomeData.
	 */
	@SerializedName("info")
	public List<ContentUserLevel> info;

}
