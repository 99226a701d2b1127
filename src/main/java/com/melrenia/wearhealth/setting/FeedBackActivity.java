/*
 * Collects free text, rejects it when it is empty after trimming, and posts it as a JSON command
 * to BengXinUtils.BASE_URL through VolleyRequest. The request carries TAG so that onStop can
 * cancel it on the shared queue from BaseApplication. A reply whose result field reads "1" shows
 * the success toast and closes the screen. Any other reply keeps the screen open with a failure
 * toast, and a network error asks the user to try again.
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
 * Sends the user's feedback text to the server (ctl000001/feedBack) and closes once it is
 * accepted.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FeedBackActivity";
    private Context mContext;
    private MyActivityManager manager;
    private EditText et_feedback_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_feedback));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        findViewById(R.id.btn_feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.btn_feedback_send:
                // After trimming, text made only of spaces or newlines counts as empty, and the
                // trimmed text is what gets sent.
                String content = et_feedback_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    BengXinUtils.showToast(mContext, R.string.feedback_empty);
                    // Returning here skips sendFeedBack, so nothing reaches the server.
                    return;
                }
                sendFeedBack(content);
                break;
            default:
                break;
        }
    }

    private void sendFeedBack(String content) {
        JSONObject feedBackObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // The user id comes from the stored "uid" entry, and an empty string is sent when none
            // is stored.
            data.put("c_uid", SharedPreferencesUitls.getStringData(mContext, "uid", ""));
            data.put("c_content", content);
            // Resulting body: {"c":"ctl000001","m":"feedBack","data":{"c_uid":…,"c_content":…}},
            // with c and m sitting beside data at the top level.
            feedBackObject.put("c", "ctl000001");
            feedBackObject.put("m", "feedBack");
            feedBackObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, TAG, feedBackObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // optString gives an empty string when result is missing, so such a reply lands in
                // the failure branch.
                if ("1".equals(result.optString("result"))) {
                    BengXinUtils.showToast(mContext, R.string.feedback_ok);
                    manager.popOneActivity(FeedBackActivity.this);
                } else {
                    BengXinUtils.showToast(mContext, R.string.feedback_fail);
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
        // getHttpQueue can be null and is checked first. cancelAll(TAG) touches only requests
        // tagged "FeedBackActivity", so leaving this screen drops its own pending send.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }
}
