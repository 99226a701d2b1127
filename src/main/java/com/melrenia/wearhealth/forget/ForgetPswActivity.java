/*
 * Lets a user reset a forgotten password by phone number. The get-code button validates the
 * number, asks the server whether it is registered, saves the returned uid, starts a 120-second
 * button countdown and requests an SMS code. The OK button validates all fields, sends the code
 * for checking and, only if it passes, uploads the new password with the saved uid before opening
 * the login screen. One wait dialog spans each request chain and is closed by whichever callback
 * ends it. A worker thread drives the countdown by posting messages to a main-thread Handler.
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
import android.widget.LinearLayout;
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

/**
 * A single onClick dispatches by view id for the back icon, the get-code button, the OK button and
 * the email-recovery link.
 */
public class ForgetPswActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ForgetPswActivity";

    private CheckBox cb_forget_checkbox_new, cb_forget_checkbox_again;
    private EditText forget_password1, forget_password2;
    /**
     * Request bodies; each is rebuilt just before its request is sent, so a field only holds the
     * last body built.
     */
    private JSONObject jsonObject, codeObject, registObject, checkObject;
    private WaitDialog waitDialog;
    /**
     * Set by checkAll and checkPhoneNumber only after the matching validation passes; password is
     * read later by RegistInfo inside a network callback.
     */
    private String phone, msgCode, password;
    Context mContext;
    private LinearLayout lin_forget_email;//切换到邮箱找回密码的布局
    private EditText activity_modefine_msgcode, et_modefine_number;
    private ImageView iv_forget_back;
    private TextView btn_modefine_get_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpsw);
        mContext = this;
        // One dialog instance is reused: IsNumberRegist and IsCodeOK show it, and the request
        // callbacks or onStop close it.
        waitDialog = new WaitDialog(mContext);
        manager = MyActivityManager.getInstance();
        // Registering with the manager is what lets popOneActivity close this screen from the back
        // icon and after a successful change.
        manager.pushOneActivity(this);
        initView();
        // Checked shows the new password as plain text, unchecked masks it again.
        cb_forget_checkbox_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    forget_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    forget_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Same toggle for the confirmation field.
        cb_forget_checkbox_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    forget_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    forget_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Declared here but assigned in onCreate, before any click can reach onClick.
     */
    private MyActivityManager manager;

    private void initView() {
        iv_forget_back = (ImageView) findViewById(R.id.iv_forget_back);
        forget_password1 = (EditText) findViewById(R.id.forget_password1);
        forget_password2 = (EditText) findViewById(R.id.forget_password2);
        et_modefine_number = (EditText) findViewById(R.id.et_modefine_number);
        activity_modefine_msgcode = (EditText) findViewById(R.id.activity_modefine_msgcode);
        btn_modefine_get_code = (TextView) findViewById(R.id.btn_modefine_get_code);
        findViewById(R.id.btn_modefine_ok).setOnClickListener(this);
        cb_forget_checkbox_new = (CheckBox) findViewById(R.id.cb_forget_checkbox_new);
        cb_forget_checkbox_again = (CheckBox) findViewById(R.id.cb_forget_checkbox_again);
        iv_forget_back.setOnClickListener(this);
        btn_modefine_get_code.setOnClickListener(this);
        lin_forget_email = (LinearLayout) findViewById(R.id.lin_forget_email);
        // The email-recovery link is forced visible whatever the layout sets.
        lin_forget_email.setVisibility(View.VISIBLE);
        lin_forget_email.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_forget_back:
                manager.popOneActivity(this);
                break;
            case R.id.btn_modefine_get_code:
                checkPhoneNumber(et_modefine_number.getText().toString().trim());
                break;
            case R.id.btn_modefine_ok:
                checkAll(et_modefine_number.getText().toString().trim(),
                        activity_modefine_msgcode.getText().toString().trim(),
                        forget_password1.getText().toString().trim(),
                        forget_password2.getText().toString().trim());
                break;
            case R.id.lin_forget_email:
                //跳转到邮箱找回界面
                startActivity(new Intent(ForgetPswActivity.this, EmailForgetPswActivity.class));
                // Finishing here means Back from the email screen does not return to this one.
                finish();
                break;
        }
    }

    /**
     * 判断信息全正确 并且验证码正确
     */
    void checkAll(String phone, String msgCode, String one, String two) {
        // Checks run in order and stop at the first failure with one toast, so the user sees only
        // the earliest problem.
        if (TextUtils.isEmpty(phone)) {
            BengXinUtils.showToast(mContext, R.string.input_your_mobile);
            return;
        }
        if (!JavaUtil.isMobileNO(phone)) {
            BengXinUtils.showToast(mContext, R.string.wrong_input_format_phone);
            return;
        }
        // The phone is stored as soon as it validates, even if a later check fails.
        this.phone = phone;
        if (TextUtils.isEmpty(msgCode)) {
            BengXinUtils.showToast(mContext, R.string.input_code);
            return;
        }
        this.msgCode = msgCode;
        if (TextUtils.isEmpty(one)) {
            BengXinUtils.showToast(mContext, R.string.input_your_pas);
            return;
        }
        // Length must be 6 to 20: "abc12" (5) and a 21-character entry are rejected, "abc123"
        // passes.
        if (one.length() < 6 || one.length() > 20) {
            BengXinUtils.showToast(mContext, R.string.password_size_wrong);
            return;
        }
        // Mismatch is checked after length, so "abc123" against "abc124" gives the not-same toast.
        if (!one.equals(two)) {
            BengXinUtils.showToast(mContext, R.string.password_not_same);
            return;
        }
        password = one;

        // Reached only when every check above passed.
        IsCodeOK();
    }

    /**
     * 判断是否是手机号
     */
    void checkPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            BengXinUtils.showToast(mContext, R.string.input_your_mobile);
            return;
        }
        if (!JavaUtil.isMobileNO(phone)) {
            BengXinUtils.showToast(mContext, R.string.wrong_input_format_phone);
            return;
        }
        this.phone = phone;
        // Network step runs only for a non-empty number that isMobileNO accepts.
        IsNumberRegist();
    }

    /**
     * 获取验证码
     */
    private void GetCode() {
        // The phone was already checked by isMobileNO in checkPhoneNumber before this body is
        // built.
        String jsonMsg = "{c:\"ctl000002\",m:\"gTC\",data:{c_mobile:\"" + phone + "\"}}";
        try {
            codeObject = new JSONObject(jsonMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "ForgetPswActivity" tag is what onStop uses to cancel this request.
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "ForgetPswActivity", codeObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // On success only the dialog closes; the countdown was started earlier by
                // IsNumberRegist.
                if (result.optString("result").equals("1")) {
                    waitDialog.close();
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

    /**
     * Shared between the worker thread, which decrements it, and the Handler, which shows it and
     * resets it to 120.
     */
    int smsTime = 120;// 倒计时时间
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each pass posts a tick, sleeps one second, then decrements; from 120 the button
            // shows 120 down to 1, and when the value reaches 0 the loop ends and message 2
            // restores it.
            while (smsTime > 0) {
                handler.sendEmptyMessage(1);
                if (smsTime <= 0) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                    // An interrupt from onDestroy ends the thread without sending message 2.
                    return;
                }
                smsTime--;
            }
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // For example with smsTime 57 the label reads the resend text followed by "(57)".
                btn_modefine_get_code.setText(getString(R.string.resend) + "(" + smsTime + ")");
            } else if (msg.what == 2) {
                btn_modefine_get_code.setText(R.string.send_code);
                btn_modefine_get_code.setClickable(true);
                // Reset so the next countdown starts again from 120.
                smsTime = 120;
            }
        }
    };

    /**
     * 按钮状态变更
     */
    private Thread smsThread;

    private void ButtonChange() {
        // Disabling clicks stops a second countdown thread from starting; message 2 re-enables it.
        btn_modefine_get_code.setClickable(false);
        smsThread = new Thread(runnable);
        smsThread.start();
    }

    /**
     * 判断该手机号是否注册过
     */
    public void IsNumberRegist() {
        // The dialog shown here stays open through GetCode until that request answers.
        String jsonMsg = "{c:\"ctl000001\",m:\"gCM\",data:{c_mobile:\"" + phone + "\"}}";
        waitDialog.show(getString(R.string.loading0));
        try {
            jsonObject = new JSONObject(jsonMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "ForgetPswActivity", jsonObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (result.optString("result").equals("1")) {
                    // The countdown starts as soon as the number is confirmed as registered,
                    // before the code request is sent.
                    ButtonChange();
                    // The uid saved here is the one RegistInfo sends with the new password.
                    SharedPreferencesUitls.saveStringData(mContext, "uid", result.optString("c_uid"));
                    GetCode();
                } else {
                    waitDialog.close();
                    BengXinUtils.showToast(mContext, R.string.the_account_is_not_registered);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
            }
        });
    }


    /**
     * 判断验证码是否输入正确并且提交数据
     */
    public void IsCodeOK() {
        // Re-reads the fields, which hold the same trimmed text checkAll just validated unless
        // edited in between.
        msgCode = activity_modefine_msgcode.getText().toString().trim();
        phone = et_modefine_number.getText().toString().trim();
        waitDialog.show(getString(R.string.loading0));

        try {
            JSONObject data = new JSONObject();
            data.put("c_mobile", phone);
            data.put("c_tmp_cde", msgCode);
            // Built with put calls, unlike the concatenated string bodies used by GetCode and
            // IsNumberRegist.
            checkObject = new JSONObject();
            checkObject.put("c", "ctl000002");
            checkObject.put("m", "cTC");
            checkObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "ForgetPswActivity", checkObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // Any result other than "1" is treated as a wrong code.
                if (!result.optString("result").equals("1")) {
                    BengXinUtils.showToast(mContext, R.string.code_wrong_try_again);
                    waitDialog.close();
                } else {
                    // The dialog is left open here and closed by RegistInfo's callbacks.
                    RegistInfo();// 修改密码
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
            }
        });
    }

    /**
     * 上传新密码
     */
    private void RegistInfo() {
        try {
            JSONObject data = new JSONObject();
            // Reads the uid saved by IsNumberRegist, falling back to an empty string if none was
            // stored.
            data.put("c_uid", SharedPreferencesUitls.getStringData(mContext, "uid", ""));
            // password was set by checkAll only after the length and match checks passed.
            data.put("c_password", password);
            registObject = new JSONObject();
            registObject.put("c", "ctl000001");
            registObject.put("m", "uPWD");
            registObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "ForgetPswActivity", registObject, new VolleyInterface(mContext, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if (result.optString("result").equals("1")) {
                    BengXinUtils.showToast(mContext, R.string.change_ok);
                    waitDialog.close();
                    // Login opens first, then this screen is popped from the manager.
                    startActivity(new Intent(mContext, LoginActivity.class));
                    manager.popOneActivity(ForgetPswActivity.this);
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

    //取消网络请求队列
    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver callbacks for cancelled requests, so a chain pending at stop
        // simply ends.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll("ForgetPswActivity");
        }
        // The dialog is closed here as well, since a cancelled request never reaches the callback
        // that would close it.
        waitDialog.close();
    }

    @Override
    protected void onDestroy() {
        if (smsThread != null) {
            // Interrupting wakes the countdown thread from its sleep so it exits.
            smsThread.interrupt();
        }
        // Clears queued tick messages so none update views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
