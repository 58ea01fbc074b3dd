package com.android.volley;

/**
 * Stand-in for the project's modified Volley library: the hook the app registers to watch every request.
 */
public interface RequestIntercepter {
    boolean isNetworkReachable();

    boolean isRequestOnIntercept(String url, String tag);

    void networkOnStart(String url, String tag, String message);

    void networkOnTimeoutFail(String url, String tag, String error, int code, String message);

    void networkOnSuccess(String url, String tag, int code, String message);

    void networkOnFail(String url, String tag, String error, int code, String message);

    void networkOnCodeFail(String url, String tag, String error, String detail, int code, String message);
}
