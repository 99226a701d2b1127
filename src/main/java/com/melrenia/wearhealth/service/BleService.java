/*
 * Runs as a foreground Android service that owns the one GATT connection to a wearable: after a
 * one-second scan it connects to the MAC saved in BleDeviceTools when the user is logged in,
 * discovers the system, ECG, PPG and image services and enables their notifications. Commands come
 * from BtSerializeation as byte arrays and are written in 20-byte chunks to RX_CHAR_UUID, while
 * replies on TX_CHAR_UUID are reassembled by processRcvData and dispatched by parseRcvData on
 * their command byte. Sync records collect in myListMovementData until the end-of-sync reply
 * uploads them through VolleyRequest, and device-info flags are stored in BleDeviceTools. ECG
 * packets also drive an offline measurement whose OffLineOverIsStop flag blocks other command
 * writes while pages are expected. Phone-call, settings and notification broadcasts become device
 * commands, and results leave as local or system broadcasts.
 */
package com.melrenia.wearhealth.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.HomeActivity;
import com.melrenia.wearhealth.MyNotificationsListenerService;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.BraceletData;
import com.melrenia.wearhealth.bean.DeviceSportRecord;
import com.melrenia.wearhealth.bean.SleepData;
import com.melrenia.wearhealth.bean.entity.MovementData;
import com.melrenia.wearhealth.broadcastreceiver.PhoneReceiver;
import com.melrenia.wearhealth.cache.HealthyCache;
import com.melrenia.wearhealth.db.DeviceSportDao;
import com.melrenia.wearhealth.db.UserSettingDao;
import com.melrenia.wearhealth.modle.BleHeartModle;
import com.melrenia.wearhealth.modle.BleMotionModle;
import com.melrenia.wearhealth.modle.BleNewHeartModle;
import com.melrenia.wearhealth.modle.BleSleepModle;
import com.melrenia.wearhealth.modle.BleSportModle;
import com.melrenia.wearhealth.modle.HealthyModle;
import com.melrenia.wearhealth.modle.MovementModle;
import com.melrenia.wearhealth.modle.MusicModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.PhoneSetTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.AnaPara;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.Constants;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyECGFilter;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.PhoneUtil;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.utils.UserSharedPerformence;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started and bound by app components; a single instance holds the GATT client, the reassembly
 * buffers and the offline ECG state, so every public method acts on whatever connection is current
 * when it is called.
 */
public class BleService extends Service {

    /**
     * Sent after each device-info reply (command 0x08) on both broadcast paths, once the
     * capability flags from that reply have been stored in BleDeviceTools.
     */
    public final static String ACTION_GATT_SERVICES_DFU = "com.melrenia.myapp.ACTION_GATT_SERVICES_DFU";

    public final static String ACTION_GATT_CONNECTED = "com.melrenia.myapp.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.melrenia.myapp.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Local broadcasts that bracket an offline ECG transfer: START comes from OffLineOverStart at
     * a header packet, STOP from OffLineOverStop, including when the one-second watchdog gives up.
     */
    public final static String ACTION_GATT_OFF_LINE_START = "com.melrenia.myapp.ACTION_GATT_OFF_LINE_START";
    public final static String ACTION_GATT_OFF_LINE_STOP = "com.melrenia.myapp.ACTION_GATT_OFF_LINE_STOP";
    /**
     * Sent locally for every TX notification, carrying the raw value in EXTRA_DATA, and again
     * without data after a checksummed sleep or motion record has been parsed.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.melrenia.myapp.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.melrenia.myapp.EXTRA_DATA";
    /**
     * Local broadcast raised by both chunked writers when the current GATT lacks RX_SERVICE_UUID
     * or its RX_CHAR_UUID characteristic; the write then returns false.
     */
    public final static String DEVICE_DOES_NOT_SUPPORT_UART ="com.melrenia.myapp.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String BRACELET_ID = "com.melrenia.myapp.BRACELET_ID";
    /**
     * Platform pairing-request action string; it is added to the filter in initReceiver so pairing
     * requests reach MyBroadcastReceiver.
     */
    public final static String ACTION_BLUE_BOND = "android.bluetooth.device.action.PAIRING_REQUEST";
    public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String TAG = "BleService";

    /**
     * Actions other components send to make the service write to the device; MyBroadcastReceiver
     * maps each to one BtSerializeation command, reading the current setting from preferences at
     * receive time rather than from the intent.
     */
    public final static String ACTION_NOTIFICATION_SEND_DATA = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA";
    public final static String ACTION_NOTIFICATION_SEND_SET_USER_INFO = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_USER_INFO";
    public final static String ACTION_NOTIFICATION_SEND_SET_TARGET_STEP = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_TARGET_STEP";
    public final static String ACTION_NOTIFICATION_SEND_SET_CYCLE = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_CYCLE";
    public final static String ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME";
    public final static String ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR";
    public final static String ACTION_NOTIFICATION_SEND_SET_SCREEN_BRIGHESS = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SCREEN_BRIGHESS";
    public final static String ACTION_NOTIFICATION_SEND_SET_BRIHNESS_TIME = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_BRIHNESS_TIME";

    /**
     * What-code for mHandler that runs tryToConnectDevice; it is kept distinct from the small
     * codes 2 and 3 handled by the same handler.
     */
    private static final int MSG_RECONNECT_DEVICE = 0x10011000;

    public final static String ACTION_TAKE_PHOTO = "com.nordicsemi.nrfUART.ACTION_TAKE_PHOTO";

    /**
     * Sent locally from the device-info reply after the battery byte has been saved and any
     * BatteryChangeListener has been told.
     */
    public final static String ACTION_BATTERY_LEVEL_CHANGED = "com.melrenia.myapp.UPDATE_BATTERY_INFO"; // 电池电量变化

    /**
     * Sent locally on the end-of-sync reply, after today's summary has been stored, or straight
     * away when no records were collected.
     */
    public final static String ACTION_DATA_SYNC_UPDATE = "com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE"; // 同步数据更新

    public final static String ACTION_DATA_SYNC_COMPLETED = "com.melrenia.myapp.ACTION_DATA_SYNC_COMPLETED"; // 同步完成
    /**
     * Self-repeating mHandler message: each delivery re-posts itself one second later and calls
     * startForgeGround again; onDestroy removes the pending copy.
     */
    private static final int MSG_SET_NLS = 0x10011001;

    //*****************额外广播通知**********
    public final static String TAG_SEND_USER_CYCLE_IS_SUPPORT = "TAG_SEND_USER_CYCLE_IS_SUPPORT";
    /**
     * Sent locally on reply 0x0F: SUCCESS when byte 13 equals 1, FAIL for any other value;
     * TAG_SEND_USER_CYCLE_IS_SUPPORT is instead sent as a system broadcast after each device-info
     * reply.
     */
    public final static String TAG_SEND_USER_IMAGE_SUCCESS = "TAG_SEND_USER_IMAGE_SUCCESS";
    public final static String TAG_SEND_USER_IMAGE_FAIL = "TAG_SEND_USER_IMAGE_FAIL";
    //***************************************************************************

    public static  String send_data  = "no data";


    /**
     * 0/1 copies of the BleDeviceTools toggles get_taiwan, get_zhuanwan,
     * get_point_measurement_heart, get_not_disturb and get_persist_measurement_heart, refreshed on
     * every connect and passed to BtSerializeation.setInitSet 2 s later.
     */
    int taiwan = 1;
    int zhuanwan = 1;
    int heart = 0;
    int miandarao = 0;
    int new_heart = 0;

    /**
     * Display settings copied from BleDeviceTools on each connect for setInitSet; the initial
     * values here are only used if a write happened before the first connection.
     */
    int theme = 0;
    int skin = 0;
    int screen_brighess = 3;
    int briness_time = 5;

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it is what makes the peripheral start sending notifications.
     */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Command channel of the system service: commands are written to RX_CHAR_UUID and replies
     * arrive as notifications on TX_CHAR_UUID, which is also the only characteristic whose value
     * broadcastUpdate attaches.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID RX_CHAR_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_CHAR_UUID = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");
    /**
     * Streaming services whose read characteristics deliver ECG and PPG samples as notifications,
     * routed in onCharacteristicChanged by characteristic UUID.
     */
    public static final UUID UUID_ECG_SERVICE  = UUID.fromString("00003e01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_ECG_READ = UUID.fromString("00003e03-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_PPG_SERVICE  = UUID.fromString("00002c01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_PPG_READ = UUID.fromString("00002c03-0000-1000-8000-00805f9b34fb");

    /**
     * Image service; UUID_IMAGER_WRITE receives single, unchunked writes from
     * writeImagerCharacteristic.
     */
    public static final UUID UUID_IMAGER_SERVICE  = UUID.fromString("00003d01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_IMAGER_WRITE= UUID.fromString("00003d02-0000-1000-8000-00805f9b34fb");


    /**
     * Reloaded from SharedPreferences key "uid" before each parse or upload; updateHealthyData
     * uses whatever value was loaded last.
     */
    private String uid;
    /**
     * Result of initialize(); when false, onCreate never starts the first connection attempt.
     */
    private boolean initialize; // 是否初始化完成
    private BluetoothDevice device;

    public BluetoothAdapter mBluetoothAdapter; // Bluetooth 适配器

    private BluetoothManager mBluetoothManager; // Bluetooth管理器
    private BluetoothGatt mBluetoothGatt;
    /**
     * Values of the static mConnectionState; other classes compare getBlueToothStatus against
     * these, e.g. the SMS branch checks for 2.
     */
    public static final int STATE_DISCONNECTED = 0;// 断开
    public static final int STATE_CONNECTING = 1;// 正在连接
    public static final int STATE_CONNECTED = 2;// 已经连接

    /**
     * Static, so every caller of getBlueToothStatus sees one shared value; connect sets
     * CONNECTING, close sets DISCONNECTED and the GATT callback sets all three.
     */
    private static int mConnectionState = STATE_DISCONNECTED;
    BleDeviceTools mBleDeviceTools;
    PhoneSetTools mPhoneSetTools;

    static Handler handler;
    private ServiceBinder serviceBinder;
    private MediaPlayer mMediaPlayer;

    // 手机监听
    PhoneReceiver mPhoneReceiver;
    /**
     * Timestamps used by handlePhoneState to drop repeated call events: OFFHOOKlastTime and
     * IDLElastTime for their own states, lastTime for the last forwarded ring.
     */
    private long OFFHOOKlastTime = 0;
    private long IDLElastTime = 0;
    private long lastTime = 0;
    private int timePast = 0;


    /**
     * Remaining vibrations for the find-phone alert; message 2 post-decrements it and stops once
     * the checked value is not positive.
     */
    private int mViberTimes = 0;
    /**
     * Created in onCreate without a looper argument, so its messages run on the thread that
     * created the service.
     */
    private Handler mHandler = null;

    // 通知
    private MyBroadcastReceiver mBroadcastReceiver;

    private DecimalFormat df;
    MusicModle mMusicModle;
    private RemoteController.OnClientUpdateListener mOnClientUpdateListener;

    /**
     * Kept as a field so the success callback can store exactly the body that was posted as the
     * new dedup key.
     */
    JSONObject upLoadOtherTotalObject;

    /**
     * Same role for the device record posted by uploadBraceletVersion.
     */
    private JSONObject versionObject;

    private DeviceSportDao deviceSportDao;

    /**
     * Records from sync replies 0x02, 0x03, 0x05 and 0x0D collect here through
     * BtSerializeation.setMovementDataList; reply 0x04 uploads the list and then empties it.
     */
    ArrayList<MovementData> myListMovementData = new ArrayList<>();

    BraceletData braceletData = new BraceletData();
    List<SleepData> sleepDatas = new ArrayList<>();
    private SleepData sleepData = new SleepData();


    //*******************************************

    private Handler mBleHandler= new Handler();

    //*************************定义所有的特征属性**********************
    private BluetoothGattService mSYSTEMervice = null;
    BluetoothGattCharacteristic characteristic_system_write ;
    BluetoothGattCharacteristic characteristic_system_read ;

    private BluetoothGattService mECGService = null;
    BluetoothGattCharacteristic characteristic_ecg_read= null;
    private BluetoothGattService mPPGService = null;
    BluetoothGattCharacteristic characteristic_ppg_read= null;
    private BluetoothGattService mImagerService = null;
    BluetoothGattCharacteristic characteristic_imager_write= null;
    private long ConnectBleTime = 0;

    /**
     * Scan results are ignored; the scan in ScanfDevcie only precedes the connect attempt to the
     * saved address by one second.
     */
    private BluetoothAdapter.LeScanCallback BleServiceLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    };

    /**
     * Puts the service in the foreground with a notification showing the app name, passing the
     * connected-device service type from UPSIDE_DOWN_CAKE on. The PendingIntent to HomeActivity
     * gets FLAG_IMMUTABLE from S on, since those versions require a mutability flag on every
     * PendingIntent. It runs once from onCreate and then every second from the MSG_SET_NLS loop.
     */
    private void startForgeGround() {
        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name),
                System.currentTimeMillis());
        Intent intent = new Intent(this, HomeActivity.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            PendingIntent.getActivity(this, 0, intent, 0);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(0, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(0, notification);
        }
    }

    /**
     * Builds the helpers in dependency order: mUserSetTools and OffLineEcgmAnaPara first because
     * the handler, receivers and offline ECG code read them, then the preference tools, the
     * Bluetooth adapter, the DAOs, the receivers and mGattCallback, which must exist before
     * connect passes it to connectGatt. The first connection starts here only when the adapter is
     * already on; otherwise the ACTION_STATE_CHANGED branch of MyBroadcastReceiver starts it once
     * Bluetooth turns on.
     */
    @Override
    public void onCreate() {
        System.out.println("APP通知 蓝牙服务 = onCreate");
        mUserSetTools = new UserSetTools(this);
        OffLineEcgmAnaPara = new AnaPara();
        startForgeGround();
        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        // Post-decrement: with mViberTimes set to 5 the checks see 5, 4, 3, 2 and
                        // 1, so five vibrations start 400 ms apart and the counter ends at -1.
                        if (mViberTimes-- > 0) {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(600);
                            mHandler.sendEmptyMessageDelayed(2, 400);
                        }
                        break;
                    case 3:

                        // Releases the previous player before creating a new one, so repeated
                        // find-phone requests restart the sound instead of leaving several players
                        // alive.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                        }
                        mMediaPlayer = MediaPlayer.create(BleService.this,
                                R.raw.fail);
                        mMediaPlayer.start();
                        break;
                    case MSG_RECONNECT_DEVICE:
                            tryToConnectDevice();
                        break;
                    case MSG_SET_NLS:
                        // Re-posts itself before refreshing the notification, keeping the
                        // one-second loop running until onDestroy removes it.
                        mHandler.sendEmptyMessageDelayed(MSG_SET_NLS,1000);
                        startForgeGround();
                        break;
                    default:
                        break;
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(MSG_SET_NLS,1000);
        mBleDeviceTools = new BleDeviceTools(this);
        mPhoneSetTools = new PhoneSetTools(this);
        // Must run before the adapter state checks below and before any receiver touches
        // mBluetoothAdapter.
        initialize = initialize();

        userSettingDao = new UserSettingDao(this);
        deviceSportDao = new DeviceSportDao(this);
        initReceiver();
        // Created before any connection attempt, because connect hands this callback to
        // connectGatt.
        mGattCallback =new MyBluetoothGattCallback();
        handler=new Handler();

        if (initialize) {
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
                System.out.println("Ble 测试 = 蓝牙状态 = 关闭");
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                System.out.println("Ble 测试 = 蓝牙状态 = 打开");
                // 不管使能 还是不使能 只要服务首先打开了 就先disconnect() 然后重新连接
                disconnect();
                TcyConnectDevice();
            }
        }
        initRemoteController();
    }


    /**
     * Connects only when the user is logged in and a MAC has been saved; a null or empty address
     * just logs. It is the last step of ScanfDevcie and also what the MSG_RECONNECT_DEVICE message
     * runs.
     */
    public void tryToConnectDevice() {

        if (mUserSetTools.get_user_login()) {


            System.out.println("Ble 测试 广播接收到蓝牙已经打开 登陆了");
            // 如果是登陆了
            String address = mBleDeviceTools.get_ble_mac();
            if (address == null || address.equals("")) {
                System.out.println("Ble 测试 尝试 mac 为空= ");
            } else {
                System.out.println("Ble 测试 尝试 调用 connect() mac = "
                        + address);
                connect(address);

            }

        } else {

            System.out.println("Ble 测试 广播接收到蓝牙已经打开 没登录");

        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 说明： 返回跟client交互的接口
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Creates one ServiceBinder lazily and returns the same instance to every client;
        // getService hands back this service so bound components call its public methods directly.
        if (null == serviceBinder) {
            serviceBinder = new ServiceBinder();
        }
        return serviceBinder;
    }

    /**
     * Local binder for clients in the same process, which cast the IBinder and call getService.
     */
    public class ServiceBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Stops the foreground refresh loop, unregisters both receivers set up by initReceiver, then
     * closes the GATT client and marks the shared state disconnected.
     */
    @Override
    public void onDestroy() {
        System.out.println("Ble onDestroy");
        mHandler.removeMessages(MSG_SET_NLS);
        unRegisterPhoneReceiver();
        unregisterReceiver(mBroadcastReceiver);
        close();

    }

    /**
     * 监听来电广播
     */
    private void initReceiver() {

        // One receiver handles Bluetooth state changes, pairing requests, SMS and the app's own
        // command actions. From TIRAMISU on it is registered as not exported, so broadcasts from
        // other apps do not reach it, while sendBleData's own broadcasts still do.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter
                .addAction("android.intent.action.PHONE_STATE");

        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙变化

        mIntentFilter.addAction(ACTION_BLUE_BOND);

        mIntentFilter.addAction(SMS_RECEIVED_ACTION);  // 短信提示


        mIntentFilter
                .addAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA");
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_USER_INFO");
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_TARGET_STEP");
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_CYCLE");  // 生理周期数据
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME");     // 设备主题
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR");  // 设备肤色
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SCREEN_BRIGHESS");
        mIntentFilter
                .addAction(
                        "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_BRIHNESS_TIME");


        LogUtil.i(TAG, "initIncommingCallReceiver");
        mBroadcastReceiver = new MyBroadcastReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mBroadcastReceiver, mIntentFilter) ;
        }
        // Also registers the separate PhoneReceiver whose callbacks drive handlePhoneState.
        registerPhoneReceiver();

    }

    /**
     * Dispatches on the intent action. Each settings action reads the current value from the
     * preference tools when the broadcast arrives and writes one command, so senders only supply a
     * payload for ACTION_NOTIFICATION_SEND_DATA, under the extra "count0".
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // Only the transition to on triggers work, a new scan-then-connect; a change to
                // off only logs.
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    System.out.println("Ble 测试 广播接收到蓝牙已经关闭 ");
                }
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    System.out.println("Ble 测试 广播接收到蓝牙已经打开 ");
                    TcyConnectDevice();
                }

            } else if (intent.getAction().equals(ACTION_BLUE_BOND)) {

            } else if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
                // 短信通知
                LogUtil.i(TAG, "接受到短信");
                // SMS arrivals are only logged here, with a different message depending on whether
                // the shared state is connected; nothing is written to the device.
                if(getBlueToothStatus()==2){
                    System.out.println("ble 收到短信1");
                }else{
                    System.out.println("ble 蓝牙 收到短信2");
                }
            } else if (intent
                    .getAction().equals(
                            "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA")) {
                // 发送 通知

                byte[] send_data = intent.getByteArrayExtra("count0"); //要发送的数据

                // A missing payload is skipped, since writeRXCharacteristic reads value.length and
                // would throw on null.
                if(send_data!=null){
                    writeRXCharacteristic(send_data);
                }
                System.out.println("ble 通知 收到了");
            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_USER_INFO")) {

                // Sends the profile with fixed first two arguments and the height and weight
                // currently stored in mUserSetTools.
                writeRXCharacteristic(BtSerializeation.setUserProfile(1, 24, mUserSetTools.get_user_height(), mUserSetTools.get_user_weight()));
                System.out.println("上传设备 个人信息到BLE =  收到了-发送身高 = " + mUserSetTools.get_user_height());
                System.out.println("上传设备 个人信息到BLE =  收到了-发送体重 = " + mUserSetTools.get_user_weight());

            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_TARGET_STEP")) {

                // A null or empty target sends 8000. Otherwise the target is clamped to
                // Constants.TargetStepMin..TargetStepMax, and only values already in range are
                // rounded down to whole thousands, so 12345 becomes 12000. A non-numeric stored
                // target makes Integer.parseInt throw NumberFormatException.
                if (mUserSetTools.get_user_exercise_target() != null && !mUserSetTools.get_user_exercise_target().equals("")) {
                    String exercise_target = mUserSetTools.get_user_exercise_target();

                    if (Integer.parseInt(exercise_target) < Constants.TargetStepMin) {
                        exercise_target = String.valueOf(Constants.TargetStepMin);
                    } else if (Integer.parseInt(exercise_target) > Constants.TargetStepMax) {
                        exercise_target = String.valueOf(Constants.TargetStepMax);
                    } else {
                        exercise_target = (Integer.parseInt(exercise_target) / 1000) * 1000 + "";
                    }
                    System.out.println("设置目标步数  = " + exercise_target);
                    writeRXCharacteristic(BtSerializeation.setTargetStep(Integer.valueOf(exercise_target)));
                } else {
                    System.out.println("设置目标步数  = 8000");
                    writeRXCharacteristic(BtSerializeation.setTargetStep(8000));
                }
                System.out.println("上传设备 个人信息到BLE =  收到了-目标 = " + mUserSetTools.get_user_height());


            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME")) {
                int device_theme = mBleDeviceTools.get_device_theme();
                System.out.println("上传设备 设备主题到BLE =  收到了-主题 = " + device_theme);
                writeRXCharacteristic(BtSerializeation.setDeviceTheme(device_theme));
            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR")) {
                int skin_colour = mBleDeviceTools.get_skin_colour();
                System.out.println("上传设备 设置肤色到BLE =  收到了-肤色 = " + skin_colour);
                writeRXCharacteristic(BtSerializeation.setDeviceSkinColour(skin_colour));
            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SCREEN_BRIGHESS")) {
                int screen_brighess = mBleDeviceTools.get_screen_brightness();
                System.out.println("上传设备 设置亮度等级=  收到了-亮屏等级 = " + screen_brighess);
                writeRXCharacteristic(BtSerializeation.setScreenBrightness(screen_brighess));
            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_BRIHNESS_TIME")) {
                int brightness_time = mBleDeviceTools.get_brightness_time();
                System.out.println("上传设备 设置亮屏时间 =  收到了-亮屏时间 = " + brightness_time);
                writeRXCharacteristic(BtSerializeation.setBrightnessTime(brightness_time));
            } else if (intent
                    .getAction().equals("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_CYCLE")) {
                System.out.println("上传设备 生理周期数据");
                setDeviceCycleInfo();
            }


        }

    }


    /**
     * 初始化蓝牙
     */
    public boolean initialize() {
        // Returns false when the BluetoothManager or its adapter cannot be obtained, for example
        // on hardware without Bluetooth; callers then leave mBluetoothAdapter null and the first
        // connection is skipped.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * 连接BLE设备
     *
     * @param address 连接设备的address
     */
    public boolean connect(String address) {


        // Tears down any existing GATT first, then opens a fresh client with autoConnect false, so
        // the stack makes one direct attempt and later reconnection comes from the disconnect
        // callback calling TcyConnectDevice. Returns true once connectGatt has been issued, before
        // the link is up; the outcome arrives in MyBluetoothGattCallback.
        System.out.println("Ble 测试 调用 connect()  address = " + address);
        if (mBluetoothGatt != null) {
            System.out.println("Ble 测试 调用 connect() mBluetoothGatt 不等于空，断开");
            mBluetoothGatt.close();
            close();
        }

        if (mBluetoothAdapter == null || address == null) {
            System.out.println("Ble 测试 调用 connect() mBluetoothAdapter 等于空，addrss 等于空");
            return false;
        }

        // 已经连上了 或者在连接
        if (mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                System.out.println("Ble 测试 调用 connect() mBluetoothGatt 不是空 已连接 ");
                mConnectionState = STATE_CONNECTING; // 连接中
                return true;
            } else {
                System.out.println("Ble 测试 调用 connect() mBluetoothGatt 不是空 未连接 ");
                return false;
            }
        }

        System.out.println("Ble 测试 调用 connect() mBluetoothGatt 等于空 未连接 ");
        // getRemoteDevice expects a well-formed MAC string and throws IllegalArgumentException for
        // a malformed one.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            System.out.println("Ble 测试 调用 connect() device 等于空");
            return false;
        }

        mBluetoothGatt = device.connectGatt(this, false, mGattCallback); // 连接

        System.out.println("Ble 测试 调用 connect() 33333333333333333");
        Log.d(TAG, "Trying to create a new connection.");
        mConnectionState = STATE_CONNECTING;

        return true;
    }


    /**
     * Case-insensitive substring test on Build.BRAND; the brand is also logged.
     */
    private boolean checkIsSamsung(){
        String brand = Build.BRAND;
        LogUtil.e("", " brand:"+brand);
        if(brand.toLowerCase().contains("samsung")){
            return true;
        }else{
            return false;
        }
    }



    /**
     * 断开当前连接
     */
    public void disconnect() {
        // Asks the GATT to disconnect but keeps the client; the STATE_DISCONNECTED callback then
        // closes it and, when a MAC is saved, starts reconnecting.
        System.out.println("Ble 测试 = 调用disconnect()");

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 获取当前连接的蓝牙BLE设备名称
     *
     * @return
     */
    public String getBleName() {
        // Empty string rather than null when no device is set, so callers can use the result
        // directly.
        return device != null ? device.getName() : "";
    }

    /**
     * 给设备写数据
     *
     * @return
     */
    public boolean writeRXCharacteristic(byte[] value) {


        // Refuses every command while an offline ECG transfer is running, so commands cannot
        // interleave with the streamed pages; OffLineEcgHandle therefore calls OffLineOverStop
        // before writing the measurement result.
        if(OffLineOverIsStop==false){
            System.out.println("离线心电数据 = 写入数据 现在不能同步");
            return false;
        }else{
            System.out.println("离线心电数据 = 写入数据 现在可以同步");
        }

        BluetoothGattCharacteristic rxCharacteristic;
        if (mBluetoothGatt == null) {
            return false;
        }
        // The RX service and characteristic are looked up on each call; if either is missing,
        // DEVICE_DOES_NOT_SUPPORT_UART is broadcast and false returned.
        BluetoothGattService RxService = mBluetoothGatt
                .getService(BleService.RX_SERVICE_UUID);
        if (RxService == null) {
            broadcastUpdate(BleService.DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }

        rxCharacteristic = RxService.getCharacteristic(RX_CHAR_UUID);

        if (rxCharacteristic == null) {
            broadcastUpdate(BleService.DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }
        // Splits the command into 20-byte chunks with an 80 ms pause after each. A 45-byte command
        // goes out as 20, 20 and 5 bytes (nLength 45, 25, 5, then -15) and blocks the calling
        // thread for about 240 ms. Only the last chunk's writeCharacteristic result is returned,
        // and an empty array skips the loop and returns false.
        int nLength = value.length;
        int nIndex = 0;
        boolean bRtn = false;

        // 每次最多写 20 个字节
        while (nLength > 0) {

            if (nLength < 20) {
                byte[] nsend_byte = new byte[nLength];
                for (int i = 0; i < nLength; i++) {
                    nsend_byte[i] = value[i + nIndex];
                }
                rxCharacteristic.setValue(nsend_byte);
                bRtn = mBluetoothGatt.writeCharacteristic(rxCharacteristic);
                System.out.println("QQ带文字数据 写指令 = state 1  = " + nsend_byte);
            } else {
                byte[] nsend_byte = new byte[20];
                for (int i = 0; i < 20; i++) {
                    nsend_byte[i] = value[i + nIndex];
                }
                rxCharacteristic.setValue(nsend_byte);
                bRtn = mBluetoothGatt.writeCharacteristic(rxCharacteristic);

                System.out.println("QQ带文字数据 写指令 = state 2 = " + bRtn);


            }

            nIndex += 20;
            nLength -= 20;
            try {
                // The pause spaces the writes out, because a GATT client accepts only one
                // outstanding write at a time and rejects a new one while the previous is pending.
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        return bRtn;
    }


    /**
     * Same chunking as writeRXCharacteristic but with a 40 ms pause and without the offline ECG
     * gate; the first two post-connect writes use it.
     */
    public boolean writeRXCharacteristic2222(byte[] value) {


        BluetoothGattCharacteristic rxCharacteristic;
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService RxService = mBluetoothGatt
                .getService(BleService.RX_SERVICE_UUID);
        if (RxService == null) {
            broadcastUpdate(BleService.DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }

        rxCharacteristic = RxService.getCharacteristic(RX_CHAR_UUID);

        if (rxCharacteristic == null) {
            broadcastUpdate(BleService.DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }
        int nLength = value.length;
        int nIndex = 0;
        boolean bRtn = false;

        while (nLength > 0) {

            if (nLength < 20) {
                byte[] nsend_byte = new byte[nLength];
                for (int i = 0; i < nLength; i++) {
                    nsend_byte[i] = value[i + nIndex];
                }
                rxCharacteristic.setValue(nsend_byte);
                bRtn = mBluetoothGatt.writeCharacteristic(rxCharacteristic);
            } else {
                byte[] nsend_byte = new byte[20];
                for (int i = 0; i < 20; i++) {
                    nsend_byte[i] = value[i + nIndex];
                }
                rxCharacteristic.setValue(nsend_byte);
                bRtn = mBluetoothGatt.writeCharacteristic(rxCharacteristic);
            }

            nIndex += 20;
            nLength -= 20;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        return bRtn;
    }








    /**
     * 发送广播
     *
     * @param action 广播标识
     */
    private void broadcastUpdate(final String action) {
        // Local broadcast: reaches only receivers registered with LocalBroadcastManager inside
        // this process.
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param action 广播标识
     */
    private void broadcastUpdateNew(final String action) {
        // System-wide broadcast, for listeners registered with registerReceiver instead of
        // LocalBroadcastManager.
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param action 广播标识
     * @param characteristic  广播数据
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        // Attaches the value only for TX_CHAR_UUID; other characteristics yield an intent with no
        // EXTRA_DATA.
        final Intent intent = new Intent(action);
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
            intent.putExtra(EXTRA_DATA, characteristic.getValue()); // 设置数据，否则取不到数据
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Close BleService and resume to the initial status.
     */
    public void close() {


        // Marks the state disconnected even when there is no client, then releases it; connect
        // relies on the field being null afterwards to build a new client.
        System.out.println("Ble 调用 close");
        mConnectionState = STATE_DISCONNECTED;
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }



    /**
     * System broadcast of live ECG samples under "ecg_data", with the zoom bit from byte 18 of the
     * packet under "ecg_tuoluo".
     */
    void sendEcgData(int[] result, int zoomAdc) {

        Intent intent = new Intent();
        intent.setAction("TAG_SEND_ECG_ACTION");  // 心电
        Bundle bundle = new Bundle();
        bundle.putIntArray("ecg_data", result);  // 发送心电数据
        bundle.putInt("ecg_tuoluo", zoomAdc);
        intent.putExtras(bundle);
        sendBroadcast(intent);

    }

    /**
     * System broadcast of live PPG samples under "ppg_data".
     */
    void sendPpgData(int[] result) {

        Intent intent = new Intent();
        intent.setAction("TAG_SEND_PPG_ACTION"); // PPG
        Bundle bundle = new Bundle();
        bundle.putIntArray("ppg_data", result);   // 发送PPG数据
        intent.putExtras(bundle);
        sendBroadcast(intent);

    }

    /**
     * System broadcast of one heart value under "ecg_heart", sent for reply 0x0B.
     */
    void sendHeartData(int data) {

        Intent intent = new Intent();
        intent.setAction("TAG_SEND_HEART_ACTION");  // 心率
        Bundle bundle = new Bundle();
        bundle.putInt("ecg_heart", data);   // 发送心率数据
        intent.putExtras(bundle);
        sendBroadcast(intent);

    }

    //*****************************单片机回传数据注册**************************

    // 0 = 等待新的一包数据, 1 = 等待下一包数据
    private int mRcvDataState = 0;
    /**
     * Reassembly state for processRcvData: bytes already copied into mBtRecData for the current
     * frame, and bytes still expected before the frame is complete.
     */
    private int received_content_length = 0;
    private int length_to_receive = 0;
    /**
     * 800-byte frame buffer shared by processRcvData and parseRcvData; frames longer than this are
     * abandoned by the bound checks. mNullBuffer is the zero source used to clear its start.
     */
    private byte[] mBtRecData = new byte[800];
    private byte[] mNullBuffer = new byte[800];
    /**
     * Set when a frame is complete; the TX branch of onCharacteristicChanged clears it and then
     * parses mBtRecData.
     */
    private boolean isDataReady = false;


    /**
     * State 0 accepts only a packet that starts with 0xab, has at least 4 bytes and fits the
     * buffer; bytes 2-3, big-endian, plus 8 give the full frame length. A 20-byte first packet
     * declaring 30 expects 38 bytes, so 18 remain and state 1 appends the following packets until
     * the remainder reaches zero or below. In state 0, packets without the header are ignored.
     */
    private void processRcvData(byte[] cmd){
        switch(mRcvDataState){
            case 0:{
                if(cmd[0]==(byte)0xab && cmd.length >= 4 && cmd.length <= mBtRecData.length){

                        received_content_length = 0;


                        //清空缓存区
                        System.arraycopy(mNullBuffer, 0, mBtRecData, 0, 100);
                        // 将收到的数据拷贝，接着前面的数据拷贝
                        System.arraycopy(cmd, 0, mBtRecData, received_content_length, cmd.length);

                        received_content_length = cmd.length;

                        int nTmpVal = 0;
                        nTmpVal = ((cmd[2]&0xff)<<8);
                        nTmpVal |= (cmd[3]&0xff);
                        nTmpVal+=8;
                        length_to_receive = nTmpVal;
                        length_to_receive-=cmd.length;     // 由于第一包数据已经接受到了，所以可以减去
                        // A frame that fits in its first packet is ready at once and the state
                        // stays 0.
                        if(length_to_receive<=0){

                            mRcvDataState = 0;
                            received_content_length = 0;
                            isDataReady = true;
                        }else{
                            mRcvDataState = 1;
                            isDataReady = false;
                        }
                }
            }break;
            case 1:{

                // Overflow drops the partial frame and returns to state 0, so the next packet
                // starting with 0xab begins a new frame.
                if (received_content_length + cmd.length > mBtRecData.length) {
                    mRcvDataState = 0;
                    received_content_length = 0;
                    isDataReady = false;
                    break;
                }
                // 将收到的数据拷贝，接着前面的数据拷贝
                System.arraycopy(cmd, 0, mBtRecData, received_content_length, cmd.length);
                received_content_length+=cmd.length;
                length_to_receive-=cmd.length;
                if(length_to_receive<=0){

                    mRcvDataState = 0;
                    isDataReady = true;
                }else{
                    isDataReady = false;
                }
            }break;
            default:
                break;

        }

    }

    /**
     * Checks the payload checksum: with L read from bytes 2-3, the payload is the L-5 bytes from
     * index 13 and the expected value is byte 4. For L = 10 the frame is 18 bytes and bytes 13..17
     * are checked, so the payload ends exactly where processRcvData's frame length ends. Null
     * input, fewer than 5 bytes or a payload past the array end give false; from parseRcvData the
     * array is the 800-byte buffer.
     */
    public boolean checkData(byte [] cmd){

        if (cmd == null || cmd.length < 5) {
            return false;
        }
        byte receive_sum = cmd[4];
        int receive_length = ((0xff & cmd[2]) << 8 | (0xff & cmd[3])) - 5;
        if (13 + receive_length > cmd.length) {
            return false;
        }
        byte ble_calibration_sum = 0;   //  校验和
        for ( int i = 13 ; i < 13+receive_length ; i++) {
            ble_calibration_sum = getCheckNum(cmd[i],ble_calibration_sum);
        }
        LogUtil.e(TAG,"校验结果 length:"+receive_length);
        LogUtil.e(TAG,"校验结果 checkNum:"+byteTo16(receive_sum));
        LogUtil.e(TAG,"校验结果 crc:"+byteTo16(ble_calibration_sum));

        if(receive_sum == ble_calibration_sum ){
            return true;
        }else{
            return false;
        }


    }

    /**
     * Two lowercase hex digits; the 0x0f masks undo sign extension, so (byte)0x97, which is -105,
     * still gives "97".
     */
    public static String byteTo16(byte b){
        String hextable[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
                "9", "a", "b", "c", "d", "e", "f" };
        StringBuilder mstring = new StringBuilder();

        mstring.append(hextable[ (b>> 4) & 0x0f]);
        mstring.append(hextable[ b& 0x0f]);
        return mstring.toString();
    }

    /**
     * One byte of a bitwise CRC-8 with polynomial 0x97, most significant bit first: the byte is
     * XORed into the running value, then eight shifts follow, each XORing 0x97 when the top bit
     * was set. From 0 with byte 0x01 the value climbs to 0x80 after seven shifts and the eighth
     * yields 0x97.
     */
    private byte getCheckNum(byte content, byte checkSum) { // 校验算法， 校验数据合

        byte tempCRC = (byte) (checkSum ^ content);
        for (int i = 0; i < 8; i++) {
            if ((tempCRC & 0x80) != 0) {
                tempCRC = (byte) ((tempCRC << 1) ^ 0x97);
            } else {
                tempCRC <<= 1;
            }
        }
        return tempCRC;
    }




    /**
     * Dispatches one complete frame: byte 0 must be 0xab and byte 8 must be 0x03, then byte 10
     * picks the command. Sync records (0x02 motion, 0x03 sleep, 0x05 heart, 0x0D continuous heart)
     * are checksummed and collected until 0x04 ends the sync, and 0x18 and 0x10 carry offline
     * sport and blood-pressure lists. The other commands, including the device-info reply 0x08,
     * are handled without a checksum.
     */
    private void parseRcvData(byte[] cmd){

        if(cmd[0]!=(byte)0xab){
            return;
        }
        if((cmd[8]&0xff)!=0x03 ){
            return;
        }

        LogUtil.e(TAG,"parseRcvData Data[0]="+cmd[0]+"  Data[8]"+cmd[8]+"  Data[10]="+cmd[10]);

        switch((int)((cmd[10])&0xff)){

            case 0x03:{

                if(checkData(cmd)){
                        HandleSleep(cmd);
                        broadcastUpdate(ACTION_DATA_AVAILABLE);
                }
            }break;
            case 0x02:{
                System.out.println("ble 同步运动=  开始");

                boolean checkData_result =   checkData(cmd);
                System.out.println("ble 同步运动 = 校验结果" + checkData_result);
                String str = bytes2HexString(cmd);

                System.out.println("同步步数回调 checkData = "+checkData_result + "   data = "+str);

                // Publishes the last motion packet's checksum result and hex dump in the static
                // send_data for other classes to show.
                send_data  = "checkData = "+checkData_result + "   data = "+str;


                if(checkData_result){

                    HandleMotion(cmd);
                    broadcastUpdate(ACTION_DATA_AVAILABLE);
                }



            }break;

            case 0x04:{
                System.out.println("ble 同步数据 = 完成");
                // Uploads the records collected during this sync, then empties the list so the
                // next sync starts fresh.
                upLoadOhterTotalBraceletData(myListMovementData);
                if(myListMovementData!=null&&myListMovementData.size()>0){
                    myListMovementData.clear();
                }
            }break;

            case 0x18:{   // 运动

                String str = bytes2HexString(cmd);

                System.out.println("离线运动 = bytes2HexString = "+str);
                boolean checkData_result =   checkData(cmd);
                System.out.println("离线运动校验 checkData = "+checkData_result);
                if(checkData_result){

                    handleDeviceSportInfo(cmd);
                }
            }break;
            case 0x05:{   // 心率
                System.out.println("ble 同步数据 = 整点心率");

                LogUtil.i(TAG, "自动心率源数据：" + bytes2HexString(cmd));
                boolean checkData_result =   checkData(cmd);
                LogUtil.e(TAG,"自动心率数据校验结果："+checkData_result);

                if(checkData_result){
                    HandleHeart(cmd);
                }


            }break;
            case 0x0D:{   // 连续心率
                String str = bytes2HexString(cmd);
                System.out.println("ble 同步数据 = 连续心率 1 str = "+str);
                if(checkData(cmd)){
                    HandleNewHeart(cmd);
                }
            }break;

            // The device asked the phone to take a photo; it is forwarded as a system broadcast
            // without a checksum.
            case 0x06:{
                // 设备发来的拍照指令

                Intent intent = new Intent();
                intent.setAction("TAG_SEND_PHOTO_ACTION");
                sendBroadcast(intent);


                break;

            }
            case 0x07:{  // 找手机
                System.out.println("ble 同步数据 =  找手机");
                // Sound or vibration, as set in bracelet settings (find_phone_type 1 = sound, 0 = vibrate)
                if (mPhoneSetTools.get_find_phone_type() == 1) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    // Five vibrations, counted down by message 2 in mHandler.
                    mViberTimes = 5;
                    mHandler.sendEmptyMessage(2);
                }


            }break;
            // Device-info reply: byte 13 is the battery level, saved and forwarded to the listener
            // and as ACTION_BATTERY_LEVEL_CHANGED. Bytes 16 to 21 are flag bytes that
            // MyUtils.BinstrToIntArray expands into int arrays, whose entries set the capability
            // preferences below. The reply is also what replaces the -1 sentinels written on
            // connect.
            case 0x08:{
                System.out.println("ble 同步数据 =  得到电池信息");
                LogUtil.e(TAG,"电池电量信息info:"+cmd[13]);
                // The battery byte is saved as a string under "battery" and under "level" in the
                // "bat_info" preferences before the listener runs.
                SharedPreferencesUitls.saveStringData(getApplicationContext(),"battery",cmd[13]+"");
                UserSharedPerformence mUserSharedPerformence = new UserSharedPerformence(BleService.this,"bat_info");
                mUserSharedPerformence.WriteKeyValue("level", cmd[13]);
                if (batteryChangeListener != null) {

                    batteryChangeListener.onBatteryChange(cmd[13]);
                }
                broadcastUpdate(ACTION_BATTERY_LEVEL_CHANGED);
                DevicePower = cmd[13] & 0xFF;
                // Byte 7 is the high byte and byte 14 the low byte, so 0x01 and 0x02 give 0x0102 =
                // 258; DeviceVersion is byte 15 as an unsigned value.
                DeviceType = cmd[14] & 0xFF| (cmd[7] & 0xFF) << 8;
                DeviceVersion = (cmd[15] & 0xFF);

                int[] result_data = MyUtils.BinstrToIntArray(cmd[16]); // 第0 个字节
                int[] result_two_data = MyUtils.BinstrToIntArray(cmd[17]);  // 第1个字节
                int[] result_three_data = MyUtils.BinstrToIntArray(cmd[18]);  // 第2个字节
                int[] result_four_data = MyUtils.BinstrToIntArray(cmd[19]);  // 第3个字节
                int[] result_five_data = MyUtils.BinstrToIntArray(cmd[20]);  // 第4个字节
                int[] result_six_data = MyUtils.BinstrToIntArray(cmd[21]);  // 第5个字节


                for (int i = 0; i < result_data.length; i++) {
                    System.out.println("08 固件升级4 = i = " + i + "  result_data = " + (result_data[i]));
                }

                // 0代表ECG频率125  1代表250hz
                if (result_data[0] == 0){

                    System.out.println("固件升级4 = ECG 频率 = 125");
                    mBleDeviceTools.set_ecg_frequency(0);
                }else{
                    System.out.println("固件升级4 = ECG 频率 = 250");
                    mBleDeviceTools.set_ecg_frequency(1);
                }
                if (result_data[3] == 0){
                    System.out.println("固件升级4 = PPG 频率 = 25");
                    mBleDeviceTools.set_ppg_frequency(0);
                }else{
                    mBleDeviceTools.set_ppg_frequency(1);
                    System.out.println("固件升级4 = PGG 频率 = 不知道？");
                }

                // 0代表ECG有  1代表ECG无；0代表PPG有  1代表PPG无
                if (result_data[1] == 0 && result_data[2] == 0){
                    System.out.println("固件升级4 = ECG = 有");
                    System.out.println("固件升级4 = PPG = 无");
                    mBleDeviceTools.set_is_support_ecg(1);
                    mBleDeviceTools.set_is_support_ppg(0);

                }else if(result_data[1] == 0 && result_data[2] == 1){
                    System.out.println("固件升级4 = ECG = 有");
                    System.out.println("固件升级4 = PPG = 有");
                    mBleDeviceTools.set_is_support_ecg(1);
                    mBleDeviceTools.set_is_support_ppg(1);
                }else if(result_data[1] == 1 && result_data[2] == 0){
                    System.out.println("固件升级4 = ECG = 无");
                    System.out.println("固件升级4 = PPG = 有");
                    mBleDeviceTools.set_is_support_ecg(0);
                    mBleDeviceTools.set_is_support_ppg(1);
                }else if(result_data[1] == 1 && result_data[2] == 1){

                    System.out.println("固件升级4 = ECG = 无");
                    System.out.println("固件升级4 = PPG = 无");
                    mBleDeviceTools.set_is_support_ecg(0);
                    mBleDeviceTools.set_is_support_ppg(0);

                }


                // Entries 5 to 7 are read only when the expanded array has at least eight entries;
                // otherwise the stored wx-sport, step-algorithm and notiface-type values are left
                // unchanged.
                if (result_data.length >= 8){
                    if  (result_data[5] == 1){
                        // 以微信为标志位的数
                        System.out.println("固件返回值 = 微信运动 = 不支持 = (“版本号大于等于23”则且“微信标志位不支持”)=还是不支持");
                        mBleDeviceTools.set_is_support_wx_sport(false);

                    }else{
                        System.out.println("固件返回值 = 微信运动 = 支持 = （“版本号大于等于23”则且且“微信标志位不支持”)=支持");
                        mBleDeviceTools.set_is_support_wx_sport(true);

                    }
                    if (result_data[6] == 1){
                        System.out.println("固件返回值 = 计步算法 = 算法2");
                        mBleDeviceTools.set_step_algorithm_type(1);
                    }else{
                        mBleDeviceTools.set_step_algorithm_type(0);
                        System.out.println("固件返回值 = 计步算法 = 算法1");   // 1 代表 算法2
                    }
                    if (result_data[7] == 1){
                        mBleDeviceTools.set_notiface_type(1);
                        System.out.println("固件返回值 = 通知类型 = 推送类型2");
                    }else{
                        mBleDeviceTools.set_notiface_type(0);
                        System.out.println("固件返回值 = 通知类型 = 推送类型1");
                    }

                }

                // From here each flag is stored as read unless noted: an entry of 1 stores 1 or
                // true through the matching BleDeviceTools setter.
                if (result_two_data[0] == 1){
                    mBleDeviceTools.set_is_support_blood(1);
                    System.out.println("固件返回值 = 血压 = 不支持");
                }else{
                    mBleDeviceTools.set_is_support_blood(0);
                    System.out.println("固件返回值 = 血压 = 支持");
                }
                if(result_two_data[1] == 1){
                    mBleDeviceTools.set_is_support_persist_heart(1);
                    System.out.println("固件返回值 = 心率 = 连续心率");
                }else{
                    mBleDeviceTools.set_is_support_persist_heart(0);
                    System.out.println("固件返回值 = 心率 = 整点心率");
                }



                // When this flag is set, the screensaver query goes out 400 ms later through
                // mBleHandler, after this reply has been handled; its answer arrives as command
                // 0x0E.
                if (result_two_data[2] == 1){
                    System.out.println("固件返回值 传图片 = 支持");
                    mBleDeviceTools.set_is_screensaver(1);   // 0 代表不支持，1代表支持
                    // 支持传图片
                    mBleHandler.postDelayed(new Runnable() {
                        public void run() {
                            getDeviceScreensaverInfo();
                        }
                    }, 400);

                }else{
                    System.out.println("固件返回值 传图片 = 不支持");
                    mBleDeviceTools.set_is_screensaver(0);
                }


                if (result_two_data[3] == 1){
                    System.out.println("固件返回值 Flash = 可用");
                    mBleDeviceTools.set_screensaver_falsh(1);
                }else{
                    System.out.println("固件返回值 Flash = 不可用");
                    mBleDeviceTools.set_screensaver_falsh(0);
                }


                // 屏保个数
                int screen_count = (cmd[17]<<4 >>5) & 0x07;
                System.out.println("固件返回值 = 屏保个数 = "+screen_count);
                mBleDeviceTools.set_theme_count(screen_count);   // 代表有多少个

                // Bit 0 of the same byte marks screen-setting support.
                int screen_is_screen = cmd[17] & 0x01 ;
                System.out.println("固件返回值 = 是否支持屏幕设置 = "+screen_is_screen);
                if(screen_is_screen==1){
                    mBleDeviceTools.set_is_support_screen(true);
                }else{
                    mBleDeviceTools.set_is_support_screen(false);
                }

                if (result_three_data[0] == 1){
                    System.out.println("固件返回值 = 天气 = 支持");
                    mBleDeviceTools.set_is_weather(true);
                }else{
                    System.out.println("固件返回值 = 天气 = 不支持");
                    mBleDeviceTools.set_is_weather(false);
                }

                if (result_three_data[1] == 1){
                    System.out.println("固件返回值 = 扫描方式 = 竖向");
                    mBleDeviceTools.set_is_scanf_type(true);
                }else{
                    System.out.println("固件返回值 = 扫描方式 = 横向");
                    mBleDeviceTools.set_is_scanf_type(false);
                }

                if (result_three_data[2] == 1){

                    System.out.println("固件返回值 = 生理周期 = 支持");
                    mBleDeviceTools.set_device_is_cycle(true);
                }else{
                    System.out.println("固件返回值 = 生理周期 = 不支持");
                    mBleDeviceTools.set_device_is_cycle(false);
                }

                // Two entries pick the off-sport protocol: 00 stores unsupported with type 1, 01
                // type 1, 10 type 2 and 11 type 3; the other three patterns all store supported.
                if (result_three_data[3] == 0 && result_three_data[4] == 0){

                    System.out.println("运动模式 = 不支持");
                    mBleDeviceTools.set_device_is_off_sport(false);
                    mBleDeviceTools.set_device_off_sport_type(1);
                }else if(result_three_data[3] == 0 && result_three_data[4] == 1){

                    System.out.println("运动模式 = 支持 协议1=01");
                    mBleDeviceTools.set_device_is_off_sport(true);
                    mBleDeviceTools.set_device_off_sport_type(1);
                }else if(result_three_data[3] == 1 && result_three_data[4] == 0){

                    System.out.println("运动模式 = 支持 协议2=10");
                    mBleDeviceTools.set_device_is_off_sport(true);
                    mBleDeviceTools.set_device_off_sport_type(2);
                }else if(result_three_data[3] == 1 && result_three_data[4] == 1){
                    System.out.println("运动模式 = 支持 协议3=11");
                    mBleDeviceTools.set_device_is_off_sport(true);
                    mBleDeviceTools.set_device_off_sport_type(3);
                }
                if (result_three_data[5] == 1){
                    System.out.println("固件返回值 = 睡眠偏好 = 支持");
                    mBleDeviceTools.set_device_is_sleep_time(true);
                }else{
                    System.out.println("固件返回值 = 睡眠偏好 = 不支持");
                    mBleDeviceTools.set_device_is_sleep_time(false);
                }
                if (result_three_data[6] == 1){
                    System.out.println("固件返回值 = 勿扰模式 = 支持");
                    mBleDeviceTools.set_device_is_not_disrub(true);
                }else{
                    System.out.println("固件返回值 = 勿扰模式 = 不支持");
                    mBleDeviceTools.set_device_is_not_disrub(false);
                }

                if (result_three_data[7] == 1){
                    System.out.println("固件返回值 = 心率间隔 = 支持");
                    mBleDeviceTools.set_device_is_interval_hr(true);
                }else{
                    System.out.println("固件返回值 = 心率间隔 = 不支持");
                    mBleDeviceTools.set_device_is_interval_hr(false);
                }

                if (result_four_data[0] == 1){
                    System.out.println("固件返回值 = PPG校准 = 支持");
                    mBleDeviceTools.set_device_is_ppg_hr_jiaozhun(true);
                }else{
                    System.out.println("固件返回值 = PPG校准 = 不支持");
                    mBleDeviceTools.set_device_is_ppg_hr_jiaozhun(false);
                }
                // Entries 1 to 4 of result_four_data form a 4-bit number with entry 1 most
                // significant; 1, 0, 1, 1 gives 8 + 2 + 1 = 11.
                int notice_type = 0;
                if (result_four_data[1] == 1) notice_type+=8;
                if (result_four_data[2] == 1) notice_type+=4;
                if (result_four_data[3] == 1) notice_type+=2;
                if (result_four_data[4] == 1) notice_type+=1;
                System.out.println("固件返回值 = APP通知支持类型 = "+(notice_type));
                mBleDeviceTools.set_device_notice_type(notice_type);
                if (result_four_data[5] == 1){
                    System.out.println("固件返回值 = 目标距离 = 支持");
                    mBleDeviceTools.set_device_is_distance_target(true);
                }else{
                    System.out.println("固件返回值 = 目标距离 = 不支持");
                    mBleDeviceTools.set_device_is_distance_target(false);
                }
                if (result_four_data[6] == 1){
                    System.out.println("固件返回值 = 目标卡路里 = 支持");
                    mBleDeviceTools.set_device_is_calorie_target(true);
                }else{
                    System.out.println("固件返回值 = 目标卡路里 = 不支持");
                    mBleDeviceTools.set_device_is_calorie_target(false);
                }
                if (result_four_data[7] == 1){
                    System.out.println("固件返回值 = 温度单位设置 = 支持");
                    mBleDeviceTools.set_device_temperature_unit(true);
                }else{
                    System.out.println("固件返回值 = 温度单位设置 = 不支持");
                    mBleDeviceTools.set_device_temperature_unit(false);
                }

                if (result_five_data[0] == 1){
                    System.out.println("固件返回值 = 闹钟是否有效(开启免打扰) = 支持");
                    mBleDeviceTools.set_device_dont_disturb_is_clock(true);
                }else{
                    System.out.println("固件返回值 = 闹钟是否有效(开启免打扰) = 不支持");
                    mBleDeviceTools.set_device_dont_disturb_is_clock(false);
                }


                // Only the patterns 001 and 010 enable theme transmission, as version 1 and
                // version 2; every other pattern stores unsupported with version 0.
                if (result_five_data[1] == 0 && result_five_data[2] == 0 && result_five_data[3] == 0){
                    System.out.println("固件返回值 = 是否支持主题传输及主题传输版本 = 不支持");
                    mBleDeviceTools.set_device_is_theme_transmission(false);
                    mBleDeviceTools.set_device_theme_transmission_version(0);
                }else if(result_five_data[1] == 0 && result_five_data[2] == 0 && result_five_data[3] == 1){
                    System.out.println("固件返回值 = 是否支持主题传输及主题传输版本 = 支持");
                    mBleDeviceTools.set_device_is_theme_transmission(true);
                    mBleDeviceTools.set_device_theme_transmission_version(1);
                }else if(result_five_data[1] == 0 && result_five_data[2] == 1 && result_five_data[3] == 0){
                    System.out.println("固件返回值 = 是否支持主题传输及主题传输版本 = 支持");
                    mBleDeviceTools.set_device_is_theme_transmission(true);
                    mBleDeviceTools.set_device_theme_transmission_version(2);
                }else {
                    System.out.println("固件返回值 = 是否支持主题传输及主题传输版本 = 不支持");
                    mBleDeviceTools.set_device_is_theme_transmission(false);
                    mBleDeviceTools.set_device_theme_transmission_version(0);
                }
                if (result_five_data[4] == 1){
                    System.out.println("固件返回值 = 是否支持音乐控制 = 支持");
                    mBleDeviceTools.set_device_music_control(true);
                }else{
                    System.out.println("固件返回值 = 是否支持音乐控制 = 不支持");
                    mBleDeviceTools.set_device_music_control(false);
                }

                // 蓝牙平台类型判断
                if (result_five_data[5] == 0 && result_five_data[6] == 0 && result_five_data[7] == 0){
                    // This pattern, 000, and any pattern not listed store platform type 0; 001
                    // stores 1 and 010 stores 2.
                    System.out.println("固件返回值 = 蓝牙平台 = nordic");
                    mBleDeviceTools.set_device_platform_type(0);
                }else if(result_five_data[5] == 0 && result_five_data[6] == 0 && result_five_data[7] == 1){
                    System.out.println("固件返回值 = 蓝牙平台 = Realtek");
                    mBleDeviceTools.set_device_platform_type(1);
                }else if(result_five_data[5] == 0 && result_five_data[6] == 1 && result_five_data[7] == 0){
                    System.out.println("固件返回值 = 蓝牙平台 = dialog");
                    mBleDeviceTools.set_device_platform_type(2);
                }else {
                    System.out.println("固件返回值 = 蓝牙平台 = nordic");
                    mBleDeviceTools.set_device_platform_type(0);
                }

                // Only the pattern 0, 1 enables audio transmission as version 1; every other
                // pattern stores unsupported with version 0.
                if (result_six_data[0] == 0 && result_six_data[1] == 0){
                    System.out.println("固件返回值 = 音频传输 = 不支持");
                    mBleDeviceTools.set_device_is_music_transmission(false);
                    mBleDeviceTools.set_device_music_transmission_version(0);

                }else if(result_six_data[0] == 0 && result_six_data[1] == 1){
                    System.out.println("固件返回值 = 音频传输 = 支持");
                    mBleDeviceTools.set_device_is_music_transmission(true);
                    mBleDeviceTools.set_device_music_transmission_version(1);

                }else {
                    System.out.println("固件返回值 = 音频传输 = 不支持");
                    mBleDeviceTools.set_device_is_music_transmission(false);
                    mBleDeviceTools.set_device_music_transmission_version(0);
                }

                if (result_six_data[2] == 1){
                    System.out.println("固件返回值 = 是否支持勿扰时间段(新的) = 支持");
                    mBleDeviceTools.set_device_is_time_disturb(true);
                }else{
                    System.out.println("固件返回值 = 是否支持勿扰时间段(新的) = 不支持");
                    mBleDeviceTools.set_device_is_time_disturb(false);
                }

                // Inverted flag: 1 stores the disturb feature as unsupported, 0 as supported.
                if (result_six_data[3] == 1){
                    System.out.println("固件返回值 = 是否支持勿扰功能 = 不支持");
                    mBleDeviceTools.set_device_is_disturb(false);
                }else{
                    System.out.println("固件返回值 = 是否支持勿扰功能 = 支持");
                    mBleDeviceTools.set_device_is_disturb(true);
                }

                if (result_six_data[4] == 1){
                    System.out.println("固件返回值 = 是否联系人功能 = 不支持");
                    mBleDeviceTools.set_is_support_mail_list(true);
                }else{
                    System.out.println("固件返回值 = 是否支持勿扰功能 = 支持");
                    mBleDeviceTools.set_is_support_mail_list(false);
                }
                System.out.println("固件返回值 = DeviceVersion = "+(DeviceVersion));
                System.out.println("固件返回值 = DeviceType = "+(DeviceType));
                System.out.println("固件返回值 = data lenght = "+(cmd.length));
                System.out.println("固件返回值 = data lenght result_two_data = "+(result_two_data.length));
                System.out.println("固件返回值 = data lenght result_three_data = "+(result_two_data.length));


                System.out.println("08 固件升级1 = "+DevicePower);
                System.out.println("08 固件升级2 = "+DeviceType);
                System.out.println("08 固件升级3 = "+ DeviceVersion);
                System.out.println("08 固件升级8 ");
                System.out.println("08 固件升级8 device.getAddress = "+ DeviceMac);
                System.out.println("08 固件升级8 device.getName = "+ DeviceName);
                System.out.println("08 固件升级8 device.getAddress = "+ DeviceMac);

                System.out.println("多次回调手环信息 = ACTION_GATT_SERVICES_DFU 11111 ");

                // Sent on both broadcast paths so that local and system-wide listeners both learn
                // the flags are stored.
                broadcastUpdate(ACTION_GATT_SERVICES_DFU);
                broadcastUpdateNew(ACTION_GATT_SERVICES_DFU);

                broadcastUpdateNew(TAG_SEND_USER_CYCLE_IS_SUPPORT);

                // The version upload runs only when the connect callback recorded a real MAC and
                // name, neither empty nor the text "null", and this reply replaced both -1
                // sentinels; the device number, version and type are stored only when type and
                // version are both at least 1.
                if(DeviceMac!=null&&!DeviceMac.equals("")&&!DeviceMac.equals("null")){
                    if(DeviceName!=null&&!DeviceName.equals("")&&!DeviceName.equals("null")){
                        if(!(DeviceType==-1)&&(!(DeviceVersion==-1))){

                            if(DeviceType>=1&&DeviceVersion>=1){

                                mBleDeviceTools.set_ble_device_number(MyUtils.getDeviceVersionName(DeviceType, DeviceVersion));
                                mBleDeviceTools.set_ble_device_version(DeviceVersion);
                                mBleDeviceTools.set_ble_device_type(DeviceType);
                                // For the device numbers built from these fixed type and version
                                // pairs, the stored support flags are overridden after the bit
                                // parsing above.
                                if(mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(118, 27))){
                                    mBleDeviceTools.set_is_support_ecg(1);
                                    mBleDeviceTools.set_is_support_ppg(1);
                                    mBleDeviceTools.set_is_support_persist_heart(0);

                                    System.out.println("固件升级4 = ECG = 有 特殊处理");
                                    System.out.println("固件升级4 = PPG = 有 特殊处理");
                                    System.out.println("固件升级4 = 是否支持血压 = 不支持 特殊处理");
                                }
                                if(mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(87, 32)) || mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(87, 31))){
                                    mBleDeviceTools.set_device_screensaverb(false);

                                }
                            }
                            uploadBraceletVersion(MyUtils.getDeviceVersionName2(DeviceType, DeviceVersion));
                        }
                    }
                }
            }break;
            case 0x0C:{
                System.out.println("来电拒接");
                // The device rejected the incoming call, so PhoneUtil.endCall ends it on the
                // phone.
                PhoneUtil.endCall(this);
            }break;

            case 0x0B:
                // 心率
                int heart_value = cmd[13] & 0xFF;
                // Live heart value from byte 13, read unsigned and sent as a system broadcast
                // without a checksum.
                sendHeartData(heart_value);
                break;
            case 0x0F:{


                // Result of an image transfer: byte 13 equal to 1 means success.
                int is_success = cmd[13]&0xff ;
                System.out.println("ble 同步数据 = is_success = "+is_success);
                if(is_success==1){
                    System.out.println("ble 同步数据 = yes");
                    broadcastUpdate(TAG_SEND_USER_IMAGE_SUCCESS);
                }else{
                    System.out.println("ble 同步数据 = no");
                    broadcastUpdate(TAG_SEND_USER_IMAGE_FAIL);
                }
            }break;

            case 0x0E:{

                handleScreensaverInfo(cmd);
            }break;
            case 0x10:{   // 用户自主离线血压数据

                boolean checkData_result =   checkData(cmd);
                System.out.println("离线血压校验 checkData = "+checkData_result);
                if(checkData_result){
                    handleDeviceMeasureInfo(cmd);
                }
            }break;
            default:
                break;
    }

    }

    /**
     * Lowercase hex without separators, so {0x0a, 0xff} gives "0aff"; used only for logs and
     * send_data.
     */
    private String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex;
        }
        return ret;
    }

    /**
     * Static, so classes without a bound service can read the connection state.
     */
    public static int getBlueToothStatus() {
        return mConnectionState;
    }

    /**
     * Overwrites the shared state; the GATT callback sets it again on the next connection change.
     */
    public static void setBlueToothStatus(int status) {
        mConnectionState = status;
    }

    /**
     * One battery listener at a time; setting another replaces it, and parseRcvData skips the call
     * when none is set.
     */
    private BatteryChangeListener batteryChangeListener;

    public interface BatteryChangeListener {
        void onBatteryChange(int value);
    }

    public void setBatteryChangeListener(BatteryChangeListener listener) {
        this.batteryChangeListener = listener;
    }

    private BraceletDataChangeListener braceletDataChangeListener;
    private SleepDataChangeListener sleepDataChangeListener;
    private AppMeasureHeartListener appMeasureHeartListener;


    public interface BraceletDataChangeListener {
        void onBraceletDataReturn(BraceletData braceletData);
    }

    public void setBraceletDataChangeListener(BraceletDataChangeListener listener) {
        this.braceletDataChangeListener = listener;
    }

    public interface SleepDataChangeListener {
        void onSleepDataChange(List<SleepData> data);
    }

    public void onSleepDataChangeListener(SleepDataChangeListener listener) {
        this.sleepDataChangeListener = listener;
    }

    public interface AppMeasureHeartListener {
        void onAppMeasureComplete(int result);
    }

    public void setAppMeasureHeartListener(AppMeasureHeartListener listener) {
        this.appMeasureHeartListener = listener;
    }


    /**
     * 模拟来电发送
     */
    public void test_phone(String name) {


        // Encodes the caller text with the default incoming-call format; an
        // UnsupportedEncodingException is printed and nothing is written.
        try {
            writeRXCharacteristic(BtSerializeation.notifyIncommingCall(name));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * 模拟来电发送 G20
     */
    public void test_phone_g20(String name) {
        // Alternative incoming-call encoding that handlePhoneState picks for one
        // DeviceType/DeviceVersion pair.
        try {
            writeRXCharacteristic(BtSerializeation.notifyIncommingCallG20(name));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Alternative incoming-call encoding that handlePhoneState picks for a group of DeviceType
     * values with the same DeviceVersion.
     */
    public void test_phone_bym(String name) {
        try {
            writeRXCharacteristic(BtSerializeation.notifyIncommingCallBYM(name));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 恢复出厂设置
     */
    public void restore_factory() {

        writeRXCharacteristic(BtSerializeation.setReboot());

    }

    /**
     * 发送测量结果
     */
    public void test_result_heart(HealthyModle healthyModle) {

        // The model's fields are strings; Integer.valueOf throws NumberFormatException when any of
        // them is not numeric.
        if (healthyModle != null) {
            writeRXCharacteristic(BtSerializeation.result_heart(Integer.valueOf(healthyModle.get_c_heart()), Integer.valueOf(healthyModle.get_c_systolic()), Integer.valueOf(healthyModle.get_c_diastolic())));
        }
    }

    /**
     * 发送测量结果
     */
    public void test_result_heart(int c_heart, int c_systolic, int c_diastolic) {

        writeRXCharacteristic(BtSerializeation.result_heart(c_heart, c_systolic, c_diastolic));
    }


    /**
     * 更新血压计算公式的参数
     */
    public void result_calibration_heart(int calibration_heart, int calibration_par1) {
        writeRXCharacteristic(BtSerializeation.setUserPar(calibration_heart, calibration_par1));
    }

    public void openEcg() {
        writeRXCharacteristic(BtSerializeation.OpenEcg());
    }

    public void closeEcg() {
        writeRXCharacteristic(BtSerializeation.CloseEcg());
    }



    /**
     * 获取所有的服务
     *
     * @return
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null until connect has created a client; onServicesDiscovered iterates the returned list
        // directly.
        if (mBluetoothGatt == null)
            return null;
        else
            return mBluetoothGatt.getServices();
    }


    /**
     * Both steps are needed: setCharacteristicNotification only enables delivery on the phone
     * side, and writing ENABLE_NOTIFICATION_VALUE to the CCCD asks the device to send. The
     * characteristic must carry a CCCD, since getDescriptor returns null otherwise, and the write
     * result is not checked.
     */
    private void enableNotification(String uuid,BluetoothGatt bluetoothGatt,BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null && characteristic != null) {
            bluetoothGatt.setCharacteristicNotification(characteristic,true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);

        }
    }

    /**
     * Same steps as enableNotification but returns whether writeDescriptor was accepted;
     * onServicesDiscovered sends syncTime only when it was.
     */
    private boolean enableNotificationBoolean(String uuid,BluetoothGatt bluetoothGatt,BluetoothGattCharacteristic characteristic) {
        boolean  ValueBoolean = false;
        System.out.println("ble 使能 = "+uuid);
        if (bluetoothGatt != null && characteristic != null) {
            bluetoothGatt.setCharacteristicNotification(characteristic,true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            ValueBoolean = bluetoothGatt.writeDescriptor(descriptor);

        }
        return ValueBoolean;
    }


    private MyBluetoothGattCallback mGattCallback;
    /**
     * Static device identity shared with other classes: the connect callback sets the MAC and name
     * and resets the three numbers to -1, and the device-info reply fills the numbers in again.
     */
    public static int DeviceType = -1;
    public static int DeviceVersion = -1;
    public static int DevicePower= -1;
    public static String DeviceMac="";
    public static String DeviceName = "";

    /**
     * Uppercase hex with a dash after every byte, so {0x0a, 0xff} gives "0A-FF-".
     */
    public static String printHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase() + "-";
        }
        return result;
    }

    /**
     * 上传设备版本信息到后台
     */
    private void uploadBraceletVersion(String version) {
        // Posts the device record only when its JSON differs from the last body the server
        // accepted; that body is stored only on result "1", so a failed post is tried again on the
        // next device-info reply.
        System.out.println("08 固件升级8 device.getAddress = " + DeviceMac);
        System.out.println("08 固件升级8 device.getName = " + DeviceName);
        System.out.println("08 固件升级8 device.getAddress = " + DeviceMac);

        try {
            uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
            JSONObject data = new JSONObject();
            data.put("c_uid", String.valueOf(uid));
            data.put("c_mac_address", String.valueOf(DeviceMac));
            data.put("c_device_name", String.valueOf(DeviceName));
            data.put("c_identifier", String.valueOf(DeviceType));
            data.put("c_version", String.valueOf(version));
            versionObject = new JSONObject();
            versionObject.put("c", "ctl000018");
            versionObject.put("m", "saveDevice");
            versionObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("ble 得到  上传版本号到后台 = 上一次的 = " + mBleDeviceTools.get_request_device_json());
        System.out.println("ble 得到  上传版本号到后台 = 这一次的 = " + versionObject.toString());

        // 与上一次相同则不重复提交
        if (versionObject.toString().equals(mBleDeviceTools.get_request_device_json())) {
            return;
        }

        VolleyRequest.RequestPost(getApplicationContext(), BengXinUtils.BASE_URL, TAG, versionObject,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        if ("1".equals(result.optString("result"))) {
                            mBleDeviceTools.set_request_device_json(versionObject.toString());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }
                });
    }


    /**
     * Last sleep record that isSleepSuccessTwo rejected; upLoadErrorSleepData reports it after a
     * successful sync upload and then clears it.
     */
    JSONObject upploadErrorSleepObject = null;
    BleSleepModle mErrorSleepModle = null ;
    private UserSetTools mUserSetTools;

//    *************************** 离线心电功能 ********************************

    private AnaPara OffLineEcgmAnaPara;

    /**
     * Static state of the offline ECG transfer: false while pages are expected. It gates
     * writeRXCharacteristic, and each data page with more than 10 pages left sets it false again,
     * which keeps the watchdog running.
     */
    public static boolean OffLineOverIsStop  = true;
    /**
     * While true, ECG notifications are only forwarded as live data and skip OffLineEcgHandle; the
     * connect callback resets it to false.
     */
    public static boolean isEcgMeasure = false;

    /**
     * Tick budget for one transfer, reset to 25 by OffLineOverStart; a budget below 1 ends the
     * transfer.
     */
    int OffLineOverMaxtime = 25;
    boolean isWriteBleInstructions = true;


    // 离线心电计时器：每秒检查一次是否还有数据返回，超时则停止
    private Handler OffLineOverHandler = new Handler(){
        // Watchdog tick: if a page arrived since the last tick the flag is false, so the budget
        // drops by one, the flag is set true and the next tick is queued for one second later. A
        // tick that finds the flag still true, or a budget below 1, calls OffLineOverStop, so a
        // transfer ends after a quiet second or about 25 ticks.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(OffLineOverIsStop==false){
                        System.out.println("离线心电数据 = 计时器 继续  = number ="+OffLineOverMaxtime);
                        OffLineOverMaxtime--;
                        OffLineOverIsStop = true;
                        OffLineOverHandler.sendEmptyMessageDelayed(1, 1000);
                        if(OffLineOverMaxtime<1){
                            System.out.println("离线心电数据 = 计时器 次数到了 ");
                            OffLineOverStop();
                        }
                    }else{
                        System.out.println("离线心电数据 = 计时器 不继续 ");
                        OffLineOverStop();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Accumulators for one offline ECG transfer, reset by initOffLineEcg at each header: raw
     * samples as a comma-separated string, the header time, the computed results and the pages
     * still to come.
     */
    private String OffLineEcgData = "";
    private String OffLineEcgTime = "";
    private int OffLineEcgHeart = 0;
    private int OffLineEcgPar1 = 0;
    private int OffLineEcgPar2 = 0;
    private int OffLineEcgReport = 0;
    private int OffLineEcgNowPageSize = 0;

    /**
     * Calibration defaults, replaced from mUserSetTools by initOffLineEcg before each transfer.
     */
    private int OffLineUserHeart = 70;
    private int OffLineUserPar1= 120;
    private int OffLineUserPar2= 70;


    /**
     * Cancels any pending tick, restores the 25-tick budget and queues the first tick before
     * clearing OffLineOverIsStop, which from then on blocks other command writes.
     */
    public void OffLineOverStart() {
        OffLineOverHandler.removeMessages(1);
        broadcastUpdate(ACTION_GATT_OFF_LINE_START);
        OffLineOverMaxtime =25;
        System.out.println("离线心电数据 = 计时器 START ");
        OffLineOverHandler.sendEmptyMessage(1);
        OffLineOverIsStop = false;
    }

    /**
     * Ends the transfer: announces STOP, removes pending ticks and sets OffLineOverIsStop true so
     * command writes are accepted again.
     */
    public void OffLineOverStop() {
        broadcastUpdate(ACTION_GATT_OFF_LINE_STOP);
        System.out.println("离线心电数据 = 计时器 STOP ");
        OffLineOverHandler.removeMessages(1);
        OffLineOverHandler.sendEmptyMessage(0);
        OffLineOverIsStop = true;
    }


    /**
     * Clears per-transfer state, including the shared analysis parameters and
     * MyECGFilter.sig_counter, and loads the stored calibration values used for the pressure
     * estimate at the end.
     */
    void initOffLineEcg(){
        OffLineEcgData = "";
        OffLineEcgTime = "";
        OffLineEcgHeart = 0;
        OffLineEcgPar1 = 0;
        OffLineEcgPar2 = 0;
        OffLineEcgReport = 0;
        OffLineEcgNowPageSize = 0;
        OffLineEcgmAnaPara.resetParams();
        MyECGFilter.sig_counter = 0;
        OffLineUserHeart = mUserSetTools.get_calibration_heart();
        OffLineUserPar1 = mUserSetTools.get_calibration_par1();
        OffLineUserPar2 = mUserSetTools.get_calibration_par2();


    }

    /**
     * 离线心电数据
     * @param characteristic
     */
    void OffLineEcgHandle(BluetoothGattCharacteristic characteristic) {

        // A packet starting with four 0xaa bytes is a header that starts a new transfer; any other
        // ECG packet is treated as a data page. Headers carry the measurement time in bytes 4-7
        // and the page count in bytes 8-9.
        byte[] data = characteristic.getValue();
        // 心电数据包头为 0xaa、0xaa、0xaa、0xaa
        if ((data[0] & 0xff) == 0xaa && (data[1] & 0xff) == 0xaa && (data[2] & 0xff) == 0xaa && (data[3] & 0xff) == 0xaa) {


            initOffLineEcg();


            // 这个是包头，4~7 字节为测量时间
            int year1 = (int) data[4] & 0xfc;
            // The time is packed most significant bit first across bytes 4-7 as 6 bits year, 4
            // month, 5 day, 5 hour, 6 minute and 6 second. Byte 4 = 0x61 gives year field 24 (0x60
            // >> 2) and month high bits 01; with byte 5 = 0x62 the month is 0b0101 = 5, the day 17
            // (0x22 >> 1) and the hour's top bit 0.
            int month1 = (int) data[4] & 0x03;
            int month2 = (int) data[5] & 0xc0;
            int day1 = (int) data[5] & 0x3e;
            int month3 = (int) data[5] & 0x01;
            int hour0 = (int) data[6] & 0xf0;
            int hour1 = (int) data[6] & 0x0f;
            int hour2 = (int) data[7] & 0xc0;
            int minute1 = (int) data[7] & 0x3f;

            String year = "";
            String month = "";
            String day = "";
            String hour = "";
            String minute = "";
            String second = "";
            int year_int = year1 >> 2;
            int month_int = (month1 << 2) | (month2 >> 6);
            int day_int = day1 >> 1;
            int hour_int = month3 << 4 | hour0 >> 4;
            int minute_int = hour2 >> 6 | hour1 << 2;
            int second_int = minute1;

            // Year fields below 10 get an extra 0 after the "20" prefix; every other field is
            // padded to two digits.
            if (year_int >= 10) {
                year = "20" + String.valueOf(year_int);
            } else {
                year = "200" + String.valueOf(year_int);
            }
            if (month_int < 10) {
                month = "0" + String.valueOf(month_int);
            } else {
                month = "" + String.valueOf(month_int);
            }

            if (day_int < 10) {
                day = "0" + String.valueOf(day_int);
            } else {
                day = "" + String.valueOf(day_int);
            }
            if (hour_int < 10) {
                hour = "0" + String.valueOf(hour_int);
            } else {
                hour = "" + String.valueOf(hour_int);
            }
            if (minute_int < 10) {
                minute = "0" + String.valueOf(minute_int);
            } else {
                minute = "" + String.valueOf(minute_int);
            }
            if (second_int < 10) {
                second = "0" + String.valueOf(second_int);
            } else {
                second = "" + String.valueOf(second_int);
            }

            OffLineEcgTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;

            // Bytes 8-9 big-endian minus one, so 0x01 and 0x00 give 255 expected data pages.
            OffLineEcgNowPageSize = ((int) (data[8]&0xff)<<8 | (int)(data[9]&0xff)) - 1 ;
            System.out.println("离线心电数据 = 是包头 OffLineEcgTime = "+OffLineEcgTime+"   OffLineEcgNowPageSize "+OffLineEcgNowPageSize);
            // Starts the watchdog and blocks other command writes until this transfer ends.
            OffLineOverStart();

        } else {

            int[] result = BtSerializeation.getEcgData(characteristic);
            for (int i = 0; i < result.length; i++) {
                int deal_ecg_data = result[i];

                // The raw sample is kept for upload, while a scaled copy passes the
                // power-frequency, baseline and low-pass filters into the analysis window.
                OffLineEcgData += String.valueOf(deal_ecg_data) + ",";   // 拼接数据
                float ecg_data = (float) MyECGFilter.low_pass(MyECGFilter.new_baseline_drif(MyECGFilter.power_freq_filter(deal_ecg_data * 3300.0 / 1.638E06 * 64.0)));

                OffLineEcgmAnaPara.pushData(ecg_data);

                MyECGFilter.sigWindowAnalyze(OffLineEcgmAnaPara,mHandler);

            }

            // Counts down once per data page. When exactly 5 remain the transfer is scored and
            // finished; counts from 6 to 10 only log, and counts above 10 keep the watchdog alive.
            OffLineEcgNowPageSize--;
            // 结束标志位
            if(OffLineEcgNowPageSize==5){

                OffLineEcgHeart = (int)MyECGFilter.MyECGFilterHr;
                OffLineEcgPar1 = (int) MyUtils.getGaoYaUser2(MyECGFilter.MyECGFilterHr,OffLineUserHeart,OffLineUserPar1);
                OffLineEcgPar2 = (int) MyUtils.getDiYaUser2(MyECGFilter.MyECGFilterHr,OffLineUserHeart,OffLineUserPar1);

                // Report 1 for a rate of 50 or less, 2 for 100 or more, otherwise the 0 set by
                // initOffLineEcg; a rate of 45 gives 1.
                if(OffLineEcgHeart<=50){
                    OffLineEcgReport = 1;
                } else  if(OffLineEcgHeart>=100){
                    OffLineEcgReport = 2;
                }
                System.out.println("离线心电数据 = 是数据 = 结束了 = 心率 = "+OffLineEcgHeart +"  高压 = "+OffLineEcgPar1+"  低压 = "+OffLineEcgPar2+" 报告 = "+OffLineEcgReport+"  心电数据长度  = "+OffLineEcgData.length());
                // Stopping first lifts the OffLineOverIsStop gate, so the result written by
                // test_result_heart below is not refused.
                OffLineOverStop();
                HealthyCache.initHealthy(OffLineEcgHeart,OffLineEcgPar1,OffLineEcgPar2,OffLineEcgReport);
                updateHealthyData(OffLineEcgTime,OffLineEcgData,OffLineEcgHeart,OffLineEcgPar1,OffLineEcgPar2,OffLineEcgReport);
                // 将测量结果写入设备
                test_result_heart(OffLineEcgHeart,OffLineEcgPar1,OffLineEcgPar2);

            }else if(OffLineEcgNowPageSize>10) {

                // 还有数据返回，计时器继续
                OffLineOverIsStop = false;
                System.out.println("离线心电数据 = 是数据 还有 = "+OffLineEcgNowPageSize);
            }else{
                System.out.println("离线心电数据 = 是数据 = 2222222");
            }


        }

    }


    /**
     * 上传离线心电测量结果
     */
    private void updateHealthyData(String measure_time, String ecg_data, int c_heart, int c_systolic, int c_diastolic, int ecg_report) {

        // Uploads only rates from 40 to 280; other results are dropped without a request. The
        // record is a JSON string inside a list whose toString becomes the "data" field, and the
        // server reply is only logged.
        JSONObject jobject = new JSONObject();
        if (c_heart <= 280 && c_heart >= 40) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("c_uid", uid);
            map.put("c_heart", String.valueOf(c_heart));
            map.put("c_systolic", String.valueOf(c_systolic));
            map.put("c_diastolic", String.valueOf(c_diastolic));
            map.put("c_ecg_report", String.valueOf(ecg_report));
            map.put("c_ecg_raw_data", ecg_data);
            map.put("c_date", measure_time);

            JSONObject jsonObject = new JSONObject(map);
            List<String> aList = new ArrayList<String>();
            aList.add(jsonObject.toString());

            // 上传给后台
            try {
                // "c" and "m" select the server controller and method; the records travel as a
                // stringified list in "data".
                jobject.put("c", "ctl000016");
                jobject.put("m", "postHealthData");
                jobject.put("data", aList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL,
                    TAG, jobject, new VolleyInterface(this,
                            VolleyInterface.mListener,
                            VolleyInterface.mErrorListener) {

                        @Override
                        public void onMySuccess(JSONObject result) {
                            LogUtil.i(TAG, result.toString());
                            String res = result.optString("result");
                            if ("1".equals(res)) {
                                System.out.println("离线心电数据 健康 = 后台返回成功！");
                            } else {
                                System.out.println("离线心电数据 健康 = 后台返回失败");
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                        }
                    });
        }
    }


    /**
     * Parses one motion record and appends it only when BtSerializeation.checkDeviceDate accepts
     * its date; the uid is reloaded from preferences for every record.
     */
    void HandleMotion(byte[] cmd){

        System.out.println("ble 得到 运动 解析运动数据 = 日期 =  "+BtSerializeation.getDate(cmd)+"===================");

        System.out.println("ble 得到 数据测试 = 日期 =  "+BtSerializeation.getDate(cmd)+"===================");
        uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
        BleMotionModle mBleMotionModle = BleMotionModle.getMontionModle(cmd,uid,this);

        if(mBleMotionModle!=null && BtSerializeation.checkDeviceDate(mBleMotionModle.get_c_date())){

            myListMovementData = BtSerializeation.setMovementDataList(myListMovementData,mBleMotionModle);

            System.out.println("ble 得到 运动 解析运动数据 = mBleMotionModle  = "+mBleMotionModle.toString());
            System.out.println("ble 得到 运动 解析运动数据 lenght = "+myListMovementData.size());
        }else{
            System.out.println("ble 得到 运动 mBleMotionModle = null 或者 日期不合法");
        }

    }

    /**
     * Works like HandleMotion for sleep and also keeps the record in mErrorSleepModle when
     * isSleepSuccessTwo rejects it; a later accepted record clears it, so at most the last
     * rejected record of a sync is reported.
     */
    void HandleSleep(byte[] cmd){
        System.out.println("ble 得到 睡眠 解析睡眠数据 = 日期 =  "+BtSerializeation.getDate(cmd)+"  加1 = "+ MyTime.getBeforeDay(BtSerializeation.getDate(cmd)));
        uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
        BleSleepModle mBleSleepModle = BleSleepModle.getBleSleepModle(cmd,uid);

        if(mBleSleepModle!=null && BtSerializeation.checkDeviceDate(mBleSleepModle.get_c_date())){

            myListMovementData = BtSerializeation.setMovementDataList(myListMovementData,mBleSleepModle);

            System.out.println("ble 得到 睡眠 解析睡眠数据 = mBleSleepModle  = "+mBleSleepModle.toString());
            System.out.println("ble 得到 睡眠 解析睡眠数据 lenght = "+myListMovementData.size());
            if(!isSleepSuccessTwo(mBleSleepModle)){
                mErrorSleepModle = mBleSleepModle ;
                System.out.println("ble 得到 睡眠 解析睡眠数据 无效 = ");
            }else{
                mErrorSleepModle = null;
            }
        }else{
            System.out.println("ble 得到 睡眠 mBleSleepModle = null 或者 日期不合法");
        }
    }


    /**
     * Same flow as HandleMotion for heart records.
     */
    void HandleHeart(byte[] cmd){
        System.out.println("ble 得到 心率 解析心率数据= 日期 =  "+BtSerializeation.getDate(cmd));
        uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
        BleHeartModle mBleHeartModle = BleHeartModle.getBleHeartModle(cmd,uid);
        if(mBleHeartModle!=null && BtSerializeation.checkDeviceDate(mBleHeartModle.get_c_date())){

            myListMovementData = BtSerializeation.setMovementDataList(myListMovementData,mBleHeartModle);

            System.out.println("ble 得到 心率 解析心率数据 = mBleSleepModle  = "+mBleHeartModle.toString());
            System.out.println("ble 得到 心率 解析心率数据 lenght = "+myListMovementData.size());

        }else{
            System.out.println("ble 得到 心率 mBleHeartModle = null 或者 日期不合法");
        }
    }


    /**
     * 处理设备返回的屏保信息
     *
     * @param cmd
     */
    void handleScreensaverInfo(byte[] cmd){

        // Reads the screen width from byte 14 and the height from byte 16, skipping byte 15, then
        // the time-area size from bytes 17-18; the first three entries of byte 19 pick the screen
        // shape.
        int screenW = cmd[14] & 0xff; // 屏幕 宽度
        int screenH = cmd[16] & 0xff; // 屏幕 高度
        int timeW = cmd[17] & 0xff; // 时间 宽度
        int timeH = cmd[18] & 0xff; // 时间 高度
        int[] result_data = MyUtils.BinstrToIntArray(cmd[19]);
        System.out.println("屏保返回值 = screensaverWidth = "+screenW);
        System.out.println("屏保返回值 = screensaverHeight = "+screenH);
        System.out.println("屏保返回值 = timeWidth = "+timeW);
        System.out.println("屏保返回值 = timeHeight  = "+timeH);
        mBleDeviceTools.set_screensaver_resolution_width(screenW);
        mBleDeviceTools.set_screensaver_resolution_height(screenH);
        mBleDeviceTools.set_screensaver_time_width(timeW);
        mBleDeviceTools.set_screensaver_time_height(timeH);

        System.out.println("屏保返回值 = result_data[0]  = "+result_data[0]);
        System.out.println("屏保返回值 = result_data[1]  = "+result_data[1]);
        System.out.println("屏保返回值 = result_data[2]  = "+result_data[2]);

        // Patterns 000, 001 and 010 store shapes 0, 1 and 2; any other pattern leaves the stored
        // shape unchanged.
        if (result_data[0] == 0 && result_data[1] == 0  && result_data[2] == 0){
            System.out.println("屏保返回值 = 屏幕类型  = 方形");
            mBleDeviceTools.set_screen_shape(0);
        }else if(result_data[0] == 0 && result_data[1] == 0 && result_data[2] == 1){

            System.out.println("屏保返回值 = 屏幕类型  = 球拍1");
            mBleDeviceTools.set_screen_shape(1);
            System.out.println("屏保返回值 = 屏幕类型  = 球拍2");
        }else if(result_data[0] == 0 && result_data[1] == 1  && result_data[2] == 0){

            System.out.println("屏保返回值 = 屏幕类型  = 圆形");
            mBleDeviceTools.set_screen_shape(2);
            // Only shape 2 centers the time area: (screenW - timeW) / 2, so a 240-wide screen and
            // a 120-wide time area give x = 60.
            int xx2 = (screenW - timeW) / 2;
            int yy2 = (screenH - timeH) / 2;
            System.out.println("xx2 = "+xx2);
            System.out.println("yy2 = "+yy2);
            mBleDeviceTools.set_screensaver_x_time(xx2);
            mBleDeviceTools.set_screensaver_y_time(yy2);
            mBleDeviceTools.set_screensaver_post_time(0);

        }


        // Sends the screensaver settings 400 ms later, after the dimensions above have been stored
        // for ScreensaverSet to read.
        mBleHandler.postDelayed(new Runnable() {
            public void run() {
                System.out.println("上传离线心电数据 = 写入数据 上传开关数据");
                setDeviceScreensaverInfo();
            }
        }, 400);
    }


    /**
     * 处理设备的离线血压数据
     *
     * @param cmd
     */
    void handleDeviceMeasureInfo(byte[] cmd) {

        // Byte 15 holds the record count, which is only logged; HealthyModle.getHealthInfoList
        // parses the records and updateListHealthyData uploads them.
        int spo2_data_number = cmd[15]&0xff;    // 离线血压的个数


        System.out.println("离线血压  = 个数 = " + spo2_data_number);
        uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
        List<HealthyModle> my_list = HealthyModle.getHealthInfoList(cmd,uid);
        if (my_list != null && my_list.size() > 0) {
            System.out.println("离线血压 my_list = " + my_list.toString());
            for (int i = 0; i < my_list.size(); i++)
                System.out.println("离线血压 my_list  i = " + i + "  health = " + my_list.get(i).toString());
            updateListHealthyData(my_list);
        }



    }

    /**
     * 处理设备的离线运动数据
     *
     * @param cmd
     */
    void handleDeviceSportInfo(byte[] cmd){

        // Each parsed record is stored locally through deviceSportDao and not uploaded here; a
        // null DAO or record is skipped.
        int spo2_data_number = cmd[15]&0xff;    // 离线运动的个数
        System.out.println("离线运动  = 个数 = " + spo2_data_number);



        uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
        List<BleSportModle> my_list = BleSportModle.getBleSportModleList(cmd,uid);
        if (my_list != null && my_list.size() > 0) {
            System.out.println("离线运动 my_list = " + my_list.toString());
            for (int i = 0; i < my_list.size(); i++) {
                System.out.println("离线运动 my_list  i = " + i + "  sport = " + my_list.get(i).toString());
                // 存入到本地sqlite数据库
                BleSportModle modle = my_list.get(i);
                if(deviceSportDao!=null&&modle!=null){
                    DeviceSportRecord record = new DeviceSportRecord();
                    record.setUid(uid);
                    record.setDevice_date(modle.get_c_sport_date());
                    record.setDevice_sport_duration(modle.get_c_sport_time());
                    record.setDevice_step(modle.get_c_sport_step());
                    record.setDevice_calories(modle.get_c_sport_kcal());
                    record.setDevice_distance(modle.get_c_sport_distance());
                    record.setDevice_hr(modle.get_c_spor_hr());
                    record.setDevice_sport_type(modle.get_c_spor_type());
                    record.setDevice_ui_type(modle.get_c_ui_type());
                    deviceSportDao.insert(record);
                }
            }
        }
    }

    /**
     * 处理设备的离线血氧
     *
     * @param cmd
     */
    void handleOffBloodOxygen(byte[] cmd) {

        // Byte 15 gives the number of 5-byte records starting at byte 16, so record i spans bytes
        // 16 + 5i to 20 + 5i and record 2 is bytes 26-30. The first four bytes of a record are its
        // time and the fifth its value; records with an invalid time are skipped and valid ones
        // are only logged.
        int spo2_data_number = cmd[15]&0xff;   // 离线血氧的个数

        System.out.println("离线血氧  = 个数 = " + spo2_data_number);

        if (cmd.length >= 16 && spo2_data_number!=0) {
            String measure_time = "";
            int spo2;

            for (int i = 0; i < spo2_data_number; i++) {
                byte[] spo2_value = new byte[5]; // 每包有五个字节
                for (int j = 0; j < 5; j++) {
                    spo2_value[j] = cmd[j + 16 + i * 5];
                }
                measure_time = HealthyModle.geBpTime(spo2_value); // 得到测量时间
                spo2 = (spo2_value[4]&0xff);// 血氧


                if (!BtSerializeation.checkDeviceTime(measure_time)) {
                    System.out.println("ble 得到 离线血氧 日期不合法");
                    continue;
                }

                System.out.println("离线血氧  = i = " + i + "  measure_time = " + measure_time + "  spo2 = " + spo2);

            }
        }
    }

    private UserSettingDao userSettingDao;

    /**
     * 更新健康检测数据
     *
     */
    void updateListHealthyData(List<HealthyModle> mList) {

        // Uploads every record whose rate is 40 to 280, and passes each of today's records to
        // HealthyCache.initHealthy in list order; if none qualify, no request is made.
        if (mList.size() <= 0) return;

        JSONObject jobject = new JSONObject();
        if (mList.size() > 0) {
            List<String> aList = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {

                HealthyModle healthyModle = mList.get(i);

                int c_heart = Integer.valueOf(healthyModle.get_c_heart());
                int c_systolic = Integer.valueOf(healthyModle.get_c_systolic());
                int systolic_value = Integer.valueOf(healthyModle.get_c_diastolic());
                int ecg_report = Integer.valueOf(healthyModle.get_c_ecg_report());
                String c_date = healthyModle.get_c_date();
                if(c_heart>280||c_heart<40){
                    continue;
                }else{
                    if(MyTime.checkToDay(c_date)){

                        HealthyCache.initHealthy(c_heart,c_systolic,systolic_value,ecg_report);

                    }
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("c_uid", healthyModle.get_c_uid());
                map.put("c_heart", String.valueOf(c_heart));
                map.put("c_systolic", String.valueOf(c_systolic));
                map.put("c_diastolic", String.valueOf(systolic_value));
                map.put("c_ecg_report", String.valueOf(ecg_report));
                map.put("c_date", c_date);
                map.put("c_ecg_raw_data", "");
                map.put("c_ppg_raw_data", "");

                JSONObject jsonObject = new JSONObject(map);
                aList.add(jsonObject.toString());
            }
            if(aList.size()==0){
                return;
            }


            // 上传给后台
            try {
                jobject.put("c", "ctl000016");
                jobject.put("m", "postHealthData");
                jobject.put("data", aList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL,
                    TAG, jobject, new VolleyInterface(this,
                            VolleyInterface.mListener,
                            VolleyInterface.mErrorListener) {

                        @Override
                        public void onMySuccess(JSONObject result) {
                            LogUtil.i(TAG, result.toString());
                            String res = result.optString("result");
                            if ("1".equals(res)) {
                                System.out.println("离线血压 健康 = 后台返回成功！");
                            } else {
                                System.out.println("离线血压 健康 = 后台返回失败");
                            }

                        }

                        @Override
                        public void onMyError(VolleyError error) {
                        }
                    });

        }



    }



    /**
     * Same flow as HandleHeart for continuous heart records.
     */
    void HandleNewHeart(byte[] cmd){
        System.out.println("ble 同步数据 解析连续心率数据= 日期 =  "+BtSerializeation.getDate(cmd));
        uid = SharedPreferencesUitls.getStringData(BleService.this, "uid", "");
        BleNewHeartModle mBleHeartModle = BleNewHeartModle.getBleHeartModle(cmd,uid);
        if(mBleHeartModle!=null && BtSerializeation.checkDeviceDate(mBleHeartModle.get_c_date())){

            myListMovementData = BtSerializeation.setMovementDataList(myListMovementData,mBleHeartModle);


            System.out.println("ble 同步数据 心率 解析连续心率数据 = mBleNewHeartModle  = "+mBleHeartModle.toString());
            System.out.println("ble 同步数据 心率 解析连续心率数据 lenght = "+myListMovementData.size());

        }else{
            System.out.println("ble 得到 连续心率 mBleNewHeartModle = null 或者 日期不合法");
        }
    }

    /**
     * Called at the end of a sync. An empty list only broadcasts ACTION_DATA_SYNC_UPDATE.
     * Otherwise today's summary is stored locally and broadcast first, then the whole list is
     * posted unless the body equals the last accepted one; on success the body becomes the new
     * dedup key and any rejected sleep record is reported.
     */
    private void upLoadOhterTotalBraceletData(final ArrayList<MovementData> mData){

        if (mData == null || mData.size() == 0)
        {
            broadcastUpdate(ACTION_DATA_SYNC_UPDATE);
            return;
        }

        MovementData movementData = MovementData.getMovementTodayData(mData);
        // A sleep total that is neither empty nor "0" is saved under the key from
        // MyTime.getTime().
        if(movementData.c_sleep_total_time!=null&&!movementData.c_sleep_total_time.equals("")&&!movementData.c_sleep_total_time.equals("0")){
            mBleDeviceTools.set_total_sleep_time(MyTime.getTime(),movementData.c_sleep_total_time);
        }

        MovementModle.setMymyMovementData(movementData);

        broadcastUpdate(ACTION_DATA_SYNC_UPDATE);

        JSONArray jsonArray =  MovementData.getMovementListData(mData) ;
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("c", "ctl000016");
        jsonMap.put("m", "hpin7");
        jsonMap.put("data", jsonArray);
        upLoadOtherTotalObject = new JSONObject(jsonMap);

        if (upLoadOtherTotalObject.toString().equals(mBleDeviceTools.get_request_sport_json())) {
            return;
        }

        VolleyRequest.RequestPost(getApplicationContext(), BengXinUtils.BASE_URL, TAG,
                upLoadOtherTotalObject, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        String res = result.optString("result");
                        if (res.equals("1")) {
                            // 不重复提交数据
                            mBleDeviceTools.set_request_sport_json(upLoadOtherTotalObject.toString());
                            upLoadErrorSleepData();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }
                });

    }

    /**
     * Reports the last rejected sleep record together with the device identity. Bodies already
     * accepted are skipped, and the record is cleared after any server response, success or error,
     * so each record is sent at most once.
     */
    private void upLoadErrorSleepData() {
        if(mErrorSleepModle==null){
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("userId", String.valueOf(mErrorSleepModle.get_c_uid()));
            data.put("deviceMac", String.valueOf(DeviceMac));
            data.put("deviceName", String.valueOf(DeviceName));
            data.put("deviceModel", String.valueOf(DeviceType));
            data.put("deviceVersion", String.valueOf(DeviceVersion));
            data.put("sleepDate", String.valueOf(mErrorSleepModle.get_c_date()));
            data.put("sleepdata", String.valueOf(mErrorSleepModle.get_c_rawdata()));
            upploadErrorSleepObject = new JSONObject();
            upploadErrorSleepObject.put("c", "ctl000001");
            upploadErrorSleepObject.put("m", "saveBadSleepData");
            upploadErrorSleepObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(upploadErrorSleepObject.toString().equals(mBleDeviceTools.get_request_error_sleep_json())){
            return ;
        }

        VolleyRequest.RequestPost(getApplicationContext(), BengXinUtils.BASE_URL, TAG, upploadErrorSleepObject, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (result.optString("result").equals("1")){
                    mBleDeviceTools.set_request_error_sleep_json(upploadErrorSleepObject.toString());
                }
                mErrorSleepModle = null;

            }

            @Override
            public void onMyError(VolleyError error) {
                mErrorSleepModle = null;
            }
        });

    }



    /**
     * Builds the payload twice, once to measure and once to send; returns its byte length even
     * when the write is refused, and 0 when encoding fails.
     */
    public int test_Test(String str) {


        int length = 0;
        try {

            byte[] result = BtSerializeation.notifyTest(str, mBleDeviceTools.get_notiface_type());

            length = result.length;

            writeRXCharacteristic(BtSerializeation.notifyTest(str,mBleDeviceTools.get_notiface_type()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return length;

    }


    /**
     * 该校准数据继续 同步的数据 是否可信（主要判断深睡时间）
     *
     * @param mBleSleepModle
     * @return
     */
    private boolean isSleepSuccess(BleSleepModle mBleSleepModle) {

        // Returns false only when the record claims at least 240 deep-sleep units over ten or
        // fewer segments; missing or unparsable data counts as valid. The stored JSON uses * in
        // place of quotes, hence the replace before Gson parses it.
        if (mBleSleepModle == null || mBleSleepModle.get_c_sleep_original() == null ||
                mBleSleepModle.get_c_sleep_original().equals("")) {
            return true;
        }

        SleepData mSleepData = GsonUtils.jsonToBean(
                mBleSleepModle.get_c_sleep_original().replace("*", "\""),SleepData.class);

        if (mSleepData == null || mSleepData.sleepDataItems == null || mSleepData.sleepDataItems.size() < 1) {
            return true;
        }

        System.out.println("ble 得到 睡眠 解析睡眠数据222 = sleepDataItems  = "+mSleepData.sleepDataItems.size());
        System.out.println("ble 得到 睡眠 解析睡眠数据222 = mBleSleepModle  = "+mBleSleepModle.get_c_deep_sleep_time());

        if (Integer.valueOf(mBleSleepModle.get_c_deep_sleep_time()) >= 240 && mSleepData.sleepDataItems.size() <= 10) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isSleepSuccessTwo(BleSleepModle mBleSleepModle) {


        // Records with missing or unparsable data, or more than 10 segments, pass. With 10 or
        // fewer, a record passes only if some deep segment (sleep_type "3") lasts at least 240 by
        // MyTime.TotalTime2 up to the next segment's start; with four segments where segment 1 is
        // type 3 and spans 250, it passes. The last segment has no successor and is never
        // measured.
        if (mBleSleepModle == null || mBleSleepModle.get_c_sleep_original() == null ||
                mBleSleepModle.get_c_sleep_original().equals("")) {
            return true;
        }

        SleepData mSleepData = GsonUtils.jsonToBean(
                mBleSleepModle.get_c_sleep_original().replace("*", "\""),SleepData.class);


        if (mSleepData == null || mSleepData.sleepDataItems == null || mSleepData.sleepDataItems.size() < 1) {
            return true;
        }else{
            if(mSleepData.sleepDataItems.size()>10){
                return true;
            }
            boolean isBad = true;
            String s1,s2;
            for(int i=0;i<mSleepData.sleepDataItems.size()-1;i++){
                s1 = mSleepData.sleepDataItems.get(i).startTime;
                s2 = mSleepData.sleepDataItems.get(i+1).startTime;

                // 深度睡眠 判断
                if(mSleepData.sleepDataItems.get(i).sleep_type.equals("3")){
                    if(Integer.valueOf(MyTime.TotalTime2(s1,s2))>=240){

                        isBad = false;
                    }

                }
            }

            return isBad;

        }
    }


    /**
     * 蓝牙数据回调
     */
    class MyBluetoothGattCallback extends BluetoothGattCallback {

        /**
         * On connect it resets the offline ECG and identity fields, saves the MAC and name, starts
         * service discovery and queues setting writes 200 ms apart from 2 s on, giving discovery
         * and notification setup time to finish first. On disconnect it closes the client and,
         * when a MAC is saved, starts the scan-then-connect again.
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            if (newState == BluetoothProfile.STATE_CONNECTING) {
                System.out.println("Ble 测试 = 蓝牙 正在连...");
                mConnectionState = STATE_CONNECTING;// 正在连接
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {

                // 连接上，重置离线心电
                initOffLineEcg();
                isEcgMeasure = false;
                System.out.println("Ble 测试 = 蓝牙 连上了");

                // Identity copied from the live device; it reaches preferences only when
                // JavaUtil.checkIsNull passes for both values.
                DeviceMac = gatt.getDevice().getAddress();
                DeviceName = gatt.getDevice().getName();
                if(!JavaUtil.checkIsNull(DeviceMac )&&!JavaUtil.checkIsNull(DeviceName)){
                    mBleDeviceTools.set_ble_mac(DeviceMac);
                    mBleDeviceTools.set_ble_name(DeviceName);
                }
                // Sentinels that the device-info reply replaces; until then the version upload in
                // parseRcvData is skipped.
                DevicePower = -1;
                DeviceType = -1;
                DeviceVersion = -1;
                mBleDeviceTools.set_ble_device_number("(1.1.0)");
                mUserSetTools.set_weather_request_time(0);
                mConnectionState = STATE_CONNECTED;
                // Announced before discoverServices is called, so listeners hear it before the
                // services are actually known.
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                mBluetoothGatt.discoverServices();
                if (mBleDeviceTools.get_taiwan()) {
                    taiwan = 1;
                } else {
                    taiwan = 0;
                }
                if (mBleDeviceTools.get_zhuanwan()) {
                    zhuanwan = 1;
                } else {
                    zhuanwan = 0;
                }
                if (mBleDeviceTools.get_point_measurement_heart()) {
                    heart = 1;
                } else {
                    heart = 0;
                }
                if (mBleDeviceTools.get_not_disturb()) {
                    miandarao = 1;
                } else {
                    miandarao = 0;
                }
                if (mBleDeviceTools.get_persist_measurement_heart()) {
                    new_heart = 1;
                } else {
                    new_heart = 0;
                }

                theme = mBleDeviceTools.get_device_theme();
                skin = mBleDeviceTools.get_skin_colour();
                screen_brighess = mBleDeviceTools.get_screen_brightness();
                briness_time = mBleDeviceTools.get_brightness_time();

                System.out.println("ble 发出去的是  = 时间 = "
                        + mBleDeviceTools.get_colock_type());
                System.out.println("ble 发出去的是  = 单位 = "
                        + mBleDeviceTools.get_device_unit());
                System.out.println("ble 发出去的是  = 抬手 = " + taiwan);
                System.out.println("ble 发出去的是  = 转腕 = " + zhuanwan);
                System.out.println("ble 发出去的是  = 心率 = " + heart);
                System.out.println("ble 发出去的是  = 免打扰 = " + miandarao);
                System.out.println("ble 发出去的是  = 主题 = " + theme);
                System.out.println("ble 发出去的是  = 皮肤 = " + skin);
                System.out.println("ble 发出去的是  = 亮度等级 = " + screen_brighess);
                System.out.println("ble 发出去的是  = 亮屏时间 = " + briness_time);


                // The first two writes use writeRXCharacteristic2222, which ignores the offline
                // ECG gate and pauses 40 ms per chunk.
                mBleHandler.postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("上传离线心电数据 = 写入数据 上传开关数据");
                        writeRXCharacteristic2222(BtSerializeation.setInitSet(mBleDeviceTools.get_colock_type(), mBleDeviceTools.get_device_unit(), taiwan, zhuanwan, heart, miandarao, new_heart, theme, skin, screen_brighess, briness_time));

                    }
                }, 2000);

                mBleHandler.postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("上传设备 离线心电数据 = 写入数据 上传校准数据");
                        writeRXCharacteristic2222(BtSerializeation.setUserPar(mUserSetTools.get_calibration_par1(),mUserSetTools.get_calibration_heart()));

                    }
                }, 2200);


                mBleHandler.postDelayed(new Runnable() {
                    public void run() {

                        System.out.println("上传设备 个人信息到BLE");

                        writeRXCharacteristic(BtSerializeation.setUserProfile(1, 24, mUserSetTools.get_user_height(), mUserSetTools.get_user_weight()));
                    }
                }, 2400);

                mBleHandler.postDelayed(new Runnable() {
                    public void run() {

                        int country_flag = BengXinUtils.getCountry(BleService.this);
                        System.out.println("上传设备 语言类型到BLE country = "+country_flag);
                        writeRXCharacteristic(BtSerializeation.SendNewInitDevice(country_flag));
                    }
                }, 2600);

                // Same clamping and rounding of the stored target as the SET_TARGET_STEP branch of
                // MyBroadcastReceiver.
                mBleHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (mUserSetTools.get_user_exercise_target() != null &&
                                !mUserSetTools.get_user_exercise_target().equals("")) {
                            String exercise_target = mUserSetTools.get_user_exercise_target();

                            if (Integer.parseInt(exercise_target) < Constants.TargetStepMin) {
                                exercise_target = String.valueOf(Constants.TargetStepMin);
                            } else if (Integer.parseInt(exercise_target) > Constants.TargetStepMax) {
                                exercise_target = String.valueOf(Constants.TargetStepMax);
                            } else {
                                exercise_target = (Integer.parseInt(exercise_target) / 1000) * 1000 + "";

                            }
                            System.out.println("上传设备 设置目标步数  = " + exercise_target);
                            writeRXCharacteristic(BtSerializeation.setTargetStep(Integer.valueOf(exercise_target)));
                        } else {
                            System.out.println("上传设备 设置目标步数  = 8000");
                            writeRXCharacteristic(BtSerializeation.setTargetStep(8000));

                        }
                    }
                }, 2800);


                // 上传生理周期
                mBleHandler.postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("上传设备 生理周期设置");
                        setDeviceCycleInfo();
                    }
                }, 3000);
                mBleHandler.postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("上传设备 睡眠偏好设置");
                        setDeviceSleepTimeInfo();
                    }
                }, 3200);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                System.out.println("Ble 测试 = 蓝牙 断开了");
                mBleDeviceTools.set_ble_device_number("(1.1.0)");
                Log.w(TAG, "Disconnected from GATT server.");
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                // The saved MAC decides what follows; both branches close the client first, so any
                // reconnect builds a new one through connect.
                String ble_mac = mBleDeviceTools.get_ble_mac();
                if (ble_mac == null || ble_mac.equals("")) {
                    // 没有保存的 mac，不再重连
                    gatt.close();
                    close();

                    System.out.println("Ble 测试 重连 mac 为空= ");
                } else {
                    // 有保存的 mac，重新连接
                    gatt.close();
                    close();
                    TcyConnectDevice();
                }
            }
        }

        /**
         * Records which of the four known services are present, then enables notifications in a
         * staggered order: ECG at once, the system reply channel after 700 ms, with syncTime 200
         * ms after an accepted descriptor write, and PPG after 1200 ms. The delays keep descriptor
         * writes apart, since the GATT client handles one request at a time. A failed discovery
         * status does nothing.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            System.out.println("Ble 初始化");
            if (status == BluetoothGatt.GATT_SUCCESS) {


                boolean has_ecg = false;
                boolean has_system = false;
                boolean has_imager = false;
                boolean has_ppg = false;
                for (BluetoothGattService mService : getSupportedGattServices()) {

                    System.out.println("PPG数据下发 ===== "+mService.getUuid());

                    if(mService.getUuid().equals(UUID_ECG_SERVICE)) {

                        System.out.println("PPG数据下发 = ecg");
                        has_ecg = true;
                        mECGService = mService;
                    }

                    if(mService.getUuid().equals(RX_SERVICE_UUID)) {

                        System.out.println("PPG数据下发 = sys");
                        has_system = true;
                        mSYSTEMervice = mService;
                    }
                    if(mService.getUuid().equals(UUID_PPG_SERVICE)) {
                        System.out.println("PPG数据下发 = ppg");
                        has_ppg = true;
                        mPPGService = mService;
                    }
                    if(mService.getUuid().equals(UUID_IMAGER_SERVICE)) {
                        System.out.println("图片数据 = 发现服务");
                        has_imager = true;
                        mImagerService = mService;
                    }
                }

                if (has_ecg == true) {
                    characteristic_ecg_read = mECGService.getCharacteristic(UUID_ECG_READ);
                    enableNotification("ecg",gatt,characteristic_ecg_read);
                }


                if(has_imager == true){
                    characteristic_imager_write = mImagerService.getCharacteristic(UUID_IMAGER_WRITE);
                }

                if (has_system == true) {

                    characteristic_system_write = mSYSTEMervice.getCharacteristic(RX_CHAR_UUID);

                    characteristic_system_read = mSYSTEMervice.getCharacteristic(TX_CHAR_UUID);

                    mBleHandler.postDelayed(new Runnable() {
                        public void run() {
                            // syncTime is the first command and is sent only when the reply
                            // channel's CCCD write was accepted, so its answer can arrive as a
                            // notification.
                            if (enableNotificationBoolean("sys", mBluetoothGatt, characteristic_system_read)) {
                                mBleHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        System.out.println("同步时间 A = BLE 连上");

                                        System.out.println("离线心电数据 = 写入数据 同步时间1111");

                                        syncTime();

                                    }
                                }, 200);
                            }
                        }
                    }, 700);

                }
                if(has_ppg){
                    mBleHandler.postDelayed(new Runnable() {
                        public void run() {
                            characteristic_ppg_read = mPPGService.getCharacteristic(UUID_PPG_READ);
                            enableNotification("ppg",gatt,characteristic_ppg_read);
                        }
                    }, 1200);

                }else{

                    System.out.println("PPG数据下发 没有数据");

                }

            }
        }




        /**
         * Read results are forwarded as ACTION_DATA_AVAILABLE; the value is attached only for
         * TX_CHAR_UUID.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        /**
         * Routes notifications by characteristic: ECG and PPG samples go out as system broadcasts,
         * and system replies are forwarded raw, then reassembled and parsed whenever a frame
         * completes.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {


            if (characteristic.getUuid().equals(UUID_ECG_READ)) {

                byte[] data1 = characteristic.getValue();
                int zoomAdc = 1;
                // zoomAdc is the top bit of byte 18 when the packet has one, so 0x80 gives 1 and
                // 0x7F gives 0; shorter packets keep 1.
                if (data1.length >= 19) {
                    zoomAdc = ((data1[18] & 0xff) >> 7);
                }
                int[] result = BtSerializeation.getEcgData(characteristic);
                sendEcgData(result, zoomAdc);
                // 除了手动测量血压以外，离线心电在什么时候都要处理
                if(isEcgMeasure==false){
                    OffLineEcgHandle(characteristic);
                }



            } else if (characteristic.getUuid().equals(UUID_PPG_READ)) {

                int[] result = BtSerializeation.getPpgData(characteristic);
                sendPpgData(result);

            } else if(characteristic.getUuid().equals(TX_CHAR_UUID)){
                // 系统回调
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);

                byte[] data =characteristic.getValue();
                LogUtil.i(TAG, "onCharacteristicChanged:" + bytes2HexString(data));
                if( data.length > 0){
                    processRcvData(data);
                }
                // The flag is cleared before parsing so each completed frame in the shared buffer
                // is parsed once.
                if(isDataReady){
                    isDataReady = false;
                    parseRcvData(mBtRecData);
                }
            }
        }


    }

    // **********************设置生理周期和勿扰模式** 上传********************************************

    /** Starts fresh receive buffers for the next reply, unless a reply is still being reassembled. */
    private void newRecBuffers() {
        if (mRcvDataState == 0) {
            mBtRecData = new byte[800];
            mNullBuffer = new byte[800];
        }
    }

    /**
     * Sent 200 ms after the reply channel is enabled; like the other requests that expect a reply,
     * it first resets the receive buffers if no frame is in progress.
     */
    public boolean syncTime() {

        newRecBuffers();

        return writeRXCharacteristic(
                BtSerializeation.syncTime());

    }

    public boolean getDeviceInfo() {

        newRecBuffers();
        return writeRXCharacteristic(
                BtSerializeation.getDeviceVersion());

    }

    public boolean getDeviceScreensaverInfo() {

        System.out.println("获取设备屏保信息") ;
        newRecBuffers();
        return writeRXCharacteristic(
                BtSerializeation.getDeviceScreensaverInfo());

    }


    public boolean setDeviceScreensaverInfo() {

        System.out.println("上传设备 屏保设置") ;

        return writeRXCharacteristic(
                BtSerializeation.ScreensaverSet(mBleDeviceTools));

    }


    /**
     * Writes the image header to the image characteristic; the image bytes then follow through
     * send_image_data.
     */
    public void send_image_head(int size,int type,byte post){

        writeImagerCharacteristic(BtSerializeation.getImageHead(size,type,post));

    }



    /**
     * Sex comes from SharedPreferences key "sex" with "0" as default; BtSerializeation.setCycle
     * reads the rest from the two tool objects.
     */
    public boolean setDeviceCycleInfo() {


        String user_sex = SharedPreferencesUitls.getStringData(this, "sex", "0");

        System.out.println("生理周期测试 = sex = " + user_sex);
        System.out.println("写入生理周期");
        return writeRXCharacteristic(BtSerializeation.setCycle(user_sex, mUserSetTools, mBleDeviceTools));
    }

    public boolean setDeviceDoNotDistrubTimeInfo() {

        System.out.println("免打扰时间段");

        return writeRXCharacteristic(BtSerializeation.setDoNotDistrubTime(mBleDeviceTools));
    }


    public boolean setDeviceSleepTimeInfo() {

        System.out.println("设置睡眠时间段");

        return writeRXCharacteristic(BtSerializeation.setSleepTime(mBleDeviceTools));
    }

    /**
     * Single unchunked write to the image characteristic, without the offline ECG gate and without
     * the DEVICE_DOES_NOT_SUPPORT_UART broadcast; returns false when the client, service or
     * characteristic is missing.
     */
    public boolean  writeImagerCharacteristic(byte[] value) {

        BluetoothGattCharacteristic mCharacteristic;
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(BleService.UUID_IMAGER_SERVICE);
        if (mService == null) {

            return false;


        }

        mCharacteristic = mService.getCharacteristic(UUID_IMAGER_WRITE);
        if (mCharacteristic == null) {

            return false;


        }

        mCharacteristic.setValue(value);

        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }


    public boolean send_image_data(byte[]data ){
        return writeImagerCharacteristic(data);
    }

    /**
     * 广播来电
     */
    private void registerPhoneReceiver() {
        // Registers only once; the PhoneReceiver callback passes each call state and number to
        // handlePhoneState.
        if (mPhoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            mPhoneReceiver = new PhoneReceiver(new PhoneReceiver.OnPhoneListener() {

                @Override
                public void onCallState(int state, String phoneNumber) {
                    System.out.println("来电广播");
                    handlePhoneState(state, phoneNumber);

                }
            });

            // From UPSIDE_DOWN_CAKE on, an explicit receiver flag is passed at registration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(mPhoneReceiver, filter,2);
            }else{
                registerReceiver(mPhoneReceiver, filter) ;
            }

        }
    }

    /**
     * 注销来电广播
     */
    private void unRegisterPhoneReceiver() {
        // Unregisters only if registration happened.
        if (mPhoneReceiver != null) {
            unregisterReceiver(mPhoneReceiver);
        }
    }

    /**
     * 说明：处理来电服务
     *
     * @param state
     * @param incomingNumber
     */
    void handlePhoneState(int state, String incomingNumber) {
        // Drops repeated call-state events: end and answer each send
        // BtSerializeation.sendCloseCall only if 2 s have passed since the same state and more
        // than 500 ms since the last forwarded ring, and a ring is forwarded at most once per 2 s.
        // Events without a number are ignored.
        String name = PhoneUtil.contacNameByNumber(this, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: // 挂断电话
                System.out.println("来电测试 挂电话 = phoneNumber = " + incomingNumber
                        + "   callName = " + name);
                if (incomingNumber != null) {
                    if (System.currentTimeMillis() - IDLElastTime > 2000
                            && System.currentTimeMillis() - lastTime > 500) {
                        System.out.println("来电测试 = 通话结束");
                        writeRXCharacteristic(BtSerializeation.sendCloseCall());
                    }
                    IDLElastTime = System.currentTimeMillis();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
                System.out.println("来电测试 接电话了 = phoneNumber = " + incomingNumber
                        + "   callName = " + name);
                if (incomingNumber != null) {
                    if (System.currentTimeMillis() - OFFHOOKlastTime > 2000
                            && System.currentTimeMillis() - lastTime > 500) {
                        System.out.println("来电测试 = 接电话");
                        writeRXCharacteristic(BtSerializeation.sendCloseCall());
                    }
                    OFFHOOKlastTime = System.currentTimeMillis();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING: // 来电

                System.out.println("来电测试 来电 = phoneNumber = " + incomingNumber
                        + "   callName = " + name);
                // lastTime is updated even when call reminders are off, so the 500 ms guards on
                // end and answer still apply.
                if (incomingNumber != null
                        && (System.currentTimeMillis() - lastTime) > 2000) {
                    System.out.println("来电测试 = 来电话");
                    if (mBleDeviceTools.get_reminde_call()) {
                        System.out.println("ble 蓝牙服务 来电 ture");
                        System.out.println("ble 蓝牙 = callName = " + name);
                        System.out.println("ble 蓝牙 = callName = BleService.DeviceType = "+ DeviceType);
                        System.out.println("ble 蓝牙 = callName = BleService.DeviceVersion = "+ DeviceVersion);
                        // Particular DeviceType/DeviceVersion pairs select other incoming-call
                        // encodings; in every branch the contact name is sent when found,
                        // otherwise the number.
                        if(DeviceType== 6 &&DeviceVersion ==0x10){
                            if (TextUtils.isEmpty(name)) {
                                test_phone_g20(incomingNumber);
                            } else {
                                test_phone_g20(name);
                            }
                        }else if((DeviceType== 0x3B &&DeviceVersion ==0x18)||(DeviceType== 0x44 &&DeviceVersion ==0x18)||
                                (DeviceType== 0x46 &&DeviceVersion ==0x18)||(DeviceType== 0x4A &&DeviceVersion ==0x18)||
                                (DeviceType== 0x4B &&DeviceVersion ==0x18)){
                            if (TextUtils.isEmpty(name)) {
                                test_phone_bym(incomingNumber);
                            } else {
                                test_phone_bym(name);
                            }
                        }else {
                            if (TextUtils.isEmpty(name)) {
                                test_phone(incomingNumber);
                            } else {
                                test_phone(name);
                            }
                        }
                    } else {
                        System.out.println("ble 蓝牙服务 来电 false");
                    }

                    lastTime = System.currentTimeMillis();
                }
                break;
        }

    }



    /**
     *  发送通知到蓝牙服务
     *
     */

    public void sendBleData(byte[] data) {
        // 发送提醒
        System.out.println("App通知   Notific 发送的内容 = "+data);
        // Loops through the broadcast system: MyBroadcastReceiver receives this action and writes
        // the "count0" bytes later, on the main thread, rather than in the caller.
        Intent intent = new Intent();
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA");
        Bundle counter = new Bundle();
        counter.putByteArray("count0", data);
        intent.putExtras(counter);
        sendBroadcast(intent);
    }

    // 监听音乐播放信息
    void initRemoteController() {
        // Builds a RemoteController listener and hands it to MyNotificationsListenerService
        // through a static setter. Metadata updates become a MusicModle kept in mMusicModle, with
        // "null", -1 and a stock compass icon as defaults; playback state changes are only logged.
        mOnClientUpdateListener = new RemoteController.OnClientUpdateListener() {

            @Override
            public void onClientPlaybackStateUpdate(int state) { // 播放状态发生改变回调
                onPlaybackStateUpdate(state);
            }

            @Override
            public void onClientPlaybackStateUpdate(int state,
                                                    long stateChangeTimeMs, long currentPosMs, float speed) {
                onPlaybackStateUpdate(state);
            }

            @Override
            public void onClientTransportControlUpdate(int transportControlFlags) {
            }

            @Override
            public void onClientMetadataUpdate(
                    RemoteController.MetadataEditor metadataEditor) {
                String mCurrentArtist = metadataEditor.getString(
                        MediaMetadataRetriever.METADATA_KEY_ARTIST, "null"); // 歌手
                String mCurrentAlbum = metadataEditor.getString(
                        MediaMetadataRetriever.METADATA_KEY_ALBUM, "null"); // 专辑
                String mCurrentTitle = metadataEditor.getString(
                        MediaMetadataRetriever.METADATA_KEY_TITLE, "null"); // 歌名
                Long mCurrentDuration = metadataEditor.getLong(
                        MediaMetadataRetriever.METADATA_KEY_DURATION, -1L); // 总时间
                Bitmap mDefaultBitmap = BitmapFactory.decodeResource(
                        getResources(), android.R.drawable.ic_menu_compass); // 默认封面
                Bitmap mCurrentCover = metadataEditor.getBitmap(
                        RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK,
                        mDefaultBitmap);
                MusicModle musicModle = new MusicModle(mCurrentArtist,
                        mCurrentAlbum, mCurrentTitle, mCurrentDuration,
                        mDefaultBitmap, mCurrentCover);
                onMetadataUpdate(musicModle);
                mMusicModle = musicModle;
            }

            @Override
            public void onClientChange(boolean clearing) {
            }
        };
        MyNotificationsListenerService
                .setExternalClientUpdateListener(mOnClientUpdateListener);
    }


    /**
     * Only logs the new metadata.
     */
    private void onMetadataUpdate(MusicModle musicModle) {
        if(musicModle.equals(musicModle)){
            System.out.println("音乐控制 等于 = musicModle = "+musicModle.toString());
        }else{
            System.out.println("音乐控制 不等于 = musicModle = "+musicModle.toString());
        }
    }

    private void onPlaybackStateUpdate(int state) { // 播放状态改变

        System.out.println("音乐控制 = state = " + state);
    }

    /**
     * Playback keys go out through MyNotificationsListenerService.sendMusicKeyEvent; pause uses
     * the combined play/pause key code.
     */
    public void musicPrevious() {
        System.out.println("音乐控制 = musicPrevious");
        MyNotificationsListenerService
                .sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void musicNext() {
        System.out.println("音乐控制 = musicNext");
        MyNotificationsListenerService
                .sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void musicPause() {
        System.out.println("音乐控制 = musicPause");
        MyNotificationsListenerService
                .sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }


    public boolean sethuanxing() {

        System.out.println("发送结束睡眠指令");

        return writeRXCharacteristic(BtSerializeation.setHuanxing());

    }

    /**
     * Like syncTime, but with a time string supplied by the caller.
     */
    public boolean syncNewTime(String now_time) {

        newRecBuffers();

        return writeRXCharacteristic(
                BtSerializeation.syncNewTime(now_time));

    }

    public boolean closePhoto(){ System.out.println("关闭摇一摇拍照界面");

        return writeRXCharacteristic(
                BtSerializeation.closeDevicePhoto());
    }

    /**
     * 扫描 1 秒后尝试连接保存的设备
     */
    public void ScanfDevcie() {
        // From S on it returns without scanning only when both permission checks fail. Otherwise
        // it runs a one-second LE scan whose results are ignored, then stops it and calls
        // tryToConnectDevice; a null adapter does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(BleServiceLeScanCallback);
            mBleHandler.postDelayed(new Runnable() {
                public void run() {
                    mBluetoothAdapter.stopLeScan(BleServiceLeScanCallback);
                    tryToConnectDevice();
                }
            }, 1000);
        }
    }


    /**
     * onCreate, the adapter turning on and a dropped link all connect through here, so each
     * attempt starts with the one-second scan.
     */
    public  void TcyConnectDevice() {
        ScanfDevcie();
    }

}
