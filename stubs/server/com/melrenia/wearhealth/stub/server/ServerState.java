// Stand-in for the app maker's server: the data it keeps (accounts, codes, uploaded records,
// friends, head images) and its fixed tables (app and firmware versions, cities, weather, tips).
package com.melrenia.wearhealth.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory state of the server stand-in. Everything is plain JSON objects keyed by uid, so the
 * replies can copy fields straight out of what the app uploaded.
 */
final class ServerState {

    /** Profile fields every account has (all strings), in the order the app reads them. */
    static final String[] PROFILE = {"c_uid", "c_name", "c_nick", "c_birthday", "c_height", "c_weight",
            "c_sex", "c_mobile", "c_mail", "c_ydmb", "c_sleep_target", "c_crt_tm", "c_wear_way", "c_head",
            "c_blood_pressure_level", "c_calibration_heart", "c_calibration_systolic", "c_calibration_diastolic"};

    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Pending verification code per phone number or mail address. */
    final Map<String, String> codes = new HashMap<>();
    /** Merged per-day MovementData uploads: uid → date (yyyy-MM-dd) → record. */
    final Map<String, TreeMap<String, JSONObject>> days = new HashMap<>();
    /** Heart / blood-pressure / ECG results per uid. */
    final Map<String, List<JSONObject>> health = new HashMap<>();
    /** Friend relations: c_fid, c_src_uid, c_des_uid, state ("0" requested, "1" friends), c_message, c_crt_tm. */
    final List<JSONObject> relations = new ArrayList<>();
    /** Last bracelet each user reported with saveDevice. */
    final Map<String, JSONObject> devices = new HashMap<>();
    final Map<String, byte[]> heads = new HashMap<>();
    /** Account last signed in on each phone ("model|device id"), for autoLogin. */
    final Map<String, String> deviceUser = new HashMap<>();
    /** Requests that are only recorded (upd, upds, doUseTrace, feedBack, ...), by method name. */
    final Map<String, List<JSONObject>> recorded = new HashMap<>();
    int nextUid = 10001;
    int nextFid = 1;
    int headCount;

    /** App version table (giosv), model "3" is the Android app. */
    final Map<String, String> appVersion = new HashMap<>();
    /** Newest firmware version per bracelet model (BleService.DeviceType). */
    final Map<Integer, Integer> firmware = new HashMap<>();

    ServerState(int httpPort) {
        appVersion.put("and_ver", "1.0.86");
        appVersion.put("app_download_link", "http://127.0.0.1:" + httpPort + "/download/wearhealth-1.0.86.apk");
        appVersion.put("update_content_en", "Bug fixes and smoother syncing with the bracelet.");
        appVersion.put("update_content_zh_cn", "修复问题，手环同步更顺畅。");
        appVersion.put("force_update", "0");
        int[][] fw = {{6, 17}, {42, 27}, {0x3B, 25}, {0x3C, 21}, {0x44, 25}, {0x46, 25}, {0x4A, 25}, {0x4B, 25}};
        for (int[] f : fw) {
            firmware.put(f[0], f[1]);
        }
    }

    /** Cities for queryCith and the weather: name, latitude, longitude. */
    static final Object[][] CITIES = {
            {"Beijing", 39.90, 116.40}, {"Shanghai", 31.23, 121.47}, {"Guangzhou", 23.13, 113.26},
            {"Shenzhen", 22.54, 114.06}, {"Hong Kong", 22.32, 114.17}, {"Tokyo", 35.68, 139.69},
            {"London", 51.51, -0.13}, {"New York", 40.71, -74.01}, {"San Francisco", 37.77, -122.42}};

    /**
     * Weather per city (same order as CITIES): a cycle of days, each {type, low, high, aqi}. Type is
     * the watch's weather code (0 sunny, 1 cloudy, 2 sun and cloud, 3 showers, 4 thunder, 5 light
     * rain, 6 rain, 7 heavy rain, 8 light snow ...). Day d of the year uses entry d % length.
     */
    static final int[][][] WEATHER = {
            {{0, -3, 6, 80}, {1, -1, 7, 120}, {2, 0, 9, 60}, {8, -6, 1, 40}, {0, -4, 5, 95}},
            {{5, 8, 13, 55}, {1, 9, 15, 70}, {0, 10, 17, 45}, {6, 7, 11, 30}},
            {{3, 18, 25, 50}, {2, 19, 27, 60}, {4, 20, 26, 40}, {1, 17, 24, 55}},
            {{2, 20, 27, 35}, {3, 21, 26, 40}, {0, 19, 28, 30}, {5, 18, 23, 25}},
            {{1, 19, 25, 45}, {2, 20, 26, 50}, {6, 18, 22, 30}},
            {{0, 4, 12, 40}, {1, 5, 13, 45}, {5, 6, 11, 30}, {2, 3, 14, 35}},
            {{5, 6, 11, 30}, {1, 5, 12, 35}, {6, 7, 10, 25}, {2, 4, 13, 40}},
            {{0, -2, 7, 50}, {8, -5, 1, 35}, {1, 0, 8, 60}, {2, 1, 9, 45}},
            {{1, 9, 16, 30}, {0, 10, 18, 35}, {2, 11, 17, 40}}};

    /** Tip texts for gTip, by type. */
    static final Map<String, String> TIPS = Map.of(
            "heart", "静息心率是完全放松时每分钟的心跳次数，清晨醒来时测量最准。",
            "en_heart", "Resting heart rate is your pulse when fully relaxed; measure it right after waking up.",
            "sleep", "睡前三小时内少吃东西，少喝咖啡和茶，有助于入睡。",
            "en_sleep", "Avoid heavy meals, coffee and tea in the three hours before bed to fall asleep more easily.");

    /** Account by phone number, or by mail address when the number is empty; null if none. */
    JSONObject byAccount(String mobile, String mail) {
        for (JSONObject a : accounts.values()) {
            if (!mobile.isEmpty() ? mobile.equals(a.optString("c_mobile"))
                    : !mail.isEmpty() && mail.equalsIgnoreCase(a.optString("c_mail"))) {
                return a;
            }
        }
        return null;
    }

    /** A new account with every profile field set (empty unless given). */
    JSONObject newAccount(JSONObject given) throws JSONException {
        JSONObject a = new JSONObject();
        for (String k : PROFILE) {
            a.put(k, "");
        }
        for (java.util.Iterator<String> it = given.keys(); it.hasNext(); ) {
            String k = it.next();
            a.put(k, given.optString(k));
        }
        if (a.optString("c_ydmb").isEmpty()) {
            a.put("c_ydmb", "10000");
        }
        if (a.optString("c_sleep_target").isEmpty()) {
            a.put("c_sleep_target", "480");
        }
        a.put("c_uid", String.valueOf(nextUid++));
        a.put("c_crt_tm", AppServer.now());
        accounts.put(a.getString("c_uid"), a);
        return a;
    }

    /** Day record of a user, or null. */
    JSONObject day(String uid, String date) {
        TreeMap<String, JSONObject> d = days.get(uid);
        return d == null ? null : d.get(date);
    }

    /** Health records of a user, newest first. */
    List<JSONObject> healthOf(String uid) {
        List<JSONObject> l = new ArrayList<>(health.getOrDefault(uid, new ArrayList<>()));
        l.sort((a, b) -> b.optString("c_date").compareTo(a.optString("c_date")));
        return l;
    }

    /** The relation between two users (either direction), or null. */
    JSONObject relation(String a, String b) {
        for (JSONObject r : relations) {
            String s = r.optString("c_src_uid"), d = r.optString("c_des_uid");
            if (s.equals(a) && d.equals(b) || s.equals(b) && d.equals(a)) {
                return r;
            }
        }
        return null;
    }

    /** Relation state as the search list shows it: 0 none, 1 friends, 2 request to me, 3 request sent. */
    String state(String me, String other) {
        JSONObject r = relation(me, other);
        if (r == null) {
            return "0";
        }
        if ("1".equals(r.optString("state"))) {
            return "1";
        }
        return me.equals(r.optString("c_src_uid")) ? "3" : "2";
    }

    /** Accepted relations of a user. */
    List<JSONObject> friendRelations(String uid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : relations) {
            if ("1".equals(r.optString("state"))
                    && (uid.equals(r.optString("c_src_uid")) || uid.equals(r.optString("c_des_uid")))) {
                l.add(r);
            }
        }
        return l;
    }

    /** Steps of a user on a day (0 without a record). */
    int steps(String uid, String date) {
        JSONObject r = day(uid, date);
        return r == null ? 0 : (int) AppServer.num(r.optString("c_step"));
    }

    /** Index into CITIES of the city named in text, or of the one nearest to lat/lon; -1 if neither. */
    static int city(String name, String lat, String lon) {
        for (int i = 0; i < CITIES.length; i++) {
            if (((String) CITIES[i][0]).equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        double la, lo;
        try {
            la = Double.parseDouble(lat.trim());
            lo = Double.parseDouble(lon.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < CITIES.length; i++) {
            double dLa = la - (Double) CITIES[i][1];
            double dLo = (lo - (Double) CITIES[i][2]) * Math.cos(Math.toRadians(la));
            if (dLa * dLa + dLo * dLo < bestD) {
                bestD = dLa * dLa + dLo * dLo;
                best = i;
            }
        }
        return best;
    }

    /** Weather of a city on a day: {type, low, high, aqi}. */
    static int[] weather(int city, LocalDate date) {
        int[][] cycle = WEATHER[city];
        return cycle[date.getDayOfYear() % cycle.length];
    }
}
