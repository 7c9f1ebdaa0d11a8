/*
 * Holds a user and enterprise profile that Gson fills from JSON, with each @SerializedName mapping
 * a JSON key to a field. The class is Serializable, and PrefsManager stores it as a JSON string.
 * Most String fields start as "", while the later ones start as null and the numeric fields start
 * at 0. setStoken also copies the token into the static CommonReqParams.stoken, and isBusFans is
 * computed from title rather than from a stored flag.
 */
package com.autonavi.paipai.common.bean;

import android.util.Log;

import com.autonavi.paipai.common.utils.CommonReqParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnterpriseDTO implements Serializable{

	/**
	 * Fixes the serialization identity, so changing it stops earlier serialized instances from
	 * being read back.
	 */
	private static final long serialVersionUID = 6204826695697990544L;
	private boolean isBusFans = false;
	
	/**
	 * The class has an implicit no-arg constructor, so Gson runs these initializers, and a key
	 * missing from the JSON leaves the field at "" rather than null.
	 */
	@SerializedName("success")
	private String success = "";

	@SerializedName("code")
	private String code = "";

	@SerializedName("desc")
	private String desc = "";

	@SerializedName("entName")
	private String entName = "";

	@SerializedName("entCode")
	private String entCode = "";

	@SerializedName("userName")
	private String userName = "";

	@SerializedName("trueName")
	private String trueName = "";
	
	@SerializedName("rolesCode")
	public  String rolesCode = "";

	/**
	 * The JSON key is lowercase "agentflag" while the field is agentFlag, so the key in the
	 * annotation has to match the server's spelling.
	 */
	@SerializedName("agentflag")
	private String agentFlag = "";
	
	@SerializedName("agentrank")
	private String agentRank = "";

	@SerializedName("alipayAccount")
	private String alipayAccount = "";

	@SerializedName("mobile")
	private String mobile = "";

	@SerializedName("alipayTruename")
	private String alipayTruename = "";

	@SerializedName("qq")
	private String qq = "";

	@SerializedName("idName")
	private String idName = "";

	/**
	 * The key "idnumber" is all lowercase, unlike the field name.
	 */
	@SerializedName("idnumber")
	private String idNumber = "";

	@SerializedName("taobao_id")
	private String taobaoId = "";

	@SerializedName("taobaoaccount")
	private String taobaoAccount = "";

	@SerializedName("taobaoHead")
	@Deprecated
	private String taobaoHead = "";

	@SerializedName("accessToken")
	private String accessToken = "";

	/**
	 * When these keys are absent, the primitive coordinates stay at 0.0.
	 */
	@SerializedName("currentX")
	public double currentX;
	@SerializedName("currentY")
	public double currentY;
	@SerializedName("adcode")
	public String adcode;
	
	/**
	 * These three fields have no annotation, so Gson uses the field names themselves as JSON keys.
	 */
	public String avatar;//头像
	public String nickName;//昵称
	public String cityAdcode;
	
	 @SerializedName("sessionId")
	 public String sessionId;
	 

	
	/**
	 * Stays 0 when the key is absent.
	 */
	@SerializedName("tipcount")
	public int tipcount;

	@SerializedName("stoken")
	private String stoken = "";

	@SerializedName("secretkey")
	private String secretkey = "";
	
	@SerializedName("credit")
	public String credit ="";
	
	@SerializedName("title")
	public String title ="";
	
	/**
	 * This field and the three that follow have no initializer, so they stay null when the JSON
	 * lacks them.
	 */
	@SerializedName("maxexp")
	public String maxexp;
	
	@SerializedName("minexp")
	public String minexp;
	
	@SerializedName("experience")
	public String experience;
	
	@SerializedName("userLevel")
	public String userLevel;
	
	@SerializedName("gold")
	public String gold;

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAlipayTruename() {
		return alipayTruename;
	}

	public void setAlipayTruename(String alipayTruename) {
		this.alipayTruename = alipayTruename;
	}

	public String getAgentFlag() {
		return agentFlag;
	}

	public void setAgentFlag(String agentFlag) {
		this.agentFlag = agentFlag;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEntCode() {
		return entCode;
	}

	public void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRolesCode() {
		return rolesCode;
	}

	public void setRolesCode(String rolesCode) {
		this.rolesCode = rolesCode;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getAgentRank() {
		return agentRank;
	}

	public void setAgentRank(String agentRank) {
		this.agentRank = agentRank;
	}

	/**
	 * The accessor names use "QQ", while the JSON key and the field use lowercase "qq".
	 */
	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getTaobaoId() {
		return taobaoId;
	}

	public void setTaobaoId(String taobaoId) {
		this.taobaoId = taobaoId;
	}

	public String getTaobaoAccount() {
		return taobaoAccount;
	}

	public void setTaobaoAccount(String taobaoAccount) {
		this.taobaoAccount = taobaoAccount;
	}

	public String getTaobaoHead() {
		return taobaoHead;
	}

	public void setTaobaoHead(String taobaoHead) {
		this.taobaoHead = taobaoHead;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	// 是否是淘宝登录
	@SerializedName("isTaoBaoLogin")
	private boolean isTaoBaoLogin = false;

	public boolean isTaoBaoLogin() {
		return isTaoBaoLogin;
	}

	/**
	 * This setter and setTaoBaoLogin below both write the same field.
	 */
	public void setIsTaoBaoLogin(boolean isTaoBaoLogin) {
		this.isTaoBaoLogin = isTaoBaoLogin;
	}

	public void setTaoBaoLogin(boolean isTaoBaoLogin) {
		this.isTaoBaoLogin = isTaoBaoLogin;

	}

	public String getStoken() {
		return stoken;
	}

	/**
	 * Gson fills stoken by reflection without calling this setter, so a token parsed from JSON
	 * reaches CommonReqParams only when code calls setStoken explicitly.
	 */
	public void setStoken(String stoken) {
		CommonReqParams.stoken = stoken;
		// Only the event is logged, not the token value.
		Log.i("token", "setStoken");
		this.stoken = stoken;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}
	public String getMaxexp() {
		return maxexp;
	}

	public void setMaxexp(String maxexp) {
		this.maxexp = maxexp;
	}
	public String getMinexp() {
		return minexp;
	}

	public void setMinexp(String minexp) {
		this.minexp = minexp;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	/**
	 * Returns true only when title is exactly "2". Calling equals on the literal means a null
	 * title gives false instead of throwing.
	 */
	public boolean isBusFans(){
		if("2".equals(title)){
			return true;
		}else{
			return false;
		}
		
	}
	/**
	 * Lists the string fields and isTaoBaoLogin, but leaves out the coordinates, adcode, avatar,
	 * nickName, cityAdcode, sessionId, tipcount, title and the experience, level and gold fields.
	 */
	@Override
	public String toString() {
		return "EnterpriseDTO [success=" + success + ", code=" + code
				+ ", desc=" + desc + ", entName=" + entName + ", entCode="
				+ entCode + ", userName=" + userName + ", trueName=" + trueName
				+ ", rolesCode=" + rolesCode + ", agentFlag=" + agentFlag
				+ ", agentRank=" + agentRank + ", alipayAccount="
				+ alipayAccount + ", mobile=" + mobile + ", alipayTruename="
				+ alipayTruename + ", qq=" + qq + ", idName=" + idName
				+ ", idNumber=" + idNumber + ", taobaoId=" + taobaoId
				+ ", taobaoAccount=" + taobaoAccount + ", taobaoHead="
				+ taobaoHead + ", accessToken=" + accessToken
				+ ", isTaoBaoLogin=" + isTaoBaoLogin + ", credit=" + credit
				+ ", stoken=" + stoken + ", secretkey=" + secretkey + "]";
	}

}
