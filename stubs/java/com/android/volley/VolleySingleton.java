package com.android.volley;

/**
 * Stand-in for the project's modified Volley library: the app-wide hooks (request interceptor, gateway credentials).
 */
public class VolleySingleton {
    static volatile RequestIntercepter intercepter;
    static volatile String[] encryptionData;

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String appId, String appKey, String publicKey) {
        encryptionData = new String[]{appId, appKey, publicKey};
    }
}
