/*
 * Carries a user's income figures, read from a JSON reply and passed between Android components as
 * a Parcelable. parseJsonData and parseCashResutJsonData build an instance from reply text,
 * filling the detail fields only when the top-level code is "E0". writeToParcel and
 * CREATOR.createFromParcel copy all sixteen fields in one fixed order.
 */
package com.sh.collectiondata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeData implements Parcelable {
	
	public String code = "";
	public String desc = "";
	
	public String count = "";
	
	//以下是收入动态数据
	/**
	 * 总收入
	 */
	public double allIncome = 0;
	
	/**
	 * 已提现金额
	 */
	public double allPay = 0;
	
	/**
	 * 创建时间
	 */
	public String createTime = "";
	
	/**
	 * 待支付金额 
	 */
	public double nonpay = 0;
	
	/**
	 * 其他收入 
	 */
	public double otherIncome = 0;
	
	/**
	 * 已支付收入
	 */
	public double payed = 0;
	
	/**
	 * 可提现金额 
	 */
	public double remain = 0;
	
	/**
	 * 任务收入
	 */
	public double taskIncome = 0;

	/**
	 * 更新时间
	 */
	public String updateTime = "";
	
	/**
	 * 用户名
	 */
	public String userName = "";
	
	public IncomeData() {
		
	}
	
	/**
	 * Filled with optInt and no fallback, so a missing "coin" key gives 0.
	 */
	public int coin = 0;
	
	
	/**
	 * Defaults to 0 both here and when the "level" key is missing.
	 */
	public int level = 0;
	
	public String title = "";

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel exactly; a new field goes
		// into both at the same position, or every later value is read into the wrong field.
		dest.writeString(code);
		dest.writeString(desc);
		dest.writeString(count);
		dest.writeDouble(allIncome);
		dest.writeDouble(allPay);
		dest.writeString(createTime);
		dest.writeDouble(nonpay);
		dest.writeDouble(otherIncome);
		dest.writeDouble(payed);
		dest.writeDouble(remain);
		dest.writeDouble(taskIncome);
		dest.writeString(updateTime);
		dest.writeString(userName);
		dest.writeInt(coin);
		dest.writeInt(level);
		dest.writeString(title);
	}
	
	public static final Creator<IncomeData> CREATOR = new Creator<IncomeData>() {

		@Override
		public IncomeData[] newArray(int size) {
			return new IncomeData[size];
		}

		@Override
		public IncomeData createFromParcel(Parcel source) {
			// Starts from a fresh instance and reads the values back in the order writeToParcel
			// wrote them.
			IncomeData income = new IncomeData();
			income.code = source.readString();
			income.desc = source.readString();
			income.count = source.readString();
			income.allIncome = source.readDouble();
			income.allPay = source.readDouble();
			income.createTime = source.readString();
			income.nonpay = source.readDouble();
			income.otherIncome = source.readDouble();
			income.payed = source.readDouble();
			income.remain = source.readDouble();
			income.taskIncome = source.readDouble();
			income.updateTime = source.readString();
			income.userName = source.readString();
			income.coin = source.readInt();
			income.level = source.readInt();
			income.title = source.readString();
			return income;
		}
	};
	
	
	/**
	 * Uses two separate try blocks: if the text is not valid JSON, income becomes null in the
	 * first catch, the second block's exception is caught as well, and null is returned. If the
	 * "E0" reply lacks an "info" array, the second block stops early and the instance comes back
	 * with only code and desc set.
	 */
	public static IncomeData parseJsonData(String json) {
		
		IncomeData income;
		JSONObject jsonObject = null;
		try {
			income = new IncomeData();
			jsonObject = new JSONObject(json);
			
			income.code = jsonObject.optString("code", "");
			income.desc = jsonObject.optString("desc", "");
				
		} catch (Exception e) {
			income = null;
			e.printStackTrace();
		}
		
		try {
			// Any code other than "E0", for example "E1", leaves every amount at 0 and every text
			// at empty, so callers should check code before trusting the amounts.
			if(income.code.equals("E0")){
				JSONObject infos = jsonObject.optJSONArray("info").optJSONObject(0);
				// Missing or non-numeric amounts become -1 here, unlike the 0 field defaults, so
				// -1 marks a key absent from an "E0" reply.
				income.allIncome = infos.optDouble("allIncome", -1);
				income.allPay = infos.optDouble("allPay", -1);
				income.createTime = infos.optString("createTime", "");
				income.nonpay = infos.optDouble("nonpay", -1);
				income.otherIncome = infos.optDouble("otherIncome", -1);
				income.payed = infos.optDouble("payed", -1);
				income.remain = infos.optDouble("remain", -1);
				income.taskIncome = infos.optDouble("taskIncome", -1);
				income.updateTime = infos.optString("updateTime", "");
				income.userName = infos.optString("userName", "");
				income.coin = infos.optInt("coin");
				income.level = infos.optInt("level", 0);
				income.title = infos.optString("title", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return income;
	}
	
	/**
	 * Reads code and desc and, for code "E0", the "count" string from the first "info" entry.
	 * Unlike parseJsonData, one try covers every step, so invalid JSON or a missing "info" array
	 * returns null rather than a partly filled instance.
	 */
	public static IncomeData parseCashResutJsonData(String json) {
		
		IncomeData income;
		JSONObject jsonObject;
		try {
			income = new IncomeData();
			jsonObject = new JSONObject(json);
			
			income.code = jsonObject.optString("code", "");
			income.desc = jsonObject.optString("desc", "");
			
			if(income.code.equals("E0")){
				JSONArray array = jsonObject.optJSONArray("info");
				JSONObject infos = array.optJSONObject(0);
				income.count = infos.optString("count", "");
			}
		} catch (Exception e) {
			income = null;
			e.printStackTrace();
		}
		return income;
	}
	
	
}
