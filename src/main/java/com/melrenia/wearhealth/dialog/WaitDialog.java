package com.melrenia.wearhealth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait" box: a spinner with a message, shown while a request runs.
 */
public class WaitDialog {

    private Context mContext;
    private Dialog dialog;
    private TextView tv_wait_msg;

    public WaitDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the box with msg; if it is already showing, only the message changes.
     */
    public void show(String msg) {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(mContext));
            tv_wait_msg = new TextView(mContext);
            tv_wait_msg.setPadding(pad, 0, 0, 0);
            layout.addView(tv_wait_msg);

            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);
        }
        tv_wait_msg.setText(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Hides the box; does nothing when it is not showing.
     */
    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
