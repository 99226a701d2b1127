/*
 * Holds one live sport session: uid, type, calories, distance, times and location as strings, plus
 * health, heart and step values as ints that read 0 until set. Accessors read and write the public
 * fields unchanged, so no unit or range is checked; the SlideView comes from SlideBean.
 */
package com.melrenia.wearhealth.bean;

/**
 * 实时运动
 * 
 */
public class SportInfo extends SlideBean {

    public String uid;//用户id
    public String type;//運動類型
    /**
     * Being an int, an unset health value and a computed 0 look the same.
     */
    public int health_value;//权重值，健康模型算法值
    public int heart_value;//心率
    public int step_value;//步數
    /**
     * Calories and distance are text, unlike steps, so parse them before combining them with
     * step-based totals.
     */
    public String calories_value;//消耗的热量
    public String distance;//已走里程
    public String sport_time;//运动总时长
    public String average_time;//平均用时
    public String location;//定位类型
    public String end_time;//运动结束时间
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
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
    public int getStep_value() {
        return step_value;
    }
    public void setStep_value(int step_value) {
        this.step_value = step_value;
    }
    public String getCalories_value() {
        return calories_value;
    }
    public void setCalories_value(String calories_value) {
        this.calories_value = calories_value;
    }
    public String getDistance() {
        return distance;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getSport_time() {
        return sport_time;
    }
    public void setSport_time(String sport_time) {
        this.sport_time = sport_time;
    }
    public String getAverage_time() {
        return average_time;
    }
    public void setAverage_time(String average_time) {
        this.average_time = average_time;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getEnd_time() {
        return end_time;
    }
    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Prints the fields in declaration order, ints bare and strings unquoted, so a null string and
     * the text "null" print the same; the SlideView is left out.
     */
    @Override
    public String toString() {
        return "SportInfo [uid=" + uid + ", type=" + type + ", health_value="
                + health_value + ", heart_value=" + heart_value
                + ", step_value=" + step_value + ", calories_value="
                + calories_value + ", distance=" + distance + ", sport_time="
                + sport_time + ", average_time=" + average_time + ", location="
                + location + ", end_time=" + end_time + "]";
    }
}
