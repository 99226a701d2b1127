/*
 * Validates three text fields in a fixed order in checkAll and, only if every check passes, posts
 * the new password with the stored uid to BengXinUtils.BASE_URL. The current password is compared
 * only with the locally stored one through SharedPreferencesUitls.isPassword and is not part of
 * the request. When the server answers result "1", the new password replaces the stored one and
 * the screen closes. Any other answer or a network error leaves the stored password unchanged, and
 * onStop cancels a pending request by TAG.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password of the logged-in user: the current password must match the stored one,
 * the new one is checked as on the reset screens and sent with uPWD, then stored.
 */
public class UpdatePasswordActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "UpdatePasswordActivity";
    private Context mContext;
    private MyActivityManager manager;
    private EditText et_old_password, et_new_password, et_new_password_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_change_password));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_password_again = (EditText) findViewById(R.id.et_new_password_again);
        findViewById(R.id.btn_update_password_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.btn_update_password_ok:
                // All three fields are trimmed, so leading or trailing spaces never count toward
                // the length or the match.
                checkAll(et_old_password.getText().toString().trim(),
                        et_new_password.getText().toString().trim(),
                        et_new_password_again.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Checks stop at the first failure, each with its own toast, in this order: old password
     * empty, old password wrong, new password empty, new password length, confirmation mismatch.
     */
    void checkAll(String old, String one, String two) {
        if (TextUtils.isEmpty(old)) {
            BengXinUtils.showToast(mContext, R.string.input_old_password);
            return;
        }
        // The old password is compared with what SharedPreferencesUitls holds and is not sent
        // anywhere.
        if (!SharedPreferencesUitls.isPassword(mContext, old)) {
            BengXinUtils.showToast(mContext, R.string.old_password_wrong);
            return;
        }
        if (TextUtils.isEmpty(one)) {
            BengXinUtils.showToast(mContext, R.string.input_your_pas);
            return;
        }
        // The range 6..20 is inclusive. "abc12" (5 characters) fails, "abc123" (6) passes, a
        // 20-character password passes and a 21-character one fails.
        if (one.length() < 6 || one.length() > 20) {
            BengXinUtils.showToast(mContext, R.string.password_size_wrong);
            return;
        }
        // Compared after both values are trimmed. An empty confirmation fails here, because the
        // new password is already known to be non-empty.
        if (!one.equals(two)) {
            BengXinUtils.showToast(mContext, R.string.password_not_same);
            return;
        }
        updatePassword(one);
    }

    /**
     * password is final so that the anonymous callback can store it on success.
     */
    private void updatePassword(final String password) {
        JSONObject passwordObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", SharedPreferencesUitls.getStringData(mContext, "uid", ""));
            // Only the uid and the new password go in data, under the command uPWD.
            data.put("c_password", password);
            passwordObject.put("c", "ctl000001");
            passwordObject.put("m", "uPWD");
            passwordObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, TAG, passwordObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                if ("1".equals(result.optString("result"))) {
                    // Saved locally only after the server accepts it, so after a failed change
                    // isPassword still checks against the previous password.
                    SharedPreferencesUitls.savePassword(mContext, password);
                    BengXinUtils.showToast(mContext, R.string.change_ok);
                    manager.popOneActivity(UpdatePasswordActivity.this);
                } else {
                    BengXinUtils.showToast(mContext, R.string.change_defeat);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only requests tagged "UpdatePasswordActivity". The null check covers a queue
        // that was never created.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }
}
