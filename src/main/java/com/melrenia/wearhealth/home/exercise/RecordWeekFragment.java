/*
 * Shows a weekly exercise summary: total steps, days that met the step target, calories, distance
 * and a Monday-to-Sunday bar chart of daily steps. initView binds the widgets, and initData
 * requests the current week from the server. The button handler moves a week offset back and forth
 * and requests seven days of the chosen week. Each server reply goes to processData, which sums
 * the days into shared fields, fills the texts and chart, then zeroes those fields for the next
 * reply. Failures, a non-"1" result or an empty day list all end in showEmptyData.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周运动记录
 */
public class RecordWeekFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton btn_exercise_day_left; //左切换按钮
    private ImageButton btn_exercise_day_right; //右切换按钮
    private TextView tv_exercise_day_date; //切换时间的显示控件
    private TextView tv_exercise_record_steps; //总步数
    private TextView tv_exercise_record_steps_target;//总量
    private TextView tv_exercise_record_percent;//达标天数
    private TextView tv_exercise_record_calory; //总卡路里
    private TextView tv_exercise_record_distance; //总路程
    private TextView tv_exercise_record_distance_text; //总路程单位文字
    private TextView tv_exercise_record_percent_text; //达标天数文字
    private BarChart exercise_record_barchart; //柱状图
    private TextView tv_exercise_record_nodata;
    private String uid; //登录用户的uid信息
    private String date; //当前时间
    private String registTime; //注册时间
    private WaitDialog waitDialog;
    /**
     * Week offset: 0 is the current week and -1 the week before. A left press subtracts one, and a
     * right press adds one but never past 0, so the value is never positive.
     */
    private int countNumber = 0; //切换按钮的点击次数
    private DecimalFormat df; //保留两位小数
    private String[] exerciseBarDataX;//x轴的值
    private JSONObject requestObject; //请求的json
    private JSONArray exerciseJsonArray;  //运动主界面数据
    /**
     * Only the first request sends this as the day count. It stays 0 if MyTime.dayForWeek throws.
     */
    private int weekCount=0; //请求的天数 1-7
    /**
     * This and the next two totals are accumulated with += by processData, so they must be zeroed
     * after each reply or the next week would add onto this one.
     */
    private int weekTotalSteps=0; //记录一周总步数
    private int weekTotalCalory=0; //记录一周总卡路里
    private float weekTotalDistanse=0; //记录一周总距离
    /**
     * Slot 0 is Monday and slot 6 Sunday, the same order as exerciseBarDataX, so bar i and label i
     * describe the same day.
     */
    private float[] weekSteps = new float[] {0,0,0,0,0,0,0}; //记录一周的每日步数
    /**
     * Set only by the left button and compared with registTime to stop paging before registration.
     */
    private String lastDateSunday; //记录上周日时间
    private UserSetTools mUserSetTools;
    private BleDeviceTools mBleDeviceTools;
    private LinearLayout lin_exercise_record_nodata;


    /**
     * Passed to VolleyRequest as the request tag.
     */
    protected static final String tag = "RecordWeekFragment";

    @Override
    public View initView() {
        // Inflates the shared record layout and binds its widgets; initData fills them afterwards.
        view = View.inflate(context, R.layout.view_record,null);
        mUserSetTools = new UserSetTools(getActivity());
        mBleDeviceTools = new BleDeviceTools(getActivity());
        tv_exercise_day_date = (TextView) view.findViewById(R.id.tv_exercise_day_date);
        btn_exercise_day_left = (ImageButton) view.findViewById(R.id.btn_exercise_day_left);
        btn_exercise_day_right = (ImageButton) view.findViewById(R.id.btn_exercise_day_right);
        // The week view has no date picker, so the calendar button is hidden.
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
        // The label order must match the weekSteps slots that processData fills through
        // dayForWeek(...) - 1.
        exerciseBarDataX = new String[]{
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday),
                getString(R.string.sunday)
        }; //x轴的值

        tv_exercise_day_date.setText(R.string.this_week);
        tv_exercise_record_steps_target.setText(R.string.total_step_week);
        tv_exercise_record_percent_text.setText(R.string.reach_count);
        tv_exercise_record_distance_text.setText(R.string.week_distance_km);

        // Used to round the distance total to two decimals before it is shown or converted.
        df = new DecimalFormat("0.00");
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getTime();
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", ""); //注册时间
        //没有注册时间时使用默认值，否则只保留日期部分
        if(JavaUtil.isNull(registTime)) {
        	registTime="2016-05-01";
        }else {
        	// Keeps only the text before the first space, so a stored date-time becomes a plain
        	// date for MyTime.compare_date.
        	registTime=registTime.split(" ")[0];
		}
        waitDialog = new WaitDialog(context);
        // Closed by whichever request callback runs first, success or error.
        waitDialog.show(getString(R.string.loading0));

        try {
            // The day-of-week number of today is used as the number of days to request for the
            // current week, so a week only partly over asks for fewer days.
            weekCount =MyTime.dayForWeek(MyTime.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("请求的天数为:",weekCount+"");
        requestExerciseData(uid, date,weekCount);
    }

    /**
     * 请求运动主界面数据
     * @param uid
     * @param date
     * @param count
     */
    private void requestExerciseData(final String uid, String date,int count) {

        // Request body built as text: uid, date and count go in as quoted strings, and the server
        // picks the week from c_date and days.
        String request = "{c:\"ctl000016\",m:\"getWeekSportData\",data:{c_uid:\""+uid+"\",c_date:\""+date+"\",days:\""+count+"\"}}";


        try {
            requestObject = new JSONObject(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks close the dialog that waitDialog refers to when the reply arrives, which
        // is the one created by the latest request.
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL,tag, requestObject,new VolleyInterface(context,VolleyInterface.mListener,VolleyInterface.mErrorListener){
            @Override
            public void onMySuccess(JSONObject result){

                waitDialog.close();
                
                // Any result other than "1", including a missing field, is treated as no data.
                if (!"1".equals(result.optString("result"))) {
                	showEmptyData();
                	return;
				}
                processData(result);
            }
            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
                showEmptyData();

            }
        });

    }
    //处理数据
    private void processData(JSONObject jsonObject) {
        // Reads data.week_data, one object per day. Any exception in this block, such as
        // non-numeric text or a day index outside 1..7, ends in the catch below.
        try {
            JSONObject jsonArray = jsonObject.getJSONObject("data");
            exerciseJsonArray = jsonArray.getJSONArray("week_data");
            if (exerciseJsonArray.length() != 0) {
                int targetCount = 0;
                for (int i = 0; i < exerciseJsonArray.length(); i++) {

                    // Blank or absent values are skipped here, so such days add nothing to the
                    // totals.
                    if (!JavaUtil.isNone(exerciseJsonArray.getJSONObject(i).getString("c_step"))) {
                        weekTotalSteps +=  Integer.parseInt(exerciseJsonArray.getJSONObject(i).getString("c_step"));
                    }
                    if (!JavaUtil.isNone(exerciseJsonArray.getJSONObject(i).getString("c_calorie"))) {
                        weekTotalCalory += Integer.parseInt(exerciseJsonArray.getJSONObject(i).getString("c_calorie"));
                    }
                    if (!JavaUtil.isNone(exerciseJsonArray.getJSONObject(i).getString("c_distance"))) {
                        weekTotalDistanse += Float.parseFloat(exerciseJsonArray.getJSONObject(i).getString("c_distance"));
                    }


                    // Maps each day's c_date to 1..7, and slot index-1 receives that day's steps.
                    // Days missing from the reply keep 0.
                    int index = MyTime.dayForWeek(exerciseJsonArray.getJSONObject(i).getString("c_date"));

                    LogUtil.i("每天步数对应的index：",index+"=="+exerciseJsonArray.getJSONObject(i).getString("c_date")+"=="+exerciseJsonArray.getJSONObject(i).getString("c_step"));

                    weekSteps[index-1] = JavaUtil.isNone(exerciseJsonArray.getJSONObject(i).getString("c_step")) ? 0 : Integer.parseInt(exerciseJsonArray.getJSONObject(i).getString("c_step"));


                    // The step target is read from user settings on every pass. Non-numeric text
                    // throws, and the catch then shows empty data.
                    int exerciseTarget = Integer.valueOf( mUserSetTools.get_user_exercise_target());
                    // A day counts as reaching the target when its steps are at least the target.
                    // With a target of 8000, days of 8000 and 12000 count 2 and a day of 7999 does
                    // not.
                    if (!JavaUtil.isNone(exerciseJsonArray.getJSONObject(i).getString("c_step"))
                            && Integer.parseInt(exerciseJsonArray.getJSONObject(i).getString("c_step")) >= exerciseTarget) {
                        targetCount = targetCount + 1;
                    }

                }
                LogUtil.i("周运动总步数：",weekTotalSteps+"");
                LogUtil.i("周运动总卡路里：",weekTotalCalory+"");
                LogUtil.i("周运动总距离：",weekTotalDistanse+"");
                //显示数据
                if (JavaUtil.isNone(weekTotalSteps + "")) {
                    tv_exercise_record_steps.setText(R.string.sleep_gang);
                }else{
                    tv_exercise_record_steps.setText(weekTotalSteps+"");
                }
                tv_exercise_record_percent.setText(targetCount + "");
                if (JavaUtil.isNone(weekTotalCalory + "")) {
                    tv_exercise_record_calory.setText(R.string.sleep_gang);
                }else{
                    tv_exercise_record_calory.setText(weekTotalCalory+"");
                }

                if (JavaUtil.isNone(df.format(weekTotalDistanse))) {
                    tv_exercise_record_distance.setText(R.string.sleep_gang);
                }else{
                    // DecimalFormat uses the default locale, which may write a comma as the
                    // decimal mark. Swapping it for a dot lets Float.valueOf below parse it, for
                    // example "3,46" becomes "3.46".
                    String distance=df.format(weekTotalDistanse).replace(",", ".");

                    // Unit setting 1 shows the summed distance as it is. Any other value shows it
                    // divided by 1.61.
                    if(mBleDeviceTools.get_device_unit()==1){
                        tv_exercise_record_distance.setText(distance);
                    }else{
                        // Example: "3.22" / 1.61 gives 2.0, which is then formatted by GetFormat
                        // with 2 as its first argument.
                        tv_exercise_record_distance.setText(BengXinUtils.GetFormat(2,Float.valueOf(distance)/1.61F));
                    }
                }

                //显示图表信息，没有数据时提示无数据
                if (JavaUtil.isNone(weekTotalSteps + "")) {
                    exercise_record_barchart.setVisibility(View.GONE);
                    tv_exercise_record_nodata.setVisibility(View.VISIBLE);
                    lin_exercise_record_nodata.setVisibility(View.VISIBLE);
                } else {             //周运动，显示几天
                    exercise_record_barchart.setVisibility(View.VISIBLE);
                    tv_exercise_record_nodata.setVisibility(View.GONE);
                    lin_exercise_record_nodata.setVisibility(View.GONE);
                    // Always seven bars, including for the current week, where days not yet
                    // reached show 0.
                    BarData mBarData = getBarData(7);//默认7天
                    showBarChart(exercise_record_barchart, mBarData);
                }
                //将数据还原为0
                for(int i=0;i<weekSteps.length;i++){
                    // Zeroing here means a later reply starts from empty totals rather than adding
                    // to this week.
                    weekSteps[i]=0;
                }
                weekTotalSteps = 0;
                weekTotalCalory = 0;
                weekTotalDistanse = 0;
            } else { //判断数据是否为0，如果为0需要清空控件数据，柱状图显示没有数据
                // An empty day list needs no reset because nothing was accumulated.
                showEmptyData();

            }
        } catch (Exception e) {
            // Totals may be partly summed when the exception hits, so they are zeroed before the
            // empty view is shown.
            e.printStackTrace();
            for(int i=0;i<weekSteps.length;i++){
                weekSteps[i]=0;
            }
            weekTotalSteps = 0;
            weekTotalCalory = 0;
            weekTotalDistanse = 0;
            showEmptyData();
        }
    }
    @Override
    public void onClick(View v) {
        // Both buttons derive the target week from today's day-of-week number plus
        // (-countNumber-1)*7 days.
        switch (v.getId()) {
            case R.id.btn_exercise_day_left:
                // The offset is decremented before the check so the date tested is the one for the
                // week being opened. The else branch below undoes it.
                countNumber--;
                try {
                    // Example: on a day whose dayForWeek is 3, countNumber -1 gives 3 + 0*7 = 3
                    // and countNumber -2 gives 3 + 7 = 10.
                    lastDateSunday = MyTime.getBeforeWeekCompare(MyTime.dayForWeek(MyTime.getTime())+(-countNumber-1)*7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The week is opened only when MyTime.compare_date(registTime, lastDateSunday) is
                // true. Otherwise a toast says there is no earlier data.
                if (MyTime.compare_date(registTime, lastDateSunday)) {
                    countNumber = countNumber + 1;
                    countNumber = countNumber - 1;
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));

                    // Only the first week back gets a fixed label. Older weeks show a date from
                    // MyTime.getBeforeWeek joined with a notice string.
                    if (countNumber == -1) {
                        tv_exercise_day_date.setText(R.string.last_week);
                    } else {
                        try {
                            // Chinese puts the date before the notice, and other languages put it
                            // after.
                            if (BengXinUtils.isZh(context)) {
                                tv_exercise_day_date.setText(MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime())+(-countNumber-1)*7) +getString(R.string.day_week_notice));
                            } else {
                                tv_exercise_day_date.setText( getString(R.string.day_week_notice)+ MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime())+(-countNumber-1)*7));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Past weeks always request seven days, starting from the date given by
                        // getBeforeWeekTwo for the same offset.
                        String lastDate = MyTime.getBeforeWeekTwo(MyTime.dayForWeek(MyTime.getTime())+(-countNumber-1)*7);
                        requestExerciseData(uid,lastDate,7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Restores the offset so a refused press leaves the view on the same week.
                    countNumber = countNumber + 1;
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_exercise_day_right:
                // At offset 0 there is no later week, so only a toast is shown and nothing is
                // requested.
                if (countNumber == 0) {
                    Toast.makeText(context, R.string.next_week_is_coming, Toast.LENGTH_SHORT).show();
                } else {
                    // -(countNumber+1) here equals -countNumber-1 in the left branch, so both
                    // directions compute the same date for the same offset.
                    countNumber = countNumber + 1;
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));
                    if (countNumber == 0) {
                        tv_exercise_day_date.setText(R.string.this_week);
                    } else if (countNumber == -1) {
                        tv_exercise_day_date.setText(R.string.last_week);
                    } else {

                        try {
                            if (BengXinUtils.isZh(context)) {
                                tv_exercise_day_date.setText(MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime())+(-(countNumber+1))*7) +getString(R.string.day_week_notice));
                            } else {

                                tv_exercise_day_date.setText( getString(R.string.day_week_notice)+ MyTime.getBeforeWeek(MyTime.dayForWeek(MyTime.getTime())+(-(countNumber+1))*7));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // When the offset returns to 0, the offset becomes dayForWeek - 7 and
                        // seven days are requested, unlike the weekCount used by initData.
                        String lastDate = MyTime.getBeforeWeekTwo(MyTime.dayForWeek(MyTime.getTime())+(-(countNumber+1))*7);
                        requestExerciseData(uid,lastDate,7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * 生成周柱状图数据
     */
    private BarData getBarData(int count) {
        // count must not exceed 7, the length of both exerciseBarDataX and weekSteps.
        ArrayList<String> xValues = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            xValues.add(exerciseBarDataX[i]);  //x轴的值
        }

        ArrayList<BarEntry> yValues = new ArrayList<>(); //Y轴数据

        for (int i = 0; i < count; i++) {
            float yValue = weekSteps[i];
            // BarEntry takes the value first and the x index second, so entry i lines up with
            // label i.
            yValues.add(new BarEntry(yValue, i));    //y轴数据
        }

        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setColor(getResources().getColor(R.color.my_exercise_line_chart_color));
        barDataSet.setDrawValues(false); //是否显示y轴上的值
        barDataSet.setHighlightEnabled(false); //是否打开点击高亮

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        // Pairs the seven labels with the single data set, and the chart reads both from this
        // object.
        BarData barData = new BarData(xValues, dataSets);

        return barData;
    }
    /**
     * Applies fixed display settings and the data to the chart: dragging is allowed but every kind
     * of zoom is off, axes and grid lines are hidden, and a marker view shows values on touch.
     */
    private void showBarChart(BarChart barChart, BarData barData) {
        barChart.setDrawBorders(false);  //是否添加边框
        barChart.setDescription("");// 数据描述
        barChart.setNoDataTextDescription("");
        barChart.setDrawGridBackground(true); // 是否显示表格颜色
        barChart.setGridBackgroundColor(Color.TRANSPARENT);// 表格的颜色，
        barChart.setTouchEnabled(true); // 设置是否可以触摸
        barChart.setDragEnabled(true);// 是否可以拖拽
        barChart.setScaleEnabled(false);// 是否可以缩放
        barChart.setScaleYEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);// 集双指缩放
        barChart.setBackgroundColor(Color.parseColor("#ffffff"));// 设置背景
        barChart.setDrawBarShadow(false);
        // 缩放比例为1，保持原始大小
        barChart.zoom( 1,  1, 1, 1);
        barChart.setData(barData);
        // 获取到X轴
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴显示位置
        xAxis.setDrawLabels(true);//是否显示xLable
        xAxis.setAxisLineColor(Color.parseColor("#ffffff"));//X轴的颜色
        xAxis.setAxisLineWidth(1f);//X轴的宽度

        // 图例
        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(6f);
        l.setTextColor(Color.GRAY);
        l.setEnabled(false);//隐藏图例
        // Because the data set turns highlighting off, the marker relies on the chart's own touch
        // handling to appear.
        MyMarkerView mv = new MyMarkerView(context, R.layout.heart_markview_pop);

        // set the marker to the chart
        barChart.setMarkerView(mv);

        barChart.getAxisLeft().setDrawGridLines(false); // 设置y轴上的点不显示点线
        barChart.getAxisRight().setDrawGridLines(false); // 设置y轴上的点不显示点线
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setEnabled(false); // 不显示左Y轴
        barChart.getAxisRight().setEnabled(false); // 不显示右Y轴

        // Bars grow upward over 2500 ms each time new data is shown.
        barChart.animateY(2500);// y轴动画
    }


    /**
     * Replaces every figure with the placeholder string and swaps the chart for the no-data views.
     * It leaves the week label and the offset unchanged, so paging still works after a failed
     * load.
     */
    private void showEmptyData() {
        tv_exercise_record_steps.setText(R.string.sleep_gang);
        tv_exercise_record_steps_target.setText(R.string.total_step_week);
        tv_exercise_record_percent.setText(R.string.sleep_gang);
        tv_exercise_record_calory.setText(R.string.sleep_gang);
        tv_exercise_record_distance.setText(R.string.sleep_gang);
        exercise_record_barchart.setVisibility(View.GONE);
        tv_exercise_record_nodata.setVisibility(View.VISIBLE);
        lin_exercise_record_nodata.setVisibility(View.VISIBLE);

    }
}
