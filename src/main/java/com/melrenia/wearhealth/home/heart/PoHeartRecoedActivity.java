/*
 * Shows one day's heart-rate record: figures for the day, a state label for the latest reading,
 * and a line chart of the day's readings, with day-by-day and calendar navigation. Every change of
 * day goes through requestHeartData. Its callback sends a reply whose result is "1" to processData
 * and any other reply to showEmptyData. processData parses the comma-separated readings, fills the
 * figure views of both the today and the past layout, then builds the chart through getLineData
 * and showBarChart. countNumber holds the shown day as an offset from today and date holds its
 * string, and each navigation path sets both before it requests.
 */
package com.melrenia.wearhealth.home.heart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.ui.heartlinechart.HeartLineChartView;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.PoHeartMarkerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, date-selection and month-change listener, so the header back button, the
 * three navigation buttons, the calendar dialog's backdrop and the calendar itself all call back
 * into this one instance.
 */
public class PoHeartRecoedActivity extends Activity implements View.OnClickListener,OnDateSelectedListener,
        OnMonthChangedListener {
    /**
     * Used as the log tag for replies, and also handed to VolleyRequest.RequestPost as the tag of
     * every request.
     */
    protected static final String tag = "OldHeartRecoedActivity";


    private Intent intent;
    private Context context;
    private LinearLayout lin_heart_record_nodata;
    private RelativeLayout rl_heart_chart_icon;
    // 如果是今天这些按钮要改变
    // 今天
    private LinearLayout ll_heart_recoed_today;
    private RelativeLayout rl_heart_record_day_recent_heart;
    private View view_heart_record_two;
    private View view_heart_record_three;
    // 之前的
    private LinearLayout ll_heart_recoed_last_top;
    private LinearLayout ll_heart_recoed_last_bottom;

    // 时间轴
    private ImageButton btn_heart_day_left;
    private ImageButton btn_heart_day_right;
    private ImageButton btn_heart_day_calender;

    private TextView tv_heart_record_day_recent_heart;
    private TextView tv_day_heart_record_ave_heart;
    private TextView tv_day_heart_record_top_heart;
    private TextView tv_day_heart_record_low_heart;
    private TextView tv_day_heart_record_stayup_ave_heart;
    private TextView tv_day_heart_record_ave_heart_last;
    private TextView tv_day_heart_record_stayup_ave_heart_last;
    private TextView tv_day_heart_record_top_heart_last;
    private TextView tv_day_heart_record_low_heart_last;
    private TextView tv_heart_record_day_recent_heart_info;
    private LineChart heart_record_barchart;
    private HeartLineChartView heart_record_line_chart;

    /**
     * Day offset of the shown day from today, where 0 is today. The left button lowers it by one
     * and the right button raises it by one, and the right button refuses to go past 0.
     */
    private int countNumber = 0;
    private TextView tv_heart_day_date;

    private String uid;
    /**
     * String of the shown day. The calendar dialog parses it with format, so it must stay in the
     * yyyy-MM-dd pattern.
     */
    private String date;

    private String sleepAveHeart;
    /**
     * Raw comma-separated readings of the last day that had data. getLineData splits it again, so
     * it must be set before the chart is built.
     */
    private String alldayHeart = "";

    private JSONObject requestObject;

    /**
     * Earliest day the user may browse. It bounds the left button by string equality and sets the
     * calendar's minimum date.
     */
    private String registTime;

    private String havedata;

    private MaterialCalendarView materialCalendarView;
    private RelativeLayout rl_calendarview;
    Calendar minCalendar, maxCalendar;
    private Dialog dialog;

    private MyActivityManager myActivityManager;

    private WaitDialog waitDialog;

    private TextView public_head_title;

    /**
     * Nonzero readings of the day being processed. Because it is a field, processData clears it
     * after each pass; otherwise a second day's readings would pile onto the first.
     */
    private List<String> fullHeartList = new ArrayList<>();

    /**
     * Running sums and counts inside processData, which are then overwritten with the truncated
     * averages. All four are reset at the start of each pass.
     */
    int totalHeart = 0;
    int sleepHeart = 0;
    int totalHeartCount = 0;
    int sleepHeartCount = 0;
    /**
     * Shared by the calendar dialog, which uses it to parse date, registTime and today and to
     * format the picked day.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_recoed2);

        // Registers on the shared activity stack, so the header back button can leave through
        // popOneActivity.
        myActivityManager = MyActivityManager.getInstance();
        myActivityManager.pushOneActivity(this);

        context=this;

        intent=new Intent();

        // initView must run first, because initData starts a request whose callback writes into
        // the views it binds.
        initView();
        initData();
    }

    private void initView() {
        public_head_title= (TextView)findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.heart));

        findViewById(R.id.public_head_back).setOnClickListener(this);

        tv_heart_day_date=(TextView)findViewById(R.id.tv_heart_day_date);

        btn_heart_day_left = (ImageButton)findViewById(R.id.btn_heart_day_left);
        btn_heart_day_right = (ImageButton)findViewById(R.id.btn_heart_day_right);
        btn_heart_day_calender=(ImageButton)findViewById(R.id.btn_heart_day_calender);

        tv_heart_record_day_recent_heart = (TextView)findViewById(R.id.tv_heart_record_day_recent_heart);// 最近一条心率
        tv_day_heart_record_ave_heart = (TextView)findViewById(R.id.tv_day_heart_record_ave_heart);// 平均
        tv_day_heart_record_top_heart = (TextView)findViewById(R.id.tv_day_heart_record_top_heart);// 最高
        tv_day_heart_record_low_heart = (TextView)findViewById(R.id.tv_day_heart_record_low_heart);// 最低
        tv_day_heart_record_stayup_ave_heart = (TextView)findViewById(R.id.tv_day_heart_record_stayup_ave_heart);

        tv_day_heart_record_ave_heart_last = (TextView)findViewById(R.id.tv_day_heart_record_ave_heart_last);// 平均
        tv_day_heart_record_stayup_ave_heart_last = (TextView)findViewById(R.id.tv_day_heart_record_stayup_ave_heart_last);
        tv_day_heart_record_top_heart_last = (TextView)findViewById(R.id.tv_day_heart_record_top_heart_last);// 最高
        tv_day_heart_record_low_heart_last = (TextView)findViewById(R.id.tv_day_heart_record_low_heart_last);// 最低

        // 心率状态说明
        tv_heart_record_day_recent_heart_info = (TextView)findViewById(R.id.tv_heart_record_day_recent_heart_info);

        // 显示一天的心率数据
        heart_record_barchart = (LineChart)findViewById(R.id.heart_record_barchart);
        heart_record_line_chart = (HeartLineChartView)findViewById(R.id.heart_record_line_chart);

        lin_heart_record_nodata = (LinearLayout)findViewById(R.id.lin_heart_record_nodata);

        // 设置字体
        tv_heart_record_day_recent_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_ave_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_top_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_low_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_stayup_ave_heart.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_ave_heart_last.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_stayup_ave_heart_last.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_top_heart_last.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_heart_record_low_heart_last.setTypeface(FontsUtils.modefyCHU(context));

        rl_heart_record_day_recent_heart=(RelativeLayout)findViewById(R.id.rl_heart_record_day_recent_heart);
        rl_heart_chart_icon = (RelativeLayout)findViewById(R.id.rl_heart_chart_icon);

        view_heart_record_two = (View)findViewById(R.id.view_heart_record_two);
        view_heart_record_three = (View)findViewById(R.id.view_heart_record_three);
        // 如果是今天这些按钮要改变
        ll_heart_recoed_today = (LinearLayout)findViewById(R.id.ll_heart_recoed_today);
        // 之前的
        ll_heart_recoed_last_top = (LinearLayout)findViewById(R.id.ll_heart_recoed_last_top);
        ll_heart_recoed_last_bottom = (LinearLayout)findViewById(R.id.ll_heart_recoed_last_bottom);

        btn_heart_day_left.setOnClickListener(this);
        btn_heart_day_right.setOnClickListener(this);
        btn_heart_day_calender.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.public_head_back:
                myActivityManager.popOneActivity(this);
                break;
            case R.id.btn_heart_day_left:
                // The step back is refused when the shown day's string equals registTime, so
                // browsing stops at the registration day. The check is plain string equality, so
                // both sides must share one date pattern.
                if (MyTime.getBeforeDay(countNumber).equals(registTime))
                {
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A new wait dialog is made for each step, and the request callback closes
                    // whichever dialog the field holds at that moment.
                    waitDialog = new WaitDialog(PoHeartRecoedActivity.this);
                    waitDialog.show(getString(R.string.loading0));

                    // The offset changes first, so the label, the date field and the request all
                    // take the new day.
                    countNumber--;
                    date = MyTime.getBeforeDay(countNumber);
                    tv_heart_day_date.setText(MyTime.getBeforeDay(countNumber));
                    requestHeartData(uid, MyTime.getBeforeDay(countNumber));
                    // Applied only when the step is taken, so a refused step keeps the current
                    // layout.
                    changeViewLast();
                }
                break;
            case R.id.btn_heart_day_calender:
                showCalendarViewDialog();
                break;
            case R.id.btn_heart_day_right:
                // An offset of 0 means today is shown, so there is no later day to move to.
                if (countNumber == 0)
                {
                    Toast.makeText(context, R.string.next_day_is_coming, Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (countNumber == -1)
                {
                    changeViewToday();
                }
                countNumber++;

                waitDialog = new WaitDialog(PoHeartRecoedActivity.this);
                waitDialog.show(getString(R.string.loading0));

                date = MyTime.getBeforeDay(countNumber);
                tv_heart_day_date.setText(MyTime.getBeforeDay(countNumber));
                requestHeartData(uid, MyTime.getBeforeDay(countNumber));
                break;
            // Tapping the calendar dialog's backdrop closes it without picking a day.
            case R.id.rl_calendarview:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    private void initData() {

        tv_heart_day_date.setText(MyTime.getTime());

        // The uid goes with every request, and an absent value is read as an empty string.
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getTime();
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", "");
        // Without a stored value a fixed default day is used. A stored value keeps only the text
        // before its first space, which drops a time of day and leaves a bare date that format can
        // parse.
        if (JavaUtil.isNull(registTime)) {
            registTime = "2016-05-01";
        } else {
            registTime = registTime.split(" ")[0];
        }

        // The first load of today runs behind a wait dialog, which the request callback closes.
        waitDialog = new WaitDialog(PoHeartRecoedActivity.this);
        waitDialog.show(getString(R.string.loading0));

        requestHeartData(uid, date);

    }

    private void requestHeartData(String uid, String date) {
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", uid);
            data.put("c_date", date);
            // requestObject is rebuilt on each call with the controller name, the method name, and
            // a data object holding uid and date. It is then posted, and the reply arrives on the
            // callback below.
            requestObject = new JSONObject();
            requestObject.put("c", "ctl000016");
            requestObject.put("m", "getDayHeartData");
            requestObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag, requestObject,
                new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // Both success and failure close the wait dialog first. Only a result of
                        // "1" reaches processData; any other result, or a network error, leads to
                        // the dashes and no-data panel of showEmptyData.
                        waitDialog.close();
                        LogUtil.i(tag, result.toString());
                        if ("1".equals(result.optString("result"))) {
                            processData(result);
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

    private void processData(JSONObject result) {
        System.out.println("后台下载下来的心率是完整 = " + result.toString());
        try {

            // havedata "no" means the server has no record for the day. A missing key throws
            // JSONException and shows the empty state.
            havedata = result.getJSONObject("data").getJSONObject("day_data").getString("havedata");
            if ("no".equals(havedata)) {
                showEmptyData();
            } else {

                // c_totalscore holds the day's slots as one comma-separated string. Zero slots are
                // left out of every figure below but are still plotted by the chart.
                alldayHeart = result.getJSONObject("data").getJSONObject("day_data").getString("c_totalscore");// 心率值
                sleepAveHeart = result.getJSONObject("data").getJSONObject("day_data").getString("c_sleep_avg_heart");// 睡眠平均心率

                LogUtil.i("心率数组为：", alldayHeart + "");
                System.out.println("后台下载下来的心率是 = " + alldayHeart + "");
                if (JavaUtil.isNone(alldayHeart)) {
                    showEmptyData();
                } else {
                    // For example, "0,60,0,70,80,0,0,0,0,90" splits into ten slots, and the loop
                    // keeps 60, 70, 80 and 90 in fullHeartList.
                    String allDayArr[] = alldayHeart.split(",");
                    for (int i = 0; i < allDayArr.length; i++) {
                        if (!("0".equals(allDayArr[i]))) {
                            fullHeartList.add(allDayArr[i]);
                        }
                    }

                    // When every slot is zero the day counts as empty. Returning here skips the
                    // clear below, which does no harm because the list is still empty.
                    if (fullHeartList.size() == 0) {
                        showEmptyData();
                        return;
                    }
                    // Max and min start from the first nonzero reading, and lastHeart is the
                    // latest nonzero one. For the example this gives max 90, min 60 and last 90.
                    int maxHeart = Integer.parseInt(fullHeartList.get(0));
                    int minHeart = Integer.parseInt(fullHeartList.get(0));
                    String lastHeart = fullHeartList.get(fullHeartList.size() - 1);

                    // Reset because these fields carry over from the previous day.
                    totalHeartCount = 0;
                    sleepHeartCount = 0;
                    totalHeart = 0;
                    sleepHeart = 0;

                    // Sums every nonzero reading; the example gives 60+70+80+90 = 300 over a count
                    // of 4.
                    for (int i = 0; i < fullHeartList.size(); i++) {
                        if (maxHeart < Integer.parseInt(fullHeartList.get(i))) {
                            maxHeart = Integer.parseInt(fullHeartList.get(i));
                        }
                        if (minHeart > Integer.parseInt(fullHeartList.get(i))) {
                            minHeart = Integer.parseInt(fullHeartList.get(i));
                        }
                        totalHeartCount++;
                        totalHeart += Integer.parseInt(fullHeartList.get(i));
                    }

                    // 前8个非零值按睡眠心率统计
                    for (int i = 0; i < allDayArr.length; i++) {
                        if (!("0".equals(allDayArr[i]))) {
                            // i indexes the raw array, so this takes the nonzero readings among
                            // the first eight slots, not the first eight nonzero readings. The
                            // example gives 60, 70 and 80, a sum of 210 over 3.
                            if (i < 8) {
                                sleepHeartCount++;
                                sleepHeart += Integer.parseInt(allDayArr[i]);
                            }
                        }
                    }
                    System.out.println("全天平均心率 个数 = " + totalHeart);
                    System.out.println("全天平均心率 个数 = " + totalHeartCount);
                    // Integer division truncates, so 300/4 = 75 and 210/3 = 70, and a sum of 303
                    // over 4 would still give 75. The count guards stop a division by zero.
                    if (totalHeartCount != 0) {
                        totalHeart = totalHeart / totalHeartCount;
                    }
                    System.out.println("睡眠平均心率 个数 = " + sleepHeart);
                    System.out.println("睡眠平均心率 个数 = " + sleepHeartCount);
                    if (sleepHeartCount != 0)
                        sleepHeart = sleepHeart / sleepHeartCount;
                    System.out.println("全天平均心率 = " + totalHeart);
                    System.out.println("睡眠平均心率 = " + sleepHeart);

                    LogUtil.i("心率数组的最大值和最小值和最后一条不为0的值为:", maxHeart + ":" + minHeart + ":" + lastHeart);

                    if (JavaUtil.isNone(maxHeart + "")) {
                        tv_day_heart_record_top_heart.setText(R.string.sleep_gang);
                        tv_day_heart_record_top_heart_last.setText(R.string.sleep_gang);
                    } else {
                        tv_day_heart_record_top_heart.setText(maxHeart + "");
                        tv_day_heart_record_top_heart_last.setText(maxHeart + "");
                    }

                    if (JavaUtil.isNone(minHeart + "")) {
                        tv_day_heart_record_low_heart.setText(R.string.sleep_gang);
                        tv_day_heart_record_low_heart_last.setText(R.string.sleep_gang);
                    } else {
                        tv_day_heart_record_low_heart.setText(minHeart + "");
                        tv_day_heart_record_low_heart_last.setText(minHeart + "");
                    }

                    if (JavaUtil.isNone(lastHeart + "")) {
                        tv_heart_record_day_recent_heart.setText(R.string.sleep_gang);
                    } else {
                        tv_heart_record_day_recent_heart.setText(lastHeart + "");
                    }

                    // The state label follows the latest nonzero reading. Below 30 is far too low,
                    // 30–40 very low, 41–49 low, 50–85 normal, 86–99 slightly high, 100–119 high,
                    // and 120 and up very high. The example's 90 reads slightly high.
                    if (Integer.parseInt(lastHeart) < 30) {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_far_too_low);
                    } else if (Integer.parseInt(lastHeart) <= 40) {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_very_low);
                    } else if (Integer.parseInt(lastHeart) <= 49) {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_low);
                    } else if (Integer.parseInt(lastHeart) <= 85) {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_normal);
                    } else if (Integer.parseInt(lastHeart) <= 99) {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_slightly_high);
                    } else if (Integer.parseInt(lastHeart) <= 119) {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_high);
                    } else {
                        tv_heart_record_day_recent_heart_info.setText(R.string.heart_state_very_high);
                    }

                    // The sleep average goes to the ave_heart views and the whole-day average to
                    // the stayup views. A zero sleep average, for example when the first eight
                    // slots are all zero, shows the dash string instead.
                    if (sleepHeart != 0) {
                        tv_day_heart_record_ave_heart.setText(String.valueOf(sleepHeart));// 睡眠平均心率
                        tv_day_heart_record_ave_heart_last.setText(String.valueOf(sleepHeart));// 睡眠平均心率
                    } else {
                        tv_day_heart_record_ave_heart.setText(R.string.sleep_gang);// 睡眠平均心率
                        tv_day_heart_record_ave_heart_last.setText(R.string.sleep_gang);// 睡眠平均心率
                    }

                    if (totalHeart != 0) {
                        tv_day_heart_record_stayup_ave_heart.setText(String.valueOf(totalHeart));// 清醒平均心率
                        tv_day_heart_record_stayup_ave_heart_last.setText(String.valueOf(totalHeart));// 清醒平均心率
                    } else {
                        tv_day_heart_record_ave_heart.setText(R.string.sleep_gang);// 睡眠平均心率
                        tv_day_heart_record_stayup_ave_heart_last.setText(R.string.sleep_gang);// 清醒平均心率
                    }

                    // The chart and its icon are shown again here, because an earlier empty day
                    // may have hidden them.
                    heart_record_barchart.setVisibility(View.VISIBLE);
                    rl_heart_chart_icon.setVisibility(View.VISIBLE);

                    lin_heart_record_nodata.setVisibility(View.GONE);
                    // The chart gets the raw slot count, zeros included, so each slot keeps its
                    // own x position.
                    LineData lineData = getLineData(allDayArr.length);
                    showBarChart(heart_record_barchart, lineData);
                }
                // The list is cleared both after a plotted day and after an empty readings string.
                fullHeartList.clear();
            }
        } catch (JSONException e) {
            // A missing c_totalscore or c_sleep_avg_heart key also lands here and shows the empty
            // state.
            e.printStackTrace();
            showEmptyData();
        }
    }


    private void showBarChart(LineChart lineChart, LineData lineData) {
        // Touch and drag stay on while every zoom path is off, so a touched point shows the
        // PoHeartMarkerView popup and the chart is never rescaled.
        lineChart.setDrawBorders(false);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("");
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(0x00000000);

        lineChart.setTouchEnabled(true); // 设置是否可以触摸
        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放
        lineChart.setScaleYEnabled(false);//y轴是否可以放大
        lineChart.setDoubleTapToZoomEnabled(false);//是否双击缩放
        lineChart.setPinchZoom(false);// 关闭双指同时缩放
        lineChart.setBackgroundColor(0x00000000);
        // A scale factor of 1 on both axes keeps the whole day in view.
        lineChart.zoom(1,1,1,1);
        lineChart.setData(lineData);

        // 关于x轴的数据
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setAxisLineColor(XzhouColor);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setDrawGridLines(false);
        // Draws one x label and then skips eleven, so every twelfth slot is labelled. The labels
        // are empty strings from getLineData.
        xAxis.setLabelsToSkip(11);


        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);// 样式
        legend.setFormSize(10f);// 图例大小
        legend.setTextColor(Color.parseColor("#ff0000"));// 颜色
        legend.setMaxSizePercent(0.95f);
        legend.setEnabled(false);

        PoHeartMarkerView mv = new PoHeartMarkerView(context, R.layout.po_heart_markview_pop);

        // 设置标记
        lineChart.setMarkerView(mv);

        // 左侧Y轴数据
        lineChart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);// 隐藏Y轴线
        lineChart.getAxisLeft().setTextColor(Color.TRANSPARENT);// 清空Y轴数据字体颜色
        lineChart.getAxisLeft().setGridColor(YGridColor);// 横着的颜色深色
        lineChart.getAxisLeft().setAxisLineWidth(1.5f);
        lineChart.getAxisLeft().setDrawAxisLine(true);
        lineChart.getAxisLeft().setDrawGridLines(false);// 不画横向网格线
        lineChart.getAxisLeft().setEnabled(true);// 设置y轴可用
        lineChart.getAxisLeft().setSpaceTop(35f);// 顶部留白百分比

        // The left axis text is transparent, so readings are seen only through the marker view.
        // The axis starts at zero with 35% space above the highest reading.
        lineChart.getAxisLeft().setStartAtZero(true);// 设置最小值为零
        lineChart.getAxisLeft().setLabelCount(5,false);// Y轴标签个数

        // 右侧Y轴数据

        lineChart.getAxisRight().setDrawGridLines(false);
        // The right axis stays on but is drawn fully transparent, with no line, text or grid.
        lineChart.getAxisRight().setEnabled(true);// 右侧线条
        lineChart.getAxisRight().setAxisLineColor(Color.TRANSPARENT);// 隐藏右侧Y轴线
        lineChart.getAxisRight().setTextColor(Color.TRANSPARENT);// 清空Y轴数据字体颜色


        // The line rises from the baseline over 1500 ms each time a day is shown.
        lineChart.animateY(1500);// 设置动画效果
    }


    /**
     * 获得Line的数据
     */
    private LineData getLineData(int toAdd) {
        // One empty label per slot; the x-value list gives each entry index a place on the axis
        // even though nothing is shown.
        ArrayList<String> xvalues = new ArrayList<String>();
        for (int i = 0; i < toAdd; i++) {
            if (i == 0) {
                xvalues.add("");
            } else {
                xvalues.add("");
            }
        }

        // y轴的数据
        String valuse[] = alldayHeart.split(",");
        ArrayList<Entry> yvalues = new ArrayList<Entry>();
        MyColor = new int[toAdd];
        // Called from processData, toAdd comes from splitting the same alldayHeart string, so
        // valuse[i] stays in range. Zero slots are plotted at 0, so the example gives ten points,
        // six of them at 0.
        for (int i = 0; i < toAdd; i++) {
            float value = Float.parseFloat(valuse[i]);
            // BarEntry is a subclass of Entry, so it can sit in a LineDataSet. Its x index is the
            // slot number i.
            BarEntry barEntry = new BarEntry(value, i);
            yvalues.add(barEntry);
        }

        // y轴的数据集合
        LineDataSet lineDataSet = new LineDataSet(yvalues,"");

        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleSize(3.0f);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleColor(YzhouColor);
        lineDataSet.setDrawValues(false);// 是否画YVals

        // A transparent highlight colour hides the highlight lines on touch, leaving only the
        // marker view.
        lineDataSet.setHighLightColor(Color.parseColor("#00000000"));

        // Cubic smoothing at the low intensity of 0.05 only slightly rounds the joins. The fill
        // alpha of 76 out of 255 shades the area under the line at about 30% opacity.
        lineDataSet.setDrawCubic(true);
        lineDataSet.setCubicIntensity(0.05f);

        lineDataSet.setFillColor(YzhouColor);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillAlpha(76);

        lineDataSet.setColor(YzhouColor);



        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(xvalues, dataSets);
        return lineData;
    }

    public static final int ColorNull = 0x00000000; // 透明
    public static final int Color0 = Color.parseColor("#3e99ff");
    public static final int Color1 = Color.parseColor("#ff0000");
    public static final int Color2 = Color.parseColor("#ff00ff");
    public static final int Color3 = Color.parseColor("#0000ff");
    public static int[] MyColor = new int[]
            { Color1, Color2, Color3, Color3, Color3, Color3 };
    /**
     * Colour of the x axis line. The line, its circles and its fill use YzhouColor, which holds
     * the same colour value.
     */
    public static final int XzhouColor = Color.parseColor("#3e99ff");// X轴线的颜色
    public static final int YzhouColor = Color.parseColor("#3e99ff");// 折线和填充的颜色

    public static final int YGridColor = Color.parseColor("#5a5a5b");// 横着的颜色

    private void showEmptyData() {
        // Puts the dash string on the figure views of both layouts, so whichever layout is visible
        // reads as empty. processData later reverses the visibility changes below when a day has
        // readings.
        tv_heart_record_day_recent_heart.setText(R.string.sleep_gang);
        tv_day_heart_record_ave_heart.setText(R.string.sleep_gang);// 睡眠平均心率
        tv_day_heart_record_top_heart.setText(R.string.sleep_gang);// 日最高心率
        tv_day_heart_record_low_heart.setText(R.string.sleep_gang);// 日最低心率
        tv_day_heart_record_stayup_ave_heart.setText(R.string.sleep_gang);// 清醒平均心率

        tv_day_heart_record_ave_heart_last.setText(R.string.sleep_gang);// 睡眠平均心率
        tv_day_heart_record_stayup_ave_heart_last.setText(R.string.sleep_gang);// 清醒平均心率
        tv_day_heart_record_top_heart_last.setText(R.string.sleep_gang);// 日最高心率
        tv_day_heart_record_low_heart_last.setText(R.string.sleep_gang);// 日最低心率

        // Both charts and the chart icon give way to the no-data panel.
        heart_record_barchart.setVisibility(View.GONE);
        heart_record_line_chart.setVisibility(View.GONE);

        rl_heart_chart_icon.setVisibility(View.GONE);

        lin_heart_record_nodata.setVisibility(View.VISIBLE);
    }

    private void changeViewLast() {
        // Layout for a past day: the latest-reading row and the today block hide, and the two past
        // blocks show. Figure values are untouched, since processData fills both sets.
        rl_heart_record_day_recent_heart.setVisibility(View.GONE);
        view_heart_record_three.setVisibility(View.VISIBLE);
        ll_heart_recoed_today.setVisibility(View.GONE);
        ll_heart_recoed_last_top.setVisibility(View.VISIBLE);
        ll_heart_recoed_last_bottom.setVisibility(View.VISIBLE);

    }

    private void changeViewToday() {
        // The exact inverse of changeViewLast, for today.
        rl_heart_record_day_recent_heart.setVisibility(View.VISIBLE);
        view_heart_record_three.setVisibility(View.GONE);
        ll_heart_recoed_today.setVisibility(View.VISIBLE);
        ll_heart_recoed_last_top.setVisibility(View.GONE);
        ll_heart_recoed_last_bottom.setVisibility(View.GONE);
    }

    /**
     * 弹出时间选择
     */
    private void showCalendarViewDialog() {
        // A new dialog is built on each opening. Its translucent, title-free theme lets the
        // rl_calendarview backdrop fill the screen and close the dialog when tapped.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.calendar_view);
        materialCalendarView = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
        rl_calendarview = (RelativeLayout) dialog.findViewById(R.id.rl_calendarview);
        rl_calendarview.setOnClickListener(this);
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        // The calendar opens on the shown day and allows only dates from registTime to today. A
        // parse failure skips the parses after it, leaving those bounds at the current time.
        try {
            materialCalendarView.setSelectedDate(format.parse(date));
            minCalendar.setTime(format.parse(registTime));
            maxCalendar.setTime(format.parse(MyTime.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        materialCalendarView.state().edit().setMinimumDate(minCalendar.getTime()).commit();
        materialCalendarView.state().edit().setMaximumDate(maxCalendar.getTime()).commit();

        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only a selection, not a deselection, loads a day.
        if (selected) {
            dialog.dismiss();
            // date is stored first, so a reopened calendar preselects this day.
            this.date = getSelectedDatesString();
            requestHeartData(uid, getSelectedDatesString());
            tv_heart_day_date.setText(getSelectedDatesString());
            // countNumber is rebuilt from the day difference, so the arrow buttons continue from
            // the picked day. A difference of 0 picks the today layout and anything else the past
            // layout.
            countNumber = (int)MyTime.getDaysBetween(MyTime.getTime(), getSelectedDatesString());
            if (countNumber == 0) {
                changeViewToday();
            } else {
                changeViewLast();
            }
        }
    }

    private String getSelectedDatesString() {
        // Returns the picked day in format's pattern, or the text "No Selection" when nothing is
        // picked.
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return format.format(date.getDate());
    }


    private void setData(String[] yValue) {
        int count = yValue.length;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            int offset = new Random().nextInt(90) % 21;
            values[i] = yValue[i];
            heart_record_line_chart.setTimeLabel(yValue);
            heart_record_line_chart.setData(yValue);
            heart_record_line_chart.fresh();
        }
    }
}
