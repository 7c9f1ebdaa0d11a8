/*
 * Per-source income statistics: level and experience bounds, gold and a repeat-sign setting as
 * strings, three ContentIncomeStatisticsEach breakdowns, and an authStatus code. Every field
 * except authStatus has a getter and setter, and authStatus is reached only through
 * isRealNameVerified.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentIncomeStatistics {
    /**
     * Experience values are strings, so compare them after parsing, not as text: "9" sorts after
     * "10".
     */
    @SerializedName("maxexp")
    private String maxexp;//等级最大经验值
    @SerializedName("minexp")
    private String minexp;//等级最小经验值
    @SerializedName("userLevel")
    private String userLevel;//用户等级
    @SerializedName("experience")
    private String experience;//经验值
    @SerializedName("gold")
    private String gold;//金币
    @SerializedName("isRepeatSign")
    private String isRepeatSign;//是否支持重复登录
    /**
     * The three breakdowns share one type, and any of them may be null if its key is absent.
     */
    @SerializedName("total")
    ContentIncomeStatisticsEach total;//已出账收益
    @SerializedName("zdpp")
    ContentIncomeStatisticsEach zdpp;//诊断拍派
    @SerializedName("gjxl")
    ContentIncomeStatisticsEach gjxl;//供稿销量
    /**
     * Boxed, so it stays null when the key is missing, a case isRealNameVerified handles.
     */
    @SerializedName("authStatus")
    private Integer authStatus; // 1已实名、2实名审核中、4实名审核失败/待填写 3未实名

    public String getMinexp() {
        return minexp;
    }

    public void setMinexp(String minexp) {
        this.minexp = minexp;
    }

    public String getMaxexp() {
        return maxexp;
    }

    public void setMaxexp(String maxexp) {
        this.maxexp = maxexp;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getIsRepeatSign() {
        return isRepeatSign;
    }

    public void setIsRepeatSign(String isRepeatSign) {
        this.isRepeatSign = isRepeatSign;
    }

    public ContentIncomeStatisticsEach getTotal() {
        return total;
    }

    public void setTotal(ContentIncomeStatisticsEach total) {
        this.total = total;
    }

    public ContentIncomeStatisticsEach getZdpp() {
        return zdpp;
    }

    public void setZdpp(ContentIncomeStatisticsEach zdpp) {
        this.zdpp = zdpp;
    }

    public ContentIncomeStatisticsEach getGjxl() {
        return gjxl;
    }

    public void setGjxl(ContentIncomeStatisticsEach gjxl) {
        this.gjxl = gjxl;
    }

    /**
     * Checks for null first, because comparing a null Integer with 1 would unbox it and throw
     * NullPointerException. Only 1 gives true; null, 2, 3 or 4 give false.
     */
    public boolean isRealNameVerified() {
        return authStatus != null && authStatus == 1;
    }
}
