/*
 * Runs the band management screen: it shows whether the band is connected, its name, battery level
 * and firmware version, and lets the user change band settings saved through BleDeviceTools,
 * UserSetTools and PhoneSetTools. Most setting changes are stored first and then sent to the band
 * through writeRXCharacteristic, but only while mService is bound and
 * BleService.getBlueToothStatus() is 2, the value UpdateStatus treats as connected. onResume binds
 * BleService, and onServiceConnected asks the band for its device info. broadcastReceiver,
 * registered in onCreate, turns the DFU action into a server version check that can enable the
 * firmware update row. onDestroy unbinds the service and unregisters the receiver.
 */
package com.melrenia.wearhealth.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.MyNotificationsListenerService;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.SendBleActivity;
import com.melrenia.wearhealth.ble.BleDfuActivity;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.setting.AlarmClockActivity;
import com.melrenia.wearhealth.setting.BraceletNoticeActivity;
import com.melrenia.wearhealth.setting.DeviceThemeActivity;
import com.melrenia.wearhealth.setting.ScreenSettingsActivity;
import com.melrenia.wearhealth.setting.SleepTimeActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.PhoneSetTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.DialogUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.PhoneUtil;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and switch listener, so onClick and onCheckedChanged dispatch on
 * the view id; ids not listed in either switch are ignored.
 */
@SuppressWarnings("DiscouragedApi")
public class BraceletManagersActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "BraceletManagersActivity";
    private SwitchCompat sb_notice_call;
    private SwitchCompat sb_notice_sms;
    private MyActivityManager activityManager;
    private TextView text_clock_24;
    private TextView text_clock_12;
    RelativeLayout r_device_update;
    private TextView device_version_name;
    private TextView tv_bracelet_name;
    private Button tv_unbind_bracelet_set;
    private ImageView iv_bracelet_electrics;
    private ImageView iv_bracelet_disconnect;
    private TextView tv_bracelet_disconnect_text;
    private ImageView iv_bracelet_connect;
    private TextView tv_app_version_text;

    /**
     * Request code that onActivityResult accepts but does nothing with.
     */
    public static final int REQUEST_TIME = 2;
    /**
     * Request code passed when starting BleDfuActivity; either result it returns closes this
     * screen in onActivityResult.
     */
    public static final int REQUEST_DFU = 3;
    /**
     * Connection status captured once in onCreate and used only for the first UpdateStatus call.
     */
    private int blueStatus;
    /**
     * Battery percentage string read from preferences in onCreate; an empty string means none was
     * stored and shows the full icon.
     */
    private String battery;
    private Context mContext;
    private String braceletName;
    private BleDeviceTools mBleDeviceTools;

    private TextView tv_version_text;

    private String uid;
    private TextView public_head_title;
    private TextView text_unit_gongzhi;
    private TextView text_unit_yingzhi;
    private UserSetTools mUserSetTools;
    private TextView text_find_phone_voice;
    private TextView text_find_phone_shock;
    private PhoneSetTools mPhoneSetTools;
    private SwitchCompat sb_notice_taiwan;
    private SwitchCompat sb_notice_zhuanwan;
    /**
     * The vibrator and player are kept as fields so that clickAble can stop whichever output
     * StartPhoneSet did not just start.
     */
    private Vibrator mVibrator;
    //铃声播放
    private MediaPlayer mMediaPlayer;
    private SwitchCompat sb_notice_not_disturb;
    private SwitchCompat sb_notice_heart;
    private SwitchCompat sb_notice_new_heart;
    /**
     * Each optional settings row has its own divider view, and updateTypeUi always shows or hides
     * a row and its divider together.
     */
    private RelativeLayout r_screensaver,r_device_sleep_time;
    private View view_screen_settings;
    private RelativeLayout r_screen_settings;
    private View view_device_sleep_time, view_screensaver;
    private RelativeLayout r_view_device_theme;
    private View view_device_theme;
    private RelativeLayout r_heart;
    private View v_heart;
    private RelativeLayout r_new_heart;
    private View v_new_heart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_managers);
        mPhoneSetTools = new PhoneSetTools(this);

        // mContext is this activity, which is used for the dialogs, toasts and intents;
        // AlertDialog.Builder needs an activity context to show a window.
        mContext = BraceletManagersActivity.this;
        mBleDeviceTools = new BleDeviceTools(mContext);
        mUserSetTools = new UserSetTools(mContext);
        // The activity is registered with MyActivityManager so that the back button can remove it
        // through popOneActivity.
        activityManager = MyActivityManager.getInstance();
        activityManager.pushOneActivity(this);
        // This status is read once here, for the first display; the rows read
        // BleService.getBlueToothStatus() at click time.
        blueStatus = BleService.getBlueToothStatus();
        // Cached for UpdateStatus, which passes it to setBattery when the band is connected.
        battery = SharedPreferencesUitls.getStringData(mContext, "battery", "");
        r_heart =  findViewById(R.id.r_heart);
        v_heart =  findViewById(R.id.v_heart);
        r_new_heart =  findViewById(R.id.r_new_heart);
        v_new_heart =  findViewById(R.id.v_new_heart);
        r_screensaver =  findViewById(R.id.r_screensaver);
        view_screensaver =  findViewById(R.id.view_screensaver);
        r_screensaver.setOnClickListener(this);
        r_device_sleep_time =  findViewById(R.id.r_device_sleep_time);
        view_device_sleep_time =  findViewById(R.id.view_device_sleep_time);
        r_device_sleep_time.setOnClickListener(this);
        view_device_theme =  findViewById(R.id.view_device_theme);
        r_view_device_theme =  findViewById(R.id.r_view_device_theme);
        r_view_device_theme.setOnClickListener(this);
        view_screen_settings =  findViewById(R.id.view_screen_settings);
        r_screen_settings =  findViewById(R.id.r_screen_settings);
        r_screen_settings.setOnClickListener(this);
        // braceletName is shown as the band name when connected.
        braceletName = mBleDeviceTools.get_ble_name();
        // uid is sent to the server in the firmware version request.
        uid = SharedPreferencesUitls.getStringData(BraceletManagersActivity.this, "uid", "");
        // initView must run before initData and updateTypeUi, because both read the view fields it
        // fills; the receiver's callbacks run on the main thread, so none can arrive before
        // onCreate returns.
        initBroadcast();
        initView();
        initData();
        updateTypeUi();
    }

     /**
      * Shows or hides the capability rows from flags stored by BleDeviceTools; it runs from
      * onCreate and again each time the DFU broadcast carries valid device info.
      */
     void updateTypeUi() {
        //隐藏所有需要控制的控件
        r_heart.setVisibility(View.GONE);
        v_heart.setVisibility(View.GONE);
        r_new_heart.setVisibility(View.GONE);
        v_new_heart.setVisibility(View.GONE);

        // PPG support with persistent heart measurement shows only the new switch, PPG without it
        // shows only the old switch, and no PPG leaves both switches hidden.
        if (mBleDeviceTools.get_is_support_ppg() == 1) {
            // 设备支持PPG心率
            if (mBleDeviceTools.get_is_support_persist_heart() == 1) {
                // 显示新心率开关
                r_new_heart.setVisibility(View.VISIBLE);
                v_new_heart.setVisibility(View.VISIBLE);
            } else {
                // 显示旧版心率开关
                r_heart.setVisibility(View.VISIBLE);
                v_heart.setVisibility(View.VISIBLE);
            }
        }
        //屏保
        if (mBleDeviceTools.get_is_screensaver() == 1 && !mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(87,32)) && !mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(87,31))) {
            r_screensaver.setVisibility(View.VISIBLE);
            view_screensaver.setVisibility(View.VISIBLE);
            System.out.println( "屏保设置 = 支持");
        } else {
            r_screensaver.setVisibility(View.GONE);
            view_screensaver.setVisibility(View.GONE);
            System.out.println( "屏保设置 = 不支持");
        }
        //主题背景数量
        if (mBleDeviceTools.get_theme_count()>1){
            r_view_device_theme.setVisibility(View.VISIBLE);
            view_device_theme.setVisibility(View.VISIBLE);
        }else {
            r_view_device_theme.setVisibility(View.GONE);
            view_device_theme.setVisibility(View.GONE);
        }
            //设置的支持屏幕设置
        if (mBleDeviceTools.get_is_support_screen()){
            r_screen_settings.setVisibility(View.VISIBLE);
            view_screen_settings.setVisibility(View.VISIBLE);
        }else {
            r_screen_settings.setVisibility(View.GONE);
            view_screen_settings.setVisibility(View.GONE);
        }
            //设置的支持睡眠时间设置
        if (mBleDeviceTools.get_device_is_sleep_time()){
            r_device_sleep_time.setVisibility(View.VISIBLE);
            view_device_sleep_time.setVisibility(View.VISIBLE);
        }else {
            r_device_sleep_time.setVisibility(View.GONE);
            view_device_sleep_time.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a two-option segmented control: type 1 gives the left view the "on" background and any
     * other value gives it to the right view. Text colours are swapped against the backgrounds, so
     * the selected side uses my_unit_color_off. For example, a stored clock type of 0 highlights
     * the 12-hour view.
     */
    void updateUnitUi(TextView text_left, TextView text_right, int type) {
        if (type == 1) {
            text_left.setBackgroundResource(R.drawable.my_unit_left_on);
            text_left.setTextColor(getResources().getColor(R.color.my_unit_color_off));
            text_right.setBackgroundResource(R.drawable.my_unit_right_off);
            text_right.setTextColor(getResources().getColor(R.color.my_unit_color_on));
        } else {
            text_left.setBackgroundResource(R.drawable.my_unit_left_off);
            text_left.setTextColor(getResources().getColor(R.color.my_unit_color_on));
            text_right.setBackgroundResource(R.drawable.my_unit_right_on);
            text_right.setTextColor(getResources().getColor(R.color.my_unit_color_off));
        }
    }


    /**
     * Binds the views and loads each switch from the stored settings. Every switch gets setChecked
     * before its listener is attached, so restoring saved state does not call onCheckedChanged and
     * send commands to the band.
     */
    private void initView() {
        text_clock_24 = findViewById(R.id.text_clock_24);
        text_clock_12 = findViewById(R.id.text_clock_12);
        text_clock_24.setOnClickListener(this);
        text_clock_12.setOnClickListener(this);
        text_unit_gongzhi = findViewById(R.id.text_unit_gongzhi);
        text_unit_yingzhi = findViewById(R.id.text_unit_yingzhi);
        text_unit_gongzhi.setOnClickListener(this);
        text_unit_yingzhi.setOnClickListener(this);

        text_find_phone_voice = findViewById(R.id.text_find_phone_voice);
        text_find_phone_shock = findViewById(R.id.text_find_phone_shock);
        text_find_phone_voice.setOnClickListener(this);
        text_find_phone_shock.setOnClickListener(this);

        sb_notice_call = findViewById(R.id.sb_notice_call);
        sb_notice_sms = findViewById(R.id.sb_notice_sms);
        sb_notice_taiwan = findViewById(R.id.sb_notice_taiwan); //抬腕亮屏
        sb_notice_zhuanwan = findViewById(R.id.sb_notice_zhuanwan); //转腕切屏
        sb_notice_heart = findViewById(R.id.sb_notice_heart);
        sb_notice_new_heart = findViewById(R.id.sb_notice_new_heart);
        sb_notice_not_disturb = findViewById(R.id.sb_notice_not_disturb);
        tv_version_text = findViewById(R.id.tv_version_text);
        device_version_name = findViewById(R.id.device_version_name);
        tv_bracelet_name = findViewById(R.id.tv_bracelet_name);
        tv_unbind_bracelet_set = findViewById(R.id.tv_unbind_bracelet_set);
        iv_bracelet_electrics = findViewById(R.id.iv_bracelet_electrics);
        iv_bracelet_disconnect = findViewById(R.id.iv_bracelet_disconnect);
        tv_bracelet_disconnect_text = findViewById(R.id.tv_bracelet_disconnect_text);
        iv_bracelet_connect = findViewById(R.id.iv_bracelet_connect);
        tv_app_version_text = findViewById(R.id.tv_app_version_text);
        sb_notice_call.setChecked(mBleDeviceTools.get_reminde_call());
        sb_notice_call.setOnCheckedChangeListener(this);
        sb_notice_sms.setChecked(mBleDeviceTools.get_reminde_mms());
        sb_notice_sms.setOnCheckedChangeListener(this);

        sb_notice_taiwan.setChecked(mBleDeviceTools.get_taiwan());
        sb_notice_taiwan.setOnCheckedChangeListener(this);
        sb_notice_zhuanwan.setChecked(mBleDeviceTools.get_zhuanwan());
        sb_notice_zhuanwan.setOnCheckedChangeListener(this);

        sb_notice_heart.setChecked(mBleDeviceTools.get_point_measurement_heart());
        sb_notice_heart.setOnCheckedChangeListener(this);
        sb_notice_new_heart.setChecked(mBleDeviceTools.get_persist_measurement_heart());
        sb_notice_new_heart.setOnCheckedChangeListener(this);
        sb_notice_not_disturb.setChecked(mBleDeviceTools.get_not_disturb());
        sb_notice_not_disturb.setOnCheckedChangeListener(this);
        //更新一次界面

        updateUnitUi(text_clock_24, text_clock_12, mBleDeviceTools.get_colock_type());
        updateUnitUi(text_unit_gongzhi, text_unit_yingzhi, mBleDeviceTools.get_device_unit());
        updateUnitUi(text_find_phone_voice, text_find_phone_shock, mPhoneSetTools.get_find_phone_type());


        tv_unbind_bracelet_set.setOnClickListener(this);
        iv_bracelet_connect.setOnClickListener(this);
        findViewById(R.id.tv_bracelet_notice).setOnClickListener(this);
        findViewById(R.id.tv_bracelet_clock_set).setOnClickListener(this);
        public_head_title = findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.bracelet_manager));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.tv_restore_factory).setOnClickListener(this);
        r_device_update = findViewById(R.id.r_device_update);
        r_device_update.setOnClickListener(this);
        // The update row starts disabled; the server check in getNetDeviceVersion is the only
        // place that enables it, when a newer firmware is reported.
        r_device_update.setEnabled(false);
    }

    /**
     * Asks for notification-listener access if MyNotificationsListenerService reports it disabled,
     * then fills in the app version text and draws the connection header from the onCreate
     * snapshot.
     */
    private void initData() {
        // 获取通知权限
        if (!MyNotificationsListenerService.isEnabled(mContext)) {
            OpenNoticeDialog();
        }

        tv_app_version_text.setText(MyUtils.getAppInfo(BraceletManagersActivity.this));
        UpdateStatus(blueStatus);
    }

    @SuppressLint("SetTextI18n")
    private void UpdateStatus(int connect) {
        if (connect == 2) {
            tv_bracelet_name.setText(braceletName);
            iv_bracelet_disconnect.setVisibility(View.GONE);
            tv_bracelet_disconnect_text.setVisibility(View.GONE);
            tv_bracelet_name.setVisibility(View.VISIBLE);
            iv_bracelet_connect.setVisibility(View.VISIBLE);
            iv_bracelet_electrics.setVisibility(View.VISIBLE);
            tv_unbind_bracelet_set.setVisibility(View.VISIBLE);
            // The battery icon is refreshed only in the connected branch, because it is hidden
            // otherwise.
            setBattery(battery);
        } else {
            iv_bracelet_disconnect.setVisibility(View.VISIBLE);
            tv_bracelet_disconnect_text.setVisibility(View.VISIBLE);
            tv_bracelet_name.setVisibility(View.GONE);
            iv_bracelet_connect.setVisibility(View.GONE);
            iv_bracelet_electrics.setVisibility(View.GONE);
            tv_unbind_bracelet_set.setVisibility(View.GONE);
        }
    }

    /**
     * Buckets as in MinesFragment: 90 and up shows 100, 75-89 shows 75, 50-74 shows 50, 25-49
     * shows 25 and 0-24 shows 0; an empty string shows the full icon.
     */
    private void setBattery(String syatus) {


        if ("".equals(syatus)) {
            iv_bracelet_electrics.setImageResource(R.drawable.electricity_100);
        } else {
            // Trace: a value of 60 fails the 90 and 75 tests and picks electricity_50. A negative
            // number matches no branch and leaves the current image in place.
            if (Integer.parseInt(syatus) >= 90) {
                iv_bracelet_electrics.setImageResource(R.drawable.electricity_100);
            } else if (Integer.parseInt(syatus) >= 75) {
                iv_bracelet_electrics.setImageResource(R.drawable.electricity_75);
            } else if (Integer.parseInt(syatus) >= 50) {
                iv_bracelet_electrics.setImageResource(R.drawable.electricity_50);
            } else if (Integer.parseInt(syatus) >= 25) {
                iv_bracelet_electrics.setImageResource(R.drawable.electricity_25);
            } else if (Integer.parseInt(syatus) >= 0) {
                iv_bracelet_electrics.setImageResource(R.drawable.electricity_0);
            }
        }
    }

    /**
     * Shows the stored device number at once, if there is one, and asks the band for its info.
     * Nothing is read back here; the version data is used when broadcastReceiver gets the DFU
     * action. This is called from onServiceConnected, where mService has just been set, but the
     * status must also be 2.
     */
    void getUpdateDeviceVersion() {
        if (mService != null && BleService.getBlueToothStatus() == 2) {
            if (mBleDeviceTools.get_ble_device_number() != null && !mBleDeviceTools.get_ble_device_number().equals("")) {
                device_version_name.setText(mBleDeviceTools.get_ble_device_number());

            }
            System.out.println( "固件升级 08 手环管理 获取版本号");
            mService.getDeviceInfo();
        } else {
            System.out.println( "固件升级 08 手环管理 没有连接设备");
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that need the band check the live BleService status here rather than the blueStatus
        // snapshot, so a disconnect after the screen opened shows a toast instead of opening the
        // next screen.
        switch (v.getId()) {
            case R.id.tv_unbind_bracelet_set://设置断开蓝牙
                // Without a connection the unbind click does nothing; UpdateStatus also hides the
                // button in that state.
                if (BleService.getBlueToothStatus() == 2) {
                    UnableBindDeviceDialog();
                }
                break;
            case R.id.tv_bracelet_clock_set:
                if (BleService.getBlueToothStatus() == 2) {
                    startActivity(new Intent(mContext, AlarmClockActivity.class));
                } else {
                    Toast.makeText(mContext, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_bracelet_notice:
                if (BleService.getBlueToothStatus() == 2) {
                    startActivity(new Intent(mContext, BraceletNoticeActivity.class));
                } else {
                    Toast.makeText(mContext, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.r_device_update:
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    // Firmware update is refused below 25 percent: a DevicePower of 24 shows
                    // dfu_error_low_power, and 25 opens BleDfuActivity for a result under
                    // REQUEST_DFU.
                    if (BleService.DevicePower >= 25) {
                        startActivityForResult(new Intent(BraceletManagersActivity.this, BleDfuActivity.class), REQUEST_DFU);
                    } else {
                        Toast.makeText(BraceletManagersActivity.this, getString(R.string.dfu_error_low_power), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BraceletManagersActivity.this, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.public_head_back:
                activityManager.popOneActivity(this);
                break;
            case R.id.tv_restore_factory:
                // Factory reset needs both a bound service and the connected status before its
                // confirmation dialog appears.
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    RestoreFactoryDialog();
                } else {
                    Toast.makeText(BraceletManagersActivity.this, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.r_screensaver:
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    startActivity(new Intent(mContext, SendBleActivity.class));
                } else {
                    BengXinUtils.showToast(mContext, R.string.no_connection_notification);
                }
                break;
            // Sleep time opens without a connection check, unlike the other device rows.
            case R.id.r_device_sleep_time:
                startActivity(new Intent(mContext, SleepTimeActivity.class));
                break;


            case R.id.r_view_device_theme:
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    startActivity(new Intent(mContext, DeviceThemeActivity.class));
                } else {
                    BengXinUtils.showToast(mContext, R.string.no_connection_notification);
                }
                break;
            case R.id.r_screen_settings:
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    startActivity(new Intent(mContext, ScreenSettingsActivity.class));
                } else {
                    BengXinUtils.showToast(mContext, R.string.no_connection_notification);
                }
                break;

            case R.id.text_clock_24:
                // Clock format and unit choices are stored and redrawn even when disconnected;
                // only the command to the band is skipped, so the stored value changes even when
                // the band does not receive it.
                mBleDeviceTools.set_colock_type(1);
                updateUnitUi(text_clock_24, text_clock_12, 1);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    mService.writeRXCharacteristic(BtSerializeation.setTimeFormat(1));
                }
                break;
            case R.id.text_clock_12:
                mBleDeviceTools.set_colock_type(0);
                updateUnitUi(text_clock_24, text_clock_12, 0);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    mService.writeRXCharacteristic(BtSerializeation.setTimeFormat(0));
                }
                break;
            case R.id.text_unit_gongzhi:
                // A unit change is written to both UserSetTools, as a boolean, and BleDeviceTools,
                // as 1 or 0, before the band command is sent.
                mUserSetTools.set_user_unit_type(true);
                mBleDeviceTools.set_device_unit(1);
                updateUnitUi(text_unit_gongzhi, text_unit_yingzhi, 1);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    mService.writeRXCharacteristic(BtSerializeation.setCompany(1));
                }
                break;
            case R.id.text_unit_yingzhi:
                mUserSetTools.set_user_unit_type(false);
                mBleDeviceTools.set_device_unit(0);
                updateUnitUi(text_unit_gongzhi, text_unit_yingzhi, 0);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    mService.writeRXCharacteristic(BtSerializeation.setCompany(0));
                }
                break;
            case R.id.text_find_phone_voice:
                // The find-phone choice is kept on the phone only; no command is sent to the band.
                updateUnitUi(text_find_phone_voice, text_find_phone_shock, 1);
                // 0是手机震动，1是手机铃声
                mPhoneSetTools.set_find_phone_type(1);
                break;
            case R.id.text_find_phone_shock:
                updateUnitUi(text_find_phone_voice, text_find_phone_shock, 0);
                // 0是手机震动，1是手机铃声
                mPhoneSetTools.set_find_phone_type(0);
                break;
        }
    }

    /**
     * On confirm, clears the stored MAC and name before disconnecting, and sets the shared status
     * to 0 so that later status checks here see no connection; the version text and update row are
     * reset as well. If the service is not bound, confirming does nothing.
     */
    void UnableBindDeviceDialog() {
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_prompt)) //设置标题
                .setMessage(getString(R.string.disconnect_bracelet_tip)) //设置内容
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mService != null) {
                            mBleDeviceTools.set_ble_mac("");
                            mBleDeviceTools.set_ble_name("");
                            UpdateStatus(0);
                            mService.disconnect();
                            BleService.setBlueToothStatus(0);
                            tv_version_text.setText(getString(R.string.already_new));
                            tv_version_text.setTextColor(Color.BLACK);
                            r_device_update.setEnabled(false);
                        }
                    }
                }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() { //设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * After confirmation, sends the factory-reset request through the bound service; no UI state
     * changes here.
     */
    void RestoreFactoryDialog() {
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_prompt)) //设置标题
                .setMessage(getString(R.string.restore_factory_tip)) //设置内容
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mService != null) {
                            mService.restore_factory();
                        }
                    }
                }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() { //设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).show();
    }

    void OpenNoticeDialog() {
        // The message joins two string resources around the app name.
        String tip = getString(R.string.allow_notification_authority_tip_left) + getString(R.string.app_name) + getString(R.string.allow_notification_authority_tip_right);
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_prompt)) //设置标题
                .setMessage(tip) //设置内容
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes hands off to MyNotificationsListenerService.openNotificationAccess
                        // and No does nothing; initData runs only in onCreate, so the prompt shows
                        // again only when the screen is created again.
                        MyNotificationsListenerService.openNotificationAccess(mContext);
                    }
                }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() { //设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).show();
    }

    /*****
     * 针对不同请求码 执行不同的流程
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both DFU outcomes close this screen; on success the version text and update row are
        // reset first.
        switch (requestCode) {
            case REQUEST_TIME:
                break;
            case REQUEST_DFU:
                if (resultCode == RESULT_OK) {
                    //固件升级成功回调
                    System.out.println( "固件升级 08 回调 OK");
                    tv_version_text.setText(getString(R.string.already_new));
                    tv_version_text.setTextColor(Color.BLACK);
                    r_device_update.setEnabled(false);
                    finish();
                } else {
                    finish();
                    System.out.println( "固件升级 08 回调 NO");
                }
                break;
        }
    }

    /**
     * true plays the R.raw.fail sound and then stops any vibration; false vibrates and then stops
     * any playing sound.
     */
    void StartPhoneSet(boolean isSucess) {
        if (isSucess) {
            mMediaPlayer = MediaPlayer.create(this,R.raw.fail);

            mMediaPlayer.start(); // no need to call prepare(); create() does that for you
            clickAble(1);
        } else {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // The pattern waits 100 ms and vibrates 400 ms, twice; -1 means the pattern does not
            // repeat.
            mVibrator.vibrate(new long[]{100, 400, 100, 400}, -1); // 重复两次上面的振动效果
            clickAble(2);
        }
    }

    /**
     * Action 1 cancels vibration, 2 stops the player and other values do nothing; a null field
     * means that output was never started.
     */
    public void clickAble(int action) {
        switch (action) {

            case 1:
                // 停止振动Vibrator
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                break;
            case 2:
                // 停止播放
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                break;
            default:
                break;
        }
    }

    /*******************
     * 请求服务器获取该型号设备 可升级的最高版本号
     **********/
    private void getNetDeviceVersion(final int type, final int version) {
        // Asks the server whether firmware newer than version exists for model type. The JSON body
        // is built by joining strings, with uid, version and type inside quotes, then parsed; if
        // parsing throws, the stack trace is printed and jsonRequest stays null.
        String requestBody = "{c:\"ctl000001\",m:\"getCheckedFirmwareVersion\",data:{c_uid:\"" + uid + "\",c_upgrade_version:\"" + version + "\",c_model:\"" + type + "\"}}";
        JSONObject jsonRequest = null;
        try {
            jsonRequest = new JSONObject(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(BraceletManagersActivity.this, BengXinUtils.BASE_URL, "BraceletManagersActivity", jsonRequest,
                new VolleyInterface(BraceletManagersActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.i("请求服务器版本结果---------------", response.toString());
                        // The UI changes only when result is "1" and isupdate is "yes"; any other
                        // answer, or a network error, leaves the row as it was.
                        if ("1".equals(response.optString("result"))) {
                            String isupdate = response.optString("isupdate");
                            String firmware_new_version = response.optString("firmware_new_version");
                            if (isupdate.equals("yes")) {
                                System.out.println( "固件升级 08 手环管理 = version = " + firmware_new_version);
                                // Example: band version 5 with server version 7 shows
                                // device_new_version in red and enables the update row; a server
                                // version of 5 shows already_new in black and disables it.
                                if (BleService.DeviceType >= 1 && BleService.DeviceVersion >= 1 && ( Integer.valueOf(firmware_new_version)) >= 1
                                        && Integer.valueOf(firmware_new_version) > BleService.DeviceVersion) {
                                    System.out.println( "固件升级 08 手环管理 需要升级 ");
                                    tv_version_text.setText(getString(R.string.device_new_version));
                                    tv_version_text.setTextColor(Color.RED);
                                    r_device_update.setEnabled(true);
                                } else {
                                    tv_version_text.setText(getString(R.string.already_new));
                                    tv_version_text.setTextColor(Color.BLACK);
                                    r_device_update.setEnabled(false);
                                    System.out.println( "固件升级 08 手环管理 不需要升级 ");
                                }
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        System.out.println( "固件升级 08 手环管理 下发 = 错误");
                    }
                });
    }


    /**
     * The binder is cast to BleService.ServiceBinder, so this connection works only with that
     * service's local binder. Getting the service leads straight into the device info request.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder rawBinder) {
            mService = ((BleService.ServiceBinder) rawBinder).getService();
            getUpdateDeviceVersion();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // Clearing mService sends every service-gated action down its "no connection" path
            // until the service binds again.
            mService = null;
        }
    };
    private BleService mService;
    /**
     * Set only when bindService returns true, so onDestroy calls unbindService only for a binding
     * that was made.
     */
    private boolean mBound;


    /**
     * Builds a filter for the same DFU action that initBroadcast registers, without a priority.
     */
    private IntentFilter BraceletmakeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU");

        return intentFilter;
    }

    /**
     * Called from every onResume; the null check skips binding once the service is connected.
     * BIND_AUTO_CREATE starts the service if it is not already running.
     */
    void startBleService() {
        if (mService == null) {
            Intent bindIntent = new Intent(this, BleService.class);
            if (bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                mBound = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBleService();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("手环管理页面=====","onDestroy");

        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }

        // The receiver registered in onCreate is unregistered here; otherwise Android reports it
        // as leaked when the activity is destroyed.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds one action, so the switch has a single case.
            final String action = intent.getAction();
            assert action != null;
            switch (action) {

                case "com.melrenia.myapp.ACTION_GATT_SERVICES_DFU": //手环管理界面 获取固件版本号
                    System.out.println( "固件升级 08 收到 手环管理 =  device_power 123 = " + BleService.DevicePower);
                    System.out.println( "固件升级 08 收到 手环管理 =  device_type 123 = " + BleService.DeviceType);
                    System.out.println( "固件升级 08 收到 手环管理 =  device_version 123 = " + BleService.DeviceVersion);

                    // The static DeviceType and DeviceVersion must both be at least 1; a lower
                    // value skips the server check and the UI refresh.
                    if (BleService.DeviceType >= 1 && BleService.DeviceVersion >= 1) {
                        getNetDeviceVersion(BleService.DeviceType, BleService.DeviceVersion);
                        device_version_name.setText(MyUtils.getDeviceVersionName(BleService.DeviceType,BleService.DeviceVersion));
                        // The battery level is read again from preferences here, not from the
                        // battery field captured in onCreate.
                        setBattery(SharedPreferencesUitls.getStringData(mContext, "battery", ""));
                        updateTypeUi();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_notice_call:
                if (isChecked){
                    checkPhonePermission(1);
                }else{
                    sbPhoneChange(isChecked);
                }
                break;
            case R.id.sb_notice_sms:
                mBleDeviceTools.set_reminde_mms(isChecked);
                break;
            case R.id.sb_notice_taiwan:
                mBleDeviceTools.set_taiwan(isChecked);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    if (isChecked) {
                        mService.writeRXCharacteristic(BtSerializeation.setBrightScreen(1));
                    } else {
                        mService.writeRXCharacteristic(BtSerializeation.setBrightScreen(0));
                    }
                }
                break;
            case R.id.sb_notice_zhuanwan:
                mBleDeviceTools.set_zhuanwan(isChecked);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    if (isChecked) {
                        mService.writeRXCharacteristic(BtSerializeation.setCutScreen(1));
                    } else {
                        mService.writeRXCharacteristic(BtSerializeation.setCutScreen(0));
                    }
                }
                break;
            case R.id.sb_notice_heart:
                mBleDeviceTools.set_point_measurement_heart(isChecked);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    if (isChecked) {
                        mService.writeRXCharacteristic(BtSerializeation.setPointMeasurement(1));
                    } else {
                        mService.writeRXCharacteristic(BtSerializeation.setPointMeasurement(0));
                    }
                }
                break;
            case R.id.sb_notice_new_heart:
                mBleDeviceTools.set_persist_measurement_heart(isChecked);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    if (isChecked) {
                        mService.writeRXCharacteristic(BtSerializeation.setPersistMeasurement(1));
                    } else {
                        mService.writeRXCharacteristic(BtSerializeation.setPersistMeasurement(0));
                    }
                }
                break;
            case R.id.sb_notice_not_disturb:
                mBleDeviceTools.set_not_disturb(isChecked);
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    if (isChecked) {
                        mService.writeRXCharacteristic(BtSerializeation.setDoNotDistrub(1));
                    } else {
                        mService.writeRXCharacteristic(BtSerializeation.setDoNotDistrub(0));
                    }
                }
                // The do-not-disturb tip appears every time the switch is turned on, whether
                // connected or not.
                if(isChecked){
                    OpenNotDisturbDialog();
                }
                break;
        }
    }

    /**
     * Not cancelable, so the dialog closes only through its single button, which does nothing
     * else.
     */
    void OpenNotDisturbDialog() {
        String tip = getString(R.string.do_not_disturb_tip);
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.reminder)) //设置标题
                .setMessage(tip) //设置内容
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    /**
     * Priority 1000 matters only for ordered broadcasts. From API 34 a runtime receiver must state
     * whether it is exported, so RECEIVER_EXPORTED is passed there; older versions use the
     * two-argument call.
     */
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU");
        intentFilter.setPriority(1000);
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            //通知
            case 0:
                boolean flag = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        flag = false;
                    }
                }

                if (flag) {
                    mBleDeviceTools.set_reminde_call(true);
                    sbPhoneChange(true);
                } else {
                    sbPhoneChange(false);
                }
                break;
            case 104:
                // Codes 104 and 105 check only the first result; a denial offers the app settings
                // screen with a message for that permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println( "读取联系人 回调允许");
                    PhoneUtil.contacNameByNumber(BraceletManagersActivity.this, "123456");
                } else {
                    System.out.println( "读取联系人 回调拒绝");
                    showSettingDialog(getString(R.string.setting_dialog_mail_list));

                }
                break;
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println( "读取来电状态 回调允许");
                } else {
                    System.out.println( "读取来电状态 回调拒绝");
                    showSettingDialog(getString(R.string.setting_dialog_phone_state));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Opens the system app details page for this package, using the APPLICATION_DETAILS_SETTINGS
     * action and a package URI, where the user can grant permissions that were refused.
     */
    void showSettingDialog(String text) {
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_prompt)) //设置标题
                .setMessage(text) //设置内容
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //引导用户到设置中去进行设置
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() { //设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Stores the call reminder flag; for true it also calls
     * AuthorityManagement.verifyMailListAndPhone, whose result here only picks a log line.
     */
    public void sbPhoneChange(Boolean isChecked) {
        mBleDeviceTools.set_reminde_call(isChecked);
        if (isChecked) {
            if (AuthorityManagement.verifyMailListAndPhone(BraceletManagersActivity.this)) {
                System.out.println( "读取来电状态 已获取");
            } else {
                System.out.println( "读取来电状态 已获取");
            }
        }
    }

    /**
     * Shows an explanation dialog before asking for phone permissions. Declining, or cancelling by
     * touching outside, unchecks the call switch, which runs onCheckedChanged with false and
     * stores the reminder as off. It always returns false; the real outcome arrives through the
     * callbacks.
     */
    public Boolean checkPhonePermission(int type) {
        Dialog dialog = DialogUtils.showSystemDialog(this,getString(R.string.apply_permission),getString(R.string.notify_per_explain)
        ,getString(R.string.dialog_yes),getString(R.string.dialog_no), new DialogUtils.ClickListener() {
                    @Override
                    public void positive() {
                        requestPermissions(type);
                    }
                    @Override
                    public void negative() {
                        sb_notice_call.setChecked(false);
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                sb_notice_call.setChecked(false);
            }
        });
        dialog.show();
        return false;
    }

    /**
     * If verifyMailListAndPhone returns true, the reminder is turned on; otherwise nothing changes
     * here and the switch stays checked.
     */
    public void requestPermissions(int type) {
        // 通讯录 读取来电 权限申请
        if (AuthorityManagement.verifyMailListAndPhone(BraceletManagersActivity.this)) {
            mBleDeviceTools.set_reminde_call(true);
            sbPhoneChange(true);
        }
    }
}
