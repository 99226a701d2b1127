/*
 * Shows one GPS sport route on a Google map with its time, pace, steps, calories, distance and
 * date, and can share a snapshot of it. The "IntentIsSport" extra picks the input. When it is
 * non-empty, an existing record arrives with its points packed in a "lng,lat;lng,lat" string. When
 * it is empty, a just-finished session arrives as a LatLng list, its steps and calories are
 * derived from distance, and it is written once through GpsSportDao. Drawing starts from either a
 * one-second delayed handler message or onMapReady, whichever finds the map ready.
 */
package com.melrenia.wearhealth.sport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.GpsSportRecord;
import com.melrenia.wearhealth.db.GpsSportDao;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.ImageUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 轨迹 Activity
 */
public class GoogleLocusActivity extends Activity implements View.OnClickListener, OnMapReadyCallback {

    private Context context;
    private BleDeviceTools mBleDeviceTools;

    private MyActivityManager manager;

    private TextView public_head_title;
    private LinearLayout public_share;

    private ArrayList<LatLng> latLngList;

    /**
     * Gets its width and colour in initpolyline, then every route point, in order, when the
     * handler draws.
     */
    private PolylineOptions polylineOptions;
    private Polyline polyline;

    private String uid;

    private RelativeLayout locus_share_view;
    private TextView locus_date;

    private TextView loucs_time, loucs_peisu;
    private TextView loucs_step, loucs_kal, loucs_distance, loucs_heat;

    GoogleMap mGoogleMap;
    MapFragment mapFragment;

    private int sport_step = 0;
    private int sport_calory = 0;

    private double sportDistance = 0;
    private String sport_distance, sport_speed, sport_time;
    private String IsSport = "";//判断是不是运动了


    /**
     * date is shown in the header and saved with a new record; pointData is the packed point
     * string of an existing record.
     */
    private String date, pointData;

    /**
     * Kept so initData can tell a recreation from a first launch: it restores the date and skips a
     * second database insert.
     */
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        setContentView(R.layout.activity_google_locus);
        context = this;

        mBleDeviceTools = new BleDeviceTools(context);
        
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);

        // Must exist before initpolyline styles it and before the handler adds points.
        polylineOptions = new PolylineOptions();

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The ready callback arrives later on the main thread, so latLngList is already filled by
        // initData when onMapReady checks it.
        mapFragment.getMapAsync(this);

        // Views are looked up first because initData writes into them straight away.
        initView();

        initpolyline();

        initMap();

        initData();
    }

    /**
     * 控件类初始化
     */
    void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);

        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.sport_locus));

        public_share = (LinearLayout) findViewById(R.id.public_share);
        public_share.setOnClickListener(this);
        public_share.setVisibility(View.VISIBLE);



        locus_share_view = (RelativeLayout) this.findViewById(R.id.locus_share_view);

        loucs_time = (TextView) this.findViewById(R.id.loucs_time);
        loucs_peisu = (TextView) this.findViewById(R.id.loucs_peisu);
        loucs_step = (TextView) this.findViewById(R.id.loucs_step);
        loucs_kal = (TextView) this.findViewById(R.id.loucs_kal);
        loucs_distance = (TextView) this.findViewById(R.id.loucs_distance);
        loucs_heat = (TextView) this.findViewById(R.id.loucs_heat);
        locus_date = (TextView) this.findViewById(R.id.locus_date);

    }

    /**
     * 获取数据
     */
    void initData() {

        uid = SharedPreferencesUitls.getStringData(context, "uid", "");

        // A missing extra becomes "", so the equals check below never meets null.
        IsSport = getIntent().hasExtra("IntentIsSport") ? getIntent().getStringExtra("IntentIsSport") : "";
        latLngList = new ArrayList<LatLng>();

        if (!IsSport.equals("")) {
            sport_distance = getIntent().getStringExtra("IntentSportDistance");
            sport_step = Integer.parseInt(getIntent().getStringExtra("IntentSportStep"));
            sport_calory = Integer.parseInt(getIntent().getStringExtra("IntentSportCalory"));
            sport_speed = getIntent().getStringExtra("IntentSportSpeed");
            sport_time = getIntent().getStringExtra("IntentSportTime");

            date = getIntent().getStringExtra("IntentSportDate");
            pointData = getIntent().getStringExtra("IntentSportPointDate");

            System.out.println("空指针1 = date = " + date);
            System.out.println("空指针1 = sport_time = " + sport_time);
            System.out.println("空指针1 = sport_speed = " + sport_speed);
            System.out.println("空指针1 = sport_distance = " + sport_distance);

            // Turns a comma decimal separator into a point so Float.valueOf can parse it, e.g.
            // "3,25" becomes "3.25".
            sport_distance = sport_distance.replace(",", ".");

            loucs_time.setText(String.valueOf(sport_time));
            loucs_peisu.setText(String.valueOf(sport_speed));
            loucs_step.setText(String.valueOf(sport_step));
            loucs_kal.setText(String.valueOf(sport_calory));
            // Unit 1 shows the stored value unchanged. Any other unit divides by 1.61, e.g. 3.22
            // becomes 2.00.
            if(mBleDeviceTools.get_device_unit()==1) {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)));
            }else {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)/1.61f));
            }
            locus_date.setText(date);

            latLngList = new ArrayList<LatLng>();

            if (!TextUtils.isEmpty(pointData)) {
                // Each ";" segment is "longitude,latitude", the order saveSportData writes.
                // point[1] is therefore the latitude. Both values are parsed as float before
                // becoming LatLng doubles.
                String segmentPoint[] = pointData.split(";");
                for (int j = 0; j < segmentPoint.length; j++) {
                    String point[] = segmentPoint[j].split(",");//根据“，”号
                    LatLng pointLatLng = new LatLng(Float.parseFloat(point[1]), Float.parseFloat(point[0]));
                    latLngList.add(pointLatLng);
                }
            }

        } else {
            latLngList = getIntent().getParcelableArrayListExtra("IntentSportlatLngList");
            sport_distance = getIntent().getStringExtra("IntentSportDistance");
            sport_time = getIntent().getStringExtra("IntentSportTime");
            sport_speed = getIntent().getStringExtra("IntentSportSpeed");

            System.out.println("空指针2 = date = " + date);
            System.out.println("空指针2 = sport_distance = " + sport_distance);
            System.out.println("空指针2 = sport_time = " + sport_time);
            System.out.println("空指针2 = sport_speed = " + sport_speed);
            System.out.println("空指针2 = sport_distance = " + sport_distance);

            // This branch's distance is the unscaled value that is divided by 1000 for display and
            // for storage below.
            sportDistance = Float.parseFloat(sport_distance);
            System.out.println("空指针2 = sportDistance = " + sportDistance);

            // Estimates one step per 0.4 of distance, e.g. 2000 gives 5000 steps.
            sport_step = (int) (sportDistance / 0.4f);

            // Fixed factors times steps: 65 × 1.036 × 170 × 0.32 × 5000 × 0.00001 ≈ 183.16,
            // truncated to 183.
            sport_calory = (int) (Float.parseFloat("65") * 1.036 * Float.parseFloat("170") * 0.32 * sport_step * 0.00001);

            DecimalFormat df = new DecimalFormat("######0.00");

            loucs_time.setText(String.valueOf(sport_time));
            loucs_peisu.setText(String.valueOf(sport_speed));
            loucs_step.setText(String.valueOf(sport_step));
            loucs_kal.setText(String.valueOf(sport_calory));
            if(mBleDeviceTools.get_device_unit()==1) {
                // Divides by 1000 for unit 1, e.g. 2000 gives 2.00. Otherwise it also divides by
                // 1.61, giving about 1.24.
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)/1000));
            }else {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)/1000/1.61f));
            }
            // After recreation the date saved in onSaveInstanceState is reused, so the header
            // keeps the timestamp stored with the record. Otherwise it is the current time.
            date = savedState != null && savedState.getString("date") != null ? savedState.getString("date") : MyTime.getAllTime();
            locus_date.setText(date);

            // Inserts only on first creation, so a configuration change does not store the same
            // session again.
            if (savedState == null) {
                saveSportData();
            }

        }

        System.out.println("运动轨迹 = 长度 = " + latLngList.size());
        // The handler reads the first and last points, so it is only scheduled when there is at
        // least one. If the map is still not ready after the delay, onMapReady sends the message
        // again.
        if (!latLngList.isEmpty()) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //重新绑定地图
        if (mapFragment != null) {
            try {
                // Exceptions from forwarding onResume to the fragment are swallowed, so resuming
                // the activity goes on.
                mapFragment.onResume();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initData on recreation.
        outState.putString("date", date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initMap() {


    }

    private void initpolyline() {
        // The width is in pixels; the colour string is parsed into an ARGB int.
        polylineOptions.width(10).color(Color.parseColor("#7C7DF4"));
    }

    /**
     * Draws the route on message 0. It can be triggered by initData's delayed send or by
     * onMapReady.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The map is not ready yet; onMapReady will send the message again.
            if (mGoogleMap == null) {
                System.out.println("运动轨迹 等于空了");
                return;
            }
            for (LatLng l : latLngList) {
                System.out.println("运动轨迹 = X = " + l.latitude + "  Y = " + l.longitude);
                polylineOptions.add(l);
            }

            // The first point gets the start marker and the last gets the end marker. With a
            // single point both markers sit on it.
            LatLng qi = latLngList.get(0);
            LatLng zhong = latLngList.get(latLngList.size() - 1);

            MarkerOptions options = new MarkerOptions();
            options.position(qi);
            options.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.my_sport_start));

            MarkerOptions options2 = new MarkerOptions();
            options2.position(zhong);
            options2.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.my_sport_end));


            if (mGoogleMap != null) {
                mGoogleMap.addMarker(options);
                mGoogleMap.addMarker(options2);
                polyline = mGoogleMap.addPolyline(polylineOptions);
                // Centres on the midpoint of start and end only, not on the bounds of all points.
                // For example, start (10, 20) and end (12, 24) centre at (11, 22) with zoom 16.
                LatLng latLng = new LatLng(((qi.latitude + zhong.latitude) / 2), ((qi.longitude + zhong.longitude) / 2));//获取经纬度
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                System.out.println("运动轨迹 不等于空");

            } else {
                System.out.println("运动轨迹 等于空了");
            }

        }
    };

    /**
     * dip转换px
     */
    public int dip2px(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (scale * dip + 0.5);
    }

    /**
     * Builds a GpsSportRecord from the fields filled in initData and inserts it. It needs uid,
     * sport_distance, date and latLngList set first.
     */
    private void saveSportData() {

        GpsSportRecord mGpsSportRecord = new GpsSportRecord();
        // 用户id
        mGpsSportRecord.setUid(uid);
        // 运动步数
        mGpsSportRecord.setStep_value(sport_step);
        // 运动距离
        mGpsSportRecord.setDistance(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance) / 1000));
        // 运动热量
        mGpsSportRecord.setCalories_value(sport_calory + "");
        mGpsSportRecord.setCalories_value(sport_calory + "");
        mGpsSportRecord.setTime(date);
        mGpsSportRecord.setSport_time(sport_time);
        mGpsSportRecord.setWith_speed(sport_speed);

        // Writes "longitude,latitude" pairs joined by ";" with no trailing separator, e.g. two
        // points give "lng1,lat1;lng2,lat2". This is the format initData parses back.
        StringBuffer sSportData = new StringBuffer();
        for (int i = 0; i < latLngList.size(); i++) {
            if (i < latLngList.size() - 1) {
                sSportData.append(latLngList.get(i).longitude + "," + latLngList.get(i).latitude + ";");
            } else {
                sSportData.append(latLngList.get(i).longitude + "," + latLngList.get(i).latitude);
            }
        }
        mGpsSportRecord.setPoint_data(sSportData.toString());

        System.out.println("保存运动数据-------------" + mGpsSportRecord.toString());

        GpsSportDao gpsSportDao;
        gpsSportDao = new GpsSportDao(context);
        gpsSportDao.insert(mGpsSportRecord);

    }

    @Override
    public void onClick(View view) {
        // Back pops this activity through MyActivityManager. Share asks the map for a snapshot
        // asynchronously and does nothing when the map is not ready.
        switch (view.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.public_share:

                GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        Bitmap bitmap = snapshot;

                        if (AuthorityManagement.verifyStoragePermissions(GoogleLocusActivity.this)) {
                            System.out.println("SD卡权限 已获取");

                            // The stats panel is rendered to a bitmap and placed on the map image
                            // at offset 0,0 by the bottom-left helper, then shared.
                            Bitmap viewBitmap = MyUtils.getViewBitmap(locus_share_view);

                            Bitmap sharebitmap = ImageUtil.createWaterMaskLeftBottom(context, bitmap, viewBitmap, 0, 0);

                            MyUtils.SharePhoto(sharebitmap, GoogleLocusActivity.this);

                        } else {
                            System.out.println("SD卡权限 未获取");
                            // Without storage permission, the dialog offers a way to grant it in
                            // settings.
                            showSettingDialog(getString(R.string.setting_dialog_storage));
                        }
                    }

                };
                if (mGoogleMap != null) {
                    mGoogleMap.snapshot(callback);
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("运动轨迹 onMapReady()");
        // Also drops any pending delayed message before drawing at once, so the route is not drawn
        // twice by the same schedule.
        mGoogleMap = googleMap;
        if (latLngList != null && !latLngList.isEmpty()) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 102 and 103 only log the result. The share has to be retried by hand after a
        // grant. Other codes go to the superclass.
        switch (requestCode) {
            case 102: //SD卡权限申请
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("SD卡权限 回调允许");
                } else {
                    System.out.println("SD卡权限 回调拒绝");
                }
                break;

            case 103: //拍照权限申请
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("拍照权限 回调允许");
                } else {
                    System.out.println("拍照权限 回调拒绝");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The positive button opens this app's system details page, where permissions can be granted.
     * The negative button only dismisses the dialog.
     */
    void showSettingDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //打开本应用的设置详情页
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

}
