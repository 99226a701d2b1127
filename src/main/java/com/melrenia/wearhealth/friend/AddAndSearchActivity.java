/*
 * Screen for finding people and sending them friend requests, with badges for incoming requests.
 * Each time it resumes, it posts a request for the user's pending friend requests and shows the
 * count in two badges. A search action in either of two text fields posts a keyword search, fills
 * the shared itemFriendAddList, and messages the handler, which binds a new SearchAdapter. Tapping
 * a result's status button sends a friend request when that row's state is "0", then marks it "3".
 * Every post carries the tag string that onStop passes to cancelAll, so leaving the screen drops
 * any requests still pending.
 */
package com.melrenia.wearhealth.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.VolleyError;
import com.lidroid.xutils.BitmapUtils;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.application.BaseApplication;
import com.melrenia.wearhealth.bean.ItemFriendAdd;
import com.melrenia.wearhealth.modle.NewFriendModle;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAndSearchActivity extends Activity implements OnClickListener {

	private static final String TAG = "AddAndSearchActivity";
	private LinearLayout lin_add_from_contact;
	private TextView tv_add_from_contact;
	private ImageView iv_search_cancel;
	private Context mContext;
	/**
	 * Request bodies are kept in fields. Each send overwrites the field before handing it to
	 * VolleyRequest, so a field only holds the most recent body of its kind.
	 */
	private JSONObject NewFriendObject;
    private JSONObject cancelObject;
	private EditText edit_friend_search, add_edit_search;
	private String uid;
	private ListView lv_search_listview;
	private LinearLayout ll_null_data_seek_friend, ll_add_seartch_platform;
	private TextView tv_add_from_sina, tv_add_from_qq, tv_add_from_wechat,
			tv_add_new_from_contact;
	private LinearLayout lin_add_new_from_contact;
	/**
	 * Static handler, replaced in each onCreate. The search callback messages it so that adapter
	 * binding and visibility changes happen in handleMessage.
	 */
	private static Handler handler;
	private LinearLayout progress_bar;

	// 添加列表
	private TextView add_friend_size, public_accept_friends_text;
	private RelativeLayout public_accept_friends_relat;

	private JSONObject concernObject, searchObject;
	private TextView public_head_title;
	private MyActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_search_friend);
		activityManager = MyActivityManager.getInstance();
		activityManager.pushOneActivity(this);
		mContext = this;
		// The logged-in uid, read from shared preferences with "" as the default. It is spliced
		// into the body of every request this screen sends.
		uid = SharedPreferencesUitls.getStringData(this, "uid", "");
		// Both cancel flags are set false, so neither a back press nor a touch outside can dismiss
		// this full-screen wait dialog.
		final Dialog dialog = new Dialog(mContext,
				android.R.style.Theme_Light_NoTitleBar);
		dialog.setContentView(R.layout.popup_waitdialog);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Every message, whatever its what value, builds a new SearchAdapter over the list object
		// current at that moment. The search field is what makes the list visible before a search;
		// this handler only switches to the empty view.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				SearchAdapter adapter = new SearchAdapter(itemFriendAddList);
				lv_search_listview.setAdapter(adapter);
				// An empty result set hides the list and shows the "nothing found" layout. A later
				// non-empty search restores the list's visibility in the editor-action listener,
				// not here.
				if (itemFriendAddList.size() <= 0) {
					ll_null_data_seek_friend.setVisibility(View.VISIBLE);
					lv_search_listview.setVisibility(View.GONE);
				}
			};
		};
		// initView must run first, because initData attaches listeners to the EditText fields that
		// initView looks up.
		initView();
		initData();
	}

	private void initView() {

		add_friend_size = (TextView) findViewById(R.id.add_friend_size);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		edit_friend_search = (EditText) findViewById(R.id.edit_friend_search);
		add_edit_search = (EditText) findViewById(R.id.add_edit_search);
		lv_search_listview = (ListView) findViewById(R.id.lv_search_listview);
		ll_null_data_seek_friend = (LinearLayout) findViewById(R.id.ll_null_data_seek_friend);
		iv_search_cancel = (ImageView) findViewById(R.id.iv_search_cancel);

		tv_add_from_contact = (TextView) findViewById(R.id.tv_add_from_contact);
		lin_add_from_contact = (LinearLayout) findViewById(R.id.lin_add_from_contact);

		tv_add_from_sina = (TextView) findViewById(R.id.tv_add_from_sina);
		tv_add_from_qq = (TextView) findViewById(R.id.tv_add_from_qq);
		tv_add_from_wechat = (TextView) findViewById(R.id.tv_add_from_wechat);
		tv_add_new_from_contact = (TextView) findViewById(R.id.tv_add_new_from_contact);
		lin_add_new_from_contact = (LinearLayout) findViewById(R.id.lin_add_new_from_contact);

		ll_add_seartch_platform = (LinearLayout) findViewById(R.id.ll_add_seartch_platform);

		// All of these route to this activity's onClick, which dispatches on the view id. The
		// header back button and the accept-requests row are registered further down.
		iv_search_cancel.setOnClickListener(this);
		lin_add_from_contact.setOnClickListener(this);
		tv_add_from_sina.setOnClickListener(this);
		tv_add_from_qq.setOnClickListener(this);
		tv_add_from_wechat.setOnClickListener(this);
		tv_add_new_from_contact.setOnClickListener(this);
		lin_add_new_from_contact.setOnClickListener(this);

		// 新的好友
		public_head_title = (TextView) findViewById(R.id.public_head_title);
		public_head_title.setText(getString(R.string.title_add_friend));
		findViewById(R.id.public_head_back).setOnClickListener(this);
		public_accept_friends_relat = (RelativeLayout) findViewById(R.id.public_accept_friends_relat);
		public_accept_friends_relat.setOnClickListener(this);
		public_accept_friends_text = (TextView) findViewById(R.id.public_accept_friends_text);
	}

	private void initData() {
		// Only the keyboard's search action is consumed (returns true), even when the text is
		// blank. Any other action returns false so the default editor handling still runs.
		edit_friend_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager mInputMethodManager = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden on every search action, before the key is checked, so
					// a blank search still closes it.
					if (mInputMethodManager.isActive()) {
						mInputMethodManager.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}

					String key = edit_friend_search.getText().toString().trim();
					// Whitespace-only input trims to "" and sends nothing. The previous results
					// and visibility stay as they were.
					if (!TextUtils.isEmpty(key)) {
						ll_null_data_seek_friend.setVisibility(View.GONE);
						lv_search_listview.setVisibility(View.VISIBLE);
						// onMySuccess appends to this list, so a fresh one is started first; without
						// this, results of earlier searches would pile up under the new ones.
						itemFriendAddList = new ArrayList<ItemFriendAdd>();
						searchUser(key);
					}

					return true;
				}
				return false;
			}
		});

		// Second search field with the same behaviour as the first. Both feed searchUser and share
		// itemFriendAddList.
		add_edit_search
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager mInputMethodManager = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (mInputMethodManager.isActive()) {
								mInputMethodManager.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}

							String key = add_edit_search.getText().toString().trim();
							if (!TextUtils.isEmpty(key)) {
								ll_null_data_seek_friend
										.setVisibility(View.GONE);
								lv_search_listview.setVisibility(View.VISIBLE);
								itemFriendAddList = new ArrayList<ItemFriendAdd>();
								searchUser(key);
								System.out.println("通过关键字，调用");
							}

							return true;
						}
						return false;
					}
				});

	}

	/**
	 * Fetches the incoming friend-request list for this user by putting uid in c_des_uid. A result
	 * of "1" goes to processData to update the badges; any other result is only logged. The
	 * progress bar is hidden on success and on network error alike.
	 */
	private void updateNewFriendData() {
		// 添加好友
		String NewFriendString = "{c:\"ctl000003\",m:\"gFRL\",data:{c_des_uid:\""
				+ uid + "\"}}";
		try {
			NewFriendObject = new JSONObject(NewFriendString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("添加好友  = " + NewFriendObject.toString());
		VolleyRequest.RequestPost(AddAndSearchActivity.this,
				BengXinUtils.BASE_URL, "AddAndSearchActivity",
				NewFriendObject, new VolleyInterface(this,
						VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						progress_bar.setVisibility(View.GONE);
						LogUtil.i("AddAndSearchActivity", result.toString());
						String state = result.optString("result");
						if ("1".equals(state)) {
							System.out.println("添加好友 成功");
							processData(result);

						} else {
							System.out.println("添加好友 失败");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext,
								R.string.net_worse_try_again);
						LogUtil.i("AddAndSearchActivity", "error");
						System.out.println("添加好友 错误");
						 progress_bar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Posts a keyword search. JSONObject.quote escapes the key, so text like ab"c becomes "ab\"c"
	 * and the body still parses. Matches are appended to itemFriendAddList, which the caller has
	 * just replaced with an empty list.
	 */
	private void searchUser(String key) {
		String userInfo = "{c:\"ctl000001\",m:\"gUBK\",data:{c_uid:\"" + uid
				+ "\",c_key:" + JSONObject.quote(key) + "}}";
		try {
			searchObject = new JSONObject(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				"AddAndSearchActivity", searchObject, new VolleyInterface(
						mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.i("AddAndSearchActivity", "------------------查找成功"
								+ result.toString());
						System.out.println("通过关键字，搜索好友 = " + result.toString());
						// When the result is anything other than "1", nothing is appended. The
						// handler message below still fires, so the empty view is shown.
						if (result.optString("result").equals("1")) 
						{
							JSONArray data;
							try {
								data = result.optJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject object = data.getJSONObject(i);
									// optString gives "" for a missing field. An empty c_head
									// makes getView fall back to the default header image.
									ItemFriendAdd item = new ItemFriendAdd();
									item.c_uid = object.optString("c_uid");
									item.c_name = object.optString("c_name");
									item.c_rq_state = object
											.optString("c_rq_state");
									item.c_head = object.optString("c_head");
									itemFriendAddList.add(item);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Sent on every successful response, so the adapter is rebuilt once per
						// search. onMyError sends no message, which leaves the list on its
						// previous adapter.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext,R.string.net_worse_try_again);
						LogUtil.e("AddAndSearchActivity", "------------------查找失败"
								+ error);
					}
				});
	}

	/**
	 * 关注好友
	 * 
	 * @param desUid
	 *            被关注好友Uid
	 */
	private void ConcernFriend(String desUid, final List<ItemFriendAdd> itemList,
			final int position, final ViewHolder holder) {
		// Posts a follow request (aFN) from uid to desUid. When the result is "1", it restyles the
		// given row as already_concern, sets the item's state to "1" so later binds show it as
		// added, and raises BaseApplication.isAddFriend.
		String concernString = "{c:\"ctl000003\",m:\"aFN\",data:{c_src_uid:\""
				+ uid + "\",c_des_uid:\"" + desUid + "\"}}";
		try {
			concernObject = new JSONObject(concernString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				"AddAndSearchActivity", concernObject, new VolleyInterface(
						mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.i("关注好友---------------", result.toString());
						if (result.optString("result").equals("1")) {
							holder.rl_search_friend_status
									.setBackgroundResource(R.drawable.black_little_corner_full);
							holder.tv_search_friend_status
									.setText(R.string.already_concern);
							holder.tv_search_friend_status
									.setTextColor(Color.WHITE);
							holder.iv_search_friend_status
									.setImageResource(R.drawable.add_friend_right_little_icon);
							itemList.get(position).c_rq_state = "1";
							BaseApplication.isAddFriend = true;
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext,
								R.string.net_worse_try_again);
						LogUtil.i("关注好友---------------", "失败");
					}
				});
	}

	/**
	 * Caches a result row's subviews. getView stores it as the row's tag so a recycled row skips
	 * the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView ci_search_friend_head;
		TextView tv_search_friend_name, tv_search_friend_status;
		ImageView iv_search_friend_status;
		RelativeLayout rl_search_friend_status;
	}

	/**
	 * Shared result list: replaced before each search, appended to by the search callback, and
	 * wrapped by a new adapter on each handler message. An adapter keeps the list object it was
	 * built with.
	 */
	private List<ItemFriendAdd> itemFriendAddList = new ArrayList<ItemFriendAdd>();

	/**
	 * Binds each ItemFriendAdd to a result row. Its status button's look is chosen by c_rq_state.
	 */
	class SearchAdapter extends BaseAdapter {
		private List<ItemFriendAdd> itemList;

		public SearchAdapter(List<ItemFriendAdd> itemFriendAddList) {
			this.itemList = itemFriendAddList;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no row is available for reuse: inflate one and attach a new
			// ViewHolder. Otherwise the holder is read back from the recycled row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.add_search_friend_result_item, null);
				holder.ci_search_friend_head = (ImageView) convertView
						.findViewById(R.id.ci_search_friend_head);
				holder.tv_search_friend_name = (TextView) convertView
						.findViewById(R.id.tv_search_friend_name);
				holder.rl_search_friend_status = (RelativeLayout) convertView
						.findViewById(R.id.rl_search_friend_status);
				holder.iv_search_friend_status = (ImageView) convertView
						.findViewById(R.id.iv_search_friend_status);
				holder.tv_search_friend_status = (TextView) convertView
						.findViewById(R.id.tv_search_friend_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_search_friend_name.setText(itemList.get(position).c_name);

			if (!TextUtils.isEmpty(itemList.get(position).c_head)) {
				// A BitmapUtils is created on every bind to load the c_head address into the
				// avatar view.
				BitmapUtils bmp = new BitmapUtils(mContext);
				bmp.display(holder.ci_search_friend_head,
						itemList.get(position).c_head);
			} else {
				holder.ci_search_friend_head.setImageResource(R.drawable.default_header);
			}
			System.out.println("搜索好友 = state = " + itemList.get(position).c_name
					+ "  name = " + itemList.get(position).c_rq_state);
			// State codes map to button styles: "0" shows add on an empty outline with black text,
			// "1" already_added, "2" pending_treatment, and "3" already_issued. The last three use
			// white text.
			if (itemList.get(position).c_rq_state.equals("0")) {
				// 添加
				holder.rl_search_friend_status
						.setBackgroundResource(R.drawable.black_little_corner_empty);
				holder.tv_search_friend_status.setText(R.string.add);
				holder.tv_search_friend_status.setTextColor(Color.BLACK);
			} else if (itemList.get(position).c_rq_state.equals("1")) {
				// 已添加
				holder.rl_search_friend_status
						.setBackgroundResource(R.drawable.black_little_corner_full);
				holder.tv_search_friend_status.setText(R.string.already_added);
				holder.tv_search_friend_status.setTextColor(Color.WHITE);
			} else if (itemList.get(position).c_rq_state.equals("2")) {
				holder.rl_search_friend_status
						.setBackgroundResource(R.drawable.black_little_corner_new);
				holder.tv_search_friend_status
						.setText(R.string.pending_treatment);
				holder.tv_search_friend_status.setTextColor(Color.WHITE);
			} else if (itemList.get(position).c_rq_state.equals("3")) {
				holder.rl_search_friend_status
						.setBackgroundResource(R.drawable.black_little_corner_new);
				holder.tv_search_friend_status.setText(R.string.already_issued);
				holder.tv_search_friend_status.setTextColor(Color.WHITE);
			}
			// A new click listener is created on each bind, capturing this holder, position and
			// list. The item is also stored as the button's tag, so AddContact's callback can tell
			// whether the row was rebound while its request was in flight.
			OnClickListener itemOnClickListener = new SearchItemOnClickListener(
					holder, position, itemList);
			holder.rl_search_friend_status.setOnClickListener(itemOnClickListener);
			holder.rl_search_friend_status.setTag(itemList.get(position));

			return convertView;
		}
	}

	/**
	 * 条目点击事件监听器
	 */
	private class SearchItemOnClickListener implements OnClickListener {
		/**
		 * Remembers which row and list item a status button belongs to, so a click acts on that
		 * item's current state.
		 */
		private int position;
		private List<ItemFriendAdd> itemList;
		private ViewHolder holder;

		public SearchItemOnClickListener(ViewHolder holder, int position,
				List<ItemFriendAdd> itemList) {
			this.position = position;
			this.itemList = itemList;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Only state "0" (not yet added) sends a request. Taps in any other state are logged
			// and ignored, so an already-requested user is not requested twice from this row.
			if (itemList.get(position).c_rq_state.equals("0")) {
				System.out.println("搜索好友 你点击到我了111 = 状态 = "
						+ itemList.get(position).c_rq_state);
				AddContact(itemList.get(position).c_uid, itemList, position,
						holder);
			} else {
				System.out.println("搜索好友 你点击到我了222 = 状态 = "
						+ itemList.get(position).c_rq_state);
			}
		}

	}

	/**
	 * 添加好友
	 * 
	 * @param desUid
	 *            好友uid
	 */
	private void AddContact(String desUid, final List<ItemFriendAdd> itemList,
			final int position, final ViewHolder holder) {
		// Posts a friend request (aF) from uid to desUid. The c_message text comes from a string
		// resource and is spliced into the body as-is.
		String concernString = "{c:\"ctl000003\",m:\"aF\",data:{c_src_uid:\""
				+ uid + "\",c_des_uid:\"" + desUid + "\",c_message:\""
				+ getString(R.string.new_friend_tip) + "\"}}";
		System.out.println("添加好友03 = uid " + uid);
		System.out.println("添加好友03 = des_uid " + desUid);
		// The item is captured now rather than looked up again in the callback. By the time the
		// response arrives, the holder may be showing another position.
		final ItemFriendAdd item = itemList.get(position);
		try {
			concernObject = new JSONObject(concernString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				"AddAndSearchActivity", concernObject, new VolleyInterface(
						mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.i("关注好友---------------", result.toString());
						if (result.optString("result").equals("1")) 
						{
							System.out.println("添加好友06 = 后台返回成功");
							// Setting "3" on the tapped item means a later re-bind shows
							// already_issued and another tap sends nothing. The row is restyled
							// only while it still shows that item.
							item.c_rq_state = "3";
							if (holder.rl_search_friend_status.getTag() == item) {
								holder.rl_search_friend_status
										.setBackgroundResource(R.drawable.black_little_corner_new);
								holder.tv_search_friend_status.setText(R.string.already_issued);
								holder.tv_search_friend_status
										.setTextColor(Color.WHITE);
							}
							// The application-wide flag is raised only on a "1" result, whether or
							// not this row was still on screen to restyle.
							BaseApplication.isAddFriend = true;
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext,
								R.string.net_worse_try_again);
						LogUtil.i("关注好友---------------", "失败");
					}
				});
	}

	/**
	 * 取消关注好友
	 * 
	 * @param desUid
	 *            被关注好友Uid
	 */
	private void CancelConcernFriend(String desUid,
			final List<ItemFriendAdd> itemList, final int position,
			final ViewHolder holder) {
		// Posts an unfollow request (dFBU) and styles the given row according to the returned
		// result, using the same "0" to "3" mapping as getView. The list item's c_rq_state is not
		// changed, so the next bind shows the stored state again.
		String cancelString = "{c:\"ctl000003\",m:\"dFBU\",data:{c_src_uid:\""
				+ uid + "\",c_des_uid:\"" + desUid + "\"}}";
		try {
			cancelObject = new JSONObject(cancelString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BengXinUtils.BASE_URL,
				"AddAndSearchActivity", cancelObject, new VolleyInterface(
						mContext, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.i("取消关注---------------", result.toString());
						if (result.optString("result").equals("0")) {
							// 添加
							holder.rl_search_friend_status
									.setBackgroundResource(R.drawable.black_little_corner_empty);
							holder.tv_search_friend_status.setText(R.string.add);
							holder.tv_search_friend_status
									.setTextColor(Color.BLACK);
						} else if (result.optString("result").equals("1")) {
							// 已添加
							holder.rl_search_friend_status
									.setBackgroundResource(R.drawable.black_little_corner_full);
							holder.tv_search_friend_status
									.setText(R.string.already_added);
							holder.tv_search_friend_status
									.setTextColor(Color.WHITE);
						} else if (result.optString("result").equals("2")) {
							holder.rl_search_friend_status
									.setBackgroundResource(R.drawable.black_little_corner_new);
							holder.tv_search_friend_status
									.setText(R.string.pending_treatment);
							holder.tv_search_friend_status
									.setTextColor(Color.WHITE);
						} else if (result.optString("result").equals("3")) {
							holder.rl_search_friend_status
									.setBackgroundResource(R.drawable.black_little_corner_new);
							holder.tv_search_friend_status
									.setText(R.string.already_issued);
							holder.tv_search_friend_status
									.setTextColor(Color.WHITE);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						BengXinUtils.showToast(mContext,
								R.string.net_worse_try_again);
						LogUtil.i("取消关注---------------", "失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatch for every view this activity registered as a click target.
		switch (v.getId()) {
		case R.id.iv_search_cancel:
			// Cancel restores the platform/contacts options, hides the results and the empty view,
			// and clears both search fields. itemFriendAddList keeps its contents until the next
			// search replaces it.
			ll_add_seartch_platform.setVisibility(View.VISIBLE);
			tv_add_from_contact.setVisibility(View.VISIBLE);
			lin_add_from_contact.setVisibility(View.VISIBLE);
			iv_search_cancel.setVisibility(View.GONE);
			ll_null_data_seek_friend.setVisibility(View.GONE);
			lv_search_listview.setVisibility(View.GONE);
			edit_friend_search.getText().clear();
			add_edit_search.getText().clear();
			break;
		case R.id.lin_add_from_contact:
			// Contacts are opened only through the permission prompt, never directly.
			DialogAccessAddressBook(AddAndSearchActivity.this);
			break;

		case R.id.lin_add_new_from_contact:
			startActivity(new Intent(mContext, NewFriendActivity.class));
			break;

		// Closing goes through the shared MyActivityManager, which received this activity in
		// onCreate, rather than calling finish here.
		case R.id.public_head_back: // 关闭页面
			activityManager.popOneActivity(AddAndSearchActivity.this);
			break;
		// This id and tv_add_new_from_contact both open NewFriendActivity, the same target as
		// lin_add_new_from_contact.
		case R.id.public_accept_friends_relat:
			startActivity(new Intent(mContext, NewFriendActivity.class));
			break;
		case R.id.tv_add_new_from_contact:
			startActivity(new Intent(mContext, NewFriendActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// The queue may not exist, hence the null check. Cancelled Volley requests deliver no
		// response, so a search or badge update still in flight is dropped. onResume re-requests
		// the badge data when the screen returns.
		if (BaseApplication.getHttpQueue() != null) 
		{
			BaseApplication.getHttpQueue().cancelAll("AddAndSearchActivity");
		}
	}

	/**
	 * 处理添加好友数据
	 * 
	 * @param result
	 */
	private void processData(JSONObject result) {

		System.out.println("添加好友 result  = " + result);

		// The new-request count drives both badges. For example, 3 shows "3" in add_friend_size
		// and public_accept_friends_text and makes the accept row visible, while 0 hides all three
		// views. A negative value matches neither branch, so their visibility is left unchanged.
		int lenght = NewFriendModle.getNewFriendLenght(result);
		// 新好友列表大小
		if (lenght == 0) {
			add_friend_size.setVisibility(View.GONE);
			public_accept_friends_relat.setVisibility(View.GONE);
			public_accept_friends_text.setVisibility(View.GONE);
		} else if (lenght >= 1) {
			add_friend_size.setVisibility(View.VISIBLE);
			add_friend_size.setText(String.valueOf(lenght));
			public_accept_friends_relat.setVisibility(View.VISIBLE);
			public_accept_friends_text.setVisibility(View.VISIBLE);
			public_accept_friends_text.setText(String.valueOf(lenght));
		}
		System.out.println("添加好友 数量 = " + lenght);
	}

	@Override
	public void onResume() {
		// The badge refresh is sent on every resume, including the first one after onCreate,
		// before the superclass runs its resume handling.
		updateNewFriendData();
		super.onResume();
	}

	/**
	 * Asks before opening the contact import. Allow starts ContactFriendActivity; refuse does
	 * nothing more, and AlertDialog buttons dismiss the dialog themselves.
	 */
	void DialogAccessAddressBook(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.dialog_prompt))
				.setMessage(getString(R.string.alow_contact))
				.setPositiveButton(getString(R.string.alow),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								startActivity(new Intent(mContext, ContactFriendActivity.class));
								return;
							}
						})
				.setNegativeButton(getString(R.string.refuse),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								return;
							}
						}).show();
	}

}
