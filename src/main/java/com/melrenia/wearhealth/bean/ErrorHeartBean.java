/*
 * Holds one abnormal heart-rate record as five plain string fields behind unchecked getters and
 * setters. Whatever is set, including null, is returned as is.
 */
package com.melrenia.wearhealth.bean;

/**
 * One row of error_heart_table: an abnormal heart-rate value with its date and time.
 */
public class ErrorHeartBean {

    private String uid;
    private String errorDate;
    private String errorTime;
    /**
     * Stored as a string, like errorDate and errorTime; no conversion or range check happens here.
     */
    private String heartValue;
    private String tag;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getErrorDate() {
        return errorDate;
    }

    public void setErrorDate(String errorDate) {
        this.errorDate = errorDate;
    }

    public String getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(String errorTime) {
        this.errorTime = errorTime;
    }

    public String getHeartValue() {
        return heartValue;
    }

    public void setHeartValue(String heartValue) {
        this.heartValue = heartValue;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
