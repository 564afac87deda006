/*
 * Holds the process-wide Volley request queue that the image loader fetches through. init must run
 * once, from the application's onCreate, before the queue is asked for.
 */
package com.cynenix.appgallery.networkmanager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owner of the Volley request queue.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    public static void init(Context pContext) {
        mRequestQueue = Volley.newRequestQueue(pContext);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestManager is not initialized");
        }
        return mRequestQueue;
    }
}
