/*
 * Shows the entry screen where a user picks login, registration or a panel of other sign-in
 * platforms, and the terms checkbox must be ticked before login or registration opens. On creation
 * it registers itself with MyActivityManager, reads device, OS, app version, network and channel
 * details into fields, and runs the Bluetooth check in AuthorityManagement. YMLogin builds a
 * platform login request from those fields plus a platform user id and token, and posts it through
 * Volley under this class's tag. On a result of "1" it hands the reply to processData. processData
 * stores the returned profile in shared preferences, UserSetTools and the local user-setting
 * table, then opens ProfileInitActivity or HomeActivity and calls finishAllActivity. onStop
 * cancels requests under the tag, and the back key needs two presses within two seconds to exit.
 */
package com.melrenia.wearhealth;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.db.UserSettingDao;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.register.EmailRegistActivity;
import com.melrenia.wearhealth.register.RegistActivity;
import com.melrenia.wearhealth.setting.PrivacyProtocolActivity;
import com.melrenia.wearhealth.setting.ProfileInitActivity;
import com.melrenia.wearhealth.setting.UserProtocolActivity;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyLoginActivity extends Activity implements View.OnClickListener {

	private LinearLayout lin_more_login;
	private CheckBox cx_agree;
	private UserSettingDao userSettingDao;
	private Context mContext;

	/**
	 * Device and app details filled by getPhoneInfo; YMLogin pastes several of them into its
	 * request text. DEVICE_ID and tele_sim_type are always set to an empty string.
	 */
	String DEVICE_ID, PHONE_TYPE, SYSTEM, appVersion, tele_type, tele_brand,
			tele_net_type, tele_ip, tele_sim_type, APP_MARKET;
	public static final String tag = "EasyLoginActivity";

	/**
	 * Field-name pairs for each platform, a user id key and a token key, shaped for the uk and tk
	 * parameters of YMLogin, which writes each name as a JSON field of the request.
	 */
	String Um_U_KEY_QQ = "c_platform_only_qq_id";
	String Um_T_KEY_QQ = "c_qq_sys_token";
	String Um_U_KEY_WEIXIN = "c_platform_only_weixin_id";
	String Um_T_KEY_WEIXIN = "c_weixin_sys_token";
	String Um_U_KEY_LINKEDIN = "c_platform_only_linkedin_id";
	String Um_T_KEY_LINKEDIN = "c_linkedin_sys_token";
	String Um_U_KEY_TWITTER = "c_platform_only_twitter_id";
	String Um_T_KEY_TWITTER = "c_twitter_sys_token";
	String Um_U_KEY_FACEBOOK = "c_platform_only_facebook_id";
	String Um_T_KEY_FACEBOOK = "c_facebook_sys_token";

	private MyActivityManager myActivityManager;
	private WaitDialog waitDialog;
	private UserSetTools mUserSetTools;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It starts at zero, so
	 * the first press always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_login);

		// mContext is set first because the DAO, getPhoneInfo and the click handlers all use it.
		mContext = EasyLoginActivity.this;
		userSettingDao = new UserSettingDao(mContext);

		myActivityManager = MyActivityManager.getInstance();
		// Pushed so that MyActivityManager tracks this screen along with the others that
		// finishAllActivity is asked to close on exit or after login.
		myActivityManager.pushOneActivity(EasyLoginActivity.this);
		mUserSetTools = new UserSetTools(EasyLoginActivity.this);

		initView();
		// Runs once per creation, so the device fields are filled before any request is built from
		// them.
		getPhoneInfo();
		AuthorityManagement.verifyBluetooth(EasyLoginActivity.this);
	}

	private void initView() {
		lin_more_login = (LinearLayout) findViewById(R.id.lin_more_login);
		findViewById(R.id.tv_easy_login).setOnClickListener(this);
		findViewById(R.id.tv_easy_regist).setOnClickListener(this);
		findViewById(R.id.tv_easy_more).setOnClickListener(this);
		findViewById(R.id.more_platform_back).setOnClickListener(this);

		findViewById(R.id.more_platform_wechat).setOnClickListener(this);
		findViewById(R.id.more_platform_qq).setOnClickListener(this);

		findViewById(R.id.more_platform_linkedin).setOnClickListener(this);
		findViewById(R.id.more_platform_twitter).setOnClickListener(this);
		findViewById(R.id.more_platform_facebook).setOnClickListener(this);

		findViewById(R.id.tv_user).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
		cx_agree = (CheckBox) findViewById(R.id.cx_agree);
	}

	@Override
	public void onClick(View v) {

		// Login and register go through showProtocolDialog with codes 0 and 1, so the terms
		// checkbox is checked first. The more and back buttons only show or hide the platform
		// panel, and the two text links open the user and privacy terms without checking the box.
		switch (v.getId()) {
		case R.id.tv_easy_login:
			showProtocolDialog(0);
			break;
		case R.id.tv_easy_regist:
			showProtocolDialog(1);
			break;
		case R.id.tv_easy_more:
			lin_more_login.setVisibility(View.VISIBLE);

			break;
		case R.id.more_platform_back:
			lin_more_login.setVisibility(View.GONE);
			break;
		case R.id.more_platform_wechat:
			showProtocolDialog(2);
			break;
		case R.id.more_platform_qq:
			showProtocolDialog(3);
			break;
		case R.id.more_platform_sina:
			System.out.println("第三方登录  新浪");
			break;
		case R.id.tv_user:
			startActivity(new Intent(mContext, UserProtocolActivity.class));
			break;
		case R.id.tv_privacy:
			startActivity(new Intent(mContext, PrivacyProtocolActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * PHONE_TYPE joins brand and model with two spaces, so brand X and model Y give "X  Y".
	 * APP_MARKET comes from the UMENG_CHANNEL meta value.
	 */
	private void getPhoneInfo() {
		DEVICE_ID = "";
		PHONE_TYPE = (Build.BRAND + "  " + Build.MODEL);
		SYSTEM = Build.VERSION.RELEASE;
		appVersion = BengXinUtils.getVersion(mContext);

		tele_type = Build.BRAND;// 手机品牌
		tele_brand = Build.MODEL;// 手机型号
		tele_net_type = BengXinUtils.GetNetworkType(mContext);// 网络类型
		tele_sim_type = "";// 电话卡类型

		APP_MARKET = BengXinUtils.getMetaValue(mContext, "UMENG_CHANNEL");// 获取渠道

		// 防护处理
		if (JavaUtil.isNull(DEVICE_ID)) {
			DEVICE_ID = "";
		}
		// Values that JavaUtil.isNull flags are reset to empty strings before YMLogin pastes them
		// into its request text. tele_type is not checked this way.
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

	@Override
	protected void onStop() {
		super.onStop();

		// Cancels every queued Volley request tagged with this class's tag, including a pending
		// YMLogin post, so its callbacks do not run after the screen stops. The null check covers
		// a null queue.
		if (BaseApplication.getHttpQueue() != null) {
			BaseApplication.getHttpQueue().cancelAll(tag);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 友盟第三方登录
	 */
	private void YMLogin(String username, String facehead, String access_token,
			String uk, String ukValue, String tk, String tkValue) {

		// The name, avatar and token values are escaped before they are pasted into the JSON
		// text. uk and tk become field
		// names, for example "c_platform_only_qq_id" with ukValue as its value.
		String loginStr = "{c:\"ctl000001\",m:\"gLTNB\",t:\""
				+ System.currentTimeMillis() + "\",data:{c_name:\"" + jsonEsc(username)
				+ "\",c_head:\"" + jsonEsc(facehead) + "\",c_eq_type:\"" + PHONE_TYPE
				+ "\",c_eq_os:\"" + SYSTEM + "\",c_imei:\"" + DEVICE_ID
				+ "\",c_app_version:\"" + appVersion + "\",c_phone_type:\""
				+ tele_type + "\",c_market_sources:\"" + APP_MARKET
				+ "\",c_offer:\"Android\",c_sex:\"\",c_city:\"\",c_province:\""
				+ "\",c_ydmb:\"" + "10000" + "\",c_height:\""
				+ "\",c_weight:\"" + "\",c_birthday:\"" + "\",c_reg_src:\""
				+ jsonEsc(access_token) + "\"," + uk + ":\"" + jsonEsc(ukValue) + "\"," + tk
				+ ":\"" + jsonEsc(tkValue) + "\"}}";
		// The request text leaves its keys unquoted, which the lenient org.json parser accepts. If
		// parsing still fails, the stack trace is printed and null is passed on to RequestPost.
		JSONObject localJSONObject = null;
		try {
			localJSONObject = new JSONObject(loginStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The post is tagged with tag so that onStop can cancel it. The anonymous VolleyInterface
		// receives the reply on success or failure.
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag, localJSONObject,
				new VolleyInterface(mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {

						// Only a result field of exactly "1" counts as success. A missing field
						// reads as an empty string and is treated as failure: the wait dialog
						// closes and the login-failed toast is shown.
						if (result.optString("result").equals("1")) {
							processData(result);

						} else {
							if (waitDialog != null) {
								waitDialog.close();
							}
							Toast.makeText(mContext, R.string.login_defeat,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						if (waitDialog != null) {
							waitDialog.close();
						}

						Toast.makeText(mContext,
								R.string.net_worse_try_again,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * JSONObject.quote escapes quotes, backslashes and control characters and wraps the text in
	 * double quotes. The substring drops those two outer quotes, so a"b becomes a\"b, ready to sit
	 * inside the quotes YMLogin writes itself.
	 */
	private static String jsonEsc(String s) {
		String q = JSONObject.quote(s);
		return q.substring(1, q.length() - 1);
	}

	/**
	 * Copies the profile from the reply's data object into local storage and then leaves this
	 * screen. The reply must carry a data object. Each field becomes an empty string when its key
	 * is absent or JSON null (isNull is true for both), and its text otherwise.
	 */
	private void processData(JSONObject result) {

		String uid = result.optJSONObject("data").isNull("c_uid") ? ""
				: result.optJSONObject("data").optString("c_uid");

		String username = result.optJSONObject("data").isNull("c_name") ? ""
				: result.optJSONObject("data").optString("c_name");
		String birthday = result.optJSONObject("data").isNull("c_birthday") ? ""
				: result.optJSONObject("data").optString("c_birthday");
		String height = result.optJSONObject("data").isNull("c_height") ? ""
				: result.optJSONObject("data").optString("c_height");
		String weight = result.optJSONObject("data").isNull("c_weight") ? ""
				: result.optJSONObject("data").optString("c_weight");
		String sex = result.optJSONObject("data").isNull("c_sex") ? ""
				: result.optJSONObject("data").optString("c_sex");
		String mobile = result.optJSONObject("data").isNull("c_mobile") ? ""
				: result.optJSONObject("data").optString("c_mobile");
		String calory_target = result.optJSONObject("data").isNull(
				"calory_target") ? "" : result.optJSONObject("data").optString(
				"calory_target");
		String nickname = result.optJSONObject("data").isNull("c_nick") ? ""
				: result.optJSONObject("data").optString("c_nick");
		String registTime = result.optJSONObject("data").isNull("c_crt_tm") ? ""
				: result.optJSONObject("data").optString("c_crt_tm");

		// 血压校准
		String c_blood_pressure_level = result.optJSONObject("data").isNull(
				"c_blood_pressure_level") ? "" : result
				.optJSONObject("data").optString("c_blood_pressure_level");
		// 心率
		String c_calibration_heart = result.optJSONObject("data").isNull(
				"c_calibration_heart") ? "" : result.optJSONObject("data")
				.optString("c_calibration_heart");

		// 舒张压
		String c_calibration_diastolic = result.optJSONObject("data").isNull(
				"c_calibration_diastolic") ? "" : result
				.optJSONObject("data").optString("c_calibration_diastolic");

		// 收缩压
		String c_calibration_systolic = result.optJSONObject("data").isNull(
				"c_calibration_systolic") ? "" : result
				.optJSONObject("data").optString("c_calibration_systolic");
		// 佩戴方式
		String c_wear_way = result.optJSONObject("data").isNull("c_wear_way") ? ""
				: result.optJSONObject("data").optString("c_wear_way");

		System.out.println("第三方登录   uid = " + uid);
		System.out.println("第三方登录   username = " + username);
		System.out.println("第三方登录   birthday = " + birthday);
		System.out.println("第三方登录   height = " + height);
		System.out.println("第三方登录   weight = " + weight);
		System.out.println("第三方登录   sex = " + sex);
		System.out.println("第三方登录   mobile = " + mobile);
		System.out.println("第三方登录   calory_target = " + calory_target);
		System.out.println("第三方登录   nickname = " + nickname);
		System.out.println("第三方登录   registTime = " + registTime);
		// Only the text "0" selects wear way 0. Any other value, including an empty one, selects
		// 1.
		if (c_wear_way.equals("0")) {
			mUserSetTools.set_user_wear_way(0);
		} else {
			mUserSetTools.set_user_wear_way(1);
		}
		// Height goes to UserSetTools only when it is non-empty and not "0", and it must then be a
		// whole number for Integer.valueOf, e.g. "170" gives 170.
		if (height != null && !height.equals("") && !height.equals("0")) {
			mUserSetTools.set_user_height(Integer.valueOf(height));
		}
		// Weight is normalized to whole kilograms: "65kg" splits to "65", and a bare number is cut
		// down through float, so "65.7" becomes "65".
		if (!TextUtils.isEmpty(weight)) {
			if (weight.toLowerCase().contains("kg")) {
				weight = weight.split("kg")[0];
			} else {// 兼容处理
				weight = ((int) Float.parseFloat(weight)) + "";
			}
		}
		// This normalized weight is also the value the preferences and the table receive below.
		if (weight != null && !weight.equals("") && !weight.equals("0")) {
			mUserSetTools.set_user_weight(Integer.valueOf(weight));
		}
		String year = "";
		// The year is the text before the first dash, or before the first dot. A dotted date is
		// rewritten with dashes, so "1990.05.12" gives year "1990" and birthday "1990-05-12". A
		// dotted value needs at least three parts here.
		if (!TextUtils.isEmpty(birthday)) {
			if (birthday.contains("-")) {
				year = birthday.split("-")[0];
			} else {
				year = birthday.split("\\.")[0];
				birthday = birthday.split("\\.")[0] + "-"
						+ birthday.split("\\.")[1] + "-"
						+ birthday.split("\\.")[2];
			}
		}

		// Preferences receive the values as read from the reply, except weight and birthday in
		// their normalized form and the year derived above.
		SharedPreferencesUitls.saveStringData(mContext, "registTime",
				registTime);
		SharedPreferencesUitls.saveStringData(mContext, "uid", uid);
		SharedPreferencesUitls.saveStringData(mContext, "username", username);
		SharedPreferencesUitls.saveStringData(mContext, "birthday", birthday);
		SharedPreferencesUitls.saveStringData(mContext, "height", height);
		SharedPreferencesUitls.saveStringData(mContext, "weight", weight);
		SharedPreferencesUitls.saveStringData(mContext, "sex", sex);
		mUserSetTools.set_user_phone(mobile);
		SharedPreferencesUitls.saveStringData(mContext, "mobile", mobile);
		SharedPreferencesUitls.saveStringData(mContext, "calory_target",
				calory_target);
		SharedPreferencesUitls.saveStringData(mContext, "nickname", nickname);
		SharedPreferencesUitls.saveStringData(mContext, "year", year);

		if (waitDialog != null) {
			waitDialog.close();
		}

		// 将密码设置为空
		SharedPreferencesUitls.saveStringData(mContext, "password", "");

		// 第一次登陆 数据库中没有自动创建的一条数据
		List<String> mQueryList = userSettingDao.query("uid");
		// query must return at least one entry; only the first one is checked.
		String atuo_id = mQueryList.get(0);
		// When that first uid is "-1", the row under that id is updated with the server uid and
		// profile. Any other value leaves the table unchanged.
		if (atuo_id.equals("-1")) {
			// 更新数据
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("height", height);
			values.put("weight", weight);
			values.put("sex", sex);
			values.put("birthday", birthday);
			values.put("nickname", nickname);
			values.put("number", mobile);
			values.put("target", calory_target);
			userSettingDao.update(atuo_id, values);

		}
		// A missing height, or the value "10", sends the user to ProfileInitActivity. Otherwise
		// the login flag is set and HomeActivity opens.
		System.out.println("第三方登录 = height = " + height);
		// 身高没有收集过,如果没有身高默认到初始化界面
		if (height == null || height.equals("") || height.equals("10")) {
			// 登录成功则到初始化界面
			Intent intent = new Intent(EasyLoginActivity.this,
					ProfileInitActivity.class);
			// intent_type "1" and the user name go to ProfileInitActivity in a Bundle. The login
			// flag is not set on this path.
			Bundle b = new Bundle();
			b.putString("intent_type", "1");
			b.putString("intent_name", username);

			intent.putExtras(b);
			EasyLoginActivity.this.startActivity(intent);
			// The next screen is started first, and finishAllActivity is then called on the
			// manager this screen was pushed onto in onCreate.
			EasyLoginActivity.this.myActivityManager.finishAllActivity();
		} else {
			Toast.makeText(mContext, R.string.login_ok, Toast.LENGTH_SHORT)
					.show();
			mUserSetTools.set_user_login(true);
			startActivity(new Intent(EasyLoginActivity.this,
					HomeActivity.class));
			myActivityManager.finishAllActivity();
		}

		System.out.println("第三方登录   结束 = ");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last hint shows the hint again and restarts the
			// window. For example, after a hint, a press at 1500 ms exits, while one at 2500 ms
			// only shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.out_app,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				myActivityManager.finishAllActivity();
			}

			// Returning true for every back press stops the default handling from closing the
			// screen on its own.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/***
	 * 检查是否已经安装facebook客户端
	 * 
	 * @return
	 */

	private boolean getPackagesFaceBook() {
		// 获取packagemanager
		final PackageManager packageManager = getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		// Walks every installed package, skips those flagged FLAG_SYSTEM, and returns true at the
		// first one named com.facebook.katana or com.facebook.orca. It returns false when none
		// matches, and prints each non-system name as it is checked.
		for (int i = 0; i < packageInfos.size(); i++) {

			PackageInfo packageInfo = packageInfos.get(i);
			// 过滤掉系统app
			if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0) {
				continue;
			}

			if (packageInfo.packageName != null
					&& !packageInfo.packageName.equals("")) {
				System.out
						.println("第三方登录需要 = i = " + i + "  page = "
								+ packageInfo.packageName);

				if (packageInfo.packageName.equals("com.facebook.katana")
						|| packageInfo.packageName
								.equals("com.facebook.orca")) {
					return true;
				}
			}

		}
		return false;
	}

	/***
	 * 检查是否已经安装推特客户端
	 * 
	 * @return
	 */

	private boolean getPackagesTwitter() {
		// 获取packagemanager
		final PackageManager packageManager = getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		// Same scan as the Facebook check, matching only com.twitter.android.
		for (int i = 0; i < packageInfos.size(); i++) {

			PackageInfo packageInfo = packageInfos.get(i);
			// 过滤掉系统app
			if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0) {
				continue;
			}

			if (packageInfo.packageName != null
					&& !packageInfo.packageName.equals("")) {
				System.out
						.println("第三方登录需要 = i = " + i + "  page = "
								+ packageInfo.packageName);

				if (packageInfo.packageName.equals("com.twitter.android")) {
					return true;
				}
			}

		}
		return false;
	}

	/***
	 * 检查是否已经安装linkedin客户端
	 * 
	 * @return
	 */

	private boolean getPackagesLinkedin() {
		// 获取packagemanager
		final PackageManager packageManager = getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		// Same scan again, matching only com.linkedin.android.
		for (int i = 0; i < packageInfos.size(); i++) {

			PackageInfo packageInfo = packageInfos.get(i);
			// 过滤掉系统app
			if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0) {
				continue;
			}

			if (packageInfo.packageName != null
					&& !packageInfo.packageName.equals("")) {
				System.out
						.println("第三方登录需要 = i = " + i + "  page = "
								+ packageInfo.packageName);

				if (packageInfo.packageName.equals("com.linkedin.android")) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 已勾选协议时跳转到登录或注册界面
	 */
	void showProtocolDialog(int requestCode) {

		Intent intent = new Intent();
		// When the box is unticked, nothing opens and a toast asks for agreement. Code 0 opens
		// LoginActivity. Code 1 opens RegistActivity when BengXinUtils.isZh is true, and
		// EmailRegistActivity otherwise.
		if (cx_agree.isChecked()) {
			switch (requestCode) {
			case 0:// 登录
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				break;
			case 1:// 注册-中文界面
				if (BengXinUtils.isZh(mContext)) {
					intent.setClass(mContext, RegistActivity.class);
					startActivity(intent);
				} else {
					startActivity(new Intent(mContext,
							EmailRegistActivity.class));
				}
				break;

			default:
				break;
			}
		} else {
			BengXinUtils.showToast(EasyLoginActivity.this,
					R.string.agree_agreement_tip);

		}

	}
}
