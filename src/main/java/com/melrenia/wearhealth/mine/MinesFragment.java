/*
 * Drives the user's "mine" screen: it shows profile, goals, the bracelet's connection and battery
 * state, and the head picture, and it routes row taps to other activities or to watch commands. On
 * resume it binds BleService, refreshes goals from UserSetTools, then posts a server request whose
 * reply overwrites those goals and the head image. Connection state flows in through broadcasts: a
 * chosen device triggers mService.connect, and a services-discovered GATT broadcast posts
 * MSG_DEVICE_CONNECTED to the main-looper handler, which saves the MAC and switches the UI. The
 * head picture passes from the camera or a picker, through UCrop, to a PNG on disk, and is then
 * gzipped, Base64-encoded and uploaded. initView must run before initData and onResume, because
 * they use the views, tools and receivers it creates.
 */
package com.melrenia.wearhealth.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.mycamera.CameraActivity;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.yalantis.ucrop.UCrop;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.ble.BleConnectActivity;
import com.melrenia.wearhealth.cycle.CycleActivity;
import com.melrenia.wearhealth.cycle.CycleInitActivity;
import com.melrenia.wearhealth.db.UserSettingDao;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.setting.AboutActivity;
import com.melrenia.wearhealth.setting.CommonProblemActivity;
import com.melrenia.wearhealth.setting.FeedBackActivity;
import com.melrenia.wearhealth.setting.ProfileActivity;
import com.melrenia.wearhealth.setting.SleepTargetActivity;
import com.melrenia.wearhealth.setting.TargetStepActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.BmpUtils;
import com.melrenia.wearhealth.utils.Constants;
import com.melrenia.wearhealth.utils.FileUtil;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.GZIPUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.MyUtils;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */

public class MinesFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Serves both as the log tag and as the Volley request tag, so onStop can cancel every request
	 * this fragment queued.
	 */
	protected static final String tag = "MinesFragment";
	private ImageView ci_mines_head;
	private RelativeLayout rl_mines_editor_profile;
	private RelativeLayout rl_mines_target_steps,rl_mines_target_sleep,rl_mines_connect_ble;
	private TextView tv_mines_target_step,tv_mines_connect_ble;
	private TextView tv_mines_target_sleep_hour,tv_mines_target_sleep_min;
	private RelativeLayout rl_mines_editor_cycle;
	private View view_mines_cycle;
	private TextView tv_user_id,public_main_head_title;
	/**
	 * Last cropped head bitmap, decoded in onActivityResult and written to disk by setPicToView
	 * before the upload reads that file back.
	 */
	private Bitmap head;
	private UserSetTools mUserSetTools;
	private UserSettingDao userSettingDao;
	private Context mContext;
	private Dialog dialog;
	private File temp;
	private String nickName;
	/**
	 * Read from preferences in initView and again in setPicToView; it is an empty string when
	 * nothing is stored, and it goes into request bodies and the head file name.
	 */
	private String uid;
	private TextView tv_add_friend_title_name;
	/**
	 * Body of the head upload request; if building it fails, it keeps whatever value it held
	 * before.
	 */
	private JSONObject upObject;
	private RelativeLayout rl_mines_bracelet_manage;
	private ImageView img_mines_connect_ble;
	private BleService mService;
	/**
	 * MAC address of the device picked through TAG_RESULT_BLE_DEVICE_ACTION; MSG_DEVICE_CONNECTED
	 * saves it to the database and BleDeviceTools.
	 */
	private String mCurrentDevice;
	private WaitDialog waitDialog;
	/**
	 * what-codes for the handler below; MSG_DEVICE_CONNECTING is accepted but leads to no action.
	 */
	public static final int MSG_SCAN_DEVICES  = 0x10000001;
	public static final int MSG_DEVICE_CONNECTED  = 0x10000003;
	public static final int MSG_DEVICE_CONNECTING  = 0x10000004;
	BleDeviceTools mBleDeviceTools;
	private GattUpdateReceiver mGattUpdateReceiver;
	private String bind_status="";

	/**
	 * Bound to the main looper so UI updates run on the UI thread whichever callback posts the
	 * message; onDestroy drops any pending messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_DEVICE_CONNECTING:

					break;
				case MSG_DEVICE_CONNECTED:
					// Closes the wait dialog that broadcastReceiver showed when the connect
					// attempt started.
					if (waitDialog != null) {
						waitDialog.close();
					}

					// The database row is updated only when mCurrentDevice is set, like the
					// BleDeviceTools write below.
					if (mCurrentDevice != null && !mCurrentDevice.equals("")) {
						ContentValues cv = new ContentValues();
						cv.put("bracelet_mac", mCurrentDevice);

						userSettingDao.update(uid, cv);
					}

					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}

					if (waitDialog != null) {
						waitDialog.close();
					}

					// Switches to the connected layout; the name shown comes from BleDeviceTools,
					// while the MAC is only stored a few lines later.
					UpdateStatus(2);

					LogUtil.i(tag, "绑定成功");

					if (mCurrentDevice != null && !mCurrentDevice.equals("")) {
						mBleDeviceTools.set_ble_mac(mCurrentDevice);
					}

					break;
				// Reached from the connect row or from the Bluetooth-enable result; clears the
				// stored device and drops the current link before opening the scan screen.
				case MSG_SCAN_DEVICES:

					if (waitDialog != null) {
						waitDialog.close();
					}

					// With no bound service, the stored MAC and name stay as they are and only the
					// scan screen opens.
					if(mService != null)
					{
						mBleDeviceTools.set_ble_mac("");
						mBleDeviceTools.set_ble_name("");

						UpdateStatus(0);

						mService.disconnect();

					}

					Intent intent = new Intent(getActivity(), BleConnectActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
	private TextView tv_bracelet_name;

	private String totalSteps;
	private String bestSteps;
	private String totalDistance;
	/**
	 * Returning true consumes back-key presses; key-up events and all other keys return false and
	 * pass on.
	 */
	private View.OnKeyListener backListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				System.out.println("测试01111111222222");
				return true;
			}

			return false;
		}
	};
	private ImageView iv_bracelet_power;
	/**
	 * mService stays null until the bind completes and is reset when the service goes away, so
	 * every use of it is guarded by a null check.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only because BleService hands out its own ServiceBinder from onBind.
			mService = ((BleService.ServiceBinder) service).getService();
			LogUtil.i(tag, "onServiceConnected mService= " + mService);
			if (mService.mBluetoothAdapter == null) {
				LogUtil.e(tag, "Unable to initialize Bluetooth");

			}else
			{
				BleService.getBlueToothStatus();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	private String headUrl;
	private String sleepTargetTime;
	private String stepTarget;
	/**
	 * Defaults of "0" that processRecordAndTarget replaces with the server's state strings.
	 */
	private String bind_tele = "0";
	private String bind_wechat = "0";
	private String bind_sina = "0";
	private String bind_qq = "0";
	private String bind_facebook = "0";
	private String bind_twitter = "0";
	JSONObject recordAndTargetObject;

	/**
	 * Exact action strings that GattUpdateReceiver compares against; an action left out here never
	 * reaches it.
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	@Override
	public View initView() {
		// view and context are inherited from BaseFragment; the rest of this method and the later
		// callbacks use mContext.
		view = View.inflate(context, R.layout.fragment_mines, null);
		mContext = getActivity();
		mUserSetTools = new UserSetTools(mContext);
		mBleDeviceTools = new BleDeviceTools(mContext);
		uid = SharedPreferencesUitls.getStringData(mContext, "uid", "");//获得登录的用户名
		// Default target for the legacy crop flow; startCropIntent1 replaces it, and request code
		// 5 reads it.
		imageUri = Uri.parse("file:///sdcard/temp.jpg");

		ci_mines_head = (ImageView) view.findViewById(R.id.ci_mines_head);
		tv_add_friend_title_name = (TextView) view.findViewById(R.id.tv_add_friend_title_name);
		tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
		rl_mines_bracelet_manage = (RelativeLayout) view.findViewById(R.id.rl_mines_bracelet_manage);
		
		rl_mines_editor_profile = (RelativeLayout) view.findViewById(R.id.rl_mines_editor_profile);
		
		userSettingDao = new UserSettingDao(mContext);
		waitDialog = new WaitDialog(mContext);
		mGattUpdateReceiver = new GattUpdateReceiver();
		// Local registration, so only in-app broadcasts with the exact actions from
		// makeGattUpdateIntentFilter arrive. It is unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		rl_mines_target_steps = (RelativeLayout) view.findViewById(R.id.rl_mines_target_steps);
		rl_mines_target_sleep = (RelativeLayout) view.findViewById(R.id.rl_mines_target_sleep);
		

		tv_mines_target_step = (TextView) view.findViewById(R.id.tv_mines_target_step);
		tv_mines_target_sleep_hour = (TextView) view.findViewById(R.id.tv_mines_target_sleep_hour);
		tv_mines_target_sleep_min = (TextView) view.findViewById(R.id.tv_mines_target_sleep_min);
		tv_mines_target_step.setTypeface(FontsUtils.modefyNormal(mContext));
		tv_mines_target_sleep_hour.setTypeface(FontsUtils.modefyNormal(mContext));
		tv_mines_target_sleep_min.setTypeface(FontsUtils.modefyNormal(mContext));
		
		view.findViewById(R.id.rl_mines_photo).setOnClickListener(this);
		view.findViewById(R.id.rl_mines_find_device).setOnClickListener(this);
		view.findViewById(R.id.rl_mines_common_problem).setOnClickListener(this);
		view.findViewById(R.id.rl_mines_feedback).setOnClickListener(this);
		view.findViewById(R.id.rl_mines_about).setOnClickListener(this);
		rl_mines_editor_cycle = (RelativeLayout) view.findViewById(R.id.rl_mines_editor_cycle);
		rl_mines_editor_cycle.setOnClickListener(this);

		view_mines_cycle = view.findViewById(R.id.view_mines_cycle);
		// Registers the second receiver, on the context and not locally; onDestroy is where it is
		// removed.
		initBroadcast();


		public_main_head_title = (TextView) view.findViewById(R.id.public_main_head_title);
		public_main_head_title.setText(getString(R.string.title_mine));
		img_mines_connect_ble = (ImageView) view.findViewById(R.id.img_mines_connect_ble);
		tv_mines_connect_ble = (TextView) view.findViewById(R.id.tv_mines_connect_ble);
		rl_mines_connect_ble = (RelativeLayout) view.findViewById(R.id.rl_mines_connect_ble);
		rl_mines_connect_ble.setOnClickListener(this);

		iv_bracelet_power = (ImageView) view.findViewById(R.id.iv_bracelet_power);
		tv_bracelet_name = (TextView) view.findViewById(R.id.tv_bracelet_name);

		tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
		return view;
	}

	@Override
	public void initData() {

		// BleService status 2 means connected; any other value renders the disconnected layout.
		UpdateStatus(BleService.getBlueToothStatus());

		ci_mines_head.setOnClickListener(this);
		rl_mines_bracelet_manage.setOnClickListener(this);
		rl_mines_editor_profile.setOnClickListener(this);
		rl_mines_target_steps.setOnClickListener(this);
		rl_mines_target_sleep.setOnClickListener(this);
	}

	/**
	 * Only status 2 counts as connected; 0 or any other number shows the add icon and hides the
	 * battery and name views.
	 */
	private void UpdateStatus(int status) {

		if (status == 2) {
			img_mines_connect_ble.setBackgroundResource(R.drawable.icon_mines_success);
			tv_mines_connect_ble.setText(getString(R.string.already_connect_bracelet));
			iv_bracelet_power.setVisibility(View.VISIBLE);
			tv_bracelet_name.setVisibility(View.VISIBLE);
			tv_bracelet_name.setText(mBleDeviceTools.get_ble_name());

			setBattery();
		} else {
			img_mines_connect_ble.setBackgroundResource(R.drawable.icon_mines_add);
			tv_mines_connect_ble.setText(getString(R.string.connect_bracelet));
			iv_bracelet_power.setVisibility(View.GONE);
			tv_bracelet_name.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the screen's rows and by the three buttons of the head dialog, and told apart by
	 * view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mines_feedback:
			startActivity(new Intent(context, FeedBackActivity.class));
			break;
		case R.id.rl_mines_about:
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.rl_mines_editor_profile:
			startActivity(new Intent(context, ProfileActivity.class));
			break;
		case R.id.rl_mines_photo:

			// A storage refusal only shows the settings dialog; the flow still goes on to the
			// camera check.
			if (AuthorityManagement.verifyStoragePermissions(getActivity())) {
				System.out.println("SD卡权限 已获取");
			} else {
				System.out.println("SD卡权限 未获取");
				showSettingDialog(getString(R.string.setting_dialog_storage));
			}

			if(AuthorityManagement.verifyPhotogrAuthority(getActivity()))
			{
				System.out.println("拍照权限 已获取");

				// Remote shutter: sends the photo command to the watch and then opens
				// CameraActivity, but only while the link status is 2.
				if (mService != null && BleService.getBlueToothStatus() == 2) {
					mService.writeRXCharacteristic(BtSerializeation.sendDevicePhoto());//发送设备拍照
					startActivity(new Intent(context, CameraActivity.class));
				} else
				{
					Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
				}
			}else
			{
				System.out.println("拍照权限 未获取");
				showSettingDialog(getString(R.string.setting_dialog_call_camera));
			}

			break;
		case R.id.ci_mines_head:
			showHeadDialog();
			break;

		// Unlike rl_mines_photo, a missing storage permission stops here at the break, so the
		// camera check is skipped.
		case R.id.photograph:
			// dialog is created only in showHeadDialog, which is the only place these three
			// buttons are wired to this listener.
			dialog.dismiss();

			if (AuthorityManagement.verifyStoragePermissions(getActivity())) {
				System.out.println("SD卡权限 已获取");

			} else {
				System.out.println("SD卡权限 未获取");
				showSettingDialog(getString(R.string.setting_dialog_storage));
				break;
			}

			if (AuthorityManagement.verifyPhotogrAuthority(getActivity())) {
				System.out.println("拍照权限 已获取");
				TakingPictures();

			} else {
				System.out.println("拍照权限 未获取");
				showSettingDialog(getString(R.string.setting_dialog_call_camera));
			}

			break;
		case R.id.albums:
			dialog.dismiss();

			PhotoAlbum();

			break;
		case R.id.cancel:

			dialog.dismiss();

			break;

		// Does nothing when the service is unbound, the adapter is missing or the link is already
		// up (status 2); with Bluetooth off it asks the system to enable it, with result code 4.
		case R.id.rl_mines_connect_ble:

			if(mService!=null) {

				if ((mService.mBluetoothAdapter != null) && (BleService.getBlueToothStatus() != 2)) {
					if (mService != null && mService.mBluetoothAdapter != null) {
						if (mService.mBluetoothAdapter.isEnabled()) {
							System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 打开了");

							System.out.println("Ble 测试 我的 测试蓝牙 = 发送扫描设备");

							// A delay of 0 queues the scan message so it runs after this click
							// handler has returned.
							handler.sendEmptyMessageDelayed(MSG_SCAN_DEVICES, 0);

						} else {
							System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 请求打开蓝牙");
							startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4);
						}
					}
				}
			}


			break;


		case R.id.rl_mines_find_device:

			if (mService != null && BleService.getBlueToothStatus() == 2) {
				// Sends the find-device command at most once per 500 ms burst of taps; see
				// checkContinuousClick.
				if(checkContinuousClick()) {
					mService.writeRXCharacteristic(BtSerializeation.findDeviceInstra());//发送查找设备指令
				}

			} else
			{
				Toast.makeText(mContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.rl_mines_target_steps:

			Intent intent = new Intent(context, TargetStepActivity.class);
			intent.putExtra("target_steps", stepTarget);
			startActivity(intent);

			break;
		case R.id.rl_mines_target_sleep:

			// Falls back to 7 h 0 min when no sleep target is stored; otherwise MyTime splits the
			// stored total (for example the "480" default written by processRecordAndTarget) into
			// hour and minute strings.
			String target_sleep_hour = "7";
			String target_sleep_min = "0";

			if ((mUserSetTools.get_user_sleep_target() != null)&&(!mUserSetTools.get_user_sleep_target().equals("")))
			{
				target_sleep_hour = MyTime.getTotalMinOfHour(mUserSetTools.get_user_sleep_target());
				target_sleep_min = MyTime.getTotalMinOfMin(mUserSetTools.get_user_sleep_target());
			}

			Intent intent_sleep = new Intent(context, SleepTargetActivity.class);
			intent_sleep.putExtra("target_sleep_hour", target_sleep_hour);
			intent_sleep.putExtra("target_sleep_min", target_sleep_min);


			startActivity(intent_sleep);

			break;
			
		case R.id.rl_mines_editor_cycle:


			// When the watch-set flag is on, the init screen always opens with tag A; otherwise an
			// empty stored start date opens init with tag A and any stored date opens
			// CycleActivity with tag B.
			if (mUserSetTools.get_device_is_one_cycle())//手表设置生理周期
			{
				Intent intent_cycle = new Intent(context, CycleInitActivity.class);
				intent_cycle.putExtra("CYCLE_INIT_TAG_TYPE", "CYCLE_INIT_TAG_A");
				startActivity(intent_cycle);
			} else
			{
				if (mUserSetTools.get_nv_start_date().equals(""))
				{
					Intent intent_cycle = new Intent(context, CycleInitActivity.class);
					intent_cycle.putExtra("CYCLE_INIT_TAG_TYPE", "CYCLE_INIT_TAG_A");
					startActivity(intent_cycle);
				} else
				{
					Intent intent_cycle = new Intent(context, CycleActivity.class);
					intent_cycle.putExtra("CYCLE_INIT_TAG_TYPE", "CYCLE_INIT_TAG_B");
					startActivity(intent_cycle);
				}
			}

			break;

		case R.id.rl_mines_bracelet_manage:

			Intent intent_bracelet_manage = new Intent(mContext, BraceletManagersActivity.class);
			startActivity(intent_bracelet_manage);
			
			break;

		case R.id.rl_mines_common_problem:
			startActivity(new Intent(context, CommonProblemActivity.class));
			
			break;
		default:
			break;
		}
	}

	private Uri imageUri;
	/**
	 * Builds a full-width dialog for choosing the head picture; its buttons route back through
	 * onClick by id.
	 */
	private void showHeadDialog() {
		View outerView = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		dialog.setContentView(outerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the display height and width is set to match parent;
		// onWindowAttributesChanged then applies both.
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Button photograph = (Button) outerView.findViewById(R.id.photograph);// 拍照
		Button albums = (Button) outerView.findViewById(R.id.albums);// 相册
		Button cancel = (Button) outerView.findViewById(R.id.cancel);// 取消
		photograph.setOnClickListener(this);
		albums.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private Uri mPhotoUri;
	private File tempFile;

	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Inserts a MediaStore row for head.png so the camera writes there; before Android N the row
	 * carries a file path in DATA, and from N on it carries a display name instead.
	 */
	void TakingPictures() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		ContentValues values = new ContentValues(2);
		File mPhotoFile = new File(Constants.getHeadFilePath(getActivity()), "/head.png");
		String mPhotoFileName = Constants.getHeadFilePath(getActivity())+ "/head.png";

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			values.put(MediaStore.Images.Media.DATA, mPhotoFile.getPath());
		}else
		{
			values.put(MediaStore.Images.Media.DISPLAY_NAME, mPhotoFileName.toString());
		}

		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

		mPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// If the insert yields no content URI, a plain file URI is used and the reply is handled
		// under request code 2.
		if (mPhotoUri == null)
		{
			mPhotoUri = Uri.fromFile(mPhotoFile);
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);


		startActivityForResult(intent, 2);
	}

	/**
	 * 照片选择
	 */
	void PhotoAlbum() {

		// From API 33 the system photo picker is used, which needs no storage permission; below
		// that, the legacy picker (request code 1) opens only if storage permission is already
		// granted, and otherwise nothing happens.
		if (Build.VERSION.SDK_INT >= 33)
		{
			Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);

			intent.setType("image/*");
			pickPhotoLauncher.launch(intent);
		}else
		{
			if (AuthorityManagement.verifyStoragePermissions(getActivity())) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				startActivityForResult(intent, 1);
			}
		}
	}


	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the fragment reaches STARTED; a picked image goes straight to cropping.
	 */
	private final ActivityResultLauncher<Intent> pickPhotoLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					Intent data = result.getData();
					try {

						startCropIntent(data.getData());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
	);

	/**
	 * Request codes: 1 is the legacy gallery pick, 2 is a camera capture, 4 is the
	 * Bluetooth-enable prompt, 5 is the legacy crop from startCropIntent1, and 69 is the request
	 * code UCrop uses for its crop screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case 1:
				System.out.println("回调 裁剪图片");
				if (getActivity().RESULT_OK == resultCode) {
					try {
						startCropIntent(data.getData());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				break;
			case 2:
				System.out.println("回调 拍摄照片");
				if (getActivity().RESULT_OK == resultCode) {

					// Tries the DATA column of the MediaStore row first; an empty string sends it
					// to getRealFilePath instead.
					String sName = onImageCaptured(mPhotoUri);
					if (!sName.isEmpty())
					{
						try {
							tempFile = new File(sName);
							startCropIntent(Uri.fromFile(tempFile));


						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else
					{
						String path = getRealFilePath(mPhotoUri);
						try {
							startCropIntent(Uri.fromFile(new File(path)));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

				}

				break;
			case 4:

				// The result code is not checked; the adapter's actual state decides whether
				// scanning starts.
				if (mService != null && mService.mBluetoothAdapter != null) {
					if (mService.mBluetoothAdapter.isEnabled()) {
						handler.sendEmptyMessageDelayed(MSG_SCAN_DEVICES, 0);
						System.out.println("Ble 测试 请求打开蓝牙 回调 = 蓝牙状态 打开了");
					} else {
						System.out.println("Ble 测试 请求打开蓝牙 回调 = 蓝牙状态 没打开");
					}
				}
				break;

			case 5:

				// onImageCaptured is queried twice, once to test and once to build the file; a
				// failed decode returns early, so super.onActivityResult is not reached here.
				if (imageUri != null) {
					if (!onImageCaptured(imageUri).isEmpty()) {
						File headFile = new File(onImageCaptured(imageUri));
						// 保存图片
						head = BmpUtils.decodeUriAsBitmap(mContext, Uri.fromFile(headFile));
						if (head == null) {
							return;
						}
						setPicToView(head);
						ci_mines_head.setImageBitmap(head);
						// Uploads the file that setPicToView has just written, named head plus uid
						// plus .png, not the cropped source file.
						uploadImage(Constants.getHeadFilePath(getActivity()) + "/head" + uid + ".png");
					}
				}

				break;
			case 69:

				// UCrop.getOutput reads the destination URI passed into UCrop.of in
				// startCropIntent.
				if (getActivity().RESULT_OK == resultCode) {

					Uri mImageCaptureUri = null;
					mImageCaptureUri = UCrop.getOutput(data);

					if (!onImageCaptured(mImageCaptureUri).isEmpty()) {
						File headFile = new File(onImageCaptured(mImageCaptureUri));
						// 保存图片
						head = BmpUtils.decodeUriAsBitmap(mContext, Uri.fromFile(headFile));
						if (head == null) {
							break;
						}

						setPicToView(head);
						ci_mines_head.setImageBitmap(head);
						uploadImage(Constants.getHeadFilePath(getActivity()) + "/head" + uid + ".png");
					}
				}

				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Resolves a URI to a file path: with no scheme or a file scheme it returns the URI path; with
	 * content it returns the DATA column of the first row; for other schemes, no row, or no such
	 * column it returns null.
	 */
	public String getRealFilePath(Uri uri)
	{
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = getActivity().getContentResolver().query(uri,
					new String[] {
							MediaStore.Images.ImageColumns.DATA
					}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}


	/**
	 * Reads the PNG bytes, gzips them and Base64-encodes them with DEFAULT flags, which adds line
	 * breaks; a read failure returns before any request is made.
	 */
	private void uploadImage(String path) {

		byte[] byteImgs = null;
		try {
			byteImgs = FileUtil.FileToByte(path);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		byteImgs = GZIPUtil.Compress(byteImgs);
		String strImgs = new String(Base64.encode(byteImgs, Base64.DEFAULT));
		// Unquoted keys are built by hand into the string; org.json's JSONObject parser accepts
		// unquoted names.
		String json = "{c:\"ctl000001\"," + "m:\"uH\"," + "data:{c_uid:\"" + uid + "\"," + "file_ext:\"png\"," + "file_bytes:\"" + strImgs + "\"}}";

		try {
			upObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, tag, upObject,
				new VolleyInterface(mContext, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					// Shadows the fragment field of the same name, so the reply only reaches the
					// "headUrl" preference.
					private String headUrl;

					@Override
					public void onMySuccess(JSONObject result) {
						// A result of "1" means success; a "data" object without head_url stores
						// an empty string via optString.
						if ("1".equals(result.optString("result"))) {// 1：成功
							Toast.makeText(mContext, R.string.set_head_ok, Toast.LENGTH_SHORT).show();
							JSONObject obj;
							try {
								obj = result.getJSONObject("data");
								headUrl = obj.optString("head_url");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SharedPreferencesUitls.saveStringData(mContext, "headUrl", headUrl);
						} else {
							Toast.makeText(mContext, R.string.set_head_defeat, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
					}
				});

	}

	/**
	 * Legacy system crop: square, 140×140 output written into a new MediaStore row that is kept in
	 * imageUri, with its result under request code 5.
	 */
	private void startCropIntent1(Uri uri) throws FileNotFoundException {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("return-data", false);

		ContentValues values = new ContentValues(2);

		File mPhotoFile = new File(Constants.getHeadFilePath(getActivity()), "/temp.jpg");
		String mPhotoFileName = Constants.getHeadFilePath(getActivity())+ "/temp.jpg";

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			values.put(MediaStore.Images.Media.DATA, mPhotoFile.getPath());
		}else
		{
			values.put(MediaStore.Images.Media.DISPLAY_NAME, mPhotoFileName.toString());
		}

		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

		imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 5);
	}

	/**
	 * Crops through UCrop into a fresh MediaStore row for head.png (which replaces mPhotoUri),
	 * square and capped at 140×140; start with this fragment sends the result back to this
	 * onActivityResult.
	 */
	private void startCropIntent(Uri uri)  throws FileNotFoundException
	{

		ContentValues values = new ContentValues(2);

		File mPhotoFile = new File(Constants.getHeadFilePath(getActivity()), "/head.png");
		String mPhotoFileName = Constants.getHeadFilePath(getActivity())+ "/head.png";

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			values.put(MediaStore.Images.Media.DATA, mPhotoFile.getPath());
		}else
		{
			values.put(MediaStore.Images.Media.DISPLAY_NAME, mPhotoFileName.toString());
		}

		mPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


		UCrop.of(uri,mPhotoUri)
				.withAspectRatio(1, 1) // 1:1正方形比例
				.withMaxResultSize(140, 140)
				.start(getActivity(), this);

	}

	/**
	 * Writes the bitmap to the head directory as head plus uid plus .png; with external storage
	 * not mounted it only shows a toast, and the upload that follows then reads whatever file is
	 * already there.
	 */
	private void setPicToView(Bitmap mBitmap) {
		uid = SharedPreferencesUitls.getStringData(mContext, "uid", "");// 获得登录的用户名

		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			Toast.makeText(mContext, R.string.sd_card, Toast.LENGTH_SHORT).show();
			return;
		}
		FileOutputStream b = null;
		File file = new File(Constants.getHeadFilePath(getActivity()));
		if (!file.exists()) { // 检测目录是否存在
			file.mkdirs();// 创建文件夹
		}
		String fileName = Constants.getHeadFilePath(getActivity()) + "/head" + uid + ".png";
		try {
			b = new FileOutputStream(fileName);
			// PNG is lossless, so the quality argument of 50 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 50, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Cancelling by tag drops replies that arrive after the fragment stops, so their callbacks do
	 * not run.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(BaseApplication.getHttpQueue()!=null)
		{
			BaseApplication.getHttpQueue().cancelAll(tag);
		}
	}

	private boolean mServiceBound = false;

	/**
	 * Binds only while mService is null; mServiceBound is set right away, before the connection
	 * callback, so onDestroy unbinds even if the bind never completed.
	 */
	private void startBleService() {
		if (mService == null) {
			Intent intent = new Intent(context, BleService.class);
			context.bindService(intent, mServiceConnection, context.BIND_AUTO_CREATE);
			mServiceBound = true;
		}
	}

	/**
	 * Shows the goals stored locally first, then getRecordAndTarger overwrites them with the
	 * server values once the reply arrives.
	 */
	@Override
	public void onResume() {
		super.onResume();

		LogUtil.i(tag, "onResume");

		startBleService();

		if ((mUserSetTools.get_user_exercise_target() != null)&&(!mUserSetTools.get_user_exercise_target().equals("")))
		{
			tv_mines_target_step.setText(mUserSetTools.get_user_exercise_target());
		}
			
		if ((mUserSetTools.get_user_sleep_target() != null)&&(!mUserSetTools.get_user_sleep_target().equals("")))
		{
			tv_mines_target_sleep_hour.setText(MyTime.getTotalMinOfHour(mUserSetTools.get_user_sleep_target()));
			tv_mines_target_sleep_min.setText(MyTime.getTotalMinOfMin(mUserSetTools.get_user_sleep_target()));
		}
			
		UpdateStatus(BleService.getBlueToothStatus());
		tv_add_friend_title_name.setText(SharedPreferencesUitls.getStringData(mContext, "username", ""));
		
		tv_user_id.setText(MyUtils.encryptionUid(uid));

		getRecordAndTarger(uid);

		updateCycleUi();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mGattUpdateReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattUpdateReceiver);
			mGattUpdateReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("测试蓝牙 = 我的 我的界面摧毁");

		// Unbinds whenever a bind was made, even if mService was never set or was cleared by
		// onServiceDisconnected.
		if(mServiceBound)
		{
			context.unbindService(mServiceConnection);
			mServiceBound = false;
		}

		// Clears queued scan and connected messages so none of them run against a destroyed
		// fragment.
		handler.removeCallbacksAndMessages(null);

		// Pairs with the ContextCompat.registerReceiver call in initBroadcast.
		mContext.unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	/**
	 * A reply whose result is not "1", or a network error, is ignored, so the screen keeps the
	 * values taken from local settings.
	 */
	private void getRecordAndTarger(String uid) {
		String json = "{c:\"ctl000016\"," + "m:\"getMyInfo\"," + "data:{c_uid:\"" + uid + "\"}}";
		try {
			recordAndTargetObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, tag, recordAndTargetObject,
				new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						if ("1".equals(result.optString("result"))) {
							processRecordAndTarget(result);
						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}

	/**
	 * 历史记录与目标
	 * 
	 * @param result
	 */
	private void processRecordAndTarget(JSONObject result) {

		// All fields are read with getString inside one try; the first missing key throws, and the
		// fields after it keep their earlier values.
		try {
			bestSteps = result.optJSONObject("data").optJSONObject("data").getString("c_step_max");

			// The distance is parsed as a float and formatted through BengXinUtils.GetFormat with
			// 2.
			totalDistance = BengXinUtils.GetFormat(2, Float.parseFloat(totalDistance = result.optJSONObject("data").optJSONObject("data")
					.getString("c_distance_sum")));
			totalSteps = result.optJSONObject("data").optJSONObject("data").getString("c_step_sum");
			
			stepTarget = result.optJSONObject("data").optJSONObject("data").getString("c_ydmb");
			sleepTargetTime = result.optJSONObject("data").optJSONObject("data").getString("c_sleep_target");
			headUrl = result.optJSONObject("data").optJSONObject("data").getString("c_head");

			bind_tele = result.optJSONObject("data").optJSONObject("data").getString("c_mobile_state");
			bind_wechat = result.optJSONObject("data").optJSONObject("data").getString("c_weixin_state");
			bind_sina = result.optJSONObject("data").optJSONObject("data").getString("c_weibo_state");
			bind_qq = result.optJSONObject("data").optJSONObject("data").getString("c_qq_state");
			bind_facebook = result.optJSONObject("data").optJSONObject("data").getString("c_facebook_state");
			bind_twitter = result.optJSONObject("data").optJSONObject("data").getString("c_twitter_state");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty goal uses the default; below the minimum or above the maximum it is clamped;
		// otherwise it is truncated to whole thousands, so "8750.5" becomes 8750 and then 8000.
		// The comparisons use the truncated int.
		if(TextUtils.isEmpty(stepTarget)){

			stepTarget = String.valueOf(Constants.TargetStepDefult);

		}else if((int) Float.parseFloat(stepTarget) < Constants.TargetStepMin){
			
			stepTarget = String.valueOf(Constants.TargetStepMin);

		}else if((int) Float.parseFloat(stepTarget) > Constants.TargetStepMax){

			stepTarget = String.valueOf(Constants.TargetStepMax);

		}else{
			
			stepTarget = String.valueOf(((int) Float.parseFloat(stepTarget)/1000)*1000);
		}

		mUserSetTools.set_user_exercise_target(stepTarget);

		tv_mines_target_step.setText(stepTarget);
		
		System.out.println("我的睡眠数据 = " + sleepTargetTime);

		// A missing sleep target is stored as "480", but the two labels below still format the raw
		// sleepTargetTime.
		if ((sleepTargetTime != null) && (!sleepTargetTime.equals("")))
		{
			mUserSetTools.set_user_sleep_target(sleepTargetTime);
		} else
		{
			mUserSetTools.set_user_sleep_target("480");
		}

		tv_mines_target_sleep_hour.setText(MyTime.getTotalMinOfHour(sleepTargetTime));
		tv_mines_target_sleep_min.setText(MyTime.getTotalMinOfMin(sleepTargetTime));
		
		// An empty URL shows the default drawable; otherwise the URL is saved and loaded into the
		// same view by both BitmapUtils and Glide.
		if(TextUtils.isEmpty(headUrl)){

			ci_mines_head.setImageResource(R.drawable.icon_mine_default_head);
		}else
		{
			
			SharedPreferencesUitls.saveStringData(mContext, "headUrl", headUrl);
			// 新建一个BitmapUtils对象，并传入上下文.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			// 调用抽取的display方法
			bitmapUtils.display(ci_mines_head, headUrl);
			Glide.with(mContext).load(headUrl).into(ci_mines_head);
			SharedPreferencesUitls.saveStringData(mContext, "headUrl", headUrl);
		}
	}

	private void initBroadcast()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TAG_RESULT_BLE_DEVICE_ACTION");
		intentFilter.addAction("TAG_SEND_USER_CYCLE_IS_SUPPORT");
		// Priority only affects ordered broadcasts; RECEIVER_NOT_EXPORTED keeps this receiver from
		// getting broadcasts sent by other apps.
		intentFilter.setPriority(1000);

		ContextCompat.registerReceiver(mContext, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * A device choice shows the wait dialog, stores its MAC and starts mService.connect;
	 * completion arrives later through GattUpdateReceiver. A cycle-support broadcast refreshes the
	 * cycle row.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			switch (intent.getAction()) {
				case "TAG_RESULT_BLE_DEVICE_ACTION":
					waitDialog.show(getString(R.string.loading3));
					System.out.println("测试蓝牙 = 我的 正在连...");
					final BluetoothDevice device = intent.getParcelableExtra("device");
					mCurrentDevice = device.getAddress();
					System.out.println("测试蓝牙 = 我的 调用 connect55555");
					mService.connect(mCurrentDevice);
					break;

				case "TAG_SEND_USER_CYCLE_IS_SUPPORT":
					System.out.println("测试蓝牙 = 收到是否支持");
					updateCycleUi();
					break;

			}
		}
	};

	/**
	 * The first call always passes; after that a call passes only if more than 500 ms have passed
	 * since the last accepted one, and t1 moves only on acceptance. For example, with t1 at 1000,
	 * a tap at 1300 fails and a tap at 1600 passes and sets t1 to 1600.
	 */
	boolean checkContinuousClick()
	{
		boolean bIsContinueClick = false;

		if(t1==0)
		{
			t1 = new Date().getTime();
			bIsContinueClick = true;
		}else
		{
			long t2 = new Date().getTime();

			if((t2-t1)>500)
			{
				t1 = t2;
				System.out.println("离线血压 == 111");
				bIsContinueClick = true;
			}else
			{
				System.out.println("离线血压 == 222");
			}
		}

		return  bIsContinueClick;

	}

	/**
	 * Time in milliseconds of the last accepted tap; 0 means no tap has been accepted yet.
	 */
	long t1 = 0;

	/**
	 * Codes 103 and 102 are only logged; any other code goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 103:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					System.out.println("拍照权限 回调允许");
				} else {
					System.out.println("拍照权限 回调拒绝");
				}
				break;
			case 102:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					System.out.println("SD卡权限 回调允许");
				} else {
					System.out.println("SD卡权限 回调拒绝");
				}
				break;
			default:
				// Handle other requests if any
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The positive button opens this app's details page in system settings so the user can grant
	 * the permission; the negative button only closes the dialog.
	 */
	void showSettingDialog(String strinfo)
	{
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.dialog_prompt)).setMessage(strinfo)

				.setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", context.getPackageName(), null));
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * A disconnect resets the UI to status 0; services discovered posts MSG_DEVICE_CONNECTED after
	 * 10 ms; connected and data-available actions have no effect here.
	 */
	class GattUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.melrenia.myapp.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.melrenia.myapp.ACTION_GATT_DISCONNECTED".equals(action)) {

					UpdateStatus(0);

			} else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {


					handler.sendEmptyMessageDelayed(MSG_DEVICE_CONNECTED, 10);

			} else if ("com.melrenia.myapp.ACTION_DATA_AVAILABLE".equals(action)) {

			}
		}
	}

	/**
	 * Returns the DATA path of the first row, or "" when the query returns no cursor, when it has
	 * no rows, or when the column is missing, because those exceptions are caught.
	 */
	private String onImageCaptured(Uri uri) {
		String[] filePathColumn = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.ORIENTATION,
				MediaStore.Images.ImageColumns.DATA
		};

		Cursor c = requireActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
		if (c == null)
			return "";
		c.moveToFirst();

		String filePath = "";
		try {
			filePath = c.getString( c.getColumnIndexOrThrow( MediaStore.Images.ImageColumns.DATA ) );
		}catch (Exception ex)
		{
			ex.printStackTrace();

		}

		c.close();
		return filePath;
	}

	/**
	 * The cycle row shows only when the stored sex is "1" and the device reports cycle support;
	 * after that, a bound service is asked to send the cycle info.
	 */
	void updateCycleUi()
	{
		String 	strSex = SharedPreferencesUitls.getStringData(mContext,"sex", "0");
		System.out.println("生理周期测试 = sex = "+ strSex);

		if (strSex.equals("1"))
		{
			if (mBleDeviceTools.get_device_is_cycle()) {
				rl_mines_editor_cycle.setVisibility(View.VISIBLE);
				view_mines_cycle.setVisibility(View.VISIBLE);

			}else {
				rl_mines_editor_cycle.setVisibility(View.GONE);
				view_mines_cycle.setVisibility(View.GONE);
			}
		}else
		{
			rl_mines_editor_cycle.setVisibility(View.GONE);
			view_mines_cycle.setVisibility(View.GONE);
		}

		if (mService != null)
		{
			mService.setDeviceCycleInfo();
		}
	}
	/**
	 * Maps the stored battery percentage to an icon: 90 and up is full, then steps at 75, 50 and
	 * 25, so "80" picks the 75 icon. A negative value leaves the icon unchanged, and no stored
	 * value shows full.
	 */
	private void setBattery(){

		String battery = SharedPreferencesUitls.getStringData(mContext, "battery", "");

		if(battery != null && !battery.equals(""))
		{

			int batteryNumber = Integer.valueOf(battery);

			if (batteryNumber >= 90) {
				iv_bracelet_power.setBackgroundResource(R.drawable.electricity_100);
			} else if (batteryNumber >= 75 && batteryNumber < 90) {
				iv_bracelet_power.setBackgroundResource(R.drawable.electricity_75);
			} else if (batteryNumber >= 50 && batteryNumber < 75) {
				iv_bracelet_power.setBackgroundResource(R.drawable.electricity_50);
			} else if (batteryNumber >= 25 && batteryNumber < 50) {
				iv_bracelet_power.setBackgroundResource(R.drawable.electricity_25);
			} else if (batteryNumber >= 0 && batteryNumber < 25) {
				iv_bracelet_power.setBackgroundResource(R.drawable.electricity_0);
			} 

		} else {
			iv_bracelet_power.setBackgroundResource(R.drawable.electricity_100);
		}
	}

}
