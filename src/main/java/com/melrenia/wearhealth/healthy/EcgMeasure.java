/*
 * Runs a 30-second heart-rate measurement against a bound BleService. Start asks the service to
 * open ECG; heart values then arrive by broadcast into NowHeart. A one-second handler tick samples
 * NowHeart, shows estimated blood pressure and collects each sample in HeartData. At zero the
 * samples become a HealthyModle that is range-checked. In calibration mode ("jiaozhun" extra) the
 * heart rate is clamped, saved, sent to the watch and uploaded, and the screen closes once the
 * upload answers; otherwise the result is cached, scored, sent to the watch, shown and posted.
 * onCreate registers the receiver, onResume binds and takes a wake lock, and onDestroy stops the
 * tick, closes ECG, unbinds and unregisters.
 */
package com.melrenia.wearhealth.healthy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.cache.HealthyCache;
import com.melrenia.wearhealth.modle.HealthyModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyECGFilter;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the start/stop button, the back view and the tip
 * view; whether a run is active is read from the start button's label, not from a flag.
 */
public class EcgMeasure extends Activity implements View.OnClickListener {
    private final static String TAG = "EcgMeasure";

    public static final int MSG_PLAY_RBO_SOUND = 18;
    private LinearLayout measure_xueya_lin;
    private TextView heart_par1;
    private TextView heart_par2;
    private Button start_ecg;
    private TextView heart_test;
    /**
     * Latest heart value from the device broadcast, or 0 when the device sent zero or less; reset
     * to 0 at each start and read by every tick.
     */
    private int NowHeart = 0;//测试心率值
    /**
     * These defaults are overwritten in initView with the stored calibration values, which are the
     * baseline inputs for the blood-pressure estimates and the result model.
     */
    private int user_heart = 70;//平均心率
    private int user_par1 = 120;
    private int user_par2 = 70;
    private Handler mHandler;
    private BleService mService;
    /**
     * Holds the return of bindService, so it is true only when a bind request was accepted; it
     * prevents a second bind on each resume and an unbind without a bind.
     */
    private boolean mBound;
    /**
     * A new lock is created and acquired on every resume and released on every pause, so acquires
     * and releases stay paired across repeated resumes.
     */
    PowerManager.WakeLock wl = null;
    /**
     * Set from the "measure_type" extra; picks the calibration or measurement path when a run ends
     * and decides whether upitNowActivity closes the screen.
     */
    boolean is_jiaozhun = false;
    private UserSetTools mUserSetTools;//用戶設置工具
    private TextView measure_count_down_number, public_head_title;
    private ImageView my_hear_img;
    private LinearLayout public_tishi;
    private Animation myAnimation;
    private CardView include_head;
    private JSONObject EcgMeasureObject, UserInfobject;
    private String weightValue, heightValue;//体重,身高
    private String uid;
    /**
     * One entry per tick, cleared at each start; a full run leaves 30 entries.
     */
    private ArrayList<Integer> HeartData;//心率数组
    private int stepValue;
    /**
     * Elapsed-realtime of the last accepted start/stop click; 0 means no click has been accepted
     * yet.
     */
    long t1 = 0;//控制连续点击

    /**
     * mService is only set once the asynchronous bind completes, so it can still be null just
     * after onResume; callers check it before use.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((BleService.ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // SCREEN_BRIGHT keeps the screen at full brightness while held, and ON_AFTER_RELEASE
        // resets the user-activity timer on release so the screen stays on a little longer after
        // leaving.
        wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                TAG);
        wl.acquire();
        // Binds only while no binding is held. The unbind in onDestroy runs whenever a binding is
        // held.
        startBleService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wl != null) {
            wl.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag that a run sets false when it ends, so the service does not keep
        // a stale measuring state after the screen goes away.
        BleService.isEcgMeasure = false;
        // Stopping first removes any queued tick and marks the run stopped; the following call
        // then drops every remaining message, including the no-op 0 message JingBaoStop posts.
        JingBaoStop();
        mHandler.removeCallbacksAndMessages(null);
        JingBaoHandler.removeCallbacksAndMessages(null);
        if (mService != null) {
            mService.closeEcg();
        }
        if (mBound) {
            unbindService(mServiceConnection);//解绑
            mBound = false;
        }
        // Pairs with the registration in initBroadcast, which runs once in onCreate.
        unregisterReceiver(broadcastReceiver);

    }

    private void startBleService() {
        if (!mBound) {
            Intent intent = new Intent(this, BleService.class);
            mBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_measure);
        // Keeps the screen on for the whole activity, on top of the wake lock held between resume
        // and pause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new Handler();
        mUserSetTools = new UserSetTools(this);//數據設置類
        HeartData = new ArrayList<>();
        // Order matters: mUserSetTools must exist before initView reads calibration values, and
        // initView must bind the views before initData and updateUi write into them.
        initView();
        initBroadcast();
        initData();


        // Height and weight are stored as strings; an empty value here makes the end of a
        // measurement skip the health-index calculation.
        weightValue = SharedPreferencesUitls.getStringData(this, "weight", "");
        heightValue = SharedPreferencesUitls.getStringData(this, "height", "");
        stepValue = mUserSetTools.get_user_stpe();//用戶平均步數
    }

    void initData() {
        uid = SharedPreferencesUitls.getStringData(this, "uid", "");
        updateUi();
        try {

            Intent intent = getIntent();
            // If the intent has no extras, the resulting exception is caught below, and the screen
            // keeps is_jiaozhun false and the layout's default visibility.
            if ((intent.getExtras().getString("measure_type") != null)) {
                String measure_type = intent.getExtras().getString("measure_type");
                // Only the exact value "jiaozhun" selects calibration; any other value selects
                // measurement and shows the blood-pressure row.
                if (measure_type.equals("jiaozhun")) {//校准模式
                    is_jiaozhun = true;
                    measure_xueya_lin.setVisibility(View.GONE);
                    public_head_title.setText(getString(R.string.jiaozhun_title));
                } else {//测量模式
                    is_jiaozhun = false;
                    measure_xueya_lin.setVisibility(View.VISIBLE);
                    public_head_title.setText(getString(R.string.measure_title));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateUi() {
        // Shows the last cached result, so the screen opens with the previous measurement until a
        // new run updates the cache.
        heart_test.setText(HealthyCache.HealthyCacheHeart);
        heart_par1.setText(HealthyCache.HealthyCacheSystolic);
        heart_par2.setText(HealthyCache.HealthyCacheDiastolic);
    }

    private void initView() {
        my_hear_img = (ImageView) findViewById(R.id.my_hear_img);
        measure_xueya_lin = (LinearLayout) findViewById(R.id.measure_xueya_lin);
        heart_par1 = (TextView) findViewById(R.id.heart_par1);
        heart_par2 = (TextView) findViewById(R.id.heart_par2);
        start_ecg = (Button) findViewById(R.id.start_ecg);
        start_ecg.setOnClickListener(this);
        findViewById(R.id.start_ecg).setOnClickListener(this);
        heart_test = (TextView) findViewById(R.id.heart_test);
        measure_count_down_number = (TextView) findViewById(R.id.measure_count_down_number);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        user_heart = mUserSetTools.get_calibration_heart();
        user_par1 = mUserSetTools.get_calibration_par1();
        user_par2 = mUserSetTools.get_calibration_par2();
        public_tishi = (LinearLayout) findViewById(R.id.public_tishi);
        public_tishi.setOnClickListener(this);
        myAnimation = AnimationUtils.loadAnimation(this, R.anim.my_a);

        include_head = (CardView) findViewById(R.id.include_head);

        // setElevation exists only from API 21, so older devices keep the layout's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            include_head.setElevation(0);
        }

    }

    //记录点击时间,间隔超过1秒才更新
    void checkContinuousClick() {
        // t1 moves only on the first click or when more than 1000 ms have passed since the last
        // accepted click. Example: clicks at 5000, 5600 and 6100 ms give t1 = 5000, then 5000
        // again (600 ms gap, rejected), then 6100 (1100 ms gap, accepted).
        if (t1 == 0) {
            t1 = SystemClock.elapsedRealtime();
        } else {
            long t2 = SystemClock.elapsedRealtime();
            if (t2 - t1 > 1000) {
                t1 = t2;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.public_tishi:
                HealthypromptDialog();
                break;
            case R.id.start_ecg:
                // The click counts only if checkContinuousClick moved t1; an unchanged, non-zero
                // t1 means the click came within a second of the last accepted one.
                long last_click = t1;
                checkContinuousClick();
                if (last_click != 0 && t1 == last_click) {
                    break;
                }
                // The label doubles as state: the measure_start text means idle, so this branch
                // starts a run and the other branch stops one.
                if (start_ecg.getText().toString().trim().equals(getString(R.string.measure_start))) {
                    // Starting needs a bound service and BleService status 2; otherwise only a
                    // toast is shown and the label stays unchanged.
                    if (mService != null && BleService.getBlueToothStatus() == 2) {
                        JingBaoStart();
                    } else {
                        Toast.makeText(this, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A manual stop halts the countdown and resets it to 30 without building a
                    // result.
                    JingBaoStop();
                    if (mService != null) {
                        mService.closeEcg();
                        BleService.isEcgMeasure = false;
                    } else {
                        System.out.println("心电测试002");
                    }
                }
                break;
        }
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TAG_SEND_HEART_ACTION");
        // Priority only matters for ordered broadcasts, where it lets this receiver run ahead of
        // lower-priority ones.
        intentFilter.setPriority(1000);
        // From API 33 a receiver for non-system broadcasts must declare its export state;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "TAG_SEND_HEART_ACTION"://收到设备心率值
                    int device_heart = intent.getExtras().getInt("ecg_heart");
                    System.out.println("测试心率值 这里接到值了 =  device_heart = " + device_heart);
                    // Values of zero or less are stored as 0, so ticks show 0 and a 0 enters
                    // HeartData until a positive value arrives.
                    if (device_heart <= 0) {
                        NowHeart = 0;
                    } else {
                        NowHeart = device_heart;
                    }
                    break;

            }
        }
    };

    /**
     * The stop label is set first, which flips the button's meaning for the next click. The tick
     * is queued rather than run inline, so when this runs on the main thread the flag below is
     * cleared before the first tick reads it.
     */
    private void JingBaoStart() {
        start_ecg.setText(getString(R.string.measure_stop));
        if (mService != null) {
            mService.openEcg();
        }
        NowHeart = 0;
        HeartData.clear();
        // The first tick is posted immediately, so the first sample is taken at once rather than
        // after a second.
        JingBaoHandler.sendEmptyMessage(1);
        JingBaoIsStop = false;
    }


    private void JingBaoStop() {
        start_ecg.setText(getString(R.string.measure_start));
        // Removing the queued tick and setting JingBaoIsStop together end the loop; count_down
        // goes back to 30 so the next start runs a full period.
        JingBaoHandler.removeMessages(1);
        JingBaoHandler.sendEmptyMessage(0);
        JingBaoIsStop = true;
        count_down = 30;
        measure_count_down_number.setText(String.valueOf(count_down));
    }

    private boolean JingBaoIsStop = false;

    private int count_down = 30;
    /**
     * Tick handler for the 30-second run. Message 1 is a one-second tick that reschedules itself.
     * Message 0 has no branch here; stopping removes any queued tick and sets JingBaoIsStop, so
     * the loop ends without rescheduling.
     */
    private Handler JingBaoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//开始测量
                System.out.println("倒计时log=====");
                if (!JingBaoIsStop) {
                    heart_test.setText(String.valueOf(NowHeart));
                    // Both estimates are derived from the current heart value against the baseline
                    // heart and systolic values loaded in initView.
                    heart_par1.setText(String.valueOf(MyUtils.getGaoYaUser2(NowHeart, user_heart, user_par1)));
                    heart_par2.setText(String.valueOf(MyUtils.getDiYaUser2(NowHeart, user_heart, user_par1)));
                    HeartData.add(NowHeart);//心率数据放进数组
                    // The next tick is queued before the countdown check. When the run ends,
                    // JingBaoStop removes that queued tick.
                    JingBaoHandler.sendEmptyMessageDelayed(1, 1000);
                    // Counting: the tick that sees 30 records a sample and shows 29, and the 30th
                    // tick records a sample and reaches 0, so a run takes 30 samples spread over
                    // about 29 seconds.
                    count_down--;
                    measure_count_down_number.setText(String.valueOf(count_down));
                    if (count_down <= 0) {
                        mService.closeEcg();
                        BleService.isEcgMeasure = false;
                        // JingBaoStop resets count_down to 30 before the result is built, so even
                        // the failure returns below leave the screen ready for a new run.
                        JingBaoStop();
                        //判断数据是否有效
                        HealthyModle c_modle = new HealthyModle();//监测结果
                        // The model is built from all collected samples with the user's id and
                        // baseline values; a null result is reported as a failed run.
                        c_modle = MyUtils.getDataHealthyModle(HeartData, uid, user_heart, user_par1);
                        if (c_modle == null) {
                            if (is_jiaozhun) {
                                showFailDialog(getString(R.string.jioazhun_error));
                            } else {
                                showFailDialog(getString(R.string.measure_error));
                            }
                            return;
                        } else {//判断测试结果值是否有效
                            // Only heart rates from 40 to 280 are accepted; anything else,
                            // including "0", ends the run with the mode's error dialog.
                            if (c_modle.get_c_heart().equals("0") || Integer.valueOf(c_modle.get_c_heart()) > 280 || Integer.valueOf(c_modle.get_c_heart()) < 40) {
                                if (is_jiaozhun) {
                                    showFailDialog(getString(R.string.jioazhun_error));
                                } else {
                                    showFailDialog(getString(R.string.measure_error));
                                }
                                return;
                            }
                        }
                        if (is_jiaozhun) {//如果是校准模式
                            // The measured heart rate inside c_modle is clamped to 50..110.
                            int measured_heart = Integer.valueOf(c_modle.get_c_heart());
                            // Example: a measured 45 is stored as 50, 130 as 110, and 72 as 72.
                            if (measured_heart < 50) {
                                mUserSetTools.set_calibration_heart(50);
                            } else if (measured_heart > 110) {
                                mUserSetTools.set_calibration_heart(110);
                            } else {
                                mUserSetTools.set_calibration_heart(measured_heart);
                            }
                            // Uploads the stored calibration values; both of that request's
                            // callbacks call upitNowActivity, which closes this screen in
                            // calibration mode.
                            uploadUserInfo(uid, mUserSetTools.get_calibration_heart(), mUserSetTools.get_calibration_par1(), mUserSetTools.get_calibration_par2());
                            if (mService != null) {//把校准结果发给手表
                                // The watch receives the stored systolic calibration and the
                                // clamped heart value just saved.
                                mService.result_calibration_heart(mUserSetTools.get_calibration_par1(), mUserSetTools.get_calibration_heart());
                            }
                        } else {//如果是测试模式
                            //先對數據進行緩存
                            HealthyCache.initHealthy(c_modle);

                            if (heightValue != null && !heightValue.equals("") && weightValue != null && !weightValue.equals("")) {
                                // Height, weight, average steps and the cached heart rate produce
                                // the index; only 1 to 100 is kept, so 85 is stored as 85 and 0 or
                                // 105 is stored as 0.
                                int health_value = MyUtils.getHrvHealthNumber(Integer.valueOf(heightValue), Integer.valueOf(weightValue), stepValue, Integer.valueOf(HealthyCache.HealthyCacheHeart));
                                System.out.println("健康值 = " + health_value);
                                if ((health_value <= 0) || (health_value > 100)) {
                                    mUserSetTools.set_health_index(0);
                                } else {
                                    mUserSetTools.set_health_index(health_value);
                                }
                            }
                            if (mService != null) {
                                mService.test_result_heart(c_modle);//给手表设置测试心率值
                            }
                            // The result dialog, the server post and the screen refresh from the
                            // cache all use this same model.
                            HealthyshowDialog(c_modle);
                            updateHealthyData(c_modle);
                            updateUi();
                        }
                    } else {//播放心跳动画
                        // Runs only on non-final ticks, so the heart image pulses once per second
                        // during a run.
                        my_hear_img.startAnimation(myAnimation);
                    }
                }
            }
        }
    };

    private void updateHealthyData(final HealthyModle c_modle) {
        // A zero heart rate is never posted.
        if (c_modle.get_c_heart().equals("0")) {
            return;
        }
        EcgMeasureObject = new JSONObject();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c_uid", c_modle.get_c_uid());
        params.put("c_heart", c_modle.get_c_heart());
        params.put("c_diastolic", c_modle.get_c_diastolic());
        params.put("c_systolic", c_modle.get_c_systolic());
        params.put("c_ecg_report", c_modle.get_c_ecg_report());
        params.put("c_date", MyTime.geTime());
        params.put("c_ecg_raw_data", "");
        params.put("c_ppg_raw_data", "");
        JSONObject jsonObject = new JSONObject(params);
        System.out.println("测试数据数据  = " + jsonObject.toString());
        // ArrayList.toString wraps the single JSON string in brackets, so "data" carries text of
        // the form [ {...} ] rather than a JSON array.
        ArrayList dataJArrray = new ArrayList();
        dataJArrray.add(jsonObject.toString());
        try {
            EcgMeasureObject.put("c", "ctl000016");
            EcgMeasureObject.put("m", "postHealthData");
            EcgMeasureObject.put("data", dataJArrray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("测试数据数据  = " + EcgMeasureObject.toString());

        // These values are read back only for the log lines below; str4 and str5 are never
        // assigned and print as null.
        String str1 = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;

        try {
            str1 = EcgMeasureObject.getString("c");
            str2 = EcgMeasureObject.getString("m");
            str3 = EcgMeasureObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("str1  = " + str1);
        System.out.println("str2  = " + str2);
        System.out.println("str3  = " + str3);
        System.out.println("str4  = " + str4);
        System.out.println("str5  = " + str5);

        // Posts the result; a "result" of "1" then triggers the user-info upload, while any other
        // value or a network error is only logged.
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, "EcgMeasure", EcgMeasureObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                String result_flag = result.optString("result");
                if ("1".equals(result_flag)) {//后台成功返回
                    System.out.println("健康 = 后台返回成功！");
                    // In measurement mode upitNowActivity does nothing, so here this call only
                    // re-sends the stored calibration values.
                    uploadUserInfo(uid, mUserSetTools.get_calibration_heart(), mUserSetTools.get_calibration_par1(), mUserSetTools.get_calibration_par2());
                } else {//后台返回成功，但是提示
                    System.out.println("健康 = 后台返回失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, "error");
                System.out.println("健康 = 后台错误");
            }
        });

    }

    private void uploadUserInfo(String uid2, int calibration_heart, int calibration_par1, int calibration_par2) {
        // The request text is built by concatenation with unquoted keys, which the org.json parser
        // accepts; every value is inserted as a quoted string.
        String u_modify = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid2 + "\",c_calibration_heart:\"" + String.valueOf(calibration_heart) + "\",c_calibration_systolic:\"" + String.valueOf(calibration_par1) + "\",c_calibration_diastolic:\"" + String.valueOf(calibration_par2) + "\"}}";
        try {
            UserInfobject = new JSONObject(u_modify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks call upitNowActivity, so in calibration mode the screen closes whether
        // the server succeeds, refuses or fails.
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, u_modify, UserInfobject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                upitNowActivity();
                String result_flag = result.optString("result");
                if ("1".equals(result_flag)) {//后台成功返回
                } else {//后台返回成功，但是提示
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                upitNowActivity();
            }
        });
    }


    /**
     * Acts only in calibration mode: it records that calibration was done, shows a toast and
     * closes the screen; in measurement mode it does nothing.
     */
    void upitNowActivity() {
        if (is_jiaozhun) {//如果是校准模式,则关闭当前页面
            mUserSetTools.set_is_par(1);
            Toast.makeText(EcgMeasure.this, getString(R.string.jiaozhun_toast), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Shows the measurement tip; the positive button only dismisses, while the negative button
     * also stores false through set_user_ecg_prompt.
     */
    void HealthypromptDialog() {
        String title = getString(R.string.healthy_prompt);
        String user_msg;
        user_msg = title;
        AlertDialog.Builder dialog = new AlertDialog.Builder(EcgMeasure.this);
        dialog.setTitle(getString(R.string.healthy_prompt_title)).setMessage(user_msg).setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(getString(R.string.healthy_prompt_no_appera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mUserSetTools.set_user_ecg_prompt(false);//不再提示
            }
        }).show();
    }

    void HealthyshowDialog(HealthyModle c_modle) {
        // The message reads, for example, the heart label " : 72", a line break, then the
        // blood-pressure label " : 118/76", all taken from the model's string fields.
        String title = getString(R.string.heart) + " : " + c_modle.get_c_heart() + "\n" + getString(R.string.blood_pressure) + " : " + c_modle.get_c_systolic() + "/" + c_modle.get_c_diastolic();
        String user_msg;
        user_msg = title;
        AlertDialog.Builder dialog = new AlertDialog.Builder(EcgMeasure.this);
        dialog.setTitle(getString(R.string.dialog_measurement_result)).setMessage(user_msg).setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * A single-button dialog used for both the calibration and the measurement failure messages.
     */
    void showFailDialog(String msg) {
        String user_msg;
        user_msg = msg;
        AlertDialog.Builder dialog = new AlertDialog.Builder(EcgMeasure.this);
        dialog.setTitle(getString(R.string.dialog_measurement_result)).setMessage(user_msg).setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


}
