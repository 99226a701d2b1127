package com.melrenia.wearhealth.ui.popmenu;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melrenia.wearhealth.HomeActivity;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;

/**
 * The home screen's "more" panel: remote camera, find the bracelet, open the health screen and
 * check the connection. Each entry hands on to the public HomeActivity method of that job; the
 * index of the row is the time argument of BlePhoto and GoToHealth.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

    private final HomeActivity mActivity;
    private final BleDeviceTools mBleDeviceTools;

    public MoreWindow(HomeActivity activity, BleDeviceTools bleDeviceTools) {
        super(activity);
        mActivity = activity;
        mBleDeviceTools = bleDeviceTools;
    }

    /** Builds the panel's rows. */
    public void init() {
        View content = View.inflate(mActivity, R.layout.popup_more_window, null);
        content.findViewById(R.id.more_window_camera).setOnClickListener(this);
        content.findViewById(R.id.more_window_find).setOnClickListener(this);
        content.findViewById(R.id.more_window_health).setOnClickListener(this);
        content.findViewById(R.id.more_window_connect).setOnClickListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside the panel close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Shows the panel across the bottom of the anchor's window, offset px above its edge. */
    public void showMoreWindow(View anchor, int offset) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, offset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_window_camera:
                if (mActivity.BlePhoto(0)) {
                    dismiss();
                }
                break;
            case R.id.more_window_find:
                // The panel stays open, so the bracelet can be made to ring again.
                mActivity.FindDevice();
                break;
            case R.id.more_window_health:
                mActivity.GoToHealth(2);
                dismiss();
                break;
            case R.id.more_window_connect:
                if (mActivity.isConnect()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.more_connected,
                            mBleDeviceTools.get_ble_name()), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
