/*
 * Robolectric tests that drive the app's GPS sport screens through AppRun: they tap views, run the
 * clock, feed GPS positions through the shadow LocationManager, then check screen texts, records
 * read back with GpsSportDao, and private GoogleMap fields read by reflection. setUp starts AppRun
 * and registers one account before each test, and tearDown stops it afterwards. Most tests sign in
 * first, since startRun and the tab taps begin from the home screen. startRun feeds the three RUN
 * positions, so the expected distance, steps, kcal and stored point string all come from that one
 * track.
 */
package com.melrenia.wearhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melrenia.wearhealth.bean.GpsSportRecord;
import com.melrenia.wearhealth.bean.NewSportInfo;
import com.melrenia.wearhealth.db.GpsSportDao;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.sport.GoogleGpsSportActivity;
import com.melrenia.wearhealth.sport.GoogleLocusActivity;
import com.melrenia.wearhealth.sport.NewLocusActivity;
import com.melrenia.wearhealth.sport.NewRecordActivity;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.utils.MyTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** GPS sport: the sport tab, recording a run, the history and the track screen. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {
    /**
     * Every test signs in with this pair, which setUp registers through AppRun.account.
     */
    private static final String MAIL = "ann@example.com";
    private static final String PWD = "secret12";
    /** The run's positions: two steps of 0.0009 degrees north, about 199.3 m in all. */
    private static final double[][] RUN = {{22.5400, 114.0600}, {22.5409, 114.0600}, {22.5418, 114.0600}};

    /**
     * The application context, used for preferences, the DAO and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Returned by AppRun.account; it selects the stored records and owns the record inserted by
     * hand.
     */
    private String uid;

    @Before
    public void setUp() {
        AppRun.start();
        uid = AppRun.account(MAIL, PWD);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /**
     * The first fix is sent before the tab opens, so the map camera must already sit exactly on it
     * (to 1e-9) once 1500 ms have run.
     */
    @Test
    public void sportTabCentresOnMyPositionAndFirstFixBringsCityAndWeather() throws Exception {
        signInWithBracelet();
        fix(22.54, 114.06);
        // The bracelet manager asks the bracelet what it supports; it shows weather.
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.waitFor(BraceletManagersActivity.class, 3000);
        assertTrue(AppRun.until(() -> new BleDeviceTools(app).get_is_weather(), 5000));
        AppRun.back();

        AppRun.tap(R.id.gps_sport);
        AppRun.run(1500);
        LatLng camera = (LatLng) field(map(), "mCameraTarget");
        assertEquals(22.54, camera.latitude, 1e-9);
        assertEquals(114.06, camera.longitude, 1e-9);

        // A second, slightly moved fix; the test waits up to 5 s for weather data to appear in
        // UserSetTools.
        fix(22.5401, 114.0601);
        UserSetTools sets = new UserSetTools(app);
        assertTrue(AppRun.until(() -> !sets.get_weather_now_data().isEmpty(), 5000));
        // The latitude is stored as text, so 22.5401 must read back as "22.5401".
        assertEquals("22.5401", sets.get_map_upload_latitude());
        assertEquals("Shenzhen", sets.get_map_upload_city());
        // The weather row shows the cached weather when the tab comes back.
        AppRun.tap(R.id.public_main_sport_history);
        AppRun.back();
        // The expected temperatures come from the same server query; the area is
        // "city|longitude,latitude", with longitude first.
        JSONObject now = new JSONObject(AppServer.request("{c:\"ctl000001\",m:\"queryWeatherByArea\","
                + "data:{area:\"Shenzhen|114.0601,22.5401\"}}")).getJSONObject("data");
        assertTrue(AppRun.find(R.id.lin_sport_weatch).isShown());
        assertEquals(now.getString("c_now_temp"), text(R.id.weatch_now));
        assertEquals(now.getString("c_low_temp"), text(R.id.weatch_low));
        assertEquals(now.getString("c_high_temp"), text(R.id.weatch_high));
    }

    /**
     * Three fixes 3 s apart make one polyline of 3 points, and the 0.1993 km shows as "0.19".
     */
    @Test
    public void recordingARunShowsTheTrackAndStoresTheRecord() throws Exception {
        AppRun.signIn(MAIL, PWD);
        GoogleGpsSportActivity run = startRun();
        assertEquals("0.19", text(R.id.tv_gps_sport_distance));
        assertFalse(text(R.id.tv_gps_sport_pace).equals(app.getString(R.string.lb_dash)));
        List<Polyline> lines = field(map(), "mPolylines");
        assertEquals(3, lines.get(0).getPoints().size());
        // Captured while running, so the finish screen and the stored record can be compared with
        // it.
        String time = text(R.id.tv_gps_sport_time);

        AppRun.tap(R.id.btn_gps_sport_finish);
        AppRun.waitFor(GoogleLocusActivity.class, 2000);
        // Finish opens the track screen and closes the running screen.
        assertTrue(run.isDestroyed());
        // 199.3 m: 498 steps of 0.4 m, 18 kcal.
        assertEquals("0.19", text(R.id.loucs_distance));
        assertEquals("498", text(R.id.loucs_step));
        assertEquals("18", text(R.id.loucs_kal));
        // 199.3 / 0.4 = 498.25, so 498 steps; the time matches the one shown during the run.
        assertEquals(time, text(R.id.loucs_time));
        assertTrue(text(R.id.locus_date).startsWith(MyTime.getTime()));
        // A rotation recreates the screen; the run is not stored twice.
        AppRun.recreate();

        // After the recreate there must still be exactly one record for this uid.
        List<GpsSportRecord> stored = new GpsSportDao(app).queryAll(uid);
        assertEquals(1, stored.size());
        GpsSportRecord r = stored.get(0);
        assertEquals(498, r.getStep_value());
        assertEquals("18", r.getCalories_value());
        assertEquals("0.19", r.getDistance());
        assertEquals(time, r.getSport_time());
        assertEquals(text(R.id.locus_date), r.getTime());
        // Points are stored as "longitude,latitude" pairs joined by ';', in fix order, which
        // reverses the order of each RUN pair.
        assertEquals("114.06,22.54;114.06,22.5409;114.06,22.5418", r.getPoint_data());
    }

    /**
     * The bracelet sport has 3000 steps and 150 kcal, and 250 shows as 2.5 on its track screen;
     * the GPS run finishes later and so is listed first.
     */
    @Test
    public void historyMergesGpsAndBraceletSportsNewestFirst() {
        signInWithBracelet();
        // A bracelet sport from the start of this minute (30 min, type 1, screen 2: steps,
        // distance and kcal), then a GPS run finished later in the minute.
        long start = System.currentTimeMillis() / 60000 * 60000;
        AppRun.bracelet.sendSport(start, 1800, 1, 2, 3000, 150, 250, 120);
        AppRun.run(500);
        startRun();
        AppRun.tap(R.id.btn_gps_sport_finish);
        AppRun.waitFor(GoogleLocusActivity.class, 2000);
        AppRun.tap(R.id.public_head_back);

        AppRun.tap(R.id.public_main_sport_history);
        AppRun.waitFor(NewRecordActivity.class, 2000);
        // One GPS run plus one bracelet sport.
        assertEquals("2", text(R.id.new_revord_text_count));
        ListView list = (ListView) AppRun.find(R.id.new_record_list);
        // The GPS run has UI type "100"; the bracelet sport has "2", matching the screen argument
        // sent.
        assertEquals("100", ((NewSportInfo) list.getAdapter().getItem(0)).getNew_sport_ui_type());
        assertEquals("2", ((NewSportInfo) list.getAdapter().getItem(1)).getNew_sport_ui_type());

        // The bracelet row is picked by its step text.
        AppRun.tap("3000");
        AppRun.waitFor(NewLocusActivity.class, 2000);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(start);
        // Characters 0–9 are yyyy-MM-dd, index 10 is the space, and 11 onward is HH:mm.
        assertEquals(date.substring(0, 10), text(R.id.public_head_title));
        assertEquals(date.substring(11), text(R.id.new_locus_text_start_time));
        assertEquals("3000", text(R.id.new_locus_text_step));
        assertEquals("150", text(R.id.new_locus_text_kacal));
        assertEquals("2.5", text(R.id.new_locus_text_discance));
        // 1800 s becomes 00:30:00.
        assertEquals("00:30:00", text(R.id.new_locus_text_duration));
    }

    /**
     * Reopening the run from the history draws it from the stored record: one line through the
     * three points, a marker at the start and one at the end.
     */
    @Test
    public void trackScreenDrawsTheStoredTrackAndSharesASnapshot() throws Exception {
        AppRun.signIn(MAIL, PWD);
        startRun();
        AppRun.tap(R.id.btn_gps_sport_finish);
        AppRun.waitFor(GoogleLocusActivity.class, 2000);
        AppRun.tap(R.id.public_head_back);
        AppRun.tap(R.id.public_main_sport_history);
        // The row is picked by its step count.
        AppRun.tap("498");
        AppRun.waitFor(GoogleLocusActivity.class, 2000);
        AppRun.run(1500);

        assertEquals("498", text(R.id.loucs_step));
        GoogleMap map = map();
        List<Polyline> lines = field(map, "mPolylines");
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        List<Marker> markers = field(map, "mMarkers");
        assertEquals(2, markers.size());
        for (int i = 0; i < RUN.length; i++) {
            assertEquals(RUN[i][0], points.get(i).latitude, 1e-5);
            assertEquals(RUN[i][1], points.get(i).longitude, 1e-5);
        }
        assertEquals(RUN[0][0], markers.get(0).getPosition().latitude, 1e-5);
        assertEquals(RUN[2][0], markers.get(1).getPosition().latitude, 1e-5);

        AppRun.tap(R.id.public_share);
        // The last external intent is the share chooser; the PNG it wraps must have been written
        // to cache/share/share.png.
        Intent chooser = AppRun.external.get(AppRun.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(new File(app.getCacheDir(), "share/share.png").length() > 0);
    }

    /**
     * The two points are 0.0009° apart, about 0.10 km, yet the screen must show the stored "0.82",
     * so the distance is not recomputed from point_data.
     */
    @Test
    public void storedDistanceShowsAsStoredOnTheTrackScreen() {
        GpsSportRecord r = new GpsSportRecord();
        r.setUid(uid);
        r.setStep_value(2050);
        r.setDistance("0.82");
        r.setCalories_value("75");
        r.setTime(MyTime.getAllTime());
        r.setSport_time("00:10:00");
        r.setWith_speed("12'11\"");
        r.setPoint_data("114.06,22.54;114.06,22.5409");
        // Inserted before sign-in, so the history finds it on first open.
        new GpsSportDao(app).insert(r);
        AppRun.signIn(MAIL, PWD);
        AppRun.tap(R.id.gps_sport);
        AppRun.tap(R.id.public_main_sport_history);
        AppRun.tap("2050");
        AppRun.waitFor(GoogleLocusActivity.class, 2000);
        assertEquals("0.82", text(R.id.loucs_distance));
    }

    /**
     * With the GPS provider off, Start shows the open_gps dialog; yes keeps HomeActivity on top
     * and sends the location settings intent.
     */
    @Test
    public void startWithGpsOffOffersTheLocationSettings() {
        AppRun.signIn(MAIL, PWD);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRun.tap(R.id.gps_sport);
        AppRun.tap(R.id.gps_sport_start);
        assertTrue(AppRun.texts().contains(app.getString(R.string.open_gps)));
        AppRun.tap(app.getString(R.string.dialog_yes));
        assertTrue(AppRun.top() instanceof HomeActivity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.external.get(AppRun.external.size() - 1).getAction());
    }

    /**
     * With no records, the no-data view is shown and the list is hidden.
     */
    @Test
    public void emptyHistoryShowsTheNoDataView() {
        AppRun.signIn(MAIL, PWD);
        AppRun.tap(R.id.gps_sport);
        AppRun.tap(R.id.public_main_sport_history);
        AppRun.waitFor(NewRecordActivity.class, 2000);
        assertTrue(AppRun.find(R.id.lin_heart_record_nodata).isShown());
        assertFalse(AppRun.find(R.id.new_record_list).isShown());
    }

    /** Signs in with the stand-in bracelet bound (as scan-and-bind leaves it); home connects and syncs it. */
    private static void signInWithBracelet() {
        // MAC and name are written before signIn, so home finds a bound bracelet when it starts.
        BleDeviceTools tools = new BleDeviceTools(RuntimeEnvironment.getApplication());
        tools.set_ble_mac(Bracelet.MAC);
        tools.set_ble_name(Bracelet.NAME);
        AppRun.signIn(MAIL, PWD);
        // Polls up to 10 s until the bracelet has received a sync-time command, then runs 2000 ms
        // more.
        assertTrue(AppRun.until(() -> AppRun.bracelet.last(BtSerializeation.CMD_SYNC_TIME) != null, 10000));
        AppRun.run(2000);
    }

    /** From the sport tab: Start, then the run's positions 3 s apart. */
    private static GoogleGpsSportActivity startRun() {
        // The screen gets 1000 ms, then each fix 3000 ms: 10000 ms in all. The returned activity
        // lets callers check that Finish destroyed it.
        AppRun.tap(R.id.gps_sport);
        AppRun.tap(R.id.gps_sport_start);
        GoogleGpsSportActivity run = AppRun.waitFor(GoogleGpsSportActivity.class, 2000);
        AppRun.run(1000);
        for (double[] p : RUN) {
            fix(p[0], p[1]);
            AppRun.run(3000);
        }
        return run;
    }

    /**
     * Shared by fix and the GPS-off test; both act on the same system location service.
     */
    private static org.robolectric.shadows.ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A GPS position, as the phone's GPS reports it. */
    private static void fix(double lat, double lon) {
        // Accuracy 5 m, stamped with the current wall-clock and elapsed-realtime values.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager().simulateLocation(l);
    }

    private static String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) AppRun.find(id)).getText().toString();
    }

    /** The map of the MapView shown on the top screen. */
    private static GoogleMap map() {
        // getMapAsync delivers through a callback, so the map is kept in a one-element array;
        // run(100) lets it fire, and null comes back if it did not.
        MapView view = mapView(AppRun.top().getWindow().getDecorView());
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        AppRun.run(100);
        return map[0];
    }

    /**
     * Depth-first search for the first shown MapView; a hidden MapView is not returned, and null
     * means none was found.
     */
    private static MapView mapView(View v) {
        if (v instanceof MapView && v.isShown()) {
            return (MapView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MapView found = mapView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the map stand-in keeps (its markers, lines and camera are not public). */
    @SuppressWarnings("unchecked")
    private static <T> T field(GoogleMap map, String name) throws Exception {
        // Reads a private field of GoogleMap; a wrong name throws NoSuchFieldException, and a
        // wrong T fails only where the caller uses the value.
        Field f = GoogleMap.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(map);
    }
}
