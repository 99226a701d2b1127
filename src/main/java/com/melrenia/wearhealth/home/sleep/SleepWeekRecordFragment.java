/*
 * Shows one week of sleep records for the user. A request for the week is posted to the server,
 * and the reply's week_data rows are spread by weekday into three seven-slot arrays. Those arrays
 * feed a bar chart, the average sleep, the total waking time, the average heart rate and the count
 * of days that reach the sleep target. initView binds the views, initData loads the current week,
 * and the arrow buttons move weekNumber and request again. The arrays and target_count are shared
 * between parsing and display and are zeroed after each display; every failed or empty reply ends
 * in showEmptyData.
 */
package com.melrenia.wearhealth.home.sleep;

import android.graphics.Color;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠周记录界面
 */

public class SleepWeekRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed to VolleyRequest as the tag of every request this screen sends.
     */
    protected static final String tag = "SleepWeekRecordFragment";
    /**
     * Weekday labels from Monday to Sunday, built in initData; index i labels the same day as slot
     * i of the value arrays and becomes the x-axis text in getBarData.
     */
    private String[] weekSleep;
    private JSONArray weekDataJsonArray;
    private TextView tv_week_sleep_time_hour;
    private TextView tv_week_sleep_time_min;
    private TextView tv_sleep_week_date;
    private ImageButton btn_sleep_week_left;
    private ImageButton btn_sleep_week_right;
    private BarChart week_sleep_chart;
    private String uid;
    private JSONObject sleepObject;
    /**
     * Holds only the date part of the registration time; the left button compares each earlier
     * week's Sunday against it to stop paging back.
     */
    private String registTime;
    private WaitDialog waitDialog;
    /**
     * Set on each left-button press to the Sunday of the week being requested, then checked
     * against registTime.
     */
    private String lastDateSunday;
    private LinearLayout lin_week_sleep_nodata;//无数据提示背景
    private TextView tv_week_sleep_nodata;//无数据提示
    private TextView tv_week_sleep_stayup_hour;
    private TextView tv_week_sleep_stayup_min;
    private TextView tv_week_sleep_average_heart;
    private TextView tv_week_sleep_target_count;
    /**
     * Week offset from the current week: 0 is this week, -1 last week, -2 the week before, and so
     * on; the right button stops at 0, so it never goes positive.
     */
    private int weekNumber = 0;
    private String date;
    /**
     * Day count sent with the current-week request, taken from dayForWeek of today; it stays 0 if
     * that call throws.
     */
    private int weekCount = 0;
    private DecimalFormat df;
    /**
     * Counted row by row in ProcessWeekSleepData, shown by showWeekSleepData and reset to 0 there.
     */
    private int target_count = 0;//达到目标的天数
    /**
     * Per-day values for the shown week, indexed 0 = Monday through 6 = Sunday. They are refilled
     * on each response and zeroed again at the end of showWeekSleepData or after a failed parse.
     */
    private float[] weekSleepTime = {0, 0, 0, 0, 0, 0, 0};
    private UserSetTools mUserSetTools;
    /**
     * A slot left at 0 means no heart data and is left out of the weekly average.
     */
    private int[] weekSleepAverayHeart = {0, 0, 0, 0, 0, 0, 0};//平均心跳
    private float[] weekSleepStayupTime = {0, 0, 0, 0, 0, 0, 0};//醒来时间
    /**
     * Running total used only to choose between chart and no-data view; it is reset to 0 at the
     * end of showWeekSleepData.
     */
    private float sumSleep = 0;
    private TextView view_sleep_text;

    @Override
    public View initView() {
        // view is the inherited field that BaseFragment works with, so this layout becomes the
        // fragment's content.
        view = View.inflate(context, R.layout.view_sleep_week, null);
        mUserSetTools = new UserSetTools(context);
        view_sleep_text = (TextView) view.findViewById(R.id.view_sleep_text);
        view_sleep_text.setText(getString(R.string.sleep_average_week));
        tv_sleep_week_date = (TextView) view.findViewById(R.id.tv_sleep_week_date);
        tv_week_sleep_time_hour = (TextView) view.findViewById(R.id.tv_week_sleep_time_hour);
        tv_week_sleep_time_min = (TextView) view.findViewById(R.id.tv_week_sleep_time_min);
        btn_sleep_week_left = (ImageButton) view.findViewById(R.id.btn_sleep_week_left);
        btn_sleep_week_right = (ImageButton) view.findViewById(R.id.btn_sleep_week_right);

        week_sleep_chart = (BarChart) view.findViewById(R.id.week_sleep_chart);
        tv_week_sleep_nodata = (TextView) view.findViewById(R.id.tv_week_sleep_nodata);
        lin_week_sleep_nodata = (LinearLayout) view.findViewById(R.id.lin_week_sleep_nodata);

        //醒来时间
        tv_week_sleep_stayup_hour = (TextView) view.findViewById(R.id.tv_week_sleep_stayup_hour);
        tv_week_sleep_stayup_min = (TextView) view.findViewById(R.id.tv_week_sleep_stayup_min);
        //平均心跳
        tv_week_sleep_average_heart = (TextView) view.findViewById(R.id.tv_week_sleep_average_heart);
        //达标天数
        tv_week_sleep_target_count = (TextView) view.findViewById(R.id.tv_week_sleep_target_count);

        // All six numeric displays use the same typeface from FontsUtils.
        tv_week_sleep_time_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_time_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_stayup_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_stayup_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_average_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_week_sleep_target_count.setTypeface(FontsUtils.modefyCHU(context));
        // Both arrows route to onClick, which tells them apart by view id.
        btn_sleep_week_left.setOnClickListener(this);
        btn_sleep_week_right.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getTime();
        df = new DecimalFormat("0.0");
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", "");
        // With no stored registration time a fixed fallback date is used; otherwise only the text
        // before the first space is kept, so a stored value with a time part becomes a plain date
        // for MyTime.compare_date.
        if (JavaUtil.isNull(registTime)) {
            registTime = "2016-05-01";
        } else {
            registTime = registTime.split(" ")[0];
        }
        weekSleep = new String[]{getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday)};
        waitDialog = new WaitDialog(context);
        // The dialog is closed in both the success and the error callback of getWeekSleepData.
        waitDialog.show(getString(R.string.loading0));
        tv_sleep_week_date.setText(R.string.this_week);
        // The current week is requested with today's date and this day count, while earlier weeks
        // in onClick always ask for 7 days.
        try {
            weekCount = MyTime.dayForWeek(MyTime.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("请求的天数为:", "" + weekCount);
        getWeekSleepData(uid, date, weekCount + "");
    }


    //请求一周的睡眠数据
    private void getWeekSleepData(String uid, String date, String weekCount) {
        // The body carries the controller and method names plus c_uid, c_date and days, with every
        // value sent as a quoted string.
        String sleepJson = "{" + "c" + ":\"" + "ctl000016" + "\"," + "m" + ":\"" + "getWeekSleepData" + "\"," + "data" + ":{" + "c_uid" + ":\"" + uid + "\"," + "c_date" + ":\"" + date + "\"," +  "days" + ":\"" + weekCount + "\"" + "}" + "}";
        try {
            sleepObject = new JSONObject(sleepJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The anonymous VolleyInterface receives the reply; both callbacks close the wait dialog
        // before they update the view.
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag, sleepObject, new VolleyInterface(context,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                waitDialog.close();
                String resultCode = result.optString("result");
                // Only a result of "1" is parsed; any other code, including a missing key
                // (optString then gives an empty string), shows the empty state.
                if ("1".equals(resultCode)) {
                    ProcessWeekSleepData(result);
                } else {
                    showEmptyData();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure shows a toast and then the same empty state as a rejected
                // reply.
                BengXinUtils.showToast(mContext,R.string.net_worse_try_again);
                waitDialog.close();
                showEmptyData();
            }
        });
    }

    /**
     * Each row lands in slot dayForWeek(c_date) - 1, so a day without a row stays 0, and a later
     * row for the same weekday overwrites an earlier one. A missing key, a non-numeric value or a
     * weekday outside 1..7 throws and ends in the catch below.
     */
    private void ProcessWeekSleepData(JSONObject result) {
        try {
            JSONObject jsonObject = result.getJSONObject("data");
            weekDataJsonArray = jsonObject.getJSONArray("week_data");
            if (weekDataJsonArray.length() == 0) {
                showEmptyData();
            } else {
                for (int i = 0; i < weekDataJsonArray.length(); i++) {
                    LogUtil.i("睡眠周的每条数据为----------------", weekDataJsonArray.getJSONObject(i).getString("c_date"));
                    LogUtil.i("睡眠周的每条数据所在的位置为----------------", "" + MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")));
                    String sleepTotalTime = weekDataJsonArray.getJSONObject(i).getString("c_sleep_total_time");
                    //默认选的目标
                    String sleep_target = weekDataJsonArray.getJSONObject(i).getString("c_sleep_target");
                    // A non-empty sleep target saved on the device replaces the target that came
                    // with each row.
                    if (!mUserSetTools.get_user_sleep_target().equals("")) {
                        sleep_target = mUserSetTools.get_user_sleep_target();
                    }
                    //判断达标的天数
                    if (!JavaUtil.isNone(sleepTotalTime) && Integer.parseInt(sleepTotalTime) >= Integer.parseInt(sleep_target)) {
                        target_count++;
                    }

                    // The total is parsed a second time from the row for the chart slot; a value
                    // JavaUtil.isNone rejects is stored as 0.
                    if (JavaUtil.isNone(sleepTotalTime)) {
                        weekSleepTime[MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")) - 1] = 0;
                    } else {
                        weekSleepTime[MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")) - 1] = Integer.parseInt(weekDataJsonArray.getJSONObject(i).getString("c_sleep_total_time"));//睡眠总的时间
                    }
                    //睡眠平均心跳
                    if (JavaUtil.isNone(weekDataJsonArray.getJSONObject(i).getString("c_reserved_field_1"))) {
                        weekSleepAverayHeart[MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")) - 1] = 0;
                    } else {
                        weekSleepAverayHeart[MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")) - 1] = Integer.parseInt(weekDataJsonArray.getJSONObject(i).getString("c_reserved_field_1"));//睡眠心跳值
                    }
                    //睡眠中醒来的时间
                    String stayup_time = weekDataJsonArray.getJSONObject(i).getString("c_stay_up_time");
                    // An empty value or "0" both mean no waking time for that day.
                    if (TextUtils.isEmpty(stayup_time) || "0".equals(stayup_time)) {
                        weekSleepStayupTime[MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")) - 1] = 0;
                    } else {
                        weekSleepStayupTime[MyTime.dayForWeek(weekDataJsonArray.getJSONObject(i).getString("c_date")) - 1] = Integer.parseInt(weekDataJsonArray.getJSONObject(i).getString("c_stay_up_time"));//醒来时间
                    }
                }

                LogUtil.i("柱状图的值为---------------", "" + weekSleepTime[0] + "," + weekSleepTime[1] + "," + weekSleepTime[2] + "," + weekSleepTime[3] + "," + weekSleepTime[4] + "," + weekSleepTime[5] + "," + weekSleepTime[6]);
                showWeekSleepData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            target_count = 0;
            for (int i = 0; i < weekSleepTime.length; i++) {
                weekSleepTime[i] = 0;
                weekSleepStayupTime[i] = 0;
                weekSleepAverayHeart[i] = 0;
            }
            showEmptyData();
        }
    }

    //画图表
    private void showWeekSleepData() {
        //判断是否有数据
        for (int i = 0; i < weekSleepTime.length; i++) {
            // Adds up all seven days; an all-zero week gives 0.0, whose text "0.0" is what
            // JavaUtil.isNone is asked about next.
            sumSleep += weekSleepTime[i];
        }
        LogUtil.i("睡眠的时间总和为:", "" + sumSleep);
        if (JavaUtil.isNone(sumSleep + "")) {
            System.out.println("睡眠数据 某一周 sumSleep11 = " + sumSleep);
            week_sleep_chart.setVisibility(View.GONE);
            tv_week_sleep_nodata.setVisibility(View.VISIBLE);
            lin_week_sleep_nodata.setVisibility(View.VISIBLE);
        } else {
            System.out.println("睡眠数据 某一周 sumSleep = " + sumSleep);
            week_sleep_chart.setVisibility(View.VISIBLE);
            tv_week_sleep_nodata.setVisibility(View.GONE);
            lin_week_sleep_nodata.setVisibility(View.GONE);
            BarData barChartData = getBarData(7);
            showBarChart(week_sleep_chart, barChartData);
        }

        //睡眠总时间
        float sumTime = 0;
        //有睡眠数据天数
        float unsleepTime = 0;
        System.out.println("睡眠数据 某一周 weekSleepTime.length = " + weekSleepTime.length);
        // The three comparisons together are true exactly when the value is nonzero, so only days
        // with sleep are counted and summed.
        for (int i = 0; i < weekSleepTime.length; i++) {
            System.out.println("睡眠数据 某一周 weekSleepTime = " + weekSleepTime[i]);
            if (weekSleepTime[i] != 0 || weekSleepTime[i] != 0.0 || weekSleepTime[i] != 0.0f) {
                unsleepTime++;
                sumTime += weekSleepTime[i];
            }
        }
        LogUtil.i("睡眠总时长为:", "" + sumTime);
        LogUtil.i("有睡眠的天数:", "" + unsleepTime);
        if (unsleepTime == 0) {
            System.out.println("睡眠数据 某一周11 sleepCount = " + unsleepTime);
            tv_week_sleep_time_hour.setText(R.string.sleep_gang);
            tv_week_sleep_time_min.setText(R.string.sleep_gang);
        } else {
            System.out.println("睡眠数据 某一周22 sleepCount = " + unsleepTime);
            // unsleepTime is at least 1 here. For example, days of 420 and 480 with the rest 0
            // give 900 / 2 = 450, which is cut to an int and split into hour and minute by MyTime.
            float average_sleep_min = sumTime / unsleepTime;
            System.out.println("睡眠数据 某一周33 averaySleepMin = " + average_sleep_min);
            tv_week_sleep_time_hour.setText(MyTime.getMyHour((int) average_sleep_min));
            tv_week_sleep_time_min.setText(MyTime.getMyMin((int) average_sleep_min));
        }

        //睡眠中醒来总时间
        float stayUpTime = 0;
        // Waking time is summed over the week, not averaged, before MyTime splits it into hours
        // and minutes.
        for (int i = 0; i < weekSleepStayupTime.length; i++) {
            stayUpTime += weekSleepStayupTime[i];
        }
        System.out.println("睡眠数据 某一周 stayupTotalTime = " + stayUpTime);
        if (stayUpTime == 0.0 || stayUpTime == 0.0f || stayUpTime == 0) {
            tv_week_sleep_stayup_hour.setText(R.string.sleep_gang);
            tv_week_sleep_stayup_min.setText(R.string.sleep_gang);
        } else {
            tv_week_sleep_stayup_hour.setText(MyTime.getHours("" + (int) stayUpTime));
            tv_week_sleep_stayup_min.setText(MyTime.getTotalMinOfMin("" + (int) stayUpTime));
        }
        //平均心跳
        int sleepAverageHeartTime = 0;//有心跳数据的天数
        int sumAverageSleepHeart = 0;//睡眠心跳总和
        for (int i = 0; i < weekSleepAverayHeart.length; i++) {
            if (weekSleepAverayHeart[i] != 0) {
                sleepAverageHeartTime++;
                sumAverageSleepHeart += weekSleepAverayHeart[i];
            }
        }
        // Days with no heart value are skipped, and integer division drops the fraction: 62 and 65
        // give 127 / 2 = 63.
        int sleepAverayHeart = sleepAverageHeartTime == 0 ? 0 : sumAverageSleepHeart / sleepAverageHeartTime;
        if (sleepAverayHeart == 0) {
            tv_week_sleep_average_heart.setText(R.string.sleep_gang);
        } else {
            tv_week_sleep_average_heart.setText(sleepAverayHeart + "");
        }
        //达标天数
        tv_week_sleep_target_count.setText(target_count + "");
        //恢复初始状态
        target_count = 0;
        //初始化数据
        for (int i = 0; i < weekSleepTime.length; i++) {
            // This reset is needed because ProcessWeekSleepData writes only the weekdays present
            // in a reply, so without it values from the previous week would stay in the other
            // slots.
            weekSleepTime[i] = 0;
            weekSleepStayupTime[i] = 0;
            weekSleepAverayHeart[i] = 0;//平均心跳
        }
        sumSleep = 0;

    }

    /**
     * Builds one bar per day for count days (always 7 here), using the weekSleep labels on the x
     * axis. Each height is weekSleepTime divided by 60, so 450 becomes a bar of 7.5.
     */
    private BarData getBarData(int count) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xValues.add(weekSleep[i]);
        }

        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

        for (int i = 0; i < count; i++) {
            float value = (weekSleepTime[i] / 60);
            yValues.add(new BarEntry(value, i));
        }

        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setColor(getResources().getColor(R.color.my_sleep_line_chart_color));
        // Half of each bar's slot is left empty between bars.
        barDataSet.setBarSpacePercent(50f);
        // Bar values are not printed and touching a bar does not highlight it.
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet);

        // The BarData constructor here takes the x labels plus a list of data sets; this chart has
        // a single set.
        BarData barData = new BarData(xValues, barDataSets);
        return barData;
    }

    /**
     * Sets how the chart looks and reacts: it can be dragged but not zoomed, it has no grid, y
     * axes or legend, and it uses a SleepMarkerView marker. It attaches barData and animates the
     * bars rising.
     */
    private void showBarChart(BarChart barChart, BarData barData) {

        barChart.setDrawBorders(false);  //是否在图表上添加边框
        barChart.setDescription("");// 数据描述
        barChart.setNoDataTextDescription("");
        // 如果没有数据的时候，会显示这个，类似listview的emtpyview
        barChart.setDrawGridBackground(true);  // 是否显示表格颜色
        barChart.setGridBackgroundColor(Color.TRANSPARENT); // 表格的的颜色，在这里是透明
        barChart.setTouchEnabled(true); // 设置是否可以触摸
        barChart.setDragEnabled(true);// 是否可以拖拽

        barChart.setScaleEnabled(false);// 是否可以缩放  x和y轴, 默认是true
        barChart.setScaleYEnabled(false); //y轴缩放
        barChart.setDoubleTapToZoomEnabled(false); //是否开启双击缩放功能  默认为true
        barChart.setPinchZoom(false);
        //如果禁用，扩展可以在x轴和y轴分别完成
        barChart.setBackgroundColor(Color.parseColor("#ffffff"));  // 设置chart 的背景色
        barChart.setDrawBarShadow(false); //是否显示柱状图的背景
        barChart.zoom(1, 1, 1, 1); //默认的缩放
        barChart.setData(barData); //设置数据

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //x轴的单位显示在底部
        xAxis.setDrawLabels(true);// 设置x轴上的数据标本
        xAxis.setAxisLineColor(Color.parseColor("#ffffff"));// 设置x轴的颜色
        xAxis.setAxisLineWidth(1f);// 设置x轴的宽度

        //显示底部文字说明，支持多组数据
        Legend mLegend = barChart.getLegend();
        mLegend.setForm(Legend.LegendForm.SQUARE);// 设置标注的矩形的形状
        mLegend.setFormSize(6f);//设置文字的&图形的大小
        mLegend.setTextColor(Color.GRAY);
        mLegend.setEnabled(false);//是否显示文字说明

        //设置图的标记
        SleepMarkerView baroomview = new SleepMarkerView(context, R.layout.heart_markview_pop);
        barChart.setMarkerView(baroomview);
        barChart.getAxisLeft().setDrawGridLines(false);//不显示水平的网格
        barChart.getAxisRight().setDrawGridLines(false); //不显示网格
        barChart.getXAxis().setDrawGridLines(false); // 设置不显示网格
        barChart.getAxisLeft().setEnabled(false);//是否显示左边纵坐标值范围数据
        barChart.getAxisRight().setEnabled(false);//是否显示右边纵坐标值范围数据
        // The bars grow along the y axis over 2500 ms.
        barChart.animateY(2500);   //设置y轴的动图
    }


    @Override
    public void onClick(View v) {
        // weekNumber changes before the label and request are built, and each date is computed as
        // dayForWeek(today) + (-weekNumber - 1) * 7 days back. For example, -1 gives an offset of
        // just today's weekday number, and -2 adds 7 more.
        switch (v.getId()) {
            case R.id.btn_sleep_week_left:   // 前一周
                weekNumber--;
                try {
                    // lastDateSunday keeps its previous value if this call throws.
                    lastDateSunday = MyTime.getBeforeWeekCompare(MyTime.dayForWeek(MyTime.getTime()) + ((-weekNumber - 1) * 7));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the check fails, the decrement is undone in the else branch and a toast is
                // shown, so weekNumber never moves to a week before the registration week.
                if (MyTime.compare_date(registTime, lastDateSunday)) {//如果星期天的日期早于了该用户的注册时间就不再请求数据
                    weekNumber = weekNumber + 1 - 1;
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));
                    // Last week gets a fixed label. Older weeks show a date from getBeforeWeek,
                    // with the notice text after it in Chinese and before it in other languages.
                    if (weekNumber == -1) {
                        tv_sleep_week_date.setText(R.string.last_week);
                    } else {
                        try {
                            if (BengXinUtils.isZh(context)) {
                                tv_sleep_week_date.setText(MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime()) + ((-weekNumber - 1) * 7)) + getString(R.string.day_week_notice));
                            } else {
                                tv_sleep_week_date.setText(getString(R.string.day_week_notice) + MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime()) + ((-weekNumber - 1) * 7)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String lastDate = "";
                    try {
                        // Earlier weeks are always requested as 7 days, from the date that
                        // getBeforeWeekTwo gives for the same offset.
                        lastDate = MyTime.getBeforeWeekTwo(MyTime.dayForWeek(MyTime.getTime()) + ((-weekNumber - 1) * 7));
                        getWeekSleepData(uid, lastDate, 7 + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    weekNumber = weekNumber + 1;
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_sleep_week_right:   // 后一周
                // At the current week there is nothing newer, so no request is sent and weekNumber
                // is left unchanged.
                if(weekNumber == 0){
                    Toast.makeText(context,R.string.next_week_is_coming,Toast.LENGTH_SHORT).show();
                    return;
                }
                // -(weekNumber + 1) * 7 below equals (-weekNumber - 1) * 7 in the left branch, so
                // both directions give the same date for the same weekNumber.
                weekNumber = weekNumber + 1;
                waitDialog = new WaitDialog(context);
                waitDialog.show(getString(R.string.loading0));
                if (weekNumber == 0) {
                    tv_sleep_week_date.setText(R.string.this_week);
                } else if (weekNumber == -1) {
                    tv_sleep_week_date.setText(R.string.last_week);
                } else {
                    try {
                        if (BengXinUtils.isZh(context)) {
                            tv_sleep_week_date.setText(MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime()) + -(weekNumber + 1) * 7) + getString(R.string.day_week_notice));
                        } else {
                            tv_sleep_week_date.setText(getString(R.string.day_week_notice) + MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime()) + -(weekNumber + 1) * 7));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String lastDate = "";
                try {
                    // Coming back to week 0 still requests 7 days from getBeforeWeekTwo, not the
                    // weekCount request made by initData.
                    lastDate = MyTime.getBeforeWeekTwo(MyTime.dayForWeek(MyTime.getTime()) + -(weekNumber + 1) * 7);
                    getWeekSleepData(uid, lastDate, 7 + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Dashes every figure and swaps the chart for the no-data view; it does not touch the value
     * arrays or target_count.
     */
    private void showEmptyData() {
        tv_week_sleep_time_hour.setText(R.string.sleep_gang);
        tv_week_sleep_time_min.setText(R.string.sleep_gang);
        week_sleep_chart.setVisibility(View.GONE);
        tv_week_sleep_nodata.setVisibility(View.VISIBLE);
        lin_week_sleep_nodata.setVisibility(View.VISIBLE);
        tv_week_sleep_stayup_hour.setText(R.string.sleep_gang);
        tv_week_sleep_stayup_min.setText(R.string.sleep_gang);
        tv_week_sleep_average_heart.setText(R.string.sleep_gang);
        tv_week_sleep_target_count.setText(R.string.sleep_gang);
    }

}
