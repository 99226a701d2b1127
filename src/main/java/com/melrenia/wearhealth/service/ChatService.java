/*
 * Keeps a line-based text connection to a chat server through Apache MINA and turns its JSON lines
 * into broadcasts, database rows and notifications. onCreate reads the user id and name from
 * preferences and starts MyRunnable on a worker thread, which builds the connector and connects.
 * It also creates the Handler that MyClientHandler posts to. The socket objects, uid and that
 * Handler are static so the static nested classes can reach them. Received messages are stored,
 * then either broadcast while ChatActivity reports itself resumed or shown as a notification.
 * sendMessage writes a JSON line on the open session, and onDestroy closes the session, stops the
 * worker and disposes the connector.
 */
package com.melrenia.wearhealth.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.ChatInfo;
import com.melrenia.wearhealth.db.SessionDao;
import com.melrenia.wearhealth.db.UserDao;
import com.melrenia.wearhealth.friend.ChatActivity;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatService extends Service implements ChatActivity.ChatActivityStateListener {

	private static final String TAG = "ChatService";
	/**
	 * Handler message codes; MyClientHandler posts them from the network side, and handleMessage
	 * turns each one into a broadcast or stored data.
	 */
	protected static final int CHAT_MSG_SUCCESS = 0;
	protected static final int CHAT_MSG_RECEIVE = 1;
	protected static final int CHAT_MSG_FAILD = 2;
	private static final int SAVE_MSG = 3;
	private static final String CHANNEL_ID = "chat";
	private NotificationManager notiManager;

	/**
	 * Broadcasts carry setPackage(getPackageName()), so only receivers in this app get them.
	 */
	public static final String ACTION_MSG_RECEIVE = "com.android.action_msg_receive";
	public static final String ACTION_MSG_SEND_SUCCESS = "com.android.action_msg_send_success";
	public static final String ACTION_MSG_SEND_FAILD = "com.android.action_msg_send_faild";

	/**
	 * Static so the static MyRunnable and MyClientHandler can set and use them. They are assigned
	 * on the worker thread and read from sendMessage and onDestroy.
	 */
	private static IoSession ioSession;
	private static IoConnector connector;
	private static ConnectFuture future;
	private static String uid;

	/**
	 * Built in onCreate with the no-argument constructor, which binds it to the main thread's
	 * looper. Database inserts and broadcasts triggered by network callbacks therefore run on the
	 * main thread.
	 */
	private static Handler handler;

	public UserDao userDao;
	private SessionDao sessionDao;
	private String username;
	/**
	 * Kept current by ChatActivity's resume and pause callbacks. For each received message it
	 * decides between a broadcast and a notification.
	 */
	private boolean isResume = false;
	private Thread thread;

	private String current_friend_id;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i(TAG, "服务被绑定");
		return new MsgBinder();
	}

	@Override
	public void onCreate() {

		uid = SharedPreferencesUitls.getStringData(this, "uid", "");
		username = SharedPreferencesUitls.getStringData(this, "username", "");

		sessionDao = new SessionDao(this);
		userDao = new UserDao(this);

		// MyRunnable blocks on future.await(), so the connection is made on its own thread rather
		// than on the main thread.
		MyRunnable runnable = new MyRunnable();
		thread = new Thread(runnable);
		thread.start();

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				intent.setPackage(getPackageName());
				switch (msg.what) {
				case CHAT_MSG_SUCCESS:
					intent.setAction(ACTION_MSG_SEND_SUCCESS);
					sendBroadcast(intent);
					break;
				case CHAT_MSG_RECEIVE:
					// msg.obj is one chat message as JSON text, either a whole incoming line or
					// one element of a "data" array; it is stored through userDao before it is
					// surfaced.
					ChatInfo info = GsonUtils.jsonToBean((String) msg.obj,
							ChatInfo.class);
					userDao.insert(info);
					// While ChatActivity is resumed the JSON goes out as the "message" extra;
					// otherwise a system notification is raised instead.
					if (isResume) {
						intent.setAction(ACTION_MSG_RECEIVE);
						intent.putExtra("message", (String) msg.obj);
						sendBroadcast(intent);
					} else {
						notifyNewMessage((String) msg.obj);
					}
					// The session row is updated in both cases, with the sender name, the local
					// time, the text and the sender id.
					sessionDao.insert(info.c_from_nme, getCurrentTime(),
							info.c_message, info.c_from);
					break;
				case CHAT_MSG_FAILD:
					intent.setAction(ACTION_MSG_SEND_FAILD);
					sendBroadcast(intent);
					break;
				}
			}
		};

		// 设置状态回调接口
		ChatActivity.setChatActivityStateListenet(this);
		super.onCreate();
	}

	/**
	 * Timestamp stored with session rows. A new SimpleDateFormat on each call avoids sharing that
	 * non-thread-safe class across threads.
	 */
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 新消息通知
	 */
	protected void notifyNewMessage(String msg) {

		ChatInfo info = GsonUtils.jsonToBean(msg, ChatInfo.class);

		notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Uses the app icon from ApplicationInfo as the small icon.
		int icon = getApplicationInfo().icon;
		String tickerText = info.c_from_nme;
		long when = System.currentTimeMillis();

		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("friend_id", info.c_from);
		intent.putExtra("friend_name", info.c_from_nme);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
		// PendingIntent, whose extras are replaced by the newest sender's id and name.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String contentTitle = info.c_from_nme;
		String contentText = info.c_message;
		// Notification channels exist only from API 26; the channel is created again on every call
		// with the same id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.chat_channel_name), NotificationManager.IMPORTANCE_HIGH));
		}
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(icon)
				.setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(pIntent).build();

		// 添加让手机震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Notification id 0 is fixed, so a newer message replaces the previous notification
		// instead of adding another.
		notiManager.notify(0, notification);


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	public void sendMessage(String message, String touid, String sessionName) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);

		// Only the message text goes through JSONObject.quote. Newlines become two spaces first,
		// so the request stays on one line for the text-line codec.
		String json = "{\"c\":\"ctl000012\",\"m\":\"sM\",\"u\":\"" + uid
				+ "\",\"data\":{\"c_from\":\"" + uid + "\",\"c_to\":\"" + touid
				+ "\",\"c_message\":" + JSONObject.quote(message.replaceAll("\n", "  "))
				+ ",\"c_crt_tm\":\"" + time + "\",\"c_from_nme\":\""
				+ username + "\"}}";

		// future stays null until the worker thread has called connect, so a send before then
		// reports failure through the Handler.
		if (future == null) {
			LogUtil.e(TAG, "future == null)");
			handler.sendEmptyMessage(CHAT_MSG_FAILD);
			return;
		}
		// The write is queued only while the session is connected. The session row is added right
		// away, while the success or failure broadcast comes later from the server's "result"
		// line.
		if (ioSession != null && ioSession.isConnected()) {
			ioSession.write(json);
			LogUtil.i("ChatServer", "消息开始发送");
			sessionDao.insert(sessionName, getCurrentTime(), message, touid);
		} else {
			handler.sendEmptyMessage(CHAT_MSG_FAILD);
		}
	}

	@Override
	public void onDestroy() {
		// close(true) closes the session immediately rather than after pending writes are flushed.
		if (ioSession != null && ioSession.isConnected()) {
			ioSession.close(true);
			ioSession.getService().dispose();
		}
		// Interrupting and then joining the worker ends a pending await() and waits for run() to
		// return before the connector is disposed.
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (connector != null) {
			connector.dispose();
		}
		super.onDestroy();
	}

	public class MsgBinder extends Binder {

		/**
		 * Gives bound clients the service instance so they can call sendMessage directly.
		 */
		public ChatService geService() {
			return ChatService.this;
		}
	}

	@Override
	public void activityResume(String current_friend_id) {
		LogUtil.i("ChatServer", "ChatActivity Resume!!!");
		isResume = true;
		this.current_friend_id = current_friend_id;
	}

	@Override
	public void activityPause() {
		LogUtil.i("ChatServer", "ChatActivity Pause!!!");
		isResume = false;
	}

	public static class MyClientHandler extends IoHandlerAdapter {
		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			System.out.println("exceptionCaught：" + cause);
		}

		@Override
		public void messageReceived(IoSession session, Object message)
				throws Exception {

			String msg = (String) message;
			// A "0x11" line is answered with "0x12" directly on the session, without going through
			// the Handler.
			if (msg.equals("0x11")) {
				session.write("0x12");
			} else if (msg.contains("result")) {
				JSONObject obj = new JSONObject(msg);
				String result = (String) obj.opt("result");
				if (result.equals("1")) {
					if (msg.contains("data")) {
						JSONArray array = new JSONObject(msg)
								.optJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.optJSONObject(i);
							Message message2 = Message.obtain();
							message2.what = CHAT_MSG_RECEIVE;
							message2.obj = jsonObject.toString();
							handler.sendMessageDelayed(message2, 1000);
						}
					} else {
						handler.sendEmptyMessage(CHAT_MSG_SUCCESS);
					}

				} else {
					handler.sendEmptyMessage(CHAT_MSG_FAILD);
				}
			} else if (msg.contains("c_message")) {
				Message message2 = Message.obtain();
				message2.what = CHAT_MSG_RECEIVE;
				message2.obj = msg;
				handler.sendMessage(message2);
			}

			LogUtil.i("ChatServer", "messageReceived: " + msg);
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
			System.out.println("messageSent:" + message);
			if (message.equals("0x12")) {
			}
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			LogUtil.i("ChatServer", "sessionClosed");
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			LogUtil.i("ChatServer", "sessionCreated");
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			LogUtil.i("ChatServer", "sessionIdle");
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			LogUtil.i("ChatServer", "sessionOpened");
			// As soon as the session opens, writes an "rM" request carrying the user id.
			String rm = "{\"c\":\"ctl000012\",\"m\":\"rM\",\"u\":"
					+ uid
					+ ",\"data\":{\"c_uid\":\""
					+ uid + "\"}}";
			session.write(rm);
		}
	}

	private static class MyRunnable implements Runnable {
		@Override
		public void run() {
			// 1创建客户端连接器
			connector = new NioSocketConnector();
			// 2设置数据的处理器
			connector.setHandler(new MyClientHandler());

			connector.addListener(new MyIoServiceListener());
			// 3.5添加Filter，按行编解码文本协议
			TextLineCodecFactory factory = new TextLineCodecFactory(
					Charset.forName("UTF-8"));
			// Maximum line length is 1024*1024*10 = 10485760 in both directions of the text-line
			// codec.
			factory.setDecoderMaxLineLength(1024 * 1024 * 10);
			factory.setEncoderMaxLineLength(1024 * 1024 * 10);
			connector.getFilterChain().addLast(
					"Codec",
					new ProtocolCodecFilter(factory));
			// 3000 * 60 = 180000 ms, a three-minute connect timeout.
			connector.setConnectTimeoutMillis(3000 * 60);
			// 3连接远程主机
			try {
				// Host and port come from the JVM system properties wearhealth.chat_host and
				// wearhealth.chat_port, with built-in defaults when they are unset.
				InetSocketAddress address = new InetSocketAddress(
						System.getProperty("wearhealth.chat_host", "203.0.113.10"),
						Integer.getInteger("wearhealth.chat_port", 8082));
				future = connector.connect(address);
				connector.setDefaultRemoteAddress(address);
				// Blocks this worker thread until the connect attempt finishes; any exception is
				// only printed, which leaves ioSession unset so that sendMessage reports failure.
				future.await();
				ioSession = future.getSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registered on the connector in MyRunnable; all six callbacks are empty.
	 */
	public static class MyIoServiceListener implements IoServiceListener {

		@Override
		public void serviceActivated(IoService service) throws Exception {

		}

		@Override
		public void serviceDeactivated(IoService service) throws Exception {

		}

		@Override
		public void serviceIdle(IoService service, IdleStatus status)
				throws Exception {

		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {

		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {

		}

		@Override
		public void sessionDestroyed(IoSession session) throws Exception {

		}

	}

}
