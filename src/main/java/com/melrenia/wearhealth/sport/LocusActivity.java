/*
 * Shows one finished GPS workout as a route on a map with its time, pace, steps, calories,
 * distance and date, and lets the user share a screenshot of it. onCreate forwards the bundle to
 * the MapView, then builds the line style and the map before initData, because initData draws with
 * both. initData takes one of two paths, chosen by whether the "IntentIsSport" extra is non-empty.
 * One path reads a stored record whose values and point string come in as strings. The other reads
 * a just-finished run, whose point list and distance in meters come from the intent; it estimates
 * steps and calories and saves the run as a new record.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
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

public class LocusActivity extends Activity implements View.OnClickListener {
    private TextView public_head_title;
    private MapView loucs_map;
    private AMap mAMap;
    private ArrayList<LatLng> latLngList;
    private PolylineOptions mPolyoptions;
    private Marker mOriginStartMarker;
    private Marker mOriginEndMarker;
    private TextView loucs_time;
    private TextView loucs_peisu;
    private TextView loucs_step;
    private TextView loucs_kal;
    private TextView loucs_distance;
    private TextView loucs_heat;
    private TextView locus_date;
    private Context context;
    private String uid;
    private BleDeviceTools mBleDeviceTools;
    /**
     * Only the live-run path computes steps and calories; the record path parses them from extras.
     */
    private int sport_step = 0;
    private int sport_calory = 0;
    private double sportDistance = 0;
    /**
     * An empty value, including when the extra is absent, selects the live-run path; any other
     * value selects the stored-record path.
     */
    private String IsSport="";

    private LinearLayout public_share;
    private RelativeLayout locus_share_view;
    /**
     * This holds kilometers on the stored-record path and meters on the live-run path, so each
     * path divides differently before display.
     */
    private String sport_distance;
    private String sport_time;
    private String sport_speed;
    private String date;
    /**
     * Holds "lon,lat" pairs joined by ";", the same layout that saveSportData writes.
     */
    private String pointData;
    private MyActivityManager manager;

    /**
     * Kept so initData can tell a recreation, where the bundle is non-null, from a first launch.
     */
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.activity_locus);
        context = LocusActivity.this;
        mBleDeviceTools = new BleDeviceTools(this);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(LocusActivity.this);
        loucs_map = (MapView) findViewById(R.id.loucs_map);
        // The MapView must receive each lifecycle call, starting here with the saved bundle so it
        // can restore its own state.
        loucs_map.onCreate(savedInstanceState);// 此方法必须重写
        // initpolyline and initMap must run before initData, which adds the polyline and moves the
        // camera.
        initView();
        initpolyline();
        initMap();
        initData();
    }

    void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.sport_locus));
        public_share = (LinearLayout) findViewById(R.id.public_share);
        public_share.setOnClickListener(this);
        public_share.setVisibility(View.VISIBLE);
        locus_share_view = (RelativeLayout) findViewById(R.id.locus_share_view);
        loucs_time = (TextView) findViewById(R.id.loucs_time);
        loucs_peisu = (TextView) findViewById(R.id.loucs_peisu);
        loucs_step = (TextView) findViewById(R.id.loucs_step);
        loucs_kal = (TextView) findViewById(R.id.loucs_kal);
        loucs_distance = (TextView) findViewById(R.id.loucs_distance);
        loucs_heat = (TextView) findViewById(R.id.loucs_heat);
        locus_date = (TextView) findViewById(R.id.locus_date);
    }

    void initData() {
        // Falls back to an empty uid when none is stored; the value only ends up in a saved
        // record.
        uid= SharedPreferencesUitls.getStringData(context,"uid","");
        IsSport=getIntent().hasExtra("IntentIsSport")? getIntent().getStringExtra("IntentIsSport"):"";

        latLngList = new ArrayList<LatLng>();
        if(!IsSport.equals("")){
           sport_distance =   getIntent().getStringExtra("IntentSportDistance");//公里
            // Steps and calories arrive as decimal strings and are parsed to int.
            sport_step =  Integer.parseInt(getIntent().getStringExtra("IntentSportStep"));
            sport_calory =   Integer.parseInt(getIntent().getStringExtra("IntentSportCalory"));
            sport_speed = getIntent().getStringExtra("IntentSportSpeed");
            sport_time =   getIntent().getStringExtra("IntentSportTime");
            date =   getIntent().getStringExtra("IntentSportDate");
            pointData =getIntent().getStringExtra("IntentSportPointDate");
            System.out.println("空指针1 = date = " +  date);
            System.out.println("空指针1 = sport_time = " +  sport_time);
            System.out.println("空指针1 = sport_speed = " +  sport_speed);
            System.out.println("空指针1 = sport_distance = " +  sport_distance);
            //将运动距离转换
            sport_distance = sport_distance.replace(",", ".");

            // By this point sport_distance uses "." as its decimal mark, for example "3,25" became
            // "3.25", so Float.valueOf below can parse it.
            loucs_time.setText(String.valueOf(sport_time));
            loucs_peisu.setText(String.valueOf(sport_speed));
            loucs_step.setText(String.valueOf(sport_step));
            loucs_kal.setText(String.valueOf(sport_calory));
            // Unit 1 shows the stored kilometers as they are. Any other unit divides by 1.61 to
            // give miles, for example 8.05 km shows as 5.00.
            if (mBleDeviceTools.get_device_unit() == 1) {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)));
            } else {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance) / 1.61f));
            }
            locus_date.setText(date);

            // Starts a fresh list, replacing the one created before the branch.
            latLngList = new ArrayList<LatLng>();
            if (!TextUtils.isEmpty(pointData)) {
                String[] p = pointData.split(";");
                for (int i = 0; i < p.length; i++) {
                    // Each entry is "lon,lat", but LatLng takes latitude first, so field 1 goes
                    // before field 0. For example "116.40,39.90" becomes LatLng(39.90, 116.40).
                    // Values are parsed as float, so they keep only float precision.
                    LatLng latLng = new LatLng(Float.parseFloat(p[i].split(",")[1]), Float.parseFloat(p[i].split(",")[0]));
                    latLngList.add(latLng);
                }
            }


        }else {
            // On this path the route comes as a parcelable list and the distance is in meters.
            latLngList = getIntent().getParcelableArrayListExtra("IntentSportlatLngList");
            sport_distance = getIntent().getStringExtra("IntentSportDistance");//米
            sport_time = getIntent().getStringExtra("IntentSportTime");
            sport_speed = getIntent().getStringExtra("IntentSportSpeed");
            System.out.println("空指针2 = date = " + date);
            System.out.println("空指针2 = sport_distance = " + sport_distance);
            System.out.println("空指针2 = sport_time = " + sport_time);
            System.out.println("空指针2 = sport_speed = " + sport_speed);
            System.out.println("空指针2 = sport_distance = " + sport_distance);

            sportDistance = Float.parseFloat(sport_distance);
            // Steps use a 0.4 m stride, and calories are 65·1.036·170·0.32·0.00001 ≈ 0.0366 per
            // step, truncated. For example 2000 m gives 5000 steps and 183 calories.
            System.out.println("空指针2 = sportDistance = " + sportDistance);
            // 步数计算，步幅系数定为0.4m
            sport_step = (int) (sportDistance / 0.4f);

            // 卡路里估算：体重65、身高170，乘以步数和系数
            sport_calory = (int) (Float.parseFloat("65") * 1.036 * Float.parseFloat("170") * 0.32 * sport_step * 0.00001);
            DecimalFormat df = new DecimalFormat("######0.00");
            //将运动距离转换
            loucs_time.setText(String.valueOf(sport_time));
            loucs_peisu.setText(String.valueOf(sport_speed));
            loucs_step.setText(String.valueOf(sport_step));
            loucs_kal.setText(String.valueOf(sport_calory));
            // Meters are divided by 1000 for kilometers, and by a further 1.61 for miles. For
            // example 3220 m shows as 3.22, or as 2.00 in miles.
            if (mBleDeviceTools.get_device_unit() == 1) {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance) / 1000));
            } else {
                loucs_distance.setText(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance) / 1000 / 1.61f));
            }
            // A recreated activity reuses the date it saved in onSaveInstanceState, so the shown
            // time stays fixed. A first launch takes the current time from MyTime.
            date = savedState != null && savedState.getString("date") != null ? savedState.getString("date") : MyTime.getMeasureTime();
            locus_date.setText(date);
            // Saving only when there is no saved bundle keeps a rotation or other recreation from
            // inserting the same run again.
            if (savedState == null) {
                saveSportData();
            }
        }
        // With no points the map keeps its initial camera and nothing is drawn.
        if (!latLngList.isEmpty()) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngList.get(0)));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            // The points are added to the shared line options, which then become one polyline on
            // the map.
            mPolyoptions.addAll(latLngList);
            mAMap.addPolyline(mPolyoptions);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : latLngList) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            // The camera finally fits every point, with 50 dp of padding on the left, right and
            // top and 130 dp at the bottom. This replaces the center and zoom set just above.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, dip2px(50), dip2px(50), dip2px(50), dip2px(130)));
            // The start marker goes on the first point and the end marker on the last; with a
            // single point both sit on the same spot.
            mOriginStartMarker = mAMap.addMarker(new MarkerOptions().position(latLngList.get(0))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.my_sport_start)));
            mOriginEndMarker = mAMap.addMarker(new MarkerOptions().position(latLngList.get(latLngList.size()-1))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.my_sport_end)));
        }
    }

    private void initMap() {
        // The null check means the map is fetched and configured only once per instance.
        if (mAMap == null) {
            mAMap = loucs_map.getMap();
            mAMap.getUiSettings().setRotateGesturesEnabled(false);
            // 缩放比例
            mAMap.moveCamera(CameraUpdateFactory.zoomBy(6));
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loucs_map.onResume();// 此方法必须重写
    }
    @Override
    protected void onPause() {
        super.onPause();
        loucs_map.onPause();// 此方法必须重写
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        loucs_map.onSaveInstanceState(outState);// 此方法必须重写
        // The date is stored next to the map state so initData can restore it on recreation.
        outState.putString("date", date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loucs_map.onDestroy();// 此方法必须重写
    }

    private void initpolyline() {
        mPolyoptions = new PolylineOptions();
        // Width is in pixels, and the color is applied to the route drawn in initData.
        mPolyoptions.width(10);
        mPolyoptions.color(Color.parseColor("#7C7DF4"));
    }

    public int dip2px(int dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 50 dp at density
        // 2.75 is 137.5 + 0.5, which gives 138.
        return (int) (dipValue * scale + 0.5d);
    }

    /**
     * Builds one record from the live run's fields and inserts it through GpsSportDao. Distance is
     * stored as kilometers with two decimals, unlike the meters held in sport_distance.
     */
    private void saveSportData() {
        GpsSportRecord gpsSportRecord = new GpsSportRecord();
        gpsSportRecord.setUid(uid);
        gpsSportRecord.setStep_value(sport_step);
        gpsSportRecord.setDistance(BengXinUtils.GetFormat(2, Float.valueOf(sport_distance) / 1000));
        gpsSportRecord.setCalories_value(sport_calory + "");
        gpsSportRecord.setTime(date);
        gpsSportRecord.setSport_time(sport_time);
        gpsSportRecord.setWith_speed(sport_speed);
        StringBuffer stringBuffer = new StringBuffer();
        // Points are written as "lon,lat", with ";" after every point except the last, so there is
        // no trailing separator; the stored-record path splits on exactly this layout.
        for (int i = 0; i < latLngList.size(); i++) {
            if (i < latLngList.size() - 1) {
                stringBuffer.append(latLngList.get(i).longitude + "," + latLngList.get(i).latitude + ";");
            } else {
                stringBuffer.append(latLngList.get(i).longitude + "," + latLngList.get(i).latitude);
            }
        }
        gpsSportRecord.setPoint_data(stringBuffer.toString());
        System.out.println("保存运动数据-------------" + gpsSportRecord.toString());
        new GpsSportDao(context).insert(gpsSportRecord);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(LocusActivity.this);
                break;
            case R.id.public_share:
                // The screenshot arrives asynchronously in a callback, so sharing happens there
                // and not in this method.
                mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        if (null == bitmap) {
                            return;
                        }
                        // With storage permission, the stats panel is rendered to a bitmap and
                        // drawn at the bottom-left, offset 0,0, over the map screenshot, and the
                        // combined image is shared. Without it, a dialog points the user to the
                        // app settings.
                        if (AuthorityManagement.verifyStoragePermissions(LocusActivity.this)) {
                            System.out.println("SD卡权限 已获取");
                            Bitmap localBmp = MyUtils.getViewBitmap(locus_share_view);
                            Bitmap b = ImageUtil.createWaterMaskLeftBottom(context, bitmap, localBmp, 0, 0);
                            MyUtils.SharePhoto(b, LocusActivity.this);
                        } else {
                            System.out.println("SD卡权限 未获取");
                            showSettingDialog(getString(R.string.setting_dialog_storage));
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Request codes 102 (storage) and 103 (camera) are only logged; any other code is passed
        // to the superclass.
        switch (requestCode) {
            case 102:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    System.out.println("SD卡权限 回调允许");
                } else {
                    System.out.println("SD卡权限 回调拒绝");
                }
                break;
            case 103:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    System.out.println("拍照权限 回调允许");
                } else {
                    System.out.println("拍照权限 回调拒绝");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The positive button opens this app's system details page through a "package:" URI, where the
     * user can grant permissions. The negative button only closes the dialog.
     */
    void showSettingDialog(String showStr) {
        new AlertDialog.Builder(LocusActivity.this)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(showStr)
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", LocusActivity.this.getPackageName(), null));
                        LocusActivity.this.startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

}
