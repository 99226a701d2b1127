/*
 * Splash screen that decides, after a two-second delay, whether the user first sees the privacy
 * agreement, the home screen or the login screen, and collects device details to send to the
 * backend. onCreate gathers phone info, then checkLogin posts a delayed message whose code the
 * handler turns into a navigation or a network call. When the user is not yet logged in, a worker
 * thread looks up the public IP and then posts message 2 so the device-info upload runs on the
 * main thread with that IP filled in. The autoLogin request is retried through the abc counter
 * and, on success, copies the server's profile into local preferences before leaving the screen.
 */
package com.melrenia.wearhealth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.setting.ProfileInitActivity;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class SplashActivity extends Activity {
	/**
	 * Used both as the log tag and as the Volley request tag that onStop cancels by.
	 */
	public static final String tag = "SplashActivity";
	private LinearLayout lin_welcome;
	private UserSetTools mUserSetTools;
	/**
	 * These device fields are filled once by getPhoneInfo before any request is built; AutoLogin
	 * and uploadTeleInfo read them by string concatenation.
	 */
	String DEVICE_ID;
	String PHONE_TYPE;
	String SYSTEM;
	String appVersion;
	String APP_MARKET;
	String tele_net_type;
	/**
	 * Written on the worker thread by GetNetIp and read by uploadTeleInfo only after that thread
	 * posts message 2, so the value is set before the upload reads it.
	 */
	String tele_ip;
	String tele_type;
	String tele_brand;
	String tele_sim_type;

	// 自动登录用参数
	private String uid, mobile, username, birthday, height, weight, sex,
			calory_target, nickname, year, password;
	private String blood_level, calibration_heart, calibration_systolic,
			calibration_diastolic;
	/**
	 * 自动登录参数，用以确定，服务器没有返回结果时，自动访问几次的基数
	 */
	private int abc = 3;
	private boolean is_do = false;
	private Context context;
	/**
	 * Holds the most recent autoLogin payload; it is rebuilt on every retry.
	 */
	private JSONObject autoObject;
	
	private JSONObject teleObject;
	private MyActivityManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 当前删除标题栏的方法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mUserSetTools = new UserSetTools(this);
		/**
		 * 开启监听，监听是否有通知推过来
		 */
		System.out.println("通知 开始了");
		// Must run before the rest of the setup so the listener component is enabled as soon as
		// the app opens.
		toggleNotificationListeenerService();
		context = this;// 上下文
		manager = MyActivityManager.getInstance();
		// Registered with the shared activity stack so later screens can close it through
		// popOneActivity or finishAllActivity.
		manager.pushOneActivity(SplashActivity.this);
		// Runs before checkLogin because every request built afterwards embeds these device
		// fields.
		getPhoneInfo();
		checkLogin();
	}

	/**
	 * Setting the component to its default state and then to enabled, rather than only enabling
	 * it, forces the package manager to apply a state change to the notification listener service;
	 * DONT_KILL_APP keeps the running process alive during both changes.
	 */
	private void toggleNotificationListeenerService() {
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(this,
				MyNotificationsListenerService.class),
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(new ComponentName(this,
				MyNotificationsListenerService.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Created on the main thread during construction, so every case runs on the UI thread even
	 * when the message comes from the network worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes are 5 privacy agreement, 1 login screen, 2 upload device info, 3 home screen,
			// 4 auto login; codes 1, 3 and 5 also remove this screen from the activity stack.
			case 5:
				// 检查是否同意了隐私政策
				startActivity(new Intent(context, CheckAgreementActivity.class));
				manager.popOneActivity(SplashActivity.this);
				break;
			case 1:// 进入登录界面
				startActivity(new Intent(context, EasyLoginActivity.class));
				manager.popOneActivity(SplashActivity.this);
				break;
			case 2:
				uploadTeleInfo();
				break;
			case 3: // 进入主界面
				startActivity(new Intent(context, HomeActivity.class));
				// 已登录过
				mUserSetTools.set_user_login(true);
				manager.popOneActivity(SplashActivity.this);
				break;
			case 4:// 进入自动登录
				AutoLogin();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 启动页面 使用自动登录的方法
	 */
	private void checkLogin() {
		if (!mUserSetTools.get_is_privacy_protocol()) {//如果没有点击同意隐私协议
			// The 2000 ms delay is how long the splash layout stays visible in every branch.
			handler.sendEmptyMessageDelayed(5, 2000);
		} else {
			System.out.println("英文自动登录 检查状态= checkLogin = " + mUserSetTools.get_user_login());
			if (mUserSetTools.get_user_login()) {
				handler.sendEmptyMessageDelayed(3, 2000);
			} else {
				// 登录
				new Thread(networkTask).start();
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	}

	/**
	 * Each call consumes one attempt from abc before sending. Starting at 3: the call drops it to
	 * 2, a failure retries with 1, then 0, and the third failure stops because 0 > 0 is false, so
	 * at most three requests go out.
	 */
	private void AutoLogin() {
		is_do = false;
		abc--;
		System.out.println("英文进入 = DEVICE_ID 111 = " + DEVICE_ID);
		// The keys are unquoted, which org.json's lenient parser accepts; profile fields are sent
		// empty because the server supplies them in the reply.
		String s = "{c:\"ctl000001\",m:\"autoLogin\",t:\"" + System.currentTimeMillis()
				+ "\",data:{c_phone_type:\"" + tele_type + "\",c_eq_type:\""
				+ PHONE_TYPE + "\",c_eq_os:\"" + SYSTEM + "\",c_imei:\""
				+ DEVICE_ID + "\",c_app_version:\"" + appVersion
				+ "\",c_market_sources:\"" + APP_MARKET
				+ "\",c_offer:\"Android\",c_sex:\"\",c_city:\"\","
				+ "c_province:\"\",c_reg_src:\"\",c_ydmb:\"\",c_height:\"\",c_weight:\"\",c_birthday:\"\"}"
				+ "}";

		try {
			autoObject = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the JSON parse above failed, autoObject keeps its earlier value and is null on the
		// first call.
		System.out.println("英文自动登录 = " + autoObject.toString());

		VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag,
				autoObject, new VolleyInterface(context,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						// 返回数据含密码，只记录结果码
						System.out.println("英文自动登录 = result = " + result.optString("result"));
						LogUtil.i(tag, result.optString("result"));
						// Only result "1" counts as success; any other code is handled like a
						// network error and may trigger a retry.
						if ("1".equals(result.optString("result"))) {
							try {
								// 获取状态
								uid = result.getJSONObject("data").getString(
										"c_uid");
								username = result.getJSONObject("data")
										.getString("c_name");
								birthday = result.getJSONObject("data")
										.getString("c_birthday");
								height = result.getJSONObject("data").getString(
										"c_height");
								weight = result.getJSONObject("data").getString(
										"c_weight");
								sex = result.getJSONObject("data").getString(
										"c_sex");
								mobile = result.getJSONObject("data").getString(
										"c_mobile");
								calory_target = result.getJSONObject("data")
										.getString("c_ydmb");
								nickname = result.getJSONObject("data")
										.getString("c_nick");
								year = result.getJSONObject("data").getString(
										"c_crt_tm");
								password = result.getJSONObject("data")
										.getString("c_password");
								// 血压
								blood_level = result.getJSONObject("data")
										.getString("c_blood_pressure_level");
								// 校准
								calibration_heart = result
										.getJSONObject("data").getString(
												"c_calibration_heart");
								calibration_diastolic = result.getJSONObject(
										"data").getString(
										"c_calibration_diastolic");
								calibration_systolic = result.getJSONObject(
										"data").getString(
										"c_calibration_systolic");
								System.out.println("登陆返回 = blood_level = "
										+ blood_level);
								System.out
										.println("登陆返回 = calibration_heart = "
												+ calibration_heart);
								System.out
										.println("登陆返回 = calibration_systolic = "
												+ calibration_systolic);
								System.out
										.println("登陆返回 = calibration_diastolic = "
												+ calibration_diastolic);
								// 获取佩戴方式
								if (result.optJSONObject("data").optString(
										"c_wear_way") != null) {
									if (result.optJSONObject("data").optString(
											"c_wear_way").equals("0")) {
										mUserSetTools.set_user_wear_way(0);
									} else {
										mUserSetTools.set_user_wear_way(1);
									}
								}

								// 保存身高和体重信息
								if (height != null && !height.equals("")
										&& !height.equals("0")) {
									mUserSetTools.set_user_height(Integer
											.valueOf(height));
								}
								if (weight != null && !weight.equals("")
										&& !weight.equals("0")) {
									// The weight may carry a unit: "65.8KG" lowercases to
									// "65.8kg", splits to "65.8", parses to 65.8 and is truncated
									// by the cast to 65.
									mUserSetTools.set_user_weight((int) Float
											.parseFloat(weight.toLowerCase().split("kg")[0]));
								}

								if (calibration_heart != null
										&& !calibration_heart.equals("")) {
									mUserSetTools
											.set_calibration_heart(Integer
													.valueOf(calibration_heart));
								} else {
									// With no calibration from the server, 70 for heart rate and
									// 120/70 for blood pressure below are stored as defaults.
									mUserSetTools.set_calibration_heart(70);
								}

								// 保存血压信息
								if (calibration_systolic != null
										&& !calibration_systolic.equals("")) {
									mUserSetTools
											.set_calibration_par1(Integer
													.valueOf(calibration_systolic));
								} else {
									mUserSetTools.set_calibration_par1(120);
								}

								if (calibration_diastolic != null
										&& !calibration_diastolic.equals("")) {
									mUserSetTools
											.set_calibration_par2(Integer
													.valueOf(calibration_diastolic));
								} else {
									mUserSetTools.set_calibration_par2(70);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							SharedPreferencesUitls.saveStringData(mContext,
									"uid", uid);
							SharedPreferencesUitls.saveStringData(mContext,
									"username", username);
							SharedPreferencesUitls.saveStringData(mContext,
									"birthday", birthday);
							SharedPreferencesUitls.saveStringData(mContext,
									"height", height);
							SharedPreferencesUitls.saveStringData(mContext,
									"weight", weight);
							SharedPreferencesUitls.saveStringData(mContext,
									"sex", sex);
							SharedPreferencesUitls.saveStringData(mContext,
									"mobile", mobile);
							SharedPreferencesUitls.saveStringData(mContext,
									"calory_target", calory_target);
							mUserSetTools.set_user_exercise_target(calory_target);
							SharedPreferencesUitls.saveStringData(mContext,
									"nickname", nickname);
							SharedPreferencesUitls.saveStringData(mContext,
									"year", year);
							SharedPreferencesUitls.savePassword(mContext, password);

							// A height that is null, empty or "10" sends the user to profile setup
							// instead of the home screen; either way every stacked activity,
							// including this one, is closed.
							if (height != null && !height.equals("")
									&& !height.equals("10")) {
								startActivity(new Intent(SplashActivity.this,
										HomeActivity.class));

								manager.finishAllActivity();
							} else {
								Intent intent = new Intent(SplashActivity.this,
										ProfileInitActivity.class);
								Bundle bundle = new Bundle();
								// intent_type "0" with an empty intent_name is the pair passed for
								// this first-time setup entry.
								bundle.putString("intent_type", "0");
								bundle.putString("intent_name", "");
								intent.putExtras(bundle);
								startActivity(intent);
								manager.finishAllActivity();
							}
						} else {
							is_do = true;
							if (abc > 0)
								AutoLogin();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// Network errors use the same abc budget as rejected results, so at most
						// three attempts are made whichever way they fail.
						is_do = true;
						if (abc > 0)
							AutoLogin();
						System.out.println("英文自动登录error = " + error.toString());
						LogUtil.i(tag, "error");
					}
				});
	}

	/**
	 * Sends the device details plus network type, SIM type and public IP with method "upd"; the
	 * reply is only logged and does not change navigation.
	 */
	private void uploadTeleInfo() {
		// 提交数据
		String s = "{c:\"ctl000001\",m:\"upd\",t:\"" + System.currentTimeMillis()
				+ "\",data:{c_phone_type:\"" + tele_type + "\",c_eq_type:\""
				+ PHONE_TYPE + "\",c_eq_os:\"" + SYSTEM + "\",c_internet_type:\""
				+ tele_net_type + "\",c_imei:\"" + DEVICE_ID
				+ "\",c_app_version:\"" + appVersion + "\",c_sim_type:\""
				+ tele_sim_type + "\",c_ip:\"" + tele_ip
				+ "\",c_market_sources:\"" + APP_MARKET + "\"}" + "}";

		try {
			teleObject = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As in AutoLogin, teleObject stays at its previous value, null on first use, if the
		// string fails to parse.
		System.out.println("上传设备信息 123 = " + teleObject.toString());
		LogUtil.i("上传的数据为--------------", tele_type + ":" + PHONE_TYPE + ":"
				+ SYSTEM + ":" + tele_net_type + ":" + DEVICE_ID + ":"
				+ appVersion + ":" + tele_sim_type + ":" + tele_ip + ":"
				+ APP_MARKET);
		LogUtil.i("手机的imei为-------------", DEVICE_ID);

		VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag,
				teleObject, new VolleyInterface(context,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.i(tag, result.toString());
						if ("1".equals(result.optString("result"))) {
							LogUtil.i(tag, "success");
						} else {
							LogUtil.i(tag, "failed");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.i(tag, "error");
					}
				});
	}

	/**
	 * Runs off the main thread because GetNetIp does blocking HTTP, which Android forbids on the
	 * UI thread; message 2 is posted only after the lookup returns.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作

			GetNetIp();
			handler.sendEmptyMessage(2);
		}

	};

	/**
	 * Every failure path leaves tele_ip as an empty string, so the upload always sends some value.
	 */
	private void GetNetIp() {
		URL infoUrl = null;
		InputStream inStream = null;
		HttpURLConnection httpConnection = null;
		try {
			infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");//查询外网IP地址
			URLConnection connection = infoUrl.openConnection();
			httpConnection = (HttpURLConnection) connection;
			// Disables caching so the lookup reflects the current network rather than a stored
			// response.
			httpConnection.setUseCaches(false);
			int response = httpConnection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)//数据不为空
					strber.append(line + "\n");
				String infoStr = strber.toString();
				if (JavaUtil.isNull(infoStr)) {
					tele_ip = "";
					LogUtil.i("获取IP接口为------------", "empty");
				} else {
					// The reply is expected to wrap a JSON object in an assignment; the text
					// between the first and second "=" is parsed and its "cip" member is taken as
					// the public IP.
					JSONObject jsonObject = new JSONObject(infoStr.split("=")[1]);
					String webIP = jsonObject.getString("cip");
					tele_ip = webIP;
					LogUtil.i("获取IP接口为------------", tele_ip);
				}
			} else {
				tele_ip = "";
				Log.e("提示", "网络连接异常，无法获取IP地址！");
			}
		} catch (Exception e) {
			tele_ip = "";
			Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	private void doStart() {
		SharedPreferencesUitls.getStringData(context, "uid", "");
		startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * 获取手机信息
	 */
	private void getPhoneInfo() {
		DEVICE_ID = "";
		// Brand and model are joined with two spaces, for example a brand "Acme" and model "X1"
		// give "Acme  X1".
		PHONE_TYPE = Build.BRAND + "  " + Build.MODEL;
		SYSTEM = Build.VERSION.RELEASE;
		appVersion = BengXinUtils.getVersion(context);
		tele_type = Build.BRAND;
		tele_brand = Build.MODEL;
		tele_net_type = BengXinUtils.GetNetworkType(context);
		tele_sim_type = "";
		// The market source comes from a manifest meta-data entry; a missing entry is turned into
		// an empty string below.
		APP_MARKET = BengXinUtils.getMetaValue(context, "UMENG_CHANNEL");
		// These checks turn null results from Build or the helpers into empty strings so the
		// concatenated JSON does not contain the text null.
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

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag drops any pending autoLogin or upload request, so their callbacks do
		// not start activities after this screen has stopped.
		if (BaseApplication.getHttpQueue() != null) {
			BaseApplication.getHttpQueue().cancelAll(tag);
		}
	}
}
