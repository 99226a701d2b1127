/*
 * Shows today's activity, sleep, heart-rate and blood-pressure summary, and fills it from two
 * sources. One is the server: initData and the no-connection refresh path post a homepage request,
 * and processData parses the reply and passes it to initExerciseData, initSleepData, initHealth,
 * and then either requestHeartData or initHeartData. The other is the band:
 * HomeGattUpdateReceiver, registered in initView, redraws the same views from MovementModle
 * whenever a sync-update broadcast arrives. Pull-to-refresh with a connected, bound BleService
 * asks it to wake and sync time instead of calling the server. The first successful homepage reply
 * also starts an app-version check, which can end in an update dialog. onResume binds the service
 * and onDestroy unbinds it.
 */
package com.melrenia.wearhealth.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.melrenia.wearhealth.HomeActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.cache.HealthyCache;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.healthy.EcgJiaozhun;
import com.melrenia.wearhealth.healthy.EcgMeasure;
import com.melrenia.wearhealth.healthy.mesure.MesureHistoryActivity;
import com.melrenia.wearhealth.home.exercise.ExerciseRecordActivity;
import com.melrenia.wearhealth.home.heart.NewHeartRecoedActivity;
import com.melrenia.wearhealth.home.heart.PoHeartRecoedActivity;
import com.melrenia.wearhealth.home.sleep.SleepRecordActivity;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.modle.MovementModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.update.UpdateInfoService;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.Constants;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.TargetCircleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method below relies on the views resolved in initView, so initView must run before
 * initData, the click handler or the broadcast receiver touch any of them.
 */
public class MeasureFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Registered in initView and unregistered then nulled in onDestroyView, so each created view
     * has exactly one live registration.
     */
    HomeGattUpdateReceiver mGattUpdateReceiver;
    protected static final String tag = "HomeFragment";
    private Context mContext;
    BarChart barChart;
    private TargetCircleBar circle_bome_target1;
    private TextView tv_home_exercise_step;
    private TextView tv_home_exercise_setp;
    private TextView tv_home_two_exercise_setp;

    private TextView tv_home_exercise_calory;
    private TextView tv_home_exercise_distance;
    private TextView tv_home_exercise_distance_unit;
    private TextView tv_home_exercise_percentage;
    private TextView tv_home_sleep_time_hour;
    private TextView tv_home_sleep_time_min;
    private TextView tv_home_heart;
    private TextView public_main_head_title;

    private TextView tv_healthy_systolic;
    private TextView tv_healthy_diastole;
    private String uid;
    private String username;
    private MyActivityManager activityManager;
    private ProgressDialog progressDialog;
    private TargetCircleBar circle_bome_target2;
    private TargetCircleBar circle_bome_target3;
    private static final String TAG = "HomeFragment";
    /**
     * Comma-separated hourly step values from the homepage reply; initExerciseData uses them as
     * the 24-bar chart series.
     */
    private String steps24;
    private CardView cardview_heart_view;
    /**
     * Debug field that the test button fills with the last BleService.send_data.
     */
    private EditText my_edit_data;
    /**
     * Background strip along which clocrview_thumb is moved by left margin in initHealth.
     */
    private LinearLayout clocrview_lin;
    private ImageView clocrview_thumb;

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_measure, null);
        mContext = this.getActivity();
        // Handler for the 200 ms delayed sync runnables posted by onRefresh and myResume;
        // onDestroy clears its queue.
        mHandler = new Handler();
        mBleDeviceTools = new BleDeviceTools(mContext);
        mUserSetTools = new UserSetTools(mContext);
        // Used by the update dialog to finish all activities when the server marks the update as
        // forced.
        activityManager = MyActivityManager.getInstance();

        swipe_home = (SwipeRefreshLayout) view.findViewById(R.id.swipe_home);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(12, 12, 12, 12);
        // Must come after mContext is set above, because the dialog builder is created with
        // mContext.
        initDeviceDialog();
        swipe_home.setColorSchemeColors(Color.GRAY, Color.GREEN);
        swipe_home.setOnRefreshListener(this);

        barChart = view.findViewById(R.id.exercise_barchart);
        circle_bome_target1 = (TargetCircleBar) view.findViewById(R.id.circle_bome_target1);
        circle_bome_target2 = (TargetCircleBar) view.findViewById(R.id.circle_bome_target2);
        circle_bome_target3 = (TargetCircleBar) view.findViewById(R.id.circle_bome_target3);

        tv_home_exercise_step = (TextView) view.findViewById(R.id.tv_home_exercise_step);
        tv_home_two_exercise_setp = (TextView) view.findViewById(R.id.tv_home_two_exercise_setp);

        tv_home_exercise_calory = (TextView) view.findViewById(R.id.tv_home_exercise_calory);
        tv_home_exercise_distance = (TextView) view.findViewById(R.id.tv_home_exercise_distance);
        tv_home_exercise_percentage = (TextView) view.findViewById(R.id.tv_home_exercise_percentage);
        tv_home_two_exercise_setp.setTypeface(FontsUtils.modefyNormal(context));
        tv_home_exercise_calory.setTypeface(FontsUtils.modefyNormal(context));
        tv_home_exercise_distance.setTypeface(FontsUtils.modefyNormal(context));
        view.setOnClickListener(this);
        view.findViewById(R.id.exercise_barchart).setOnClickListener(this);
        view.findViewById(R.id.exercise_module_layout).setOnClickListener(this);

        tv_home_sleep_time_hour = (TextView) view.findViewById(R.id.tv_home_sleep_time_hour);
        tv_home_exercise_distance_unit = (TextView) view.findViewById(R.id.tv_home_exercise_distance_unit);
        tv_home_sleep_time_min = (TextView) view.findViewById(R.id.tv_home_sleep_time_min);
        tv_healthy_systolic = (TextView) view.findViewById(R.id.tv_healthy_systolic);
        tv_healthy_diastole = (TextView) view.findViewById(R.id.tv_healthy_diastole);
        tv_healthy_systolic.setTypeface(FontsUtils.modefyNormal(context));
        tv_healthy_diastole.setTypeface(FontsUtils.modefyNormal(context));
        tv_home_sleep_time_hour.setTypeface(FontsUtils.modefyNormal(context));
        tv_home_sleep_time_min.setTypeface(FontsUtils.modefyNormal(context));
        view.findViewById(R.id.sleep_module_layout).setOnClickListener(this);
        tv_home_heart = (TextView) view.findViewById(R.id.tv_home_heart);
        tv_home_heart.setTypeface(FontsUtils.modefyNormal(context));
        view.findViewById(R.id.heart_module_layout).setOnClickListener(this);


        // A new receiver is created for each view creation, matching the unregister in
        // onDestroyView.
        mGattUpdateReceiver = new HomeGattUpdateReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mGattUpdateReceiver,
                HomemakeGattUpdateIntentFilter());

        public_main_head_title = (TextView) view.findViewById(R.id.public_main_head_title);
        public_main_head_title.setText(getString(R.string.title_sport));

        cardview_heart_view = view.findViewById(R.id.cardview_heart_view);
        view.findViewById(R.id.test_send_data).setOnClickListener(this);
        my_edit_data = view.findViewById(R.id.my_edit_data);

        view.findViewById(R.id.health_module_layout).setOnClickListener(this);
        view.findViewById(R.id.img_mesure).setOnClickListener(this);
        clocrview_thumb = view.findViewById(R.id.clocrview_thumb);
        clocrview_lin = view.findViewById(R.id.clocrview_lin);
        return view;
    }

    @Override
    public void initData() {
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        username = SharedPreferencesUitls.getStringData(context, "username", "");


        // The dialog is created before the first getHomeData call because both of that request's
        // callbacks close it; later refresh calls rely on this instance still existing.
        waitDialog = new WaitDialog(context);
        waitDialog.show(getString(R.string.loading0));
        getHomeData(uid, MyTime.getTime());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exercise_module_layout:// 步数（睡眠、心率、血压）记录
                Intent intent1 = new Intent(context, ExerciseRecordActivity.class);
                context.startActivity(intent1);
                break;
            case R.id.sleep_module_layout:
                Intent intent2 = new Intent(context, SleepRecordActivity.class);
               context.startActivity(intent2);
                break;
            case R.id.heart_module_layout:
                // A persist-heart flag of 1 opens NewHeartRecoedActivity; any other value opens
                // PoHeartRecoedActivity.
                if (mBleDeviceTools.get_is_support_persist_heart() == 1) {
                    Intent intent3 = new Intent(context, NewHeartRecoedActivity.class);
                    context.startActivity(intent3);
                } else {
                    Intent intent3 = new Intent(context, PoHeartRecoedActivity.class);
                    context.startActivity(intent3);
                }

                break;
            case R.id.health_module_layout:
                Intent intent4 = new Intent(context, MesureHistoryActivity.class);
                intent4.putExtra("HealthyUID", uid);
                startActivity(intent4);
                break;
            case R.id.test_send_data:
                // Copies the last data string held by BleService into the edit box for inspection.
                my_edit_data.setText(BleService.send_data);
               break;
            case R.id.img_mesure:
                // Measuring needs a connected band and a finished offline sync; then get_is_par()
                // == 0 opens EcgJiaozhun first, and any other value opens EcgMeasure directly with
                // measure_type "health".
                if (BleService.getBlueToothStatus() == BluetoothProfile.STATE_CONNECTED) {
                    if (BleService.OffLineOverIsStop) {
                        if (mUserSetTools.get_is_par() == 0) {
                            Intent intent = new Intent(context, EcgJiaozhun.class);
                            startActivity(intent);
                        } else {
                            Intent intentz = new Intent();
                            intentz.setClass(context, EcgMeasure.class);
                            intentz.putExtra("measure_type", "health");
                            startActivity(intentz);
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    /**
     * Request body for the homepage call, rebuilt on every getHomeData call.
     */
    private JSONObject homeObject;

    private void getHomeData(String uid1, String data) {
        // Body is built by string concatenation with unquoted keys, which org.json's lenient
        // parser accepts; uid and date are inserted verbatim inside the quotes.
        String parame = "{c:\"ctl000016\",m:\"getHomepageInfo\",data:{c_uid:\"" + uid1
                + "\",c_date:\"" + data + "\"}}";
        try {
            homeObject = new JSONObject(parame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("主页信息 上传= " + homeObject.toString());
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, homeObject,
                new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        System.out.println("主页信息 下载= " + result.toString());
                        waitDialog.close();
                        closeSwipeRefresh();
                        LogUtil.i(TAG, result.toString());
                        // The wait dialog and spinner are closed before this check, so a reply
                        // whose result is not "1" ends the refresh while leaving every view
                        // unchanged.
                        if ("1".equals(result.optString("result"))) {
                            // While is_one is true, getNetAppVersion runs and requests the weather
                            // itself from both of its callbacks; afterwards the weather is
                            // requested here directly, so each successful reply leads to one
                            // weather request.
                            if (is_one) {
                                getNetAppVersion();
                            } else if (getActivity() != null) {
                                ((HomeActivity) getActivity()).getNowWeatherInfo("MeasureFragment");
                            }
                            processData(result);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, "error");
                        waitDialog.close();
                        closeSwipeRefresh();
                    }
                });
    }

    private String todaySteps;
    private String todayTargetSteps;
    private String todayCalory;
    private String todayDistance;
    private String todaySleepTime;
    /**
     * Holds c_totalscore, which initHeartData splits on commas to find the latest non-zero heart
     * value.
     */
    private String todayHeartList;
    private Display display;
    private Dialog dialog;
    private Button btn_updata_ok;
    private Button btn_update_cancle;
    private TextView tv_updata_msg;
    private TextView tv_update_title;
    private JSONObject requestObject;
    private LinearLayout update_dialog_bg;
    private WaitDialog waitDialog;
    private ArrayList<BarEntry> yValues;
    private String heartStrings;
    /**
     * True from onResume to onPause and false after onDestroy; the DFU branch of the receiver acts
     * only while it is true.
     */
    private boolean isShowDeviceUpdteDialog = true;
    /**
     * These three start at "0" and are overwritten only when the reply contains the matching key,
     * so a reply without a key keeps the value from an earlier reply.
     */
    private String health_heart = "0";
    private String health_sbp = "0";
    private String health_dbp = "0";
    private String hasConnectBracelet;
    /**
     * Set by mServiceConnection once the bind completes and nulled on disconnect; onRefresh and
     * myResume do band work only when it is non-null.
     */
    private BleService service;
    /**
     * Holds the return of bindService, so a failed bind is retried on the next onResume and unbind
     * happens only after a successful bind.
     */
    private boolean mBound;

    private void processData(JSONObject result) {
        try {
            // Each homepage_data key is read with getString, so any missing key throws
            // JSONException and the catch below skips the whole update, including views that were
            // not yet touched.
            todaySteps = result.getJSONObject("data").getJSONObject("homepage_data").getString("c_step");
            System.out.println("接收到的值 = todaySteps = " + todaySteps);
            todayCalory = result.getJSONObject("data").getJSONObject("homepage_data").getString("c_calorie");
            todayDistance = result.getJSONObject("data").getJSONObject("homepage_data").getString("c_distance");
            todaySleepTime = result.getJSONObject("data").getJSONObject("homepage_data").getString("c_sleep_total_time");
            todayHeartList = result.getJSONObject("data").getJSONObject("homepage_data").getString("c_totalscore");
            steps24 = result.getJSONObject("data").getJSONObject("homepage_data").getString("c_step_24hour");
            // The homepage_model keys are checked with has() so that a missing blood-pressure or
            // heart value does not abort the update.
            if (result.getJSONObject("data").getJSONObject("homepage_model").has("c_heart")) {
                health_heart = result.getJSONObject("data").getJSONObject("homepage_model").getString("c_heart");
            }
            if (result.getJSONObject("data").getJSONObject("homepage_model").has("c_systolic")) {
                health_sbp = result.getJSONObject("data").getJSONObject("homepage_model").getString("c_systolic");
            }
            if (result.getJSONObject("data").getJSONObject("homepage_model").has("c_diastolic")) {
                health_dbp = result.getJSONObject("data").getJSONObject("homepage_model").getString("c_diastolic");
            }
            // Persisted under "hasConnectBracelet" and also passed as the status argument of
            // initHeartData.
            hasConnectBracelet = result.getJSONObject("data").getString("c_link_band");
            SharedPreferencesUitls.saveStringData(context, "hasConnectBracelet", hasConnectBracelet);

            // A missing or empty step target is replaced by "8000" and saved, so this read and
            // later reads in the receiver see 8000.
            if (mUserSetTools.get_user_exercise_target() == null || mUserSetTools.get_user_exercise_target().equals("")) {
                mUserSetTools.set_user_exercise_target("8000");
            }
            todayTargetSteps = mUserSetTools.get_user_exercise_target();
            initExerciseData(todaySteps, todayCalory, todayDistance, todayTargetSteps, steps24);
            initSleepData(todaySleepTime);
            initHealth(health_heart, health_sbp, health_dbp);
            // Bands that support continuous heart rate fetch the full-day series with a second
            // request; others use the c_totalscore list from this reply.
            if (mBleDeviceTools.get_is_support_persist_heart() == 1) {
                requestHeartData(uid, MyTime.getTime());
            } else {
                initHeartData(todayHeartList, hasConnectBracelet);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRefresh() {
        // The band path does not call the server; the spinner stays until the sync-update
        // broadcast calls closeSwipeRefresh, or until onPause.
        if (service != null && BleService.getBlueToothStatus() == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("蓝牙数据解析 = 连接了");
            System.out.println("同步时间 A 运动 下拉");
            service.sethuanxing();
            // syncTime runs 200 ms after sethuanxing; if it returns false no sync broadcast is
            // expected, so the spinner is closed at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!service.syncTime()) {
                        closeSwipeRefresh();
                    }
                }
            }, 200);
            if (is_one) {
                getNetAppVersion();
            } else {
                ((HomeActivity) getActivity()).getNowWeatherInfo("MeasureFragment");
            }
        } else {
            System.out.println("蓝牙数据解析 = 没连接");
            // Without a connected, bound service the refresh falls back to the server, and both
            // getHomeData callbacks close the spinner.
            getHomeData(uid, MyTime.getTime());
        }


    }

    private void closeSwipeRefresh() {
        // The guard makes the many callers (request callbacks, receiver, onPause) harmless when no
        // refresh is running.
        if (swipe_home != null && swipe_home.isRefreshing()) {
            swipe_home.setRefreshing(false);
        }
    }

    /**
     * Message codes for handler1: REFRESH reloads home data and UPDATE runs the version
     * comparison.
     */
    public final int REFRESH = 1;
    public final int UPDATE = 2;
    private SwipeRefreshLayout swipe_home;
    private Handler mHandler;
    private String isNeedUpdate;
    private String downloadAddress;
    private String version;
    private JSONObject versionObject;
    private UserSetTools mUserSetTools;
    UpdateInfoService updateInfoService;
    /**
     * True until a version reply with result "1" arrives, so the version check is repeated on
     * homepage replies until one succeeds.
     */
    private boolean is_one = true;
    private BleDeviceTools mBleDeviceTools;
    private String downloadContentEN;
    private String downloadContentZH;
    private JSONObject versionDeviceObject;

    private void getNetAppVersion() {
        try {
            // Fixed request body for the version query, parsed by the same lenient org.json
            // parser.
            versionObject = new JSONObject("{c:\"ctl000001\",m:\"giosv\",data:{model:\"3\"}}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, versionObject,
                new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.i("请求服务器版本结果---------------", result.toString());
                        if ("1".equals(result.optString("result"))) {
                            // Cleared before the weather request so that later homepage replies go
                            // straight to the weather call.
                            is_one = false;
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).getNowWeatherInfo("MeasureFragment");
                            }
                            version = result.optString("and_ver");
                            downloadAddress = result.optString("app_download_link");
                            downloadContentEN = result.optString("update_content_en");
                            downloadContentZH = result.optString("update_content_zh_cn");
                            isNeedUpdate = result.optString("force_update");
                            // The last cancel time stored by the dialog's cancel button is passed
                            // here, so the prompt is shown again only after
                            // MyTime.checkUploadAppLongTime accepts the elapsed time.
                            if (MyTime.checkUploadAppLongTime(mUserSetTools.get_update_app_request_time())) {
                                //达到指定时间 满足更新条件
                                System.out.println("请求APP新版本 大于规定时间 满足 ");
                                ForceUpdate();
                            } else {
                                System.out.println("请求APP新版本 小于规定时间 不满足");
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // The weather is still requested on error so the home screen does not lose
                        // it when the version call fails.
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).getNowWeatherInfo("MeasureFragment");
                        }
                    }
                });
    }

    // 强制升级
    private void ForceUpdate() {
        // UpdateInfoService is built on a worker thread; the UPDATE message hands control back to
        // handler1, whose looper thread then shows the dialog.
        new Thread() {
            public void run() {
                try {
                    updateInfoService = new UpdateInfoService(context);
                    handler1.sendEmptyMessage(UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created by the no-argument Handler constructor during fragment construction, so its messages
     * run on that thread's looper.
     */
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    getHomeData(uid, MyTime.getTime());
                    break;
                case UPDATE:
                    // The dialog appears only when UpdateInfoService reports the server version as
                    // newer and storage permission is already granted; otherwise nothing is shown
                    // and no retry is scheduled here.
                    if (updateInfoService.isNeedUpdate(version)) {
                        if (AuthorityManagement.verifyStoragePermissions(getActivity())) {
                            showUpdateDialog();
                            System.out.println("SD卡权限 已获取");
                        } else {
                            System.out.println("SD卡权限 未获取");
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Keeps the BleService instance from the binder; after a disconnect the null value makes
     * onRefresh and myResume skip band work.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            service = ((BleService.ServiceBinder) rawBinder).getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            service = null;
            LogUtil.i("主页 手环连接情况", "手环连接失败");
        }
    };

    private void startBleService() {
        // Repeated onResume calls do not bind again while a binding is held.
        if (!mBound) {
            Intent intent = new Intent(context, BleService.class);
            mBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

            LogUtil.i("开启首页蓝牙服务", "开启成功");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBleService();
        // HomeActivity.isHomeSyncTime suppresses exactly one resume wake-up: the flag is cleared
        // instead of calling myResume.
        isShowDeviceUpdteDialog = true;
        if (!HomeActivity.isHomeSyncTime) {
            myResume();
        } else {
            HomeActivity.isHomeSyncTime = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused fragments ignore DFU broadcasts, and a spinner left running by a band refresh is
        // stopped.
        isShowDeviceUpdteDialog = false;
        closeSwipeRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check plus the nulling below keep a second onDestroyView from unregistering the
        // receiver again.
        if (mGattUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattUpdateReceiver);
            mGattUpdateReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowDeviceUpdteDialog = false;

        if (mHandler != null) {
            // Drops pending delayed syncTime runnables so they cannot run after the fragment is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Unbinds only while a binding is held.
        if (mBound) {
            context.unbindService(mServiceConnection);
            mBound = false;

            LogUtil.i("销毁首页蓝牙服务", "销毁成功");
        }
    }

    /**
     * Performs the same wake-then-sync sequence as onRefresh but ignores the syncTime result,
     * because no spinner has to be closed.
     */
    public void myResume() {
        if (service != null && BleService.getBlueToothStatus() == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("同步时间 A = 运动 唤醒");
            service.sethuanxing();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    service.syncTime();
                }
            }, 200);

            ((HomeActivity) getActivity()).getNowWeatherInfo("MeasureFragment");
        }
    }


    // 外部升级弹出提示框
    private void showUpdateDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_dialog, null);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        update_dialog_bg = (LinearLayout) view.findViewById(R.id.update_dialog_bg);
        tv_update_title = (TextView) view.findViewById(R.id.tv_update_title);
        tv_updata_msg = (TextView) view.findViewById(R.id.tv_updata_msg);
        btn_update_cancle = (Button) view.findViewById(R.id.btn_update_cancle);
        btn_updata_ok = (Button) view.findViewById(R.id.btn_updata_ok);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog body is 85% of the display width, for example 918 px on a 1080 px wide
        // display.
        update_dialog_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        tv_update_title.setText(getString(R.string.version_title) + version); //提示标题
        // BengXinUtils.isZh picks the Chinese update text; every other locale gets the English
        // text.
        if (BengXinUtils.isZh(context)) {
            tv_updata_msg.setText(downloadContentZH); //提示信息
        } else {
            tv_updata_msg.setText(downloadContentEN); //提示信息
        }

        btn_update_cancle.setText(R.string.dialog_no);
        btn_updata_ok.setText(R.string.dialog_yes);
        // Both buttons share one listener class that switches on the clicked view id.
        btn_update_cancle.setOnClickListener(new UpdataDialogListener());
        btn_updata_ok.setOnClickListener(new UpdataDialogListener());
        dialog.show();
        // 点击返回键时将对话框close
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on a forced update ("1") finishes every activity; otherwise it only
                // dismisses; returning false lets the key continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ("1".equals(isNeedUpdate)) {
                        activityManager.finishAllActivity();
                    } else {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 监听--升级提示框事件
     *
     */
    class UpdataDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each branch decides by isNeedUpdate, the force_update value from the version reply,
            // not by the method of the same name.
            switch (v.getId()) {
                case R.id.btn_updata_ok:
                    dialog.dismiss(); //升级APP
                    // Below API level 29 the link is opened only when external storage is mounted;
                    // from 29 onward it is opened directly; both paths use an ACTION_VIEW intent
                    // on downloadAddress.
                    if (Build.VERSION.SDK_INT < 29) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            downFile(downloadAddress);
                        } else {
                            Toast.makeText(context, R.string.sd_card, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Uri uri = Uri.parse(downloadAddress);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                    break;
                case R.id.btn_update_cancle:
                    // Stores the cancel time that getNetAppVersion later passes to
                    // checkUploadAppLongTime, which throttles the next prompt; a forced update
                    // still closes the app.
                    mUserSetTools.set_update_app_request_time(MyTime.getMyLongTime());
                    if ("1".equals(isNeedUpdate)) {
                        activityManager.finishAllActivity();
                    } else {
                        dialog.dismiss();
                    }

                    break;
                default:
                    activityManager.finishAllActivity();
                    break;
            }
        }
    }

    // 通过浏览器下载APP
    void downFile(String url) {
        // Hands the download link to whichever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Builds labels "1" to size and one bar per comma field of heartStrings, using the entry
     * constructor that takes (value, x index); the series must have at least size numeric fields,
     * or the split index or parseFloat throws. For example "0,120,35,..." gives bars 0, 120 and 35
     * at labels 1, 2 and 3.
     */
    private BarData getBarData(int size) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            xValues.add((i + 1) + "");
        }
        yValues = new ArrayList<BarEntry>();
        for (int i = 0; i < size; i++) {
            // heartStrings is the field set just before the call in initExerciseData, not a
            // parameter, so it must be assigned first.
            float y = Float.parseFloat(heartStrings.split(",")[i]);
            yValues.add(new BarEntry(y, i));
        }
        //y轴数据集

        BarDataSet barDataSet = new BarDataSet(yValues, "");
        // Bars fill half of each slot; white bars with values and highlight disabled.
        barDataSet.setBarSpacePercent(50f);// 设置柱间隔
        barDataSet.setColor(Color.parseColor("#FFFFFF"));//柱子颜色
        barDataSet.setDrawValues(false);//设置不显示数据
        barDataSet.setHighlightEnabled(false);//不显示高亮显示数据
        barDataSet.setValueTextColor(Color.parseColor("#ffffff"));   //文字颜色
        ArrayList<BarDataSet> mBarDataSets = new ArrayList<BarDataSet>();
        mBarDataSets.add(barDataSet); // add the datasets
        // create a data object with the datasets

        BarData barData = new BarData(xValues, mBarDataSets);

        return barData;
    }

    /**
     * Strips the chart down to bars only (no axes, grid lines, legend or description), allows
     * touch and drag but no zoom, and replays a 2500 ms vertical animation on every call.
     */
    private void showBarChart(BarChart barChart, BarData barData) {

        //是否在折线图上添加边框
        barChart.setDrawBorders(false);

        //数据描述
        barChart.setDescription("");
        barChart.setNoDataTextDescription("");
        barChart.setDrawGridBackground(true);
        barChart.setGridBackgroundColor(Color.TRANSPARENT);
        //触摸
        barChart.setTouchEnabled(true);
        // 拖拽
        barChart.setDragEnabled(true);
        // 缩放
        barChart.setScaleEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setBackgroundColor(Color.TRANSPARENT);
        barChart.setDrawBarShadow(false);
        // A factor of 1 on both axes leaves the current scale unchanged.
        barChart.zoom(1f, 1f, 1f, 1f);


        //设置数据
        barChart.setData(barData);


        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);  //设置x轴数据不显示
        xAxis.setAxisLineColor(Color.TRANSPARENT);//轴线的颜色
        xAxis.setAxisLineWidth(1f);

        Legend mlegend = barChart.getLegend();
        mlegend.setForm(Legend.LegendForm.SQUARE);
        mlegend.setFormSize(6f);
        mlegend.setTextColor(Color.BLACK); //指标文字的颜色
        mlegend.setEnabled(false);  //设置指标不显示

        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getXAxis().setDrawGridLines(false); //去掉表格的标线
        barChart.getAxisLeft().setEnabled(false); //去掉左右坐标
        barChart.getAxisRight().setEnabled(false);
        barChart.animateY(2500);

    }


    private String sleepTarget;

    /**
     * The last parameter carries the hourly step series, not heart data; if steps, calories,
     * distance or the series is null or empty, the method returns and every exercise view keeps
     * its previous value.
     */
    public void initExerciseData(String todaySteps, String todayCalory, String todayDistance, String todayTargetSteps1,
                                 String heartStrings) {
        if (todaySteps == null || todaySteps.equals("") || todayCalory == null || todayCalory.equals("")
                || todayDistance == null || todayDistance.equals("") || heartStrings == null || heartStrings.equals("")) {
            return;
        }
        // A comma decimal separator is turned into a dot so Float.valueOf can parse it.
        String my_todayDistance = todayDistance.replace(",", ".");
        String my_todayDistance1;
        // Unit 1 shows the value as received with the sport_distance_unit label; any other unit
        // divides by 1.61 and shows unit_mi, so 3.22 becomes (3.22 + 0.005) / 1.61 ≈ 2.003 before
        // formatting to two decimals.
        if (mBleDeviceTools.get_device_unit() == 1) {
            tv_home_exercise_distance_unit.setText(mContext.getString(R.string.sport_distance_unit));
            my_todayDistance1 = BengXinUtils.GetFormat(2, Float.valueOf(my_todayDistance) + 0.005f);
        } else {
            tv_home_exercise_distance_unit.setText(mContext.getString(R.string.unit_mi));
            my_todayDistance1 = BengXinUtils.GetFormat(2, (Float.valueOf(my_todayDistance) + 0.005f) / 1.61f);
        }

        // GetFormat output is normalised back to a dot separator for display.
        String  todayQuarter = my_todayDistance1.replace(",", ".");

        LogUtil.i("传递的值为：", heartStrings);

        // The chart is redrawn for any non-empty series, so an all-zero day replaces the previous
        // chart.
        if (!JavaUtil.isNone(heartStrings)) {
            this.heartStrings = heartStrings;
            BarData barData = getBarData(24);
            showBarChart(barChart, barData);
        }

        String todayTargetSteps = "";
        LogUtil.i("传递的值为：", todaySteps);

        // The target is clamped: empty gives TargetStepDefult, below TargetStepMin gives the
        // minimum, above TargetStepMax gives the maximum, and otherwise it is rounded down to a
        // whole thousand, so 8750 becomes 8000.
        if (TextUtils.isEmpty(todayTargetSteps1)) {
            todayTargetSteps = String.valueOf(Constants.TargetStepDefult);
        } else if (Integer.parseInt(todayTargetSteps1) < Constants.TargetStepMin) {
            todayTargetSteps = String.valueOf(Constants.TargetStepMin);
        } else if (Integer.parseInt(todayTargetSteps1) > Constants.TargetStepMax) {
            todayTargetSteps = String.valueOf(Constants.TargetStepMax);
        } else {
            todayTargetSteps = "" + (Integer.parseInt(todayTargetSteps1) / 1000) * 1000;
        }

        // All three rings get the same target and today's steps; only their colours differ.
        circle_bome_target1.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        circle_bome_target1.setColorWheelPaint(R.color.my_color_view_color3);
        circle_bome_target1.setMaxstepnumber(Integer.parseInt(todayTargetSteps));
        circle_bome_target1.update(Integer.parseInt(todaySteps), 1000);

        circle_bome_target2.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        circle_bome_target2.setColorWheelPaint(R.color.my_color_view_color2);
        circle_bome_target2.setMaxstepnumber(Integer.parseInt(todayTargetSteps));
        circle_bome_target2.update(Integer.parseInt(todaySteps), 1000);

        circle_bome_target3.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        circle_bome_target3.setColorWheelPaint(R.color.my_color_view_color1);
        circle_bome_target3.setMaxstepnumber(Integer.parseInt(todayTargetSteps));
        circle_bome_target3.update(Integer.parseInt(todaySteps), 1000);

        // The saved step count is 0 for "0" and the parsed value otherwise; an empty value cannot
        // reach here because of the early return.
        if (todaySteps == null || todaySteps.equals("") || todaySteps.equals("0")) {
            mUserSetTools.set_user_stpe(0);
        } else {
            mUserSetTools.set_user_stpe(Integer.valueOf(todaySteps));
        }

        tv_home_exercise_step.setText(todaySteps);
        tv_home_two_exercise_setp.setText(todaySteps);
        tv_home_exercise_calory.setText(todayCalory);
        tv_home_exercise_distance.setText(todayQuarter);
        // Integer division truncates and nothing caps the result, so 4500 of 8000 shows 56 and
        // 12000 of 8000 shows 150.
        int percentage = Integer.parseInt(todaySteps) * 100 / Integer.parseInt(todayTargetSteps);
        tv_home_exercise_percentage.setText(String.valueOf(percentage));
    }

    /**
     * A null value or anything JavaUtil.isNone reports is shown through the same MyTime helpers
     * applied to "0".
     */
    public void initSleepData(String sleepTime) {
        if (sleepTime == null || JavaUtil.isNone(sleepTime)) {
            tv_home_sleep_time_hour.setText(MyTime.getTotalMinOfHour("0"));
            tv_home_sleep_time_min.setText(MyTime.getTotalMinOfMin("0"));
        } else {
            tv_home_sleep_time_hour.setText(MyTime.getTotalMinOfHour(sleepTime));
            tv_home_sleep_time_min.setText(MyTime.getTotalMinOfMin(sleepTime));
        }
    }

    /**
     * The cleaned values are also written to HealthyCache, which the receiver passes back in
     * later, so a sync redraw shows the last server values; missing values become "0".
     */
    public void initHealth(String health_heart, String health_sbp, String health_dbp) {
        // The heart value is only cached here; this card displays systolic and diastolic.
        HealthyCache.HealthyCacheHeart = health_heart == null || JavaUtil.isNone(health_heart) ? "0" : health_heart;
        if (health_sbp == null || JavaUtil.isNone(health_sbp)) {
            tv_healthy_systolic.setText("0");
            health_sbp = "0";
        } else {
            tv_healthy_systolic.setText(health_sbp);
        }
        HealthyCache.HealthyCacheSystolic = health_sbp;
        if (health_dbp == null || JavaUtil.isNone(health_dbp)) {
            tv_healthy_diastole.setText("0");
            health_dbp = "0";
        } else {
            tv_healthy_diastole.setText(health_dbp);
        }
        HealthyCache.HealthyCacheDiastolic = health_dbp;

        // The thumb is moved only when a systolic value exists and the stored health index is
        // positive; bands are 0–70, 70–90 and 90–100.
        int health_index = mUserSetTools.get_health_index();
        if (!health_sbp.equals("0") && health_index > 0) {
            int hml = 70;
            int bmh = 90;
            MyUtils.setMargins(clocrview_thumb, clocrview_lin, health_index, 0, hml, bmh, 100);
        }


    }

    /**
     * Splits the width of b into thirds and places v's left margin by band: below hml
     * proportionally in the first third, hml to bmh in the second, and the rest in the third. With
     * a width of 300 and bands 70/90/100, value 35 gives 50, 80 gives 100 × 10 / 20 + 100 = 150,
     * and 95 gives 250.
     */
    public static void setMargins(View v, View b, int value, int min, int hml, int bmh, int bmax) {
        int location = 0;

        float bgwidth = b.getWidth();


        // getWidth is 0 before b is laid out, which makes every location 0.
        float bgOneWidth = (float) (bgwidth / 3);

        System.out.println("健康值 = bgWidth = " + bgwidth);
        System.out.println("健康值 = bgOneWidth = " + bgOneWidth);

        if (value < hml) {
            location = (int) ((bgOneWidth * value) / (hml - min));
            System.out.println("健康值 = 0-70 = location = " + location);

        } else if (value >= hml && value < bmh) {
            location = (int) (bgOneWidth * (value - hml) / (bmh - hml));
            location += (int) bgOneWidth;
            System.out.println("健康值 = 70-90 = location = " + location);

        } else {

            // The third band offsets by two thirds; values above bmax run past the strip's right
            // edge.
            location = (int) (bgOneWidth * (value - bmh) / (bmax - bmh)) + (int) bgOneWidth + (int) (bgOneWidth);
            System.out.println("健康值 = 90-100 = location = " + location);

        }

        // The margin is applied only when v's layout params support margins; otherwise v stays
        // where it is.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.setMargins(location, 0, 0, 0);
            v.requestLayout();
        }
    }

    /**
     * A null or empty list shows "0"; otherwise the list is scanned from its end and the last
     * non-"0" entry is shown, so "72,0,80,0" shows 80, and an all-zero list leaves the previous
     * text in place.
     */
    public void initHeartData(String heartList, String status) {
        System.out.println("刷新心率 = status = " + status);
        if (heartList == null || JavaUtil.isNone(heartList)) {
            tv_home_heart.setText("0");
        } else {
            hasConnectBracelet = status;
            // status is stored only on this branch, so an empty list leaves hasConnectBracelet
            // unchanged.
            String[] heartArray = heartList.split(",");
            if (!JavaUtil.isNone(heartList)) {
                // show the most recent non-zero heart rate
                for (int i = heartArray.length - 1; i >= 0; i--) {
                    // Entries are compared as strings, so a value such as "00" counts as non-zero.
                    if (!"0".equals(heartArray[i])) {
                        tv_home_heart.setText(heartArray[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Acts only on sync-update and DFU broadcasts; connection actions are matched and deliberately
     * ignored, and ACTION_DATA_AVAILABLE, though registered, matches no branch.
     */
    class HomeGattUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared as plain strings and must match the ones added in
            // HomemakeGattUpdateIntentFilter.
            if ("com.melrenia.myapp.ACTION_GATT_CONNECTED".equals(action)
                    || "com.melrenia.myapp.ACTION_GATT_DISCONNECTED".equals(action)
                    || "com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // connection state changes need no update here
            } else if ("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE".equals(action)) {
                String todaySleep = MovementModle.get_m_sleepTotal();
                // When the model has no sleep total, falls back to the stored "date;value" record,
                // used only when it has at least 8 characters, splits into exactly two parts, and
                // its date equals MyTime.getTime(); for example "<today>;420" yields "420".
                if ((todaySleep == null || todaySleep.equals("") || todaySleep.equals("0")) && mBleDeviceTools.get_total_sleep_time() != null && !mBleDeviceTools.get_total_sleep_time().equals("") && !mBleDeviceTools.get_total_sleep_time().equals("0") && mBleDeviceTools.get_total_sleep_time().length() >= 8) {
                    String sleepString = mBleDeviceTools.get_total_sleep_time();
                    String[] sleepArray = sleepString.split(";");
                    if (sleepArray.length == 2) {
                        if (sleepArray[0].equals(MyTime.getTime())) {
                            todaySleep = sleepArray[1];
                        }
                    }
                }
                // The raw stored target is passed, so initExerciseData's clamping and rounding
                // apply here as well.
                initExerciseData(MovementModle.get_m_step(), MovementModle.get_m_calory(), MovementModle.get_m_distance(), mUserSetTools.get_user_exercise_target(), MovementModle.get_m_step24());
                initSleepData(todaySleep);
                // Continuous-heart bands supply the 288-value series; others supply the score
                // list; status "1" is passed in both cases.
                if (mBleDeviceTools.get_is_support_persist_heart() == 1) {
                    initHeartData(MovementModle.get_m_heart288(), "1");
                } else {
                    initHeartData(MovementModle.get_m_score(), "1");
                }
                // Re-applies the values initHealth last cached, so the health card and thumb are
                // redrawn from the same data.
                initHealth(HealthyCache.HealthyCacheHeart, HealthyCache.HealthyCacheSystolic, HealthyCache.HealthyCacheDiastolic);
                closeSwipeRefresh();
            } else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU".equals(action)) {
                System.out.println("固件升级 08 收到 运动 =  device_type = " + BleService.DeviceType);
                System.out.println("固件升级 08 收到 运动 =  device_version = " + BleService.DeviceVersion);
                if (isShowDeviceUpdteDialog && BleService.DeviceType >= 1) {
                    int deviceVersion = BleService.DeviceVersion;
                }
            }
        }
    }

    /**
     * Every action checked in the receiver must be listed here, or the broadcast never reaches it.
     */
    private IntentFilter HomemakeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
        // Delivered to the receiver but not matched by any of its branches.
        intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
        //同步数据更新界面
        intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE");
        //升级
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU");
        return intentFilter;
    }

    AlertDialog my_dialog;
    AlertDialog.Builder updateDeviceDialog;

    /**
     * Builds the firmware prompt once from mContext; the positive button opens
     * BraceletManagersActivity and the negative button only closes the dialog.
     */
    void initDeviceDialog() {
        updateDeviceDialog = new AlertDialog.Builder(mContext);
        updateDeviceDialog.setTitle(getString(R.string.firmware_update_prompt));
        updateDeviceDialog.setMessage(getString(R.string.firmware_message));
        updateDeviceDialog.setPositiveButton(getString(R.string.go_upgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //连接手环
                Intent deviceIntent = new Intent(mContext, BraceletManagersActivity.class);
                startActivity(deviceIntent);
            }
        });
        updateDeviceDialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        my_dialog = updateDeviceDialog.create();
    }

    LinearLayout.LayoutParams params;

    /**
     * Same body shape as getHomeData with a different method name; unlike getHomeData it shows no
     * wait dialog, and on failure it only shows a toast.
     */
    private void requestHeartData(String uid, String data) {
        String parame = "{c:\"ctl000016\",m:\"getcontheart\",data:{c_uid:\"" + uid
                + "\",c_date:\"" + data + "\"}}";
        try {
            requestObject = new JSONObject(parame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, requestObject,
                new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.i(TAG, result.toString());
                        // Only a result of "1" updates the heart view; any other reply leaves it
                        // unchanged.
                        if ("1".equals(result.optString("result"))) {
                            processDataNewHeart(result);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                        LogUtil.i(TAG, "error");
                    }
                });
    }

    /**
     * Hands the day's raw heart series to initHeartData, which shows its latest non-zero entry.
     */
    private void processDataNewHeart(JSONObject result) {

        System.out.println("后台下载下来的心率是完整 = " + result.toString());


        try {
            String havedata = result.getJSONObject("data").getString("c_288rawdata");
            System.out.println("后台下载下来的心率是完整 havedata = " + havedata);
            // "no" or an empty string means the server has no data, and the heart text keeps its
            // previous value.
            if (!"no".equals(havedata) && !havedata.equals("")) {
                initHeartData(havedata, "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
