/*
 * Cash record entries added onto ResponseCommon's fields.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.ResponseCommon;
import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentCashRecord;

import java.util.List;

/**
 * 现金金额返回
 * 
 *
 */
public class ResponseCashRecord extends ResponseCommon {
	/**
	 * The list is read from the key "info", not from "data".
	 */
	@SerializedName("info")
	public List<ContentCashRecord> info;
}
