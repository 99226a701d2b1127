/*
 * Drives phone-number sign-up in two stages that share this activity's fields. Tapping "get code"
 * validates the number, asks the server whether it is taken (JudgeNumer), requests an SMS code
 * (sendPhoneCode) and starts a 120-second countdown thread that updates the button through a
 * Handler. Tapping "register" needs the agreement box ticked, validates every field, checks the
 * SMS code (CheckCode) and only then posts the registration (RegistInfo). Each request is a JSON
 * command built as a string and posted to BengXinUtils.BASE_URL with the same tag, so onStop can
 * cancel all of them at once. A response whose "result" is "1" moves the flow on, and any other
 * value ends it with a toast.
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

public class RegistActivity extends Activity implements View.OnClickListener {

    /**
     * SMS code typed by the user; it is trimmed and sent to the server by CheckCode.
     */
    EditText activity_regist_msgcode;
    EditText regist_et_password1;
    EditText regist_et_password2;
    /**
     * Set to this activity in onCreate and used as the Context for toasts, dialogs, preferences,
     * the DAO and requests.
     */
    Context mContext;
    private ImageView iv_regist_back;
    TextView btn_regist_get_code;
    private MyActivityManager manager;
    /**
     * Volley tag attached to every request posted from this screen; onStop cancels all queued
     * requests carrying it.
     */
    protected static final String tag = "RegistActivity";
    /**
     * Hold the last request body built for each server call; if building the JSON fails, the field
     * keeps its earlier value (null before the first success) and that value is posted.
     */
    private JSONObject numberObject, sendCodeObject, checkCodeObject, registObject;
    EditText et_phone_number;
    private CheckBox cb_regist_checkbox_new, cb_regist_checkbox_again, cx_agree;
    private UserSettingDao userSettingDao;

    String DEVICE_ID;
    String PHONE_TYPE;
    String SYSTEM;
    /**
     * Fixed nickname and username sent in the registration body and saved locally after a
     * successful sign-up.
     */
    String nickName = "nickname";
    String userName = "username";
    /**
     * Last number that passed validation, set by checkInputUserName or checkInputAll and read by
     * every request builder.
     */
    String phone_number;
    /**
     * Password that passed checkInputAll; RegistInfo sends it and saves it once the server accepts
     * the registration.
     */
    String savepassword1;
    String msgCode;
    private WaitDialog waitDialog;
    private TextView text_getister_change;
    private LinearLayout lin_getister_change;
    /**
     * Seconds left before the code can be requested again; the countdown thread decrements it and
     * the handler resets it to 120 when done.
     */
    int smsTime = 120;
    /**
     * Countdown thread, kept so onDestroy can interrupt it.
     */
    private Thread smsThread;
    String appVersion;
    String APPMARKET;
    String tele_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        mContext = this;
        waitDialog = new WaitDialog(mContext);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        userSettingDao = new UserSettingDao(mContext);
        getPhoneInfo();
        initView();
    }

    /**
     * 获取手机信息 和 APK版本
     */
    private void getPhoneInfo() {
        DEVICE_ID = "";
        PHONE_TYPE = Build.BRAND + "  " + Build.MODEL;

        tele_type =  Build.BRAND;
        SYSTEM = Build.VERSION.RELEASE;
        appVersion = BengXinUtils.getVersion(mContext);
        APPMARKET = BengXinUtils.getMetaValue(mContext, "UMENG_CHANNEL");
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
        if (JavaUtil.isNull(APPMARKET)) {
            APPMARKET = "";
        }

        if(JavaUtil.isNull(tele_type)){
        	tele_type = "";
        }
    }

    /**
     * 绑定布局
     */
    private void initView() {
        iv_regist_back = (ImageView) findViewById(R.id.iv_regist_back);
        regist_et_password1 = (EditText) findViewById(R.id.regist_et_password1);
        regist_et_password2 = (EditText) findViewById(R.id.regist_et_password2);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        btn_regist_get_code = (TextView) findViewById(R.id.btn_regist_get_code);
        activity_regist_msgcode = (EditText) findViewById(R.id.activity_regist_msgcode);
        cb_regist_checkbox_new = (CheckBox) findViewById(R.id.cb_regist_checkbox_new);
        cb_regist_checkbox_again = (CheckBox) findViewById(R.id.cb_regist_checkbox_again);
        cx_agree = (CheckBox) findViewById(R.id.cx_agree);

        findViewById(R.id.btn_regist_ok).setOnClickListener(this);
        iv_regist_back.setOnClickListener(this);
        btn_regist_get_code.setOnClickListener(this);
        cb_regist_checkbox_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked shows the first password as plain text; unchecked masks it again.
                if (isChecked == true) {
                    regist_et_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    regist_et_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        cb_regist_checkbox_again
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Same toggle for the confirmation field, kept independent of the first
                        // box.
                        if (isChecked == true) {
                            regist_et_password2
                                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            regist_et_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }

                    }
                });


        et_phone_number.setHint(getString(R.string.input_your_mobile));

        text_getister_change = (TextView) findViewById(R.id.text_getister_change);
        text_getister_change.setText(getString(R.string.register_change_email));

        lin_getister_change = (LinearLayout) findViewById(R.id.lin_getister_change);
        lin_getister_change.setOnClickListener(this);

        findViewById(R.id.tv_user).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_regist_ok:// 注册
                showProtocolDialog();
                break;
            case R.id.iv_regist_back:// 返回
                manager.popOneActivity(this);
                break;
            case R.id.btn_regist_get_code:// 获得验证码
                checkInputUserName(et_phone_number.getText().toString().trim());
                break;
            case R.id.lin_getister_change:
                // Opens the email sign-up screen and finishes this one, so Back does not return
                // here.
                Intent intent = new Intent(this, EmailRegistActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_user:  //用户协议
                startActivity(new Intent(this, UserProtocolActivity.class));
                break;
            case R.id.tv_privacy:   //隐私协议
                startActivity(new Intent(this, PrivacyProtocolActivity.class));
                break;
        }
    }

    /**
     * 检查手机号
     *
     * @param phone_number
     */
    void checkInputUserName(String phone_number) {

        if (phone_number.equals("")) {
            BengXinUtils.showToast(mContext, R.string.input_your_mobile);
            return;
        } else if (!JavaUtil.isMobileNO(phone_number)) {
            BengXinUtils.showToast(mContext, R.string.wrong_input_format_phone);
            return;
        }

        this.phone_number = phone_number;

        JudgeNumer(); // 判断用户是否存在

    }

    /**
     * 验证码按钮倒计时
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                btn_regist_get_code.setText(getString(R.string.resend) + "("
                        + smsTime + ")");

            } else if (msg.what == 2) {
                btn_regist_get_code.setText(R.string.send_code);
                btn_regist_get_code.setClickable(true);
                smsTime = 120;
            }
        }
    };

    /**
     * Disables the button first, so it cannot start a second countdown while this one runs.
     * Starting at 120, the loop shows 120, sleeps one second, decrements, and repeats down to 1.
     * When smsTime reaches 0 it sends message 2, about 120 seconds after the start.
     */
    private void ButtonChange() {
        btn_regist_get_code.setClickable(false);
        smsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (smsTime > 0) {
                    handler.sendEmptyMessage(1);
                    if (smsTime <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    smsTime--;
                }
                handler.sendEmptyMessage(2);
            }
        });
        smsThread.start();
    }

    /**
     * 判断手机号是否注册过
     */
    private void JudgeNumer() {
        waitDialog.show(getString(R.string.loading0));
        String data = "{c:\"ctl000001\",m:\"gCM\",data:{c_mobile:\"" + phone_number + "\"}}";
        try {
            numberObject = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
                tag, numberObject, new VolleyInterface(mContext,
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        if ("1".equals(result.optString("result"))) {
                            BengXinUtils.showToast(mContext,
                                    R.string.user_already_exists);
                            waitDialog.close();
                        } else {
                            sendPhoneCode();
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
     * Asks the server to text a code to phone_number. The countdown starts only when the server
     * answers "1"; a refusal or a network error just closes the dialog, so the button stays
     * usable.
     */
    private void sendPhoneCode() {
        String data = "{c:\"ctl000002\",m:\"gTC\",data:{c_mobile:\"" + phone_number + "\"}}";
        try {
            sendCodeObject = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
                tag, sendCodeObject, new VolleyInterface(mContext,
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        if ("1".equals(result.optString("result"))) {
                            waitDialog.close();
                            ButtonChange();
                        } else {
                            BengXinUtils.showToast(mContext,
                                    R.string.code_get_wrong);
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
     * 检查用户名密码
     *
     * @param phone_number
     * @param msgCode
     * @param last_password1
     * @param last_password2
     */
    void checkInputAll(String phone_number, String msgCode,
                       String last_password1, String last_password2) {

        if (TextUtils.isEmpty(phone_number)) {
            BengXinUtils.showToast(mContext, R.string.input_your_mobile);
            return;
        } else if (!JavaUtil.isMobileNO(phone_number)) {
            BengXinUtils.showToast(mContext, R.string.wrong_input_format_phone);
            return;
        }

        this.phone_number = phone_number;
        if (TextUtils.isEmpty(msgCode)) {
            BengXinUtils.showToast(mContext, R.string.input_code);
            return;
        }
        this.msgCode = msgCode;

        if (TextUtils.isEmpty(last_password1)) {
            BengXinUtils.showToast(mContext, R.string.input_your_pas);
            return;
        } else if (last_password1.length() < 6 || last_password1.length() > 20) {
            BengXinUtils.showToast(mContext, R.string.password_size_wrong);
            return;
        } else if (!last_password1.equals(last_password2)) {
            BengXinUtils.showToast(mContext, R.string.password_not_same);
            return;
        }
        // The trimmed first password is kept; its match with the second was just checked.
        savepassword1 = last_password1;
        waitDialog.show(getString(R.string.loading0));
        CheckCode();


    }

    /**
     * Runs only after CheckCode succeeds. It builds the profile defaults, writes them to
     * preferences and posts the registration command. Height and calorie target are fixed at "10"
     * and "10000".
     */
    private void RegistInfo() {
        SharedPreferencesUitls.getStringData(mContext, "sex", "");
        SharedPreferencesUitls.getStringData(mContext, "height", "");
        SharedPreferencesUitls.getStringData(mContext, "weight", "");
        SharedPreferencesUitls.getStringData(mContext, "birthday", "");
        String mobile = SharedPreferencesUitls.getStringData(mContext, "mobile",
                "");
        SharedPreferencesUitls.getStringData(mContext, "calory_target", "");

        String sex = "";
        String weight = "";
        String birthday = "";

        String year = "";
        String new_height = "10";
        String new_weight = "";
        String new_birthday = "";
        String new_calory_target = "10000";

        // A weight text with "kg" keeps what comes before it, so "65kg" gives "65". Otherwise it
        // is parsed as a float and truncated, so "70.5" gives "70".
        if (!TextUtils.isEmpty(weight)) {
            if (weight.toLowerCase().contains("kg")) {
                new_weight = weight.split("kg")[0];
            } else {
                Integer temp = (int) Float.parseFloat(weight);
                new_weight = temp + "";
            }
        }
        // A dotted birthday such as "1990.05.12" becomes "1990-05-12", and "1990" is stored as the
        // year.
        if (!TextUtils.isEmpty(birthday)) {
            year = birthday.split("\\.")[0];
            new_birthday = birthday.split("\\.")[0] + "-"
                    + birthday.split("\\.")[1] + "-" + birthday.split("\\.")[2];
        }

        SharedPreferencesUitls.saveStringData(mContext, "birthday", new_birthday);
        SharedPreferencesUitls.saveStringData(mContext, "height", new_height);
        SharedPreferencesUitls.saveStringData(mContext, "weight", new_weight);
        SharedPreferencesUitls.saveStringData(mContext, "sex", sex);
        SharedPreferencesUitls.saveStringData(mContext, "mobile", mobile);
        SharedPreferencesUitls.saveStringData(mContext, "username", userName);
        SharedPreferencesUitls.saveStringData(mContext, "nickname", nickName);
        SharedPreferencesUitls.saveStringData(mContext, "calory_target",
                new_calory_target);
        SharedPreferencesUitls.saveStringData(mContext, "year", year);
        StringBuffer buffer = new StringBuffer();
        buffer.append("{c:\"ctl000001\",m:\"rU\",data:{");
        buffer.append("c_name:\"" + userName + "\",");
        buffer.append("c_nick:\"" + nickName + "\",");
        // The password passes through JSONObject.quote so quotes or backslashes in it cannot break
        // the JSON text; the other values are inserted as they are.
        buffer.append("c_password:" + JSONObject.quote(savepassword1) + ",");
        buffer.append("c_height:\"" + new_height + "\",");
        buffer.append("c_sex:\"" + sex + "\",");
        buffer.append("c_blood_pressure_level:\"" + "" + "\",");
        buffer.append("c_weight:\"" + new_weight + "\",");
        buffer.append("c_birthday:\"" + new_birthday + "\",");
        buffer.append("c_offer:\"" + "Android" + "\",");
        buffer.append("c_mobile:\"" + phone_number + "\",");
        // DEVICE_ID fills both the equipment id and the IMEI field.
        buffer.append("c_eq_id:\"" + DEVICE_ID + "\",");
        buffer.append("c_ydmb:\"" + new_calory_target + "\",");
        buffer.append("c_eq_type:\"" + PHONE_TYPE + "\",");

        buffer.append("c_eq_os:\"" + SYSTEM + "\",");
        buffer.append("c_imei:\"" + DEVICE_ID + "\",");
        buffer.append("c_app_version:\"" + appVersion + "\",");
        buffer.append("c_phone_type:\"" + tele_type + "\",");

        buffer.append("c_market_sources:\"" + APPMARKET + "\"");
        buffer.append("}}");
        try {
            registObject = new JSONObject(buffer.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
                tag, registObject, new VolleyInterface(mContext,
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        waitDialog.close();
                        if ("1".equals(result.optString("result"))) {
                            // If the response has no c_uid, getString throws, and null is saved as
                            // the uid.
                            String c_uid = null;
                            try {
                                c_uid = result.getString("c_uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SharedPreferencesUitls
                                    .saveStringData(mContext, "uid", c_uid);

                            // The first value returned by the DAO's "uid" query is the row key;
                            // that row gets the nickname and the registered phone number.
                            String userId = (String) userSettingDao.query("uid").get(0);

                            ContentValues valueUser = new ContentValues();

                            valueUser.put("nickname", nickName);
                            valueUser.put("number", phone_number);
                            userSettingDao.update(userId,
                                    valueUser);

                            // The password is saved only after the server confirms the account.
                            SharedPreferencesUitls.savePassword(mContext, savepassword1);
                            Toast.makeText(mContext, R.string.regist_ok, Toast.LENGTH_SHORT)
                                    .show();
                            // ProfileInitActivity receives intent_type "1" and an empty
                            // intent_name. finishAllActivity then closes the screens registered
                            // with the manager, including this one.
                            Intent intent = new Intent(mContext,
                                    ProfileInitActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_type", "1");
                            bundle.putString("intent_name", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            manager.finishAllActivity();
                        } else {
                            Toast.makeText(mContext, R.string.regist_defeat,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        waitDialog.close();
                        Toast.makeText(mContext,
                                R.string.net_worse_try_again, Toast.LENGTH_SHORT)
                                .show();
                    }
                });

    }

    /**
     * 校验验证码
     */
    private void CheckCode() {
        String data = "{c:\"ctl000002\",m:\"cTC\",data:{c_mobile:\"" + phone_number + "\",c_tmp_cde:" + JSONObject.quote(msgCode) + "}}";
        try {
            checkCodeObject = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
                tag, checkCodeObject, new VolleyInterface(mContext,
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        if ("1".equals(result.optString("result"))) {
                            RegistInfo();
                        } else {
                            waitDialog.close();
                            BengXinUtils.showToast(mContext,
                                    R.string.code_wrong_try_again);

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

    @Override
    protected void onStop() {
        super.onStop();
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(tag);
        }
        waitDialog.close();
    }

    @Override
    protected void onDestroy() {
        if (smsThread != null) {
            smsThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Registration starts only when the agreement box is ticked; all four fields are trimmed
     * before validation.
     */
    void showProtocolDialog() {
        if (cx_agree.isChecked()) {
            checkInputAll(et_phone_number.getText().toString().trim(),
                    activity_regist_msgcode.getText().toString().trim(),
                    regist_et_password1.getText().toString().trim(),
                    regist_et_password2.getText().toString().trim());
        } else {
            BengXinUtils.showToast(this, R.string.agree_agreement_tip);
        }
    }
}
