/*
 * Reply to binding a payment account. It has its own code, desc and boolean success.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用于绑定支付宝的返回
 * 
 *
 */
public class ResponseBindTaoBao {
	@SerializedName("code")
	public String code;

	@SerializedName("success")
	public boolean success;

	@SerializedName("desc")
	public String desc;

	/**
	 * The payload key is "info", and it holds a list of EnterpriseDTO.
	 */
	@SerializedName("info")
	public List<EnterpriseDTO> info;
}
