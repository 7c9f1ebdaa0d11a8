/*
 * Adds a list of InComeInfo records to ResponseCommon.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.ResponseCommon;
import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.InComeInfo;

import java.util.List;

/**
 * 收益本地存贮
 * 
 *
 */
public class ResponseIncomeInfo extends ResponseCommon {
	/**
	 * The records are read from the key "info".
	 */
	@SerializedName("info")
	public List<InComeInfo> info;

}
