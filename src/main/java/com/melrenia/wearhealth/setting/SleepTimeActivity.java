/*
 * Edits a sleep time window, start and end hour and minute, kept in BleDeviceTools, and sends it
 * to the wearable through a bound BleService. onCreate loads the four stored values into fields
 * and labels and starts the service binding. The time dialogs change only the fields and labels.
 * Save writes all four back and, only when the service is bound and Bluetooth is connected, tells
 * the service to send them and closes the screen. The binding made in onCreate is released in
 * onDestroy.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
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
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.MyUtils;

public class SleepTimeActivity extends Activity implements View.OnClickListener {
	private TextView public_head_title;
	private TextView sleep_time_start_time;
	private TextView sleep_time_end_time;
	private int sleep_time_start_h_time;
	private int sleep_time_start_m_time;
	private int sleep_time_end_h_time;
	private int sleep_time_end_m_time;
	
	private BleService mService;
	BleDeviceTools mBleDeviceTools;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_time);
		// The views must exist before the stored times are written into their labels below.
		initView();
		mBleDeviceTools = new BleDeviceTools(SleepTimeActivity.this);
		// Binding is asynchronous, so mService stays null until onServiceConnected runs;
		// saveLongSitSetting checks for this.
		service_init();
		sleep_time_start_h_time = mBleDeviceTools.get_sleep_time_start_hour();
		sleep_time_start_m_time = mBleDeviceTools.get_sleep_time_start_min();
		sleep_time_end_h_time = mBleDeviceTools.get_sleep_time_end_hour();
		sleep_time_end_m_time = mBleDeviceTools.get_sleep_time_end_min();
		sleep_time_start_time.setText(MyUtils.MyFormatTime(sleep_time_start_h_time)+":"+MyUtils.MyFormatTime(sleep_time_start_m_time));
		sleep_time_end_time.setText(MyUtils.MyFormatTime(sleep_time_end_h_time)+":"+MyUtils.MyFormatTime(sleep_time_end_m_time));
	}

	void initView() {
		sleep_time_start_time = (TextView) findViewById(R.id.sleep_time_start_time);
		sleep_time_end_time = (TextView) findViewById(R.id.sleep_time_end_time);
		public_head_title = (TextView) findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.sleep_time_title));
		findViewById(R.id.long_sit_save).setOnClickListener(this);
		findViewById(R.id.sleep_time_relat_start_time).setOnClickListener(this);
		findViewById(R.id.sleep_time_relat_end_time).setOnClickListener(this);
		findViewById(R.id.public_head_back).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call in service_init; the connection object is the same final
		// instance.
		unbindService(mServiceConnection);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_time_relat_start_time:
			SetStartTime();
			break;
		case R.id.sleep_time_relat_end_time:
			SetEndTime();
			break;
		case R.id.public_head_back:
			finish();
			break;
		case R.id.long_sit_save:
			saveLongSitSetting();
			break;
		default:
			break;
		}
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
        	// Works only if the service's binder is a BleService.ServiceBinder; any other binder
        	// makes this cast throw.
        	mService = ((BleService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        	// Clearing the reference makes a later save show the no-connection toast instead of
        	// calling a service that is gone.
        	mService = null;
        }
    };
    
    private void service_init() {
    	
		Intent bindIntent = new Intent(this, BleService.class);
		bindService(bindIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

	/**
	 * The dialog opens at the current field values in 24-hour mode. Picking a time does not store
	 * anything until save.
	 */
	void SetStartTime(){
		new TimePickerDialog(SleepTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				sleep_time_start_h_time = hourOfDay;
				sleep_time_start_m_time = minute;
				sleep_time_start_time.setText(MyUtils.MyFormatTime(hourOfDay)+":"+MyUtils.MyFormatTime(minute));
			}
		},sleep_time_start_h_time,sleep_time_start_m_time, true).show();
	}
	void SetEndTime(){
		new TimePickerDialog(SleepTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				sleep_time_end_h_time = hourOfDay;
				sleep_time_end_m_time = minute;
				sleep_time_end_time.setText(MyUtils.MyFormatTime(hourOfDay)+":"+MyUtils.MyFormatTime(minute));
			}
		},sleep_time_end_h_time,sleep_time_end_m_time, true).show();
	}
	
	/**
	 * The four values are stored before the connection check, so they are kept even when nothing
	 * can be sent; the screen then stays open.
	 */
	void saveLongSitSetting(){
		mBleDeviceTools.set_sleep_time_start_hour(sleep_time_start_h_time);
		mBleDeviceTools.set_sleep_time_start_min(sleep_time_start_m_time);
		mBleDeviceTools.set_sleep_time_end_hour(sleep_time_end_h_time);
		mBleDeviceTools.set_sleep_time_end_min(sleep_time_end_m_time);
		// Both conditions are needed: the service may be bound while the device is not connected.
		if(mService==null || BleService.getBlueToothStatus()!=BluetoothProfile.STATE_CONNECTED){
			Toast.makeText(this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
			return;
		}
		// This call passes no values. The setters above run first, so the stored values are
		// current when it runs.
		mService.setDeviceSleepTimeInfo();
		Toast.makeText(this, getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
		finish();
	}

 }
