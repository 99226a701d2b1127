/*
 * Shows two seek bars, one for brightness level and one for lit time. Each bar is offset by its
 * minimum, so progress 0 means the lowest allowed value. onCreate loads the stored values into the
 * bars, and any change redraws both labels through updateText. save writes both values first and
 * then checks the Bluetooth status from BleService. Only status 2 leads on to the two broadcasts,
 * the saved toast and closing the screen.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Sets the bracelet's screen brightness level and how long the screen stays lit. Save stores
 * both through BleDeviceTools and announces them by broadcast, which BleService writes to the
 * bracelet.
 */
public class ScreenSettingsActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** Brightness levels 1..5 and bright times 5..30 s (the stored defaults are 2 and 5). */
    static final int BRIGHTNESS_MIN = 1, BRIGHTNESS_MAX = 5;
    static final int BRIGHT_TIME_MIN = 5, BRIGHT_TIME_MAX = 30;
    private Context mContext;
    private MyActivityManager manager;
    private BleDeviceTools mBleDeviceTools;
    private SeekBar sb_screen_brightness, sb_brightness_time;
    private TextView tv_screen_brightness, tv_brightness_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_settings);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        mBleDeviceTools = new BleDeviceTools(mContext);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.screen_settings_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.btn_screen_settings_save).setOnClickListener(this);
        tv_screen_brightness = (TextView) findViewById(R.id.tv_screen_brightness);
        tv_brightness_time = (TextView) findViewById(R.id.tv_brightness_time);
        tv_screen_brightness.setTypeface(FontsUtils.modefyCHU(mContext));
        tv_brightness_time.setTypeface(FontsUtils.modefyCHU(mContext));
        sb_screen_brightness = (SeekBar) findViewById(R.id.sb_screen_brightness);
        sb_brightness_time = (SeekBar) findViewById(R.id.sb_brightness_time);
        // The bars count from 0; the shown and stored value is the minimum plus the progress.
        sb_screen_brightness.setMax(BRIGHTNESS_MAX - BRIGHTNESS_MIN);
        sb_brightness_time.setMax(BRIGHT_TIME_MAX - BRIGHT_TIME_MIN);
        sb_screen_brightness.setOnSeekBarChangeListener(this);
        sb_brightness_time.setOnSeekBarChangeListener(this);
        // A stored brightness of 2 becomes progress 1, and a stored time of 5 becomes progress 0.
        // SeekBar clamps progress into 0..max, so a stored 40 seconds would show, and later save,
        // as 30.
        sb_screen_brightness.setProgress(mBleDeviceTools.get_screen_brightness() - BRIGHTNESS_MIN);
        sb_brightness_time.setProgress(mBleDeviceTools.get_brightness_time() - BRIGHT_TIME_MIN);
        // Called explicitly because setProgress notifies the listener only when the progress
        // changes. With a time of 5 the bar stays at 0 and no callback fires.
        updateText();
    }

    void updateText() {
        // Labels add the minimum back, so progress 3 on the brightness bar shows level 4 and
        // progress 10 on the time bar shows 15.
        tv_screen_brightness.setText(getString(R.string.screen_brightness_value, BRIGHTNESS_MIN + sb_screen_brightness.getProgress()));
        tv_brightness_time.setText(getString(R.string.brightness_time_value, BRIGHT_TIME_MIN + sb_brightness_time.getProgress()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.btn_screen_settings_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * The values are stored first; they reach the bracelet only while it is connected
     * (otherwise they go with the settings sent on the next connection).
     */
    void save() {
        mBleDeviceTools.set_screen_brightness(BRIGHTNESS_MIN + sb_screen_brightness.getProgress());
        mBleDeviceTools.set_brightness_time(BRIGHT_TIME_MIN + sb_brightness_time.getProgress());
        // For any status other than 2 the commits above have already happened, but no broadcast
        // goes out and the screen stays open.
        if (BleService.getBlueToothStatus() != 2) {
            BengXinUtils.showToast(mContext, R.string.no_connection_notification);
            return;
        }
        // One broadcast per setting. Neither intent carries a value, so the two commits above must
        // come first.
        sendBroadcast(new Intent("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SCREEN_BRIGHESS"));
        sendBroadcast(new Intent("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_BRIHNESS_TIME"));
        BengXinUtils.showToast(mContext, R.string.save_ok);
        manager.popOneActivity(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both bars, and for changes made by code as well as by the user. updateText
        // redraws both labels whichever bar moved.
        updateText();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
