/*
 * Holds one task line as a Gson-mapped bean. Each private field has a @SerializedName equal to its
 * own name, and a public getter/setter pair that reads or replaces it with no checks or
 * conversion. The values include plain text, boxed numbers, untyped Object fields and a wildcard
 * stations list, so callers must handle null and cast what they read. The class implements
 * Serializable, so an instance can be written with Java object streams as long as every value it
 * holds is serializable.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskLine implements Serializable {

    @SerializedName("batchSeq")
    private String batchSeq;
    @SerializedName("lineId")
    private Integer lineId;
    @SerializedName("lineName")
    private String lineName;
    @SerializedName("adcode")
    private String adcode;
    @SerializedName("startStop")
    private String startStop;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON value. A JSON string
     * arrives as String, a number as Double (1 becomes 1.0), an object as a map and an array as a
     * list. The field stays null when the key is absent.
     */
    @SerializedName("startStopAdcode")
    private Object startStopAdcode;
    /**
     * Boxed Double, so an absent or null key leaves null rather than 0.0. Unboxing it into a
     * double then throws NullPointerException.
     */
    @SerializedName("startStopPointX")
    private Double startStopPointX;
    @SerializedName("startStopPointY")
    private Double startStopPointY;
    @SerializedName("endStop")
    private String endStop;
    /**
     * Handled the same way as startStopAdcode, so the start and end codes may come back as
     * different Java types.
     */
    @SerializedName("endStopAdcode")
    private Object endStopAdcode;
    @SerializedName("endStopPointX")
    private Double endStopPointX;
    @SerializedName("endStopPointY")
    private Double endStopPointY;
    @SerializedName("startStopTime")
    private String startStopTime;
    @SerializedName("endStopTime")
    private String endStopTime;
    /**
     * Boxed Integer, as are the counters and flags below. Using == on two Integer objects compares
     * references, so values outside the -128 to 127 cache can compare unequal; use equals or
     * intValue instead.
     */
    @SerializedName("recentlyStopRange")
    private Integer recentlyStopRange;
    @SerializedName("recentlyStopName")
    private String recentlyStopName;
    @SerializedName("mileage")
    private Double mileage;
    @SerializedName("stopNum")
    private Integer stopNum;
    @SerializedName("price")
    private Double price;
    @SerializedName("expireTime")
    private Integer expireTime;
    @SerializedName("source")
    private Integer source;
    @SerializedName("visible")
    private Integer visible;
    @SerializedName("myId")
    private Integer myId;
    @SerializedName("isLoop")
    private Integer isLoop;
    @SerializedName("addPrice")
    private Integer addPrice;
    @SerializedName("pushAwardPrice")
    private Integer pushAwardPrice;
    /**
     * Kept as String here, so it has to be compared as text; BusLineTaskVO holds a field with the
     * same JSON key as an int.
     */
    @SerializedName("isWhole")
    private String isWhole;
    @SerializedName("countDownDeadline")
    private Integer countDownDeadline;
    @SerializedName("countDownHour")
    private Integer countDownHour;
    @SerializedName("countDownPrice")
    private Integer countDownPrice;
    @SerializedName("lvAddPrice")
    private Integer lvAddPrice;
    @SerializedName("exAddPrice")
    private Integer exAddPrice;
    /**
     * Another untyped Object: a numeric JSON value lands as Double and text as String, so code
     * reading it must check the type before casting.
     */
    @SerializedName("pushExpireTime")
    private Object pushExpireTime;
    @SerializedName("deleted")
    private Integer deleted;
    @SerializedName("revoked")
    private Integer revoked;
    @SerializedName("dispatchReason")
    private String dispatchReason;
    /**
     * The only Long field. A JSON number too large for Integer still fits here, and null means the
     * key was absent.
     */
    @SerializedName("createTime")
    private Long createTime;
    @SerializedName("hotType")
    private Integer hotType;
    /**
     * Untyped like pushExpireTime; its runtime type follows the JSON value.
     */
    @SerializedName("intervalTime")
    private Object intervalTime;
    @SerializedName("lineCode")
    private String lineCode;
    @SerializedName("name")
    private String name;
    /**
     * The wildcard element type gives Gson no class to build. Each JSON object in the array
     * therefore becomes a map with string keys and each number a Double, and elements must be read
     * as such.
     */
    @SerializedName("stations")
    private List<?> stations;

    /**
     * Every accessor pair below reads or writes its field directly, with no validation, copying or
     * defaulting. A getter returns exactly what Gson or the last setter stored.
     */
    public String getBatchSeq() {
        return batchSeq;
    }

    public void setBatchSeq(String batchSeq) {
        this.batchSeq = batchSeq;
    }

    /**
     * Returns the boxed Integer. Assigning it to an int when the key was missing throws
     * NullPointerException, so check for null first.
     */
    public Integer getLineId() {
        return lineId;
    }

    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getStartStop() {
        return startStop;
    }

    public void setStartStop(String startStop) {
        this.startStop = startStop;
    }

    /**
     * Returns the raw Object. A cast to String fails with ClassCastException when the JSON held a
     * number, which Gson stored as Double.
     */
    public Object getStartStopAdcode() {
        return startStopAdcode;
    }

    public void setStartStopAdcode(Object startStopAdcode) {
        this.startStopAdcode = startStopAdcode;
    }

    public Double getStartStopPointX() {
        return startStopPointX;
    }

    public void setStartStopPointX(Double startStopPointX) {
        this.startStopPointX = startStopPointX;
    }

    public Double getStartStopPointY() {
        return startStopPointY;
    }

    public void setStartStopPointY(Double startStopPointY) {
        this.startStopPointY = startStopPointY;
    }

    public String getEndStop() {
        return endStop;
    }

    public void setEndStop(String endStop) {
        this.endStop = endStop;
    }

    public Object getEndStopAdcode() {
        return endStopAdcode;
    }

    public void setEndStopAdcode(Object endStopAdcode) {
        this.endStopAdcode = endStopAdcode;
    }

    public Double getEndStopPointX() {
        return endStopPointX;
    }

    public void setEndStopPointX(Double endStopPointX) {
        this.endStopPointX = endStopPointX;
    }

    public Double getEndStopPointY() {
        return endStopPointY;
    }

    public void setEndStopPointY(Double endStopPointY) {
        this.endStopPointY = endStopPointY;
    }

    public String getStartStopTime() {
        return startStopTime;
    }

    public void setStartStopTime(String startStopTime) {
        this.startStopTime = startStopTime;
    }

    public String getEndStopTime() {
        return endStopTime;
    }

    public void setEndStopTime(String endStopTime) {
        this.endStopTime = endStopTime;
    }

    public Integer getRecentlyStopRange() {
        return recentlyStopRange;
    }

    public void setRecentlyStopRange(Integer recentlyStopRange) {
        this.recentlyStopRange = recentlyStopRange;
    }

    public String getRecentlyStopName() {
        return recentlyStopName;
    }

    public void setRecentlyStopName(String recentlyStopName) {
        this.recentlyStopName = recentlyStopName;
    }

    public Double getMileage() {
        return mileage;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }

    public Integer getStopNum() {
        return stopNum;
    }

    public void setStopNum(Integer stopNum) {
        this.stopNum = stopNum;
    }

    /**
     * Null when the price key is absent, so callers doing arithmetic must substitute a value
     * first.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Integer expireTime) {
        this.expireTime = expireTime;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getMyId() {
        return myId;
    }

    public void setMyId(Integer myId) {
        this.myId = myId;
    }

    public Integer getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(Integer isLoop) {
        this.isLoop = isLoop;
    }

    public Integer getAddPrice() {
        return addPrice;
    }

    public void setAddPrice(Integer addPrice) {
        this.addPrice = addPrice;
    }

    public Integer getPushAwardPrice() {
        return pushAwardPrice;
    }

    public void setPushAwardPrice(Integer pushAwardPrice) {
        this.pushAwardPrice = pushAwardPrice;
    }

    public String getIsWhole() {
        return isWhole;
    }

    public void setIsWhole(String isWhole) {
        this.isWhole = isWhole;
    }

    public Integer getCountDownDeadline() {
        return countDownDeadline;
    }

    public void setCountDownDeadline(Integer countDownDeadline) {
        this.countDownDeadline = countDownDeadline;
    }

    public Integer getCountDownHour() {
        return countDownHour;
    }

    public void setCountDownHour(Integer countDownHour) {
        this.countDownHour = countDownHour;
    }

    public Integer getCountDownPrice() {
        return countDownPrice;
    }

    public void setCountDownPrice(Integer countDownPrice) {
        this.countDownPrice = countDownPrice;
    }

    public Integer getLvAddPrice() {
        return lvAddPrice;
    }

    public void setLvAddPrice(Integer lvAddPrice) {
        this.lvAddPrice = lvAddPrice;
    }

    public Integer getExAddPrice() {
        return exAddPrice;
    }

    public void setExAddPrice(Integer exAddPrice) {
        this.exAddPrice = exAddPrice;
    }

    public Object getPushExpireTime() {
        return pushExpireTime;
    }

    public void setPushExpireTime(Object pushExpireTime) {
        this.pushExpireTime = pushExpireTime;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public Integer getRevoked() {
        return revoked;
    }

    public void setRevoked(Integer revoked) {
        this.revoked = revoked;
    }

    public String getDispatchReason() {
        return dispatchReason;
    }

    public void setDispatchReason(String dispatchReason) {
        this.dispatchReason = dispatchReason;
    }

    /**
     * Returns the stored Long unchanged; no unit conversion happens here.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getHotType() {
        return hotType;
    }

    public void setHotType(Integer hotType) {
        this.hotType = hotType;
    }

    public Object getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(Object intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getLineCode() {
        return lineCode;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Hands out the stored list itself, so changes a caller makes to it are visible through this
     * bean.
     */
    public List<?> getStations() {
        return stations;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list change
     * this bean too.
     */
    public void setStations(List<?> stations) {
        this.stations = stations;
    }
}
