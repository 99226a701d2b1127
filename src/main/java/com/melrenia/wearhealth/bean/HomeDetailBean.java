/*
 * Carries the values shown for one home-screen day: sleep, heart, score, steps, distance,
 * calories, temperature, UV and two percentages. Every field is a String, so sample values in the
 * field comments, such as 7269 steps or 80%, are stored as text and must be parsed before any
 * arithmetic. Getters and setters pass values through unchanged, and the public fields can also be
 * set directly.
 */
package com.melrenia.wearhealth.bean;

/**
 * 首页一级页面
 */
public class HomeDetailBean {

	/**
	 * Compare as text, for example "-2".equals(sleepOriginal), since the field holds a string
	 * rather than a number.
	 */
	public String sleepOriginal; // 值 -2 表示假数据
	public String sleepHour; // 睡眠总小时+分
	public String maxHeart; // 最新心率
	public String tag; // 05:00；05:30；06:00；05:00
	public String date; // 2018-07-05
	public String score; // 72
	public String step; // 7269
	public String distance; // 3.8
	public String calory; // 56
	public String temperature; // 26
	public String uiray; // 4
	public String sportPercent; // 80%
	public String sleepPercent; // 80%

	public String getSleepOriginal() {
		return sleepOriginal;
	}

	public void setSleepOriginal(String sleepOriginal) {
		this.sleepOriginal = sleepOriginal;
	}

	public String getSleepHour() {
		return sleepHour;
	}

	public void setSleepHour(String sleepHour) {
		this.sleepHour = sleepHour;
	}

	public String getMaxHeart() {
		return maxHeart;
	}

	public void setMaxHeart(String maxHeart) {
		this.maxHeart = maxHeart;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCalory() {
		return calory;
	}

	public void setCalory(String calory) {
		this.calory = calory;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getUiray() {
		return uiray;
	}

	public void setUiray(String uiray) {
		this.uiray = uiray;
	}

	public String getSportPercent() {
		return sportPercent;
	}

	public void setSportPercent(String sportPercent) {
		this.sportPercent = sportPercent;
	}

	public String getSleepPercent() {
		return sleepPercent;
	}

	public void setSleepPercent(String sleepPercent) {
		this.sleepPercent = sleepPercent;
	}

	/**
	 * Uses the label homeDate for the date field and prints fields in a different order from their
	 * declaration, starting with date and ending with sleepOriginal; the class label is spelled
	 * HomeDetailbean.
	 */
	@Override
	public String toString() {
		return "HomeDetailbean [homeDate=" + date + ", score=" + score
				+ ", step=" + step + ", distance=" + distance + ", calory="
				+ calory + ", temperature=" + temperature + ", uiray=" + uiray
				+ ", sportPercent=" + sportPercent + ", sleepPercent="
				+ sleepPercent + ", tag=" + tag + ", maxHeart=" + maxHeart
				+ ", sleepHour=" + sleepHour + ", sleepOriginal="
				+ sleepOriginal + "]";
	}

}
