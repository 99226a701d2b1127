/*
 * A manual test screen that drives a wearable through a bound BleService. Most buttons and pickers
 * build a command packet with BtSerializeation and hand it to writeRXCharacteristic; message
 * pushes are instead broadcast as byte arrays. Three text views hold a yyyyMMdd date, an HHmm time
 * and a two-digit second, and syncMyTime joins them into one string for syncNewTime, so the
 * reminder tests write a reminder packet and then move the watch clock just before it. Weather
 * values live in fields that updateWeatherInfo displays and, after start-up, also encodes and
 * sends. Capability flags from BleDeviceTools decide which lists, buttons and reports are offered,
 * and checkServiceConnect gates most commands.
 */
package com.melrenia.wearhealth.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.AlarmClockItem;
import com.melrenia.wearhealth.bean.WeatherBean;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for most views; the field-setting buttons get their own
 * anonymous listeners in initView instead.
 */
public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * Points at the activity itself and is set in onCreate; it is used where a Context is needed,
     * such as toasts and the restore dialog.
     */
    private Context mContext;
    /**
     * Set only by the service connection callbacks, so it is null before binding completes and
     * after a disconnect; every write path checks it, either directly or through
     * checkServiceConnect.
     */
    private BleService mService;
    /**
     * Supplies every device capability flag read here (weather, notice list type, blood, screen
     * saver and more), plus the address and version numbers shown in the info report.
     */
    BleDeviceTools mBleDeviceTools;          //蓝牙设备配置
    /**
     * Used only by the cancel button of showMsg.
     */
    private UserSetTools mUserSetTools;                //设置工具

    /**
     * Free text that setNofiface sends as the body of the chosen message notification.
     */
    private EditText edit_notiface;
    /**
     * textView1 holds the date as yyyyMMdd, textView2 the time as HHmm and textView3 the seconds
     * as two digits. SetDate, SetTime and setSec rely on these exact widths when they cut the text
     * apart, and syncMyTime concatenates the three in this order.
     */
    private TextView textView1,textView2,textView3;

    /**
     * Shows the current weather fields in the form built by updateWeatherInfo.
     */
    private TextView text_weather_info;

    private EditText edit_text_target; //设置目标

    private EditText edit_text_set_step; //设置步数
    private EditText edit_text_set_calorie; //设置卡路里
    private EditText edit_text_set_distance; //设置距离
    private EditText edit_text_set_heart; //设置心率
    private EditText edit_text_set_sbp; //设置sbp
    private EditText edit_text_set_dbp; //设置dbp
    private EditText edit_text_set_sleep_time; //设置睡眠时间

    /**
     * Labels that show the hexadecimal digit chosen for each of the four address positions;
     * MacListShow pairs each one with a data view below.
     */
    private TextView tv_text_set_mac1,tv_text_set_mac2,tv_text_set_mac3,tv_text_set_mac4;
    /**
     * Hold the decimal value of each chosen digit; the set-address button parses these views, not
     * the labels.
     */
    private TextView tv_text_set_mac_data_1,tv_text_set_mac_data_2,tv_text_set_mac_data_3,tv_text_set_mac_data_4;

    /**
     * Theme number that is parsed and sent when the theme button is pressed.
     */
    private EditText edit_text_set_thmem;

    /**
     * Keeps mService in step with the binding: it holds the bound service object after a connect
     * and null after a disconnect.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast requires the binder to be a BleService.ServiceBinder, which holds because
            // the bind intent in startBleService targets BleService.
            mService = ((BleService.ServiceBinder) rawBinder).getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        System.out.println("App通知 测试主页 onCreate");
        mContext = this;
        // Both tool objects are created before initView because initView already reads the weather
        // flag from mBleDeviceTools.
        mUserSetTools = new UserSetTools(mContext);
        mBleDeviceTools = new BleDeviceTools(mContext);
        initView();
    }

    /**
     * Binds only while mService is null, so resumes after a completed connection do not bind
     * again; BIND_AUTO_CREATE starts the service if it is not running. mService becomes usable
     * only later, when onServiceConnected runs.
     */
    void startBleService(){
        if(mService==null){
            Intent bindIntent = new Intent(this, BleService.class);
            bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is attempted on every resume rather than once in onCreate, so a service lost
        // while the screen was paused is bound again when it returns.
        startBleService();
    }

    @Override
    protected void onDestroy() {
        System.out.println("App通知 测试主页 onDestroy");
        // The continuous ECG notification is closed while the binder is still live; after
        // unbindService the connection no longer delivers the service object.
        if(mService!=null) {
            mService.closeEcg(); //关闭连续心电通知
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Wires every view, fills the time views with the MyTime test values and enables or disables
     * the weather buttons according to the device's weather flag. Views registered with this route
     * to onClick; the field-setting buttons each parse their own EditText as an int and write the
     * result directly.
     */
    void initView(){
        // Read only when a message push is chosen, so its text can be edited freely before picking
        // an entry from the list.
        edit_notiface = (EditText)findViewById(R.id.edit_notiface);

        //找到控件
        findViewById(R.id.button_notiface).setOnClickListener(this);
        findViewById(R.id.button_device_sync).setOnClickListener(this);
        findViewById(R.id.button_lan).setOnClickListener(this);
        findViewById(R.id.button_device_info).setOnClickListener(this);
        findViewById(R.id.button_device_clock).setOnClickListener(this);
        findViewById(R.id.button_device_sit).setOnClickListener(this);
        findViewById(R.id.button_device_water).setOnClickListener(this);
        findViewById(R.id.button_device_chiyao).setOnClickListener(this);
        findViewById(R.id.button_device_huiyi).setOnClickListener(this);
        findViewById(R.id.button_device_am).setOnClickListener(this);
        findViewById(R.id.button_device_pm).setOnClickListener(this);
        findViewById(R.id.button_device_month).setOnClickListener(this);
        findViewById(R.id.button_device_week).setOnClickListener(this);
        findViewById(R.id.button_device_gong).setOnClickListener(this);
        findViewById(R.id.button_device_ying).setOnClickListener(this);
        findViewById(R.id.button_device_find).setOnClickListener(this);
        findViewById(R.id.button_device_yao).setOnClickListener(this);

        // Start and stop share the blood-support gate in onClick.
        findViewById(R.id.button_device_start).setOnClickListener(this);
        findViewById(R.id.button_device_stop).setOnClickListener(this);

        findViewById(R.id.button_device_dot_open).setOnClickListener(this);
        findViewById(R.id.button_device_dot_close).setOnClickListener(this);

        findViewById(R.id.button_device_up_open).setOnClickListener(this);
        findViewById(R.id.button_device_up_cloase).setOnClickListener(this);


        findViewById(R.id.button_device_set_time1).setOnClickListener(this);
        findViewById(R.id.button_device_set_time2).setOnClickListener(this);


        findViewById(R.id.button_device_time_1).setOnClickListener(this);
        findViewById(R.id.button_device_time_2).setOnClickListener(this);

        // Opens the reset confirmation only when a service is bound.
        findViewById(R.id.button_device_set_reset).setOnClickListener(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setOnClickListener(this);

        textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setOnClickListener(this);

        textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setOnClickListener(this);

        // The three test values must match the widths that SetDate, SetTime and syncMyTime cut and
        // join: eight, four and two characters.
        String now_time = MyTime.getTestDate();
        textView1.setText(now_time);
        now_time = MyTime.getTestTime();
        textView2.setText(now_time);
        now_time = MyTime.getTestSec();
        textView3.setText(now_time);

        findViewById(R.id.button_weather_date).setOnClickListener(this);
        findViewById(R.id.button_weather_low_temp).setOnClickListener(this);
        findViewById(R.id.button_weather_now_temp).setOnClickListener(this);
        findViewById(R.id.button_weather_height_temp).setOnClickListener(this);
        findViewById(R.id.button_weather_type).setOnClickListener(this);

        text_weather_info = (TextView)findViewById(R.id.text_weather_info);

        // Replaces the field's literal default, so the weather date starts at the same test date
        // as textView1.
        weather_date = MyTime.getTestDate();

        edit_text_target = (EditText)findViewById(R.id.edit_text_target);

        edit_text_set_step = (EditText)findViewById(R.id.edit_text_set_step);
        edit_text_set_distance = (EditText)findViewById(R.id.edit_text_set_distance);
        edit_text_set_calorie = (EditText)findViewById(R.id.edit_text_set_calorie);

        edit_text_set_calorie = (EditText)findViewById(R.id.edit_text_set_calorie);

        edit_text_set_heart = (EditText)findViewById(R.id.edit_text_set_heart);



        edit_text_set_sbp = (EditText)findViewById(R.id.edit_text_set_sbp);
        edit_text_set_dbp = (EditText)findViewById(R.id.edit_text_set_dbp);

        edit_text_set_sleep_time = (EditText)findViewById(R.id.edit_text_set_sleep_time);


        tv_text_set_mac1 = (TextView)findViewById(R.id.tv_text_set_mac1);
        tv_text_set_mac2 = (TextView)findViewById(R.id.tv_text_set_mac2);
        tv_text_set_mac3 = (TextView)findViewById(R.id.tv_text_set_mac3);
        tv_text_set_mac4 = (TextView)findViewById(R.id.tv_text_set_mac4);

        tv_text_set_mac_data_1 = (TextView)findViewById(R.id.tv_text_set_mac_data_1);
        tv_text_set_mac_data_2 = (TextView)findViewById(R.id.tv_text_set_mac_data_2);
        tv_text_set_mac_data_3 = (TextView)findViewById(R.id.tv_text_set_mac_data_3);
        tv_text_set_mac_data_4 = (TextView)findViewById(R.id.tv_text_set_mac_data_4);


        edit_text_set_thmem = (EditText)findViewById(R.id.edit_text_set_thmem);






        // Without weather support all five weather buttons are disabled, so SetWeatherDate, Temp
        // and Type cannot run and nothing weather-related is ever sent.
        if(mBleDeviceTools.get_is_weather()==false){
            text_weather_info.setText("天气不支持");
            findViewById(R.id.button_weather_date).setEnabled(false);
            findViewById(R.id.button_weather_low_temp).setEnabled(false);
            findViewById(R.id.button_weather_now_temp).setEnabled(false);
            findViewById(R.id.button_weather_height_temp).setEnabled(false);
            findViewById(R.id.button_weather_type).setEnabled(false);
        }else{
            // Passing true only fills text_weather_info. Nothing is written to the device at
            // start-up, which also means no bound service is needed at this point.
            updateWeatherInfo(true);//只显示默认天气信息,不发送给手表
            findViewById(R.id.button_weather_date).setEnabled(true);
            findViewById(R.id.button_weather_low_temp).setEnabled(true);
            findViewById(R.id.button_weather_now_temp).setEnabled(true);
            findViewById(R.id.button_weather_height_temp).setEnabled(true);
            findViewById(R.id.button_weather_type).setEnabled(true);
        }

        // The field buttons skip checkServiceConnect: they show no toast, send no time-format
        // packet, and do nothing when mService is null. Parsing runs before the null check, so an
        // empty or non-numeric field throws NumberFormatException even when no service is bound.
        findViewById(R.id.button_device_set_target).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                int step = Integer.valueOf(edit_text_target.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setTargetStep(step));
            }
        });

        // Takes no input and sends the fixed all-bright packet, but only when a service is bound.
        findViewById(R.id.button_device_set_all_bright).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshAllBright());
            }
        });

        // Same pattern as the target button: the trimmed int goes to BtSerializeation.setFalshStep
        // and is written only when a service is bound.
        findViewById(R.id.button_device_set_step).setOnClickListener(new View.OnClickListener(){ //修改步数
            public void onClick(View v){
                int step_data = Integer.valueOf(edit_text_set_step.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshStep(step_data));
            }
        });

        findViewById(R.id.button_device_set_calorie).setOnClickListener(new View.OnClickListener(){ //修改能量
            public void onClick(View v) {
                int calorie = Integer.valueOf(edit_text_set_calorie.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshCalorie(calorie));
            }
        });

        // The distance value is sent exactly as typed; no unit conversion is done here.
        findViewById(R.id.button_device_set_distance).setOnClickListener(new View.OnClickListener(){ //修改距离
            public void onClick(View v) {
                int distance = Integer.valueOf(edit_text_set_distance.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshDistance(distance));
            }
        });

        // Heart rate follows the same parse-then-write pattern; no range check is made before
        // sending.
        findViewById(R.id.button_device_set_heart).setOnClickListener(new View.OnClickListener(){ //修改心率
            public void onClick(View v) {
                int heart = Integer.valueOf(edit_text_set_heart.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshHeart(heart));
            }
        });

        // Both pressures must parse before anything is sent, so a single empty field aborts the
        // whole write with an exception.
        findViewById(R.id.button_device_set_bp).setOnClickListener(new View.OnClickListener(){ //修改血压
            public void onClick(View v) {
                int sbp = Integer.valueOf(edit_text_set_sbp.getText().toString().trim());
                int dbp= Integer.valueOf(edit_text_set_dbp.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshBp(sbp,dbp));
            }
        });

        // The sleep time is parsed as a single int and passed unchanged to setFalshSleep.
        findViewById(R.id.button_device_set_sleep_time).setOnClickListener(new View.OnClickListener(){ //修改睡眠时间
            public void onClick(View v) {
                int sleep_time = Integer.valueOf(edit_text_set_sleep_time.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshSleep(sleep_time));
            }
        });

        // Clicking any of the four address labels opens MacListShow through onClick, which stores
        // the chosen digit in the paired data view.
        findViewById(R.id.tv_text_set_mac1).setOnClickListener(this);
        findViewById(R.id.tv_text_set_mac2).setOnClickListener(this);
        findViewById(R.id.tv_text_set_mac3).setOnClickListener(this);
        findViewById(R.id.tv_text_set_mac4).setOnClickListener(this);

        // Reads the decimal values that MacListShow left in the four data views; when chosen
        // through the dialog, each value is between 0 and 15.
        findViewById(R.id.button_device_set_mac).setOnClickListener(new View.OnClickListener(){ //修改mac
            public void onClick(View v) {
                int mac1 = Integer.valueOf(tv_text_set_mac_data_1.getText().toString().trim());
                int mac2 = Integer.valueOf(tv_text_set_mac_data_2.getText().toString().trim());
                int mac3 = Integer.valueOf(tv_text_set_mac_data_3.getText().toString().trim());
                int mac4 = Integer.valueOf(tv_text_set_mac_data_4.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshMac(mac1,mac2,mac3,mac4));
            }
        });

        // The theme number is passed unchecked to setFalshTheme; the number of themes the device
        // has appears in the info report as get_theme_count.
        findViewById(R.id.button_device_set_thmem).setOnClickListener(new View.OnClickListener(){ //修改主题
            public void onClick(View v) {
                int thmem = Integer.valueOf(edit_text_set_thmem.getText().toString().trim());
                if(mService!=null) mService.writeRXCharacteristic(BtSerializeation.setFalshTheme(thmem));
            }
        });
    }


    /**
     * Central dispatcher for views registered with this. Cases fall into three groups: pickers
     * that only edit local text, preset time jumps that then call syncMyTime, and single commands
     * guarded by checkServiceConnect. Because checkServiceConnect itself writes setTimeFormat(1)
     * when the device is connected, every guarded command is preceded by that packet.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView1:
                SetDate();
                break;
            case R.id.textView2:
                SetTime();
                break;
            case R.id.textView3:
                setSec();
                break;
            // The yes handler of the reset dialog checks mService a second time, because the
            // service can disconnect while the dialog is open.
            case R.id.button_device_set_reset:
                if(checkServiceConnect()) {
                    RestoreFactoryDialog();
                }
                break;
            // Jumps the clock to 08:00:00 on the current date; the pm case does the same for
            // 18:00:00.
            case R.id.button_device_am:
                textView2.setText("0800");
                textView3.setText("00");
                syncMyTime();
                break;
            case R.id.button_device_pm:
                textView2.setText("1800");
                textView3.setText("00");
                syncMyTime();
                break;
            case R.id.button_device_month:
                MonthShow();
                break;
            case R.id.button_device_week:
                WeekShow();
                break;
            // Sends the three views as they stand, without changing any of them first.
            case R.id.button_device_sync: //同步时间
                syncMyTime();
                break;
            // The list offered depends on the device's notice type flag.
            case R.id.button_notiface: //消息推送
                NotifaceListShow();
                break;
            case R.id.button_lan: //设置语言
                LanListShow();
                break;
            // Works without a bound service, since it reads only stored flags and the static
            // device name.
            case R.id.button_device_info: //查看设备信息
                showDeviceInfo();
                break;
            case R.id.button_device_clock: //同步闹钟
                syncClock();
                break;
            case R.id.button_device_sit: //久坐提醒
                syncSit();
                break;
            case R.id.button_device_water: //喝水提醒
                syncWater();
                break;
            case R.id.button_device_chiyao: //吃药提醒
                syncChiYao();
                break;
            case R.id.button_device_huiyi: //会议提醒
                syncHuiyi();
                break;
            // Per the inline comments, 1 selects metric and 0 imperial; both values go through
            // setCompany.
            case R.id.button_device_gong: //公制
                if(checkServiceConnect()) {
                    mService.writeRXCharacteristic(BtSerializeation.setCompany(1));
                }
                break;
            case R.id.button_device_ying: //英制
                if(checkServiceConnect()) {
                    mService.writeRXCharacteristic(BtSerializeation.setCompany(0));
                }
                break;
            case R.id.button_device_find: //查找设备
                if(checkServiceConnect()) {
                    mService.writeRXCharacteristic(BtSerializeation.findDeviceInstra());
                }
                break;
            // Sends the sendDevicePhoto packet; like the other single commands, it follows the
            // time-format packet written by the guard.
            case R.id.button_device_yao:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.sendDevicePhoto());
                }
                break;
            // On a connected device the guard first writes setTimeFormat(1), so this button sends
            // format 1 and then format 0, with 0 last; the second button sends format 1 twice.
            case R.id.button_device_time_1:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.setTimeFormat(0));
                }
                break;
            case R.id.button_device_time_2:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.setTimeFormat(1));
                }
                break;
            // Raise-to-light on and off use 1 and 0, following the same guarded pattern as the
            // do-not-disturb pair below.
            case R.id.button_device_up_open:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.setBrightScreen(1));
                }
                break;
            case R.id.button_device_up_cloase:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.setBrightScreen(0));
                }
                break;
            case R.id.button_device_dot_open:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.setDoNotDistrub(1));
                }
                break;
            case R.id.button_device_dot_close:
                if(checkServiceConnect()){
                    mService.writeRXCharacteristic(BtSerializeation.setDoNotDistrub(0));
                }
                break;
            // Only the time changes here; the seconds keep whatever textView3 holds, unlike the am
            // and pm presets, which reset them to 00.
            case R.id.button_device_set_time1:
                textView2.setText("0830");
                syncMyTime();
                break;
            case R.id.button_device_set_time2:
                textView2.setText("2330");
                syncMyTime();
                break;
            // ECG start and stop are offered only when get_is_support_blood returns 0, the same
            // value that showDeviceInfo reports as blood detection YES; any other value shows a
            // toast instead.
            case R.id.button_device_start: //启动
                if(checkServiceConnect()){
                    if(mBleDeviceTools.get_is_support_blood()==0){
                        mService.writeRXCharacteristic(BtSerializeation.OpenEcg());
                    }else{
                        Toast.makeText(this, "血压检测 不支持", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.button_device_stop: //结束
                if(checkServiceConnect()){
                    if(mBleDeviceTools.get_is_support_blood()==0) {
                        mService.writeRXCharacteristic(BtSerializeation.CloseEcg()); //结束发ECG包
                    }else{
                        Toast.makeText(this, "血压检测 不支持", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The weather handlers run only if the buttons were enabled in initView, and each one
            // ends in updateWeatherInfo(false), which sends the whole weather record.
            case R.id.button_weather_date:
                SetWeatherDate();
                break;
            // The argument tells Temp which field to fill: 1 for low, 2 for current and 3 for
            // high.
            case R.id.button_weather_low_temp:
                Temp(1);
                break;
            case R.id.button_weather_now_temp:
                Temp(2);
                break;
            case R.id.button_weather_height_temp:
                Temp(3);
                break;
            case R.id.button_weather_type:
                Type();
                break;
            // Each label is paired with its data view; MacListShow writes the decimal value to the
            // first argument and the hex label to the second.
            case R.id.tv_text_set_mac1:
                MacListShow(tv_text_set_mac_data_1,tv_text_set_mac1);
                break;
            case R.id.tv_text_set_mac2:
                MacListShow(tv_text_set_mac_data_2,tv_text_set_mac2);
                break;
            case R.id.tv_text_set_mac3:
                MacListShow(tv_text_set_mac_data_3,tv_text_set_mac3);
                break;
            case R.id.tv_text_set_mac4:
                MacListShow(tv_text_set_mac_data_4,tv_text_set_mac4);
                break;
        }
    }

    /**
     * Writes a sit reminder whose start and end are both 10:39, then sets the watch clock to
     * 10:38:59, one second before that minute. The reminder packet goes out before the time sync,
     * and because syncMyTime checks the connection again, a connected device receives another
     * time-format packet between the two.
     */
    void syncSit(){
        if(checkServiceConnect()) {
            textView2.setText("1038");
            textView3.setText("59");
            //int start_h,int start_m,int end_h,int end_m,int is_us,int cmd
            mService.writeRXCharacteristic(BtSerializeation.setSitNotification( 10, 39, 10, 39, 0, 1));
            syncMyTime();
        }
    }

    /**
     * Drinking reminder from 11:40 to 12:40 with a count of 0, followed by a clock of 12:39:59,
     * one second before the end minute given in the packet.
     */
    void syncWater(){
        if(checkServiceConnect()) {
            textView2.setText("1239");
            textView3.setText("59");
            //int start_h,int start_m,int end_h,int end_m,int count,int cmd
            mService.writeRXCharacteristic(BtSerializeation.setDrinkingNotification( 11, 40, 12, 40, 0, 1));
            syncMyTime();
        }
    }

    /**
     * Medication reminder from 9:41 to 13:41 with a count of 4; the clock then moves to 13:40:59,
     * one second before the end minute given.
     */
    void syncChiYao(){
        if(checkServiceConnect()) {
            textView2.setText("1340");
            textView3.setText("59");
            //int start_h,int start_m,int end_h,int end_m,int count,int cmd
            mService.writeRXCharacteristic(BtSerializeation.setMedicalNotification( 9, 41, 13, 41, 4, 1));
            syncMyTime();
        }
    }

    /**
     * Unlike the other reminders, this one also rewrites the date view, so later syncs from other
     * buttons keep using this date until it is changed. The meeting packet is written first;
     * syncMyTime then sends the date together with 19:41:59.
     */
    void syncHuiyi(){
        if(checkServiceConnect()) {
            textView1.setText("20181010");
            textView2.setText("1941");
            textView3.setText("59");
            mService.writeRXCharacteristic(BtSerializeation.setMeetingNotification(18,10,10,19,42,1));
            syncMyTime();
        }
    }

    /**
     * Builds a one-entry alarm list (id 0, repeat 255, weekday string "01111111", alarm at 19:38)
     * and sends it with setAlarm2. It then sets the clock to 19:37:59, one second before the alarm
     * time, leaving the date view unchanged.
     */
    void syncClock(){
        if(checkServiceConnect()) {
            List<AlarmClockItem> mListAlarm = new ArrayList<>();

            AlarmClockItem item = new AlarmClockItem();
            item.setId(0);
            item.setRepeat(255);
            item.setWeekDay("01111111");
            item.setTimeAlarm("19:38");
            mListAlarm.add(item);

            textView2.setText("1937");
            textView3.setText("59");

            mService.writeRXCharacteristic(BtSerializeation.setAlarm2(mListAlarm));
            syncMyTime();
        }
    }

    /**
     * Joins date, time and seconds with no separators; for example, an eight-digit date plus
     * "1941" plus "59" gives a 14-character string ending in "194159". Only the seconds are
     * normalised; the date and time are sent exactly as the views hold them.
     */
    void syncMyTime(){
        if(checkServiceConnect()){
            String sec = textView3.getText().toString().trim();
            // Pads a single-digit second, so "5" becomes "05", while "05" already has two
            // characters and is left alone. Integer.valueOf throws NumberFormatException if the
            // view is empty or not numeric.
            if(Integer.valueOf(sec)<10 && sec.length()<2){
                sec = "0"+sec;
            }

            System.out.println("测试同步时间 = time = "+textView1.getText().toString().trim()+"-"+textView2.getText().toString().trim()+"-"+sec);
            mService.syncNewTime(textView1.getText().toString().trim()+textView2.getText().toString().trim()+sec);
        }
    }

    /**
     * Builds a multi-line capability report from BleDeviceTools and shows it with showMsg. The
     * report appears only when BleService.DeviceName is non-null and non-empty; otherwise the
     * button does nothing and shows no message.
     */
    void showDeviceInfo(){
        if (BleService.DeviceName != null && BleService.DeviceName.equals("") == false) {
            String str_info = "";
            str_info = str_info + "设备名称 = " +BleService.DeviceName  + "\n";
            str_info = str_info + "设备地址 = " +mBleDeviceTools.get_ble_mac() + "\n";
            str_info = str_info + "设备版本 = " + mBleDeviceTools.get_ble_device_version() + "\n";
            str_info = str_info + "版本全称 = " + mBleDeviceTools.get_ble_device_number() + "\n";
            // The frequency flags map 0 to the first listed rate and any other value to the second
            // text; PPG has only one named rate, so any nonzero value prints as unknown.
            if (mBleDeviceTools.get_ecg_frequency()==0) {
                str_info = str_info + "ECG频率 = " + "125" + "\n";
            }else{
                str_info = str_info + "ECG频率 = " + "250" + "\n";
            }

            if (mBleDeviceTools.get_ppg_frequency()==0) {
                str_info = str_info + "PPG频率 = " + "25" + "\n";
            }else{
                str_info = str_info + "PPG频率 = " + "未知" + "\n";
            }

            // The meaning of 0 differs per flag: ECG support 0 prints NO, but blood support 0
            // prints YES, which matches the ECG start and stop gate in onClick.
            if (mBleDeviceTools.get_is_support_ecg()==0) {
                str_info = str_info + "心电检测 = " + "NO" + "\n";
            }else{
                str_info = str_info + "心电检测 = " + "YES" + "\n";
            }

            if (mBleDeviceTools.get_is_support_blood()==0) {
                str_info = str_info + "血压检测 = " + "YES" + "\n";
            }else{
                str_info = str_info + "血压检测 = " + "NO" + "\n";
            }

            // Heart rate gets a second line only when PPG is 1: continuous if the persistent flag
            // is also 1, otherwise hourly.
            if(mBleDeviceTools.get_is_support_ppg()==1){
                str_info = str_info + "心率检测 = " + "YES" + "\n";
                if(mBleDeviceTools.get_is_support_persist_heart()==1){
                    str_info = str_info + "心率检测 = " + "连续心率" + "\n";
                }else{
                    str_info = str_info + "心率检测 = " + "整点心率" + "\n";
                }
            }else{
                str_info = str_info + "心率检测 = " + "NO" + "\n";
            }

            if (mBleDeviceTools.get_step_algorithm_type()==0) {
                str_info = str_info + "计步类型 = " + "0(算法一)" + "\n";
            }else{
                str_info = str_info + "计步类型 = " + "1(算法二)" + "\n";
            }

            if (mBleDeviceTools.get_notiface_type()==0) {
                str_info = str_info + "推送类型 = " + "0(长度100)" + "\n";
            }else{
                str_info = str_info + "推送类型 = " + "1(长度200)" + "\n";
            }

            // This section prints the version check and the flag separately, then a verdict that
            // is YES only when both hold. For example, version 25 with the flag true prints YES,
            // while version 22 prints NO whatever the flag is.
            str_info = str_info + "===微信运动===" + "\n";
            if (mBleDeviceTools.get_ble_device_version()>=23) {
                str_info = str_info + "版本号>=23"+"\n";
            }else{
                str_info = str_info + "版本号<23"+"\n";
            }

            if(mBleDeviceTools.get_is_support_wx_sport()==true){
                str_info = str_info + "标志位=0(true)"+"\n";
            }else{
                str_info = str_info + "标志位=1(false)"+"\n";
            }

            if (mBleDeviceTools.get_ble_device_version()>=23) {
                if(mBleDeviceTools.get_is_support_wx_sport()==true){
                    str_info = str_info + "YES(版本号>=23且标志位=0)"+"\n";
                }else{
                    str_info = str_info + " NO(版本号>=23且标志位=1)"+"\n";
                }
            }else{
                str_info = str_info + "NO(版本号<23)"+"\n";
            }

            str_info = str_info + "===微信运动===" +"\n";

            // Theme support is derived from the count alone; any count above zero prints YES along
            // with the count.
            if (mBleDeviceTools.get_theme_count() > 0) {
                str_info = str_info + "主题设置 = " + "YES" + " 主题个数 = " + mBleDeviceTools.get_theme_count() + "\n";
            }else{
                str_info = str_info + "主题设置 = " + "NO" + "\n";
            }

            if (mBleDeviceTools.get_is_support_screen()) {
                str_info = str_info + "屏幕亮度和屏幕亮屏时间 = " + "YES" + "\n";
            } else {
                str_info = str_info + "屏幕亮度和屏幕亮屏时间 = " + "NO" + "\n";
            }

            if (mBleDeviceTools.get_is_weather()) {
                str_info = str_info + "天气推送 = " + "YES" + "\n";
            } else {
                str_info = str_info + "天气推送 = " + "NO" + "\n";
            }

            // Screen saver support requires the flag to be 1 and a device number that matches
            // neither of the two names built by MyUtils.getDeviceVersionName. Only then are the
            // font flag, resolution, time area and shape printed.
            if (mBleDeviceTools.get_is_screensaver()==1) {
                if (mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(87, 32))
                        || mBleDeviceTools.get_ble_device_number().equals(MyUtils.getDeviceVersionName(87, 3))) {
                    str_info = str_info + "屏保功能 = " + "NO(排除设备)" + "\n";
                } else {
                    str_info = str_info + "屏保功能 = " + "YES" + "\n";
                    if (mBleDeviceTools.get_screensaver_falsh()==1) {
                        str_info = str_info + "屏保字库 = " + "可用" + "\n";
                    } else {
                        str_info = str_info + "屏保字库 = " + "不可用" + "\n";
                    }
                    str_info = str_info + "屏幕宽度 = " + mBleDeviceTools.get_screensaver_resolution_width() + "\n";
                    str_info = str_info + "屏幕高度 = " + mBleDeviceTools.get_screensaver_resolution_height() + "\n";
                    str_info = str_info + "时间宽度 = " + mBleDeviceTools.get_screensaver_time_width() + "\n";
                    str_info = str_info + "时间高度 = " + mBleDeviceTools.get_screensaver_time_height() + "\n";

                    // Shape codes 0, 1 and 2 have names; any other value prints unknown.
                    if (mBleDeviceTools.get_screen_shape()==0) {
                        str_info = str_info + "屏幕类型 = " + "方形" + "\n";
                    } else if (mBleDeviceTools.get_screen_shape()==1) {
                        str_info = str_info + "屏幕类型 = " + "球拍" + "\n";
                    } else if (mBleDeviceTools.get_screen_shape()==2) {
                        str_info = str_info + "屏幕类型 = " + "圆形" + "\n";
                    }else {
                        str_info = str_info + "屏幕类型 = " + "未知" + "\n";
                    }
                }
            } else {
                str_info = str_info + "屏保功能 = " + "NO" + "\n";
            }

            if (mBleDeviceTools.get_is_scanf_type()) {
                str_info = str_info + "扫描方式 = " + "竖向(新的)" + "\n";
            } else {
                str_info = str_info + "扫描方式 = " + "横向(老的)" + "\n";
            }

            if (mBleDeviceTools.get_device_is_cycle()==true) {
                str_info = str_info + "生理周期 = " + "YES" + "\n";
            } else {
                str_info = str_info + "生理周期 = " + "NO" + "\n";
            }
            // When offline sport data is supported, its data type number is printed on a second
            // line.
            if (mBleDeviceTools.get_device_is_off_sport()==true) {
                str_info = str_info + "离线运动数据 = " + "YES" + "\n";
                str_info = str_info + "离线运动数据(数据类型 = "+mBleDeviceTools.get_device_off_sport_type()+") "+ "\n";
            } else {
                str_info = str_info + "离线运动数据 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_sleep_time()==true) {
                str_info = str_info + "睡眠时间段 = " + "YES" + "\n";
            } else {
                str_info = str_info + "睡眠时间段 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_not_disrub()==true) {
                str_info = str_info + "勿扰时间段 = " + "YES" + "\n";
            } else {
                str_info = str_info + "勿扰时间段 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_interval_hr()==true) {
                str_info = str_info + "心率间隔 = " + "YES" + "\n";
            } else {
                str_info = str_info + "心率间隔 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_ppg_hr_jiaozhun()==true) {
                str_info = str_info + "PPG校准 = " + "YES" + "\n";
            } else {
                str_info = str_info + "PPG校准 = " + "NO" + "\n";
            }

            // The notice list type selects one of four nested code lists, each extending the
            // previous one: 1 adds codes 0x0e to 0x12, 2 adds 0x13 and 0x14, and 3 adds 0x15 to
            // 0x1b. Any other type prints a fallback line. These lines only describe the device;
            // the choices actually offered come from NotifaceListShow.
            str_info = str_info + "\n===APP通知类型===" +"\n";
            str_info = str_info + "类型 = "+mBleDeviceTools.get_device_notice_type()+"\n";
            if(mBleDeviceTools.get_device_notice_type()==0){
                str_info = str_info + "包括以下通知"+"\n";
                str_info = str_info + "(0x01=来电)"+"\n";
                str_info = str_info + "(0x02=QQ)"+"\n";
                str_info = str_info + "(0x03=微信)"+"\n";
                str_info = str_info + "(0x04=短信)"+"\n";
                str_info = str_info + "(0x05=Skype)" + "\n";
                str_info = str_info + "(0x06=WhatsApp)" + "\n";
                str_info = str_info + "(0x07=FaceBook)" + "\n";
                str_info = str_info + "(0x08=Link)" + "\n";
                str_info = str_info + "(0x09=Twitter)" + "\n";
                str_info = str_info + "(0x0a=Viber)" + "\n";
                str_info = str_info + "(0x0b=Line)"+"\n";
            }else if(mBleDeviceTools.get_device_notice_type()==1){
                str_info = str_info + "包括以下通知"+"\n";
                str_info = str_info + "(0x01=来电)"+"\n";
                str_info = str_info + "(0x02=QQ)"+"\n";
                str_info = str_info + "(0x03=微信)"+"\n";
                str_info = str_info + "(0x04=短信)"+"\n";
                str_info = str_info + "(0x05=Skype)" + "\n";
                str_info = str_info + "(0x06=WhatsApp)" + "\n";
                str_info = str_info + "(0x07=FaceBook)" + "\n";
                str_info = str_info + "(0x08=Link)" + "\n";
                str_info = str_info + "(0x09=Twitter)" + "\n";
                str_info = str_info + "(0x0a=Viber)" + "\n";
                str_info = str_info + "(0x0b=Line)"+"\n";
                str_info = str_info + "(0x0e=GMail)"+"\n";
                str_info = str_info + "(0x0f=OutLook)"+"\n";
                str_info = str_info + "(0x10=Inapchat)"+"\n";
                str_info = str_info + "(0x11=Snapchat)"+"\n";
                str_info = str_info + "(0x12=IosMail)"+"\n";
            }else if(mBleDeviceTools.get_device_notice_type()==2) {
                str_info = str_info + "包括以下通知"+"\n";
                str_info = str_info + "(0x01=来电)"+"\n";
                str_info = str_info + "(0x02=QQ)"+"\n";
                str_info = str_info + "(0x03=微信)"+"\n";
                str_info = str_info + "(0x04=短信)"+"\n";
                str_info = str_info + "(0x05=Skype)" + "\n";
                str_info = str_info + "(0x06=WhatsApp)" + "\n";
                str_info = str_info + "(0x07=FaceBook)" + "\n";
                str_info = str_info + "(0x08=Link)" + "\n";
                str_info = str_info + "(0x09=Twitter)" + "\n";
                str_info = str_info + "(0x0a=Viber)" + "\n";
                str_info = str_info + "(0x0b=Line)"+"\n";
                str_info = str_info + "(0x0e=GMail)"+"\n";
                str_info = str_info + "(0x0f=OutLook)"+"\n";
                str_info = str_info + "(0x10=Inapchat)"+"\n";
                str_info = str_info + "(0x11=Snapchat)"+"\n";
                str_info = str_info + "(0x12=IosMail)"+"\n";
                str_info = str_info + "(0x13=facebook)"+"\n";
                str_info = str_info + "(0x14=other message)"+"\n";
            }else if(mBleDeviceTools.get_device_notice_type()==3) {
                str_info = str_info + "包括以下通知"+"\n";
                str_info = str_info + "(0x01=来电)"+"\n";
                str_info = str_info + "(0x02=QQ)"+"\n";
                str_info = str_info + "(0x03=微信)"+"\n";
                str_info = str_info + "(0x04=短信)"+"\n";
                str_info = str_info + "(0x05=Skype)" + "\n";
                str_info = str_info + "(0x06=WhatsApp)" + "\n";
                str_info = str_info + "(0x07=FaceBook)" + "\n";
                str_info = str_info + "(0x08=Link)" + "\n";
                str_info = str_info + "(0x09=Twitter)" + "\n";
                str_info = str_info + "(0x0a=Viber)" + "\n";
                str_info = str_info + "(0x0b=Line)"+"\n";
                str_info = str_info + "(0x0e=GMail)"+"\n";
                str_info = str_info + "(0x0f=OutLook)"+"\n";
                str_info = str_info + "(0x10=Inapchat)"+"\n";
                str_info = str_info + "(0x11=Snapchat)"+"\n";
                str_info = str_info + "(0x12=IosMail)"+"\n";
                str_info = str_info + "(0x13=facebook)"+"\n";
                str_info = str_info + "(0x14=other message)"+"\n";
                str_info = str_info + "(0x15=Zalo)" + "\n";
                str_info = str_info + "(0x16=Telegram)" + "\n";
                str_info = str_info + "(0x17=YouTube)" + "\n";
                str_info = str_info + "(0x18=KakaoTalk)" + "\n";
                str_info = str_info + "(0x19=VK)" + "\n";
                str_info = str_info + "(0x1a=OK)"+"\n";
                str_info = str_info + "(0x1b=ICQ)"+"\n";
            }else{
                str_info = str_info + "APP类型1 = 其他？？？"+"\n";
            }
            str_info = str_info + "===APP通知类型===";

            str_info = str_info + "\n";
            // The remaining flags print YES or NO; the dial transfer and audio transfer lines add
            // their version numbers only when the feature is supported.
            if (mBleDeviceTools.get_device_is_distance_target()==true) {
                str_info = str_info + "是否支持目标距离 = " + "YES" + "\n";
            } else {
                str_info = str_info + "是否支持目标距离 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_calorie_target()==true) {
                str_info = str_info + "是否支持卡路里 = " + "YES" + "\n";
            } else {
                str_info = str_info + "是否支持卡路里 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_temperature_unit()==true) {
                str_info = str_info + "是否温度单位设置 = " + "YES" + "\n";
            } else {
                str_info = str_info + "是否温度单位设置 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_dont_disturb_is_clock()==true) {
                str_info = str_info + "闹钟是否有效(开启免打扰) = " + "YES" + "\n";
            } else {
                str_info = str_info + "闹钟是否有效(开启免打扰) = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_theme_transmission()) {
                str_info = str_info + "是否支持表盘传输 = " + "YES" + "\n";
                str_info = str_info + "表盘传输版本号 = " + mBleDeviceTools.get_device_theme_transmission_version() + "\n";
            } else {
                str_info = str_info + "是否支持表盘传输 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_music_control()) {
                str_info = str_info + "是否支持音乐控制 = " + "YES" + "\n";
            } else {
                str_info = str_info + "是否支持音乐控制 = " + "NO" + "\n";
            }
            // Platform codes 0, 1 and 2 have names; any other code prints a fallback.
            if(mBleDeviceTools.get_device_platform_type()==0){
                str_info = str_info + "蓝牙平台 = nordic" + "\n";
            }else if(mBleDeviceTools.get_device_platform_type()==1) {
                str_info = str_info + "蓝牙平台 = Realtek" + "\n";
            }else if(mBleDeviceTools.get_device_platform_type()==2) {
                str_info = str_info + "蓝牙平台 = dialog" + "\n";
            }else {
                str_info = str_info + "蓝牙平台 = 其他？" + "\n";
            }
            if (mBleDeviceTools.get_device_is_music_transmission()) {
                str_info = str_info + "是否支持音频传输 = " + "YES" + "\n";
                str_info = str_info + "音频传输版本号 = " + mBleDeviceTools.get_device_music_transmission_version() + "\n";
            } else {
                str_info = str_info + "是否支持音频传输 = " + "NO" + "\n";
            }
            if (mBleDeviceTools.get_device_is_disturb()) {
                str_info = str_info + "是否支持勿扰 = " + "YES" + "\n";
            } else {
                str_info = str_info + "是否支持勿扰 = " + "NO" + "\n";
            }
            // Shown in a dialog whose positive button shares the whole text.
            showMsg("设备信息",str_info);
        }
    }

    /**
     * The index comes straight from the language dialog, so it equals the two-digit prefix of the
     * chosen item, from 0 to 24.
     */
    void setLan(int i){
        if(checkServiceConnect()) {
                mService.writeRXCharacteristic(BtSerializeation.SendNewInitDevice(i));
        }
    }

    /**
     * Sends the text of edit_notiface as the notification chosen in NotifaceListShow. The dialog
     * index is shifted by one so the cases start at 1: with notice type 0 only cases 1 to 11 are
     * reachable, types 1 and 2 reach case 16, and type 3 reaches case 23. Every message type
     * except incoming calls goes out through sendBleData as a broadcast.
     */
    void setNofiface(int type){
        String mes = edit_notiface.getText().toString();
        switch (type+1){
            // The incoming-call packet is the only one written straight to mService, and it is
            // built without the notice type argument.
            case 1: //来电
                try {
                    mService.writeRXCharacteristic(BtSerializeation.notifyIncommingCall(mes));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 2: //QQ
                // If a builder throws UnsupportedEncodingException, the stack trace is printed and
                // that push is dropped, so nothing is broadcast for it.
                try {
                    sendBleData(BtSerializeation.notifyQQ(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 3: //微信
                try {
                    sendBleData(BtSerializeation.notifyWX(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 4: //短信
                try {
                    // get_notiface_type is passed to every builder except the call one; the device
                    // report labels its values 0 and 1 with lengths 100 and 200.
                    sendBleData(BtSerializeation.notifyMMS(mes,mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 5: //skype
                try {
                    sendBleData(BtSerializeation.notifySkype(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 6: //WhatsApp
                try {
                    sendBleData(BtSerializeation.notifyWhatsApp(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 7: //FaceBook
                try {
                    sendBleData(BtSerializeation.notifyFacebook(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 8: //Link
                try {
                    sendBleData(BtSerializeation.notifyLinkedin(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 9: //Twitter
                try {
                    sendBleData(BtSerializeation.notifyTWITTER(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 10: //Viber
                try {
                    sendBleData(BtSerializeation.notifyVIBER(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 11: //Line
                try {
                    sendBleData(BtSerializeation.notifyLINE(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // From here on the cases are reachable only through the longer lists of notice types 1
            // to 3.
            case 12: //Gmail
                try {
                    sendBleData(BtSerializeation.notifyGmail(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 13: //OutLook
                try {
                    sendBleData(BtSerializeation.notifyOutLook(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 14: //Instagram
                try {
                    sendBleData(BtSerializeation.notifyInstagram(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 15: //Snapchat
                try {
                    sendBleData(BtSerializeation.notifySnapchat(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 16: //IosMail
                try {
                    sendBleData(BtSerializeation.notifyIosMail(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Cases 17 and above appear only in the list for notice type 3.
            case 17: //Zalo
                try {
                    sendBleData(BtSerializeation.notifyZalo(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 18: //Telegram
                try {
                    sendBleData(BtSerializeation.notifyTelegram(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 19: //YouTube
                try {
                    sendBleData(BtSerializeation.notifyYoutebu(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 20: //KakaoTalk
                try {
                    sendBleData(BtSerializeation.notifyKakaotalk(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 21: //VK
                try {
                    sendBleData(BtSerializeation.notifyVk(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 22: //OK
                try {
                    sendBleData(BtSerializeation.notifyOk(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 23: //ICQ
                try {
                    sendBleData(BtSerializeation.notifyIcq(edit_notiface.getText().toString(),mBleDeviceTools.get_notiface_type()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Wraps the packet in a broadcast carrying the action below and the bytes under the extra key
     * count0. Whatever receives that broadcast performs the write; this method never checks the
     * service or the connection.
     */
    public void sendBleData(byte[] mNotifyContant) {
        System.out.println("App通知   Notific 发送的内容 = "+mNotifyContant);
        Intent intent = new Intent();
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA");
        intent.putExtra("count0",mNotifyContant);
        sendBroadcast(intent);
    }

    /**
     * 语言列表
     */
    private void LanListShow() {
        // The order of this array fixes the language code: the dialog's index is sent unchanged,
        // so the entry prefixed "05" sends 5.
        final String[] item = {"00-英文", "01-中文简体", "02-中文繁体", "03-日语", "04-法语", "05-德语", "06-意大利语", "07-西班牙语", "08-俄语", "09-葡萄牙", "10-马来语", "11-韩语", "12-波兰语",
                "13-泰语", "14-罗马尼亚语", "15-保加利亚语", "16-匈牙利语", "17-土耳其语", "18-捷克语", "19-斯洛伐克语", "20-丹麦", "21-挪威", "22-瑞典", "23-菲律宾", "24-乌克兰"};
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setLan(which);
            }
        });
        builder.create().show();
    }


    /**
     * 天气
     */
    String weather_date = "20180505";
    /**
     * Weather state shared by the pickers and updateWeatherInfo. Temperatures are stored as
     * decimal text from Temp, and type as index text into item; initView overwrites the date with
     * the test date before any of these are used.
     */
    String low_temp = "0";
    String now_temp = "0";
    String height_temp = "0";
    String type = "0";
    /**
     * Label list for the weather type; updateWeatherInfo indexes it with type, so type must stay
     * between 0 and 13.
     */
    String[] item = {"0-晴天", "1-多云", "2-太阳/云", "3-太阳/云/雨", "4-雷阵雨", "5-小雨", "6-中雨", "7-大雨", "8-小雪", "9-中雪","10-大雪","11-未知","12-未同步","13-其他"};


    /**
     * 消息推送
     */
    private void NotifaceListShow() {
        // Three nested lists whose positions line up with setNofiface's cases after the one-step
        // shift, holding 11, 16 and 23 entries.
        final String[] queren_count_item_1 = {"01-来电", "02-QQ", "03-微信", "04-短信", "05-Skype", "06-Whatsapp", "07-Facebook", "08-Link", "09-Twitter", "10-Viber", "11-Line"};
        final String[] queren_count_item_2 = {"01-来电", "02-QQ", "03-微信", "04-短信", "05-Skype", "06-Whatsapp", "07-Facebook", "08-Link", "09-Twitter", "10-Viber", "11-Line","12-Gmail","13-OutLook","14-Instagram","15-Snapchat","16-Ios mail"};
        final String[] queren_count_item_3 = {"01-来电", "02-QQ", "03-微信", "04-短信", "05-Skype", "06-Whatsapp", "07-Facebook", "08-Link", "09-Twitter", "10-Viber", "11-Line","12-Gmail","13-OutLook","14-Instagram","15-Snapchat","16-Ios mail","17-Zalo","18-Telegram","19-YouTube","20-KakaoTalk","21-VK","22-OK","23-ICQ"};
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        // Notice types 1 and 2 share the 16-entry list. A type outside 0 to 3 sets no items, so
        // the dialog shows only its title and icon.
        if(mBleDeviceTools.get_device_notice_type()==0){
            builder.setItems(queren_count_item_1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setNofiface(which);
                }
            });
        }else if(mBleDeviceTools.get_device_notice_type()==1){
            builder.setItems(queren_count_item_2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setNofiface(which);
                }
            });
        }else if(mBleDeviceTools.get_device_notice_type()==2){
            builder.setItems(queren_count_item_2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setNofiface(which);
                }
            });
        }else if(mBleDeviceTools.get_device_notice_type()==3) {
            builder.setItems(queren_count_item_3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setNofiface(which);
                }
            });
        }
        builder.create().show();
    }

    /**
     * Picks a month and moves the clock to 08:00 on the first day of that month in a fixed year,
     * keeping the current seconds. For example, index 9 gives month text "10" and index 8 gives
     * "09".
     */
    private void MonthShow() {
        final String[] queren_count_item = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(queren_count_item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String month = "";
                if ((which + 1) < 10) {
                    month = "0" + (which + 1);
                } else {
                    month = "" + (which + 1);
                }
                textView1.setText("2018" + month + "01");

                textView2.setText("0800");
                syncMyTime();
            }
        });
        builder.create().show();
    }

    /**
     * The day text is "0" followed by the index plus 3, so the seven entries map to days 03
     * through 09 of a fixed year and month; the time becomes 08:00 and the seconds stay. The day
     * stays two digits only because the index never exceeds 6.
     */
    private void WeekShow() {
        final String[] queren_count_item = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(queren_count_item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String day = ("0" + (which + 3));
                textView1.setText("201809" + day);

                textView2.setText("0800");
                syncMyTime();
            }
        });
        builder.create().show();
    }

    /**
     * Shows any titled text. Share sends the title and text through an ACTION_SEND chooser; cancel
     * also clears the user ECG prompt setting through UserSetTools, whichever dialog was shown.
     */
    void showMsg(final String title,final String msg){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, "分享到"));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        mUserSetTools.set_user_ecg_prompt(false);
                    }
                })
                .show();
    }

    /**
     * Opens a date picker seeded from textView1, which must hold at least eight digits as
     * yyyyMMdd. The month is reduced by one because DatePickerDialog counts months from 0, and the
     * listener adds it back; for example, "10" opens as 9 and is stored again as "10".
     */
    void SetDate() {
        String date_time = textView1.getText().toString();
        String year = date_time.substring(0, 4);
        String month = date_time.substring(4, 6);
        month = String.valueOf(Integer.valueOf(month) - 1);
        String day = date_time.substring(6, 8);
        DatePickerDialog dpg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                String my_year = String.valueOf(year);
                String my_month = String.valueOf(month + 1);
                String my_day = String.valueOf(day);
                // Month and day are padded to two digits so the view keeps the fixed
                // eight-character layout that syncMyTime sends.
                if ((month + 1) < 10) {
                    my_month = "0" + String.valueOf(month + 1);
                }
                if (day < 10) {
                    my_day = "0" + day;
                }
                textView1.setText(my_year + my_month + my_day);
            }
        }, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
        dpg.setTitle(null);
        dpg.show();
    }

    /**
     * Seeds a 24-hour time picker from the HHmm text and writes the choice back padded, so hour 9
     * and minute 5 become "0905". The new value is not sent until the next sync.
     */
    void SetTime() {
        String date_time = textView2.getText().toString();
        String hour = date_time.substring(0, 2);
        String minutes = date_time.substring(2, 4);
        new TimePickerDialog(TestActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String my_hour = String.valueOf(hourOfDay);
                String my_minute = String.valueOf(minute);
                if (hourOfDay < 10) {
                    my_hour = "0" + String.valueOf(hourOfDay);
                }
                if (minute < 10) {
                    my_minute = "0" + String.valueOf(minute);
                }
                textView2.setText(my_hour + my_minute);
            }
        }, Integer.valueOf(hour), Integer.valueOf(minutes), true).show();
    }


    /**
     * Offers seconds 00 to 59 already padded, so syncMyTime never needs to pad a value chosen
     * here.
     */
    void setSec(){
        final String[] item = new String[60];
        for(int i=0;i<60;i++){
            if(i<10){
                item[i] = "0"+i;
            }else{
                item[i] = ""+i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("秒");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                textView3.setText(item[which]);
            }
        });
        builder.create().show();
    }



    //恢复出厂设置
    void RestoreFactoryDialog(){
        // Asks for confirmation before resetting. The yes handler checks mService again because
        // the service can disconnect while the dialog is open; the no handler only closes the
        // dialog.
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_prompt)).setMessage(getString(R.string.restore_factory_tip)).setPositiveButton(getString(R.string.dialog_yes), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mService!=null) {
                    mService.restore_factory();
                }
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    //测试版本 返回为true
    boolean checkServiceConnect(){
        // Returns false only when no service is bound; a bound but disconnected service shows the
        // toast and still returns true, so callers go on to write. When connected, the check
        // itself writes setTimeFormat(1) on every call, so the caller's own packet always follows
        // a time-format packet.
        if (mService == null || BleService.getBlueToothStatus() != BluetoothProfile.STATE_CONNECTED) {
            BengXinUtils.showToast(mContext, R.string.no_connection_notification);
            //测试
            return mService != null;
        } else {
            //设置时间格式
            mService.writeRXCharacteristic(BtSerializeation.setTimeFormat(1));
        }
        return true;
    }



    /**
     * Same parsing and padding as SetDate, but applied to weather_date; choosing a date sends the
     * full weather record at once.
     */
    void SetWeatherDate() {
        String date_time = weather_date;
        String year = date_time.substring(0, 4);
        String month = date_time.substring(4, 6);
        month = String.valueOf(Integer.valueOf(month) - 1);
        String day = date_time.substring(6, 8);
        DatePickerDialog dpg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                String my_year = String.valueOf(year);
                String my_month = String.valueOf(month + 1);
                String my_day = String.valueOf(day);
                if ((month + 1) < 10) {
                    my_month = "0" + String.valueOf(month + 1);
                }
                if (day < 10) {
                    my_day = "0" + day;
                }
                weather_date = my_year + my_month + my_day;
                updateWeatherInfo(false);
            }
        }, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
        dpg.setTitle(null);
        dpg.show();
    }



    /**
     * Offers 256 values from -127 at index 0 to 128 at index 255, so index 127 is "0". The chosen
     * text goes into the field selected by type and the record is sent immediately; a type other
     * than 1, 2 or 3 changes nothing but still sends.
     */
    private void Temp(final int type) {
        int intMinTemp = -127;
        // The array is final so the dialog listener can read the chosen entry.
        final String[] queren_count_item = new String[256];
        for(int i=0;i<256;i++){
            queren_count_item[i] = String.valueOf(i+intMinTemp);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(queren_count_item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(type==1){
                    low_temp = queren_count_item[which];
                }else if(type==2){
                    now_temp = queren_count_item[which];
                }else if(type==3){
                    height_temp = queren_count_item[which];
                }
                updateWeatherInfo(false);
            }
        });
        builder.create().show();
    }

    /**
     * Stores the chosen index as text; updateWeatherInfo parses it back to look up the label and
     * passes the text itself into WeatherBean.
     */
    private void Type() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                type = String.valueOf(which);
                updateWeatherInfo(false);
            }
        });
        builder.create().show();
    }

    /**
     * Always refreshes the text view. When the argument is false, it also builds a one-entry
     * WeatherBean list, encodes it with WeatherBean.getWaeatherListData, wraps it with
     * BtSerializeation.setWather and writes it. It uses mService directly rather than
     * checkServiceConnect, so there is no toast and no time-format packet, and the write is
     * skipped when no service is bound.
     */
    void updateWeatherInfo(boolean firtst){
        // type must parse to an index inside item; it is set only by Type or the default, so it
        // stays between 0 and 13.
        text_weather_info.setText("日期：" + weather_date + "\n最低温度：" + low_temp + "\n当前温度：" + now_temp + "\n最高温度：" + height_temp + "\n天气类型：" + item[Integer.valueOf(type)]);



        if(firtst==false){
            // The date is re-joined with hyphens after Integer.valueOf strips leading zeros, so
            // month "05" and day "05" become 5 and 5, giving year-5-5.
            String d1 = weather_date;
            String year = d1.substring(0, 4);
            year = String.valueOf(Integer.valueOf(year));
            String month = d1.substring(4, 6);
            month = String.valueOf(Integer.valueOf(month));
            String day = d1.substring(6, 8);
            day = String.valueOf(Integer.valueOf(day));
            String time = year + "-" + month + "-" + day;
            List<WeatherBean> mlistWeather = new ArrayList<>();
            // The second and third arguments are fixed texts, and the argument order is type,
            // current, low, high, which differs from the order shown on screen.
            mlistWeather.add(new WeatherBean(time, "优秀", "0", type, now_temp, low_temp, height_temp));

            for(int i=0;i<mlistWeather.size();i++) {
                System.out.println("天气协议 i= "+i + "  aa = "+mlistWeather.get(i).toString());
            }

            // Each stage is logged as hex so the encoded list and the final packet can be
            // compared.
            byte[] t2 = WeatherBean.getWaeatherListData(mlistWeather);
            System.out.println("天气协议  t2 = "+ BleService.printHexString(t2));

            byte[] t3 = BtSerializeation.setWather(t2);
            System.out.println("天气协议  t3 = "+BleService.printHexString(t3));

            // The short-circuit leaves is_success false without making a call when mService is
            // null; otherwise it holds the result of writeRXCharacteristic.
            boolean is_success = mService != null && mService.writeRXCharacteristic(t3);
            System.out.println("天气协议  is_success = "+is_success);
        }
    }



    /**
     * Offers the sixteen hex digits; the first view gets the decimal index and the second the
     * digit label, so picking "B" stores "11" and shows "B".
     */
    private void MacListShow(final TextView textview1,final TextView textview2) {
        final String[] item_lan = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("列表");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(item_lan, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                textview1.setText(String.valueOf(which));
                textview2.setText(item_lan[which]);
            }
        });
        builder.create().show();
    }
}
