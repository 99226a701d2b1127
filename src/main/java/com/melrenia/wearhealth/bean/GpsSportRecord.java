/*
 * Holds one GPS sport session: calories, speed, duration, distance, point data and time as
 * strings, and steps as an int that stays 0 when unset. Accessors read and write the public fields
 * unchanged; the SlideView comes from SlideBean.
 */
package com.melrenia.wearhealth.bean;

/**
 * GPS运动数据
 */
public class GpsSportRecord extends SlideBean{

	/** 消耗的热量*/
	public String calories_value;
	/**
	 * Speed text, kept as given; no unit or format is enforced here.
	 */
	public String with_speed;
	/** 时长*/
	public String sport_time;
	/** 已走里程：千米*/
	public String distance;
	/** 保存坐标图像像素点集合*/
	public String point_data;
	/** 运动时间：年月日+**/
	public String time;
	public int step_value;

	public String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setStep_value(int step_value) {
		this.step_value = step_value;
	}

	public int getStep_value() {
		return step_value;
	}

	public void setCalories_value(String calories_value) {
		this.calories_value = calories_value;
	}

	public String getCalories_value() {
		return calories_value;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setSport_time(String sport_time) {
		this.sport_time = sport_time;
	}

	public String getSport_time() {
		return sport_time;
	}

	public void setWith_speed(String with_speed) {
		this.with_speed = with_speed;
	}

	public String getWith_speed() {
		return with_speed;
	}

	public void setPoint_data(String point_data) {
		this.point_data = point_data;
	}

	public String getPoint_data() {
		return point_data;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Prints fields in a different order from their declaration, with steps unquoted because it is
	 * an int; a null string prints as 'null' inside its quotes, and the SlideView is omitted.
	 */
	@Override
	public String toString() {
		return "GpsSportRecord{" +
				"calories_value='" + calories_value + '\'' +
				", uid='" + uid + '\'' +
				", step_value=" + step_value +
				", distance='" + distance + '\'' +
				", sport_time='" + sport_time + '\'' +
				", with_speed='" + with_speed + '\'' +
				", point_data='" + point_data + '\'' +
				", time='" + time + '\'' +
				'}';
	}
}
