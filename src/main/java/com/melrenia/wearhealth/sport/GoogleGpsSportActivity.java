/*
 * Records a GPS workout. The fused location provider feeds positions to onLocationChanged, which
 * extends the track list and the polyline, adds the metres since the previous fix, and redraws the
 * map. A main-thread handler ticks once a second to refresh time, distance and pace from that same
 * state. Location updates are requested from onConnected when a location permission is held, or
 * after a later grant. stopSport ends the ticker and the updates, and Finish passes the track,
 * metres, time and pace to GoogleLocusActivity when at least two points exist.
 */
package com.melrenia.wearhealth.sport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * GPS 运动: records a run from the location updates, showing the track on the map with the
 * elapsed time, distance and pace as it goes. Finish hands the track to GoogleLocusActivity,
 * which saves it as a new record.
 */
public class GoogleGpsSportActivity extends Activity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code that onRequestPermissionsResult acts on; any other code goes to the superclass.
     */
    private static final int CODE_LOCATION = 101;
    private Context context;
    private MyActivityManager manager;
    private BleDeviceTools mBleDeviceTools;

    private TextView public_head_title;
    private TextView tv_gps_sport_time, tv_gps_sport_distance, tv_gps_sport_distance_unit, tv_gps_sport_pace;
    private MapView mGoogleMapView;
    private GoogleMap mGoogleMap;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Every fix in arrival order: index 0 gets the start marker, the last one centres the camera,
     * and the whole list is sent with Finish.
     */
    private ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
    /**
     * Gets the same points as latLngList and is re-added to the map in full on every redraw, so
     * the two must stay in step.
     */
    private PolylineOptions polylineOptions;
    // Metres summed over the track, and when the run started (elapsedRealtime).
    private double sportDistance = 0;
    private long startTime;

    private Handler timeHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted first in onCreate and reposts itself every 1000 ms until stopSport removes it, so the
     * time keeps moving even when no fix arrives.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            updateUi();
            timeHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_gps_sport);
        context = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        mBleDeviceTools = new BleDeviceTools(context);
        // 10 px wide line in the track colour; points are added to it in onLocationChanged.
        polylineOptions = new PolylineOptions().width(10).color(Color.parseColor("#7C7DF4"));

        initView();

        // As in GoogleGpsSportFragment the MapView is made in code and gets its lifecycle calls
        // from this activity.
        mGoogleMapView = new MapView(context);
        mGoogleMapView.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.gps_sport_map_container)).addView(mGoogleMapView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGoogleMapView.getMapAsync(this);

        // elapsedRealtime ignores wall-clock changes, so time and pace do not jump if the phone's
        // clock is set during a run.
        startTime = SystemClock.elapsedRealtime();
        timeHandler.post(timeRunnable);

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once; onConnected or onConnectionFailed follows later.
        mGoogleApiClient.connect();
    }

    private void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.gps_sport_title));
        tv_gps_sport_time = (TextView) findViewById(R.id.tv_gps_sport_time);
        tv_gps_sport_distance = (TextView) findViewById(R.id.tv_gps_sport_distance);
        tv_gps_sport_distance_unit = (TextView) findViewById(R.id.tv_gps_sport_distance_unit);
        tv_gps_sport_pace = (TextView) findViewById(R.id.tv_gps_sport_pace);
        tv_gps_sport_time.setTypeface(FontsUtils.modefyCHU(context));
        tv_gps_sport_distance.setTypeface(FontsUtils.modefyCHU(context));
        tv_gps_sport_pace.setTypeface(FontsUtils.modefyCHU(context));
        // Unit 1 is kilometres, any other miles (1 mi = 1.61 km), as on the other sport screens.
        tv_gps_sport_distance_unit.setText(mBleDeviceTools.get_device_unit() == 1
                ? getString(R.string.sport_distance_unit) : getString(R.string.unit_mi));
        findViewById(R.id.btn_gps_sport_finish).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker and updates before the map is destroyed, so no later tick or fix
        // touches the views. This also covers leaving by back, which does not call stopSport.
        // Calling it after Finish already did is harmless: removeCallbacks finds nothing, and the
        // client is no longer connected.
        stopSport();
        mGoogleMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        // Fixes that came before the map was ready are drawn now; drawTrack returns early if there
        // are none.
        drawTrack();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates need fine or coarse permission; only when both are missing does it ask and stop
        // here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked for here; the answer comes to onRequestPermissionsResult.
            AuthorityManagement.verifyLocation(this);
            return;
        }
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
        LocationRequest mLocationRequest = LocationRequest.create();
        // Fixes come about every 3 s and never faster than every 2 s, at high accuracy. A fix is
        // sent only after at least 2 m of movement, so standing still adds nothing to the
        // distance.
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(2);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_LOCATION) {
            // An empty result, as when the request is cancelled, counts as a denial. The clock
            // still runs, but distance stays 0 and pace stays a dash.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                Toast.makeText(context, getString(R.string.gps_sport_no_location), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Adds the position to the track and its distance from the last one to the total.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The first fix only starts the track. Each later one adds its distance in metres from the
        // previous fix. For example, fixes 5 m and then 7 m apart make sportDistance 12.
        if (!latLngList.isEmpty()) {
            LatLng last = latLngList.get(latLngList.size() - 1);
            float[] results = new float[1];
            Location.distanceBetween(last.latitude, last.longitude, latLng.latitude, latLng.longitude, results);
            sportDistance += results[0];
        }
        latLngList.add(latLng);
        polylineOptions.add(latLng);
        drawTrack();
        updateUi();
    }

    /**
     * Draws the track so far with a marker at its start, centred on the latest position.
     */
    private void drawTrack() {
        // The map may not be ready yet, or no fix may have arrived.
        if (mGoogleMap == null || latLngList.isEmpty()) {
            return;
        }
        // Clearing first stops a new marker and polyline from stacking on the old ones at each
        // fix.
        mGoogleMap.clear();
        mGoogleMap.addMarker(new MarkerOptions().position(latLngList.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_sport_start)));
        mGoogleMap.addPolyline(polylineOptions);
        // Zoom 16, moved without animation, so the view follows each fix.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngList.get(latLngList.size() - 1), 16));
    }

    private int getSportSeconds() {
        // Whole seconds, truncated: 1999 ms gives 1.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /** Elapsed time as HH:mm:ss. */
    private String getSportTime() {
        int seconds = getSportSeconds();
        // Hours are not wrapped. For example, 3725 s gives 1, 2 and 5, each passed through
        // MyFormatTime.
        return MyUtils.MyFormatTime(seconds / 3600) + ":" + MyUtils.MyFormatTime(seconds / 60 % 60) + ":"
                + MyUtils.MyFormatTime(seconds % 60);
    }

    /** Pace as minutes'seconds" per kilometre, "--" before any distance. */
    private String getSportPace() {
        // Under one metre counts as no distance, which also keeps the division below from dividing
        // by zero.
        if (sportDistance < 1) {
            return getString(R.string.lb_dash);
        }
        // Pace is always per kilometre, whatever the distance unit. For example, 600 s over 2500 m
        // gives 600 / 2.5 = 240 s, shown as 4'00".
        int secondsPerKm = (int) (getSportSeconds() / (sportDistance / 1000));
        return String.format(Locale.US, "%d'%02d\"", secondsPerKm / 60, secondsPerKm % 60);
    }

    private void updateUi() {
        tv_gps_sport_time.setText(getSportTime());
        tv_gps_sport_pace.setText(getSportPace());
        // Unit 1 shows kilometres, any other value miles. For example, 2500 m shows 2.5 km, or
        // 2500 / 1000 / 1.61, about 1.55 mi.
        if (mBleDeviceTools.get_device_unit() == 1) {
            tv_gps_sport_distance.setText(BengXinUtils.GetFormat(2, (float) (sportDistance / 1000)));
        } else {
            tv_gps_sport_distance.setText(BengXinUtils.GetFormat(2, (float) (sportDistance / 1000 / 1.61f)));
        }
    }

    /** Stops the clock and the location updates. */
    private void stopSport() {
        timeHandler.removeCallbacks(timeRunnable);
        // removeLocationUpdates is called only on a connected client; disconnect runs either way.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                // Leaving without finishing keeps no record.
                manager.popOneActivity(this);
                break;
            case R.id.btn_gps_sport_finish:
                // Stopping first freezes the clock, so the time and pace shown and sent are the
                // values at the moment of finishing.
                stopSport();
                updateUi();
                // Fewer than two points means no segment was measured. The user is told, and the
                // screen still closes without a record.
                if (latLngList.size() < 2) {
                    Toast.makeText(context, getString(R.string.gps_sport_too_short), Toast.LENGTH_SHORT).show();
                } else {
                    // GoogleLocusActivity's new-record path: the track, the distance in metres,
                    // the time and the pace; it works out steps and calories and saves the record.
                    Intent intent = new Intent(context, GoogleLocusActivity.class);
                    intent.putParcelableArrayListExtra(RecordActivity.IntentSportlatLngList, latLngList);
                    // Metres as the string form of the double.
                    intent.putExtra(RecordActivity.IntentSportDistance, String.valueOf(sportDistance));
                    intent.putExtra(RecordActivity.IntentSportTime, getSportTime());
                    intent.putExtra(RecordActivity.IntentSportSpeed, getSportPace());
                    startActivity(intent);
                }
                // Runs after either branch, so this screen always closes on Finish.
                manager.popOneActivity(this);
                break;
        }
    }
}
