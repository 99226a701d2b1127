/*
 * Fetches the friend entries addressed to the stored uid and lets the user accept one of them.
 * onCreate reads the uid and binds the views and list adapter. updateNewFriendData then clears the
 * adapter and posts a gFRL request, and its success handler passes the reply to processData, which
 * fills the adapter or shows the empty layout. Pull-to-refresh runs the same fetch again. Tapping
 * a row calls AgreeNewFriendData with that row's c_fid; this posts uFR with c_agree "1" and closes
 * the screen when the server reports success.
 */
package com.melrenia.wearhealth.friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.adapter.NewFriendListAdapter;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.modle.NewFriendModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 添加好友界面 */
public class NewFriendActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "NewFriend";
    private Context mContext;
    private SwipeRefreshLayout swipe_new_friend;
    /**
     * Shown whenever either request starts. Every success and error callback hides it again
     * through closeSwipeRefresh.
     */
    private LinearLayout progress_bar;
    private ListView new_friend_list;
    private NewFriendListAdapter mNewFriendListAdapter;
    private MyActivityManager activityManager;
    /**
     * Both requests reuse this field, and each call overwrites it before posting.
     */
    private JSONObject NewFriendObject;
    private TextView public_head_title;
    /**
     * Made visible when a reply yields no entries or null, and hidden when it yields some.
     */
    private LinearLayout lin_new_friend_rank_frag;

    String uid;
    String myNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);

        mContext = this;
        //添加Activity管理
        activityManager = MyActivityManager.getInstance();
        activityManager.pushOneActivity(this);

        uid = (String) SharedPreferencesUitls.getStringData(mContext, "uid", "");
        myNumber = (String) SharedPreferencesUitls.getStringData(mContext, "mobile", "");

        // initView has to run first, because it creates mNewFriendListAdapter, which
        // updateNewFriendData clears straight away.
        initView();
        initData();
    }

    private void initView() {

        swipe_new_friend = (SwipeRefreshLayout) findViewById(R.id.swipe_new_friend);
        swipe_new_friend.setColorSchemeColors(Color.GRAY, Color.GREEN);
        swipe_new_friend.setOnRefreshListener(this);
        progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
        new_friend_list = (ListView) findViewById(R.id.new_friend_list);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.care_accept_frend));

        findViewById(R.id.public_head_back).setOnClickListener(this);

        lin_new_friend_rank_frag = (LinearLayout) findViewById(R.id.lin_new_friend_rank_frag);
        initSetAdapter();

    }

    private void initData() {
        updateNewFriendData();
    }

    void initSetAdapter() {
        // mListener is set by a field initializer, so it already holds a value when onCreate
        // reaches this call, even though it is declared below.
        mNewFriendListAdapter = new NewFriendListAdapter(this, mListener);
        new_friend_list.setAdapter(mNewFriendListAdapter);
    }

    private NewFriendListAdapter.MyClickListener mListener = new NewFriendListAdapter.MyClickListener() {
        @Override
        public void myOnClick(int i, View v) {
            // i is the row position reported by the adapter, and getDevice(i) supplies the c_fid
            // sent with the accept request.
            System.out.println("好友 他点到我了！！！222 = " + mNewFriendListAdapter.getDevice(i).get_c_fid());

            //同意添加新朋友
            AgreeNewFriendData(mNewFriendListAdapter.getDevice(i).get_c_fid());
        }

    };

    public void AgreeNewFriendData(String fid){

        progress_bar.setVisibility(View.VISIBLE);

        String data;
        //服务请求信息
        data = "{c:\"ctl000003\",m:\"uFR\",data:{c_fid:\"" + fid + "\", c_agree:\"1\"}}";

        try {
            NewFriendObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("接受好友 = "+NewFriendObject.toString());
        //请求同意好友申请
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, NewFriendObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {

                closeSwipeRefresh();
                LogUtil.i(TAG, result.toString());
                String resultCode = result.optString("result");
                // Only a "result" of "1" shows the toast and finishes the activity. Any other
                // result leaves the screen open with the progress bar hidden and the list
                // unchanged.
                if ("1".equals(resultCode)) {
                    //数据返回正常
                    System.out.println("添加好友 成功");

                    Toast.makeText(NewFriendActivity.this, NewFriendActivity.this.getString(R.string.already_added), Toast.LENGTH_SHORT).show();
                    // The screen closes right after the toast, so the list is not fetched again
                    // after an accept.
                    finish();
                } else {
                    //返回错误数据
                    System.out.println("添加好友 网络错误");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                LogUtil.i(TAG, "error");
                System.out.println("添加好友 失败");
                closeSwipeRefresh();
            }
        });
    }

    private void updateNewFriendData() {

        // The list is cleared before the request, so it stays empty if the request fails or
        // returns a result other than "1".
        mNewFriendListAdapter.clear();
        progress_bar.setVisibility(View.VISIBLE);
        String data;
        //服务请求信息
        data = "{c:\"ctl000003\",m:\"gFRL\",data:{c_des_uid:\"" + uid + "\"}}";

        try {
            NewFriendObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("添加好友  = "+NewFriendObject.toString());
        //请求新朋友列表数据
        VolleyRequest.RequestPost(this, BengXinUtils.BASE_URL, TAG, NewFriendObject, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {

                closeSwipeRefresh();
                LogUtil.i(TAG, result.toString());
                System.out.println("接受好友 = "+result.toString());
                String resultCode = result.optString("result");
                if ("1".equals(resultCode)) {
                    //数据返回正常
                    System.out.println("添加好友 成功");
                    // The application-wide isAddFriend flag is set on every successful fetch,
                    // whether or not the reply holds any entries.
                    BaseApplication.isAddFriend = true;
                    processData(result);

                } else {
                    //返回错误数据
                    System.out.println("添加好友 失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                BengXinUtils.showToast(mContext, R.string.net_worse_try_again);
                LogUtil.i(TAG, "error");
                System.out.println("添加好友 错误");
                closeSwipeRefresh();
            }
        });

    }

    private void processData(JSONObject result) {

        System.out.println("接受好友 result = "+result);
        // getNewFriendModle can return null. Null and an empty list both show
        // lin_new_friend_rank_frag; a non-empty list hides it and appends each entry.
        ArrayList<NewFriendModle> newFriendList = NewFriendModle.getNewFriendModle(result);
        if(newFriendList == null){
            lin_new_friend_rank_frag.setVisibility(View.VISIBLE);
            System.out.println("添加好友 等于空了！！");
            mNewFriendListAdapter.notifyDataSetChanged();
        }else{
            System.out.println("接受好友 不等于空");
            if(newFriendList.size() > 0){
                lin_new_friend_rank_frag.setVisibility(View.GONE);
                for (int i = 0; i < newFriendList.size(); i++) {
                    // Entries are appended to the adapter that updateNewFriendData just cleared.
                    // For example, a reply with three entries leaves exactly three rows.
                    mNewFriendListAdapter.addDevice(newFriendList.get(i));
                    mNewFriendListAdapter.notifyDataSetChanged();
                }
            }else{
                lin_new_friend_rank_frag.setVisibility(View.VISIBLE);
                System.out.println("接受好友 长度 = "+newFriendList.size());
                mNewFriendListAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onRefresh() {
        // A swipe runs the same fetch, which empties the current rows before the reply arrives.
        updateNewFriendData();
    }

    /**
     * Called from every callback. It always hides the progress bar, and stops the swipe spinner
     * only if it is running.
     */
    private void closeSwipeRefresh() {
        progress_bar.setVisibility(View.GONE);
        // The null check keeps this usable even if no swipe layout was bound.
        if (swipe_new_friend != null) {
            if (swipe_new_friend.isRefreshing()) {
                swipe_new_friend.setRefreshing(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                // Hands this activity to popOneActivity on the same MyActivityManager instance it
                // was pushed onto in onCreate.
                activityManager.popOneActivity(this);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
