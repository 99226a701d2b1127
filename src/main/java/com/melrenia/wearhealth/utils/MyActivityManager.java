package com.melrenia.wearhealth.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's open screens so one or all of them can be closed.
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** Closes the screen and forgets it. */
    public void popOneActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    /** Closes every kept screen. */
    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
