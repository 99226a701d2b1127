/*
 * Shows one heart-rate record: it reads a date and a heart value from the launching intent's
 * extras and writes them into two text views under a titled header whose back button closes the
 * screen. HeartHistoryActivity puts these extras under its two key constants. initView must run
 * before initData, because initData writes into the views that initView looks up.
 */
package com.melrenia.wearhealth.healthy.heart;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melrenia.wearhealth.R;

public class HeartDetailsActivity extends Activity implements View.OnClickListener {
    TextView public_head_title, heart_details_date, heart_details_heart;

    private CardView include_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_details);
        initView();
        initData();
    }

    private void initView() {
        heart_details_date = (TextView) findViewById(R.id.heart_details_date);
        heart_details_heart = (TextView) findViewById(R.id.heart_details_heart);
        /* 后退按钮 */
        findViewById(R.id.public_head_back).setOnClickListener(this);
        /* 页面标题 */
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.healthdy_heart_title));

        include_head = (CardView) findViewById(R.id.include_head);
        // setElevation only exists from API 21 on, so older devices keep the card's default
        // shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            include_head.setElevation(0);
        }
    }

    void initData() {
        // getExtras returns null when the intent carries no extras, so this screen has to be
        // started with the bundle that the history list builds.
        Bundle extras = getIntent().getExtras();
        String date = extras.getString(HeartHistoryActivity.HEART_PUT_DATE);
        String heart = extras.getString(HeartHistoryActivity.HAERT_PUT_HEART);
        heart_details_date.setText(date);
        heart_details_heart.setText(heart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
