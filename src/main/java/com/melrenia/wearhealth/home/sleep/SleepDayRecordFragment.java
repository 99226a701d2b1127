/*
 * Shows one day's sleep record. It posts the day's date to the server through Volley, fills the
 * summary views from the reply's day_data, and draws a chart from the parsed segment list. A seek
 * bar scrubs through that chart, and an overlay shows the segment under the thumb. The shown day
 * is kept in date and in the offset numer, which the left and right buttons step and the calendar
 * dialog sets; the dialog is bounded by registTime and today. initView must run before initData,
 * because initData and every request callback write into the views it binds.
 */
package com.melrenia.wearhealth.home.sleep;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.bean.SleepData;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.SleepChartView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepDayRecordFragment extends BaseFragment implements View.OnClickListener,
        OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Used as the Volley request tag and as the log tag.
     */
    protected static final String tag = "SleepDayRecordFragment";
    /**
     * First and last segment start times of the current chart, set by updata.
     */
    String start_time, end_time;

    private TextView tv_days_sleep_target_time_percent;
    private MaterialCalendarView materialCalendarView;
    private RelativeLayout rl_calendarview;

    private ProgressBar progress_day_sleep;

    private TextView tv_day_sleep_time_hour;
    private TextView tv_day_sleep_time_min;
    private TextView tv_day_sleep_deep_hour;
    private TextView tv_day_sleep_deep_min;
    private TextView tv_day_sleep_light_hour;
    private TextView tv_day_sleep_light_min;
    private TextView tv_day_sleep_stayup_hour;
    private TextView tv_day_sleep_stayup_min;
    private TextView tv_days_sleep_target_time;
    private TextView tv_day_sleep_woke_count;
    private TextView tv_day_sleep_top_heart;
    private TextView tv_sleep_day_date;

    private ImageButton btn_sleep_day_left;
    private ImageButton btn_sleep_day_right;
    private TextView tv_day_sleep_nodata;
    private LinearLayout lin_day_sleep_nodata;
    private RelativeLayout rl_sleep_chart_view;
    private SleepChartView sleepChartView;
    private SeekBar sleep_seek_bar;
    private ImageView iv_day_sleep_moon;
    private ImageView iv_day_sleep_sun;

    private LinearLayout ll_sleep_chart_describe;
    private ImageButton btn_sleep_day_calender;
    /**
     * Earliest selectable day as a yyyy-MM-dd string. The left button stops there and the calendar
     * uses it as its minimum.
     */
    private String registTime;
    private UserSetTools mUserSetTools;
    private String uid;
    private String date;
    private String result_sleep_time;
    private String result_sleep_deep_time;
    private String result_sleep_light_time;
    private String getResult_sleep_stayup_time;
    /**
     * Request body, rebuilt by each requestSleepData call.
     */
    private JSONObject sleepObject;
    private TextView tv_sleep_state;
    private TextView tv_sleep_state_ttt;
    private TextView tv_sleep_state_end_time;
    private TextView tv_sleep_state_start_time;
    private RelativeLayout sleep_state_view;
    /**
     * The day_data "havedata" flag; "no" means the server holds no record for the day.
     */
    private String havedata;
    /**
     * Replaced by each left or right step. The request callbacks close whichever instance the
     * field holds when they run.
     */
    private WaitDialog waitDialog;
    /**
     * Calendar dialog, created anew by each showCalendarViewDialog call and dismissed by a date
     * pick or a tap on its backdrop.
     */
    private Dialog dialog;
    /**
     * Kept after a day is parsed, so showEmptyChart after a later failed request still shows this
     * earlier target.
     */
    private String result_sleep_target;
    private String result_woke_count;
    private String result_top_heart;
    private String result_sleep_original;
    /**
     * Normalized segments of the last drawn day, read by the seek bar listener. It is not cleared
     * when a later day has no data.
     */
    private SleepData sleepData;
    /**
     * Day offset passed to MyTime.getBeforeDay, with 0 for today. The left button decrements it,
     * the right button increments it only while it is not 0, and a calendar pick overwrites it.
     */
    private int numer = 0;

    /**
     * Shared by the calendar's date parsing and by getSelectedDatesString. date and registTime
     * must use this pattern for the calendar dialog to preselect and bound them.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Calendar bounds, rebuilt each time the dialog opens: today and registTime.
     */
    Calendar maxCalendar;
    Calendar minCalendar;

    /**
     * Fills the drag overlay for a seek bar progress value. It needs at least one segment, and it
     * returns early while no day has been drawn.
     */
    void getSleepTimeSlot(SleepData sleepData, int isCurrentTime) {
        if (sleepData == null) return;
        //将进度换算为从第一段开始时间起的分钟数
        int j = isCurrentTime + (Integer.valueOf(sleepData.sleepDataItems.get(0).getStartTimeMin())) - 1;
        // Finds the first segment whose successor starts after j. For example, with start minutes
        // 1320, 1380, 1440 and progress 30, j is 1349; 1349 < 1380, so the overlay shows segment
        // 0's state and the times from segment 0 to segment 1. If no successor starts after j, the
        // overlay keeps its previous text.
        for (int i = 0; i < sleepData.sleepDataItems.size() - 1; i++) {
            if (j < Integer.valueOf(sleepData.sleepDataItems.get(i + 1).getStartTimeMin())) {
                tv_sleep_state_start_time.setText(sleepData.sleepDataItems.get(i).startTime);
                tv_sleep_state_end_time.setText(sleepData.sleepDataItems.get(i + 1).startTime);
                tv_sleep_state.setText(sleepData.sleepDataItems.get(i).getSleepState(getActivity()));
                break;
            }
        }
    }

    @Override
    public View initView() {
        // Inflates the layout, binds every view, wires the seek bar and the buttons, and returns
        // the root view.
        view = View.inflate(context, R.layout.view_sleep_record, null);
        mUserSetTools = new UserSetTools(getContext());

        sleep_state_view = (RelativeLayout) view.findViewById(R.id.sleep_state_view);

        tv_sleep_state_start_time = (TextView) view.findViewById(R.id.tv_sleep_state_start_time);

        tv_sleep_state_ttt = (TextView) view.findViewById(R.id.tv_sleep_state_ttt);

        tv_sleep_state_end_time = (TextView) view.findViewById(R.id.tv_sleep_state_end_time);

        tv_sleep_state = (TextView) view.findViewById(R.id.tv_sleep_state);

        sleep_seek_bar = (SeekBar) view.findViewById(R.id.sleep_seek_bar);


        //监听滚动
        sleep_seek_bar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        System.out.println("拖动睡眠 = 拖动停止");
                        sleep_state_view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        sleep_state_view.setVisibility(View.VISIBLE);

                        System.out.println("拖动睡眠 = 开始拖动 = ");
                    }


                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Also fires when updata resets the progress to 0, because fromUser is not
                        // checked.
                        getSleepTimeSlot(sleepData, progress);

                    }
                }
        );


        tv_sleep_day_date = (TextView) view.findViewById(R.id.tv_sleep_day_date);
        tv_day_sleep_time_hour = (TextView) view.findViewById(R.id.tv_day_sleep_time_hour);
        tv_day_sleep_time_min = (TextView) view.findViewById(R.id.tv_day_sleep_time_min);

        btn_sleep_day_left = (ImageButton) view.findViewById(R.id.btn_sleep_day_left);
        btn_sleep_day_right = (ImageButton) view.findViewById(R.id.btn_sleep_day_right);
        btn_sleep_day_calender = (ImageButton) view.findViewById(R.id.btn_sleep_day_calender);

        tv_day_sleep_nodata = (TextView) view.findViewById(R.id.tv_day_sleep_nodata);
        lin_day_sleep_nodata = (LinearLayout) view.findViewById(R.id.lin_day_sleep_nodata);
        iv_day_sleep_moon = (ImageView) view.findViewById(R.id.iv_day_sleep_moon);
        iv_day_sleep_sun = (ImageView) view.findViewById(R.id.iv_day_sleep_sun);
        rl_sleep_chart_view = (RelativeLayout) view.findViewById(R.id.rl_sleep_chart_view);
        ll_sleep_chart_describe = (LinearLayout) view.findViewById(R.id.ll_sleep_chart_describe);
        tv_day_sleep_deep_hour = (TextView) view.findViewById(R.id.tv_day_sleep_deep_hour);
        tv_day_sleep_deep_min = (TextView) view.findViewById(R.id.tv_day_sleep_deep_min);
        tv_day_sleep_light_hour = (TextView) view.findViewById(R.id.tv_day_sleep_light_hour);
        tv_day_sleep_light_min = (TextView) view.findViewById(R.id.tv_day_sleep_light_min);
        tv_day_sleep_stayup_hour = (TextView) view.findViewById(R.id.tv_day_sleep_stayup_hour);
        tv_day_sleep_stayup_min = (TextView) view.findViewById(R.id.tv_day_sleep_stayup_min);
        tv_days_sleep_target_time = (TextView) view.findViewById(R.id.tv_days_sleep_target_time);
        tv_days_sleep_target_time_percent = (TextView) view.findViewById(R.id.tv_days_sleep_target_time_percent);
        tv_day_sleep_woke_count = (TextView) view.findViewById(R.id.tv_day_sleep_woke_count);
        tv_day_sleep_top_heart = (TextView) view.findViewById(R.id.tv_day_sleep_top_heart);
        progress_day_sleep = (ProgressBar) view.findViewById(R.id.progress_day_sleep);

        // The number views get the font from modefyCHU. The percentage below gets modefyNormal
        // instead.
        tv_day_sleep_deep_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_deep_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_light_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_light_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_stayup_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_stayup_min.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_woke_count.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_top_heart.setTypeface(FontsUtils.modefyCHU(context));

        tv_day_sleep_time_hour.setTypeface(FontsUtils.modefyCHU(context));
        tv_day_sleep_time_min.setTypeface(FontsUtils.modefyCHU(context));

        tv_days_sleep_target_time_percent.setTypeface(FontsUtils.modefyNormal(context));

        tv_sleep_state_start_time.setTypeface(FontsUtils.modefyCHU(context));
        tv_sleep_state_end_time.setTypeface(FontsUtils.modefyCHU(context));
        tv_sleep_state_ttt.setTypeface(FontsUtils.modefyCHU(context));

        // All three buttons go to this class's onClick switch.
        btn_sleep_day_left.setOnClickListener(this);
        btn_sleep_day_right.setOnClickListener(this);
        btn_sleep_day_calender.setOnClickListener(this);

        return view;
    }

    /**
     * Starts on today (numer 0), shows a wait dialog that the request callbacks close, and loads
     * today's record.
     */
    @Override
    public void initData() {
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        date = MyTime.getTime();
        waitDialog = new WaitDialog(context);
        waitDialog.show(getString(R.string.loading0));
        tv_sleep_day_date.setText(MyTime.getTime());
        registTime = SharedPreferencesUitls.getStringData(context, "registTime", "");
        // Without a stored registration time, a fixed earliest date is used.
        if(JavaUtil.isNull(registTime)){
            registTime = "2016-05-01";
        }else{
            // Keeps only the part before the first space, e.g. "2017-03-04 10:22:00" becomes
            // "2017-03-04". This leaves a plain date string that can equal getBeforeDay's output
            // and that format can parse.
            String[] split = registTime.split(" ");
            registTime = split[0];
        }
        requestSleepData(uid, date);
    }

    /**
     * Sends one getDaySleepData request for the given user and day. A result of "1" hands the
     * reply to ProcessData; any other result, or a network error, shows the empty layout.
     */
    public void requestSleepData(String uid, String date) {
        // org.json accepts the unquoted keys in this string. uid and date are pasted in unescaped,
        // so a quote inside either one breaks the parse.
        String s = "{c:\"ctl000016\",m:\"getDaySleepData\",data:{c_uid:\"" + uid + "\",c_date:\"" + date + "\"}}";

        try {
            sleepObject = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag, sleepObject, new VolleyInterface(context,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                waitDialog.close();
                LogUtil.i(tag, result.toString());
                if ("1".equals(result.optString("result"))) {
                    ProcessData(result);
                } else {
                    showEmptyChart();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                waitDialog.close();
                showEmptyChart();
            }
        });
    }

    /**
     * Reads the day_data fields into the result_* strings, then fills the summary views and builds
     * the chart. A missing key makes getString throw, and the catch then shows the empty layout
     * without touching the views further.
     */
    private void ProcessData(JSONObject data) {
        try {
            havedata = data.getJSONObject("data").getJSONObject("day_data").getString("havedata");
            if ("no".equals(havedata)) {//无数据
                showEmptyChart();
                return;
            }
            result_sleep_time = data.getJSONObject("data").getJSONObject("day_data").getString("c_sleep_total_time");
            result_sleep_original = data.getJSONObject("data").getJSONObject("day_data").getString("c_sleep_original");
            result_sleep_deep_time = data.getJSONObject("data").getJSONObject("day_data").getString("c_deep_sleep_time");
            result_sleep_light_time = data.getJSONObject("data").getJSONObject("day_data").getString("c_light_sleep_time");
            getResult_sleep_stayup_time = data.getJSONObject("data").getJSONObject("day_data").getString("c_stay_up_time");
            result_sleep_target = data.getJSONObject("data").getJSONObject("day_data").getString("c_sleep_target");
            result_woke_count = data.getJSONObject("data").getJSONObject("day_data").getString("c_wake_up_times");
            result_top_heart = data.getJSONObject("data").getJSONObject("day_data").getString("c_sleep_top_heartrate");
            // A target stored by the user replaces the server's c_sleep_target for the target text
            // and the percentage.
            if (!mUserSetTools.get_user_sleep_target().equals("")) {
                result_sleep_target = mUserSetTools.get_user_sleep_target();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyChart();
            return;
        }

        System.out.println("睡眠时间001= " + result_sleep_time);
        // A total of "0" counts as no sleep. The other summary fields are still filled below, and
        // the chart step later shows the empty layout again.
        if (!JavaUtil.isNull(result_sleep_time) && !result_sleep_time.equals("0")) {
            System.out.println("睡眠时间00111111111111= " + result_sleep_time);
            tv_day_sleep_time_hour.setText(MyTime.getTotalMinOfHour(result_sleep_time));
            tv_day_sleep_time_min.setText(MyTime.getTotalMinOfMin(result_sleep_time));
        } else {
            System.out.println("睡眠时间0012222222222= " + result_sleep_time);
            showEmptyChart();
            tv_day_sleep_time_hour.setText(R.string.sleep_gang);
            tv_day_sleep_time_min.setText(R.string.sleep_gang);
        }
        // MyTime.getHours and getTotalMinOfMin split one stored value into the hour and minute
        // views.
        if (!JavaUtil.isNull(result_sleep_deep_time)) {
            tv_day_sleep_deep_hour.setText(MyTime.getHours(result_sleep_deep_time));
            tv_day_sleep_deep_min.setText(MyTime.getTotalMinOfMin(result_sleep_deep_time));

        } else {
            tv_day_sleep_deep_hour.setText(R.string.sleep_gang);
            tv_day_sleep_deep_min.setText(R.string.sleep_gang);

        }
        if (!JavaUtil.isNull(result_sleep_light_time)) {
            tv_day_sleep_light_hour.setText(MyTime.getHours(result_sleep_light_time));
            tv_day_sleep_light_min.setText(MyTime.getTotalMinOfMin(result_sleep_light_time));
        } else {
            tv_day_sleep_light_hour.setText(R.string.sleep_gang);
            tv_day_sleep_light_min.setText(R.string.sleep_gang);
        }
        if (!JavaUtil.isNull(getResult_sleep_stayup_time)) {
            tv_day_sleep_stayup_hour.setText(MyTime.getHours(getResult_sleep_stayup_time));
            tv_day_sleep_stayup_min.setText(MyTime.getTotalMinOfMin(getResult_sleep_stayup_time));

        } else {
            tv_day_sleep_stayup_hour.setText(R.string.sleep_gang);
            tv_day_sleep_stayup_min.setText(R.string.sleep_gang);
        }
        // The target text uses the hours of the target, which may come from the user's setting.
        if (!JavaUtil.isNull(result_sleep_target)) {
            tv_days_sleep_target_time.setText(getString(R.string.sleep_target) + " " + MyTime.getHours(result_sleep_target) + " " + getString(R.string.hour));
        }
        LogUtil.i("睡眠的百分比情况：", "睡眠时间:" + result_sleep_time + "------睡眠目标:" + result_sleep_target);

        // Integer percent of total over target, truncated: total "420" and target "480" give 0.875
        // * 100 = 87.5, shown as 87%. Non-numeric text makes parseFloat throw, and nothing here
        // catches it. A target of "0" gives an infinite quotient, which the int cast turns into
        // Integer.MAX_VALUE.
        if (!JavaUtil.isNull(result_sleep_time) && !JavaUtil.isNull(result_sleep_target)) {
            Float s = Float.parseFloat(result_sleep_time);
            Float t = Float.parseFloat(result_sleep_target);
            int percent = (int) ((s / t) * 100);
            LogUtil.i("睡眠百分比为:", percent + "");
            tv_days_sleep_target_time_percent.setText(percent + "%");
            progress_day_sleep.setProgress(percent);
        }

        if (!JavaUtil.isNull(result_woke_count)) {
            tv_day_sleep_woke_count.setText(result_woke_count);
        } else {
            tv_day_sleep_woke_count.setText(R.string.sleep_gang);
        }
        // With more than one ':', only the text between the first and second is used. A value with
        // no ':' makes the [1] index throw.
        if (!JavaUtil.isNull(result_top_heart)) {
            // Only the part after the first ':' is shown. A "0" there is shown as the dash.
            String heart = result_top_heart.split(":")[1];
            if (!"0".equals(heart)) {
                tv_day_sleep_top_heart.setText(heart);
            } else {
                tv_day_sleep_top_heart.setText(R.string.sleep_gang);
            }
        } else {
            tv_day_sleep_top_heart.setText(R.string.sleep_gang);
        }

        // bbb is only logged; the parse below repeats the same replacement.
        String bbb = result_sleep_original.replace("*", "\"");

        System.out.println("解析睡眠数据 abc aaa = " + result_sleep_original);
        System.out.println("解析睡眠数据 abc bbb = " + bbb);

        // The chart is drawn only when there is segment text and the total is not "0".
        if (JavaUtil.isNone(result_sleep_original) || result_sleep_time.equals("0")) {
            showEmptyChart();
        } else {
            showFullChart();
            // The stored segment text uses '*' where JSON needs '"', so quotes are restored before
            // Gson parses it.
            sleepData = GsonUtils.jsonToBean(result_sleep_original.replace("*", "\""), SleepData.class);
            // A new chart view replaces the old one for every drawn day. It must exist before
            // updata, which configures it.
            sleepChartView = new SleepChartView(context, null);
            sleepData = SleepData.getNorSleepData(sleepData);
            updata(sleepData);
            // Clearing the container first keeps exactly one chart in it.
            rl_sleep_chart_view.removeAllViews();
            rl_sleep_chart_view.addView(sleepChartView);
        }
    }

    /**
     * The left and right buttons move one day through numer and reload that day. The calendar
     * button opens the picker, and a tap on the picker's backdrop closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sleep_day_left:
                // String comparison: reaching the registration day stops further steps back. The
                // day must be produced in the same yyyy-MM-dd form as registTime for this to
                // match.
                if (MyTime.getBeforeDay(numer).equals(registTime)) {
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));
                    // numer changes before date and the request, so all three use the new day.
                    numer--;
                    date = MyTime.getBeforeDay(numer);
                    tv_sleep_day_date.setText(MyTime.getBeforeDay(numer));
                    requestSleepData(uid, MyTime.getBeforeDay(numer));
                }
                break;
            case R.id.btn_sleep_day_right:
                // numer 0 is today, so no later day is requested.
                if (numer == 0) {
                    Toast.makeText(context, R.string.next_day_is_coming, Toast.LENGTH_SHORT).show();
                } else {
                    numer++;
                    waitDialog = new WaitDialog(context);
                    waitDialog.show(getString(R.string.loading0));
                    date = MyTime.getBeforeDay(numer);
                    tv_sleep_day_date.setText(MyTime.getBeforeDay(numer));
                    requestSleepData(uid, MyTime.getBeforeDay(numer));
                }
                break;
            case R.id.btn_sleep_day_calender:
                showCalendarViewDialog();
                break;
            // rl_calendarview belongs to the calendar dialog, which registers this class as its
            // click listener.
            case R.id.rl_calendarview:
                dialog.dismiss();
                break;
        }

    }

    /**
     * Hides the chart, seek bar, legend and the moon and sun icons, shows the no-data views, and
     * resets every value to the dash string and the progress to 0.
     */
    private void showEmptyChart() {
        tv_day_sleep_nodata.setVisibility(View.VISIBLE);
        lin_day_sleep_nodata.setVisibility(View.VISIBLE);
        iv_day_sleep_moon.setVisibility(View.GONE);
        iv_day_sleep_sun.setVisibility(View.GONE);
        rl_sleep_chart_view.setVisibility(View.GONE);

        sleep_seek_bar.setVisibility(View.GONE);

        ll_sleep_chart_describe.setVisibility(View.GONE);

        tv_day_sleep_time_hour.setText(R.string.sleep_gang);
        tv_day_sleep_time_min.setText(R.string.sleep_gang);

        tv_day_sleep_deep_hour.setText(R.string.sleep_gang);
        tv_day_sleep_deep_min.setText(R.string.sleep_gang);

        tv_day_sleep_light_hour.setText(R.string.sleep_gang);
        tv_day_sleep_light_min.setText(R.string.sleep_gang);

        tv_day_sleep_stayup_hour.setText(R.string.sleep_gang);
        tv_day_sleep_stayup_min.setText(R.string.sleep_gang);

        tv_day_sleep_woke_count.setText(R.string.sleep_gang);
        tv_day_sleep_top_heart.setText(R.string.sleep_gang);

        tv_days_sleep_target_time_percent.setText(R.string.sleep_gang);
        progress_day_sleep.setProgress(0);
        // Shows the last known target, or 8 hours when none has been read.
        if (!JavaUtil.isNull(result_sleep_target)) {
            tv_days_sleep_target_time.setText(getString(R.string.sleep_target) + " " + MyTime.getHours(result_sleep_target) + " " + getString(R.string.hour));
        } else {
            tv_days_sleep_target_time.setText(getString(R.string.sleep_target) + " " + 8 + " " + getString(R.string.hour));
        }
    }

    /**
     * Reverses the visibility changes of showEmptyChart for the no-data views, chart, seek bar and
     * legend.
     */
    private void showFullChart() {
        tv_day_sleep_nodata.setVisibility(View.GONE);
        lin_day_sleep_nodata.setVisibility(View.GONE);
        rl_sleep_chart_view.setVisibility(View.VISIBLE);
        sleep_seek_bar.setVisibility(View.VISIBLE);
        ll_sleep_chart_describe.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the seek bar range and the chart axis from the segments. Both span 0 to the TotalTime2
     * result between the first and last start times, so progress maps onto the x axis. For
     * example, if TotalTime2 returns "600", progress 300 is the middle of the chart.
     */
    private void updata(SleepData sleepData) {
        String[] arrayOfString2 = new String[2];

        if (sleepData != null) {
            start_time = sleepData.sleepDataItems.get(0).startTime;
            end_time = sleepData.sleepDataItems.get(sleepData.sleepDataItems.size() - 1).startTime;
            System.out.println("拖动睡眠 开始时间 = " + start_time);
            System.out.println("拖动睡眠 结束时间 = " + end_time);
            // TotalTime2 returns a string, which must hold an integer for Integer.valueOf below.
            String s = MyTime.TotalTime2(start_time, end_time);
            System.out.println("拖动睡眠 计算出来的 = " + s);

            sleep_seek_bar.setMax(Integer.valueOf(s));
            // Resetting to 0 also refreshes the overlay for the new data through the listener.
            sleep_seek_bar.setProgress(0);

            arrayOfString2[0] = sleepData.sleepDataItems.get(0).startTime;
            arrayOfString2[1] = sleepData.sleepDataItems.get(sleepData.sleepDataItems.size() - 1).startTime;
            System.out.println("拖动睡眠 = arrayOfString2[0]  = " + arrayOfString2[0]);
            System.out.println("拖动睡眠 = arrayOfString2[1]  = " + arrayOfString2[1]);
            System.out.println("拖动睡眠 = data.duration  = " + sleepData.duration);


            // Only the first and last start times are shown as x labels.
            sleepChartView.setxLables(Arrays.asList(arrayOfString2));
            //设置x轴的最小时间分钟数
            sleepChartView.setxMin(0);
            //设置x轴的最大时间分钟数
            sleepChartView.setxMax(Integer.valueOf(s));
            sleepChartView.setItems(sleepData);
            sleepChartView.invalidate();
        } else {
            sleepChartView.setItems(null);
            // With no segments, the chart has no items and fixed labels over a 60 * 8 = 480 range.
            arrayOfString2[0] = "22:00";
            arrayOfString2[1] = "08:00";
            sleepChartView.setxMax(60 * 8);
            sleepChartView.setxMin(0);
            sleepChartView.setxLables(Arrays.asList(arrayOfString2));
            sleepChartView.invalidate();

        }

    }

    private void showCalendarViewDialog() {
        // A full-screen translucent dialog, so the backdrop view can catch taps outside the
        // calendar.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.calendar_view);
        materialCalendarView = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
        rl_calendarview = (RelativeLayout) dialog.findViewById(R.id.rl_calendarview);
        rl_calendarview.setOnClickListener(this);
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        // A parse failure leaves the matching bound at the current time and the selection
        // unchanged; the exception is only printed.
        try {
            materialCalendarView.setSelectedDate(format.parse(date));
            minCalendar.setTime(format.parse(registTime));
            maxCalendar.setTime(format.parse(MyTime.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Limits selection to the days from registration through today.
        materialCalendarView.state().edit().setMinimumDate(minCalendar.getTime()).commit();
        materialCalendarView.state().edit().setMaximumDate(maxCalendar.getTime()).commit();
        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay day, boolean selected) {
        if (selected) {
            dialog.dismiss();
            date = getSelectedDatesString();
            requestSleepData(uid, getSelectedDatesString());
            tv_sleep_day_date.setText(getSelectedDatesString());
            int i = (int) MyTime.getDaysBetween(MyTime.getTime(), getSelectedDatesString());
            numer = i;
        }
    }

    /**
     * Formats the calendar's selection with format; "No Selection" is returned when nothing is
     * selected.
     */
    private String getSelectedDatesString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return format.format(date.getDate());
    }

    /**
     * Month paging in the calendar needs no work here.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }
}
