/*
 * Scans for Bluetooth LE wristbands and lets the user pick one. onCreate builds the handler, views
 * and list adapter in that order, switches Bluetooth on where allowed, then calls
 * newStartDeviceSanf. That method checks location permission, location services and, on Android 12
 * and later, BLUETOOTH_SCAN before calling scanLeDevice(true), which scans for SCAN_PERIOD. Each
 * scan result hops to the UI thread and then travels as a message to mHandler, which lists only
 * devices whose names pass MyUtils.checkBleName. Tapping a row stops the scan, broadcasts the
 * chosen device and closes the screen 300 ms later.
 */
package com.melrenia.wearhealth.ble;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.adapter.LeDeviceListAdapter;
import com.melrenia.wearhealth.setting.BleConnectProblemActivity;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.MyUtils;

public class BleConnectActivity extends Activity implements View.OnClickListener {
    private ListView bleconnect_device_list;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private Context mContext;
    private Handler mHandler;
    /**
     * Only used for the timer that stops a scan, so clearing all of its callbacks cannot cancel
     * anything else.
     */
    private Handler ScanfHandler;
    /**
     * Message code for a found device; msg.obj carries the BluetoothDevice and arg1 carries the
     * RSSI.
     */
    private final int MESSAGE_BLE_SCANF = 101;
    /**
     * Message code that makes mHandler finish the activity after a device has been chosen.
     */
    private final int MESSAGE_FINISH = 102;

    private ProgressBar pro_scanf_device_state;
    private TextView text_scanf_device_state;
    private LinearLayout lin_scanf_device_state;
    /**
     * True between startSCanf and stopSCanf; it is read and written only on the UI thread, and
     * scan results arriving while it is false are dropped.
     */
    private boolean isBLEScanning = false;


    public BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Scan length in milliseconds, used as the postDelayed delay, so each scan stops itself after
     * 10 s.
     */
    private static final long SCAN_PERIOD = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bleconnect);
        mContext = this;
        ScanfHandler = new Handler();

        // initHandle runs first so mHandler exists before any scan result or row tap uses it;
        // initView must come before the adapter and enable calls because it assigns
        // bleconnect_device_list and mBluetoothAdapter.
        initHandle();
        initView();
        initSetAdapter();

        // Before Android 12 enabling needs no runtime permission; from Android 12 on it is tried
        // only when BLUETOOTH_CONNECT is already granted, otherwise the adapter is left as it is.
        if (!mBluetoothAdapter.isEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED)) {
            mBluetoothAdapter.enable();
        }
        newStartDeviceSanf();

    }

    //初始化控件元素
    void initView() {

        TextView TVheadTitle = findViewById(R.id.public_head_title);
        TVheadTitle.setText(getString(R.string.ble_select));
        findViewById(R.id.public_head_back).setOnClickListener(this);

        bleconnect_device_list = findViewById(R.id.bleconnect_device_list);

        // Every later scan and enable call goes through this adapter, so it has to be assigned
        // before onCreate checks isEnabled.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        findViewById(R.id.public_tishi).setVisibility(View.VISIBLE);
        findViewById(R.id.public_tishi).setOnClickListener(this);


        pro_scanf_device_state = findViewById(R.id.pro_scanf_device_state);
        text_scanf_device_state = findViewById(R.id.text_scanf_device_state);
        lin_scanf_device_state = findViewById(R.id.lin_scanf_device_state);
        // The scan bar doubles as the retry button; startSCanf disables it while a scan runs, so a
        // second scan cannot be stacked on the first.
        lin_scanf_device_state.setOnClickListener(this);

    }

    //设置设备列表适配器
    void initSetAdapter() {
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        bleconnect_device_list.setAdapter(mLeDeviceListAdapter);

        bleconnect_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan stops first so no new results reorder or clear the list while the
                // tapped position is looked up.
                scanLeDevice(false);
                DeviceModle modle = mLeDeviceListAdapter.getDevice(position);

                Intent intent = new Intent();
                // The chosen device goes out as a broadcast with this action and the Parcelable
                // BluetoothDevice under the extra key device; this screen returns no activity
                // result.
                intent.setAction("TAG_RESULT_BLE_DEVICE_ACTION");
                intent.putExtra("device", modle.getDevice());
                sendBroadcast(intent);

                // Waits 300 ms before sending MESSAGE_FINISH, which gives the broadcast a head
                // start before the screen closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MESSAGE_FINISH;
                        mHandler.sendMessage(msg);
                    }
                }, 300);
            }
        });
    }


    //定义handler
    void initHandle() {
        // Created on the main thread in onCreate, so the no-argument Handler uses the main looper
        // and all list updates happen on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MESSAGE_BLE_SCANF://搜索到设备回调
                        System.out.println("搜索到设备...........");
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        int rssi = msg.arg1;
                        String deveiceName = device.getName();
                        // Devices with a null or empty name are skipped before checkBleName is
                        // called, so only named devices that pass the check reach the list.
                        if (null != deveiceName && deveiceName.length() > 0
                                && deveiceName.length() > 0 && MyUtils.checkBleName(deveiceName)) {
                            DeviceModle deviceModlein = new DeviceModle();
                            deviceModlein.setDevice(device);
                            deviceModlein.setRssi(rssi);
                            // Each accepted result is added, the list is re-sorted and then
                            // redrawn, so the order is refreshed after every hit.
                            mLeDeviceListAdapter.addDevice(deviceModlein);
                            mLeDeviceListAdapter.MyDevicesort();
                            mLeDeviceListAdapter.notifyDataSetChanged();
                        }
                        break;
                    case MESSAGE_FINISH://关闭界面
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.public_tishi) {
            startActivity(new Intent(this, BleConnectProblemActivity.class));
        } else if (viewId == R.id.public_head_back) {
            finish();
        } else if (viewId == R.id.lin_scanf_device_state) {
            newStartDeviceSanf();
        }
    }

    /**
     * Wraps a scan hit into a MESSAGE_BLE_SCANF message so that adding it to the adapter happens
     * inside mHandler.
     */
    void sendDeviceDate(BluetoothDevice device, int rssi) {
        Message msg = new Message();
        msg.what = MESSAGE_BLE_SCANF;
        msg.obj = device;
        msg.arg1 = rssi;

        mHandler.sendMessage(msg);
    }


    private void scanLeDevice(final boolean enable) {

        if (enable) {

            // Unlike onCreate, this enable call is made without the Android 12 permission check.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }

            // Schedules the automatic stop before the scan starts, so every started scan has a
            // pending stop that fires SCAN_PERIOD later.
            ScanfHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSCanf();
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

            // startSCanf clears the list and sets isBLEScanning before scanning begins, so results
            // from this scan are accepted and none from the last scan remain.
            startSCanf();
            // If startLeScan reports failure, the pending stop timer is removed and the UI is
            // reset straight away instead of showing a spinner for 10 s.
            if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                ScanfHandler.removeCallbacksAndMessages(null);
                stopSCanf();
            }

        } else {
            stopSCanf();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Puts the UI back in the idle state and clears isBLEScanning; queued callback runnables that
     * run after this see false and drop their result.
     */
    void stopSCanf() {
        isBLEScanning = false;
        pro_scanf_device_state.setVisibility(View.GONE);
        lin_scanf_device_state.setEnabled(true);
        text_scanf_device_state.setText(getString(R.string.scanf_device));
        lin_scanf_device_state.setAlpha(1f);
    }

    /**
     * Empties the device list, flags scanning, shows the spinner and dims and disables the scan
     * bar to 0.2 alpha.
     */
    void startSCanf() {
        mLeDeviceListAdapter.clear();
        isBLEScanning = true;
        pro_scanf_device_state.setVisibility(View.VISIBLE);
        lin_scanf_device_state.setEnabled(false);
        text_scanf_device_state.setText(getString(R.string.scanfing));
        lin_scanf_device_state.setAlpha(0.2f);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The platform scan is stopped only while a scan is running; afterwards both handlers are
        // cleared so a pending stop timer, device message or finish message cannot run after the
        // activity is destroyed.
        if (isBLEScanning)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        stopSCanf();
        if (ScanfHandler != null)
            ScanfHandler.removeCallbacksAndMessages(null);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * onLeScan reports each advertisement; the work is moved to the UI thread before isBLEScanning
     * is read, so the flag and the handler are only touched from one thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isBLEScanning) {
                        sendDeviceDate(bluetoothDevice, rssi);
                    }
                }
            });
        }
    };

    //检测定位服务是否开启
    public static final boolean isGpsEnable(final Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request codes 101 and 107 are handled, and only the first entry of grantResults is
        // checked; on a grant the whole check chain in newStartDeviceSanf runs again.
        if (requestCode == 101 ||
                requestCode == 107) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("获取定位权限 回调允许");
                newStartDeviceSanf();
            } else {
                System.out.println("获取定位权限 回调拒绝");
                showSettingDialog(getString(R.string.setting_dialog_location));
            }
        }
    }

    //询问是否跳转到设置
    void showSettingDialog(String showMessage) {
        // Offers to open this app's details page in system settings so a denied permission can be
        // granted there; Cancel just closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(showMessage)
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 启动Activity让用户授权
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    //询问是否打开Gps
    private void showSettingGps() {
        // Offers the system location settings; coming back does not restart the scan, the user
        // taps the scan bar to try again.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.open_gps))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Each check has to pass in order: location permission, location services on, then
     * BLUETOOTH_SCAN on Android 12 and later; only then does a 10 s scan start. A failed
     * permission check only logs, and a grant that comes back through onRequestPermissionsResult
     * calls this method again.
     */
    void newStartDeviceSanf() {
        if (AuthorityManagement.verifyLocation(this)) {//获取定位权限
            if (MyUtils.isGPSOpen(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(BleConnectActivity.this,
                            Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        AuthorityManagement.verifyBluetooth(this);
                    } else {
                        scanLeDevice(true);
                    }
                } else {
                    scanLeDevice(true);
                }
            } else {
                showSettingGps();
            }
        } else {
            System.out.println("获取定位权限 未授权");
        }
    }
}
