/*
 * Holds the newest sport record, with a type code telling its kind apart. Every field is a String,
 * including steps, calories, distance, heart rate and speed, so callers parse them before
 * arithmetic and compare the type with string equality, for example
 * "0".equals(new_sport_sport_type). Accessors pass values through unchanged, the public fields can
 * be set directly too, and SlideBean supplies the attached SlideView.
 */
package com.melrenia.wearhealth.bean;

/**
 * 最新的运动数据
 * 
 */
public class NewSportInfo extends SlideBean {

	public String new_sport_uid;//用户id
	public String new_sport_date;//运动时间
	public String new_sport_sport_duration;//时长
	public String new_sport_step;//步数
	public String new_sport_calories;//卡路里
	public String new_sport_distance;//距离
	/**
	 * Heart rate is text here too; parse it before comparing it with numeric thresholds.
	 */
	public String new_sport_hr;//心率
	public String new_sport_sport_type;//运动类型0-手环运动/1、2、3、4户外跑步、走步/健身走、徒步
	public String new_sport_ui_type;//类型 室外、室内
	public String new_sport_speed;//速度
	/**
	 * Point data is kept as one String; this class does not split it into coordinates.
	 */
	public String new_sport_point_data;//坐标点数据集合

	public String getNew_sport_uid() {
		return new_sport_uid;
	}
	public void setNew_sport_uid(String new_sport_uid) {
		this.new_sport_uid = new_sport_uid;
	}
	public String getNew_sport_date() {
		return new_sport_date;
	}
	public void setNew_sport_date(String new_sport_date) {
		this.new_sport_date = new_sport_date;
	}
	public String getNew_sport_sport_duration() {
		return new_sport_sport_duration;
	}
	public void setNew_sport_sport_duration(String new_sport_sport_duration) {
		this.new_sport_sport_duration = new_sport_sport_duration;
	}
	public String getNew_sport_step() {
		return new_sport_step;
	}
	public void setNew_sport_step(String new_sport_step) {
		this.new_sport_step = new_sport_step;
	}
	public String getNew_sport_calories() {
		return new_sport_calories;
	}
	public void setNew_sport_calories(String new_sport_calories) {
		this.new_sport_calories = new_sport_calories;
	}
	public String getNew_sport_distance() {
		return new_sport_distance;
	}
	public void setNew_sport_distance(String new_sport_distance) {
		this.new_sport_distance = new_sport_distance;
	}
	public String getNew_sport_hr() {
		return new_sport_hr;
	}
	public void setNew_sport_hr(String new_sport_hr) {
		this.new_sport_hr = new_sport_hr;
	}
	public String getNew_sport_sport_type() {
		return new_sport_sport_type;
	}
	public void setNew_sport_sport_type(String new_sport_sport_type) {
		this.new_sport_sport_type = new_sport_sport_type;
	}
	public String getNew_sport_ui_type() {
		return new_sport_ui_type;
	}
	public void setNew_sport_ui_type(String new_sport_ui_type) {
		this.new_sport_ui_type = new_sport_ui_type;
	}

	public String getNew_sport_speed() {
		return new_sport_speed;
	}
	public void setNew_sport_speed(String new_sport_speed) {
		this.new_sport_speed = new_sport_speed;
	}

	public String getNew_sport_point_data() {
		return new_sport_point_data;
	}
	public void setNew_sport_point_data(String new_sport_point_data) {
		this.new_sport_point_data = new_sport_point_data;
	}
	/**
	 * Prints all eleven data fields in declaration order, each inside single quotes, so a null
	 * shows as 'null'; the inherited SlideView is left out.
	 */
	@Override
	public String toString() {
		return "NewSportInfo{" +
				"new_sport_uid='" + new_sport_uid + '\'' +
				", new_sport_date='" + new_sport_date + '\'' +
				", new_sport_sport_duration='" + new_sport_sport_duration + '\'' +
				", new_sport_step='" + new_sport_step + '\'' +
				", new_sport_calories='" + new_sport_calories + '\'' +
				", new_sport_distance='" + new_sport_distance + '\'' +
				", new_sport_hr='" + new_sport_hr + '\'' +
				", new_sport_sport_type='" + new_sport_sport_type + '\'' +
				", new_sport_ui_type='" + new_sport_ui_type + '\'' +
				", new_sport_speed='" + new_sport_speed + '\'' +
				", new_sport_point_data='" + new_sport_point_data + '\'' +
				'}';
	}
}
