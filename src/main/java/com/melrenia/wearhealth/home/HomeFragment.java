/*
 * Home screen fragment that shows today's steps, calories, distance, sleep and heart figures,
 * takes them first from a server request and later from Bluetooth service broadcasts, and checks
 * the server for a newer app version. initView wires the views and registers a local broadcast
 * receiver; initData reads the stored uid and calls getHomeData, whose success path runs
 * processData and the three init*Data methods. Loading the home data also starts the version
 * request until one succeeds (is_one), and that can lead through ForceUpdate and handler1 to the
 * update dialog. onResume binds BleService; while the band is connected, pull-to-refresh and
 * resume wake it and sync time after 200 ms. The resulting ACTION_DATA_SYNC_UPDATE broadcast
 * redraws the figures from MovementModle.
 */
package com.melrenia.wearhealth.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.melrenia.wearhealth.HomeActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.home.exercise.ExerciseRecordActivity;
import com.melrenia.wearhealth.home.heart.NewHeartRecoedActivity;
import com.melrenia.wearhealth.home.heart.PoHeartRecoedActivity;
import com.melrenia.wearhealth.home.sleep.SleepRecordActivity;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.modle.MovementModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.update.UpdateInfoService;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.Constants;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.TargetCircleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the module cards and as the refresh listener of swipe_home,
 * so onClick and onRefresh receive those events.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener{

	private Context mContext;
	 /**
	  * Body of the last home-data request, parsed again from a concatenated string on every
	  * getHomeData call.
	  */
	 private JSONObject homeObject;
	 private BleDeviceTools mBleDeviceTools;
	 UpdateInfoService updateInfoService;
	 /**
	  * Body of the version request, rebuilt on each getNetAppVersion call.
	  */
	 private JSONObject versionObject;
	 private String downloadAddress;
	 private String downloadContentEN;
	 private String downloadContentZH;
	 AlertDialog.Builder updateDeviceDialog;
	 private UserSetTools mUserSetTools;
	 /**
	  * Holds the server's force_update value; "1" makes both cancelling and pressing back on the
	  * update dialog call finishAllActivity instead of just dismissing it.
	  */
	 private String isNeedUpdate;
	 
	 /**
	  * Server version string, read by handler1 through updateInfoService.isNeedUpdate and shown in
	  * the update dialog title.
	  */
	 private String version;
	 private static final String TAG = "HomeFragment";
	 protected static final String tag = "HomeFragment";
	 /**
	  * c_link_band from the home response; it is also saved to shared preferences and overwritten
	  * by initHeartData with its status argument.
	  */
	 private String hasConnectBracelet;
	 private Dialog dialog;
	 private TextView tv_update_title;
	 private TextView tv_updata_msg;
	 private Button btn_update_cancle;
	 private Button btn_updata_ok;
	 private Display display;
	 private LinearLayout update_dialog_bg;
	 private MyActivityManager activityManager;
	 private String todaySteps;
	 private String todayCalory;
	 private String todayDistance;
	 private String todaySleepTime;
	 private String todayHeartList;
	 private String todayTargetSteps;
	 private String sleepTarget;
	 /**
	  * Bar entries built by getBarData, replaced on each chart rebuild.
	  */
	 private ArrayList<BarEntry> yValues;
	 /**
	  * Message code that handler1 turns into the update check; ForceUpdate sends it from a worker
	  * thread.
	  */
	 public final int UPDATE = 2;
	 private Handler mHandler;
	 private TargetCircleBar circle_bome_target1;
	 private TargetCircleBar circle_bome_target2;
	 private TargetCircleBar circle_bome_target3;
	 private TextView tv_home_exercise_step;
	 private TextView tv_home_exercise_calory;
	 private TextView tv_home_exercise_distance;
	 private TextView tv_home_exercise_percentage;
	 /**
	  * Created with the no-argument constructor, so it runs on the looper of the thread that
	  * constructs the fragment; this lets ForceUpdate's background thread hand the dialog work
	  * back to that thread.
	  */
	 private Handler handler1 = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
				 // REFRESH reloads the home data for today's date with the stored uid.
				 case REFRESH:
					 getHomeData(uid, MyTime.getTime());
					 break;
				 case UPDATE:
					 // The dialog is shown only when the service reports that the server version
					 // needs an update and storage permission is already granted; otherwise the
					 // message only logs.
					 if (updateInfoService.isNeedUpdate(version)) {
						 if (AuthorityManagement.verifyStoragePermissions(getActivity())) {
							 showUpdateDialog();
							 System.out.println("SD卡权限 已获取");
						 } else {
							 System.out.println("SD卡权限 未获取");
						 }
					 }
					 break;
				 default:
					 break;
			 }
		 }
	 };
	 BarChart barChart;
	 private TextView tv_home_heart,tv_home_sleep_time_hour;
	 private TextView tv_home_exercise_distance_unit;
	 private TextView tv_home_sleep_time_min;
	 private ProgressDialog progressDialog;
	 private String uid;
	 private String username;
	 /**
	  * The 24-hour step series from c_step_24hour, passed as the fifth argument of
	  * initExerciseData.
	  */
	 private String steps24;
	 /**
	  * Comma-separated string that getBarData splits; initExerciseData sets it just before
	  * building the chart.
	  */
	 private String heartStrings;
	 LinearLayout.LayoutParams params;
	 HomeGattUpdateReceiver mGattUpdateReceiver;
	 /**
	  * Message code for handler1 that triggers getHomeData.
	  */
	 public final int REFRESH = 1;
	 private SwipeRefreshLayout swipe_home;
	 /**
	  * Stays true until a version request returns result "1"; while it is true, every successful
	  * home load asks for the version instead of going straight to the weather request.
	  */
	 private boolean is_one = true;
	 AlertDialog my_dialog;
	 private TextView public_main_head_title;
	 private JSONObject requestObject;
	 private CardView cardview_heart_view;
	 /**
	  * Null until onServiceConnected delivers the binder and again after onServiceDisconnected, so
	  * onRefresh and myResume test it before any Bluetooth call.
	  */
	 private BleService service;
	 /**
	  * Result of bindService; it keeps startBleService from binding twice and tells onDestroy
	  * whether to unbind.
	  */
	 private boolean mBound;
	 /**
	  * True between onResume and onPause, and cleared in onDestroy; the firmware broadcast branch
	  * reads it.
	  */
	 private boolean isShowDeviceUpdteDialog = true;
	 /**
	  * Created in initData; the callbacks of getHomeData close it, so initData must run before any
	  * home-data reply arrives.
	  */
	 private WaitDialog waitDialog;

	 @Override
	 public View initView() {
		 view = View.inflate(context, R.layout.fragment_home, null);
		 // mContext must be set before initDeviceDialog, BleDeviceTools and UserSetTools use it
		 // below.
		 mContext = getActivity();
		 mHandler = new Handler();
		 mBleDeviceTools = new BleDeviceTools(mContext);
		 mUserSetTools = new UserSetTools(mContext);
		 activityManager = MyActivityManager.getInstance();
		 swipe_home = (SwipeRefreshLayout)view.findViewById(R.id.swipe_home);

		 params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 params.setMargins(12, 12, 12, 12);
		 // Builds the firmware dialog once per view creation; it is only created here, not shown.
		 initDeviceDialog();

		 // Refresh spinner colours; swipe-down goes to onRefresh on this fragment.
		 swipe_home.setColorSchemeColors(Color.GRAY,Color.GREEN);
		 swipe_home.setOnRefreshListener(this);

		 barChart = (BarChart)view.findViewById(R.id.exercise_barchart);
		 circle_bome_target1 = (TargetCircleBar)view.findViewById(R.id.circle_bome_target1);
		 circle_bome_target2 = (TargetCircleBar)view.findViewById(R.id.circle_bome_target2);
		 circle_bome_target3 = (TargetCircleBar)view.findViewById(R.id.circle_bome_target3);
		 tv_home_exercise_step = (TextView)view.findViewById(R.id.tv_home_exercise_step);
		 tv_home_exercise_calory = (TextView)view.findViewById(R.id.tv_home_exercise_calory);
		 tv_home_exercise_distance = (TextView)view.findViewById(R.id.tv_home_exercise_distance);
		 tv_home_exercise_percentage=(TextView) view.findViewById(R.id.tv_home_exercise_percentage);
		 tv_home_exercise_calory.setTypeface(FontsUtils.modefyNormal(context));
		 tv_home_exercise_distance.setTypeface(FontsUtils.modefyNormal(context));

		 // The root view and the chart share this listener, but only the three module layouts have
		 // cases in onClick, so their clicks reach the empty default branch.
		 view.setOnClickListener(this);
		 barChart.setOnClickListener(this);

		 view.findViewById(R.id.exercise_module_layout).setOnClickListener(this);
		 tv_home_sleep_time_hour= (TextView) this.view.findViewById(R.id.tv_home_sleep_time_hour);
		 tv_home_exercise_distance_unit= (TextView) this.view.findViewById(R.id.tv_home_exercise_distance_unit);
		 tv_home_sleep_time_min= (TextView) this.view.findViewById(R.id.tv_home_sleep_time_min);
		 tv_home_sleep_time_hour.setTypeface(FontsUtils.modefyNormal(context));
		 tv_home_sleep_time_min.setTypeface(FontsUtils.modefyNormal(context));

		 view.findViewById(R.id.sleep_module_layout).setOnClickListener(this);
		 tv_home_heart= (TextView) this.view.findViewById(R.id.tv_home_heart);
		 tv_home_heart.setTypeface(FontsUtils.modefyNormal(context));
		 view.findViewById(R.id.heart_module_layout).setOnClickListener(this);


		 // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
		 // process reach it; onDestroyView unregisters it.
		 mGattUpdateReceiver = new  HomeGattUpdateReceiver();
		 LocalBroadcastManager.getInstance(mContext).registerReceiver(mGattUpdateReceiver,HomemakeGattUpdateIntentFilter());

		 public_main_head_title=(TextView) view.findViewById(R.id.public_main_head_title);
		 public_main_head_title.setText(getString(R.string.title_sport));


		 cardview_heart_view = (CardView) view.findViewById(R.id.cardview_heart_view);

		 return view;
	 }




	 @Override
	 public void initData() {
		 // An empty uid is still sent when none has been stored.
		 uid = SharedPreferencesUitls.getStringData(context, "uid", "");
		 username = SharedPreferencesUitls.getStringData(context, "username", "");
		 waitDialog = new WaitDialog(context);
		 waitDialog.show(getString(R.string.loading0));

		 // The first load of the data; later loads come from onRefresh or a REFRESH message.
		 getHomeData(uid, MyTime.getTime());

	 }


	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
			 case R.id.exercise_module_layout:
				 Intent intent_exercise = new Intent(context, ExerciseRecordActivity.class);
				 context.startActivity(intent_exercise);
				 break;
			 case R.id.sleep_module_layout:
				 Intent intent_sleep = new Intent(context, SleepRecordActivity.class);
				 context.startActivity(intent_sleep);
				 break;
			 case R.id.heart_module_layout:
				 // A value of 1 from the device settings selects the continuous-heart record
				 // screen; any other value opens the other heart screen.
				 if(mBleDeviceTools.get_is_support_persist_heart()==1)
				 {
					 Intent intent_heart = new Intent(context, NewHeartRecoedActivity.class);
					 context.startActivity(intent_heart);
				 }
				  else{
					 Intent intent_heart = new Intent(context, PoHeartRecoedActivity.class);
					 context.startActivity(intent_heart);
				  }
				 break;
			 default:
				 break;
		 }
	 }

	 /**
	  * 获取首页数据
	  *
	  * @param uid  用户  id
	  * @param time 目前 时间
	  *///c_link_band  用户是否 连接手环
	 private void getHomeData(String uid, String time) {
		 // uid and time are inserted into the JSON text as they are, so a quote in either would
		 // make the JSONObject parse fail.
		 String httpString = "{c:\"ctl000016\",m:\"getHomepageInfo\",data:{c_uid:\""+uid+"\",c_date:\""+time+"\"}}";
		 try {
			 homeObject = new JSONObject(httpString);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 System.out.println("主页信息 上传= "+homeObject.toString());
		 VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, homeObject, new VolleyInterface(
				 context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			 @Override
			 public void onMySuccess(JSONObject response) {
				 System.out.println("主页信息 下载= "+response.toString());
				 // The wait dialog and spinner close on every reply, even when result is not "1".
				 waitDialog.close();
				 closeSwipeRefresh();
				 LogUtil.i(TAG, response.toString());

				 // Only result "1" is treated as success; other replies leave the screen as it
				 // was.
				 if("1".equals(response.optString("result"))){
					 // Either branch leads to one weather request: directly, or from inside the
					 // version callback once that request finishes.
					 if(is_one)
					 {
						 getNetAppVersion();
					 }else if(getActivity() != null){
						 ((HomeActivity)getActivity()).getNowWeatherInfo(tag);
					 }
					 // Runs after the version or weather request is sent, so the screen fills
					 // regardless of how those calls end.
					 processData(response);
				 }
			 }

			 @Override
			 public void onMyError(VolleyError error) {
				 LogUtil.i(TAG, "error");
				 waitDialog.close();
				 closeSwipeRefresh();
			 }
		 });
	 }


	 /**
	  * 处理数据
	  *
	  * @param response
	  */
	 private void processData(JSONObject response) {
		 try {
			 // getString throws JSONException for a missing key, so one absent field stops the
			 // remaining fields and every UI update below.
			 todaySteps = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_step");
			 System.out.println("接收到的值 = todaySteps = "+todaySteps);
			 todayCalory = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_calorie");
			 todayDistance = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_distance");
			 todaySleepTime = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_sleep_total_time");
			 todayHeartList = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_totalscore");
			 steps24 = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_step_24hour");
			 hasConnectBracelet = response.getJSONObject("data").getString("c_link_band");
			 SharedPreferencesUitls.saveStringData(context, "hasConnectBracelet", hasConnectBracelet);
			 // A missing or empty exercise target is stored as "8000" so the step rings always get
			 // a target from settings.
			 if (mUserSetTools.get_user_exercise_target()==null||mUserSetTools.get_user_exercise_target().equals("")) {
				 mUserSetTools.set_user_exercise_target("8000");
			 }
			 todayTargetSteps =mUserSetTools.get_user_exercise_target();
			 initExerciseData(todaySteps, todayCalory, todayDistance, todayTargetSteps, steps24);
			 initSleepData(todaySleepTime);

			 // Devices with continuous heart support get the heart value from a second request
			 // (the 288-sample series); others use c_totalscore from this response.
			 if(mBleDeviceTools.get_is_support_persist_heart()==1)
			 {
				 requestHeartData(uid, MyTime.getTime());
			 }else {
				 initHeartData(todayHeartList, hasConnectBracelet);
			 }

		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * 回调方法，从第二个页面回来的时候会执行这个方法
	  */
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	 }

	 @Override
	public void onRefresh() {
		// Needs both a bound service and a connected band; otherwise the refresh reloads from the
		// server, whose callbacks stop the spinner.
		if(service != null && BleService.getBlueToothStatus()== BluetoothProfile.STATE_CONNECTED){
			System.out.println("蓝牙数据解析 = 连接了");
			System.out.println("同步时间 A 运动 下拉");
			// Wakes the band before the time sync, which is posted 200 ms later on mHandler.
			service.sethuanxing();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// When syncTime returns false the spinner stops here; when it returns true it
					// keeps spinning until the ACTION_DATA_SYNC_UPDATE broadcast calls
					// closeSwipeRefresh.
					if(!service.syncTime()){
						closeSwipeRefresh();
					}
				}
			},200);
			// The version check is repeated until one succeeds; after that, refreshing only asks
			// for the weather.
			if (is_one) {
				getNetAppVersion();
			}else{
				((HomeActivity)getActivity()).getNowWeatherInfo(tag);
			}
		}else{
			System.out.println("蓝牙数据解析 = 没连接");
			getHomeData(uid,MyTime.getTime());
		}

	}

	private void closeSwipeRefresh(){
		// Safe to call from every path because it only acts while the spinner is shown.
		if(swipe_home != null && swipe_home.isRefreshing())
			swipe_home.setRefreshing(false);
	}

	private void getNetAppVersion() {
		// Request body for the app version; the values are sent as they are.
		String httpString = "{c:\"ctl000001\",m:\"giosv\",data:{model:\"3\"}}";
		try {
			versionObject = new JSONObject(httpString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, versionObject, new VolleyInterface(
				context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.i("请求服务器版本结果---------------", response.toString());
				if ("1".equals(response.optString("result"))) {
					// Clearing the flag here, on success only, makes failed version requests
					// repeat on later loads.
					is_one = false;
					if(getActivity() != null){
						((HomeActivity)getActivity()).getNowWeatherInfo(tag);
					}
					version = response.optString("and_ver");
					downloadAddress = response.optString("app_download_link");
					downloadContentEN = response.optString("update_content_en");
					downloadContentZH = response.optString("update_content_zh_cn");
					// Copied to isNeedUpdate for the update dialog's cancel and back-key handling.
					isNeedUpdate = response.optString("force_update");
					long longTime = mUserSetTools.get_update_app_request_time();
					// The time comes from the value that the dialog's cancel button saves, so the
					// check spaces out repeated update prompts after the user declines.
					if (!MyTime.checkUploadAppLongTime(longTime)) {
						System.out.println("请求APP新版本 小于规定时间 不满足");
					} else {
						System.out.println("请求APP新版本 大于规定时间 满足 ");
						ForceUpdate();
					}

				}
			}

			@Override
			public void onMyError(VolleyError error) {
				if(getActivity() != null){
					((HomeActivity)getActivity()).getNowWeatherInfo(tag);
				}
			}
		});
	}

	private void ForceUpdate() {
		// UpdateInfoService is created off the main thread, then handler1 receives UPDATE and
		// shows the dialog on its own thread.
		new Thread() {
			public void run() {
				try {
					updateInfoService = new UpdateInfoService(context);
					handler1.sendEmptyMessage(UPDATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casts the binder to BleService.ServiceBinder to reach the running service.
			HomeFragment.this.service = ((BleService.ServiceBinder)service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes refresh fall back to the server request.
			HomeFragment.this.service = null;
			LogUtil.i("主页 手环连接情况", "手环连接失败" );
		}
	};
	
	private void startBleService(){
		if(!mBound){
			Intent intent = new Intent(context,BleService.class);
			// bindService delivers the binder asynchronously, so on the first resume service is
			// usually still null and myResume skips its Bluetooth steps.
			mBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			LogUtil.i("开启首页蓝牙服务", "开启成功" );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startBleService();
		// Reset on each resume so a firmware broadcast received while visible can act on it.
		isShowDeviceUpdteDialog = true;
		// Shows or hides the heart card from the device's PPG flag each time the fragment returns.
		updateUI();
		//当前返回的首页 判断是否 同步时间
		if(!HomeActivity.isHomeSyncTime){
			myResume();
		}else{
			// HomeActivity sets this flag when it has already run the sync; it is consumed here so
			// the next resume syncs again.
			HomeActivity.isHomeSyncTime = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing the spinner on pause keeps it from showing when the fragment returns.
		isShowDeviceUpdteDialog = false;
		closeSwipeRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulled after unregistering so that a second onDestroyView does not unregister it again.
		if(mGattUpdateReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattUpdateReceiver);
			mGattUpdateReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isShowDeviceUpdteDialog = false;
		if(mHandler != null){
			// Drops the 200 ms sync runnables that are still pending so they do not run after the
			// fragment is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		// The unbind runs only when a binding is held.
		if(mBound){
			context.unbindService(mServiceConnection);
			mBound = false;
			LogUtil.i("销毁首页蓝牙服务", "销毁成功" );
		}
	}

	/**
	 * 当前返回的首页 执行
	 */
	public void myResume() {
		//判断 是否 同步时间

		if(service != null && BleService.getBlueToothStatus()== BluetoothProfile.STATE_CONNECTED){
			System.out.println("同步时间 A = 运动 唤醒");
			// Same wake-then-sync order as onRefresh, but the syncTime result is ignored and the
			// weather request always follows.
			service.sethuanxing();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					service.syncTime();
				}
			},200);
			((HomeActivity)getActivity()).getNowWeatherInfo(tag);
		}
	}
	
	private void showUpdateDialog() {
		View noticeView = LayoutInflater.from(context).inflate(R.layout.update_dialog,null);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display is used only to size the dialog to 85 percent of the screen width.
		display = manager.getDefaultDisplay();
		update_dialog_bg = (LinearLayout) noticeView.findViewById(R.id.update_dialog_bg);
		tv_update_title = (TextView) noticeView.findViewById(R.id.tv_update_title);
		tv_updata_msg = (TextView) noticeView.findViewById(R.id.tv_updata_msg);
		btn_update_cancle = (Button) noticeView.findViewById(R.id.btn_update_cancle);
		btn_updata_ok = (Button) noticeView.findViewById(R.id.btn_updata_ok);

		//定义Dialog布局和参数
		dialog = new Dialog(context,R.style.AlertDialogStyle);
		dialog.setContentView(noticeView);
		// Only the buttons or the back key close the dialog, which keeps a forced update from
		// being dismissed by a tap outside it.
		dialog.setCanceledOnTouchOutside(false);
		//调整dialog背景大小
		update_dialog_bg.setLayoutParams(new FrameLayout.LayoutParams((int)(display.getWidth()*0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		// The server version string is appended to the localized title.
		tv_update_title.setText(getString(R.string.version_title) + version);
		//初始化控件
		// 获取当前系统语言
		if (BengXinUtils.isZh(context)) {
			tv_updata_msg.setText(downloadContentZH);
		}else {
			tv_updata_msg.setText(downloadContentEN);
		}
		btn_update_cancle.setText(R.string.dialog_no);
		btn_updata_ok.setText(R.string.dialog_yes);

		btn_update_cancle.setOnClickListener(new UpdataDialogListener());
		btn_updata_ok.setOnClickListener(new UpdataDialogListener());
		dialog.show();

		// Set after show; returning false lets the back key keep its normal handling after this
		// code runs.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// With a forced update, back closes every activity tracked by
					// MyActivityManager instead of the dialog.
					if ("1".equals(isNeedUpdate)) {
						activityManager.finishAllActivity();
					}else {
						dialog.dismiss();
					}

				}
				return false;
			}
		});
	}

	/**
	 * 下载文件
	 */
	void downFile(final String url) {
		// 实现下载文件的逻辑
		Intent intent = new Intent();
		// Hands the link to any app that handles ACTION_VIEW, so the download itself happens
		// outside this app.
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * One instance per button; the switch picks the behaviour from the clicked view's id.
	 */
	class UpdataDialogListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_update_cancle:
					// Saving the decline time feeds checkUploadAppLongTime, which delays the next
					// prompt.
					mUserSetTools.set_update_app_request_time(MyTime.getMyLongTime());
					if ("1".equals(isNeedUpdate)) {
						activityManager.finishAllActivity();
					}else {
						dialog.dismiss();
					}

					break;
				case R.id.btn_updata_ok:
					dialog.dismiss();
					// Below Android Q the link opens only when external storage is mounted; on Q
					// and later it opens without that check.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							downFile(downloadAddress);
						} else {
							Toast.makeText(context, R.string.sd_card, Toast.LENGTH_SHORT).show();
						}
					} else {
						Uri uri = Uri.parse(downloadAddress);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					break;

				default:
					activityManager.finishAllActivity();
					break;

			}
		}
	}

	private BarData getBarData(int count) {
		ArrayList<String> xValues = new ArrayList<String>();
		// X labels run from "1" to count, so the 24 bars read "1".."24".
		for (int i=0;i<count;i++) {
			xValues.add(""+(i+1));
		}
		yValues = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {
			// heartStrings must hold at least count comma-separated numbers; index i reads the
			// i-th value.
			String[] ss = heartStrings.split(",");
			float val = (float) Float.parseFloat(ss[i]);
			// In this chart API the second BarEntry argument is the x index, which matches the
			// label at the same position.
			yValues.add(new BarEntry(val, i));
		}
		BarDataSet barDataSet = new BarDataSet(yValues, "");
		// Half of each slot is left as space between bars.
		barDataSet.setBarSpacePercent(50f);
		barDataSet.setColor(Color.parseColor("#FFFFFF"));
		barDataSet.setDrawValues(false);
		barDataSet.setHighlightEnabled(false);
		barDataSet.setValueTextColor(Color.parseColor("#ffffff"));
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet);
		BarData barData = new BarData(xValues, dataSets);
		return barData;
	}

	/**
	 * 对曲线进行设置，不设置也可以
	 * @param barChart
	 */
	private void showBarChart(BarChart barChart,BarData barData) {
		barChart.setDrawBorders(false);
		barChart.setDescription("");
		barChart.setNoDataTextDescription("");
		barChart.setDrawGridBackground(true);
		barChart.setGridBackgroundColor(Color.TRANSPARENT);
		barChart.setTouchEnabled(true);
		barChart.setDragEnabled(true);
		barChart.setScaleEnabled(false);
		barChart.setScaleYEnabled(false);
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.setPinchZoom(false);
		barChart.setBackgroundColor(Color.TRANSPARENT);
		barChart.setDrawBarShadow(false);
		// A zoom factor of 1 on both axes leaves the scale as it is.
		barChart.zoom(1.0f, 1.0f, 1.0f, 1.0f);
		barChart.setData(barData);
		XAxis xAxis = barChart.getXAxis();

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// Axis labels, grid lines, legend and both y axes are turned off, so only the white bars
		// show.
		xAxis.setDrawLabels(false);
		xAxis.setAxisLineColor(Color.TRANSPARENT);
		xAxis.setAxisLineWidth(1F);
		Legend mLegend = barChart.getLegend();
		mLegend.setForm(Legend.LegendForm.SQUARE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.BLACK);
		mLegend.setEnabled(false);
		barChart.getAxisLeft().setDrawGridLines(false);
		barChart.getAxisRight().setDrawGridLines(false);
		barChart.getXAxis().setDrawGridLines(false);
		barChart.getAxisLeft().setEnabled(false);
		barChart.getAxisRight().setEnabled(false);

		//设置动画效果y轴动画时间
		barChart.animateY(2500);

	}


	/**
	 * 设置首页运动数据
	 * @param all_walk_step 每日步数
	 * @param all_calorie   每日卡路里
	 * @param all_distance  每日距离
	 */
	public void initExerciseData(String all_walk_step,String all_calorie,String all_distance,String targetSteps,String heartStrings) {
		// All four strings must be non-empty, otherwise no exercise view, chart or ring is
		// touched; the fifth argument receives the 24-hour step series.
		if(all_walk_step != null && !all_walk_step.equals("") &&
				all_calorie != null && !all_calorie.equals("") &&
				all_distance != null && !all_distance.equals("") &&
				heartStrings != null && !heartStrings.equals("")){
			/*
			 * all_distance 接收单位为 公里
			 */
			all_distance = all_distance.replace(",", ".");
			// Unit 1 keeps kilometres; any other value converts to miles and switches the unit
			// label.
			if(mBleDeviceTools.get_device_unit() == 1){
				/*
				 * 文本显示 公里
				 */
				tv_home_exercise_distance_unit.setText(mContext.getString(R.string.sport_distance_unit));
				
				// 0.005 is added before GetFormat is called with 2, e.g. "3.456" becomes 3.461
				// before formatting.
				all_distance = BengXinUtils.GetFormat(2,Float.valueOf(all_distance) + 0.005f);
			} else {
				/*
				 * 文本显示 英里
				 */
				tv_home_exercise_distance_unit.setText(mContext.getString(R.string.unit_mi));
				
				// Kilometres divided by 1.61 give miles: 3.0 km becomes 3.005 / 1.61 ≈ 1.866
				// before formatting.
				all_distance = BengXinUtils.GetFormat(2,(Float.valueOf(all_distance) + 0.005f)/1.61f);
			}
			// The formatted text may carry a comma as decimal separator, so it is normalized once
			// more before display.
			all_distance = all_distance.replace(",", ".");
			// The chart is rebuilt on every call with a non-empty 24-hour string, so an all-zero
			// day replaces the previous bars.
			LogUtil.i("传递的值为：", heartStrings);
					if (!JavaUtil.isNone(heartStrings)) {
						this.heartStrings = heartStrings;
						BarData barData = getBarData(24);
						showBarChart(barChart,barData);
				}



			LogUtil.i("传递的值为：", all_walk_step);
			String settingTargetSteps;
			// An empty target uses the default; a target outside the min to max range is clamped
			// to that limit.
			if (TextUtils.isEmpty(targetSteps)) {
				settingTargetSteps = String.valueOf(Constants.TargetStepDefult);
			}else {
				if (Integer.parseInt(targetSteps) < Constants.TargetStepMin) {
					settingTargetSteps = String.valueOf(Constants.TargetStepMin);
				}else if (Integer.parseInt(targetSteps) > Constants.TargetStepMax) {
					settingTargetSteps = String.valueOf(Constants.TargetStepMax);
				}else {
					// A target inside the range is rounded down to whole thousands: 8750 becomes
					// 8000.
					settingTargetSteps = ""+(Integer.parseInt(targetSteps)/1000)*1000;
				}
			}
			
			// The three rings share the same target and step count and differ only in their paint
			// colours.
			circle_bome_target1.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
			circle_bome_target1.setColorWheelPaint(R.color.my_color_view_color3);
			//设置最大步数
			circle_bome_target1.setMaxstepnumber(Integer.parseInt(settingTargetSteps));
			//设置当前行走步数
			circle_bome_target1.update(Integer.parseInt(all_walk_step), 1000);


			circle_bome_target2.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
			circle_bome_target2.setColorWheelPaint(R.color.my_color_view_color2);
			circle_bome_target2.setMaxstepnumber(Integer.parseInt(settingTargetSteps));
			circle_bome_target2.update(Integer.parseInt(all_walk_step), 1000);
			circle_bome_target3.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
			circle_bome_target3.setColorWheelPaint(R.color.my_color_view_color1);
			circle_bome_target3.setMaxstepnumber(Integer.parseInt(settingTargetSteps));
			circle_bome_target3.update(Integer.parseInt(all_walk_step), 1000);
			
			/**
			 * 当前行走步数 赋值(main)
			 */
			if(all_walk_step != null && !all_walk_step.equals("") && !all_walk_step.equals("0")){
				// The step count is stored for other screens; "0" is stored as 0.
				mUserSetTools.set_user_stpe(Integer.valueOf(all_walk_step));
			}else{
				mUserSetTools.set_user_stpe(0);
			}

			// Steps and calories are shown as received, while distance shows the converted and
			// formatted value.
			tv_home_exercise_step.setText(all_walk_step);


			tv_home_exercise_calory.setText(all_calorie);
			tv_home_exercise_distance.setText(all_distance);

			//百分百
			int percentage = Integer.parseInt(all_walk_step)*100 /Integer.parseInt(settingTargetSteps);

			// Integer percentage, e.g. 6500 steps against 8000 gives 650000 / 8000 = 81; values
			// above the target exceed 100.
			tv_home_exercise_percentage.setText(String.valueOf(percentage));
		}
	}

	/**
	 * 设置首页 睡眠时间
	 * @param allSleepMinutes 总共分钟
	 */
	public void initSleepData(String allSleepMinutes) {
		// A missing or empty total is shown as zero hours and zero minutes through the same MyTime
		// helpers.
		if(allSleepMinutes != null && !JavaUtil.isNone(allSleepMinutes)){
			tv_home_sleep_time_hour.setText(MyTime.getTotalMinOfHour(allSleepMinutes));
			tv_home_sleep_time_min.setText(MyTime.getTotalMinOfMin(allSleepMinutes));
		}else{
			tv_home_sleep_time_hour.setText(MyTime.getTotalMinOfHour("0"));
			tv_home_sleep_time_min.setText(MyTime.getTotalMinOfMin("0"));
		}
	}

	/**
	 * 设置首页心率数据
	 * @param heartScore 心率分数
	 */
	public void initHeartData(String heartScore,String status) {
		System.out.println("刷新心率 = status = "+status);
		// With no data the text is set to "0"; with data that is all zeros the previous value is
		// left.
		if(heartScore != null && !JavaUtil.isNone(heartScore)){
			// Records the caller's connection status; the broadcast and second heart-request paths
			// pass "1".
			hasConnectBracelet = status;
			String[] ss = heartScore.split(",");
			int datalength = ss.length;
			if(!JavaUtil.isNone(heartScore)){
				// Scans from the end and shows the latest non-zero sample, so "72,0,65,0" displays
				// 65.
				for(int i =  datalength - 1; i >= 0; i--){
					if(!"0".equals(ss[i])){
						tv_home_heart.setText(String.valueOf(ss[i]));
						break;
					}
				}
			}
		}else{
			tv_home_heart.setText("0");
		}
	}

	/**
	 * The receiver acts on the sync-update and DFU actions; the connect, disconnect and discovery
	 * actions reach empty branches.
	 */
	private IntentFilter HomemakeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE");
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU");

		return intentFilter;
	}

	void initDeviceDialog(){
		//对话框设置
		updateDeviceDialog = new AlertDialog.Builder(mContext);
		// The positive button opens the bracelet manager screen; the negative button only closes
		// the dialog.
		updateDeviceDialog.setTitle(getString(R.string.firmware_update_prompt))
				.setMessage(getString(R.string.firmware_message))
				.setPositiveButton(getString(R.string.go_upgrade), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(mContext, BraceletManagersActivity.class));
					}
				})
				.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		//创建对话框
		my_dialog = updateDeviceDialog.create();
	}
	

    private void requestHeartData(String uid, String time) {
        // Same request shape as the home data, with a different method name, for today's
        // continuous heart series.
        String httpString = "{c:\"ctl000016\",m:\"getcontheart\",data:{c_uid:\""+uid+"\",c_date:\""+time+"\"}}";
        try {
            requestObject = new JSONObject(httpString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, requestObject, new VolleyInterface(
                context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                // Only result "1" updates the heart value; a network error shows a toast and
                // leaves the value as it was.
                if("1".equals(response.optString("result"))){
                    processDataNewHeart(response);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                LogUtil.i(TAG, "error");
            }
        });
    }


    private void processDataNewHeart(JSONObject response) {
        System.out.println("后台下载下来的心率是完整 = "+response.toString());
        try {
            // The value "no" or an empty string means no series exists, and the heart text stays
            // as it is.
            String havedata = response.getJSONObject("data").getString("c_288rawdata");
            System.out.println("后台下载下来的心率是完整 havedata = " + havedata);
            /** 数据*/
            if("no".equals(havedata) || havedata.equals("")){

            }else{
                // The series goes through initHeartData, which shows its last non-zero sample.
                initHeartData(havedata,"1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    void updateUI(){
    	if (cardview_heart_view != null) {
    		// A PPG flag of 0 hides the heart card; any other value shows it.
    		if(mBleDeviceTools.get_is_support_ppg()==0){
				cardview_heart_view.setVisibility(View.GONE);
			}else{
				cardview_heart_view.setVisibility(View.VISIBLE);
			}
		}
    }
    
    /**
     * Runs on the main thread for local broadcasts, so it can update views directly.
     */
    class HomeGattUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.melrenia.myapp.ACTION_GATT_CONNECTED".equals(action)) {
				
			} else if ("com.melrenia.myapp.ACTION_GATT_DISCONNECTED".equals(action)) {
				
			} else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

			} else if ("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE".equals(action)) {
				//根据数据刷新UI
				String sleepTotal = MovementModle.get_m_sleepTotal();
				// When the synced sleep total is empty or zero, a stored value of the form
				// "date;minutes" with at least 8 characters is used instead.
				if((sleepTotal == null || sleepTotal.equals("") || sleepTotal.equals("0"))
						&& mBleDeviceTools.get_total_sleep_time()!=null && !mBleDeviceTools.get_total_sleep_time().equals("") && !mBleDeviceTools.get_total_sleep_time().equals("0") 
						&& mBleDeviceTools.get_total_sleep_time().length() >= 8){
					String[] timeInfo = mBleDeviceTools.get_total_sleep_time().split(";");
					// The stored minutes are used only when there are exactly two parts and the
					// date equals today, e.g. today's date followed by ";420" gives "420".
					if(timeInfo.length == 2 && timeInfo[0].equals(MyTime.getTime())){
						sleepTotal = timeInfo[1];
					}
				}
				// The target comes from the stored settings, not from the band, and
				// initExerciseData clamps it.
				initExerciseData(MovementModle.get_m_step(),
								MovementModle.get_m_calory(),
								MovementModle.get_m_distance(),
								mUserSetTools.get_user_exercise_target(),MovementModle.get_m_step24());
				initSleepData(sleepTotal);
				// The heart source follows the same support flag as onClick: the 288-sample series
				// or the score string, both passed with status "1".
				if(mBleDeviceTools.get_is_support_persist_heart()==1)
		        {
		        	String heartcontinuity = MovementModle.get_m_heart288();
		        	initHeartData(heartcontinuity,"1");
		        }else{
		        	String soregstring = MovementModle.get_m_score();
		        	initHeartData(soregstring,"1");
		        }
				
				// Ends a pull-to-refresh that onRefresh left spinning after a successful syncTime.
				closeSwipeRefresh();
			}else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU".equals(action)){
				//回传升级状态
				System.out.println("固件升级 08 收到 运动 = "+" device_type = "+BleService.DeviceType);
				System.out.println("固件升级 08 收到 运动 = "+" device_version = "+BleService.DeviceVersion);
				// The device type and version are read only while the fragment is between resume
				// and pause.
				if(isShowDeviceUpdteDialog){
					if(BleService.DeviceType>=1){
						int deviceVersion = BleService.DeviceVersion;
					}
				}
				
				
			}
			
		}
	}
}
