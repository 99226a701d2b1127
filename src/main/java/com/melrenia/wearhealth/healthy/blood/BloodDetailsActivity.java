/*
 * Shows one blood-pressure reading that the history list sends over. onCreate binds the views,
 * then initData copies the date, diastolic and systolic strings from the intent extras into three
 * text views. The extra keys are BloodHistoryActivity's public constants, so the two classes share
 * them. The header's back arrow finishes the screen.
 */
package com.melrenia.wearhealth.healthy.blood;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melrenia.wearhealth.R;

public class BloodDetailsActivity extends Activity implements View.OnClickListener{
	TextView blood_details_date , blood_details_diastolic , blood_details_systolic;
	
	TextView public_head_title;
	
	private CardView include_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_details);
		initView();
		initData();
	}

	private void initView() {
		blood_details_date = (TextView) findViewById(R.id.blood_details_date);
		blood_details_diastolic = (TextView) findViewById(R.id.blood_details_diastolic);
		blood_details_systolic = (TextView) findViewById(R.id.blood_details_systolic);
		
		
		findViewById(R.id.public_head_back).setOnClickListener(this);
		public_head_title = (TextView)findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.healthdy_blood_title));
		include_head = (CardView) findViewById(R.id.include_head);
		// View.setElevation exists only from API 21, so older devices keep the header card's
		// default look.
		if (Build.VERSION.SDK_INT >= 21) {
			include_head.setElevation(0.0f);
		}
		
	}
	/**
	 * Runs after initView because it writes into the views bound there. It reads from the extras
	 * bundle that the history list's item click builds.
	 */
	void initData(){
		Bundle extras = getIntent().getExtras();
		String date = extras.getString(BloodHistoryActivity.BLOOD_PUT_DATE);
		String diastolic = extras.getString(BloodHistoryActivity.BLOOD_PUT_DIASTOLIC);
		String systolic = extras.getString(BloodHistoryActivity.BLOOD_PUT_SYSTOLIC);
	
		blood_details_date.setText(date);
		blood_details_diastolic.setText(diastolic);
		blood_details_systolic.setText(systolic);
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
