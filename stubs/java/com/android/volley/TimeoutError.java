package com.android.volley;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
