/*
 * Hands out one lazily created RequestManager shared by the whole process, built under
 * double-checked locking; create returns that same shared instance whatever context, queue or
 * executor it is given.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.concurrent.ExecutorService;

public class RequestManager {

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance
     * published by another thread.
     */
    private static volatile RequestManager instance = null;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public static synchronized void setConfig(String tcpHost, String tcpPort) {}

    public static RequestManager create(Context context, RequestQueue requestQueue,
        ExecutorService executorService) {
        return getInstance();
    }

    public void release() {

    }
}
