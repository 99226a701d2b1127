package com.melrenia.wearhealth.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melrenia.wearhealth.application.BaseApplication;

import org.json.JSONObject;

/**
 * Sends the app's server requests: a POST of a JSON body whose JSON reply goes to a
 * VolleyInterface.
 */
public class VolleyRequest {

    /**
     * Posts jsonObject to url on the application's queue. The request carries tag, so
     * BaseApplication.getHttpQueue().cancelAll(tag) drops it while it is still pending. The context
     * is not needed for sending.
     */
    public static void RequestPost(Context context, String url, String tag,
                                   JSONObject jsonObject, VolleyInterface vif) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                vif.loadingListener(), vif.errorListener());
        request.setTag(tag);
        BaseApplication.getHttpQueue().add(request);
    }
}
