/*
 * Shows one day of exercise records: steps, target, percentage of target, calories, distance and
 * an hourly step bar chart. initView inflates the layout and wires the three header buttons.
 * initData loads today's record and registers this fragment for step-target changes from the host
 * ExerciseRecordActivity. Each load goes through requestExerciseData, whose success path hands the
 * response to processData and whose failure path ends in showEmptyData. The previous, next and
 * calendar controls update the shared date and countNumber fields and then request again, while
 * StepTargetChange reuses the steps cached from the last load to refresh the percentage.
 */
package com.melrenia.wearhealth.home.exercise;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日
 *
 */
public class RecordDayFragment extends BaseFragment implements View.OnClickListener, OnDateSelectedListener,
        OnMonthChangedListener, ExerciseRecordActivity.StepTargetChangeListener {

    protected static final String tag = "RecordDayFragment";
    private TextView tv_exercise_day_date;
    private ImageButton btn_exercise_day_left;
    private ImageButton btn_exercise_day_right;
    private ImageButton btn_exercise_day_calender;
    private TextView tv_exercise_record_steps;
    private TextView tv_exercise_record_calory;
    private TextView tv_exercise_record_distance;
    private TextView tv_exercise_record_percent;
    private TextView tv_exercise_record_steps_target;
    private BarChart exercise_record_barchart;
    private TextView tv_exercise_record_nodata;
    private LinearLayout lin_exercise_record_nodata;
    private RelativeLayout rl_exercise_chart_icon;
    private JSONObject requestObject;
    private WaitDialog waitDialog;
    private ExerciseRecordActivity exerciseRecordActivity;


    private Dialog dialog;
    private MaterialCalendarView materialCalendarView;
    private RelativeLayout rl_calendarview;
    private UserSetTools mUserSetTools;

    /**
     * Date and registration values are yyyy-MM-dd strings. havedata, exercise_steps and
     * exercise_target keep the last loaded values, so StepTargetChange can recompute the
     * percentage without a new request.
     */
    private String registTime, uid, date,
            exercise_step24, havedata, exercise_calory,
            exercise_distance, exercise_steps, exercise_target;

    /**
     * Day offset of the shown date relative to today: 0 is today and each step back lowers it by
     * one. The next button refuses to move past 0, and a calendar pick sets it from the day
     * difference.
     */
    private int countNumber = 0; // 计算前一天，后一天的数据
    private BleDeviceTools mBleDeviceTools;
    /**
     * Shared by the calendar dialog to parse date and registTime and to format the picked day, so
     * every date string handled here must use this yyyy-MM-dd pattern.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Bounds of the calendar dialog, set each time it opens: the registration day as minimum and
     * today as maximum.
     */
    Calendar minCalendar;
    Calendar maxCalendar;

    @Override
    public View initView() {
        // The inflated view is stored in the inherited field and returned; every findViewById
        // lookup below reads from it.
        view = View.inflate(context, R.layout.view_record, null);
        mBleDeviceTools = new BleDeviceTools(context);
        mUserSetTools = new UserSetTools(getActivity());
        // The cast requires the host to be ExerciseRecordActivity; initData later registers for
        // its target changes through this reference.
        exerciseRecordActivity = (ExerciseRecordActivity) getActivity();
        tv_exercise_day_date = (TextView) view.findViewById(R.id.tv_exercise_day_date);
        btn_exercise_day_left = (ImageButton) view.findViewById(R.id.btn_exercise_day_left);
        btn_exercise_day_right = (ImageButton) view.findViewById(R.id.btn_exercise_day_right);
        btn_exercise_day_calender = (ImageButton) view.findViewById(R.id.btn_exercise_day_calender);
        tv_exercise_record_steps = (TextView) view.findViewById(R.id.tv_exercise_record_steps);
        tv_exercise_record_steps_target = (TextView) view.findViewById(R.id.tv_exercise_record_steps_target);
        tv_exercise_record_percent = (TextView) view.findViewById(R.id.tv_exercise_record_percent);
        tv_exercise_record_calory = (TextView) view.findViewById(R.id.tv_exercise_record_calory);
        tv_exercise_record_distance = (TextView) view.findViewById(R.id.tv_exercise_record_distance);
        exercise_record_barchart = (BarChart) view.findViewById(R.id.exercise_record_barchart);
        tv_exercise_record_nodata = (TextView) view.findViewById(R.id.tv_exercise_record_nodata);
        lin_exercise_record_nodata = (LinearLayout) view.findViewById(R.id.lin_exercise_record_nodata);
        rl_exercise_chart_icon = (RelativeLayout) view.findViewById(R.id.rl_exercise_chart_icon);

        tv_exercise_record_steps.setTypeface(FontsUtils.modefyCHU(context));
        tv_exercise_record_percent.setTypeface(FontsUtils.modefyCHU(context));
        tv_exercise_record_calory.setTypeface(FontsUtils.modefyCHU(context));
        tv_exercise_record_distance.setTypeface(FontsUtils.modefyCHU(context));

        // Only the three header buttons get this listener here; the calendar backdrop is wired
        // when its dialog is created.
        btn_exercise_day_left.setOnClickListener(this);
        btn_exercise_day_right.setOnClickListener(this);
        btn_exercise_day_calender.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        // Today is both displayed and used as the first query date, which matches countNumber
        // starting at 0.
        tv_exercise_day_date.setText(MyTime.getTime());
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getTime();
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", "");
        // Without a stored registration time a fixed fallback day becomes the earliest browsable
        // date. Otherwise only the text before the first space is kept, so it compares equal to
        // day strings in onClick and parses with format.
        if (JavaUtil.isNull(registTime)) {
            registTime = "2016-05-01";
        } else {
            registTime = registTime.split(" ")[0];
        }
        LogUtil.i("注册日期为：", registTime);
        // The wait dialog is closed by whichever callback in requestExerciseData runs.
        waitDialog = new WaitDialog(context);
        waitDialog.show(getString(R.string.loading0));
        requestExerciseData(uid, date);
        // Until the first response arrives havedata is null, so an early StepTargetChange updates
        // only the target text.
        exerciseRecordActivity.setStepTargetChangeListener(this);
    }

    private void requestExerciseData(String uid, String date) {
        // JSONObject.quote adds the surrounding quotes and escapes uid and date, so the hand-built
        // JSON stays valid whatever characters they hold; the unquoted keys are accepted by
        // JSONObject's parser.
        String dayS = "{c:\"ctl000016\",m:\"getDaySportData\",data:{c_uid:" + JSONObject.quote(uid) + ",c_date:" + JSONObject.quote(date) + "}}";
        try {
            requestObject = new JSONObject(dayS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, "RecordDayFragment", requestObject,
                new VolleyInterface(context, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        waitDialog.close();
                        // Any result other than "1" counts as no usable record, so the value
                        // fields are cleared to dashes.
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
                        // On network failure no target came back, so the target text is reset to
                        // the default of 10000 steps before clearing the rest.
                        tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
                        showEmptyData();
                    }

                });

    }

    // 请求下来的数据进行填充
    private void processData(JSONObject result) {
        try {
            // Any missing key in data/day_data throws JSONException. The catch below then shows
            // the empty state.
            havedata = result.getJSONObject("data")
                    .getJSONObject("day_data").getString("havedata");
            // When havedata is not "yes", only the target is refreshed and everything else is
            // cleared in the else branch below.
            if ("yes".equals(havedata)) {
                exercise_calory = result
                        .getJSONObject("data").getJSONObject("day_data")
                        .getString("c_calorie");
                exercise_steps = result.getJSONObject("data")
                        .getJSONObject("day_data").getString("c_step");
                exercise_target = result
                        .getJSONObject("data").getJSONObject("day_data")
                        .getString("c_sport_target");
                exercise_distance = result
                        .getJSONObject("data").getJSONObject("day_data")
                        .getString("c_distance");
                exercise_step24 = result
                        .getJSONObject("data").getJSONObject("day_data")
                        .getString("c_step_24");
                // The server's c_sport_target read just above is replaced by the target stored in
                // UserSetTools, so the shown target and the percentage follow the local setting.
                exercise_target = mUserSetTools
                        .get_user_exercise_target();
                if (JavaUtil.isNone(exercise_steps)) {
                    tv_exercise_record_steps.setText(R.string.sleep_gang);
                } else {
                    tv_exercise_record_steps.setText(exercise_steps);
                }
                if (JavaUtil.isNone(exercise_target)) {
                    tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
                } else {
                    tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + exercise_target + getString(R.string.steps));
                }
                if (JavaUtil.isNone(exercise_steps)) {
                    tv_exercise_record_percent.setText("0%");
                } else {
                    // 未设置目标时按默认的10000步计算
                    float target = JavaUtil.isNone(exercise_target) ? 10000f : Float.parseFloat(exercise_target);
                    // Example: 7500 steps against a target of 10000 gives 0.75 * 100 = 75, shown
                    // as "75%". The int cast truncates, so 6666 steps gives 66%, and steps above
                    // the target give more than 100%.
                    int percent = (int) ((Float.parseFloat(exercise_steps) / target) * 100);
                    tv_exercise_record_percent.setText(percent + "%");
                }
                // 热量为空时不显示
                if (JavaUtil.isNone(exercise_calory)) {
                    tv_exercise_record_calory.setText(R.string.sleep_gang);
                } else {
                    tv_exercise_record_calory.setText(exercise_calory);
                }

                if (JavaUtil.isNone(exercise_distance)) {
                    tv_exercise_record_distance.setText(R.string.sleep_gang);
                } else {
                    // Unit setting 1 shows the server distance unchanged. Any other setting
                    // divides it by 1.61 and passes it through GetFormat with 2, so 3.22 is
                    // formatted from 2.0.
                    if (mBleDeviceTools.get_device_unit() == 1) {
                        tv_exercise_record_distance.setText(exercise_distance);
                    } else {
                        tv_exercise_record_distance
                                .setText(BengXinUtils.GetFormat(2, Float.valueOf(exercise_distance) / 1.61f));
                    }
                }


                // An empty hourly string hides the chart and its icon and shows the no-data views;
                // otherwise the chart is built from 24 slots.
                if (JavaUtil.isNone(exercise_step24)) {
                    exercise_record_barchart.setVisibility(View.GONE);
                    rl_exercise_chart_icon.setVisibility(View.GONE);
                    tv_exercise_record_nodata.setVisibility(View.VISIBLE);
                    lin_exercise_record_nodata.setVisibility(View.VISIBLE);
                } else {
                    exercise_record_barchart.setVisibility(View.VISIBLE);
                    rl_exercise_chart_icon.setVisibility(View.VISIBLE);
                    tv_exercise_record_nodata.setVisibility(View.GONE);
                    lin_exercise_record_nodata.setVisibility(View.GONE);
                    // 24 is the number of bars, one per value in c_step_24.
                    BarData myBarData = getBarData(24);
                    showBarChart(exercise_record_barchart, myBarData);
                }

            } else {
                // This branch displays the server target, whereas the havedata branch displays the
                // locally stored one.
                exercise_target = result
                        .getJSONObject("data").getJSONObject("day_data")
                        .getString("c_sport_target");

                if (JavaUtil.isNone(exercise_target)) {
                    tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
                } else {
                    tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + exercise_target + getString(R.string.steps));
                }
                showEmptyData();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyData();

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exercise_day_left:// 前一天

                // The check runs before decrementing: when the currently shown day already equals
                // registTime, going back stops with a toast. The two day strings are compared as
                // text with equals.
                if (MyTime.getBeforeDay(countNumber).equals(registTime)) {
                    Toast.makeText(context, R.string.no_data_in_front,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                waitDialog = new WaitDialog(context);
                waitDialog.show(getString(R.string.loading0));
                // Example: from today (0), one press makes countNumber -1 and loads
                // getBeforeDay(-1).
                countNumber--;
                date = MyTime.getBeforeDay(countNumber);
                tv_exercise_day_date.setText(date);
                requestExerciseData(uid, MyTime.getBeforeDay(countNumber));

                break;
            case R.id.btn_exercise_day_right:// 后一天
                // At 0 the shown day is today, so moving forward is refused.
                if (countNumber == 0) {
                    Toast.makeText(context, R.string.next_day_is_coming,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Moving forward steps toward 0; for example, -3 becomes -2.
                countNumber++;
                waitDialog = new WaitDialog(context);
                waitDialog.show(getString(R.string.loading0));
                date = MyTime.getBeforeDay(countNumber);
                tv_exercise_day_date.setText(date);
                requestExerciseData(uid, MyTime.getBeforeDay(countNumber));
                break;
            case R.id.btn_exercise_day_calender:// 日历
                showCalendarViewDialog();
                break;
            // This case is only reachable after showCalendarViewDialog has created dialog and set
            // this listener on the backdrop.
            case R.id.rl_calendarview:// 日历下部的黑色区域，点击后关闭日历控件
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置柱状图的数据
     *
     * @param count 横坐标个数
     */
    private BarData getBarData(int count) {
        // The x values are blank labels, one per bar; the chart hides x labels anyway.
        ArrayList<String> xValues = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            xValues.add("");
        }

        // c_step_24 is read as a comma-separated list and needs at least count numeric entries.
        // Entry i becomes the bar at x index i, so "0,120,35,..." puts 120 steps on bar 1.
        String[] array = exercise_step24.split(",");
        // y轴的数据
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++) {
            float value = Float.parseFloat(array[i]);
            yValues.add(new BarEntry(value, i));
        }
        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(yValues, "");
        // All bars share one colour, draw no value labels and cannot be highlighted.
        int color = getResources().getColor(R.color.my_exercise_line_chart_color);
        set1.setColor(color);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(false);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(xValues, dataSets);
        return data;
    }

    /**
     * 展示柱状图的方法
     */
    private void showBarChart(BarChart barChart, BarData barData) {
        // Sets up a white, borderless chart with no description. Dragging stays on while scaling,
        // Y scaling, double-tap zoom and pinch zoom are all off.
        barChart.setDrawBorders(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("");
        barChart.setDrawGridBackground(false);
        barChart.setGridBackgroundColor(Color.TRANSPARENT);
        // 触摸效果
        barChart.setTouchEnabled(true);
        // 是否可拖拽
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);// 整个缩放禁止
        barChart.setScaleYEnabled(false);//Y轴缩放禁止
        barChart.setDoubleTapToZoomEnabled(false);
        //  不允许两个方向上同时缩放
        barChart.setPinchZoom(false);
        //设置背景颜色
        barChart.setBackgroundColor(Color.parseColor("#ffffff"));
        //不画阴影
        barChart.setDrawBarShadow(false);
        // 缩放比例保持为1
        barChart.zoom(1, 1, 1, 1);
        // 设置数据
        barChart.setData(barData);
        // X轴设定
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // x轴先不画文本
        xAxis.setDrawLabels(false);
        // 设置轴线的颜色
        xAxis.setAxisLineColor(Color.parseColor("#ffffff"));
        // 轴线宽带
        xAxis.setAxisLineWidth(1);
        Legend mLegend = barChart.getLegend(); // 设置比例图标示

        mLegend.setForm(Legend.LegendForm.SQUARE);// 样式
        mLegend.setFormSize(6f);// 图例大小
        mLegend.setTextColor(Color.GRAY);// 颜色
        mLegend.setEnabled(false);
        // 创建一个MarkerView
        MyMarkerView mv = new MyMarkerView(context,
                R.layout.heart_markview_pop);
        // 设置这个MarkerView
        barChart.setMarkerView(mv);
        // 左侧Y轴
        barChart.getAxisLeft().setDrawGridLines(false);
        // 右侧Y轴
        barChart.getAxisRight().setDrawGridLines(false);
        // 不显示x轴上的网格线
        barChart.getXAxis().setDrawGridLines(false);
        // 隐藏左侧Y轴
        barChart.getAxisLeft().setEnabled(false);
        // 隐藏右侧Y轴
        barChart.getAxisRight().setEnabled(false);
        // 动画时间
        barChart.animateY(2500);
    }

    /**
     * 清空界面的所有数据
     */
    private void showEmptyData() {
        // Resets the four value fields to the dash string and swaps the chart for the no-data
        // views. The target text is left as is, which is why callers set it before calling this.
        tv_exercise_record_steps.setText(R.string.sleep_gang);
        tv_exercise_record_percent.setText(R.string.sleep_gang);
        tv_exercise_record_calory.setText(R.string.sleep_gang);
        tv_exercise_record_distance.setText(R.string.sleep_gang);
        exercise_record_barchart.setVisibility(View.GONE);
        rl_exercise_chart_icon.setVisibility(View.GONE);
        tv_exercise_record_nodata.setVisibility(View.VISIBLE);
        lin_exercise_record_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * 显示日历控件dialog
     */
    private void showCalendarViewDialog() {
        // A new full-screen translucent dialog is built on every open; tapping its backdrop
        // dismisses it through onClick.
        dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.calendar_view);
        materialCalendarView = (MaterialCalendarView) dialog
                .findViewById(R.id.calendarView);
        rl_calendarview = (RelativeLayout) dialog
                .findViewById(R.id.rl_calendarview);
        rl_calendarview.setOnClickListener(this);

        // Both calendars start at the current time, so if a parse below fails, the bounds not yet
        // set stay at now.
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        try {
            // The calendar opens with the currently shown date selected.
            materialCalendarView.setSelectedDate(format
                    .parse(date));

            minCalendar.setTime(format
                    .parse(registTime));
            maxCalendar.setTime(format
                    .parse(MyTime.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Limits selection to the days from registTime through today, the same range the arrow
        // buttons allow.
        materialCalendarView.state().edit().setMinimumDate(minCalendar.getTime()).commit();
        materialCalendarView.state().edit().setMaximumDate(maxCalendar.getTime()).commit();

        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only a selection acts, not a deselection. The dialog closes, the picked day becomes date
        // and is requested, and countNumber is set from the day difference to today so the arrow
        // buttons continue from there.
        if (selected) {
            dialog.dismiss();
            this.date = getSelectedDatesString();
            requestExerciseData(uid, getSelectedDatesString());
            tv_exercise_day_date.setText(getSelectedDatesString());
            countNumber = (int) MyTime.getDaysBetween(MyTime.getTime(), getSelectedDatesString());

        }
    }

    /**
     * Month paging in the calendar needs no reaction here.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

    }

    /**
     * Formats the calendar's selected day with format, or returns the literal "No Selection" when
     * nothing is selected.
     */
    private String getSelectedDatesString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return format.format(date.getDate());
    }

    @Override
    public void StepTargetChange(String stepTarget) {
        // Stores the new target and redraws the target line from it, falling back to 10000 when
        // it is empty.
        exercise_target = stepTarget;
        if (JavaUtil.isNone(exercise_target)) {
            tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
        } else {
            tv_exercise_record_steps_target.setText(getString(R.string.target_steps) + exercise_target + getString(R.string.steps));
        }
        // The percentage is recomputed only when the last load reported data with a step count;
        // otherwise the previous percent text stays. Example: 8000 steps with a new target of
        // 16000 shows 50%.
        if ("yes".equals(havedata) && !JavaUtil.isNone(exercise_steps)) {
            float target = JavaUtil.isNone(exercise_target) ? 10000f : Float.parseFloat(exercise_target);
            int percent = (int) ((Float.parseFloat(exercise_steps) / target) * 100);
            tv_exercise_record_percent.setText(percent + "%");
        }
    }
}
