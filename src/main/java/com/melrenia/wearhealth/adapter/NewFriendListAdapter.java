/*
 * Shows incoming friend requests, each row with the sender's head image, message, time, fid, uid,
 * name and an add button. Every add button shares the MyClickListener passed to the constructor.
 * getView stores the row position in each button's tag, and MyClickListener.onClick reads it back
 * so a subclass receives myOnClick with the position and the clicked view. Records are added with
 * addDevice, read by getDevice and emptied by clear.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.modle.NewFriendModle;

import java.util.ArrayList;

public class NewFriendListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NewFriendModle> mNewFriendModle;
    private LayoutInflater mInflator;
    private MyClickListener mListener;

    /**
     * The listener is held for the adapter's lifetime and attached to each add button as rows are
     * bound.
     */
    public NewFriendListAdapter(Context context, MyClickListener l) {
        mInflator = LayoutInflater.from(context);
        mNewFriendModle = new ArrayList<NewFriendModle>();
        this.mContext = context;
        this.mListener = l;
    }

    public void addDevice(NewFriendModle modle) {
        // A record equal to one already present, by the model's equals, is not added again.
        if (!mNewFriendModle.contains(modle)) {
            mNewFriendModle.add(modle);
        }
    }


    public NewFriendModle getDevice(int position) {
        return mNewFriendModle.get(position);
    }


    public void clear() {
        mNewFriendModle.clear();
    }

    @Override
    public int getCount() {
        return mNewFriendModle.size();
    }

    @Override
    public Object getItem(int i) {
        return mNewFriendModle.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NewFriendModle model = null;

        ViewHolder viewHolder;
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_new_friend_history, null);
            viewHolder = new ViewHolder();
            viewHolder.ci_new_friend_head = (ImageView) view.findViewById(R.id.ci_new_friend_head);
            viewHolder.tv_new_friend_message = (TextView) view.findViewById(R.id.tv_new_friend_message);
            viewHolder.tv_new_friend_time = (TextView) view.findViewById(R.id.tv_new_friend_time);
            viewHolder.tv_new_friend_uid = (TextView) view.findViewById(R.id.tv_new_friend_uid);
            viewHolder.tv_new_friend_name = (TextView) view.findViewById(R.id.tv_new_friend_name);
            viewHolder.tv_new_friend_fid = (TextView) view.findViewById(R.id.tv_new_friend_fid);
            viewHolder.bt_new_friend_add = (Button) view.findViewById(R.id.bt_new_friend_add);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        model = mNewFriendModle.get(i);

        viewHolder.tv_new_friend_message.setText(model.get_c_message());
        viewHolder.tv_new_friend_time.setText(model.get_c_crt_tm());
        viewHolder.tv_new_friend_fid.setText(model.get_c_fid());
        viewHolder.tv_new_friend_uid.setText(model.get_c_src_uid());
        viewHolder.tv_new_friend_name.setText(model.get_c_src_name());

        // The head image is loaded only when the head value is non-empty. Otherwise the ImageView
        // is set back to the default head, so a recycled row does not keep the image it showed before.
        if (!TextUtils.isEmpty(model.get_c_head())) {
            // A new BitmapUtils is created on each bind that has a head value, and it displays the
            // image that value names in the row's image view.
            BitmapUtils bitmapUtils = new BitmapUtils(mContext);
            bitmapUtils.display(viewHolder.ci_new_friend_head, model.get_c_head());
        } else {
            viewHolder.ci_new_friend_head.setImageResource(R.drawable.icon_mine_default_head);
        }

        // The tag is rewritten on every bind, so a recycled button reports the position it shows
        // now, not the one from its first use.
        viewHolder.bt_new_friend_add.setOnClickListener(mListener);
        viewHolder.bt_new_friend_add.setTag(i);
        return view;
    }

    static class ViewHolder {
        ImageView ci_new_friend_head;
        TextView tv_new_friend_message;
        TextView tv_new_friend_time;
        TextView tv_new_friend_uid;//用户ID
        TextView tv_new_friend_name;
        TextView tv_new_friend_fid;
        Button bt_new_friend_add;
    }


    public interface Callback {
        public void click(View view);
    }

    /**
     * Subclasses implement only myOnClick. The cast in onClick needs an Integer tag, which getView
     * sets on the add button, so this listener belongs only on views whose tag holds an Integer
     * position.
     */
    public abstract static class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myOnClick((Integer) view.getTag(), view);
        }

        public abstract void myOnClick(int position, View view);

    }

}
