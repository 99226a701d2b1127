package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.reminde.DurgNoticeActivity;
import com.melrenia.wearhealth.reminde.SitANoticetivity;
import com.melrenia.wearhealth.reminde.WaterNoticeActivity;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Lists the bracelet reminders (sedentary, medicine, drinking water); each row opens its
 * settings screen.
 */
public class BraceletNoticeActivity extends Activity implements View.OnClickListener {
    private MyActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_notice);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.bracelet_notice_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.tv_notice_sit).setOnClickListener(this);
        findViewById(R.id.tv_notice_durg).setOnClickListener(this);
        findViewById(R.id.tv_notice_water).setOnClickListener(this);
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
}
