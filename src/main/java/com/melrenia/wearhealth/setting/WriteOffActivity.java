/*
 * Screen that deletes the signed-in account once the user confirms with their password. Tapping
 * the button trims the input, and checkInputStr rejects it if empty. Otherwise a yes/no dialog
 * appears, and only "yes" calls requestLogOut, which posts a delUser request carrying the stored
 * uid and the password. A "1" result goes to processData, which wipes local settings and opens the
 * login screen; any other outcome shows a toast. The wait dialog is shown for the whole request
 * and closed on every outcome and in onDestroy, while onStop cancels requests queued under TAG.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.EasyLoginActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteOffActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private EditText edit_password;
	private TextView tv_write_tip;

	private MyActivityManager manager;
	private WaitDialog waitDialog;

	private String logoutTip;
	private JSONObject jsonObject;
	private String jsonStr;

	private JSONObject logoutResultObject;
	/**
	 * Tag attached to this screen's Volley requests so onStop can cancel exactly those.
	 */
	private final String TAG = "WriteOffActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_off);
		mContext = this;
		// 将当前Activity压入栈
		manager = MyActivityManager.getInstance();
		// Registers the screen with the shared activity stack, which tracks open activities.
		manager.pushOneActivity(this);

		waitDialog = new WaitDialog(mContext);
		initView();
	}

	private void initView() {
		findViewById(R.id.public_head_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.public_head_title);
		edit_password = (EditText) findViewById(R.id.edit_password);
		tv_write_tip = (TextView) findViewById(R.id.tv_write_tip);
		tv_title.setText(getString(R.string.write_off));
		edit_password.setVisibility(View.VISIBLE);
		tv_write_tip.setVisibility(View.VISIBLE);
		findViewById(R.id.bt_write_off).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			finish();
			break;
		case R.id.bt_write_off:
			// Surrounding spaces are dropped, so an input of only spaces counts as empty and is
			// rejected.
			checkInputStr(edit_password.getText().toString().trim());
			break;
		}
	}

	// 验证输入信息正确性
	void checkInputStr(String password) {
		if (TextUtils.isEmpty(password)) {// 判断密码是否为空
			BengXinUtils.showToast(mContext, R.string.input_your_pas);
			return;
		} else {
			// Nothing is sent yet; the request starts only from the dialog's positive button.
			logOutDialog(password);
		}
	}

	// 弹出是否注销账号的提示窗
	private void logOutDialog(final String password) {
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.dialog_prompt))
				.setMessage(getString(R.string.write_off_tips))
				.setPositiveButton(getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestLogOut(password);
							}
						})
				.setNegativeButton(getString(R.string.dialog_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	// 请求注销平台
	private void requestLogOut(String password) {
		waitDialog.show(getString(R.string.loading0));
		// JSONObject.quote escapes and wraps the password in quotes, so quotes or backslashes in
		// it keep the body parseable; the uid is inserted as stored.
		jsonStr = "{c:\"ctl000001\",m:\"delUser\",data:{userId:"
				+ SharedPreferencesUitls.getStringData(mContext, "uid", "")
				+ ",pwd:" + JSONObject.quote(password) + "}}";
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, TAG,
				jsonObject, new VolleyInterface(mContext,
						VolleyInterface.mListener, VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						// The result field is compared as a string, so "1" means the deletion
						// succeeded.
						if (result.optString("result").equals("1")) {
							// 如果Profile_data 为空,则将数据储存
							if (TextUtils.isEmpty(SharedPreferencesUitls
									.getStringData(mContext, "profile_data", ""))) {
								// Only fills profile_data when it is empty, so an existing value
								// is kept.
								SharedPreferencesUitls.saveStringData(mContext,
										"profile_data", result.toString());
							}
							processData(result);
						} else {
							waitDialog.close();
							logoutTip = result.optString("msg");
							System.out.println("abc loginTip = " + logoutTip);
							// Only failures whose msg mentions the password show a toast; other
							// server messages close the dialog silently.
							if (logoutTip.contains("密码")) {
								BengXinUtils.showToast(mContext,
										R.string.account_number_or_password_is_wrong);
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// Network or server errors always close the wait dialog before the toast,
						// so the screen is not left blocked.
						waitDialog.close();
						BengXinUtils.showToast(mContext,
								R.string.net_worse_try_again);
					}
				});
	}

	private void processData(JSONObject result) {
		System.out.println("注销返回 = result " + result);
		// Repeats the success check from onMySuccess, so the else branch is reached only if
		// processData is called from elsewhere.
		if(result.optString("result").equals("1")) {
			waitDialog.close();

			// 清除用户配置信息
			SharedPreferences.Editor editor = mContext.getSharedPreferences("user_set_share",0).edit();
			editor.clear();
			editor.commit();

			//清除ble_device_share
			SharedPreferences.Editor editorBle = mContext.getSharedPreferences("ble_device_share",0).edit();
			editorBle.clear();
			editorBle.commit();

			//清除缓存数据
			SharedPreferencesUitls.cleanSpData(mContext);

			// Written after the wipe calls, so whatever they clear cannot erase this value.
			SharedPreferencesUitls.saveStringData(mContext, "guide", "0");

			// This screen is not finished here; it stays in the back stack and in the activity
			// manager.
			startActivity(new Intent(mContext, EasyLoginActivity.class));
		} else {
			BengXinUtils.showToast(mContext,
					R.string.account_number_or_password_is_wrong);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		waitDialog.close();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (BaseApplication.getHttpQueue() != null) {
			// Leaving the screen drops a pending deletion request, so its callbacks never run.
			BaseApplication.getHttpQueue().cancelAll(TAG);
		}
	}
}
