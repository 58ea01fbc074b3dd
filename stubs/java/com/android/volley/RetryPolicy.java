package com.android.volley;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public interface RetryPolicy {
    int getCurrentTimeout();

    /** Prepares the next try, or throws the error when no try is left. */
    void retry(VolleyError error) throws VolleyError;
}
