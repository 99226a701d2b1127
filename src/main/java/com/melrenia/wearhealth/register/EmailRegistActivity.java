/*
 * Email sign-up screen: it checks the typed address and password, asks the server whether the
 * address is already taken, and for a free address posts the registration, stores the returned uid
 * and password on the device and opens profile setup. The register button runs showProtocolDialog,
 * checkInputAll2, JudgeNumer2 and then RegistInfo. A second path, checkInputAll then CheckCode,
 * verifies an emailed code first, and the code button runs JudgeNumer, sendPhoneCode and a
 * countdown thread. Checked input is kept in fields that the later asynchronous callbacks read,
 * and every request path ends by closing the shared wait dialog.
 */
package com.melrenia.wearhealth.register;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.db.UserSettingDao;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.setting.PrivacyProtocolActivity;
import com.melrenia.wearhealth.setting.ProfileInitActivity;
import com.melrenia.wearhealth.setting.UserProtocolActivity;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 * */
public class EmailRegistActivity extends Activity implements View.OnClickListener {
	private ImageView iv_regist_back;
	/**
	 * Volley tag passed with every request in this class, so onStop can cancel them all as a
	 * group.
	 */
	protected static final String tag = "RegistActivity";
	/**
	 * Fixed values: userName is sent as both c_name and c_nick, and nickName is written to prefs
	 * and to the settings table after a successful registration.
	 */
	String nickName = "nickname";
	String userName = "username";
	EditText regist_et_password1;
	EditText regist_et_password2;
	EditText et_phone_number;
	EditText activity_regist_msgcode;
	String APPMARKET;
	String SYSTEM;
	String DEVICE_ID;
	String PHONE_TYPE;
	/**
	 * Brand only, while PHONE_TYPE holds the brand and model joined by two spaces.
	 */
	String tele_type;
	String appVersion;
	/**
	 * Set by the input checks and read later by the request builders inside the network callbacks,
	 * so they must be assigned before the first request goes out.
	 */
	String emailAddress;
	String msgCode;
	String savepassword1;
	Context mContext;
	TextView btn_regist_get_code;
	private UserSettingDao userSettingDao;
	/** countdown seconds before the code can be requested again */
	int smsTime = 120;
	private CheckBox cb_regist_checkbox_new, cb_regist_checkbox_again;
	private View register_view;
	private RelativeLayout register_rela;
	/**
	 * Request bodies kept as fields; if parsing throws, the stack trace is printed and the earlier
	 * object, or null on the first call, is what gets posted.
	 */
	private JSONObject registObject, numberObject, sendCodeObject, checkCodeObject;
	private WaitDialog waitDialog;
	private MyActivityManager manager;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch the button while the countdown thread only posts codes. Code 1 shows the remaining
	 * seconds. Code 2 restores the send label, re-enables the button and resets smsTime to 120 for
	 * the next countdown.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				btn_regist_get_code.setText(getString(R.string.resend)+"("+smsTime+")");
			} else if (msg.what == 2) {
				btn_regist_get_code.setText(R.string.send_code);
				btn_regist_get_code.setClickable(true);
				smsTime = 120;
			}
		}
	};
	private TextView text_getister_change;
	private LinearLayout lin_getister_change;
	private CheckBox cx_agree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Assigned first because the dialog, getPhoneInfo and the DAO all take this context.
		mContext = this;
		waitDialog = new WaitDialog(mContext);
		manager = MyActivityManager.getInstance();
		// Registered with MyActivityManager so that the back button's popOneActivity and the
		// finishAllActivity call after registration both reach this screen.
		manager.pushOneActivity(this);
		userSettingDao = new UserSettingDao(mContext);
		getPhoneInfo();
		initView();
	}
	/**
	 * get phoneInfo form system
	 * */
	private void getPhoneInfo() {
		DEVICE_ID = "";
		 PHONE_TYPE = Build.BRAND + "  " + Build.MODEL;
        tele_type = Build.BRAND;
		SYSTEM = Build.VERSION.RELEASE;
		appVersion = BengXinUtils.getVersion(mContext);
		APPMARKET = BengXinUtils.getMetaValue(mContext, "UMENG_CHANNEL");
		// Any value JavaUtil.isNull flags becomes an empty string, so the concatenated request
		// bodies get empty text in its place.
		if (JavaUtil.isNull(DEVICE_ID))
			DEVICE_ID = "";
		if (JavaUtil.isNull(PHONE_TYPE))
			PHONE_TYPE = "";
		if (JavaUtil.isNull(SYSTEM))
			SYSTEM = "";
		if (JavaUtil.isNull(appVersion))
			appVersion = "";
		if (JavaUtil.isNull(APPMARKET))
			APPMARKET = "";
		if (JavaUtil.isNull(tele_type))
			tele_type = "";
	}
private void initView() {
	iv_regist_back = (ImageView) findViewById(R.id.iv_regist_back);
	regist_et_password1 = (EditText) findViewById(R.id.regist_et_password1);
	regist_et_password2 = (EditText) findViewById(R.id.regist_et_password2);
	et_phone_number = (EditText) findViewById(R.id.et_phone_number);

	btn_regist_get_code = (TextView) findViewById(R.id.btn_regist_get_code);
	activity_regist_msgcode = (EditText) findViewById(R.id.activity_regist_msgcode);
	cb_regist_checkbox_new = (CheckBox) findViewById(R.id.cb_regist_checkbox_new);
	cb_regist_checkbox_again = (CheckBox) findViewById(R.id.cb_regist_checkbox_again);
	register_view = (View) findViewById(R.id.register_view);
	register_rela = (RelativeLayout) findViewById(R.id.register_rela);
	// These two views and the code button start hidden, so the visible form collects only the
	// email and the two password fields.
	register_view.setVisibility(View.GONE);
	register_rela.setVisibility(View.GONE);

	btn_regist_get_code.setVisibility(View.GONE);
	findViewById(R.id.btn_regist_ok).setOnClickListener(this);

	iv_regist_back.setOnClickListener(this);
	btn_regist_get_code.setOnClickListener(this);
	cx_agree = (CheckBox) findViewById(R.id.cx_agree);
	// Switches the first password field between plain and masked input; the listener below does
	// the same for the confirmation field.
	cb_regist_checkbox_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// 显示密码
				regist_et_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				// 隐藏密码
				regist_et_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	});
	cb_regist_checkbox_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// 显示密码
				regist_et_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				// 隐藏密码
				regist_et_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	});
	et_phone_number.setHint(getString(R.string.input_your_email));
	text_getister_change = (TextView) findViewById(R.id.text_getister_change);
	text_getister_change.setText(getString(R.string.register_change_phone));
	lin_getister_change = (LinearLayout) findViewById(R.id.lin_getister_change);
	lin_getister_change.setOnClickListener(this);
	// The link to the phone sign-up screen is shown only when BengXinUtils.isZh returns true.
	if (BengXinUtils.isZh(mContext)) {
		lin_getister_change.setVisibility(View.VISIBLE);
	} else {
		lin_getister_change.setVisibility(View.GONE);
	}
	
	findViewById(R.id.tv_user).setOnClickListener(this);
	findViewById(R.id.tv_privacy).setOnClickListener(this);
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_regist_back:
			manager.popOneActivity(this);
			break;
		case R.id.btn_regist_ok:
			showProtocolDialog();
			break;
		case R.id.btn_regist_get_code:
			checkInputUserName(et_phone_number.getText().toString().trim());
			break;
		// Replaces this screen with the phone sign-up one; finish() keeps back navigation from
		// returning here.
		case R.id.lin_getister_change:
			Intent cintent = new Intent(this,RegistActivity.class);
			startActivity(cintent);
			finish();
			break;
		case R.id.tv_user:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		case R.id.tv_privacy:
			startActivity(new Intent(this, PrivacyProtocolActivity.class));
			break;
		default:

			break;
		}
	}

	/**
	 * check email address
	 * 
	 * */
	void checkInputUserName(String emailAddress) {
		// The caller trims the input, so an address made only of spaces counts as empty and gets
		// the input prompt rather than the format error.
		if (emailAddress.equals("")) {
			BengXinUtils.showToast(mContext, R.string.input_your_email);
			return;
		}
		if (!JavaUtil.isEmail(emailAddress)) {
			BengXinUtils.showToast(mContext, R.string.wrong_input_format_email);
			return;
		}
		// Stored only after both checks pass, because JudgeNumer and sendPhoneCode build their
		// bodies from this field.
		this.emailAddress = emailAddress;
		JudgeNumer();
	}
	/**
	 * change send_code button status
	 * */
	private void ButtonChange() {
		// Stays unclickable until the handler gets code 2 at the end of the countdown.
		btn_regist_get_code.setClickable(false);
	new Thread(new Runnable() {
		@Override
		public void run() {
			// Trace from 120: code 1 shows (120), one second of sleep, then 119, down to (1); the
			// count then reaches 0, the loop ends and code 2 resets the button, about 120 seconds
			// in all. An interrupt only prints the trace and the count goes on.
			while (smsTime > 0) {
				handler.sendEmptyMessage(1);
				if (smsTime <= 0) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				smsTime--;
			}
			handler.sendEmptyMessage(2);
		}
	}).start();

	}
	/***
	 * check whether the email is already registered
	 * */
	private void JudgeNumer() {
		waitDialog.show( getString(R.string.loading0));
		// The body is built by string concatenation with unquoted keys, which the org.json parser
		// accepts; the address was already format-checked by the caller.
		String numer= "{c:\"ctl000001\",m:\"gCM\",data:{c_mail:\""+emailAddress+"\"}}";
		try {
			numberObject = new JSONObject(numer);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag,
		 		numberObject, new VolleyInterface(mContext,
		 				VolleyInterface.mListener,
		 				VolleyInterface.mErrorListener) {
		 			@Override
		 			public void onMySuccess(JSONObject result) {
		 				// optString gives an empty string when result is missing, and any value
		 				// other than "1" is taken as a free address.
		 				String result2 = result.optString("result");
		 				if ("1".equals(result2)) {
		 					BengXinUtils.showToast(mContext, R.string.user_already_exists);
		 					waitDialog.close();
		 				} else {
		 					// The wait dialog stays open here; sendPhoneCode's callbacks close it.
		 					sendPhoneCode();
		 					System.out.println("邮箱 没有注册的过");
		 				}
		 			}

		 			@Override
		 			public void onMyError(VolleyError error) {
		 				waitDialog.close();
		 				BengXinUtils.showToast(mContext,
		 						R.string.net_worse_try_again);
		 			}
		 		});
	}
	/**
	 * Same availability check as JudgeNumer, but a free address goes straight to RegistInfo, with
	 * the dialog kept open through registration.
	 */
	private void JudgeNumer2() {
		waitDialog.show( getString(R.string.loading0));
		String numer= "{c:\"ctl000001\",m:\"gCM\",data:{c_mail:\""+emailAddress+"\"}}";
		try {
			numberObject = new JSONObject(numer);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag,
		 		numberObject, new VolleyInterface(mContext,
		 				VolleyInterface.mListener,
		 				VolleyInterface.mErrorListener) {
		 			@Override
		 			public void onMySuccess(JSONObject result) {
		 				String result2 = result.optString("result");
		 				if ("1".equals(result2)) {
		 					BengXinUtils.showToast(mContext, R.string.user_already_exists);
		 					waitDialog.close();
		 				} else {
		 					RegistInfo();
		 					System.out.println("邮箱 没有注册的过");
		 				}
		 			}

		 			@Override
		 			public void onMyError(VolleyError error) {
		 				waitDialog.close();
		 				BengXinUtils.showToast(mContext,
		 						R.string.net_worse_try_again);
		 			}
		 		});
	}
	/***
	 * send email code
	 * */
	private void sendPhoneCode() {
		// The countdown starts before the request is sent, so the button stays locked for the full
		// 120 seconds whether or not sending succeeds.
		ButtonChange();
		// regist msgcode
		String sendCode= "{c:\"ctl000001\",m:\"sendEmailCode\",data:{c_mail:\""+emailAddress+"\"}}";
		try {
			sendCodeObject = new JSONObject(sendCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag,
				 sendCodeObject, new VolleyInterface(mContext,
		 				VolleyInterface.mListener,
		 				VolleyInterface.mErrorListener) {
		 			@Override
		 			public void onMySuccess(JSONObject result) {
		 				String result2 = result.optString("result");
		 				// "1" means the code was sent; any other value, including a missing field,
		 				// shows the failure toast.
		 				if ("1".equals(result2)) {
		 					waitDialog.close();
		 				} else {
		 					BengXinUtils.showToast(mContext, R.string.code_get_wrong);
		 					waitDialog.close();
		 				}
		 			}

		 			@Override
		 			public void onMyError(VolleyError error) {
		 				BengXinUtils.showToast(mContext,
		 						R.string.net_worse_try_again);
		 				waitDialog.close();
		 			}
		 		});
	}

	/**
	 * 验证所有信息
	 * 
	 * @param email
	 * @param verificationCode
	 * @param password1
	 * @param password2
	 */
	void checkInputAll(String email, String verificationCode, String password1,
			String password2) {
		// Checks run in order and stop at the first failure: email present, email format, code
		// present, password present, password length, then match. The code is checked here only
		// for being non-empty; CheckCode asks the server whether it is correct.
		if (TextUtils.isEmpty(email)) {
			BengXinUtils.showToast(mContext, R.string.input_your_email);
			return;
		}
		if (!JavaUtil.isEmail(email)) {
			BengXinUtils.showToast(mContext, R.string.wrong_input_format_email);
			return;
		}
		this.emailAddress = email;
		if (TextUtils.isEmpty(verificationCode)) {
			BengXinUtils.showToast(mContext,R.string.input_your_pas);
			return;
		}
		this.msgCode = verificationCode;
		if (TextUtils.isEmpty(password1)) {
			BengXinUtils.showToast(mContext, R.string.input_your_pas);
			return;
		}
		// Inclusive range: a 5-character password is rejected, 6 and 20 pass, and 21 is rejected.
		if (password1.length() >= 6 && password1.length() <= 20) {
		} else {
			BengXinUtils.showToast(mContext, R.string.password_size_wrong);
			return;
		}
		// Compared after the caller's trim, so " abc123" and "abc123" count as the same password.
		if (!password1.equals(password2)) {
			BengXinUtils.showToast(mContext, R.string.password_not_same);
			return;
		}
		this.savepassword1 = password1;
		// The dialog stays open through CheckCode and RegistInfo, whose callbacks close it.
		waitDialog.show(getString(R.string.loading0));
		CheckCode();
	}
	/**
	 * The same checks as checkInputAll without the code step, followed by the server availability
	 * check in JudgeNumer2.
	 */
	void checkInputAll2(String email,  String password1,
			String password2) {
		if (TextUtils.isEmpty(email)) {
			BengXinUtils.showToast(mContext, R.string.input_your_email);
			return;
		}
		if (!JavaUtil.isEmail(email)) {
			BengXinUtils.showToast(mContext, R.string.wrong_input_format_email);
			return;
		}
		this.emailAddress = email;
		
		if (TextUtils.isEmpty(password1)) {
			BengXinUtils.showToast(mContext, R.string.input_your_pas);
			return;
		}
		if (password1.length() >= 6 && password1.length() <= 20) {
		} else {
			BengXinUtils.showToast(mContext, R.string.password_size_wrong);
			return;
		}
		if (!password1.equals(password2)) {
			BengXinUtils.showToast(mContext, R.string.password_not_same);
			return;
		}
		this.savepassword1 = password1;
		waitDialog.show(getString(R.string.loading0));
		JudgeNumer2();
	}
	/**
	 * 注册
	 */
	private void RegistInfo() {
		SharedPreferencesUitls.getStringData(mContext, "sex", "");
		SharedPreferencesUitls.getStringData(mContext, "height", "");
		SharedPreferencesUitls.getStringData(mContext, "weight", "");
		SharedPreferencesUitls.getStringData(mContext, "birthday", "");
		String phone = SharedPreferencesUitls.getStringData(mContext, "mobile", "");
		SharedPreferencesUitls.getStringData(mContext, "calory_target", "");
		// With weight1 and datetime1 empty, weight, datetime and year stay empty strings, so prefs
		// and the request get empty values for sex, weight and birthday.
		String sex = "";
		String weight1 = "";
		String datetime1 = "";
		String weight = "";
		if (!TextUtils.isEmpty(weight1)) {
			if (weight1.toLowerCase().contains("kg")) {
				String[] nodes = weight1.split("kg");
				weight = nodes[0];
			} else {
				float lb = Float.parseFloat(weight1);
				int i = (int) lb;
				weight = i + "";
			}
		}
		String datetime = "";
		String year = "";
		if (!TextUtils.isEmpty(datetime1)) {
			year = datetime1.split("\\.")[0];
			datetime = datetime1.split("\\.")[0] + "-"
					+ datetime1.split("\\.")[1] + "-"
					+ datetime1.split("\\.")[2]; 
		}
		// Prefs are overwritten before the request is sent, so these values change even when
		// registration later fails. Height is fixed at "10" and the calorie target at "10000".
		SharedPreferencesUitls.saveStringData(mContext, "birthday", datetime);
		SharedPreferencesUitls.saveStringData(mContext, "height", "10");
		SharedPreferencesUitls.saveStringData(mContext, "weight", weight);
		SharedPreferencesUitls.saveStringData(mContext, "sex", sex);
		SharedPreferencesUitls.saveStringData(mContext, "mobile", phone);
		SharedPreferencesUitls.saveStringData(mContext, "username", userName);
		SharedPreferencesUitls.saveStringData(mContext, "nickname", nickName);
		SharedPreferencesUitls.saveStringData(mContext, "calory_target", "10000");
		SharedPreferencesUitls.saveStringData(mContext, "year", year);
		// JSONObject.quote adds the quotes and escapes the password, so a password holding a quote
		// or backslash still parses. The other values go in raw between quotes, and DEVICE_ID
		// fills both c_eq_id and c_imei.
		StringBuffer contentBuffer = new StringBuffer();
		// regist params
		 contentBuffer.append("{c:\"ctl000001\",m:\"rU\",data:{"
		 + "c_name:\"" + userName
		 +"\",c_nick:\"" + userName
		 +"\",c_password:" + JSONObject.quote(savepassword1)
		 + ",c_height:\"" + "10"
		 + "\",c_sex:\"" + sex
		 +"\",c_weight:\"" + weight
		 + "\",c_birthday:\"" + datetime
		 + "\",c_offer:\"" + "Android"
		 + "\",c_mail:\"" + emailAddress
		 +"\",c_eq_id:\"" + DEVICE_ID
		 +  "\",c_ydmb:\"" + "10000"
		 +  "\",c_eq_type:\"" + PHONE_TYPE
		 + "\",c_eq_os:\"" + SYSTEM
		 + "\",c_imei:\"" + DEVICE_ID
		 + "\",c_app_version:\"" + appVersion
		 + "\",c_phone_type:\"" + tele_type
		 + "\",c_market_sources:\"" + APPMARKET
		 +"\"}}");
		try {
			registObject = new JSONObject(contentBuffer.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag,
				registObject, new VolleyInterface(mContext,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						// Closed first so that every branch below runs with the dialog already
						// gone.
						waitDialog.close();
						String result2 = result.optString("result");
						if ("1".equals(result2)) {
							String uid =null;
							// getString throws when c_uid is missing; the exception is caught and
							// uid stays null, which is then saved.
							try {
								uid = result.getString("c_uid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SharedPreferencesUitls.saveStringData(mContext,"uid", uid);
							
							// The first element returned for "uid" is taken as the row id whose
							// nickname column gets updated.
							String id = (String) userSettingDao.query("uid").get(0);
							ContentValues cv=new ContentValues();
							cv.put("nickname", nickName);
							userSettingDao.update(id, cv);
							// The password is stored only after the server confirms with result
							// "1".
							SharedPreferencesUitls.savePassword(mContext, savepassword1);
							Toast.makeText(mContext, R.string.regist_ok, Toast.LENGTH_SHORT).show();
							// Profile setup starts with intent_type "1" and an empty intent_name.
							Intent intent = new Intent(mContext, ProfileInitActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("intent_type", "1");
							bundle.putString("intent_name", "");
							intent.putExtras(bundle);
							startActivity(intent);
							// Called after startActivity, so the profile screen is already
							// launched before the tracked stack, this screen included, is
							// finished.
							manager.finishAllActivity();
						} else {
							// Any result other than "1" lands here; the dialog was already closed
							// above.
							Toast.makeText(mContext, R.string.regist_defeat, Toast.LENGTH_SHORT).show(); 
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						waitDialog.close();
						Toast.makeText(mContext, R.string.net_worse_try_again,Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts the stored email and code; a "1" result moves on to RegistInfo with the wait dialog
	 * still open, and anything else closes it with a wrong-code toast.
	 */
	private void CheckCode() {
		String checkcode= "{c:\"ctl000002\",m:\"checkMailCode\",data:{c_mail:\""+emailAddress+"\",c_tmp_cde:\""+msgCode+"\"}}";
		try {
			checkCodeObject = new JSONObject(checkcode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag,
				 checkCodeObject, new VolleyInterface(mContext,
		 				VolleyInterface.mListener,
		 				VolleyInterface.mErrorListener) {
		 			@Override
		 			public void onMySuccess(JSONObject result) {
		 				String result2 = result.optString("result");
		 				if ("1".equals(result2)) {
		 					RegistInfo();
		 				} else {
		 					waitDialog.close();
		 					BengXinUtils.showToast(mContext,R.string.code_wrong_try_again);
		 				}
		 			}

		 			@Override
		 			public void onMyError(VolleyError error) {
		 				waitDialog.close();
		 				BengXinUtils.showToast(mContext,R.string.net_worse_try_again);
		 			}
		 		});
	}
	  @Override
	    protected void onStop() {
	        super.onStop();
	        if (BaseApplication.getHttpQueue() != null) {
	            // Cancels the shared queue's requests tagged with tag, the value passed to every
	            // RequestPost call in this class.
	            BaseApplication.getHttpQueue().cancelAll(tag);
	        }
	        // Closed here as well, so the dialog never outlives the visible screen when a callback
	        // is cancelled.
	        waitDialog.close();
	    }
	  
	  /**
	   * No dialog is shown; the agreement checkbox gates registration, and the inputs are trimmed
	   * before checkInputAll2 checks them.
	   */
	  void showProtocolDialog () {
		 
		  if (cx_agree.isChecked()) {
			  checkInputAll2(et_phone_number.getText().toString().trim(),
						regist_et_password1.getText().toString().trim(),
						regist_et_password2.getText().toString().trim());
		  } else {
			  BengXinUtils.showToast(this, R.string.agree_agreement_tip);
		  }  
	  }
}
