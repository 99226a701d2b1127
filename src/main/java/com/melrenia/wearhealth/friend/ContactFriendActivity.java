/*
 * Reads the phone's contact numbers once the contacts permission is held, posts them to the
 * server, and lists the users it returns through an adapter that reads userList directly.
 * contactMap, filled by matchContacts, is kept after the reply so that each row can show the name
 * saved for that user's number. matchPending marks a match request in flight: onStop cancels every
 * request tagged TAG, and onRestart repeats the match when its reply never came. A friend request
 * from a row changes only that user's state in place and sets BaseApplication.isAddFriend, which
 * FriendRankFragment reads on resume to reload its ranking.
 */
package com.melrenia.wearhealth.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.bean.JoinBengxinBean;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.AuthorityManagement;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add friends from the phone's contacts: the contacts' numbers are matched against the app's
 * users (matchContacts), and each match is listed under its contact name with its friend state;
 * a user with state "0" can be sent a friend request.
 */
public class ContactFriendActivity extends Activity implements View.OnClickListener {
    /**
     * Tag on every request this screen sends, so onStop can cancel them all in one call.
     */
    private static final String TAG = "ContactFriendActivity";
    /**
     * Only permission results with this request code start the match; results with any other code
     * are passed to the superclass.
     */
    private static final int CODE_CONTACTS = 104;
    private Context mContext;
    private MyActivityManager activityManager;
    private TextView public_head_title;
    private TextView tv_contact_friend_nodata;
    private ListView lv_contact_friend;
    private ContactAdapter adapter;
    private String uid;
    // Contact numbers (digits only) with their contact names, in the order read.
    private Map<String, String> contactMap = new LinkedHashMap<String, String>();
    /**
     * Users the server matched, in reply order; the adapter renders exactly this list, so every
     * change to it must be followed by notifyDataSetChanged.
     */
    private List<JoinBengxinBean.user_data> userList = new ArrayList<JoinBengxinBean.user_data>();
    // Whether the match request has been sent and not yet answered.
    private boolean matchPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_friend);
        mContext = this;
        activityManager = MyActivityManager.getInstance();
        activityManager.pushOneActivity(this);
        // Defaults to an empty string, so uid is never null when it is put into request bodies as
        // c_uid or c_src_uid.
        uid = SharedPreferencesUitls.getStringData(mContext, "uid", "");
        initView();
        // Without the contacts permission it is asked for; the answer comes to
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED || AuthorityManagement.verifyMailListAndPhone(this)) {
            // The || short-circuits: when the permission is already granted, AuthorityManagement
            // is not called and matching starts at once.
            matchContacts();
        }
    }

    private void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_from_contacts));
        tv_contact_friend_nodata = (TextView) findViewById(R.id.tv_contact_friend_nodata);
        lv_contact_friend = (ListView) findViewById(R.id.lv_contact_friend);
        // The adapter starts empty; rows appear only after a match reply fills userList.
        adapter = new ContactAdapter();
        lv_contact_friend.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_CONTACTS) {
            // An empty grantResults array is treated like a refusal and only shows the hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                matchContacts();
            } else {
                showHint(R.string.contact_friend_no_permission);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads every phone number of the contacts and asks the server which of them use the app.
     */
    private void matchContacts() {
        // Cleared first because a retry after an error, or a rerun from onRestart, reads all
        // contacts again from scratch.
        contactMap.clear();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is NUMBER and column 0 DISPLAY_NAME, by the projection order; only
                // digits are kept, so "+86 138-0013-8000" becomes "8613800138000", and a null
                // number becomes empty and is skipped.
                String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "");
                if (!number.isEmpty()) {
                    // A number held by two contacts keeps its first position in the map but takes
                    // the name of the last contact read.
                    contactMap.put(number, cursor.getString(0));
                }
            }
            cursor.close();
        }
        // With no numbers there is nothing to match, so no request is sent and matchPending is
        // left as it was.
        if (contactMap.isEmpty()) {
            showHint(R.string.contact_friend_none);
            return;
        }
        JSONObject requestObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", uid);
            // The keys of the LinkedHashMap, so the numbers go out in contact order with no
            // duplicates.
            data.put("mobiles", new JSONArray(contactMap.keySet()));
            requestObject.put("c", "ctl000003");
            requestObject.put("m", "matchContacts");
            requestObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before sending and cleared by both callbacks, so it stays true only when no reply
        // arrives, for example because onStop cancelled the request.
        matchPending = true;
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, TAG, requestObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                matchPending = false;
                // The old list is dropped on any reply, so a result other than "1" leaves the list
                // empty and shows the no-contacts hint.
                userList.clear();
                if ("1".equals(result.optString("result"))) {
                    JoinBengxinBean bean = GsonUtils.jsonToBean(result.toString(), JoinBengxinBean.class);
                    if (bean.data != null && bean.data.user_data != null) {
                        userList.addAll(bean.data.user_data);
                    }
                }
                adapter.notifyDataSetChanged();
                if (userList.isEmpty()) {
                    showHint(R.string.contact_friend_none);
                } else {
                    // Hides a hint left by an earlier empty or failed attempt.
                    tv_contact_friend_nodata.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                matchPending = false;
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                showHint(R.string.click_image_refresh);
                // After a failure the hint text becomes a retry button.
                tv_contact_friend_nodata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener removes itself first, so one tap starts one retry and
                        // further taps do nothing until another error sets it again.
                        v.setOnClickListener(null);
                        matchContacts();
                    }
                });
            }
        });
    }

    /**
     * Used by the permission, empty and error paths; the list itself is not touched.
     */
    private void showHint(int res) {
        tv_contact_friend_nodata.setText(res);
        tv_contact_friend_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * The name the user gave the contact whose number belongs to this user (the server matches a
     * number by its ending), or the user's own name if none is found.
     */
    private String contactName(JoinBengxinBean.user_data user) {
        // Example: c_mobile "138 0013 8000" becomes "13800138000", which the key "8613800138000"
        // ends with, so that contact's name is returned; entries are tried in contact order and
        // the first match wins.
        if (!TextUtils.isEmpty(user.c_mobile)) {
            for (Map.Entry<String, String> entry : contactMap.entrySet()) {
                if (entry.getKey().endsWith(user.c_mobile.replaceAll("\\D", ""))) {
                    return entry.getValue();
                }
            }
        }
        // Also reached when c_mobile is empty or no stored number ends with its digits.
        return user.c_name;
    }

    /**
     * Sends the same friend request as AddAndSearchActivity (aF); on success the row shows the
     * request as sent and the friends list is told to reload.
     */
    private void addFriend(final JoinBengxinBean.user_data user) {
        JSONObject requestObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("c_src_uid", uid);
            data.put("c_des_uid", user.c_uid);
            // The message sent with the request is a fixed app string, not text the user typed.
            data.put("c_message", getString(R.string.new_friend_tip));
            requestObject.put("c", "ctl000003");
            requestObject.put("m", "aF");
            requestObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, TAG, requestObject, new VolleyInterface(mContext,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                // A reply without result "1" changes nothing and shows nothing.
                if ("1".equals(result.optString("result"))) {
                    // State "3" makes the row show the request as sent, and since the row's click
                    // handler acts only on "0", further taps send nothing.
                    user.c_state = "3";
                    adapter.notifyDataSetChanged();
                    // FriendRankFragment reloads its ranking on its next resume when this flag is
                    // set.
                    BaseApplication.isAddFriend = true;
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // The user's state stays "0", so the row can be tapped again.
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                activityManager.popOneActivity(this);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending request tagged TAG, a pending friend request included; a cancelled
        // match is redone in onRestart through matchPending, a cancelled friend request is not.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (matchPending) {
            matchContacts();
        }
    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        CircleImageView ci_contact_friend_head;
        TextView tv_contact_friend_name;
        TextView tv_contact_friend_app_name;
        TextView tv_contact_friend_state;
    }

    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.listitem_contact_friend, null);
                holder = new ViewHolder();
                holder.ci_contact_friend_head = (CircleImageView) convertView.findViewById(R.id.ci_contact_friend_head);
                holder.tv_contact_friend_name = (TextView) convertView.findViewById(R.id.tv_contact_friend_name);
                holder.tv_contact_friend_app_name = (TextView) convertView.findViewById(R.id.tv_contact_friend_app_name);
                holder.tv_contact_friend_state = (TextView) convertView.findViewById(R.id.tv_contact_friend_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The user is final so the click listener below acts on this row's user; the listener
            // is set again on every call because a recycled row can show a different user.
            final JoinBengxinBean.user_data user = userList.get(position);
            // The title is the name saved in the contacts; the second line is the name the user
            // has in the app.
            holder.tv_contact_friend_name.setText(contactName(user));
            holder.tv_contact_friend_app_name.setText(user.c_name);
            if (TextUtils.isEmpty(user.c_head)) {
                holder.ci_contact_friend_head.setImageResource(R.drawable.default_header);
            } else {
                Glide.with(mContext).load(user.c_head).into(holder.ci_contact_friend_head);
            }
            // c_state: "0" no relation, "1" friends, "2" a request to the user, "3" a request sent.
            if ("0".equals(user.c_state)) {
                holder.tv_contact_friend_state.setBackgroundResource(R.drawable.black_little_corner_empty);
                holder.tv_contact_friend_state.setText(R.string.add);
                holder.tv_contact_friend_state.setTextColor(Color.BLACK);
            } else if ("1".equals(user.c_state)) {
                holder.tv_contact_friend_state.setBackgroundResource(R.drawable.black_little_corner_full);
                holder.tv_contact_friend_state.setText(R.string.already_added);
                holder.tv_contact_friend_state.setTextColor(Color.WHITE);
            } else if ("2".equals(user.c_state)) {
                holder.tv_contact_friend_state.setBackgroundResource(R.drawable.black_little_corner_new);
                holder.tv_contact_friend_state.setText(R.string.pending_treatment);
                holder.tv_contact_friend_state.setTextColor(Color.WHITE);
            } else {
                // Any other state, "3" or a null or unknown value, shows the request as sent.
                holder.tv_contact_friend_state.setBackgroundResource(R.drawable.black_little_corner_new);
                holder.tv_contact_friend_state.setText(R.string.already_issued);
                holder.tv_contact_friend_state.setTextColor(Color.WHITE);
            }
            holder.tv_contact_friend_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a user without any relation yet can be sent a request.
                    if ("0".equals(user.c_state)) {
                        addFriend(user);
                    }
                }
            });
            return convertView;
        }
    }
}
