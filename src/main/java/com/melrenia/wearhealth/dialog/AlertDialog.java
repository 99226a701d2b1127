/*
 * Builds a message box in code and shows it as a title-less Dialog. builder creates the text and
 * both buttons, hidden, and must run first because every setter and show use the views and the
 * Dialog it makes. setPositiveButton and setNegativeButton share setButton, which shows the button
 * and wraps its listener.
 */
package com.melrenia.wearhealth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's own confirm box: a message with up to two buttons, set up in a chain, for example
 * new AlertDialog(ctx).builder().setMsg(..).setPositiveButton(..).show(). A button appears only
 * once it is set; pressing it closes the box and then runs its listener.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds the box; call this before any setter.
     */
    public AlertDialog builder() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        txt_msg = new TextView(context);
        txt_msg.setPadding(0, 0, 0, pad);
        layout.addView(txt_msg);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btn_neg = new Button(context);
        btn_pos = new Button(context);
        // Width 0 with weight 1 splits the row equally between visible buttons; a GONE button
        // takes no share, so a single set button fills the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(btn_neg, lp);
        // Each button gets its own copy of the layout params rather than sharing one object.
        buttons.addView(btn_pos, new LinearLayout.LayoutParams(lp));
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        layout.addView(buttons);

        dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return this;
    }

    public AlertDialog setMsg(int msgId) {
        txt_msg.setText(msgId);
        return this;
    }

    public AlertDialog setPositiveButton(int textId, final View.OnClickListener listener) {
        setButton(btn_pos, textId, listener);
        return this;
    }

    public AlertDialog setNegativeButton(int textId, final View.OnClickListener listener) {
        setButton(btn_neg, textId, listener);
        return this;
    }

    private void setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs with the box already closed and may open
                // another one.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
