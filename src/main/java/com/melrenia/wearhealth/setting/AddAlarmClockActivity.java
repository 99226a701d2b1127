/*
 * Lets the user create or edit one alarm and hands the choice back to the screen that started it.
 * Any existing time, position, id and weekday string arrive as intent extras and are used to
 * preset the 24-hour TimePicker and eight checkboxes. As boxes change, the days are tracked twice:
 * as bits in mRepeat1 (Monday 0x1 up to Sunday 0x40) and as "0"/"1" strings in Nev and Mon through
 * Sun. On OK, the code returns result 300 for a new alarm or 400 for an edited one, with a
 * zero-padded "HH:mm" time, the mask and an eight-character weekday string.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * @ClassName: AddAlarmClockActivity
 * @Description: 添加闹钟页面
 */
public class AddAlarmClockActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView iv_addclock_left;
    private Button bton_addclock_ok;
    private Context context;
    private TextView public_head_title;
    /**
     * The activity pushes itself onto this manager in initView, and every exit path in onClick
     * goes through popOneActivity on it.
     */
    private MyActivityManager manager;
    private TimePicker timePicker;//时间选择控件
    /**
     * Empty means a new alarm and selects result code 300 in onClick; otherwise it must look like
     * "H:mm" and selects 400.
     */
    private String isTime = "";//传入的闹钟时间，为空时表示新增闹钟
    /**
     * Returned unchanged in the edit result so the caller can match the entry.
     */
    private String isPositon = "";//是一个键值
    private String isRepeat;//闹钟的循环方式
    private String isweekDay;//闹铃重复日期
    /**
     * Eight characters: index 0 is the "never" flag, and indexes 1 to 7 are Monday to Sunday;
     * onClick rebuilds it from the flag fields below.
     */
    private String weekDay = "";//闹铃重复日期
    private CheckBox clock_never;
    private CheckBox clock_monday;
    private CheckBox clock_tuesday;
    private CheckBox clock_wednesday;
    private CheckBox clock_thursday;
    private CheckBox clock_friday;
    private CheckBox clock_saturday;
    private CheckBox clock_sunday;
    /**
     * Each day flag is "1" or "0" and is kept in step with its bit in mRepeat1; onClick joins them
     * in Monday-to-Sunday order.
     */
    private String Mon = "0";
    private String Tue = "0";
    private String Wed = "0";
    private String Thu = "0";
    private String Fri = "0";
    private String Sat = "0";
    private String Sun = "0";
    /**
     * Starts at "1", matching an empty day selection.
     */
    private String Nev = "1";
    /**
     * Both are two-digit strings, except when taken as-is from isTime before the user touches the
     * picker.
     */
    private String clockHour;
    private String clockMin;
    private String clockId = "";
    private String clockTime;
    /**
     * Day bitmask, Monday 0x1, Tuesday 0x2 … Sunday 0x40; a value of 0 makes onClick refuse to
     * save.
     */
    private int mRepeat1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_add_alarm_clock);

        initView();
    }

    private void initView() {
        this.context = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        bton_addclock_ok = (Button) findViewById(R.id.bton_addclock_ok);
        timePicker = (TimePicker) findViewById(R.id.timepicker);
        isTime = getIntent().hasExtra("clock_time") == true ? getIntent().getStringExtra("clock_time") : "";
        isPositon = getIntent().hasExtra("position") == true ? getIntent().getStringExtra("position") : "";
        // When the extra is absent the id becomes "0", not the field's initial empty string.
        clockId = getIntent().hasExtra("colock_id") == true ? getIntent().getStringExtra("colock_id") : "0";
        isRepeat= getIntent().hasExtra("repeat") == true ? getIntent().getStringExtra("repeat") : "0";
        // The default "0" has length 1, so the preset block below is skipped and every day starts
        // unselected.
        weekDay= getIntent().hasExtra("week_day") == true ? getIntent().getStringExtra("week_day") : "0";

        LogUtil.i("妈的比------------", isTime + "==" + isPositon);
        System.out.println("闹钟问题 测试001 = isTime = " + isTime +"   isPositon = "+isPositon+"  isRepeat = "+isRepeat+"  weekDay = "+weekDay+"   clockId = "+clockId);
        timePicker.setIs24HourView(true);//设置显示时间类型　true是２４小时制
        // Blocking descendant focus stops the picker's inner fields from taking focus, so values
        // change only through the picker's own controls.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);//设置进入为不可选择项

        if (TextUtils.isEmpty(isTime)) {//没有值时
            // Padding by prefixing "0" and keeping the last two characters: hour 7 gives "07" →
            // "07", hour 15 gives "015" → "15".
            clockHour = "0" + timePicker.getCurrentHour();
            clockHour = clockHour.substring(clockHour.length() - 2, clockHour.length());
            clockMin = "0" + timePicker.getCurrentMinute();
            clockMin = clockMin.substring(clockMin.length() - 2, clockMin.length());
        } else {
            // Split on ':' without checks; a value without a colon throws
            // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException in
            // parseInt.
            clockHour = isTime.split(":")[0];
            clockMin = isTime.split(":")[1];
            // The change listener is only attached below, so these setters leave clockHour and
            // clockMin as the raw split text.
            timePicker.setCurrentHour(Integer.parseInt(isTime.split(":")[0]));
            timePicker.setCurrentMinute(Integer.parseInt(isTime.split(":")[1]));

        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                // Same pad-and-trim as above, e.g. minute 5 → "05" and minute 30 → "030" → "30".
                clockHour = "0" + hourOfDay;
                clockMin = "0" + minute;
                clockHour = clockHour.substring(clockHour.length() - 2, clockHour.length());
                clockMin = clockMin.substring(clockMin.length() - 2, clockMin.length());
            }
        });
        clock_never = (CheckBox) findViewById(R.id.clock_never);
        clock_monday = (CheckBox) findViewById(R.id.clock_monday);
        clock_tuesday = (CheckBox) findViewById(R.id.clock_tuesday);
        clock_wednesday = (CheckBox) findViewById(R.id.clock_wednesday);
        clock_thursday = (CheckBox) findViewById(R.id.clock_thursday);
        clock_friday = (CheckBox) findViewById(R.id.clock_friday);
        clock_saturday = (CheckBox) findViewById(R.id.clock_saturday);
        clock_sunday = (CheckBox) findViewById(R.id.clock_sunday);
        // Listeners are attached before the preset block, so each setChecked that changes a box
        // there also runs onCheckedChanged.
        clock_never.setOnCheckedChangeListener(this);
        clock_monday.setOnCheckedChangeListener(this);
        clock_tuesday.setOnCheckedChangeListener(this);
        clock_wednesday.setOnCheckedChangeListener(this);
        clock_thursday.setOnCheckedChangeListener(this);
        clock_friday.setOnCheckedChangeListener(this);
        clock_saturday.setOnCheckedChangeListener(this);
        clock_sunday.setOnCheckedChangeListener(this);
        bton_addclock_ok.setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.add_clock));
        findViewById(R.id.public_head_back).setOnClickListener(this);

        // Only a full eight-character string presets days; if index 0 is '1' (a one-off alarm) the
        // days stay unchecked and mRepeat1 stays 0. Example: "01010000" checks Monday and
        // Wednesday, giving mRepeat1 = 0x1 | 0x4 = 5.
        if(weekDay.length() == 8){

            if(weekDay.charAt(0) == '1'){
                System.out.println("测试001 - 0");

            }else{

                //周一
                if(weekDay.charAt(1) == '1'){
                    clock_monday.setChecked(true);
                    // Setting the bit here as well as via the listener is harmless, because OR
                    // with the same bit is idempotent.
                    mRepeat1 = mRepeat1 | (0x1);
                    Mon = "1";
                    System.out.println("测试001 - 1 - 1");

                }else{
                    clock_monday.setChecked(false);
                    System.out.println("测试001 - 1 - 0");
                    // Clearing with AND NOT removes only this day's bit, e.g. 0x5 & ~0x1 = 0x4.
                    mRepeat1 = mRepeat1 & (~0x1);
                    Mon = "0";

                }

                //周二
                if(weekDay.charAt(2) == '1'){

                    clock_tuesday.setChecked(true);
                    mRepeat1 = mRepeat1 | (0x2);
                    Tue = "1";
                    System.out.println("测试001 - 2 - 1");

                }else{
                    System.out.println("测试001 - 2 - 0");
                    clock_tuesday.setChecked(false);
                    mRepeat1 = mRepeat1 & (~0x2);
                    Tue = "0";
                }

                //周三
                if(weekDay.charAt(3) == '1'){

                    clock_wednesday.setChecked(true);
                    mRepeat1 = mRepeat1 | (0x4);
                    Wed = "1";
                    System.out.println("测试001 - 3 - 1");

                }else{
                    clock_wednesday.setChecked(false);
                    mRepeat1 = mRepeat1 & (~0x4);
                    Wed = "0";
                    System.out.println("测试001 - 3 - 0");

                }

                //周四
                if(weekDay.charAt(4) == '1'){
                    clock_thursday.setChecked(true);
                    mRepeat1 = mRepeat1 | (0x8);
                    Thu = "1";
                    System.out.println("测试001 - 4 - 1");

                }else{
                    clock_thursday.setChecked(false);
                    mRepeat1 = mRepeat1 & (~0x8);
                    Thu = "0";
                    System.out.println("测试001 - 4 - 0");
                }

                //周五
                if(weekDay.charAt(5) == '1'){
                    mRepeat1 = mRepeat1 | (0x10);
                    Fri = "1";
                    clock_friday.setChecked(true);
                    System.out.println("测试001 - 5 - 1");
                }else{
                    clock_friday.setChecked(false);
                    mRepeat1 = mRepeat1 & (~0x10);
                    Fri = "0";
                    System.out.println("测试001 - 5 - 0");

                }

                //周六
                if(weekDay.charAt(6) == '1'){
                    clock_saturday.setChecked(true);
                    mRepeat1 = mRepeat1 | (0x20);
                    Sat = "1";
                    System.out.println("测试001 - 6 - 1");

                }else{
                    clock_saturday.setChecked(false);
                    mRepeat1 = mRepeat1 & (~0x20);
                    Sat = "0";
                    System.out.println("测试001 - 6 - 0");

                }

                //周日
                if(weekDay.charAt(7) == '1'){
                    clock_sunday.setChecked(true);
                    mRepeat1 = mRepeat1 | (0x40);
                    Sun = "1";
                    System.out.println("测试001 - 7 - 1");
                }else{
                    clock_sunday.setChecked(false);
                    mRepeat1 = mRepeat1 & (~0x40);
                    Sun = "0";
                    System.out.println("测试001 - 7 - 0");
                }
            }
        }
    }

    /**
     * Runs for every box change, including changes made by code, so calls nest. First the "never"
     * box is set from whether any day is checked, and that can re-enter this method for the never
     * box. Then the switch updates the bit and flag of the box that changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (clock_monday.isChecked() == false && clock_tuesday.isChecked() == false
                && clock_wednesday.isChecked() == false && clock_thursday.isChecked() == false
                && clock_friday.isChecked() == false && clock_saturday.isChecked() == false
                && clock_sunday.isChecked() == false) {//清空所有，为只响一次
            // With no day left checked, the alarm counts as one-off; checking "never" here
            // re-enters with clock_never, whose branch unchecks days that are already off.
            clock_never.setChecked(true);
        } else {
            clock_never.setChecked(false);
        }
        // Each case mirrors the preset logic: checked ORs in the day's bit and sets its flag to
        // "1", and unchecked clears both.
        switch (buttonView.getId()) {
            case R.id.clock_friday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x10);
                    Fri = "1";
                } else {
                    mRepeat1= mRepeat1 & (~0x10);
                    Fri = "0";
                }
                break;
            case R.id.clock_monday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x1);
                    Mon = "1";
                } else {
                    mRepeat1 = mRepeat1 & (~0x1);
                    Mon = "0";

                }
                break;
            case R.id.clock_never:
                // Checking "never" unchecks all seven days; each uncheck re-enters this method and
                // clears that day's bit, so mRepeat1 ends at 0 and Nev at "1".
                if (isChecked) {
                    Nev = "1";
                    clock_monday.setChecked(false);
                    clock_tuesday.setChecked(false);
                    clock_wednesday.setChecked(false);
                    clock_thursday.setChecked(false);
                    clock_friday.setChecked(false);
                    clock_saturday.setChecked(false);
                    clock_sunday.setChecked(false);
                } else {
                    Nev = "0";
                }
                break;
            case R.id.clock_saturday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x20);
                    Sat = "1";
                } else {
                    mRepeat1= mRepeat1 & (~0x20);
                    Sat = "0";
                }
                break;
            case R.id.clock_sunday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x40);
                    Sun = "1";
                } else {
                    mRepeat1 = mRepeat1 & (~0x40);
                    Sun = "0";
                }
                break;
            case R.id.clock_thursday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x8);
                    Thu = "1";
                } else {
                    mRepeat1 = mRepeat1 & (~0x8);
                    Thu = "0";
                }
                break;
            case R.id.clock_tuesday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x2);
                    Tue = "1";
                } else {
                    mRepeat1 = mRepeat1 & (~0x2);
                    Tue = "0";
                }
                break;
            case R.id.clock_wednesday:
                if (isChecked) {
                    mRepeat1 = mRepeat1 | (0x4);
                    Wed = "1";
                } else {
                    mRepeat1 = mRepeat1 & (~0x4);
                    Wed = "0";
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bton_addclock_ok:
                // Example: Monday and Friday checked with never off gives
                // "0"+"1"+"0"+"0"+"0"+"1"+"0"+"0" = "01000100" and mRepeat1 = 0x1 | 0x10 = 17.
                weekDay = Nev + Mon + Tue + Wed + Thu + Fri + Sat + Sun;
                System.out.println("测试001 设置闹钟 mRepeat1 = "+mRepeat1);
                System.out.println("测试001 设置闹钟 weekDay = "+weekDay);

                // With no day selected the screen stays open and only shows the error toast, so a
                // result with mask 0 is never returned.
                if(mRepeat1 == 0){
                    Toast.makeText(AddAlarmClockActivity.this, getString(R.string.add_alarm_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new/edit split is decided by whether a clock_time extra arrived, not by
                // clockId.
                if (TextUtils.isEmpty(isTime)) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, AlarmClockActivity.class);
                    intent1.putExtra("time", clockHour + ":" + clockMin);
                    intent1.putExtra("repeat", mRepeat1);
                    intent1.putExtra("weekDay", weekDay);
                    // setResult is called before the activity is handed to the manager, so the
                    // caller receives the extras along with code 300.
                    setResult(300, intent1);
                    manager.popOneActivity(AddAlarmClockActivity.this);
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClass(context, AlarmClockActivity.class);
                    intent2.putExtra("time", clockHour + ":" + clockMin);
                    intent2.putExtra("repeat", mRepeat1);
                    // The edit result also carries position and clock_id, so the caller can
                    // identify which entry to replace.
                    intent2.putExtra("position", isPositon);
                    intent2.putExtra("clock_id", clockId);
                    intent2.putExtra("weekDay", weekDay);
                    setResult(400, intent2);
                    manager.popOneActivity(AddAlarmClockActivity.this);
                }
                break;
            case R.id.public_head_back:
                // Back sets no result and returns no extras, so the caller gets no alarm data.
                manager.popOneActivity(AddAlarmClockActivity.this);
                break;

        }

    }

}
