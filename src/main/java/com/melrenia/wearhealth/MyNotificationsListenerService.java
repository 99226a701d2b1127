/*
 * Decides for each posted notification whether the bracelet gets it and builds the text it
 * carries, and keeps the media-control hook alive across the listener's connect and disconnect.
 * Three static fields tie the static entry points to the running service: the listener set from
 * outside, the live controller and the connected instance. setExternalClientUpdateListener and
 * onListenerConnected may come in either order, and whichever runs second registers the
 * controller. The bracelet settings are read from BleDeviceTools on every notification, so a
 * change there applies to the next one.
 */
package com.melrenia.wearhealth;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;

import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Notification listener. Notifications of the messaging apps the bracelet knows are sent to it
 * (the BtSerializeation notify frame in an ACTION_NOTIFICATION_SEND_DATA broadcast, which
 * BleService writes); text messages only while the SMS reminder is on, and only the kinds the
 * bracelet reports it supports. It also holds the RemoteController through which BleService
 * follows the media player and sends it the music keys.
 */
public class MyNotificationsListenerService extends NotificationListenerService {

    /**
     * Keyed by exact package name. A package not listed here is dropped unless it is the current
     * default SMS app, which is checked first and maps to the MMS type.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        TYPES.put("com.android.mms", BtSerializeation.NOTIFY_MMS);
        TYPES.put("com.google.android.apps.messaging", BtSerializeation.NOTIFY_MMS);
        TYPES.put("com.tencent.mobileqq", BtSerializeation.NOTIFY_QQ);
        TYPES.put("com.tencent.mm", BtSerializeation.NOTIFY_WX);
        TYPES.put("com.skype.raider", BtSerializeation.NOTIFY_SKYPE);
        TYPES.put("com.whatsapp", BtSerializeation.NOTIFY_WHATSAPP);
        TYPES.put("com.facebook.katana", BtSerializeation.NOTIFY_FACEBOOK);
        TYPES.put("com.linkedin.android", BtSerializeation.NOTIFY_LINKEDIN);
        TYPES.put("com.twitter.android", BtSerializeation.NOTIFY_TWITTER);
        TYPES.put("com.viber.voip", BtSerializeation.NOTIFY_VIBER);
        TYPES.put("jp.naver.line.android", BtSerializeation.NOTIFY_LINE);
        TYPES.put("com.google.android.gm", BtSerializeation.NOTIFY_GMAIL);
        TYPES.put("com.microsoft.office.outlook", BtSerializeation.NOTIFY_OUTLOOK);
        TYPES.put("com.instagram.android", BtSerializeation.NOTIFY_INSTAGRAM);
        TYPES.put("com.snapchat.android", BtSerializeation.NOTIFY_SNAPCHAT);
        TYPES.put("com.android.email", BtSerializeation.NOTIFY_IOSMAIL);
        TYPES.put("com.zing.zalo", BtSerializeation.NOTIFY_ZALO);
        TYPES.put("org.telegram.messenger", BtSerializeation.NOTIFY_TELEGRAM);
        TYPES.put("com.google.android.youtube", BtSerializeation.NOTIFY_YOUTUBE);
        TYPES.put("com.kakao.talk", BtSerializeation.NOTIFY_KAKAOTALK);
        TYPES.put("com.vkontakte.android", BtSerializeation.NOTIFY_VK);
        TYPES.put("ru.ok.android", BtSerializeation.NOTIFY_OK);
        TYPES.put("com.icq.mobile.client", BtSerializeation.NOTIFY_ICQ);
    }

    /** Highest notification type the bracelet shows, by its reported notice type 0..3. */
    private static final int[] MAX_TYPE = {BtSerializeation.NOTIFY_LINE, BtSerializeation.NOTIFY_IOSMAIL,
            BtSerializeation.NOTIFY_OTHER, BtSerializeation.NOTIFY_ICQ};

    /**
     * Static so they outlive a single service instance: a listener set while no service is
     * connected is kept and registered on the next onListenerConnected.
     */
    private static RemoteController.OnClientUpdateListener sClientUpdateListener;
    private static RemoteController sRemoteController;
    private static MyNotificationsListenerService sService;

    /**
     * True only when this app's own package is among the listeners the user has granted.
     */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Opens the system screen where the user grants notification access. */
    public static void openNotificationAccess(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The earlier controller is always dropped first, so passing null unregisters it while a
     * service is connected and leaves sRemoteController null.
     */
    public static void setExternalClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        sClientUpdateListener = listener;
        if (sService != null) {
            sService.registerRemoteController();
        }
    }

    /** Presses and releases a media key on the current player; nothing without notification access. */
    public static void sendMusicKeyEvent(int keyCode) {
        if (sRemoteController != null) {
            // Both the down and the up event are sent, so the player sees one complete key press.
            sRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            sRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Override
    public void onListenerConnected() {
        sService = this;
        registerRemoteController();
    }

    @Override
    public void onListenerDisconnected() {
        // Clearing the statics makes sendMusicKeyEvent do nothing until the next connect, and
        // keeps setExternalClientUpdateListener from using a disconnected instance.
        if (sRemoteController != null) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterRemoteController(sRemoteController);
            sRemoteController = null;
        }
        sService = null;
    }

    private void registerRemoteController() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Unregistering the old controller first keeps at most one registered, even when this runs
        // from onListenerConnected and again after a listener change.
        if (sRemoteController != null) {
            audioManager.unregisterRemoteController(sRemoteController);
            sRemoteController = null;
        }
        if (sClientUpdateListener != null) {
            sRemoteController = new RemoteController(this, sClientUpdateListener);
            audioManager.registerRemoteController(sRemoteController);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        Integer type = pkg.equals(Telephony.Sms.getDefaultSmsPackage(this)) ? Integer.valueOf(BtSerializeation.NOTIFY_MMS) : TYPES.get(pkg);
        BleDeviceTools tools = new BleDeviceTools(this);
        // A reported notice type outside 0..3 is clamped rather than indexing past MAX_TYPE: 7
        // becomes 3 and -1 becomes 0.
        int noticeType = Math.max(0, Math.min(MAX_TYPE.length - 1, tools.get_device_notice_type()));
        // The NOTIFY_ values act as a ranking here. A type is sent only when its value does not
        // exceed the limit for the bracelet's notice type, and text messages also need the SMS
        // reminder to be on.
        if (type == null || type > MAX_TYPE[noticeType]
                || (type == BtSerializeation.NOTIFY_MMS && !tools.get_reminde_mms())) {
            return;
        }
        Notification n = sbn.getNotification();
        Bundle extras = n.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // Builds "title:text" and falls back to the ticker when the body is empty. Title "Ann"
        // with text "Hi" gives "Ann:Hi"; no title or text with ticker "New mail" gives "New mail";
        // a title alone still gives "Ann:".
        String message = TextUtils.isEmpty(title) ? "" : title + ":";
        message += TextUtils.isEmpty(text) ? (n.tickerText == null ? "" : n.tickerText) : text;
        if (message.isEmpty()) {
            return;
        }
        try {
            Intent intent = new Intent(BleService.ACTION_NOTIFICATION_SEND_DATA);
            // Restricting the broadcast to this package keeps the notification text away from
            // other apps' receivers.
            intent.setPackage(getPackageName());
            // If encoding the text fails, nothing is sent and the error is only printed.
            intent.putExtra("count0", BtSerializeation.notifyApp(type, message, tools.get_notiface_type()));
            sendBroadcast(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
