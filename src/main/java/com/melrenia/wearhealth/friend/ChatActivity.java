/*
 * Shows one text conversation with a friend and sends new messages through a bound ChatService.
 * The friend's id, name and head image come from the launching intent, and the stored history for
 * that id comes from UserDao. A send click hands the text to the service, appends a ChatInfo to
 * the shared list, remembers it as lastSent and stores it. Broadcasts from the service then either
 * stamp lastSent with a time or mark it failed, and they deliver incoming messages, which are
 * shown only if they come from the open friend. A static listener is told which friend is open on
 * resume and when the screen pauses.
 */
package com.melrenia.wearhealth.friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.bean.ChatInfo;
import com.melrenia.wearhealth.db.UserDao;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.service.ChatService;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements View.OnClickListener {
    protected static final String TAG = "ChatActivity";
    private TextView tv_back, tv_title;
    private EditText et_content;
    private Button btn_send_msg;
    private ListView lv_chat;
    private List<ChatInfo> chatList;
    /**
     * Read from SharedPreferences in onCreate, with an empty string when a key is absent; uid
     * decides which side of the list each message is drawn on.
     */
    private String uid, username, headUrl;
    private ChatService chatService;
    private BroadcastReceiver receiver;
    private UserDao dao;
    private BitmapUtils bitmapUtils;
    /**
     * Request body for the latest loadHeadImg call, kept in a field shared by all such calls.
     */
    private JSONObject jsonObject;

    /**
     * Taken from intent extras, so each can be null; friend_id selects the stored history and
     * filters incoming broadcasts.
     */
    private String friend_id, friend_name, friend_head;
    // The message sent last, and the sent messages the service reported as not sent.
    private ChatInfo lastSent;
    /**
     * Checked with contains for every row in getView to decide whether the status icon shows.
     */
    private Set<ChatInfo> failed = new HashSet<ChatInfo>();

    private MyActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);
        bitmapUtils = new BitmapUtils(this);
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(ChatActivity.this);
        headUrl = SharedPreferencesUitls.getStringData(this, "headUrl", "");
        uid = SharedPreferencesUitls.getStringData(this, "uid", "");
        username = SharedPreferencesUitls.getStringData(this, "username", "");
        initView();

        // Binding is asynchronous: chatService stays null until onServiceConnected runs, which
        // happens after onCreate returns.
        Intent intent = new Intent(this, ChatService.class);
        bindService(intent, conn, BIND_AUTO_CREATE);

        receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.action_msg_send_success");
        intentFilter.addAction("com.android.action_msg_send_faild");
        intentFilter.addAction("com.android.action_msg_receive");
        // The receiver is registered as not exported, so only this app's own broadcasts reach it.
        // Before API 33 ContextCompat does that with the app's signature permission, which the
        // manifest declares.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
        Intent intent = getIntent();
        if (intent != null) {
            friend_id = intent.getStringExtra("friend_id");
            friend_name = intent.getStringExtra("friend_name");
            friend_head = intent.getStringExtra("friend_head");
            if (tv_title != null) {
                tv_title.setText(friend_name);
            }
        }
        dao = new UserDao(this);
        // The same list instance is handed to the adapter, so adding to chatList and calling
        // notifyDataSetChanged is how new rows appear.
        chatList = dao.queryChatInfos(friend_id);

        adapter = new MessageAdapter(this, friend_id, chatList);
        lv_chat.setAdapter(adapter);
        // Scrolls to the newest message; with an empty history this passes -1.
        lv_chat.setSelection(adapter.getCount() - 1);
        btn_send_msg.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    /**
     * Appends the friend's stored messages to the given list without clearing it, so a list that
     * already holds them gets duplicates.
     */
    private void getChatInfo(Context context, String friend_id, List<ChatInfo> chatList) {
        List<ChatInfo> chatSendInfos = dao.queryChatInfos(friend_id);
        chatList.addAll(chatSendInfos);
    }

    private MessageAdapter adapter;
    /**
     * View type values must lie between 0 and getViewTypeCount() minus one, which is why they are
     * 0 and 1.
     */
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_RECV_TXT = 0;

    public class MessageAdapter extends BaseAdapter {

        private Context context;
        private List<ChatInfo> chatList;
        private LayoutInflater inflater;
        private String friend_id;

        public MessageAdapter(Context context, String friend_id, List<ChatInfo> chatList) {
            this.context = context;
            this.friend_id = friend_id;
            this.chatList = chatList;
            this.inflater = LayoutInflater.from(context);
            LogUtil.i(TAG, "-----------sendList-------------" + chatList.size());
        }

        @Override
        public int getCount() {
            return chatList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * A message whose c_from equals uid is a sent row (1); one whose c_to equals uid is a
         * received row (0). Anything else falls back to the BaseAdapter default of 0, so it is
         * drawn as received. With uid "7", a message from "7" to "9" gives 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (chatList.size() > 0) {
                if (chatList.get(position).c_from.equals(uid)) {
                    return MESSAGE_TYPE_SENT_TXT;
                } else if (chatList.get(position).c_to.equals(uid)) {
                    return MESSAGE_TYPE_RECV_TXT;
                } else {
                    return super.getItemViewType(position);
                }
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Because two view types are declared, ListView only recycles a row into a position of
            // the same type, so a recycled holder always matches its layout.
            if (view == null) {
                holder = new ViewHolder();
                view = createViewByChatInfo(chatList, position);
                if (getItemViewType(position) == MESSAGE_TYPE_SENT_TXT) {
                    holder.msg_time = (TextView) view.findViewById(R.id.send_time);
                    holder.msg_content = (TextView) view.findViewById(R.id.send_content);
                    holder.pb_sending = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.msg_status = (ImageView) view.findViewById(R.id.msg_status);
                    holder.icon_head = (CircleImageView) view.findViewById(R.id.chatto_icon);
                    // Head images are loaded only when a row view is created; recycled rows keep
                    // the image they already show, which works because every row of one type shows
                    // the same head.
                    Glide.with(context).load(headUrl).into(holder.icon_head);
                } else {
                    holder.msg_time = (TextView) view.findViewById(R.id.receive_time);
                    holder.msg_content = (TextView) view.findViewById(R.id.receive_content);
                    holder.icon_head = (CircleImageView) view.findViewById(R.id.chatfrom_icon);
                    // Without a friend_head extra, each newly created receive row triggers its own
                    // server request for the head URL.
                    if (TextUtils.isEmpty(friend_head)) {
                        loadHeadImg(holder.icon_head, friend_id);
                    } else {
                        Glide.with(context).load(friend_head).into(holder.icon_head);
                    }
                }
                view.setTag(holder);
            } else {
                // The holder field is static, so it always refers to the row being bound at that
                // moment.
                holder = (ViewHolder) view.getTag();
            }
            holder.msg_content.setText(chatList.get(position).c_message);
            holder.msg_time.setText(chatList.get(position).c_crt_tm);
            // Only send layouts fill msg_status; receive rows leave it null and skip this step.
            if (holder.msg_status != null) {
                holder.msg_status.setVisibility(failed.contains(chatList.get(position)) ? View.VISIBLE : View.GONE);
            }

            return view;
        }

        private View createViewByChatInfo(List<ChatInfo> chatList, int position) {
            if (getItemViewType(position) == MESSAGE_TYPE_SENT_TXT) {
                return inflater.inflate(R.layout.chat_send_item, null);
            } else {
                return inflater.inflate(R.layout.chat_receive_item, null);
            }
        }
    }

    // Holder of the most recently bound list item.
    static ViewHolder holder;

    private static class ViewHolder {
        TextView msg_time;
        TextView msg_content;
        ProgressBar pb_sending;
        ImageView msg_status;
        CircleImageView icon_head;
    }

    /**
     * Its only job is to capture the service instance once binding completes; the disconnect
     * callback keeps the old reference.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("onServiceConnected");
            LogUtil.e(TAG, "onServiceConnected");
            ChatService.MsgBinder bindService = (ChatService.MsgBinder) service;
            // From this point on, send clicks can reach the service.
            chatService = bindService.geService();
        }
    };

    /**
     * Static, so one listener serves every ChatActivity instance and stays set after an activity
     * is gone.
     */
    private static ChatActivityStateListener stateListener;

    public interface ChatActivityStateListener {
        void activityResume(String id);

        void activityPause();
    }

    public static void setChatActivityStateListenet(ChatActivityStateListener listenet) {
        stateListener = listenet;
    }

    @Override
    protected void onResume() {
        // Resume is reported only when a friend id is present, while pause is always reported.
        if (!TextUtils.isEmpty(friend_id) && stateListener != null) {
            stateListener.activityResume(friend_id);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (stateListener != null) {
            stateListener.activityPause();
        }
    }

    private void loadHeadImg(final ImageView iv_head, final String friend_id) {
        // org.json accepts the unquoted keys in this text. friend_id is spliced in as is, and if
        // parsing throws, jsonObject keeps whatever body the previous call left.
        String bodyString = "{c:\"ctl000001\",m:\"gHU\",data:{c_uid:\"" + friend_id + "\"}}";
        try {
            jsonObject = new JSONObject(bodyString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is tagged with TAG so onStop can cancel it with cancelAll(TAG).
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, jsonObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                // A result of "1" means the lookup worked; the data field is a JSON string that is
                // parsed a second time, and optString yields an empty string if head_url is
                // missing.
                if ("1".equals(result.optString("result"))) {
                    String friendHeadUrl = null;
                    try {
                        JSONObject object = new JSONObject(result.optString("data"));
                        friendHeadUrl = object.optString("head_url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(ChatActivity.this).load(friendHeadUrl).into(iv_head);
                } else {
                    // Any other result shows the default header drawable.
                    iv_head.setImageResource(R.drawable.default_header);
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops pending head-image requests once the screen is no longer visible.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and binding made in onCreate, and clears the static holder so it
        // does not keep a row view alive.
        unregisterReceiver(receiver);
        unbindService(conn);
        holder = null;
        super.onDestroy();
    }

    private class MessageReceiver extends BroadcastReceiver {
        /**
         * Counts messages from other senders while this receiver exists; it is never reset.
         */
        int count = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.action_msg_send_success")) {// 发送成功的广播
                LogUtil.e(TAG, "MessageReceiver--发送成功");
                // Success replaces the time set at click with the time the broadcast arrives.
                String time = getCurrentTime();
                if (lastSent != null) {
                    lastSent.c_crt_tm = time;
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.android.action_msg_send_faild")) {// 发送失败的广播
                // Only lastSent is tracked, so a status broadcast always applies to the most
                // recent send, even when an earlier message is still in flight.
                failed.add(lastSent);
                adapter.notifyDataSetChanged();
            } else if (action.equals("com.android.action_msg_receive")) {// 接收数据的广播
                LogUtil.i(TAG, "收到广播");
                if (intent != null) {
                    String message = intent.getStringExtra("message");
                    if (TextUtils.isEmpty(message)) {
                        return;
                    }
                    // Message text that is empty or cannot be turned into a ChatInfo is dropped
                    // without notice.
                    ChatInfo chatInfo = GsonUtils.jsonToBean(message, ChatInfo.class);
                    if (chatInfo == null) {
                        return;
                    }
                    // Messages from the open friend are shown and scrolled into view but are not
                    // written to the dao here.
                    if (friend_id != null && friend_id.equals(chatInfo.c_from)) {
                        chatList.add(chatInfo);
                        adapter.notifyDataSetChanged();
                        lv_chat.setSelection(adapter.getCount() - 1);
                    } else {
                        count++;
                        // Each message from someone else bumps the count on the back label; the
                        // third one, for example, ends the label with "(3)".
                        tv_back.setText("蹦聊" + "(" + count + ")");
                    }
                    LogUtil.i(TAG, "收到广播内容为：" + message);
                }
            }

        }

    }

    /**
     * The pattern gives 19 characters on a 24-hour clock in the device's default time zone; a new
     * formatter is built on each call.
     */
    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new java.util.Date(System.currentTimeMillis()));
        return time;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Back leaves by way of MyActivityManager rather than by calling finish directly.
                this.manager.popOneActivity(this);
                break;

            case R.id.btn_send_msg:
                // Empty input is ignored. The service gets the text before the local record is
                // built, so the display and storage steps run no matter how the send turns out.
                String content = et_content.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    chatService.sendMessage(content, friend_id, friend_name);
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.c_crt_tm = getCurrentTime();
                    chatInfo.c_message = content;
                    chatInfo.c_from = uid;
                    chatInfo.c_to = friend_id;
                    chatInfo.c_from_nme = username;
                    // Replacing lastSent here makes the next success or failure broadcast apply to
                    // this message.
                    lastSent = chatInfo;

                    chatList.add(chatInfo);
                    adapter.notifyDataSetChanged();
                    lv_chat.setSelection(adapter.getCount() - 1);

                    et_content.getText().clear();
                    // The message is stored with its click time; the success time is set only in
                    // memory.
                    dao.insert(chatInfo);
                }
                break;
        }
    }
}
