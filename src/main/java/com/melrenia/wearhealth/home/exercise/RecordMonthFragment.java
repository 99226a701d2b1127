/*
 * Shows one month of exercise records: initData requests the starting month from the server, and
 * the left and right buttons move a month offset back or forward and request again. Each
 * successful response goes through processData, which spreads per-day step counts into
 * monthDayStep, sums steps, calories and distance into shared fields, counts days that met the
 * user's step target, fills the summary text views and draws the bar chart. The shared totals and
 * the day list are cleared at the end of every parse, so each month starts from zero. A network
 * error, a result other than "1" and an empty month array all end in showEmptyData.
 */
package com.melrenia.wearhealth.home.exercise;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.MyMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：月运动记录页面
 */
public class RecordMonthFragment extends BaseFragment implements View.OnClickListener {
    protected static final String tag = "RecordMonthFragment";
    private TextView tv_exercise_day_date;
    private ImageButton btn_exercise_day_left;
    private ImageButton btn_exercise_day_right;
    private TextView tv_exercise_record_steps;
    private TextView tv_exercise_record_percent;
    private TextView tv_exercise_record_calory;
    private TextView tv_exercise_record_distance;
    private TextView tv_exercise_record_steps_target;
    private TextView tv_exercise_record_distance_text;
    private TextView tv_exercise_record_percent_text;
    private BarChart exercise_record_barchart;
    private WaitDialog waitDialog;
    private UserSetTools mUserSetTools;
    private BleDeviceTools mBleDeviceTools;

    /**
     * Read once in initData and sent with every month request.
     */
    private String uid;
    private String date;
    private JSONObject requestObject;
    private JSONArray monthArray;
    /**
     * Month offset passed to MyTime.getLastMonth to name the shown and requested month; it starts
     * at 0, changes by one per click, and the right button refuses to raise it past 0, so it is
     * never positive.
     */
    private int countNumber = 0;
    /**
     * These three totals accumulate over the entries of one response and hold that month's sums;
     * processData resets them to zero after display and in its catch block.
     */
    private int weekTotalSteps = 0;
    private int weekTotalCalory = 0;
    private float weekTotalDistanse = 0;

    private String lastDateSunday;
    private TextView tv_exercise_record_nodata;
    private LinearLayout lin_exercise_record_nodata;
    /**
     * Date part of the stored registration time, or a fixed fallback; its year and month mark the
     * earliest month the left button allows.
     */
    private String registTime;
    private DecimalFormat df;

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.view_record, null);
        mUserSetTools = new UserSetTools(getActivity());
        mBleDeviceTools = new BleDeviceTools(getActivity());
        tv_exercise_day_date = (TextView) view.findViewById(R.id.tv_exercise_day_date);
        btn_exercise_day_left = (ImageButton) view.findViewById(R.id.btn_exercise_day_left);
        btn_exercise_day_right = (ImageButton) view.findViewById(R.id.btn_exercise_day_right);

        // The shared record layout has a calendar button; it is hidden here, so this page changes
        // month only through the arrow buttons.
        view.findViewById(R.id.btn_exercise_day_calender).setVisibility(View.GONE);

        tv_exercise_record_steps = (TextView) view.findViewById(R.id.tv_exercise_record_steps);
        tv_exercise_record_steps_target = (TextView) view.findViewById(R.id.tv_exercise_record_steps_target);
        tv_exercise_record_percent = (TextView) view.findViewById(R.id.tv_exercise_record_percent);
        tv_exercise_record_calory = (TextView) view.findViewById(R.id.tv_exercise_record_calory);
        tv_exercise_record_distance = (TextView) view.findViewById(R.id.tv_exercise_record_distance);
        tv_exercise_record_distance_text = (TextView) view.findViewById(R.id.tv_exercise_record_distance_text);
        tv_exercise_record_percent_text = (TextView) view.findViewById(R.id.tv_exercise_record_percent_text);
        exercise_record_barchart = (BarChart) view.findViewById(R.id.exercise_record_barchart);
        tv_exercise_record_nodata = (TextView) view.findViewById(R.id.tv_exercise_record_nodata);
        lin_exercise_record_nodata = (LinearLayout) view.findViewById(R.id.lin_exercise_record_nodata);

        // The four number views share the typeface from FontsUtils.
        tv_exercise_record_steps.setTypeface(FontsUtils.modefyCHU(context));
        tv_exercise_record_percent.setTypeface(FontsUtils.modefyCHU(context));
        tv_exercise_record_calory.setTypeface(FontsUtils.modefyCHU(context));
        tv_exercise_record_distance.setTypeface(FontsUtils.modefyCHU(context));

        btn_exercise_day_left.setOnClickListener(this);
        btn_exercise_day_right.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        // The first label and request use MyTime.getMonth(), while every later one uses
        // MyTime.getLastMonth(countNumber).
        tv_exercise_day_date.setText(MyTime.getMonth() + getString(R.string.month));
        tv_exercise_record_steps_target.setText(R.string.total_step_month);
        tv_exercise_record_percent_text.setText(R.string.reach_count);
        tv_exercise_record_distance_text.setText(R.string.month_distance_km);
        df = new DecimalFormat("0.00");
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getTime();
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", "");
        // With no stored registration time the fallback is used; otherwise split(" ")[0] keeps
        // only the text before the first space, dropping any time-of-day part.
        if (JavaUtil.isNull(registTime)) {
            registTime = "2016-05-01";
        } else {
            registTime = registTime.split(" ")[0];
        }
        // The dialog is shown before the request, and both callbacks close it.
        waitDialog = new WaitDialog(context);
        waitDialog.show(getString(R.string.loading0));
        requestExerciseData(uid, MyTime.getMonth());
    }

    /**
     * 请求月运动数据
     */
    private void requestExerciseData(String uid, String date) {
        // The request body is built by string concatenation with uid and date placed inside quoted
        // fields; the keys are unquoted, which org.json's lenient parser accepts.
        String json = "{c:\"ctl000016\",m:\"getMonthSportData\",data:{c_uid:\"" + uid + "\",c_date:\"" + date + "\"}}";
        try {
            requestObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, "RecordMonthFragment", requestObject, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                waitDialog.close();
                LogUtil.i("RecordMonthFragment", result.toString());
                // Only the text "1" counts as success; any other value, including a missing key
                // for which optString returns an empty string, shows the empty view.
                if ("1".equals(result.optString("result"))) {
                    processData(result);
                } else {
                    showEmptyData();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network failure shows a toast, closes the dialog and blanks the summary.
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
                showEmptyData();
            }
        });
    }

    /**
     * 处理请求回来的月运动数据
     */
    private void processData(JSONObject result) {
        JSONObject jsonObject;
        try {
            jsonObject = result.getJSONObject("data");
            monthArray = jsonObject.getJSONArray("month_data");
            // An empty array shows the empty view without touching the totals, which are already
            // zero from the previous clear.
            if (monthArray.length() == 0) {
                showEmptyData();
            } else {
                // One zero slot per day of the requested month, so days absent from the response
                // keep 0 steps and the chart has a bar for every day; a 31-day month gives 31
                // zeros.
                int p = MyTime.getDaysOfMonth(MyTime.getLastMonth(countNumber));
                for (int i = 0; i < p; i++) {
                    monthDayStep.add(0);
                }
                LogUtil.i("月份集合的长度为:", monthDayStep.size() + "");
                LogUtil.i("月份的天数为:", MyTime.getDaysOfMonth(MyTime.getLastMonth(countNumber)) + "");
                int reachCount = 0;
                for (int i = 0; i < monthArray.length(); i++) {
                    // The day number is the third dash-separated part of c_date; a day part of 07
                    // parses to 7 and fills slot 6.
                    int stepDate = Integer.parseInt(monthArray.getJSONObject(i).getString("c_date").split("-")[2]);
                    // Steps, calories and distance are each added only when JavaUtil.isNone
                    // rejects the string; a skipped step value leaves that day's slot at 0.
                    if (!JavaUtil.isNone(monthArray.getJSONObject(i).getString("c_step"))) {
                        weekTotalSteps += Integer.parseInt(monthArray.getJSONObject(i).getString("c_step"));
                        monthDayStep.set(stepDate - 1, Integer.parseInt(monthArray.getJSONObject(i).getString("c_step")));
                    }
                    if (!JavaUtil.isNone(monthArray.getJSONObject(i).getString("c_calorie"))) {
                        weekTotalCalory += Integer.parseInt(monthArray.getJSONObject(i).getString("c_calorie"));
                    }
                    if (!JavaUtil.isNone(monthArray.getJSONObject(i).getString("c_distance"))) {
                        weekTotalDistanse += Float.parseFloat(monthArray
                                .getJSONObject(i).getString("c_distance"));
                    }
                    // The target is read from user settings and parsed as an integer for every
                    // entry.
                    int target = Integer.valueOf(mUserSetTools
                            .get_user_exercise_target());
                    // An entry counts toward reachCount when its steps reach the target; with a
                    // target of 8000, days of 8000 and 12000 steps count and a day of 7999 does
                    // not.
                    if (!JavaUtil.isNone(monthArray.getJSONObject(i).getString("c_step"))
                            && Integer.parseInt(monthArray.getJSONObject(i)
                            .getString("c_step")) >= target) {
                        reachCount++;
                    }
                }
                LogUtil.i("月运动总步数：", weekTotalSteps + "");
                LogUtil.i("月运动总卡路里：", weekTotalCalory + "");
                LogUtil.i("月运动总距离：", weekTotalDistanse + "");

                if (JavaUtil.isNone(weekTotalSteps + "")) {
                    tv_exercise_record_steps.setText(R.string.sleep_gang);
                } else {
                    tv_exercise_record_steps.setText(weekTotalSteps + "");
                }
                // The percent view shows a count of days, labelled by the reach_count string set
                // in initData.
                tv_exercise_record_percent.setText(reachCount + "");
                if (JavaUtil.isNone(weekTotalCalory + "")) {
                    tv_exercise_record_calory.setText(R.string.sleep_gang);
                } else {
                    tv_exercise_record_calory.setText(weekTotalCalory + "");
                }
                if (JavaUtil.isNone(df.format(weekTotalDistanse))) {
                    tv_exercise_record_distance.setText(R.string.sleep_gang);
                } else {
                    String distance = df.format(weekTotalDistanse);
                    // DecimalFormat writes a comma separator in some locales; replacing it lets
                    // Float.valueOf parse the text below.
                    distance = distance.replace(",", ".");
                    int unit = mBleDeviceTools.get_device_unit();
                    // Unit 1 shows the summed distance as is; any other unit divides by 1.61, so
                    // 16.10 becomes 10.00 after GetFormat(2, ...).
                    if (unit == 1) {
                        tv_exercise_record_distance.setText(distance);
                    } else {
                        // 公里换算为英里
                        float fdistance = Float.valueOf(distance);
                        fdistance = fdistance / 1.61f;
                        distance = BengXinUtils.GetFormat(2, fdistance);
                        tv_exercise_record_distance.setText(distance);
                    }
                }

                // The chart versus no-data panel is decided by the same check used for the steps
                // text.
                if (JavaUtil.isNone(weekTotalSteps + "")) {
                    exercise_record_barchart.setVisibility(View.GONE);
                    tv_exercise_record_nodata.setVisibility(View.VISIBLE);
                    lin_exercise_record_nodata.setVisibility(View.VISIBLE);
                } else {
                    exercise_record_barchart.setVisibility(View.VISIBLE);
                    tv_exercise_record_nodata.setVisibility(View.GONE);
                    lin_exercise_record_nodata.setVisibility(View.GONE);

                    //组建柱状图数据
                    BarData mBarData = getBarData(monthDayStep.size());
                    showBarChart(exercise_record_barchart, mBarData);
                }
                //清空数据，保证页面切换后数据的有效性
                monthDayStep.clear();
                weekTotalSteps = 0;
                weekTotalCalory = 0;
                weekTotalDistanse = 0;
                LogUtil.i("月份集合清理后的长度为:", monthDayStep.size() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or mistyped JSON field gets the same reset before the empty view, so the
            // next request still starts from zero.
            monthDayStep.clear();
            weekTotalSteps = 0;
            weekTotalCalory = 0;
            weekTotalDistanse = 0;
            showEmptyData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回前一个月
            case R.id.btn_exercise_day_left:
                // When the currently shown month equals the year and month taken from registTime,
                // no earlier month is requested; otherwise the offset drops by one.
                if (MyTime.getLastMonth(countNumber).equals(registTime.split("-")[0] + "-" + registTime.split("-")[1])) {
                    Toast.makeText(context, R.string.no_data_in_front,
                            Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));
                    // The offset changes before the label and request so both use the new month.
                    countNumber--;
                    tv_exercise_day_date.setText(MyTime.getLastMonth(countNumber) + getString(R.string.month));
                    requestExerciseData(uid, MyTime.getLastMonth(countNumber));
                }
                break;
            case R.id.btn_exercise_day_right:
                // Offset 0 is the starting month, so the right button cannot move past it.
                if (countNumber == 0) {
                    Toast.makeText(context, R.string.next_month_is_coming,
                            Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));
                    countNumber++;
                    tv_exercise_day_date.setText(MyTime.getLastMonth(countNumber) + getString(R.string.month));
                    requestExerciseData(uid, MyTime.getLastMonth(countNumber));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Steps per day, index 0 for day 1; filled and emptied within each processData call, and read
     * by getBarData in between.
     */
    private List<Integer> monthDayStep = new ArrayList<>();

    /**
     * 设置柱状图的x轴数据和y轴数据
     */
    private BarData getBarData(int count) {
        // Labels run "1" to count and entries use x-indexes 0 to count-1, so label i+1 sits under
        // day i+1's bar; for count 30 that gives labels "1" to "30" over indexes 0 to 29.
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 1; i < count + 1; i++) {
            xValues.add(i + "");
        }
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++) {
            // Values come straight from monthDayStep, so this must run before processData clears
            // the list.
            float val = (monthDayStep.get(i));
            yValues.add(new BarEntry(val, i));
        }

        // y轴的数据集合
        BarDataSet barDataSet = new BarDataSet(yValues, "");
        // 设置数据和颜色
        barDataSet.setColor(getResources().getColor(R.color.my_exercise_line_chart_color));
        // Per-bar value text and tap highlighting are turned off for the single data set.
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet);
        // BarData pairs the day labels with the one data set.
        BarData barData = new BarData(xValues, dataSets);
        return barData;
    }

    /**
     * 展示运动量柱状图
     */

    private void showBarChart(BarChart mBarChart, BarData mData) {

        // 设置边框
        mBarChart.setDrawBorders(false);
        // 设置描述文本
        mBarChart.setDescription("");
        // 如果没有数据的时候，会显示这个文本
        mBarChart.setNoDataTextDescription("");
        // The grid background is drawn but in a fully transparent colour, so only the white chart
        // background set below shows.
        mBarChart.setDrawGridBackground(true);
        // 设置网格的背景颜色
        mBarChart.setGridBackgroundColor(0x00000000);
        // 可触摸
        mBarChart.setTouchEnabled(true);
        // 拖拽
        mBarChart.setDragEnabled(true);
        // 不可缩放
        mBarChart.setScaleEnabled(false);
        // Dragging stays on while every form of scaling, including double-tap and pinch, is off.
        mBarChart.setScaleYEnabled(false);
        mBarChart.setDoubleTapToZoomEnabled(false);
        mBarChart.setPinchZoom(false);

        mBarChart.setBackgroundColor(Color.parseColor("#ffffff"));
        mBarChart.setDrawBarShadow(false);
        // Zoom factors of 1 on both axes leave the current scale unchanged.
        mBarChart.zoom(1, 1, 1, 1);

        // 添加数据
        mBarChart.setData(mData);

        // 得到x轴
        XAxis xAxis = mBarChart.getXAxis();
        // 设置x轴显示样式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        //不显示底部的线条
        xAxis.setAxisLineColor(Color.parseColor("#ffffff"));
        xAxis.setAxisLineWidth(1f);

        // 得到图例
        Legend mLegend = mBarChart.getLegend();
        // 设置标示，就是那个一组y的value的
        mLegend.setForm(Legend.LegendForm.SQUARE);
        // 大小
        mLegend.setFormSize(6f);
        // 字体颜色
        mLegend.setTextColor(Color.GRAY);
        // With the legend disabled, the form, size and colour set above are not displayed.
        mLegend.setEnabled(false);

        MyMarkerView mv = new MyMarkerView(context,
                R.layout.heart_markview_pop);
        mBarChart.setMarkerView(mv);

        // 不显示网格线和坐标轴
        mBarChart.getAxisLeft().setDrawGridLines(false);
        mBarChart.getAxisRight().setDrawGridLines(false);
        mBarChart.getXAxis().setDrawGridLines(false);
        // Both y axes are hidden, leaving only the x-axis day labels.
        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisRight().setEnabled(false);

        // Bars grow upward over 2500 milliseconds each time a month is drawn.
        mBarChart.animateY(2500);

    }

    /**
     * Puts the placeholder string into all four summary values and swaps the chart for the no-data
     * views; it does not reset the totals, which processData handles.
     */
    private void showEmptyData() {
        tv_exercise_record_steps.setText(R.string.sleep_gang);
        tv_exercise_record_percent.setText(R.string.sleep_gang);
        tv_exercise_record_calory.setText(R.string.sleep_gang);
        tv_exercise_record_distance.setText(R.string.sleep_gang);
        exercise_record_barchart.setVisibility(View.GONE);
        tv_exercise_record_nodata.setVisibility(View.VISIBLE);
        lin_exercise_record_nodata.setVisibility(View.VISIBLE);
    }

}
