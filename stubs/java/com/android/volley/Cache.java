package com.android.volley;

import java.util.Map;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public interface Cache {

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
