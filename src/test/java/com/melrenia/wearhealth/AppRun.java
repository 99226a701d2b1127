package com.melrenia.wearhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.melrenia.wearhealth.friend.ChatActivity;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.ChatService;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric the way a user would: starts the stand-in servers, launches a
 * screen, lets the main looper run app time while network replies arrive, follows every screen the
 * app starts or finishes (with results for startActivityForResult), taps views and types text.
 * Used by the tests and by the start launcher (StartApp).
 */
public final class AppRun {

    /** The ports the app is pointed at (wearhealth.base_url, wearhealth.chat_port; set by surefire). */
    public static final int HTTP_PORT = java.net.URI.create(System.getProperty("wearhealth.base_url")).getPort();
    public static final int CHAT_PORT = Integer.getInteger("wearhealth.chat_port");
    private static final long STEP_MS = 100;

    /** One screen on the stack: its controller, and the request code it was started with (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private static final List<Screen> stack = new ArrayList<>();
    /** Intents the app started that no screen of the app answers (browser, share, settings, ...). */
    public static final List<Intent> external = new ArrayList<>();
    /** Set to print each screen the app reaches (the launcher does). */
    public static boolean print;

    private AppRun() {
    }

    /** The stand-in bracelet of this run. */
    public static Bracelet bracelet;
    public static BleService bleService;

    /**
     * Starts the stand-in servers (once per JVM) with empty state, puts the stand-in bracelet in
     * range, creates BleService for the screens that bind it, and forgets earlier screens.
     */
    public static void start() {
        try {
            AppServer.start(HTTP_PORT, CHAT_PORT);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        AppServer.reset();
        stack.clear();
        external.clear();
        // The app keeps its database helper in a static field; a new run starts with a new database.
        try {
            java.lang.reflect.Field db = com.melrenia.wearhealth.db.DbHelper.class.getDeclaredField("mInstance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The app keeps the bracelet's state in static fields; a new run starts disconnected.
        BleService.setBlueToothStatus(0);
        BleService.DeviceType = -1;
        BleService.DeviceVersion = -1;
        BleService.DevicePower = -1;
        BleService.OffLineOverIsStop = true;
        BleService.isEcgMeasure = false;
        bracelet = Bracelet.attach(RuntimeEnvironment.getApplication());
        // BleService plays this sound when the bracelet asks to find the phone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.melrenia.wearhealth/"
                + R.raw.fail), new ShadowMediaPlayer.MediaInfo(600, 0));
        // The phone's shared storage and its media store (camera and album pictures, crops).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        bleService = bindable(BleService.class);
        inFlight.clear();
        com.android.volley.RequestQueue queue = com.melrenia.wearhealth.application.BaseApplication.getHttpQueue();
        queue.addRequestEventListener((request, event) -> {
            if (queue != com.melrenia.wearhealth.application.BaseApplication.getHttpQueue()) {
                return; // a late reply to an earlier test's app does not count for this one
            }
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.add(request);
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.remove(request);
            }
        });
    }

    /**
     * Ends a run: lets the replies to the app's last requests arrive, then closes the app's windows.
     * Robolectric's next setup runs the main looper before the app exists, and a late reply or a
     * layout of an old window would run then.
     */
    public static void stop() {
        until(inFlight::isEmpty, 10000);
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Creates a service of the app and hands its binder to every screen that binds it. */
    public static <T extends Service> T bindable(Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(new Intent()));
        return service;
    }

    /** Registers an account with a complete profile on the server stand-in; returns its uid. */
    public static String account(String mail, String password) {
        try {
            return new org.json.JSONObject(AppServer.request("{c:\"ctl000001\",m:\"rU\",data:{c_mail:\"" + mail
                    + "\",c_password:\"" + password + "\",c_name:\"" + mail.substring(0, mail.indexOf('@'))
                    + "\",c_nick:\"nick\",c_height:\"170\",c_weight:\"65\",c_birthday:\"1990-05-01\","
                    + "c_sex:\"0\",c_ydmb:\"8000\"}}")).getString("c_uid");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in as a user does after giving consent: LoginActivity with this mail and password.
     * Returns the screen the app opens (HomeActivity for a complete profile).
     */
    public static Activity signIn(String mail, String password) {
        new com.melrenia.wearhealth.sharedpreferences.UserSetTools(RuntimeEnvironment.getApplication())
                .set_is_privacy_protocol(true);
        launch(LoginActivity.class);
        type(R.id.activity_login_et_username, mail);
        type(R.id.activity_login_et_password, password);
        tap(R.id.cx_agree);
        tap(R.id.tv_login);
        until(() -> !(top() instanceof LoginActivity), 5000);
        return top();
    }

    /** Launches a screen as the app's start would, then lets the app run for a moment. */
    public static Activity launch(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static Activity launch(Intent intent) {
        open(intent, -1);
        run(STEP_MS);
        return top();
    }

    /** Recreates the top screen, as a rotation does. */
    public static Activity recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        run(STEP_MS);
        return top();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        if (!cls.isInstance(a)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, got " + describe(a));
        }
        return (T) a;
    }

    /** Lets the app run for ms of app time, delivering replies and following screen changes. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    /** Runs until the condition holds or maxMs of app time have passed; returns the condition. */
    public static boolean until(BooleanSupplier condition, long maxMs) {
        return until(condition, maxMs, 2000);
    }

    /**
     * As above, but gives up no sooner than realMs of real time: socket replies (chat) take real
     * time, more of it on a busy machine.
     */
    public static boolean until(BooleanSupplier condition, long maxMs, long realMs) {
        long realEnd = System.currentTimeMillis() + realMs;
        for (long t = 0; t < maxMs || System.currentTimeMillis() < realEnd; t += STEP_MS) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** Runs until a screen of the given class is on top; fails if none comes within maxMs. */
    public static <T extends Activity> T waitFor(Class<T> cls, long maxMs) {
        until(() -> cls.isInstance(top()), maxMs);
        return top(cls);
    }

    /** Requests the app has queued whose reply has not been delivered yet. */
    private static final java.util.Set<Object> inFlight =
            java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * One step of app time. Replies to the app's requests arrive without app time passing: the
     * step first waits (in real time, at most 10 s) until every queued request is answered.
     */
    private static void step() {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!inFlight.isEmpty() && System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        follow();
    }

    /** Opens the screens the app started, and closes the ones it finished. */
    private static void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = top();
            if (top != null) {
                Map<Intent, Integer> codes = new IdentityHashMap<>();
                ShadowActivity.IntentForResult r;
                while ((r = shadowOf(top).getNextStartedActivityForResult()) != null) {
                    codes.put(r.intent, r.requestCode);
                }
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    Integer code = codes.get(next);
                    if (code == null) {
                        for (Map.Entry<Intent, Integer> e : codes.entrySet()) {
                            if (e.getKey().filterEquals(next)) {
                                code = e.getValue();
                            }
                        }
                    }
                    if (open(next, code == null ? -1 : code)) {
                        changed = true;
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean open(Intent intent, int requestCode) {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                Class<?> c = Class.forName(intent.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(c)) {
                    cls = (Class<? extends Activity>) c;
                }
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            external.add(intent);
            if (print) {
                System.out.println("  -> outside the app: " + intent);
            }
            return false;
        }
        if (cls == ChatActivity.class) {
            // ChatService signs in with the uid stored when it is created, so it starts with the chat.
            bindable(ChatService.class);
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.stop();
        }
        stack.add(new Screen(c, requestCode));
        if (print) {
            System.out.println(screen());
        }
        return true;
    }

    private static void close(int index) {
        Screen s = stack.remove(index);
        Activity a = s.controller.get();
        boolean wasTop = index == stack.size();
        if (!a.isDestroyed()) {
            s.controller.pause().stop().destroy();
        }
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (s.requestCode >= 0) {
                shadowOf(below.controller.get()).callOnActivityResult(s.requestCode,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            below.controller.restart().resume();
            if (print) {
                System.out.println(screen());
            }
        }
    }

    /** Presses Back on the top screen. */
    public static void back() {
        top().onBackPressed();
        run(STEP_MS);
    }

    /** Presses Home: the top screen is paused and stopped, the app keeps running behind. */
    public static void home() {
        stack.get(stack.size() - 1).controller.pause().stop();
        run(STEP_MS);
    }

    /** Taps the view with this id (in the top screen, else in the showing dialog). */
    public static void tap(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + name(id) + " on " + describe(top()));
        }
        v.performClick();
        run(STEP_MS);
    }

    /** Taps the view showing this text; a row of a list is clicked as a list item. */
    public static void tap(String text) {
        View v = findText(roots(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + describe(top()));
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            ViewParent parent = p.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                run(STEP_MS);
                return;
            }
            if (p.isClickable()) {
                p.performClick();
                run(STEP_MS);
                return;
            }
        }
        v.performClick();
        run(STEP_MS);
    }

    /** Long-presses the row of a list that shows this text (as the list's item long click). */
    public static void longTap(String text) {
        View v = findText(roots(), text);
        while (v != null && !(v.getParent() instanceof AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no list row \"" + text + "\" on " + describe(top()));
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        }
        run(STEP_MS);
    }

    /**
     * Taps a day in the showing date picker (MaterialCalendarView; this month and the two beside
     * it) as a user does. Returns false when that day is not there to pick (out of the allowed range).
     */
    public static boolean pickDate(java.time.LocalDate day) {
        View v = findDay(roots(), day);
        if (v == null) {
            return false;
        }
        v.performClick();
        run(STEP_MS);
        return true;
    }

    private static View findDay(List<View> views, java.time.LocalDate day) {
        for (View v : views) {
            if (!v.isShown()) {
                continue;
            }
            if (v.getClass().getSimpleName().equals("DayView") && v.isEnabled()) {
                try {
                    java.lang.reflect.Method m = v.getClass().getMethod("getDate");
                    m.setAccessible(true);
                    com.prolificinteractive.materialcalendarview.CalendarDay d =
                            (com.prolificinteractive.materialcalendarview.CalendarDay) m.invoke(v);
                    if (d.getYear() == day.getYear() && d.getMonth() == day.getMonthValue() - 1
                            && d.getDay() == day.getDayOfMonth()) {
                        return v;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (v instanceof ViewGroup) {
                List<View> children = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    children.add(((ViewGroup) v).getChildAt(i));
                }
                View found = findDay(children, day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into the EditText with this id. */
    public static void type(int id, String text) {
        View v = find(id);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no text field " + name(id) + " on " + describe(top()));
        }
        ((EditText) v).setText(text);
    }

    /** Drags a finger over the view with this id by dy pixels (upwards when negative) and lifts it. */
    public static void drag(int id, float dy) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + name(id) + " on " + describe(top()));
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        run(STEP_MS);
    }

    public static View find(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(0, popup.getContentView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private static View findText(List<View> roots, String text) {
        for (View root : roots) {
            View v = findText(root, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of the top screen and its showing dialogs, joined by " | ". */
    public static String texts() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) {
            texts(root, sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String screen() {
        return "[" + describe(top()) + "] " + texts();
    }

    private static String describe(Activity a) {
        return a == null ? "no screen" : a.getClass().getSimpleName();
    }

    private static String name(int id) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }
}
