/*
 * Fragment form of the health summary screen, with the same request, caching and click handling as
 * HealthyActivity. initView inflates the layout, binds the views and returns the root. initData
 * then reads the uid and posts the request. A reply with "result" "1" goes through HealthyModle
 * into the static HealthyCache, and updateUi copies the cache into the views. updateUi also runs
 * on every onResume. On onDestroy, pending requests carrying TAG are cancelled.
 */
package com.melrenia.wearhealth.healthy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.cache.HealthyCache;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.healthy.blood.BloodHistoryActivity;
import com.melrenia.wearhealth.healthy.heart.HeartHistoryActivity;
import com.melrenia.wearhealth.modle.HealthyModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康fragment
 */

public class HealthyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Serves as the log tag and as the Volley request tag used both when posting and when
     * cancelling in onDestroy.
     */
    private static final String TAG = "HealthyFragment";

    private TextView tv_healthy_heart;

    private TextView tv_healthy_systolic;

    private TextView tv_healthy_diastole;

    private TextView tv_healthy_presentation;

    private JSONObject healthyObject;

    private JSONObject requestParam = null;

    private TextView public_main_head_title;

    private String weightValue, heightValue;

    private int stepValue;

    private TextView hrv_health_value;

    private ImageView clocrview_thumb;

    private LinearLayout clocrview_lin;

    private WaitDialog waitDialog;

    private Button btn_healthy_jiaozhun;

    private Button btn_healthy_measure;

    private Context mContext;

    private UserSetTools mUserSetTools;

    private String uid, username;

    /**
     * Extra key under which uid is passed to the blood and heart history activities.
     */
    public static final String HealthyUID = "HealthyUID";

    @Override
    public View initView() {
        // Inflated with no parent; the same view is returned at the end so the base class can use
        // it as the fragment's content.
        view = View
                .inflate(context, R.layout.fragment_healthy, null);
        // mContext holds the host activity; updateUi reads weight and height through it, while the
        // other calls use the inherited context.
        mContext = getActivity();
        mUserSetTools = new UserSetTools(getActivity());
        tv_healthy_heart = (TextView) view
                .findViewById(R.id.tv_healthy_heart);
        tv_healthy_systolic = (TextView) view
                .findViewById(R.id.tv_healthy_systolic);
        tv_healthy_diastole = (TextView) view
                .findViewById(R.id.tv_healthy_diastole);
        tv_healthy_presentation = (TextView) view
                .findViewById(R.id.tv_healthy_presentation);
        hrv_health_value = (TextView) view
                .findViewById(R.id.hrv_health_value);
        view.findViewById(R.id.healthy_heart_intent).setOnClickListener(this);
        view.findViewById(R.id.healthy_blood_intent).setOnClickListener(this);
        view.findViewById(R.id.healthy_presentation_intent).setOnClickListener(this);
        public_main_head_title = (TextView) view.findViewById(R.id.public_main_head_title);
        public_main_head_title.setText(getString(R.string.healthdy_title));
        btn_healthy_jiaozhun = (Button) view.findViewById(R.id.btn_healthy_jiaozhun);
        btn_healthy_jiaozhun.setOnClickListener(this);
        btn_healthy_measure = (Button) view.findViewById(R.id.btn_healthy_measure);
        btn_healthy_measure.setOnClickListener(this);
        clocrview_thumb = (ImageView) view.findViewById(R.id.clocrview_thumb);
        clocrview_lin = (LinearLayout) view.findViewById(R.id.clocrview_lin);
        // The four numeric labels share one typeface from FontsUtils.
        tv_healthy_heart.setTypeface(FontsUtils.modefyNormal(context));
        tv_healthy_systolic.setTypeface(FontsUtils.modefyNormal(context));
        tv_healthy_diastole.setTypeface(FontsUtils.modefyNormal(context));
        hrv_health_value.setTypeface(FontsUtils.modefyNormal(context));
        view.findViewById(R.id.lin_health_hrv_index).setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        waitDialog = new WaitDialog(context);
        // uid falls back to an empty string when nothing is stored, and getHealthyData sends
        // whatever value is here.
        uid = (String)SharedPreferencesUitls.getStringData(context, "uid", "");
        username = (String)SharedPreferencesUitls.getStringData(context,"username","");
        // Must follow the uid read, because the request body copies uid at call time.
        getHealthyData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_healthy_jiaozhun:
                // 2 = device connected
                if (BleService.getBlueToothStatus() == 2) {
                    // Launches only when the BLE status check above passes and OffLineOverIsStop
                    // is true; while OffLineOverIsStop is false the user sees the offline-sync
                    // toast.
                    if (BleService.OffLineOverIsStop) {
                        Intent it = new Intent(context,EcgJiaozhun.class);
                        startActivity(it);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.synchronizing_offline_data),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_connection_notification),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            // Same two gates as above; EcgMeasure receives the extra measure_type with the value
            // "health".
            case R.id.btn_healthy_measure:
                if (BleService.getBlueToothStatus() == 2) {
                    if(BleService.OffLineOverIsStop){
                        Intent intent = new Intent();
                        intent.setClass(context, EcgMeasure.class);
                        intent.putExtra("measure_type", "health");
                        startActivity(intent);
                    }else{
                        Toast.makeText(getContext(), getString(R.string.synchronizing_offline_data),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_connection_notification),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // The history screens get the uid under HealthyUID so they can query the same user.
            case R.id.healthy_blood_intent:
                Intent bloodIntent = new Intent(context, BloodHistoryActivity.class);
                bloodIntent.putExtra(HealthyUID,uid);
                startActivity(bloodIntent);
                break;
            case R.id.healthy_heart_intent:
                Intent heartIntent = new Intent(context, HeartHistoryActivity.class);
                heartIntent.putExtra(HealthyUID,uid);
                startActivity(heartIntent);
                break;

        }
    }


    /**
     * 获取服务器的健康数据
     */
    void getHealthyData(){
        // "data" is stored as a JSON string, so uid 42 produces
        // {"c":"ctl000016","m":"getHealthData","data":"{\"c_uid\":\"42\"}"}.
        Map<String, String> comm = new HashMap<String, String>();
        comm.put("c_uid", uid);
        JSONObject data = new JSONObject(comm);
        healthyObject = new JSONObject();
        try {
            healthyObject.put("c", "ctl000016");
            healthyObject.put("m", "getHealthData");
            healthyObject.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("获取健康数据  上传 = "+healthyObject.toString());
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, healthyObject,
                new VolleyInterface(context,
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.i(TAG, result.toString());
                        System.out.println("获取健康数据  下发 = "+result.toString());
                        // A missing "result" yields "" from optString, so only an explicit "1"
                        // updates the cache and views.
                        if("1".equals(result.optString("result"))){
                            processHealthyData(result);
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        // Errors are only logged; the screen keeps the values already in
                        // HealthyCache.
                        LogUtil.i(TAG, "error");
                    }
                });
    }

    void updateUi(){
        // Values come from the static cache shared with HealthyActivity, so either screen shows
        // whatever the other last stored.
        tv_healthy_heart.setText(HealthyCache.HealthyCacheHeart);
        tv_healthy_systolic.setText(HealthyCache.HealthyCacheSystolic);
        tv_healthy_diastole.setText(HealthyCache.HealthyCacheDiastolic);
        tv_healthy_presentation.setText(MyUtils.getPresentation(getActivity(),HealthyCache.HealthyCacheEcgReport));
        weightValue = (String) SharedPreferencesUitls.getStringData(mContext,
                "weight", "");
        heightValue = (String) SharedPreferencesUitls.getStringData(mContext,
                "height", "");
        stepValue = mUserSetTools.get_user_stpe();
        //心脏健康指数获取
        if (Integer.valueOf(HealthyCache.HealthyCacheHeart)>0) {
            int hrvIndex = mUserSetTools.get_health_index();
            if (hrvIndex > 0) {
                hrv_health_value.setText(String.valueOf(hrvIndex));
                MyUtils.setMargins(clocrview_thumb, clocrview_lin, hrvIndex, 0, 70, 90, 100);
            }
        }
        // 校准功能是否可用
        if (mUserSetTools.get_is_par() == 0) {
            btn_healthy_measure.setEnabled(false);
            btn_healthy_measure.setTextColor(getResources().getColor(
                    R.color.my_button5_color3));
            btn_healthy_measure
                    .setBackgroundResource(R.drawable.my_button5_bg_no_enable);
        } else {
            btn_healthy_measure.setEnabled(true);
            btn_healthy_measure.setTextColor(getResources().getColor(
                    R.color.my_button5_color1));
            btn_healthy_measure.setBackgroundResource(R.drawable.my_button5_selector);
        }
    }

    /**
     * 处理健康数据
     * @param healthyInfo
     */
    private void processHealthyData(JSONObject healthyInfo) {
        // getHealthyModle returning null leaves both the cache and the views as they were.
        HealthyModle curModle = HealthyModle.getHealthyModle(healthyInfo);
        if(null != curModle){
            // Cache first, then updateUi, because updateUi reads nothing from the reply itself.
            HealthyCache.initHealthy(curModle);
            updateUi();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply after this would update the fragment once it has left its activity.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }

    @Override
    public void onResume() {
        System.out.println("触发001");
        // Refreshes from the cache on each resume without a new request, so returning from a
        // measurement or history screen shows the current cached values.
        updateUi();
        super.onResume();
    }

    private void processData(JSONObject result) {
        HealthyModle.getHealthyModle(result);
    }
}
