/*
 * Lets a user reset a forgotten password by email through a chain of POST requests to
 * BengXinUtils.BASE_URL. Pressing the code button validates the email and asks the server whether
 * it is registered, saving the returned uid in shared preferences. It then requests an emailed
 * code and starts a 120-second countdown on a background thread, which updates the button through
 * a Handler. Pressing OK validates all fields and checks the code with the server, then sends the
 * saved uid with the new password; success opens LoginActivity and closes this screen. Every
 * request is tagged with the class name so that onStop can cancel them together.
 */
package com.melrenia.wearhealth.forget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.LoginActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailForgetPswActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "EmailForgetPswActivity";
	
	private ImageView iv_forget_back;
	private EditText forget_password1, forget_password2;
	// 邮箱
	private EditText et_modefine_number;
	// 验证码
	private EditText activity_modefine_msgcode;
	
	private TextView btn_modefine_get_code;
	
	private CheckBox cb_forget_checkbox_new, cb_forget_checkbox_again;
	
	
	private MyActivityManager manager;
	
	/**
	 * Request bodies for the registration check, the code request, the code check and the password
	 * update; each is assigned just before its request is sent.
	 */
	private JSONObject jsonObject;
	private JSONObject codeObject;
	private JSONObject checkObject;
	private JSONObject registObject;
	
	/**
	 * emailAddress is overwritten by both checkPhoneNumber and checkAll, while msgCode and
	 * password are set only by checkAll, after their checks pass.
	 */
	private String emailAddress;
	private String msgCode;
	private String password;
	
	Context mContext;
	private WaitDialog waitDialog;
	
	/**
	 * Seconds left on the resend countdown; the worker thread decrements it and the Handler resets
	 * it to 120 when the countdown ends.
	 */
	int smsTime = 120;
	private Thread smsThread;
	/**
	 * Countdown loop run on smsThread. Each pass posts message 1 to refresh the button, sleeps one
	 * second and decrements smsTime, so from 120 it posts 120 updates (showing 120 down to 1)
	 * before posting message 2. An interrupt makes it return early without posting message 2.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			while(smsTime > 0){
				handler.sendEmptyMessage(1);
				if(smsTime <= 0){
					break;
				}
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
					return;
				}
				smsTime--;
			}
			handler.sendEmptyMessage(2);
		}
	};
	
	/**
	 * Bound to the looper of the thread that builds the activity, so button changes happen on the
	 * UI thread. What 1 shows the remaining seconds; what 2 restores the send label, re-enables
	 * the button and resets smsTime for the next request.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1){
				btn_modefine_get_code.setText(getString(R.string.resend)+ "(" +smsTime+ ")");
			}else if(msg.what == 2){
				btn_modefine_get_code.setText(R.string.send_code);
				btn_modefine_get_code.setClickable(true);
				smsTime = 120;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		mContext = this;
		waitDialog = new WaitDialog(mContext);
		// Registers this screen with MyActivityManager so that popOneActivity can close it later.
		manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		// Must run before the listeners below are attached, because it assigns the checkbox
		// fields.
		initView();
		// Each checkbox switches its own password field between visible and masked text.
		cb_forget_checkbox_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//show
					forget_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					//hide
					forget_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		cb_forget_checkbox_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//show
					forget_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					//hide
					forget_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	private void initView(){
		iv_forget_back = (ImageView) findViewById(R.id.iv_forget_back);
		forget_password1 = (EditText) findViewById(R.id.forget_password1);
		forget_password2 = (EditText) findViewById(R.id.forget_password2);
		
		et_modefine_number = (EditText) findViewById(R.id.et_modefine_number);
		activity_modefine_msgcode = (EditText) findViewById(R.id.activity_modefine_msgcode);
		btn_modefine_get_code = (TextView) findViewById(R.id.btn_modefine_get_code);
		// The back, send-code and OK views all route their clicks to onClick.
		findViewById(R.id.btn_modefine_ok).setOnClickListener(this);
		
		cb_forget_checkbox_new = (CheckBox) findViewById(R.id.cb_forget_checkbox_new);
		cb_forget_checkbox_again = (CheckBox) findViewById(R.id.cb_forget_checkbox_again);
		
		iv_forget_back.setOnClickListener(this);
		btn_modefine_get_code.setOnClickListener(this);
		et_modefine_number.setHint(getString(R.string.input_your_email));
	}

	@Override
	public void onClick(View v) {
		// Inputs are trimmed before validation, so surrounding spaces in the email, code or
		// passwords are ignored.
		switch (v.getId()) {
			case R.id.iv_forget_back:
				manager.popOneActivity(this);
				break;
			case R.id.btn_modefine_get_code:
				//邮箱判断并获取验证码
				checkPhoneNumber(et_modefine_number.getText().toString().trim());	
				break;
			case R.id.btn_modefine_ok:
				//确认修改密码
				checkAll(et_modefine_number.getText().toString().trim(), activity_modefine_msgcode.getText().toString().trim(), forget_password1.getText().toString().trim(), forget_password2.getText().toString().trim());			
				break;
		}
	}
	
	/**
	 * 验证全部输入信息，并进行验证码判断和修改密码
	 */
	void checkAll(String number, String code, String pswNew, String psgAgain) {
		if (TextUtils.isEmpty(number)) {
			BengXinUtils.showToast(mContext, R.string.input_your_email);
			return;
		}
		
		if (!JavaUtil.isEmail(number)) {
			BengXinUtils.showToast(mContext, R.string.wrong_input_format_email);
			return;
		}
		
		// Stored before the remaining checks, so emailAddress changes even when a later check
		// stops the submission.
		emailAddress = number;
		
		if (TextUtils.isEmpty(code)) {
			BengXinUtils.showToast(mContext, R.string.input_code);
			return;
		}
		
		msgCode = code;
		
		if (TextUtils.isEmpty(pswNew)) {
			BengXinUtils.showToast(mContext, R.string.input_your_pas);
			return;
		}
		
		// The length is checked on trimmed text and the range is 6 to 20 inclusive: "12345" is
		// rejected and "123456" passes.
		if (pswNew.length() < 6 || pswNew.length() > 20) {
			BengXinUtils.showToast(mContext, R.string.password_size_wrong);
			return;
		}
		
		// Only the first password is length-checked; the equality test makes the repeat match it
		// exactly.
		if (!pswNew.equals(psgAgain)) {
			BengXinUtils.showToast(mContext, R.string.password_not_same);
			return;
		}
		
		password = pswNew;
		
		// Starts the server chain: IsCodeOK, then RegistInfo if the code is accepted.
		IsCodeOK();
	}
	
	/**
	 * 验证邮箱并获取验证码
	 */
	void checkPhoneNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			BengXinUtils.showToast(mContext, R.string.input_your_email);
			return;
		}
		
		if (!JavaUtil.isEmail(number)) {
			BengXinUtils.showToast(mContext, R.string.wrong_input_format_email);
			return;
		}
		
		emailAddress = number;
		// IsNumberRegist and GetCode both build their requests from emailAddress, so it must be
		// set first.
		IsNumberRegist();
	}
	
	/**
	 * Asks the server to email a code. It does not show the wait dialog, because IsNumberRegist
	 * left it open; it closes the dialog on each outcome. Only a result of "1" starts the
	 * countdown.
	 */
	private void GetCode() {
		String mes = "{c:\"ctl000001\"," 
		  + "m:\"sendEmailCode\"," 
		  + "data:{"
		  + "c_mail:\"" + emailAddress + "\""
		  + "}}";
		try {
			codeObject = new JSONObject(mes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The tag lets onStop cancel this request along with the others from this screen.
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "EmailForgetPswActivity",
				codeObject, new VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						boolean isSend = result.optString("result").equals("1");
						if (isSend) {
							waitDialog.close();
							ButtonChange();
						} else {
							BengXinUtils.showToast(mContext, R.string.code_get_wrong);
							waitDialog.close();
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
						waitDialog.close();
					}
				});
	}

	/** 控制获取验证码按钮 */
	private void ButtonChange() {
		// The button stays unclickable for the whole countdown and becomes clickable again only
		// when the Handler receives message 2.
		btn_modefine_get_code.setClickable(false);
		smsThread = new Thread(runnable);
		smsThread.start();
	}
	
	/**
	 * 检查邮箱是否已经注册
	 */
	public void IsNumberRegist(){
		// The wait dialog shown here covers both the lookup and the code request that follows.
		String mes = "{c:\"ctl000001\",m:\"gCM\",data:{c_mail:\""+ emailAddress +"\"}}";
		
		waitDialog.show(getString(R.string.loading0));

		try {
			jsonObject = new JSONObject(mes);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				"EmailForgetPswActivity", jsonObject, new VolleyInterface(
						mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						boolean isRegisted = result.optString("result").equals("1");
						if (isRegisted) {
							// 保存uid，修改密码时使用
							SharedPreferencesUitls.saveStringData(mContext, "uid", result.optString("c_uid"));
							// The dialog is left open here; GetCode closes it when its own request
							// finishes.
							GetCode();
						} else {
							BengXinUtils.showToast(mContext, R.string.the_account_is_not_registered);
							waitDialog.close();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
						waitDialog.close();
					}
				});

	}
	
	public void IsCodeOK() {
		// The dialog stays open through RegistInfo when the code is accepted; the other outcomes
		// close it here.
		waitDialog.show(getString(R.string.loading0));
		
		try {
			// The body is built with JSONObject.put calls, and the result must equal "1" for the
			// code to count as valid.
			JSONObject data = new JSONObject();
			data.put("c_mail", emailAddress);
			data.put("c_tmp_cde", msgCode);
			checkObject = new JSONObject();
			checkObject.put("c", "ctl000002");
			checkObject.put("m", "checkMailCode");
			checkObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				"EmailForgetPswActivity", checkObject, new VolleyInterface(
						mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						boolean isOk = result.optString("result").equals("1");
						if (isOk) {
							// The dialog is not closed on this path; RegistInfo closes it when the
							// password update returns.
							RegistInfo();	
						} else {
							BengXinUtils.showToast(mContext, R.string.code_wrong_try_again);
							waitDialog.close();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
						waitDialog.close();
					}
				});
	}
	
	private void RegistInfo() {
		try {
			JSONObject data = new JSONObject();
			// The uid comes from the value IsNumberRegist saved, so the send-code step must have
			// succeeded earlier; if no uid was saved, the getStringData default is sent.
			data.put("c_uid", SharedPreferencesUitls.getStringData(mContext, "uid", ""));
			data.put("c_password", password);
			registObject = new JSONObject();
			registObject.put("c", "ctl000001");
			registObject.put("m", "uPWD");
			registObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "EmailForgetPswActivity",
				registObject, new VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						boolean isSuccess = result.optString("result").equals("1");
						if (isSuccess) {
							BengXinUtils.showToast(mContext, R.string.change_ok);
							waitDialog.close();
							// Opens the login screen first, then removes this activity through
							// MyActivityManager.
							startActivity(new Intent(mContext, LoginActivity.class));
							manager.popOneActivity(EmailForgetPswActivity.this);
						} else {
							waitDialog.close();
							BengXinUtils.showToast(mContext, R.string.change_defeat);
						}
						
					}
					
					@Override
					public void onMyError(VolleyError error) {
						waitDialog.close();
						BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
					}
				});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (BaseApplication.getHttpQueue() != null)
			BaseApplication.getHttpQueue().cancelAll("EmailForgetPswActivity");
		// A chain interrupted here does not resume; the user must press the button again.
		waitDialog.close();
	}

	@Override
	protected void onDestroy() {
		// Interrupting the thread makes the runnable return from its sleep without posting message
		// 2.
		if (smsThread != null) {
			smsThread.interrupt();
		}
		// Removes queued countdown messages so that none reaches the button after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
