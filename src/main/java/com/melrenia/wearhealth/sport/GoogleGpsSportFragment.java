/*
 * Shows a Google map of the user's position on the sport home screen and fills a weather panel
 * from cached data. After an 800 ms delay the map is requested if location permission is granted;
 * `onMapReady` builds and connects a location client, and `onConnected` centres the camera on the
 * last known fix and asks for periodic updates. The first fix delivered after each `onResume` is
 * saved as latitude and longitude in user settings, and the host `HomeActivity` is then asked for
 * city info, but only while the weather switch is on. While the fragment is resumed, a handler
 * loop replays a wave animation on the start button every 2 seconds.
 */
package com.melrenia.wearhealth.sport;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrenia.wearhealth.HomeActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.WeatherBean;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for client connection, connection failure, location updates,
 * camera moves, map readiness and clicks, so every registration passes `this`.
 */
public class GoogleGpsSportFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback, View.OnClickListener{
    private View mRoot;
    private TextView public_main_head_title;
    private MapView mGoogleMapView;
    private LinearLayout mContainerLayout;
    private LinearLayout.LayoutParams mParams;
    private GoogleMap mGoogleMap;
    private Handler mHandler = new Handler();

    private LinearLayout gps_sport_start;//运动开始
    private LinearLayout public_main_sport_history;//历史记录

    private BleDeviceTools mBleDeviceTools;//蓝牙工具类
    private TextView weatch_now, weatch_low, weatch_high;//当前温度，最低温度，最高温度
    private TextView weatch_api, weatch_air;//天气，空气
    private LinearLayout weatch_lin_api, lin_sport_weatch;
    private UserSetTools mUserSetTools;//用户设置类sp
    /**
     * Limits the city lookup to one per resume: `onResume` sets it, and `onLocationChanged` clears
     * it once coordinates have been stored and the lookup started.
     */
    private boolean is_one = true;

    Location mLastLocation;
    Marker mCurrLocation;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    /**
     * Read by `DJSHandler` on each tick to decide whether the animation loop schedules itself
     * again.
     */
    private boolean DJSIsStop = false;

    private Animation myAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_google_gps_sport, container, false);
        mUserSetTools = new UserSetTools(getActivity());
        mBleDeviceTools = new BleDeviceTools(getContext());
        initView();
        // The map view is built in code rather than inflated, so its lifecycle calls are forwarded
        // by hand in `onResume`, `onPause` and `onDestroy`.
        mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The field outlives the fragment's view, so a map left from an earlier `onCreateView` is
        // destroyed before being replaced; exceptions from that call are ignored.
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onDestroy();
            } catch (Exception e) {
            }
        }
        mGoogleMapView = new MapView(getActivity());
        // Passing null means no saved map state is restored when the view is recreated.
        mGoogleMapView.onCreate(null);
        mGoogleMapView.onResume();
        mContainerLayout.addView(mGoogleMapView, mParams);
        // If permission is missing when the delay ends, no map is requested here; the
        // `testdignwei` button can request it later.
        mHandler.postDelayed(new Runnable() {//延迟加载
            @Override
            public void run() {
                if (AuthorityManagement.verifyLocation(getActivity())) {
                    changeToGoogleMapView();
                } else {
                    System.out.println("获取定位权限 未授权");
                }
            }
        }, 800);
        return mRoot;
    }

    void initView() {
        public_main_head_title = (TextView) mRoot.findViewById(R.id.public_main_head_title);
        public_main_head_title.setText(getString(R.string.title_sport));//运动一级标题

        gps_sport_start = (LinearLayout) mRoot.findViewById(R.id.gps_sport_start);//运动开始
        myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_anim_waves);//加载动画资源文件
        gps_sport_start.setOnClickListener(this);
        public_main_sport_history = (LinearLayout) mRoot.findViewById(R.id.public_main_sport_history);//历史记录
        public_main_sport_history.setVisibility(View.VISIBLE);
        public_main_sport_history.setOnClickListener(this);

        mContainerLayout = (LinearLayout) mRoot.findViewById(R.id.map_container);
        // Each tap calls `changeToGoogleMapView` again, which leads to a new `onMapReady` and a
        // new location client.
        mRoot.findViewById(R.id.testdignwei).setOnClickListener(this);

        weatch_now = (TextView) mRoot.findViewById(R.id.weatch_now);
        weatch_low = (TextView) mRoot.findViewById(R.id.weatch_low);
        weatch_high = (TextView) mRoot.findViewById(R.id.weatch_high);
        weatch_api = (TextView) mRoot.findViewById(R.id.weatch_api);
        weatch_air = (TextView) mRoot.findViewById(R.id.weatch_air);
        weatch_lin_api = (LinearLayout) mRoot.findViewById(R.id.weatch_lin_api);
        lin_sport_weatch = (LinearLayout) mRoot.findViewById(R.id.lin_sport_weatch);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onResume();
            } catch (Exception e) {
            }
        }
        is_one = true;//重新允许获取一次城市信息

        DJSStart();//显示控件，定位动画

        //更新 UI
        updateUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onPause();
            } catch (Exception e) {
            }
        }
        DJSStop();//隐藏 控件，定位动画
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `removeLocationUpdates` is only called while the client is connected; `disconnect` runs
        // either way.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onDestroy();
            } catch (Exception e) {
            }
        }
        // A null token removes every pending message, so the delayed animation tick cannot fire
        // after destroy.
        DJSHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 开始 定位动画
     */
    private void DJSStart() {
        DJSdown = 3;
        // Removing any queued tick first keeps repeated resumes from running two 2-second loops
        // side by side. Clearing the flag after sending still works, because the message is only
        // queued and is handled after this method returns on the same thread.
        DJSHandler.removeMessages(1);
        DJSHandler.sendEmptyMessage(1);
        DJSIsStop = false;
    }

    /**
     * 停止 定位动画
     */
    private void DJSStop() {
        // The loop ends through the flag: the tick still queued finds `DJSIsStop` true and neither
        // animates nor reschedules. A resume within those 2 seconds removes that tick in
        // `DJSStart` and starts a new loop.
        DJSHandler.sendEmptyMessage(0);
        DJSIsStop = true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_main_sport_history://跳转到 运动历史
                Intent history = new Intent(getContext(), NewRecordActivity.class);
                startActivity(history);
                break;
            case R.id.gps_sport_start://跳转到 GPS运动
                //检查 GPS开关是否打开
                if (MyUtils.isGPSOpen(getContext())) {
                    Intent intent = new Intent(getContext(), GoogleGpsSportActivity.class);
                    startActivity(intent);
                } else {
                    showSettingGps();
                }
                break;
            case R.id.testdignwei:
                changeToGoogleMapView();
                break;
        }
    }

    /**
     * Tapping the positive button opens the system location-source settings, and the negative
     * button only closes the dialog.
     */
    private void showSettingGps() {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.open_gps))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 转到手机设置界面，用户设置GPS
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent); // 设置完成后返回到原来的界面
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    private void changeToGoogleMapView() {
        // The map delivers `onMapReady` once it is ready; each call here ends in a freshly built
        // and connected client.
        mGoogleMapView.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("地图测试 = onMapReady()");
        mGoogleMap = googleMap;

        if (mGoogleMap != null) {
            //设置相机监听
            mGoogleMap.setOnCameraMoveListener(this);
            //设置显示定位按钮 并且可以点击
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(true);
            }
            //显示内置的缩放按钮
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

            // Each map-ready callback disconnects any previous client, then builds and connects a
            // new client and replaces the field.
            // Location updates start in onConnected.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }


    @Override
    public void onCameraMove() {
        System.out.println("测试定位 移动了222");
    }


    @Override
    public void onLocationChanged(Location location) {
        if (mCurrLocation != null) {
            mCurrLocation.remove();
        }
        System.out.println("GPS运动 = 位置............" + " = " + location);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        System.out.println("获取城市名 GPS运动 = 位" + " lat = " + location.getLatitude() + " loc = " + location.getLongitude());


        // Lets only the first usable fix after a resume store coordinates and start a city lookup;
        // later fixes go to the else branch.
        if (is_one) {
            System.out.println("获取城市名 前台运行");
            //检查 天气开关是否打开
            if (!mBleDeviceTools.get_is_weather()) {
                System.out.println("请求天气 天气 不支持");
                return;
            }
            if (location != null && !location.equals("")) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                // The coordinates are saved as strings before `getCityInfo` is called. The cast
                // throws `ClassCastException` if the host activity is not a `HomeActivity`.
                mUserSetTools.set_map_upload_latitude(String.valueOf(lat));
                mUserSetTools.set_map_upload_longitude(String.valueOf(lon));

                ((HomeActivity) getActivity()).getCityInfo();
                // Cleared only after the lookup has started, so the next lookup waits for the next
                // `onResume`.
                is_one = false;
            }
        } else {
            System.out.println("获取城市名 后台运行");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        System.out.println("GPS运动 = onConnected ");

        // Without fine or coarse permission this client never requests updates, so
        // `onLocationChanged` is not called for it.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        System.out.println("GPS运动 = 位置111 = " + LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient));

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        System.out.println("GPS运动 = 位置222 = " + mLastLocation + "1111111");
        // When a last fix exists, the map is cleared and the camera jumps to it at zoom 15; with
        // no cached fix the camera stays where it is.
        if (mLastLocation != null) {
            mGoogleMap.clear();//在地图上清除所有标记、多段线、多边形和地面叠加层
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15));
        }

        // Updates aim for every 5000 ms, arrive no faster than every 3000 ms, use balanced power
        // accuracy and need at least 5 m of movement. For example, a user standing still gets no
        // further `onLocationChanged` calls.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setSmallestDisplacement(5);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Synchronized on the fragment. It only builds the client and replaces the field; the caller
     * must call `connect`, which later leads to `onConnected`.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }



    //********************************定位动画UI********************************

    private int DJSdown = 3;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment. On message 1 it first queues the next tick 2000 ms ahead and then plays the
     * animation, so the animation repeats every 2 seconds until `DJSIsStop` is set.
     */
    private Handler DJSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!DJSIsStop) {//如果动画未停止，2秒后再播放一次
                        DJSHandler.sendEmptyMessageDelayed(1, 2000);
                        gps_sport_start.startAnimation(myAnimation);//加载动画
                        System.out.println("定位测试 = UI变化");
                    }
                    break;
            }
        }
    };

    /**
     * 更新 UI
     */
    public void updateUi() {
        //检查 天气开关是否打开
        if (mBleDeviceTools.get_is_weather()) {
            lin_sport_weatch.setVisibility(View.VISIBLE);
        } else {
            lin_sport_weatch.setVisibility(View.GONE);
        }

        System.out.println("天气 UI更新1");
        String all_data = mUserSetTools.get_weather_now_data();
        // Returns when no weather data has been cached, leaving whatever the text views already
        // show.
        if (all_data.equals("")) {
            return;
        }
        System.out.println("天气 UI更新2");
        try {
            System.out.println("天气 UI更新3");
            JSONObject jsonObject = new JSONObject(all_data);
            //获取实体
            WeatherBean proNowData = WeatherBean.proNowData(jsonObject);

            //先对比 时间是一样的，才去更新 UI
            if (proNowData != null) if (proNowData.get_c_date() != null && !proNowData.get_c_date().equals("")) {
                // Cached data is shown only when its date equals `MyTime.getTime()`; stale data
                // leaves the previous text in place.
                if (proNowData.get_c_date().equals(MyTime.getTime())) {

                    // Each temperature is set only when non-empty, so partial data keeps earlier
                    // values for the missing fields.
                    if (proNowData.get_c_now_temp() != null && !proNowData.get_c_now_temp().equals(""))
                        weatch_now.setText(proNowData.get_c_now_temp());

                    if (proNowData.get_c_low_temp() != null && !proNowData.get_c_low_temp().equals(""))
                        weatch_low.setText(proNowData.get_c_low_temp());

                    if (proNowData.get_c_high_temp() != null && !proNowData.get_c_high_temp().equals(""))
                        weatch_high.setText(proNowData.get_c_high_temp());
                }}
        } catch (JSONException e) {
            // On malformed JSON the trace is printed and the text views are left unchanged.
            e.printStackTrace();
        }
    }
    //******************************结束 定位动画*************************************


}
