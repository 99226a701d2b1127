/*
 * Shows the user's sport history as one list built from GPS-tracked records and device-reported
 * records, both loaded for the uid stored in shared preferences. onCreate registers the screen
 * with MyActivityManager. initView then wires the header, the list click and the buttons, and
 * initData loads, sorts and binds the merged list or shows the empty view. Tapping a row reads its
 * NewSportInfo from the adapter and, by its UI type, opens either GoogleLocusActivity with
 * RecordActivity's extra keys or NewLocusActivity with this class's keys. onSlide keeps at most
 * one swipeable row open at a time.
 */
package com.melrenia.wearhealth.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.adapter.NewSportListAdapter;
import com.melrenia.wearhealth.bean.DeviceSportRecord;
import com.melrenia.wearhealth.bean.GpsSportRecord;
import com.melrenia.wearhealth.bean.NewSportInfo;
import com.melrenia.wearhealth.db.DeviceSportDao;
import com.melrenia.wearhealth.db.GpsSportDao;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.DeleteListView;
import com.melrenia.wearhealth.view.SlideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own slide listener for list rows and as click listener for the header back button
 * and the insert button.
 */
public class NewRecordActivity extends Activity implements SlideView.OnSlideListener, View.OnClickListener {

    private Context mContext;

    private GpsSportDao gpsSportDao;
    private DeviceSportDao deviceSportDao;
    /**
     * Raw records loaded for the uid; the displayed rows come from their merge in initData, not
     * from these lists directly.
     */
    private List<GpsSportRecord> latLngList;
    private List<DeviceSportRecord> sportList;
    private NewSportListAdapter mNewSportListAdapter;

    /**
     * Row last reported as slid open; onSlide shrinks it when a different row starts sliding, so
     * only one row stays open.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private MyActivityManager manager;
    private TextView public_head_title;

    private BleDeviceTools mBleDeviceTools;
    private UserSetTools mUserSetTools;

    /**
     * Merged and sorted rows handed to the adapter; filled only by initData.
     */
    private ArrayList<NewSportInfo> newSportInfoList;
    private LinearLayout lin_heart_record_nodata;

    public static int measure = 0;
    private TextView new_revord_text_count;
    private DeleteListView new_record_list;
    /**
     * Extra keys under which a tapped device-recorded entry (UI type 0, 1 or 2) is passed to
     * NewLocusActivity; every value is a string, empty when the record's field was null or empty.
     */
    public static final String NewIntentSportUiType = "NewIntentSportUiType";
    public static final String NewIntentSportSportType = "NewIntentSportSportType";
    public static final String NewIntentSportStep = "NewIntentSportStep";
    public static final String NewIntentSportKcal = "NewIntentSportKcal";
    public static final String NewIntentSportDiscance = "NewIntentSportDiscance";
    public static final String NewIntentSportDuration = "NewIntentSportDuration";
    public static final String NewIntentSportStartTime = "NewIntentSportStartTime";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);

        mContext = this;
        mBleDeviceTools = new BleDeviceTools(mContext);
        mUserSetTools = new UserSetTools(NewRecordActivity.this);

        // Registered here so the back button's popOneActivity in onClick works on the same manager
        // instance.
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(NewRecordActivity.this);

        // initView must run before initData, which sets visibility, adapter and count on the views
        // that initView looks up.
        initView();

        initData();

    }


    private void initView() {

        new_record_list = (DeleteListView) findViewById(R.id.new_record_list);
        lin_heart_record_nodata = (LinearLayout) findViewById(R.id.lin_heart_record_nodata);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.movement_history));
        findViewById(R.id.button_sport_ins).setOnClickListener(this);

        new_revord_text_count = (TextView) findViewById(R.id.new_revord_text_count);

        // The listener is set even when initData finds no records; in that case the list is hidden
        // and mNewSportListAdapter stays null, so getDevice is not reached.
        new_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("点到了");

                Intent intent = new Intent();


                //进去运动轨迹界面
                NewSportInfo mDevice = mNewSportListAdapter.getDevice(position);

                //UI类型
                String new_sport_ui_type = "";
                // Each field below is copied only when it is non-null and non-empty, so every
                // extra sent is a non-null string, "" when missing.
                if (mDevice.getNew_sport_ui_type() != null && !mDevice.getNew_sport_ui_type().equals("")) {
                    new_sport_ui_type = mDevice.getNew_sport_ui_type();
                }
                //运动类型
                String new_sport_sport_type = "";
                if (mDevice.getNew_sport_sport_type() != null && !mDevice.getNew_sport_sport_type().equals("")) {
                    new_sport_sport_type = mDevice.getNew_sport_sport_type();
                }
                //运动步数
                String new_sport_step = "";
                if (mDevice.getNew_sport_step() != null && !mDevice.getNew_sport_step().equals("")) {
                    new_sport_step = mDevice.getNew_sport_step();
                }


                //运动时长
                String new_sport_sport_duration = "";
                if (mDevice.getNew_sport_sport_duration() != null && !mDevice.getNew_sport_sport_duration().equals("")) {
                    new_sport_sport_duration = mDevice.getNew_sport_sport_duration();
                }
                //记录开始时间
                String new_sport_date = "";
                if (mDevice.getNew_sport_date() != null && !mDevice.getNew_sport_date().equals("")) {
                    new_sport_date = mDevice.getNew_sport_date();
                }

                //卡路里
                String new_sport_calories = "";
                if (mDevice.getNew_sport_calories() != null && !mDevice.getNew_sport_calories().equals("")) {
                    new_sport_calories = mDevice.getNew_sport_calories();
                }

                //运动距离
                String new_sport_distance = "";
                if (mDevice.getNew_sport_distance() != null && !mDevice.getNew_sport_distance().equals("")) {
                    new_sport_distance = mDevice.getNew_sport_distance();
                }


                // UI type "100" marks a GPS-tracked entry: it goes to GoogleLocusActivity with the
                // same extra keys RecordActivity uses, including speed and track point data, and
                // this screen finishes. Types "0", "1" and "2" go to NewLocusActivity and this
                // screen stays on the back stack; any other type, including "", does nothing.
                if (new_sport_ui_type.equals("100")) {

                    //速度
                    String new_sport_speed = "";
                    if (mDevice.getNew_sport_speed() != null && !mDevice.getNew_sport_speed().equals("")) {
                        new_sport_speed = mDevice.getNew_sport_speed();
                    }

                    //距离
                    String new_sport_distance_locus = "";
                    if (mDevice.getNew_sport_distance() != null && !mDevice.getNew_sport_distance().equals("")) {
                        new_sport_distance_locus = mDevice.getNew_sport_distance();
                    }

                    //轨迹点数据
                    String new_sport_point_data = "";
                    if (mDevice.getNew_sport_point_data() != null && !mDevice.getNew_sport_point_data().equals("")) {
                        new_sport_point_data = mDevice.getNew_sport_point_data();
                    }

                    intent.setClass(NewRecordActivity.this, GoogleLocusActivity.class);
                    intent.putExtra(RecordActivity.IntentIsSport, "IsSport");
                    intent.putExtra(RecordActivity.IntentSportTime, new_sport_sport_duration);
                    intent.putExtra(RecordActivity.IntentSportDate, new_sport_date);
                    intent.putExtra(RecordActivity.IntentSportSpeed, new_sport_speed);
                    intent.putExtra(RecordActivity.IntentSportStep, new_sport_step);
                    intent.putExtra(RecordActivity.IntentSportCalory, new_sport_calories);
                    intent.putExtra(RecordActivity.IntentSportDistance, new_sport_distance_locus);
                    intent.putExtra(RecordActivity.IntentSportPointDate, new_sport_point_data);

                    NewRecordActivity.this.startActivity(intent);
                    NewRecordActivity.this.finish();

                } else if (new_sport_ui_type.equals("0") || new_sport_ui_type.equals("1") || new_sport_ui_type.equals("2")) {

                    intent.setClass(NewRecordActivity.this, NewLocusActivity.class);
                    intent.putExtra(NewIntentSportUiType, new_sport_ui_type);
                    intent.putExtra(NewIntentSportSportType, new_sport_sport_type);
                    intent.putExtra(NewIntentSportStep, new_sport_step);
                    intent.putExtra(NewIntentSportKcal, new_sport_calories);
                    intent.putExtra(NewIntentSportDiscance, new_sport_distance);
                    intent.putExtra(NewIntentSportDuration, new_sport_sport_duration);
                    intent.putExtra(NewIntentSportStartTime, new_sport_date);

                    NewRecordActivity.this.startActivity(intent);

                }


            }
        });


    }

    private void initData() {

        // An absent uid reads as "" and is passed to both queries as is.
        String uid = SharedPreferencesUitls.getStringData(this, "uid", "");

        //从数据库读取运动数据
        gpsSportDao = new GpsSportDao(this);
        deviceSportDao = new DeviceSportDao(this);
        latLngList = gpsSportDao.queryAll(uid);
        sportList = deviceSportDao.queryAll(uid);


        // Both record lists are combined into NewSportInfo rows by
        // NewSportListAdapter.NewSportInfo; the count and the sort below use this merged list.
        newSportInfoList = NewSportListAdapter.NewSportInfo(latLngList, sportList);
        System.out.println("运动模式数据 = newSportInfoList = size " + newSportInfoList.size());
        System.out.println("运动模式数据 = newSportInfoList = size " + newSportInfoList.toString());

        // When there are entries, the list is sorted with SortByName, shown, and its size written
        // to the count view; with none, the count view is left unchanged.
        if (newSportInfoList.size() > 0) {

            //让数组从大到小排序
            Collections.sort(newSportInfoList, new SortByName());

            lin_heart_record_nodata.setVisibility(View.GONE);
            new_record_list.setVisibility(View.VISIBLE);

            //显示数据
            mNewSportListAdapter = new NewSportListAdapter(this);
            mNewSportListAdapter.setDevice(newSportInfoList);

            new_record_list.setAdapter(mNewSportListAdapter);

            new_revord_text_count.setText(String.valueOf(newSportInfoList.size()));

        } else {
            //没有数据
            lin_heart_record_nodata.setVisibility(View.VISIBLE);
            new_record_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSlide(View view, int status) {

        // When a different row starts sliding, the previously open row is closed; the same row
        // reporting again is left alone.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        //2：滑开状态
        if (status == 2) {
            // Only the open status (2) is remembered; other statuses keep the previous reference.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back://返回
                manager.popOneActivity(NewRecordActivity.this);
                break;

            case R.id.button_sport_ins://增加数据

                // Inserts a device record for the current uid with fixed values and the current
                // time from MyTime.getAllTime. The shown list is not reloaded, so the record
                // appears only after initData runs again on a new creation of this screen.
                String uid = SharedPreferencesUitls.getStringData(this, "uid", "");
                sportList = deviceSportDao.queryAll(uid);
                DeviceSportRecord device = new DeviceSportRecord();
                device.setUid(uid);
                device.setDevice_date(MyTime.getAllTime());
                device.setDevice_sport_duration("103");
                device.setDevice_step("76234");
                device.setDevice_calories("75");
                device.setDevice_distance("60");
                device.setDevice_hr("80");
                device.setDevice_sport_type("8");
                device.setDevice_ui_type("1");

                deviceSportDao.insert(device);

                break;
            default:
                break;
        }
    }

    boolean isGoogle() {

        if (mUserSetTools.get_map_enable()) {
            mUserSetTools.get_is_google_map();
        } else {
            BengXinUtils.isZh(mContext);
        }
        return true;

    }

    /**
     * Orders rows by their date strings in descending lexicographic order: for rows dated "a" and
     * "b", compare("a" row, "b" row) returns "b".compareTo("a"), a positive value, so "b" sorts
     * first. Every row needs a non-null date, since compareTo is called on it.
     */
    class SortByName implements Comparator {
        public int compare(Object o1, Object o2) {
            //降序
            NewSportInfo s1 = (NewSportInfo) o1;
            NewSportInfo s2 = (NewSportInfo) o2;
            String str1 = s1.getNew_sport_date();
            String str2 = s2.getNew_sport_date();
            //str2在前表示降序
            return str2.compareTo(str1);

        }
    }

}
