/*
 * Builds and shows a two-button AlertDialog that reports back through a ClickListener: the yes
 * button calls positive and the no button calls negative.
 */
package com.melrenia.wearhealth.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * System-style dialogs.
 */
public class DialogUtils {
    /** Answers of a two-button dialog. */
    public interface ClickListener {
        void positive();

        void negative();
    }

    /** Shows a dialog with a title, a message and yes/no buttons, and returns it. */
    public static Dialog showSystemDialog(Context context, String title, String message, String yes,
                                          String no, final ClickListener listener) {
        // show() displays the dialog and returns it, so the caller gets a dialog already on screen
        // that it can keep and dismiss later.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read only when a button is pressed, and AlertDialog
                        // closes itself after either button, so the callbacks need not dismiss it.
                        listener.positive();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negative();
                    }
                })
                .show();
    }
}
