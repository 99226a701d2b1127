/*
 * Edits the cycle values used by the cycle calendar and the bracelet. onCreate reads the caller's
 * tag, fills the start date and both number pickers from UserSetTools, and binds BleService so the
 * values can be sent on save. The date row opens a date picker that rewrites startDate. Save
 * writes startDate and both picker values back, asks the bound service to send them, and then
 * either opens CycleActivity or just closes, depending on the tag. The binding made in onCreate is
 * released in onDestroy.
 */
package com.melrenia.wearhealth.cycle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;

import java.util.Calendar;

/**
 * 生理周期设置: the first day of the last period, the cycle length and the period length. Save
 * stores them, sends them to the bracelet and shows the cycle calendar.
 * CYCLE_INIT_TAG_TYPE "CYCLE_INIT_TAG_B" means the calendar opened this screen, so saving just
 * returns to it; the other types (A from the Mine tab, C after a change to female) open it.
 */
public class CycleInitActivity extends Activity implements View.OnClickListener {
    /**
     * Picker ranges in days for the cycle length and the period length; stored values outside them
     * are clamped when the screen opens.
     */
    private static final int CYCLE_MIN = 20;
    private static final int CYCLE_MAX = 45;
    private static final int LENGTH_MIN = 2;
    private static final int LENGTH_MAX = 10;
    private Context mContext;
    private MyActivityManager manager;
    private UserSetTools mUserSetTools;
    /**
     * Set when the bound BleService connects and cleared on disconnect; while it is null, saving
     * skips the direct send.
     */
    private BleService mService;
    /**
     * Result of bindService; onDestroy only unbinds when the bind was accepted.
     */
    private boolean isBound;
    private TextView public_head_title;
    private TextView tv_cycle_init_start_date;
    private NumberPicker np_cycle_init_cycle, np_cycle_init_length;
    /**
     * Chosen start date as year-month-day joined by dashes; showDateDialog splits it on '-' into
     * three numbers, so it has to keep that form.
     */
    private String startDate;
    private String tagType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_init);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        mUserSetTools = new UserSetTools(mContext);
        // A missing extra becomes "", which is not tag B, so saving then opens the calendar.
        tagType = getIntent().hasExtra("CYCLE_INIT_TAG_TYPE") ? getIntent().getStringExtra("CYCLE_INIT_TAG_TYPE") : "";
        initView();
        isBound = bindService(new Intent(mContext, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_cycle));
        findViewById(R.id.lin_cycle_init_start_date).setOnClickListener(this);
        findViewById(R.id.btn_cycle_init_save).setOnClickListener(this);
        tv_cycle_init_start_date = (TextView) findViewById(R.id.tv_cycle_init_start_date);
        np_cycle_init_cycle = (NumberPicker) findViewById(R.id.np_cycle_init_cycle);
        np_cycle_init_length = (NumberPicker) findViewById(R.id.np_cycle_init_length);

        // The stored values (28 and 5 until set) are offered; a first set-up starts from today.
        startDate = mUserSetTools.get_nv_start_date();
        if (startDate.equals("")) {
            startDate = MyTime.getTime();
        }
        tv_cycle_init_start_date.setText(startDate);
        np_cycle_init_cycle.setMinValue(CYCLE_MIN);
        np_cycle_init_cycle.setMaxValue(CYCLE_MAX);
        // Clamped into the picker's range: a stored 50 gives min(45, 50) = 45, and a stored 12
        // gives max(20, 12) = 20.
        np_cycle_init_cycle.setValue(Math.max(CYCLE_MIN, Math.min(CYCLE_MAX, mUserSetTools.get_nv_cycle())));
        np_cycle_init_length.setMinValue(LENGTH_MIN);
        np_cycle_init_length.setMaxValue(LENGTH_MAX);
        np_cycle_init_length.setValue(Math.max(LENGTH_MIN, Math.min(LENGTH_MAX, mUserSetTools.get_nv_lenght())));
    }

    @Override
    protected void onDestroy() {
        if (isBound) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((BleService.ServiceBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /** Picks the start date, no later than today. */
    private void showDateDialog() {
        String[] ymd = startDate.split("-");
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months run 0 to 11, so the month is raised by one here and lowered by
                // one when the dialog is opened.
                startDate = year + "-" + MyUtils.MyFormatTime(month + 1) + "-" + MyUtils.MyFormatTime(dayOfMonth);
                tv_cycle_init_start_date.setText(startDate);
            }
        }, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    private void saveCycle() {
        // All three values are stored before the service is called, so they are kept even when the
        // service is not bound.
        mUserSetTools.set_nv_start_date(startDate);
        mUserSetTools.set_nv_cycle(np_cycle_init_cycle.getValue());
        mUserSetTools.set_nv_lenght(np_cycle_init_length.getValue());
        // Clears the device_is_one_cycle flag whenever the values are saved.
        mUserSetTools.set_device_is_one_cycle(false);
        // Sent now if the service is bound; BleService also sends it on every connection.
        if (mService != null) {
            mService.setDeviceCycleInfo();
        }
        // Opened from the calendar (tag B), closing returns to it, and its onResume redraws with
        // the new values. Otherwise a calendar is started with tag B, so its settings button later
        // opens this screen in a way that closes back to it.
        if (!"CYCLE_INIT_TAG_B".equals(tagType)) {
            Intent intent = new Intent(mContext, CycleActivity.class);
            intent.putExtra("CYCLE_INIT_TAG_TYPE", "CYCLE_INIT_TAG_B");
            startActivity(intent);
        }
        // Closes this screen in both cases, after the calendar has been started where needed.
        manager.popOneActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.lin_cycle_init_start_date:
                showDateDialog();
                break;
            case R.id.btn_cycle_init_save:
                saveCycle();
                break;
        }
    }
}
