package com.melrenia.wearhealth.bean;

import android.content.Context;

import com.melrenia.wearhealth.sharedpreferences.UserSetTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one day, as the server gives it and as it is sent to the watch.
 * <p>
 * Server replies (all values strings): queryWeatherByArea answers
 * {result:"1", data:{c_date, c_quality, c_aqi, c_weather_type, c_now_temp, c_low_temp,
 * c_high_temp}} for today, and queryWeatherForecast answers {result:"1", data:[the same object
 * per day, from today on]}. c_date is "yyyy-MM-dd", c_quality a word for the air quality, c_aqi
 * the air quality index, c_weather_type the condition code the watch shows (0 sunny, 1 cloudy,
 * 2 sun and clouds, 3 sun, clouds and rain, 4 thunderstorm, 5 light rain, 6 rain, 7 heavy rain,
 * 8 light snow, 9 snow, 10 heavy snow, 11 unknown, 12 not synced, 13 other) and the three
 * temperatures whole degrees Celsius.
 */
public class WeatherBean {

    /**
     * Bytes per day in getWaeatherListData.
     */
    public static final int RECORD_SIZE = 10;

    private String c_date;
    private String c_quality;
    private String c_aqi;
    private String c_weather_type;
    private String c_now_temp;
    private String c_low_temp;
    private String c_high_temp;

    public WeatherBean(String c_date, String c_quality, String c_aqi, String c_weather_type,
                       String c_now_temp, String c_low_temp, String c_high_temp) {
        this.c_date = c_date;
        this.c_quality = c_quality;
        this.c_aqi = c_aqi;
        this.c_weather_type = c_weather_type;
        this.c_now_temp = c_now_temp;
        this.c_low_temp = c_low_temp;
        this.c_high_temp = c_high_temp;
    }

    public String get_c_date() {
        return c_date;
    }

    public String get_c_now_temp() {
        return c_now_temp;
    }

    public String get_c_low_temp() {
        return c_low_temp;
    }

    public String get_c_high_temp() {
        return c_high_temp;
    }

    private static WeatherBean fromJson(JSONObject day) {
        return new WeatherBean(day.optString("c_date"), day.optString("c_quality"),
                day.optString("c_aqi"), day.optString("c_weather_type"),
                day.optString("c_now_temp"), day.optString("c_low_temp"),
                day.optString("c_high_temp"));
    }

    /**
     * Today's weather from a stored queryWeatherByArea reply; null when it has no data object.
     */
    public static WeatherBean proNowData(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        if (data == null) {
            return null;
        }
        return fromJson(data);
    }

    /**
     * The days of the queryWeatherForecast reply kept in UserSetTools (weather_his_data); null when
     * nothing usable is stored.
     */
    public static List<WeatherBean> getHisData(Context context) {
        String his = new UserSetTools(context).get_weather_his_data();
        try {
            JSONArray days = new JSONObject(his).getJSONArray("data");
            List<WeatherBean> list = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                list.add(fromJson(days.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Packs the days for BtSerializeation.setWather, RECORD_SIZE bytes per day in list order:
     * year (2 bytes, high byte first), month, day of month, condition code, air quality index
     * (2 bytes, high byte first), then the current, lowest and highest temperature as signed bytes.
     * The date may be written with or without leading zeros ("2018-9-7" or "2018-09-07").
     */
    public static byte[] getWaeatherListData(List<WeatherBean> list) {
        byte[] data = new byte[list.size() * RECORD_SIZE];
        for (int i = 0; i < list.size(); i++) {
            WeatherBean bean = list.get(i);
            String[] date = bean.c_date.split("-");
            int year = Integer.parseInt(date[0]);
            int aqi = Integer.parseInt(bean.c_aqi);
            int p = i * RECORD_SIZE;
            data[p] = (byte) (year >> 8);
            data[p + 1] = (byte) year;
            data[p + 2] = (byte) Integer.parseInt(date[1]);
            data[p + 3] = (byte) Integer.parseInt(date[2]);
            data[p + 4] = (byte) Integer.parseInt(bean.c_weather_type);
            data[p + 5] = (byte) (aqi >> 8);
            data[p + 6] = (byte) aqi;
            data[p + 7] = (byte) Integer.parseInt(bean.c_now_temp);
            data[p + 8] = (byte) Integer.parseInt(bean.c_low_temp);
            data[p + 9] = (byte) Integer.parseInt(bean.c_high_temp);
        }
        return data;
    }
}
