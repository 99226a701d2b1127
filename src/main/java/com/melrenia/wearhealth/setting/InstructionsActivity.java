/*
 * Static help screen that shows the instructions layout under its title and lets the back arrow
 * close it.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Shows how to pair the bracelet, sync it and measure.
 */
public class InstructionsActivity extends Activity implements View.OnClickListener {
    private MyActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        manager = MyActivityManager.getInstance();
        // The push here pairs with popOneActivity in onClick, and both calls go through the same
        // MyActivityManager singleton.
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_instructions));
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has a listener set, so no other id arrives here.
        if (v.getId() == R.id.public_head_back) {
            manager.popOneActivity(this);
        }
    }
}
