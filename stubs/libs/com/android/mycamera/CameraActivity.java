// Stand-in for the phone's camera app (com.android.mycamera.CameraActivity), a device program not available here.
package com.android.mycamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The camera screen the bracelet's remote shutter opens: a plain dark screen saying it is the
 * camera. Each shutter press of the bracelet (the app's "TAG_SEND_PHOTO_ACTION" broadcast) takes
 * a picture, counted on the screen. A tap or Back closes it.
 */
public class CameraActivity extends Activity {

    private TextView view;
    private int photos;

    private final BroadcastReceiver shutter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            photos++;
            show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.BLACK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);
        show();
        IntentFilter filter = new IntentFilter("TAG_SEND_PHOTO_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shutter, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shutter, filter);
        }
    }

    private void show() {
        view.setText("Camera (stand-in)\nPhotos taken: " + photos + "\nTap or press Back to close");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(shutter);
        super.onDestroy();
    }
}
