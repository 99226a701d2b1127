package com.melrenia.wearhealth.bean;

/**
 * One watch alarm. repeat holds the weekday bits (bit 0 = Monday .. bit 6 = Sunday) and, in bit 7,
 * the on/off switch; weekDay holds the same days as eight '0'/'1' characters: "never" first, then
 * Monday to Sunday. timeAlarm is "HH:mm" (24-hour).
 */
public class AlarmClockItem extends SlideBean {

    private int id;
    private int repeat;
    public String timeAlarm;
    public String weekDay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getTimeAlarm() {
        return timeAlarm;
    }

    public void setTimeAlarm(String timeAlarm) {
        this.timeAlarm = timeAlarm;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }
}
