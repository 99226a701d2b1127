/*
 * Lets the user set a sitting reminder: a period picked from 1 to 4 hours but stored as an index 0
 * to 3, and a daily start and end time, kept in the "ntf_usp" preference store and sent to the
 * band through the bound BleService. onCreate loads stored values into fields and labels, using
 * 8:00, 20:00 and index 0 when a key is absent. The time pickers and the period dialog change only
 * those fields, and saveLongSitSetting persists them and, when connected, sends them. mService is
 * filled asynchronously by mServiceConnection and cleared on disconnect, and onDestroy releases
 * the binding made in onCreate.
 */
package com.melrenia.wearhealth.reminde;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.UserSharedPerformence;

/**
 * 久坐提醒设置界面
 *
 */
public class SitANoticetivity extends Activity implements View.OnClickListener{

    private TextView long_sit_cycle;

    /**
     * The sit_ prefix keeps these apart from the medical_ keys that DurgNoticeActivity writes to
     * the same "ntf_usp" store.
     */
    public final static String KEY_PERIOD = "sit_period";
    public final static String KEY_STARTH = "sit_starth";
    public final static String KEY_STARTM = "sit_startm";
    public final static String KEY_ENDH = "sit_endh";
    public final static String KEY_ENDM = "sit_endm";
    private TextView  long_sit_start_time;
    private TextView  long_sit_end_time;
    /**
     * Working copies of the start and end time in 24-hour form, persisted only by
     * saveLongSitSetting.
     */
    private int long_sit_start_h_time;
    private int long_sit_start_m_time;
    private int long_sit_end_h_time;
    private int long_sit_end_m_time;
    // index of the chosen period; the shown period is this value plus one hour
    private int long_sit_cycle_time;
    private TextView public_head_title;
    /**
     * Null until onServiceConnected runs and again after a disconnect.
     */
    private BleService mService;

    private UserSharedPerformence mNtfUsp= null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sit);
        initView();
        service_init();
        mNtfUsp =  new UserSharedPerformence(getApplicationContext(), "ntf_usp");
        long_sit_start_h_time=mNtfUsp.GetValue(KEY_STARTH, 8);
        long_sit_start_m_time=mNtfUsp.GetValue(KEY_STARTM, 0);
        long_sit_end_h_time=mNtfUsp.GetValue(KEY_ENDH, 20);
        long_sit_end_m_time=mNtfUsp.GetValue(KEY_ENDM, 0);
        // The stored index is used as read; with the default 0 the label shows 1 hour.
        long_sit_cycle_time=mNtfUsp.GetValue(KEY_PERIOD, 0);
        long_sit_start_time.setText(MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_STARTH, 8))+":"+MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_STARTM, 0)));
        long_sit_end_time.setText(MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_ENDH, 20) )+":"+MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_ENDM, 0)));
        // The label shows the index plus one, so a stored 2 shows 3 hours.
        long_sit_cycle.setText(mNtfUsp.GetValue(KEY_PERIOD, 0)+1+getString(R.string.hour));
    }

    void initView(){
        long_sit_cycle=(TextView) findViewById(R.id.long_sit_cycle);
        long_sit_start_time=(TextView) findViewById(R.id.long_sit_start_time);
        long_sit_end_time=(TextView) findViewById(R.id.long_sit_end_time);
        public_head_title=(TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.long_sit_title));
        findViewById(R.id.long_sit_save).setOnClickListener(this);
        findViewById(R.id.long_sit_relat_cycle).setOnClickListener(this);
        findViewById(R.id.long_sit_relat_start_time).setOnClickListener(this);
        findViewById(R.id.long_sit_relat_end_time).setOnClickListener(this);
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }
    void init(){

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in service_init when the activity is destroyed.
        unbindService(mServiceConnection);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.long_sit_relat_cycle:
                setCycle();
                break;
            case R.id.long_sit_relat_start_time:
                SetStartTime();
                break;
            case R.id.long_sit_relat_end_time:
                SetEndTime();
                break;
            case R.id.long_sit_save:
                saveLongSitSetting();
                break;
        }

    }
    private void service_init() {
        Intent bindIntent = new Intent(SitANoticetivity.this, BleService.class);
        // BIND_AUTO_CREATE starts BleService if needed; mService is set only once
        // onServiceConnected fires.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // 绑定服务
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BleService.ServiceBinder) rawBinder).getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    /**
     * Opens a 24-hour picker seeded with the current start fields; the chosen time updates the
     * fields and label but is stored only on save.
     */
    void SetStartTime(){
        new TimePickerDialog(SitANoticetivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                long_sit_start_h_time = hourOfDay;
                long_sit_start_m_time=minute;
                long_sit_start_time.setText( MyUtils.MyFormatTime(hourOfDay)+":"+MyUtils.MyFormatTime(minute));
            }
        }, long_sit_start_h_time, long_sit_start_m_time, true )
                .show();
    }
    void SetEndTime(){
        new TimePickerDialog(SitANoticetivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                long_sit_end_h_time = hourOfDay;
                long_sit_end_m_time=minute;
                long_sit_end_time.setText( MyUtils.MyFormatTime(hourOfDay)+":"+MyUtils.MyFormatTime(minute));
            }
        },long_sit_end_h_time, long_sit_end_m_time, true )
                .show();
    }
    void setCycle(){
        // The item at index i reads i+1 hours, so the stored index can be passed directly as the
        // checked item below.
        String[] items = new String[]{1+getString(R.string.hour),2+getString(R.string.hour),3+getString(R.string.hour),4+getString(R.string.hour)};
        // Read before the dialog opens, while the field still holds the value from before any tap.
        final int confirmedCycle = long_sit_cycle_time;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.dialog_cycle));
        builder.setSingleChoiceItems(items, long_sit_cycle_time, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is set on tap, before OK. Cancel puts the one from before the dialog
                // back.
                long_sit_cycle_time=which;
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 to 3 shows as 1 to 4 hours; index 3, for example, gives 4 hours.
                long_sit_cycle.setText(long_sit_cycle_time+1+getString(R.string.hour));
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long_sit_cycle_time = confirmedCycle;
            }
        });
        builder.show();
    }
    /**
     * All five fields are stored before the connection check, so they are kept when the band is
     * offline; the screen sends and closes only when connected, otherwise it shows a toast and
     * stays open.
     */
    void saveLongSitSetting(){
        mNtfUsp.WriteKeyValue(KEY_PERIOD, long_sit_cycle_time);
        mNtfUsp.WriteKeyValue(KEY_STARTH,long_sit_start_h_time);
        mNtfUsp.WriteKeyValue(KEY_STARTM, long_sit_start_m_time);
        mNtfUsp.WriteKeyValue(KEY_ENDH, long_sit_end_h_time);
        mNtfUsp.WriteKeyValue(KEY_ENDM, long_sit_end_m_time);
        if(mService!=null&&BleService.getBlueToothStatus()== BluetoothProfile.STATE_CONNECTED){
            // The values are read back from mNtfUsp; the period sent is the stored index (0 to 3
            // from the dialog), not hours, and its default of 1 applies only when the key is
            // absent. The last argument comes from the "long_sit" key, which this screen never
            // writes.
            mService.writeRXCharacteristic(BtSerializeation.setSitNotification(mNtfUsp.GetValue(KEY_STARTH, 8), mNtfUsp.GetValue(KEY_STARTM, 0),mNtfUsp.GetValue(KEY_ENDH, 20)
                    , mNtfUsp.GetValue(KEY_ENDM, 0), mNtfUsp.GetValue(KEY_PERIOD, 1),mNtfUsp.GetValue("long_sit" ,0)));
            Toast.makeText(this , getString(R.string.save_ok),Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Toast.makeText(this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
        }
    }
}
