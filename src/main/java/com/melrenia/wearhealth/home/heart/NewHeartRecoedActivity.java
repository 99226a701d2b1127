/*
 * Shows one day's heart-rate record for the user. It posts a request for a date, then either fills
 * four summary texts and a colored line chart from the reply or switches to a no-data panel. The
 * date comes from the left and right buttons, which step a day counter and request again, or from
 * a calendar dialog bounded by the registration date and today. Each navigation path updates date,
 * countNumber and the date label before calling requestHeartData. A reply flows through
 * processData, which calls getLineData to build the entries and per-point colors, then
 * showBarChart to load and style the chart.
 */
package com.melrenia.wearhealth.home.heart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.HeartMarkerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own button clicks, calendar date picks and month changes, so one instance
 * handles every input event of the screen.
 */
public class NewHeartRecoedActivity extends Activity implements
		View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {

	/**
	 * Used both as the Volley request tag and as the LogUtil tag.
	 */
	protected static final String tag = "HeartRecoedActivity";
	private TextView public_head_title;
	private TextView new_sleep_avg_heart;
	private TextView new_day_avg_heart;
	private TextView new_day_max_heart;
	private TextView new_day_min_heart;
	private LineChart heart_record_barchart;
	/**
	 * Fully transparent; getLineData gives it to line segments that should not be drawn.
	 */
	public static final int Color0 = Color.parseColor("#00000000");//极致
	/**
	 * Colors for rising heart-rate bands in getLineData: Color1 up to 100, Color2 above 100 to
	 * 120, Color3 to 140, Color4 to 160, Color5 above 160.
	 */
	public static final int Color1 = Color.parseColor("#1ed3ce");//湛青
	public static final int Color2 = Color.parseColor("#fbe601");//白黄
	public static final int Color3 = Color.parseColor("#fcb600");//御橙
	public static final int Color4 = Color.parseColor("#f06c07");//宝桢
	public static final int Color5 = Color.parseColor("#df1314");//赛红
	/**
	 * Also fully transparent; used to hide axis lines, the grid background, right-axis text and
	 * the line's default color.
	 */
	public static final int XZhou = Color.parseColor("#00000000");
	public static final int YGridColor = Color.parseColor("#3e99ff");
	/**
	 * Static and replaced by getLineData with one color per data point, so these initial contents
	 * matter only until the first chart is built.
	 */
	public static int[] MyColor = { Color1, Color2, Color3,Color3,Color3,Color3 };

	private ImageButton public_rili_zuo;
	private ImageButton public_rili_you;
	private ImageButton public_rili_calender;
	private Dialog dialog;
	private MyActivityManager myActivityManager;
	private JSONObject requestObject;
	private Context context;
	private String uid;
	private String date;
	/**
	 * Day offset where 0 is the date loaded by initData. The left button decrements it, the right
	 * button increments it and refuses at 0, and onDateSelected resets it from the picked date.
	 */
	private int countNumber = 0;
	private WaitDialog waitDialog;

	/**
	 * Earliest date the left button and the calendar allow, kept in yyyy-MM-dd form once initData
	 * trims it.
	 */
	private String registTime;
	private LinearLayout lin_heart_record_nodata;
	private LinearLayout my_new_heart_view;
	private MaterialCalendarView materialCalendarView;
	private RelativeLayout rl_calendarview;
	Calendar minCalendar;
	Calendar maxCalendar;
	private TextView public_rili_data;
	private String alldayHeart = "";
	private String sleepAveHeart;
	private String MornAveHeart;
	
	private String MaxHeart;
	private String MinHeart;

	/**
	 * Raw comma-separated readings from the last reply; "no" or empty means there is no record for
	 * the day.
	 */
	private String havedata;

	/**
	 * Holds only the nonzero readings, to check that the day has at least one; it is cleared after
	 * use so replies do not pile up.
	 */
	private List<String> fullHeartList = new ArrayList<String>();

	/**
	 * 时间格式
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 数据
	 */
	String[] stepsModle = { "70", "53", "47", "48", "76", "93", "95", "150",
			"148", "140", "90", "85", "88", "87", "87", "86", "79", "78",
			"79", "78", "70", "53", "47", "48", "76", "93", "95", "150",
			"148", "140", "132", "158", "140",

			"70", "78", "75", "99", "68", "78", "69", "55", "67", "75", "76",
			"89", "92", "85", "121", "125", "110",

			"90", "85", "88", "87", "87", "86", "79", "78", "79", "78", "55",
			"67",

			"0", "0", "0", "0", "85", "121", "125", "110",

			"90", "85", "88", "87", "87", "86", "79", "78", "79", "78",

			"70", "53", "47", "48", "76", "93", "95", "150", "148", "140",
			"132",

			"0", "0", "0", "0", "75", "99", "68", "78", "69", "55", "67", "75",
			"76", "89", "92", "85", "121", "125", "110",

			"90", "85", "88", "87", "87", "86", "79", "78", "79", "78",

			"90", "0", "88", "0", "87", "86", "79", "78", "79", "78", "70",
			"53", "47", "48", "76", "93", "95", "150", "148", "140", "132",
			"158", "140",

			"70", "78", "75", "99", "68", "78", "69", "55", "67", "75", "76",
			"89", "92", "85", "121", "125", "110",

			"90", "85", "88", "87", "87", "86", "79", "78", "79", "78",

			"55", "67", "75", "67", "51", "59", "58", "57", "55", "57",

			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0",

			"67", "75", "76", "89", "92", "85", "121", "125", "110",

			"119", "120", "111", "109", "113", "115", "113", "118", "122",
			"134", "132", "102", "88", "89", "112", "96", "96",

			"78", "79", "78", "70", "53", "47", "48", "76", "93", "95", "150",
			"148", "140", "132", "158", "140",

			"70", "78", "75", "99", "68", "78", "69", "55", "67", "75", "76",
			"89", "92", "85", "121", "125", "110",

			"90", "85", "88", "87", "87", "86", "79", "78", "79", "78",

			"95", "88", "200", "180", "115", "231", "220", "125", "101", "120" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_heart_recoed);
		myActivityManager = MyActivityManager.getInstance();
		// Registered with the shared manager; the back button later passes the same instance to
		// popOneActivity.
		myActivityManager.pushOneActivity(NewHeartRecoedActivity.this);
		// Must be set before initView, which passes context to FontsUtils for the typefaces.
		context = this;
		initView();
		// initData runs after initView because it writes to public_rili_data and shows the wait
		// dialog.
		initData();
	}

	private void initView() {
		public_head_title = (TextView) findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.heart));
		findViewById(R.id.public_head_back).setOnClickListener(this);
		public_rili_data = (TextView) findViewById(R.id.public_rili_data);
		public_rili_zuo = (ImageButton) findViewById(R.id.public_rili_zuo);
		public_rili_you = (ImageButton) findViewById(R.id.public_rili_you);
		public_rili_calender = (ImageButton) findViewById(R.id.public_rili_calender);

		new_sleep_avg_heart = (TextView) findViewById(R.id.new_sleep_avg_heart);
		new_day_avg_heart = (TextView) findViewById(R.id.new_day_avg_heart);
		new_day_max_heart = (TextView) findViewById(R.id.new_day_max_heart);
		new_day_min_heart = (TextView) findViewById(R.id.new_day_min_heart);
		heart_record_barchart = (LineChart) findViewById(R.id.heart_record_barchart);
		my_new_heart_view = (LinearLayout) findViewById(R.id.my_new_heart_view);
		lin_heart_record_nodata = (LinearLayout) findViewById(R.id.lin_heart_record_nodata);
		// 设置字体
		new_sleep_avg_heart.setTypeface(FontsUtils.modefyCHU(context));
		new_day_avg_heart.setTypeface(FontsUtils.modefyCHU(context));
		new_day_max_heart.setTypeface(FontsUtils.modefyCHU(context));
		new_day_min_heart.setTypeface(FontsUtils.modefyCHU(context));

		// The back button's listener is set above; all four buttons route to onClick.
		public_rili_zuo.setOnClickListener(this);
		public_rili_you.setOnClickListener(this);
		public_rili_calender.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_rili_zuo:
			// Stops when the shown date string equals registTime, so the user cannot step back
			// past registration; the comparison is plain text, so both must be in the same format.
			if (MyTime.getBeforeDay(countNumber).equals(registTime)) {
				Toast.makeText(context, R.string.no_data_in_front,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				waitDialog = new WaitDialog(context);
				waitDialog.show(getString(R.string.loading0));
				// The pre-decrement moves the counter first, so date, the label and the request
				// all use the new day.
				date = MyTime.getBeforeDay(--countNumber);
				public_rili_data.setText(MyTime.getBeforeDay(countNumber));
				requestHeartData(uid, MyTime.getBeforeDay(countNumber));
			}
			break;
		case R.id.public_rili_you:
			// Offset 0 is the launch day, so there is no later day to step to.
			if (0 == countNumber) {
				Toast.makeText(context, R.string.next_day_is_coming,
						Toast.LENGTH_SHORT).show();

				return;
			}
			waitDialog = new WaitDialog(context);
			waitDialog.show(getString(R.string.loading0));
			// Pre-increment, so all three uses see the new offset.
			date = MyTime.getBeforeDay(++countNumber);
			public_rili_data.setText(MyTime.getBeforeDay(countNumber));
			requestHeartData(uid, MyTime.getBeforeDay(countNumber));

			break;
		case R.id.public_head_back:
			myActivityManager.popOneActivity(NewHeartRecoedActivity.this);
			break;
		case R.id.public_rili_calender:
			showCalendarViewDialog();
			break;
		// Taps on the calendar dialog's background layout, registered in showCalendarViewDialog,
		// close the dialog.
		case R.id.rl_calendarview:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		public_rili_data.setText(MyTime.getTime());
		// An empty string comes back when no uid is stored, and the request is still sent with it.
		uid = SharedPreferencesUitls.getStringData(context, "uid", "");
		date = MyTime.getTime();

		registTime = SharedPreferencesUitls.getStringData(context,
				"registTime", "");
		// With no stored registration time, a fixed fallback date bounds navigation. Otherwise
		// only the text before the first space is kept, so a date followed by a time becomes just
		// the date.
		if (JavaUtil.isNull(registTime)) {
			registTime = "2016-05-01";
		} else {
			registTime = registTime.split(" ")[0];
		}
		// Either callback in requestHeartData closes this dialog.
		waitDialog = new WaitDialog(context);
		waitDialog.show(getString(R.string.loading0));
		requestHeartData(uid, date);
	}

	/**
	 * 请求连续心率数据。
	 */
	private void requestHeartData(String uid,String date) {
		// Builds the body as text in org.json's lenient syntax, which accepts the unquoted keys c,
		// m and data; uid and date are inserted as they are.
		String contentString = "{c:\"ctl000016\",m:\"getcontheart\",data:{c_uid:\""
				+ uid + "\",c_date:\"" + date + "\"}}";
		try {
			requestObject = new JSONObject(contentString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("获取连续心率 = 上传 = " + requestObject.toString());
		
		// Posts to the base URL under tag; the anonymous VolleyInterface receives the outcome
		// through one of the two overrides below.
		VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag,
				requestObject, new VolleyInterface(context,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						waitDialog.close();
						LogUtil.i(tag, result.toString());
						System.out.println("获取连续心率 = 下发 = " + result.toString());
								// Only a result field equal to the string "1" goes on to
								// processData. Any other value, or no field at all (optString then
								// yields an empty string), shows the empty state.
								if ("1".equals(result.optString("result"))) {
									processData(result);
								} else {
									showEmptyData();
								}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
						LogUtil.i(tag, "error");
						waitDialog.close();
						// A failed request also clears the summary and hides the chart, so data
						// from an earlier day is not left on screen.
						showEmptyData();
					}
				});
	}

	/**
	 * 处理后台返回的数据。
	 */
	private void processData(JSONObject result) {
		
		System.out.println("后台下载下来的连续心率是完整 = " + result.toString());
		try {
				// A reply without c_288rawdata is handled like an empty record rather than an
				// error.
				if (result.getJSONObject("data").has("c_288rawdata")) {
					havedata = result.getJSONObject("data").getString("c_288rawdata");
				} else {
					havedata = "";
				}
				System.out.println("后台下载下来的心率是完整 havedata = " + havedata);
				if (("no".equals(havedata)) || (havedata.equals(""))) {
					showEmptyData();
				} else {
					// These five fields are read with getString, so a missing one throws
					// JSONException and the catch below shows the empty state.
					alldayHeart = result.getJSONObject("data").getString("c_continuity_allday_average_heart");
					System.out.println("后台下载下来的心率是完整 alldayHeart = " + alldayHeart);
					sleepAveHeart = result.getJSONObject("data").getString(
							"c_continuity_sleep_average_heart");
					System.out.println("后台下载下来的心率是完整 sleepAveHeart = " + sleepAveHeart);
					MornAveHeart = result.getJSONObject("data").getString("c_continuity_morn_average_heart");
					MaxHeart = result.getJSONObject("data").getString("c_continuity_max_heart");
					MinHeart = result.getJSONObject("data").getString("c_continuity_min_heart");
					System.out.println("后台下载下来的心率是完整 MornAveHeart = " + MornAveHeart);
					System.out.println("后台下载下来的心率是完整 MaxHeart = " + MaxHeart);
					System.out.println("后台下载下来的心率是完整 MinHeart = " + MinHeart);
					if (JavaUtil.isNone(havedata)) {
						showEmptyData();
					} else {
						// Zeros stay in count, which feeds the chart so there is still one x
						// position per reading; fullHeartList only checks that some reading is
						// nonzero. For "0,0,0" the list stays empty and the empty state is shown.
						String[] count = havedata.split(",");
						for(int i =0;i< count.length;i++){
							if( "0".equals(count[i])){
								continue;
							}
							fullHeartList.add( count[i]);
						}
						if(fullHeartList.size() == 0){
							showEmptyData();
							return;
						}
						// Each summary value falls back to the sleep_gang placeholder when
						// JavaUtil.isNone rejects it.
						if (JavaUtil.isNone(MaxHeart)) {
							new_day_max_heart.setText(R.string.sleep_gang);
						} else {
							new_day_max_heart.setText(MaxHeart );
						}
						if (JavaUtil.isNone(MinHeart)) {
							new_day_min_heart.setText(R.string.sleep_gang);
						} else {
							new_day_min_heart.setText(MinHeart );
						}
						if (JavaUtil.isNone(sleepAveHeart)) {
							new_sleep_avg_heart.setText(R.string.sleep_gang);
						} else {
							new_sleep_avg_heart.setText(sleepAveHeart);
						}
						if (JavaUtil.isNone(alldayHeart)) {
							new_day_avg_heart.setText(R.string.sleep_gang);
						} else {
							new_day_avg_heart
									.setText(alldayHeart );
						}
						// Shows the chart panel and hides the no-data panel, the reverse of
						// showEmptyData.
						my_new_heart_view.setVisibility(View.VISIBLE);
						lin_heart_record_nodata.setVisibility(View.GONE);
						// 折线图显示心率
						LineData lineData = getLineData(count);
						System.out.println("连续心率图表 = count = " + count.length);
						// Every entry in count, zeros included, must be numeric text, because
						// getLineData parses each one as a float.
						showBarChart(heart_record_barchart, lineData);
					}
					// Cleared on both inner branches so the next reply starts from an empty list;
					// the early return above only happens when the list is already empty.
					fullHeartList.clear();
				}
		} catch (JSONException e) {
			e.printStackTrace();
			showEmptyData();
					
		}
	}

	/**
	 * 折线图显示心率
	 */
	private void showBarChart(LineChart barChart, LineData barData) {
		barChart.setDrawBorders(false); // 是否在折线图上添加边框
		barChart.setDescription(""); // 数据描述
		// 如果没有数据的时候，会显示这个，类似Listview的Empty View
		barChart.setNoDataTextDescription("");
		barChart.setDrawGridBackground(true); // 是否显示表格颜色
		barChart.setGridBackgroundColor(XZhou); // 表格的颜色，设置为透明色
		barChart.setTouchEnabled(true); // 设置是否可以触摸,如为false,则表格不能进行操作，比如按下
		barChart.setDragEnabled(true); // 是否可以拖拽
		// x轴和y轴是否可以缩放
		barChart.setScaleEnabled(false);
		barChart.setScaleYEnabled(false);
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.setPinchZoom(false);
		barChart.setBackgroundColor(XZhou);// 设置背景颜色
		// A zoom factor of 1 on both axes leaves the current scale unchanged.
		barChart.zoom(1f, 1f, 1f, 1f);
		barChart.setData(barData); // 设置数据

		// 获取X轴
		XAxis xAxis = barChart.getXAxis();

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 绘制在X轴下方，TOP上方
		xAxis.setDrawLabels(true);// 是否绘制值
		xAxis.setAxisLineColor(XZhou);// x轴线颜色
		xAxis.setAxisLineWidth(1f);// x轴宽度
		xAxis.setDrawGridLines(false);
		// Draws one x label, then skips eleven; every label from getLineData is empty text.
		xAxis.setLabelsToSkip(11);
		// 获取图例
		Legend legend = barChart.getLegend();

		// 设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(10f);
		legend.setTextColor(Color.parseColor("#ff0000"));
		legend.setMaxSizePercent(0.95f);
		legend.setEnabled(false);
		// Touching a point shows this marker, inflated from heart_markview_pop3.
		HeartMarkerView mv = new HeartMarkerView(context,
				R.layout.heart_markview_pop3);
		barChart.setMarkerView(mv);

		barChart.getAxisLeft().setAxisLineColor(XZhou);// y轴颜色
		barChart.getAxisLeft().setGridColor(YGridColor);
		barChart.getAxisLeft().setAxisLineWidth(1.5f);// y轴宽度
		barChart.getAxisLeft().setDrawAxisLine(true);// 是否绘制y轴线
		barChart.getAxisLeft().setDrawGridLines(true);
		barChart.getAxisLeft().setGridLineWidth(1.0f);
		barChart.getAxisLeft().setEnabled(true);
		// The left axis starts at 20 rather than zero, with 40 and 20 percent padding above and
		// below the data, and three labels that are not forced to even spacing.
		barChart.getAxisLeft().setAxisMinValue(20f);
		barChart.getAxisLeft().setSpaceTop(40f);
		barChart.getAxisLeft().setSpaceBottom(20f);
		barChart.getAxisLeft().setStartAtZero(false);
		barChart.getAxisLeft().setLabelCount(3, false);
		barChart.getAxisRight().setDrawGridLines(false);
		// The right axis stays enabled, but its line and text are transparent, so it takes up
		// space without showing.
		barChart.getAxisRight().setEnabled(true);
		barChart.getAxisRight().setAxisLineColor(XZhou);
		barChart.getAxisRight().setTextColor(XZhou);
	}

	/**
	 * 折线图数据，每个点按心率值着色。
	 */
	private LineData getLineData(String[] count) {
		int length = count.length;

		System.out.println("连续心率图表 = count = " + length);
		// X轴数据
		ArrayList<String> xValues = new ArrayList<String>();

		// One empty x label per reading, so labels and entries have the same count.
		for (int i = 0; i < length; i++) {
			// 表示第几个点
			if (i == 0) {
				xValues.add("");
			} else {
				xValues.add("");
			}
		}

		// y轴的数据
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		MyColor = new int[length];// 维持各个数据前后点的颜色格式
		for (int i = 0; i < length; i++) {

			float me = Float.parseFloat(count[i]);

			// The reading's index i is its x position, so zero readings still take a slot.
			yValues.add(new BarEntry(me, i));
			
			float beforeView = -1;

			// Every point but the last looks ahead; the last, with beforeView -1, is colored by its
			// own value alone.
			if (i < (length - 1)) {
				beforeView = Float.parseFloat(count[i + 1]);
			}
			// 下一个点为0或本点无数据时，线段透明
			if ( beforeView != -1 && beforeView == 0) {
				MyColor[i] = Color0;
			} else if (me <= 0) {
				MyColor[i] = Color0;
			}
			else if (me > 0 && me <= 100) {// 青色
				MyColor[i] = Color1;
			} else if (me > 100 && me <= 120) {// 黄色
				MyColor[i] = Color2;
			} else if (me > 120 && me <= 140) {// 橙黄色
				MyColor[i] = Color3;
			} else if (me > 140 && me <= 160) {// 橙色
				MyColor[i] = Color4;
			} else if (me > 160) {// 红色
				MyColor[i] = Color5;
			}
		}
		LineDataSet set = new LineDataSet(yValues, "");
		set.setLineWidth(1.5f);// 设置线宽
		set.setDrawCircleHole(false);
		// Transparent circles hide the point markers, leaving only the line.
		set.setCircleColor(XZhou);
		// This single color is transparent, but setColors below replaces it with the per-point
		// array.
		set.setColor(XZhou);
		set.setDrawValues(false);
		// Touching a point draws both highlight lines in translucent black.
		set.setHighLightColor(Color.parseColor("#77000000"));
		set.setHighlightLineWidth(1.0f);
		set.setDrawVerticalHighlightIndicator(true);
		set.setDrawHorizontalHighlightIndicator(true);
		set.setDrawHighlightIndicators(true);
		set.setHighlightEnabled(true);
		set.setColors(MyColor);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set); // add the datasets

		// create a data object with the datasets
		LineData LineData = new LineData(xValues, dataSets);
		return LineData;
	}

	/**
	 * 无数据状态
	 */
	private void showEmptyData() {
		// Puts the sleep_gang placeholder in all four summary texts, then swaps panels so the
		// chart is hidden.
		new_sleep_avg_heart.setText(R.string.sleep_gang);
		new_day_avg_heart.setText(R.string.sleep_gang);
		new_day_max_heart.setText(R.string.sleep_gang);
		new_day_min_heart.setText(R.string.sleep_gang);
		my_new_heart_view.setVisibility(View.GONE);
		lin_heart_record_nodata.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示日历控件dialog
	 */
	private void showCalendarViewDialog() {
		// A new dialog is built each time the calendar opens, and the field is overwritten so that
		// onClick and onDateSelected dismiss the latest one.
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.calendar_view);
		materialCalendarView = (MaterialCalendarView) dialog
				.findViewById(R.id.calendarView);
		rl_calendarview = (RelativeLayout) dialog
				.findViewById(R.id.rl_calendarview);
		rl_calendarview.setOnClickListener(this);

		minCalendar = Calendar.getInstance();
		maxCalendar = Calendar.getInstance();
		try {
			// Preselects the date now shown. If any parse fails, the rest of the block is skipped
			// and the calendars not yet set keep the current time.
			materialCalendarView.setSelectedDate(format.parse(date));
			minCalendar.setTime(format.parse(registTime));
			maxCalendar.setTime(format.parse(MyTime.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The allowed range runs from the registration day to today, matching the limits of the
		// arrow buttons.
		materialCalendarView.state().edit()
				.setMinimumDate(minCalendar.getTime()).commit();
		materialCalendarView.state().edit()
				.setMaximumDate(maxCalendar.getTime()).commit();
		materialCalendarView.setOnDateChangedListener(this);
		materialCalendarView.setOnMonthChangedListener(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Month paging needs no reload; data is fetched only when a day is picked.
	 */
	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

	}

	@Override
	public void onDateSelected(MaterialCalendarView widget, CalendarDay date,
			boolean selected) {
		// Reacts only to a selection, not a deselection; no wait dialog is opened on this path.
		if (selected) {
			dialog.dismiss();
			this.date = getSelectedDatesString();
			requestHeartData(uid, getSelectedDatesString());
			public_rili_data.setText(getSelectedDatesString());
			// Resets the counter from the picked date, so the arrow buttons continue from it.
			countNumber = (int) MyTime.getDaysBetween(MyTime.getTime(),
					getSelectedDatesString());
		}
	}

	private String getSelectedDatesString() {
		CalendarDay date = materialCalendarView.getSelectedDate();
		// Returns placeholder text rather than null when nothing is selected; the callers here run
		// only after a selection.
		if (date == null) {
			return "No Selection";
		}
		return format.format(date.getDate());
	}

}
