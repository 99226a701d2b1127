/*
 * Lists one user's blood-pressure measurements for one day, fetched ten at a time from the server
 * as JSON POST requests through VolleyRequest. The day shown is held in date, and numer is the day
 * offset passed to MyTime.getBeforeDay. The arrow buttons and the calendar dialog change both,
 * then call updateHealthyDataUp, which reloads page 1 and replaces the list through processDataUp.
 * Loading at the list footer calls updateHealthyDataDown for a later page, which processDataDown
 * appends. Tapping a row opens MesureDetailsActivity with that row's values; long-pressing one
 * asks for confirmation, sends a delete request and reloads.
 */
package com.melrenia.wearhealth.healthy.mesure;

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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.adapter.MesureHistoryListAdapter;
import com.melrenia.wearhealth.modle.MeasureModle;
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
 * 血压历史（测量历史）
 */

public class MesureHistoryActivity extends Activity implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {
    private ListView blood_history_list;
    private TextView mesure_history_heart;
    private TextView mesure_history_sbp;
    private TextView mesure_history_dbp;
    /**
     * Body of the latest page request, rebuilt from a string before each send.
     */
    private JSONObject BloodHistoryObject;
    private JSONObject DeleteBloodHistoryObject;
    private MesureHistoryListAdapter mMesureHistoryListAdapter;
    /**
     * progress_bar is shown and the list disabled while a request is in flight; blood_no_data
     * takes the list's place when there is nothing to show.
     */
    private LinearLayout progress_bar, blood_no_data;
    private RefreshLayout swipe_blood_history;
    /**
     * Also used as the Volley request tag for page and delete requests.
     */
    private static final String TAG = "BloodHistory";
    /**
     * 背景 日历
     */
    private RelativeLayout rl_calendarview;
    private MaterialCalendarView materialCalendarView;
    /**
     * The same pattern parses date and registTime for the calendar bounds and formats the picked
     * day, so those strings must stay in yyyy-MM-dd form.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Calendar minCalendar;
    Calendar maxCalendar;
    private Dialog dialog;
    private TextView public_rili_data;
    private TextView public_head_title;//顶部标题
    private String registTime;//注册日期 yyyy-MM-dd
    /**
     * The day whose data is shown and sent as c_date; today in initData, then changed by the
     * arrows and the calendar.
     */
    private String date;

    /**
     * uid is the user whose history is shown, from the HealthyUID extra; myid and username come
     * from shared preferences, and deleting is enabled only when myid equals uid.
     */
    private String uid, myid, username;

    private CardView include_head;

    @Override
    protected void onCreate(Bundle
                                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesure_history);

        // initView must run first, because initSetAdapter and initData use the list and text views
        // it binds.
        initView();
        initSetAdapter();
        initData();
    }

    private void initView() {
        blood_no_data = (LinearLayout) findViewById(R.id.blood_no_data);
        blood_no_data.setOnClickListener(this);
        public_rili_data = ((TextView) findViewById(R.id.public_rili_data));
        findViewById(R.id.public_rili_zuo).setOnClickListener(this);
        findViewById(R.id.public_rili_you).setOnClickListener(this);
        findViewById(R.id.public_rili_calender).setOnClickListener(this);
        blood_history_list = (ListView) findViewById(R.id.blood_history_list);
        swipe_blood_history = (RefreshLayout) findViewById(R.id.swipe_blood_history);
        swipe_blood_history.setColorSchemeColors(Color.GRAY, Color.GREEN);
        swipe_blood_history.setFooterView(MesureHistoryActivity.this, blood_history_list, R.layout.listview_footer);

        swipe_blood_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1 of the current day.
                updateHealthyDataUp(1, 10, date);
            }
        });

        swipe_blood_history.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The list count minus one is taken as the rows loaded. Example: a count of 21
                // gives 20, which passes both tests and requests page 20 / 10 + 1 = 3. A count of
                // 16 gives 15, which only ends the loading state.
                lenght = blood_history_list.getCount() - 1;
                if (lenght >= 10 && lenght % 10 == 0) {
                    // 加载更多
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateHealthyDataDown((lenght / 10) + 1, 10, date);
                        }
                    }, 500);
                } else {
                    // 不满一页数、没数据时不触发加载事件
                    swipe_blood_history.setLoading(false);
                }
            }
        });
        progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.health_mesure_history));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        mesure_history_heart = ((TextView) findViewById(R.id.mesure_history_heart));
        mesure_history_sbp = ((TextView) findViewById(R.id.mesure_history_sbp));
        mesure_history_dbp = ((TextView) findViewById(R.id.mesure_history_dbp));
        include_head = (CardView) findViewById(R.id.include_head);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            include_head.setElevation(0);
        }
    }

    /**
     * Day offset for MyTime.getBeforeDay, 0 at start. The left arrow lowers it, the right arrow
     * raises it only while it is not 0, and a calendar pick recomputes it.
     */
    private int numer = 0;

    void initSetAdapter() {
        mMesureHistoryListAdapter = new MesureHistoryListAdapter(this);
        blood_history_list.setAdapter(mMesureHistoryListAdapter);

        blood_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("点到了");
                // Position i indexes the adapter directly; the four strings put here become the
                // extras MesureDetailsActivity reads.
                MeasureModle device = mMesureHistoryListAdapter.getDevice(i);
                Intent intent = new Intent(MesureHistoryActivity.this, MesureDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(MEASURE_PUT_DATE, device.get_c_date());
                bundle.putString(MEASURE_PUT_HEART, device.get_c_heart());
                bundle.putString(MEASURE_PUT_SYSTOLIC, device.get_c_systolic());
                bundle.putString(MEASURE_PUT_DIASTOLIC, device.get_c_diastolic());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        blood_history_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Delete is offered only on one's own history; returning true consumes the long
                // press, so the item click does not also fire.
                if (myid.equals(uid)) {
                    showDeleteHistoryData(position);
                }
                return true;
            }
        });
    }

    void initData() {
        // 获取数据列表
        date = MyTime.getTime();
        public_rili_data.setText(date);
        // Both request bodies start empty and are replaced before each request.
        BloodHistoryObject = new JSONObject();
        DeleteBloodHistoryObject = new JSONObject();
        Intent intent = getIntent();
        uid = intent.getStringExtra("HealthyUID");

        myid = SharedPreferencesUitls.getStringData(this,"uid","");
        username = SharedPreferencesUitls.getStringData(this,"username","");
        registTime = SharedPreferencesUitls.getStringData(this, "registTime", "");
        // Keeps the part before the first space, so a stored date-time becomes its date. An empty
        // value falls back to a fixed earliest date, which bounds the left arrow and the calendar
        // minimum.
        registTime = registTime.isEmpty() ? "2017-02-14" : registTime.split(" ")[0];

        // The only automatic load; later loads come from refresh, the arrows, the calendar or a
        // delete.
        updateHealthyDataUp(1, 10, date);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back://返回
                finish();
                break;
            case R.id.public_rili_zuo:
                // This checks the day now on screen, before stepping back.
                if (MyTime.getBeforeDay(numer).equals(registTime)) {
                    Toast.makeText(this, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                } else {
                    numer--;
                    // date and the header text are both set from the new offset, so they stay in
                    // step.
                    date = MyTime.getBeforeDay(numer);
                    public_rili_data.setText(MyTime.getBeforeDay(numer));
                    updateHealthyDataUp(1, 10, date);
                }

                break;
            case R.id.public_rili_you:
                // At offset 0 the right arrow does nothing, so the user can't step past the
                // starting day.
                if (numer == 0) {
                } else {
                    numer++;
                    date = MyTime.getBeforeDay(numer);
                    public_rili_data.setText(MyTime.getBeforeDay(numer));
                    updateHealthyDataUp(1, 10, date);
                }
                break;
            case R.id.public_rili_calender:    //日历
                showCalendarViewDialog();
                break;
            // Tapping the dim background around the calendar closes the dialog; dialog stays null
            // until the calendar has been opened once.
            case R.id.rl_calendarview:    //日历背景
                if (dialog != null) {
                    dialog.dismiss();
                }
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

    private void updateHealthyDataUp(int page, int pagesize, String date) {
        // Locks the list until closeSwipeRefresh runs from either callback.
        progress_bar.setVisibility(View.VISIBLE);
        blood_history_list.setEnabled(false);
        // The body names control ctl000016 and method getHealthDataByPage, with uid, the day, the
        // page number and the page size; the day and both numbers are concatenated without quotes.
        String bloodHistory = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\"" + uid + "\"" + ",\"c_diastolic\":\"1\",\"c_systolic\":\"1\",\"c_date\":" + date +
                ",\"page\":" + String.valueOf(page) + ",\"pagesize\":" + String.valueOf(pagesize) + "}}";
        try {
            BloodHistoryObject = new JSONObject(bloodHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(MesureHistoryActivity.this, BengXinUtils.BASE_URL, TAG, BloodHistoryObject, new VolleyInterface(MesureHistoryActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                closeSwipeRefresh();
                LogUtil.i(TAG, result.toString());
                // A result field of "1" marks success. Any other value, like a network error,
                // zeroes the summary values and shows the no-data view.
                if ("1".equals(result.optString("result"))) {
                    processDataUp(result);
                } else {
                    isShowData(2);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, "error");
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                isShowData(2);
                closeSwipeRefresh();
            }
        });

    }

    /**
     * A refresh replaces the list, unlike processDataDown, which appends to it. A null or empty
     * result clears the adapter and shows the no-data view.
     */
    private void processDataUp(JSONObject result) {
        mMesureHistoryListAdapter.clear();
        ArrayList<MeasureModle> measureModles = MeasureModle.getBloodModle(result);
        if (measureModles != null && !measureModles.isEmpty()) {
            isShowData(0);
            for (int i = 0; i < measureModles.size(); i++) {
                // The first row returned fills the heart, systolic and diastolic summary at the
                // top.
                if (i == 0) {
                    mesure_history_heart.setText(measureModles.get(i).get_c_heart());
                    mesure_history_sbp.setText(measureModles.get(i).get_c_systolic());
                    mesure_history_dbp.setText(measureModles.get(i).get_c_diastolic());
                }
                mMesureHistoryListAdapter.addDevice(measureModles.get(i));
                mMesureHistoryListAdapter.notifyDataSetChanged();
            }
        } else {
            isShowData(1);
            mMesureHistoryListAdapter.RemoveAllDevice();
            mMesureHistoryListAdapter.notifyDataSetChanged();
        }

    }

    private void updateHealthyDataDown(int page, int pagesize, String date) {
        progress_bar.setVisibility(View.VISIBLE);
        blood_history_list.setEnabled(false);
        // Same body as updateHealthyDataUp apart from key order; only the handling of the reply
        // differs.
        String bloodHistory = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\"" + uid + "\"" + ",\"c_diastolic\":\"1\",\"c_systolic\":\"1\",\"page\":" + String.valueOf(page) + ",\"c_date\":" + date +
                ",\"pagesize\":" + String.valueOf(pagesize) + "}}";
        try {
            BloodHistoryObject = new JSONObject(bloodHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.RequestPost(MesureHistoryActivity.this, BengXinUtils.BASE_URL, TAG, BloodHistoryObject, new VolleyInterface(MesureHistoryActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                closeSwipeRefreshDown();
                LogUtil.i(TAG, result.toString());
                // A reply other than "1" adds nothing and leaves the list as it is.
                if ("1".equals(result.optString("result"))) {
                    processDataDown(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                LogUtil.i(TAG, "error");
                // On error the rows already loaded stay in the adapter and the list stays shown.
                closeSwipeRefreshDown();
            }
        });

    }

    private void processDataDown(JSONObject result) {

        ArrayList<MeasureModle> measureModles = MeasureModle.getBloodModle(result);
        // An empty list still switches to the list view but adds no rows; only null skips the
        // update.
        if (measureModles != null) {
            isShowData(0);
            for (int i = 0; i < measureModles.size(); i++) {
                mMesureHistoryListAdapter.addDevice(measureModles.get(i));
                mMesureHistoryListAdapter.notifyDataSetChanged();
            }
        }

    }

    //关闭刷新（顶部 数据）
    private void closeSwipeRefresh() {
        // Runs at the end of every page-1 request, on error too; the pull spinner is stopped only
        // if it is running.
        progress_bar.setVisibility(View.GONE);
        blood_history_list.setEnabled(true);
        if (swipe_blood_history != null && swipe_blood_history.isRefreshing()) {
            swipe_blood_history.setRefreshing(false);
        }
    }

    //关闭刷新（底部 更多数据）
    private void closeSwipeRefreshDown() {
        progress_bar.setVisibility(View.GONE);
        blood_history_list.setEnabled(true);
        // Clears the footer's loading state so onLoad can fire again.
        swipe_blood_history.setLoading(false);
    }

    void showDeleteHistoryData(final int position) {
        // Confirmation dialog; only the positive button acts, and the negative one just closes it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.delete_history_tip))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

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

    private void DeleteHealthyData(final int position) {

        progress_bar.setVisibility(View.VISIBLE);
        blood_history_list.setEnabled(false);
        System.out.println("长按点击到这里了 position = " + position + " 日期 = " + mMesureHistoryListAdapter.getDevice(position).get_c_date());
        // The row is identified by uid and its c_date string, sent in a one-element data array
        // with method deleteHealthData; here the date is quoted.
        String healthHistory = "{\"c\":\"ctl000016\",\"m\":\"deleteHealthData\",\"data\":[{\"c_uid\":\""
                + uid + "\",\"c_date\":" + "\"" + mMesureHistoryListAdapter.getDevice(position).get_c_date() + "\"}]}";
        try {
            DeleteBloodHistoryObject = new JSONObject(healthHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("长按点击到这里了 删除数据格式 = " + DeleteBloodHistoryObject.toString());
        VolleyRequest.RequestPost(MesureHistoryActivity.this, BengXinUtils.BASE_URL, TAG, DeleteBloodHistoryObject, new VolleyInterface(MesureHistoryActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                System.out.println("长按点击到这里了 删除数据回调 = " + result);
                if ("1".equals(result.optString("result"))) {
                    // On success the day reloads from page 1, whose callback hides the progress
                    // bar and re-enables the list.
                    updateHealthyDataUp(1, 10, date);
                } else {
                    // A rejected delete only releases the lock, and the row stays.
                    progress_bar.setVisibility(View.GONE);
                    blood_history_list.setEnabled(true);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                LogUtil.i(TAG, "error");
                blood_history_list.setEnabled(true);
                progress_bar.setVisibility(View.GONE);
            }
        });

    }


    //time
    private void showCalendarViewDialog() {
        // A new dialog is built each time, and the field is pointed at it.
        dialog = new Dialog(MesureHistoryActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.calendar_view);
        //实例化日历控件
        materialCalendarView = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
        rl_calendarview = (RelativeLayout) dialog.findViewById(R.id.rl_calendarview);
        rl_calendarview.setOnClickListener(this);
        //设置最大和最小日期，可以实现日历的禁用点
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        // If a parse fails, the rest of the try block is skipped, and any calendar not yet set
        // keeps the current time.
        try {
            materialCalendarView.setSelectedDate(format.parse(date));
            minCalendar.setTime(format.parse(registTime));
            maxCalendar.setTime(format.parse(MyTime.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Minimum is the registration day and maximum is today, so days outside that range can't
        // be picked.
        materialCalendarView.state().edit()
                .setMinimumDate(minCalendar.getTime())
                .commit();
        materialCalendarView.state().edit()
                .setMaximumDate(maxCalendar.getTime())
                .commit();
        //日期被点击的监听器
        materialCalendarView.setOnDateChangedListener(this);
        //日历被滑动所新增月份的监听器
        materialCalendarView.setOnMonthChangedListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Only a selection, not a deselection, closes the dialog and reloads.
        if (selected) {
            dialog.dismiss();
            this.date = getSelectedDatesString();
            public_rili_data.setText(getSelectedDatesString());
            // numer is recomputed as the days between today and the pick, so the arrows go on from
            // the picked day.
            numer = (int) MyTime.getDaysBetween(MyTime.getTime(), getSelectedDatesString());

            updateHealthyDataUp(1, 10, this.date);
            System.out.println("日历 numer = " + numer);
            System.out.println("日历 getSelectedDatesString = " + getSelectedDatesString());
        }
    }

    private String getSelectedDatesString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            // Returned only when nothing is selected; this text is not in yyyy-MM-dd form.
            return "No Selection";
        }
        return format.format(date.getDate());
    }

    /**
     * Required by OnMonthChangedListener; swiping to another month does nothing here.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

    }

    /**
     * 0 shows the list. Any other value zeroes the three summary values and shows the no-data view
     * in its place; 1 is used for an empty result and 2 for a failed request.
     */
    private void isShowData(int num) {
        if (num == 0) {
            blood_no_data.setVisibility(View.GONE);
            swipe_blood_history.setVisibility(View.VISIBLE);
        } else if (num == 1) {
            mesure_history_heart.setText("0");
            mesure_history_sbp.setText("0");
            mesure_history_dbp.setText("0");
            blood_no_data.setVisibility(View.VISIBLE);
            swipe_blood_history.setVisibility(View.GONE);
        } else {
            mesure_history_heart.setText("0");
            mesure_history_sbp.setText("0");
            mesure_history_dbp.setText("0");
            blood_no_data.setVisibility(View.VISIBLE);
            swipe_blood_history.setVisibility(View.GONE);
        }
    }

    /**
     * Rows counted in onLoad, kept as a field so the delayed runnable can read them.
     */
    int lenght;

    /**
     * Extra keys shared with MesureDetailsActivity, which reads the four values under them.
     */
    public static final String MEASURE_PUT_DATE = "measure_put_date";
    public static final String MEASURE_PUT_HEART = "measure_put_heart";
    public static final String MEASURE_PUT_SYSTOLIC = "measure_put_systolic";
    public static final String MEASURE_PUT_DIASTOLIC = "measure_put_diastolic";
}
