/*
 * Drives the update as a chain of main-thread callbacks. The server reply sets newVersion and
 * startTime, sends the start command and starts pollRunnable. Each device-info broadcast and each
 * poll may then end the screen. finishUpdate is the exit for success, failure and timeout: it
 * stops polling and sets the result, and it returns early once the activity is already finishing.
 */
package com.melrenia.wearhealth.ble;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware update of the bracelet. The app holds no firmware image and BleService has no
 * transfer for one, so this screen asks the server (getCheckedFirmwareVersion) for the newest
 * version of the bracelet's model, tells the bracelet to start the update to it
 * (BtSerializeation.startDfu) and then asks it for its device info (0x08) every few seconds
 * while it updates. It returns RESULT_OK once the bracelet reports that version,
 * RESULT_CANCELED on a server error, after a minute without it, or when the user cancels.
 */
public class BleDfuActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BleDfuActivity";
    private static final long POLL_MS = 5000;
    /**
     * With POLL_MS this allows polls at 0, 5 … 55 seconds after the reply, which is twelve
     * device-info requests, before the 60-second check ends the update as failed.
     */
    private static final long TIMEOUT_MS = 60000;
    private Context mContext;
    private MyActivityManager manager;
    private BleService mService;
    private TextView tv_dfu_state;
    /** Newest firmware version from the server; 0 until it is known. */
    private int newVersion = 0;
    /**
     * Time of the accepted server reply, taken from the monotonic elapsedRealtime clock so changes
     * to the wall clock cannot shorten or stretch the timeout.
     */
    private long startTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_dfu);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.dfu_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.btn_dfu_cancel).setOnClickListener(this);
        tv_dfu_state = (TextView) findViewById(R.id.tv_dfu_state);
        setResult(RESULT_CANCELED);
        // Registered before the server request, so no device-info broadcast after the reply is
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver,
                new IntentFilter(BleService.ACTION_GATT_SERVICES_DFU));
        bindService(new Intent(this, BleService.class), mServiceConnection, BIND_AUTO_CREATE);
        // Sends the model and version held in BleService's static fields when this screen opens.
        getNetDeviceVersion(BleService.DeviceType, BleService.DeviceVersion);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mService = ((BleService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    /** BleService sends this after each device info reply, with DeviceVersion updated. */
    private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every device-info reply rechecks the version. Before the server answers, newVersion
            // is 0, and nothing happens.
            checkVersion();
        }
    };

    private void getNetDeviceVersion(int type, int version) {
        JSONObject versionObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", SharedPreferencesUitls.getStringData(mContext, "uid", ""));
            data.put("c_upgrade_version", String.valueOf(version));
            data.put("c_model", String.valueOf(type));
            versionObject.put("c", "ctl000001");
            versionObject.put("m", "getCheckedFirmwareVersion");
            versionObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, TAG, versionObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (!"1".equals(result.optString("result"))) {
                    finishUpdate(false);
                    return;
                }
                try {
                    // optString gives "" for a missing field, so a reply without
                    // firmware_new_version fails to parse and ends as failed.
                    newVersion = Integer.parseInt(result.optString("firmware_new_version"));
                } catch (NumberFormatException e) {
                    finishUpdate(false);
                    return;
                }
                tv_dfu_state.setText(getString(R.string.dfu_waiting,
                        MyUtils.getDeviceVersionName(BleService.DeviceType, newVersion)));
                startTime = SystemClock.elapsedRealtime();
                // If the bracelet already runs that version or a newer one, the screen closes at
                // once and no start command is sent.
                if (!checkVersion()) {
                    // The start command is written only if the service is already bound; polling
                    // starts either way.
                    if (mService != null) {
                        mService.writeRXCharacteristic(BtSerializeation.startDfu(newVersion));
                    }
                    // post rather than postDelayed, so the first device-info request goes out
                    // immediately.
                    mHandler.post(pollRunnable);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                // Shows the network toast, and then finishUpdate adds the failure toast.
                finishUpdate(false);
            }
        });
    }

    /** Asks the bracelet for its version until it reports the new one or the time is up. */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.elapsedRealtime() - startTime >= TIMEOUT_MS) {
                finishUpdate(false);
                return;
            }
            // Without a bound service, or with a status other than 2, this round sends nothing.
            // The poll is still rescheduled, and the timeout keeps counting.
            if (mService != null && BleService.getBlueToothStatus() == 2) {
                mService.getDeviceInfo();
            }
            mHandler.postDelayed(this, POLL_MS);
        }
    };

    /** True (and the screen closes with RESULT_OK) once the bracelet runs the new version. */
    private boolean checkVersion() {
        // The newVersion guard stops a check before the server answer from passing. The >= test
        // also accepts a newer version: with newVersion 105, a reported 103 keeps waiting, while
        // 105 or 106 finishes.
        if (newVersion > 0 && BleService.DeviceVersion >= newVersion) {
            finishUpdate(true);
            return true;
        }
        return false;
    }

    private void finishUpdate(boolean ok) {
        // Prevents a second finish, for example when a version broadcast arrives after the timeout
        // has already closed the screen.
        if (isFinishing()) {
            return;
        }
        mHandler.removeCallbacks(pollRunnable);
        BengXinUtils.showToast(mContext, ok ? R.string.dfu_ok : R.string.dfu_fail);
        // The result is set before the screen is popped.
        setResult(ok ? RESULT_OK : RESULT_CANCELED);
        manager.popOneActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
            case R.id.btn_dfu_cancel:
                // No setResult here, so the RESULT_CANCELED set in onCreate stays.
                manager.popOneActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and cancels the pending server request by this screen's tag, so its
        // callbacks do not run after the screen is gone. The null check covers a queue that exists
        // only after the application's onCreate.
        mHandler.removeCallbacks(pollRunnable);
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
        unbindService(mServiceConnection);
    }
}
