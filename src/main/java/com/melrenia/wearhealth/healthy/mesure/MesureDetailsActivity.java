/*
 * Shows one blood-pressure measurement passed in the launching intent's extras. onCreate inflates
 * the layout, and initView binds the four value views and the shared header. initData then copies
 * the date, heart rate, systolic and diastolic strings into those views. The extra keys are the
 * MEASURE_PUT_* constants of MesureHistoryActivity, whose list item click fills them.
 */
package com.melrenia.wearhealth.healthy.mesure;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melrenia.wearhealth.R;

public class MesureDetailsActivity extends Activity implements View.OnClickListener {

    /**
     * Value views that initData fills once; initView must run first or these are still null.
     */
    TextView mesure_details_date;
    TextView mesure_history_heart;
    TextView mesure_details_systolic;
    TextView mesure_details_diastolic;
    
    TextView public_head_title;
    private CardView include_head;

    @Override
    protected void onCreate(
            android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesure_details);

        initView();
        initData();
    }

    private void initView() {
        mesure_details_date = ((TextView) findViewById(R.id.mesure_details_date));
        mesure_history_heart = ((TextView) findViewById(R.id.mesure_history_heart));
        mesure_details_systolic = ((TextView) findViewById(R.id.mesure_details_systolic));
        mesure_details_diastolic = ((TextView) findViewById(R.id.mesure_details_diastolic));

        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.health_mesure_history));
        include_head = (CardView) findViewById(R.id.include_head);
        // View.setElevation exists only from API 21, so older devices keep the card's layout
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            include_head.setElevation(0);
        }
    }

    void initData() {
        // Each value is read as a string; an absent key yields null, and setText(null) leaves that
        // view empty.
        Bundle extras = getIntent().getExtras();
        String date = extras.getString(MesureHistoryActivity.MEASURE_PUT_DATE);
        String heart = extras.getString(MesureHistoryActivity.MEASURE_PUT_HEART);
        String systolic = extras.getString(MesureHistoryActivity.MEASURE_PUT_SYSTOLIC);
        String diastolic = extras.getString(MesureHistoryActivity.MEASURE_PUT_DIASTOLIC);
        mesure_details_date.setText(date);
        mesure_history_heart.setText(heart);
        mesure_details_systolic.setText(systolic);
        mesure_details_diastolic.setText(diastolic);

    }


    @Override
    public void onClick(View arg0) {
        // The header back button is the only view registered with this listener.
        switch(arg0.getId()){
            case R.id.public_head_back://返回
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
