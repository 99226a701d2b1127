/*
 * Shows one friend's daily health, activity and sleep summary, and lets the user remove that
 * friend. onCreate reads the friend's ids, name and avatar from the launching Intent, then posts
 * one request to BengXinUtils.BASE_URL. Its success callback hands the JSON to processData, which
 * fills the views from data.day_data. Tapping the heart, blood-pressure or measurement rows opens
 * a history screen for the friend's id. The delete button, after a confirm dialog, posts a second
 * request built from the source and destination ids, and a WaitDialog covers each request until
 * its callback closes it.
 */
package com.melrenia.wearhealth.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.dialog.AlertDialog;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.healthy.blood.BloodHistoryActivity;
import com.melrenia.wearhealth.healthy.heart.HeartHistoryActivity;
import com.melrenia.wearhealth.healthy.mesure.MesureHistoryActivity;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.CircleImageView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every clickable view registered in initView is routed
 * into the single onClick switch below.
 */
public class FriendRankInfoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FriendRankInfoActivity";
    private TextView public_head_title;
    private Context context;
    MyActivityManager activityManager;
    private BitmapUtils bitmapUtils;
    private LinearLayout public_user_head;
    private CircleImageView ci_public_user_head;
    private ProgressBar progress_friendinfo;
    private TextView friend_healthy_heart;
    private TextView friend_healthy_systolic;
    private TextView friend_healthy_diastolic;
    private TextView friend_healthy_presentation;
    private TextView tv_friend_info_meause_heart;
    private TextView tv_friend_info_meause_sbp;
    private TextView tv_friend_info_meause_dbp;
    private TextView tv_friend_info_steps;
    private TextView tv_friend_info_distance;
    private TextView tv_friend_info_calory;
    private TextView tv_friendinfo_sport_date;
    private TextView tv_friendinfo_health_date;
    private TextView tv_friendinfo_sleep_date;

    private TextView tv_friend_sleep_hour;
    private TextView tv_friend_sleep_second;
    private TextView tv_friend_stayup_hour;
    private TextView tv_friend_stayup_second;
    private TextView tv_friend_sleep_hour_unit;
    private TextView tv_friend_sleep_second_unit;
    private TextView tv_friend_stayup_hour_unit;
    private TextView tv_friend_stayup_second_unit;
    private Button bton_friendinfo_delete;

    /**
     * Filled from Intent extras in initData: friend_uid selects whose data is fetched and whose
     * history screens open, while srcUid and desUid are used only by the delete request.
     */
    private String friend_uid;
    private String headUrl;
    private String friendName;
    /**
     * Raw strings copied out of day_data. Each stays null when its key is absent, and processData
     * treats null, empty and "null" text alike as nothing to show.
     */
    private String healthy_heart;
    private String healthy_diastolic;
    private String healthy_systolic;
    private String healthy_presentation;
    private String distance;
    private String calory;
    private String steps;
    private String friend_steps;
    private String stepTarget;
    private String sleepToatalTime;
    private String stayupTime;

    /**
     * Request bodies for the fetch and the delete; each has the shape {c, m, data} with the ids
     * nested inside data.
     */
    private JSONObject dataObject, deleteObject;
    private DecimalFormat df;
    private String uid;
    private String srcUid;
    private String desUid;
    /**
     * Replaced with a new instance before each delete, so the delete callbacks close the dialog
     * shown for that delete rather than the one from onCreate.
     */
    private WaitDialog waitDialog;
    /**
     * Source of the distance unit setting that processData consults before showing the distance.
     */
    private BleDeviceTools mBleDeviceTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_rank_info);
        context = FriendRankInfoActivity.this;
        mBleDeviceTools = new BleDeviceTools(context);
        activityManager = MyActivityManager.getInstance();
        // Registers this screen with the shared MyActivityManager; the delete success path later
        // passes the same instance to popOneActivity.
        activityManager.pushOneActivity(FriendRankInfoActivity.this);
        bitmapUtils = new BitmapUtils(FriendRankInfoActivity.this);
        df = new DecimalFormat("0.0");
        // The dialog is shown before initData starts the fetch, because only the fetch callbacks
        // close it.
        waitDialog = new WaitDialog(context);
        waitDialog.show(getString(R.string.loading0));
        initView();
        initData();
    }

    /**
     * Looks up every view once and wires click handling. It must run before initData, whose first
     * steps write the title and avatar into views found here.
     */
    private void initView() {
        public_user_head = (LinearLayout) findViewById(R.id.public_user_head);
        public_user_head.setVisibility(View.VISIBLE);
        ci_public_user_head = (CircleImageView) findViewById(R.id.ci_public_user_head);
        friend_healthy_heart = (TextView) findViewById(R.id.friend_healthy_heart);
        friend_healthy_systolic = (TextView) findViewById(R.id.friend_healthy_systolic);
        friend_healthy_diastolic = (TextView) findViewById(R.id.friend_healthy_diastolic);
        friend_healthy_presentation = (TextView) findViewById(R.id.friend_healthy_presentation);
        tv_friend_info_meause_heart = (TextView) findViewById(R.id.tv_friend_info_meause_heart);
        tv_friend_info_meause_sbp = (TextView) findViewById(R.id.tv_friend_info_meause_sbp);
        tv_friend_info_meause_dbp = (TextView) findViewById(R.id.tv_friend_info_meause_dbp);
        tv_friend_info_steps = (TextView) findViewById(R.id.tv_friend_info_steps);
        tv_friend_info_calory = (TextView) findViewById(R.id.tv_friend_info_calory);
        tv_friend_info_distance = (TextView) findViewById(R.id.tv_friend_info_distance);
        // Number views share the typeface returned by FontsUtils.modefyCHU; the sleep and stay-up
        // views below get the same one, units included.
        tv_friend_info_steps.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_info_calory.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_info_distance.setTypeface(FontsUtils.modefyCHU(context));

        tv_friend_sleep_hour = (TextView) findViewById(R.id.tv_friend_sleep_hour);
        tv_friend_sleep_hour_unit = (TextView) findViewById(R.id.tv_friend_sleep_hour_unit);
        tv_friend_sleep_second = (TextView) findViewById(R.id.tv_friend_sleep_second);
        tv_friend_sleep_second_unit = (TextView) findViewById(R.id.tv_friend_sleep_second_unit);
        tv_friend_stayup_hour = (TextView) findViewById(R.id.tv_friend_stayup_hour);
        tv_friend_stayup_hour_unit = (TextView) findViewById(R.id.tv_friend_stayup_hour_unit);
        tv_friend_stayup_second = (TextView) findViewById(R.id.tv_friend_stayup_second);
        tv_friend_stayup_second_unit = (TextView) findViewById(R.id.tv_friend_stayup_second_unit);

        tv_friend_sleep_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_sleep_second.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_stayup_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_stayup_second.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_sleep_hour_unit.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_sleep_second_unit.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_stayup_hour_unit.setTypeface(FontsUtils.modefyCHU(context));
        tv_friend_stayup_second_unit.setTypeface(FontsUtils.modefyCHU(context));

        bton_friendinfo_delete = (Button) findViewById(R.id.bton_friendinfo_delete);
        bton_friendinfo_delete.setOnClickListener(this);
        progress_friendinfo = (ProgressBar) findViewById(R.id.progress_friendinfo);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        // The back arrow and the health rows all dispatch to onClick by view id.
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.friend_healthy_heart_rela).setOnClickListener(this);
        findViewById(R.id.friend_healthy_xueya_rela).setOnClickListener(this);
        findViewById(R.id.friend_healthy_baogao_rela).setOnClickListener(this);
        findViewById(R.id.lin_friend_info_meause).setOnClickListener(this);

        tv_friendinfo_sport_date = (TextView) findViewById(R.id.tv_friendinfo_sport_date);
        tv_friendinfo_health_date = (TextView) findViewById(R.id.tv_friendinfo_health_date);
        tv_friendinfo_sleep_date = (TextView) findViewById(R.id.tv_friendinfo_sleep_date);
    }

    private void initData() {
        // The stored login uid defaults to "", so the equals check at the end never runs on a null
        // receiver, even when no uid was ever saved.
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        friend_uid = getIntent().getStringExtra("friend_uid");
        headUrl = getIntent().getStringExtra("friend_head");
        friendName = getIntent().getStringExtra("friend_name");
        srcUid = getIntent().getStringExtra("friend_src_uid");
        desUid = getIntent().getStringExtra("friend_des_uid");
        friend_steps = getIntent().getStringExtra("friend_steps");

        LogUtil.i("传递过来的步数为", friend_steps);
        System.out.println("用户信息 headUrl = " + headUrl);
        public_head_title.setText(friendName);
        // An empty or missing avatar URL falls back to the bundled default image; otherwise Glide
        // loads the URL asynchronously into the circle view.
        if (TextUtils.isEmpty(headUrl)) {
            ci_public_user_head.setImageResource(R.drawable.default_header);
        } else {
            Glide.with(context).load(headUrl).into(ci_public_user_head);
        }
        // The fetch is started here, after the title and avatar are set, so those show while the
        // request is in flight.
        GetFriendDayData(friend_uid);
        // Hides the delete button when the entry is the user's own, e.g. uid "42" and friend_uid
        // "42". A null friend_uid leaves the button visible.
        if (uid.equals(friend_uid)) {
            bton_friendinfo_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Builds {"c": admin_id, "m": mothed, "data": {"c_uid": id}} and posts it. String.valueOf on a
     * null id sends the text "null" rather than omitting the field.
     */
    private void GetFriendDayData(String fri_uid) {
        String admin_id = "ctl000016";
        String mothed = "getUserInfoNew";
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", String.valueOf(fri_uid));
            dataObject = new JSONObject();
            dataObject.put("c", admin_id);
            dataObject.put("m", mothed);
            dataObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("获取好友详情 上传 = " + dataObject.toString());
        // The request is tagged with TAG so that onDestroy can cancel it.
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, dataObject, new VolleyInterface(context,
                VolleyInterface.mListener,
                VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                System.out.println("获取好友详情 下发 =" + result);
                // Only result "1" reaches processData. Any other result leaves the layout's
                // default text in place, and the dialog is closed in every case.
                if ("1".equals(result.optString("result"))) {
                    LogUtil.i(TAG, "好友数据为:" + result.toString());
                    System.out.println("后台返回成功");
                    processData(result);
                }
                waitDialog.close();
            }

            @Override
            public void onMyError(VolleyError error) {
                System.out.println("后台返回失败");
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
            }
        });
    }

    /**
     * Checks result again, where "0" only logs, then reads each day_data key only if it is
     * present. getJSONObject throws when data or day_data is missing. Any exception, including a
     * NumberFormatException from the Float parses, jumps to the single catch, so every view after
     * the failing step keeps its layout text.
     */
    private void processData(JSONObject response) {
        System.out.println("测试数据数据  解析好友 = " + response.toString());
        if ("0".equals(response.optString("result"))) {
            LogUtil.i(TAG, "用户不存在");
        } else {
            //        result: 1, 成功
            if ("1".equals(response.optString("result"))) {
                try {
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_heart_last")) {
                        healthy_heart = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_heart_last");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_diastolic")) {
                        healthy_diastolic = response.optJSONObject("data").optJSONObject("day_data").getString("c_diastolic");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_systolic")) {
                        healthy_systolic = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_systolic");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_ecg_report")) {
                        healthy_presentation = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_ecg_report");
                    }
                    System.out.println("测试数据数据  解析好友 healthy_heart= " + healthy_heart);
                    System.out.println("测试数据数据  解析好友 healthy_diastolic= " + healthy_diastolic);
                    System.out.println("测试数据数据  解析好友 healthy_systolic= " + healthy_systolic);
                    System.out.println("测试数据数据  解析好友 healthy_presentation= " + healthy_presentation);
                    // Heart and pressure values are copied to both the summary row and the
                    // measurement row, but only when the text is not null, empty, "0" or "null",
                    // so a zero reading keeps the placeholder.
                    if (healthy_heart != null && !healthy_heart.equals("") && !healthy_heart.equals("0") && !healthy_heart
                            .equals("null")) {
                        friend_healthy_heart.setText(healthy_heart);
                        tv_friend_info_meause_heart.setText(healthy_heart);
                    }
                    if (healthy_systolic != null && !healthy_systolic.equals("") && !healthy_systolic.equals("0") && !healthy_systolic
                            .equals("null")) {
                        friend_healthy_systolic.setText(healthy_systolic);
                        tv_friend_info_meause_sbp.setText(healthy_systolic);
                    }
                    if (healthy_diastolic != null && !healthy_diastolic.equals("") && !healthy_diastolic.equals("0") && !healthy_diastolic
                            .equals("null")) {
                        friend_healthy_diastolic.setText(healthy_diastolic);
                        tv_friend_info_meause_dbp.setText(healthy_diastolic);
                    }
                    // The report value skips the "0" test used above; MyUtils.getPresentation
                    // turns the raw value into the text shown.
                    if (healthy_presentation != null && !healthy_presentation.equals("") && !healthy_presentation.equals("null")) {
                        String presentation = MyUtils.getPresentation(FriendRankInfoActivity.this,
                                healthy_presentation);
                        friend_healthy_presentation.setText(presentation);
                    }

                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_health_date")) {
                        String dateTime = response.getJSONObject("data").getJSONObject("day_data").getString
                                ("c_health_date");
                        // Date text is shown as received, with no reformatting, only when it
                        // passes the JavaUtil.isNull check.
                        if (!JavaUtil.isNull(dateTime)) {
                            tv_friendinfo_health_date.setText(dateTime);
                        }
                    }

                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_distance")) {
                        distance = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_distance");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_calorie")) {
                        calory = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_calorie");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_step")) {
                        steps = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_step");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_ydmb")) {
                        stepTarget = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_ydmb");
                    }

                    // Percentage of goal, truncated by the int cast: steps "4500" and target
                    // "6000" give 0.75 * 100 = 75. Both values must pass JavaUtil.isNone first,
                    // and a non-numeric value throws and aborts the rest of processData.
                    if (!JavaUtil.isNone(stepTarget) && !JavaUtil.isNone(steps)) {
                        int progress = (int) (Float.parseFloat(steps) / (Float.parseFloat(stepTarget)) * 100);
                        LogUtil.i("你骂了隔壁:", steps + "---" + stepTarget + "---" + progress);
                        progress_friendinfo.setProgress(progress);
                    }
                    // The step count is shown independently of the goal, so steps still appear
                    // when c_ydmb is missing and the bar stays at its default.
                    if (!JavaUtil.isNone(steps)) {
                        tv_friend_info_steps.setText(steps);
                    }
                    // Handles a distance sent with a unit suffix, e.g. "3.2km" becomes "3.2". The
                    // distance read may be null when c_distance is missing; the distance view
                    // then keeps its layout text.
                    if (distance != null && distance.toLowerCase().contains("km")){
                        distance = distance.toLowerCase().split("km")[0];
                    }
                    // When get_device_unit() is not 1, the distance is divided by 1.61 and
                    // formatted through GetFormat with 2, e.g. "3.22" gives 2.0 before formatting.
                    // Float.valueOf throws on text that is still not a number after the km strip.
                    if (mBleDeviceTools.get_device_unit() != 1 && !TextUtils.isEmpty(distance) && !"null".equals(distance)) {
                        float i = Float.valueOf(distance)/ 1.61f;
                        distance = BengXinUtils.GetFormat(2, i);
                    }
                    if (!JavaUtil.isNone(distance)) {
                        tv_friend_info_distance.setText(distance);
                    }
                    if (!JavaUtil.isNone(calory)) {
                        tv_friend_info_calory.setText(calory);
                    }

                    // The sport date is read only after the step, distance and calorie views are
                    // set, so a parse failure above also leaves this date unset.
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_sport_date")) {
                        String dateTime = response.getJSONObject("data").getJSONObject("day_data").getString
                                ("c_sport_date");
                        if (!JavaUtil.isNull(dateTime)) {
                            tv_friendinfo_sport_date.setText(dateTime);
                        }
                    }

                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_sleep_total_time")) {
                        sleepToatalTime = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_sleep_total_time");
                    }
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_stay_up_time")) {
                        stayupTime = response.optJSONObject("data").optJSONObject("day_data").getString
                                ("c_stay_up_time");
                    }
                    System.out.println("测试数据数据  解析好友 sleepToatalTime= " + sleepToatalTime);
                    System.out.println("测试数据数据  解析好友 stayupTime= " + stayupTime);
                    // Minutes split into hours and the minutes left over, e.g. "479" gives 7 and 59.
                    // A missing or "0" value shows the empty form instead.
                    if (!JavaUtil.isNull(sleepToatalTime) && !sleepToatalTime.equals("0")) {
                        // Sleep minutes are divided by 60 into a float here, but the text shown
                        // comes from the MyTime helpers on the raw minute string.
                        float sleepTotalTime = (float) (Float.parseFloat(sleepToatalTime) / 60.0f);
                        String hour = MyTime.getHours(sleepToatalTime);
                        String minute = MyTime.getTotalMinOfMin(sleepToatalTime);
                        tv_friend_sleep_hour.setText(hour);
                        tv_friend_sleep_hour_unit.setText(R.string.hour);
                        tv_friend_sleep_second.setText(minute);
                        tv_friend_sleep_second_unit.setText(R.string.minute);
                    } else {
                        // Shows the empty form for the sleep row only. The stay-up row is judged
                        // separately, so one row can be empty while the other shows values.
                        ShowEmptyData();
                    }
                    // Stay-up time gets the same hour and minute split and the same empty rule as
                    // sleep, using its own views.
                    if (!JavaUtil.isNull(stayupTime) && !stayupTime.equals("0")) {
                        float stayupTimeValue = (float) (Float.parseFloat(stayupTime) / 60.0f);
                        String hour = MyTime.getHours(stayupTime);
                        String minute = MyTime.getTotalMinOfMin(stayupTime);
                        tv_friend_stayup_hour.setText(hour);
                        tv_friend_stayup_hour_unit.setText(R.string.hour);
                        tv_friend_stayup_second.setText(minute);
                        tv_friend_stayup_second_unit.setText(R.string.minute);
                    } else {
                        ShowEmptyData2();
                    }
                    // The sleep date is read last, so any failure in the sleep or stay-up parsing
                    // above leaves it at its layout text.
                    if (response.getJSONObject("data").getJSONObject("day_data").has("c_sleep_date")) {
                        String dateTime = response.getJSONObject("data").getJSONObject("day_data").getString
                                ("c_sleep_date");
                        if (!JavaUtil.isNull(dateTime)) {
                            tv_friendinfo_sleep_date.setText(dateTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts a dash placeholder in the hour view and hides the unit and minute views. Nothing in
     * this class sets them VISIBLE again, so a later successful value would show without its
     * units.
     */
    private void ShowEmptyData() {
        LogUtil.i("好友界面睡眠数据----------------------", "empty");
        tv_friend_sleep_hour.setText("- -");
        tv_friend_sleep_hour_unit.setVisibility(View.GONE);
        tv_friend_sleep_second.setVisibility(View.GONE);
        tv_friend_sleep_second_unit.setVisibility(View.GONE);
    }

    /**
     * The same empty form as ShowEmptyData, applied to the stay-up row's four views.
     */
    private void ShowEmptyData2() {
        LogUtil.i("好友界面睡眠数据----------------------", "empty");
        tv_friend_stayup_hour.setText("- -");
        tv_friend_stayup_hour_unit.setVisibility(View.GONE);
        tv_friend_stayup_second.setVisibility(View.GONE);
        tv_friend_stayup_second_unit.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_healthy_heart_rela://心率
                Intent heart_intent = new Intent(context, HeartHistoryActivity.class);
                heart_intent.putExtra("HealthyUID", friend_uid);
                startActivity(heart_intent);
                break;
            case R.id.friend_healthy_xueya_rela://血压
                Intent xueya_intent = new Intent(context, BloodHistoryActivity.class);
                xueya_intent.putExtra("HealthyUID", friend_uid);
                startActivity(xueya_intent);
                break;
            case R.id.lin_friend_info_meause://所有测量
                Intent report_intent = new Intent(context, MesureHistoryActivity.class);
                report_intent.putExtra("HealthyUID", friend_uid);
                startActivity(report_intent);
                break;
            case R.id.bton_friendinfo_delete:
                // Deletion waits for confirmation. The negative handler is empty, so declining
                // sends nothing, while the positive handler shows a fresh WaitDialog and posts the
                // delete.
                AlertDialog alertDialog = new AlertDialog(context).builder();
                alertDialog.setMsg(R.string.delete_friend_content);
                alertDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog = new WaitDialog(context);
                        waitDialog.show(getString(R.string.loading0));
                        DeleteFriend(srcUid, desUid);
                    }
                }).show();
                break;
            case R.id.public_head_back:
                // Back simply finishes the screen; any request still pending is cancelled in
                // onDestroy.
                FriendRankInfoActivity.this.finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }

    /**
     * Sends {"c": admin_id, "m": mothed, "data": {"c_src_uid", "c_des_uid"}} using the pair of ids
     * from the launching Intent rather than friend_uid. A null id is sent as the text "null".
     */
    private void DeleteFriend(String src_uid, String des_uid) {
        String admin_id = "ctl000003";
        String mothed = "dFBU";
        try {
            JSONObject data = new JSONObject();
            data.put("c_src_uid", String.valueOf(src_uid));
            data.put("c_des_uid", String.valueOf(des_uid));
            deleteObject = new JSONObject();
            deleteObject.put("c", admin_id);
            deleteObject.put("m", mothed);
            deleteObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, deleteObject, new VolleyInterface(context,
                VolleyInterface.mListener,
                VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // The dialog closes before the result is checked, so it closes on success and
                // failure alike. A result other than "1" only logs and shows the user no message.
                waitDialog.close();
                LogUtil.i("删除好友结果为--------------", result.toString());
                if ("1".equals(result.optString("result"))) {
                    LogUtil.i("删除好友结果为--------------", "success");
                    // On success, sets the application-wide BaseApplication.isAddFriend flag to
                    // true, then passes this screen to popOneActivity.
                    BaseApplication.isAddFriend = true;
                    activityManager.popOneActivity(FriendRankInfoActivity.this);
                } else {
                    LogUtil.i("删除好友结果为--------------", "failed");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i("删除好友结果为--------------", "error");
                // A network error shows the same retry toast as the fetch and closes the delete
                // dialog; the screen stays open.
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
            }
        });
    }
}
