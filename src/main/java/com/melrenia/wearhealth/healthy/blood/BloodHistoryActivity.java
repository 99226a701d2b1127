/*
 * Lists one user's blood-pressure readings for a single day, fetched ten at a time from the server
 * through Volley. initData sets the day to today, reads the viewed user's id from the intent and
 * the stored user id, then loads page 1. The arrow buttons and a calendar dialog change the shared
 * date and numer fields and reload page 1. That path, updateHealthyDataUp into processDataUp,
 * replaces the list. Scrolling past the footer instead appends the next page through
 * updateHealthyDataDown and processDataDown. A tap opens BloodDetailsActivity; a long press lets
 * the stored user delete that day's record, and the day is then reloaded.
 */
package com.melrenia.wearhealth.healthy.blood;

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
import com.melrenia.wearhealth.adapter.BloodHistoryListAdapter;
import com.melrenia.wearhealth.modle.BloodModle;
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

public class BloodHistoryActivity extends Activity implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener{

	private static final String TAG = "BloodHistory";
	/**
	 * Bundle keys that BloodDetailsActivity reads back; changing one here changes what the details
	 * screen receives.
	 */
	public static final String BLOOD_PUT_DATE = "blood_put_date";
	public static final String BLOOD_PUT_DIASTOLIC = "blood_put_diastolic";
	public static final String BLOOD_PUT_SYSTOLIC = "blood_put_systolic";

	private TextView public_head_title;
	private TextView public_rili_data;
	private RelativeLayout rl_calendarview;
	private ListView blood_history_list;
	private BloodHistoryListAdapter mBloodHistoryListAdapter;
	private LinearLayout progress_bar;
	/**
	 * Request body of the latest list request, rebuilt by both load methods before each post.
	 */
	private JSONObject BloodHistoryObject;// 血壓歷史數據
	private JSONObject DeleteBloodHistoryObject;
	private RefreshLayout swipe_blood_history;
	private TextView blood_history_last1;
	private TextView blood_history_last2;
	private Dialog dialog;
	private MaterialCalendarView materialCalendarView;
	/**
	 * uid is the user whose readings are shown, from the "HealthyUID" extra. myid is the stored
	 * user id; deletion is offered only when the two are equal.
	 */
	private String uid;
	private String myid;
	Calendar maxCalendar;
	Calendar minCalendar;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private String registTime;
	private String date;
	/**
	 * Day offset passed to MyTime.getBeforeDay. The left arrow decrements it, the right arrow
	 * increments it, and the right arrow does nothing while it is 0, its value when the screen
	 * opens on today.
	 */
	private int numer = 0; // 日历
	private String username;
	int lenght; //swiperefresh下拉一次下拉數據條數，用來判斷能否繼續下拉获取數據。
	private LinearLayout blood_no_data;
	private CardView include_head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_history);

		// Order matters: initSetAdapter and initData use views bound in initView, and initData
		// fires the first request, whose success handler fills the adapter.
		initView();
		initSetAdapter();
		initData();
	}

	private void initView() {

		blood_no_data = (LinearLayout) findViewById(R.id.blood_no_data);
		blood_no_data.setOnClickListener(this);
		public_rili_data = (TextView) findViewById(R.id.public_rili_data);
		findViewById(R.id.public_rili_zuo).setOnClickListener(this);
		findViewById(R.id.public_rili_you).setOnClickListener(this);
		findViewById(R.id.public_rili_calender).setOnClickListener(this);

		blood_history_list = (ListView) findViewById(R.id.blood_history_list);
		
		swipe_blood_history = (RefreshLayout) findViewById(R.id.swipe_blood_history);
		swipe_blood_history.setColorSchemeColors(Color.GRAY, Color.GREEN);
		// Attaches the list footer that the load-more gesture reports through onLoad below.
		swipe_blood_history.setFooterView(this, blood_history_list, R.layout.listview_footer);
		swipe_blood_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down always reloads page 1 of the current date and replaces whatever
				// pages were appended.
				updateHealthyDataUp(1, 10, date);
			}
		});
		swipe_blood_history.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// The list count minus one is taken as the number of records already loaded.
				lenght = blood_history_list.getCount() - 1;
				// Pages hold 10 rows, so only a multiple of 10 can have more behind it. With 20
				// rows loaded, 20 % 10 == 0 and page 20 / 10 + 1 = 3 is requested after 500 ms.
				// With 17 rows the last page was short, so loading just stops.
				if(lenght >= 10 && lenght % 10 == 0) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// lenght is the field, read when the delayed task runs rather
									// than when it was posted.
									updateHealthyDataDown(lenght / 10 + 1,10, date);
								}
							}, 500);
				}else {
					swipe_blood_history.setLoading(false);
				}
			}
		});
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);

		public_head_title = (TextView)findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.blood_pressure));
		findViewById(R.id.public_head_back).setOnClickListener(this);

		blood_history_last1 = (TextView) findViewById(R.id.blood_history_last1);
		blood_history_last2 = (TextView) findViewById(R.id.blood_history_last2);

		include_head = (CardView) findViewById(R.id.include_head);
		if (Build.VERSION.SDK_INT >= 21) {
			include_head.setElevation(0.0f);
		}
	}
	void initSetAdapter(){
		mBloodHistoryListAdapter = new BloodHistoryListAdapter(this);
		blood_history_list.setAdapter(mBloodHistoryListAdapter);

		blood_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("点到了");
				// The row's BloodModle supplies the three strings, passed as text so the details
				// screen shows them unchanged.
				BloodModle device = mBloodHistoryListAdapter.getDevice(position);
				Intent mIntent = new Intent(BloodHistoryActivity.this, BloodDetailsActivity.class);
				Bundle bundleData = new Bundle();
				bundleData.putString(BLOOD_PUT_DATE, device.get_c_date());
				bundleData.putString(BLOOD_PUT_DIASTOLIC, device.get_c_diastolic());
				bundleData.putString(BLOOD_PUT_SYSTOLIC, device.get_c_systolic());
				mIntent.putExtras(bundleData);
				startActivity(mIntent);
			}

		});
		blood_history_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				/*
				 * 长按事件只有当前用户本人才能够删除
				 */
				if(myid.equals(uid)){
					showDeleteHistoryData(position);
				}
				// Returning true consumes the long press, so the item click above does not also
				// fire.
				return true;
			}
		});
	}
	void initData(){
		// showCalendarViewDialog parses this value with the yyyy-MM-dd format, so it is expected
		// in that form.
		date = MyTime.getTime();
		public_rili_data.setText(date);
		BloodHistoryObject = new JSONObject();
		DeleteBloodHistoryObject = new JSONObject();
		Intent mIntent = getIntent();
		uid = mIntent.getStringExtra("HealthyUID");
		// A missing key yields an empty string, so myid never matches a real uid.
		myid = SharedPreferencesUitls.getStringData(this, "uid", "");
		username = SharedPreferencesUitls.getStringData(this, "username", "");
		registTime = SharedPreferencesUitls.getStringData(this, "registTime", "");
		// Keeps only the part before the first space of the stored value, the day part of a "day
		// time" string. An empty value falls back to a fixed day. The result is the lower bound
		// for the left arrow and the calendar.
		registTime = registTime.isEmpty() ? "2017-02-14" : registTime.split(" ")[0];

		updateHealthyDataUp(1, 10, date);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.public_head_back:
				finish();
				break;
			case R.id.public_rili_zuo:
				// registTime is the registration day stored at sign-in ("yyyy-MM-dd" part).
				if (MyTime.getBeforeDay(numer).equals(registTime)) {
					Toast.makeText(this, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
				} else {
					// Pre-decrement so the request date and the label both use the new offset.
					date = MyTime.getBeforeDay(--numer);
					public_rili_data.setText(MyTime.getBeforeDay(numer));
					updateHealthyDataUp(1, 10, date);
				}
				break;
			case R.id.public_rili_you:
				// At offset 0 the right arrow is ignored, so it cannot move past the starting day.
				if (numer == 0) {

				} else {
					date = MyTime.getBeforeDay(++numer);
					public_rili_data.setText(MyTime.getBeforeDay(numer));
					updateHealthyDataUp(1, 10, date);
				}
				break;

			case R.id.public_rili_calender: // 日历
				showCalendarViewDialog();
				break;
			case R.id.rl_calendarview:
				// Tapping the dialog's background layout closes the calendar without changing the
				// date.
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

	/**
	 * 獲取用戶的歷史數據
	 */

	private void updateHealthyDataUp(int page , int PageSize , String mdate) {
		// The progress bar and the disabled list stay until closeSwipeRefresh runs in either
		// callback, so no row can be tapped mid-load.
		progress_bar.setVisibility(View.VISIBLE);
		blood_history_list.setEnabled(false);
		// The body asks for the given page of pagesize rows for uid on mdate. Every fresh load
		// uses page 1 and size 10, which matches the paging arithmetic in onLoad.
		String businessJson = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\"" + uid
				+ "\",\"c_diastolic\":\"1\",\"c_systolic\":\"1\",\"c_date\":"+mdate+",\"page\":"+String.valueOf(page)+",\"pagesize\":"+String.valueOf(PageSize)+"}}";
		try {
			// If parsing throws, the previous BloodHistoryObject is posted unchanged.
			BloodHistoryObject = new JSONObject(businessJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(BloodHistoryActivity.this, BengXinUtils.BASE_URL, TAG, BloodHistoryObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(JSONObject jsonObject) {
				closeSwipeRefresh();
				LogUtil.i(TAG, jsonObject.toString());
				// Only a result of "1" fills the list. Any other result, like a network error,
				// shows the no-data panel with zeroed summary values.
				if ("1".equals(jsonObject.optString("result"))) {
					processDataUp(jsonObject);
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
	 * Clearing first makes each fresh load replace the list instead of adding to appended pages.
	 */
	private void processDataUp(JSONObject jsonObject) {
		mBloodHistoryListAdapter.clear();
		ArrayList<BloodModle> mList = BloodModle.getBloodModle(jsonObject);
		if (mList != null && !mList.isEmpty()) {
			isShowData(0);
			for (int i = 0; i < mList.size(); i++) {
				// The first record returned fills the two summary values, systolic into the first
				// view and diastolic into the second.
				if(i == 0){
					blood_history_last1.setText(mList.get(i).get_c_systolic());
					blood_history_last2.setText(mList.get(i).get_c_diastolic());
				}
				mBloodHistoryListAdapter.addDevice(mList.get(i));
				mBloodHistoryListAdapter.notifyDataSetChanged();
			}
		} else {
			// A null or empty list from getBloodModle means no records for this date. The adapter is
			// emptied so stale rows from the previous date do not stay.
			isShowData(1);
			mBloodHistoryListAdapter.RemoveAllDevice();
			mBloodHistoryListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the page-1 load, a failure here leaves the list and the no-data panel as they are. A
	 * non-"1" result is ignored and an error only shows a toast, so pages already loaded stay
	 * visible.
	 */
	private void updateHealthyDataDown(int page , int PageSize , String mdate) {
		progress_bar.setVisibility(View.VISIBLE);
		blood_history_list.setEnabled(false);
		String businessJson = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\"" + uid
				+ "\",\"c_diastolic\":\"1\",\"c_systolic\":\"1\",\"page\":"+String.valueOf(page)+",\"c_date\":"+mdate+",\"pagesize\":"+String.valueOf(PageSize)+"}}";
		try {
			BloodHistoryObject = new JSONObject(businessJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(BloodHistoryActivity.this, BengXinUtils.BASE_URL, TAG, BloodHistoryObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(JSONObject jsonObject) {
				closeSwipeRefreshDown();
				LogUtil.i(TAG, jsonObject.toString());
				if ("1".equals(jsonObject.optString("result"))) {
					processDataDown(jsonObject);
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

	/**
	 * Appends without clearing. An empty page still switches to the list view, and a null result
	 * changes nothing.
	 */
	private void processDataDown(JSONObject jsonObject) {
		ArrayList<BloodModle> mList = BloodModle.getBloodModle(jsonObject);
		if (mList != null) {
			isShowData(0);
			for (int i = 0; i < mList.size(); i++) {
				mBloodHistoryListAdapter.addDevice(mList.get(i));
				mBloodHistoryListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Used after page-1 loads. setRefreshing(false) runs only if the pull-down spinner is active,
	 * since arrow, calendar and delete reloads never start it.
	 */
	private void closeSwipeRefresh() {
		progress_bar.setVisibility(View.GONE);
		blood_history_list.setEnabled(true);
		if (swipe_blood_history != null) {
			if (swipe_blood_history.isRefreshing()) {
				swipe_blood_history.setRefreshing(false);
			}
		}
	}
	/**
	 * Ends the footer loading state for every paging outcome, success or error, and re-enables the
	 * list.
	 */
	private void closeSwipeRefreshDown() {
		progress_bar.setVisibility(View.GONE);
		blood_history_list.setEnabled(true);
		swipe_blood_history.setLoading(false);
	}

	/*
	 * 长按点击事件出现是否删除该条数据提示
	 */
	void showDeleteHistoryData(final int position){
		/*
		 * 提示是否删除该条数据
		 */
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_prompt))
				.setMessage(getString(R.string.delete_history_tip))
				.setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Confirming deletes the record behind the pressed row. The negative
						// button has an empty handler, so the dialog just closes.
						DeleteHealthyData(position);
					}
				})
				.setNegativeButton(getString(R.string.dialog_no),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.show();
	}
	/*
	 * 根据日期（选择长按类表的那一项）删除该条数据
	 */
	private void DeleteHealthyData(final int position) {
		// The record is identified only by uid and the row's c_date, sent as a one-element array
		// under "data".
		progress_bar.setVisibility(View.VISIBLE);
		blood_history_list.setEnabled(false);
		System.out.println("长按点击到这里了 position = " + position + " 日期 = " + mBloodHistoryListAdapter.getDevice(position).get_c_date());
		String businessJson = "{\"c\":\"ctl000016\",\"m\":\"deleteHealthData\",\"data\":[{"
				+ "\"c_uid\":\"" + uid
				+ "\",\"c_date\":\"" + mBloodHistoryListAdapter.getDevice(position).get_c_date()
				+ "\"}]}";
		try {
			DeleteBloodHistoryObject = new JSONObject(businessJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("长按点击到这里了 删除数据格式 = " + DeleteBloodHistoryObject.toString());
		VolleyRequest.RequestPost(BloodHistoryActivity.this , BengXinUtils.BASE_URL, TAG, DeleteBloodHistoryObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(JSONObject jsonObject) {
				LogUtil.i(TAG, jsonObject.toString());
				System.out.println("长按点击到这里了 删除数据回调 = " + jsonObject);
				if ("1".equals(jsonObject.optString("result"))) {
					// The progress bar is not hidden here; the reload's own callbacks hide it when
					// the refreshed page arrives.
					updateHealthyDataUp(1 , 10 , date); // 删除成功后刷新当前日期的数据
				}else{
					// Any result other than "1" leaves the list as it was and only restores the
					// controls.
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

/*
 * 日历
 */

	private void showCalendarViewDialog() {
		// A new dialog and calendar are built on each open, replacing the fields from the last
		// one. The calendar is bounded by registTime and today and preselects the current date. If
		// a parse fails, the remaining steps are skipped and the bounds stay at the current time.
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.calendar_view);
		materialCalendarView = (MaterialCalendarView)dialog.findViewById(R.id.calendarView);
		rl_calendarview = (RelativeLayout) dialog.findViewById(R.id.rl_calendarview);
		rl_calendarview.setOnClickListener(this);
		minCalendar = Calendar.getInstance();
		maxCalendar = Calendar.getInstance();
		try {
			materialCalendarView.setSelectedDate(format.parse(date));
			minCalendar.setTime(format.parse(registTime));
			maxCalendar.setTime(format.parse(MyTime.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Minimum and maximum are committed as two separate state edits.
		materialCalendarView.state().edit().setMinimumDate(minCalendar.getTime()).commit(); // 日历开始日
		materialCalendarView.state().edit().setMaximumDate(maxCalendar.getTime()).commit(); // 日历截止日

		// This activity gets the selection through onDateSelected below.
		materialCalendarView.setOnDateChangedListener(this);
		materialCalendarView.setOnMonthChangedListener(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
		// Only a selection, not a deselection, closes the dialog and reloads.
		if (selected) {
			dialog.dismiss();
			this.date = getSelectedDatesString();
			public_rili_data.setText(getSelectedDatesString());
			// numer is recomputed from the gap MyTime.getDaysBetween reports between today and the
			// chosen day, replacing the offset the arrows built up.
			numer = (int) MyTime.getDaysBetween(MyTime.getTime(), getSelectedDatesString());
			updateHealthyDataUp(1, 10, this.date);
			System.out.println("日历 numer = " + numer);
			System.out.println("日历 getSelectedDatesString = " + getSelectedDatesString());
		}
	}
	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
	}
	/**
	 * Formats the calendar's selection as yyyy-MM-dd, the same format as date and registTime. With
	 * nothing selected it returns the text "No Selection".
	 */
	private String getSelectedDatesString() {
		CalendarDay date = materialCalendarView.getSelectedDate();
		if (date == null) {
			return "No Selection";
		}
		return format.format(date.getDate());
	}

	// 0:有數據   1：無數據
	private void isShowData(int show){
		if(show == 0){
			blood_no_data.setVisibility(View.GONE);
			swipe_blood_history.setVisibility(View.VISIBLE);
		}else if(show == 1){
			blood_history_last1.setText("0");
			blood_history_last2.setText("0");
			blood_no_data.setVisibility(View.VISIBLE);
			swipe_blood_history.setVisibility(View.GONE);
		}else{
			blood_history_last1.setText("0");
			blood_history_last2.setText("0");
			blood_no_data.setVisibility(View.VISIBLE);
			swipe_blood_history.setVisibility(View.GONE);
		}
	}

}
