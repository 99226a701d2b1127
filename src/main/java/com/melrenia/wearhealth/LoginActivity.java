/*
 * Runs the sign-in screen: it collects device details, checks the typed account and password,
 * posts a login request and stores the returned profile before leaving for the next screen. A tap
 * on the login view runs showProtocolDialog, then checkInputrStr, then reauesLogin, then
 * onMySuccess, then processData. In a Chinese locale the account may be a mobile number or an
 * email; otherwise it must be an email. checkInputrStr sets the shared fields mobile, mail and
 * c_password, and reauesLogin reads them, so validation must run first. waitDialog is closed on
 * every outcome and in onStop.
 */
package com.melrenia.wearhealth;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.db.UserSettingDao;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.forget.EmailForgetPswActivity;
import com.melrenia.wearhealth.forget.ForgetPswActivity;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.register.EmailRegistActivity;
import com.melrenia.wearhealth.register.RegistActivity;
import com.melrenia.wearhealth.setting.PrivacyProtocolActivity;
import com.melrenia.wearhealth.setting.ProfileInitActivity;
import com.melrenia.wearhealth.setting.UserProtocolActivity;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * The six tele_ and version fields are filled in getPhoneInfo from Build and from BengXinUtils
	 * helpers.
	 */
	String tele_type;
	String tele_brand;
	String tele_net_type;
	String tele_sim_type;
	String tele_ip;
	String appVersion;

	/**
	 * Volley request tag, so onStop can cancel a login request that is still pending.
	 */
	public static final String tag = "LoginActivity";
	/** 手机设备号 */
	String DEVICE_ID;
	/** 手机型号 */
	String PHONE_TYPE;
	/** 系统版本 */
	String SYSTEM;
	/** 应用市场渠道号 */
	String APP_MARKET;

	private EditText activity_login_et_username;
	private EditText activity_login_et_password;
	private Context mContext;
	private UserSetTools mUserSetTools;

	private TextView rl_forget_paswd;

	private TextView tv_login_regist;
	/** 手机号 */
	private String mobile = "";
	/** 邮箱 */
	private String mail = "";
	/** 密码 */
	private String c_password;

	/** 登录请求字符串 */
	private String jsonStr;
	/** 参数 */
	private JSONObject jsonObject;
	/**
	 * A new dialog is created for each login attempt and closed by success, failure, network error
	 * or onStop.
	 */
	private WaitDialog waitDialog;
	private ImageView iv_login_back;

	/*************************** 校准数据 **********************************/
	private String calibration_systolic;
	private String calibration_diastolic;
	private String calibration_heart;


	
	/**返回数据*/
	private JSONObject loginResultObject; 	
	/**
	 * Holds the server msg text of a failed login and picks which error toast is shown.
	 */
	private String loginTip;

	/**
	 * Local user-settings store; processData updates it only when its first uid value is "-1".
	 */
	private UserSettingDao userSettingDao;

	/**
	 * Agreement checkbox that must be ticked before a login request can start.
	 */
	private CheckBox cx_agree;
	/**
	 * Shared activity stack: this screen is pushed in onCreate and popped by the back icon, and
	 * after login every activity in it is finished.
	 */
	private MyActivityManager manager;

	/**
	 * Toggles whether the password field shows its characters.
	 */
	private CheckBox cb_login_checkbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext must be set before getPhoneInfo and initView, since both pass it to
		// BengXinUtils.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		mContext = this;

		userSettingDao = new UserSettingDao(mContext);

		manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		mUserSetTools = new UserSetTools(this);

		initView();
		/** 获取设备信息 */
		getPhoneInfo();

		// These listeners need the views that initView has just looked up, so this order must
		// stay.
		rl_forget_paswd.setOnClickListener(this);
		tv_login_regist.setOnClickListener(this);
		iv_login_back.setOnClickListener(this);
		
		cb_login_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 
				// Both branches keep TYPE_CLASS_TEXT and swap only the password variation, so the
				// typed text stays and only its masking changes.
				if(isChecked){
					//设置为不密文
					activity_login_et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					//设置为密文
					activity_login_et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				 
				}
				
			}
		});

	}

	/** 获取手机信息 */
	private void getPhoneInfo() {
		// The device id is always blank, so both c_eq_id and c_imei go out empty in the request.
		DEVICE_ID = "";
		PHONE_TYPE = android.os.Build.BRAND + "  " + android.os.Build.MODEL;
		SYSTEM = android.os.Build.VERSION.RELEASE;
		appVersion = BengXinUtils.getVersion(mContext);
		tele_type = android.os.Build.BRAND;
		tele_brand = android.os.Build.MODEL;
		tele_net_type = BengXinUtils.GetNetworkType(mContext);
		tele_sim_type = "";
		// Channel value read by getMetaValue under the key UMENG_CHANNEL.
		APP_MARKET = BengXinUtils.getMetaValue(mContext, "UMENG_CHANNEL");
		// Values that JavaUtil.isNull flags are reset to empty strings before reauesLogin puts
		// them into the request text.
		if (JavaUtil.isNull(DEVICE_ID)) {
			DEVICE_ID = "";
		}
		if (JavaUtil.isNull(PHONE_TYPE)) {
			PHONE_TYPE = "";
		}
		if (JavaUtil.isNull(SYSTEM)) {
			SYSTEM = "";
		}
		if (JavaUtil.isNull(appVersion)) {
			appVersion = "";
		}
		if (JavaUtil.isNull(APP_MARKET)) {
			APP_MARKET = "";
		}
	}

	/** 初始化控件 */
	public void initView() {
		/** 登录 */
		findViewById(R.id.tv_login).setOnClickListener(this);
		/** 用户名 */
		activity_login_et_username = (EditText) findViewById(R.id.activity_login_et_username);
		/** 密码 */
		activity_login_et_password = (EditText) findViewById(R.id.activity_login_et_password);
		/** 忘记密码 */
		rl_forget_paswd = (TextView) findViewById(R.id.rl_forget_paswd);
		/** 注册 */
		tv_login_regist = (TextView) findViewById(R.id.tv_login_regist);
		/** 返回 */
		iv_login_back = (ImageView) findViewById(R.id.iv_login_back);
		/** 协议  */
		cx_agree = (CheckBox) findViewById(R.id.cx_agree);
		cb_login_checkbox = (CheckBox) findViewById(R.id.cb_login_checkbox);
		
		// The hint matches what checkInputrStr accepts: email or phone in a Chinese locale, email
		// only otherwise.
		if(BengXinUtils.isZh(mContext)){
			activity_login_et_username.setHint(getString(R.string.input_email_phone));
		}else{
			activity_login_et_username.setHint(getString(R.string.input_your_email));
		}
		findViewById(R.id.tv_user).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
	}



	/** 判断输入字符串格式是否正确 若不为手机号则为邮箱 */
	void checkInputrStr(String inputStr, String inputPaswd) {
		// Both are cleared so that a value from an earlier attempt cannot reach the request; after
		// a pass, exactly one of them is non-empty.
		mobile = "";
		mail = "";
		if(BengXinUtils.isZh(mContext)){
			if (inputStr.equals("")) {
				BengXinUtils.showToast(mContext,R.string.input_your_mobile_phone);
				return;
			} else {
				if (JavaUtil.isMobileNO(inputStr)) {
					mobile = inputStr;
				} else {
					if (JavaUtil.isEmail(inputStr)) {
						mail = inputStr;
					} else {
						BengXinUtils.showToast(mContext,R.string.wrong_input_your_mobile_phone);
						return;
					}
				}
			}
		}else{
			if (inputStr.equals("")) {
				BengXinUtils.showToast(mContext,R.string.input_your_email);
				return;
			} else {
				if (JavaUtil.isEmail(inputStr)) {
					mail = inputStr;
				} else {
					BengXinUtils.showToast(mContext,R.string.wrong_input_format_email);
					return;
				}
			}
		}

		// The password is checked only after the account passes. It was trimmed by the caller, so
		// a password of only spaces counts as empty here.
		if (inputPaswd.equals("")) {
			BengXinUtils.showToast(mContext,R.string.input_your_pas);
			return;
		} else {
			c_password = inputPaswd;
		}
		reauesLogin();

	}

	/** 请求登陆 */
	void reauesLogin() {
		// The dialog is shown before the request is sent and stays up until a callback or onStop
		// closes it.
		waitDialog = new WaitDialog(mContext);
		waitDialog.show(getString(R.string.loading0));
		// The body is built as text with unquoted keys, which org.json parses leniently. Only the
		// password goes through JSONObject.quote, which escapes quotes and backslashes. The other
		// values sit between literal quotes as they are. t carries the current time in
		// milliseconds.
		jsonStr = "{c:\"ctl000001\",m:\"gL\",t:\""
				+ System.currentTimeMillis()
				+ "\""
				+ ",data:{c_mobile:\""
				+ mobile
				+ "\",c_password:"
				+ JSONObject.quote(c_password)
				+ ",c_eq_id:\""
				+ DEVICE_ID
				+ "\",c_eq_type:\""
				+ PHONE_TYPE
				+ "\",c_eq_os:\""
				+ SYSTEM
				+ "\",c_mail:\""
				+ mail
				+ "\",c_imei:\""
				+ DEVICE_ID
				+ "\",c_app_version:\""
				+ appVersion
				+ "\""
				+ ",c_offer:\""
				+ "Android" + "\"" + "}}";
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The post is tagged with tag, which lets onStop cancel it.
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag,
				jsonObject, new VolleyInterface(mContext,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						// A result of "1" means success. profile_data is written only when nothing
						// is stored under that key yet, so the first stored response is kept.
						if(result.optString("result").equals("1")){
							if(TextUtils.isEmpty(SharedPreferencesUitls.getStringData(mContext,"profile_data", ""))){
								SharedPreferencesUitls.saveStringData(mContext,"profile_data", result.toString());
							}
							processData(result);
						}else{
							waitDialog.close();
							loginTip = result.optString("msg");
							System.out.println("abc loginTip = " + loginTip);
							// The failure toast depends on whether the server message contains
							// "用户".
							if (loginTip.contains("用户")) {
								BengXinUtils.showToast(mContext, R.string.the_account_is_not_registered);
							} else {
								BengXinUtils.showToast(mContext, R.string.account_number_or_password_is_wrong);
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// Any Volley error gets the same retry toast, and no data is stored.
						waitDialog.close();
						BengXinUtils.showToast(mContext,R.string.net_worse_try_again);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// The login view goes through the agreement check instead of calling validation
			// directly.
			showProtocolDialog(0);
			break;
		case R.id.tv_user:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		case R.id.tv_privacy:
			startActivity(new Intent(this, PrivacyProtocolActivity.class));
			break;
		case R.id.rl_forget_paswd:
			// Chinese locale uses the phone-based password reset; other locales use the email one.
			// Registration at 326 follows the same split.
			if(BengXinUtils.isZh(mContext)){
				startActivity(new Intent(mContext, ForgetPswActivity.class));
			}else{
				startActivity(new Intent(mContext, EmailForgetPswActivity.class));
			}
			break;
		case R.id.tv_login_regist:
			if(BengXinUtils.isZh(mContext)){
				startActivity(new Intent(mContext, RegistActivity.class));
			}else{
				startActivity(new Intent(mContext, EmailRegistActivity.class));
			}
			break;
		case R.id.iv_login_back:
			manager.popOneActivity(this);
			break;
		}
	}

	/**
	 * Copies the server profile into preferences, UserSetTools and the settings store, then routes
	 * to the next screen. Each field is read again through optJSONObject("data").
	 */
	private void processData(JSONObject result) {
		System.out.println("登陆返回 = result " + result);
		String uid = result.optJSONObject("data").optString("c_uid");// uid
		String name = result.optJSONObject("data").optString("c_name");// 姓名
		String birthday = result.optJSONObject("data").optString("c_birthday");// 生日
		String height = result.optJSONObject("data").optString("c_height");// 身高
		String weight = result.optJSONObject("data").optString("c_weight");// 体重
		String sex = result.optJSONObject("data").optString("c_sex");// 性别
		String phone = result.optJSONObject("data").optString("c_mobile");// 手机号
		String caloryTarget = result.optJSONObject("data").optString("c_ydmb");// 运动目标
		String nickname = result.optJSONObject("data").optString("c_nick");// 昵称
		String registTime = result.optJSONObject("data").optString("c_crt_tm");// 注册时间
		SharedPreferencesUitls.saveStringData(mContext, "registTime", registTime);
		/** 佩戴方式 */
		if (result.optJSONObject("data").optString("c_wear_way") != null) {
			// optString returns "" for a missing key, so a missing c_wear_way is not "0" and sets
			// wear way 1.
			if (result.optJSONObject("data").optString("c_wear_way").equals("0")) {
				mUserSetTools.set_user_wear_way(0);
			}else {
				mUserSetTools.set_user_wear_way(1);
			}
		}
		// Height reaches UserSetTools only when it is non-empty and not "0"; Integer.valueOf needs
		// whole-number text.
		if (height != null && !height.equals("") && !height.equals("0")) {
			mUserSetTools.set_user_height(Integer.valueOf(height));
		}
		if (weight != null && !weight.equals("") && !weight.equals("0")) {
			// "65.5kg" becomes "65.5kg" in lower case, splits to "65.5", parses to 65.5 and is
			// cast to 65.
			mUserSetTools.set_user_weight((int) Float.parseFloat(weight.toLowerCase().split("kg")[0]));
		}

		// This is the weight saved to preferences and the store. With "kg" it keeps the text
		// before the unit ("65.5kg" gives "65.5"). Without it, the value is cut to an integer
		// ("72.8" gives "72").
		if (!TextUtils.isEmpty(weight)) {

			if (weight.toLowerCase().contains("kg")) {
				weight = weight.split("kg")[0];
			} else {
				weight = (int) Float.parseFloat(weight)+"";

			}
		}
		String year = "";
		// "1990-05-12" gives year "1990". "1990.05.12" gives year "1990" and is rewritten as
		// "1990-05-12", which needs three dot-separated parts.
		if (!TextUtils.isEmpty(birthday)) {
			if (birthday.contains("-")) {
				year = birthday.split("-")[0];
			}else{
				year = birthday.split("\\.")[0];
				birthday = birthday.split("\\.")[0] + "-"+ birthday.split("\\.")[1] + "-"+ birthday.split("\\.")[2];
			}
		}
		SharedPreferencesUitls.saveStringData(mContext, "uid", uid);
		SharedPreferencesUitls.saveStringData(mContext, "username", name);
		SharedPreferencesUitls.saveStringData(mContext, "birthday", birthday);
		SharedPreferencesUitls.saveStringData(mContext, "height", height);
		SharedPreferencesUitls.saveStringData(mContext, "weight", weight);
		SharedPreferencesUitls.saveStringData(mContext, "sex", sex);
		mUserSetTools.set_user_phone(phone);//注意 phone 是手机号
		SharedPreferencesUitls.saveStringData(mContext, "mobile", phone);
		SharedPreferencesUitls.saveStringData(mContext, "calory_target", caloryTarget);
		mUserSetTools.set_user_exercise_target(caloryTarget);
		SharedPreferencesUitls.saveStringData(mContext, "nickname", nickname);
		SharedPreferencesUitls.saveStringData(mContext, "year", year);

		waitDialog.close();
		Toast.makeText(mContext, R.string.login_ok, Toast.LENGTH_SHORT).show();
		// The password is saved only after a successful response.
		SharedPreferencesUitls.savePassword(mContext, c_password);

		// Only the first value returned for uid is checked; when it equals "-1", that row is
		// updated with the new profile.
		String number = (String) userSettingDao.query("uid").get(0);
		if (number.equals("-1")) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("uid", uid);
			contentValues.put("height", height);
			contentValues.put("weight", weight);
			contentValues.put("sex", sex);
			contentValues.put("birthday", birthday);
			contentValues.put("nickname", nickname);
			contentValues.put("number", phone);
			contentValues.put("target", caloryTarget);
			userSettingDao.update(number, contentValues);
		}




		/** 身高有效时进入主页，否则先完善资料 */
		System.out.println("登陆 = height = " + height);
		// A height that is non-empty and not "10" marks the user as logged in and opens
		// HomeActivity. Any other height opens ProfileInitActivity with intent_type "1". Both
		// paths finish the whole activity stack.
		if (height != null && !height.equals("") && !height.equals("10")) {
			mUserSetTools.set_user_login(true);
			startActivity(new Intent(this,HomeActivity.class));
			manager.finishAllActivity();
		} else {
			Intent intent = new Intent(LoginActivity.this,ProfileInitActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intent_type", "1");
			bundle.putString("intent_name", "");
			intent.putExtras(bundle);
			startActivity(intent);
			manager.finishAllActivity();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the tagged login request and closes the dialog when the screen stops, so no
		// callback runs against a screen that has left view.
		if (BaseApplication.getHttpQueue() != null) {
			BaseApplication.getHttpQueue().cancelAll(tag);
		}
		if (waitDialog != null) {
			waitDialog.close();
		}
	}

	/** 需同意协议后才执行对应操作 */
	void showProtocolDialog(int i) {
		// Only action 0 does anything, and only once the agreement box is ticked; otherwise a
		// reminder toast appears.
		if (cx_agree.isChecked()) {
			switch (i) {
			case 0:
				checkInputrStr(activity_login_et_username.getText().toString().trim(),
						activity_login_et_password.getText().toString().trim());
				break;
			default:
				break;
			}
		} else {
			BengXinUtils.showToast(this, R.string.agree_agreement_tip);
		}

	}





}
