/*
 * Shows the calibration explanation with a start button that opens EcgMeasure for a result; when
 * that activity returns, whatever its result, this screen removes itself through
 * MyActivityManager.
 */
package com.melrenia.wearhealth.healthy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Explains the blood-pressure calibration and starts it: EcgMeasure in "jiaozhun" mode measures,
 * stores the calibration and sets is_par. This screen closes when EcgMeasure returns.
 */
public class EcgJiaozhun extends Activity implements View.OnClickListener {
    /**
     * Only a result with this request code closes the screen.
     */
    private static final int REQUEST_JIAOZHUN = 1;
    private MyActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_jiaozhun);
        manager = MyActivityManager.getInstance();
        // Registered with the shared activity manager, which removes it through popOneActivity,
        // both from the back button and after calibration.
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.jiaozhun_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.btn_jiaozhun_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.btn_jiaozhun_start:
                Intent intent = new Intent(this, EcgMeasure.class);
                intent.putExtra("measure_type", "jiaozhun");
                // Started for a result only to learn when EcgMeasure finishes.
                startActivityForResult(intent, REQUEST_JIAOZHUN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_JIAOZHUN) {
            // Neither resultCode nor data is checked, so a cancelled measurement closes this
            // screen as well.
            manager.popOneActivity(this);
        }
    }
}
