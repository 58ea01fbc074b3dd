package com.android.volley;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public class RequestQueueConfig {
    private int threadPoolSize = 4;

    public int threadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }
}
