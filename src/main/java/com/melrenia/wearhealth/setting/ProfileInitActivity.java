/*
 * Collects a user's profile (nickname, sex, birthday, height, weight and a blood-pressure grade)
 * through dialogs anchored at the bottom of the screen, keeps the picked values in string fields,
 * and posts them to the server with Volley when the complete button is pressed. Each picker dialog
 * edits a working field such as heightValue; its OK button copies that value into a matching
 * confirmed field and the row label, and its cancel button restores the confirmed copy. Height and
 * weight are held in centimetres and kilograms whatever unit is shown, and ChangeUnit only changes
 * the stored unit preference and the labels. On a successful reply the values are saved locally
 * along with the grade's calibration pair, and the activity opens HomeActivity and finishes.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.HomeActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.ui.wheelview.WheelView;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.PickerView;
import com.melrenia.wearhealth.view.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息
 */
public class ProfileInitActivity extends Activity implements OnClickListener {

	/**
	 * Volley tag; onStop cancels the requests in the shared queue that carry this name.
	 */
	protected static final String tag = "ProfileInitActivity";
	private LinearLayout public_head_back; // 返回键
	private TextView public_head_title; // 标题

	private TextView tv_profile_init_par; // 血压等级
	private TextView tv_profile_init_birthday; // 生日
	private TextView tv_profile_init_height; // 身高
	private TextView tv_profile_init_weight; // 体重
	private TextView tv_profile_init_sex; // 性别
	private TextView tv_profile_int_name; // 昵称
	private TextView text_unit_gongzhi;//公制
	private TextView text_unit_yingzhi;//英制
	private Display display; // 获取屏幕分辨率
	private WindowManager windowManager;

	/**
	 * Working values, rewritten live by the open dialog's picker; height stays in centimetres and
	 * weight in kilograms even while imperial units are shown.
	 */
	private String heightValue; // 选中的身高
	private String weightValue; // 选中的体重
	private String birthdayValue; // 选中的出生日期
	private String UserName; // 昵称
	/**
	 * Holds only "0" or "1" once the sex dialog has opened; an empty value there defaults to "1".
	 */
	private String sexID; // 性别0=男，1=女
	/**
	 * Last values accepted with OK. Each cancel button copies these back into the working field,
	 * so a cancelled picker leaves no trace; they start null, so cancelling before any OK clears
	 * the working value.
	 */
	private String birthdayConfirmed; // 已确定的出生日期
	private String sexConfirmed; // 已确定的性别
	private String heightConfirmed; // 已确定的身高
	private String weightConfirmed; // 已确定的体重

	private TextView tv_nick_name_cancel; // 昵称取消
	private TextView tv_nick_name_ok; // 昵称确定
	private EditText et_nick_name; // 昵称编辑框

	TextView tv_sex_cancel;
	TextView tv_sex_ok;

	/**
	 * Parts of the birthday being picked, with a 1-based month (January is 1), unlike DatePicker's
	 * 0-based month.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Single slot for whichever picker dialog was opened last; the OK and cancel cases in onClick
	 * act on it, so only one dialog should be open at a time.
	 */
	private Dialog dialog;
	/**
	 * Index into par_data, sent as the blood-pressure grade; it starts at "2", so the complete
	 * check passes even if the grade dialog is never used.
	 */
	private String par_state = "2"; // 血压等级
	/**
	 * Body parsed from the request text in uploadUserInfo; it keeps its previous value if parsing
	 * throws.
	 */
	private JSONObject UserInfobject;
	public static final String IntentName = "intent_name";
	public static final String IntentType = "intent_type";
	/**
	 * Set from the intent_type extra; "1" makes a successful upload also mark the user as logged
	 * in.
	 */
	private String intent_type = "0";
	private MyActivityManager manager; // activity 管理类
	/**
	 * Read from shared preferences under "uid"; it is empty when none is stored and is sent as it
	 * is, without being checked.
	 */
	private String uid;

	private UserSetTools mUserSetTools; // 个人信息
	private BleDeviceTools mBleDeviceTools; // 设备信息
	private Context mContext;
	/**
	 * Wheel of the most recent grade dialog, read by the grade OK case.
	 */
	private WheelView mWheelView;
	private LinearLayout public_complete;
	/**
	 * Grade labels in order; a label's position is the grade number 0 to 4 that getItem returns
	 * and that uploadUserInfo maps to calibration values.
	 */
	int par_data[] = new int[] { R.string.user_par_state0,
			R.string.user_par_state1, R.string.user_par_state2,
			R.string.user_par_state3, R.string.user_par_state4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_init);

		mContext = this;
		mUserSetTools = new UserSetTools(this);
		mBleDeviceTools = new BleDeviceTools(this);

		// activity 管理
		manager = MyActivityManager.getInstance();
		// Registers with the shared MyActivityManager; the head-back case later calls
		// popOneActivity on the same instance.
		manager.pushOneActivity(ProfileInitActivity.this);

		uid = SharedPreferencesUitls.getStringData(mContext,
				"uid", ""); // 用户 id

		// initView must run first: initData writes the nickname into a TextView that initView
		// looks up, and ChangeUnit below restyles the unit toggles that initView binds.
		initView(); // 视图初始化
		initData(); // 数据初始化

		findViewById(R.id.rl_profile_par).setOnClickListener(this); // 输入血压等级
		findViewById(R.id.rl_profile_init_height).setOnClickListener(this); // 输入身高
		findViewById(R.id.rl_profile_init_weight).setOnClickListener(this); // 输入体重
		findViewById(R.id.rl_profile_init_birthday).setOnClickListener(this); // 输入生日
		findViewById(R.id.rl_profile_init_sex).setOnClickListener(this); // 输入性别
		// Applies the stored unit choice so the toggles and labels match it on entry; with no
		// height or weight picked yet, only the toggles change.
		ChangeUnit(mUserSetTools.get_user_unit_type());
	}

	/**
	 * Binds the row labels and unit toggles and routes their clicks to onClick; the header back
	 * button is hidden, though it still gets a listener.
	 */
	private void initView() {

		// 血压等级 = paragrade
		tv_profile_init_par = (TextView) findViewById(R.id.tv_profile_init_par);
		// 出生日期
		tv_profile_init_birthday = (TextView) findViewById(R.id.tv_profile_init_birthday);
		// 身高
		tv_profile_init_height = (TextView) findViewById(R.id.tv_profile_init_height);
		// 体重
		tv_profile_init_weight = (TextView) findViewById(R.id.tv_profile_init_weight);
		// 性别
		tv_profile_init_sex = (TextView) findViewById(R.id.tv_profile_init_sex);
		// 昵称
		tv_profile_int_name = (TextView) findViewById(R.id.tv_profile_int_name);
		public_head_back = (LinearLayout) findViewById(R.id.public_head_back);
		public_head_back.setVisibility(LinearLayout.GONE);

		public_head_title = (TextView) findViewById(R.id.public_head_title);
		// 设置标题 =个人设置 setting
		public_head_title.setText(getString(R.string.personal_settings));

		findViewById(R.id.public_head_back).setOnClickListener(this);
		findViewById(R.id.rl_profile_int_name).setOnClickListener(this);

		findViewById(R.id.button_complete).setOnClickListener(this); // 个人信息完成
		
		this.text_unit_gongzhi = (TextView) findViewById(R.id.text_unit_gongzhi);
		this.text_unit_yingzhi = (TextView) findViewById(R.id.text_unit_yingzhi);

		this.text_unit_gongzhi.setOnClickListener(this);
		this.text_unit_yingzhi.setOnClickListener(this);
	}

	/**
	 * Reads the optional extras; a missing or empty string leaves the field's default, so
	 * intent_type stays "0" and UserName stays null.
	 */
	private void initData() {

		Bundle extras = getIntent().getExtras();

		if (null != extras && extras.getString(IntentType) != null
				&& !extras.getString(IntentType).equals("")) {
			// 标识这个界面是在登录界面跳转过来的 还是在 设置界面跳转过来的
			intent_type = extras.getString(IntentType);
		}

		if (null != extras && extras.getString(IntentName) != null
				&& !extras.getString(IntentName).equals("")) {
			// A name passed in counts as already chosen and satisfies the nickname part of the
			// complete check without the nickname dialog being opened.
			UserName = extras.getString(IntentName);
			System.out.println("第三方登录 = UserName = " + UserName);
			// 设置用户名
			tv_profile_int_name.setText(UserName);
		}		
	}

	@Override
	public void onClick(View v) {
		// One dispatcher serves the page rows, the unit toggles and the OK and cancel buttons of
		// every dialog, because each dialog registers this activity as its click listener.
		switch (v.getId()) {

		case R.id.public_complete:

			System.out.println("输出001 = birthdayValue = " + birthdayValue);
			System.out.println("输出001 = heightValue = " + heightValue);
			System.out.println("输出001 = weightValue = " + weightValue);
			System.out.println("输出001 = nickName = " + UserName);
			System.out.println("输出001 = par_state = " + par_state);
			System.out.println("输出001 = sexID = " + sexID);

			if (birthdayValue != null && !"".equals(birthdayValue)
					&& heightValue != null && !"".equals(heightValue)
					&& weightValue != null && !"".equals(weightValue)
					&& UserName != null && !"".equals(UserName)
					&& par_state != null && !"".equals(par_state) && sexID
					!= null && !"".equals(sexID)) {

				// 上传数据到服务器
				uploadUserInfo(uid, UserName, heightValue, weightValue,
						birthdayValue, sexID, par_state);

			} else {
				Toast.makeText(ProfileInitActivity.this,
						getString(R.string.user_par_erroe1), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.button_complete:

			System.out.println("输出001 = birthdayValue = " + birthdayValue);
			System.out.println("输出001 = heightValue = " + heightValue);
			System.out.println("输出001 = weightValue = " + weightValue);
			System.out.println("输出001 = nickName = " + UserName);
			System.out.println("输出001 = par_state = " + par_state);
			System.out.println("输出001 = sexID = " + sexID);

			// Every value must be non-empty before upload, and uid is not part of the check. For
			// example, a user who set everything except weight gets the error toast and nothing is
			// sent.
			if (birthdayValue != null && !"".equals(birthdayValue)
					&& heightValue != null && !"".equals(heightValue)
					&& weightValue != null && !"".equals(weightValue)
					&& UserName != null && !"".equals(UserName)
					&& par_state != null && !"".equals(par_state) && sexID
					!= null && !"".equals(sexID)) {

				// 上传数据到服务器
				uploadUserInfo(uid, UserName, heightValue, weightValue,
						birthdayValue, sexID, par_state);

			} else {
				Toast.makeText(ProfileInitActivity.this,
						getString(R.string.user_par_erroe1), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Switching units re-renders the labels from the stored metric values; the fields
		// themselves are not converted.
		case R.id.text_unit_gongzhi:
			ChangeUnit(true);
			break;
		case R.id.text_unit_yingzhi:
			ChangeUnit(false);
			break;
		case R.id.public_head_back:
			// 销毁当前的activity
			manager.popOneActivity(ProfileInitActivity.this);
			break;
		case R.id.rl_profile_init_birthday:
			// 选择生日
			showBirthdayDialog();
			break;

		case R.id.rl_profile_init_height:
			// 选择身高
			showHeightDialog();
			break;

		case R.id.rl_profile_init_sex:
			// 选择性别
			showSexDialog();
			break;

		case R.id.rl_profile_init_weight:
			// 选择体重
			showWeightDialog();
			break;

		case R.id.rl_profile_int_name:
			// 设置昵称
			showNameDialog();
			break;

		case R.id.rl_profile_par:
			// 选择血压等级
			showParDialog();
			break;

		// Restores the last accepted birthday so the next dialog starts from it.
		case R.id.tv_birthday_cancel: // 生日取消
			birthdayValue = birthdayConfirmed;
			dialog.cancel();
			break;
		case R.id.tv_birthday_ok: // 生日确定

			// The working date is shown and kept only when MyTime.getIsOldTime accepts it;
			// otherwise a toast appears and the dialog stays open, so the user can pick again.
			String hour = birthdayValue;

			boolean isok = MyTime.getIsOldTime(hour);

			if (isok) {

				tv_profile_init_birthday.setText(birthdayValue);
				birthdayConfirmed = birthdayValue;
				dialog.cancel();
			} else {

				Toast.makeText(ProfileInitActivity.this,
						getString(R.string.birthday_error), Toast.LENGTH_SHORT)
						.show();
			}

			break;

		case R.id.tv_height_cancel: // 身高取消
			heightValue = heightConfirmed;
			dialog.cancel();
			break;
		case R.id.tv_height_ok: // 身高确定
			// The label is rendered in the current unit, but heightConfirmed always takes the
			// centimetre value.
			if (mUserSetTools.get_user_unit_type()) {
				tv_profile_init_height.setText(heightValue
						+ getString(R.string.centimeter));
			} else {
				tv_profile_init_height.setText(MyUtils.CmToInString(heightValue)
						+ getString(R.string.unit_in));
			}
			heightConfirmed = heightValue;
			dialog.cancel();
			System.out.println("输出001 = heightValue = " + heightValue);
			break;

		// Nothing needs restoring, because UserName only changes on OK.
		case R.id.tv_nick_name_cancel: // 昵称取消
			dialog.dismiss();
			break;
		// Blank or whitespace-only input is refused with a toast and the dialog stays open;
		// otherwise the trimmed text becomes the nickname and the row label.
		case R.id.tv_nick_name_ok: // 昵称确定
			// 获取编辑框内容
			if (TextUtils.isEmpty(et_nick_name.getText().toString().trim())) {
				Toast.makeText(mContext, R.string.nick_name_not_bull,
						Toast.LENGTH_SHORT).show();
			} else {
				String et_nick_names = et_nick_name.getText().toString().trim();
				UserName = et_nick_names;
				tv_profile_int_name.setText(et_nick_names);
				dialog.dismiss();
			}
			System.out.println("输出001 = nickName = " + UserName);
			break;

		// par_state only changes on OK, so cancelling just closes the dialog.
		case R.id.tv_par_cancel: // 血压等级取消
			dialog.dismiss();
			break;
		// Maps the wheel's centred label back to its index through getItem, so for example the
		// text of user_par_state3 gives "3"; the row shows that same label text.
		case R.id.tv_par_ok: // 血压等级确定
			par_state = getItem(par_data, (String) mWheelView.getCenterItem());
			tv_profile_init_par.setText((String) mWheelView.getCenterItem());
			System.out.println("输出001 = par_state = " + par_state);
			dialog.dismiss();
			break;

		case R.id.tv_sex_cancel: // 性别取消
			sexID = sexConfirmed;
			dialog.cancel();
			break;
		case R.id.tv_sex_ok: // 性别确定
			// showSexDialog always sets sexID to "0" or "1" before this button can be pressed; "0"
			// shows the boy label and any other value shows the girl label.
			if (sexID.equals("0")) {
				tv_profile_init_sex.setText(R.string.boy);
			} else {
				tv_profile_init_sex.setText(R.string.girl);
			}
			sexConfirmed = sexID;
			dialog.cancel();
			System.out.println("输出001 = sexID = " + sexID);
			break;

		case R.id.tv_weight_cancel: // 体重取消
			weightValue = weightConfirmed;
			dialog.cancel();
			break;
		case R.id.tv_weight_ok: // 体重确定

			// Same split as height: the label follows the unit, and the kept value is in
			// kilograms.
			if (mUserSetTools.get_user_unit_type()) {
				tv_profile_init_weight.setText(weightValue
						+ getString(R.string.kg));
			} else {
				tv_profile_init_weight.setText(MyUtils.KGToLBString(
						weightValue, this) + getString(R.string.unit_lb));
			}
			System.out.println("输出001 = weightValue = " + weightValue);
			weightConfirmed = weightValue;
			dialog.cancel();
			break;
		}
	}



	/**
	 * Builds a bottom dialog where two icons act as a radio pair; tapping one swaps both
	 * backgrounds and sets sexID at once, so the working value changes before OK, and the cancel
	 * case has to restore it.
	 */
	private void showSexDialog() { // 性別 dialog

		View view = getLayoutInflater().inflate(R.layout.dialog_sex, null);

		dialog = new Dialog(mContext, R.style.shareStyle);
		// 填充对话框的布局
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 显示在屏幕底部
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 宽度撑满全屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		// 设置显示的高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		tv_sex_cancel = (TextView) view.findViewById(R.id.tv_sex_cancel);// 性别 - 取消
		tv_sex_ok = (TextView) view.findViewById(R.id.tv_sex_ok);// 性别 - 确定
		final ImageView iv_boy_dialog = (ImageView) view.findViewById(R.id.iv_boy_dialog);
		final ImageView iv_girl_dialog = (ImageView) view.findViewById(R.id.iv_girl_dialog);	
		// An unset value preselects the girl icon and writes "1" into sexID, so pressing OK
		// straight away stores that choice.
		if(TextUtils.isEmpty(sexID)){
			iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
			iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
			sexID="1";
		}else if(sexID.equals("0")){
			iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
			iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
			sexID="0";
		}else if(sexID.equals("1")){
			iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
			iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
			sexID="1";
		}
		iv_boy_dialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
				iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
				sexID = "0";
			}
		});
		iv_girl_dialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
				iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
				sexID = "1";
			}
		});
		// OK and cancel go to the activity's onClick, which reads the sexID left by the icon taps.
		tv_sex_cancel.setOnClickListener(this);
		tv_sex_ok.setOnClickListener(this);

		// Pushes the position and size edited on the attribute object back to the window before it
		// is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Opens a DatePicker seeded from the working birthday or a fixed default, and rewrites
	 * birthdayValue on every date change; the OK case in onClick then validates it.
	 */
	private void showBirthdayDialog() { // 生日 dialog

		View view = getLayoutInflater().inflate(R.layout.dialog_birthday, null);

		dialog = new Dialog(mContext, R.style.shareStyle);
		// 填充对话框的布局
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 显示在屏幕底部
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 宽度撑满全屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		// 设置显示的高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		TextView tv_birthday_cancel = (TextView) view
				.findViewById(R.id.tv_birthday_cancel); // 生日取消
		TextView tv_birthday_ok = (TextView) view
				.findViewById(R.id.tv_birthday_ok); // 生日确定
		DatePicker dp_birthday = (DatePicker) view
				.findViewById(R.id.dp_birthday); // 生日选择器


		// 默认出生日期
		if (TextUtils.isEmpty(birthdayValue)) {
			// With this default, the parse below gives year 1993, month 10 and day 7,
			// birthdayValue becomes "1993-10-7" with no zero padding, and the picker is set to
			// month index 9.
			birthdayValue = "1993-10-07";
		}
		
		if (!TextUtils.isEmpty(birthdayValue)) {
			// Text separated by dashes is split into year, month and day and rebuilt in the same
			// dash form, with no leading zeros.
			if (birthdayValue.contains("-")) {
				year = Integer.parseInt(birthdayValue.split("-")[0]);
				month = Integer.parseInt(birthdayValue.split("-")[1]);
				day = Integer.parseInt(birthdayValue.split("-")[2]);
				birthdayValue = "" + year + "-" + month + "-" + day;
			} else {
				year = Integer.parseInt(birthdayValue.split(".")[0]);
				month = Integer.parseInt(birthdayValue.split(".")[1]);
				day = Integer.parseInt(birthdayValue.split(".")[2]);
				birthdayValue = "" + year + "-" + month + "-" + day;
			}

			// DatePicker months are 0-based, hence month - 1 here and monthOfYear + 1 in the
			// listener.
			dp_birthday.init(year, month - 1, day,
					new OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 选中新的日期的操作
							ProfileInitActivity.this.year = year;
							ProfileInitActivity.this.month = monthOfYear + 1;
							ProfileInitActivity.this.day = dayOfMonth;
							birthdayValue = "" + ProfileInitActivity.this.year
									+ "-" + ProfileInitActivity.this.month + "-"
									+ ProfileInitActivity.this.day;
						}
					});

		} else {
			birthdayValue = MyTime.getTime();
		}

		tv_birthday_cancel.setOnClickListener(this);
		tv_birthday_ok.setOnClickListener(this);

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Fills a number picker with whole kilograms or whole pounds depending on the unit, centres it
	 * on the current weight, and stores each selection back in weightValue as kilograms.
	 */
	private void showWeightDialog() { 

		System.out.println("公制问题222 = " + mUserSetTools.get_user_unit_type());
		View view = getLayoutInflater().inflate(R.layout.dialog_weight, null);
		dialog = new Dialog(mContext, R.style.shareStyle);
		// 填充对话框的布局
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 显示在屏幕底部
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 宽度撑满全屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		// 设置显示的高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		TextView tv_weight_cancel = (TextView) view
				.findViewById(R.id.tv_weight_cancel);
		TextView tv_weight_ok = (TextView) view.findViewById(R.id.tv_weight_ok);
		final PickerView pv_weight = (PickerView) view.findViewById(R.id.pv_weight);
		// 单位标签
		final TextView tv_weigh_unit_dialog=(TextView)view.findViewById(R.id.tv_weigh_unit_dialog);
		tv_weight_cancel.setOnClickListener(this);
		tv_weight_ok.setOnClickListener(this);
		final List<String> list = new ArrayList<String>();
		// 公制为千克，英制为磅
		if (mUserSetTools.get_user_unit_type()) {

			tv_weigh_unit_dialog.setText(getString(R.string.kg));
			// The kilogram list holds 20 to 250, so a weight w sits at index w - 20; a value
			// outside that range is replaced by 65 at index 45.
			for (int i = 20; i < 251; i++) {
				list.add(i + "");
			}

			if (!TextUtils.isEmpty(weightValue)) {
				if (Integer.valueOf(weightValue) < 20
						|| Integer.valueOf(weightValue) > 250) {
					// 值不正确的话，设置默认值
					pv_weight.setData(list, 65 - 20);
					weightValue = "65";
				} else {
					pv_weight.setData(list,
							(int) Float.parseFloat(weightValue) - 20);
				}
			} else {
				// Index 45 is the row for "65" in the list that starts at 20, which matches the
				// default set next.
				pv_weight.setData(list, 45);
				weightValue = "65";
			}

			pv_weight.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					weightValue = text;
				}
			});

		} else {

			tv_weigh_unit_dialog.setText(getString(R.string.unit_lb));

			// The pound list holds 44 to 552; the current kilogram weight is converted with
			// MyUtils.KGToLBInt and offset by 44 to find its row.
			for (int i = 44; i < 553; i++) {
				list.add(i + "");
			}

			System.out.println("公制 weightValue2= " + weightValue);
			
			if(!TextUtils.isEmpty(weightValue)) {

				if (MyUtils.KGToLBInt(weightValue, this) < 44
						|| MyUtils.KGToLBInt(weightValue, this) > 552) {

					// 值不正确的话，设置默认值

					pv_weight.setData(list, 99);
					// The index 99 set just above shows "143" (44 + 99), while weightValue is
					// reset to "65" kilograms.
					weightValue = "65";
				} else {

					pv_weight.setData(list, MyUtils.KGToLBInt(weightValue, this)
							- 44);
				}

			} else {
				
				pv_weight.setData(list, 99);
				weightValue = "65";
			}
			

			pv_weight.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					// Each pound selection records MyUtils.getWeightDisparity of the raw pound
					// number in the user settings, then stores the converted kilogram text in
					// weightValue.
					mUserSetTools.set_weight_disparity(MyUtils
							.getWeightDisparity(Integer.valueOf(text)));

					weightValue = MyUtils.LBToKGString(text);
					System.out.println("公制问题 = " + weightValue);
				}
			});
		}
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 上传数据到服务器
	private void uploadUserInfo(final String uid, final String UserName,
			final String heightValue, final String weightValue,
			final String birthdayValue, final String sexID,
			final String par_state) {

		// Derives the systolic and diastolic calibration pair from the grade and stores it with
		// the grade in the user settings straight away, then posts the profile; the local profile
		// fields are written only when the server replies with result "1". The parameters shadow
		// the fields, so the callback uses the values captured at call time.
		String c_calibration_systolic = "";
		String c_calibration_diastolic = "";

		// 按血压等级设置校准参数（收缩压/舒张压）
		if (par_state.equals("0")) {
			// Grades map to these pairs: 0 to 90/55, 1 to 100/65, 2 to 120/70, 3 to 140/80 and 4
			// to 160/90. Any other text leaves both strings empty and stores nothing here.
			c_calibration_systolic = String.valueOf(90);
			c_calibration_diastolic = String.valueOf(55);
			mUserSetTools.set_calibration_par1(90);
			mUserSetTools.set_calibration_par2(55);
			mUserSetTools.set_blood_grade(0);
		} else if (par_state.equals("1")) {

			c_calibration_systolic = String.valueOf(100);
			c_calibration_diastolic = String.valueOf(65);
			mUserSetTools.set_calibration_par1(100);
			mUserSetTools.set_calibration_par2(65);
			mUserSetTools.set_blood_grade(1);
		} else if (par_state.equals("2")) {

			c_calibration_systolic = String.valueOf(120);
			c_calibration_diastolic = String.valueOf(70);
			mUserSetTools.set_calibration_par1(120);
			mUserSetTools.set_calibration_par2(70);
			mUserSetTools.set_blood_grade(2);
		} else if (par_state.equals("3")) {
			c_calibration_systolic = String.valueOf(140);
			c_calibration_diastolic = String.valueOf(80);

			mUserSetTools.set_calibration_par1(140);
			mUserSetTools.set_calibration_par2(80);
			mUserSetTools.set_blood_grade(3);
		} else if (par_state.equals("4")) {
			c_calibration_systolic = String.valueOf(160);
			c_calibration_diastolic = String.valueOf(90);

			mUserSetTools.set_calibration_par1(160);
			mUserSetTools.set_calibration_par2(90);
			mUserSetTools.set_blood_grade(4);

		}

		// The request text uses unquoted keys, which the org.json parser accepts. Only the name
		// goes through JSONObject.quote, so quotes or backslashes in a nickname are escaped, while
		// the other values are spliced in raw; with grade "2" the pair is sent as "120" and "70".
		String requestString = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\""
				+ uid + "\",c_name:" + JSONObject.quote(UserName) + ",c_height:\""
				+ heightValue + "\",c_weight:\"" + weightValue
				+ "\",c_birthday:\"" + birthdayValue + "\",c_sex:\""
				+ sexID + "\",c_blood_pressure_level:\"" + par_state
				+ "\",c_calibration_heart:\"\",c_calibration_systolic:\""
				+ c_calibration_systolic + "\",c_calibration_diastolic:\""
				+ c_calibration_diastolic + "\"}}";

		// Both the raw text and the parsed object are passed to VolleyRequest.RequestPost below.
		try {
			UserInfobject = new JSONObject(requestString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 發送request數據包到服務器
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				requestString, UserInfobject, new VolleyInterface(mContext,
						VolleyInterface.mListener, VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						// result 为 1 表示成功
						if ("1".equals(result.optString("result"))) {

							// A reply without result "1", including one with the key missing,
							// shows the failure toast and leaves the user on this page.
							SharedPreferencesUitls.saveStringData(mContext,
									"username", UserName);
							SharedPreferencesUitls.saveStringData(mContext,
									"birthday", birthdayValue);
							SharedPreferencesUitls.saveStringData(mContext,
									"height", heightValue);
							SharedPreferencesUitls.saveStringData(mContext,
									"weight", weightValue);
							SharedPreferencesUitls.saveStringData(mContext,
									"sex", sexID);
							// 保存数据
							if (heightValue != null && !"".equals(heightValue)
									&& !"0".equals(heightValue)) {
								// Height and weight go to the user settings as integers only when
								// they are set and not "0"; Integer.valueOf parses them, so they
								// must be whole-number text.
								mUserSetTools.set_user_height(Integer
										.valueOf(heightValue)); // 身高
							}
							if (weightValue != null && !"".equals(weightValue)
									&& !"0".equals(weightValue)) {
								mUserSetTools.set_user_weight(Integer
										.valueOf(weightValue)); // 体重
							}
							
							// Stores the calibration pair again from the grade; unlike the mapping
							// above, any grade other than 0, 1, 3 or 4 falls through to 120/70.
							if (Integer.valueOf(par_state) == 0) { // 选择血压等级
								mUserSetTools
										.set_calibration_par1(90);
								mUserSetTools
										.set_calibration_par2(55);
							} else if (Integer.valueOf(par_state) == 1) { // 选择血压等级
								mUserSetTools
										.set_calibration_par1(100);
								mUserSetTools
										.set_calibration_par2(65);
							} else if (Integer.valueOf(par_state) == 3) { // 选择血压等级
								mUserSetTools
										.set_calibration_par1(140);
								mUserSetTools
										.set_calibration_par2(80);
							} else if (Integer.valueOf(par_state) == 4) { // 选择血压等级
								mUserSetTools
										.set_calibration_par1(160);
								mUserSetTools
										.set_calibration_par2(90);
							} else { // 默认值
								mUserSetTools
										.set_calibration_par1(120);
								mUserSetTools
										.set_calibration_par2(70);
							}

							// 只有在登录页面过来的，才给他置为 登陆状态
							if (intent_type.equals("1")) {

								// Only an entry marked intent_type "1" sets the login flag; other
								// entries just save the profile.
								mUserSetTools.set_user_login(true);
							}

							// Opens the home screen and finishes this one, so the back key does
							// not return here.
							ProfileInitActivity.this.startActivity(new Intent(ProfileInitActivity.this,
									HomeActivity.class));

							// 销毁当前的activity
							ProfileInitActivity.this.finish();

							Toast.makeText(mContext,
									R.string.info_entry_success,
									Toast.LENGTH_SHORT).show();
							
						} else {
							Toast.makeText(mContext,
									R.string.change_defeat,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onMyError(VolleyError error) {

						// Network or server errors only show a retry toast; the calibration values
						// stored before the request stay in place.
						Toast.makeText(mContext,
								R.string.net_worse_try_again, Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	/**
	 * Same bottom-dialog pattern as weight, for height in centimetres or inches; the kept value is
	 * always in centimetres.
	 */
	private void showHeightDialog() { // 身高 dialog

		System.out.println("公制问题111 = " + mUserSetTools.get_user_unit_type());
		View view = getLayoutInflater().inflate(R.layout.dialog_height, null);

		dialog = new Dialog(mContext, R.style.shareStyle);
		// 填充对话框的布局
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 显示在屏幕底部
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 宽度撑满全屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		// 设置显示的高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		TextView tv_height_cancel = (TextView) view
				.findViewById(R.id.tv_height_cancel); // 身高取消
		TextView tv_height_ok = (TextView) view.findViewById(R.id.tv_height_ok); // 身高确定
		final PickerView pv_height = (PickerView) view
				.findViewById(R.id.pv_height); // 身高选择器
		final TextView tv_height_unit_dialog=(TextView)view.findViewById(R.id.tv_height_unit_dialog);// 单位标签
		final List<String> list = new ArrayList<String>();
		tv_height_cancel.setOnClickListener(this);
		tv_height_ok.setOnClickListener(this);
		if (mUserSetTools.get_user_unit_type()) {

			tv_height_unit_dialog.setText(getString(R.string.centimeter));
			// The centimetre list runs from 70 to 250, so an index equals cm - 70. A stored value
			// outside that range fails the check below and is reset to 170.
			for (int i = 70; i < 251; i++) {
				list.add(i + "");
			}

			if (!TextUtils.isEmpty(heightValue)) {
				if (Integer.valueOf(heightValue) < 70
						|| Integer.valueOf(heightValue) > 250) {

					heightValue = "170";
					// 值不正确的话，设置默认值
					pv_height.setData(list, 170 - 70);
					System.out.println("个人信息 身高 = heightValue = " + heightValue);
				} else {
					pv_height.setData(list,
							(int) Float.parseFloat(heightValue) - 70);
				}
			} else {
				heightValue = "170";
				// Index 100 in the list that starts at 70 is "170", which matches the default just
				// set.
				pv_height.setData(list, 100);
				System.out.println("个人信息 身高 = heightValue = " + heightValue);
			}

			pv_height.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					heightValue = text;
				}
			});

		} else {

			tv_height_unit_dialog.setText(getString(R.string.unit_in));
			// The inch list holds 28 to 100. A centimetre height is converted with
			// MyUtils.CmToInInt and offset by 28, and an empty or out-of-range value falls back to
			// index 40, the row for "68", while heightValue becomes "170".
			for (int i = 28; i < 101; i++) {
				list.add(i + "");
			}

			if (!TextUtils.isEmpty(heightValue)) {
				if (MyUtils.CmToInInt(heightValue) < 28
						|| MyUtils.CmToInInt(heightValue) > 100) {

					heightValue = "170";
					// 值不正确的话，设置默认值
					pv_height.setData(list, 40);
					System.out.println("个人信息 身高 = heightValue = " + heightValue);
				} else {
					pv_height.setData(list, MyUtils.CmToInInt(heightValue)
							- 28);
				}
			} else {
				heightValue = "170";
				pv_height.setData(list, 40);
				System.out.println("个人信息 身高 = heightValue = " + heightValue);
			}

			pv_height.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					// The selected inch number is turned back into centimetre text with
					// MyUtils.InToCmString, so onClick and the upload always see centimetres.
					heightValue = MyUtils.InToCmString(text);
					System.out.println("公制问题 = " + heightValue);
				}
			});
		}

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Nickname dialog prefilled with the current name; its OK and cancel buttons are handled in
	 * onClick, which reads et_nick_name.
	 */
	private void showNameDialog() { // 昵称 dialog

		View view = getLayoutInflater().inflate(R.layout.dialog_nickname, null);

		dialog = new Dialog(mContext, R.style.shareStyle);
		// 填充对话框的布局
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 显示在屏幕底部
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 宽度撑满全屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		// 设置显示的高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		tv_nick_name_cancel = (TextView) view
				.findViewById(R.id.tv_nick_name_cancel);
		tv_nick_name_ok = (TextView) view.findViewById(R.id.tv_nick_name_ok);

		tv_nick_name_cancel.setOnClickListener(this);
		tv_nick_name_ok.setOnClickListener(this);

		et_nick_name = (EditText) view.findViewById(R.id.et_nick_name); // 昵称编辑框

		et_nick_name.setText(UserName);

		dialog.show();

	}

	// 输出血压等级
	private String getItem(int[] array, String text) {

		// Compares text against each resolved string in order and returns the index of the first
		// match; with no match it falls back to 2, the same as par_state's starting value.
		int item = 2;
		for (int i = 0; i < array.length; i++) {
			if (text.equals(this.getString(array[i]))) {
				item = i;
				break;
			}
		}
		return String.valueOf(item);
	}

	/**
	 * Fills a wheel with the five grade labels in par_data order, so wheel positions line up with
	 * grade numbers; no item is preselected here.
	 */
	private void showParDialog() { // 血压等级 dialog

		View view = getLayoutInflater().inflate(R.layout.dialog_par, null);

		dialog = new Dialog(mContext, R.style.shareStyle);
		// 填充对话框的布局
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 显示在屏幕底部
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 宽度撑满全屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		// 设置显示的高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		tv_par_cancel = (TextView) view.findViewById(R.id.tv_par_cancel);
		tv_par_ok = (TextView) view.findViewById(R.id.tv_par_ok);

		tv_par_cancel.setOnClickListener(this);
		tv_par_ok.setOnClickListener(this);

		mWheelView = (WheelView) view.findViewById(R.id.wheel);

		for (int i = 0; i < par_data.length; i++) {
			mWheelView.addData(getString(par_data[i]));
		}
		dialog.show();

	}

	private TextView tv_par_cancel; // 血压等级取消
	private TextView tv_par_ok; // 血压等级确定

	@Override
	protected void onStop() {
		super.onStop();

		// Cancels any requests in the shared queue that carry tag when the page stops.
		if (BaseApplication.getHttpQueue() != null) {

			if (tag != null) {

				BaseApplication.getHttpQueue().cancelAll(tag);
			}

		}
	}

	// 点击返回键和menu键时触发的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 如果是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Returning false without calling super skips the Activity's own back handling, so the
			// back key does not leave this page; KEYCODE_BACK is the only key intercepted.
			return false;

		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the chosen unit in the user settings and on the device tools (1 for metric, 0 for
	 * imperial), restyles the toggle pair, and re-renders any height or weight already picked. For
	 * example, heightValue "170" shows as 170 plus the centimetre label in metric, or as
	 * MyUtils.CmToInString("170") plus the inch label in imperial.
	 */
	void ChangeUnit(boolean isgongzhi) {
		this.mUserSetTools.set_user_unit_type(isgongzhi);
		if (isgongzhi) {
			this.mBleDeviceTools
					.set_device_unit(1);
			this.updateUnitUi(this.text_unit_gongzhi,
					this.text_unit_yingzhi, 1);
			if (!TextUtils.isEmpty(this.heightValue)) {
				this.tv_profile_init_height.setText(this.heightValue
						+ this.getString(R.string.centimeter));
			}
			if (!TextUtils.isEmpty(this.weightValue)) {
				this.tv_profile_init_weight.setText(this.weightValue
						+ this.getString(R.string.kg));
			}
		} else {
			this.mBleDeviceTools
					.set_device_unit(0);
			this.updateUnitUi(this.text_unit_gongzhi,
					this.text_unit_yingzhi, 0);
			if (!TextUtils.isEmpty(this.heightValue)) {
				this.tv_profile_init_height.setText(MyUtils
						.CmToInString(this.heightValue)
						+ this.getString(R.string.unit_in));
			}
			if (!TextUtils.isEmpty(this.weightValue)) {
				this.tv_profile_init_weight.setText(MyUtils
						.KGToLBString(this.weightValue, this)
						+ this.getString(R.string.unit_lb));
			}
		}
	}
	/**
	 * With units equal to 1, the metric toggle gets its left "on" background and the imperial
	 * toggle its right "off" background; any other value does the reverse, and the text colours
	 * swap to match.
	 */
	void updateUnitUi(TextView text_gongzhi, TextView text_yingzhi,
			int units) {
		if (units == 1) {// 公制
			text_gongzhi
					.setBackgroundResource(R.drawable.my_unit_left_on);
			text_gongzhi.setTextColor(this.getResources().getColor(
					R.color.my_unit_color_off));

			text_yingzhi
					.setBackgroundResource(R.drawable.my_unit_right_off);
			text_yingzhi.setTextColor(this.getResources().getColor(
					R.color.my_unit_color_on));
		} else {
			text_gongzhi
					.setBackgroundResource(R.drawable.my_unit_left_off);
			text_gongzhi.setTextColor(this.getResources().getColor(
					R.color.my_unit_color_on));

			text_yingzhi
					.setBackgroundResource(R.drawable.my_unit_right_on);
			text_yingzhi.setTextColor(this.getResources().getColor(
					R.color.my_unit_color_off));

		}
	}

}
