/*
 * Lets the user pick a drinking-reminder window (start and end time) and a reminder interval,
 * stores them in the "ntf_usp" preferences and, when the BLE service reports status 2, sends them
 * to the watch. onCreate binds BleService, looks up the views, then loads the saved values
 * (defaults 08:00, 20:00 and interval index 0) into fields and labels. The two time pickers and
 * the interval dialog only change the fields and labels. Nothing is persisted until the save
 * button runs saveSetting, which writes all five values and reads them back to build the packet.
 * The service reference arrives asynchronously through mServiceConnection and is unbound in
 * onDestroy.
 */
package com.melrenia.wearhealth.reminde;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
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

// 喝水提醒，通过手机设置

public class WaterNoticeActivity extends Activity implements View.OnClickListener {

	/**
	 * Preference keys for the "ntf_usp" store; KEY_PERIOD holds the zero-based row index from
	 * setCycle, not a number of hours.
	 */
	public static final String KEY_STARTH = "drinking_starth";
	public static final String KEY_STARTM = "drinking_startm";
	public static final String KEY_ENDH = "drinking_endh";
	public static final String KEY_ENDM = "drinking_endm";
	public static final String KEY_PERIOD = "drinking_period";

	/**
	 * Set by mServiceConnection once binding completes and cleared on disconnect, so it can still
	 * be null while the screen is usable; saveSetting checks it before sending.
	 */
	private BleService mService;

	private TextView public_head_title;// 标题栏

	/** 开始时间小时 **/
	private int drink_water_start_h_time;
	/** 开始时间分钟 **/
	private int drink_water_start_m_time;
	/** 结束时间小时 **/
	private int drink_water_end_h_time;
	/** 结束时间分钟 **/
	private int drink_water_end_m_time;
	/** 提醒时间间隔 **/
	private int drink_water_cycle_time;

	private TextView drink_water_cycle;// 显示间隔时间
	private TextView drink_water_start_time;// 显示开始时间
	private TextView drink_water_end_time;// 显示结束时间

	/**
	 * Created in onCreate before any click can arrive; saveSetting both writes to and reads back
	 * from it.
	 */
	private UserSharedPerformence mNtfUsp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water);

		service_init();
		// initView must run before the label updates below, because they write into the TextView
		// fields it looks up.
		initView();

		mNtfUsp = new UserSharedPerformence(getApplicationContext(), "ntf_usp");
		drink_water_start_h_time = mNtfUsp.GetValue(KEY_STARTH, 8);
		drink_water_start_m_time = mNtfUsp.GetValue(KEY_STARTM, 0);
		drink_water_end_h_time = mNtfUsp.GetValue(KEY_ENDH, 20);
		drink_water_end_m_time = mNtfUsp.GetValue(KEY_ENDM, 0);

		// setCycle stores an index from 0 to 3, so the label adds one: a stored 2 is shown as "3"
		// followed by the hour string.
		drink_water_cycle_time = mNtfUsp.GetValue(KEY_PERIOD, 0);
		String cycle_str = (drink_water_cycle_time+1) + getString(R.string.hour);
		drink_water_cycle.setText(cycle_str);

		// Reads the same keys with the same defaults as the fields above, so the labels match the
		// field values; each part goes through MyFormatTime before the parts are joined with a
		// colon.
		int start_h = mNtfUsp.GetValue(KEY_STARTH, 8);
		int start_m = mNtfUsp.GetValue(KEY_STARTM, 0);
		String start_str = MyUtils.MyFormatTime(start_h) + ":" + MyUtils.MyFormatTime(start_m);
		drink_water_start_time.setText(start_str);

		int end_h = mNtfUsp.GetValue(KEY_ENDH, 20);
		int end_m = mNtfUsp.GetValue(KEY_ENDM, 0);
		String end_str = MyUtils.MyFormatTime(end_h) + ":" + MyUtils.MyFormatTime(end_m);
		drink_water_end_time.setText(end_str);
	}

	void init() {

	}

	void initView() {
		public_head_title = (TextView) findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.drink_water_title));

		drink_water_cycle = (TextView) findViewById(R.id.drink_water_cycle);
		drink_water_start_time = (TextView) findViewById(R.id.drink_water_start_time);
		drink_water_end_time = (TextView) findViewById(R.id.drink_water_end_time);

		findViewById(R.id.drink_water_save).setOnClickListener(this);
		findViewById(R.id.drink_water_relat_cycle).setOnClickListener(this);
		findViewById(R.id.drink_water_relat_start_time).setOnClickListener(this);
		findViewById(R.id.drink_water_relat_end_time).setOnClickListener(this);
		findViewById(R.id.public_head_back).setOnClickListener(this);
	}

	private void service_init() {
		Intent bindIntent = new Intent(this, BleService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bind made in service_init from onCreate.
		unbindService(mServiceConnection);
	}

	@Override
	public void onClick(View view) {
		Intent it = new Intent();
		// Dispatches on view id; the ids are the ones registered in initView, and any other id
		// does nothing.
		switch (view.getId()) {
		case R.id.drink_water_save:// 保存参数
			saveSetting();
			break;
		case R.id.drink_water_relat_cycle:// 间隔时间
			setCycle();
			break;
		case R.id.drink_water_relat_start_time:// 开始时间
			SetStartTime();
			break;
		case R.id.drink_water_relat_end_time:// 结束时间
			SetEndTime();
			break;
		case R.id.public_head_back:
			finish();
			break;
		}
	}

	void SetStartTime() {
		// The picker opens at the current field values in 24-hour mode. Choosing a time updates
		// only the field and its label, so leaving without saving keeps the stored preference
		// unchanged.
		TimePickerDialog timePickerDialog = new TimePickerDialog(WaterNoticeActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						drink_water_start_h_time = hourOfDay;
						drink_water_start_m_time = minute;
						String str = MyUtils.MyFormatTime(hourOfDay) + ":" + MyUtils.MyFormatTime(minute);
						drink_water_start_time.setText(str);
					}
				}, drink_water_start_h_time, drink_water_start_m_time, true);// 24小时制
		timePickerDialog.show();
	}

	void SetEndTime() {
		// Same flow as SetStartTime, applied to the end fields and the end label.
		TimePickerDialog timePickerDialog = new TimePickerDialog(WaterNoticeActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						drink_water_end_h_time = hourOfDay;
						drink_water_end_m_time = minute;
						String str = MyUtils.MyFormatTime(hourOfDay) + ":" + MyUtils.MyFormatTime(minute);
						drink_water_end_time.setText(str);
					}
				}, drink_water_end_h_time, drink_water_end_m_time, true);// 24小时制
		timePickerDialog.show();
	}

	void setCycle() {
		// Snapshot of the index before the dialog opens, used by the negative button to undo taps
		// made while it was open. Example: stored 1, the user taps the 4-hour row (which = 3) and
		// cancels, and the field goes back to 1.
		final int confirmedCycle = drink_water_cycle_time;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getString(R.string.dialog_cycle));

		// Row position equals the stored index: row 0 is 1 hour and row 3 is 4 hours. The current
		// index preselects the matching row.
		String[] sex = new String[] { "1" + getString(R.string.hour), "2" + getString(R.string.hour),
				"3" + getString(R.string.hour), "4" + getString(R.string.hour) };
		builder.setSingleChoiceItems(sex, drink_water_cycle_time, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each tap writes the field at once, before confirmation; the positive button only
				// refreshes the label from it.
				drink_water_cycle_time=which;
			}
		});
		builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Maps the index to the label text; an index outside 0–3 leaves the label
				// unchanged.
				switch (drink_water_cycle_time) {
				case 0:
					drink_water_cycle.setText("1" + getString(R.string.hour));
					break;
				case 1:
					drink_water_cycle.setText("2" + getString(R.string.hour));
					break;
				case 2:
					drink_water_cycle.setText("3" + getString(R.string.hour));
					break;
				case 3:
					drink_water_cycle.setText("4" + getString(R.string.hour));
					break;
				}
			}
		});
		builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				drink_water_cycle_time = confirmedCycle;
			}
		});
		builder.show();
	}

	/**
	 * 保存设置，并在已连接时发送给手表
	 */
	void saveSetting() {

		// All five fields are persisted first, so the settings are kept even when the watch is not
		// connected and only the no-connection toast appears.
		mNtfUsp.WriteKeyValue(KEY_PERIOD, drink_water_cycle_time);
		mNtfUsp.WriteKeyValue(KEY_STARTH, drink_water_start_h_time);
		mNtfUsp.WriteKeyValue(KEY_STARTM, drink_water_start_m_time);
		mNtfUsp.WriteKeyValue(KEY_ENDH, drink_water_end_h_time);
		mNtfUsp.WriteKeyValue(KEY_ENDM, drink_water_end_m_time);

		if (mService != null) {
			// 获取当前连接状态，已连接时发送设置
			int btStatus = BleService.getBlueToothStatus();
			// Only status 2 sends. Any other status, or a service that is still null, falls
			// through to the no-connection toast after the values have already been saved.
			if (btStatus == 2) {
				// 将设置发送给手表
				int startH = mNtfUsp.GetValue(KEY_STARTH, 8);
				int startM = mNtfUsp.GetValue(KEY_STARTM, 0);
				int endH = mNtfUsp.GetValue(KEY_ENDH, 20);
				int endM = mNtfUsp.GetValue(KEY_ENDM, 0);
				int period = mNtfUsp.GetValue(KEY_PERIOD, 1);
				int invalidFlag = mNtfUsp.GetValue("drinking", 0);

				// Writes the packet to the watch characteristic, then reports success and closes
				// the screen without waiting for any reply.
				byte[] datas = BtSerializeation.setDrinkingNotification(startH, startM, endH, endM, period, invalidFlag);
				mService.writeRXCharacteristic(datas);

				Toast.makeText(WaterNoticeActivity.this, this.getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		// 没有连接，进行提示
		Toast.makeText(WaterNoticeActivity.this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
	}

	// 服务连接对象
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// Relies on BleService's binder being a BleService.ServiceBinder; the cast throws
			// otherwise.
			mService = ((BleService.ServiceBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

}
