/*
 * Loads today's ranking from the server when the tab is first shown, and again on any resume after
 * another friend screen has set BaseApplication.isAddFriend, and renders it through an adapter
 * that reads friendList directly. initData uses the views built in initView, so it has to run
 * after it. A reply with result "1" replaces friendList and shows it; a failure shows a hint that
 * loads again when tapped. onStop cancels every request tagged TAG, and because isLoaded stays
 * false until a list arrives, the next resume asks again.
 */
package com.melrenia.wearhealth.friend;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.base.BaseFragment;
import com.melrenia.wearhealth.bean.FriendInfo;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends tab: the user and the user's friends ranked by today's steps, as the server sends them
 * (getFriendList). A row opens the friend's details, its chat button the chat with that friend;
 * the header leads to adding friends and to the ranking history.
 */
public class FriendRankFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FriendRankFragment";
    private TextView public_main_head_title;
    private TextView tv_friend_rank_nodata;
    private ListView lv_friend_rank;
    private FriendRankAdapter adapter;
    /**
     * Rows in the server's order; the adapter and the row click both index it by list position.
     */
    private List<FriendInfo.Friend> friendList = new ArrayList<FriendInfo.Friend>();
    private String uid;
    // Set once a list has arrived; until then every resume asks again.
    private boolean isLoaded = false;

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_friend_rank, null);
        public_main_head_title = (TextView) view.findViewById(R.id.public_main_head_title);
        public_main_head_title.setText(getString(R.string.lbl_tab_friends));
        view.findViewById(R.id.lin_friend_rank_add).setOnClickListener(this);
        view.findViewById(R.id.lin_friend_rank_record).setOnClickListener(this);
        tv_friend_rank_nodata = (TextView) view.findViewById(R.id.tv_friend_rank_nodata);
        tv_friend_rank_nodata.setOnClickListener(this);
        lv_friend_rank = (ListView) view.findViewById(R.id.lv_friend_rank);
        return view;
    }

    @Override
    public void initData() {
        // Defaults to an empty string, so the uid comparison in getView never runs on null.
        uid = SharedPreferencesUitls.getStringData(context, "uid", "");
        adapter = new FriendRankAdapter();
        lv_friend_rank.setAdapter(adapter);
        lv_friend_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes friendList directly, so the list order and the row order
                // must stay the same.
                FriendInfo.Friend friend = friendList.get(position);
                Intent intent = new Intent(context, FriendRankInfoActivity.class);
                intent.putExtra("friend_uid", friend.c_uid);
                intent.putExtra("friend_head", friend.c_head);
                intent.putExtra("friend_name", friend.c_name);
                intent.putExtra("friend_src_uid", friend.c_src_uid);
                intent.putExtra("friend_des_uid", friend.c_des_uid);
                // p002 is the step count the row shows, passed on as it is.
                intent.putExtra("friend_steps", friend.p002);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The friend screens set isAddFriend after a request, an accepted request or a delete.
        if (!isLoaded || BaseApplication.isAddFriend) {
            // Cleared before asking, so one change to the friends causes a single reload.
            BaseApplication.isAddFriend = false;
            getFriendList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled first load leaves isLoaded false, so onResume asks again.
        if (BaseApplication.getHttpQueue() != null) {
            BaseApplication.getHttpQueue().cancelAll(TAG);
        }
    }

    /**
     * Asks for the ranking of today; a reply with result "1" replaces the list.
     */
    private void getFriendList() {
        JSONObject requestObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", uid);
            requestObject.put("c", "ctl000003");
            requestObject.put("m", "getFriendList");
            requestObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.RequestPost(context, BengXinUtils.BASE_URL, TAG, requestObject, new VolleyInterface(context,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, result.toString());
                // Only result "1" replaces the list; a missing friend_data then leaves it empty
                // and shows the no-friend text.
                if ("1".equals(result.optString("result"))) {
                    FriendInfo friendInfo = GsonUtils.jsonToBean(result.toString(), FriendInfo.class);
                    friendList.clear();
                    if (friendInfo.data != null && friendInfo.data.friend_data != null) {
                        friendList.addAll(friendInfo.data.friend_data);
                    }
                    isLoaded = true;
                    showList();
                } else {
                    // Any other result shows the refresh hint over whatever rows are already
                    // shown.
                    showHint(R.string.click_image_refresh);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // mContext here is the callback's own field, which the callback constructor set
                // from context.
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                // Rows already shown are kept; the hint appears only when there is nothing else to
                // show.
                if (friendList.isEmpty()) {
                    showHint(R.string.click_image_refresh);
                }
            }
        });
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        // The list always holds the user's own row, so one row means no friends yet.
        if (friendList.size() <= 1) {
            tv_friend_rank_nodata.setText(R.string.friend_rank_no_friend);
            tv_friend_rank_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_friend_rank_nodata.setVisibility(View.GONE);
        }
    }

    private void showHint(int res) {
        tv_friend_rank_nodata.setText(res);
        tv_friend_rank_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_friend_rank_add:
                startActivity(new Intent(context, AddAndSearchActivity.class));
                break;
            case R.id.lin_friend_rank_record:
                startActivity(new Intent(context, FriendRecordActivity.class));
                break;
            case R.id.tv_friend_rank_nodata:
                // The hint works as a retry button whatever it shows, the no-friend text included.
                getFriendList();
                break;
        }
    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tv_friend_rank_num;
        CircleImageView ci_friend_rank_head;
        TextView tv_friend_rank_name;
        TextView tv_friend_rank_steps;
        TextView tv_friend_rank_chat;
    }

    /**
     * Rows in the server's order, so the position gives the rank.
     */
    private class FriendRankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listitem_friend_rank, null);
                holder = new ViewHolder();
                holder.tv_friend_rank_num = (TextView) convertView.findViewById(R.id.tv_friend_rank_num);
                holder.ci_friend_rank_head = (CircleImageView) convertView.findViewById(R.id.ci_friend_rank_head);
                holder.tv_friend_rank_name = (TextView) convertView.findViewById(R.id.tv_friend_rank_name);
                holder.tv_friend_rank_steps = (TextView) convertView.findViewById(R.id.tv_friend_rank_steps);
                holder.tv_friend_rank_chat = (TextView) convertView.findViewById(R.id.tv_friend_rank_chat);
                // Typefaces are set once, when the row is built, because recycled rows keep them.
                holder.tv_friend_rank_num.setTypeface(FontsUtils.modefyCHU(context));
                holder.tv_friend_rank_steps.setTypeface(FontsUtils.modefyCHU(context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FriendInfo.Friend friend = friendList.get(position);
            // The user's own row is found by comparing the stored uid with the row's c_uid.
            boolean isMe = uid.equals(friend.c_uid);
            // The rank is position plus one, so the first row shows "1".
            holder.tv_friend_rank_num.setText(String.valueOf(position + 1));
            holder.tv_friend_rank_name.setText(isMe ? friend.c_name + " " + getString(R.string.friend_rank_me)
                    : friend.c_name);
            // A null or empty step count shows as "0".
            holder.tv_friend_rank_steps.setText(TextUtils.isEmpty(friend.p002) ? "0" : friend.p002);
            if (TextUtils.isEmpty(friend.c_head)) {
                holder.ci_friend_rank_head.setImageResource(R.drawable.default_header);
            } else {
                Glide.with(context).load(friend.c_head).into(holder.ci_friend_rank_head);
            }
            // No chat with oneself.
            holder.tv_friend_rank_chat.setVisibility(isMe ? View.GONE : View.VISIBLE);
            // The listener is set on every call because a recycled row can show a different
            // friend; the final friend ties it to this row.
            holder.tv_friend_rank_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("friend_id", friend.c_uid);
                    intent.putExtra("friend_name", friend.c_name);
                    intent.putExtra("friend_head", friend.c_head);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
