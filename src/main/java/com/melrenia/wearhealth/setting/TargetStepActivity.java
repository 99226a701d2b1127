/*
 * Shows a screen for choosing a daily step target from a picker whose values are spaced 1000
 * apart, with the chosen value mirrored in a text view. On start it reads the stored target,
 * clamps it or rounds it down to a thousand, and selects the matching picker entry. Pressing OK
 * stores the target, sends a broadcast, clamps it again and posts it with the user id as JSON.
 * When the server replies with result "1", it saves the target, returns it to the caller and
 * closes. Requests tagged with the class tag are cancelled when the screen stops.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.Constants;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetStepActivity extends Activity implements View.OnClickListener {
	private TextView public_head_title;
	protected static final String tag = "TargetStepActivity";
	private Button bton_target_step_ok;
	private TextView tv_target_steps_seekbar;
	private Context mContext;
	/**
	 * Starts as the launching intent's extra and is overwritten by the stored target whenever one
	 * exists.
	 */
	private String target_steps;

	private MyActivityManager myActivityManager;
	private UserSetTools mUserSetTools;
	private String uid;
	private JSONObject targetStepObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_step);
		mUserSetTools = new UserSetTools(this);
		mContext = this;
		myActivityManager = MyActivityManager.getInstance();
		myActivityManager.pushOneActivity(this);
		// Falls back to an empty string when no uid is stored, and that empty value is still sent
		// as c_uid.
		uid = SharedPreferencesUitls.getStringData(mContext, "uid", "");
		initView();
		initData();
	}

	private PickerView pv_target_steps;

	private void initView() {
		tv_target_steps_seekbar = (TextView) findViewById(R.id.tv_target_steps_seekbar);
		bton_target_step_ok = (Button) findViewById(R.id.bton_target_step_ok);
		pv_target_steps = (PickerView) findViewById(R.id.pv_target_steps);

		tv_target_steps_seekbar.setTypeface(FontsUtils.modefyCHU(mContext));
		bton_target_step_ok.setOnClickListener(this);
		public_head_title = (TextView) findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.target_steps));
		findViewById(R.id.public_head_back).setOnClickListener(this);
	}
	private void initData(){
		List<String> list = new ArrayList<String>();

		// Entry i holds TargetStepMin + i*1000, so converting a value to its picker index means
		// subtracting the minimum and dividing by 1000.
		for(int i = 0; i < Constants.TargetStepCount ; i++){
			list.add("" + (Constants.TargetStepMin + i * 1000));
		}
		target_steps = getIntent().getStringExtra("target_steps");

		// With no stored target, the default is shown and index 7 is preselected.
		if(mUserSetTools.get_user_exercise_target() == null || mUserSetTools.get_user_exercise_target().equals("")){
			tv_target_steps_seekbar.setText(String.valueOf(Constants.TargetStepDefult));
			pv_target_steps.setData(list, 7);
		} else {
			target_steps = mUserSetTools.get_user_exercise_target();
			// A stored value below the minimum becomes the minimum, one above the maximum becomes
			// 30000, and anything else is rounded down, so 12345 becomes 12000. A non-numeric
			// stored value makes parseInt throw.
			if(Integer.parseInt(target_steps) < Constants.TargetStepMin){
				target_steps = String.valueOf(Constants.TargetStepMin);
			} else if(Integer.parseInt(target_steps) > Constants.TargetStepMax){
				target_steps = String.valueOf(30000);
			} else {
				target_steps = (Integer.parseInt(target_steps) / 1000) * 1000 + "";
			}
			// The index is the value's distance from the minimum in thousands, so a target 3000
			// above TargetStepMin selects entry 3.
			tv_target_steps_seekbar.setText(target_steps);
			// picker entries step by 1000 starting at TargetStepMin
			pv_target_steps.setData(list,((int)Float.parseFloat(target_steps) - Constants.TargetStepMin)/1000);
		}
		// Selecting an entry only updates the text view, and the OK button uploads whatever text
		// that view holds.
		pv_target_steps.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				tv_target_steps_seekbar.setText(text);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bton_target_step_ok:
				upLoadTargetSteps(uid, tv_target_steps_seekbar.getText().toString());
				break;
			case R.id.public_head_back:
				// Back closes the screen without setting a result.
				myActivityManager.popOneActivity(TargetStepActivity.this);
				break;
			default:
				break;
		}
	}

	private void upLoadTargetSteps(String uid, final String target) {
		// The raw text is stored first and is replaced below by the clamped value.
		mUserSetTools.set_user_exercise_target(target);
		sendBleData();
		final String targetSteps;
		// An empty input gives the default, out-of-range input is clamped, and in-range input is
		// rounded down, so "25500" becomes "25000" if that is within the maximum.
		if(TextUtils.isEmpty(target)){
			targetSteps = String.valueOf(Constants.TargetStepDefult);
		} else if(Integer.parseInt(target) < Constants.TargetStepMin){
			targetSteps = String.valueOf(Constants.TargetStepMin);
		} else if(Integer.parseInt(target) > Constants.TargetStepMax){
			targetSteps = String.valueOf(Constants.TargetStepMax);
		} else {
			targetSteps = (Integer.parseInt(target) / 1000) * 1000 + "";
		}
		mUserSetTools.set_user_exercise_target(targetSteps);
		System.out.println("同步数据 步数 = " + target);
		// The keys are unquoted, which org.json's parser accepts, and uid and target are
		// concatenated straight into the string.
		String str = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid
				+ "\",c_ydmb:\"" + targetSteps + "\"}}";

		try {
			targetStepObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(
				mContext,
				BengXinUtils.BASE_URL,
				tag,
				targetStepObject,
				new VolleyInterface(mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						// optString returns "" when the field is missing, so only an explicit "1"
						// counts as success.
						if ("1".equals(result.optString("result")))
						{
							Toast.makeText(mContext, R.string.change_ok, Toast.LENGTH_SHORT).show();
							// This saves the target text as the user entered it, not the clamped
							// value, while the result extra carries the displayed text.
							SharedPreferencesUitls.saveStringData(mContext,
									"c_ydmb", target);
							Intent intent = new Intent();
							intent.putExtra("stepTarget", tv_target_steps_seekbar.getText().toString());
							setResult(RESULT_OK, intent);
							myActivityManager
									.popOneActivity(TargetStepActivity.this);
						} else {

							Toast.makeText(mContext, R.string.change_defeat,Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(mContext, R.string.change_defeat,Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by tag stops Volley from delivering responses that arrive after the screen
		// has stopped.
		if (BaseApplication.getHttpQueue() != null) {
			BaseApplication.getHttpQueue().cancelAll(tag);
		}
	}

	/**
	 * The broadcast carries only an action and no extras.
	 */
	void sendBleData() {
		Intent intent = new Intent();
		intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_TARGET_STEP");
		sendBroadcast(intent);
	}
}
