package com.melrenia.wearhealth.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback of one server request sent with VolleyRequest.RequestPost. A reply reaches
 * onMySuccess and a network or HTTP error reaches onMyError, both on the main thread.
 */
public abstract class VolleyInterface {

    /**
     * The context the caller passed. Anonymous subclasses use it in their callbacks.
     */
    protected Context mContext;

    /**
     * Callers pass these two fields to the constructor. They are not used: each request gets its
     * own listeners from loadingListener() and errorListener(), so they stay null.
     */
    public static Response.Listener<JSONObject> mListener;
    public static Response.ErrorListener mErrorListener;

    public VolleyInterface(Context context, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        this.mContext = context;
    }

    public abstract void onMySuccess(JSONObject result);

    public abstract void onMyError(VolleyError error);

    /**
     * Listener for the reply, handing it on to onMySuccess.
     */
    public Response.Listener<JSONObject> loadingListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onMySuccess(response);
            }
        };
    }

    /**
     * Listener for errors, handing them on to onMyError.
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
