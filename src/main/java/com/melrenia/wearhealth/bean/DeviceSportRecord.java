/*
 * Holds one sport record synced from the bracelet, with every measurement kept as a String, so
 * callers must parse steps, calories, distance or heart rate before doing arithmetic. It extends
 * SlideBean, so each record also carries the SlideView set on it; the getters and setters only
 * read and write the public fields, with no checks or conversion.
 */
package com.melrenia.wearhealth.bean;

/**
 * 手环原有的运动数据
 */
public class DeviceSportRecord extends SlideBean{
	
	public String uid;//uid

	/** 手环同步的数据为当日，当前时间毫秒数*/
	public String device_date;
	public String device_sport_duration;//时长
	public String device_step;//步数
	public String device_calories;//卡路里
	public String device_distance;//距离
	public String device_hr;//心率
	public String device_sport_type;//运动类型
	public String device_ui_type;//类型 室外、室内

	/**
	 * The fields are public, so these accessors and direct field access are interchangeable;
	 * neither rejects null or empty values.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDevice_date() {
		return device_date;
	}

	public void setDevice_date(String device_date) {
		this.device_date = device_date;
	}

	public String getDevice_sport_duration() {
		return device_sport_duration;
	}

	public void setDevice_sport_duration(String device_sport_duration) {
		this.device_sport_duration = device_sport_duration;
	}

	public String getDevice_step() {
		return device_step;
	}

	public void setDevice_step(String device_step) {
		this.device_step = device_step;
	}

	public String getDevice_calories() {
		return device_calories;
	}

	public void setDevice_calories(String device_calories) {
		this.device_calories = device_calories;
	}

	public String getDevice_distance() {
		return device_distance;
	}

	public void setDevice_distance(String device_distance) {
		this.device_distance = device_distance;
	}

	public String getDevice_hr() {
		return device_hr;
	}

	public void setDevice_hr(String device_hr) {
		this.device_hr = device_hr;
	}

	public String getDevice_sport_type() {
		return device_sport_type;
	}

	public void setDevice_sport_type(String device_sport_type) {
		this.device_sport_type = device_sport_type;
	}

	public String getDevice_ui_type() {
		return device_ui_type;
	}

	public void setDevice_ui_type(String device_ui_type) {
		this.device_ui_type = device_ui_type;
	}

	/**
	 * Lists every data field in declaration order, each value inside single quotes, so a null
	 * field prints as 'null' within its quotes; the inherited SlideView is left out.
	 */
	@Override
	public String toString() {
		return "DeviceSportRecord{" +
				"uid='" + uid + '\'' +
				", device_date='" + device_date + '\'' +
				", device_sport_duration='" + device_sport_duration + '\'' +
				", device_step='" + device_step + '\'' +
				", device_calories='" + device_calories + '\'' +
				", device_distance='" + device_distance + '\'' +
				", device_hr='" + device_hr + '\'' +
				", device_sport_type='" + device_sport_type + '\'' +
				", device_ui_type='" + device_ui_type + '\'' +
				'}';
	}
}
