package com.android.volley;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
