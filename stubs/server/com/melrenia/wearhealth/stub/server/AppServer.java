// Stand-in for the app maker's HTTP JSON server (BengXinUtils.BASE_URL: POST {c, m, [t], [u], data}
// to /zh, reply {"result":"1", ...}) and, through ChatServer, for its chat server. A small working
// replacement: it keeps accounts, uploads and friends in memory and computes every reply from them.
package com.melrenia.wearhealth.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The server stand-in, started in-process by the tests and the launcher with
 * {@link #start(int, int)}; {@link #reset()} clears its state between tests and
 * {@link #lastCode(String)} reads the code "sent" by SMS or mail (also printed to stdout).
 */
public final class AppServer {

    // Failure messages are data the app matches on: LoginActivity looks for "用户" (unknown
    // account) and WriteOffActivity for "密码" (wrong password).
    private static final String NO_USER = "用户不存在";
    private static final String USER_EXISTS = "用户已存在";
    private static final String WRONG_PASSWORD = "密码错误";

    private interface Handler {
        JSONObject on(Object data) throws Exception;
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static HttpServer http;
    private static ChatServer chat;
    private static int port;
    private static ServerState st;

    private AppServer() {
    }

    /** Starts the HTTP server on 127.0.0.1:httpPort and the chat server on chatPort, once. */
    public static synchronized void start(int httpPort, int chatPort) throws IOException {
        if (http != null) {
            return;
        }
        port = httpPort;
        st = new ServerState(httpPort);
        table();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/zh", ex -> reply(ex, "application/json; charset=utf-8",
                request(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8)));
        http.createContext("/head/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/head/".length());
            byte[] png;
            synchronized (AppServer.class) {
                png = st.heads.get(name.replace(".png", ""));
            }
            reply(ex, "image/png", png);
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        chat = new ChatServer(chatPort);
        // The HTTP dispatcher thread inherits the daemon flag of the thread that starts it, so a
        // daemon starter keeps the server from holding the JVM open after the tests or launcher.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[server] http://127.0.0.1:" + httpPort + "/zh, chat 127.0.0.1:" + chatPort);
    }

    /** Forgets all accounts, uploads, friends, codes and chat messages, and restores the tables. */
    public static synchronized void reset() {
        st = new ServerState(port);
        if (chat != null) {
            chat.reset();
        }
    }

    /** The last verification code made for a phone number or mail address, or null. */
    public static synchronized String lastCode(String account) {
        return st.codes.get(account);
    }

    /** Copies of the bodies' data recorded for a request that is only stored (upd, upds, feedBack...). */
    public static synchronized List<JSONObject> recorded(String m) {
        return new ArrayList<>(st.recorded.getOrDefault(m, new ArrayList<>()));
    }

    /** Changes a field of the app version giosv serves (and_ver, force_update, ...). */
    public static synchronized void setAppVersion(String field, String value) {
        st.appVersion.put(field, value);
    }

    /** Answers one request body as the HTTP endpoint does (also usable by tests to seed data). */
    public static synchronized String request(String body) {
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(body);
            Object data = req.opt("data");
            // postHealthData and getHealthData send data as a JSON-encoded string.
            if (data instanceof String && !((String) data).trim().isEmpty()) {
                data = new JSONTokener((String) data).nextValue();
            }
            Handler h = HANDLERS.get(req.optString("c") + "/" + req.optString("m"));
            reply = h == null ? fail("unknown request") : h.on(data == null ? new JSONObject() : data);
        } catch (Exception e) {
            reply = fail("bad request: " + e);
        }
        return reply.toString();
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        try (OutputStream out = ex.getResponseBody()) {
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            out.write(body);
        }
    }

    private static void on(String cm, Handler h) {
        HANDLERS.put(cm, h);
    }

    /** The dispatch table: "c/m" → handler. */
    private static void table() {
        // Accounts, verification codes and the profile.
        on("ctl000001/gCM", d -> {
            JSONObject a = st.byAccount(dataField(d, "c_mobile"), dataField(d, "c_mail"));
            return a == null ? fail(NO_USER) : json("result", "1", "c_uid", a.getString("c_uid"));
        });
        on("ctl000002/gTC", d -> sendCode(dataField(d, "c_mobile")));
        on("ctl000001/sendEmailCode", d -> sendCode(dataField(d, "c_mail")));
        on("ctl000002/cTC", d -> checkCode(dataField(d, "c_mobile"), dataField(d, "c_tmp_cde")));
        on("ctl000002/checkMailCode", d -> checkCode(dataField(d, "c_mail"), dataField(d, "c_tmp_cde")));
        on("ctl000001/rU", d -> {
            if (dataField(d, "c_mobile").isEmpty() && dataField(d, "c_mail").isEmpty()) {
                return fail("no phone number or mail address");
            }
            if (st.byAccount(dataField(d, "c_mobile"), dataField(d, "c_mail")) != null) {
                return fail(USER_EXISTS);
            }
            JSONObject a = st.newAccount(firstObject(d));
            st.deviceUser.put(device(d), a.getString("c_uid"));
            return json("result", "1", "c_uid", a.getString("c_uid"));
        });
        on("ctl000001/gL", d -> {
            JSONObject a = st.byAccount(dataField(d, "c_mobile"), dataField(d, "c_mail"));
            if (a == null) {
                return fail(NO_USER);
            }
            if (!a.optString("c_password").equals(dataField(d, "c_password"))) {
                return fail(WRONG_PASSWORD);
            }
            st.deviceUser.put(device(d), a.getString("c_uid"));
            return json("result", "1", "data", profile(a, false));
        });
        on("ctl000001/autoLogin", d -> {
            record("autoLogin", d);
            // Signs in the account last used on this phone (same model and device id).
            JSONObject a = st.accounts.get(st.deviceUser.get(device(d)));
            return a == null ? fail(NO_USER) : json("result", "1", "data", profile(a, true));
        });
        on("ctl000001/gLTNB", d -> {
            // Third-party login: the account holding the same platform id, or a new one.
            JSONObject a = null;
            for (Iterator<String> it = firstObject(d).keys(); it.hasNext() && a == null; ) {
                String k = it.next();
                if (k.startsWith("c_platform_only_") && !dataField(d, k).isEmpty()) {
                    for (JSONObject x : st.accounts.values()) {
                        if (x.optString(k).equals(dataField(d, k))) {
                            a = x;
                        }
                    }
                }
            }
            if (a == null) {
                a = st.newAccount(firstObject(d));
            }
            st.deviceUser.put(device(d), a.getString("c_uid"));
            return json("result", "1", "data", profile(a, false));
        });
        on("ctl000001/uPWD", d -> {
            JSONObject a = st.accounts.get(dataField(d, "c_uid"));
            if (a == null) {
                return fail(NO_USER);
            }
            a.put("c_password", dataField(d, "c_password"));
            return ok();
        });
        on("ctl000001/uU", d -> {
            JSONObject a = st.accounts.get(dataField(d, "c_uid"));
            if (a == null) {
                return fail(NO_USER);
            }
            for (Iterator<String> it = firstObject(d).keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("c_uid")) {
                    a.put(k, dataField(d, k));
                }
            }
            return ok();
        });
        on("ctl000001/delUser", d -> {
            String uid = dataField(d, "userId");
            JSONObject a = st.accounts.get(uid);
            if (a == null) {
                return fail(NO_USER);
            }
            if (!a.optString("c_password").equals(dataField(d, "pwd"))) {
                return fail(WRONG_PASSWORD);
            }
            st.accounts.remove(uid);
            st.days.remove(uid);
            st.health.remove(uid);
            st.devices.remove(uid);
            st.heads.remove(uid);
            st.relations.removeIf(r -> uid.equals(r.optString("c_src_uid")) || uid.equals(r.optString("c_des_uid")));
            st.deviceUser.values().removeIf(uid::equals);
            return ok();
        });
        on("ctl000016/getMyInfo", d -> {
            JSONObject a = st.accounts.get(dataField(d, "c_uid"));
            if (a == null) {
                return fail(NO_USER);
            }
            int max = 0;
            long sum = 0;
            double km = 0;
            for (JSONObject r : st.days.getOrDefault(dataField(d, "c_uid"), new TreeMap<>()).values()) {
                int steps = (int) num(r.optString("c_step"));
                max = Math.max(max, steps);
                sum += steps;
                km += num(r.optString("c_distance"));
            }
            String bound = a.optString("c_mobile").isEmpty() ? "0" : "1";
            return json("result", "1", "data", json("data", json("c_step_max", "" + max, "c_step_sum", "" + sum,
                    "c_distance_sum", km(km), "c_ydmb", a.optString("c_ydmb"),
                    "c_sleep_target", a.optString("c_sleep_target"), "c_head", a.optString("c_head"),
                    "c_mobile_state", bound, "c_weixin_state", "0", "c_weibo_state", "0", "c_qq_state", "0",
                    "c_facebook_state", "0", "c_twitter_state", "0")));
        });
        on("ctl000001/uH", d -> {
            JSONObject a = st.accounts.get(dataField(d, "c_uid"));
            if (a == null) {
                return fail(NO_USER);
            }
            byte[] gz = Base64.getMimeDecoder().decode(dataField(d, "file_bytes"));
            st.heads.put(dataField(d, "c_uid"), new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
            // A new query on every upload, so image caches do not keep showing the old head.
            a.put("c_head", "http://127.0.0.1:" + port + "/head/" + dataField(d, "c_uid") + ".png?v=" + (++st.headCount));
            return json("result", "1", "data", json("head_url", a.getString("c_head")));
        });
        on("ctl000001/gHU", d -> {
            JSONObject a = st.accounts.get(dataField(d, "c_uid"));
            return a == null || a.optString("c_head").isEmpty() ? fail("no head image")
                    : json("result", "1", "data", json("head_url", a.getString("c_head")));
        });
        // Requests that are only recorded.
        for (String m : new String[]{"upd", "upds", "doUseTrace", "saveBadSleepData", "feedBack"}) {
            on("ctl000001/" + m, d -> {
                record(m, d);
                return ok();
            });
        }
        on("ctl000018/saveDevice", d -> {
            record("saveDevice", d);
            st.devices.put(dataField(d, "c_uid"), firstObject(d));
            return ok();
        });

        // App information: version, firmware, tips, city and weather.
        on("ctl000001/giosv", d -> {
            JSONObject r = ok();
            for (Map.Entry<String, String> e : st.appVersion.entrySet()) {
                r.put(e.getKey(), e.getValue());
            }
            return r;
        });
        on("ctl000001/getCheckedFirmwareVersion", d -> {
            Integer newest = st.firmware.get((int) num(dataField(d, "c_model")));
            if (newest == null) {
                return fail("unknown model");
            }
            return json("result", "1", "isupdate", newest > (int) num(dataField(d, "c_upgrade_version")) ? "yes" : "no",
                    "firmware_new_version", "" + newest);
        });
        on("ctl000001/gTip", d -> {
            String tip = ServerState.TIPS.get(dataField(d, "type"));
            return tip == null ? fail("no tip") : json("result", "1", "data", tip);
        });
        on("ctl000001/queryCith", d -> {
            int c = ServerState.city("", dataField(d, "lat"), dataField(d, "lon"));
            return c < 0 ? fail("no location") : json("result", "1", "data", json("location", ServerState.CITIES[c][0]));
        });
        on("ctl000001/queryWeatherByArea", d -> {
            int c = areaCity(dataField(d, "area"));
            return c < 0 ? fail("unknown area") : json("result", "1", "data", weather(c, LocalDate.now()));
        });
        on("ctl000001/queryWeatherForecast", d -> {
            int c = areaCity(dataField(d, "area"));
            if (c < 0) {
                return fail("unknown area");
            }
            JSONArray days = new JSONArray();
            for (int i = 0; i < 5; i++) {
                days.put(weather(c, LocalDate.now().plusDays(i)));
            }
            return json("result", "1", "data", days);
        });

        // Uploaded day records (steps, sleep, heart) and the record screens.
        on("ctl000016/hpin7", d -> {
            JSONArray list = arr(d);
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                String uid = r.optString("c_uid"), date = r.optString("c_date");
                if (!date.isEmpty()) {
                    // Records arrive in parts (motion, sleep, heart); later parts add to the day.
                    JSONObject day = st.days.computeIfAbsent(uid, k -> new TreeMap<>()).computeIfAbsent(date, k -> new JSONObject());
                    for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                        String k = it.next();
                        day.put(k, r.get(k));
                    }
                }
            }
            return ok();
        });
        on("ctl000016/getHomepageInfo", d -> {
            String uid = dataField(d, "c_uid"), date = dataField(d, "c_date");
            JSONObject r = st.day(uid, date);
            JSONObject model = new JSONObject();
            for (JSONObject h : st.healthOf(uid)) {
                if (h.optString("c_date").compareTo(date + "~") < 0) {
                    model = json("c_heart", h.optString("c_heart"), "c_systolic", h.optString("c_systolic"),
                            "c_diastolic", h.optString("c_diastolic"));
                    break;
                }
            }
            return json("result", "1", "data", json("homepage_data", json("c_step", intField(r, "c_step"),
                    "c_calorie", intField(r, "c_calorie"), "c_distance", km(r), "c_sleep_total_time", intField(r, "c_sleep_total_time"),
                    "c_totalscore", str(r, "c_totalscore"), "c_step_24hour", csv24(str(r, "c_reserved_field_4"))),
                    "homepage_model", model, "c_link_band", st.devices.containsKey(uid) ? "1" : "0"));
        });
        on("ctl000016/getDaySportData", d -> {
            JSONObject r = st.day(dataField(d, "c_uid"), dataField(d, "c_date"));
            return json("result", "1", "data", json("day_data", json("havedata", num(intField(r, "c_step")) > 0 ? "yes" : "no",
                    "c_step", intField(r, "c_step"), "c_calorie", intField(r, "c_calorie"), "c_distance", km(r),
                    "c_sport_target", target(dataField(d, "c_uid")), "c_step_24", csv24(str(r, "c_reserved_field_4")))));
        });
        on("ctl000016/getWeekSportData", d -> json("result", "1", "data", json("week_data",
                sport(dataField(d, "c_uid"), window(dataField(d, "c_date"), (int) num(dataField(d, "days")))))));
        on("ctl000016/getMonthSportData", d -> json("result", "1", "data", json("month_data",
                sport(dataField(d, "c_uid"), month(dataField(d, "c_uid"), dataField(d, "c_date"))))));
        on("ctl000016/getDaySleepData", d -> {
            String uid = dataField(d, "c_uid");
            JSONObject r = st.day(uid, dataField(d, "c_date"));
            return json("result", "1", "data", json("day_data", json("havedata", num(intField(r, "c_sleep_total_time")) > 0 ? "yes" : "no",
                    "c_sleep_total_time", intField(r, "c_sleep_total_time"), "c_sleep_original", str(r, "c_sleep_original"),
                    "c_deep_sleep_time", intField(r, "c_deep_sleep_time"), "c_light_sleep_time", intField(r, "c_light_sleep_time"),
                    "c_stay_up_time", intField(r, "c_stay_up_time"), "c_wake_up_times", intField(r, "c_wake_up_times"),
                    "c_sleep_target", sleepTarget(uid), "c_sleep_top_heartrate", str(r, "c_sleep_top_heartrate"))));
        });
        on("ctl000016/getWeekSleepData", d -> json("result", "1", "data", json("week_data",
                sleep(dataField(d, "c_uid"), window(dataField(d, "c_date"), (int) num(dataField(d, "days")))))));
        on("ctl000016/getMonthSleepData", d -> json("result", "1", "data", json("month_data",
                sleep(dataField(d, "c_uid"), month(dataField(d, "c_uid"), dataField(d, "c_date"))))));
        on("ctl000016/getcontheart", d -> {
            JSONObject r = st.day(dataField(d, "c_uid"), dataField(d, "c_date"));
            String raw = str(r, "c_288rawdata");
            return json("result", "1", "data", json("c_288rawdata", raw.isEmpty() ? "no" : raw,
                    "c_continuity_allday_average_heart", intField(r, "c_continuity_allday_average_heart"),
                    "c_continuity_sleep_average_heart", intField(r, "c_continuity_sleep_average_heart"),
                    "c_continuity_morn_average_heart", intField(r, "c_continuity_morn_average_heart"),
                    "c_continuity_max_heart", intField(r, "c_continuity_max_heart"),
                    "c_continuity_min_heart", intField(r, "c_continuity_min_heart")));
        });
        on("ctl000016/getDayHeartData", d -> {
            JSONObject r = st.day(dataField(d, "c_uid"), dataField(d, "c_date"));
            String hearts = str(r, "c_totalscore");
            return json("result", "1", "data", json("day_data", json("havedata",
                    hearts.matches(".*[1-9].*") ? "yes" : "no", "c_totalscore", hearts, "c_sleep_avg_heart", "" + sleepHeart(r))));
        });

        // Heart, blood-pressure and ECG results.
        on("ctl000016/postHealthData", d -> {
            JSONArray list = arr(d);
            for (int i = 0; i < list.length(); i++) {
                JSONObject h = list.getJSONObject(i);
                List<JSONObject> l = st.health.computeIfAbsent(h.optString("c_uid"), k -> new ArrayList<>());
                l.removeIf(x -> x.optString("c_date").equals(h.optString("c_date")));
                l.add(h);
            }
            return ok();
        });
        on("ctl000016/getHealthData", d -> {
            List<JSONObject> l = st.healthOf(dataField(d, "c_uid"));
            return json("result", "1", "data", json("health_data", l.isEmpty() ? new JSONObject() : health(l.get(0))));
        });
        on("ctl000016/getHealthDataByPage", d -> {
            int page = Math.max(1, (int) num(dataField(d, "page"))), size = Math.max(1, (int) num(dataField(d, "pagesize")));
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject h : st.healthOf(dataField(d, "c_uid"))) {
                if (h.optString("c_date").startsWith(dataField(d, "c_date"))
                        && !("1".equals(dataField(d, "c_heart")) && num(h.optString("c_heart")) <= 0)
                        && !("1".equals(dataField(d, "c_systolic")) && num(h.optString("c_systolic")) <= 0)
                        && !("1".equals(dataField(d, "c_diastolic")) && num(h.optString("c_diastolic")) <= 0)) {
                    hits.add(h);
                }
            }
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                out.put(health(hits.get(i)));
            }
            return json("result", "1", "data", json("health_data", out));
        });
        on("ctl000016/deleteHealthData", d -> {
            JSONArray list = arr(d);
            boolean gone = false;
            for (int i = 0; i < list.length(); i++) {
                JSONObject x = list.getJSONObject(i);
                gone |= st.health.getOrDefault(x.optString("c_uid"), new ArrayList<>())
                        .removeIf(h -> h.optString("c_date").equals(x.optString("c_date")));
            }
            return gone ? ok() : fail("no such record");
        });

        // Friends.
        on("ctl000001/gUBK", d -> {
            String me = dataField(d, "c_uid"), key = dataField(d, "c_key").trim().toLowerCase();
            JSONArray out = new JSONArray();
            for (JSONObject a : st.accounts.values()) {
                String uid = a.getString("c_uid");
                if (!uid.equals(me) && !key.isEmpty() && (a.optString("c_mobile").contains(key)
                        || a.optString("c_mail").toLowerCase().contains(key) || a.optString("c_name").toLowerCase().contains(key))) {
                    out.put(json("c_uid", uid, "c_name", a.optString("c_name"), "c_rq_state", st.state(me, uid),
                            "c_head", a.optString("c_head")));
                }
            }
            return json("result", "1", "data", out);
        });
        on("ctl000003/aF", d -> befriend(firstObject(d), "0"));
        on("ctl000003/aFN", d -> befriend(firstObject(d), "1"));
        on("ctl000003/uFR", d -> {
            for (JSONObject r : st.relations) {
                if (r.optString("c_fid").equals(dataField(d, "c_fid"))) {
                    if ("1".equals(dataField(d, "c_agree"))) {
                        r.put("state", "1");
                    } else {
                        st.relations.remove(r);
                    }
                    return ok();
                }
            }
            return fail("no such request");
        });
        on("ctl000003/dFBU", d -> st.relations.remove(st.relation(dataField(d, "c_src_uid"), dataField(d, "c_des_uid"))) ? ok() : fail("not friends"));
        on("ctl000003/gFRL", d -> {
            JSONArray out = new JSONArray();
            for (JSONObject r : st.relations) {
                if ("0".equals(r.optString("state")) && r.optString("c_des_uid").equals(dataField(d, "c_des_uid"))) {
                    JSONObject src = account(r.optString("c_src_uid"));
                    out.put(json("c_fid", r.optString("c_fid"), "c_src_uid", r.optString("c_src_uid"),
                            "c_crt_tm", r.optString("c_crt_tm"), "c_message", r.optString("c_message"),
                            "c_head", src.optString("c_head"), "c_src_name", src.optString("c_name")));
                }
            }
            return json("result", "1", "data", out);
        });
        on("ctl000003/getFriendList", d -> {
            // The rank list of bean/FriendInfo: the user and each friend with today's steps (p002).
            String me = dataField(d, "c_uid"), today = LocalDate.now().toString();
            List<JSONObject> rows = new ArrayList<>();
            rows.add(friendRow(me, "", me, me, today));
            for (JSONObject r : st.friendRelations(me)) {
                String src = r.optString("c_src_uid"), des = r.optString("c_des_uid");
                rows.add(friendRow(src.equals(me) ? des : src, r.optString("c_fid"), src, des, today));
            }
            rows.sort((a, b) -> Integer.parseInt(b.optString("p002")) - Integer.parseInt(a.optString("p002")));
            return json("result", "1", "data", json("friend_data", new JSONArray(rows), "caring_people_data", new JSONArray()));
        });
        on("ctl000003/matchContacts", d -> {
            // Which of the phone's contacts use the app (bean/JoinBengxinBean), with the relation state.
            String me = dataField(d, "c_uid");
            JSONArray mobiles = firstObject(d).optJSONArray("mobiles"), out = new JSONArray();
            for (JSONObject a : st.accounts.values()) {
                String mobile = a.optString("c_mobile"), uid = a.getString("c_uid");
                for (int i = 0; mobiles != null && i < mobiles.length() && !uid.equals(me) && !mobile.isEmpty(); i++) {
                    if (mobiles.optString(i).replaceAll("\\D", "").endsWith(mobile)) {
                        out.put(json("c_uid", uid, "c_name", a.optString("c_name"), "c_head", a.optString("c_head"),
                                "c_mobile", mobile, "c_state", st.state(me, uid)));
                        break;
                    }
                }
            }
            return json("result", "1", "data", json("user_data", out));
        });
        on("ctl000003/getHistoryRank", d -> {
            String me = dataField(d, "c_uid");
            JSONArray out = new JSONArray();
            for (String date : st.days.getOrDefault(me, new TreeMap<>()).descendingKeySet()) {
                int steps = st.steps(me, date), rank = 1;
                if (steps <= 0) {
                    continue;
                }
                for (JSONObject r : st.friendRelations(me)) {
                    String other = r.optString("c_src_uid").equals(me) ? r.optString("c_des_uid") : r.optString("c_src_uid");
                    rank += st.steps(other, date) > steps ? 1 : 0;
                }
                out.put(json("c_date", date + " 23:59:59", "c_step", "" + steps, "c_like_count", "0", "c_rank", "" + rank));
            }
            return json("result", "1", "data", json("data_array", out));
        });
        on("ctl000016/getUserInfoNew", d -> {
            // A friend's latest measurement, latest day with steps and latest night of sleep.
            String uid = dataField(d, "c_uid");
            JSONObject a = st.accounts.get(uid);
            if (a == null) {
                return fail(NO_USER);
            }
            JSONObject out = json("c_ydmb", a.optString("c_ydmb"), "c_step", "0", "c_calorie", "0", "c_distance", "0",
                    "c_sport_date", "", "c_sleep_total_time", "0", "c_stay_up_time", "0", "c_sleep_date", "");
            List<JSONObject> hl = st.healthOf(uid);
            if (!hl.isEmpty()) {
                JSONObject h = hl.get(0);
                out.put("c_heart_last", h.optString("c_heart")).put("c_systolic", h.optString("c_systolic"))
                        .put("c_diastolic", h.optString("c_diastolic")).put("c_ecg_report", h.optString("c_ecg_report"))
                        .put("c_health_date", h.optString("c_date"));
            }
            boolean sport = false, sleep = false;
            for (Map.Entry<String, JSONObject> e : st.days.getOrDefault(uid, new TreeMap<>()).descendingMap().entrySet()) {
                JSONObject r = e.getValue();
                if (!sport && num(r.optString("c_step")) > 0) {
                    sport = true;
                    out.put("c_step", intField(r, "c_step")).put("c_calorie", intField(r, "c_calorie")).put("c_distance", km(r))
                            .put("c_sport_date", e.getKey());
                }
                if (!sleep && num(r.optString("c_sleep_total_time")) > 0) {
                    sleep = true;
                    out.put("c_sleep_total_time", intField(r, "c_sleep_total_time")).put("c_stay_up_time", intField(r, "c_stay_up_time"))
                            .put("c_sleep_date", e.getKey());
                }
            }
            return json("result", "1", "data", json("day_data", out));
        });
    }

    // ---- handlers' helpers ----

    private static JSONObject sendCode(String account) {
        if (account.isEmpty()) {
            return fail("no phone number or mail address");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.codes.put(account, code);
        // Stands in for the SMS or mail that would carry the code.
        System.out.println("[server] code for " + account + ": " + code);
        return ok();
    }

    private static JSONObject checkCode(String account, String code) {
        if (!code.isEmpty() && code.equals(st.codes.get(account))) {
            st.codes.remove(account);
            return ok();
        }
        return fail("wrong code");
    }

    private static JSONObject befriend(JSONObject d, String state) throws JSONException {
        String src = d.optString("c_src_uid"), des = d.optString("c_des_uid");
        if (src.equals(des) || !st.accounts.containsKey(src) || !st.accounts.containsKey(des)) {
            return fail(NO_USER);
        }
        JSONObject r = st.relation(src, des);
        if (r != null) {
            if ("1".equals(state)) {
                r.put("state", "1");
                return ok();
            }
            return fail("request already made");
        }
        st.relations.add(json("c_fid", "" + st.nextFid++, "c_src_uid", src, "c_des_uid", des, "state", state,
                "c_message", d.optString("c_message"), "c_crt_tm", now()));
        return ok();
    }

    private static JSONObject friendRow(String uid, String fid, String src, String des, String today) {
        JSONObject a = account(uid);
        return json("c_uid", uid, "c_name", a.optString("c_name"), "c_fid", fid, "c_src_uid", src, "c_src_remark", "",
                "c_des_uid", des, "c_des_remark", "", "c_head", a.optString("c_head"), "p002", "" + st.steps(uid, today));
    }

    /** Profile reply of login-type requests; calory_target is what gLTNB reads for c_ydmb. */
    private static JSONObject profile(JSONObject a, boolean withPassword) throws JSONException {
        JSONObject p = new JSONObject();
        for (String k : ServerState.PROFILE) {
            p.put(k, a.optString(k));
        }
        p.put("calory_target", a.optString("c_ydmb"));
        if (withPassword) {
            p.put("c_password", a.optString("c_password"));
        }
        return p;
    }

    private static JSONObject health(JSONObject h) {
        return json("c_uid", h.optString("c_uid"), "c_date", h.optString("c_date"), "c_heart", h.optString("c_heart"),
                "c_systolic", h.optString("c_systolic"), "c_diastolic", h.optString("c_diastolic"),
                "c_ecg_report", h.optString("c_ecg_report"));
    }

    /** Dates of a week window: days dates ending with (and including) end. */
    private static List<String> window(String end, int days) {
        List<String> l = new ArrayList<>();
        for (int i = days - 1; i >= 0; i--) {
            l.add(LocalDate.parse(end).minusDays(i).toString());
        }
        return l;
    }

    /** Dates of a month ("yyyy-MM") on which the user has a record. */
    private static List<String> month(String uid, String month) {
        List<String> l = new ArrayList<>();
        for (String date : st.days.getOrDefault(uid, new TreeMap<>()).keySet()) {
            if (date.startsWith(month + "-")) {
                l.add(date);
            }
        }
        return l;
    }

    private static JSONArray sport(String uid, List<String> dates) {
        JSONArray out = new JSONArray();
        for (String date : dates) {
            JSONObject r = st.day(uid, date);
            if (r != null && r.has("c_step")) {
                out.put(json("c_date", date, "c_step", intField(r, "c_step"), "c_calorie", intField(r, "c_calorie"), "c_distance", km(r)));
            }
        }
        return out;
    }

    private static JSONArray sleep(String uid, List<String> dates) {
        JSONArray out = new JSONArray();
        for (String date : dates) {
            JSONObject r = st.day(uid, date);
            if (r != null && num(r.optString("c_sleep_total_time")) > 0) {
                out.put(json("c_date", date, "c_sleep_total_time", intField(r, "c_sleep_total_time"),
                        "c_sleep_target", sleepTarget(uid), "c_reserved_field_1", "" + sleepHeart(r),
                        "c_stay_up_time", intField(r, "c_stay_up_time")));
            }
        }
        return out;
    }

    /** Average heart rate during sleep: the bracelet's own figure, else the non-zero night slots. */
    private static int sleepHeart(JSONObject r) {
        int given = (int) num(str(r, "c_reserved_field_1"));
        if (given <= 0) {
            given = (int) num(str(r, "c_continuity_sleep_average_heart"));
        }
        if (given > 0) {
            return given;
        }
        // c_totalscore holds half-hourly values from midnight; the first 8 cover the night.
        String[] v = str(r, "c_totalscore").split(",");
        int sum = 0, n = 0;
        for (int i = 0; i < Math.min(8, v.length); i++) {
            int x = (int) num(v[i]);
            sum += x;
            n += x > 0 ? 1 : 0;
        }
        return n == 0 ? 0 : sum / n;
    }

    private static String target(String uid) {
        String t = account(uid).optString("c_ydmb");
        return t.isEmpty() ? "10000" : t;
    }

    private static String sleepTarget(String uid) {
        return "" + (int) num(account(uid).optString("c_sleep_target", "480"));
    }

    private static int areaCity(String area) {
        // area is "city|lon,lat".
        String[] p = area.split("\\|", 2);
        String[] ll = p.length > 1 ? p[1].split(",") : new String[0];
        return ServerState.city(p[0], ll.length > 1 ? ll[1] : "", ll.length > 1 ? ll[0] : "");
    }

    private static JSONObject weather(int city, LocalDate date) {
        int[] w = ServerState.weather(city, date);
        String quality = w[3] <= 50 ? "good" : w[3] <= 100 ? "moderate" : "unhealthy";
        int hour = LocalDateTime.now().getHour();
        // The current temperature climbs from the low at night to the high in the afternoon.
        int nowTemp = w[1] + (w[2] - w[1]) * (hour < 15 ? hour : 24 - hour) / 15;
        // The shape bean/WeatherBean reads.
        JSONObject o = json("c_date", date.toString(), "c_quality", quality, "c_aqi", "" + w[3],
                "c_weather_type", "" + w[0], "c_low_temp", "" + w[1], "c_high_temp", "" + w[2]);
        return put(o, "c_now_temp", "" + (date.equals(LocalDate.now()) ? nowTemp : (w[1] + w[2]) / 2));
    }

    private static void record(String m, Object d) {
        st.recorded.computeIfAbsent(m, k -> new ArrayList<>()).add(firstObject(d));
    }

    /** Phone model and device id, the key autoLogin signs in by. */
    private static String device(Object d) {
        return dataField(d, "c_eq_type") + "|" + dataField(d, "c_imei");
    }

    private static JSONObject account(String uid) {
        JSONObject a = st.accounts.get(uid);
        return a == null ? new JSONObject() : a;
    }

    // ---- JSON and number helpers ----

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A number out of text such as "3,25", "3.25km" or "72"; 0 when there is none. */
    static double num(String s) {
        try {
            return Double.parseDouble(s.replace(",", ".").replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String intField(JSONObject r, String k) {
        return "" + (int) num(str(r, k));
    }

    private static String str(JSONObject r, String k) {
        return r == null ? "" : r.optString(k);
    }

    private static String km(JSONObject r) {
        return km(num(str(r, "c_distance")));
    }

    private static String km(double v) {
        return BigDecimal.valueOf(v).setScale(3, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    /** Hourly values as a comma list of at least 24 integers. */
    private static String csv24(String s) {
        List<String> v = new ArrayList<>();
        for (String x : s.split(",")) {
            if (!x.trim().isEmpty()) {
                v.add("" + (int) num(x));
            }
        }
        while (v.size() < 24) {
            v.add("0");
        }
        return String.join(",", v);
    }

    private static JSONObject firstObject(Object d) {
        if (d instanceof JSONArray && ((JSONArray) d).optJSONObject(0) != null) {
            return ((JSONArray) d).optJSONObject(0);
        }
        return d instanceof JSONObject ? (JSONObject) d : new JSONObject();
    }

    private static JSONArray arr(Object d) {
        return d instanceof JSONArray ? (JSONArray) d : new JSONArray().put(firstObject(d));
    }

    private static String dataField(Object d, String k) {
        return firstObject(d).optString(k);
    }

    private static JSONObject ok() {
        return json("result", "1");
    }

    private static JSONObject fail(String msg) {
        return json("result", "0", "msg", msg);
    }

    private static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A JSON object from key, value pairs. */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
