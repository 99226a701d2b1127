/*
 * Shows one month of sleep records from a server: a bar per day of total sleep, plus the average
 * sleep per recorded day, total awake time, average heart rate and the number of days that meet
 * the sleep target. initData loads the current month, and the two arrow buttons shift monthNumber
 * and request the month at that offset. Each response goes from getWeekSleepData to
 * ProcessWeekSleepData, which fills the per-day lists and target_count, then to showWeekSleepData,
 * which renders them and resets those accumulators. Failures and empty months go to showEmptyData
 * instead. The accumulator fields are shared between calls, so each parse relies on the cleared
 * state the previous display or failure left.
 */
package com.melrenia.wearhealth.home.sleep;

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
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.SleepMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠月界面显示
 */
public class SleepMonthRecordFragment extends BaseFragment implements View.OnClickListener {
    protected static final String tag = "SleepMonthRecordFragment";
    /**
     * 相对当前月份的偏移量
     */
    private int monthNumber = 0;
    /**
     * Month string from MyTime.getMonth; only the first request sends it, and later requests send
     * MyTime.getLastMonth(monthNumber) instead.
     */
    private String date;
    private TextView tv_sleep_week_date;
    private TextView view_sleep_text;
    /**
     * 睡眠总时长的时
     */
    private TextView tv_week_sleep_time_hour;
    /**
     * 睡眠总时长的分钟显示
     */
    private TextView tv_week_sleep_time_min;
    /**
     * 上一月的按钮
     */
    private ImageButton btn_sleep_week_left;
    /**
     * 下一月的按钮
     */
    private ImageButton btn_sleep_week_right;
    /**
     * 月睡眠柱状图
     */
    private BarChart week_sleep_chart;
    private TextView tv_week_sleep_nodata;
    private LinearLayout lin_week_sleep_nodata;
    /**
     * Holds the month_data array of the latest successful response; only ProcessWeekSleepData
     * reads it.
     */
    private JSONArray object_json_array;
    /**
     * 记录当月中有几天在设置睡眠目标值以上
     */
    private int target_count = 0;
    /**
     * After initData this holds only the date part of the registration time; its year-month is the
     * earliest month the left button allows.
     */
    private String registTime;
    private WaitDialog waitDialog;
    private DecimalFormat df;
    private String uid;
    /**
     * 发送给服务器的请求数据
     */
    private JSONObject get_sleep_object;
    /**
     * 保存一月有几天的睡眠总时长
     */
    private List<Float> monthSleepTime = new ArrayList<>();
    /**
     * 保存月睡眠中总的清醒的时间
     */
    private List<Float> monthStayupTime = new ArrayList<>();
    /**
     * 保存月睡眠中心跳的集合
     */
    private List<Integer> monthHeart = new ArrayList<>();
    /**
     * 睡眠总时长
     */
    private float sumSleep = 0f;
    private TextView tv_week_sleep_stayup_min;
    private TextView tv_week_sleep_stayup_hour;
    private TextView tv_week_sleep_average_heart;
    private TextView tv_week_sleep_target_count;
    /**
     * Supplies the user's own sleep target, which overrides the per-record target from the server
     * when it is not empty.
     */
    private UserSetTools mUserSetTools;

    /**
     * Inflates the shared week layout for the month view and replaces its heading text. Every
     * numeric TextView gets the same typeface from FontsUtils.modefyCHU, and both arrow buttons go
     * to onClick below.
     */
    @Override
    public View initView() {
        view = View.inflate(context, R.layout.view_sleep_week, null);
        mUserSetTools = new UserSetTools(context);
        view_sleep_text = (TextView) view.findViewById(R.id.view_sleep_text);
        view_sleep_text.setText(context.getString(R.string.sleep_average_month));
        tv_sleep_week_date = (TextView) view.findViewById(R.id.tv_sleep_week_date);
        tv_week_sleep_time_hour = (TextView) view.findViewById(R.id.tv_week_sleep_time_hour);
        tv_week_sleep_time_min = (TextView) view.findViewById(R.id.tv_week_sleep_time_min);
        btn_sleep_week_left = (ImageButton) view.findViewById(R.id.btn_sleep_week_left);
        btn_sleep_week_right = (ImageButton) view.findViewById(R.id.btn_sleep_week_right);
        week_sleep_chart = (BarChart) view.findViewById(R.id.week_sleep_chart);
        tv_week_sleep_nodata = (TextView) view.findViewById(R.id.tv_week_sleep_nodata);
        lin_week_sleep_nodata = (LinearLayout) view.findViewById(R.id.lin_week_sleep_nodata);
        //睡眠清醒的时间
        tv_week_sleep_stayup_hour = (TextView) view.findViewById(R.id.tv_week_sleep_stayup_hour);
        tv_week_sleep_stayup_min = (TextView) view.findViewById(R.id.tv_week_sleep_stayup_min);
        //平均心率
        tv_week_sleep_average_heart = (TextView) view.findViewById(R.id.tv_week_sleep_average_heart);
        //睡眠达标天数
        tv_week_sleep_target_count = (TextView) view.findViewById(R.id.tv_week_sleep_target_count);
        tv_week_sleep_time_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_time_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_stayup_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_stayup_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_average_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_target_count.setTypeface(FontsUtils.modefyCHU(context));
        btn_sleep_week_left.setOnClickListener(this);
        btn_sleep_week_right.setOnClickListener(this);
        return view;
    }

    /**
     * Reads the user id and registration time from preferences, shows the wait dialog and requests
     * the current month; whichever Volley callback fires closes the dialog.
     */
    @Override
    public void initData() {
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getMonth();
        df = new DecimalFormat("0.0");
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", "");
        // With no stored registration time, a fixed fallback date becomes the lower bound for
        // going back. Otherwise only the text before the first space is kept, so a date followed
        // by a time keeps just the date.
        if (JavaUtil.isNull(registTime)) {
            registTime = "2016-05-01";
        } else {
            registTime = registTime.split(" ")[0];
        }
        waitDialog = new WaitDialog(context);
        waitDialog.show(context.getString(R.string.loading0));
        tv_sleep_week_date.setText(MyTime.getMonth() + context.getString(R.string.month));
        getWeekSleepData(uid, date);
    }

    /**
     * 从服务器获取一月中睡眠的数据
     *
     * @param uid  用户的ID
     * @param date 查询的月份
     */
    private void getWeekSleepData(String uid, String date) {
        // The body is assembled as a JSON string with the uid and month spliced in, then parsed
        // into get_sleep_object, which is the object actually posted.
        String get_sleep = "{c:\"ctl000016\",m:\"getMonthSleepData\",data:{c_uid:\"" + uid + "\"," + "c_date:\"" + date + "\"}}";
        try {
            get_sleep_object = new JSONObject(get_sleep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks close the wait dialog. Only a result field equal to "1" leads to parsing;
        // any other value or a network error shows the dash placeholders.
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, "SleepMonthRecordFragment", get_sleep_object, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                waitDialog.close();
                if ("1".equals(result.optString("result"))) {
                    ProcessWeekSleepData(result);
                } else {
                    showEmptyData();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
                showEmptyData();
            }
        });
    }

    /**
     * Parses month_data into the shared lists. monthSleepTime gets one slot per day of the month,
     * indexed by the day in c_date, while monthStayupTime and monthHeart collect only the
     * non-empty values in response order. Any exception, such as a number that won't parse or a
     * day beyond the list, resets all accumulators and shows the empty state.
     */
    private void ProcessWeekSleepData(JSONObject result) {
        try {
            JSONObject object = result.getJSONObject("data");
            object_json_array = object.getJSONArray("month_data");
            if (object_json_array.length() == 0) {
                //没有睡眠的情况
                showEmptyData();
            } else {
                //按当月天数初始化每天的睡眠时长
                for (int index = 0; index < MyTime.getDaysOfMonth(MyTime.getLastMonth(monthNumber)); index++) {
                    // Pre-filling zeros gives days without a record a zero bar. The slot count
                    // comes from MyTime for the month at the current offset, so a 30-day month
                    // gets 30 slots.
                    monthSleepTime.add(0f);
                }
                for (int index = 0; index < object_json_array.length(); index++) {
                    String c_sleep_total_time = object_json_array.getJSONObject(index).getString("c_sleep_total_time");
                    String c_date = object_json_array.getJSONObject(index).getString("c_date");
                    String stayUpTime = object_json_array.getJSONObject(index).getString("c_stay_up_time");
                    String aveHeart = object_json_array.getJSONObject(index).getString("c_reserved_field_1");
                    String aimSleep = object_json_array.getJSONObject(index).getString("c_sleep_target");
                    // Takes the third dash-separated part of c_date as the day: a c_date of the
                    // form yyyy-MM-17 gives day 17, which is stored at index 16.
                    int indexDate = Integer.parseInt(c_date.split("-")[2]);
                    if (!JavaUtil.isNone(c_sleep_total_time)) {
                        monthSleepTime.set(indexDate - 1, Float.parseFloat(c_sleep_total_time));
                    }
                    //睡眠中清醒时间和心率的记录
                    if (!JavaUtil.isNone(stayUpTime)) {
                        monthStayupTime.add(Float.parseFloat(stayUpTime));
                    }
                    if (!JavaUtil.isNone(aveHeart)) {
                        monthHeart.add(Integer.parseInt(aveHeart));
                    }
                    // A non-empty target saved on the device replaces c_sleep_target for every
                    // record.
                    if (!mUserSetTools.get_user_sleep_target().equals("")) {
                        //使用用户设置的睡眠目标
                        aimSleep = mUserSetTools.get_user_sleep_target();
                    }
                    // A day counts only when both values are present and parse as integers. A
                    // total of 480 against a target of 420 increments target_count, and an equal
                    // total counts too.
                    if (!JavaUtil.isNone(c_sleep_total_time)) {
                        //排除无记录动作的判断
                        if (!JavaUtil.isNone(aimSleep)) {
                            //一月内睡眠的达标个数
                            if (Integer.parseInt(c_sleep_total_time) >= Integer.parseInt(aimSleep)) {
                                target_count++;
                            }
                        }
                    }
                }
                // Reached only when month_data has at least one record and every record parsed.
                showWeekSleepData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing here keeps a failed parse from carrying partial lists or counts into the
            // next month's request.
            target_count = 0;
            sumSleep = 0;
            monthSleepTime.clear();
            monthStayupTime.clear();
            monthHeart.clear();
            showEmptyData();
        }
    }

    /**
     * 显示一月睡眠的数据
     */
    private void showWeekSleepData() {
        // Renders the parsed month and clears every accumulator at the end, so the next response
        // starts from empty lists.
        for (int index = 0; index < monthSleepTime.size(); index++) {
            //一月中总的睡眠时间
            sumSleep += monthSleepTime.get(index);
        }
        // JavaUtil.isNone on the text of the sum decides between the chart and the no-data panel.
        // The figures below are filled in either way.
        if (JavaUtil.isNone("" + sumSleep)) {
            week_sleep_chart.setVisibility(View.GONE);
            tv_week_sleep_nodata.setVisibility(View.VISIBLE);
            lin_week_sleep_nodata.setVisibility(View.VISIBLE);
        } else {
            week_sleep_chart.setVisibility(View.VISIBLE);
            tv_week_sleep_nodata.setVisibility(View.GONE);
            lin_week_sleep_nodata.setVisibility(View.GONE);
            LogUtil.i("\u7761\u7720\u65f6\u95f4\u7684\u96c6\u5408\u957f\u5ea6:", "" + monthSleepTime.size());
            // One bar per list slot, so the chart has as many bars as the month has days.
            BarData barData = getBarData(monthSleepTime.size());
            showBarChart(week_sleep_chart, barData);
        }
        //有睡眠天数的睡眠总时长
        float aveSleepTime = 0;
        //一月中有过睡眠的天数
        float aveSleepcount = 0;
        // Averages only over days with a non-zero total, so days without records don't lower the
        // mean. Totals of 420 and 480 with all other days zero give 900 / 2 = 450, cast to int
        // before MyTime splits it into hour and minute text.
        for (int index = 0; index < monthSleepTime.size(); index++) {
            if (monthSleepTime.get(index) != 0 || monthSleepTime.get(index) != 0 || monthSleepTime.get(index) != 0) {
                aveSleepcount = aveSleepcount + 1;
                aveSleepTime = aveSleepTime + monthSleepTime.get(index);
            }
        }
        LogUtil.i("\u7761\u7720\u603b\u65f6\u957f\u4e3a:", "" + aveSleepTime);
        LogUtil.i("\u6709\u7761\u7720\u7684\u5929\u6570:", "" + aveSleepcount);
        if (aveSleepcount == 0) {
            //天数为0的情况
            tv_week_sleep_time_hour.setText(R.string.sleep_gang);
            tv_week_sleep_time_min.setText(R.string.sleep_gang);
        } else {
            //平均值显示
            tv_week_sleep_time_hour.setText(MyTime.getMyHour((int) (aveSleepTime / aveSleepcount)));
            tv_week_sleep_time_min.setText(MyTime.getMyMin((int) (aveSleepTime / aveSleepcount)));
        }
        //清醒总时间的显示
        float aveSleepStayUp = 0f;
        // Awake time is summed over all records, not averaged; a sum of zero shows dashes.
        for (int index = 0; index < monthStayupTime.size(); index++) {
            aveSleepStayUp += monthStayupTime.get(index);
        }
        if (aveSleepStayUp == 0 || aveSleepStayUp == 0 || aveSleepStayUp == 0) {
            tv_week_sleep_stayup_hour.setText(R.string.sleep_gang);
            tv_week_sleep_stayup_min.setText(R.string.sleep_gang);
        } else {
            // The int total goes to MyTime as text, and MyTime supplies the hour and minute parts.
            tv_week_sleep_stayup_hour.setText(MyTime.getHours("" + (int) (aveSleepStayUp)));
            tv_week_sleep_stayup_min.setText(MyTime.getTotalMinOfMin("" + (int) (aveSleepStayUp)));
        }
        //平均心率的显示
        int aveHeartCount = 0;
        int aveHeartValue = 0;
        // Zero heart readings are skipped: readings of 60, 0 and 70 give 130 / 2 = 65. With no
        // non-zero reading the sum is also 0, so the result is 0 and a dash is shown.
        for (int index = 0; index < monthHeart.size(); index++) {
            if (monthHeart.get(index) != 0) {
                aveHeartCount++;
                aveHeartValue += monthHeart.get(index);
            }
        }
        int date = 0;
        if (aveHeartCount == 0) {
            date = aveHeartValue / 1;
        } else {
            date = aveHeartValue / aveHeartCount;
        }
        if (date == 0) {
            tv_week_sleep_average_heart.setText(R.string.sleep_gang);
        } else {
            tv_week_sleep_average_heart.setText(date + "");
        }
        // target_count holds the count made during parsing and is shown before the reset below.
        tv_week_sleep_target_count.setText(target_count + "");
        // ProcessWeekSleepData only appends to these lists and adds to the count. Without this
        // reset, the next month would be counted on top of this one.
        target_count = 0;
        sumSleep = 0;
        monthSleepTime.clear();
        monthStayupTime.clear();
        monthHeart.clear();
    }

    /**
     * Builds one data set with x labels "1" to lenghtSleep and a bar at x index i for day i + 1.
     * It reads monthSleepTime directly, so lenghtSleep must not exceed that list's size.
     */
    private BarData getBarData(int lenghtSleep) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 1; i < lenghtSleep + 1; i++) {
            xValues.add(i + "");
        }
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        /**
         * 将数据传入进来
         */
        for (int i = 0; i < lenghtSleep; i++) {
            // Each daily total is divided by 60, so a value of 450 draws a bar 7.5 high.
            float v = monthSleepTime.get(i) / 60.0f;
            yValues.add(new BarEntry(v, i));
        }
        /**
         * y轴的数据集合
         */
        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setColor(getResources().getColor(R.color.my_sleep_line_chart_color));
        // Values above the bars and highlighting are turned off for this data set.
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        List<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet);

        BarData barData = new BarData(xValues, barDataSets);
        return barData;
    }

    /**
     * 显示BarChart图表
     */
    private void showBarChart(BarChart barChart, BarData barData) {
        // Only styles the chart and attaches barData. Dragging stays on while every zoom path is
        // off, and both y axes are hidden, so the bars show without scale labels.
        barChart.setDrawBorders(false);  ///是否在图表上添加边框
        barChart.setDescription("");// 数据描述
        // 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        barChart.setNoDataTextDescription("");
        barChart.setDrawGridBackground(true); // 是否显示表格颜色
        barChart.setGridBackgroundColor(Color.TRANSPARENT); // 表格的的颜色，在这里是透明的
        barChart.setTouchEnabled(true); // 设置是否可以触摸
        barChart.setDragEnabled(true);// 是否可以拖拽
        barChart.setScaleEnabled(false);// 是否可以缩放
        barChart.setScaleYEnabled(false);// 是否可以缩放 仅y轴
        barChart.setDoubleTapToZoomEnabled(false);//设置双击不缩放
        barChart.setPinchZoom(false);//设置X轴和Y轴是否同时缩放
        barChart.setBackgroundColor(Color.parseColor("#ffffff"));
        barChart.setDrawBarShadow(false);
        //X轴和Y轴坐标轴扭曲移动
        barChart.zoom(1f, 1f, 1f, 1f);
        barChart.setData(barData);      //bar数据集合
        /**
         * 下面设置坐标轴
         */
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置X轴显示的位置
        xAxis.setDrawLabels(true);  //设置x轴上的字显示
        xAxis.setAxisLineColor(Color.parseColor("#ffffff")); //设置x轴线的颜色
        xAxis.setAxisLineWidth(1f);//设置x轴线的宽度
        /**
         * 底部的参数显示
         */
        Legend legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(6f);
        legend.setTextColor(Color.GRAY);
        legend.setEnabled(false);
        // A new SleepMarkerView, built from the heart marker layout, is attached every time a
        // month is shown.
        barChart.setMarkerView(new SleepMarkerView(context, R.layout.heart_markview_pop));
        /**
         * 使表格中的背景x和Y轴都没有
         */
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getXAxis().setDrawGridLines(false);
        /**
         * 不显示Y轴上面的参数
         */
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        // The bars replay their rise over 2500 ms each time a month is shown.
        barChart.animateY(2500);
    }

    /**
     * Left steps one month back unless the month at the current offset equals the year-month of
     * registTime. Right steps forward unless the offset is already 0, the current month. Each
     * accepted step opens a new wait dialog, moves monthNumber, updates the title and requests
     * that month.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sleep_week_left:
                //上一月的时间显示
                String split = registTime.split("-")[0] + "-" + registTime.split("-")[1];
                if (MyTime.getLastMonth(monthNumber).equals(split)) {
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(context.getString(R.string.loading0));
                    // The offset changes before the request, so the title, the requested month and
                    // the day count used while parsing all refer to the same month.
                    monthNumber--;
                    tv_sleep_week_date.setText(MyTime.getLastMonth(monthNumber) + context.getString(R.string.month));
                    getWeekSleepData(uid, MyTime.getLastMonth(monthNumber));
                }
                break;
            case R.id.btn_sleep_week_right:
                //下一月的显示
                if (monthNumber == 0) {
                    Toast.makeText(context, R.string.next_month_is_coming, Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(context.getString(R.string.loading0));
                    // Moving forward raises the offset back toward 0, and the check above stops it
                    // there.
                    monthNumber++;
                    tv_sleep_week_date.setText(MyTime.getLastMonth(monthNumber) + context.getString(R.string.month));
                    getWeekSleepData(uid, MyTime.getLastMonth(monthNumber));
                }
                break;
        }
    }

    /**
     * Sets every figure to the dash placeholder and swaps the chart for the no-data panel. It
     * leaves the accumulator lists and target_count as they are.
     */
    private void showEmptyData() {
        //设置成空时候显示的数据
        tv_week_sleep_time_hour.setText(R.string.sleep_gang);
        tv_week_sleep_time_min.setText(R.string.sleep_gang);
        week_sleep_chart.setVisibility(View.GONE);
        tv_week_sleep_nodata.setVisibility(View.VISIBLE);
        lin_week_sleep_nodata.setVisibility(View.VISIBLE);
        //显示睡眠中醒来的数据
        tv_week_sleep_stayup_hour.setText(R.string.sleep_gang);
        tv_week_sleep_stayup_min.setText(R.string.sleep_gang);
        //睡眠中的平均心率
        tv_week_sleep_average_heart.setText(R.string.sleep_gang);
        //一月内睡眠达标天数
        tv_week_sleep_target_count.setText(R.string.sleep_gang);
    }
}
