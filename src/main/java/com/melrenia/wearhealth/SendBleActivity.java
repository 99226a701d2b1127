/*
 * Works in three steps. The picker returns an image, which onActivityResult scales to the
 * bracelet's reported size and previews. The send button converts it with toRgb565 and writes the
 * header and packets from a worker thread. The bracelet's answer then arrives as a local
 * broadcast. isSending links these steps: it blocks a second send, lets the receiver act only
 * during a send and stops late progress updates from overwriting the final state. mService is set
 * by the connection callback and stays null until the service connects.
 */
package com.melrenia.wearhealth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.BmpUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Sets the bracelet's screensaver: a picture chosen by the user is scaled to the screen size the
 * bracelet reported and sent on the imager characteristic, a header (byte count, type 0 =
 * RGB565 picture, time position) and then the pixels row by row, two bytes each (RGB565,
 * high byte first). The bracelet answers 0x0F, which BleService passes on as
 * TAG_SEND_USER_IMAGE_SUCCESS or TAG_SEND_USER_IMAGE_FAIL.
 */
public class SendBleActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult recognise the picker's answer.
     */
    private static final int REQUEST_IMAGE = 1;
    /** Bytes per write on the imager characteristic, and the pause after each write. */
    private static final int PACKET_SIZE = 180;
    /**
     * Each write waits this long first, so a 240×240 screen (640 packets) spends at least 12.8
     * seconds sleeping.
     */
    private static final int PACKET_PAUSE_MS = 20;
    private Context mContext;
    private MyActivityManager manager;
    private BleDeviceTools mBleDeviceTools;
    private BleService mService;
    private ImageView iv_screensaver_preview;
    private TextView tv_screensaver_state;
    private Bitmap mBitmap;
    /**
     * Set only in sendImage. It is cleared by the success broadcast, by a failure or by onDestroy.
     * Finishing all writes does not clear it, because success depends on the bracelet's answer.
     */
    private boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ble);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        mBleDeviceTools = new BleDeviceTools(mContext);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_screensaver));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.btn_screensaver_pick).setOnClickListener(this);
        findViewById(R.id.btn_screensaver_send).setOnClickListener(this);
        iv_screensaver_preview = (ImageView) findViewById(R.id.iv_screensaver_preview);
        tv_screensaver_state = (TextView) findViewById(R.id.tv_screensaver_state);
        bindService(new Intent(this, BleService.class), mServiceConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleService.TAG_SEND_USER_IMAGE_SUCCESS);
        filter.addAction(BleService.TAG_SEND_USER_IMAGE_FAIL);
        LocalBroadcastManager.getInstance(this).registerReceiver(imageReceiver, filter);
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

    private final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An answer that arrives while no send is running is ignored.
            if (!isSending) {
                return;
            }
            if (BleService.TAG_SEND_USER_IMAGE_SUCCESS.equals(intent.getAction())) {
                isSending = false;
                BengXinUtils.showToast(mContext, R.string.screensaver_ok);
                manager.popOneActivity(SendBleActivity.this);
            } else {
                // Any action other than success, which means the fail broadcast, ends the send as
                // failed.
                showFail();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.btn_screensaver_pick:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.btn_screensaver_send:
                sendImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI leaves any earlier picture in place.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        int width = mBleDeviceTools.get_screensaver_resolution_width();
        int height = mBleDeviceTools.get_screensaver_resolution_height();
        // A size of zero or less is treated as unknown, and nothing is scaled.
        if (width <= 0 || height <= 0) {
            BengXinUtils.showToast(mContext, R.string.screensaver_size_unknown);
            return;
        }
        Bitmap picked = BmpUtils.decodeUriAsBitmap(mContext, data.getData());
        if (picked == null) {
            BengXinUtils.showToast(mContext, R.string.screensaver_no_image);
            return;
        }
        // Scaling to exactly the reported size fixes the byte count: 240×240 gives 57,600 pixels
        // and 115,200 bytes.
        mBitmap = Bitmap.createScaledBitmap(picked, width, height, true);
        iv_screensaver_preview.setImageBitmap(mBitmap);
        tv_screensaver_state.setText(getString(R.string.screensaver_ready, width, height));
    }

    void sendImage() {
        if (isSending) {
            return;
        }
        // Sending needs the bound service and a Bluetooth status of 2. Otherwise only the
        // no-connection toast appears.
        if (mService == null || BleService.getBlueToothStatus() != 2) {
            BengXinUtils.showToast(mContext, R.string.no_connection_notification);
            return;
        }
        if (mBitmap == null) {
            BengXinUtils.showToast(mContext, R.string.screensaver_no_image);
            return;
        }
        isSending = true;
        final byte[] data = toRgb565(mBitmap);
        // Copied into finals so the thread keeps the service and data it started with, even if
        // mService or mBitmap changes meanwhile.
        final BleService service = mService;
        tv_screensaver_state.setText(getString(R.string.screensaver_sending, 0));
        // The writes pause between packets, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The header goes out once, before any pixel packet. It carries the total byte
                // count, type 0 and the time position from BleDeviceTools cast to one byte.
                service.send_image_head(data.length, 0, (byte) mBleDeviceTools.get_screensaver_post_time());
                for (int start = 0; start < data.length; start += PACKET_SIZE) {
                    // The last packet holds the remainder: 1000 bytes make five packets of 180 and
                    // one of 100.
                    byte[] packet = new byte[Math.min(PACKET_SIZE, data.length - start)];
                    System.arraycopy(data, start, packet, 0, packet.length);
                    try {
                        Thread.sleep(PACKET_PAUSE_MS);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the pause short; the packet is still written.
                        e.printStackTrace();
                    }
                    // A failed write stops the loop, so no further packets go out, and the failure
                    // is shown on the main thread.
                    if (!service.send_image_data(packet)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFail();
                            }
                        });
                        return;
                    }
                    // Integer percent of the bytes written. After the first of 640 packets,
                    // 180×100/115200 gives 0; after the last it gives 100.
                    final int percent = (start + packet.length) * 100 / data.length;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once the send has ended, so a late update cannot replace the
                            // success or failure text.
                            if (isSending) {
                                tv_screensaver_state.setText(getString(R.string.screensaver_sending, percent));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread, both from the receiver and from the worker's failure path. Clearing
     * isSending allows a new attempt.
     */
    void showFail() {
        isSending = false;
        tv_screensaver_state.setText(R.string.screensaver_fail);
        BengXinUtils.showToast(mContext, R.string.screensaver_fail);
    }

    /** The pixels row by row as RGB565, two bytes each, high byte first. */
    static byte[] toRgb565(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Keeps the top 5 red, 6 green and 5 blue bits and drops alpha. For example,
            // 0xFFFF8040 gives 0xF800 | 0x0400 | 0x08 = 0xFC08, stored as 0xFC then 0x08.
            int v = ((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F);
            data[2 * i] = (byte) (v >> 8);
            data[2 * i + 1] = (byte) v;
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering, so progress posts still queued by the worker thread do
        // nothing.
        isSending = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageReceiver);
        unbindService(mServiceConnection);
    }
}
