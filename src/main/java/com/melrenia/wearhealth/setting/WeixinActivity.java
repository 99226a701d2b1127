/*
 * Static screen that shows the WeChat sport explanation layout under its title and closes through
 * the back arrow.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.MyActivityManager;

/**
 * Explains how the bracelet's steps reach WeChat sport.
 */
public class WeixinActivity extends Activity implements View.OnClickListener {
    private MyActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);
        manager = MyActivityManager.getInstance();
        // The push pairs with popOneActivity in onClick, and both use the singleton from
        // MyActivityManager.getInstance.
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_wechat_sport));
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the back arrow falls through without effect.
        if (v.getId() == R.id.public_head_back) {
            manager.popOneActivity(this);
        }
    }
}
