/*
 * Lists one user's heart-rate records for a single day, fetched page by page from the server, and
 * lets the viewer move day by day or pick a day from a calendar dialog. A change of day, a
 * pull-to-refresh or a successful delete calls updateHealthyDataUp for page 1, and its result
 * replaces the list. Pulling up calls updateHealthyDataDown, and its result is appended. The date
 * field is the day every request uses, and numer holds its offset that the previous/next buttons
 * step through. Tapping a row opens HeartDetailsActivity; a long press offers deletion only when
 * the viewed uid equals the stored one.
 */
package com.melrenia.wearhealth.healthy.heart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.adapter.HeartHistoryListAdapter;
import com.melrenia.wearhealth.modle.HeartModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.ui.swiperefresh.RefreshLayout;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康-心率历史界面
 */
public class HeartHistoryActivity extends Activity implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {
    private TextView public_head_title, public_rili_data;

    /**
     * Day sent with every query and the same text shown in public_rili_data; the arrows, the
     * calendar and initData change it.
     */
    private String date;

    /**
     * uid is whose records are shown, taken from the HealthyUID extra; myid is the stored own uid,
     * and deletion is offered only when the two are equal.
     */
    private String uid;
    private String myid;
    private String username;

    /**
     * Lower bound for browsing: the previous-day button stops on this day and the calendar uses it
     * as its minimum date.
     */
    private String registTime;
    private Dialog dialog;
    private MaterialCalendarView materialCalendarView;
    /**
     * Parses and formats the yyyy-MM-dd text exchanged with the calendar widget.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Calendar minCalendar, maxCalendar;

    /** 记录 按天查询的 顺数顺数第几天 默认为0 今天 */
    private int numer = 0;

    private TextView heart_history_last;

    private LinearLayout progress_bar;
    private JSONObject HeartHistoryObject;

    private ListView heart_history_list;
    private HeartHistoryListAdapter mHeartHistoryListAdapter;

    private RefreshLayout swipe_blood_history;

    /** 当前的数据个数 */
    int lenght;

    private JSONObject DeleteHeartHistoryObject;

    private static final String TAG = "HeartHistory";

    private LinearLayout heart_no_data;
    private RelativeLayout rl_calendarview;

    private CardView include_head;

    /**
     * Extra keys shared with HeartDetailsActivity, which reads the same constants back out of the
     * bundle.
     */
    public static final String HEART_PUT_DATE = "heart_put_date";

    public static final String HAERT_PUT_HEART = "heart_put_diastolic";

    /**
     * initView has to come first, since initSetAdapter and initData use the views it finds;
     * initData then starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_history);
        initView();
        initSetAdapter();
        initData();
    }

    private void initView() {
        heart_no_data = (LinearLayout) findViewById(R.id.heart_no_data);
        heart_no_data.setOnClickListener(this);
        /* 选择时间 */
        public_rili_data = (TextView) findViewById(R.id.public_rili_data);
        /* 上一天 */
        findViewById(R.id.public_rili_zuo).setOnClickListener(this);
        /* 下一天 */
        findViewById(R.id.public_rili_you).setOnClickListener(this);
        /* 选择时间 按钮 */
        findViewById(R.id.public_rili_calender).setOnClickListener(this);

        heart_history_list = (ListView) findViewById(R.id.heart_history_list);
        swipe_blood_history = (RefreshLayout) findViewById(R.id.swipe_blood_history);

        // 设置下拉刷新控件 轮询圆圈的颜色
        swipe_blood_history.setColorSchemeColors(Color.GRAY, Color.GREEN);
        // 设置footerlayout
        swipe_blood_history.setFooterView(this, heart_history_list, R.layout.listview_footer);

        // 监听刷新事件，下拉时才触发
        swipe_blood_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            // A pull always reloads page 1 of the current day, replacing whatever is listed.
            @Override
            public void onRefresh()
            {
                // 该方法体在下拉刷新的时候由Android主线程调用
                updateHealthyDataUp(1, 10, date);
            }
        });
        // 监听加载更多事件
        swipe_blood_history.setOnLoadListener(new RefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // 该方法体在上拉加载更多的时候由Android主线程调用
                lenght = heart_history_list.getCount() - 1;
                // 每页10条数据，只有整页时才继续加载下一页
                if (lenght >= 10 && lenght % 10 == 0)
                {
                    // The next page is requested 500 ms later through a Handler bound to the
                    // calling (main) thread; lenght is read again when the Runnable runs.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateHealthyDataDown(lenght / 10 + 1, 10, date);
                        }
                    }, 500);
                } else
                {
                    // No request will run in this branch, so the loading state must be ended here
                    // or the footer stays busy.
                    swipe_blood_history.setLoading(false);
                }
            }
        });

        progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
        /* 后退按钮 */
        findViewById(R.id.public_head_back).setOnClickListener(this);
        /* 页面标题 */
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.heart));

        heart_history_last = (TextView) findViewById(R.id.heart_history_last);

        include_head = (CardView) findViewById(R.id.include_head);
        // setElevation only exists from API 21 on, so older devices keep the card's default
        // shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            include_head.setElevation(0);
        }
    }

    void initSetAdapter() {
        mHeartHistoryListAdapter = new HeartHistoryListAdapter(this);
        heart_history_list.setAdapter(mHeartHistoryListAdapter);

        heart_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter directly; the details screen receives only the
                // record's date and heart value as strings.
                HeartModle device = mHeartHistoryListAdapter.getDevice(position);

                Intent intent = new Intent(HeartHistoryActivity.this, HeartDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(HEART_PUT_DATE, device.get_c_date());
                bundle.putString(HAERT_PUT_HEART, device.get_c_heart());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        heart_history_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press even when deletion is not offered, so no
                // item click follows it.
                if(myid.equals(uid)) showDeleteHistoryData(position);
                return true;
            }
        });

    }

    void initData() {
        // Starts on today's date, matching numer's initial 0.
        date = MyTime.getTime();
        public_rili_data.setText(date);

        HeartHistoryObject = new JSONObject();
        DeleteHeartHistoryObject = new JSONObject();

        // uid comes from the launching intent; myid, username and registTime come from saved
        // preferences, with an empty string passed as the default.
        uid = getIntent().getStringExtra("HealthyUID");
        myid = SharedPreferencesUitls.getStringData(this, "uid", "");
        username = SharedPreferencesUitls.getStringData(this, "username", "");
        registTime = SharedPreferencesUitls.getStringData(this, "registTime", "");
        // Only the text before the first space is kept, e.g. a stored "yyyy-MM-dd HH:mm:ss" value
        // becomes its yyyy-MM-dd day; an empty value falls back to a fixed day.
        registTime = registTime.isEmpty() ? "2017-02-14" : registTime.split(" ")[0];

        updateHealthyDataUp(1, 10, date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;

            case R.id.public_rili_calender:
                showCalendarViewDialog();
                break;

            // Tapping the dialog's outer layout closes the calendar; dialog stays null until the
            // calendar has been opened once.
            case R.id.rl_calendarview:
                if (dialog != null) dialog.dismiss();
                break;

            // 上一天
            case R.id.public_rili_zuo:
                // The current day, computed from numer, is compared with registTime; on that day
                // the button only shows a toast and leaves numer and date unchanged.
                String numer0 = MyTime.getBeforeDay(numer);
                if (numer0.equals(registTime)) {
                    Toast.makeText(HeartHistoryActivity.this, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                    return;
                }

                // numer drops by one per step back from today's 0, and both the shown text and the
                // query day are derived from the new value.
                numer = numer - 1;

                date = MyTime.getBeforeDay(numer);
                public_rili_data.setText(MyTime.getBeforeDay(numer));
                updateHealthyDataUp(1, 10, date);
                break;

            // 下一天
            case R.id.public_rili_you:
                // At numer 0 the next-day button does nothing; otherwise each step raises numer by
                // one.
                if (numer == 0) return;
                numer = numer + 1;
                date = MyTime.getBeforeDay(numer);
                public_rili_data.setText(MyTime.getBeforeDay(numer));
                updateHealthyDataUp(1, 10, date);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新心率数据 下拉刷新
     *
     */
    private void updateHealthyDataUp(final int page, final int pagesize, String date) {
        // The progress overlay and the disabled list block taps until closeSwipeRefresh runs in
        // either callback.
        progress_bar.setVisibility(View.VISIBLE);
        heart_history_list.setEnabled(false);

        // The body asks for uid's records with c_heart "1" for the given day, page and page size;
        // pages are counted from 1.
        final String json =
                "{\"c\":\"ctl000016\","
                        + "\"m\":\"getHealthDataByPage\","
                        + "\"data\":"
                        + "{\"c_uid\":\"" + uid
                        + "\",\"c_heart\":\"1"
                        + "\",\"c_date\":" + date
                        + ",\"page\":" + String.valueOf(page)
                        + ",\"pagesize\":" + String.valueOf(pagesize)
                        + "}}";

        try {
            HeartHistoryObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("获取心率数据 上传 = " + HeartHistoryObject.toString());

        // A result field other than "1", or a network error, switches to the no-data view through
        // isShowData(2).
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, HeartHistoryObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                closeSwipeRefresh();
                LogUtil.i(TAG, result.toString());
                System.out.println("获取心率数据 下发 = " + result.toString());
                if ("1".equals(result.optString("result"))) {
                    processDataUp(result);
                } else {
                    isShowData(2);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                isShowData(2);
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                LogUtil.i(TAG, "error");
                closeSwipeRefresh();
            }
        });
    }

    /* 处理数据 */
    private void processDataUp(JSONObject result) {
        // The adapter is cleared first so that rows from a previous day or an earlier load never
        // mix with the new ones.
        mHeartHistoryListAdapter.clear();
        ArrayList<HeartModle> heartModle = HeartModle.getHeartModle(result);
        if (heartModle != null && !heartModle.isEmpty()) {
            isShowData(0);
            for (int i = 0; i < heartModle.size(); i++) {
                // The first record's heart value becomes the headline figure, so the server's
                // ordering decides which reading is shown there.
                if (i == 0) {
                    heart_history_last.setText(heartModle.get(i).get_c_heart());
                }
                mHeartHistoryListAdapter.addDevice(heartModle.get(i));
                mHeartHistoryListAdapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty list from HeartModle means the day has no data: the empty view is
            // shown and the list is emptied.
            isShowData(1);
            mHeartHistoryListAdapter.RemoveAllDevice();
            mHeartHistoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新心率数据 上拉加载更多
     *
     */
    private void updateHealthyDataDown(final int page, final int pagesize, String date) {
        // The overlay and the disabled list stay until closeSwipeRefreshDown runs in either
        // callback.
        progress_bar.setVisibility(View.VISIBLE);
        heart_history_list.setEnabled(false);

        // Same body as updateHealthyDataUp except for the page; the different key order does not
        // matter in JSON.
        final String json =
                "{\"c\":\"ctl000016\","
                        + "\"m\":\"getHealthDataByPage\","
                        + "\"data\":"
                        + "{\"c_uid\":\"" + uid
                        + "\",\"c_heart\":\"1"
                        + "\",\"page\":" + String.valueOf(page)
                        + ",\"c_date\":" + date
                        + ",\"pagesize\":" + String.valueOf(pagesize)
                        + "}}";

        try {
            HeartHistoryObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, HeartHistoryObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                closeSwipeRefreshDown();
                LogUtil.i(TAG, result.toString());
                // Any other result is ignored, which leaves the rows already listed in place.
                if ("1".equals(result.optString("result"))) {
                    processDataDown(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);

                LogUtil.i(TAG, "error");
                closeSwipeRefreshDown();
            }
        });
    }

    /* 处理数据 */
    private void processDataDown(JSONObject result) {
        ArrayList<HeartModle> heartModle = HeartModle.getHeartModle(result);
        // Rows are only appended here; an empty list adds nothing but still makes the list view
        // visible.
        if (heartModle != null) {
            isShowData(0);
            for (int i = 0; i < heartModle.size(); i++) {
                mHeartHistoryListAdapter.addDevice(heartModle.get(i));
                mHeartHistoryListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 关闭下拉刷新
     */
    private void closeSwipeRefresh() {
        progress_bar.setVisibility(View.GONE);
        heart_history_list.setEnabled(true);

        // The spinner is stopped only while a pull is in progress, so this call has no effect on
        // it after the initial load or the arrow buttons.
        if (swipe_blood_history != null) if (swipe_blood_history.isRefreshing()) swipe_blood_history.setRefreshing(false);
    }

    /**
     * 关闭上拉加载
     */
    private void closeSwipeRefreshDown() {
        progress_bar.setVisibility(View.GONE);
        heart_history_list.setEnabled(true);
        // Ends the footer loading state that onLoad started, on both success and error.
        swipe_blood_history.setLoading(false);
    }

    /**
     * 长点数据 是否删除该数据
     *
     */
    void showDeleteHistoryData(final int position) {
        // Only the positive button deletes; the negative one just lets the dialog close.
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_prompt)).setMessage(getString(R.string.delete_history_tip)).setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteHealthyData(position);
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * The server is told which record to delete by uid and the row's c_date alone; position must
     * still index the same row when the dialog is confirmed.
     */
    private void DeleteHealthyData(int position) {
        progress_bar.setVisibility(View.VISIBLE);
        heart_history_list.setEnabled(false);

        final String json =
                "{\"c\":\"ctl000016\","
                        + "\"m\":\"deleteHealthData\","
                        + "\"data\":["
                        + "{"
                        +      "\"c_uid\":\"" + uid       + "\","
                        +      "\"c_date\":\"" + mHeartHistoryListAdapter.getDevice(position).get_c_date() + "\""
                        + "}"
                        + "]}";

        try {
            DeleteHeartHistoryObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, DeleteHeartHistoryObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                // On success the day is reloaded from page 1, and that request's callback hides
                // the overlay; otherwise the overlay is hidden here.
                if ("1".equals(result.optString("result"))) {
                    // 更新数据
                   updateHealthyDataUp(1, 10, date);
                } else {

                    progress_bar.setVisibility(View.GONE);
                    heart_history_list.setEnabled(true);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, "error");
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                progress_bar.setVisibility(View.GONE);
                heart_history_list.setEnabled(true);
            }
        });
    }

    /**
     * 日历选择器的提示
     */
    private void showCalendarViewDialog() {
        // A new dialog is built on each open and kept in dialog, so that rl_calendarview clicks
        // and onDateSelected can dismiss it.
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.calendar_view);

        materialCalendarView = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
        rl_calendarview = (RelativeLayout) dialog.findViewById(R.id.rl_calendarview);
        rl_calendarview.setOnClickListener(this);

        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        // The calendar is limited to the span from registTime through today. If any parse fails,
        // the rest of the block is skipped and the remaining limits stay at the current time.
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

    /**
     * 用于接收用户分期的一月中的哪一天
     *
     * @param widget
     * @param date
     * @param selected
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only a selection closes the dialog and reloads; a deselection is ignored.
        if (selected) {
            dialog.dismiss();

            // The day is read back from the widget's selection in yyyy-MM-dd form, and numer is
            // then recomputed from its distance to today so that the arrow buttons continue from
            // the picked day.
            this.date = getSelectedDatesString();
            // 格式化
            public_rili_data.setText(getSelectedDatesString());

            // 日历选择的日期 与当前日期的对比
            numer = (int) MyTime.getDaysBetween(MyTime.getTime(), getSelectedDatesString());

            // 更新心率数据
            updateHealthyDataUp(1, 10, this.date);

            System.out.println("日历 numer = " + numer);
            System.out.println("日历 getSelectedDatesString = " + getSelectedDatesString());
        }
    }

    /**
     * 获得日历控件所选日期的字符串
     */
    private String getSelectedDatesString() {
        // With no selection, a placeholder string is returned instead of a date.
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return format.format(date.getDate());
    }

    /**
     * 用户滑动选择的不是当前月份的哪个日期
     *
     * @param widget
     * @param date
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    /**
     * type 0 shows the list; 1 (an empty day) and any other value (a failed request) both reset
     * the headline to "0" and show the no-data view.
     */
    private void isShowData(int type) {
        if (type == 0) {
            heart_no_data.setVisibility(View.GONE);
            swipe_blood_history.setVisibility(View.VISIBLE);
        } else if (type == 1) { // 数据为空
            heart_history_last.setText("0");
            heart_no_data.setVisibility(View.VISIBLE);
            swipe_blood_history.setVisibility(View.GONE);
        } else {
            heart_history_last.setText("0");
            heart_no_data.setVisibility(View.VISIBLE);
            swipe_blood_history.setVisibility(View.GONE);
        }
    }
}
