/*
 * Cash-out eligibility reply whose data is a list of CollectTaskCashOutVO entries, each with a
 * status, title, amount and payout time.
 */
package com.autonavi.paipai.common.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 是否可以提现
 */
public class ResponseIsCashList extends ResponseCommon {
	
	/**
	 * Null if the key is missing and possibly empty, so check for null before iterating.
	 */
	public List<CollectTaskCashOutVO> data;
	
	public static class CollectTaskCashOutVO{
		public int CollectTaskCashOutVO;
		/** 100未支付，200可提现，注意：未支付都对应的可提现数据  */
		@SerializedName("cashOutStatus")
		public int cashOutStatus;
		/** 任务名称 */
		@SerializedName("taskTitle")
		public String taskTitle;
		/** 提现金额 */
		@SerializedName("cashOutSum")
		public double cashOutSum;
		/** 发放资金时间 */
		@SerializedName("payFundTime")
		public String payFundTime;
	}
}
