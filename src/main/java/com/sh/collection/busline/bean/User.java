/*
 * Operator data passed between Android components as a Parcelable. All eight fields are strings,
 * written and read in the same fixed order.
 */
package com.sh.collection.busline.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 操作人员数据的bean
 */
public class User implements Parcelable {

	public String userName = "";
	public String entName = "";
	public String adcode = "";
	public String agentRank = "";// 代理商等级，0表示总部，1表示市代理商，2表示区县代理商
	public String agentFlag = "";// 代理商标识，0表示不是代理商
	public String rolesCode = "";// 角色
	// 是否关闭轨迹定位
	public String isMockGps = "0";
	public String stoken = "";// 登录时的stoken

	@Override
	public String toString() {
		// Labels adcode as entCode and leaves out isMockGps and stoken.
		return "User [userName=" + userName + ", entName=" + entName + ", entCode=" + adcode
				+ ", agentRank=" + agentRank + ", agentFlag=" + agentFlag + ", rolesCode="
				+ rolesCode + "]";
	}

	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}

		@Override
		public User createFromParcel(Parcel source) {
			// Reads eight strings in the same order writeToParcel writes them; a null that was
			// written comes back null, replacing the "" default.
			User user = new User();
			user.userName = source.readString();
			user.entName = source.readString();
			user.adcode = source.readString();
			user.agentRank = source.readString();
			user.agentFlag = source.readString();
			user.rolesCode = source.readString();
			user.isMockGps = source.readString();
			user.stoken = source.readString();
			return user;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match createFromParcel exactly, because Parcel values carry no field
		// names.
		dest.writeString(userName);
		dest.writeString(entName);
		dest.writeString(adcode);
		dest.writeString(agentRank);
		dest.writeString(agentFlag);
		dest.writeString(rolesCode);
		dest.writeString(isMockGps);
		dest.writeString(stoken);
	}

}
