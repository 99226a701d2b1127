/*
 * Lets the user open each reminder's settings screen and switch each reminder on or off from one
 * list. onCreate records the screen with MyActivityManager, restores the three switches from the
 * "ntf_usp" store and binds BleService, whose instance arrives later through mServiceConnection. A
 * switch change goes through onCheckedChanged, which saves the new state, rebuilds that reminder's
 * frame from the stored times and period with BtSerializeation, and hands it to the bound service
 * only when the link is up. The binding made in onCreate is released in onDestroy.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.reminde.DurgNoticeActivity;
import com.melrenia.wearhealth.reminde.SitANoticetivity;
import com.melrenia.wearhealth.reminde.WaterNoticeActivity;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.UserSharedPerformence;

/**
 * Lists the bracelet reminders (sedentary, medicine, drinking water); each row opens its
 * settings screen, and its switch turns the reminder on or off. The switch is stored in "ntf_usp"
 * under the key the reminder screens send as the last value ("long_sit", "medical", "drinking",
 * 1 = on) and, while connected, the reminder is written to the bracelet at once.
 */
public class BraceletNoticeActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private MyActivityManager manager;
    private UserSharedPerformence mNtfUsp;
    private BleService mService;

    /**
     * mService is null until binding completes and again after a disconnect, so onCheckedChanged
     * must check it before writing.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BleService.ServiceBinder) rawBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_notice);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        // The same store also holds the start, end and period values read back in onCheckedChanged
        // under the reminder screens' KEY_ constants.
        mNtfUsp = new UserSharedPerformence(getApplicationContext(), "ntf_usp");
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.bracelet_notice_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.tv_notice_sit).setOnClickListener(this);
        findViewById(R.id.tv_notice_durg).setOnClickListener(this);
        findViewById(R.id.tv_notice_water).setOnClickListener(this);
        initSwitch(R.id.sb_notice_sit, "long_sit");
        initSwitch(R.id.sb_notice_durg, "medical");
        initSwitch(R.id.sb_notice_water, "drinking");
        // Binding completes asynchronously. A switch toggled right after the screen opens can
        // still find mService null, so it gets the toast, but the new state is saved anyway.
        bindService(new Intent(this, BleService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * setChecked runs before the listener is attached, so restoring the stored state neither
     * writes it again nor sends a frame. A missing key reads as 0, which shows as off.
     */
    void initSwitch(int id, String key) {
        SwitchCompat sb = (SwitchCompat) findViewById(id);
        sb.setChecked(mNtfUsp.GetValue(key, 0) == 1);
        sb.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(mServiceConnection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.tv_notice_sit:
                startActivity(new Intent(this, SitANoticetivity.class));
                break;
            case R.id.tv_notice_durg:
                startActivity(new Intent(this, DurgNoticeActivity.class));
                break;
            case R.id.tv_notice_water:
                startActivity(new Intent(this, WaterNoticeActivity.class));
                break;
            default:
                break;
        }
    }

    /** Stores the switch, then sends the reminder with its saved times and period (the screens' defaults when unsaved). */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int on = isChecked ? 1 : 0;
        byte[] data;
        switch (buttonView.getId()) {
            case R.id.sb_notice_sit:
                mNtfUsp.WriteKeyValue("long_sit", on);
                // Unsaved values fall back to 08:00 to 20:00 with period index 0 (every hour).
                // Switching on with nothing saved therefore sends the payload [8, 0, 20, 0, 0, 1].
                data = BtSerializeation.setSitNotification(mNtfUsp.GetValue(SitANoticetivity.KEY_STARTH, 8),
                        mNtfUsp.GetValue(SitANoticetivity.KEY_STARTM, 0), mNtfUsp.GetValue(SitANoticetivity.KEY_ENDH, 20),
                        mNtfUsp.GetValue(SitANoticetivity.KEY_ENDM, 0), mNtfUsp.GetValue(SitANoticetivity.KEY_PERIOD, 0), on);
                break;
            case R.id.sb_notice_durg:
                mNtfUsp.WriteKeyValue("medical", on);
                // The medicine period is in hours, not an index. Math.max lifts any stored value
                // below 4 up to 4, so a stored 2 is sent as 4, and an unsaved period is also sent
                // as 4.
                data = BtSerializeation.setMedicalNotification(mNtfUsp.GetValue(DurgNoticeActivity.KEY_STARTH, 8),
                        mNtfUsp.GetValue(DurgNoticeActivity.KEY_STARTM, 0), mNtfUsp.GetValue(DurgNoticeActivity.KEY_ENDH, 20),
                        mNtfUsp.GetValue(DurgNoticeActivity.KEY_ENDM, 0), Math.max(4, mNtfUsp.GetValue(DurgNoticeActivity.KEY_PERIOD, 4)), on);
                break;
            default:
                // Any switch other than the sedentary and medicine ones lands here. Only three
                // switches use this listener, so this branch handles sb_notice_water.
                mNtfUsp.WriteKeyValue("drinking", on);
                data = BtSerializeation.setDrinkingNotification(mNtfUsp.GetValue(WaterNoticeActivity.KEY_STARTH, 8),
                        mNtfUsp.GetValue(WaterNoticeActivity.KEY_STARTM, 0), mNtfUsp.GetValue(WaterNoticeActivity.KEY_ENDH, 20),
                        mNtfUsp.GetValue(WaterNoticeActivity.KEY_ENDM, 0), mNtfUsp.GetValue(WaterNoticeActivity.KEY_PERIOD, 0), on);
                break;
        }
        // The frame is written only when the service is bound and the Bluetooth status is 2.
        // Otherwise a toast is shown, while the preference saved above stays changed, so the
        // stored switch can differ from what the bracelet holds.
        if (mService != null && BleService.getBlueToothStatus() == 2) {
            mService.writeRXCharacteristic(data);
        } else {
            BengXinUtils.showToast(this, R.string.no_connection_notification);
        }
    }
}
