/*
 * Shows a fixed help page about bracelet connection problems. It registers itself with the shared
 * MyActivityManager in onCreate and leaves through that same manager when the header back control
 * is tapped.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Shows what to try when the bracelet is not found or does not connect.
 */
public class BleConnectProblemActivity extends Activity implements View.OnClickListener {
    private MyActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_connect_problem);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.ble_connect_problem_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_back) {
            // Leaves through the manager that recorded this screen in onCreate, so the push and
            // the pop stay paired.
            manager.popOneActivity(this);
        }
    }
}
