package com.android.volley;

import android.os.Process;

/**
 * Stand-in for the project's modified Volley library (HTTP over HttpURLConnection, members the code calls).
 */
public enum ThreadPriorityEnum {
    SLIGHT_HIGH(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);

    final int priority;

    ThreadPriorityEnum(int priority) {
        this.priority = priority;
    }
}
