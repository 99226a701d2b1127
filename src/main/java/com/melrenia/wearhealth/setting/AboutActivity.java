/*
 * Shows the app's about screen: local version, links to help, feedback, account and policy
 * screens, and a check against the server for a newer app version. At creation a silent version
 * request runs, and tapping the check row repeats it with the update dialog enabled. A successful
 * response is stored in fields, then a worker thread builds an UpdateInfoService and posts UPDATE
 * to handler1, which compares versions on the main thread and recolours the status label. The
 * dialog's buttons and back key either open the download link or, when the server flags a forced
 * update, finish every activity kept by MyActivityManager.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.update.UpdateInfoService;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function: 关于
 **/
public class AboutActivity extends Activity implements View.OnClickListener {

    /**
     * Tags every version request so onStop can cancel the ones still pending in the shared Volley
     * queue.
     */
    private static final String TAG = "FeedBackActivity";
    private Dialog dialog;
    private JSONObject versionObject;
    private JSONObject versionDeviceObject;
    private String version;
    private String downloadAddress;
    private String downloadContentEN;
    private String downloadContentZH;
    /**
     * Holds the server's force_update string; only the exact value "1" turns cancel and back in
     * the update dialog into closing all activities.
     */
    private String isNeedUpdate;
    TextView public_head_title;
    private TextView about_app_version;
    private Display display;
    private LinearLayout update_dialog_bg;
    private TextView tv_update_title;
    private TextView tv_updata_msg;
    private Button btn_update_cancle;
    private Button btn_updata_ok;
    private ProgressDialog progressDialog;
    private TextView tv_app_upload_version_name;
    private TextView tv_app_upload_version_state;
    private MyActivityManager activityManager;
    private MyActivityManager manager;
    private RelativeLayout rela_weixin;
    private View view_weixin;
    private BleDeviceTools mBleDeviceTools;
    private UserSetTools mUserSetTools;
    private TextView app_log;
    String out_log = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mBleDeviceTools = new BleDeviceTools(this);
        manager = MyActivityManager.getInstance();
        // Registers this screen with the activity manager so the back button can pop it and a
        // forced-update refusal can finish it with the rest.
        manager.pushOneActivity(this);
        // Both fields point to the same manager object; popOneActivity goes through one and
        // finishAllActivity through the other.
        activityManager = manager;
        mUserSetTools = new UserSetTools(this);
        initView();
        // Passing true runs the check silently: the labels update but no dialog appears until the
        // user taps the check row.
        getNetAppVersion(true); //获取app 的新版本信息
    }

    private void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.about));
        about_app_version = (TextView) findViewById(R.id.about_app_version);
        // The same local version string also seeds the update row, so it reads as current until a
        // newer server version replaces it.
        about_app_version.setText(MyUtils.getAppInfo(this)); //获取本地app  版本号

        tv_app_upload_version_name = (TextView) findViewById(R.id.tv_app_upload_version_name);
        tv_app_upload_version_name.setText(MyUtils.getAppInfo(this)); //检查新版本

        tv_app_upload_version_state = (TextView) findViewById(R.id.tv_app_upload_version_state);

        findViewById(R.id.rl_about_check_upload_app).setOnClickListener(this);//检查新版本

        findViewById(R.id.rl_about_instructions).setOnClickListener(this);//使用说明
        findViewById(R.id.rl_about_common_problem).setOnClickListener(this);//常见问题
        findViewById(R.id.rl_about_feedback).setOnClickListener(this);//意见反馈
        findViewById(R.id.rl_cancel_account).setOnClickListener(this);//注销账号

        findViewById(R.id.tv_user).setOnClickListener(this);//用户协议
        findViewById(R.id.tv_privacy).setOnClickListener(this);//隐私政策
        view_weixin = findViewById(R.id.view_weixin);
        rela_weixin = (RelativeLayout) findViewById(R.id.rela_weixin);
        rela_weixin.setOnClickListener(this);

        app_log = (TextView) findViewById(R.id.app_log);

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
            case R.id.rl_about_check_upload_app:
               // False marks this as a user-started check, so handler1 may open the update dialog
               // when a newer version exists.
               getNetAppVersion(false);
                break;
            case R.id.rl_about_instructions://使用说明
                intent = new Intent(AboutActivity.this, InstructionsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_common_problem://常见问题
                intent = new Intent(AboutActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_feedback://意见反馈
                intent = new Intent(AboutActivity.this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cancel_account://注销账号
                intent = new Intent(AboutActivity.this, WriteOffActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user://用户协议
                intent = new Intent(AboutActivity.this, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_privacy://隐私政策
                intent = new Intent(AboutActivity.this, PrivacyProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.rela_weixin:
                intent = new Intent(AboutActivity.this, WeixinActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just at creation, so the weixin row reflects device settings
        // changed on other screens.
        updateUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by TAG drops responses still in flight, so onMySuccess does not touch the
        // labels after the screen is stopped.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
        LogUtil.i("onStop", "==========================onStop");
    }

    void updateUi() {
        // The row starts hidden and is shown only when every condition below holds, so any missing
        // value leaves it hidden.
        view_weixin.setVisibility(View.GONE);
        rela_weixin.setVisibility(View.GONE);

        // A null or empty stored MAC or a firmware version of -1 skips the check entirely.
        if (mBleDeviceTools.get_ble_mac() != null && !mBleDeviceTools.get_ble_mac().equals("") && mBleDeviceTools.get_ble_device_version() != -1) {
            int version = mBleDeviceTools.get_ble_device_version();  //获取设备固件
            if (BengXinUtils.isZh(this)) {

                // Needs firmware 23 or later and the support flag; for example firmware 22 keeps
                // the row hidden even with the flag set and a Chinese locale.
                if (version >= 23 && mBleDeviceTools.get_is_support_wx_sport()) {
                    view_weixin.setVisibility(View.VISIBLE);
                    rela_weixin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获取服务端app最新信息
     */
    UpdateInfoService updateInfoService; //获取app信息后的处理类
    private void getNetAppVersion(boolean is_abc) {
        // Stored in a field because handler1 reads it later, after the request and the worker
        // thread finish.
        this.is_abc = is_abc;
        try {
            // org.json accepts these unquoted keys, so the literal parses into an object with c, m
            // and a nested data object.
            versionObject = new JSONObject("{" +
                    "c:\"ctl000001\"," +
                    "m:\"giosv\"," +
                    "data:" +
                    "{model:\"3\"}" +
                    "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, versionObject, new VolleyInterface(AboutActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i("请求服务器版本结果---------------", result.toString());
                // Only a result of "1" carries version data; any other value resets the row to the
                // local version in black.
                if ("1".equals(result.optString("result"))) {
                    version = result.optString("and_ver");
                    downloadAddress = result.optString("app_download_link");
                    downloadContentEN = result.optString("update_content_en");
                    downloadContentZH = result.optString("update_content_zh_cn");
                    // All five fields must be set before ForceUpdate, because handler1 and
                    // showUpdateDialog read them afterwards.
                    isNeedUpdate = result.optString("force_update");
                    ForceUpdate();
                } else {
                    tv_app_upload_version_name.setText(MyUtils.getAppInfo(AboutActivity.this));
                    tv_app_upload_version_state.setText(getString(R.string.already_new));
                    tv_app_upload_version_state.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * 强制更新
     */
    private void ForceUpdate() {
        // UpdateInfoService is built off the main thread; the result goes back through handler1 so
        // the views change only on the main thread.
        new Thread() {
            public void run() {
                try {
                    updateInfoService = new UpdateInfoService(AboutActivity.this);
                    // If the constructor throws, no message is sent and the labels stay unchanged.
                    handler1.sendEmptyMessage(UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    public final int REFRESH = 1;
    public final int UPDATE = 2;
    /**
     * True for the automatic check in onCreate and false for a tap on the check row; only false
     * lets the dialog open.
     */
    private boolean is_abc = true;
    //abc检查更新
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE) {
                // The stored server version goes to UpdateInfoService for the decision; labels
                // change only inside this UPDATE branch.
                if (updateInfoService.isNeedUpdate(version)) {
                    //不为空则显示新版本号
                    if (null != version && !"".equals(version)) {
                        // An empty server version leaves the local version text in place while the
                        // status still turns red.
                        tv_app_upload_version_name.setText(version);
                    }

                    tv_app_upload_version_state.setText(getString(R.string.device_new_version));
                    tv_app_upload_version_state.setTextColor(Color.RED);
                    if (!is_abc) {
                        // Without storage permission the dialog is not shown; the row still
                        // reports a new version in red.
                        if (AuthorityManagement.verifyStoragePermissions(AboutActivity.this)) {
                            showUpdateDialog();
                            System.out.println("SD卡权限 已获取");
                        } else {
                            System.out.println("SD卡权限 未获取");
                        }
                    }
                } else {
                    tv_app_upload_version_name.setText(MyUtils.getAppInfo(AboutActivity.this));
                    tv_app_upload_version_state.setText(getString(R.string.already_new));
                    tv_app_upload_version_state.setTextColor(Color.BLACK);
                }
            }
        }
    };

    private void showUpdateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        update_dialog_bg = (LinearLayout) view.findViewById(R.id.update_dialog_bg);
        tv_update_title = (TextView) view.findViewById(R.id.tv_update_title);
        tv_updata_msg = (TextView) view.findViewById(R.id.tv_updata_msg);
        btn_update_cancle = (Button) view.findViewById(R.id.btn_update_cancle);
        btn_updata_ok = (Button) view.findViewById(R.id.btn_updata_ok);
        dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The panel is 85% of the display width, truncated to an int: a 1080-pixel-wide display
        // gives 918 pixels, with height wrapping the content.
        update_dialog_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));

        tv_update_title.setText(getString(R.string.version_title) + version);

        // The release notes follow the device locale: the zh_cn text for Chinese, the English text
        // otherwise.
        if (BengXinUtils.isZh(this)) {
            tv_updata_msg.setText(downloadContentZH);
        } else {
            tv_updata_msg.setText(downloadContentEN);
        }

        btn_update_cancle.setText(R.string.dialog_no);
        btn_updata_ok.setText(R.string.dialog_yes);

        // Both buttons share one listener class that tells them apart by view id.
        btn_update_cancle.setOnClickListener(new UpdataDialogListener());
        btn_updata_ok.setOnClickListener(new UpdataDialogListener());
        dialog.show();
        // Set after show; together with setCanceledOnTouchOutside(false), this handler decides
        // what back does while the dialog is open.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ("1".equals(isNeedUpdate)) { //强制更新，点击返回直接退出app
                        activityManager.finishAllActivity();
                    } else {
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the key event unconsumed, so the dialog's own back
                // handling still runs after this handler.
                return false;
            }
        });
    }

    class UpdataDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_updata_ok:
                    dialog.dismiss();
                    // Below Android Q the link opens only when external storage is mounted; from Q
                    // on it opens straight away, with no storage check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            downFile(downloadAddress);
                        } else {
                            Toast.makeText(AboutActivity.this, R.string.sd_card, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Opens the server's download link in whatever app handles ACTION_VIEW for
                        // that URI.
                        Uri packageURI = Uri.parse(downloadAddress);
                        Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_update_cancle:
                    // When force_update is "1", refusing the update closes every activity in the
                    // manager instead of just the dialog.
                    if ("1".equals(isNeedUpdate)) { //强制更新，取消更新直接退出  app
                        activityManager.finishAllActivity();
                    } else {
                        dialog.dismiss();
                    }
                    break;
                default:
                    // Reached only if another view with this listener is clicked, and it closes
                    // every activity.
                    activityManager.finishAllActivity();
                    break;
            }
        }
    }

    /**
     * Does not download anything itself; it hands the URL to an ACTION_VIEW intent, the same as
     * the Android Q path.
     */
    void downFile(final String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
}
