/*
 * Lists the GPS-tracked sport records stored for the uid in shared preferences, with
 * swipe-to-delete rows and a tap that opens the record's track in GoogleLocusActivity. onCreate
 * registers the screen with MyActivityManager. initView then finds the header and list, and
 * initData loads records from GpsSportDao and binds a RecordAdapter plus a
 * RecordItemClickListener, or shows the empty view. The adapter and the click listener share one
 * list object, latLngList, so a row deleted through the adapter also drops out of the positions
 * the listener reads. onSlide keeps at most one row slid open.
 */
package com.melrenia.wearhealth.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.GpsSportRecord;
import com.melrenia.wearhealth.bean.MeasureInfo;
import com.melrenia.wearhealth.bean.SportInfo;
import com.melrenia.wearhealth.db.GpsSportDao;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.DeleteListView;
import com.melrenia.wearhealth.view.SlideView;

import java.util.List;

public class RecordActivity extends Activity implements SlideView.OnSlideListener, View.OnClickListener {

    private Context mContext;

    private GpsSportDao gpsSportDao;
    private List<GpsSportRecord> latLngList;
    private DeleteListView list_record;
    private RecordAdapter adapter;
    /**
     * Row last reported as slid open; a different row sliding shrinks it, so at most one row shows
     * its delete area.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private MyActivityManager manager;
    private TextView public_head_title;

    private BleDeviceTools mBleDeviceTools;
    private UserSetTools mUserSetTools;
    private LinearLayout lin_heart_record_nodata;

    public static int measure = 0;

    /**
     * Extra keys for passing a GPS record to GoogleLocusActivity; NewRecordActivity reuses them
     * for its UI type "100" rows. Every value is sent as a string, step included.
     */
    public static final String IntentIsSport = "IntentIsSport";
    public static final String IntentSportTime = "IntentSportTime";
    public static final String IntentSportDate = "IntentSportDate";
    public static final String IntentSportSpeed = "IntentSportSpeed";
    public static final String IntentSportStep = "IntentSportStep";
    public static final String IntentSportCalory = "IntentSportCalory";
    public static final String IntentSportDistance = "IntentSportDistance";
    public static final String IntentSportlatLngList = "IntentSportlatLngList";
    public static final String IntentSportPointDate = "IntentSportPointDate";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        mContext = this;
        mBleDeviceTools = new BleDeviceTools(mContext);
        mUserSetTools = new UserSetTools(RecordActivity.this);

        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(RecordActivity.this);

        initView();

        // initData must follow initView because it sets visibility and the adapter on the views
        // found there.
        initData();

    }


    private void initView() {

        list_record = (DeleteListView) findViewById(R.id.list_record);
        lin_heart_record_nodata = (LinearLayout) findViewById(R.id.lin_heart_record_nodata);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.movement_history));


    }

    private void initData() {

        String uid = SharedPreferencesUitls.getStringData(this, "uid", "");

        //从数据库读取运动数据
        gpsSportDao = new GpsSportDao(this);
        // An absent uid is queried as "". The adapter and item-click listener are attached only
        // when records exist; otherwise the list is hidden without an adapter.
        latLngList = gpsSportDao.queryAll(uid);
        if (latLngList.size() > 0) {
            lin_heart_record_nodata.setVisibility(View.GONE);
            list_record.setVisibility(View.VISIBLE);


            //显示数据
            adapter = new RecordAdapter(latLngList);
            list_record.setAdapter(adapter);
            list_record.setOnItemClickListener(new RecordItemClickListener(false));


        } else {
            //没有数据
            lin_heart_record_nodata.setVisibility(View.VISIBLE);
            list_record.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSlide(View view, int status) {

        // Closes the previously open row when a different one starts to slide; the same row
        // reporting again is not shrunk.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        //2：滑开状态
        if (status == 2) {
            // Only status 2, the open state, replaces the remembered row.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back://返回
                manager.popOneActivity(RecordActivity.this);
                break;

            default:
                break;
        }
    }


    /**
     * Backs the list with either GPS records or measure records, chosen by isMeasure; the
     * single-argument constructor leaves isMeasure false, so getCount and getItem use
     * gpsSportRecordList.
     */
    private class RecordAdapter extends BaseAdapter {

        private List<SportInfo> listSportInfo;
        private List<MeasureInfo> listMeasureInfo;
        private List<GpsSportRecord> gpsSportRecordList;
        private boolean isMeasure;

        public RecordAdapter(List<GpsSportRecord> gpsSportRecordList) {
            this.gpsSportRecordList = gpsSportRecordList;

        }

        public RecordAdapter(List<MeasureInfo> listMeasureInfo, boolean isMeasure) {
            this.listMeasureInfo = listMeasureInfo;
            this.isMeasure = isMeasure;
        }

        @Override
        public int getCount() {
            if (isMeasure) {
                return listMeasureInfo.size();
            } else {
                return gpsSportRecordList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (isMeasure) {
                return listMeasureInfo.get(position);
            } else {
                return gpsSportRecordList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView as a SlideView whose tag is the ViewHolder. A new row inflates the
         * item layout, wraps it in a SlideView, finds its views once and applies the number
         * typeface to the distance and calorie fields.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SlideView slideView = (SlideView) convertView;
            if (slideView == null) {
                View itemView = View.inflate(RecordActivity.this, R.layout.measure_sport_record_item, null);
                slideView = new SlideView(RecordActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder();
                holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
                holder.record_dis_heart = (TextView) slideView.findViewById(R.id.record_dis_heart);
                holder.record_dis_heart_calory = (TextView) slideView.findViewById(R.id.record_dis_heart_calory);
                holder.record_dis_heart_date = (TextView) slideView.findViewById(R.id.record_dis_heart_date);
                holder.record_dis_heart_describe = (TextView) slideView.findViewById(R.id.record_dis_heart_describe);
                holder.record_dis_heart_unit = (TextView) slideView.findViewById(R.id.record_dis_heart_unit);

                holder.record_dis_heart.setTypeface(FontsUtils.modefyNumber(mContext));
                holder.record_dis_heart_calory.setTypeface(FontsUtils.modefyNumber(mContext));

                slideView.setOnSlideListener(RecordActivity.this);
                slideView.setTag(holder);
            } else {
                // A reused row keeps its holder and slide listener, so only the data binding below
                // repeats.
                holder = (ViewHolder) slideView.getTag();
            }


            // Binding the record to this row view and shrinking it closes a recycled row that was
            // left open for another record. It also lets the delete handler animate this exact
            // row.
            GpsSportRecord item = gpsSportRecordList.get(position);
            item.setSlideView(slideView);
            item.getSlideView().shrink();

            // Unit 1 shows the distance as stored, under the sport distance unit. Any other unit
            // divides by 1.61 for miles, e.g. a stored "16.1" becomes 10 before
            // BengXinUtils.GetFormat(2, …). The stored distance must parse as a float, or
            // Float.valueOf throws NumberFormatException.
            if (mBleDeviceTools.get_device_unit() == 1) {
                holder.record_dis_heart_unit.setText(mContext.getString(R.string.sport_distance_unit));
            } else {
                holder.record_dis_heart_unit.setText(mContext.getString(R.string.unit_mi));
            }

            if (mBleDeviceTools.get_device_unit() == 1) {
                holder.record_dis_heart.setText(BengXinUtils.GetFormat(2, Float.valueOf(item.distance)));
            } else {
                holder.record_dis_heart.setText(BengXinUtils.GetFormat(2, Float.valueOf(item.distance) / 1.61f));
            }
            holder.record_dis_heart_calory.setText(item.calories_value);
            holder.record_dis_heart_date.setText(item.time);
            // Every row shows the same burn-calories caption; only distance, calories and date
            // vary per record.
            holder.record_dis_heart_describe.setText(RecordActivity.this.getString(R.string.burn_calories));

            // Delete fades the row out over 500 ms. After the same delay it removes the record
            // from the shared list, deletes the database row keyed by its time string, refreshes
            // the list, and switches to the empty view when the last record is gone.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);//从完全呈现到隐藏
                    animation.setDuration(500);//动画效果的时间
                    item.getSlideView().startAnimation(animation);//开始动画

                    item.getSlideView().shrink();

                    // The handler was created on the activity's thread, so the removal and view
                    // updates run there; the delay lets the fade finish first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gpsSportRecordList.remove(item);
                            gpsSportDao.delete(item.time);
                            adapter.notifyDataSetChanged();
                            if (gpsSportRecordList.isEmpty()) {
                                lin_heart_record_nodata.setVisibility(View.VISIBLE);
                                list_record.setVisibility(View.GONE);
                            }
                        }
                    }, 500);


                }
            });


            return slideView;
        }
    }

    /**
     * 列表每一项的控件
     */
    private static class ViewHolder {
        public TextView record_dis_heart;
        public TextView record_dis_heart_describe;
        public TextView record_dis_heart_calory;
        public TextView record_dis_heart_unit;
        public TextView record_dis_heart_date;
        /**
         * Looked up in the SlideView rather than the inflated item; its click deletes the row.
         */
        public ViewGroup deleteHolder;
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
     * Opens the tapped record's track: reads the GPS fields at the clicked position from
     * latLngList, sends them all as strings (step converted from int), and finishes this screen.
     */
    private class RecordItemClickListener implements AdapterView.OnItemClickListener {

        private Intent intent;
        private String avg_hour;
        private String avg_min;
        private String avg_sec;

        private boolean isMeasureClick;

        public RecordItemClickListener(boolean isMeasureClick) {
            this.isMeasureClick = isMeasureClick;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            String sports_time = latLngList.get(position).sport_time;
            String time = latLngList.get(position).time;
            String speed = latLngList.get(position).with_speed;
            int step = latLngList.get(position).step_value;
            String calory = latLngList.get(position).calories_value;
            String distance = latLngList.get(position).distance;
            String point_data = latLngList.get(position).point_data;

            intent = new Intent();

            intent.setClass(RecordActivity.this, GoogleLocusActivity.class);
            intent.putExtra(RecordActivity.IntentIsSport, "IsSport");
            intent.putExtra(RecordActivity.IntentSportTime, sports_time);
            intent.putExtra(RecordActivity.IntentSportDate, time);
            intent.putExtra(RecordActivity.IntentSportSpeed, speed);
            intent.putExtra(RecordActivity.IntentSportStep, String.valueOf(step));
            intent.putExtra(RecordActivity.IntentSportCalory, calory);
            intent.putExtra(RecordActivity.IntentSportDistance, distance);
            intent.putExtra(RecordActivity.IntentSportPointDate, point_data);

            LogUtil.i("传递的距离：", distance);

            RecordActivity.this.startActivity(intent);
            RecordActivity.this.finish();
        }
    }
}
