package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context, RequestQueueConfig config) {
        return new RequestQueue(config.threadPoolSize());
    }
}
