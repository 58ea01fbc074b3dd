package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * Stand-in for the project's modified Volley library: the app-wide queue and hooks (request interceptor,
 * gateway credentials). The hooks apply to every queue.
 */
public class VolleySingleton {
    private static volatile VolleySingleton instance;
    static volatile RequestIntercepter intercepter;
    static volatile String[] encryptionData;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new RequestQueueConfig());
    }

    public static VolleySingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleySingleton.class) {
                if (instance == null) {
                    instance = new VolleySingleton(context);
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String appId, String appKey, String publicKey) {
        encryptionData = new String[]{appId, appKey, publicKey};
    }
}
