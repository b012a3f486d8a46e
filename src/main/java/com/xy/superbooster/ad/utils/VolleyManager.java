package com.xy.superbooster.ad.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static VolleyManager instance;
    private static Context appContext;

    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        // The static field keeps the application context of the first caller, so no activity is
        // held. Later callers' contexts are ignored.
        VolleyManager.appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) instance = new VolleyManager(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public void loadImage(String url, ImageLoader.ImageListener imageListener) {
        // A new ImageLoader is created per call, but all share one queue and the process-wide
        // bitmap cache.
        new ImageLoader(getRequestQueue(), BitmapLruCache.getInstance()).get(url, imageListener);
    }
}
