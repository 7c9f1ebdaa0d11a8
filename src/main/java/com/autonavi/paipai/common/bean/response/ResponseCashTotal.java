/*
 * Totals reply: the ResponseCommon fields plus one Data object holding the summed amounts as
 * doubles and the submitted account string.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 顶部总收入、每年的提现区间
 */
public class ResponseCashTotal extends ResponseCommon {
	
	/**
	 * Null when the JSON has no data key, so check it before reading the sums.
	 */
	public Data data;
	
	public static class Data{
		@SerializedName("waitCashOutSum")//待提现
		public double waitCashOutSum;
		@SerializedName("cashOutEdSum")//已提现
		public double cashOutEdSum;
		@SerializedName("cashOutIngSum")//审核中的金额
		public double cashOutIngSum;
		@SerializedName("cashOutSum")//提现的总金额
		public double cashOutSum;
		/** 是否能切换提现到支付宝 */
		@SerializedName("flexibLeEmployAliPay")
		public double flexibLeEmployAliPay;
		/** 提交的支付宝账号 */
		@SerializedName("gdAccount")
		public String gdAccount;
	}
}
