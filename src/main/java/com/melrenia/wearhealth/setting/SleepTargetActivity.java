/*
 * Lets the user set a daily sleep target as hours (1–9) and minutes (0–59) on two pickers,
 * starting from the "target_sleep_hour" and "target_sleep_min" extras. Each picker copies its
 * choice into a label, and the buttons read the labels, not the pickers. Confirm and save both
 * turn the labels into a total of minutes. They store that total as "todaySleepTarget" in shared
 * preferences, write it through UserSetTools and post it to the server. A "1" result from the
 * server sets the activity result and pops this screen from MyActivityManager. The caller must
 * pass the hour extra, because initData calls equals on it.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.PickerView;
import com.melrenia.wearhealth.view.PickerViewTwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepTargetActivity extends Activity implements View.OnClickListener {
	protected static final String tag = "SleepTargetActivity";
	private Context mContext;
	private TextView public_head_title;
	private LinearLayout public_save;
	private MyActivityManager myActivityManager;
	private JSONObject targetSleepObject;
	private String uid;

	private String sleepTime_hour;
	private String sleepTime_min;
	
	private PickerView pv_target_sleep_hour;
	private PickerViewTwo pv_target_sleep_min;
	private TextView tv_sleep_target_hour;
	private TextView tv_sleep_target_min;
	private String target_sleep_hour;
	private String target_sleep_min;
	private String totalMin;

	private UserSetTools mUserSetTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_target);
		mContext = this;
		mUserSetTools = new UserSetTools(mContext);
		// An empty uid is still inserted into the request body as it is.
		uid = SharedPreferencesUitls.getStringData(mContext, "uid", "");
		myActivityManager=MyActivityManager.getInstance();
		myActivityManager.pushOneActivity(this);
		sleepTime_hour=SharedPreferencesUitls.getStringData(mContext, "sleepTime_hour", "");
		sleepTime_min=SharedPreferencesUitls.getStringData(mContext, "sleepTime_min", "");
		
		initView();
	    initData();
	}
	
	private void initView(){
		tv_sleep_target_hour = (TextView)findViewById(R.id.tv_sleep_target_hour);
		tv_sleep_target_min = (TextView)findViewById(R.id.tv_sleep_target_min);
		tv_sleep_target_hour.setTypeface(FontsUtils.modefyCHU(mContext));
		tv_sleep_target_min.setTypeface(FontsUtils.modefyCHU(mContext));
		pv_target_sleep_hour=(PickerView)findViewById(R.id.pv_target_sleep_hour);
		pv_target_sleep_min=(PickerViewTwo)findViewById(R.id.pv_target_sleep_min);
		public_head_title=(TextView) findViewById(R.id.public_head_title);
		public_save=(LinearLayout)findViewById(R.id.public_save);
		public_head_title.setText(getString(R.string.sleep_target));
		public_save.setOnClickListener(this);
		findViewById(R.id.public_head_back).setOnClickListener(this);
		findViewById(R.id.bton_sleep_target_ok).setOnClickListener(this);
		
	}

	private void initData() {
		Intent intent = getIntent();
		target_sleep_hour =  intent.getStringExtra("target_sleep_hour");
		target_sleep_min =  intent.getStringExtra("target_sleep_min");
		// An empty or "0" hour resets both fields to 7 h 0 min, whatever minute was passed.
		if(target_sleep_hour.equals("") || target_sleep_hour.equals("0")){
			target_sleep_hour = "7";
			target_sleep_min = "0";
		}
		// The hour picker only goes up to 9, so larger values are clamped and the minutes are
		// kept, e.g. "12" and "15" become 9 h 15 min. Integer.valueOf throws on text that is not a
		// number.
		if(Integer.valueOf(target_sleep_hour)>=10){
			target_sleep_hour = "9";
		}
		List<String> data_hour = new ArrayList<String>();
		// The hours start at 1, so a picker index is hour − 1.
		for (int i = 1; i < 10; i++) {
			data_hour.add(i + "");
		}
		List<String> data_min = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			data_min.add(i + "");
		}
		
		if(!TextUtils.isEmpty(target_sleep_hour)&&!TextUtils.isEmpty(target_sleep_min))
		{
			tv_sleep_target_hour.setText(target_sleep_hour);
			tv_sleep_target_min.setText(target_sleep_min);
			// For example, "7" and "30" give hour index 6 and minute index 30, because the minute
			// list starts at 0.
			int index_hour = Integer.parseInt(target_sleep_hour) - 1;
			int index_min = (Integer.parseInt(target_sleep_min) - 0);
			pv_target_sleep_hour.setData(data_hour, index_hour);
			pv_target_sleep_min.setData(data_min, index_min);
		}else{
			// This fallback shows 8 h 0 min; index 7 in the 1–9 list is "8".
			tv_sleep_target_hour.setText("8");
			tv_sleep_target_min.setText("0");
			pv_target_sleep_hour.setData(data_hour, 7);
			pv_target_sleep_min.setData(data_min, 0);
		}
		pv_target_sleep_hour.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						tv_sleep_target_hour.setText(text);
					}
				});
		pv_target_sleep_min.setOnSelectListener(new PickerViewTwo.onSelectListener() {
			@Override
			public void onSelect(String text) {
				tv_sleep_target_min.setText(text);
				
			}
		});
		
		
		if (!TextUtils.isEmpty(sleepTime_hour)&&!TextUtils.isEmpty(sleepTime_min)) {
			
		} else {

		}

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bton_sleep_target_ok:
			// For example, 7 h 30 min gives 7*60+30 = 450. Confirm always uploads, and it saves
			// the local copy before the server answers.
			totalMin = ""+(Integer.parseInt(tv_sleep_target_hour.getText().toString())*60+Integer.parseInt(tv_sleep_target_min.getText().toString()));
			SharedPreferencesUitls.saveStringData(mContext, "todaySleepTarget", totalMin+"");
			 upLoadTargetSteps(uid,totalMin);
			break;
		case R.id.public_head_back:
			myActivityManager.popOneActivity(this);
			break;
		case R.id.public_save:
			// The labels are compared with the start values after defaulting and clamping. If
			// nothing changed, the screen closes without setting a result or uploading.
			if(!target_sleep_hour.equals(tv_sleep_target_hour.getText().toString()) || !target_sleep_min.equals(tv_sleep_target_min.getText().toString())){
				totalMin = ""+(Integer.parseInt(tv_sleep_target_hour.getText().toString())*60+Integer.parseInt(tv_sleep_target_min.getText().toString()));
				upLoadTargetSteps(uid,totalMin);
				
				Intent data = new Intent();
				data.putExtra("target_sleep_hour", tv_sleep_target_hour.getText().toString());
				data.putExtra("target_sleep_min", tv_sleep_target_min.getText().toString());
				
				SharedPreferencesUitls.saveStringData(mContext, "todaySleepTarget", totalMin+"");
				// The result is set here right away, and it is set again in the success callback
				// when the server accepts the change.
				setResult(RESULT_OK, data);
			}
			myActivityManager.popOneActivity(this);
			break;
		default:
			break;
		}
	}
	//修改服务器上的睡眠目标
	private void upLoadTargetSteps(String uid, String target_sleep) {
		// The body is built by joining strings. org.json accepts the unquoted keys, and the target
		// goes into the data object as a string of minutes next to the uid.
		String poststring = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_sleep_target:\"" + target_sleep + "\"}}";
		// Only the local copy falls back to 480 minutes when the target is null or empty. The
		// posted string already holds the value that was passed in.
		if(target_sleep!=null&&!target_sleep.equals("")){
			mUserSetTools.set_user_sleep_target(target_sleep);
		}else{
			mUserSetTools.set_user_sleep_target("480");
		}
		
		try {
			// If parsing fails, the stack trace is printed and the request is still sent with
			// whatever targetSleepObject held before.
			targetSleepObject = new JSONObject(poststring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,tag, targetSleepObject, new VolleyInterface(
				mContext, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(JSONObject result) {
				// Only the exact string "1" counts as success. A missing field or any other code
				// shows the failure toast.
				String resultcode = result.optString("result");
				if ("1".equals(resultcode)) {//修改成功
					Toast.makeText(mContext, R.string.change_ok, Toast.LENGTH_SHORT).show();
					
					Intent data = new Intent();
					// The labels are read when the response arrives, so they show the current
					// picker values, not the values that were uploaded.
					data.putExtra("target_sleep_hour", tv_sleep_target_hour.getText().toString());
					data.putExtra("target_sleep_min", tv_sleep_target_min.getText().toString());
					setResult(RESULT_OK, data);
					
					myActivityManager.popOneActivity(SleepTargetActivity.this);
				} else {
					Toast.makeText(mContext, R.string.change_defeat, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Toast.makeText(mContext, R.string.change_defeat, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
