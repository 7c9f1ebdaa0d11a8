/*
 * The page of items waiting to be committed, plus a count.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.TobeCommit;

import java.util.ArrayList;

/**
 * 待提交展示列表
 * 
 *
 */
public class ContentTobeCommitList {

	/**
	 * The JSON key "list" fills allResponse.
	 */
	@SerializedName("list")
	public ArrayList<TobeCommit> allResponse;

	/**
	 * This field has no annotation, so the key must be named "count".
	 */
	public int count;
}
