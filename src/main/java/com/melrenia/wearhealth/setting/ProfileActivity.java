/*
 * Shows the signed-in user's stored profile and settings and lets each one be edited in a dialog
 * at the bottom of the screen. The settings are name, birthday, height, weight, sex, wear side,
 * skin colour, heart and blood-pressure calibration values, unit system and map choice. Each
 * dialog is held in the shared dialog field, and its OK and cancel buttons route back into onClick
 * by view id. There the picked value, kept in fields such as heightValue (centimetres) and
 * weightValue (kilograms), is shown on its label, sometimes stored locally, and posted to the
 * server. A BleService binding, taken in onResume and released in onDestroy, supplies the device
 * calls used for sex changes and logout.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.EasyLoginActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.cycle.CycleInitActivity;
import com.melrenia.wearhealth.db.HomeDetailDao;
import com.melrenia.wearhealth.dialog.AlertDialog;
import com.melrenia.wearhealth.healthy.EcgJiaozhun;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.PhoneSetTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own rows and for the buttons inside every dialog it inflates,
 * so one switch in onClick handles both. The dialog button ids must stay unique across all the
 * dialog layouts.
 */
public class ProfileActivity extends Activity implements View.OnClickListener {
    /**
     * Used in onStop as the tag passed to the Volley queue's cancelAll, so any request queued
     * under this string is dropped when the screen stops.
     */
    protected static final String tag = "ProfileActivity";
    private TextView tv_nick_name_cancel, tv_nick_name_ok, public_head_title;
    private EditText et_nick_name;

    /**
     * Kept so that anonymous listeners and Volley callbacks can reach the activity as a Context
     * without qualifying this.
     */
    private Context mContext;
    private String nickName;
    private WindowManager windowManager;
    /**
     * Holds only the most recently created dialog; each show method replaces it, and cancel,
     * dismiss and uoloadSex act on whichever one is current at that moment.
     */
    private Dialog dialog;
    private Display display;
    private Button bt_profile_exit;
    private UserSetTools mUserSetTools;
    private PhoneSetTools mPhoneSetTools;
    private BleDeviceTools mBleDeviceTools;
    private TextView bton_profile_zn_unit, bton_profile_en_unit;

    private LinearLayout ll_en_gone;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    /**
     * Shared activity registry; onCreate pushes this screen onto it, back and the female-cycle
     * prompt pop it, and logout finishes everything in it.
     */
    private MyActivityManager manager;
    /**
     * Null until onServiceConnected runs, and again after a disconnect, so every use of it is
     * guarded by a null check.
     */
    private BleService mService;
    /**
     * Holds the result of bindService rather than the connection state, so it can be true while
     * mService is still null during the asynchronous bind.
     */
    private boolean mBound;
    private TextView tv_profile_birthday, tv_profile_height, tv_profile_weight,
            tv_profile_name, tv_profile_wear_way;
    private TextView tv_calibration_heart, tv_calibration_par1, tv_calibration_par2;
    private TextView tv_profile_sex;
    private View view_profile_bp_jiaozhun;
    private TextView tv_profile_skin_colour, tv_profile_bp_jiaozhun;
    private TextView text_map_google, text_map_gaode;
    private RelativeLayout rl_profile_bp_jiaozhun;

    /**
     * 1 means the left wrist, since that value selects the left label; any other value shows the
     * right label. The dialog taps set it to exactly 1 or 0, and the OK branch uploads whatever it
     * holds.
     */
    private int WearWay;
    private String sexValue;
    /**
     * "0" for male and "1" for female, as the dialog images and labels show; set when the sex
     * dialog opens or an image is tapped, and read by the OK branch, uoloadSex and the male-reset
     * prompt.
     */
    private String sexID;
    private Intent intent;



    /**
     * year, month and day hold the birthday being edited, with month kept 1-based; the DatePicker
     * is 0-based, so one is subtracted on init and added back in the change listener.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Birthday as "year-month-day" without zero padding, for example 1990-3-7; this is the exact
     * string checked, shown and uploaded when the birthday OK button is pressed.
     */
    private String upBirthdayValue;
    private String uid;
    /**
     * Parsed body for the sex request; uploadWearWay also assigns its parsed body to this field
     * before posting.
     */
    private JSONObject sexObject;
    private String birthdayValue;
    private JSONObject birthdayObject;
    /**
     * Always kilograms as text, even when the unit is imperial: the pound picker converts each
     * selection back to kilograms before storing it here, and labels convert from it for display.
     */
    private String weightValue;
    private JSONObject weightObject;
    /**
     * 公制身高
     */
    private String heightValue;
    private JSONObject heightObject;
    /**
     * Trimmed nickname text read when the nickname OK button is pressed.
     */
    private String modefyName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bengxin_data);
        mContext = this;
        // The three settings helpers are created before initView and initData, because both read
        // from them, for example the blood-support flag and the calibration values.
        this.mPhoneSetTools = new PhoneSetTools(this) ;
        this.mUserSetTools = new UserSetTools(this) ;
        this.mBleDeviceTools = new BleDeviceTools(this);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        // These values come from the preference store with an empty-string default. An empty
        // height or weight leaves its label unset here, and later makes its dialog fall back to
        // 170 cm or 65 kg.
        uid = (String) SharedPreferencesUitls.getStringData(mContext, "uid", "");
        nickName = (String) SharedPreferencesUitls.getStringData(mContext, "username", "");
        weightValue = (String) SharedPreferencesUitls.getStringData(mContext,
                "weight", "");
        heightValue = (String) SharedPreferencesUitls.getStringData(mContext,
                "height", "");
        // initView must run first, because initData and setPersonalData write into the views it
        // looks up; calling them in the other order would hit null view fields.
        initView();
        initData();
        bt_profile_exit.setOnClickListener(this);
        bton_profile_en_unit.setOnClickListener(this);
        bton_profile_zn_unit.setOnClickListener(this);
        // This initial unclickable state is overwritten at once by updateUnit, which disables
        // whichever unit segment is currently selected, so the active unit can't be re-selected.
        bton_profile_zn_unit.setClickable(false);

        // Applies the stored unit system, which also writes it back to both settings stores and
        // repaints the height and weight labels. Metric labels set by setPersonalData are
        // converted here when the stored unit is imperial.
        updateUnit(mUserSetTools.get_user_unit_type());
        //更新血压校准UI
        updateUi();
    }

    /**
     * 绑定蓝牙服务
     */
    private void startBleService() {
        // Binding is skipped while a binding is held, so repeated onResume calls do not
        // bind again.
        if (!mBound) {
            Intent service = new Intent(mContext, BleService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; mService is filled in
            // later by onServiceConnected, so it may still be null right after this returns.
            mBound = bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the mBound guard inside makes later calls no-ops while the
        // first binding is held.
        startBleService();
        // Refreshed on resume rather than in onCreate, so a colour picked in SkinColourActivity
        // shows as soon as the user comes back here.
        updaSkinUi();  //更新肤色
    }

    @Override
    public void onDestroy() {
        // The service is unbound only if a binding is held.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onDestroy();
    }
    /**
     * Connection callbacks arrive on the main thread, so mService is written and read without
     * synchronisation.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only for a binder handed out by BleService in this process.
            mService = ((BleService.ServiceBinder) service).getService();
        }
        public void onServiceDisconnected(ComponentName name) {
            // A null mService makes uoloadSex and logout skip their device calls until the
            // held binding reconnects.
            mService = null;
        }
    };
    /**
     * 初始化控件
     *
     */
    private void initView() {
        // Finds the profile labels and wires each editable row to onClick; every row's id must
        // have a matching case there.
        tv_profile_birthday = (TextView) findViewById(R.id.tv_profile_birthday);
        tv_profile_height = (TextView) findViewById(R.id.tv_profile_height);
        tv_profile_weight = (TextView) findViewById(R.id.tv_profile_weight);
        tv_profile_sex = (TextView) findViewById(R.id.tv_profile_sex);
        tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_profile_wear_way = (TextView) findViewById(R.id.tv_profile_wear_way);
        tv_profile_skin_colour = (TextView) findViewById(R.id.tv_profile_skin_colour);

        findViewById(R.id.rl_profile_wear_way).setOnClickListener(this);
        findViewById(R.id.rl_profile_skin_colour).setOnClickListener(this);
        findViewById(R.id.rl_profile_name).setOnClickListener(this);
        findViewById(R.id.rl_profile_height).setOnClickListener(this);
        findViewById(R.id.rl_profile_weight).setOnClickListener(this);
        findViewById(R.id.rl_profile_birthday).setOnClickListener(this);
        findViewById(R.id.rl_profile_sex).setOnClickListener(this);
        findViewById(R.id.rl_profile_modefy_pas).setOnClickListener(this);
        findViewById(R.id.rl_profile_delUser).setOnClickListener(this);
        bt_profile_exit = (Button) findViewById(R.id.bt_profile_exit);
        bton_profile_zn_unit = (TextView) findViewById(R.id.bton_profile_zn_unit);
        bton_profile_en_unit = (TextView) findViewById(R.id.bton_profile_en_unit);
        ll_en_gone = (LinearLayout) findViewById(R.id.ll_en_gone);

        public_head_title = (TextView) findViewById(R.id.public_head_title);
        // The shared header layout is reused, so its title text is set here in code.
        public_head_title.setText(getString(R.string.personal_settings));
        findViewById(R.id.public_head_back).setOnClickListener(this);

        tv_calibration_heart = (TextView) findViewById(R.id.tv_calibration_heart);
        tv_calibration_par1 = (TextView) findViewById(R.id.tv_calibration_par1);
        tv_calibration_par2 = (TextView) findViewById(R.id.tv_calibration_par2);
        findViewById(R.id.rl_calibration_heart).setOnClickListener(this);
        findViewById(R.id.rl_calibration_par1).setOnClickListener(this);
        findViewById(R.id.rl_calibration_par2).setOnClickListener(this);

        text_map_google = (TextView) findViewById(R.id.text_map_google);
        text_map_gaode = (TextView) findViewById(R.id.text_map_gaode);
        text_map_google.setOnClickListener(this);
        text_map_gaode.setOnClickListener(this);

        tv_profile_bp_jiaozhun = (TextView) findViewById(R.id.tv_profile_bp_jiaozhun);
        rl_profile_bp_jiaozhun = (RelativeLayout) findViewById(R.id.rl_profile_bp_jiaozhun);
        rl_profile_bp_jiaozhun.setOnClickListener(this);
        view_profile_bp_jiaozhun = (View) findViewById(R.id.view_profile_bp_jiaozhun);

        // The blood-pressure calibration row and its divider show only when get_is_support_blood
        // returns 0; any other value hides both.
        if (mBleDeviceTools.get_is_support_blood() == 0){
            rl_profile_bp_jiaozhun.setVisibility(View.VISIBLE);
            view_profile_bp_jiaozhun.setVisibility(View.VISIBLE);
        }else{
            rl_profile_bp_jiaozhun.setVisibility(View.GONE);
            view_profile_bp_jiaozhun.setVisibility(View.GONE);
        }

    }

    private void initData() {
        // Loads the saved calibration values into the fields, replacing their declared defaults of
        // 70, 120 and 70. The picker dialogs start from these fields.
        calibration_heart = mUserSetTools.get_calibration_heart();
        calibration_par1 = mUserSetTools.get_calibration_par1();
        calibration_par2 = mUserSetTools.get_calibration_par2();

        tv_calibration_heart.setText(String.valueOf(calibration_heart));
        tv_calibration_par1.setText(String.valueOf(calibration_par1));
        tv_calibration_par2.setText(String.valueOf(calibration_par2));

        String password = (String) SharedPreferencesUitls.getStringData(mContext, "password", "");
        System.out.println("个人信息 password set = " + !password.equals(""));
        // The ll_en_gone block is shown only when a non-empty password is stored, and is hidden
        // otherwise.
        if (password.equals("")){
            ll_en_gone.setVisibility(View.GONE);
        }else {
            ll_en_gone.setVisibility(View.VISIBLE);
        }

        setPersonalData();

        // When no map has been chosen yet, the first option (text_map_google) is highlighted as a
        // default, but nothing is saved until the user taps an option.
        if (mUserSetTools.get_map_enable()) {
            updateUnitUi(text_map_google, text_map_gaode, mUserSetTools.get_is_google_map());
        }else {
            updateUnitUi(text_map_google, text_map_gaode, true);
        }

    }

    private void setPersonalData() {
        // The stored birthday is shown exactly as saved, with either "-" or "." as its separator,
        // matching the two formats showBirthdayDialog parses.
        if(!TextUtils.isEmpty((String) SharedPreferencesUitls.getStringData(mContext, "birthday", ""))){
            tv_profile_birthday.setText((String) SharedPreferencesUitls.getStringData(mContext, "birthday", ""));
        }
        if(!TextUtils.isEmpty((String) SharedPreferencesUitls.getStringData(mContext, "height", ""))){
            // The label is always set in centimetres here; updateUnit, called right after in
            // onCreate, converts it when the unit is imperial.
            tv_profile_height.setText(heightValue+ getString(R.string.centimeter));
        }
        if(!TextUtils.isEmpty(weightValue)){
            // Removes a unit suffix so that later integer parsing sees only digits; for example
            // "60KG" becomes "60kg" when lower-cased, and splitting on "kg" leaves "60".
            if (weightValue.toLowerCase().contains("kg")){
                weightValue = weightValue.toLowerCase().split("kg")[0];
            }
            tv_profile_weight.setText(weightValue + getString(R.string.kg));
        }
        // Only "0" and "1" set the sex label; an empty or other value leaves the layout's default
        // text in place.
        if (((String) SharedPreferencesUitls.getStringData(mContext, "sex", "")).equals("0")){
            tv_profile_sex.setText(R.string.boy);
        } else if (((String) SharedPreferencesUitls.getStringData(mContext, "sex", "")).equals("1")){
            tv_profile_sex.setText(R.string.girl);
        }
        tv_profile_name.setText(nickName);
        // The assignment inside the condition also caches the stored wear side in WearWay, and the
        // wear-way OK branch reads that field.
        if((WearWay=mUserSetTools.get_user_wear_way())==1) {
            tv_profile_wear_way.setText(getString(R.string.wear_way_left));
        } else {
            tv_profile_wear_way.setText(getString(R.string.wear_way_right));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, both for the rows on this screen and for the buttons of whichever
        // dialog is currently shown.
        switch (v.getId()) {
            case R.id.rl_profile_modefy_pas:
                startActivity(new Intent(mContext, UpdatePasswordActivity.class));
                break;
            case R.id.rl_profile_delUser:
                startActivity(new Intent(mContext,WriteOffActivity.class));
                break;
            case R.id.rl_profile_name://用户名
                showNameDialog();
                break;

            case R.id.rl_profile_birthday://生日
                showBirthdayDialog();
                break;
            case R.id.rl_profile_height://身高
                showHeightDialog();
                break;
            case R.id.rl_profile_weight://体重
                showWeightDialog();
                break;
            case R.id.rl_profile_sex://性别
                showSexDialog();
                break;

            case R.id.tv_nick_name_cancel:
                dialog.dismiss();
                break;

            case R.id.tv_nick_name_ok:
                modefyName = et_nick_name.getText().toString().trim();
                // An empty name or one equal to the current nickName only shows a toast, and the
                // dialog stays open for another try.
                if (TextUtils.isEmpty(modefyName)) {
                    Toast.makeText(mContext, R.string.nick_name_not_bull,
                            Toast.LENGTH_SHORT).show();
                } else if (nickName.equals(modefyName)) {
                    Toast.makeText(mContext, R.string.nick_not_same,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is not dismissed here; it is passed on together with the name
                    // label to BengXinUtils.saveUserName.
                    BengXinUtils.saveUserName(mContext, modefyName, dialog, tv_profile_name);
                }
                break;

            case R.id.tv_birthday_cancel:
                dialog.cancel();
                break;
            case R.id.tv_birthday_ok:
                // upBirthdayValue was seeded when the dialog opened and is then updated by the
                // picker. Only a value accepted by MyTime.getIsOldTime is shown and uploaded, and
                // the preference is updated later, only if the server reports success.
                if (MyTime.getIsOldTime(upBirthdayValue)) {
                    tv_profile_birthday.setText(upBirthdayValue);
                    dialog.cancel();
                    uploadbirthday(uid, upBirthdayValue);
                } else {
                    Toast.makeText(this, getString(R.string.birthday_error),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.public_head_back:
                // Back leaves through the activity registry that onCreate pushed this screen onto.
                manager.popOneActivity(this);
                break;
            case R.id.rl_calibration_heart:
                showHeartDialog();
                break;
            case R.id.rl_calibration_par1:
                showPar1Dialog();
                break;
            case R.id.rl_calibration_par2:
                showPar2Dialog();
                break;
            case R.id.rl_profile_wear_way:
                showWearWayDialog();
                break;
            case R.id.rl_profile_skin_colour:

                startActivity(new Intent(mContext,SkinColourActivity.class));

                break;
            case R.id.bt_profile_exit:
                QuitUserDialog();
                break;

            case R.id.bton_profile_en_unit://英制
                updateUnit(false);
                break;
            case R.id.bton_profile_zn_unit://公制
                updateUnit(true);
                break;
            case R.id.text_map_google://谷歌
                updateUnitUi(text_map_google, text_map_gaode, true);
                mUserSetTools.set_map_enable(true);
                mUserSetTools.set_is_google_map(true);
                break;
            case R.id.text_map_gaode://高德
                updateUnitUi(text_map_google, text_map_gaode, false);
                mUserSetTools.set_map_enable(true);
                mUserSetTools.set_is_google_map(false);
                break;
            case R.id.rl_profile_bp_jiaozhun:
                // Calibration opens only when BleService reports status 2 and OffLineOverIsStop is
                // set; otherwise a toast explains the reason. This screen finishes after launching
                // the calibration screen.
                if (BleService.getBlueToothStatus() == 2) {
                    if (BleService.OffLineOverIsStop) {
                        intent = new Intent(mContext, EcgJiaozhun.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_sex_cancel:
                dialog.cancel();
                break;
            case R.id.tv_sex_ok:
                //如果是生理周期设备
                if (mBleDeviceTools.get_device_is_cycle()){
                    if (mUserSetTools.get_device_is_one_cycle()) {
                        System.out.println("生理周期性别设置 = 没设置过");
                        if (sexID.equals("1")) {
                            System.out.println("生理周期性别设置 = 切换成=女");
                            uoloadSex();
                            showCangeSexNvDilog();
                        } else {
                            System.out.println("生理周期性别设置 = 切换成=男");
                            uoloadSex();
                        }
                    } else {
                        System.out.println("生理周期性别设置 = 设置过的");
                        if (sexID.equals("1")) {
                            System.out.println("生理周期性别设置 = 切换成=女");
                            uoloadSex();

                        } else {
                            System.out.println("生理周期性别设置 = 切换成=男");
                            dialog.cancel();
                            showCangeSexNanDilog();
                        }
                    }
                }else {
                    uoloadSex();
                }
                break;
            case R.id.tv_wear_way_cancel:
                dialog.cancel();
                break;
            case R.id.tv_wear_way_ok:

                // WearWay holds the last tap in the dialog, or the stored side if nothing was
                // tapped. The label changes now, but the stored wear way changes only when the
                // upload succeeds.
                if(WearWay==1) {
                    tv_profile_wear_way.setText(getString(R.string.wear_way_left));
                } else {
                    tv_profile_wear_way.setText(getString(R.string.wear_way_right));
                }
                dialog.cancel();
                uploadWearWay(uid, WearWay);

                break;

            case R.id.tv_weight_cancel:
                dialog.cancel();
                break;
            case R.id.tv_weight_ok:
                // weightValue is already in kilograms, so the metric branch shows it directly and
                // the imperial branch converts it to pounds only for the label.
                if (mUserSetTools.get_user_unit_type()) {
                    tv_profile_weight.setText(weightValue + getString(R.string.kg));
                }else {
                    tv_profile_weight.setText(MyUtils.KGToLBString(weightValue ,this) + getString(R.string.unit_lb));
                }
                // Only a non-empty, non-"0" weight is stored as an integer and announced by
                // broadcast; the upload below runs in every case.
                if (weightValue != null && !weightValue.equals("") && !weightValue.equals("0")) {
                    mUserSetTools.set_user_weight(Integer.valueOf(weightValue));
                    sendBleData();
                }
                dialog.cancel();
                // The weight preference is rewritten only in the success callback, while the
                // integer copy in mUserSetTools was set just above, whatever the server answers.
                uploadWeight(uid, weightValue);
                break;
            case R.id.tv_height_cancel:
                dialog.cancel();
                break;
            case R.id.tv_height_ok:
                // heightValue is always centimetres, so the imperial label is converted to inches
                // for display only.
                if (mUserSetTools.get_user_unit_type()) {
                    tv_profile_height.setText(heightValue + getString(R.string.centimeter));
                }else {
                    tv_profile_height.setText(MyUtils.CmToInString(heightValue) + getString(R.string.unit_in));
                }
                // The same guard as for weight: an empty or "0" height skips the local integer
                // store and the broadcast, but is still uploaded.
                if (heightValue != null && !heightValue.equals("") && !heightValue.equals("0")) {
                    mUserSetTools.set_user_height(Integer.valueOf(heightValue));
                    sendBleData();
                }
                dialog.cancel();
                uploadHeight(uid, heightValue);

                break;
        }
    }

    /**
     * 上传性别
     */
    private void uploadSex(final String uid, final String newSex) {

        // The body is built by string concatenation with unquoted keys, which org.json accepts
        // when parsing. Both the raw string and the parsed object go to RequestPost. On a
        // JSONException the trace is only printed, and sexObject keeps whatever it held before.
        String sex = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid
                + "\",c_sex:\"" + newSex + "\"}}";
        try {
            sexObject = new JSONObject(sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, sex,
                sexObject,
                new VolleyInterface(mContext, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {

                        // A result field equal to "1" counts as success; a missing field makes
                        // optString return "", which takes the failure branch.
                        if ("1".equals(result.optString("result"))) {
                            Toast.makeText(mContext, R.string.change_ok,
                                    Toast.LENGTH_SHORT).show();
                            // uoloadSex has already saved the sex preference before uploading, so
                            // the local value stays changed whichever branch runs here.
                            System.out.println("生理周期 = sexID "+newSex);

                        } else {
                            Toast.makeText(mContext, R.string.change_defeat,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(mContext, R.string.net_worse_try_again,
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /*
     * 修改性别
     */
    private void showSexDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_sex,
                null);
        // Each opening builds a new dialog and replaces the field, so onClick cancels this
        // instance when its buttons are pressed.
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset equal to the display height, with x at 0, pushes the window to the bottom
        // edge. These attributes take effect only when they are passed to
        // onWindowAttributesChanged just before show.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_sex_cancel = (TextView) layout
                .findViewById(R.id.tv_sex_cancel);
        TextView tv_sex_ok = (TextView) layout.findViewById(R.id.tv_sex_ok);
        final ImageView iv_boy_dialog = (ImageView) layout.findViewById(R.id.iv_boy_dialog);
        final ImageView iv_girl_dialog = (ImageView) layout.findViewById(R.id.iv_girl_dialog);

        // Preselects from the stored sex: an empty value defaults to female ("1"). A value other
        // than empty, "0" or "1" changes neither the images nor sexID.
        sexValue = (String) SharedPreferencesUitls.getStringData(mContext, "sex", "");
        if (TextUtils.isEmpty(sexValue)){
            iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
            iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
            sexID = "1";
        }else {//0:表示男 1:表示女
            if (sexValue.equals("0")){
                iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
                iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
                sexID = "0";
            }else if (sexValue.equals("1")){
                iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
                iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
                sexID = "1";
            }
        }

        // Tapping an image only updates the highlight and sexID; nothing is saved until the OK
        // button, handled in onClick.
        iv_boy_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
                iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
                sexID ="0";

            }
        });

        iv_girl_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_boy_dialog.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
                iv_girl_dialog.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
                sexID = "1";
            }
        });
        tv_sex_cancel.setOnClickListener(this);
        tv_sex_ok.setOnClickListener(this);

        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 上传佩戴方式
     */
    private void uploadWearWay(final String uid, final int  newWearWay) {
        // Same request shape as the other profile updates, with the wear side sent as a quoted
        // string, for example "1" for left.
        String wearWay = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid
                + "\",c_wear_way:\"" + String.valueOf(newWearWay) + "\"}}";
        try {
            sexObject = new JSONObject(wearWay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, wearWay,
                sexObject,
                new VolleyInterface(mContext, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {

                        if ("1".equals(result.optString("result"))) {
                            Toast.makeText(mContext, R.string.change_ok,
                                    Toast.LENGTH_SHORT).show();
                            // The wear side is stored locally only on success, so after a failure
                            // the label shows the new side while the stored value keeps the old
                            // one.
                            mUserSetTools.set_user_wear_way(newWearWay);
                        } else {
                            Toast.makeText(mContext, R.string.change_defeat,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(mContext, R.string.net_worse_try_again,
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }



    /*
     * 佩戴方式dialog
     */
    private void showWearWayDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_wear_way,
                null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_wear_way_cancel = (TextView) layout.findViewById(R.id.tv_wear_way_cancel);
        TextView tv_wear_way_ok = (TextView) layout.findViewById(R.id.tv_wear_way_ok);

        final TextView iv_wear_way_left = (TextView) layout.findViewById(R.id.iv_wear_way_left);
        final TextView iv_wear_way_right = (TextView) layout.findViewById(R.id.iv_wear_way_right);
        // Re-reads the stored side on every opening, so taps from an earlier dialog that was never
        // confirmed are discarded.
        if ((WearWay=mUserSetTools.get_user_wear_way())==1) {
            iv_wear_way_left.setBackgroundResource(R.drawable.circle_wear_way_on);
            iv_wear_way_right.setBackgroundResource(R.drawable.circle_wear_way_off);
        } else {
            iv_wear_way_left.setBackgroundResource(R.drawable.circle_wear_way_off);
            iv_wear_way_right.setBackgroundResource(R.drawable.circle_wear_way_on);
        }


        iv_wear_way_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iv_wear_way_left.setBackgroundResource(R.drawable.circle_wear_way_on);
                iv_wear_way_right.setBackgroundResource(R.drawable.circle_wear_way_off);
                // Tapping left or right only sets WearWay to 1 or 0; the OK button in onClick
                // applies it.
                WearWay = 1;

            }

        });

        iv_wear_way_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iv_wear_way_left.setBackgroundResource(R.drawable.circle_wear_way_off);
                iv_wear_way_right.setBackgroundResource(R.drawable.circle_wear_way_on);
                WearWay = 0;
            }

        });



        tv_wear_way_cancel.setOnClickListener(this);
        tv_wear_way_ok.setOnClickListener(this);

        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 上传生日
     */
    private void uploadbirthday(final String uid, final String birthday) {

        // Uploads the birthday in the same "year-month-day" form held in upBirthdayValue.
        String birthdayUrl = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid
                + "\",c_birthday:\"" + birthday + "\"}}";
        try {
            birthdayObject = new JSONObject(birthdayUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, birthdayUrl,
                birthdayObject,
                new VolleyInterface(mContext, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {

                        if ("1".equals(result.optString("result"))) {
                            Toast.makeText(mContext, R.string.change_ok,
                                    Toast.LENGTH_SHORT).show();
                            // The birthday preference is replaced only after the server confirms,
                            // so the label set in onClick can differ from the stored value after a
                            // failed request.
                            SharedPreferencesUitls.saveStringData(mContext,
                                    "birthday", birthday);

                        } else {
                            Toast.makeText(mContext, R.string.change_defeat,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(mContext, R.string.net_worse_try_again,
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }
    /*
     * 生日dialog
     */
    private void showBirthdayDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_birthday,
                null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_birthday_cancel = (TextView) layout
                .findViewById(R.id.tv_birthday_cancel);
        TextView tv_birthday_ok = (TextView) layout.findViewById(R.id.tv_birthday_ok);
        DatePicker dp_birthday = (DatePicker) layout.findViewById(R.id.dp_birthday);
        // The stored birthday is parsed on either "-" or "." as separator. For example,
        // "1990-03-07" gives 1990, 3 and 7, upBirthdayValue becomes "1990-3-7", and the picker
        // starts at month index 2.
        birthdayValue = (String) SharedPreferencesUitls.getStringData(
                mContext, "birthday", "");
        if (!TextUtils.isEmpty(birthdayValue)) {
            if (birthdayValue.contains("-")) {
                year = Integer.parseInt(birthdayValue.split("-")[0]);
                month = Integer.parseInt(birthdayValue.split("-")[1]);
                day = Integer.parseInt(birthdayValue.split("-")[2]);
                upBirthdayValue = year + "-" + month + "-" + day;
                dp_birthday.init(year, month - 1, day,
                        new DatePicker.OnDateChangedListener() {

                            @Override
                            public void onDateChanged(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                // The listener's parameters shadow the fields, so each field is
                                // written through ProfileActivity.this. monthOfYear is 0-based, so
                                // adding 1 keeps the field 1-based.
                                ProfileActivity.this.year = year;
                                ProfileActivity.this.month = monthOfYear + 1;
                                ProfileActivity.this.day = dayOfMonth;
                                upBirthdayValue = ProfileActivity.this.year + "-"
                                        + ProfileActivity.this.month + "-"
                                        + ProfileActivity.this.day;

                            }
                        });
            } else {
                year = Integer.parseInt(birthdayValue.split("\\.")[0]);
                month = Integer.parseInt(birthdayValue.split("\\.")[1]);
                day = Integer.parseInt(birthdayValue.split("\\.")[2]);
                upBirthdayValue = year + "-" + month + "-" + day;
                dp_birthday.init(year, month - 1, day,
                        new DatePicker.OnDateChangedListener() {

                            @Override
                            public void onDateChanged(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {

                                ProfileActivity.this.year = year;
                                ProfileActivity.this.month = monthOfYear + 1;
                                ProfileActivity.this.day = dayOfMonth;
                                upBirthdayValue = ProfileActivity.this.year + "-"
                                        + ProfileActivity.this.month + "-"
                                        + ProfileActivity.this.day;

                            }
                        });
            }
        } else {
            // With no stored birthday, upBirthdayValue starts from MyTime.getTime(), and the
            // picker keeps its own starting date.
            upBirthdayValue = MyTime.getTime();
        }
        tv_birthday_cancel.setOnClickListener(this);
        tv_birthday_ok.setOnClickListener(this);

        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 上传体重
     */
    private void uploadWeight(final String uid, final String weight) {

        String weightUrl = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid
                + "\",c_weight:\"" + weight + "\"}}";
        try {
            weightObject = new JSONObject(weightUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, weightUrl,
                weightObject,
                new VolleyInterface(mContext, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {

                        if ("1".equals(result.optString("result"))) {
                            Toast.makeText(mContext, R.string.change_ok,
                                    Toast.LENGTH_SHORT).show();
                            SharedPreferencesUitls.saveStringData(mContext,
                                    "weight", weight);

                        } else {
                            Toast.makeText(mContext, R.string.change_defeat,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(mContext, R.string.net_worse_try_again,
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * 修改体重的dialog
     */
    private void showWeightDialog() {
        // The weight picker shows kilograms or pounds according to the stored unit, but either way
        // it leaves kilograms in weightValue for the OK branch.
        System.out.println("公制问题 体重 类型 = "+mUserSetTools.get_user_unit_type());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_weight, null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_weight_cancel = (TextView) layout
                .findViewById(R.id.tv_weight_cancel);
        TextView tv_weight_ok = (TextView) layout.findViewById(R.id.tv_weight_ok);
        PickerView pickerView = (PickerView) layout.findViewById(R.id.pv_weight);
        TextView tv_weigh_unit_dialog = (TextView) layout.findViewById(R.id.tv_weigh_unit_dialog);
        tv_weight_cancel.setOnClickListener(this);
        tv_weight_ok.setOnClickListener(this);

        List<String> data = new ArrayList<String>();
        if (mUserSetTools.get_user_unit_type()){
            tv_weigh_unit_dialog.setText(getString(R.string.kg));
            // The metric list runs from 20 to 250 kg, which is 231 entries, so an entry's index is
            // its weight minus 20. For example, 65 kg is index 45, the fallback used below.
            for (int i = 20; i < 251; i++) {
                data.add(i + "");
            }
            if (!TextUtils.isEmpty(weightValue)) {
                if (Integer.valueOf(weightValue) >= 20&&Integer.valueOf(weightValue)<=250) {
                    pickerView.setData(data,
                            (int) Float.parseFloat(weightValue) - 20);

                } else {
                    // An out-of-range or empty weight starts at index 45 and sets weightValue to
                    // "65", so pressing OK without scrolling saves 65 kg.
                    pickerView.setData(data, 45);
                    weightValue = "65";
                }
            } else {
                pickerView.setData(data, 45);
                weightValue = "65";
            }
            pickerView.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    weightValue = text;
                }
            });
        }else {
            tv_weigh_unit_dialog.setText(getString(R.string.unit_lb));
            // The imperial list runs from 44 up to 552 lb inclusive, 509 entries, so the index is
            // pounds minus 44. The fallback index 99 shows 143 lb, while weightValue is set to 65
            // kg.
            for (int i = 44; i < 44+508+1; i++) {
                data.add(i + "");
            }
            System.out.println("公制问题 体重 公制 weightValue2= "+weightValue);
            if (!TextUtils.isEmpty(weightValue)) {
                if (MyUtils.KGToLBInt(weightValue ,this) >= 44&&  MyUtils.KGToLBInt(weightValue ,this)<=552) {
                    pickerView.setData(data, MyUtils.KGToLBInt(weightValue ,this) - 44);
                } else {
                    pickerView.setData(data, 99);
                    weightValue = "65";
                }
            } else {
                pickerView.setData(data, 99);
                weightValue = "65";
            }
            pickerView.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Each pound selection records a weight disparity derived from the pound value
                    // and stores its kilogram conversion, so the OK branch never sees pounds.
                    mUserSetTools.set_weight_disparity(MyUtils.getWeightDisparity(Integer.valueOf(text)));
                    weightValue = MyUtils.LBToKGString(text);
                    System.out.println("公制问题 体重  text = "+text);
                    System.out.println("公制问题 体重  weightValue = "+weightValue);
                    System.out.println("公制问题 体重  text222 = "+MyUtils.getWeightDisparity(Integer.valueOf(text)));

                }
            });

        }


        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 上传身高
     */
    private void uploadHeight(final String uid, final String height) {

        // Uploads the height in centimetres whatever the display unit, since heightValue is kept
        // in centimetres.
        String heightUrl = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid
                + "\",c_height:\"" + height + "\"}}";
        try {
            heightObject = new JSONObject(heightUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, heightUrl,
                heightObject,
                new VolleyInterface(mContext, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {

                        if ("1".equals(result.optString("result"))) {
                            Toast.makeText(mContext, R.string.change_ok,
                                    Toast.LENGTH_SHORT).show();
                            // The height preference is rewritten only on success, so onCreate
                            // reads the old value again after a failed upload.
                            SharedPreferencesUitls.saveStringData(mContext,
                                    "height", height);

                        } else {
                            Toast.makeText(mContext, R.string.change_defeat,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(mContext, R.string.net_worse_try_again,
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }


    /*
     * 修改身高dialog
     */
    private void showHeightDialog() {
        System.out.println("公制问题 身高 = 类型 "+mUserSetTools.get_user_unit_type());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_height,
                null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_height_cancel = (TextView) layout
                .findViewById(R.id.tv_height_cancel);
        TextView tv_height_ok = (TextView) layout.findViewById(R.id.tv_height_ok);
        PickerView pickerView = (PickerView) layout.findViewById(R.id.pv_height);
        TextView tv_height_unit_dialog = (TextView)layout.findViewById(R.id.tv_height_unit_dialog);
        List<String> data = new ArrayList<String>();
        tv_height_cancel.setOnClickListener(this);
        tv_height_ok.setOnClickListener(this);
        if (mUserSetTools.get_user_unit_type()){
            tv_height_unit_dialog.setText(getString(R.string.centimeter));
            // The metric list runs from 70 to 250 cm, so the index is centimetres minus 70. The
            // fallback index 100 shows 170 cm, matching the "170" put in heightValue.
            for (int i = 70; i < 251; i++) {
                data.add(i + "");
            }
            if (!TextUtils.isEmpty(heightValue)) {
                if (Integer.valueOf(heightValue) >= 70  &&Integer.valueOf(heightValue)<=250) {
                    pickerView.setData(data,
                            (int) Float.parseFloat(heightValue) - 70);
                } else {
                    heightValue = "170";
                    pickerView.setData(data, 100);
                    System.out.println("公制问题 公制 身高 = heightValue = "+heightValue);
                }
            } else {
                heightValue = "170";
                pickerView.setData(data, 100);
                System.out.println("公制问题 公制 身高 = heightValue = "+heightValue);
            }
            pickerView.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    heightValue = text;
                }
            });

        }else {
            tv_height_unit_dialog.setText(getString(R.string.unit_in));
            // The imperial list runs from 28 to 100 inches, 73 entries, so the index is inches
            // minus 28. The fallback index 40 shows 68 in, while heightValue is set to 170 cm.
            for (int i = 28; i < 101; i++) {
                data.add(i + "");
            }
            if (!TextUtils.isEmpty(heightValue)) {
                if (MyUtils.CmToInInt(heightValue) >= 28  &&MyUtils.CmToInInt(heightValue)<=100) {
                    pickerView.setData(data, MyUtils.CmToInInt(heightValue) - 28);
                } else {
                    heightValue = "170";
                    pickerView.setData(data, 40);
                    System.out.println("公制问题 英制 身高 = heightValue = "+heightValue);
                }
            } else {
                heightValue = "170";
                pickerView.setData(data, 40);
                System.out.println("公制问题 英制 身高 = heightValue = "+heightValue);
            }
            pickerView.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Each inch selection is converted back to centimetres, so heightValue keeps
                    // one unit for storage and upload.
                    heightValue = MyUtils.InToCmString(text);
                    System.out.println("公制问题 text = "+text);
                    System.out.println("公制问题 value = "+heightValue);
                }
            });
        }

        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }



    /**
     * 修改用户名dialog
     */
    private void showNameDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_nickname, null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        tv_nick_name_cancel = (TextView) layout
                .findViewById(R.id.tv_nick_name_cancel);
        tv_nick_name_ok = (TextView) layout.findViewById(R.id.tv_nick_name_ok);
        tv_nick_name_cancel.setOnClickListener(this);
        tv_nick_name_ok.setOnClickListener(this);
        et_nick_name = (EditText) layout.findViewById(R.id.et_nick_name);
        // The label wins over the stored username whenever it is non-empty. After saveUserName
        // updates the label, the next edit therefore compares against the new name in the equality
        // check in onClick.
        if (!tv_profile_name.getText().toString().trim().equals(""))
            nickName = tv_profile_name.getText().toString().trim();

        et_nick_name.setText(nickName);
        // Puts the cursor after the current name so typing appends to it.
        et_nick_name.setSelection(et_nick_name.getText().length());

        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the queued requests tagged with this screen's tag when it stops; the null check
        // covers a queue that has not been created.
        if(BaseApplication.getHttpQueue()!=null){
            BaseApplication.getHttpQueue().cancelAll(tag);
        }
    }


    /**
     * Flag 1 cancels vibration and flag 2 stops media playback, each only when its player exists;
     * any other flag does nothing.
     */
    public void clickAble(int flag) {
        switch (flag) {
            case 1:// 震动
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                break;
            case 2:// 播放音乐
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                break;
            default:
                break;
        }
    }


    /**
     * These are the starting picker values until initData loads the saved ones. Each picker index
     * is the value minus its list's lower bound, for example heart 70 minus 40 gives index 30.
     */
    int calibration_heart = 70;
    private int calibration_par1  = 120;
    private int calibration_par2  = 70;

    /**
     * 更新单位情况：公制、英制
     * @param unitToEn true:公制，false: 英制
     */
    void updateUnit(boolean unitToEn) {
        // true selects metric and false imperial: the choice is saved both as the user's unit type
        // and as device unit 1 or 0, the chosen segment is highlighted and made unclickable, and
        // the height and weight labels are redrawn from the centimetre and kilogram fields.
        System.out.println("公制问题 33333 = ");
        mUserSetTools.set_user_unit_type(unitToEn);
        mBleDeviceTools.set_device_unit(unitToEn ? 1 : 0);
        if (unitToEn){
            bton_profile_zn_unit.setTextColor(Color.WHITE);
            bton_profile_en_unit.setTextColor(Color.parseColor("#3d3d3d"));
            bton_profile_zn_unit.setBackgroundResource(R.drawable.segmented_unit_left_selected);
            bton_profile_en_unit.setBackgroundResource(R.drawable.segmented_unit_right_normal);
            bton_profile_zn_unit.setClickable(false);
            bton_profile_en_unit.setClickable(true);
            System.out.println("个人信息设置 = heightValue = "+heightValue);
            System.out.println("个人信息设置 = heightUnit_en = "+getString(R.string.centimeter));
            // Labels are rewritten only for non-empty values, so a profile with no height or
            // weight keeps its blank labels in either unit.
            if (!TextUtils.isEmpty(heightValue)){
                tv_profile_height.setText(heightValue+ getString(R.string.centimeter));
            }
            if (!TextUtils.isEmpty(weightValue)){
                tv_profile_weight.setText(weightValue + getString(R.string.kg));
            }
        }else {
            bton_profile_zn_unit.setTextColor(Color.parseColor("#3d3d3d"));
            bton_profile_en_unit.setTextColor(Color.WHITE);
            bton_profile_zn_unit.setBackgroundResource(R.drawable.segmented_unit_left_normal);
            bton_profile_en_unit.setBackgroundResource(R.drawable.segmented_unit_right_selected);
            bton_profile_zn_unit.setClickable(true);
            bton_profile_en_unit.setClickable(false);
            System.out.println("个人信息设置 = heightValue = "+heightValue);
            System.out.println("个人信息设置 = heightUnit_en = "+getString(R.string.unit_in));
            if (!TextUtils.isEmpty(heightValue)){
                tv_profile_height.setText(MyUtils.CmToInString(heightValue)  + getString(R.string.unit_in));
            }
            if (!TextUtils.isEmpty(weightValue)){
                tv_profile_weight.setText(MyUtils.KGToLBString(weightValue ,this)+ getString(R.string.unit_lb));
            }
        }

    }
    private void showHeartDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_heart, null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_heart_cancel = (TextView) layout.findViewById(R.id.tv_heart_cancel);
        TextView tv_heart_ok = (TextView) layout.findViewById(R.id.tv_heart_ok);
        PickerView pickerView = (PickerView) layout.findViewById(R.id.pv_heart);

        List<String> data = new ArrayList<String>();

        // The heart dialog handles its own buttons instead of routing them through onClick.
        tv_heart_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_heart_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_calibration_heart.setText(String.valueOf(calibration_heart));
                // The picker listener has already written calibration_heart, so OK only shows and
                // stores it. A cancel after scrolling leaves the field changed, and the next
                // opening starts from that unsaved value.
                mUserSetTools.set_calibration_heart(calibration_heart);
            }
        });
        // Heart values run from 40 to 199; the saved value minus 40 is the start index, so a
        // stored value outside that range gives an index outside the list.
        for (int i = 40; i < 200; i++) {
            data.add(i + "");
        }
        pickerView.setData(data, calibration_heart - 40);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                calibration_heart = Integer.valueOf(text);
                System.out.println("设置心率 = "+text);
            }
        });
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 校准血压dialog
     */
    private void showPar1Dialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_par1, null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_par1_cancel = (TextView) layout.findViewById(R.id.tv_par1_cancel);
        TextView tv_par1_ok = (TextView) layout.findViewById(R.id.tv_par1_ok);
        PickerView pickerView = (PickerView) layout.findViewById(R.id.pv_par1);

        List<String> data = new ArrayList<String>();

        tv_par1_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_par1_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_calibration_par1.setText(String.valueOf(calibration_par1));
                mUserSetTools.set_calibration_par1(calibration_par1);
            }
        });
        // The first blood-pressure value runs from 80 to 219; the default 120 starts at index 40.
        for (int i = 80; i < 220; i++) {
            data.add(i + "");
        }
        pickerView.setData(data, calibration_par1 - 80);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                calibration_par1 = Integer.valueOf(text);
            }
        });
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 校准血压dialog
     */
    private void showPar2Dialog() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_par2, null);
        dialog = new Dialog(mContext, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        TextView tv_par2_cancel = (TextView) layout.findViewById(R.id.tv_par2_cancel);
        TextView tv_par2_ok = (TextView) layout.findViewById(R.id.tv_par2_ok);
        PickerView pickerView = (PickerView) layout.findViewById(R.id.pv_par2);

        List<String> data = new ArrayList<String>();

        tv_par2_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_par2_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_calibration_par2.setText(String.valueOf(calibration_par2));
                mUserSetTools.set_calibration_par2(calibration_par2);
            }
        });
        // The second blood-pressure value runs from 40 to 139; the default 70 starts at index 30.
        for (int i = 40; i < 140; i++) {
            data.add(i + "");
        }
        pickerView.setData(data, calibration_par2 - 40);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                calibration_par2 = Integer.valueOf(text);
            }
        });
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 退出账号
     */
    void QuitUserDialog() {

        new AlertDialog(mContext).builder().setMsg(R.string.exite_account).setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout first clears the login flag and the preference store, then writes "guide"
                // back as "0" so that this one key survives the clear. It also deletes today's
                // HomeDetailDao rows and disconnects the device if a service is bound. Finally it
                // opens the login screen and finishes every activity in the registry.
                mUserSetTools.set_user_login(false);
                SharedPreferencesUitls.cleanSpData(mContext);
                SharedPreferencesUitls.saveStringData(mContext,"guide", "0");
                HomeDetailDao dao = new HomeDetailDao(mContext);
                if (dao.query(MyTime.getTime()).size()>0) {
                    dao.deleteData(MyTime.getTime());
                }
                if (mService != null) {
                    mService.disconnect();
                }
                startActivity(new Intent(mContext, EasyLoginActivity.class));
                manager.finishAllActivity();
            }

        }).setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        }).show();

    }


    /**
     * 发送设置用户信息的广播
     */
    void sendBleData(){
        // Broadcast after a local height or weight change, with no extras, so any receiver has to
        // read the new values from the settings stores.
        Intent intent = new Intent();
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_USER_INFO") ;
        sendBroadcast(intent);
    }

    /**
     * 更新地图UI
     * @param text1  1.谷歌
     * @param unit 单位是否为左边
     */
    void updateUnitUi(TextView text1, TextView text2, boolean unit) {
        // true highlights text1 as the left segment and dims text2, and false does the reverse,
        // swapping both backgrounds and text colours.
        if ( unit ) {
            text1.setBackgroundResource(R.drawable.my_unit_left_on);
            text1.setTextColor(getResources().getColor(R.color.my_unit_color_off));
            text2.setBackgroundResource(R.drawable.my_unit_right_off);
            text2.setTextColor(getResources().getColor(R.color.my_unit_color_on));
        } else {
            text1.setBackgroundResource(R.drawable.my_unit_left_off);
            text1.setTextColor(getResources().getColor(R.color.my_unit_color_on));
            text2.setBackgroundResource(R.drawable.my_unit_right_on);
            text2.setTextColor(getResources().getColor(R.color.my_unit_color_off));
        }
    }

    /**
     * 更新血压校准UI
     */
    void updateUi(){
        int grade = mUserSetTools.get_set_blood_grade();
        int par1 = mUserSetTools.get_calibration_par1();
        int par2 = mUserSetTools.get_calibration_par2();
        System.out.println("测量校准 = grade = "+grade +"  par1 = "+par1 +"  par2 = "+par2);
        // Grades 0 to 4 show a state text; any other grade shows the saved pair instead, for
        // example 120 and 70 become "120/70" followed by the mmHg unit.
        if (grade<0 || grade>4 ) {
            tv_profile_bp_jiaozhun.setText(String.valueOf(par1)+"/"+String.valueOf(par2)+getString(R.string.mmHg));
        }else {
            switch (grade) {
                case 0:
                    tv_profile_bp_jiaozhun.setText(getString(R.string.user_par_state0));
                    break;
                case 1:
                    tv_profile_bp_jiaozhun.setText(getString(R.string.user_par_state1));
                    break;
                case 2:
                    tv_profile_bp_jiaozhun.setText(getString(R.string.user_par_state2));
                    break;
                case 3:
                    tv_profile_bp_jiaozhun.setText(getString(R.string.user_par_state3));
                    break;
                case 4:
                    tv_profile_bp_jiaozhun.setText(getString(R.string.user_par_state4));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新肤色
     */
    void updaSkinUi(){
        // get_skin_colour is used directly as an index into SkinColor, so it must be 0 to 5; any
        // other value throws ArrayIndexOutOfBoundsException.
        tv_profile_skin_colour.setBackgroundResource(SkinColor[mBleDeviceTools.get_skin_colour()]);
    }

    /**
     * Index order matters: each position is the colour shown for that stored skin-colour number.
     */
    public static int[] SkinColor = {
            R.color.skin_colur0,
            R.color.skin_colur1,
            R.color.skin_colur2,
            R.color.skin_colur3,
            R.color.skin_colur4,
            R.color.skin_colur5
    };

    /**
     * 保存并上传性别
     */
    void uoloadSex() {
        // Any sexID other than "0" is labelled female. The preference is saved before the upload,
        // so the local choice holds even if the server rejects it. The device's cycle information
        // is then sent only when a service is bound.
        if (sexID .equals("0")) {
            tv_profile_sex.setText(R.string.boy);
        } else {
            tv_profile_sex.setText(R.string.girl);
        }
        dialog.cancel();
        SharedPreferencesUitls.saveStringData(mContext, "sex", sexID);
        uploadSex(uid, sexID);
        if (mService != null) {
            //发送生理周期信息到设备
            mService.setDeviceCycleInfo();
        }
    }

    /**
     * 设置为 男？
     */
    void showCangeSexNanDilog() {
        new AlertDialog(mContext).builder().setMsg(R.string.cycle_init_tip3).setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming male on a cycle device clears the cycle start date and resets cycle
                // and period lengths to 28 and 5. It also marks the device as not yet set up, so a
                // later female choice brings up the cycle-setup prompt again.
                if (sexID.equals("0")){//设置为 男?
                    mUserSetTools.set_device_is_one_cycle(true);
                    mUserSetTools.set_nv_start_date("");
                    mUserSetTools.set_nv_cycle(28);
                    mUserSetTools.set_nv_lenght(5);
                }
                uoloadSex();
            }

        }).setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        }).show();
    }

    /**
     * Shown after a female choice has already been saved. Yes opens cycle setup with the
     * CYCLE_INIT_TAG_C type and pops this screen, while no only closes the prompt.
     */
    void showCangeSexNvDilog() {
        new AlertDialog(mContext).builder().setMsg(R.string.cycle_init_tip4).setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ProfileActivity.this,
                        CycleInitActivity.class);
                intent.putExtra("CYCLE_INIT_TAG_TYPE",
                        "CYCLE_INIT_TAG_C");
                startActivity(intent);
                manager.popOneActivity(ProfileActivity.this);
            }

        }).setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
}
