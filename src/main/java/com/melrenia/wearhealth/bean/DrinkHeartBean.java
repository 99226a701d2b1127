/*
 * Carries one drink-time heart record as five strings. Each string is read and written only
 * through its own getter and setter, with no checks, so null or empty values pass through
 * unchanged.
 */
package com.melrenia.wearhealth.bean;

/**
 * One row of drink_heart_table: extra dense heart-rate values taken while drinking, with their
 * date and time.
 */
public class DrinkHeartBean {

    private String uid;
    private String drinkDate;
    private String drinkTime;
    /**
     * Kept as text, like the date and time; nothing here parses or validates the number.
     */
    private String heartValue;
    private String tag;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDrinkDate() {
        return drinkDate;
    }

    public void setDrinkDate(String drinkDate) {
        this.drinkDate = drinkDate;
    }

    public String getDrinkTime() {
        return drinkTime;
    }

    public void setDrinkTime(String drinkTime) {
        this.drinkTime = drinkTime;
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
