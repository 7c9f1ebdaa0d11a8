/*
 * Plain bean holding twelve String fields, each with a getter and setter that store and return the
 * value as is; no field is checked, trimmed or converted, and all are null until set.
 */
package com.sh.collection.busline.bean;

/**
 * 错误日志: one row of the table "error" (all columns text).
 */
public class ErrorLog {
    /**
     * id is a String too, so any numbering or ordering is up to whoever fills it.
     */
    private String id;
    private String type;
    /**
     * version and appVersion are independent fields; nothing here ties one to the other.
     */
    private String version;
    private String userName;
    private String appVersion;
    private String phoneVersion;
    private String phoneBrand;
    private String phoneModel;
    private String phoneIMEI;
    /**
     * eventTime is text; no time format is imposed here, so sorting by it depends on the strings
     * written.
     */
    private String eventTime;
    private String message;
    /**
     * message and exception are separate fields; the class never derives one from the other.
     */
    private String exception;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneIMEI() {
        return phoneIMEI;
    }

    public void setPhoneIMEI(String phoneIMEI) {
        this.phoneIMEI = phoneIMEI;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
