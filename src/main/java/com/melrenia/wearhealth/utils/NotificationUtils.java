/*
 * Posts a notification with the given title and text that opens the app's launch activity when
 * tapped and then clears itself.
 */
package com.melrenia.wearhealth.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melrenia.wearhealth.R;

/**
 * Posts the app's notification; tapping it opens the app.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "wearhealth";
    /**
     * Every call posts under this one id, so a new notification replaces the one still shown
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void sendNotification(String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel; creating one with an id that already
        // exists is allowed, so doing it on every call is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with the same launch intent yields an equal PendingIntent each time;
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pending = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
