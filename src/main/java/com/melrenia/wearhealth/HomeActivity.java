/*
 * Runs the app's main screen: a pager of five fragments chosen through a bottom radio group, tied
 * to a bound Bluetooth LE service that it connects to, wakes and sends commands through. onCreate
 * builds the pages and registers a local broadcast receiver. It then posts device info and a usage
 * trace to the backend and checks permissions. onResume binds the service, and onServiceConnected
 * then calls connectBleDevcie, which may ask the user to turn Bluetooth on or start a connection.
 * When the service is present and reports status 2, resuming wakes the device, syncs its time and
 * starts a weather chain: current weather, then the forecast, which is packed into bytes and
 * written to the device. Most actions share mService and the static BleService status, and check
 * both before writing.
 */
package com.melrenia.wearhealth;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.mycamera.CameraActivity;
import com.android.volley.VolleyError;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.bean.WeatherBean;
import com.melrenia.wearhealth.cycle.CycleActivity;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.friend.FriendRankFragment;
import com.melrenia.wearhealth.healthy.HealthyActivity;
import com.melrenia.wearhealth.home.HomeFragment;
import com.melrenia.wearhealth.home.MeasureFragment;
import com.melrenia.wearhealth.mine.MinesFragment;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.pager.LazyViewPager;
import com.melrenia.wearhealth.pager.MyViewPager;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.sport.GoogleGpsSportFragment;
import com.melrenia.wearhealth.test.TestActivity;
import com.melrenia.wearhealth.ui.popmenu.MoreWindow;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.NotificationUtils;
import com.melrenia.wearhealth.utils.PhoneUtil;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the test buttons wired at the end of onCreate; every other view
 * gets its own anonymous listener.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It stays null until the
     * asynchronous bind completes, so most callers check it before use.
     */
    private BleService mService;
    /**
     * Set from bindService's return value. startBleService uses it to avoid a second bind, and
     * onDestroy unbinds only while it is true.
     */
    private boolean mBound;

    /**
     * Banner that the broadcast receiver shows on OFF_LINE_START and hides on OFF_LINE_STOP.
     */
    private LinearLayout main_off_line_sync_view;

    /**
     * 存放Fragment对象
     */
    static List<Fragment> fragLists;
    /**
     * 用于实现滑动
     */
    private MyViewPager home_viewpager;
    /**
     * 要实现多页面切换效果，需要有一个适配器Adapter
     */
    private static HomePagerAdapter homePagerAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the whole life of
     * the activity and not just while it is visible.
     */
    HomeGattUpdateReceiver mGattUpdateReceiver;
    /**
     * Set true on each onResume and false when ACTION_DATA_SYNC_UPDATE arrives. Because it is
     * static, the value is shared across instances and outlives any one activity.
     */
    public static boolean isHomeSyncTime;

    private Context mContext;

    private static final int NO = 1008;

    public static MyActivityManager manager = null;



    private WaitDialog waitDialog;

    /**
     * Start as empty strings so they never splice "null" into the JSON bodies. getPhoneInfo fills
     * them inside uploadAppInfo, which onCreate runs before uploadUserBehavior reads the same
     * fields.
     */
    private String SYSTEM = "", tele_type = "", appVersion = "", DEVICE_ID = "";
    private String uid;
    BleDeviceTools mBleDeviceTools;
    private UserSetTools mUserSetTools;

    /**
     * Kept as a field so that the success callback saves exactly the text that was posted.
     */
    JSONObject upLoadAppInfo;

    private static final String TAG = "HomeActivity";


    private ImageView bootom_menu_img1, bootom_menu_img2, bootom_menu_img3, bootom_menu_img4;
    private TextView bootom_menu_text1, bootom_menu_text2, bootom_menu_text3, bootom_menu_text4;
    private Intent serviceIntent;

    /**
     * Built on first use in showMoreWindow and reused after that.
     */
    MoreWindow mMoreWindow;
    /**
     * Created while the activity is constructed on the main thread, so every delayed runnable
     * posted here runs on the UI thread.
     */
    private Handler mBleHandler = new Handler();
    /**
     * Result of the most recent mService.initialize() call made inside connectBleDevcie.
     */
    private boolean initialize;

    public static RadioGroup main_radio;

    /**
     * Starts true. onActivityResult sets it false when the user leaves Bluetooth off. After that
     * connectBleDevcie no longer asks, and since only that result can set it back, it stays false
     * for the rest of this activity's life.
     */
    private boolean UserIsOpen = true;

    /**
     * Last bottom-bar index passed to updateUi.
     */
    private int iscount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        BaseApplication.initCamera();

        System.out.println("App通知 测试主页 onCreate");

        mContext = this;
        waitDialog = new WaitDialog(mContext);
        mUserSetTools = new UserSetTools(mContext);

        initView();
        mGattUpdateReceiver = new HomeGattUpdateReceiver();

        // Goes through LocalBroadcastManager, so only broadcasts sent through the same manager
        // inside this process arrive here, and they are delivered on the main thread.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mGattUpdateReceiver, HomemakeGattUpdateIntentFilter());

        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);

        /**
         * 首先需要在这个主页这块布局用Viewpager布局实现滑动切换的效果，由于在一个Activity里面有多个Fragment，则会使用到
         * getSupportFragmentManager()这个方法
         */
        home_viewpager = (MyViewPager) findViewById(R.id.home_viewpager);
        // The order of adds fixes the page indexes: 0 HomeFragment, 1 FriendRankFragment, 2
        // MinesFragment, 3 GoogleGpsSportFragment, 4 MeasureFragment. Every setCurrentItem call
        // below depends on this order.
        fragLists = new ArrayList<Fragment>();

        HomeFragment mHealth = new HomeFragment();
        FriendRankFragment mDevices = new FriendRankFragment();
        MinesFragment mMine = new MinesFragment();
        GoogleGpsSportFragment mSport = new GoogleGpsSportFragment();
        MeasureFragment mMeasure=new MeasureFragment();

        fragLists.add(mHealth);
        fragLists.add(mDevices);
        fragLists.add(mMine);
        fragLists.add(mSport);
        fragLists.add(mMeasure);

        //find view
        main_radio = (RadioGroup) findViewById(R.id.main_radio);

        // The adapter reads the static fragLists, so the list has to be filled before setAdapter
        // runs.
        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(homePagerAdapter);

        mBleDeviceTools = new BleDeviceTools(mContext);
        // The value comes from BleDeviceTools. With get_is_support_blood() equal to 0 the first
        // tab opens page 4 (MeasureFragment); any other value, such as 1, opens page 0
        // (HomeFragment).
        if (mBleDeviceTools.get_is_support_blood() == 0) {
            home_viewpager.setCurrentItem(4, false);
        } else {
            home_viewpager.setCurrentItem(0, false);
        }
        updateUi(0);

        // Page indexes and bottom-bar indexes differ. friends shows page 1 but highlights item 2,
        // gps_sport shows page 3 with item 1, and mine shows page 2 with item 3. Changing one
        // mapping without the other puts the highlight on the wrong icon.
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.report_form:
                        //主界面
                        System.out.println("测试aaaaaaaaaa= "+mBleDeviceTools.get_is_support_blood());
                        if (mBleDeviceTools.get_is_support_blood() == 0) {
                            home_viewpager.setCurrentItem(4, false);
                        } else {
                            home_viewpager.setCurrentItem(0, false);
                        }
                        updateUi(0);
                        break;
                    case R.id.friends:
                        home_viewpager.setCurrentItem(1, false);
                        updateUi(2);
                        break;
                    case R.id.gps_sport:
                        //运动
                        home_viewpager.setCurrentItem(3, false);
                        updateUi(1);
                        break;
                    case R.id.mine:
                        //我的
                        home_viewpager.setCurrentItem(2, false);
                        updateUi(3);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checked after the listener is attached, so a change of checked id runs the same page
        // choice through onCheckedChanged.
        main_radio.check(R.id.report_form);

        // Defaults to an empty string when no uid is stored. Both backend uploads below splice it
        // into their JSON.
        uid = SharedPreferencesUitls.getStringData(this, "uid", "");

        /**
         * 作用到页面的切换上面时可以做的事情
         */
        home_viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("首页的情况：", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("首页的情况：", "onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("首页的情况：", "onPageScrollStateChanged");
            }
        });

        // Posts the app notification on every onCreate.
        showNotif();
        // Has to run before uploadUserBehavior, because its getPhoneInfo call fills SYSTEM and
        // appVersion.
        uploadAppInfo(); //上传APP信息


        findViewById(R.id.open_test_jignying).setOnClickListener(this);
        findViewById(R.id.close_test_jignying).setOnClickListener(this);
        findViewById(R.id.get_test_jignying).setOnClickListener(this);


        findViewById(R.id.test_device).setOnClickListener(this);
        findViewById(R.id.test_cycle).setOnClickListener(this);
        findViewById(R.id.test_sleep).setOnClickListener(this);

        uploadUserBehavior();

        // Asks for permissions only when a device name is stored; see initAllAuthority.
        initAllAuthority();
    }

    /**
     * Binds only while no binding is held. BIND_AUTO_CREATE starts the service if
     * needed. mService is set later in onServiceConnected, which then starts the connection
     * attempt.
     */
    void startBleService() {
        if (!mBound) {
            Intent bleIntent = new Intent(this, BleService.class);
            // A false return leaves mBound false, so the next onResume tries to bind again.
            mBound = bindService(bleIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After the first successful bind this call does nothing, because mBound is already true.
        startBleService();

        isHomeSyncTime = true;
        // On the first resume the bind has not completed, so mService is null and the else branch
        // runs. Its connectBleDevcie returns at once, and onServiceConnected calls it again when
        // the service arrives.
        if (mService != null && BleService.getBlueToothStatus() == 2) {
            System.out.println("App通知 测试主页 唤醒");
            mService.sethuanxing();
            // The time sync is sent 200 ms after the wake command, on the main thread.
            mBleHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mService.syncTime();
                }
            }, 200);

            // Weather is requested only on a resume that finds status 2. getNowWeatherInfo applies
            // its own location, support and time gates.
            getNowWeatherInfo("HomeActivity");
        } else {
            System.out.println("ble 测试 connectBleDevcie001");
            connectBleDevcie();
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("App通知 测试主页 onDestroy");
        // The receiver is unregistered before unbinding. unbindService is called only while mBound
        // holds, and the flag is then reset.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattUpdateReceiver);
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onDestroy();
    }


    /**
     * 自定义FragmentPagerAdapter
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Serves the shared fragLists entries as they are. getItem returns the stored instance,
         * and FragmentPagerAdapter calls it only for a page whose fragment is not already held by
         * the manager.
         */
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //返回ViewPager有多少个页面
        @Override
        public int getCount() {
            return fragLists.size();
        }

        //根据position位置返回Fragment
        @Override
        public Fragment getItem(int position) {
            return fragLists.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates, so the base class's detach behaviour is unchanged.
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Builds a NotificationUtils for this activity and sends the app name with the notification
     * text.
     */
    void showNotif() {
        System.out.println("App通知 主页 = showNotif ");
        NotificationUtils notificationUtils = new NotificationUtils(this);
        notificationUtils.sendNotification(getString(R.string.app_name), getString(R.string.motificattion_text));
    }

    /**
     * Has to run before the first updateUi, which dereferences the bottom-bar image and text
     * fields set here.
     */
    void initView() {
        main_off_line_sync_view = findViewById(R.id.main_off_line_sync_view);
        bootom_menu_img1 = (ImageView) findViewById(R.id.bootom_menu_img1);
        bootom_menu_img2 = (ImageView) findViewById(R.id.bootom_menu_img2);
        bootom_menu_img3 = (ImageView) findViewById(R.id.bootom_menu_img3);
        bootom_menu_img4 = (ImageView) findViewById(R.id.bootom_menu_img4);

        bootom_menu_text1 = (TextView) findViewById(R.id.bootom_menu_text1);
        bootom_menu_text2 = (TextView) findViewById(R.id.bootom_menu_text2);
        bootom_menu_text3 = (TextView) findViewById(R.id.bootom_menu_text3);
        bootom_menu_text4 = (TextView) findViewById(R.id.bootom_menu_text4);


        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreWindow(v);
            }
        });

        // Bound here because the button_lan listener below reads the field's text when it is
        // tapped.
        edit_lan = (EditText) findViewById(R.id.edit_lan);
        findViewById(R.id.button_lan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field must hold a decimal integer. Empty or non-numeric text makes
                // Integer.valueOf throw NumberFormatException, and the tap is then ignored.
                int lan;
                try {
                    lan = Integer.valueOf(edit_lan.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }

                // The command built by SendNewInitDevice from the parsed number is written only
                // when the service exists and reports status 2; otherwise the no-connection toast
                // is shown.
                if (mService != null && BleService.getBlueToothStatus() == 2) {
                    byte[] is_set_blood_lan = BtSerializeation.SendNewInitDevice(lan);
                    mService.writeRXCharacteristic(is_set_blood_lan);

                } else {
                    BengXinUtils.showToast(mContext, R.string.no_connection_notification);
                }
            }
        });


        findViewById(R.id.music_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three music buttons check only that mService exists, not the connection
                // status, and log when it is null.
                if (mService != null) {
                    mService.musicPrevious();
                } else {
                    System.out.println("音乐控制 = 服务为空");
                }
            }
        });

        findViewById(R.id.music_bootom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.musicNext();
                } else {
                    System.out.println("音乐控制 = 服务为空");
                }
            }
        });

        findViewById(R.id.music_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.musicPause();
                } else {
                    System.out.println("音乐控制 = 服务为空");
                }
            }
        });


        findViewById(R.id.test_weather).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds four fixed WeatherBean entries and runs them through the same packing
                // path as processHisData: getWaeatherListData, then setWather, then
                // writeRXCharacteristic.
                List<WeatherBean> weatherList = new ArrayList<>();

                WeatherBean day1 = new WeatherBean("2018-09-07", "优秀", "0", "0", "-5", "-3", "-8");
                WeatherBean day2 = new WeatherBean("2018-09-08", "优秀", "75", "1", "20", "15", "40");
                WeatherBean day3 = new WeatherBean("2018-09-09", "优秀", "180", "2", "-20", "-30", "-10");
                WeatherBean day4 = new WeatherBean("2018-09-13", "优秀", "55", "6", "-5", "-1", "9");

                weatherList.add(day1);
                weatherList.add(day2);
                weatherList.add(day3);
                weatherList.add(day4);

                for (int i = 0; i < weatherList.size(); i++) {
                    System.out.println("天气协议 i= " + i + "  aa = " + weatherList.get(i).toString());
                }


                byte[] t2 = WeatherBean.getWaeatherListData(weatherList);
                System.out.println("天气协议  t2 = " + BleService.printHexString(t2));
                byte[] t3 = BtSerializeation.setWather(t2);
                System.out.println("天气协议  t3 = " + BleService.printHexString(t3));


                // The && short-circuits, so with no service is_success is false and no write is
                // attempted.
                boolean is_success = mService != null && mService.writeRXCharacteristic(t3);
                System.out.println("天气协议  is_success = " + is_success);

            }

        });


    }

    /**
     * Reads the stored MAC address. A null or empty address only logs, and a missing service makes
     * the call do nothing.
     */
    void connectBle() {
        String address = mBleDeviceTools.get_ble_mac();
        if (address != null && (!address.equals(""))) {
            if (mService != null) {
                System.out.println("Ble 测试 主页 调用 connect()  address = " + address);
                mService.connect(address);
            }
        } else {
            System.out.println("Ble 测试 主页 地址为空  address = " + address);
        }
    }

    @Override
    public void onClick(View v) {

        // Ids with no case here, including any other view that uses this listener, fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.open_test_jignying:
                // Passes 0 for the open button and 2 for the close button to
                // PhoneUtil.SetMuteMode.
                PhoneUtil.SetMuteMode(this, 0);
                break;
            case R.id.close_test_jignying:
                PhoneUtil.SetMuteMode(this, 2);
                break;
            case R.id.test_device:
                startActivity(new Intent(HomeActivity.this, TestActivity.class));
                break;

            case R.id.test_cycle:
                startActivity(new Intent(HomeActivity.this, CycleActivity.class));
                break;

            case R.id.test_sleep:
                // The sleep-time info is sent only when the service exists and reports status 2;
                // otherwise the tap is silently ignored.
                if (mService != null) {
                    if (BleService.getBlueToothStatus() == 2) {
                        mService.setDeviceSleepTimeInfo();
                    }
                }
                break;


        }
    }


    /**
     * Resets all four icons and labels to the off state, then turns one on. For count 2, the third
     * item is lit; a count outside 0 to 3 leaves all four off.
     */
    void updateUi(int count) {

        iscount = count;

        bootom_menu_img1.setBackgroundResource(R.drawable.my_bootom_motion_off);
        bootom_menu_img2.setBackgroundResource(R.drawable.my_bootom_healthy_off);
        bootom_menu_img3.setBackgroundResource(R.drawable.my_bootom_care_off);
        bootom_menu_img4.setBackgroundResource(R.drawable.my_bootom_my_off);

        bootom_menu_text1.setTextColor(getResources().getColor(R.color.bootom_color_off));
        bootom_menu_text2.setTextColor(getResources().getColor(R.color.bootom_color_off));
        bootom_menu_text3.setTextColor(getResources().getColor(R.color.bootom_color_off));
        bootom_menu_text4.setTextColor(getResources().getColor(R.color.bootom_color_off));

        switch (count) {
            case 0:
                bootom_menu_img1.setBackgroundResource(R.drawable.my_bootom_motion_on);
                bootom_menu_text1.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
            case 1:
                bootom_menu_img2.setBackgroundResource(R.drawable.my_bootom_healthy_on);
                bootom_menu_text2.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
            case 2:
                bootom_menu_img3.setBackgroundResource(R.drawable.my_bootom_care_on);
                bootom_menu_text3.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
            case 3:
                bootom_menu_img4.setBackgroundResource(R.drawable.my_bootom_my_on);
                bootom_menu_text4.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back moves the task behind others instead of finishing the activity. The key is consumed
        // whether or not the move happens, so back never closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts on three of the seven actions in the filter; the others arrive and are ignored.
     * Delivery is on the main thread, so the view changes here are allowed.
     */
    class HomeGattUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE".equals(action)) {
                isHomeSyncTime = false;
            }

            if ("com.melrenia.myapp.ACTION_GATT_OFF_LINE_START".equals(action)) {
                System.out.println("主页 离线心电数据 = 开始");
                main_off_line_sync_view.setVisibility(View.VISIBLE);
            }
            if ("com.melrenia.myapp.ACTION_GATT_OFF_LINE_STOP".equals(action)) {
                System.out.println("主页 离线心电数据 = 结束");
                main_off_line_sync_view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The cast to BleService.ServiceBinder relies on the service running in this process and
     * returning that binder type.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mService = ((BleService.ServiceBinder) service).getService();

            System.out.println("ble 测试 connectBleDevcie002");

            // Starts the connection attempt as soon as the service is available, which covers the
            // first resume, when mService was still null.
            connectBleDevcie();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is cleared. The binding and mBound stay in place, so Android
            // calls onServiceConnected again if the service comes back.
            mService = null;
        }
    };


    //IntentFilter是一个系统意图过滤器类。它主要用在，动态注册一个Broadcast Receiver。
    private IntentFilter HomemakeGattUpdateIntentFilter() {

        // Must match the action strings that the service broadcasts. The receiver checks three of
        // them by exact string comparison.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_OFF_LINE_START");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_OFF_LINE_STOP");

        return intentFilter;
    }


    /**
     * tele_type joins brand and model with two spaces. Null system or app versions become empty
     * strings so they never appear as text in the JSON.
     */
    private void getPhoneInfo() {

        SYSTEM = Build.VERSION.RELEASE;//系统版本
        appVersion = BengXinUtils.getVersion(this);//版本号

        tele_type = Build.BRAND + "  " + Build.MODEL;

        if (JavaUtil.isNull(SYSTEM)) {
            SYSTEM = "";
        }

        if (JavaUtil.isNull(appVersion)) {
            appVersion = "";
        }

    }

    private EditText edit_lan;


    /**
     * Builds the body by string concatenation with unquoted keys, which the org.json parser
     * accepts. toString() then gives the canonical quoted form that is compared with the saved
     * copy.
     */
    private void uploadAppInfo() {

        getPhoneInfo();

        String json = "{c:\"ctl000001\",m:\"upds\",data:{c_uid:\"" + uid + "\",c_offer:\"Android\",c_eq_os:\"" + SYSTEM + "\",c_imei:\"" + DEVICE_ID
                + "\",c_phone_type:\"" + tele_type + "\",c_app_version:\"" + appVersion + "\",c_app_name:\"" + getString(R.string.app_name) + "\"}}";

        try {
            upLoadAppInfo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("上传APP信息到后台 = 上一次的 = " + mBleDeviceTools.get_request_user_json());
        System.out.println("上传APP信息到后台 = 这一次的 = " + upLoadAppInfo.toString());

        //与上次上传成功的数据相同则不上传
        if (upLoadAppInfo.toString().equals(mBleDeviceTools.get_request_user_json())) {
            System.out.println("上传APP信息到后台 上传数据到后台和上次一样 不上传数据");
            return;
        } else {
            System.out.println("上传APP信息到后台 上传数据到后台和上次不同 上传数据");
        }

        String url = BengXinUtils.BASE_URL;
        String tag = "HomeActivity";
        VolleyRequest.RequestPost(getApplicationContext(), url, tag, upLoadAppInfo, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {

                String res = result.optString("result");
                // The copy is saved only when the reply's result is "1". An error or any other
                // result leaves the old copy, so the next launch posts again.
                if (res.equals("1")) {
                    //上传成功保存上传成功的数据
                    mBleDeviceTools.set_request_user_json(upLoadAppInfo.toString());
                    System.out.println("上传APP信息到后台 = result  = " + result.toString());
                }

            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });


    }


    /**
     * Does nothing unless both the service and its adapter exist. The real work runs 1000 ms
     * later: initialize the service, then act on the adapter state.
     */
    void connectBleDevcie() {
        if (mService != null) {
            if (mService.mBluetoothAdapter != null) {
                // onResume and onServiceConnected can both queue this runnable. A run that finds
                // status 1 or 2 skips TcyConnectDevice, and states other than STATE_OFF and
                // STATE_ON do nothing.
                mBleHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initialize = mService.initialize();

                        if (initialize) {
                            if (mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                                System.out.println("Ble 测试 = 主页 没开蓝牙");
                                if (UserIsOpen) {
                                    if (!mService.mBluetoothAdapter.isEnabled()) {
                                        // On API 31 and above the enable request is started only
                                        // with BLUETOOTH_CONNECT granted; otherwise
                                        // AuthorityManagement.verifyBluetooth handles the
                                        // permission. Older versions send the request directly.
                                        // Both paths use request code 4.
                                        if (Build.VERSION.SDK_INT >= 31) {
                                            if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                                System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 请求打开蓝牙");
                                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                startActivityForResult(enableIntent, 4);
                                            } else {
                                                AuthorityManagement.verifyBluetooth(HomeActivity.this);
                                            }
                                        } else {
                                            System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 请求打开蓝牙");
                                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivityForResult(enableIntent, 4);
                                        }
                                    }
                                }
                            } else if (mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                                System.out.println("Ble 测试 = 主页 开了蓝牙");
                                if (BleService.getBlueToothStatus() == 1 || BleService.getBlueToothStatus() == 2) {
                                    System.out.println("Ble 测试 = 主页 正在连或者连上了");
                                } else {
                                    System.out.println("Ble 测试 = 主页 未连接");
                                    mService.TcyConnectDevice();
                                }
                            }
                        }

                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int requestResult, Intent data) {
        // Matches the request code 4 used for the enable request. It reads the adapter's actual
        // enabled state rather than requestResult to decide UserIsOpen, and does nothing if the
        // service or adapter is missing.
        if (requestCode == 4) {
            if (mService != null) {
                if (mService.mBluetoothAdapter != null) {
                    if (mService.mBluetoothAdapter.isEnabled()) {
                        System.out.println("Ble 测试 主页 请求打开蓝牙 回调 = 蓝牙状态 打开了");
                        UserIsOpen = true;
                    } else {
                        UserIsOpen = false;
                        System.out.println("Ble 测试 主页 请求打开蓝牙 回调 = 蓝牙状态 没打开");
                    }
                }
            }
        }
        super.onActivityResult(requestCode, requestResult, data);
    }


    /**
     * Creates and initialises the window once, then shows the same instance anchored to the tapped
     * view on every call.
     */
    private void showMoreWindow(View v) {
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this, mBleDeviceTools);
            mMoreWindow.init();
        }

        mMoreWindow.showMoreWindow(v, 100);

    }


    /**
     * Writes the photo command and then opens CameraActivity after time*200+50 ms; time 3 gives
     * 650 ms. It returns true once the write is issued, whatever its result, and false after the
     * toast when there is no service or the status is not 2.
     */
    public boolean BlePhoto(int time) {

        if (mService != null) {
            if (BleService.getBlueToothStatus() == 2) {
                byte[] t1 = BtSerializeation.sendDevicePhoto();
                mService.writeRXCharacteristic(t1);


                mBleHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent(HomeActivity.this, CameraActivity.class);
                        startActivity(i);
                    }
                }, time * 200 + 50);


                return true;

            } else {
                Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Returns true whenever the device reports status 2, even if checkContinuousClick rejected the
     * tap and no find command was sent. It returns false only after the no-connection toast.
     */
    public boolean FindDevice() {
        if (mService != null) {
            if (BleService.getBlueToothStatus() == 2) {
                boolean isClick = checkContinuousClick();
                if (isClick) {
                    byte[] result = BtSerializeation.findDeviceInstra();
                    mService.writeRXCharacteristic(result);
                }
                return true;
            } else {
                Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Uses the same delay as BlePhoto, time*200+50 ms, so time 0 opens HealthyActivity after 50
     * ms. No connection check is made here.
     */
    public void GoToHealth(int time) {

        mBleHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(HomeActivity.this, HealthyActivity.class);
                startActivity(i);
            }
        }, time * 200 + 50);
    }


    /**
     * Besides returning false, shows the no-connection toast in both failure cases. Callers get a
     * message as a side effect.
     */
    public boolean isConnect() {

        if (mService != null) {
            if (BleService.getBlueToothStatus() == 2) {

                return true;
            } else {
                Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
        }

        return false;
    }


    boolean isGoogle() {
        final boolean is_map_enable = mUserSetTools.get_map_enable();
        if (is_map_enable) {
            mUserSetTools.get_is_google_map();
        } else {
            BengXinUtils.isZh(mContext);
        }
        return true;
    }

    /**
     * Time in milliseconds of the last accepted click; 0 means no click has been accepted yet.
     */
    long t1 = 0;

    /**
     * The first call is always accepted. Later calls are accepted only if more than 500 ms have
     * passed since the last accepted one, and rejected calls do not move t1. Taps at 0, 300 and
     * 600 ms give accept, reject (300 ms gap) and accept (600 ms gap).
     */
    boolean checkContinuousClick() {

        String hint = "离线血压";

        if (t1 == 0) {
            t1 = new Date().getTime();

            return true;

        } else {
            long t2 = new Date().getTime();

            if ((t2 - t1) > 500) {

                t1 = t2;

                System.out.println(hint + " == 111");

                return true;

            } else {
                System.out.println(hint + " == 222");
                return false;
            }

        }

    }


    /**
     * area has the form city|longitude,latitude and is built only when both coordinates are
     * non-empty. Any gate that fails (no area, weather not supported, or checkLongTime rejecting
     * the saved time) returns without a request. The from argument is not read.
     */
    public void getNowWeatherInfo(String from) {
        String area = "";
        if (mUserSetTools.get_map_map_upload_longitude() != null && (!mUserSetTools.get_map_map_upload_longitude().equals(""))
                && mUserSetTools.get_map_upload_latitude() != null && (!mUserSetTools.get_map_upload_latitude().equals(""))) {
            String city = mUserSetTools.get_map_upload_city();
            area = city + "|" + mUserSetTools.get_map_map_upload_longitude() + "," + mUserSetTools.get_map_upload_latitude();
        } else {
            System.out.println("请求天气1 area = " + area);
        }
        if (area == null || area.equals("")) {
            System.out.println("请求天气2 area = " + area);
            return;
        }

        boolean is_weather = mBleDeviceTools.get_is_weather();
        if (!is_weather) {
            System.out.println("请求天气 天气 不支持");
            return;
        }

        // The saved request time is written only after a successful device write in
        // processHisData. A chain that fails before that point leaves the gate open for the next
        // resume.
        final boolean isOk = MyTime.checkLongTime(mUserSetTools.get_weather_request_time());

        if (!isOk) {
            System.out.println("请求天气 小于规定时间 不满足");
            return;
        }

        System.out.println("请求天气 大于规定时间 满足 ");

        //查询天气

        String json = "{c:\"ctl000001\",m:\"queryWeatherByArea\",data:{area:\"" + area + "\"}}";
        JSONObject jsonCreatePost;
        try {
            jsonCreatePost = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonCreatePost = null;
        }
        System.out.println("请求天气 当天 上传 = " + jsonCreatePost.toString());

        String url = BengXinUtils.BASE_URL;
        System.out.println("请求天气 当天 URL = " + url);

        String tag = "getWeatherInfo";
        VolleyRequest.RequestPost(this, url, tag, jsonCreatePost, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                System.out.println("请求天气 当天 回调 = result  = " + result.toString());
                String res = result.optString("result");
                if (res.equals("1")) {
                    // Only a result of "1" moves on to the forecast request; other replies and
                    // errors end the chain.
                    processNowData(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                System.out.println("请求天气 当天 回调 = onMyError");
            }
        });

    }


    /**
     * Stores the raw reply text, then requests the forecast; that request has no time gate of its
     * own.
     */
    public void processNowData(JSONObject result) {

        mUserSetTools.set_weather_now_data(result.toString());

        getHistoryWeatherInfo();
    }


    /**
     * Repeats the area and weather-support checks from getNowWeatherInfo, so a direct call is
     * gated the same way, but without the time check.
     */
    public void getHistoryWeatherInfo() {
        String area = "";
        if (mUserSetTools.get_map_map_upload_longitude() != null && (!mUserSetTools.get_map_map_upload_longitude().equals(""))
                && mUserSetTools.get_map_upload_latitude() != null && (!mUserSetTools.get_map_upload_latitude().equals(""))) {
            String city = mUserSetTools.get_map_upload_city();
            area = city + "|" + mUserSetTools.get_map_map_upload_longitude() + "," + mUserSetTools.get_map_upload_latitude();
        } else {
            System.out.println("请求天气 历史1 area = " + area);
        }
        if (area == null || area.equals("")) {
            System.out.println("请求天气 历史2 area = " + area);
            return;
        }

        boolean is_weather = mBleDeviceTools.get_is_weather();
        if (!is_weather) {
            System.out.println("请求天气 历史 天气 不支持");
            return;
        }


        //查询历史

        String json = "{c:\"ctl000001\",m:\"queryWeatherForecast\",data:{area:\"" + area + "\"}}";
        JSONObject jsonCreatePost;
        try {
            jsonCreatePost = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonCreatePost = null;
        }
        System.out.println("请求天气 历史 上传 = " + jsonCreatePost.toString());

        String url = BengXinUtils.BASE_URL;
        System.out.println("请求天气 历史 URL = " + url);

        String tag = "queryWeatherForecast";
        VolleyRequest.RequestPost(this, url, tag, jsonCreatePost, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                System.out.println("请求天气 历史 回调 = result  = " + result.toString());
                String res = result.optString("result");
                if (res.equals("1")) {

                    processHisData(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                System.out.println("请求天气 历史 回调 = onMyError");
            }
        });

    }


    /**
     * Stores the raw forecast text and then asks WeatherBean.getHisData for the list. A null list
     * ends here with no write and no saved time.
     */
    public void processHisData(JSONObject result) {
        System.out.println("请求天气 = 历史 解析1 " + result.toString());//本地保存

        mUserSetTools.set_weather_his_data(result.toString());

        List<WeatherBean> hisData = WeatherBean.getHisData(this);

        if (hisData != null) {
            System.out.println("请求天气 = 历史 解析2 " + hisData.toString());
            byte[] t2 = WeatherBean.getWaeatherListData(hisData);
            System.out.println("请求天气  t2 = " + BleService.printHexString(t2));
            byte[] t3 = BtSerializeation.setWather(t2);
            System.out.println("请求天气  t3 = " + BleService.printHexString(t3));
            // The packed bytes are written only with a service present and status 2. Only a write
            // that returns true records the request time, which closes the time gate in
            // getNowWeatherInfo.
            if (mService != null)
                if (BleService.getBlueToothStatus() == 2) {
                    boolean is_success = mService.writeRXCharacteristic(t3);
                    if (is_success) {
                        //写入成功才保存请求时间
                        mUserSetTools.set_weather_request_time(MyTime.getMyLongTime());
                    }
                    System.out.println("请求天气  写入 = is_success = " + is_success);
                }
        }

    }


    /**
     * Checks location and storage permissions through AuthorityManagement; the results are only
     * logged.
     */
    void initAuthority() {
        if (AuthorityManagement.verifyLocation(this)) {
            System.out.println("获取定位权限 已授权");
        } else {
            System.out.println("获取定位权限 未授权");
        }
        if (AuthorityManagement.verifyStoragePermissions(this)) {
            System.out.println("SD卡权限 已获取");
        } else {
            System.out.println("SD卡权限 未获取");
        }
    }

    /**
     * An empty stored device name skips the permission request entirely, so a user with no bound
     * device is not prompted at start-up.
     */
    void initAllAuthority() {
        String blename = mBleDeviceTools.get_ble_name();
        if (blename.equals("")) {//如果没绑定设备就不执行
            return;
        }
        if (AuthorityManagement.verifyAll(this)) {
            System.out.println("获取所有权限 已授权");
        } else {
            System.out.println("获取所有权限 未授权");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read. Codes 102 and 107 show the settings dialog on
        // denial, both with the storage text; 101 and 103 to 105 are consumed silently; any other
        // code goes to the superclass.
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //有权限
                    System.out.println("SD卡权限 回调允许");
                } else {
                    System.out.println("SD卡权限 回调拒绝");
                    //没有权限，弹框提示
                    showSettingDialog(getString(R.string.setting_dialog_storage));
                }
                break;
            case 107://所有权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //有权限
                    System.out.println("所有权限 回调允许");
                } else {
                    System.out.println("所有权限 回调拒绝");
                    //没有权限，弹框提示
                    showSettingDialog(getString(R.string.setting_dialog_storage));
                }
                break;

            case 101:
            case 103:
            case 104:
            case 105:

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The positive button opens this package's application details settings. The negative button
     * only dismisses the dialog.
     */
    void showSettingDialog(String text) {
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(text)
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Posts a start-up usage trace on every onCreate, with no check against earlier uploads. It
     * reuses uid and the fields filled by getPhoneInfo, plus the stored city and coordinates.
     */
    public void uploadUserBehavior() {
        String json = "{c:\"ctl000001\",m:\"doUseTrace\",data:{userId:\"" + uid + "\",requestC:\"StartPage\",requestM:\"StartHomeIndex\",mobileUuid:\"" + DEVICE_ID + "\",mobileV:\"" + SYSTEM + "\",appName:\"" + getString(R.string.app_name) + "\",appV:\"" + appVersion + "\",appType:\"Android\",areaCity:\"" + mUserSetTools.get_map_upload_city() + "\",country:\"\",ip:\"\",latitude:\"" + mUserSetTools.get_map_upload_latitude() + "\",longitude:\"" + mUserSetTools.get_map_map_upload_longitude() + "\"}}";
        JSONObject upLoadUserBehaviori = null;
        try {
            upLoadUserBehaviori = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = BengXinUtils.BASE_URL;
        String tag = "uploadUserBehavior";
        VolleyRequest.RequestPost(this, url, tag, upLoadUserBehaviori, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                String res = result.optString("result");
                if (res.equals("1")) {
                    processUserBehavior(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    public void processUserBehavior(JSONObject result) {
    }


    /**
     * Looks up a city from the stored coordinates. Every reply leads to getNowWeatherInfo:
     * directly on a non-"1" result or on error, or through processgetCity on success. The weather
     * request then uses whatever city is stored.
     */
    public void getCityInfo() {
        String json = "{c:\"ctl000001\",m:\"queryCith\",data:{lat:\"" + mUserSetTools.get_map_upload_latitude() + "\",lon:\"" + mUserSetTools.get_map_map_upload_longitude() + "\"}}";
        JSONObject jsonCreatePost;
        try {
            jsonCreatePost = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonCreatePost = null;
        }

        System.out.println("通过经纬度获取地址  = " + jsonCreatePost.toString());

        String url = BengXinUtils.BASE_URL;//URL
        String tag = "uploadUserBehavior";
        VolleyRequest.RequestPost(this, url, tag, jsonCreatePost, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                System.out.println("通过经纬度获取地址 回调 = result  = " + result.toString());
                String res = result.optString("result");
                if (res.equals("1")) {
                    processgetCity(result);
                } else {
                    getNowWeatherInfo("GoogleGpsSportFragment_result_0");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                getNowWeatherInfo("GoogleGpsSportFragment_result_error");
                System.out.println("通过经纬度获取地址 回调 = onMyError");
            }
        });
    }

    /**
     * A non-empty location replaces the stored city before the weather request. A missing location
     * key throws JSONException, which is caught, and the weather request still runs.
     */
    public void processgetCity(JSONObject result) {
        System.out.println("通过经纬度获取地址  解析1 " + result.toString());
        try {
            JSONObject data = result.optJSONObject("data");
            String location = data.getString("location");
            if (location != null && (!location.equals(""))) {
                System.out.println("通过经纬度获取地址 location = " + location);
                mUserSetTools.set_map_upload_city(location);
            } else {
                System.out.println("通过经纬度获取地址 location = null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        getNowWeatherInfo("GoogleGpsSportFragment_result_success");

    }

}
