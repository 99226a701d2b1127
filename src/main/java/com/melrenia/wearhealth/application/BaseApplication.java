package com.melrenia.wearhealth.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application. It owns the one Volley queue that every server request goes through
 * (see network.VolleyRequest); screens cancel their requests on it by tag when they stop.
 */
public class BaseApplication extends Application {

    private static RequestQueue mQueue;

    /**
     * Set by the friend screens after a change that touches the friend list (a request sent, the
     * new-friend list loaded, a friend deleted), so the friends list knows it has to reload.
     */
    public static boolean isAddFriend = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mQueue = Volley.newRequestQueue(getApplicationContext());
    }

    /**
     * Null until onCreate has run.
     */
    public static RequestQueue getHttpQueue() {
        return mQueue;
    }

    /**
     * Called by HomeActivity before the remote-shutter camera can be opened. The camera screen
     * needs nothing prepared by the application, so there is nothing to do here.
     */
    public static void initCamera() {
    }
}
