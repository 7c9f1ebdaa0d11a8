/*
 * Level, income and account figures for one user, read from JSON through the annotated keys.
 * Amounts are doubles, while gold and experience are longs. toIncomeData copies a subset of these
 * fields into a new IncomeData and adds the caller's code and desc.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.IncomeData;

/**
 * 用户级别信息返回字段
 * 
 *
 */
public class ContentUserLevel {
	@SerializedName("userName")
	public String userName;
	
	@SerializedName("level")
	public int level;

	@SerializedName("tips")
	public String tips;

	/**
	 * The key is spelled "upperLimt", and the field must keep this spelling to match it.
	 */
	@SerializedName("upperLimt")
	public int upperLimt;

	@SerializedName("lowerLimit")
	public int lowerLimit;
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("weekTotal")
	public double weekTotal;
	
	@SerializedName("monthTotal")
	public double monthTotal;
	
	@SerializedName("allIncome")
	public double allIncome;
	
	@SerializedName("allPay")
	public double allPay;
	
	@SerializedName("payed")
	public double payed; 
	
	@SerializedName("nonpay")
	public double nonpay;
	
	@SerializedName("remain")
	public double remain;
	
	@SerializedName("rank")
	public int rank;
	
	@SerializedName("exp")
	public String exp;
	
	@SerializedName("coin")
	public int coin;

	@SerializedName("gold")
	public long gold;//gold转增个人账户金币数

	@SerializedName("experience")
	public long experience;//经验值
	@SerializedName("otherIncome")
	public double otherIncome;
	@SerializedName("taskIncome")
	public double taskIncome;
	@SerializedName("createTime")
	public String createTime;
	@SerializedName("updateTime")
	public String updateTime;

	/**
	 * Builds a new IncomeData on every call. It copies fifteen fields: thirteen from this object,
	 * plus the code and desc arguments, because this class has no such fields. It does not carry
	 * tips, upperLimt, lowerLimit, weekTotal, monthTotal, rank, exp, gold or experience. A field
	 * that IncomeData should receive has to be added here.
	 */
	public IncomeData toIncomeData(String code, String desc) {
		IncomeData incomeData = new IncomeData();
		incomeData.allIncome = allIncome;
		incomeData.allPay = allPay;
		incomeData.code = code;
		incomeData.coin = coin;
		incomeData.createTime = createTime;
		incomeData.desc = desc;
		incomeData.level = level;
		incomeData.nonpay = nonpay;
		incomeData.otherIncome = otherIncome;
		incomeData.payed = payed;
		incomeData.remain = remain;
		incomeData.taskIncome = taskIncome;
		incomeData.title = title;
		incomeData.updateTime = updateTime;
		incomeData.userName = userName;
		return incomeData;
	}
}
