/*
 * Holds one manual measurement: user id, time and type as strings, plus six int scores for health,
 * heart, sport, sleep, drink and night that read 0 until set. It is Serializable while its parent
 * SlideBean is not, so Java serialization writes only this class's fields; the inherited SlideView
 * is not saved and is null after deserialization, which relies on SlideBean's no-argument
 * constructor.
 */
package com.melrenia.wearhealth.bean;

import java.io.Serializable;

/**
 * 手動測試
 * 
 */
public class MeasureInfo extends SlideBean implements Serializable{

    public String uid;//用户id
    public String measure_time;//測量時間
    public String type;//類型手動測量
    /**
     * Defaults to 0, so an unset score cannot be told apart from a measured 0.
     */
    public int health_value;
    public int heart_value;
    public int sport_value;
    public int sleep_value;
    public int drink_value;
    public int night_value;

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getMeasure_time() {
        return measure_time;
    }
    public void setMeasure_time(String measure_time) {
        this.measure_time = measure_time;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public int getHealth_value() {
        return health_value;
    }
    public void setHealth_value(int health_value) {
        this.health_value = health_value;
    }
    public int getHeart_value() {
        return heart_value;
    }
    public void setHeart_value(int heart_value) {
        this.heart_value = heart_value;
    }
    public int getSport_value() {
        return sport_value;
    }
    public void setSport_value(int sport_value) {
        this.sport_value = sport_value;
    }
    public int getSleep_value() {
        return sleep_value;
    }
    public void setSleep_value(int sleep_value) {
        this.sleep_value = sleep_value;
    }
    public int getDrink_value() {
        return drink_value;
    }
    public void setDrink_value(int drink_value) {
        this.drink_value = drink_value;
    }
    public int getNight_value() {
        return night_value;
    }
    public void setNight_value(int night_value) {
        this.night_value = night_value;
    }

    /**
     * Lists the three strings, then the six int values in declaration order; the SlideView is not
     * printed.
     */
    @Override
    public String toString() {
        return "MeasureInfo [uid=" + uid + ", measure_time=" + measure_time
                + ", type=" + type + ", health_value=" + health_value
                + ", heart_value=" + heart_value + ", sport_value=" + sport_value
                + ", sleep_value=" + sleep_value + ", drink_value=" + drink_value
                + ", night_value=" +night_value +"]";
    }

}
