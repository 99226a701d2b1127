/*
 * Gates app entry on the user and privacy agreements. Two links open the protocol screens, the
 * cancel button pops this screen, and the agree button accepts only when the checkbox is ticked.
 * The activity registers itself with the shared MyActivityManager in onCreate so its buttons can
 * later hand it to popOneActivity. onStop cancels requests tagged with TAG on the application's
 * HTTP queue.
 */
package com.melrenia.wearhealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.setting.PrivacyProtocolActivity;
import com.melrenia.wearhealth.setting.UserProtocolActivity;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;

public class CheckAgreementActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CheckAgreementActivity";
    private MyActivityManager manager;
    private CheckBox cx_agree;
    private UserSetTools mUserSetTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_agreement);
        manager = MyActivityManager.getInstance();
        // Registration must precede any click, since both btn_center and the agree path pass this
        // instance to popOneActivity.
        manager.pushOneActivity(CheckAgreementActivity.this);
        mUserSetTools = new UserSetTools(CheckAgreementActivity.this);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_user).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.btn_center).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        // The checkbox is kept in a field because showProtocolDialog reads its state on each agree
        // tap; initView must therefore run before clicks arrive.
        cx_agree = (CheckBox) findViewById(R.id.cx_agree);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_user:
                startActivity(new Intent(CheckAgreementActivity.this, UserProtocolActivity.class));
                break;
            case R.id.tv_privacy:
                startActivity(new Intent(CheckAgreementActivity.this, PrivacyProtocolActivity.class));
                break;
            case R.id.btn_center:
                manager.popOneActivity(CheckAgreementActivity.this);
                break;
            case R.id.btn_agree:
                showProtocolDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The queue is checked for null before cancelAll, so stopping never calls cancelAll on a
        // null queue.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
        LogUtil.i("onStop", "==========================onStop");
    }

    void showProtocolDialog() {
            // With the box ticked, acceptance is stored first, then the stored login flag picks
            // the next screen: true goes to HomeActivity, false to EasyLoginActivity, and both pop
            // this activity. Unticked, only a toast appears and the screen stays.
            if (cx_agree.isChecked()) {
                mUserSetTools.set_is_privacy_protocol(true);
                System.out.println("英文自动登录 检查状态= checkLogin = " + mUserSetTools.get_user_login());
                if (mUserSetTools.get_user_login()) {
                    startActivity(new Intent(CheckAgreementActivity.this, HomeActivity.class));
                    // This branch only runs when the flag already reads true, so the write leaves
                    // it true.
                    mUserSetTools.set_user_login(true);
                    manager.popOneActivity(CheckAgreementActivity.this);
                } else {
                    startActivity(new Intent(CheckAgreementActivity.this, EasyLoginActivity.class));
                    manager.popOneActivity(CheckAgreementActivity.this);
                }
            } else {
                BengXinUtils.showToast(CheckAgreementActivity.this, R.string.agree_agreement_tip);
        }
    }

}
