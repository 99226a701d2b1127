/*
 * Fetches the signed-in user's history-rank records from the server and shows them as rows.
 * onCreate reads the stored uid, shows a wait dialog and binds the views, then initData posts a
 * getHistoryRank request. The success callback passes the reply to ProcessFriendRecordData, which
 * stores the record array in friendRecordDataArray, and the inner adapter reads every row straight
 * from that array. The loading flag stays set while a request is in flight, so onRestart can
 * resend a request that onStop cancelled. Tapping the no-data text opens a new dialog and sends
 * the same request again.
 */
package com.melrenia.wearhealth.friend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.dialog.WaitDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.FontsUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 好友运动记录 */
public class FriendRecordActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "FriendRecordActivity";
    private Context mContext;
    private RecyclerView recycleView_friend_record;
    private FriendRecordRecycleViewAdapter friendRecordRecycleViewAdapter;
    private JSONObject requestObject;
    private WaitDialog waitDialog;
    private TextView tv_friend_record_nodata;
    /**
     * Shared between the response handler and the adapter. The adapter keeps no copy, so rows
     * change by replacing this reference and then calling notifyDataSetChanged.
     */
    private JSONArray friendRecordDataArray;
    private ImageView iv_friend_record_back;
    private MyActivityManager myActivityManager;
    private String uid;
    /**
     * Set when a request is sent and cleared when either callback runs. It stays true if onStop
     * cancels the request before a reply arrives, and onRestart checks it.
     */
    private boolean loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_record);
        mContext = this;
        myActivityManager = MyActivityManager.getInstance();
        myActivityManager.pushOneActivity(this);
        // A missing uid falls back to "", and that value is sent as-is in c_uid.
        uid = (String) SharedPreferencesUitls.getStringData(mContext, "uid", "");
        waitDialog = new WaitDialog(mContext);
        waitDialog.show(getString(R.string.loading0));
        // initView must run before initData so that the callbacks find tv_friend_record_nodata and
        // the RecyclerView already bound.
        initView();
        initData();
    }

    private void initView() {
        recycleView_friend_record = (RecyclerView) findViewById(R.id.recycleView_friend_record);
        tv_friend_record_nodata = (TextView) findViewById(R.id.tv_friend_record_nodata);
        //  LayoutView(LinearLayout, LinearLayoutManager, GridLayoutManager, StaggeredGridLayoutManager)
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleView_friend_record.setLayoutManager(layoutManager);
        tv_friend_record_nodata.setOnClickListener(this);
    }

    private void initData() {

        String data;
        //服务请求信息
        data = "{c:\"ctl000003\",m:\"getHistoryRank\",data:{c_uid:\"" + uid + "\"}}";

        try {
            requestObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loading = true;
        // This tag is the same string onStop cancels by, so the two must change together.
        VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL, "FriendRecordActivity", requestObject, new VolleyInterface(mContext, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i("FriendRecordActivity", result.toString());
                String resultCode = result.optString("result");
                // Only a "result" of "1" counts as success. Any other value, including a missing
                // key (which optString reads as ""), shows the tap-to-refresh prompt instead of
                // rows.
                if("1".equals(resultCode)){
                    //数据返回正常
                    ProcessFriendRecordData(result);
                }else{
                    //返回错误数据
                    tv_friend_record_nodata.setText(R.string.click_image_refresh);
                    tv_friend_record_nodata.setVisibility(View.VISIBLE);
                }
                loading = false;
                waitDialog.close();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i("FriendRecordActivity","网络异常");
                BengXinUtils.showToast(mContext,R.string.net_worse_try_again);
                tv_friend_record_nodata.setVisibility(View.VISIBLE);
                tv_friend_record_nodata.setText(R.string.click_image_refresh);
                loading = false;
                waitDialog.close();
            }
        });
    }

    private void ProcessFriendRecordData(JSONObject result) {
        JSONObject dataobj;
        try {
            dataobj = result.getJSONObject("data");
            friendRecordDataArray = dataobj.getJSONArray("data_array");
            // For an empty reply, show the no-data text. If an adapter already exists, notifying
            // it drops the old rows, because getItemCount now returns 0.
            if(friendRecordDataArray.length() == 0){
                //无数据
                tv_friend_record_nodata.setText(R.string.no_data);
                tv_friend_record_nodata.setVisibility(View.VISIBLE);
                if(friendRecordRecycleViewAdapter != null){
                    friendRecordRecycleViewAdapter.notifyDataSetChanged();
                }
            }else{
                //有数据
                tv_friend_record_nodata.setVisibility(View.GONE);
                // The adapter is created only once a non-empty array has been stored, so
                // getItemCount never runs before friendRecordDataArray is set. Later replies reuse
                // the same adapter and only notify it.
                if(friendRecordRecycleViewAdapter == null){
                    friendRecordRecycleViewAdapter = new FriendRecordRecycleViewAdapter();
                    recycleView_friend_record.setAdapter(friendRecordRecycleViewAdapter);
                }else{
                    friendRecordRecycleViewAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend_record_nodata :
                // A new dialog replaces the field because the callback already closed the previous
                // one.
                waitDialog = new WaitDialog(mContext);
                waitDialog.show(getString(R.string.loading0));
                initData();
                break;
        }
    }

    /** FriendRecordActivity Stop Cancel Request */
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag drops any reply still pending. Its callbacks then never run, so
        // loading stays true for onRestart.
        if(BaseApplication.getHttpQueue() !=null){
            BaseApplication.getHttpQueue().cancelAll("FriendRecordActivity");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The request is resent only if the last one never completed; a finished load keeps its
        // rows when the user returns.
        if(loading){
            initData();
        }
    }

    private class FriendRecordRecycleViewAdapter extends RecyclerView.Adapter<FriendRecordViewHolder> {

        @Override
        public int getItemCount() {
            return friendRecordDataArray.length();

        }

        @Override
        public FriendRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(mContext, R.layout.friend_record_item, null);
            FriendRecordViewHolder holder = new FriendRecordViewHolder(itemView);

            return holder;

        }

        @Override
        public void onBindViewHolder(FriendRecordViewHolder holder, int position) {

            try {
                // Keeps only the text before the first space of c_date, so a date followed by a
                // space and a time shows just the date. A value with no space is shown whole.
                holder.tv_friend_record_date.setText(friendRecordDataArray.getJSONObject(position).getString("c_date").split(" ")[0]);
                holder.tv_friend_record_steps.setText(friendRecordDataArray.getJSONObject(position).getString("c_step"));
                holder.tv_friend_record_likes.setText(friendRecordDataArray.getJSONObject(position).getString("c_like_count"));
                // Each field is read by position from the shared array. A missing key throws, the
                // exception is printed, and the fields after it in that row keep their previous
                // text.
                holder.tv_friend_record_rank.setText(friendRecordDataArray.getJSONObject(position).getString("c_rank"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    public class FriendRecordViewHolder extends RecyclerView.ViewHolder {
        TextView tv_friend_record_date;
        TextView tv_friend_record_steps;
        TextView tv_friend_record_likes;
        TextView tv_friend_record_rank;

        public FriendRecordViewHolder(View itemView) {
            super(itemView);
            tv_friend_record_date = (TextView) itemView.findViewById(R.id.tv_friend_record_date);
            tv_friend_record_steps = (TextView) itemView.findViewById(R.id.tv_friend_record_steps);
            tv_friend_record_likes = (TextView) itemView.findViewById(R.id.tv_friend_record_likes);
            tv_friend_record_rank = (TextView) itemView.findViewById(R.id.tv_friend_record_rank);
            // Steps and rank use the modefyCHU typeface; likes use modefyNormal.
            tv_friend_record_steps.setTypeface(FontsUtils.modefyCHU(mContext));
            tv_friend_record_likes.setTypeface(FontsUtils.modefyNormal(mContext));
            tv_friend_record_rank.setTypeface(FontsUtils.modefyCHU(mContext));

        }
    }
}
