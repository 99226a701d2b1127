/*
 * Lets the user pick a medicine reminder period and a daily start and end time, keeps them in the
 * "ntf_usp" preference store and sends them to the band through the bound BleService. onCreate
 * loads the stored values into fields and labels, using 8:00, 20:00 and 4 hours when a key is
 * absent. The time pickers and the period dialog change only those fields and labels; nothing is
 * stored until the save button runs saveSetting. The service reference arrives asynchronously
 * through mServiceConnection and is cleared on disconnect, and the binding made in onCreate is
 * released in onDestroy.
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
 * 用药提醒设置
 *
 */
public class DurgNoticeActivity extends Activity implements View.OnClickListener{
    /**
     * onCreate reads and saveSetting writes the settings under these keys in the "ntf_usp" store;
     * renaming one makes saved values fall back to the defaults given at each GetValue call.
     */
    public final static String KEY_PERIOD = "medical_period";
    public final static String KEY_STARTH = "medical_starth";
    public final static String KEY_STARTM = "medical_startm";
    public final static String KEY_ENDH = "medical_endh";
    public final static String KEY_ENDM = "medical_endm";

    private TextView medicine_cycle;

    private TextView  medicine_start_time;
    private TextView  medicine_end_time;
    /**
     * Working copies of the chosen start and end time in 24-hour form, which are persisted only by
     * saveSetting.
     */
    private int medicine_start_h_time;
    private int medicine_start_m_time;
    private int medicine_end_h_time;
    private int medicine_end_m_time;
    /**
     * Reminder period in hours: 4, 6, 8 or 12 when chosen in setCycle; a value below 4 read from
     * storage is raised to 4.
     */
    private int medicine_cycle_time;
    private TextView public_head_title;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use must check it.
     */
    private BleService mService;

    private UserSharedPerformence mNtfUsp= null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_durg);
        initView();
        // Binding only starts here, and the service arrives later through mServiceConnection, so
        // mService can still be null right after onCreate.
        service_init();
        mNtfUsp =  new UserSharedPerformence(getApplicationContext(), "ntf_usp");
        medicine_start_h_time=mNtfUsp.GetValue(KEY_STARTH, 8);
        medicine_start_m_time=mNtfUsp.GetValue(KEY_STARTM, 0);
        medicine_end_h_time=mNtfUsp.GetValue(KEY_ENDH, 20);
        medicine_end_m_time=mNtfUsp.GetValue(KEY_ENDM, 0);
        medicine_cycle_time=mNtfUsp.GetValue(KEY_PERIOD, 4);
        System.out.println("测试001 medicine_cycle_time"+medicine_cycle_time);
        // A stored period under 4 is shown and kept as 4, so a stored 1 becomes 4 hours; values of
        // 4 or more pass unchanged, even ones that are not in the dialog's list.
        if(medicine_cycle_time<4){
            medicine_cycle_time=4;
        }
        medicine_cycle.setText(medicine_cycle_time+getString(R.string.hour));
        // The labels are filled from the store again rather than from the fields just loaded; here
        // both give the same values.
        medicine_start_time.setText(MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_STARTH, 8))+":"+MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_STARTM, 0)));
        medicine_end_time.setText(MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_ENDH, 20) )+":"+MyUtils.MyFormatTime(mNtfUsp.GetValue(KEY_ENDM, 0)));
    }
    void initView(){
        medicine_cycle=(TextView) findViewById(R.id.medicine_cycle);
        medicine_start_time=(TextView) findViewById(R.id.medicine_start_time);
        medicine_end_time=(TextView) findViewById(R.id.medicine_end_time);
        findViewById(R.id.medicine_save).setOnClickListener(this);
        public_head_title=(TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.medicine_title));
        findViewById(R.id.medicine_relat_cycle).setOnClickListener(this);
        findViewById(R.id.medicine_relatstart_time).setOnClickListener(this);
        findViewById(R.id.medicine_relat_end_time).setOnClickListener(this);
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }
    void init(){

    }

    /**
     * BIND_AUTO_CREATE starts BleService if it is not running; the matching unbindService is in
     * onDestroy.
     */
    private void service_init() {
        Intent bindIntent = new Intent(DurgNoticeActivity.this, BleService.class);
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in service_init; without it Android reports a leaked service
        // connection when the activity goes away.
        unbindService(mServiceConnection);
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.medicine_relat_cycle:
                setCycle();
                break;
            case R.id.medicine_relatstart_time:
                SetStartTime();
                break;
            case R.id.medicine_relat_end_time:
                SetEndTime();
                break;
            case R.id.medicine_save:
                saveSetting();
                break;
        }

    }
    /**
     * Opens a 24-hour picker seeded with the current start fields; picking a time updates the
     * fields and the label but stores nothing until save.
     */
    void SetStartTime(){
        new TimePickerDialog(DurgNoticeActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                medicine_start_h_time = hourOfDay;
                medicine_start_m_time=minute;
                medicine_start_time.setText( MyUtils.MyFormatTime(hourOfDay)+":"+MyUtils.MyFormatTime(minute));
            }
        },medicine_start_h_time, medicine_start_m_time, true )
                .show();
    }
    /**
     * Same as SetStartTime, but for the end fields and label.
     */
    void SetEndTime(){
        new TimePickerDialog(DurgNoticeActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                medicine_end_h_time = hourOfDay;
                medicine_end_m_time = minute;
                medicine_end_time.setText(MyUtils.MyFormatTime(hourOfDay)+":"+ MyUtils.MyFormatTime(minute) );
            }
        }, medicine_end_h_time, medicine_end_m_time,true )
                .show();
    }
    /**
     * Maps the current period to a list index so the dialog opens with it checked: 4 to 0, 6 to 1,
     * 8 to 2, 12 to 3. Any other value, such as a stored 5, leaves choice at 0, so the 4-hour row
     * is checked while the field still holds 5.
     */
    void setCycle(){
        String[] items = new String[]{4+getString(R.string.hour),6+getString(R.string.hour),8+getString(R.string.hour),12+getString(R.string.hour)};
        int choice=0;
        switch (medicine_cycle_time) {
            case 4:
                choice=0;
                break;
            case 6:
                choice=1;
                break;
            case 8:
                choice=2;
                break;
            case 12:
                choice=3;
                break;
        }
        // Must be read before the dialog is built, while the field still holds the value from
        // before any tap; the anonymous listener can only capture a final local.
        final int confirmedCycle = medicine_cycle_time;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.dialog_cycle));
        // The field changes as soon as an item is tapped. OK only refreshes the label, and Cancel
        // puts the value from before the dialog back.
        builder.setSingleChoiceItems(items,choice, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index order matches items: 0 gives 4, 1 gives 6, 2 gives 8 and 3 gives 12 hours.
                switch (which) {
                    case 0:
                        medicine_cycle_time=4;
                        break;
                    case 1:
                        medicine_cycle_time=6;
                        break;
                    case 2:
                        medicine_cycle_time=8;
                        break;
                    case 3:
                        medicine_cycle_time=12;
                        break;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                medicine_cycle.setText(medicine_cycle_time+getString(R.string.hour));
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                medicine_cycle_time = confirmedCycle;
            }
        });
        builder.show();
    }
    /**
     * All five fields are written first, so the settings are kept even when the band is not
     * connected. The command is sent and the screen closes only when connected; otherwise a toast
     * is shown and the user stays here.
     */
    void saveSetting(){
        System.out.println("测试002 medicine_cycle_time"+medicine_cycle_time);
        mNtfUsp.WriteKeyValue(KEY_PERIOD, medicine_cycle_time);
        mNtfUsp.WriteKeyValue(KEY_STARTH,medicine_start_h_time);
        mNtfUsp.WriteKeyValue(KEY_STARTM, medicine_start_m_time);
        mNtfUsp.WriteKeyValue(KEY_ENDH, medicine_end_h_time);
        mNtfUsp.WriteKeyValue(KEY_ENDM, medicine_end_m_time);
        // mService is null until the binding completes, and the command is written only when
        // BleService reports STATE_CONNECTED.
        if(mService!=null&&BleService.getBlueToothStatus()== BluetoothProfile.STATE_CONNECTED){
            // The values are read back from mNtfUsp rather than from the fields, so the command
            // carries what was just stored; the defaults here, including 1 for the period, apply
            // only when a key is absent. The last argument comes from the "medical" key, which
            // this activity never writes.
            mService.writeRXCharacteristic(BtSerializeation.setMedicalNotification(mNtfUsp.GetValue(KEY_STARTH, 8), mNtfUsp.GetValue(KEY_STARTM, 0),mNtfUsp.GetValue(KEY_ENDH, 20)
                , mNtfUsp.GetValue(KEY_ENDM, 0), mNtfUsp.GetValue(KEY_PERIOD, 1),mNtfUsp.GetValue("medical" ,0)));
            Toast.makeText(this , getString(R.string.save_ok),Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Toast.makeText(this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
        }
    }
}
