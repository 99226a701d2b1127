/*
 * Shows a sport home screen with a live map, a weather panel and buttons to start recording or
 * open history. onCreateView inflates the layout, builds a fresh TextureMapView, registers this
 * fragment as the map's LocationSource, and starts the AMap location client 800 ms later if
 * location permission checks out. The first successful fix feeds the map's location layer and
 * moves the camera. When the fix has a city, it also saves city and coordinates to UserSetTools
 * and asks the host activity for weather; then location stops. onResume restarts a repeating pulse
 * animation on the start button and redraws the weather from cached JSON; onPause stops the pulse.
 */
package com.melrenia.wearhealth.sport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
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
 * 运动GPS
 */

public class GpsSportFragment extends SupportMapFragment implements AMap.OnCameraChangeListener, LocationSource, View.OnClickListener {
    /**
     * Root of the inflated layout; every findViewById in initView goes through it, so initView
     * must run only after inflation.
     */
    private View mRoot;

    /**
     * Map view created in code on each onCreateView; the fragment forwards its resume, pause,
     * save-state and destroy calls to it by hand.
     */
    private TextureMapView mAmapView;
    private LinearLayout mContainerLayout;
    private LinearLayout.LayoutParams mParams;
    private UserSetTools mUserSetTools;
    private BleDeviceTools mBleDeviceTools;

    private TextView weatch_now;
    private TextView weatch_low;
    private TextView weatch_high;
    private TextView weatch_api;
    private TextView weatch_air;

    private TextView public_main_head_title;

    private LinearLayout public_main_sport_history;    //轨迹

    private Animation myAnimation;
    private LinearLayout gps_sport_start;  //开始


    /**
     * Callback that feeds positions into the map's location layer; null until AMap calls activate
     * on this fragment.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;

    private AMap mAMap;
    /**
     * Runs the delayed location start; its pending posts are removed in onDestroy.
     */
    private Handler mHandler = new Handler();
    private AMapLocationClientOption mLocationOption;
    private LinearLayout lin_sport_weatch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRoot = inflater.inflate(R.layout.fragment_gps_sport, container, false);
        mUserSetTools = new UserSetTools(getContext());
        mBleDeviceTools = new BleDeviceTools(getContext());

        initView();

        // Makes the map view fill the map container.
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        //创建展示地图的view
        if (mAmapView != null) {
            mAmapView.onDestroy();
            mAMap = null;
        }
        // Releases any previous location client before initLocation creates a new one, so only one
        // client delivers fixes.
        destroyLocation();
        mAmapView = new TextureMapView(getContext());
        //初始化地图定位信息
        initLocation();

        // Must follow creation of mAmapView, because initMap reads the map object from it.
        initMap();
        mAmapView.getMap().setOnCameraChangeListener(this);

        // No saved state is handed to the map view; zoom and location style come from setUpMap
        // instead.
        mAmapView.onCreate(null);
        mContainerLayout.addView(mAmapView,mParams);


        // Pushes the client's cached last position into the map's location layer right away,
        // before a fresh fix arrives.
        AMapLocation aMapLocation = mlocationClient.getLastKnownLocation();
        mListener.onLocationChanged(aMapLocation);

        // Without the permission, location never starts and the map shows only the cached position
        // pushed above.
        if(AuthorityManagement.verifyLocation(getActivity())){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLocation();
                }
            }, 800);
        }else{
            System.out.println("获取定位权限 未授权");
        }


        return mRoot;
    }

    void initView(){
        public_main_head_title = (TextView) mRoot.findViewById(R.id.public_main_head_title);
        public_main_head_title.setText(getString(R.string.title_sport));

        gps_sport_start  = (LinearLayout) mRoot.findViewById(R.id.gps_sport_start);
        // Loaded once and replayed on the start button by DJSHandler on every pulse.
        myAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.my_anim_waves);
        gps_sport_start.setOnClickListener(this);


        public_main_sport_history = (LinearLayout) mRoot.findViewById(R.id.public_main_sport_history);
        public_main_sport_history.setVisibility(View.VISIBLE);
        public_main_sport_history.setOnClickListener(this);

        mContainerLayout = (LinearLayout) mRoot.findViewById(R.id.map_container);

        weatch_now  = (TextView) mRoot.findViewById(R.id.weatch_now);
        weatch_low  = (TextView) mRoot.findViewById(R.id.weatch_low);
        weatch_high  = (TextView) mRoot.findViewById(R.id.weatch_high);
        weatch_api  = (TextView) mRoot.findViewById(R.id.weatch_api);
        weatch_air  = (TextView) mRoot.findViewById(R.id.weatch_air);

        weatch_lin_api  = (LinearLayout) mRoot.findViewById(R.id.weatch_lin_api);

        lin_sport_weatch  = (LinearLayout) mRoot.findViewById(R.id.lin_sport_weatch);
    }

    /**
     * 初始化地图  （通常只创建一个地图实例）
     */
    private void initMap() {
        // First call binds mAMap to the current view's map and styles it. Otherwise the old map's
        // overlays are cleared before rebinding and restyling.
        if (mAMap == null) {
            mAMap = mAmapView.getMap();
            setUpMap();
        } else {
            mAMap.clear();
            mAMap.setLocationSource(this);// 设置定位监听
            mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            mAMap = mAmapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {

        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);

        // Zoom 17 is the same level the location listener uses when it animates to each fix.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        // Registering as the location source makes AMap call activate, which stores mListener.
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        //设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_img_map_stud));//设置小蓝点的图标
        // Alpha 0 on the stroke and the fill hides the accuracy circle, so only the custom icon
        // marks the position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//设置圆形的边框颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));//设置圆形的填充颜色
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //初始化定位参数
        mLocationOption = getDefaultOption();
        // The same option object is applied again in startLocation before each start.
        mlocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mlocationClient.setLocationListener(locationListener);
    }


    /**
     * Receives fixes from the client. Error code 0 means success. Any other code is only logged,
     * and the client keeps running and tries again after the next interval.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // 获取位置信息
                    System.out.println("定位测试  = 定位成功！");
                    System.out.println("定位测试  城市 = " + amapLocation.getCity());
                    System.out.println("定位测试  location = " + amapLocation.toString());

                    System.out.println("定位测试  经度 = " + amapLocation.getLatitude());
                    System.out.println("定位测试  纬度 = " + amapLocation.getLongitude());

                    // Updates the location dot first, then animates the camera to the fix at zoom
                    // 17 over 500 ms.
                    mListener.onLocationChanged(amapLocation);
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17), 500, null);

                    // Runs only when the fix has a non-empty city. For city "C" at 30.5, 114.3,
                    // save_data becomes "C|30.5,114.3", which is only logged here.
                    if (amapLocation.getCity()!=null && !amapLocation.getCity().equals("")){
                        String city = amapLocation.getCity();
                        String save_data = city+"|"+String.valueOf(amapLocation.getLatitude())+","+String.valueOf(amapLocation.getLongitude());
                        System.out.println("请求天气 高德 城市 = save_data = "+save_data);

                        // Values are stored as strings before the host activity is asked for
                        // weather. The cast means this fragment must sit in HomeActivity, or it
                        // throws ClassCastException.
                        mUserSetTools.set_map_upload_city(city);
                        mUserSetTools.set_map_upload_latitude(String.valueOf(amapLocation.getLatitude()));
                        mUserSetTools.set_map_upload_longitude(String.valueOf(amapLocation.getLongitude()));

                        ((HomeActivity)getActivity()).getNowWeatherInfo("GpsSportFragment");
                    }

                    // The options ask for continuous fixes every 1000 ms. Stopping here turns each
                    // startLocation call into a single successful fix.
                    stopLocation();
                } else {
                    System.out.println("定位测试  = 定位失败！");
                }
            }

        }
    };

    /*定位声明*/
    private void startLocation() {
        // Re-applies the stored options in case the client was reconfigured since initLocation.
        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();
    }

    private void stopLocation() {
        // 停止定位
        mlocationClient.stopLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Builds continuous, battery-saving options with a 1000 ms interval and address lookup on,
        // so a fix can carry a city name.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(1000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // Called on the class rather than on mOption, so it is not part of the returned object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        // Forwards resume to the map, restarts the button pulse, and redraws weather from the
        // cache each time the fragment comes back.
        super.onResume();
        if (mAmapView != null) {
            mAmapView.onResume();
        }
        DJSStart();
        updateUi();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAmapView != null) {
            mAmapView.onPause();
        }
        // Setting the flag makes the next queued pulse message do nothing, which ends the
        // self-rescheduling chain.
        DJSStop();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the map view write its own state into the fragment's bundle.
        super.onSaveInstanceState(outState);
        if (mAmapView != null) {
            mAmapView.onSaveInstanceState(outState);
        }

    }

    /**
     * 销毁定位client和监听
     */
    private void destroyLocation() {
        // The null check makes repeat calls harmless; clearing the field marks that no client is
        // active.
        if (null != mlocationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending 800 ms start. Otherwise it could run after destroyLocation has cleared
        // mlocationClient.
        mHandler.removeCallbacksAndMessages(null);
        destroyLocation();
        if (mAmapView != null) {
            mAmapView.onDestroy();
        }

        // Removes any queued pulse so the handler no longer touches the destroyed view.
        DJSHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // AMap supplies this listener after setLocationSource; the location callbacks write fixes
        // into it.
        mListener = listener;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * Checked on every pulse message; true ends the animation loop at its next tick.
     */
    private boolean DJSIsStop = false; //为true时停止开始按钮的闪烁
    private int DJSdown = 3;
    /**
     * Message 1 re-queues itself every 2000 ms and plays the wave animation on the start button
     * while DJSIsStop is false. Other codes match no case and are ignored.
     */
    private Handler DJSHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(!DJSIsStop){
                        DJSHandler.sendEmptyMessageDelayed(1, 2000);
                        gps_sport_start.startAnimation(myAnimation);
                        System.out.println("定位测试 = UI变化");
                    }
                    break;
            }
        }
    };
    /**
     * Removing pending message 1 first keeps repeated onResume calls from starting a second pulse
     * chain. The queued message runs after DJSIsStop is reset below.
     */
    private void DJSStart() {
        DJSdown = 3;
        DJSHandler.removeMessages(1);
        DJSHandler.sendEmptyMessage(1);

        DJSIsStop = false;
    }
    private void DJSStop() {
        DJSHandler.sendEmptyMessage(0);
        DJSIsStop = true;
    }

    @Override
    public void onClick(View v) {
        // Start goes to recording only when GPS is on, or shows a prompt to enable it. History
        // always opens the record list.
        switch (v.getId()){
            case R.id.gps_sport_start: //开始录制运动

                // Checked on each tap, so a user returning from settings with GPS on can start
                // right away.
                if (MyUtils.isGPSOpen(getContext())) {
                    Intent intent = new Intent(getContext(),GpsSportActivity.class);
                    startActivity(intent);
                }else{
                    showSettingGps();
                }
                break;
            case R.id.public_main_sport_history: //运动历史记录
                Intent intent = new Intent(getContext(),NewRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Yes opens the system location settings screen. No has an empty listener, so the dialog just
     * closes.
     */
    private void showSettingGps() {
        new AlertDialog.Builder(getContext()).
                setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.open_gps))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转GPS设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    private LinearLayout weatch_lin_api;

    /**
     * Shows or hides the weather panel from the device's weather flag, then redraws from the
     * cached weather JSON. An empty cache returns early and leaves the current text.
     */
    public void updateUi(){

        if (mBleDeviceTools.get_is_weather()){
            System.out.println("UI更新 天气 支持");
            lin_sport_weatch.setVisibility(View.VISIBLE);
        }else{
            System.out.println("UI更新 天气 不支持");
            lin_sport_weatch.setVisibility(View.GONE);
        }

            System.out.println("天气 UI更新1");
            String save_data = mUserSetTools.get_weather_now_data();
            if (save_data.equals("")) {
                return;
            } else {
                System.out.println("天气 UI更新2");
                try {
                    System.out.println("天气 UI更新3");
                    JSONObject jsonObject = new JSONObject(save_data);
                    WeatherBean weatherBean = WeatherBean.proNowData(jsonObject);
                    if (weatherBean != null) {
                        if (weatherBean.get_c_date() != null && !weatherBean.get_c_date().equals("")) {
                            // Values apply only when the cached date equals MyTime.getTime(). A
                            // cache from another day leaves the views unchanged.
                            if (weatherBean.get_c_date().equals(MyTime.getTime())){
                                //更新显示天气
                                if (weatherBean.get_c_now_temp()!=null && !weatherBean.get_c_now_temp().equals("")){
                                        weatch_now.setText(weatherBean.get_c_now_temp());
                                }

                                if (weatherBean.get_c_low_temp()!=null && !weatherBean.get_c_low_temp().equals("")){
                                    weatch_low.setText(weatherBean.get_c_low_temp());
                                }

                                if (weatherBean.get_c_high_temp()!=null && !weatherBean.get_c_high_temp().equals("")){
                                    weatch_high.setText(weatherBean.get_c_high_temp());
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed cached JSON is only printed; the weather views keep their earlier
                    // text.
                    e.printStackTrace();
                }
            }

    }

}
